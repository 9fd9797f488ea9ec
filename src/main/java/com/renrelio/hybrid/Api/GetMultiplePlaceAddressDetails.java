package com.renrelio.hybrid.Api;

import android.app.Activity;
import android.os.AsyncTask;

import com.renrelio.hybrid.heartbeat.PlaceAddress;
import com.renrelio.hybrid.utils.AppUtils;

import java.util.ArrayList;

/**
 * Reverse-geocodes the stops of a multi-modal trip. Run with the places of the legs, pick-up then
 * drop-off for each leg; onResponse gets the pick-ups and the drop-offs as two lists on the UI
 * thread. A stop that cannot be resolved keeps its coordinates and takes its stop name as its name.
 */
public class GetMultiplePlaceAddressDetails extends AsyncTask<PlaceAddress, Void, Void> {

    public interface onResponse {
        void addressFetched(ArrayList<PlaceAddress> pickups, ArrayList<PlaceAddress> drops);
    }

    private Activity mActivity;
    private onResponse mOnResponse;
    private ArrayList<PlaceAddress> mPickups = new ArrayList<>();
    private ArrayList<PlaceAddress> mDrops = new ArrayList<>();

    public GetMultiplePlaceAddressDetails(Activity activity, onResponse response) {
        this.mActivity = activity;
        this.mOnResponse = response;
    }

    @Override
    protected Void doInBackground(PlaceAddress... places) {
        for (int i = 0; i < places.length; i++) {
            PlaceAddress place = places[i];
            PlaceAddress address = AppUtils.ReverseGeocodeApi(place.getLat(), place.getLng(), null);
            if (address == null) {
                try {
                    address = AppUtils.ConvertPointToLocation(mActivity, Double.parseDouble(place.getLat()), Double.parseDouble(place.getLng()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (address == null) {
                address = place;
                address.setAddressName(place.getAddressLocation());
            } else {
                address.setLat(place.getLat());
                address.setLng(place.getLng());
                address.setAddressLocation(place.getAddressLocation());
            }
            if (i % 2 == 0) {
                mPickups.add(address);
            } else {
                mDrops.add(address);
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        if (mOnResponse != null) {
            mOnResponse.addressFetched(mPickups, mDrops);
        }
    }
}
