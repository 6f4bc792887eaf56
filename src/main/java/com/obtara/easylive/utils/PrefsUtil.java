package com.obtara.easylive.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.obtara.easylive.global.LiveApplication;

/**
 * Static access to the app's preference file ("ktv_preference_", the one LiveApplication.getPrefs
 * opens). The plain put-methods write synchronously (commit); the put…Async methods write in the
 * background (apply). Getters take an optional default (false, 0, "" when left out).
 */
public class PrefsUtil {

    private static final String PREFS_NAME = "ktv_preference_";
    private static SharedPreferences fallback;

    private static SharedPreferences prefs() {
        LiveApplication app = LiveApplication.getInstance();
        if (app != null) {
            return app.getPrefs();
        }
        synchronized (PrefsUtil.class) {
            if (fallback == null) {
                fallback = AppContextHolder.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            }
            return fallback;
        }
    }

    // ---- getters ----

    public static boolean getBoolean(String key, boolean... defValue) {
        return prefs().getBoolean(key, defValue != null && defValue.length > 0 && defValue[0]);
    }

    public static int getInt(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    public static long getLong(String key, long defValue) {
        return prefs().getLong(key, defValue);
    }

    public static float getFloat(String key, float defValue) {
        return prefs().getFloat(key, defValue);
    }

    public static String getString(String key, String... defValue) {
        return prefs().getString(key, defValue != null && defValue.length > 0 ? defValue[0] : "");
    }

    // ---- synchronous writes ----

    public static boolean putBoolean(String key, boolean value) {
        return prefs().edit().putBoolean(key, value).commit();
    }

    public static boolean putFloat(String key, float value) {
        return prefs().edit().putFloat(key, value).commit();
    }

    // ---- background writes ----

    public static void putBooleanAsync(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public static void putIntAsync(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public static void putLongAsync(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    public static void putFloatAsync(String key, float value) {
        prefs().edit().putFloat(key, value).apply();
    }

    public static void putStringAsync(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }
}
