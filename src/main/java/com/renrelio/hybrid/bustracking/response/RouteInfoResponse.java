/*
 * Read-only summary of one route: name, id, start and end times, stop count, driver and vehicle
 * ids, all kept as strings and set only through the constructors.
 */
package com.renrelio.hybrid.bustracking.response;

public class RouteInfoResponse {
    private String routeName;
    private String routeId;
    private String starttime;
    private String endtime;
    /**
     * Stored as text, so any counting or comparison needs parsing first.
     */
    private String stopcount;
    private String driverid;
    private String vehicleid;

    /**
     * Leaves the five other fields null, so their getters return null for objects built this way.
     */
    public RouteInfoResponse(String routeName, String routeId) {
        this.routeName = routeName;
        this.routeId = routeId;
    }

    public RouteInfoResponse(String routeName, String routeId, String starttime, String endtime, String stopcount, String driverid, String vehicleid) {
        this.routeName = routeName;
        this.routeId = routeId;
        this.starttime = starttime;
        this.endtime = endtime;
        this.stopcount = stopcount;
        this.driverid = driverid;
        this.vehicleid = vehicleid;
    }

    public String getDriverid() {
        return driverid;
    }

    public String getEndtime() {
        return endtime;
    }

    public String getRouteId() {
        return routeId;
    }

    public String getRouteName() {
        return routeName;
    }

    public String getStarttime() {
        return starttime;
    }

    public String getStopcount() {
        return stopcount;
    }

    public String getVehicleid() {
        return vehicleid;
    }
}
