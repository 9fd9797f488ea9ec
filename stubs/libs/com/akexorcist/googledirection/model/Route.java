/*
 * Stand-in for the Google Directions client library's route (package
 * com.akexorcist.googledirection.model), which no registry here serves: its legs.
 */
package com.akexorcist.googledirection.model;

import java.util.List;

public class Route {

    private final List<Leg> legList;

    public Route(List<Leg> legList) {
        this.legList = legList;
    }

    public List<Leg> getLegList() {
        return legList;
    }
}
