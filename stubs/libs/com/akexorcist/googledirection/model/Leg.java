/*
 * Stand-in for the Google Directions client library's leg (package
 * com.akexorcist.googledirection.model), which no registry here serves: its steps.
 */
package com.akexorcist.googledirection.model;

import java.util.List;

public class Leg {

    private final List<Step> stepList;

    public Leg(List<Step> stepList) {
        this.stepList = stepList;
    }

    public List<Step> getStepList() {
        return stepList;
    }
}
