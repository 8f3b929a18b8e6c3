/*
 * Android log wrappers that add the prefix "AIUnit." to every tag, so all SDK lines share one tag
 * prefix for filtering.
 */
package com.oplus.aiunit.core.utils;

import android.util.Log;

/**
 * Log helper of the AI unit SDK. c/o/g are the short forms of e/w/i.
 */
public final class AILog {
    private static final String PREFIX = "AIUnit.";

    private AILog() {
    }

    /**
     * The only level here that takes a Throwable; the other levels log a message alone.
     */
    public static void d(String tag, String msg, Throwable tr) {
        Log.d(PREFIX + tag, msg, tr);
    }

    public static void i(String tag, String msg) {
        Log.i(PREFIX + tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(PREFIX + tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(PREFIX + tag, msg);
    }

    public static void c(String tag, String msg) {
        e(tag, msg);
    }

    public static void o(String tag, String msg) {
        w(tag, msg);
    }

    public static void g(String tag, String msg) {
        i(tag, msg);
    }
}
