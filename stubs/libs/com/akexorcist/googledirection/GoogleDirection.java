/*
 * Stand-in for the Google Directions client library (package com.akexorcist.googledirection), which
 * no registry here serves. Only what the app calls: withServerKey(key).from(..).to(..)
 * .transportMode(..).execute(callback). The directions service is Google's, outside this setup, so
 * execute asks nothing: like the library's reply from the network, its answer comes on the main
 * thread a moment later (REPLY_MS, once the screen that asked is laid out), an OK reply of one
 * route whose one leg is a single straight step from the origin to the destination.
 */
package com.akexorcist.googledirection;

import android.os.Handler;
import android.os.Looper;

import com.akexorcist.googledirection.model.Direction;
import com.akexorcist.googledirection.model.Leg;
import com.akexorcist.googledirection.model.Route;
import com.akexorcist.googledirection.model.Step;
import com.akexorcist.googledirection.model.StepLocation;
import com.akexorcist.googledirection.model.StepPolyline;
import com.google.android.gms.maps.model.LatLng;

import java.util.Arrays;
import java.util.Collections;

public class GoogleDirection {

    private static final long REPLY_MS = 300;

    private LatLng origin;
    private LatLng destination;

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

    /** Every mode gets the same straight line. */
    public GoogleDirection transportMode(String transportMode) {
        return this;
    }

    public void execute(final DirectionCallback callback) {
        Step step = new Step(new StepLocation(origin), new StepLocation(destination),
                new StepPolyline(Arrays.asList(origin, destination)));
        final Direction direction = new Direction("OK", Collections.singletonList(
                new Route(Collections.singletonList(new Leg(Collections.singletonList(step))))));
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                callback.onDirectionSuccess(direction, "");
            }
        }, REPLY_MS);
    }
}
