/*
 * Holds a named polygon as a list of osmdroid GeoPoints, together with the alert message tied to
 * it, behind plain getters and setters.
 */
package com.renrelio.hybrid.objects;

import java.util.ArrayList;

import org.osmdroid.util.GeoPoint;

public class PolygonItem {

    private String NAME = "";
    private String alertMessage = "";
    private ArrayList<GeoPoint> geoPoints = new ArrayList<>();

    public String getAlertMessage() {
        return alertMessage;
    }

    public ArrayList<GeoPoint> getGeoPoint() {
        return geoPoints;
    }

    public String getNAME() {
        return NAME;
    }

    public void setAlertMessage(String alertMessage) {
        this.alertMessage = alertMessage;
    }

    /**
     * The given list is kept as is, so later changes the caller makes to it show up here.
     */
    public void setGeoPoint(ArrayList<GeoPoint> geoPoints) {
        this.geoPoints = geoPoints;
    }

    public void setNAME(String NAME) {
        this.NAME = NAME;
    }
}
