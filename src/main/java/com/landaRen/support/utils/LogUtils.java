/*
 * Each method writes to logcat under the single tag ComboSDK, gated by a public static switch for
 * its level. Verbose and debug start off, while info, warn and error start on. String.valueOf
 * turns a null message into the text "null" instead of throwing.
 */
package com.landaRen.support.utils;

import android.util.Log;

/**
 * The SDK's logcat writer: each level has its own switch (ComboLog turns them on).
 */
public class LogUtils {
    private static final String TAG = "ComboSDK";

    /**
     * These are plain public fields, so any code can turn a level on or off at runtime, and the
     * change applies from the next call.
     */
    public static boolean allowV = false;
    public static boolean allowD = false;
    public static boolean allowI = true;
    public static boolean allowW = true;
    public static boolean allowE = true;

    public static void v(String msg) {
        if (allowV) Log.v(TAG, String.valueOf(msg));
    }

    public static void d(String msg) {
        if (allowD) Log.d(TAG, String.valueOf(msg));
    }

    public static void d(String msg, Throwable tr) {
        if (allowD) Log.d(TAG, String.valueOf(msg), tr);
    }

    public static void i(String msg) {
        if (allowI) Log.i(TAG, String.valueOf(msg));
    }

    public static void w(String msg) {
        if (allowW) Log.w(TAG, String.valueOf(msg));
    }

    public static void w(String msg, Throwable tr) {
        if (allowW) Log.w(TAG, String.valueOf(msg), tr);
    }

    public static void w(Throwable tr) {
        // This overload logs only the throwable and its stack trace, with no message.
        if (allowW) Log.w(TAG, tr);
    }

    public static void e(String msg) {
        if (allowE) Log.e(TAG, String.valueOf(msg));
    }

    public static void e(String msg, Throwable tr) {
        if (allowE) Log.e(TAG, String.valueOf(msg), tr);
    }

    /**
     * wtf has no switch and reaches Log.wtf whatever the flags are set to.
     */
    public static void wtf(String msg, Throwable tr) {
        Log.wtf(TAG, String.valueOf(msg), tr);
    }
}
