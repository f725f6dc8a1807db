/*
 * The overloads without spName use the combo_sdk file, and the overloads with spName reach any
 * other file. Every access opens the file in private mode.
 */
package com.landaRen.support.utils;

import android.content.Context;

/**
 * String values in SharedPreferences; a missing value reads as "".
 */
public class PreferenceTools {
    private static final String SP_NAME = "combo_sdk";

    public static String getString(Context context, String key) {
        return getString(context, SP_NAME, key);
    }

    public static String getString(Context context, String spName, String key) {
        return context.getSharedPreferences(spName, Context.MODE_PRIVATE).getString(key, "");
    }

    public static void saveString(Context context, String key, String value) {
        saveString(context, SP_NAME, key, value);
    }

    public static void saveString(Context context, String spName, String key, String value) {
        // apply updates the in-memory copy at once and writes to disk in the background, so a
        // getString right after sees the new value, but the disk write can be lost if the process
        // dies first.
        context.getSharedPreferences(spName, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
