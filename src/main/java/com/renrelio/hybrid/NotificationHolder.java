/*
 * Lazily creates one instance per process, holding the application context rather than the
 * caller's.
 */
package com.renrelio.hybrid;

import android.content.Context;

/**
 * One per process; BaseActivity takes it when it is created.
 */
public class NotificationHolder {

    private static NotificationHolder sNotificationHolder;
    private Context mContext;

    private NotificationHolder(Context context) {
        this.mContext = context.getApplicationContext();
    }

    /**
     * Synchronized so concurrent first calls create one instance; later calls ignore the context
     * passed.
     */
    public static synchronized NotificationHolder getInstance(Context context) {
        if (sNotificationHolder == null) {
            sNotificationHolder = new NotificationHolder(context);
        }
        return sNotificationHolder;
    }
}
