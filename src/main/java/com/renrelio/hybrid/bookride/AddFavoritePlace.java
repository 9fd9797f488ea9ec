/*
 * Each keystroke in the search field asks the home screen's Places client for predictions, and the
 * results replace the dropdown adapter. Picking a prediction fetches that place, resolves its
 * address in an async task, and appends it to the stored favourites through FavoritePlaces. The
 * panel then closes through the parent HomeScreenFragment. The places client and the session token
 * are shared with the home screen, so a search here belongs to that screen's session.
 */
package com.renrelio.hybrid.bookride;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.net.FetchPlaceRequest;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.renrelio.hybrid.Api.GetPlaceAddressDetails;
import com.renrelio.hybrid.BaseFragment;
import com.renrelio.hybrid.HomeScreen;
import com.renrelio.hybrid.HomeScreenFragment;
import com.renrelio.hybrid.R;
import com.renrelio.hybrid.bookride.objects.FavoritePlaceItem;
import com.renrelio.hybrid.heartbeat.PlaceAddress;
import com.renrelio.hybrid.heartbeat.PlaceAutocompleteAdapter;
import com.renrelio.hybrid.utils.AppUtils;

import java.util.Arrays;
import java.util.List;

/**
 * Adds a place to the favourite places (a child of HomeScreenFragment, opened from FavoritePlaces):
 * the place is searched as the destination is on the home screen, its address is resolved by
 * GetPlaceAddressDetails, and once saved the panel goes back to the list.
 */
public class AddFavoritePlace extends BaseFragment {

    @BindView(R.id.search_favorite_place)
    AutoCompleteTextView etFavoritePlace;
    /**
     * Replaced by a new adapter on every prediction response. A picked position always indexes the
     * list from the latest response that arrived.
     */
    private PlaceAutocompleteAdapter mPlaceAutocompleteAdapter;

    public static AddFavoritePlace newInstance(Bundle bundle) {
        AddFavoritePlace fragment = new AddFavoritePlace();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_favorite_place, container, false);
        ButterKnife.bind(this, view);
        // A TextWatcher rather than the view's own filtering, because the predictions come from
        // the Places service, not from a local list.
        etFavoritePlace.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Each change, deletions included, sends one prediction request. Responses can
                // arrive out of order, so the adapter shown is from whichever response came last.
                searchAddress(charSequence.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        etFavoritePlace.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The position refers to the adapter from the latest response, which is the one
                // set on the field.
                AutocompletePrediction item = mPlaceAutocompleteAdapter.getItem(position);
                // Asks only for the fields used below: the id, the name and the coordinates for
                // the address lookup, plus the address itself.
                List<Place.Field> placeFields = Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.LAT_LNG, Place.Field.ADDRESS);
                FetchPlaceRequest request = FetchPlaceRequest.builder(item.getPlaceId(), placeFields).build();
                // The full prediction text is read now, while the item is at hand, and the success
                // callback below captures it.
                final String addressText = item.getFullText(null).toString();
                HomeScreen.sHomeScreen.placesClient.fetchPlace(request).addOnSuccessListener(response -> {
                    Place place = response.getPlace();
                    // The lookup runs as an async task and gets latitude and longitude as strings,
                    // then the place name, the prediction text, the place id and the literal
                    // "GetById". Its callback carries the resolved PlaceAddress.
                    AppUtils.executeAsyncTask(new GetPlaceAddressDetails(getActivity(), new GetPlaceAddressDetails.onResponse() {
                        @Override
                        public void addressFetched(PlaceAddress placeAddress) {
                            // The stored item holds only the resolved address. FavoritePlaces
                            // lists it by that address's name.
                            FavoritePlaceItem favoritePlaceItem = new FavoritePlaceItem();
                            favoritePlaceItem.setAddress(placeAddress);
                            FavoritePlaces.addFavoritePlace(getActivity(), favoritePlaceItem);
                            // The keyboard is hidden before the panel is removed, while the
                            // fragment still has its activity.
                            AppUtils.hideActivityKeyboard(getActivity());
                            ((HomeScreenFragment) getParentFragment()).removeChildFragment();
                        }
                    }), String.valueOf(place.getLatLng().latitude), String.valueOf(place.getLatLng().longitude), place.getName(), addressText, place.getId(), "GetById");
                });
            }
        });
        return view;
    }

    private void searchAddress(String searchText) {
        FindAutocompletePredictionsRequest request = FindAutocompletePredictionsRequest.builder()
                .setSessionToken(HomeScreen.sHomeScreen.token)
                .setQuery(searchText)
                .build();
        HomeScreen.sHomeScreen.placesClient.findAutocompletePredictions(request).addOnSuccessListener(response -> {
            // The new adapter is built with the field's own context, so it does not depend on the
            // fragment's activity.
            mPlaceAutocompleteAdapter = new PlaceAutocompleteAdapter(etFavoritePlace.getContext(), response.getAutocompletePredictions());
            etFavoritePlace.setAdapter(mPlaceAutocompleteAdapter);
        });
    }

    /**
     * Closes without saving anything. A place is saved only through a picked prediction.
     */
    @OnClick(R.id.ibCross)
    public void onCloseClick() {
        ((HomeScreenFragment) getParentFragment()).removeChildFragment();
    }
}
