package com.renrelio.hybrid.gps;

import android.os.Handler;
import android.os.Looper;

/**
 * Holds the handlers on which heartbeat monitoring runs its checks: arrival at the destination,
 * resending unsent messages and sending way points. Each is made once.
 */
public class MonitorLocation {

    public static Handler sMonitorDestinationHandler;
    public static Handler sUnsentMessageHandler;
    public static Handler sWayPointHandler;

    public static void instantiateMonitorDestinationHandler() {
        if (sMonitorDestinationHandler == null) {
            sMonitorDestinationHandler = new Handler(Looper.getMainLooper());
        }
    }

    public static void instantiateUnsentMessageHandler() {
        if (sUnsentMessageHandler == null) {
            sUnsentMessageHandler = new Handler(Looper.getMainLooper());
        }
    }

    public static void instantiateWayPointHandler() {
        if (sWayPointHandler == null) {
            sWayPointHandler = new Handler(Looper.getMainLooper());
        }
    }
}
