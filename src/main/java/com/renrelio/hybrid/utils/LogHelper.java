/*
 * A single shared instance that writes debug lines to the Android log. The Context argument is not
 * kept.
 */
package com.renrelio.hybrid.utils;

import android.content.Context;
import android.util.Log;

/**
 * Debug messages of the screens, tagged by the calling class.
 */
public class LogHelper {

    private static LogHelper sLogHelper;

    private LogHelper(Context context) {
    }

    public static synchronized LogHelper getInstance(Context context) {
        if (sLogHelper == null) {
            sLogHelper = new LogHelper(context);
        }
        return sLogHelper;
    }

    public void Msg(String tag, String message) {
        // String.valueOf turns a null message into "null" before it reaches Log.d.
        Log.d(tag, String.valueOf(message));
    }
}
