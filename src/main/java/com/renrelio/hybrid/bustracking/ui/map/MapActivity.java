/*
 * Shows a selected transit system's toggled routes, stops and live vehicle positions on an
 * osmdroid map, and lets the user pick, crop and store a profile picture. Each onResume clears the
 * overlays and rebuilds the map view. getAndSetDataOnMap then either loads routes cached in Realm
 * or starts a chain of REST requests; their AsyncTasks hand the text to onRequestSuccessful, which
 * dispatches by request code to parse methods that issue the next request. A repeating handler
 * polls vehicle AVL data, and each reading moves or creates a marker keyed by segment id, with
 * osmMarkers, lastLatLngs and adIdsByVehicle shared by the poll, the parsers and the animation
 * code. In developer mode a second runnable replays recorded coordinates from an asset file onto
 * one marker, while the picture path runs permission checks, camera or gallery, EXIF rotation,
 * cropping and a base64 copy saved in preferences.
 */
package com.renrelio.hybrid.bustracking.ui.map;

import android.Manifest;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.model.LatLng;
import com.renrelio.hybrid.BaseActivity;
import com.renrelio.hybrid.BaseFragment;
import com.renrelio.hybrid.HomeScreen;
import com.renrelio.hybrid.R;
import com.renrelio.hybrid.bustracking.AppUtilsBusTracker;
import com.renrelio.hybrid.heartbeat.PlaceAddress;
import com.renrelio.hybrid.customwidgets.ProgressDialog;
import com.renrelio.hybrid.bustracking.application.RealmManager;
import com.renrelio.hybrid.bustracking.application.SharedPreferencesManager;
import com.renrelio.hybrid.bustracking.model.Route;
import com.renrelio.hybrid.bustracking.model.RoutePoly;
import com.renrelio.hybrid.bustracking.model.RouteStop;
import com.renrelio.hybrid.bustracking.model.RouteToggle;
import com.renrelio.hybrid.bustracking.model.TransitSystem;
import com.renrelio.hybrid.bustracking.model.Vehicle;
import com.renrelio.hybrid.bustracking.response.RouteInfoResponse;
import com.renrelio.hybrid.bustracking.ui.routes_toggle.RoutesToggleActivity;
import com.renrelio.hybrid.bustracking.ui.transit_system.TransitSystemActivity;
import com.renrelio.hybrid.utils.AppUtils;
import com.renrelio.hybrid.utils.ImageHelper;
import com.renrelio.hybrid.utils.PreferencesManager;
import com.renrelio.hybrid.utils.RenreLioLogger;
import com.theartofdev.edmodo.cropper.CropImage;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import okhttp3.FormBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.osmdroid.api.IMapController;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.util.BoundingBox;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Polyline;
import org.osmdroid.views.overlay.compass.CompassOverlay;
import org.osmdroid.views.overlay.compass.InternalCompassOrientationProvider;
import org.osmdroid.views.overlay.gestures.RotationGestureOverlay;

/**
 * A Fragment despite its name. It receives network results through the BaseFragment callback
 * onRequestSuccessful, and it casts its host to BaseActivity to open the drawer and to load the
 * announcements fragment.
 */
public class MapActivity extends BaseFragment
{
    FragmentActivity hostActivity;
    /**
     * Static handle to the instance whose view was created last, assigned in onCreateView. It
     * keeps referring to that fragment until another view is created, even after the fragment is
     * destroyed.
     */
    public static MapActivity mMapActivity;

    public static AlertDialog loadingDialog;
    private final int ANIMATION_DURATION=1000;
    private final float ANIMATION_START=1.00f;
    private final float ANIMATION_END=1.30f;
    /**
     * Toggled route view models that GetVehicleGpsData rebuilds on each full load and saves with
     * saveRouteNew; loadRoutes reads the saved copies back from Realm rather than this field.
     */
    private List<ToggledRouteViewModel> routes;
    private SharedPreferencesManager preferencesManager =SharedPreferencesManager.getInstance();
    private RealmManager realmManager=RealmManager.getInstance();
    /**
     * Stays null when onCreateView returns early for lack of a connection, which is why onPause
     * and onResume test it before use.
     */
    private MapView OsmMap;
    /**
     * Taken from OsmMap in initOsmMapView; loadRoutes centers through it, so initOsmMapView must
     * run before any route drawing.
     */
    private IMapController mapController;
    private CompassOverlay mCompassOverlay;
    public boolean isMapLoaded =false;
    /**
     * Guard for rotateMarker: while one rotation animation is running, further calls return
     * without starting another.
     */
    boolean isRotatingMarker = false;
    /**
     * Vehicle markers by marker id: segment ids for live AVL data, "S9292" for the developer
     * replay. getAndSetDataOnMap replaces the map with an empty one, and mAddMarkerInList and
     * mAddMarkerWithDetailsInList keep at most one marker per id.
     */
    HashMap<String, Marker> osmMarkers = new HashMap<>();
    /**
     * Last drawn position per marker id. It is the start point for the bearing in
     * onGpsLocationReceived and the value the replay compares against to detect a repeated
     * coordinate.
     */
    HashMap<String, LatLng> lastLatLngs = new HashMap<>();
    /**
     * Last adid string per marker id. onRoutesCached and GetVehicleGpsData read it when building
     * the ad id list, and onGpsLocationReceived parses it as a long and animates only when the
     * stored value is nonzero.
     */
    HashMap<String, String> adIdsByVehicle = new HashMap<>();
    /**
     * Parsed replay coordinates, filled by getLatLongList only for lines that parse as two
     * doubles, so its indexes can differ from those of mLatLongList1.
     */
    ArrayList<LatLng> latLngList = new ArrayList<LatLng>();
    /**
     * Index of the next replay line in mLatLongList1. loadRoutes resets it to 10, so the first ten
     * lines are skipped, and the value 10 also marks the step that creates the replay marker.
     */
    int devPosition = 10;
    /**
     * Comma-joined toggled route ids sent in the last polyline request. processRoutePolyLines601RP
     * reuses it for the stops-with-ETA request, so both requests cover the same routes.
     */
    private String mRouteIds="";
    private List<String> mLatLongList1;
    /**
     * Milliseconds used both as the marker animation length and as the replay step delay.
     * animateOsmMarker overwrites it, so the replay interval follows the AVL frequency once a
     * marker has been animated.
     */
    private long duration = 5000L;
    /**
     * Comma-separated route ids built up during one poll; SendGetVehicleGpsData empties it after
     * each send so the next poll starts from "".
     */
    private String mSelectedVehicleIds = "";
    /**
     * Id list of the last AVL request. processStopsAndETA601S applies a response entry only when
     * its segment id occurs in this string.
     */
    private String mSelectedVehicleIdsTemp = "";
    /**
     * Ad ids gathered in step with mSelectedVehicleIds and emptied at the same time by
     * SendGetVehicleGpsData.
     */
    private String mSelectedAdIds = "";

    // variable for Image upload
    private final int REQUEST_CAMERA = 101;
    private final int SELECT_FILE = 102;
    /**
     * Path of the file handed to the cropper: the re-encoded camera JPEG from
     * createImageFile(false), or the gallery file's path.
     */
    private static String localImageName;
    /**
     * Path of the raw camera capture (the .tmp file), which processPhoto deletes once the rotated
     * JPEG is written.
     */
    private String tempImageName;
    /**
     * Target file of the camera intent. processPhoto returns at once while it is null. It is
     * static, so its value outlives this fragment instance.
     */
    private static File outputFileName;
    /**
     * Base64 text of the last cropped image, also written to preferences under AppUtils.ImageData,
     * where setUserAndCommunityImage reads it back.
     */
    private String imageData = "...";
    private ImageView iv_profilePics,ivSelectRoute,ivMenu;
    private PreferencesManager mPreferencesManager;
    /**
     * The three permission request codes are distinct so that onRequestPermissionsResult can tell
     * which request a result answers.
     */
    private final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 46;
    private final int MY_PERMISSIONS_REQUEST_CAMERA = 48;
    private final int REQUEST_MULTIPLE_FEATURES_PERMISSIONS = 47;

    // for open street Map
    private double currentlat = 0;
    private double currentlng = 0;
    /**
     * Zoom for the delayed centering in initOsmMapView, set to 17 and then to 12 before it is
     * used.
     */
    private double zoomLabel = 18;
    /**
     * Set by showProgressDialog and dismissed by the three-second countdown in initOsmMapView,
     * whether or not the fragment was destroyed meanwhile.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Set in onDestroy and cleared in onResume; the countdown in initOsmMapView checks it so it
     * does not touch the map after teardown.
     */
    private boolean isFragmentDestoyed = false;
    /**
     * Posts devRunnable on the main looper; onPause, onDestroy and onDestroyView remove its
     * pending callbacks.
     */
    private Handler devHandler = new Handler();

    /**
     * Developer-mode replay: each run takes one recorded "lat,lng" line, moves the "S9292" marker
     * to it, and posts itself again after duration milliseconds.
     */
    private Runnable devRunnable = new Runnable() {
        @Override
        public void run() {
            int len = mLatLongList1.size();
            // Past the end of the list the run returns and posts nothing, so the replay ends after
            // the last line.
            if (len <= devPosition) {
                return ;
            }
            String item = mLatLongList1.get(devPosition);
            String[] parts = item.split(",");
            Double lat = null;
            Double lng = null;
            // A line whose fields do not parse leaves lat or lng null, and the check below returns
            // without advancing or posting again.
            try {
                   lat = Double.parseDouble(parts[0]);
                    lng = Double.parseDouble(parts[1]);
            }catch (NumberFormatException e){
                e.printStackTrace();
            }
            if (lat == null || lng == null) {
                return;
            }
            LatLng mNext = new LatLng(lat, lng);

            // On the first step the marker is created and the position stored, with adid "-1", so
            // later steps have a start point to animate from.
            if (devPosition == 10) {
                mAddMarkerInList(mNext, "S9292");
                lastLatLngs.put("S9292", mNext);
                adIdsByVehicle.put("S9292", "-1");
            } else {

                Marker marker1 = osmMarkers.get("S9292");
                // If the marker or its stored position is gone, for example after
                // getAndSetDataOnMap replaced the maps, the marker is created again at the new
                // point instead of animated.
                if (marker1 == null || lastLatLngs.get("S9292") == null || osmMarkers.get("S9292") == null) {
                    mAddMarkerInList(mNext, "S9292");
                } else {
                    // A repeated coordinate only refreshes the stored values. The return skips
                    // devPosition++ and the repost below, so no further step is scheduled from
                    // this branch.
                    if (lastLatLngs.get("S9292").equals(mNext)) {
                        System.out.println("US return if equal CurrentCoords :: " +"S9292");
                        if (lastLatLngs.get("S9292") != null){
                            lastLatLngs.remove("S9292");
                        }
                        lastLatLngs.put("S9292", mNext);
                        if (adIdsByVehicle.get("S9292") != null){
                            adIdsByVehicle.remove("S9292");
                        }
                        adIdsByVehicle.put("S9292", "1234");
                        return;
                    }

                    System.out.println("S9292" + " :: mNext Cordinates :: " + mNext.latitude + ", " + mNext.longitude);

                    Location l = new Location("gps");
                    l.setLatitude(mNext.latitude);
                    l.setLongitude(mNext.longitude);

                    // Animates from the marker's current drawn position, not from lastLatLngs, so
                    // a new step that starts mid-animation continues from where the marker is.
                    animateOsmMarker(l, marker1);

                    // Parameter order is latitude, longitude, marker id; the task fills the
                    // marker's snippet with the address once the lookup completes.
                    AppUtils.executeAsyncTask(new SetCurrentAddressOnMarker(), String.valueOf(mNext.latitude), String.valueOf(mNext.longitude), "S9292");

                    // Add Current Lat and Lng in live list
                    if (lastLatLngs.get("S9292") != null){
                        lastLatLngs.remove("S9292");
                    }
                    lastLatLngs.put("S9292", mNext);
                    if (adIdsByVehicle.get("S9292") != null){
                        adIdsByVehicle.remove("S9292");
                    }
                    adIdsByVehicle.put("S9292", "12113");
                }
            }

            // removeCallbacks before postDelayed leaves exactly one pending step, even when
            // loadRoutes has also posted the runnable.
            devPosition++;
            devHandler.removeCallbacks(devRunnable);
            devHandler.postDelayed(devRunnable, duration);
        }
    };


