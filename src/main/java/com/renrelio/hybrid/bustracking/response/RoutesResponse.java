package com.renrelio.hybrid.bustracking.response;

import java.util.List;

/**
 * A route of a RoutesInfoResponse: its name and the vehicles that serve it.
 */
public class RoutesResponse {
    private String routeName;
    private List<String> vehicleIds;

    public String getRouteName() {
        return routeName;
    }

    public List<String> getVehicleIds() {
        return vehicleIds;
    }
}
