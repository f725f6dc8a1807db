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
}
