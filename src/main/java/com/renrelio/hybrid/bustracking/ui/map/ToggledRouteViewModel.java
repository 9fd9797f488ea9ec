/*
 * Holds one switched-on route for drawing: id, name, colour, line points and stops. RealmManager
 * keeps a list of these for the map.
 */
package com.renrelio.hybrid.bustracking.ui.map;

import com.renrelio.hybrid.bustracking.model.RoutePoly;
import com.renrelio.hybrid.bustracking.model.RouteStop;

import io.realm.RealmList;

import java.util.List;

/**
 * A switched-on route as the map draws it: its line and its stops.
 */
public class ToggledRouteViewModel {
    private String routeId;
    private String routeName;
    private String color;
    private RealmList<RoutePoly> line;
    private RealmList<RouteStop> stops;

    /**
     * Keeps the given lists themselves, not copies, so later changes by their owner show here.
     */
    public ToggledRouteViewModel(String routeId, String routeName, String color, RealmList<RoutePoly> line, RealmList<RouteStop> stops) {
        this.routeId = routeId;
        this.routeName = routeName;
        this.color = color;
        this.line = line;
        this.stops = stops;
    }

    public String getRouteId() {
        return routeId;
    }

    public RealmList<RoutePoly> getLine() {
        return line;
    }

    /**
     * Exposed as a plain List; it is still the live RealmList held by this object.
     */
    public List<RouteStop> getStops() {
        return stops;
    }
}
