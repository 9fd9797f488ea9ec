package com.renrelio.hybrid.utils;

import android.content.Context;

/**
 * Console log of the home screen; HomeScreen keeps one instance.
 */
public class ConsoleLogHelper {

    private static ConsoleLogHelper sConsoleLogHelper;

    private ConsoleLogHelper(Context context) {
    }

    public static synchronized ConsoleLogHelper getInstance(Context context) {
        if (sConsoleLogHelper == null) {
            sConsoleLogHelper = new ConsoleLogHelper(context);
        }
        return sConsoleLogHelper;
    }
}
