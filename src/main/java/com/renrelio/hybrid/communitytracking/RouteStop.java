/*
 * Holds a stop's address and position, fixed at construction, and a list of ETA texts that starts
 * empty and grows through addEta in call order. getEtas returns that list itself rather than a
 * copy, so a caller's changes show up in this stop.
 */
package com.renrelio.hybrid.communitytracking;

import java.util.ArrayList;

/**
 * A stop of a tracked route with its scheduled ETAs.
 */
public class RouteStop {
    private String address;
    private double latitude;
    private double longitude;
    private ArrayList<String> etas = new ArrayList<>();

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

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public ArrayList<String> getEtas() {
        return etas;
    }
}
