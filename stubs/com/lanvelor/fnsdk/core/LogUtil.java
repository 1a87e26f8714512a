package com.lanvelor.fnsdk.core;

import android.util.Log;

/** Stand-in for the FN SDK host's log helper: writes to logcat under the tag "fnsdk". */
public class LogUtil {
    public static void log(String msg) {
        Log.d("fnsdk", msg);
    }

    public static void i(String msg) {
        Log.i("fnsdk", msg);
    }

    public static void e(String msg) {
        Log.e("fnsdk", msg);
    }
}
