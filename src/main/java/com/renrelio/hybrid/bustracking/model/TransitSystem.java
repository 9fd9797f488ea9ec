/*
 * A transit system id and type with its ordered route list. RealmManager uses the three-argument
 * constructor to hand out copies.
 */
package com.renrelio.hybrid.bustracking.model;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.List;

/**
 * A transit system (e.g. "CCRTA") with its routes, keyed by the system id.
 */
public class TransitSystem extends RealmObject {
    @PrimaryKey
    private String id;
    private String type;
    private RealmList<Route> routes = new RealmList<>();

    public TransitSystem() {
    }

    public TransitSystem(String id, String type, List<Route> routes) {
        this.id = id;
        this.type = type;
        // A null route list leaves the system with an empty list instead of null.
        if (routes != null) {
            // Copies the elements, so later changes to the caller's list do not reach this system.
            this.routes.addAll(routes);
        }
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    /**
     * Live list: callers that change it change the stored system.
     */
    public RealmList<Route> getRoutes() {
        return routes;
    }
}
