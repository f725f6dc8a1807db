package com.landaRen.support.bg;

import android.graphics.drawable.GradientDrawable;

/**
 * A background of one colour with rounded corners of the given radius.
 */
public class RoundCorner extends GradientDrawable {
    public RoundCorner(int color, float radius) {
        setColor(color);
        setCornerRadius(radius);
    }
}
