/*
 * A latitude and longitude pair; a route's line is an ordered list of these.
 */
package com.renrelio.hybrid.bustracking.model;

import io.realm.RealmObject;

/**
 * One point of a route's polyline.
 */
public class RoutePoly extends RealmObject {
    private double latitude;
    private double longitude;

    /**
     * Realm needs a public no-argument constructor.
     */
    public RoutePoly() {
    }

    public RoutePoly(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
