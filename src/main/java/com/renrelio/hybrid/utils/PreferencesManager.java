/*
 * A single shared wrapper over one private SharedPreferences file. Each setter opens its own
 * editor and applies it; each getter returns the stored value or the caller's default.
 */
package com.renrelio.hybrid.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings store: one SharedPreferences file, keys from AppUtils.
 */
public class PreferencesManager {

    private static final String PREFERENCES_NAME = "RenreLioPreferences";
    private static PreferencesManager sPreferencesManager;
    private SharedPreferences mSharedPreferences;

    private PreferencesManager(Context context) {
        // The application context is used, so the singleton holds no activity, whichever screen
        // made the first call.
        mSharedPreferences = context.getApplicationContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Only the first call's context is used. Later calls return the same instance whatever context
     * they pass.
     */
    public static synchronized PreferencesManager getInstance(Context context) {
        if (sPreferencesManager == null) {
            sPreferencesManager = new PreferencesManager(context);
        }
        return sPreferencesManager;
    }

    public void setValue(String key, String value) {
        // apply() updates memory at once and writes to disk in the background, so a read right
        // after this sees the new value.
        mSharedPreferences.edit().putString(key, value).apply();
    }

    public void setValue(String key, int value) {
        mSharedPreferences.edit().putInt(key, value).apply();
    }

    public void setValue(String key, boolean value) {
        mSharedPreferences.edit().putBoolean(key, value).apply();
    }

    /**
     * Stores the same way as setLongValue below; both put a long under the key.
     */
    public void setValue(String key, long value) {
        mSharedPreferences.edit().putLong(key, value).apply();
    }

    public void setLongValue(String key, long value) {
        mSharedPreferences.edit().putLong(key, value).apply();
    }

    /**
     * Reading a key stored with another type makes SharedPreferences throw ClassCastException
     * rather than return the default.
     */
    public String getStringValue(String key, String defaultValue) {
        return mSharedPreferences.getString(key, defaultValue);
    }

    public int getIntValue(String key, int defaultValue) {
        return mSharedPreferences.getInt(key, defaultValue);
    }

    public boolean getBooleanValue(String key, boolean defaultValue) {
        return mSharedPreferences.getBoolean(key, defaultValue);
    }

    public void remove(String key) {
        // Removing an absent key does nothing; later getters then return their default.
        mSharedPreferences.edit().remove(key).apply();
    }
}
