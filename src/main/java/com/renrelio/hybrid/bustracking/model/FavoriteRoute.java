package com.renrelio.hybrid.bustracking.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A favorite route; its id is the route id.
 */
public class FavoriteRoute extends RealmObject {
    @PrimaryKey
    private String id;

    public FavoriteRoute() {
    }

    public String getId() {
        return id;
    }
}
