/*
 * Reads and writes string and boolean values in one private SharedPreferences file named by
 * prefsName. Writes use commit, so they complete before returning and report success as a boolean.
 */
package com.taldatec.merchant.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class Prefs {

    /**
     * Public and mutable, so changing it sends every later read and write to a different file.
     */
    public static String prefsName = "merchant";

    public static String getString(Context context, String key) {
        // Returns null when the key is absent.
        return getStringOrDefault(context, key, null);
    }

    public static boolean putString(Context context, String key, String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        return editor.commit();
    }

    public static boolean putBoolean(Context context, String key, boolean value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
        editor.putBoolean(key, value);
        return editor.commit();
    }

    public static String getStringOrDefault(Context context, String key, String defaultValue) {
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        return prefs.getString(key, defaultValue);
    }
}
