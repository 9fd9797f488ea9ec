package com.renrelio.hybrid.drivertracking.response;

import java.util.List;

/**
 * Gson reply of 601SD / 601S: the GPS fixes of the tracked driver's vehicles.
 */
public class GpsDataResponse {
    private List<VehicleGpsDataResponse> gpsDataResponses;

    public List<VehicleGpsDataResponse> getGpsDataResponses() {
        return gpsDataResponses;
    }
}
