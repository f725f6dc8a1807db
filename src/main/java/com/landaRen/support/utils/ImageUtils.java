/*
 * Both compress paths decode the source file into a Bitmap with decode and encode the result to
 * dst with write. The format is picked from the source's extension. A file that does not decode
 * raises IOException before dst is touched.
 */
package com.landaRen.support.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

/**
 * Image files: their format by name, and smaller copies by quality or by resolution.
 */
public class ImageUtils {

    public static Bitmap.CompressFormat getFormat(String path) {
        // Lower-casing first makes the test ignore case, so photo.PNG counts as PNG.
        String name = path.toLowerCase(Locale.ROOT);
        if (name.endsWith(".png")) return Bitmap.CompressFormat.PNG;
        if (name.endsWith(".webp")) return Bitmap.CompressFormat.WEBP;
        // Any other ending, including .jpg or no extension at all, falls through to JPEG.
        return Bitmap.CompressFormat.JPEG;
    }

    public static void compressByQuality(String src, String dst, int quality) throws IOException {
        write(decode(src), getFormat(src), quality, dst);
    }

    public static void compressByResolution(String src, String dst, double ratio) throws IOException {
        Bitmap bitmap = decode(src);
        // A ratio of 0.5 on a 1080x720 image gives 540x360. Math.max keeps each side at least 1
        // pixel, so a ratio of 0.0001 still gives 1x1 rather than a zero size.
        int width = Math.max(1, (int) (bitmap.getWidth() * ratio));
        int height = Math.max(1, (int) (bitmap.getHeight() * ratio));
        // Quality stays at 100 because the saving here comes from having fewer pixels.
        write(Bitmap.createScaledBitmap(bitmap, width, height, true), getFormat(src), 100, dst);
    }

    private static Bitmap decode(String path) throws IOException {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) throw new IOException("not an image: " + path);
        return bitmap;
    }

    private static void write(Bitmap bitmap, Bitmap.CompressFormat format, int quality, String dst) throws IOException {
        // Opening the stream creates dst or empties an existing dst, and the stream is closed even
        // if compress throws.
        try (FileOutputStream out = new FileOutputStream(dst)) {
            bitmap.compress(format, quality, out);
        }
    }
}
