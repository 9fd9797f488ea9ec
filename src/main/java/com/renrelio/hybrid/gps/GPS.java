/*
 * Tracks the device location through a Google Play services GoogleApiClient and the
 * FusedLocationApi, kept as one shared instance. The client connects asynchronously, and
 * onConnected seeds a last known location and resumes updates when startLocationUpdates was called
 * earlier. Each fix is written to GlobalVar by updateUI, and the getters read back from GlobalVar
 * rather than from this object. They fall back to 0, or "n" for the pair, when nothing is stored.
 * showSettingsAlert offers a jump to the system location settings.
 */
package com.renrelio.hybrid.gps;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.renrelio.hybrid.R;
import com.renrelio.hybrid.globalvariable.GlobalVar;
import com.renrelio.hybrid.utils.AppUtils;
import com.renrelio.hybrid.utils.LogHelper;
import com.renrelio.hybrid.utils.PreferencesManager;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Date;
import java.util.Locale;

public class GPS implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener {


    /**
     * 180000 ms is three minutes, and the fastest interval is half of that, 90000 ms.
     */
    public static final long UPDATE_INTERVAL_IN_MILLISECONDS = 180000;
    public static final long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS = UPDATE_INTERVAL_IN_MILLISECONDS / 2;
    private static GPS sInstance;
    /**
     * Remembers that updates are wanted, so that a later onConnected starts them even when
     * startLocationUpdates ran before the client connected.
     */
    protected Boolean updatesRequested = false;
    protected String lastUpdateTime = "";
    protected LocationRequest locationRequest;
    protected GoogleApiClient googleApiClient;
    protected Location currentLocation;
    DialogInterface.OnClickListener settingsClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                // -1 is DialogInterface.BUTTON_POSITIVE (Settings). Cancel (-2) falls to default
                // and does nothing.
                case -1:
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    mContext.startActivity(intent);

                    break;

