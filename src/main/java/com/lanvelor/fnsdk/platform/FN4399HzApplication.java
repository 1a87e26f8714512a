/*
 * Installs MultiDex while the application attaches its base context, before other code runs. The
 * support class is reached by reflection, so it need not be present at compile time.
 */
package com.lanvelor.fnsdk.platform;

import android.app.Application;
import android.content.Context;

import com.lanvelor.fnsdk.core.LogUtil;
import com.lanvelor.fnsdk.core.RefUtil;

public class FN4399HzApplication extends Application {
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        installMultiDex();
    }

    private void installMultiDex() {
        try {
            // A missing class or a failing install throws, and the catch below only logs it, so
            // startup continues either way.
            RefUtil.invokeStatic(Class.forName("android.support.multidex.MultiDex"), "install", new Class[]{Context.class}, new Object[]{this});
            LogUtil.i("MultiDex install");
        } catch (Throwable e) {
            LogUtil.i("MultiDex install fail");
        }
    }
}
