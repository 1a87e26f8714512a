package com.lanvelor.fnsdk.core;

import android.app.Activity;
import android.content.Intent;

import com.lanvelor.fnsdk.core.entity.SsjjFNProduct;
import com.lanvelor.fnsdk.core.listener.SsjjFNExitDialogListener;
import com.lanvelor.fnsdk.core.listener.SsjjFNExitListener;
import com.lanvelor.fnsdk.core.listener.SsjjFNInitListener;
import com.lanvelor.fnsdk.core.listener.SsjjFNPayListener;
import com.lanvelor.fnsdk.core.listener.SsjjFNUpdateListener;
import com.lanvelor.fnsdk.core.listener.SsjjFNUserListener;

/**
 * Stand-in for the FN SDK host's base of a platform adapter: the methods a platform plug-in
 * overrides; the few with a body are the host's plain defaults.
 */
public abstract class SsjjFNAdapter {
    public abstract boolean isSurportFunc(String func);

    public abstract void init(Activity activity, SsjjFNInitListener listener);

    public abstract void login(Activity activity);

    public abstract void logout(Activity activity);

    public abstract void setUserListener(SsjjFNUserListener listener);

    public abstract void pay(Activity activity, SsjjFNProduct productInfo, SsjjFNPayListener payListener);

    public void switchUser(Activity activity) {
        LogUtil.i("switchUser");
    }

    public abstract void showFloatBar(Activity activity);

    public abstract void showPlatformExitDialog(SsjjFNExitDialogListener listener);

    public abstract void logLoginFinish(String uid);

    public void logEnterGame(String serverId, String serverName, String roleId, String roleName, String roleLevel) {
        LogUtil.i("logEnterGame " + serverId + " " + roleId);
    }

    public abstract void logSelectServer(String roleId, String serverName, String serverId);

    public abstract void logCreateRole(String serverId, String roleId, String roleName, String roleLevel);

    public abstract void logRoleLevel(String roleId, String roleLevel);

    public abstract void exit(SsjjFNExitListener listener);

    public abstract void onStart();

    public abstract void onRestart();

    public abstract void onResume();

    public abstract void onPause();

    public abstract void onStop();

    public abstract void onDestroy();

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.i("onActivityResult " + requestCode + " " + resultCode);
    }

    public void checkAndUpdateVersion(Activity activity, SsjjFNUpdateListener listener) {
        LogUtil.i("checkAndUpdateVersion: no update");
    }

    protected boolean isIn(String func, String... funcs) {
        for (String f : funcs) {
            if (f.equalsIgnoreCase(func)) {
                return true;
            }
        }
        return false;
    }
}
