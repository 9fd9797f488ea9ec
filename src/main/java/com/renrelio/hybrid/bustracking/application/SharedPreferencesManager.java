/*
 * Stores the chosen transit system id in a private preferences file named "bustracking". Reads
 * return null until a value has been written. Each call takes a Context because the preferences
 * are looked up on every call.
 */
package com.renrelio.hybrid.bustracking.application;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the transit system the user picked. A null system means none has been picked yet.
 */
public class SharedPreferencesManager {
    private static final String PREFERENCES_NAME = "bustracking";
    private static final String SELECTED_SYSTEM = "selected_system";
    /**
     * setSelectedSystem writes only the system key; this class reads the type key but never writes
     * it.
     */
    private static final String SELECTED_SYSTEM_TYPE = "selected_system_type";

    private static SharedPreferencesManager sInstance;

    public static synchronized SharedPreferencesManager getInstance() {
        if (sInstance == null) {
            sInstance = new SharedPreferencesManager();
        }
        return sInstance;
    }

    private SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public String getSelectedSystem(Context context) {
        return getPreferences(context).getString(SELECTED_SYSTEM, null);
    }

    public String getSelectedSystemType(Context context) {
        return getPreferences(context).getString(SELECTED_SYSTEM_TYPE, null);
    }

    public void setSelectedSystem(Context context, String systemId) {
        // apply writes to disk in the background, but reads through the same preferences in this
        // process see the new id at once.
        getPreferences(context).edit().putString(SELECTED_SYSTEM, systemId).apply();
    }
}