                default:
                    break;
            }

        }

    };
    private Context mContext;
    private GlobalVar mGlobalVar;
    private LogHelper mLogHelper;
    private PreferencesManager mPreferencesManager;
    private float mBearing;

    public GPS(Context mainContext) {
        mContext = mainContext;
        mGlobalVar = GlobalVar.getInstance(mContext);
        mLogHelper = LogHelper.getInstance(mContext);
        mPreferencesManager = PreferencesManager.getInstance(mContext);

        buildGoogleApiClient();
    }

    /**
     * Only the first caller's context is kept; later calls return the same instance whatever
     * context they pass.
     */
    public static synchronized GPS getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GPS(context);
        }
        return sInstance;
    }

    private void updateUI() {
        mLogHelper.Msg("GPS:: ", "Location update " + lastUpdateTime);

        // getLastLocation can return null, in which case GlobalVar keeps its earlier location.
        if (currentLocation != null) {
            mGlobalVar.SetLastLocation(currentLocation);
        }
    }

    protected synchronized void buildGoogleApiClient() {
        googleApiClient = new GoogleApiClient.Builder(mContext)
                .addConnectionCallbacks(this).addOnConnectionFailedListener(this)
                .addApi(LocationServices.API).build();
        createLocationRequest();

        // connect() returns before the connection completes, so this check usually fails, and
        // onConnected starts the updates instead.
        googleApiClient.connect();
        if (googleApiClient.isConnected() && updatesRequested)
            startLocationUpdates();
    }

    /**
     * Sets up the location request.
     */
    protected void createLocationRequest() {
        locationRequest = new LocationRequest();

        int intervalMillis = mPreferencesManager.getIntValue(AppUtils.HEARTBEAT_FREQUENCTY, 1) * 60 * 1000;
        intervalMillis=60000;
        // The applied interval is 60000 ms and the fastest interval 90000 ms, whatever
        // HEARTBEAT_FREQUENCTY holds.
        locationRequest.setInterval(intervalMillis);
        locationRequest.setFastestInterval(intervalMillis + 30000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

    }

    /**
     * Rounds to at most six decimals by formatting and reparsing. Locale.US keeps "." as the
     * separator so Double.valueOf can parse the text, for example 12.3456789 becomes 12.345679.
     */
    public double formatter(double value) {
        return Double.valueOf(new DecimalFormat("####.######",
                new DecimalFormatSymbols(Locale.US)).format(value));
    }

    public float getBearing() {
        if (mGlobalVar.GetLastLocation() != null) {
            return mGlobalVar.GetLastLocation().getBearing();
        }
        return 0;
    }

    public double getCurrLat() {
        if (mGlobalVar.GetLastLocation() != null) {
            return mGlobalVar.GetLastLocation().getLatitude();
        }
        return 0;
    }

    /**
     * Returns, for example, "12.345679,77.5", or "n" when GlobalVar holds no location.
     */
    public String getCurrLatLng() {
        if (mGlobalVar.GetLastLocation() != null) {
            return formatter(mGlobalVar.GetLastLocation().getLatitude()) + ","
                    + formatter(mGlobalVar.GetLastLocation().getLongitude());
        }
        return "n";
    }

    public double getCurrLng() {
        if (mGlobalVar.GetLastLocation() != null) {
            return mGlobalVar.GetLastLocation().getLongitude();
        }
        return 0;
    }

    public float getCurrSpeed() {
        if (mGlobalVar.GetLastLocation() != null) {
            return mGlobalVar.GetLastLocation().getSpeed();
        }
        return 0;
    }

    @Override
    public void onConnected(Bundle arg0) {

        // A fix is taken from the cache only when none is held yet and coarse location permission
        // is granted.
        if (currentLocation == null && ContextCompat.checkSelfPermission(mContext,
                Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            currentLocation = LocationServices.FusedLocationApi
                    .getLastLocation(googleApiClient);

            lastUpdateTime = DateFormat.getTimeInstance().format(new Date());

            updateUI();
        }
        if (updatesRequested) {
            startLocationUpdates();
        }

    }

    @Override
    public void onConnectionFailed(ConnectionResult arg0) {

    }

    @Override
    public void onConnectionSuspended(int arg0) {
        // Reconnecting leads back to onConnected, which restarts updates if they were requested.
        googleApiClient.connect();
    }

    @Override
    public void onLocationChanged(Location locationA) {
        mLogHelper.Msg("GPS::", "Location changed");

        currentLocation = locationA;
        lastUpdateTime = DateFormat.getTimeInstance().format(new Date());
        updateUI();
    }

    /**
     * The dialog is built on the given context, which must be an Activity to show it. The settings
     * intent, however, is started from mContext.
     */
    public void showSettingsAlert(Context context) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);

        // Setting Dialog Title
        alertDialog.setTitle(R.string.app_name);

        // Setting Dialog Message
        alertDialog
                .setMessage(R.string.enable_gps_for_currentlocation)
                .setCancelable(false)
                .setPositiveButton(
                        mContext.getString(R.string.settings),
                        settingsClickListener)
                .setNegativeButton(mContext.getString(R.string.cancel),
                        settingsClickListener);

        // Showing Alert Message
        alertDialog.show();

    }

    /**
     * Requests location updates from the FusedLocationApi.
     */
    public void startLocationUpdates() {

        System.out.println("mGoogleApiClient.isConnected :: " + googleApiClient.isConnected());
        System.out.println("mGoogleApiClient.checkSelfPermission :: " + ContextCompat.checkSelfPermission(mContext,
                android.Manifest.permission.ACCESS_COARSE_LOCATION) + " :: " + PackageManager.PERMISSION_GRANTED);

        // The flag is set even when the client is not connected or permission is missing, so
        // onConnected retries once connected.
        updatesRequested = true;

        if (googleApiClient.isConnected()) {

            if (ContextCompat.checkSelfPermission(mContext,
                    android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

                LocationServices.FusedLocationApi.requestLocationUpdates(
                        googleApiClient, locationRequest, this);

            }
        }

    }

    public void stopLocationUpdates() {
        // Clearing the flag stops onConnected from restarting updates after a reconnect.
        updatesRequested = false;
        if (googleApiClient.isConnected())
            LocationServices.FusedLocationApi.removeLocationUpdates(
                    googleApiClient, this);
    }

    /**
     * The value is in milliseconds and changes the shared request object. It does nothing before
     * createLocationRequest has run.
     */
    public void updateInterval(int interval) {
        if (null != locationRequest)
            locationRequest.setInterval(interval);
    }

}
