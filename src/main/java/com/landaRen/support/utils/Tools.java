package com.landaRen.support.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.HashSet;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class Tools {
    /**
     * Names of the downloaded font files that are complete; BaseInfo adds and removes them.
     */
    public static HashSet<String> readyFonts = new HashSet<>();

    /**
     * Reads the stream to its end as UTF-8 and closes it.
     */
    public static String readByIs(InputStream is) throws IOException {
        try (InputStream in = is) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString(StandardCharsets.UTF_8.name());
        }
    }

    public static boolean isAssetsExits(Context context, String path) {
        try {
            context.getAssets().open(path).close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * A flat string map from the file at filePath, or from the asset at assetPath when filePath is
     * empty; null when it cannot be read.
     */
    public static Map<String, String> parseS(Context context, String filePath, String assetPath) {
        try {
            InputStream is = TextUtils.isEmpty(filePath) ? context.getAssets().open(assetPath) : new FileInputStream(filePath);
            return GsonUtils.toMaps(readByIs(is));
        } catch (Exception e) {
            LogUtils.d("parseS " + filePath + assetPath + " failed: " + e);
            return null;
        }
    }

    /**
     * The typeface of a font file whose download is complete; null otherwise.
     */
    public static Typeface createTypeface(Context context, String path) {
        File file = new File(path);
        if (!file.exists() || !readyFonts.contains(file.getName())) {
            return null;
        }
        try {
            return Typeface.createFromFile(file);
        } catch (Exception e) {
            LogUtils.w("createTypeface " + path + " failed", e);
            return null;
        }
    }

    /**
     * Sets the typeface on the view, or on every text view inside it.
     */
    public static void applyFont(View view, String path, Typeface typeface) {
        if (typeface == null) {
            return;
        }
        if (view instanceof TextView) {
            ((TextView) view).setTypeface(typeface);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                applyFont(group.getChildAt(i), path, typeface);
            }
        }
    }

    /**
     * The request signature: the fields sorted by name as "name=value" joined with "&", signed
     * with HMAC-SHA256 under the app key, as lower-case hex.
     */
    public static String signNew(Map<String, ?> params, String key) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, ?> field : new TreeMap<>(params).entrySet()) {
            if (text.length() > 0) text.append('&');
            text.append(field.getKey()).append('=').append(field.getValue());
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(text.toString().getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The order signature: the order's fields signed as signNew signs a request. */
    public static String sign(Map<String, ?> order, String key) {
        return signNew(order, key);
    }
}
