package com.renrelio.hybrid.drivertracking.response;

/**
 * One GPS fix of a driver's vehicle (601SD / 601S). The vehicle is null when there is no fix; the
 * heading is degrees as text and the time is what AppUtils.convertMillisecondsToTime shows.
 */
public class VehicleGpsDataResponse {
    private String vehicle;
    private double latitude;
    private double longitude;
    private String speed;
    private String heading;
    private String adid;
    private int time;

    public String getVehicle() {
        return vehicle;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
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

    public int getTime() {
        return time;
    }
}
