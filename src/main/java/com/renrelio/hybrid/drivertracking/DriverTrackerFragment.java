/*
 * Shows the trip's pick-up and drop-off markers from the fragment arguments and follows the driver
 * on the same map. While the screen is resumed, a self-rescheduling runnable asks
 * GetDriverGps_601SD for the driver's position. The request is built from the supplier, driver,
 * last ad id and today's date. The fragment registers itself with WebApiLookup.
 * onRequestSuccessful moves a single driver marker and stores the fix's ad id, which the next
 * request carries. onPause ends the loop.
 */
package com.renrelio.hybrid.drivertracking;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.renrelio.hybrid.Api.WebApiLookup;
import com.renrelio.hybrid.BaseActivity;
import com.renrelio.hybrid.BaseFragment;
import com.renrelio.hybrid.R;
import com.renrelio.hybrid.drivertracking.response.GpsDataResponse;
import com.renrelio.hybrid.drivertracking.response.VehicleGpsDataResponse;
import com.renrelio.hybrid.utils.AppUtils;
import com.renrelio.hybrid.utils.PreferencesManager;

import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;

/**
 * Driver tracking for a trip: the pick-up and drop-off ("thePuLatLng" / "theDuLatLng", "lat,lng")
 * and the driver's position from 601SD for AppUtils.driverTrackingSupplirId / driverTrackingDriverId,
 * asked again every TrackerAvlDataFrequency seconds while the screen is shown.
 */
public class DriverTrackerFragment extends BaseFragment {
    private MapView mMapView;
    /**
     * Created by the first reply entry that names a vehicle and only moved afterwards, so the map
     * holds one driver marker.
     */
    private Marker mDriverMarker;
    /**
     * Ad id of the last fix; "0" asks for the latest.
     */
    private String mLastAdId = "0";
    private PreferencesManager mPreferencesManager;

    private Handler handler = new Handler();
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Fields are joined with AppUtils.char14 and the ids are lowercased; trim only drops
            // spaces at the two ends of the whole string.
            String driverTrackingParam = (AppUtils.driverTrackingSupplirId.toLowerCase() + AppUtils.char14
                    + AppUtils.driverTrackingDriverId.toLowerCase() + AppUtils.char14
                    + mLastAdId + AppUtils.char14 + AppUtils.today()).trim();
            new GetDriverGps_601SD((BaseActivity) getActivity()).requestData(driverTrackingParam);

            // Same seconds-to-milliseconds rule as the trip detail's tracking: "10" gives 10000 ms,
            // empty gives 5000.
            long duration = 5000;
            String frequency = mPreferencesManager.getStringValue(AppUtils.TrackerAvlDataFrequency, "");
            if (frequency != null && frequency.length() > 0) {
                duration = Integer.parseInt(frequency) * 1000;
            }
            // Removing before posting keeps at most one pending run of this runnable.
            handler.removeCallbacks(runnable);
            handler.postDelayed(runnable, duration);
        }
    };

    public static DriverTrackerFragment newInstance(Bundle bundle) {
        DriverTrackerFragment fragment = new DriverTrackerFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_driver_tracker, container, false);
        ((TextView) view.findViewById(R.id.fragment_title)).setText(R.string.title_driver_tracking);
        setRequireActionBar(true);
        mPreferencesManager = PreferencesManager.getInstance(getActivity());
        // Registers this fragment with WebApiLookup so replies reach onRequestSuccessful.
        WebApiLookup.getInstance().setWebApiCallback(this);

        mMapView = view.findViewById(R.id.osmDriverTrackerMap);
        mMapView.setTileSource(TileSourceFactory.MAPNIK);
        mMapView.setMultiTouchControls(true);
        // A fixed zoom of 14; the map is centred on a trip point below, not fitted to both.
        mMapView.getController().setZoom(14.0);

        GeoPoint pickup = null;
        GeoPoint dropoff = null;
        if (getArguments() != null) {
            pickup = toGeoPoint(getArguments().getString("thePuLatLng"));
            dropoff = toGeoPoint(getArguments().getString("theDuLatLng"));
        }
        // The drop-off is centred first and the pick-up after, so when both parse the map opens on
        // the pick-up; the drop-off stays centred only when the pick-up is missing.
        if (dropoff != null) {
            addMarker(dropoff, getString(R.string.driver_tracking_dropoff));
            mMapView.getController().setCenter(dropoff);
        }
        if (pickup != null) {
            addMarker(pickup, getString(R.string.driver_tracking_pickup));
            mMapView.getController().setCenter(pickup);
        }
        return view;
    }

    /**
     * "lat,lng" to a point; null when the text holds no position.
     */
    private GeoPoint toGeoPoint(String latLng) {
        if (latLng == null) {
            return null;
        }
        // For "12.5, 77.6" the parts trim to 12.5 and 77.6; text with no comma fails on parts[1]
        // and gives null, like text that is not a number.
        String[] parts = latLng.split(",");
        try {
            return new GeoPoint(Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()));
        } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
            return null;
        }
    }

    private Marker addMarker(GeoPoint position, String title) {
        Marker marker = new Marker(mMapView);
        marker.setPosition(position);
        marker.setTitle(title);
        mMapView.getOverlays().add(marker);
        mMapView.invalidate();
        return marker;
    }

    @Override
    public void onRequestSuccessful(String requestCode, String response) {
        // Replies to other requests and the no-data text are ignored, leaving the marker and ad id
        // as they were.
        if (!requestCode.equalsIgnoreCase("601SD") || response.equalsIgnoreCase(getString(R.string.no_data_found))) {
            return;
        }
        GpsDataResponse gpsDataResponse = new Gson().fromJson(response, GpsDataResponse.class);
        for (VehicleGpsDataResponse gpsData : gpsDataResponse.getGpsDataResponses()) {
            // Entries without a vehicle are skipped; when several carry one, each moves the same
            // marker, so the last entry's position and ad id remain.
            if (gpsData.getVehicle() == null) {
                continue;
            }
            GeoPoint position = new GeoPoint(gpsData.getLatitude(), gpsData.getLongitude());
            if (mDriverMarker == null) {
                mDriverMarker = addMarker(position, getString(R.string.driver_tracking_driver, gpsData.getVehicle()));
            } else {
                mDriverMarker.setPosition(position);
                mMapView.invalidate();
            }
            mLastAdId = gpsData.getAdid();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
        // Sends the first request at once; each run then schedules the next.
        handler.post(runnable);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops polling before the map pauses, so no request is sent while the screen is hidden.
        handler.removeCallbacks(runnable);
        mMapView.onPause();
    }
}
