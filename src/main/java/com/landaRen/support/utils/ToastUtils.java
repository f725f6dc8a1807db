/*
 * Toasts are posted to a handler on the main looper so that any thread can call show. The toast
 * appears once the main thread reaches the posted task, not during the call.
 */
package com.landaRen.support.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ToastUtils {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Shows a short toast from any thread.
     */
    public static void show(final Context context, final String msg) {
        mainHandler.post(() -> Toast.makeText(context, msg, Toast.LENGTH_SHORT).show());
    }
}
