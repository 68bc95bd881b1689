/*
 * Reads and writes typed values, each key given as a string resource id and resolved through the
 * context on every call. Settings registered with addSetting map their key string back to the
 * resource id, so listeners receive both. One preferences listener is registered when the first
 * listener arrives and unregistered when the last one leaves.
 */
package com.lorbebex.common.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Settings of one preferences file, named by string resources. Listeners hear of changes to the
 * added settings, also those made through another helper on the same file.
 */
public class SettingsHelper {

    public interface OnSettingChangedListener {
        void onSettingChanged(SettingsHelper settingsHelper, String key, int keyResId);
    }

    private final Context context;
    private final SharedPreferences preferences;
    /**
     * Reverse map from key string to resource id; adding the same resource twice just overwrites
     * its entry.
     */
    private final Map<String, Integer> keyResIds = new HashMap<String, Integer>();
    private final List<OnSettingChangedListener> listeners = new CopyOnWriteArrayList<OnSettingChangedListener>();

    // SharedPreferences holds its listeners weakly: this field keeps this one alive.
    private final SharedPreferences.OnSharedPreferenceChangeListener preferenceListener =
            new SharedPreferences.OnSharedPreferenceChangeListener() {
                @Override
                public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                    // Changes to keys never passed to addSetting reach no listener.
                    Integer keyResId = keyResIds.get(key);
                    if (keyResId != null) {
                        for (OnSettingChangedListener listener : listeners) {
                            listener.onSettingChanged(SettingsHelper.this, key, keyResId);
                        }
                    }
                }
            };

    public SettingsHelper(Context context, String fileName) {
        this.context = context;
        this.preferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    public SettingsHelper addSetting(int keyResId) {
        // The key string is resolved once, at the time of this call.
        keyResIds.put(context.getString(keyResId), keyResId);
        return this;
    }

    public boolean hasSetting(int keyResId) {
        // True for any value stored under the key, whatever its type.
        return preferences.contains(context.getString(keyResId));
    }

    public boolean getBoolean(int keyResId, boolean defaultValue) {
        return preferences.getBoolean(context.getString(keyResId), defaultValue);
    }

    public void setBoolean(int keyResId, boolean value) {
        preferences.edit().putBoolean(context.getString(keyResId), value).apply();
    }

    public int getInt(int keyResId, int defaultValue) {
        return preferences.getInt(context.getString(keyResId), defaultValue);
    }

    public void setInt(int keyResId, int value) {
        preferences.edit().putInt(context.getString(keyResId), value).apply();
    }

    public float getFloat(int keyResId, float defaultValue) {
        return preferences.getFloat(context.getString(keyResId), defaultValue);
    }

    public void setFloat(int keyResId, float value) {
        preferences.edit().putFloat(context.getString(keyResId), value).apply();
    }

    public long getLong(int keyResId, long defaultValue) {
        return preferences.getLong(context.getString(keyResId), defaultValue);
    }

    public void setLong(int keyResId, long value) {
        preferences.edit().putLong(context.getString(keyResId), value).apply();
    }

    public void addOnSettingChangedListener(OnSettingChangedListener listener) {
        // Registering only on the change from zero to one listener keeps the preference listener
        // from being added twice; going from one to two adds nothing.
        if (listeners.isEmpty()) {
            preferences.registerOnSharedPreferenceChangeListener(preferenceListener);
        }
        listeners.add(listener);
    }

    public void removeOnSettingChangedListener(OnSettingChangedListener listener) {
        listeners.remove(listener);
        // Unregisters once the list is empty, so the file stops reporting changes that no listener
        // would hear.
        if (listeners.isEmpty()) {
            preferences.unregisterOnSharedPreferenceChangeListener(preferenceListener);
        }
    }
}
