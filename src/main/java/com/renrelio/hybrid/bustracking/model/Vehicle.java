/*
 * A plain value object for one vehicle position report. Speed and heading stay as the text
 * received, and it is not a Realm model, so instances are not persisted.
 */
package com.renrelio.hybrid.bustracking.model;

/**
 * One AVL fix of a vehicle: position, speed, heading (direction in degrees) and the ad id of the
 * record.
 */
public class Vehicle {
    private String vehicleId;
    private String routeId;
    /**
     * Boxed, but the constructor takes primitives, so an instance built here always has both
     * coordinates set.
     */
    private Double latitude;
    private Double longitude;
    /**
     * Kept as text; a caller that needs numbers must parse them and handle bad input.
     */
    private String speed;
    private String heading;
    private String adid;

    public Vehicle(String vehicleId, String routeId, double latitude, double longitude, String speed, String heading, String adid) {
        this.vehicleId = vehicleId;
        this.routeId = routeId;
        this.latitude = latitude;
        this.longitude = longitude;
        this.speed = speed;
        this.heading = heading;
        this.adid = adid;
    }

    public String getVehicleId() {
        return vehicleId;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public String getSpeed() {
        return speed;
    }

    public String getHeading() {
        return heading;
    }

    public String getAdid() {
        return adid;
    }
}
