package cn.m4399.ad.support;

import android.content.Context;

/**
 * The application context of the library, set when {@link cn.m4399.ad.advert.AdManager} is
 * initialised.
 */
public class AppContext {
    private static Context sContext;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    public static Context get() {
        return sContext;
    }

    public static Context getContext() {
        return sContext;
    }

    public static Context getAppContext() {
        return sContext;
    }
}
