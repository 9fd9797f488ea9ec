/*
 * Realm-stored route keyed by routeId, holding a name, optional extra text and three Realm lists:
 * stops, polylines and vehicle ids. The list-taking constructors chain to a simpler constructor
 * for the scalar fields, then copy each non-null list into a fresh RealmList. A null list argument
 * leaves the empty list the field started with. The getters hand back the stored lists themselves,
 * so callers edit the route's data directly.
 */
package com.renrelio.hybrid.bustracking.model;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.List;

public class Route extends RealmObject {
    /**
     * Primary key, so each stored Route needs a distinct routeId.
     */
    @PrimaryKey
    private String routeId;
    private String routeName;
    private String extraInfo;
    /**
     * Starts empty so a route built by any constructor has non-null lists even when no list is
     * supplied.
     */
    private RealmList<RouteStop> stops = new RealmList<>();
    private RealmList<RoutePoly> lines = new RealmList<>();
    private RealmList<String> vehicleIds = new RealmList<>();

    public Route() {
    }

    public Route(String routeId, String routeName) {
        this.routeId = routeId;
        this.routeName = routeName;
    }

    public Route(String routeId, String routeName, String extraInfo) {
        this.routeId = routeId;
        this.routeName = routeName;
        this.extraInfo = extraInfo;
    }

    /**
     * Example: null stops, two polylines and null vehicle ids give a route with stops empty, lines
     * of size 2 and vehicleIds empty. extraInfo stays null with this constructor.
     */
    public Route(String routeId, String routeName, List<RouteStop> routeStops, List<RoutePoly> routePolies, List<String> vehicleIds) {
        this(routeId, routeName);
        if (routeStops != null) {
            // Replaces rather than appends to the initial list; only the elements are copied, so
            // later adds or removes on routeStops do not change this route.
            stops = new RealmList<>();
            stops.addAll(routeStops);
        }
        if (routePolies != null) {
            lines = new RealmList<>();
            lines.addAll(routePolies);
        }
        if (vehicleIds != null) {
            this.vehicleIds = new RealmList<>();
            this.vehicleIds.addAll(vehicleIds);
        }
    }

    /**
     * Same copying as the constructor above, but chains to the three-argument constructor so
     * extraInfo is also set.
     */
    public Route(String routeId, String routeName, List<RouteStop> routeStops, List<RoutePoly> routePolies, List<String> vehicleIds, String extraInfo) {
        this(routeId, routeName, extraInfo);
        if (routeStops != null) {
            stops = new RealmList<>();
            stops.addAll(routeStops);
        }
        if (routePolies != null) {
            lines = new RealmList<>();
            lines.addAll(routePolies);
        }
        if (vehicleIds != null) {
            this.vehicleIds = new RealmList<>();
            this.vehicleIds.addAll(vehicleIds);
        }
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    /**
     * Returns the stored list, not a copy, so changes made through it change the route.
     */
    public RealmList<RoutePoly> getLines() {
        return lines;
    }

    public String getRouteId() {
        return routeId;
    }

    public String getRouteName() {
        return routeName;
    }

    public RealmList<RouteStop> getStops() {
        return stops;
    }

    public RealmList<String> getVehicleIds() {
        return vehicleIds;
    }
}
