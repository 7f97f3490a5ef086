/*
 * Stand-in for the KLog logging library (com.socks.library), which no registry here serves:
 * only the calls the app makes, written over android.util.Log.
 */
package com.socks.library;

import android.util.Log;

public final class KLog {

    private static final String DEFAULT_TAG = "KLog";
    private static boolean enabled = true;

    private KLog() {
    }

    public static void init(boolean isShowLog) {
        enabled = isShowLog;
    }

    public static void v(Object msg) {
        v(DEFAULT_TAG, msg);
    }

    public static void i(Object msg) {
        i(DEFAULT_TAG, msg);
    }

    public static void e(Object msg) {
        e(DEFAULT_TAG, msg);
    }

    public static void v(String tag, Object... objects) {
        if (enabled) {
            // Logs the joined text only; KLog itself also adds a header naming the calling file
            // and line.
            Log.v(tag, join(objects));
        }
    }

    public static void i(String tag, Object... objects) {
        if (enabled) {
            Log.i(tag, join(objects));
        }
    }

    public static void e(String tag, Object... objects) {
        if (enabled) {
            Log.e(tag, join(objects));
        }
    }

    private static String join(Object... objects) {
        StringBuilder sb = new StringBuilder();
        for (Object o : objects) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(o instanceof Throwable ? Log.getStackTraceString((Throwable) o) : String.valueOf(o));
        }
        return sb.toString();
    }
}
