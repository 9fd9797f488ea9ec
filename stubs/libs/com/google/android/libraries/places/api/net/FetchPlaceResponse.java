/*
 * Stand-in for the Places SDK's place-details reply (package
 * com.google.android.libraries.places.api.net); see api/Places.java for why: the place.
 */
package com.google.android.libraries.places.api.net;

import com.google.android.libraries.places.api.model.Place;

public final class FetchPlaceResponse {

    private final Place place;

    public FetchPlaceResponse(Place place) {
        this.place = place;
    }

    public Place getPlace() {
        return place;
    }
}
