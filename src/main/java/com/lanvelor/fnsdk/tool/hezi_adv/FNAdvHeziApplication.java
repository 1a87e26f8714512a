/*
 * Application subclass that registers the AdvHezi backend with AdvMgr after the parent's onCreate.
 * It installs MultiDex by reflection in attachBaseContext, so a build without the support MultiDex
 * class still starts.
 */
package com.lanvelor.fnsdk.tool.hezi_adv;

import android.content.Context;

import com.lanvelor.fnsdk.core.LogUtil;
import com.lanvelor.fnsdk.core.RefUtil;
import com.lanvelor.fnsdk.tool.adv.AdvMgr;
import com.lanvelor.fnsdk.platform.FN4399HzApplication;

public class FNAdvHeziApplication extends FN4399HzApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        // 注册盒子激励视频广告，FN 主程序在游戏 Activity 创建时初始化它
        AdvMgr.getInstance().setAdv(new AdvHezi());
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        installMultiDex();
    }

    private void installMultiDex() {
        try {
            Class clz = Class.forName("android.support.multidex.MultiDex");
            RefUtil.invokeStatic(clz, "install", new Class[]{Context.class}, new Object[]{this});
            LogUtil.i("MultiDex install");
        } catch (Throwable throwable) {
            LogUtil.i("MultiDex install fail");
        }
    }
}
