/*
 * Builds Drawables from files in the app's assets and combines them, or plain colors, into
 * StateListDrawables that change image with view state. Assets are opened through AssetManager and
 * decoded with BitmapFactory, then optionally scaled or read as nine-patch. Most loaders return
 * null when the asset cannot be opened. The selector builders skip any absent drawable and add the
 * rest in a fixed order, which matters because a StateListDrawable shows the first entry whose
 * states match.
 */
package com.torvinor.support.basewebview.common.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;

public class DrawableUtils {
    private static final String NEED_PRINT_KEY = "normal";

    /**
     * Try-with-resources closes the stream. createFromResourceStream picks the drawable type from
     * the data and uses path as its source name, and the method returns null when the asset cannot
     * be opened.
     */
    public static Drawable getDrawable(Context context, String path) {
        Drawable drawable = null;
        try (InputStream is = context.getAssets().open(path)) {
            drawable = Drawable.createFromResourceStream(context.getResources(), null, is, path);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return drawable;
    }

    public static StateListDrawable newSelector(int normal, int pressed) {
        return newSelector(normal, pressed, -1, -1);
    }

    /**
     * A height of -1 keeps the image's aspect ratio.
     */
    public static Drawable getDrawable(Context context, String path, float width)
        throws IOException {
        return getDrawable(context, path, width, -1);
    }

    /**
     * scaleW is width / iw. When height is -1, scaleH also reduces to width / iw, which keeps the
     * aspect ratio: a 200x100 asset with width 100 gets both scales at 0.5 and becomes 100x50.
     * Otherwise height / ih stretches the image to exactly width by height.
     */
    public static Drawable getDrawable(Context context, String path, float width, float height) {
        InputStream is = null;
        try {
            is = context.getAssets().open(path);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        Bitmap bitmap = BitmapFactory.decodeStream(is);
        int iw = bitmap.getWidth();
        int ih = bitmap.getHeight();
        float scaleH = 0f;
        if (height == -1) {
            scaleH = (float) ih / iw * width / ih;
        } else {
            scaleH = height / ih;
        }
        float scaleW = width / iw;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleW, scaleH);
        // Passing true filters the scaled pixels so they come out smoother, and the stream is
        // closed only after decoding has finished.
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, iw, ih, matrix, true);
        try {
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    /**
     * Widens the int sizes to float so the float overload does the scaling; an int height of -1
     * still keeps the aspect ratio.
     */
    public static Drawable getDrawable(Context context, String path, int width, int height) {
        return getDrawable(context, path, (float) width, (float) height);
    }

    /**
     * Decodes at the asset's own size without scaling, and returns null only when the asset cannot
     * be opened.
     */
    public static BitmapDrawable getBitmapDrawable(Context context, String path) {
        InputStream is = null;
        try {
            is = context.getAssets().open(path);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        Bitmap bitmap = BitmapFactory.decodeStream(is);
        try {
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    /**
     * A color of -1 means no drawable for that state; every other value becomes a ColorDrawable of
     * that ARGB color.
     */
    public static StateListDrawable newSelector(int normal, int pressed, int focus, int disabled) {
        Drawable drawable_normal = null;
        Drawable drawable_pressed = null;
        Drawable drawable_focused = null;
        Drawable drawable_disabled = null;
        if (normal != -1) {
            drawable_normal = new ColorDrawable(normal);
        }
        if (pressed != -1) {
            drawable_pressed = new ColorDrawable(pressed);
        }
        if (focus != -1) {
            drawable_focused = new ColorDrawable(focus);
        }
        if (disabled != -1) {
            drawable_disabled = new ColorDrawable(disabled);
        }
        return newSelector(drawable_normal, drawable_pressed, drawable_focused, drawable_disabled);
    }

    /**
     * Passing empty strings leaves out focused and disabled, because the five-argument overload
     * skips empty paths through TextUtils.isEmpty.
     */
    public static StateListDrawable newSelector(Context context, String normal, String pressed) {
        return newSelector(context, normal, pressed, "", "");
    }

    public static StateListDrawable newSelector(Context context, String normal, String pressed,
        String focused, String disabled) {
        Drawable drawable_normal = null;
        Drawable drawable_pressed = null;
        Drawable drawable_focused = null;
        Drawable drawable_disabled = null;
        if (!TextUtils.isEmpty(normal)) {
            drawable_normal = getDrawable(context, normal);
        }
        if (!TextUtils.isEmpty(pressed)) {
            drawable_pressed = getDrawable(context, pressed);
        }
        if (!TextUtils.isEmpty(focused)) {
            drawable_focused = getDrawable(context, focused);
        }
        if (!TextUtils.isEmpty(disabled)) {
            drawable_disabled = getDrawable(context, disabled);
        }
        return newSelector(drawable_normal, drawable_pressed, drawable_focused, drawable_disabled);
    }

    public static StateListDrawable newSelector(Drawable normal, Drawable pressed) {
        return newSelector(normal, pressed, null, null);
    }

    /**
     * Entries are added focused, pressed, disabled, then normal, so a focused view shows the
     * focused drawable even while pressed. The empty state set matches any state, so normal goes
     * last as the fallback.
     */
    public static StateListDrawable newSelector(Drawable normal, Drawable pressed, Drawable focused,
        Drawable disabled) {
        StateListDrawable drawable = new StateListDrawable();
        if (focused != null) {
            drawable.addState(new int[] {android.R.attr.state_focused}, focused);
        }
        if (pressed != null) {
            drawable.addState(new int[] {android.R.attr.state_pressed}, pressed);
        }
        if (disabled != null) {
            // A negated attribute matches when that state is absent, here a view that is not
            // enabled.
            drawable.addState(new int[] {-android.R.attr.state_enabled}, disabled);
        }
        if (normal != null) {
            drawable.addState(new int[] {}, normal);
            drawable.addState(new int[] {android.R.attr.state_enabled}, normal);
        }
        return drawable;
    }

    /**
     * Selected is added before the catch-all normal entry, so it wins whenever the view is
     * selected.
     */
    public static StateListDrawable newSelectedDrawable(Drawable normal, Drawable selected) {
        StateListDrawable drawable = new StateListDrawable();
        if (selected != null) {
            drawable.addState(new int[] {android.R.attr.state_selected}, selected);
        }
        if (normal != null) {
            drawable.addState(new int[] {}, normal);
            drawable.addState(new int[] {android.R.attr.state_enabled}, normal);
        }
        return drawable;
    }

    public static StateListDrawable newClickedDrawable(Drawable normal, Drawable pressed) {
        return newClickedDrawable(normal, pressed, null);
    }

    /**
     * Pressed comes before selected, so a view that is both pressed and selected shows the pressed
     * drawable.
     */
    public static StateListDrawable newClickedDrawable(Drawable normal, Drawable pressed,
        Drawable selected) {
        StateListDrawable drawable = new StateListDrawable();
        if (pressed != null) {
            drawable.addState(new int[] {android.R.attr.state_pressed}, pressed);
        }
        if (selected != null) {
            drawable.addState(new int[] {android.R.attr.state_selected}, selected);
        }
        if (normal != null) {
            drawable.addState(new int[] {}, normal);
            drawable.addState(new int[] {android.R.attr.state_enabled}, normal);
        }
        return drawable;
    }

    /**
     * The checked_path image shows when the view is checked and unchecked_path when it is not,
     * each scaled to width by height. An asset that cannot be opened just leaves its state out.
     */
    public static StateListDrawable newCheckDrawable(Context context, String checked_path,
        String unchecked_path, int width, int height) throws IOException {
        Drawable drawable_normal = null;
        Drawable drawable_pressed = null;
        drawable_normal = getDrawable(context, checked_path, width, height);
        drawable_pressed = getDrawable(context, unchecked_path, width, height);
        StateListDrawable drawable = new StateListDrawable();
        if (drawable_normal != null) {
            drawable.addState(new int[] {android.R.attr.state_checked}, drawable_normal);
        }
        if (drawable_pressed != null) {
            drawable.addState(new int[] {-android.R.attr.state_checked}, drawable_pressed);
        }
        return drawable;
    }

    /**
     * Returns a NinePatchDrawable only when the decoded bitmap carries a nine-patch chunk, which
     * is present for nine-patch images compiled by the build tools. Otherwise, or on any error, it
     * returns null, and the empty Rect gives zero padding.
     */
    public static Drawable getNineDrawable(Context context, String path) {
        Drawable drawable = null;
        InputStream inputStream = null;
        try {
            inputStream = context.getAssets().open(path);
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            byte[] chunk = bitmap.getNinePatchChunk();
            if (NinePatch.isNinePatchChunk(chunk)) {
                drawable = new NinePatchDrawable(bitmap, chunk, new Rect(), null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return drawable;
    }
}
