package com.renrelio.hybrid.bustracking.ui.favorite_routes;

import java.util.ArrayList;

/**
 * A favorite route row: id, name, its stop names and the row colour.
 */
public class FavoriteRouteViewModel {
    private String routeId;
    private String routeName;
    private ArrayList<String> stopNames;
    private String color;

    public FavoriteRouteViewModel(String routeId, String routeName, ArrayList<String> stopNames, String color) {
        this.routeId = routeId;
        this.routeName = routeName;
        this.stopNames = stopNames;
        this.color = color;
    }
}