    /**
     * Sets an empty Bundle so getArguments() is non-null, though with no "pt" key it causes no
     * redirect.
     */
    public static MapActivity newInstance() {
        Bundle args = new Bundle();
        MapActivity fragment = new MapActivity();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The bundle may carry "pt"; the value "AN" makes onCreateView open the announcements
     * fragment.
     */
    public static MapActivity newInstance(Bundle data) {
        MapActivity fragment = new MapActivity();
        fragment.setArguments(data);
        return fragment;
    }

    /**
     * Public no-argument constructor, needed so the framework can re-create the fragment.
     */
    public MapActivity(){}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.activity_main_bustracker, container, false);
        iv_profilePics = (ImageView) view.findViewById(R.id.iv_profilePics);
        ivSelectRoute = (ImageView) view.findViewById(R.id.ivSelectRoute);
        ivMenu = (ImageView) view.findViewById(R.id.iv_menu);
        // mMapActivity and hostActivity are set before the connectivity check, so they are
        // assigned even when the method returns null.
        mMapActivity = this;
        hostActivity = getActivity();
        mRouteIds = "";
        // Returning null leaves the fragment without a view when offline. With no transit system
        // chosen yet, getAndSetDataOnMap opens the system list.
        if (!AppUtilsBusTracker.isConnectedToInternet(hostActivity)) {
            AppUtilsBusTracker.showAlertDialog(hostActivity, getString(R.string.connect_to_internet));
            return null;
        } else {
            // Allocated only on the connected path, before getLatLongList fills it; devRunnable
            // reads this list.
            mLatLongList1 = new ArrayList<>();
            final boolean isBusDeveloperMode = getResources().getBoolean(R.bool.isBusDeveloperMode);
            if (isBusDeveloperMode) {
                getLatLongList();
            }

            mPreferencesManager= PreferencesManager.getInstance(hostActivity);
            // The community's tracker setting is in seconds; the AVL poll runs in milliseconds.
            String trackerAvlDataFrequency = mPreferencesManager.getStringValue(AppUtils.TrackerAvlDataFrequency, "");
            // The value must be a decimal integer, since Integer.parseInt throws otherwise; for
            // example "15" makes AvlDataFrequency 15000 ms, which then sets both the poll delay
            // and the animation length.
            if (trackerAvlDataFrequency != null && trackerAvlDataFrequency.length() > 0) {
                AppUtils.AvlDataFrequency = Integer.parseInt(trackerAvlDataFrequency) * 1000;
            }
            OsmMap= view.findViewById(R.id.osmMap);

            // On Lollipop and later the translucent status flag is cleared and the bar is drawn in
            // dark grey by the window itself.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                Window window = hostActivity.getWindow();
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(ContextCompat.getColor(hostActivity,R.color.darkgrey));
            }
            // setRequireActionBar is called before the "pt" redirect, so it runs even when the
            // announcements fragment is loaded.
            setRequireActionBar(true);
            if (getArguments() != null){
                String pt=getArguments().getString("pt");
                // Arguments are cleared after redirecting, so when this view is created again the
                // "AN" value does not send the user to announcements a second time.
                if (pt!=null && pt.equalsIgnoreCase("AN")){
                    ((BaseActivity)hostActivity).loadFragment(null,"announcements");
                    MapActivity.this.setArguments(null);
                }
            }
            return view;
        }
    }

    // getting Address of current marker from lat and lng
    private class SetCurrentAddressOnMarker extends AsyncTask<String, String, PlaceAddress> {
        PlaceAddress mPlaceAddress;
        String markerId, latitude, longitude;

        @Override
        protected PlaceAddress doInBackground(String... params) {
            latitude = params[0];
            longitude = params[1];
            markerId = params[2];
            mPlaceAddress = AppUtilsBusTracker.ReverseGeocodeApi(String.valueOf(latitude), String.valueOf(longitude));
            if (mPlaceAddress == null) {
                // The coordinates come back from Strings here, so the values passed to execute
                // must be parseable doubles.
                mPlaceAddress = AppUtilsBusTracker.ConvertPointToLocation(hostActivity, Double.parseDouble(latitude), Double.parseDouble(longitude));
            }
            return mPlaceAddress;
        }

        @Override
        protected void onPostExecute(PlaceAddress placeAddress) {
            super.onPostExecute(placeAddress);
            try {
                String address = "";
                // The address text is built only when the location text is non-empty, in the form
                // "name\ncity, state, country, zip". A null field prints as "null", and an
                // exception is caught below.
                if (placeAddress != null && placeAddress.getAddressLocation().length() > 0) {
                    address = placeAddress.getAddressName() + "\n" + placeAddress.getCity() + ", "
                            + placeAddress.getState() + ", "
                            + placeAddress.getCountry() + ", "
                            + placeAddress.getZipcode();
                }
                // The marker is looked up by id when the task finishes. If getAndSetDataOnMap has
                // replaced osmMarkers since then, the id is absent and nothing is set.
                if (osmMarkers.size() > 0 && osmMarkers.get(markerId) != null) {
                    Marker marker = osmMarkers.get(markerId);
                    // An empty address keeps the previous snippet, such as the time and speed text
                    // set in onGpsLocationReceived; a found address replaces it.
                    if (address.length() > 0) {
                        marker.setSnippet(address);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }

    /**
     * Moves a marker in a straight line to the given location over duration milliseconds. The
     * start point is the marker's drawn position at call time, and the interpolator gives the
     * point for each animated fraction between 0 and 1.
     */
    private void animateOsmMarker(Location pickup, final Marker passengerMarker) {
        if(passengerMarker != null){
            GeoPoint geoPoint=passengerMarker.getPosition();
            final LatLng start = new LatLng(geoPoint.getLatitude(), geoPoint.getLongitude());
            final LatLng end = new LatLng(pickup.getLatitude(), pickup.getLongitude());
            final LatLngInterpolator latLngInterpolator = new LatLngInterpolator.LinearFixed();
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);
            // When the community id equals AppUtils.rc_null, a resource flag chooses 5000 or 6000
            // ms. A positive AvlDataFrequency then overrides either value, for example 10000 ms
            // when the setting is "10", so the marker reaches its target about when the next
            // reading is due.
            if (AppUtils.mTempCommunityId.equalsIgnoreCase(AppUtils.rc_null)){
                boolean getdatafromqmap=hostActivity.getResources().getBoolean(R.bool.getdatafromqmap);
                if (getdatafromqmap) {
                    duration=5000;
                }else {
                    duration=6000;
                }
            }
            if (AppUtils.AvlDataFrequency>0){
                duration = AppUtils.AvlDataFrequency;
            }
            valueAnimator.setDuration(duration);
            valueAnimator.setInterpolator(new LinearInterpolator());
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        try {
                            float v = valueAnimator.getAnimatedFraction();
                            LatLng newPos = latLngInterpolator.interpolate(v, start, end);
                            passengerMarker.setPosition(new GeoPoint(newPos.latitude, newPos.longitude));
                            // postInvalidate only schedules a redraw, so the update listener does
                            // not wait for the map to draw.
                            OsmMap.postInvalidate();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                }
            });
            valueAnimator.start();
        }
    }

    /**
     * Initial great-circle bearing from the first point to the second, in degrees clockwise from
     * north. For example, (0,0) to (0,1) gives y = sin(dLon) and x = 0, so atan2 yields 90 (east);
     * (0,0) to (1,0) gives y = 0 and x > 0, so it yields 0 (north).
     */
    private double bearingBetweenLocations(LatLng latLng1, LatLng latLng2) {
        // The local PI = 3.14159 is used for the radian conversion, so results differ very
        // slightly from Math.PI.
        double PI = 3.14159;
        double lat1 = latLng1.latitude * PI / 180;
        double long1 = latLng1.longitude * PI / 180;
        double lat2 = latLng2.latitude * PI / 180;
        double long2 = latLng2.longitude * PI / 180;

        double dLon = (long2 - long1);

        double y = Math.sin(dLon) * Math.cos(lat2);
        double x = Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1)
                * Math.cos(lat2) * Math.cos(dLon);

        double brng = Math.atan2(y, x);

        brng = Math.toDegrees(brng);
        // atan2 returns between -180 and 180 degrees; adding 360 and taking the remainder maps,
        // for example, -90 to 270.
        brng = (brng + 360) % 360;

        return brng;
    }

    /**
     * Shows the dialog only when the host is not finishing and, on API 18 and later, not
     * destroyed, since showing a dialog on a dead window would fail.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void showProgressDialog() {
        if (!hostActivity.isFinishing() && !(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && hostActivity.isDestroyed())) {
            mProgressDialog = ProgressDialog.show(hostActivity, false);
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void getCameraAndStoragePermission() {
        int cameraPermissionCheck = ContextCompat.checkSelfPermission(hostActivity, Manifest.permission.CAMERA);
        int readPermissionCheck = ContextCompat.checkSelfPermission(hostActivity, Manifest.permission.READ_EXTERNAL_STORAGE);
        List<String> listPermissionsNeeded = new ArrayList<>();
        if (cameraPermissionCheck != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.CAMERA);
        }
        if (readPermissionCheck != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (!listPermissionsNeeded.isEmpty()) {
            if (listPermissionsNeeded.size() == 1) {
                if (cameraPermissionCheck != PackageManager.PERMISSION_GRANTED) {
                    getCameraPermission();
                } else if (readPermissionCheck != PackageManager.PERMISSION_GRANTED) {
                    getReadExternalStoragePermission();
                }
            } else {
                ActivityCompat.requestPermissions(hostActivity, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]),
                        REQUEST_MULTIPLE_FEATURES_PERMISSIONS);
            }
        } else {
            // With everything granted, the chooser dialog opens at once.
            selectImage();
        }
    }

    /**
     * Requests the camera permission through the host activity with MY_PERMISSIONS_REQUEST_CAMERA.
     * When the system says a rationale should be shown, the explanation dialog comes first and its
     * OK button makes the request.
     */
    private void getCameraPermission() {
        if (ContextCompat.checkSelfPermission(hostActivity,
                Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            selectImage();
        } else {
            if (ActivityCompat.shouldShowRequestPermissionRationale(hostActivity,
                    Manifest.permission.CAMERA)) {
                provideCameraAccessExplanation();
                return;
            }
            ActivityCompat.requestPermissions(hostActivity, new String[]{Manifest.permission.CAMERA},
                    MY_PERMISSIONS_REQUEST_CAMERA);
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void getReadExternalStoragePermission() {
        if (ContextCompat.checkSelfPermission(hostActivity,
                Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            selectImage();
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(hostActivity,
                Manifest.permission.READ_EXTERNAL_STORAGE)) {
            provideReadExternalStorageExplanation();
        } else {
            ActivityCompat.requestPermissions(hostActivity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
        }
    }

    /**
     * The dialog has only a positive button; dismissing it another way leaves the permission
     * unrequested until the user taps the picture again.
     */
    private void provideCameraAccessExplanation() {
        androidx.appcompat.app.AlertDialog.Builder dialog = new androidx.appcompat.app.AlertDialog.Builder(hostActivity);
        dialog.setTitle(R.string.require_permission);
        dialog.setMessage(getString(R.string.the) + " " + getString(R.string.app_name) + " " + getString(R.string.access_camera_permission_explanation));
        dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ActivityCompat.requestPermissions(hostActivity, new String[]{Manifest.permission.CAMERA},
                        MY_PERMISSIONS_REQUEST_CAMERA);
            }
        });
        dialog.show();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void provideReadExternalStorageExplanation() {
        androidx.appcompat.app.AlertDialog.Builder dialog = new androidx.appcompat.app.AlertDialog.Builder(hostActivity);
        dialog.setTitle(R.string.require_permission);
        // The app name appears twice: once before the explanation text and once after it, followed
        // by a period.
        dialog.setMessage("The " + getString(R.string.app_name) + " " + getString(R.string.read_external_storage_permission_explanation) + getString(R.string.app_name) + ".");
        dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ActivityCompat.requestPermissions(hostActivity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
            }
        });
        dialog.show();
    }

    /**
     * Called on every onResume. It shows the stored base64 profile image in rounded form, or the
     * placeholder when nothing is stored or the text does not decode, and reassigns the three
     * click listeners each time.
     */
    public void setUserAndCommunityImage() {
        String str = mPreferencesManager.getStringValue(AppUtils.ImageData, "");
        if (!(str == null || str.compareTo("") == 0)) {
            Bitmap bitmap = AppUtils.decodeBase64(str);
            if (bitmap != null) {
                iv_profilePics.setImageBitmap(ImageHelper.getRoundedBitmap(bitmap));
            }else {
                iv_profilePics.setImageResource(R.drawable.emptyprofilepichdpi);
            }
        }else {
            iv_profilePics.setImageResource(R.drawable.emptyprofilepichdpi);
        }
        iv_profilePics.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picture is editable only when the isShowCommunitySelection resource is
                // false; otherwise a tap does nothing.
                boolean isShowCommunitySelection = getResources().getBoolean(R.bool.isShowCommunitySelection);
                if (!isShowCommunitySelection) {
                    getCameraAndStoragePermission();
                }
            }

        });

        ivMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((BaseActivity)hostActivity).mDrawerLayout.openDrawer(Gravity.START);
            }
        });

        ivSelectRoute.setOnClickListener(view -> {
            startActivity(new Intent(hostActivity, RoutesToggleActivity.class));
        });
    }

    /**
     * Runs after the camera returns. It reads the EXIF orientation, decodes a downsampled copy,
     * rotates it upright, writes it as a new JPEG, deletes the raw capture and opens the cropper
     * on the new file.
     */
    public void processPhoto() {
        if (outputFileName == null) {
            return;
        }
        int orientation = 0;
        try {
            ExifInterface exif = new ExifInterface(outputFileName.getAbsolutePath());
            orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        } catch (IOException e) {
            e.printStackTrace();
        }
        int rotate = 0;
        // EXIF orientation 6 means rotate 90 degrees, 3 means 180 and 8 means 270; every other
        // value leaves the image unrotated.
        if (orientation == 8) {
            rotate = 270;
        }
        if (orientation == 6) {
            rotate = 90;
        }
        if (orientation == 3) {
            rotate = 180;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode reads only the dimensions, so the sample size can be chosen before any
        // pixels are allocated.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(outputFileName.getAbsolutePath(), options);
        int imageHeight = options.outHeight;
        int imageWidth = options.outWidth;
        // Targets roughly a 240x320 result. For a 3000x4000 photo, min(12, 12) = 12, which
        // BitmapFactory rounds down to the power of two 8, giving 375x500. Images narrower than
        // 240 or shorter than 320 give 0, which the decoder treats as 1.
        options.inSampleSize = Math.min(imageWidth / 240, imageHeight / 320);
        options.inJustDecodeBounds = false;
        options.inPurgeable = true;
        Bitmap bmpFactoryTake = BitmapFactory.decodeFile(outputFileName.getAbsolutePath(), options);
        if (rotate != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotate);
            // createBitmap applies the rotation matrix into a new bitmap, swapping width and
            // height for 90 and 270 degrees.
            bmpFactoryTake = Bitmap.createBitmap(bmpFactoryTake, 0, 0, bmpFactoryTake.getWidth(),
                    bmpFactoryTake.getHeight(), matrix, true);
        }
        try {
            // createImageFile(".jpg", false) sets localImageName to this file's path, which the
            // cropper is started on below.
            File outfile = createImageFile(".jpg", false);
            FileOutputStream fileOutputStream = new FileOutputStream(outfile);
            // JPEG quality 75 is used for the copy that is cropped; the crop result is re-encoded
            // separately in onActivityResult.
            bmpFactoryTake.compress(Bitmap.CompressFormat.JPEG, 75, fileOutputStream);
            try {
                File file1 = new File(tempImageName);
                if (file1.exists()) {
                    file1.delete();
                }
            } catch (Exception e) {
            }
            // Started with this fragment as target, so the crop result reaches onActivityResult
            // with CROP_IMAGE_ACTIVITY_REQUEST_CODE.
            CropImage.activity(Uri.fromFile(new File(localImageName)))
                    .start(hostActivity, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates a uniquely named file, "ProfilePic" plus random digits plus ext, in a hidden images
     * folder on external storage. The temp flag decides whether its path is kept as tempImageName
     * (camera capture) or localImageName (crop input).
     */
    private File createImageFile(String ext, boolean temp)
            throws IOException {
        File direc = new File(Environment.getExternalStorageDirectory() + "/.renrelio/images");
        if (!direc.exists()) {
            File direcy = new File(Environment.getExternalStorageDirectory() + "/.renrelio");
            // mkdir creates one level at a time, so the parent must be made before the images
            // folder; if either fails, createTempFile throws IOException to the caller.
            if (!direcy.exists() || !direc.exists()) {
                direcy.mkdir();
                direc.mkdir();
            }
        }
        File imageFile = File.createTempFile("ProfilePic", ext, direc);
        String imageFileName = imageFile.getAbsolutePath();
        if (temp) {
            tempImageName = imageFileName;
        } else {
            localImageName = imageFileName;
        }
        return imageFile;
    }

    /**
     * Offers camera, gallery and cancel. The tapped item is matched by comparing its text with the
     * same string resources, so the labels must stay distinct.
     */
    public void selectImage() {

        final CharSequence[] items = {getString(R.string.txt_take_photo),
                getString(R.string.txt_choose_from_gallery), getString(R.string.cancel)};
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(hostActivity);
        builder.setTitle(getString(R.string.txt_add_photo));
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (items[item].equals(getString(R.string.txt_take_photo))) {
                    // Each choice runs only when its permission is currently granted; otherwise
                    // the tap closes the dialog and nothing else happens.
                    if (ContextCompat.checkSelfPermission(hostActivity,
                            Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                        getImageFromCamera();
                    }

                } else if (items[item].equals(getString(R.string.txt_choose_from_gallery))) {
                    if (ContextCompat.checkSelfPermission(hostActivity,
                            Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        getImageFromGallery();
                    }
                } else if (items[item].equals(getString(R.string.cancel))) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    /**
     * Creates the .tmp capture file, stored in both tempImageName and outputFileName, and asks a
     * camera app to write the full image there; processPhoto later reads that file.
     */
    private void getImageFromCamera() {

        try {
            outputFileName = createImageFile(".tmp", true);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (outputFileName != null) {
            Uri outputUri;
            if(Build.VERSION.SDK_INT >= 24){
                outputUri = FileProvider.getUriForFile(
                        hostActivity,
                        "com.RenreLio.FeonixRide.provider",
                        outputFileName);
            }else{
                outputUri = Uri.fromFile(outputFileName);
            }
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
            startActivityForResult(intent, REQUEST_CAMERA);
        }
    }

    private void getImageFromGallery() {
        // ACTION_PICK on the external images collection, wrapped in a chooser; the result arrives
        // with SELECT_FILE.
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        photoPickerIntent.setType("image/*");
        startActivityForResult(Intent.createChooser(photoPickerIntent, "Select File"), SELECT_FILE);
    }

    /**
     * Resolves a MediaStore content Uri to a file path through its DATA column, reading the first
     * row. The query must return a cursor with at least one row for this to succeed.
     */
    public String getPath(Uri uri, Activity activity) {
        String[] projection = { MediaStore.MediaColumns.DATA };
        Cursor cursor = activity.getContentResolver()
                .query(uri, projection, null, null, null);
        int column_index = cursor
                .getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

    /**
     * Handles three results. An accepted crop is stored and shown. A camera return calls
     * processPhoto without checking resultCode. A gallery pick resolves the file path and opens
     * the cropper on it.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);

            if (resultCode == Activity.RESULT_OK) {
                Uri resultUri = result.getUri();
                try {
                    // The cropped bitmap is base64-encoded into preferences under
                    // AppUtils.ImageData, the key setUserAndCommunityImage reads on the next
                    // resume.
                    Bitmap bmp = MediaStore.Images.Media.getBitmap(hostActivity.getContentResolver(), resultUri);
                    imageData = AppUtils.encodeTobase64(bmp);
                    mPreferencesManager.setValue(AppUtils.ImageData, imageData);
                    iv_profilePics.setImageBitmap(ImageHelper.getRoundedBitmap(bmp));
                }catch (Exception e){
                    e.printStackTrace();
                }

            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Exception error = result.getError();
                error.printStackTrace();
            }
        } else if (requestCode == REQUEST_CAMERA) {
            processPhoto();
        } else if (data != null) {
            if (requestCode == SELECT_FILE) {
                Uri selectedImageUri = data.getData();
                // The picked file is both the crop input and tempImageName, so no separate temp
                // file exists on this path.
                localImageName = tempImageName = getPath(selectedImageUri, hostActivity);

                // outputFileName is built from the Uri text rather than a file path; processPhoto
                // uses it only on the camera path.
                outputFileName = new File(selectedImageUri.toString());
                CropImage.activity(Uri.fromFile(new File(localImageName))).start(hostActivity,this);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Each branch reopens the chooser only when the first result is granted. For the combined
        // request that first entry is CAMERA if it was requested, otherwise READ_EXTERNAL_STORAGE.
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    selectImage();
                }
                return;
            }
            case REQUEST_MULTIPLE_FEATURES_PERMISSIONS: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    selectImage();
                }
                return;
            }
            case MY_PERMISSIONS_REQUEST_CAMERA: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    selectImage();
                }
                return;
            }
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Hides any soft keyboard left open for this view's window once the host activity is
        // created.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        View view = getView();
        if (view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the AVL poll and the replay while paused; onResume schedules the poll again
        // through getAndSetDataOnMap.
        handler.removeCallbacks(runnable);
        devHandler.removeCallbacks(devRunnable);
        if (OsmMap != null) {
            OsmMap.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returns when onCreateView had no connection and produced no map view.
        if (OsmMap == null) {
            return;
        }
        OsmMap.onResume();
        // Order matters: overlays are cleared first, then listeners and the map view are set up,
        // and only then is data loaded, because loadRoutes and onRoutesCached need mapController
        // and isMapLoaded from initOsmMapView.
        mRouteIds="";
        isFragmentDestoyed = false;
        if (OsmMap != null) {
            // Clearing the overlays also drops every vehicle and stop marker; getAndSetDataOnMap
            // empties osmMarkers to match.
            OsmMap.getOverlays().clear();
            OsmMap.invalidate();
        }
        setUserAndCommunityImage();
        initOsmMapView();
        getAndSetDataOnMap();
    }

    public static void showErrorDialogAll(final String mVolleyErrString) {
    }

    /**
     * Configures the map for MAPNIK tiles over the network with zoom and rotation gestures,
     * centers it on the user's position when one is known, and sets isMapLoaded, which gates route
     * drawing and AVL handling.
     */
    private void initOsmMapView() {
        mapController = null;
        mCompassOverlay = null;
        OsmMap.setUseDataConnection(true);
        OsmMap.setTileSource(TileSourceFactory.MAPNIK);
        OsmMap.setBuiltInZoomControls(true);
        OsmMap.setMultiTouchControls(true);

        String isoCode = mPreferencesManager.getStringValue(AppUtils.USERISOCODE, "");
        // Reads the position from HomeScreen's static instance, which must exist when this runs; 0
        // and 0 mean no position yet.
        currentlat = HomeScreen.sHomeScreen.mNewGPS.getCurrLat();
        currentlng = HomeScreen.sHomeScreen.mNewGPS.getCurrLng();
        zoomLabel = 17;

        this.mCompassOverlay = new CompassOverlay(hostActivity, new InternalCompassOrientationProvider(hostActivity), OsmMap);
        this.mCompassOverlay.enableCompass();
        RotationGestureOverlay mRotationGestureOverlay = new RotationGestureOverlay(OsmMap);
        mRotationGestureOverlay.setEnabled(true);
        OsmMap.setBuiltInZoomControls(true);
        OsmMap.setMultiTouchControls(true);
        OsmMap.getOverlays().add(mRotationGestureOverlay);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            OsmMap.setHasTransientState(true);
        }
        mapController = OsmMap.getController();
        // With no position, the map centers on a fixed start point, at zoom 6 when the stored ISO
        // code is "IN" and 12 otherwise, then checks the position again once after three seconds.
        if(currentlat == 0 && currentlng == 0){
            GeoPoint startPoint = null;
            if (isoCode.equalsIgnoreCase("IN")) {
                mapController.setZoom(6.0);
                startPoint= new GeoPoint(34.366795, -89.518689);
            }else {
                mapController.setZoom(12.0);
                startPoint = new GeoPoint(34.366795, -89.518689);
            }
            mapController.setCenter(startPoint);
            // The tick interval equals the total time, so only onFinish matters; it is a one-shot
            // delay on the main thread.
            new CountDownTimer(3000, 3000) {
                @Override
                public void onTick(long millisUntilFinished) {
                }
                @Override
                public void onFinish() {
                    // After onDestroy the countdown only dismisses the progress dialog and leaves
                    // the map alone.
                    if (isFragmentDestoyed) {
                        if (mProgressDialog != null) {
                            mProgressDialog.dismiss();
                        }
                        return;
                    }
                    zoomLabel = 12;
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                    }
                    currentlat = HomeScreen.sHomeScreen.mNewGPS.getCurrLat();
                    currentlng = HomeScreen.sHomeScreen.mNewGPS.getCurrLng();
                    // If the position is still 0 and 0 the map stays at the fixed start point and
                    // no user marker is added.
                    if (currentlat != 0 && currentlng != 0) {
                        if (OsmMap != null) {
                            mapController.setZoom(zoomLabel);
                            GeoPoint startPoint1 = new GeoPoint(currentlat, currentlng);
                            mapController.setCenter(startPoint1);

                            Marker startMarker = new Marker(OsmMap);
                            startMarker.setPosition(startPoint1);
                            startMarker.setIcon(getResources().getDrawable(R.drawable.new_marker));
                            OsmMap.getOverlays().add(startMarker);
                        }
                    }
                }
            }.start();
        }else {
            if (currentlat != 0 && currentlng != 0) {
                mapController.setZoom(12.0);
                GeoPoint startPoint1 = new GeoPoint(currentlat, currentlng);
                mapController.setCenter(startPoint1);
                Marker startMarker = new Marker(OsmMap);
                startMarker.setPosition(startPoint1);
                startMarker.setIcon(getResources().getDrawable(R.drawable.new_marker));
                OsmMap.getOverlays().add(startMarker);
            }

        }
        OsmMap.invalidate();
        isMapLoaded =true;
    }

    /**
     * Decides how route data reaches the map, then schedules the first AVL poll. No system chosen
     * opens TransitSystemActivity; offline shows an alert and returns before the poll is
     * scheduled. Otherwise, before isRoutesRefreshed is set or while the system has no routes, the
     * route list is fetched, preceded by a fetch of all polylines when none are cached; with a
     * refreshed, non-empty system the routes are loaded from Realm directly.
     */
    private void getAndSetDataOnMap(){
        // New empty maps match the overlays cleared in onResume, so no marker from a previous
        // visit is animated or reused.
        osmMarkers = new HashMap<>();
        lastLatLngs = new HashMap<>();
        adIdsByVehicle = new HashMap<>();
        if(preferencesManager.getSelectedSystem(hostActivity) == null){
            startActivity(new Intent(hostActivity, TransitSystemActivity.class));
        }else {
            if (!AppUtilsBusTracker.isConnectedToInternet(hostActivity)) {
                AppUtilsBusTracker.showAlertDialog(hostActivity, getString(R.string.connect_to_internet));
                return;
            }

            String systemId = preferencesManager.getSelectedSystem(hostActivity);
            String systemType =preferencesManager.getSelectedSystemType(hostActivity);
            TransitSystem system = realmManager.getTransitSystem(systemId);
            if (!AppUtilsBusTracker.isRoutesRefreshed) {
                if (AppUtils.aRoutePolyLines != null && AppUtils.aRoutePolyLines.length() > 0) {
                    getAllRoutes(systemId, systemType);
                }else {
                    getRoutePolylineBeforeAllRoutes();
                }
            } else {
                if (system == null || system.getRoutes().isEmpty()) {
                    if (AppUtils.aRoutePolyLines != null && AppUtils.aRoutePolyLines.length() > 0) {
                        getAllRoutes(systemId, systemType);
                    }else {
                        getRoutePolylineBeforeAllRoutes();
                    }
                } else {
                    loadMapAndRoutesNew();
                }
            }
        }
        // Removing first keeps a single poll chain across repeated resumes; the first poll runs
        // after 60 seconds, and runnable then reposts itself.
        handler.removeCallbacks(runnable);
        handler.postDelayed(runnable,60000);
    }

    private void getRoutePolylineBeforeAllRoutes() {
        // Requests polylines for every route; the result comes back under code "601RPINIT" and
        // later leads to the route list request.
        String URString = "GetRoutePolyline?data=ALL";
        AppUtils.executeAsyncTask(new GetRoutePolylineInitialy(),URString);
    }

    private void getAllRoutes(String systemId, String systemType) {
        // The result comes back under code "601AR" and is parsed by processRouteList601AR.
        String URString = "GetAllRoutes";
        AppUtils.executeAsyncTask(new GetAllRoutes(),URString);
    }

    /**
     * Clears the saved route view models and the id lists so GetVehicleGpsData can rebuild them
     * from the toggled routes, send an AVL request and then draw the routes.
     */
    private void loadMapAndRoutesNew() {
        routes = new ArrayList<>();
        realmManager.deleteRoutesNew();
        mSelectedVehicleIds = "";
        mSelectedAdIds = "";
        AppUtilsBusTracker.executeAsyncTask(new GetVehicleGpsData());
    }
    // loads map with toggled routes
    private void loadRoutes() {
        List<ToggledRouteViewModel> list = realmManager.getRouteNew();
        System.out.println(" test :: loadMapAndRoutesNew loadRoutes size = " + list.size());
        ArrayList<GeoPoint> listOfLatLngs = new ArrayList<>();
        Double dlatMax = null, dlonMax = null, dlatMin = null, dlonMin = null;

        try {
            for (ToggledRouteViewModel model : list){
                ArrayList<LatLng> customLatLngList = new ArrayList<>();
                ArrayList<GeoPoint> customGeoPointList = new ArrayList<>();
                for (RoutePoly point : model.getLine()){
                    Double lat = point.getLatitude();
                    Double lon = point.getLongitude();
                    // line seq
                    LatLng lng1 = new LatLng(point.getLatitude(), point.getLongitude());
                    GeoPoint geoPoint = new GeoPoint(point.getLatitude(), point.getLongitude());
                    if (customLatLngList.size() == 0 || distance(customLatLngList.get(customLatLngList.size() - 1), lng1) < 1) {

                        customGeoPointList.add(geoPoint);

                        // The min and max values start at the first point kept and then widen;
                        // below, their only role is to show that at least one point was kept
                        // before the bounding box is built.
                        if (dlonMax == null) {
                            dlonMax = lon;
                        }
                        if (dlonMin == null) {
                            dlonMin = lon;
                        }
                        if (dlatMax == null) {
                            dlatMax = lat;
                        }
                        if (dlatMin == null) {
                            dlatMin = lat;
                        }
                        // "dlonMax" is max
                        if (lon > dlonMax) {
                            dlonMax = lon;
                        }
                        // "dlonMin" is min
                        if (lon < dlonMin) {
                            dlonMin = lon;
                        }
                        // "dlatMin" is min
                        if (lat < dlatMin) {
                            dlatMin = lat;
                        }
                        // "dlatMax" is max
                        if (lat > dlatMax) {
                            dlatMax = lat;
                        }
                    }
                }
                Polyline line = new Polyline(OsmMap);
                line.setPoints(customGeoPointList);
                listOfLatLngs.addAll(customGeoPointList);
                try {
                    if(AppUtilsBusTracker.routeWeight != null && model.getRouteId() != null && AppUtilsBusTracker.routeWeight.containsKey(model.getRouteId())) {
                        // Width is twice the polyline style weight for that route id, for example
                        // 16 for weight 4, and 8 when no weight is stored or the lookup throws.
                        line.setWidth(AppUtilsBusTracker.routeWeight.get(model.getRouteId()) * 2);
                    } else {
                        line.setWidth(8);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    line.setWidth(8);
                }

                if (AppUtilsBusTracker.routeColors.containsKey(model.getRouteId())) {
                    // routeColors holds color strings from the polyline style, which
                    // Color.parseColor must accept, such as "#RRGGBB".
                    line.setColor(Color.parseColor(AppUtilsBusTracker.routeColors.get(model.getRouteId())));
                } else {
                    line.setColor(R.color.black);
                }
                line.getPaint().setStrokeCap(Paint.Cap.ROUND);
                line.setOnClickListener(new Polyline.OnClickListener() {
                    @Override
                    public boolean onClick(Polyline polyline, MapView mapView, GeoPoint eventPos) {
                        return false;
                    }
                });

                OsmMap.getOverlayManager().add(line);
                String IsShowStop=mPreferencesManager.getStringValue(AppUtils.IsShowStop,"");
                // Stops are drawn only when the stored IsShowStop value is "Y", ignoring case, the
                // same flag that decides whether processRoutePolyLines601RP asks for stops with
                // ETA.
                if (IsShowStop!=null && IsShowStop.equalsIgnoreCase("Y")){
                    List<RouteStop> stops = model.getStops();
                    for (RouteStop stop : stops) {
                        Marker startMarker = new Marker(OsmMap);
                        double latitude = stop.getLatitude();
                        double longitude = stop.getLongitude();
                        startMarker.setPosition(new GeoPoint(latitude,longitude));
                        startMarker.setIcon(getResources().getDrawable(R.drawable.red_stop_marker));
                        startMarker.setTitle(stop.getAddress());
                        startMarker.setFlat(true);
                        // The anchor and info window anchor at 0,0 place the stop icon's top-left
                        // corner on the stop.
                        startMarker.setAnchor(0f,0f);
                        startMarker.setInfoWindowAnchor(0f,0f);
                        try {
                            List<String> etaList = stop.getEtas();
                            // Only the first ETA is shown. It is parsed as milliseconds, so an
                            // empty list or empty text gives no snippet, and non-numeric text is
                            // caught below.
                            if (etaList.size() > 0 && etaList.get(0).length() > 0) {
                                startMarker.setSnippet("ETA: " + AppUtils.convertMillisecondsToTime(Integer.parseInt(etaList.get(0))));
                            }
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }

                        OsmMap.getOverlayManager().add(startMarker);
                    }
                }

                final double maximumZoomLevel;
                maximumZoomLevel = 17.5;
                // Caps manual zoom at 17.5; it is set once per route with the same value.
                OsmMap.setMaxZoomLevel(maximumZoomLevel);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (dlatMax != null && dlonMin != null && dlatMin != null && dlonMax != null) {
            // Fitted to every kept point of every route with a 100 px border, without animation,
            // then centered on the box, with its date-line aware center.
            BoundingBox boundingBox = BoundingBox.fromGeoPoints(listOfLatLngs);
            OsmMap.zoomToBoundingBox(boundingBox, false, 100);
            mapController.setCenter(boundingBox.getCenterWithDateLine());
        }
        OsmMap.invalidate();

        final boolean isBusDeveloperMode = hostActivity.getResources().getBoolean(R.bool.isBusDeveloperMode);
        if (isBusDeveloperMode) {
            devPosition = 10;
            devHandler.removeCallbacks(devRunnable);
            devHandler.postDelayed(devRunnable, duration);
        }
    }

    /**
     * Great-circle distance in statute miles using the spherical law of cosines: the central angle
     * in degrees times 60 gives nautical miles, and times 1.1515 gives miles. One degree of
     * longitude on the equator gives 60 × 1.1515 = 69.09.
     */
    private double distance(LatLng loc1, LatLng loc2) {
        double lat1 = loc1.latitude;
        double lat2 = loc2.latitude;
        double lon1 = loc1.longitude;
        double lon2 = loc2.longitude;
        double dist = Math.sin(deg2rad(lat1))
                * Math.sin(deg2rad(lat2))
                + Math.cos(deg2rad(lat1))
                * Math.cos(deg2rad(lat2))
                * Math.cos(deg2rad(lon1 - lon2));
        dist = Math.acos(dist);
        dist = rad2deg(dist);
        dist = dist * 60 * 1.1515;
        return dist;
    }
    private double deg2rad(double deg) {
        return (deg * Math.PI / 180.0);
    }
    private double rad2deg(double rad) {
        return (rad * 180.0 / Math.PI);
    }

    /**
     * Handler and runnable for the AVL poll. Each run sends one request for the toggled routes and
     * reposts itself after AvlDataFrequency ms when positive, otherwise after 30000 ms. They are
     * public fields, so other code can stop or start the poll.
     */
    public Handler handler=new Handler();
    public Runnable runnable =new Runnable(){
        @Override
        public void run() {
            String SelectedSystem = preferencesManager.getSelectedSystem(hostActivity);
            TransitSystem system = realmManager.getTransitSystem(SelectedSystem);
            onRoutesCached(system);
            if (AppUtils.AvlDataFrequency>0){
                handler.removeCallbacks(runnable);
                handler.postDelayed(runnable,AppUtils.AvlDataFrequency);
            }else {
                handler.removeCallbacks(runnable);
                handler.postDelayed(runnable,30000);
            }
        }
    };

    /**
     * Builds the comma-joined list of toggled route ids and sends one AVL request. It does nothing
     * until the map is loaded or while the system has no routes.
     */
    private void onRoutesCached(TransitSystem system) {
        if (!isMapLoaded) return;

        List<RouteToggle> routeToggles = realmManager.getToggledRoutes();
        if (system == null || system.getRoutes() == null) return;
        // For getting toggled routes and setting all vehicle ids
        for (Route route : system.getRoutes()) {
            // Each route id is added once per matching toggle entry, so a route toggled twice
            // appears twice in the list.
            for (RouteToggle rt: routeToggles) {
                if (rt.getRouteId().equals(route.getRouteId())) {
                    String vehicleId = route.getRouteId();
                    final boolean isBusDeveloperMode = getResources().getBoolean(R.bool.isBusDeveloperMode);
                    // In developer mode or offline nothing is added, the list stays empty, and
                    // SendGetVehicleGpsData sends no request.
                    if (!isBusDeveloperMode && AppUtilsBusTracker.isConnectedToInternet(hostActivity)) {
                        mSelectedVehicleIds = mSelectedVehicleIds + vehicleId + ",";
                        String adId = adIdsByVehicle.get(vehicleId);
                        if (adId == null) {
                            mSelectedAdIds = mSelectedAdIds + -1 + ",";
                        } else {
                            mSelectedAdIds = mSelectedAdIds + adId + ", ";
                        }
                    }
                }
            }
        }

        // Strips one trailing comma, so toggled routes "12" and "15" become "12,15".
        if (mSelectedVehicleIds != null && mSelectedVehicleIds.length() > 0 && mSelectedVehicleIds.contains(",") &&
                mSelectedVehicleIds.substring(mSelectedVehicleIds.length() - 1).equalsIgnoreCase(",")) {
            mSelectedVehicleIds = mSelectedVehicleIds.substring(0, mSelectedVehicleIds.length() - 1);
        }
        if (mSelectedAdIds != null && mSelectedAdIds.length() > 0 && mSelectedAdIds.contains(",") &&
                mSelectedAdIds.substring(mSelectedAdIds.length() - 1).equalsIgnoreCase(",")) {
            mSelectedAdIds = mSelectedAdIds.substring(0, mSelectedAdIds.length() - 1);
        }

        SendGetVehicleGpsData(mSelectedVehicleIds, mSelectedAdIds);
    }

    /**
     * Empties both accumulators so the next poll starts fresh, and stores the sent id list so
     * responses can be matched to it. An empty list sends nothing; otherwise the path is, for
     * example, "GetAvlData?data=12,15", appended to AppUtils.QMapRestUrl.
     */
    private void SendGetVehicleGpsData(String mSelectedVehicleIdsTemp, String adIds) {
        mSelectedVehicleIds = "";
        mSelectedAdIds = "";
        this.mSelectedVehicleIdsTemp = mSelectedVehicleIdsTemp;
        if (mSelectedVehicleIdsTemp != null && mSelectedVehicleIdsTemp.length() > 0) {
            String URString = "GetAvlData?data=" + mSelectedVehicleIdsTemp;
            AppUtils.executeAsyncTask(new GetStopsAvlData(), URString);
        }
    }

    /**
     * Fetches AVL data off the main thread and hands the text to onRequestSuccessful under "601S".
     * Failures are caught and produce an empty string, which the parser ignores after it has read
     * the system's routes.
     */
    private class GetStopsAvlData extends AsyncTask<String,String,String> {

        String requestParam;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            requestParam = params[0];
            String responseString = "";
            try {
                String URL = AppUtils.QMapRestUrl + requestParam;
                RenreLioLogger.log(hostActivity,"rest request ",URL);

                // The request carries an empty form body; a null response leaves responseString
                // empty instead of throwing.
                Response response = AppUtils.getRL(URL, new FormBody.Builder().build());
                if (response != null) {
                    responseString = response.body().string();
                }
                RenreLioLogger.log(hostActivity,"rest response ",responseString);
            }
            catch (Exception e){e.printStackTrace();}
                return responseString;
        }

        @Override
        protected void onPostExecute(String mResult) {
            super.onPostExecute(mResult);
            try {
                // The "code~" prefix matches onRequestSuccessful, which keeps only the text after
                // the first "~".
                String data="601S~"+mResult;
                onRequestSuccessful("601S",data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Rebuilds the toggled route models for the selected system and saves them, sends the first
     * AVL request, and then draws the routes on the main thread in onPostExecute.
     */
    public class GetVehicleGpsData extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The list is reset and the saved models deleted on the main thread before the
            // background pass adds the new ones.
            routes = new ArrayList<ToggledRouteViewModel>();
            realmManager.deleteRoutesNew();
        }

        @Override
        protected String doInBackground(String... strings) {
            String SelectedSystem = preferencesManager.getSelectedSystem(hostActivity);
            TransitSystem system = realmManager.getTransitSystem(SelectedSystem);
            List<RouteToggle> routeToggles = realmManager.getToggledRoutes();
            // With no system or routes, doInBackground returns before saving or sending, and
            // onPostExecute still calls loadRoutes, which finds the saved models already cleared.
            if (system == null || system.getRoutes() == null) return null;
            // For getting toggled routes and setting all vehicle ids
            for (Route route : system.getRoutes()) {
                for (RouteToggle rt: routeToggles) {
                    if (rt.getRouteId().equals(route.getRouteId())) {
                        String vehicleId = route.getRouteId();
                        final boolean isBusDeveloperMode = hostActivity.getResources().getBoolean(R.bool.isBusDeveloperMode);
                        if (!isBusDeveloperMode && AppUtilsBusTracker.isConnectedToInternet(hostActivity)) {
                            mSelectedVehicleIds = mSelectedVehicleIds + vehicleId + ",";
                            String adId = adIdsByVehicle.get(vehicleId);
                            if (adId == null) {
                                mSelectedAdIds = mSelectedAdIds + -1 + ",";
                            } else {
                                mSelectedAdIds = mSelectedAdIds + adId + ", ";
                            }
                        }

                        String color = nextColor();
                        // Each model carries the route's lines and stops, which loadRoutes turns
                        // into the polyline and stop markers.
                        ToggledRouteViewModel toggledRouteViewModel = new ToggledRouteViewModel(route.getRouteId(), route.getRouteName(), color, route.getLines(), route.getStops());
                        routes.add(toggledRouteViewModel);
                    }
                }
            }
            // Models are saved before the AVL request is sent, so loadRoutes reads them from Realm
            // in onPostExecute.
            realmManager.saveRouteNew(routes);

            if (mSelectedVehicleIds != null && mSelectedVehicleIds.length() > 0 && mSelectedVehicleIds.contains(",") &&
                    mSelectedVehicleIds.substring(mSelectedVehicleIds.length() - 1).equalsIgnoreCase(",")) {
                mSelectedVehicleIds = mSelectedVehicleIds.substring(0, mSelectedVehicleIds.length() - 1);
            }
            if (mSelectedAdIds != null && mSelectedAdIds.length() > 0 && mSelectedAdIds.contains(",") &&
                    mSelectedAdIds.substring(mSelectedAdIds.length() - 1).equalsIgnoreCase(",")) {
                mSelectedAdIds = mSelectedAdIds.substring(0, mSelectedAdIds.length() - 1);
            }

            SendGetVehicleGpsData(mSelectedVehicleIds, mSelectedAdIds);
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (isMapLoaded) {
                System.out.println(" test :: loadRoutes call from onPost");
                // Route drawing waits for isMapLoaded, which initOsmMapView sets.
                loadRoutes();
            }
        }
    }


    // Color for a toggled route; currently always the default route color
    private String nextColor() {
        String[] arrayColors = hostActivity.getResources().getStringArray(R.array.route_colors);
        List<String> colors = new ArrayList<>(arrayColors.length);
        Collections.addAll(colors, arrayColors);
        for (String color : colors) {
        }
        return getResources().getString(R.string.default_route_color);
    }

    @Override
    public void requestData(String requestCode, String data) {
        System.out.println("requestData :: ");
    }

    @Override
    public void onRequestSuccessful(String requestCode, String response) {
        String data = response.split("~", 2)[1];
        if (requestCode.equalsIgnoreCase("601AR")) {
            if (!data.contains("NOK:")) {
                processRouteList601AR(data);
            }else {
                AppUtilsBusTracker.showAlertDialog(hostActivity,data.replace("NOK:", ""));
            }

        } else if (requestCode.equalsIgnoreCase("601RP")) {
            if (!data.contains("NOK:")) {
                processRoutePolyLines601RP(data);
            }else {
                AppUtilsBusTracker.showAlertDialog(hostActivity,data.replace("NOK:", ""));
            }

        } else if (requestCode.equalsIgnoreCase("601RPINIT")) {
            if (!data.contains("NOK:")) {
                processRoutePolyLines601RPINIT(data);
            }else {
                AppUtilsBusTracker.showAlertDialog(hostActivity,data.replace("NOK:", ""));
            }
        } else if (requestCode.equalsIgnoreCase("601S")) {
            if (!data.contains("NOK:")) {
                processStopsAndETA601S(data);
            }else {
                AppUtilsBusTracker.showAlertDialog(hostActivity,data.replace("NOK:", ""));
            }
        } else if (requestCode.equalsIgnoreCase("601SE")) {
            if (!data.contains("NOK:")) {
                processStopsAndETA601SE(data);
            }else {
                AppUtilsBusTracker.showAlertDialog(hostActivity,data.replace("NOK:", ""));
            }
        }
    }

    @Override
    public void onRequestFailed(String requestCode, String errorType) {
        System.out.println("onRequestFailed :: ");
    }

    /**
     * Loads the replay file from assets as UTF-8, one line per coordinate. Every line goes into
     * mLatLongList1, which devRunnable walks, while only lines that parse into two doubles go into
     * latLngList.
     */
    private void getLatLongList() {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(
                    new InputStreamReader(hostActivity.getAssets().open("Runid_9292_New.dat"), "UTF-8"));

            String mLine;
            while ((mLine = reader.readLine()) != null) {
                mLatLongList1.add(mLine);
                String[] parts = mLine.split(",");
                Double lat = null;
                Double lng = null;
                try {
                        lat = Double.parseDouble(parts[0]);
                        lng = Double.parseDouble(parts[1]);
                }catch (NumberFormatException e){
                    e.printStackTrace();
                }
                if (lat == null || lng == null) {
                    continue;
                }
                LatLng mLatLng = new LatLng(lat, lng);
                latLngList.add(mLatLng);

            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The reader is closed in finally, so an IOException partway through still releases
            // the asset stream.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    ///////////////////// Web Service Part /////////////////////

    // To Get All Routes
    private class GetAllRoutes extends AsyncTask<String,String,String> {
        ProgressDialog progressDialog;
        String requestParam;
        @Override
        protected String doInBackground(String... strings) {
            requestParam = strings[0];
            String responseString = "";
            try {
                String URL = AppUtils.QMapRestUrl + requestParam;
                RenreLioLogger.log(hostActivity,"rest request "+requestParam,URL);

                responseString = AppUtils.getRL(URL, new FormBody.Builder().build()).body().string();
                RenreLioLogger.log(hostActivity,"rest response "+requestParam,responseString);
            }
            catch (Exception e){e.printStackTrace();}

            return responseString;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                onRequestSuccessful("601AR","601AR~"+s);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(hostActivity, "", "");
        }
    }

    /**
     * Fetches polylines for the ids in the request path and forwards them under "601RP"; requested
     * by getPolyLinesAndStopsWithETA.
     */
    private class GetRoutePolyline extends AsyncTask<String,String,String> {

        ProgressDialog progressDialog;
        String requestParam;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(hostActivity, "", "");
        }

        @Override
        protected String doInBackground(String... params) {
            requestParam = params[0];
            String responseString="";
            try {
                String URL = AppUtils.QMapRestUrl + requestParam;
                RenreLioLogger.log(hostActivity,"rest request ",URL);

                responseString = AppUtils.getRL(URL, new FormBody.Builder().build()).body().string();
                RenreLioLogger.log(hostActivity,"rest response ",responseString);
            }
            catch (Exception e){e.printStackTrace();}

            return responseString;
        }

        @Override
        protected void onPostExecute(String mResult) {
            super.onPostExecute(mResult);
            try {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                onRequestSuccessful("601RP","601RP~"+mResult);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fetches all polylines at startup and forwards them under "601RPINIT". The "601RP~" prefix
     * does not affect the result, because onRequestSuccessful dispatches on the first argument and
     * discards everything up to the first "~".
     */
    private class GetRoutePolylineInitialy extends AsyncTask<String, String, String> {

        ProgressDialog progressDialog;
        String requestParam;

        @Override
        protected String doInBackground(String... strings) {
            requestParam = strings[0];
            String responseString="";
            try {
                String URL = AppUtils.QMapRestUrl + requestParam;
                RenreLioLogger.log(hostActivity,"rest request "+requestParam,URL);

                responseString = AppUtils.getRL(URL, new FormBody.Builder().build()).body().string();
                RenreLioLogger.log(hostActivity,"rest response "+requestParam,responseString);
            }
            catch (Exception e){e.printStackTrace();}

            return responseString;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                onRequestSuccessful("601RPINIT","601RP~"+s);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(hostActivity, "", "");
        }
    }

    // asyncTask to get stop and eta data
    private class GetAllStopsWithETAForRoute extends AsyncTask<String, String, String> {

        ProgressDialog progressDialog;
        String requestParam;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(hostActivity, "", "");
        }

        @Override
        protected String doInBackground(String... strings) {
            requestParam = strings[0];
            String responseString="";
            try {
                String URL = AppUtils.QMapRestUrl+requestParam;
                RenreLioLogger.log(hostActivity,"rest request ",URL);

                Response response = AppUtils.getRL(URL, new FormBody.Builder().build());
                if (response != null) {
                    responseString = response.body().string();
                }
                RenreLioLogger.log(hostActivity,"rest response ",responseString);
            }
            catch (Exception e){e.printStackTrace();}
            return responseString;
        }

        @Override
        protected void onPostExecute(String mResult) {
            super.onPostExecute(mResult);
            try {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                onRequestSuccessful("601SE","601SE~"+mResult);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Read by the countdown in initOsmMapView; onResume clears it again.
        isFragmentDestoyed = true;
        devHandler.removeCallbacks(devRunnable);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (OsmMap != null) {
            // Releases the map's resources with the view; onResume then skips work while OsmMap is
            // null only for a view that was never created.
            OsmMap.onDetach();
        }
        devHandler.removeCallbacks(devRunnable);
    }

    ///////////////////// Parsing Part /////////////////////

    private void processWithoutStopsRoutesAndPolylines(String mResult) {
        try {
            if (mResult!=null && mResult.length()>0){
                if (mResult.equalsIgnoreCase(getString(R.string.ok))){

                    if (AppUtils.aRoutePolyLines != null && AppUtils.aRoutePolyLines.length() > 0) {
                        for (int i = 0; i < AppUtils.aRoutePolyLines.length(); i++) {
                            JSONObject oLine = AppUtils.aRoutePolyLines.getJSONObject(i);
                            String mSegmentId = oLine.getString("segment_id");
                            JSONObject maplineStyle = oLine.getJSONObject("polyline_style");
                            String color = maplineStyle.getString("color");
                            int weight = maplineStyle.getInt("weight");
                            AppUtilsBusTracker.routeColors.put(mSegmentId, color);
                            AppUtilsBusTracker.routeWeight.put(mSegmentId, weight);
                        }
                    }
                }
            }
            String SelectedSystem = preferencesManager.getSelectedSystem(hostActivity);
            String SelectedSystemType = preferencesManager.getSelectedSystemType(hostActivity);
            getAllRoutes(SelectedSystem, SelectedSystemType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // method to process vehicle AVL data
    private void processStopsAndETA601S(String mResult) {
        try {
            // for getting all routes
            String SelectedSystem = preferencesManager.getSelectedSystem(hostActivity);
            TransitSystem system = realmManager.getTransitSystem(SelectedSystem);
            HashMap<String, String> hashMapSystemIdRouteName = new HashMap<>();
            for (Route route : system.getRoutes()) {
                hashMapSystemIdRouteName.put(route.getRouteName(), route.getRouteId());
            }
            List<Route> systemRoute = new ArrayList<>();
            systemRoute.addAll(system.getRoutes());

            if (mResult != null && mResult.length() > 0) {
                JSONObject jsonObject = new JSONObject(mResult);
                String status = jsonObject.getString("status");
                if (status.equalsIgnoreCase(getString(R.string.ok))) {
                    JSONArray resultArray = jsonObject.getJSONArray("result");
                    for (int i = 0; i < resultArray.length(); i++) {
                        JSONObject oLine = resultArray.getJSONObject(i);
                        String mSegmentId = oLine.getString("segment_id");
                        JSONArray avlDataArray = oLine.getJSONArray("avl_data");
                        JSONObject oAvlObj = avlDataArray.getJSONObject(0);
                        String mAdId = oAvlObj.getString("adid");
                        String mRecordTime = oAvlObj.getString("record_time");
                        double  mLat = oAvlObj.getDouble("lat");
                        double  mLng = oAvlObj.getDouble("lng");
                        String mDirection="0";
                        boolean hasdirection = oAvlObj.has("direction");
                        if (hasdirection) {
                            mDirection = oAvlObj.getString("direction");
                        }
                        String mSpeed="0";
                        boolean hasSpeed = oAvlObj.has("speed");
                        if (hasSpeed) {
                            mSpeed =oAvlObj.getString("speed");
                        }
                        // The segment id fills both id arguments of Vehicle, and the marker id
                        // passed on below is the same segment id.
                        Vehicle vehicle = new Vehicle(mSegmentId, mSegmentId, mLat, mLng, mSpeed, mDirection,mAdId);
                        if (mSelectedVehicleIdsTemp.contains(mSegmentId)){
                            onGpsLocationReceived(vehicle, mRecordTime, mSegmentId);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds route geometry and stops from the cached polylines plus this stops-with-ETA
     * response. Color and weight maps are replaced, each segment becomes a Route with its points
     * and matching stops, the system is saved with these routes appended, isRoutesRefreshed is
     * set, and the map is reloaded.
     */
    private void processStopsAndETA601SE(String data) {
        try {
            if (data != null && data.length() > 0) {
                // for getting all routes
                String SelectedSystem = preferencesManager.getSelectedSystem(hostActivity);
                TransitSystem system = realmManager.getTransitSystem(SelectedSystem);
                HashMap<String, String> hashMapSystemIdRouteName = new HashMap<>();
                for (Route route : system.getRoutes()) {
                    hashMapSystemIdRouteName.put(route.getRouteId(), route.getRouteName());
                }
                List<Route> systemRoute = new ArrayList<>();
                systemRoute.addAll(system.getRoutes());

                JSONObject jsonObject = new JSONObject(data);
                String status = jsonObject.getString("status");
                JSONArray stopJsonArray = jsonObject.getJSONArray("result");
                if (status.equalsIgnoreCase(getString(R.string.ok))) {
                    if (AppUtils.aRoutePolyLines != null && AppUtils.aRoutePolyLines.length() > 0) {
                        // New maps replace the shared ones, so segments absent from this polyline
                        // set lose their color and weight and are drawn black and 8 px wide.
                        AppUtilsBusTracker.routeColors = new HashMap<>();
                        AppUtilsBusTracker.routeWeight = new HashMap<>();
                        // Process routesJson
                        for (int i = 0; i < AppUtils.aRoutePolyLines.length(); i++) {
                            JSONObject oLine = AppUtils.aRoutePolyLines.getJSONObject(i);
                            String mSystemId = oLine.getString("segment_id");
                            String mSegmentId = oLine.getString("segment_id");
                            JSONArray latLngs = oLine.getJSONArray("polyline_latlng");
                            JSONObject maplineStyle = oLine.getJSONObject("polyline_style");
                            String color = maplineStyle.getString("color");
                            int weight = maplineStyle.getInt("weight");
                            AppUtilsBusTracker.routeColors.put(mSegmentId, color);
                            AppUtilsBusTracker.routeWeight.put(mSegmentId, weight);
                            // line seq
                            ArrayList<RoutePoly> polyList = new ArrayList<>();
                            // Each polyline_latlng element is a two-number array; element 0 and
                            // element 1 are passed to RoutePoly in that order.
                            for (int index = 0; index < latLngs.length(); index++) {
                                JSONArray coordinates = latLngs.getJSONArray(index);
                                RoutePoly rs = new RoutePoly(coordinates.getDouble(0), coordinates.getDouble(1));
                                polyList.add(rs);
                            }

                            String mRouteId = mSystemId;
                            String stopName, etas;
                            Double lat, lng;
                            ArrayList<RouteStop> stops = new ArrayList<>();
                            if (stopJsonArray != null && stopJsonArray.length() > 0) {
                                for (int index = 0; index < stopJsonArray.length(); index++) {
                                    JSONObject stop = stopJsonArray.getJSONObject(index);
                                    String stopRouteId = stop.getString("route_id");
                                    String stopSystemId = stop.getString("segment_id");
                                    // Stops are matched to a polyline by segment_id, ignoring
                                    // case. The route_id of the last matching stop becomes the
                                    // fallback name when the system has no routes to look names up
                                    // from.
                                    if (mSegmentId.equalsIgnoreCase(stopSystemId)) {
                                        stopName = stop.getString("stop_name");
                                        lat = stop.getDouble("lat");
                                        lng = stop.getDouble("lng");
                                        etas = stop.getString("eta");

                                        RouteStop rs = new RouteStop(stopName, lat, lng);
                                        rs.addEta(etas);
                                        stops.add(rs);
                                        mRouteId = stopRouteId;
                                }
                                }
                            }
                            ArrayList<String> timings = new ArrayList<>();
                            String routeName;
                            if (hashMapSystemIdRouteName.size() > 0) {
                                // The name is looked up by segment id in the route-id-to-name map
                                // built above, so it is null when no route has that id.
                                routeName = hashMapSystemIdRouteName.get(mSegmentId);
                            } else {
                                routeName = mRouteId;
                            }
                            Route route = new Route(mSegmentId, routeName, stops, polyList, timings);
                            systemRoute.add(route);
                        }
                        // The new routes are appended to a copy of the existing ones before
                        // saving, so existing entries stay in the list alongside the new ones.
                        realmManager.saveTransitSystem(system, systemRoute);
                        AppUtilsBusTracker.isRoutesRefreshed = true;
                        loadMapAndRoutesNew();
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // Method to process between route_ar_list and route_rp list data
    private void processRouteList601AR(String mResult) {
        try {
            List<RouteInfoResponse> route_info_response = new ArrayList<>();
            if (mResult != null && mResult.length() > 0) {
                JSONObject jsonObject = new JSONObject(mResult);
                String cmd_name = jsonObject.getString("cmd_name");
                String status = jsonObject.getString("status");
                if (status.equalsIgnoreCase(getString(R.string.ok))) {
                    JSONArray resultArray = jsonObject.getJSONArray("result");

                    for (int index = 0; index < resultArray.length(); index++) {
                        JSONObject routeInfo = resultArray.getJSONObject(index);
                        String mSegId = routeInfo.getString("segment_id");
                        String mDescription = routeInfo.getString("description");
                        String mStartTime = routeInfo.getString("start_time");
                        String mEndtime = routeInfo.getString("end_time");
                        String mStopCount = routeInfo.getString("stop_count");
                        String mDriverId = routeInfo.getString("driver_id");
                        String mVehicleId = routeInfo.getString("vehicle_id");

                        RouteInfoResponse rsr = new RouteInfoResponse(mDescription, mSegId, mStartTime, mEndtime, mStopCount, mDriverId, mVehicleId);
                        route_info_response.add(rsr);
                    }
                    // Build a route list using route_list response
                    List<Route> routes = new ArrayList<>();
                    for (RouteInfoResponse rir : route_info_response) {
                        String description, startTime = "", endTime = "";
                        try {
                            // start_time and end_time are minutes converted by convertMinutesToAP.
                            // If either is not an integer, the exception skips the rest of the try
                            // and the unconverted times stay "", giving, for example, "-^14^7^22".
                            startTime = AppUtils.convertMinutesToAP(Integer.parseInt(rir.getStarttime()));
                            endTime = AppUtils.convertMinutesToAP(Integer.parseInt(rir.getEndtime()));
                        }catch (NumberFormatException e){
                            e.printStackTrace();
                        }

                        description = startTime + "-" + endTime + "^" + rir.getStopcount() + "^" + rir.getDriverid() + "^" + rir.getVehicleid();
                        Route r = new Route(rir.getRouteId(), rir.getRouteName(), description);
                        routes.add(r);
                    }

                    String SelectedSystem = preferencesManager.getSelectedSystem(hostActivity);
                    String SelectedSystemType = preferencesManager.getSelectedSystemType(hostActivity);
                    TransitSystem system = new TransitSystem(SelectedSystem, SelectedSystemType, routes);
                    // Stored as a new system holding only these routes, under the selected system
                    // id and type from preferences.
                    realmManager.saveTransitSystem(system);
                    // Both branches request polylines for the toggled ids and load the map
                    // directly when none are toggled; only the first branch also marks routes as
                    // refreshed in that case.
                    if (!AppUtilsBusTracker.isRoutesRefreshed) {
                        List<RouteToggle> routeToggle = realmManager.getToggledRoutes();
                        String routeIds = "";
                        if (routeToggle.size() > 0) {
                            for (int i = 0; i < routeToggle.size(); i++) {
                                RouteToggle route = routeToggle.get(i);
                                routeIds = routeIds + route.getRouteId() + ",";
                                System.out.println(" test :: loadMapAndRoutesNew getPolyAndStops 1");
                            }
                            if (routeIds.length() > 0 && routeIds.contains(",") &&
                                    routeIds.substring(routeIds.length() - 1).equalsIgnoreCase(",")) {
                                routeIds = routeIds.substring(0, routeIds.length() - 1);
                                getPolyLinesAndStopsWithETA(hostActivity, routeIds);
                            }
                        } else {
                            AppUtilsBusTracker.isRoutesRefreshed = true;
                            System.out.println(" test :: loadMapAndRoutesNew 2");
                            loadMapAndRoutesNew();
                        }
                    } else {
                        List<RouteToggle> routeToggle = realmManager.getToggledRoutes();
                        String routeIds = "";
                        if (routeToggle.size() > 0) {
                            for (int i = 0; i < routeToggle.size(); i++) {
                                RouteToggle route = routeToggle.get(i);
                                routeIds = routeIds + route.getRouteId() + ",";
                                System.out.println(" test :: loadMapAndRoutesNew getPolyAndStops 2");
                            }
                            if (routeIds.length() > 0 && routeIds.contains(",") &&
                                    routeIds.substring(routeIds.length() - 1).equalsIgnoreCase(",")) {
                                routeIds = routeIds.substring(0, routeIds.length() - 1);
                                getPolyLinesAndStopsWithETA(hostActivity, routeIds);
                            }
                        } else {
                            System.out.println(" test :: loadMapAndRoutesNew 3");
                            loadMapAndRoutesNew();
                        }
                    }
                } else {
                    AppUtilsBusTracker.showAlertDialog(hostActivity, getString(R.string.could_not_process_request));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps the id list in mRouteIds so the stops request made after the polylines arrive asks for
     * the same routes.
     */
    private void getPolyLinesAndStopsWithETA(Context context, String mImplodedRoutesStr) {
        this.mRouteIds = mImplodedRoutesStr;
        String URString = "GetRoutePolyline?data="+mImplodedRoutesStr;
        AppUtils.executeAsyncTask(new GetRoutePolyline(),URString);
    }

    // for get polylines and stops
    private void processRoutePolyLines601RP(String mResult) {
        try {
            if (mResult != null && mResult.length() > 0) {
                JSONObject jsonObject = new JSONObject(mResult);
                String status = jsonObject.getString("status");
                // "result" is read before the status check, so a response without it throws
                // JSONException and is caught below, even with a non-ok status.
                JSONArray resultArray = jsonObject.getJSONArray("result");

                if (status.equalsIgnoreCase(getString(R.string.ok))) {
                    AppUtils.aRoutePolyLines = resultArray;
                    String IsShowStop=mPreferencesManager.getStringValue(AppUtils.IsShowStop,"");
                    if (IsShowStop!=null && IsShowStop.equalsIgnoreCase("Y")){
                        String URString = "GetAllStopsWithETAForRoute?data="+mRouteIds;
                        AppUtils.executeAsyncTask(new GetAllStopsWithETAForRoute(), URString);
                    }else {
                        processWithoutStopsRoutesAndPolylines("ok");
                    }
                } else {
                    AppUtilsBusTracker.showAlertDialog(hostActivity, getString(R.string.could_not_process_request));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same caching as processRoutePolyLines601RP, then always takes the no-stops path; a non-ok
     * status is dropped without an alert.
     */
    private void processRoutePolyLines601RPINIT(String mResult) {
        try {
            if (mResult != null && mResult.length() > 0) {
                JSONObject jsonObject = new JSONObject(mResult);
                String status = jsonObject.getString("status");
                JSONArray resultArray = jsonObject.getJSONArray("result");

                if (status.equalsIgnoreCase(getString(R.string.ok))) {
                    AppUtils.aRoutePolyLines = resultArray;
                    processWithoutStopsRoutesAndPolylines("ok");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


 /**
  * Applies one vehicle reading to its marker. The first reading for an id creates the detailed
  * marker, stores position and adid and turns the icon to the reported heading. Later readings
  * need a stored position, a marker and a nonzero previous adid; then the snippet shows time and
  * speed, the marker animates to the new point, an address lookup starts and the stored position
  * and adid are replaced.
  */
 public void onGpsLocationReceived(Vehicle vehicle, String recordTime, String markerId) {
     System.out.println("rest re avl :: "+vehicle.getAdid());
        if (vehicle != null && vehicle.getLatitude() != null && vehicle.getLongitude() != null &&
                vehicle.getVehicleId() != null) {
            Double lat = vehicle.getLatitude();
            Double lng = vehicle.getLongitude();
            LatLng mNext = new LatLng(lat, lng);
            // Readings that arrive before initOsmMapView has run are dropped.
            if (isMapLoaded) {
                if (osmMarkers.get(markerId) == null) {
                    mAddMarkerWithDetailsInList(mNext, markerId, recordTime, vehicle.getSpeed());
                    lastLatLngs.put(markerId, mNext);
                    adIdsByVehicle.put(markerId, vehicle.getAdid());
                    printMessage(markerId + " :: rest re MarkerAdded FirstTime ::  NextCords :: " + mNext);
                    if (osmMarkers.get(markerId) != null){
                        // The heading string is parsed as degrees, so a non-numeric heading throws
                        // here.
                        float nextBearing= (float) Double.parseDouble(vehicle.getHeading());
                        rotateMarker(osmMarkers.get(markerId), nextBearing);
                    }
                } else {
                    if (lastLatLngs.get(markerId) == null || osmMarkers.get(markerId) == null) {
                        return;
                    }
                    long previousAdId = 0;
                    long currentAdId = 0;
                    if (adIdsByVehicle.get(markerId) != null) {
                        previousAdId = Long.parseLong(adIdsByVehicle.get(markerId));
                    }
                    currentAdId = Long.parseLong(vehicle.getAdid());
                    // A previous adid of 0, either never stored or stored as "0", returns without
                    // moving the marker or updating the stored values.
                    if (previousAdId == 0){
                        return;
                    }

                    {
                        LatLng mCurrentCoords = lastLatLngs.get(markerId);
                        // The bearing from the stored position to the new one is only logged; the
                        // marker's rotation is changed only on its first reading.
                        float bearingAngle = (float) bearingBetweenLocations(mCurrentCoords, mNext);
                        printMessage(markerId + " ::rest re  CurrentCoords :: " + mCurrentCoords + " :: NextCords :: " + mNext + "   Bearings :: " + bearingAngle+ " currentAdid :: " + currentAdId);

                        Marker currentMarker = osmMarkers.get(markerId);
                        Location l = new Location("gps");
                        l.setLatitude(mNext.latitude);
                        l.setLongitude(mNext.longitude);
                        if (currentMarker != null) {
                            currentMarker.setSnippet("@ " + recordTime + "  |  " + vehicle.getSpeed() + " MPH");
                        }
                        animateOsmMarker(l, currentMarker);
                        AppUtilsBusTracker.executeAsyncTask(new SetCurrentAddressOnMarker(), String.valueOf(mNext.latitude), String.valueOf(mNext.longitude), markerId);

                        // Add Current Lat and Lng in live list
                        if (lastLatLngs.get(markerId) != null) {
                            lastLatLngs.remove(markerId);
                        }
                        lastLatLngs.put(markerId, mNext);
                        if (adIdsByVehicle.get(markerId) != null) {
                            adIdsByVehicle.remove(markerId);
                        }
                        adIdsByVehicle.put(markerId, vehicle.getAdid());
                    }
                }
            }
        }
    }

    private void printMessage(String message) {
        System.out.println(message);
    }

    /**
     * Rotates a marker linearly from its current rotation to toRotation over 5000 ms in 16 ms
     * steps, about 313 frames. At 2500 ms, t = 0.5, so going from 0 to 90 shows 45. A value below
     * -180 is halved before it is set.
     */
    private void rotateMarker(final Marker marker, final float toRotation) {
        if(marker == null || isRotatingMarker) {
            return;
        }
        // The Handler binds to the calling thread's Looper, so this must be called from a thread
        // that has one, such as the main thread.
        final Handler handler = new Handler();
        final long start = SystemClock.uptimeMillis();
        final float startRotation = marker.getRotation();
        final float durationInMs = 5000;
        final Interpolator interpolator = new LinearInterpolator();

        handler.post(new Runnable() {
            @Override
            public void run() {
                // The guard is set on the first frame and cleared when t reaches 1, so later calls
                // are ignored until the running rotation ends.
                isRotatingMarker = true;
                long elapsed = SystemClock.uptimeMillis() - start;
                float t = interpolator.getInterpolation(elapsed / durationInMs);

                float rot = t * toRotation + (1 - t) * startRotation;
                marker.setRotation(-rot > 180 ? rot / 2 : rot);
                if (t < 1.0) {
                    // Post again 16ms later.
                    handler.postDelayed(this, 16);
                } else {
                    isRotatingMarker = false;
                }
            }
        });
    }

    /**
     * Replaces any marker with the same id by a flat, centered bus icon titled with the id and
     * showing "N/A" until an address arrives; the map holds at most one replay marker.
     */
    private void mAddMarkerInList(LatLng mLatLng, String markerId) {
        if (osmMarkers != null && osmMarkers.size() > 0 && osmMarkers.get(markerId) != null) {
            OsmMap.getOverlayManager().remove(osmMarkers.get(markerId));
            OsmMap.invalidate();
            osmMarkers.remove(markerId);
        }
        GeoPoint latLng = new GeoPoint(mLatLng.latitude,mLatLng.longitude);
        Marker startMarker = new Marker(OsmMap);
        startMarker.setPosition(latLng);
        startMarker.setIcon(getResources().getDrawable(R.drawable.bus_green_marker));
        startMarker.setTitle(markerId);
        startMarker.setSnippet("N/A");
        startMarker.setAnchor(0.5f,0.5f);
        startMarker.setInfoWindowAnchor(0f,0f);
        startMarker.setFlat(true);
        OsmMap.getOverlayManager().add(startMarker);
        osmMarkers.put(markerId, startMarker);
    }

    /**
     * Replaces any marker with the same id by a 48 px circle filled with the route's color, or
     * black when the route or its color is unknown. It is titled "name (id)" when the route name
     * is found in Realm, and the snippet shows record time and speed.
     */
    private void mAddMarkerWithDetailsInList(LatLng mLatLng, String markerId, String recordTime, String speed) {
        if (osmMarkers != null && osmMarkers.size() > 0 && osmMarkers.get(markerId) != null) {
            OsmMap.getOverlayManager().remove(osmMarkers.get(markerId));
            OsmMap.invalidate();
            osmMarkers.remove(markerId);
        }
        String shortName = "";
        String routeId = "";
        try {
            // A failed lookup leaves the name and route id empty, so the title is just the id and
            // the fill falls back to black.
            Route route = realmManager.getRoute(markerId);
            shortName = route.getRouteName();
            routeId = route.getRouteId();
        }catch (Exception e){
            e.printStackTrace();
        }

        GeoPoint latLng = new GeoPoint(mLatLng.latitude, mLatLng.longitude);
        Marker startMarker = new Marker(OsmMap);
        startMarker.setPosition(latLng);

        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.OVAL);
        shape.setCornerRadii(new float[]{20, 20, 20, 20, 20, 20, 20, 20});
        shape.setColor(AppUtilsBusTracker.routeColors.containsKey(routeId) ? Color.parseColor(AppUtilsBusTracker.routeColors.get(routeId)) : getResources().getColor(R.color.black));
        shape.setSize(48, 48);

        // random stroke color around the marker circle
        Random rand = new Random();
        // A new random stroke color is chosen each time a marker is created, so a marker recreated
        // for the same id gets a different outline.
        int r = rand.nextInt(256);
        int g = rand.nextInt(256);
        int b = rand.nextInt(256);
        shape.setStroke(5, Color.argb(255,r,g,b));
        startMarker.setIcon(shape);

        if (shortName.length() > 0) {
            startMarker.setTitle(shortName + " (" + markerId + ")");
        } else {
            startMarker.setTitle(markerId);
        }
        // snippet shows record time and speed
        startMarker.setSnippet("@ " + recordTime + "  |  " + speed + " MPH");
        startMarker.setAnchor(0.5f,0.5f);
        startMarker.setInfoWindowAnchor(0f,0f);
        startMarker.setFlat(true);
        OsmMap.getOverlayManager().add(startMarker);
        osmMarkers.put(markerId, startMarker);
    }

}
