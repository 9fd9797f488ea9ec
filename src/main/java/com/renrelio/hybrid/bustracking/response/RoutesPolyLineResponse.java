package com.renrelio.hybrid.bustracking.response;

import java.util.List;

/**
 * A polyline segment of a RoutesInfoResponse; each point is [latitude, longitude]. The end time
 * is numeric text.
 */
public class RoutesPolyLineResponse {
    private List<List<Double>> polyLine;
    private String endTime;

    public List<List<Double>> getPolyLine() {
        return polyLine;
    }

    public String getEndTime() {
        return endTime;
    }
}
