package com.veltatra.client.ads.internals.utils;

import android.util.Log;

/**
 * The SDK's one logger: thin wrappers over android.util.Log, all under one tag.
 */
public class Logger {

    /**
     * Every method logs under this tag; the tag arguments of log and logTagged only prefix the
     * message.
     */
    private static final String TAG = "veltatra-ads-sdk";

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void log(String msg) {
        Log.d(TAG, msg);
    }

    /**
     * Called both as (format, arg) and as (tag, message): the first part is a format only when it
     * holds a '%'; otherwise both parts are written side by side.
     */
    public static void log(String first, String second) {
        // log("load %s", "k") writes "load k"; log("Ad", "shown") writes "Ad shown". A tag holding
        // '%' is read as a format and can throw.
        if (first != null && first.contains("%")) {
            Log.d(TAG, String.format(first, second));
        } else {
            Log.d(TAG, first + " " + second);
        }
    }

    public static void logFormat(String format, String arg) {
        Log.d(TAG, String.format(format, arg));
    }

    public static void logTagged(String tag, String msg) {
        Log.d(TAG, tag + " " + msg);
    }

    public static void printf(String format, String arg) {
        Log.d(TAG, String.format(format, arg));
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }

    public static void warn(String msg, Throwable t) {
        Log.w(TAG, msg, t);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }

    public static void error(String msg, Throwable t) {
        Log.e(TAG, msg, t);
    }

    public static void exception(String msg, Throwable t) {
        Log.e(TAG, msg, t);
    }
}
