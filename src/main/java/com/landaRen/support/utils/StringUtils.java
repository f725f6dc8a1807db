package com.landaRen.support.utils;

import android.text.TextUtils;

public class StringUtils {
    /**
     * True when any of the texts is null or empty.
     */
    public static boolean isEmpty(String... texts) {
        for (String text : texts) {
            if (TextUtils.isEmpty(text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A colour or number written in hex, with or without "#" or "0x" before it, as a number; 0 when
     * it is empty or no hex.
     */
    public static long str2Hex(String text) {
        if (TextUtils.isEmpty(text)) {
            return 0;
        }
        String hex = text.trim().replaceFirst("^(#|0[xX])", "");
        try {
            return Long.parseLong(hex, 16);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
