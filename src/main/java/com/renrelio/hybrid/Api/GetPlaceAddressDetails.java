package com.renrelio.hybrid.Api;

import android.content.Context;
import android.os.AsyncTask;

import com.renrelio.hybrid.heartbeat.PlaceAddress;
import com.renrelio.hybrid.utils.AppUtils;

/**
 * Builds the address of a place the user picked from the suggestions. Run with
 * {lat, lng, name, address text, place id[, "GetById"]}: the parts of the address come from
 * reverse geocoding of the coordinates; the coordinates and the address text are the ones given.
 * The result reaches onResponse on the UI thread.
 */
public class GetPlaceAddressDetails extends AsyncTask<String, Void, PlaceAddress> {

    public interface onResponse {
        void addressFetched(PlaceAddress placeAddress);
    }

    private Context mContext;
    private onResponse mOnResponse;

    public GetPlaceAddressDetails(Context context, onResponse response) {
        this.mContext = context;
        this.mOnResponse = response;
    }

    @Override
    protected PlaceAddress doInBackground(String... params) {
        String lat = params[0];
        String lng = params[1];
        String name = params.length > 2 ? params[2] : null;
        String addressText = params.length > 3 ? params[3] : null;

        PlaceAddress placeAddress = AppUtils.ReverseGeocodeApi(lat, lng, null);
        if (placeAddress == null) {
            try {
                placeAddress = AppUtils.ConvertPointToLocation(mContext, Double.parseDouble(lat), Double.parseDouble(lng));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (placeAddress == null) {
            placeAddress = new PlaceAddress();
        }
        placeAddress.setLat(lat);
        placeAddress.setLng(lng);
        // The picked text names the place as the user saw it; the place name stands in for it.
        if (addressText != null && addressText.length() > 0) {
            placeAddress.setAddressName(addressText);
        } else if (name != null && name.length() > 0) {
            placeAddress.setAddressName(name);
        }
        placeAddress.setAddressLocation(addressText);
        return placeAddress;
    }

    @Override
    protected void onPostExecute(PlaceAddress placeAddress) {
        super.onPostExecute(placeAddress);
        if (mOnResponse != null) {
            mOnResponse.addressFetched(placeAddress);
        }
    }
}
