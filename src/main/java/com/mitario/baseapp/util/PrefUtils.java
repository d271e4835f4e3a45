/*
 * Typed load and save pairs over one preferences store, where each load falls back to the caller's
 * default and each save writes a single key.
 */
package com.mitario.baseapp.util;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.mitario.baseapp.drawer.MainApplication;

/**
 * Reads and writes the app's default SharedPreferences through the application context, so it
 * works from any thread and needs no Context argument.
 */
public class PrefUtils {

    private static SharedPreferences getPrefs() {
        return PreferenceManager.getDefaultSharedPreferences(MainApplication.getAppContext());
    }

    /**
     * defaultValue comes back only when the key is absent; a key stored with another type makes
     * the platform getter throw ClassCastException, so each key must keep one type.
     */
    public static String loadFromPrefs(String key, String defaultValue) {
        return getPrefs().getString(key, defaultValue);
    }

    public static boolean loadFromPrefsBoolean(String key, boolean defaultValue) {
        return getPrefs().getBoolean(key, defaultValue);
    }

    public static int loadFromPrefsInt(String key, int defaultValue) {
        return getPrefs().getInt(key, defaultValue);
    }

    public static long loadFromPrefsLong(String key, long defaultValue) {
        return getPrefs().getLong(key, defaultValue);
    }

    /**
     * apply() updates the in-memory values at once and writes to disk in the background, so a
     * later load sees the value but no write failure is reported.
     */
    public static void saveToPrefs(String key, String value) {
        getPrefs().edit().putString(key, value).apply();
    }

    public static void saveToPrefsBoolean(String key, boolean value) {
        getPrefs().edit().putBoolean(key, value).apply();
    }

    public static void saveToPrefsInt(String key, int value) {
        getPrefs().edit().putInt(key, value).apply();
    }

    public static void saveToPrefsLong(String key, long value) {
        getPrefs().edit().putLong(key, value).apply();
    }
}
