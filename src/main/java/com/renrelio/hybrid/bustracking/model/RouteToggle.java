package com.renrelio.hybrid.bustracking.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * One row per route the user has switched on.
 */
public class RouteToggle extends RealmObject {
    @PrimaryKey
    private String routeId;

    public RouteToggle() {
    }

    public RouteToggle(String routeId) {
        this.routeId = routeId;
    }

    public String getRouteId() {
        return routeId;
    }
}
