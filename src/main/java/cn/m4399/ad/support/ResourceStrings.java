package cn.m4399.ad.support;

import android.content.res.Resources;

/**
 * The library's strings and resources, read through the application context.
 */
public class ResourceStrings {
    public static String getString(int id) {
        return AppContext.get().getString(id);
    }

    public static Resources getResources() {
        return AppContext.get().getResources();
    }
}
