package com.renrelio.hybrid.communitytracking;

import java.util.List;

/**
 * A stop of a RoutesInfoResponse with its scheduled ETAs.
 */
public class RoutesStopListResponse {
    private String address;
    private Double latitude;
    private Double longitude;
    private List<String> scheduledEtas;

    public String getAddress() {
        return address;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public List<String> getScheduledEtas() {
        return scheduledEtas;
    }
}
