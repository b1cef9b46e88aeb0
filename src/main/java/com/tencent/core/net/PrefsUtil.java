/*
 * Reads and writes strings in one private SharedPreferences file, reached through the context held
 * by core AppContext, so setContext must have run before any call here.
 */
package com.tencent.core.net;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.core.AppContext;

/**
 * The library's settings file: ids and switches that the game stores.
 */
public class PrefsUtil {
    private static final String NAME = "ad_library";

    private static SharedPreferences preferences() {
        return AppContext.getContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static String getString(String key, String defaultValue) {
        return preferences().getString(key, defaultValue);
    }

    public static void putString(String key, String value) {
        // apply saves to disk in the background, but a getString right after already sees the new
        // value.
        preferences().edit().putString(key, value).apply();
    }
}
