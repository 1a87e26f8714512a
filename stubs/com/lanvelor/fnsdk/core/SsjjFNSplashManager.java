package com.lanvelor.fnsdk.core;

import android.app.Activity;

/** Stand-in for the FN SDK host's splash: it has no splash art, so it logs and counts each show. */
public class SsjjFNSplashManager {
    public static int shown;

    public static void showSplash(Activity activity) {
        shown++;
        LogUtil.i("showSplash " + activity.getClass().getSimpleName());
    }
}
