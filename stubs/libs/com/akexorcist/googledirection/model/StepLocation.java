/*
 * Stand-in for the Google Directions client library's point of a step (package
 * com.akexorcist.googledirection.model), which no registry here serves.
 */
package com.akexorcist.googledirection.model;

import com.google.android.gms.maps.model.LatLng;

public class StepLocation {

    private final LatLng coordination;

    public StepLocation(LatLng coordination) {
        this.coordination = coordination;
    }

    public LatLng getCoordination() {
        return coordination;
    }
}
