/*
 * One shared Gson instance does all the work. toString turns an object into JSON, and the three
 * parsers catch any exception, log it as a warning and return null, so every caller has to check
 * for null.
 */
package com.landaRen.support.utils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * JSON to and from objects; a text that does not parse gives null.
 */
public class GsonUtils {
    private static final Gson gson = new Gson();

    public static String toString(Object object) {
        return gson.toJson(object);
    }

    public static <T> T toBean(String json, Class<T> cls) {
        try {
            return gson.fromJson(json, cls);
        } catch (Exception e) {
            LogUtils.w("toBean failed: " + e);
            return null;
        }
    }

    public static <T> List<T> toList(String json, Class<T> cls) {
        try {
            List<T> list = new ArrayList<>();
            // The whole text must be a JSON array, since an object or plain value throws from
            // getAsJsonArray and the catch then returns null rather than a partial list.
            for (JsonElement element : JsonParser.parseString(json).getAsJsonArray()) {
                list.add(gson.fromJson(element, cls));
            }
            return list;
        } catch (Exception e) {
            LogUtils.w("toList failed: " + e);
            return null;
        }
    }

    public static <T> Map<String, T> toMaps(String json) {
        try {
            // The token is Map<String, Object> whatever T is, so Gson uses its default shapes: a
            // number such as 1 comes back as the Double 1.0, and nested objects come back as maps.
            return gson.fromJson(json, new TypeToken<Map<String, Object>>() {
            }.getType());
        } catch (Exception e) {
            LogUtils.w("toMaps failed: " + e);
            return null;
        }
    }
}
