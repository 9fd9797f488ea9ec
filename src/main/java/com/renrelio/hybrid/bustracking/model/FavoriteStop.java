package com.renrelio.hybrid.bustracking.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A favorite stop; its id is "routeId stopName".
 */
public class FavoriteStop extends RealmObject {
    @PrimaryKey
    private String id;

    public FavoriteStop() {
    }

    public String getId() {
        return id;
    }
}
