/*
 * Answers orientation questions from the display metrics and scales sizes designed for a screen
 * whose short side is 720 pixels.
 */
package com.torvinor.support.basewebview.common.utils;

import android.content.Context;
import android.util.DisplayMetrics;

public class ScreenUtils {
    /**
     * A square display counts as neither portrait nor landscape.
     */
    public static boolean isPortrait(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return (dm.heightPixels > dm.widthPixels);
    }

    public static boolean isLandscape(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return (dm.heightPixels < dm.widthPixels);
    }

    /**
     * Scales value by the shorter screen side over 720, so on a 1080x1920 screen 100 becomes 150;
     * the cast truncates toward zero.
     */
    public static int getPx(Context context, int value) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return (int) (value
            * 1.0f
            / 720
            * Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels));
    }
}
