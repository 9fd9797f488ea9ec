/*
 * A bus stop's address, position and scheduled ETA strings. The ETAs keep their insertion order,
 * so the caller must add them in the order it wants them shown.
 */
package com.renrelio.hybrid.bustracking.model;

import io.realm.RealmList;
import io.realm.RealmObject;

import java.util.List;

/**
 * A stop of a route with its scheduled ETAs, in the order they were added.
 */
public class RouteStop extends RealmObject {
    private String address;
    private double latitude;
    private double longitude;
    /**
     * Set at declaration so addEta works whichever constructor built the stop.
     */
    private RealmList<String> etas = new RealmList<>();

    public RouteStop() {
    }

    public RouteStop(String address, double latitude, double longitude) {
        this.address = address;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public void addEta(String eta) {
        etas.add(eta);
    }

    public String getAddress() {
        return address;
    }

    /**
     * The live list, not a copy: a caller that changes it changes the stop.
     */
    public List<String> getEtas() {
        return etas;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
