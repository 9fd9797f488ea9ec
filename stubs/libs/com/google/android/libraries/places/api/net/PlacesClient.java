/*
 * Stand-in for the Places SDK's client (package com.google.android.libraries.places.api.net); see
 * api/Places.java for why. Google's Places service is outside this setup: the client answers only
 * from the places that the host (a test, in place of that service) gives it with setHostPlaces;
 * the start command gives none. A search suggests each given place whose name or address holds the typed
 * text; a details request finds a given place by its id. Anything else ends as a failed Task with
 * an ApiException (NETWORK_ERROR), as without a connection to the service.
 */
package com.google.android.libraries.places.api.net;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.Place;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class PlacesClient {

    private static List<Place> sHostPlaces = Collections.emptyList();

    public PlacesClient() {
    }

    /** The places the host lets the service know; with none, every request fails. */
    public static void setHostPlaces(List<Place> places) {
        sHostPlaces = places == null ? Collections.<Place>emptyList() : new ArrayList<>(places);
    }

    public Task<FindAutocompletePredictionsResponse> findAutocompletePredictions(FindAutocompletePredictionsRequest request) {
        String query = request.getQuery() == null ? "" : request.getQuery().trim().toLowerCase(Locale.ROOT);
        List<AutocompletePrediction> found = new ArrayList<>();
        for (Place place : sHostPlaces) {
            String text = place.getName() + ", " + place.getAddress();
            if (!query.isEmpty() && text.toLowerCase(Locale.ROOT).contains(query)) {
                found.add(new AutocompletePrediction(place.getId(), place.getName(), place.getAddress(), text));
            }
        }
        if (sHostPlaces.isEmpty()) {
            return Tasks.forException(notReached());
        }
        return Tasks.forResult(new FindAutocompletePredictionsResponse(found));
    }

    public Task<FetchPlaceResponse> fetchPlace(FetchPlaceRequest request) {
        for (Place place : sHostPlaces) {
            if (place.getId().equals(request.getPlaceId())) {
                return Tasks.forResult(new FetchPlaceResponse(place));
            }
        }
        return Tasks.forException(notReached());
    }

    private static ApiException notReached() {
        return new ApiException(new Status(CommonStatusCodes.NETWORK_ERROR, "No Places service here"));
    }
}
