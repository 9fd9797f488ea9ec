/*
 * Stand-in for the Google Directions client library (package com.akexorcist.googledirection), which
 * no registry here serves. Only what the app calls: withServerKey(key).from(..).to(..)
 * .transportMode(..).execute(callback). The directions service is Google's, outside this setup, so
 * execute asks nothing and reports a failure to the callback.
 */
package com.akexorcist.googledirection;

import com.google.android.gms.maps.model.LatLng;

public class GoogleDirection {

    private LatLng origin;
    private LatLng destination;
    private String transportMode;

    private GoogleDirection() {
    }

    /** The key is for Google's service, which is not asked. */
    public static GoogleDirection withServerKey(String serverKey) {
        return new GoogleDirection();
    }

    public GoogleDirection from(LatLng origin) {
        this.origin = origin;
        return this;
    }

    public GoogleDirection to(LatLng destination) {
        this.destination = destination;
        return this;
    }

    public GoogleDirection transportMode(String transportMode) {
        this.transportMode = transportMode;
        return this;
    }

    public void execute(DirectionCallback callback) {
        callback.onDirectionFailure(new UnsupportedOperationException(
                "No directions service: " + transportMode + " route " + origin + " -> " + destination
                        + " not requested"));
    }
}
