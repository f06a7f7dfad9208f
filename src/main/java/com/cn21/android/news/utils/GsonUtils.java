/*
 * Converts objects to and from JSON through one shared Gson instance that is built with pretty
 * printing and without HTML escaping. Each method is synchronized on the class and catches any
 * exception. On failure it prints the stack trace and returns null, so callers must treat null as
 * a failed or empty result.
 */
package com.cn21.android.news.utils;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

public class GsonUtils {

    private static Gson gson = new GsonBuilder()
            .setPrettyPrinting()
            .disableHtmlEscaping()
            .create();

    public static synchronized <T> T  fromJsonType(String json, TypeToken<T> type) {
        T t = null;
        try {
            t = gson.fromJson(json, type.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return t;
    }

    public static synchronized <T> T fromJsonClass(String json, Class<T> type) {
        // A null or empty string returns null before Gson is called.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        T t = null;
        try {
            t = gson.fromJson(json, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return t;
    }

    public static synchronized String toJson(Object object){
        String json = null;
        try {
            json= gson.toJson(object);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }
}
