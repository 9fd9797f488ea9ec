package com.renrelio.hybrid.bustracking.response;

import java.util.List;

/**
 * Gson reply with routes, stop lists and polylines as parallel lists: entry i of each belongs to
 * route i.
 */
public class RoutesInfoResponse {
    private List<RoutesResponse> routes;
    private List<List<RoutesStopListResponse>> routesStopList;
    private List<List<RoutesPolyLineResponse>> routesPolyline;

    public List<RoutesResponse> getRoutes() {
        return routes;
    }

    public List<List<RoutesStopListResponse>> getRoutesStopList() {
        return routesStopList;
    }

    public List<List<RoutesPolyLineResponse>> getRoutesPolyline() {
        return routesPolyline;
    }
}
