package com.landaRen.support.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Converts between dp and px, and scales sizes of the SDK's 750-px design to the screen.
 */
public class ScreenUtils {
    public static float px2dip(Context context, int px) {
        return px / context.getResources().getDisplayMetrics().density;
    }

    public static int dip2px(Context context, float dip) {
        return Math.round(dip * context.getResources().getDisplayMetrics().density);
    }

    // Scales a size given for a 750px-wide design to the screen's shorter side.
    public static int getDesignPx(Context context, int value) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return (int) ((float) value / 750 * Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels));
    }

    public static int getDesignPx(Context context, float value) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return (int) (value / 750 * Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels));
    }

    // The same scale as getDesignPx, under the name the agreement screens use.
    public static int getRealPx(Context context, int value) {
        return getDesignPx(context, value);
    }

    public static boolean isPortrait(Context context) {
        return com.torvinor.support.basewebview.common.utils.ScreenUtils.isPortrait(context);
    }
}
