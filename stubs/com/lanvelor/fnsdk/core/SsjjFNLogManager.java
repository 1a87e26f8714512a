package com.lanvelor.fnsdk.core;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.lanvelor.fnsdk.core.entity.SsjjFNProduct;
import com.lanvelor.fnsdk.core.listener.SsjjFNOrderListener;
import com.lanvelor.fnsdk.platform.FNConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the FN SDK host's event log and order service: logs and keeps each event it gets
 * (a run reads them from {@link #logs}), and makes the order ids the FN order server would.
 */
public class SsjjFNLogManager {
    /** The platform id and tag as configured, read when the app opens. */
    public static String fnPlatId = "";
    public static String fnPlatTag = "";

    private static SsjjFNLogManager instance;

    public final List<String> logs = new ArrayList<>();
    /** The uid of the last finished login. */
    String uid;

    public static synchronized SsjjFNLogManager getInstance() {
        if (instance == null) {
            instance = new SsjjFNLogManager();
        }
        return instance;
    }

    private void keep(String event) {
        LogUtil.i("log " + event);
        logs.add(event);
    }

    public void logAppOpen(Activity activity) {
        fnPlatId = FNConfig.fn_platformId;
        fnPlatTag = FNConfig.fn_platformTag;
        keep("appOpen " + FNConfig.fn_gameId + " " + fnPlatId + " " + fnPlatTag);
    }

    public void logBeforeLogin() {
        keep("beforeLogin");
    }

    public void logLoginFinish(String uid) {
        this.uid = uid;
        keep("loginFinish " + uid);
    }

    public void logSelectServer(String roleId, String uid, String serverName, String serverId) {
        keep("selectServer " + roleId + " " + uid + " " + serverName + " " + serverId);
    }

    public void logCreateRole(String roleId, String uid, String roleName) {
        keep("createRole " + roleId + " " + uid + " " + roleName);
    }

    public void logRoleLevel(String roleId, String uid, String roleLevel) {
        keep("roleLevel " + roleId + " " + uid + " " + roleLevel);
    }

    /**
     * Answers a new unique order id of 13 letters and digits, the shape FNAdapter4399Hezi cuts,
     * under "orderId"; a product needs a price.
     */
    public void getOrderId(SsjjFNProduct product, String ext, SsjjFNOrderListener listener) {
        if (product == null || TextUtils.isEmpty(product.price)) {
            listener.onException(new SsjjFNException("商品价格为空"));
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("orderId", UUID.randomUUID().toString().replace("-", "").substring(0, 13).toUpperCase());
        keep("order " + bundle.getString("orderId") + " " + ext);
        listener.onCompleted(bundle);
    }
}
