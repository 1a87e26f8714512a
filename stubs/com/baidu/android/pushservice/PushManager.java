package com.baidu.android.pushservice;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Baidu push: keeps and logs what each call was given (by method name), and starts no
 * push service.
 */
public class PushManager {
    public static final Map<String, List<Object>> given = new LinkedHashMap<>();

    private static void keep(String method, Object... args) {
        Log.i("PushManager", method + " " + Arrays.toString(args));
        given.put(method, Arrays.asList(args));
    }

    public static void enableXiaomiProxy(Context context, boolean enable, String appId, String appKey) {
        keep("enableXiaomiProxy", enable, appId, appKey);
    }

    public static void enableVivoProxy(Context context, boolean enable) {
        keep("enableVivoProxy", enable);
    }

    public static void enableMeizuProxy(Context context, boolean enable, String appId, String appKey) {
        keep("enableMeizuProxy", enable, appId, appKey);
    }

    public static void enableOppoProxy(Context context, boolean enable, String appKey, String appSecret) {
        keep("enableOppoProxy", enable, appKey, appSecret);
    }

    public static void enableHuaweiProxy(Context context, boolean enable) {
        keep("enableHuaweiProxy", enable);
    }

    /**
     * Baidu's startWork binds the push service and reports to the app receiver's onBind; this stub
     * only records the call, so onBind never arrives.
     */
    public static void startWork(Context context, int loginType, String apiKey) {
        keep("startWork", context, loginType, apiKey);
    }
}
