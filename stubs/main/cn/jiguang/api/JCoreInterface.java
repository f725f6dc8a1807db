/*
 * Stand-in for the push vendor's core library (JCore, part of the push service's Android client,
 * not served as a plain jar; the push service is not rebuilt). Only the member the app calls.
 */
package cn.jiguang.api;

import android.content.Context;

public class JCoreInterface {
    /** Whether the push service may wake other apps' push services; kept, nothing here wakes any. */
    public static boolean wakeEnabled = true;

    public static void setWakeEnable(Context context, boolean enable) {
        wakeEnabled = enable;
    }
}
