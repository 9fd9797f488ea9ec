/*
 * Stand-in for the Places SDK's client (package com.google.android.libraries.places.api.net); see
 * api/Places.java for why. Google's Places service is outside this setup, so each request ends as a
 * failed Task with an ApiException (NETWORK_ERROR): no suggestions and no place details.
 */
package com.google.android.libraries.places.api.net;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class PlacesClient {

    public PlacesClient() {
    }

    public Task<FindAutocompletePredictionsResponse> findAutocompletePredictions(FindAutocompletePredictionsRequest request) {
        return Tasks.forException(notReached());
    }

    public Task<FetchPlaceResponse> fetchPlace(FetchPlaceRequest request) {
        return Tasks.forException(notReached());
    }

    private static ApiException notReached() {
        return new ApiException(new Status(CommonStatusCodes.NETWORK_ERROR, "No Places service here"));
    }
}
