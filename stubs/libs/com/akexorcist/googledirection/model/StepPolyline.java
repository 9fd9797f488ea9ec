/*
 * Stand-in for the Google Directions client library's line of a step (package
 * com.akexorcist.googledirection.model), which no registry here serves: its points.
 */
package com.akexorcist.googledirection.model;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

public class StepPolyline {

    private final List<LatLng> pointList;

    public StepPolyline(List<LatLng> pointList) {
        this.pointList = pointList;
    }

    public List<LatLng> getPointList() {
        return pointList;
    }
}
