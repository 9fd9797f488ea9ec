package com.renrelio.hybrid.bustracking.ui.favorite_stops;

/**
 * A favorite stop row: the stop name and the minutes until its next ETA.
 */
public class FavoriteStopViewModel {
    private String stopName;
    private int etaMinutes;

    public FavoriteStopViewModel(String stopName, int etaMinutes) {
        this.stopName = stopName;
        this.etaMinutes = etaMinutes;
    }

    public String getStopName() {
        return stopName;
    }
}
