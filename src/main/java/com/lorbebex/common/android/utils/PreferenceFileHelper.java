package com.lorbebex.common.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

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
        preferences.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public void setBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public int getInt(String key, int defaultValue) {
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

    public Calendar getCalendar(String key, Calendar defaultValue) {
        if (!preferences.contains(key)) {
            return defaultValue;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(preferences.getLong(key, 0));
        return calendar;
    }

    public void setCalendar(String key, Calendar value) {
        setLong(key, value.getTimeInMillis());
    }

    public Set<String> getStringSet(String key, Set<String> defaultValue) {
        Set<String> values = preferences.getStringSet(key, null);
        return values == null ? defaultValue : new HashSet<String>(values);
    }

    public void setStringSet(String key, Set<String> values) {
        preferences.edit().putStringSet(key, values).apply();
    }

    public void removeKey(String key) {
        preferences.edit().remove(key).apply();
    }

    public void clear() {
        preferences.edit().clear().apply();
    }
}
