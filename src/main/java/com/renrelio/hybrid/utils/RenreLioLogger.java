package com.renrelio.hybrid.utils;

import android.content.Context;
import android.util.Log;

/**
 * Logs requests and replies ("rest request", "rest response") with their text.
 */
public class RenreLioLogger {

    private static final String TAG = "RenreLio";

    public static void log(Context context, String label, String message) {
        Log.d(TAG, label + " :: " + message);
    }
}
