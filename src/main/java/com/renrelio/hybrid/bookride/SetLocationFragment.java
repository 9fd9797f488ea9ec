/*
 * onCreateView binds the views, shows the destination and seeds the pickup field, then wires a
 * text watcher and an item click listener onto the same AutoCompleteTextView. Every keystroke runs
 * a Places autocomplete query through HomeScreen.sHomeScreen's placesClient and session token, and
 * each answer replaces the dropdown adapter. Both the position lookup and a picked suggestion end
 * in GetPlaceAddressDetails, whose result arrives in mPickupFetched, the only place that sets
 * AppUtils.aPickupAddress here. Next only proceeds while that static field is non-null.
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
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.net.FetchPlaceRequest;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.renrelio.hybrid.Api.GetPlaceAddressDetails;
import com.renrelio.hybrid.BaseActivity;
import com.renrelio.hybrid.BaseFragment;
import com.renrelio.hybrid.HomeScreen;
import com.renrelio.hybrid.R;
import com.renrelio.hybrid.heartbeat.PlaceAddress;
import com.renrelio.hybrid.heartbeat.PlaceAutocompleteAdapter;
import com.renrelio.hybrid.utils.AppUtils;

import java.util.Arrays;
import java.util.List;

/**
 * Booking step after the destination (AppUtils.aDestinationAddress): the pickup place,
 * AppUtils.aPickupAddress. It starts as the address of the device's position and can be changed by
 * a place search, as the destination is searched on the home screen. Next goes on to the trip date
 * and time.
 */
public class SetLocationFragment extends BaseFragment {

    /**
     * Null until ButterKnife.bind runs in onCreateView.
     */
    @BindView(R.id.search_pickup)
    AutoCompleteTextView etPickup;
    @BindView(R.id.tvDestinationAddress)
    TextView tvDestinationAddress;
    /**
     * Rebuilt on every autocomplete answer, so onItemClick reads the predictions that were last
     * shown.
     */
    private PlaceAutocompleteAdapter mPlaceAutocompleteAdapter;

    public static SetLocationFragment newInstance(Bundle bundle) {
        SetLocationFragment fragment = new SetLocationFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_set_location, container, false);
        // Must run before the bound fields are touched below, since they are null until then.
        ButterKnife.bind(this, view);
        setRequireActionBar(true);
        // The destination must already be set by the step before; a null
        // AppUtils.aDestinationAddress throws a NullPointerException here.
        tvDestinationAddress.setText(AppUtils.aDestinationAddress.getAddressName());

        // HomeScreenFragment clears the pickup for each new search, so a kept one was chosen here
        // before; otherwise the device's position (0, 0 when there is none yet) is looked up.
        double lat = HomeScreen.sHomeScreen.mNewGPS.getCurrLat();
        double lng = HomeScreen.sHomeScreen.mNewGPS.getCurrLng();
        if (AppUtils.aPickupAddress != null) {
            etPickup.setText(AppUtils.aPickupAddress.getAddressName());
        } else if (lat != 0 && lng != 0) {
            // The reply goes to mPickupFetched, which fills the field only when the looked-up
            // place has a name.
            AppUtils.executeAsyncTask(new GetPlaceAddressDetails(getActivity(), mPickupFetched), String.valueOf(lat), String.valueOf(lng));
        }

        // The watcher is added after the initial setText above, so restoring a kept pickup neither
        // clears it nor starts a search.
        etPickup.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Once the text differs from the chosen name the choice is dropped, and Next
                // refuses until a place is picked again. For example, with "Central Station"
                // chosen, typing one more letter sets the pickup to null, while a setText with the
                // same name keeps it.
                if (AppUtils.aPickupAddress != null && !charSequence.toString().equals(AppUtils.aPickupAddress.getAddressName())) {
                    AppUtils.aPickupAddress = null;
                }
                // Every change, including a setText from code and an emptied field, starts a
                // query; the answers replace the adapter in the order they arrive.
                searchAddress(charSequence.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        etPickup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // position indexes the adapter set by the latest searchAddress answer.
                AutocompletePrediction item = mPlaceAutocompleteAdapter.getItem(position);
                // These are the fields the success handler reads: name, coordinates and id.
                List<Place.Field> placeFields = Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.LAT_LNG, Place.Field.ADDRESS);
                FetchPlaceRequest request = FetchPlaceRequest.builder(item.getPlaceId(), placeFields).build();
                // The full prediction text is captured before the asynchronous fetch and is passed
                // on as the address text.
                final String addressText = item.getFullText(null).toString();
                // Only success is handled, so a failed fetch leaves the field and
                // AppUtils.aPickupAddress as they were.
                HomeScreen.sHomeScreen.placesClient.fetchPlace(request).addOnSuccessListener(response -> {
                    Place place = response.getPlace();
                    // Passes latitude, longitude, name, full text and place id in "GetById" mode;
                    // the result reaches mPickupFetched, as on the position path.
                    AppUtils.executeAsyncTask(new GetPlaceAddressDetails(getActivity(), mPickupFetched),
                            String.valueOf(place.getLatLng().latitude), String.valueOf(place.getLatLng().longitude), place.getName(), addressText, place.getId(), "GetById");
                });
            }
        });
        return view;
    }

    /**
     * Shared by the position lookup and the suggestion pick; a place whose name is null or empty
     * changes nothing.
     */
    private GetPlaceAddressDetails.onResponse mPickupFetched = new GetPlaceAddressDetails.onResponse() {
        @Override
        public void addressFetched(PlaceAddress placeAddress) {
            // As for the destination, a place without a name is not taken.
            if (placeAddress.getAddressName() != null && placeAddress.getAddressName().length() > 0) {
                AppUtils.aPickupAddress = placeAddress;
                // setText fires the watcher, which keeps the new pickup because the text equals
                // its name, but also starts one more autocomplete search.
                etPickup.setText(placeAddress.getAddressName());
                // Closes the suggestion list once a place is taken.
                etPickup.dismissDropDown();
            }
        }
    };

    /**
     * Uses the session token held by HomeScreen.sHomeScreen, so every query from this screen
     * shares that session.
     */
    private void searchAddress(String searchText) {
        FindAutocompletePredictionsRequest request = FindAutocompletePredictionsRequest.builder()
                .setSessionToken(HomeScreen.sHomeScreen.token)
                .setQuery(searchText)
                .build();
        HomeScreen.sHomeScreen.placesClient.findAutocompletePredictions(request).addOnSuccessListener(response -> {
            // The adapter is built from the view's own context and this answer's predictions only.
            mPlaceAutocompleteAdapter = new PlaceAutocompleteAdapter(etPickup.getContext(), response.getAutocompletePredictions());
            etPickup.setAdapter(mPlaceAutocompleteAdapter);
        });
    }

    /**
     * Goes on to the date-and-time step via BaseActivity.loadFragment with no bundle.
     */
    @OnClick(R.id.btSetLocationNext)
    public void onNextClick() {
        // The pickup is null when nothing was chosen, or when the text was edited after a choice.
        if (AppUtils.aPickupAddress == null) {
            AppUtils.showToast(getString(R.string.txt_select_pickup), getActivity());
            return;
        }
        ((BaseActivity) getActivity()).loadFragment(null, "settimedate");
    }
}
