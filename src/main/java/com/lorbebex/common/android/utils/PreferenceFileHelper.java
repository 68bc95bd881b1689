/*
 * Wraps one private SharedPreferences file, opened at construction; getters fall back to the given
 * default when the key is missing, and each setter writes one value through its own editor.
 */
package com.lorbebex.common.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes the values of one private preferences file.
 */
public class PreferenceFileHelper {
    private final SharedPreferences preferences;

    public PreferenceFileHelper(Context context, String fileName) {
        preferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public void setString(String key, String value) {
        // apply updates memory at once and disk in the background, so a read right after sees the
        // new value.
        preferences.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public void setBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public int getInt(String key, int defaultValue) {
        // A key stored with another type makes SharedPreferences throw ClassCastException instead
        // of returning the default.
        return preferences.getInt(key, defaultValue);
    }

    public void setInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public long getLong(String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }

    public void setLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public void clear() {
        // Removes every key of the file, so later getters return their defaults.
        preferences.edit().clear().apply();
    }
}
