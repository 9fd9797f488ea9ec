package com.renrelio.hybrid.communitytracking;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * A tracked route as 601R gives it, stored in DataSource as JSON under its route header. The
 * points hold the route's polyline segments one after the other, each followed by the separator
 * point (0.111111, 0.111111).
 */
public class Route {
    private String header;
    private String routeName;
    private ArrayList<RouteStop> stops;
    private ArrayList<LatLng> points;
    private List<String> vehicleIds;

    public Route(String header, String routeName, ArrayList<RouteStop> stops, ArrayList<LatLng> points, List<String> vehicleIds) {
        this.header = header;
        this.routeName = routeName;
        this.stops = stops;
        this.points = points;
        this.vehicleIds = vehicleIds;
    }

    public String getRouteName() {
        return routeName;
    }

    public ArrayList<RouteStop> getStops() {
        return stops;
    }

    public ArrayList<LatLng> getPoints() {
        return points;
    }
}
