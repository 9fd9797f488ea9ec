/*
 * Stand-in for the Places SDK (package com.google.android.libraries.places.api). The registry serves
 * the Places SDK only in versions 6.x, which lack what the app calls (Places.initialize,
 * Place.Field.NAME / LAT_LNG / ADDRESS, Place.getName / getAddress / getLatLng) and need Java 21 to
 * run. Only what the app calls: initialize(context, key) and createClient(context).
 */
package com.google.android.libraries.places.api;

import android.content.Context;

import com.google.android.libraries.places.api.net.PlacesClient;

public final class Places {

    private Places() {
    }

    /** The key is for Google's Places service, which PlacesClient does not reach. */
    public static void initialize(Context context, String apiKey) {
    }

    public static PlacesClient createClient(Context context) {
        return new PlacesClient();
    }
}
