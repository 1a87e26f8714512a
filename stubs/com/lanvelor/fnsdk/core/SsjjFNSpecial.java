package com.lanvelor.fnsdk.core;

import android.app.Activity;

import com.lanvelor.fn.common.realname.IRealResultCallback;
import com.lanvelor.fn.common.realname.core.chenmi.onlinetime.OnlineTimeManager;

/**
 * Stand-in for the FN SDK host's special-API entry: routes an API to the platform's special
 * adapter when it supports it, "getRealNameInfo" to the real-name module, else answers code 1.
 * Settings (system properties): realname.server, the real-name server's online-time address;
 * realname.onlineLimit, the day's online limit in seconds, which can only be set lower than
 * the default.
 */
public class SsjjFNSpecial {
    static final long DEFAULT_ONLINE_LIMIT = 90 * 60;

    private static SsjjFNSpecial instance;

    SsjjFNSpecialAdapter adapter;
    private OnlineTimeManager onlineTimeManager;

    public static synchronized SsjjFNSpecial getInstance() {
        if (instance == null) {
            instance = new SsjjFNSpecial();
        }
        return instance;
    }

    public void invoke(Activity activity, String apiName, SsjjFNParams params, SsjjFNListener listener) {
        if (adapter != null && adapter.isSurportApi(apiName)) {
            adapter.invoke(activity, apiName, params, listener);
        } else if ("getRealNameInfo".equals(apiName)) {
            startRealName(activity, listener);
        } else if (listener != null) {
            listener.onCallback(1, "Not support api " + apiName, new SsjjFNParams());
        }
    }

    private void startRealName(Activity activity, final SsjjFNListener listener) {
        if (onlineTimeManager != null) {
            onlineTimeManager.stop();
        }
        long limit = DEFAULT_ONLINE_LIMIT;
        try {
            limit = Math.min(limit, Long.parseLong(System.getProperty("realname.onlineLimit", "")));
        } catch (NumberFormatException e) {
            // not set: the default limit
        }
        onlineTimeManager = new OnlineTimeManager(activity, System.getProperty("realname.server"),
                SsjjFNLogManager.getInstance().uid, limit, new IRealResultCallback() {
            @Override
            public void onFail(int code, String msg) {
                answer(listener, code, msg, null);
            }

            @Override
            public void onSuccess(int code, String msg, String type, Object data) {
                answer(listener, code, msg, type);
            }
        });
        onlineTimeManager.start();
        answer(listener, 0, "realname started", null);
    }

    private static void answer(SsjjFNListener listener, int code, String msg, String type) {
        if (listener != null) {
            SsjjFNParams params = new SsjjFNParams();
            params.put("type", type);
            listener.onCallback(code, msg, params);
        }
    }
}
