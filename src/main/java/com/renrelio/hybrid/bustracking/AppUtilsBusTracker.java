package com.renrelio.hybrid.bustracking;

import android.content.Context;
import android.os.AsyncTask;

import com.renrelio.hybrid.heartbeat.PlaceAddress;
import com.renrelio.hybrid.utils.AppUtils;

import java.util.HashMap;

/**
 * Bus tracker state shared by the map and the route list, and the tracker's names for helpers
 * that AppUtils provides.
 */
public class AppUtilsBusTracker {
    /**
     * Set once the stored routes have been rebuilt from the server in this process.
     */
    public static boolean isRoutesRefreshed = false;
    /**
     * Server style per segment id: colour (Color.parseColor text) and line weight.
     */
    public static HashMap<String, String> routeColors = new HashMap<>();
    public static HashMap<String, Integer> routeWeight = new HashMap<>();

    public static void showAlertDialog(Context context, String message) {
        AppUtils.showAlertDialog(context, message);
    }

    public static boolean isConnectedToInternet(Context context) {
        return AppUtils.isConnectedToInternet(context);
    }

    public static PlaceAddress ReverseGeocodeApi(String lat, String lng) {
        return AppUtils.ReverseGeocodeApi(lat, lng, null);
    }

    public static PlaceAddress ConvertPointToLocation(Context context, double lat, double lng) {
        return AppUtils.ConvertPointToLocation(context, lat, lng);
    }

    @SafeVarargs
    public static <T> void executeAsyncTask(AsyncTask<T, ?, ?> task, T... params) {
        AppUtils.executeAsyncTask(task, params);
    }
}
