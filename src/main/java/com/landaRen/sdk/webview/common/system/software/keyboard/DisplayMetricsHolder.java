package com.landaRen.sdk.webview.common.system.software.keyboard;

import android.util.DisplayMetrics;

/**
 * The display metrics of the game's window, kept for the keyboard measures.
 */
public class DisplayMetricsHolder {
    private static DisplayMetrics windowDisplayMetrics;

    public static void setWindowDisplayMetrics(DisplayMetrics displayMetrics) {
        windowDisplayMetrics = displayMetrics;
    }

}
