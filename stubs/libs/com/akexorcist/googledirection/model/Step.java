/*
 * Stand-in for the Google Directions client library's step (package
 * com.akexorcist.googledirection.model), which no registry here serves: start, end and the line
 * between them.
 */
package com.akexorcist.googledirection.model;

public class Step {

    private final StepLocation startLocation;
    private final StepLocation endLocation;
    private final StepPolyline polyline;

    public Step(StepLocation startLocation, StepLocation endLocation, StepPolyline polyline) {
        this.startLocation = startLocation;
        this.endLocation = endLocation;
        this.polyline = polyline;
    }

    public StepLocation getStartLocation() {
        return startLocation;
    }

    public StepLocation getEndLocation() {
        return endLocation;
    }

    public StepPolyline getPolyline() {
        return polyline;
    }
}
