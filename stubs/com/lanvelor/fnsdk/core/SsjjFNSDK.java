package com.lanvelor.fnsdk.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.webkit.WebView;

import com.lanvelor.fnsdk.tool.adv.AdvMgr;

import java.io.File;

/**
 * Stand-in for the FN SDK host. When the game's activity is created it loads the platform
 * plug-ins by class name, as the host does from its configuration, hands them the activity and
 * initialises the ad tool. Functions are routed to the ad tool (fnadv_*), to a stand-in of the
 * screen-recording device (ssjjrec_*), to the web-view pages (showWebView) or to the platform
 * adapter. Setting (system property): fnsdk.web.&lt;webType&gt;, the address of a web page
 * (default about:blank).
 */
public class SsjjFNSDK {
    static final String ADAPTER = "com.lanvelor.fnsdk.platform.FNAdapter4399Hezi";
    static final String SPECIAL_ADAPTER = "com.lanvelor.fnsdk.platform.FNSpecialAdapter4399Hezi";

    private static SsjjFNSDK instance;

    private SsjjFNAdapter adapter;
    private SsjjFNListener recordListener;

    public static synchronized SsjjFNSDK getInstance() {
        if (instance == null) {
            instance = new SsjjFNSDK();
        }
        return instance;
    }

    /** The platform adapter that the game calls. */
    public SsjjFNAdapter getAdapter() {
        return adapter;
    }

    public void onCreate(Activity activity) {
        try {
            adapter = (SsjjFNAdapter) RefUtil.newInstance(ADAPTER);
            SsjjFNSpecial.getInstance().adapter = (SsjjFNSpecialAdapter) RefUtil.newInstance(SPECIAL_ADAPTER);
            SsjjFNSpecial.getInstance().adapter.init(activity, adapter);
        } catch (Exception e) {
            LogUtil.e("load plug-ins failed: " + e);
        }
        AdvMgr.getInstance().init(activity);
    }

    public boolean isSurportFunc(String func) {
        if (func.startsWith("fnadv_")) {
            return !"null".equals(AdvMgr.getInstance().getChannel());
        }
        if (func.startsWith("ssjjrec_") || func.equals("showWebView_webType_yinsi")
                || func.equals("showWebView_webType_user")) {
            return true;
        }
        return adapter != null && adapter.isSurportFunc(func);
    }

    /** Returns false when no part handles the function. */
    public boolean invoke(Activity activity, String func, SsjjFNParams params, SsjjFNListener listener) {
        LogUtil.i("invoke " + func + " " + params);
        if (func.startsWith("fnadv_")) {
            return AdvMgr.getInstance().invoke(activity, func, params, listener);
        }
        if (func.startsWith("ssjjrec_")) {
            return record(activity, func, params, listener);
        }
        if (func.equals("showWebView")) {
            WebView web = new WebView(activity);
            web.loadUrl(System.getProperty("fnsdk.web." + params.get("webType"), "about:blank"));
            new AlertDialog.Builder(activity).setView(web).setPositiveButton("关闭", null).show();
            return true;
        }
        if (listener != null) {
            listener.onCallback(1, "Not support func " + func, new SsjjFNParams());
        }
        return false;
    }

    /**
     * The recording device: configRecord accepts openAudio "true" or "false" and a resolution of
     * 480, 720 or 1080; start, stop, pause and resume report state 0 to 3 to the kept listener.
     */
    private boolean record(Activity activity, String func, SsjjFNParams params, SsjjFNListener listener) {
        SsjjFNParams state = new SsjjFNParams();
        switch (func) {
            case "ssjjrec_configRecord":
                boolean ok = params.get("openAudio") != null && params.get("openAudio").matches("true|false")
                        && params.get("resolution") != null && params.get("resolution").matches("480|720|1080");
                listener.onCallback(ok ? 0 : 1, ok ? "config ok" : "config refused", state);
                return true;
            case "ssjjrec_setRecordListener":
                recordListener = listener;
                return true;
            case "ssjjrec_startRecord":
                state.put("state", "0");
                break;
            case "ssjjrec_stopRecord":
                state.put("state", "1");
                state.put("recordPath", new File(activity.getCacheDir(), "record.mp4").getPath());
                break;
            case "ssjjrec_pauseRecord":
                state.put("state", "2");
                break;
            case "ssjjrec_resumeRecord":
                state.put("state", "3");
                break;
            default:
                return false;
        }
        if (recordListener != null) {
            recordListener.onCallback(0, "", state);
        }
        return true;
    }

    public void onStart() {
        adapter.onStart();
    }

    public void onRestart() {
        adapter.onRestart();
    }

    public void onResume() {
        adapter.onResume();
    }

    public void onPause() {
        adapter.onPause();
    }

    public void onStop() {
        adapter.onStop();
    }

    public void onDestroy() {
        adapter.onDestroy();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        adapter.onActivityResult(requestCode, resultCode, data);
    }
}
