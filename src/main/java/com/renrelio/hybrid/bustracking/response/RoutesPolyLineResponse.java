package com.renrelio.hybrid.bustracking.response;

import java.util.List;

/**
 * A polyline segment of a RoutesInfoResponse; each point is [latitude, longitude].
 */
public class RoutesPolyLineResponse {
    private List<List<Double>> polyLine;

    public List<List<Double>> getPolyLine() {
        return polyLine;
    }
}
