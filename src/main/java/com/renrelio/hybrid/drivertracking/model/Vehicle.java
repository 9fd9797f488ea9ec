package com.renrelio.hybrid.drivertracking.model;

/**
 * One GPS fix of a driver's vehicle, built from a 601SD/601S reply entry: the vehicle, its
 * position, speed, heading (degrees, as text), the fix id (adid) sent back by the next poll, and
 * the fix time.
 */
public class Vehicle {

    private String id;
    private String vehicle;
    private double latitude;
    private double longitude;
    private String speed;
    private String heading;
    private String adid;
    private int aTime;

    public Vehicle(String id, String vehicle, double latitude, double longitude, String speed, String heading, String adid, int aTime) {
        this.id = id;
        this.vehicle = vehicle;
        this.latitude = latitude;
        this.longitude = longitude;
        this.speed = speed;
        this.heading = heading;
        this.adid = adid;
        this.aTime = aTime;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getHeading() {
        return heading;
    }

    public String getAdid() {
        return adid;
    }

    public int getaTime() {
        return aTime;
    }
}
