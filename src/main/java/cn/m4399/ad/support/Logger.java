/*
 * Wraps android.util.Log under one tag at each priority. print runs String.format only when
 * arguments are given, and appends the arguments as a list when formatting throws or leaves the
 * text unchanged.
 */
package cn.m4399.ad.support;

import android.util.Log;

import java.util.Arrays;
import java.util.IllegalFormatException;

/**
 * Logcat output of the library under the tag "m4399ad". A format without placeholders is logged
 * with its arguments appended.
 */
public class Logger {
    private static final String TAG = "m4399ad";

    public static boolean isEnabled() {
        return Log.isLoggable(TAG, Log.DEBUG);
    }

    private static void print(int priority, String format, Object... args) {
        String msg = format;
        // Without arguments the format is logged verbatim, so a literal % in it never throws.
        if (args.length > 0) {
            try {
                msg = String.format(format, args);
            } catch (IllegalFormatException e) {
                msg = format + " " + Arrays.toString(args);
            }
            // warn("retry", 3) formats to "retry", which equals the format, so "retry [3]" is
            // logged.
            if (msg.equals(format)) {
                msg = format + " " + Arrays.toString(args);
            }
        }
        Log.println(priority, TAG, msg);
    }

    public static void verbose(String format, Object... args) {
        print(Log.VERBOSE, format, args);
    }

    public static void debug(String format, Object... args) {
        print(Log.DEBUG, format, args);
    }

    public static void info(String format, Object... args) {
        print(Log.INFO, format, args);
    }

    public static void warn(String format, Object... args) {
        print(Log.WARN, format, args);
    }

    public static void error(String format, Object... args) {
        print(Log.ERROR, format, args);
    }

    public static void trace(String format, Object... args) {
        print(Log.VERBOSE, format, args);
    }
}
