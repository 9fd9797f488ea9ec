/*
 * Shows one booked trip and, for a trip running today, tracks its driver on an osmdroid map.
 * onCreateView takes a TripItem from the arguments, copies its driver ids into shared AppUtils
 * fields, draws the planned pickup-to-dropoff route through the Google Directions service and
 * fills the detail views, which also sends a "15DD" driver-info request. The 15DD reply stores the
 * pick and drop times and ETAs and may start a repeating GPS poll. Poll replies reach
 * processData_601SD through onRequestSuccessful or the 601S task; it places or animates the
 * vehicle marker and redraws the live route toward pickup or dropoff. A payment chain runs from a
 * client-token reply to the Braintree drop-in screen, then a funds transfer (8FT) and a payment
 * record (8PA), while rating (7RF) and complaint requests report back through dialogs. The GPS
 * poll and ETA loop are cancelled in onPause and onDestroy, and isDetached lets map callbacks skip
 * drawing once the view is gone.
 */
package com.renrelio.hybrid.futuretrips;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.transition.Slide;
import android.transition.Transition;
import android.transition.TransitionManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatRatingBar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.akexorcist.googledirection.DirectionCallback;
import com.akexorcist.googledirection.GoogleDirection;
import com.akexorcist.googledirection.model.Direction;
import com.akexorcist.googledirection.model.Leg;
import com.akexorcist.googledirection.model.Route;
import com.akexorcist.googledirection.model.Step;
import com.akexorcist.googledirection.util.DirectionConverter;
import com.braintreepayments.api.dropin.DropInRequest;
import com.braintreepayments.api.dropin.DropInResult;
import com.braintreepayments.api.models.GooglePaymentRequest;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.wallet.TransactionInfo;
import com.google.android.gms.wallet.WalletConstants;
import com.google.gson.Gson;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.renrelio.hybrid.Api.WebApiCallback;
import com.renrelio.hybrid.Api.WebApiLookup;
import com.renrelio.hybrid.BaseActivity;
import com.renrelio.hybrid.BaseFragment;
import com.renrelio.hybrid.Connection_Universal;
import com.renrelio.hybrid.HomeScreen;
import com.renrelio.hybrid.R;
import com.renrelio.hybrid.SendFeedbackDialog;
import com.renrelio.hybrid.bookride.tasks.GetClientTokenForBrainTree_8CT;
import com.renrelio.hybrid.bookride.tasks.ProcessPayment_8PA;
import com.renrelio.hybrid.bookride.tasks.TransferFunds_8FT;
import com.renrelio.hybrid.customwidgets.ProgressDialog;
import com.renrelio.hybrid.drivertracking.GetDriverGps_601SD;
import com.renrelio.hybrid.drivertracking.model.Vehicle;
import com.renrelio.hybrid.drivertracking.response.GpsDataResponse;
import com.renrelio.hybrid.drivertracking.response.VehicleGpsDataResponse;
import com.renrelio.hybrid.futuretrips.objects.TripItem;
import com.renrelio.hybrid.heartbeat.PlaceAddress;
import com.renrelio.hybrid.utils.AppUtils;
import com.renrelio.hybrid.utils.LogHelper;
import com.renrelio.hybrid.utils.OSMarkerAnimation;
import com.renrelio.hybrid.utils.PreferencesManager;
import com.renrelio.hybrid.utils.RenreLioLogger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.FormBody;

import org.json.JSONObject;
import org.osmdroid.api.IMapController;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.util.BoundingBox;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Polyline;
import org.osmdroid.views.overlay.ScaleBarOverlay;
import org.osmdroid.views.overlay.compass.CompassOverlay;
import org.osmdroid.views.overlay.compass.InternalCompassOrientationProvider;
import org.osmdroid.views.overlay.gestures.RotationGestureOverlay;
import org.osmdroid.views.overlay.infowindow.BasicInfoWindow;

/**
 * Implements WebApiCallback so that replies from Connection_Universal and WebApiLookup reach
 * onRequestSuccessful, which dispatches on the request id. Part of the shared state (duration, the
 * driver maps, mTripPickTime, isRydeLogTrip) is declared near the end of the class, not with the
 * fields at the top.
 */
public class FutureTripDetailNew extends BaseFragment implements WebApiCallback {

    /**
     * Route of the most recent successful directions reply, from either the planned route or the
     * live route. reCenterMap fits the map to it, so it stays null until a directions reply
     * succeeds; reCenterMap reads it inside a try block.
     */
    ArrayList<GeoPoint> routePoints;
    /**
     * Request code for the Braintree drop-in activity; onActivityResult acts only on results
     * carrying this code.
     */
    public static int REQUEST_CODE = 301;
    /**
     * Views bound by ButterKnife.bind in onCreateView; they are null before that call, so nothing
     * may touch them earlier.
     */
    @BindView(R.id.tvComplaint) TextView tvComplaint;
    @BindView(R.id.tv_Additional_Information_Value) TextView tvAdditionalInformationValue;
    @BindView(R.id.btn_Additional_Information_Label) Button btnAdditionalInformationLabel;
    @BindView(R.id.ll_special_instruction) LinearLayout ll_special_instruction;
    @BindView(R.id.tvFare) TextView tvFare;
    @BindView(R.id.tvDriverName) TextView tvDriverName;
    @BindView(R.id.ratingBar) AppCompatRatingBar ratingBar;
    @BindView(R.id.rlRating) RelativeLayout rlRating;
    @BindView(R.id.tvTravelDate) TextView tvTravelDate;
    @BindView(R.id.tvProviderName) TextView tvProviderName;
    @BindView(R.id.ibQRCode) ImageButton ibQRCode;
    @BindView(R.id.ibReCenterMap) ImageButton ibReCenterMap;
    @BindView(R.id.btPayNow) Button btPayNow;
    @BindView(R.id.ivBookTripOnCall) CircularImageView ivBookTripOnCall;
    /**
     * Looked up by id in onCreateView, not bound by ButterKnife; mapController is taken from it in
     * initOsmMapView, so both exist only after onCreateView has run.
     */
    MapView mapView;
    IMapController mapController;
    /**
     * Latest GPS record built by processData_601SD. It is kept between polls, so a reply whose
     * list is empty sets nothing and the previous record is drawn again.
     */
    Vehicle vehicle;
    /**
     * pickupPolyline holds the planned pickup-to-dropoff line drawn by
     * getDirectionsFromPickupToDropUp; dropoffPolyline holds the live line from the vehicle,
     * replaced on every live-route reply.
     */
    Polyline pickupPolyline, dropoffPolyline;
    /**
     * Pickup and dropoff markers created with the planned route; process15DD updates their ETA
     * snippets only if they already exist, otherwise the ETAs are applied when the markers are
     * created.
     */
    private Marker startMarker, destMarker;
    private BaseActivity mActivity;
    private PreferencesManager mPreferencesManager;
    private WebApiLookup mWebApiLookup;
    /**
     * mCategory is not read in the code shown.
     */
    private String mCategory ;
    /**
     * Trip under display, taken from the "tripItem" argument; nearly every method reads it without
     * a null check, so the argument is required.
     */
    private TripItem mTripItem;
    private String mComments;
    /**
     * mRating and mComments hold the values sent by setRating until the 7RF reply confirms them
     * and process7RF applies them to the trip and the rating bar.
     */
    private int mRating;
    private LogHelper mLogHelper;
    private OSMarkerAnimation markerAnimation;
    /**
     * Raw lines of the simulation asset, filled by getLatLongList only in simulation builds.
     */
    private List<String> mLatLongList1;
    /**
     * Both hold "lat,lng" text from the trip; every reader splits on the comma and parses two
     * doubles, giving up when either part fails.
     */
    String pickupLatLng;
    String dropoffLatLng;
    /**
     * Fixed simulation path of 22 points built in animateMarkerTest and stepped through by
     * devRunnable.
     */
    List<GeoPoint> simulationPoints ;
    String driverId = "" ;
    String driverNameLabel = "" ;
    ArrayList<LatLng> simulationLatLngs = new ArrayList<>();

    CompassOverlay compassOverlay;
    /**
     * Field delimiter used inside request parameters; it is the same value as AppUtils.char14.
     */
    String separator = AppUtils.char14 ;
    private String rcNull = AppUtils.rc_null ;
    /**
     * Static, so it is shared by every instance of this fragment; onDestroy dismisses whatever
     * dialog it holds.
     */
    public static ProgressDialog mProgressDialog;
    /**
     * Info window of the most recently placed vehicle marker; SetCurrentAddressOnMarkerNew fills
     * it once the address lookup returns.
     */
    MyInfoWindow infoWindow;
    String additionalInformation = "";
    /**
     * ETA texts from the 15DD reply after convertMillisecondsToTime. A marker shows one only when
     * it is non-empty, not "0" and not rc_null.
     */
    String startEta = "" ;
    String destinationEta = "" ;
    /**
     * Device position read in initOsmMapView; both values zero mean no position is known, which
     * selects a default map center.
     */
    double currentLat = 0 ;
    double currentLng = 0;
    /**
     * Index into simulationPoints, reset in onResume; devRunnable stops after index 22, the size
     * of the list.
     */
    int simulationIndex = 0 ;
    /**
     * Counts etaRunnable runs: runs 1 and 2 repost after 60 s and run 3 stops the loop, so one
     * start gives three runs. onResume resets it.
     */
    int etaRequestCount = 0 ;

    /**
     * Counts vehicle-less GPS replies received before any track id is stored. Starting at 1, the
     * first three such replies raise it to 4, and the fourth sees 4, shows the can't-track message
     * and stops both polls.
     */
    int gpsRetryCount = 1 ;

    /**
     * The bundle must carry a Serializable TripItem under "tripItem", since onCreateView and
     * findView dereference it.
     */
    public static FutureTripDetailNew newInstance(Bundle bundle) {
        FutureTripDetailNew f = new FutureTripDetailNew();
        f.setArguments(bundle);
        return f;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the fragment manager attaches the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_futuredetails_new, null);
        if (getArguments() != null) {
            mTripItem = (TripItem) getArguments().getSerializable("tripItem");
        }
        // Binding must come after inflation and before findView, which writes into the bound
        // views.
        ButterKnife.bind(this, view);

        setRequireActionBar(true);
        // Points the shared lookup's callback at this fragment so its replies come back to
        // onRequestSuccessful.
        mWebApiLookup = WebApiLookup.getInstance();
        mWebApiLookup.setWebApiCallback(this);

        // Assumes the host activity is a BaseActivity; another host makes the cast throw
        // ClassCastException.
        mActivity = (BaseActivity)getActivity();
        mPreferencesManager = PreferencesManager.getInstance(mActivity);
        mLogHelper = LogHelper.getInstance(mActivity);
        mapView = (MapView)view.findViewById(R.id.osmMap);

        // A RydeLog trip id other than empty or rc_null sets the service id to getEstOperId(),
        // which later selects the 601S REST call. Otherwise the service id is rc_null and the
        // GPS poll uses GetDriverGps_601SD. These AppUtils fields are static and shared with any
        // other reader.
        if (mTripItem.getRydelogTripId() != null && mTripItem.getRydelogTripId().length() >0 && !mTripItem.getRydelogTripId().equalsIgnoreCase("" + AppUtils.rc_null) ){
            AppUtils.driverTrackingSupplirId = mTripItem.getDriverSupplierId() ;
            AppUtils.driverTrackingDriverId = mTripItem.getDriverId() ;
            AppUtils.driverTrackingServiceId = mTripItem.getEstOperId() ;
            // This field is what process15DD and DriverInfoRunnable read; the locals of the same
            // name in findView do not change it.
            isRydeLogTrip = true ;
        } else {
            AppUtils.driverTrackingSupplirId = mTripItem.getDriverSupplierId() ;
            AppUtils.driverTrackingDriverId = mTripItem.getDriverId() ;
            AppUtils.driverTrackingServiceId = AppUtils.rc_null ;
        }

        // pickupLatLng and dropoffLatLng must be set before initOsmMapView, which draws the
        // planned route from them.
        if (getArguments() != null){
            pickupLatLng = mTripItem.getPuLatLng();
            dropoffLatLng = mTripItem.getDoLatLng();
        }

        // Sets up the map, draws the planned route and finally sets isMapLoaded, which
        // processData_601SD checks before drawing any vehicle.
        initOsmMapView();

        // Fills the views and, when a driver or RydeLog id is known, sends the first 15DD request.
        findView(view);


        return view;
    }

    /**
     * Replaced by a new GetDriverGps_601SD on every poll.
     */
    GetDriverGps_601SD gpsRequest = null;
    /**
     * Volatile because it is set on the worker thread of getVehicleGps and read on the main thread
     * in onResume, which restarts the poll only after a first request has been made.
     */
    private volatile boolean isGpsPollStarted = false;

    /**
     * Makes the first GPS request on a worker thread and then schedules runnable for later polls.
     * The backend is chosen by driverTrackingServiceId: rc_null selects GetDriverGps_601SD, any
     * other value the 601S REST task. Nothing is sent in simulation builds or without a usable
     * driver id.
     */
    private void getVehicleGps() {
        Thread thread  = new Thread(){
            public void run(){
                if (!getResources().getBoolean(R.bool.isSimulation)){
                    if (AppUtils.driverTrackingDriverId != null && AppUtils.driverTrackingDriverId.length() >0 && !AppUtils.driverTrackingDriverId.equalsIgnoreCase("" + AppUtils.rc_null)){
                        if(AppUtils.driverTrackingServiceId.equalsIgnoreCase("" + AppUtils.rc_null)) {
                            // First 601SD parameter: lower-cased supplier id, lower-cased driver
                            // id, "0" as the track id and today's date, joined by char14. Later
                            // polls put the last stored adid in place of "0".
                            String driverTrackingParam = AppUtils.driverTrackingSupplirId.toLowerCase() + AppUtils.char14 + AppUtils.driverTrackingDriverId.toLowerCase() + AppUtils.char14 + "0" + AppUtils.char14 + AppUtils.today() ;
                            driverTrackingParam = driverTrackingParam.trim();
                            gpsRequest = new GetDriverGps_601SD(mActivity);
                            gpsRequest.requestData(driverTrackingParam);
                        } else {
                            // 601S parameter: driver id, the date from todayOracle and "0", joined
                            // by the separator; unlike 601SD it carries no supplier id and a
                            // different date format.
                            String Qtip_601smessagews_param =
                                    AppUtils.driverTrackingDriverId
                                            + "" + separator + AppUtils.todayOracle() + "" +
                                            separator + "0";
                            AppUtils.executeAsyncTask(new GetDriverGpsData601S(), new String[]{Qtip_601smessagews_param});

                        }

                        // Removing before posting keeps a single pending poll even if this method
                        // is called again.
                        isGpsPollStarted = true;
                        handler.removeCallbacks(runnable);
                        handler.postDelayed(runnable, duration);
                    }
                }
            }
        };

        thread.start();

    }
    /**
     * Re-sends 15DD every driverInfoDuration (60 s) once posted; process15DD and the GPS retry
     * limit remove it.
     */
    public Handler DriverInfoHandler = new Handler();
    public Runnable DriverInfoRunnable = new Runnable() {
        @Override
        public void run() {


            // Uses the isRydeLogTrip field, so the RydeLog trip id goes into the request when
            // onCreateView found one.
            getRLDriverInfo(isRydeLogTrip);

            DriverInfoHandler.removeCallbacks(DriverInfoRunnable);
            DriverInfoHandler.postDelayed(DriverInfoRunnable, driverInfoDuration);
        }
    };

    public Handler handler = new Handler();
    /**
     * Each poll sends the last adid stored for the driver in driverAdIds, or "0" when none is
     * stored yet, then reposts itself after duration ms.
     */
    public Runnable runnable = new Runnable() {
        @Override
        public void run() {

            String driverActiveTrack = driverAdIds.get(AppUtils.driverTrackingDriverId );
            if (driverActiveTrack == null ){
                driverActiveTrack = "0" ;
            }

            if(AppUtils.driverTrackingServiceId.equalsIgnoreCase("" + AppUtils.rc_null)) {

                // Example: supplier "S1", driver "D7" and a stored adid "42" give s1, d7, 42 and
                // today's date joined by the separator, trimmed.
                String driverTrackingParam = (AppUtils.driverTrackingSupplirId.toLowerCase() + "" + separator + AppUtils.driverTrackingDriverId.toLowerCase() + "" + separator + driverActiveTrack + "" + separator + AppUtils.today()).trim();
                gpsRequest = new GetDriverGps_601SD(mActivity);
                gpsRequest.requestData(driverTrackingParam);

            } else {

                String Qtip_601smessagews_param =
                        AppUtils.driverTrackingDriverId
                                + "" + separator + AppUtils.todayOracle() + "" +
                                separator + "" + driverActiveTrack;
                AppUtils.executeAsyncTask(new GetDriverGpsData601S(), new String[]{Qtip_601smessagews_param});

            }


            // duration comes from the TrackerAvlDataFrequency preference in seconds times 1000, so
            // "10" gives a 10000 ms interval; it is 5000 when the preference is empty.
            handler.removeCallbacks(runnable);
            handler.postDelayed(runnable, duration);
        }
    };

    /**
     * Fills every detail view from mTripItem: travel date, fare and payment state, provider,
     * notes, driver and rating. It also wires the call, rating and complaint clicks and sends 15DD
     * when a driver id or RydeLog id is present. The later payment and cancellation checks
     * overwrite tvFare, so their order decides the final text.
     */
    private void findView(View view) {

        // Trip ids containing "R" are recurring trips; their SoDetails must hold "start,end|..."
        // and the date line shows both dates. Example: "d1,d2|x" shows
        // convertDateToDMMM(d1)-convertDateToDMMM(d2). A value without "|" or "," throws here.
        if (mTripItem.getTripId().contains("R")) {
            String[] temp = mTripItem.getSoDetails().split("\\|");
            String temp1 = temp[0];
            String temp2 = temp[1];
            String[] temp3 = temp1.split(",");
            temp1 = temp3[0];
            temp2 = temp3[1];
            tvTravelDate.setText(AppUtils.convertDateToDMMM(temp1) + "-" + AppUtils.convertDateToDMMM(temp2));
        }
        else {
            tvTravelDate.setText(AppUtils.convertDateToEMMM(mTripItem.getTravelDate()));
        }
        tvFare.setText(getString(R.string.trip_fare) + mTripItem.getTripFare());

        // Client type "PT1" shows the operator id instead of the provider name; further down the
        // same type hides the fare, rating and complaint views.
        if (mPreferencesManager.getStringValue(AppUtils.ClientType, "").equalsIgnoreCase("PT1")){
            tvProviderName.setText(mTripItem.getOperId());
        } else {
            tvProviderName.setText(mTripItem.getProviderName());
        }


        // Notes are formatted only when present and not rc_null; otherwise additionalInformation
        // stays empty and the no-instructions text is shown.
        if (mTripItem.getNotes() != null && mTripItem.getNotes().length() > 0 && !mTripItem.getNotes().equalsIgnoreCase(AppUtils.rc_null) ){
            additionalInformation = processAdditionalNotes(mTripItem.getNotes()) ;
        }

        // With mobility codes enabled, the preference list holds "name^code" entries joined by
        // commas, and each trip code is matched against them.
        if (mPreferencesManager.getStringValue(AppUtils.IsRydelogMobilityRequired, "").equalsIgnoreCase("Y")) {
            String rydelogMobilityCode = mTripItem.getRydelogMobilityCode();
            String msMobilityItems = mPreferencesManager.getStringValue(AppUtils.RydelogMobilityCodeWithName, "");
            String[] msLMobilityItems = msMobilityItems.split(",");
            String mobilityNames = "";
            if (rydelogMobilityCode != null && rydelogMobilityCode.length() > 0 && !rydelogMobilityCode.equalsIgnoreCase(AppUtils.rc_null)) {
                String[] mobItemValue = rydelogMobilityCode.split(",");

                // Map each mobility code to its display name ("name^code" entries)
                for (String strmobItem : mobItemValue) {
                    for (String mobItem : msLMobilityItems) {
                        // The match is by substring and the first hit wins. Example: codes "W"
                        // with list "Walker^W,Wheelchair^WC" gives "Walker", because "Walker^W" is
                        // checked first and contains "W".
                        if (mobItem.contains(strmobItem)) {
                            if (mobilityNames.length() <= 0) {
                                mobilityNames = mobItem.split("\\^")[0];
                            } else {
                                mobilityNames = mobilityNames + ", " + mobItem.split("\\^")[0];
                            }
                            break;
                        }
                    }
                }

                // Appended after the notes as a bold HTML label, since additionalInformation is
                // later rendered as HTML.
                if (mobilityNames != null && mobilityNames.length() > 0) {
                    additionalInformation = additionalInformation + "\n<b>" + getString(R.string.txt_Mobility) + "</b> " + mobilityNames;
                }
            }
        } else {
            // Without mobility codes, the trip's own mobility text is appended as given.
            String mobility = mTripItem.getMobilities();
            if (mobility != null && mobility.length() > 0 && !mobility.equalsIgnoreCase(AppUtils.rc_null)) {
                additionalInformation = additionalInformation + "\n<b>" + getString(R.string.txt_Mobility) + "</b> " + mobility;
            }
        }

        String rydelogTripId = mTripItem.getRydelogTripId();

        // A driver id of "..." counts as no driver. With a name, only its first word is shown;
        // example: "Ann Lee" shows "Ann". Without a name the id is shown.
        if(mTripItem.getDriverId()!=null && mTripItem.getDriverId().length()>0 && !mTripItem.getDriverId().equalsIgnoreCase("..." )) {
            if (mTripItem.getDriverName()!=null && mTripItem.getDriverName().length()>0 && mTripItem.getDriverId().length()>0){

                String driverName = mTripItem.getDriverName();
                if (driverName.length()>0){
                    if (driverName.contains(" ")){
                        driverName = driverName.split(" ")[0];
                    }
                    tvDriverName.setText(driverName);
                }
            }else {
                tvDriverName.setText(mTripItem.getDriverId());
            }

            // Local flag that picks the RydeLog id for this request only; it does not change the
            // isRydeLogTrip field.
            boolean isRydeLogTrip = false ;
            if(rydelogTripId!=null && rydelogTripId.length()>0 && !rydelogTripId.equalsIgnoreCase("" + AppUtils.rc_null) ){
                isRydeLogTrip = true ;


            }

            getRLDriverInfo(isRydeLogTrip);

        } else {
            // Providers whose name contains either of the two names checked here show the driver
            // when an id is present and always ask for driver info.
            if (mTripItem.getProviderName()!= null && (mTripItem.getProviderName().contains("Lyft") || mTripItem.getProviderName().contains("Uber"))) {

                if (mTripItem.getDriverId() != null && mTripItem.getDriverId().length() > 0 && !mTripItem.getDriverId().equalsIgnoreCase("" + AppUtils.rc_null)) {
                    String driverName = mTripItem.getDriverName();
                    if (driverName.length()>0){
                        if (driverName.contains(" ")){
                            driverName = driverName.split(" ")[0];
                        }
                        tvDriverName.setText(driverName);
                    } else {
                        tvDriverName.setText(mTripItem.getDriverId());
                    }
                } else {
                    tvDriverName.setText(getString(R.string.driver_not_assign));
                }

                boolean isRydeLogTrip = false ;
                if(rydelogTripId!=null && rydelogTripId.length()>0 && !rydelogTripId.equalsIgnoreCase("" + AppUtils.rc_null) ){
                    isRydeLogTrip = true ;
                }

                getRLDriverInfo(isRydeLogTrip);
            } else {
                // With no usable driver id, a RydeLog trip still asks 15DD for its driver; on the
                // travel day the driver line and rating area are made visible.
                if (rydelogTripId != null && rydelogTripId.length() > 0 && !rydelogTripId.equalsIgnoreCase("" + AppUtils.rc_null)) {

                    if (AppUtils.isToday(mTripItem.getTravelDate())){
                        tvDriverName.setText(getString(R.string.driver_not_assign));
                        tvDriverName.setVisibility(View.VISIBLE);
                        rlRating.setVisibility(View.VISIBLE);
                    } else {
                        tvDriverName.setText(getString(R.string.driver_not_assign));
                    }
                    getRLDriverInfo(true);
                } else {
                    tvDriverName.setText(getString(R.string.driver_not_assign));
                }
            }
        }


        // The call button is shown only when an operator phone exists and is not "...".
        if(mTripItem.getOperatorPhone()!=null && !mTripItem.getOperatorPhone().equalsIgnoreCase("...")){
            ivBookTripOnCall.setVisibility(View.VISIBLE);
        }else{
            ivBookTripOnCall.setVisibility(View.GONE);
        }

        ivBookTripOnCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL opens the dialer with the number filled in and places no call, so no
                // call permission is needed.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mTripItem.getOperatorPhone()));
                mActivity.startActivity(intent);
            }
        });

        // Starts as unpaid; becomes pay-on-board when PayUpFront is "n", paid when a positive fare
        // has been collected, and cancelled for disposition "C".
        String paymentStatus = "" + getString(R.string.txt_UNPAID) ;
        if (mPreferencesManager.getStringValue(AppUtils.ClientType, "").equalsIgnoreCase("PT1")) {
            tvFare.setText("");
            tvFare.setVisibility(View.GONE);
        } else {
            // PayUpFront must be non-null here, as it is dereferenced directly.
            if (mTripItem.getPayUpFront().equalsIgnoreCase("n")){
                paymentStatus  = "" + getString(R.string.txt_Pay_on_Board) ;
                tvFare.setText(paymentStatus + "\n" + getString(R.string.trip_fare) + mTripItem.getTripFare());
            }
        }


        if (mPreferencesManager.getStringValue(AppUtils.ClientType, "").equalsIgnoreCase("PT1")) {
            rlRating.setVisibility(View.GONE);
            tvComplaint.setVisibility(View.GONE);
        } else {
            // A non-null collected fare must parse as a number; Double.parseDouble throws on other
            // text and nothing here catches it.
            if (mTripItem.getCollectedFare() != null && Double.parseDouble(mTripItem.getCollectedFare()) > 0){
                paymentStatus  = "" + getString(R.string.txt_PAID) ;
            }

            if(mTripItem.getPayUpFront().equalsIgnoreCase("Y")){
                String paymentLabel = getString(R.string.txt_pay_later);

                // Prepaid trips with an operator and disposition "t" have three cases: online
                // payment with nothing collected shows Pay Now; online payment with a collected
                // fare shows that amount and the QR button; otherwise the label depends on the
                // provider name. Trips with only an estimated operator show the status and fare.
                if(mTripItem.getOperId() != null && !mTripItem.getOperId().equalsIgnoreCase("" + AppUtils.rc_null) && mTripItem.getDisposition().equalsIgnoreCase("t")){
                    if(mTripItem.getPayUpFront().equalsIgnoreCase("y") ){
                        if(mTripItem.getOperOnlinePayment().equalsIgnoreCase("y") && (mTripItem.getCollectedFare() == null || Double.parseDouble(mTripItem.getCollectedFare()) <= 0)){
                            btPayNow.setVisibility(View.VISIBLE);
                            ibQRCode.setVisibility(View.GONE);
                            tvFare.setText(getString(R.string.trip_fare) + mTripItem.getTripFare());
                        }else if(mTripItem.getOperOnlinePayment().equalsIgnoreCase("y") && Double.parseDouble(mTripItem.getCollectedFare()) > 0){
                            tvFare.setText(getString(R.string.trip_fare) + mTripItem.getCollectedFare());
                            ibQRCode.setVisibility(View.VISIBLE);
                        }else{
                            if(!mTripItem.getProviderName().contains("Uber")){
                                ibQRCode.setVisibility(View.GONE);
                                tvFare.setText(paymentLabel + "\n" + getString(R.string.trip_fare) + mTripItem.getTripFare());
                            }else{
                                ibQRCode.setVisibility(View.VISIBLE);
                                tvFare.setText("" + "\n" + getString(R.string.trip_fare) + mTripItem.getTripFare());
                            }

                        }
                    }
                }else if(mTripItem.getEstOperId() != null  && !mTripItem.getEstOperId().equalsIgnoreCase("" + AppUtils.rc_null) && mTripItem.getDisposition().equalsIgnoreCase("t")){
                    ibQRCode.setVisibility(View.GONE);
                    tvFare.setText(paymentStatus + "\n" + getString(R.string.trip_fare) +mTripItem.getTripFare());
                }
            }
        }
        // These come after the payment block so recurring and cancelled trips hide the QR button
        // whatever was set above; the cancelled text also replaces the fare line.
        if(mTripItem.getTripId().contains("R")){
            ibQRCode.setVisibility(View.GONE);
        }
        if(mTripItem.getDisposition().equalsIgnoreCase("C")){
            ibQRCode.setVisibility(View.GONE);
            paymentStatus = getString(R.string.txt_cancelado);
            tvFare.setText(paymentStatus + "\n" + getString(R.string.trip_fare) + mTripItem.getTripFare());
        }
        // A rating that is not an integer is logged and the bar keeps its current value.
        try {
            if (mTripItem.getRating() != null) {
                ratingBar.setRating(Integer.parseInt(mTripItem.getRating()));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Opens the feedback dialog with the trip id, rating and previous feedback joined by the
        // separator. With several "<br>" parts, the last part containing "Consumer Feedback" is
        // kept, or nothing; a single part is kept whole. Example: "Notes: x<br>Consumer Feedback:
        // good" gives " good". Empty or placeholder feedback shows "...".
        rlRating.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String existingNote = mTripItem.getNotes();
                String textToDisplay = null;

                if (existingNote != null) {
                    String[] arrayPart = existingNote.split("<br>");
                    if (arrayPart.length > 1) {
                        existingNote = "";
                        for(int i=0; i < arrayPart.length; i++)
                        {
                            if (arrayPart[i].contains("Consumer Feedback")){
                                existingNote = arrayPart[i];
                            }

                        }

                    }
                }

                if (existingNote != null && existingNote.length() > 0 && !existingNote.equalsIgnoreCase("Consumer Feedback: ...")) {
                    textToDisplay = existingNote.replace("Consumer Feedback:","");
                } else {
                    textToDisplay = "...";
                }

                String displayList = mTripItem.getTripId() + separator + mTripItem.getRating() + separator + textToDisplay;
                new SendFeedbackDialog(mActivity).getDialog(displayList);
            }
        });

        // complaint
        tvComplaint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new SendComplaintDialog(mActivity).getDialog(mTripItem);
            }
        });


        tvAdditionalInformationValue.setText(additionalInformation);
        // Shows the built notes, or the no-special-instructions text when nothing was collected.
        tvAdditionalInformationValue.setText(additionalInformation.length() > 0 ? additionalInformation: "" + getString(R.string.txt_No_Special_Instructions));

        mWebApiLookup = WebApiLookup.getInstance();
        mWebApiLookup.setWebApiCallback(this);

        mLatLongList1 = new ArrayList<>();
        // Only simulation builds read the GPS asset file.
        if (getResources().getBoolean(R.bool.isSimulation)){
            getLatLongList();
        }

        mActivity.setPageTitle("Driver Tracking");
        mActivity.mSearchView.setVisibility(View.GONE);

        // Copies the shared tracking id as it stands now; later changes to
        // AppUtils.driverTrackingDriverId do not update it.
        driverId = AppUtils.driverTrackingDriverId ;
        driverNameLabel = "N/A" ;

    }

    /**
     * Sends 15DD with travel date, trip id, driver supplier id and community joined by char14. A
     * RydeLog trip sends its RydeLog id, falling back to the trip id when that reads "NULL". The
     * reply comes back to onRequestSuccessful and then process15DD. The supplier id must be
     * non-null, since its length is read.
     */
    private void getRLDriverInfo(boolean isRydeLogTrip) {
        String travelDate = mTripItem.getTravelDate();
        String tripId = mTripItem.getTripId();
        if (isRydeLogTrip) {
            tripId = mTripItem.getRydelogTripId();
        }
        if (tripId.length() > 0 && tripId.equalsIgnoreCase("NULL")) {
            tripId = mTripItem.getTripId();
        }
        String driverSupplierId = mTripItem.getDriverSupplierId();
        String community = mTripItem.getCommunity();
        driverSupplierId.length();
        String param = travelDate + AppUtils.char14 + tripId + AppUtils.char14 + driverSupplierId + AppUtils.char14 + community;
        new Connection_Universal(mActivity, this, false, AppUtils.WebURI.wsURI_QTIP).execute("15DD", param);
    }

    /**
     * Asks GetClientTokenForBrainTree_8CT for a client token with the stored token id; process8CT
     * turns a token reply into the drop-in screen.
     */
    private void getBrainTreeToken() {
        String tokenId = mPreferencesManager.getStringValue(AppUtils.BRAINTREETOCKENID, "");
        new GetClientTokenForBrainTree_8CT(mActivity).requestData(tokenId, true);
    }

    /**
     * Turns "Label: value" entries separated by "<br>" into HTML lines with a bold label and known
     * English labels replaced by localized strings. RydeLog trip-id entries are kept only when
     * their value lacks rc_null; other entries need a value other than empty, "..." or "...
     * (TEST)" and a label other than "Consumer RideId". An entry ending in ":" has no second
     * piece, throws inside the try and is skipped.
     */
    private String processAdditionalNotes( String strNotes ){
        String returnResult= "";
        String[] arry = strNotes.split("<br>");
        for (String tempstr : arry) {
            if (tempstr != null){
                try {
                    if (tempstr.length() >0 && tempstr.contains(":") ){
                        // Only the text between the first and second colon counts as the value, so
                        // "Time: 10:30" gives the value "10".
                        String[] noteArry =  tempstr.split(":");
                        String noteValue = noteArry[1].trim();
                        String noteLabel = noteArry[0].trim();

                        if (noteLabel.contains("Consumer RydeLog TripId") && !noteValue.contains(AppUtils.rc_null) ){
                            // Opens the bold tag before the label and closes it after the colon,
                            // for example "<b>Distance:</b> 5 mi".
                            String message = "<b>" +   tempstr.replace(":",":</b>");
                            if (message.contains("Travel Time")){
                                message = message.replace("Travel Time",  getString(R.string.txt_Travel_Time));
                            }
                            if (message.contains("Distance")){
                                message = message.replace("Distance",  getString(R.string.txt_Distance));
                            }
                            if (message.contains("Total Ride Fare")){
                                message = message.replace("Total Ride Fare",  getString(R.string.txt_Total_Ride_Fare));
                            }
                            if (message.contains("Pickup Address")){
                                message = message.replace("Pickup Address",  getString(R.string.txt_Pickup_Address));
                            }
                            if (message.contains("Dropoff Address")){
                                message = message.replace("Dropoff Address",  getString(R.string.txt_Drop_Off_Address));
                            }
                            if (message.contains("Consumer RydeLog TripId")){
                                message = message.replace("Consumer RydeLog TripId",  getString(R.string.txt_Consumer_RydeLog_TripId));
                                if (message.contains(AppUtils.rc_null)){
                                    message = "" ;
                                }
                            }
                            if (message.length() > 0 && !message.split(":")[0].trim().equalsIgnoreCase("Consumer RideId")  ){
                                returnResult = returnResult + message + "<br>" ;
                            }
                        } else if (noteValue.length() > 0 && !noteValue.equalsIgnoreCase("...") && !noteValue.equalsIgnoreCase("... (TEST)")
                                && !noteLabel.contains("Consumer RydeLog TripId")
                                && !tempstr.split(":")[0].trim().equalsIgnoreCase("Consumer RideId")) {
                            String message = "<b>" +   tempstr.replace(":",":</b>");
                            if (message.contains("Travel Time")){
                                message = message.replace("Travel Time",  getString(R.string.txt_Travel_Time));
                            }
                            if (message.contains("Distance")){
                                message = message.replace("Distance",  getString(R.string.txt_Distance));
                            }
                            if (message.contains("Total Ride Fare")){
                                message = message.replace("Total Ride Fare",  getString(R.string.txt_Total_Ride_Fare));
                            }
                            if (message.contains("Pickup Address")){
                                message = message.replace("Pickup Address",  getString(R.string.txt_Pickup_Address));
                            }
                            if (message.contains("Dropoff Address")){
                                message = message.replace("Dropoff Address",  getString(R.string.txt_Drop_Off_Address));
                            }
                            if (message.contains("Consumer RydeLog TripId")){
                                message = message.replace("Consumer RydeLog TripId",  getString(R.string.txt_Consumer_RydeLog_TripId));
                                if (message.contains(AppUtils.rc_null)){
                                    message = "" ;
                                }
                            }
                            returnResult = returnResult + message + "<br>" ;
                        }
                    }
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        }

        // Appending one character and cutting one leaves the text as it was; an empty result stays
        // empty, and each kept line still ends in "<br>".
        returnResult = returnResult + "." ;
        returnResult = returnResult.substring(0, returnResult.length() - 1);

        return returnResult ;
    }
    /**
     * Keeps entries whose text contains "Notes" and whose value is neither empty nor "...", joined
     * by newlines with the last newline removed; no match gives an empty string.
     */
    private String processOnlyNotes( String strNotes ){
        String returnResult= "";
        String[] arry = strNotes.split("<br>");
        for (String tempstr : arry) {
            if (tempstr != null){
                try {
                    if (tempstr.length() >0 && tempstr.contains(":") ){
                        String[] noteArry =  tempstr.split(":");
                        String noteValue = noteArry[1].trim();

                        if (tempstr.contains("Notes") && noteValue.length() > 0 && !noteValue.equalsIgnoreCase("...")  ){
                            returnResult = returnResult + tempstr + "\n" ;
                        }
                    }
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        }

        if(returnResult.length() > 0){
            returnResult = returnResult.substring(0, returnResult.length() - 1);
        }
        return returnResult ;
    }
    /**
     * Plain-text variant of the notes formatting, with newlines instead of "<br>" and no bold
     * labels. RydeLog trips keep their trip-id entry unless it holds rc_null; other trips drop it.
     * Callers need at least one kept entry: with none, substring(0, -1) throws
     * StringIndexOutOfBoundsException.
     */
    private String processNotes( String strData ){
        String returnResult= "";
        String[] arry = strData.split("<br>");
        for (String tempstr : arry) {
            try {
                if (!tempstr.contains(":")) {
                    continue;
                }
                String rydelogTripId = mTripItem.getRydelogTripId();
                if (rydelogTripId != null && rydelogTripId.length() > 0 && !rydelogTripId.equalsIgnoreCase(AppUtils.rc_null)) {
                    String fValue = tempstr.split(":")[1].trim();
                    if (fValue.length() > 0 && !fValue.equalsIgnoreCase("...") && !fValue.equalsIgnoreCase("... (TEST)")) {
                        if (tempstr.contains("Travel Time")){
                            tempstr = tempstr.replace("Travel Time",  getString(R.string.txt_Travel_Time));
                        }
                        if (tempstr.contains("Distance")){
                            tempstr = tempstr.replace("Distance",  getString(R.string.txt_Distance));
                        }
                        if (tempstr.contains("Total Ride Fare")){
                            tempstr = tempstr.replace("Total Ride Fare",  getString(R.string.txt_Total_Ride_Fare));
                        }
                        if (tempstr.contains("Pickup Address")){
                            tempstr = tempstr.replace("Pickup Address",  getString(R.string.txt_Pickup_Address));
                        }
                        if (tempstr.contains("Dropoff Address")){
                            tempstr = tempstr.replace("Dropoff Address",  getString(R.string.txt_Drop_Off_Address));
                        }
                        if(tempstr.contains("Consumer RydeLog TripId")){
                            tempstr = tempstr.replace("Consumer RydeLog TripId", getString(R.string.txt_Consumer_RydeLog_TripId));
                            if (tempstr.contains(AppUtils.rc_null)) {
                                tempstr = "";
                            }
                        }

                        if (tempstr.length() > 0 && !tempstr.split(":")[0].trim().equalsIgnoreCase("Consumer RideId")) {
                            returnResult = returnResult + tempstr + "\n";
                        }
                    }
                } else {
                    String fValue = tempstr.split(":")[1].trim();
                    if (fValue.length() <= 0 || fValue.equalsIgnoreCase("...") || fValue.equalsIgnoreCase("... (TEST)")
                            || tempstr.split(":")[0].trim().equalsIgnoreCase("Consumer RydeLog TripId")) {
                        continue;
                    }
                    if (tempstr.contains("Travel Time")){
                        tempstr = tempstr.replace("Travel Time",  getString(R.string.txt_Travel_Time));
                    }
                    if (tempstr.contains("Distance")){
                        tempstr = tempstr.replace("Distance",  getString(R.string.txt_Distance));
                    }
                    if (tempstr.contains("Total Ride Fare")){
                        tempstr = tempstr.replace("Total Ride Fare",  getString(R.string.txt_Total_Ride_Fare));
                    }
                    if (tempstr.contains("Pickup Address")){
                        tempstr = tempstr.replace("Pickup Address",  getString(R.string.txt_Pickup_Address));
                    }
                    if (tempstr.contains("Dropoff Address")){
                        tempstr = tempstr.replace("Dropoff Address",  getString(R.string.txt_Drop_Off_Address));
                    }
                    if(tempstr.contains("Consumer RydeLog TripId")){
                        tempstr = tempstr.replace("Consumer RydeLog TripId", getString(R.string.txt_Consumer_RydeLog_TripId));
                        if (tempstr.contains(AppUtils.rc_null)) {
                            tempstr = "";
                        }
                    }

                    if (tempstr.length() > 0 && !tempstr.split(":")[0].trim().equalsIgnoreCase("Consumer RideId")) {
                        returnResult = returnResult + tempstr + "\n";
                    }
                }
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }
        return returnResult.substring(0, returnResult.length() - 1);
    }
    /**
     * Finds the "CareGiver Rider" entry, whose value is a JSON object, and lists its non-empty
     * name, contact and email fields. Splitting with a limit of 2 keeps the colons inside the
     * JSON. A missing key makes getString throw; the lines already built are kept. Example:
     * first_name "A", last_name "", contact_no "1" gives "First Name : A\nContact No : 1\n".
     */
    private String processCareGiverRiderDetails( String strNotes ){


        String returnResult = new String();
        String fname = "first_name";
        String lname = "last_name";
        String contactNo = "contact_no";
        String emailID = "email_id";

        String[] arry = strNotes.split("<br>");
        for (String tempstr : arry) {
            try {
                if (tempstr.contains(":")) {

                    String[] arrayStr = tempstr.split(":",2);
                    String noteLabel = arrayStr[0].trim();
                    if (noteLabel != null && noteLabel.length() > 0 && !noteLabel.equalsIgnoreCase("...") && noteLabel.equalsIgnoreCase("CareGiver Rider")) {
                        String jsonObjectVal = arrayStr[1].trim();
                        if (jsonObjectVal.length() > 0) {
                            JSONObject jsonobj_Trp = new JSONObject(jsonObjectVal);

                            String nameFormat = jsonobj_Trp.getString(fname);
                            if (nameFormat.length() > 0)
                                returnResult = returnResult + "First Name : " + nameFormat + "\n";

                            nameFormat = jsonobj_Trp.getString(lname);
                            if (nameFormat.length() > 0)
                                returnResult = returnResult + "Last Name : " + nameFormat + "\n";

                            nameFormat = jsonobj_Trp.getString(contactNo);
                            if (nameFormat.length() > 0)
                                returnResult = returnResult + "Contact No : " + nameFormat + "\n";

                            nameFormat = jsonobj_Trp.getString(emailID);
                            if (nameFormat.length() > 0)
                                returnResult = returnResult + "Email Id : " + nameFormat ;

                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }

        return  returnResult ;


    }
    /**
     * Sends any request id and parameter to the QTIP endpoint through Connection_Universal;
     * setRating uses it for 7RF, and the reply returns to onRequestSuccessful.
     */
    @Override
    public void requestData(String requestId, String param) {
        super.requestData(requestId, param);

        String url = AppUtils.WebURI.wsURI_QTIP ;
        new Connection_Universal(mActivity, this, true, url).execute(requestId, param);
    }

    /**
     * Resets the simulation index and the ETA and GPS retry counters, and clears isDetached so
     * async callbacks may draw again. It resumes map and compass and, once getVehicleGps has
     * started it, restarts the GPS poll with a single pending run.
     */
    @Override
    public void onResume() {
        // Counters and isDetached are reset here, so a fragment coming back from the back stack
        // starts its retry limit and simulation again.
        super.onResume();
        simulationIndex = 0 ;
        etaRequestCount = 0 ;

        gpsRetryCount = 1 ;
        isDetached = false;
        mapView.onResume();
        compassOverlay.enableCompass();

        if (handler != null && runnable != null && isGpsPollStarted) {
            handler.removeCallbacks(runnable);
            handler.postDelayed(runnable, duration);
        }

    }



    @Override
    public void onPause() {
        super.onPause();
        if (handler != null && runnable != null) {
            handler.removeCallbacks(runnable);
        }

        etaHandler.removeCallbacks(etaRunnable);

        compassOverlay.disableCompass();
        mapView.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (HomeScreen. sHomeScreen != null){
            if (HomeScreen. sHomeScreen.snackbar != null){
                HomeScreen. sHomeScreen.snackbar.dismiss();
            }
        }
        mapView.onDetach();
        isDetached = true ;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mProgressDialog != null)
            mProgressDialog.dismiss();

        if (handler != null && runnable != null) {
            handler.removeCallbacks(runnable);
        }

        if (etaHandler != null && etaRunnable != null) {
            etaHandler.removeCallbacks(etaRunnable);
        }

        isDetached = true ;
        mapView.onDetach();
    }

    @Override
    public void onStop() {
        super.onStop();


    }

    private Handler etaHandler = new Handler();
    /**
     * Each run counts itself in etaRequestCount and reposts after 60000 ms until the count passes
     * 2.
     */
    private Runnable etaRunnable = new Runnable() {
        @Override
        public void run() {
            etaRequestCount = etaRequestCount + 1 ;
            if (etaRequestCount <= 2){
                etaHandler.removeCallbacks(etaRunnable);
                etaHandler.postDelayed(etaRunnable, 60000);
            } else {
                etaHandler.removeCallbacks(etaRunnable);
            }
        }
    };



    private Handler devHandler = new Handler();
    /**
     * Simulation stepper: every 5 s it takes the next point of simulationPoints for the fixed key
     * "s9292". The first point adds a marker; later points animate the existing marker and pan the
     * map, then store the point as the last position. It stops once 22 points are used, the size
     * of the list, so get never goes out of range.
     */
    private Runnable devRunnable = new Runnable() {
        @Override
        public void run() {

            GeoPoint point = simulationPoints.get(simulationIndex);

            Double dbLatParsed = null;
            Double dbLngParsed = null;
            try {
                dbLatParsed = point.getLatitude();
                dbLngParsed = point.getLongitude();
            }catch (NumberFormatException ex){
                ex.printStackTrace();
            }

            if (dbLatParsed == null || dbLngParsed == null){
                return;
            }
            LatLng mNextCoords = new LatLng(dbLatParsed, dbLngParsed);

            String driverId = "s9292";

            // The first step adds the marker; later steps recreate it only if it has gone from
            // driverMarkers.
            if(simulationIndex == 0) {

                mAddMarkerInList(mNextCoords, driverId);
                driverLatLngs.put(driverId, mNextCoords);
            }else{

                Marker myMarker = driverMarkers.get(driverId);

                if(myMarker == null){
                    mAddMarkerInList(mNextCoords, driverId);
                }else {

                    Location myLoc = new Location(LocationManager.GPS_PROVIDER);
                    myLoc.setLatitude(mNextCoords.latitude);
                    myLoc.setLongitude(mNextCoords.longitude);

                    float bearing = getBearing(driverLatLngs.get(driverId), mNextCoords);

                    animateMarkerNew(myLoc, myMarker);
                    mapController.animateTo(new GeoPoint(mNextCoords.latitude, mNextCoords.longitude));

                    if (driverLatLngs.get(driverId) != null){
                        driverLatLngs.remove(driverId);
                    }

                    driverLatLngs.put(driverId, mNextCoords);
                }
            }

            simulationIndex = simulationIndex + 1 ;
            if (simulationIndex < 22){
                devHandler.removeCallbacks(devRunnable);
                devHandler.postDelayed(devRunnable, 5000);
            } else {
                devHandler.removeCallbacks(devRunnable);
            }
        }
    };


    /**
     * Adds a plain vehicle marker used by the simulation, centers on it at zoom 17 and stores it
     * in driverMarkers under the title; it does nothing once the view is detached.
     */
    public void mAddMarkerInList(LatLng latLng, String title){
        if (isDetached){
            return;
        }
        GeoPoint geoPoint = new GeoPoint(latLng.latitude, latLng.longitude);
        Marker startMarker = new Marker(mapView);
        startMarker.setPosition(geoPoint);
        startMarker.setIcon(getResources().getDrawable(R.drawable.marker_vehicle));
        startMarker.setTitle(title);
        startMarker.setAnchor(Marker.ANCHOR_CENTER, 0.0f);
        startMarker.setFlat(true);
        mapView.getOverlays().add(startMarker);
        mapController.animateTo(new GeoPoint(latLng.latitude, latLng.longitude));
        mapController.setZoom(17.0);

        driverMarkers.put(title, startMarker);
    }

    /**
     * Places the live vehicle marker, replacing any marker stored under the same key. It is
     * rotated by the GPS heading and carries a MyInfoWindow. The live route starts here: toward
     * pickup while mTripPickTime is "0", toward dropoff otherwise, and none when it is empty. The
     * map then zooms to 17, and an address lookup labels the marker in the background.
     */
    public void mAddMarkerInListNew(LatLng latLng, String title,  float bearing, String strTime){

        if (driverMarkers != null && driverMarkers.size() >0){
            if (driverMarkers.get(title) != null ){
                mapView.getOverlayManager().remove(driverMarkers.get(title));
                driverMarkers.remove(title);
            }
        }



        GeoPoint geoPoint = new GeoPoint(latLng.latitude, latLng.longitude);
        Marker startMarker = new Marker(mapView);
        startMarker.setPosition(geoPoint);
        startMarker.setIcon(getResources().getDrawable(R.drawable.bus_green_marker));
        startMarker.setAnchor(Marker.ANCHOR_CENTER, 0.0f);
        startMarker.setRotation(bearing);
        startMarker.setFlat(true);

        infoWindow = new MyInfoWindow(R.layout.layout_infowindow, mapView);
        startMarker.setInfoWindow(infoWindow);

        mapView.getOverlays().add(startMarker);

        // mTripPickTime is "0" until 15DD reports a pick-up time, so the vehicle is routed to the
        // pickup first and to the dropoff afterwards.
        if (mTripPickTime != null && mTripPickTime.length() > 0 && mTripPickTime.equalsIgnoreCase("0")){
            getDirectionsCurrentLocationToDropOff(latLng, pickupLatLng);
        } else if (mTripPickTime != null && mTripPickTime.length() > 0 && !mTripPickTime.equalsIgnoreCase("0")){
            getDirectionsCurrentLocationToDropOff(latLng, dropoffLatLng);
        }

        mapController.animateTo(new GeoPoint(latLng.latitude, latLng.longitude));
        mapController.setZoom(17.0);

        driverMarkers.put(title, startMarker);


        // Arguments are latitude, longitude, marker key and time text, in the order
        // SetCurrentAddressOnMarkerNew reads them.
        AppUtils.executeAsyncTask(new SetCurrentAddressOnMarkerNew(), new String[]{String.valueOf(latLng.latitude), String.valueOf(latLng.longitude), title, strTime});

        ScaleBarOverlay mScaleBarOverlay = new ScaleBarOverlay(mapView);
        mapView.getOverlays().add(mScaleBarOverlay);
    }

    /**
     * Interpolates a position between two points for marker animation.
     */
    private interface LatLngInterpolatorNew {
        LatLng interpolate(float fraction, LatLng a, LatLng b);

        class LinearFixed implements LatLngInterpolatorNew {
            @Override
            public LatLng interpolate(float fraction, LatLng a, LatLng b) {
                // Example: fraction 0.5 from (10, 170) to (12, -170): latitude 11; the longitude
                // delta of -340 becomes +20, so the longitude is 180, the short way round.
                double lat = (b.latitude - a.latitude) * fraction + a.latitude;
                double lngDelta = b.longitude - a.longitude;
                // Take the shortest path across the 180th meridian.
                if (Math.abs(lngDelta) > 180) {
                    lngDelta -= Math.signum(lngDelta) * 360;
                }
                double lng = lngDelta * fraction + a.longitude;
                return new LatLng(lat, lng);
            }
        }
    }




    /**
     * Returns a heading in degrees clockwise from north, from atan of the absolute longitude and
     * latitude differences, adjusted by quadrant and treating degrees as plane units. Example:
     * (0,0) to (1,1) gives 45; (0,0) to (-1,1) gives 90 - 45 + 90 = 135. Two equal points give
     * NaN, since 0/0 reaches atan.
     */
    private float getBearing(LatLng myLatLng, LatLng latlng1) {

        double LatDiff = 0.0;
        double LngDiff = 0.0;
        double bearing = -1.0;

        if(myLatLng.latitude < latlng1.latitude)
            LatDiff = Math.abs(myLatLng.latitude - latlng1.latitude);
        else
            LatDiff = Math.abs(latlng1.latitude - myLatLng.latitude);

        if(myLatLng.longitude < latlng1.longitude)
            LngDiff = Math.abs((myLatLng.longitude) - latlng1.longitude);
        else
            LngDiff = Math.abs(latlng1.longitude - (myLatLng.longitude));

        if(myLatLng.latitude < latlng1.latitude && myLatLng.longitude < latlng1.longitude) //0-90
            bearing = Math.toDegrees(Math.atan(LngDiff/LatDiff));
        else if(myLatLng.latitude >= latlng1.latitude && myLatLng.longitude < latlng1.longitude) //90-180
            bearing = (90 - Math.toDegrees(Math.atan(LngDiff/LatDiff))) + 90;
        else if(myLatLng.latitude >= latlng1.latitude && myLatLng.longitude >= latlng1.longitude) //180-270
            bearing = (Math.toDegrees(Math.atan(LngDiff / LatDiff)) + 180);
        else if(myLatLng.latitude < latlng1.latitude && myLatLng.longitude >= latlng1.longitude) //270-360
            bearing = ((90-Math.toDegrees(Math.atan(LngDiff / LatDiff))) + 270);

        return (float) bearing;
    }





    /**
     * Slides the marker linearly from its current position to the new fix over duration ms, which
     * matches the poll interval. When the slide ends it redraws the live route from the end point,
     * toward pickup or dropoff by mTripPickTime.
     */
    private void animateMarkerNew(final Location location, final Marker marker) {

        if (marker != null) {
            marker.getRotation();
            final LatLng startPosition = new LatLng(marker.getPosition().getLatitude(), marker.getPosition().getLongitude());
            final LatLng endPosition = new LatLng(location.getLatitude(), location.getLongitude());
            final LatLngInterpolatorNew latLngInterpolator = new LatLngInterpolatorNew.LinearFixed();
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);

            // Writes the shared duration field, so it also sets the delay of the next GPS poll.
            String frequency = mPreferencesManager.getStringValue(AppUtils.TrackerAvlDataFrequency, "");
            if (frequency != null && frequency.length() >0 ){
                duration = Integer.parseInt(frequency) * 1000;
            } else {
                duration = 5000;
            }

            valueAnimator.setDuration(duration);
            valueAnimator.setInterpolator(new LinearInterpolator());
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    try {
                        float v = valueAnimator.getAnimatedFraction();
                        LatLng newPosition = latLngInterpolator.interpolate(v, startPosition, endPosition);
                        marker.setPosition(new GeoPoint(newPosition.latitude, newPosition.longitude));

                        // The bearing depends only on the start and end points, so the marker
                        // keeps one heading for the whole slide.
                        float bearing = getBearing(startPosition, endPosition);
                        marker.setRotation(bearing);

                        mapView.invalidate();  //force mapview update
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                }
            });

            valueAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    if (mTripPickTime != null && mTripPickTime.length() > 0 && mTripPickTime.equalsIgnoreCase("0")){
                        getDirectionsCurrentLocationToDropOff(endPosition, pickupLatLng);
                    } else if (mTripPickTime != null && mTripPickTime.length() > 0 && !mTripPickTime.equalsIgnoreCase("0")){
                        getDirectionsCurrentLocationToDropOff(endPosition, dropoffLatLng);
                    } else {
                        return;
                    }
                }
            });
            valueAnimator.start();
        }
    }

    /**
     * Interpolates an angle the short way round. Example: start 350, end 10: (10 - 350 + 360) %
     * 360 = 20, clockwise; fraction 0.5 gives 360, reported as 0. Start 10, end 350 gives 340,
     * which is over 180, so the turn is -20 anticlockwise.
     */
    private static float computeRotation(float fraction, float start, float end) {
        float normalizeEnd = end - start; // rotate start to 0
        float normalizedEndAbs = (normalizeEnd + 360) % 360;

        float direction = (normalizedEndAbs > 180) ? -1 : 1; // -1 = anticlockwise, 1 = clockwise
        float rotation;
        if (direction > 0) {
            rotation = normalizedEndAbs;
        } else {
            rotation = normalizedEndAbs - 360;
        }

        float result = fraction * rotation + start;
        return (result + 360) % 360;
    }



    /**
     * Opens the payment fragment with a reduced copy of the trip: id, fare, date and SoDetails,
     * with notes set to "Yes".
     */
    protected void onSelectPaymnets() {

        TripItem tripItem = new TripItem();
        tripItem.setTripId(mTripItem.getTripId());
        tripItem.setTripFare(mTripItem.getTripFare());
        tripItem.setTravelDate(mTripItem.getTravelDate());
        tripItem.setSoDetails(mTripItem.getSoDetails());
        tripItem.setNotes("Yes");

        Bundle bundle  = new Bundle();
        bundle.putSerializable("tripItem", tripItem);
        mActivity.loadFragment(bundle, "payviapaymentsatbook");

    }

    /**
     * Set in onDestroyView and onDestroy, cleared in onResume; map-drawing callbacks check it and
     * stop once the view is gone.
     */
    private boolean isDetached = false ;
    @Override
    public void onRequestSuccessful(String requestId, String response) {
        // The base class sees every reply first; the switch then routes it by request id.
        super.onRequestSuccessful(requestId, response);

        switch (requestId) {
            case "7RF":
                process7RF(response);
                break;
            case "15DD":
                process15DD(response);
                break;
            case "8CTC":
                process8CT(response);
                break;
            case "8FT":
                process8FT(response);
                break;
            case "8PA":
                process8PA(response);
                break;
            case "6L":
                process6L(response);
                break;

            case "601SD":
                // GPS replies equal to the no-data text are dropped without counting toward the
                // retry limit.
                if (!response.equalsIgnoreCase(getString(R.string.no_data_found))) {
                    processData_601SD(requestId, response);
                }
                break;

            case "601S":
                if (!response.equalsIgnoreCase(getString(R.string.no_data_found))) {
                    processData_601SD(requestId, response);
                }
                break;
        }


    }

    /**
     * Expects "x~status<sep>...<sep>rideId<sep>ownId" with the status first and the two trip ids
     * at positions 2 and 3. Short replies throw inside the try and show nothing; an empty reply
     * shows the connection message.
     */
    private void process6L(String response) {
        if (response != null && response.length() > 0) {
            String StrResponse =  response.split("~")[1];
            String[] arr = StrResponse.split(separator);
            try {
                if (arr[0].equalsIgnoreCase("" + getString(R.string.ok))) {
                    String str1 = arr[2];
                    String str2 = arr[3];
                    String msg = "Trip booked {\nLyft Trip Id:" + str1 + ",\nRenreLio Trip Id:" + str2 + "\n}"  + " successfully." ;
                    showDialog(mActivity, msg);

                } else {
                    AppUtils.showAlertDialog(mActivity, "Couldn't book lyft ride for now.Please try later!");
                }

            } catch (Exception ex) {
            }
        } else {
            AppUtils.showAlertDialog(mActivity, "Phone could not connect to the server.  Please try again later.");
        }
    }
    /**
     * An "OK" status after "~" shows a confirmation whose OK button clears the fragment stack down
     * to one entry and blanks the home web view.
     */
    private void process6PR(String response) {
        String baseResponse = response.split("~")[1];
        if (baseResponse.equalsIgnoreCase("OK")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);

            builder.setTitle(R.string.app_name)
                    .setMessage("The trip information has been sent to the email address.").setCancelable(false)
                    .setPositiveButton(R.string.ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    HomeScreen.sHomeScreen.clearFragmentStack(1);
                                    HomeScreen.sHomeScreen.loadWebViewWithUrl("about:blank");
                                }
                            });
            builder.show();
        } else {
            AppUtils.showAlertDialog(mActivity, "The trip information could not be sent to the email address.Please try later!");
        }
    }
    /**
     * The token follows the first "~"; an empty token starts nothing.
     */
    private void process8CT(String response) {
        String baseResponse = response.split("~")[1]; //8CT

        if (baseResponse.length()   > 0){
            onBraintreeSubmit(baseResponse.trim());
        }

    }
    /**
     * Starts the drop-in screen for the trip fare with device data, 3-D Secure, masked card fields
     * and vault management. The result returns through this fragment's onActivityResult under
     * REQUEST_CODE.
     */
    public void onBraintreeSubmit(String mClientToken) {

        GooglePaymentRequest googlePaymentRequest = getGooglePaymentRequest();

        Intent dropInIntent = new DropInRequest()
                .clientToken(mClientToken.trim())
                .amount(mTripItem.getTripFare())
                .collectDeviceData(true) // for fraud management
                .requestThreeDSecureVerification(true) // for 3D Secure
                .maskCardNumber(true)
                .maskSecurityCode(true)
                .vaultManager(true)
                .getIntent(mActivity);

        startActivityForResult(dropInIntent, REQUEST_CODE);

    }
    /**
     * An "Ok" status carries the transaction date at position 1, the funds-source id at 3 and the
     * amount at 4, which feed request8PA. A stored USERFSID of "0" is replaced by the new id, both
     * in AppUtils and in preferences. Replies of one character or less show the connection
     * message.
     */
    private void process8FT(String response) {
        if (response != null && response.length() > 1) {

            String baseResponse = response.split("~")[1];
            String[] arr = baseResponse.split(separator);

            if (arr[0].equalsIgnoreCase("Ok")) {
                String transDate = arr[1];
                String fsId = arr[3];
                String amount = arr[4];
                request8PA(transDate, fsId, amount);

                if (mPreferencesManager.getStringValue(AppUtils.USERFSID, "").equalsIgnoreCase("0")) {
                    AppUtils.mUserFsid = fsId;
                    mPreferencesManager.setValue(AppUtils.USERFSID, fsId);
                }

            }
        }else{
            AppUtils.showAlertDialog(mActivity, getString(R.string.could_not_connect_to_server));
        }
    }


    /**
     * The trip fare text is sent as the final USD total and an email is requested.
     */
    private GooglePaymentRequest getGooglePaymentRequest() {

        GooglePaymentRequest request = new GooglePaymentRequest();
        request.transactionInfo(TransactionInfo.newBuilder()
                .setTotalPrice(mTripItem.getTripFare())
                .setCurrencyCode("USD")
                .setTotalPriceStatus(WalletConstants.TOTAL_PRICE_STATUS_FINAL)
                .build());
        request.emailRequired(true);

        return  request ;
    }


    /**
     * Builds the 8FT parameter from eight fields, each ending in the separator, followed by "1".
     * The fare passes through Double.parseDouble, so "12" is sent as "12.0", and text that is not
     * a number throws NumberFormatException here.
     */
    private void preparePayment(String nonce, String tripmiles) {

        String[] arrPayment = new String[8];

        arrPayment[0] = mPreferencesManager.getStringValue(AppUtils.USERID, "...") + "" + separator;
        arrPayment[1] = "RenreLio" + separator;
        arrPayment[2] = "" + rcNull + separator;
        arrPayment[3] = mPreferencesManager.getStringValue(AppUtils.USERNAME, "...") + "" + separator;
        arrPayment[4] = "CC" + separator;
        arrPayment[5] = nonce + "" + separator;
        arrPayment[6] = Double.parseDouble(tripmiles) + "" + separator;
        arrPayment[7] = "Y" + separator;
        String param = arrPayment[0] + arrPayment[1] + arrPayment[2] + arrPayment[3] + arrPayment[4] + arrPayment[5] + arrPayment[6] + arrPayment[7] + "1";
        if (param.length() > 0){
            new TransferFunds_8FT(mActivity).requestData(param, true);
        }

    }



    /**
     * Recurring trips ("R" prefix) send "RRP" with the start and end dates from SoDetails; other
     * trips send "TRP" with the travel date twice. The funds-source id follows a "0" joined by
     * char15.
     */
    private void request8PA(String transDate, String fsId, String amount) {

        String param;
        if (mTripItem.getTripId().startsWith("R")){
            String temp_TravelDates = mTripItem.getSoDetails().split("\\|")[0];
            String[] arr_CSO_Travel_dates = temp_TravelDates.split(",");
            String start_date = arr_CSO_Travel_dates[0];
            String end_date = arr_CSO_Travel_dates[1];

            param = mPreferencesManager.getStringValue(AppUtils.USERID, "...") + "" + separator +
                    "RenreLio" + separator + rcNull + separator +
                    "CC" + separator +
                    "RRP" + separator +
                    mTripItem.getTripId() + separator +
                    transDate + separator +
                    start_date + separator +
                    end_date + separator +
                    rcNull + separator +
                    rcNull + separator +
                    rcNull + separator +
                    "0" + AppUtils.char15 + fsId + separator +
                    transDate + separator +
                    "CC";

        }else{
            String travelDate = mTripItem.getTravelDate();
            param = mPreferencesManager.getStringValue(AppUtils.USERID, "...") + "" + separator +
                    "RenreLio" + separator + rcNull + separator +
                    "CC" + separator +
                    "TRP" + separator +
                    mTripItem.getTripId() + separator +
                    transDate + separator +
                    travelDate + separator +
                    travelDate + separator +
                    rcNull + separator +
                    rcNull + separator +
                    rcNull + separator +
                    "0" + AppUtils.char15 + fsId + separator +
                    transDate + separator +
                    "CC";

        }
        new ProcessPayment_8PA(mActivity).requestData(param, true);
    }

    /**
     * Shows a success or failure message naming the trip; either dialog closes this fragment when
     * dismissed, through showDialog.
     */
    private void process8PA(String response) {
        String baseResponse = response.split("~")[1];

        if (baseResponse.equalsIgnoreCase("Ok")) {

            String msg = "" ;
            if (!mTripItem.getTripId().contains("R")) {
                msg = "Payment for the trip has been done successfully. Trip ID " + mTripItem.getTripId();
            } else {
                msg = "Payment for the recurring trip has been done successfully. Trip ID " + mTripItem.getTripId();
            }
            showDialog(mActivity, msg );


        }
        else {
            String msg = "" ;
            if (!mTripItem.getTripId().contains("R")) {
                msg = "Payment for the trip could not be done. Please contact support. Trip ID " + mTripItem.getTripId();
            } else {
                msg = "Payment for the recurring trip could not be done. Please contact support. Trip ID " + mTripItem.getTripId();
            }
            showDialog(mActivity, msg );

        }

    }

    /**
     * Renders the text as HTML, so the "<b>" labels from processAdditionalNotes show as bold; from
     * Android N on the legacy mode flag is passed. A null context shows nothing.
     */
    public static void showAdditionalInformation(Context context, String info) {

        if (context==null){
            return ;
        }

        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);

            builder.setTitle(R.string.additional_info).setCancelable(false)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                        }
                    });

            builder.setMessage(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.fromHtml(info, Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(info));

            builder.show();
        } catch (Exception R) {
            R.printStackTrace();
        }

    }


    /**
     * Any message shown here closes the current fragment and blanks the home web view when
     * dismissed; it relies on HomeScreen.sHomeScreen being set.
     */
    public static void showDialog(Context context, String msg) {
        if (context==null){
            return ;
        }

        try {

            AlertDialog.Builder builder = new AlertDialog.Builder(context);

            builder.setTitle(R.string.app_name).setMessage(msg).setCancelable(false)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            HomeScreen.sHomeScreen.removeCurrentFragment();
                            HomeScreen.sHomeScreen.loadWebViewWithUrl("about:blank");

                        }
                    });

            builder.show();
        } catch (Exception R) {
            R.printStackTrace();
        }

    }

    /**
     * Begins a bottom slide of views with id image inside ll_special_instruction before changing
     * visibility, so the change is animated; it needs API 21.
     */
    @TargetApi(21)
    private void toggle(boolean show) {
        Transition transition = new Slide(Gravity.BOTTOM);
        transition.setDuration(1000);
        transition.addTarget(R.id.image);
        TransitionManager.beginDelayedTransition(ll_special_instruction, transition);
        tvAdditionalInformationValue.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Parses a GPS reply with Gson. 601S payloads are cut at the first "~"; 601SD payloads are
     * parsed whole. An entry without a vehicle ends the call through the retry or redraw path;
     * otherwise the last entry becomes vehicle. With the map loaded, the first fix adds a marker,
     * an unchanged fix only refreshes the stored position and adid, and a new fix animates the
     * marker, pans and starts an address lookup.
     */
    private void processData_601SD(String responseType, String data) {
        if (data.length() <= 0) {
            return;
        }

        GpsDataResponse gpsDataResponse;
        if (responseType.equalsIgnoreCase("601S")) {
            String baseData = data.split("~")[0];
            if (baseData.length() <= 0) {
                return;
            }
            gpsDataResponse = new Gson().fromJson(baseData, GpsDataResponse.class);
        } else {
            gpsDataResponse = new Gson().fromJson(data, GpsDataResponse.class);
        }

        if (gpsDataResponse == null ){
            return;
        }

        List<VehicleGpsDataResponse> vehicleGpsDatas  = gpsDataResponse.getGpsDataResponses();

        for(VehicleGpsDataResponse gpsData : vehicleGpsDatas){
            if (gpsData.getVehicle() == null){
                String driverActiveTrack = driverAdIds.get(AppUtils.driverTrackingDriverId);
                if (driverActiveTrack == null ){

                    // With no track id stored yet, these replies count toward the retry limit; at
                    // the limit both polls stop and the user sees the message.
                    if (gpsRetryCount == 4){
                        HomeScreen. sHomeScreen.showReadyForPickupBar("Vehicle can\u2019t be tracked right now.");
                        handler.removeCallbacks(runnable);
                        DriverInfoHandler.removeCallbacks(DriverInfoRunnable);
                    }

                    gpsRetryCount = gpsRetryCount + 1 ;
                    return ;

                }

                // No fresh fix: redraw the route from the last known position
                if (isMapLoaded && driverActiveTrack != null && !driverActiveTrack.equalsIgnoreCase("0") ){

                    if (driverLatLngs != null && driverLatLngs.get(AppUtils.driverTrackingDriverId) != null)
                    {
                        LatLng dbLatLng = driverLatLngs.get(AppUtils.driverTrackingDriverId);
                        LatLng mNextCoords = new LatLng(dbLatLng.latitude, dbLatLng.longitude);
                        if  (mTripPickTime != null && mTripPickTime.length() > 0 && mTripPickTime.equalsIgnoreCase("0")){

                            getDirectionsCurrentLocationToDropOff(mNextCoords, pickupLatLng);
                        } else if  (mTripPickTime != null && mTripPickTime.length() > 0 && !mTripPickTime.equalsIgnoreCase("0")){

                            getDirectionsCurrentLocationToDropOff(mNextCoords, dropoffLatLng);
                        } else {
                            return;
                        }

                    }
                }
                return ;
            }

            // dismiss snackbar
            if (HomeScreen. sHomeScreen.snackbar != null){
                HomeScreen. sHomeScreen.snackbar.dismiss();
            }

            // rc_null fills the first constructor argument; the other values come straight from
            // the reply entry.
            vehicle = new Vehicle(AppUtils.rc_null, gpsData.getVehicle(), gpsData.getLatitude(), gpsData.getLongitude(), gpsData.getSpeed(), gpsData.getHeading(), gpsData.getAdid(),gpsData.getTime());
        }


        Double dbLatParsed = null;
        Double dbLngParsed = null;

        if (vehicle == null) {
            return;
        }

        dbLatParsed = vehicle.getLatitude();
        dbLngParsed = vehicle.getLongitude();
        LatLng mNextCoords = new LatLng(dbLatParsed, dbLngParsed);

        final String driverId = AppUtils.driverTrackingDriverId;

        if(isMapLoaded){

            // The heading must parse as a number; it becomes the marker rotation.
            float bearing = (float) Double.parseDouble(vehicle.getHeading());
            String strTime = AppUtils.convertMillisecondsToTime(vehicle.getaTime());

            // No marker stored for this driver means this is the first fix.
            if (driverMarkers.get(driverId) == null){
                mAddMarkerInListNew(mNextCoords, driverId, bearing, strTime);
                driverLatLngs.put(driverId, mNextCoords);
            }
            else if (driverLatLngs.get(driverId)== null || driverMarkers.get(driverId) == null ){
                return;
            }
            else if (driverLatLngs.get(driverId).equals(mNextCoords)){
                mLogHelper.Msg("US return if equal CurrentCoords :: ", driverId);

                if (driverLatLngs.get(driverId) != null){
                    driverLatLngs.remove(driverId);
                }
                driverLatLngs.put(driverId, mNextCoords);

                if (driverAdIds.get(driverId) != null){
                    driverAdIds.remove(driverId);
                }
                driverAdIds.put(driverId, vehicle.getAdid());
                return;
            }
            else{
                Marker myMarker = driverMarkers.get(driverId);
                mLogHelper.Msg(driverId + " :: mNext Cordinates :: ", mNextCoords.latitude + "" + ", " + mNextCoords.longitude + "");


                Location myLoc = new Location(LocationManager.GPS_PROVIDER);
                myLoc.setLatitude(mNextCoords.latitude);
                myLoc.setLongitude(mNextCoords.longitude);

                animateMarkerNew(myLoc,myMarker);

                mapController.animateTo(new GeoPoint(mNextCoords.latitude, mNextCoords.longitude));
                AppUtils.executeAsyncTask(new SetCurrentAddressOnMarkerNew(), new String[]{String.valueOf(mNextCoords.latitude), String.valueOf(mNextCoords.longitude), driverId, strTime});

                if (driverLatLngs.get(driverId) != null){
                    driverLatLngs.remove(driverId);
                }
                driverLatLngs.put(driverId, mNextCoords);

                if (driverAdIds.get(driverId) != null){
                    driverAdIds.remove(driverId);
                }


            }

            // Stores the adid that the next poll sends as its track id; when the map is not loaded
            // nothing here changes.
            driverAdIds.put(driverId, vehicle.getAdid());
        }
    }


    /**
     * Draws the live route from the vehicle to a "lat,lng" end point via the Directions service in
     * driving mode. The route list takes each step's start, its polyline points and its end. The
     * new line replaces the previous live line, and once pickup is done the planned
     * pickup-to-dropoff line is removed. It needs MAPS_KEY; failures draw nothing.
     */
    public void getDirectionsCurrentLocationToDropOff(final LatLng mCurrentLatLng, String endLocation ) {
        if (isDetached){
            return;
        }

        String[] arr_EndLocation = endLocation.trim().split(",");
        Double endLat = null ;
        Double endLng = null ;
        try {
            endLat = Double.parseDouble(arr_EndLocation[0].trim());
            endLng = Double.parseDouble(arr_EndLocation[1].trim());
        }catch (NumberFormatException ex){
            ex.printStackTrace();
        }

        // Simulation builds route to a fixed end point instead of the trip's.
        if (getResources().getBoolean(R.bool.isSimulation)){
            endLat = 42.923281  ;
            endLng = -72.2767665 ;
        }

        if (endLat == null || endLng == null ){
            return;
        }

        LatLng mEndCoords = new LatLng(endLat, endLng);

        if (AppUtils.MAPS_KEY != null && AppUtils.MAPS_KEY.length()>0){
            GoogleDirection.withServerKey(AppUtils.MAPS_KEY)
                    .from(mCurrentLatLng)
                    .to(mEndCoords)
                    .transportMode("driving")
                    .execute(new DirectionCallback() {
                        @Override
                        public void onDirectionSuccess(Direction direction, String rawBody) {
                            if (direction.isOK()) {
                                Route route = direction.getRouteList().get(0);
                                Leg leg = route.getLegList().get(0);
                                List<Step> stepList = leg.getStepList();
                                DirectionConverter.createTransitPolyline(mActivity, stepList, 5, Color.BLUE, 3, Color.BLUE);
                                routePoints = new ArrayList<GeoPoint>();
                                if (stepList != null && stepList.size() > 0){

                                    for (Step step : stepList){
                                        routePoints.add(new GeoPoint(step.getStartLocation().getCoordination().latitude, step.getStartLocation().getCoordination().longitude));
                                        if (step.getPolyline() != null){
                                            List<LatLng> latLngs = step.getPolyline().getPointList();
                                            if (latLngs != null && latLngs.size() >0){
                                                for (LatLng latLng : latLngs){
                                                    routePoints.add( new GeoPoint(latLng.latitude, latLng.longitude));
                                                }
                                            }
                                        }
                                        routePoints.add(new GeoPoint(step.getEndLocation().getCoordination().latitude, step.getEndLocation().getCoordination().longitude));
                                    }

                                }



                                // A pick-up time other than "0" means the rider is on board, so
                                // only the live line to the dropoff remains.
                                if (mTripPickTime != null && mTripPickTime.length() > 0 && !mTripPickTime.equalsIgnoreCase("0")){
                                    mapView.getOverlayManager().remove(pickupPolyline);
                                }

                                mapView.getOverlayManager().remove(dropoffPolyline);

                                Polyline line = new Polyline();
                                line.setPoints(routePoints);
                                line.setColor(Color.BLUE);
                                mapView.getOverlayManager().add(line);
                                dropoffPolyline = line ;

                                mapView.invalidate();

                            }
                        }

                        @Override
                        public void onDirectionFailure(Throwable t) {
                        }
                    });
        }
    }

    /**
     * Needs both pickup and dropoff strings; if any of the four numbers fails to parse nothing is
     * drawn. Simulation builds run the scripted path instead of the trip's route.
     */
    public void drawDirectionsFromPickupToDropUp() {

        if(pickupLatLng != null && pickupLatLng.length() >0 && dropoffLatLng != null && dropoffLatLng.length() > 0  ){
            String[] arrPickUpLatLng = pickupLatLng.trim().split(",");
            String[] arrDropOffLatLng = dropoffLatLng.trim().split(",");

            Double startLat = null ;
            Double startLng = null ;
            Double endLat = null ;
            Double endLng = null ;

            try {
                startLat = Double.parseDouble(arrPickUpLatLng[0].trim());
                startLng = Double.parseDouble(arrPickUpLatLng[1].trim());
                endLat = Double.parseDouble(arrDropOffLatLng[0].trim());
                endLng = Double.parseDouble(arrDropOffLatLng[1].trim());
            }catch (NumberFormatException ex){
                ex.printStackTrace();
            }catch (Exception ex){
                ex.printStackTrace();
            }


            if (startLat == null || startLng == null || endLat == null || endLng == null){
                return;
            }

            LatLng mStartCoords = new LatLng(startLat, startLng);
            LatLng mEndCoords = new LatLng(endLat, endLng);

            if (getResources().getBoolean(R.bool.isSimulation)){
                animateMarkerTest();
            } else {
                getDirectionsFromPickupToDropUp(mStartCoords, mEndCoords);
            }
        }
    }


    /**
     * Builds the fixed 22-point path, draws its planned route from the first to the last point and
     * starts devRunnable 5 s later.
     */
    public void animateMarkerTest() {

        simulationPoints = new ArrayList<>() ;

        simulationPoints.add(new GeoPoint(42.9207478,-72.2918395));
        simulationPoints.add(new GeoPoint(42.9216749,-72.2912276));
        simulationPoints.add(new GeoPoint(42.9221305,-72.2908841));
        simulationPoints.add(new GeoPoint(42.9223977,-72.289961));
        simulationPoints.add(new GeoPoint(42.9223128,-72.2887221));
        simulationPoints.add(new GeoPoint(42.9222735,-72.2880458));
        simulationPoints.add(new GeoPoint(42.9222562,-72.2872928));
        simulationPoints.add(new GeoPoint(42.9221937,-72.2863608));
        simulationPoints.add(new GeoPoint(42.922143,-72.2855905));
        simulationPoints.add(new GeoPoint(42.9220806,-72.2844513));
        simulationPoints.add(new GeoPoint(42.922007,-72.2832236));
        simulationPoints.add(new GeoPoint(42.9218822,-72.2816251));
        simulationPoints.add(new GeoPoint(42.9216451,-72.2781164));
        simulationPoints.add(new GeoPoint(42.9215359,-72.2766633));
        simulationPoints.add(new GeoPoint(42.9215359,-72.2766633));
        simulationPoints.add(new GeoPoint(42.9214606,-72.2760537));
        simulationPoints.add(new GeoPoint(42.9215465,-72.2759386));
        simulationPoints.add(new GeoPoint(42.9218378,-72.2760683));
        simulationPoints.add(new GeoPoint(42.9221846,-72.2762388));
        simulationPoints.add(new GeoPoint(42.9225793,-72.2764818));
        simulationPoints.add(new GeoPoint(42.9229903,-72.2766484));
        simulationPoints.add(new GeoPoint(42.923281,-72.2767665));

        String strStartLatLng = "42.9207478,-72.2918395" ;
        String strEndLatLng = "42.923281,-72.2767665" ;

        Double startLat = Double.parseDouble(strStartLatLng.split(",")[0]);
        Double startLng = Double.parseDouble(strStartLatLng.split(",")[1]);
        Double endLat = Double.parseDouble(strEndLatLng.split(",")[0]);
        Double endLng = Double.parseDouble(strEndLatLng.split(",")[1]);

        LatLng sourceCoords = new LatLng(startLat, startLng);
        LatLng destCoords = new LatLng(endLat, endLng);

        mapView.getOverlayManager().remove(pickupPolyline);
        mapView.invalidate();

        getDirectionsFromPickupToDropUp(sourceCoords, destCoords);


        devHandler.removeCallbacks(devRunnable);
        devHandler.postDelayed(devRunnable, 5000);
    }

    /**
     * Draws the planned route: fits the map to it with 150 px padding, adds a round-capped blue
     * line saved as pickupPolyline, adds pickup and dropoff markers with any known ETA and rotates
     * the map. Requires MAPS_KEY; failures draw nothing, and a detached view stops before drawing.
     */
    private void getDirectionsFromPickupToDropUp(final LatLng mStartCoords, final LatLng mEndCoords) {
        if (AppUtils.MAPS_KEY != null && AppUtils.MAPS_KEY.length()>0){

            GoogleDirection.withServerKey(AppUtils.MAPS_KEY)
                    .from(mStartCoords)
                    .to(mEndCoords)
                    .transportMode("driving")
                    .execute(new DirectionCallback() {
                        @Override
                        public void onDirectionSuccess(Direction direction, String rawBody) {
                            if (direction.isOK()) {
                                Route route = direction.getRouteList().get(0);
                                Leg leg = route.getLegList().get(0);
                                List<Step> stepList = leg.getStepList();
                                DirectionConverter.createTransitPolyline(mActivity, stepList, 5, Color.BLUE, 3, Color.BLUE);
                                routePoints = new ArrayList<GeoPoint>();
                                if (stepList != null && stepList.size() > 0){

                                    for (Step step : stepList){
                                        routePoints.add(new GeoPoint(step.getStartLocation().getCoordination().latitude, step.getStartLocation().getCoordination().longitude));
                                        if (step.getPolyline() != null){
                                            List<LatLng> latLngs = step.getPolyline().getPointList();
                                            if (latLngs != null && latLngs.size() >0){
                                                for (LatLng latLng : latLngs){
                                                    routePoints.add( new GeoPoint(latLng.latitude, latLng.longitude));
                                                }
                                            }
                                        }
                                        routePoints.add(new GeoPoint(step.getEndLocation().getCoordination().latitude, step.getEndLocation().getCoordination().longitude));
                                    }

                                }

                                if (isDetached){
                                    return;
                                }

                                BoundingBox bBox = BoundingBox.fromGeoPoints(routePoints);
                                mapView.zoomToBoundingBox(bBox, false, 150);
                                mapController.setCenter(bBox.getCenterWithDateLine());


                                Polyline line = new Polyline(mapView);
                                line.setPoints(routePoints);
                                line.setColor(Color.BLUE);
                                line.getPaint().setStrokeCap(Paint.Cap.ROUND);
                                mapView.getOverlayManager().add(line);
                                pickupPolyline= line;

                                startMarker = new Marker(mapView);
                                GeoPoint pickupGeo = new GeoPoint(mStartCoords.latitude, mStartCoords.longitude);
                                startMarker.setPosition(pickupGeo);
                                startMarker.setIcon(getResources().getDrawable(R.drawable.map_pickup_marker));
                                startMarker.setTitle("Pickup");
                                startMarker.setAnchor(Marker.ANCHOR_CENTER, 0.5f);
                                if (startEta.length() > 0  &  !startEta.equalsIgnoreCase("0")  && !startEta.equalsIgnoreCase("" + AppUtils.rc_null)){
                                    startMarker.setSnippet("ETA: " + startEta);
                                }
                                mapView.getOverlays().add(startMarker);

                                destMarker = new Marker(mapView);
                                GeoPoint dropoffGeo = new GeoPoint(mEndCoords.latitude, mEndCoords.longitude);
                                destMarker.setPosition(dropoffGeo);
                                destMarker.setIcon(getResources().getDrawable(R.drawable.map_destination));
                                destMarker.setTitle("Dropoff");
                                destMarker.setAnchor(Marker.ANCHOR_CENTER, 0.0f);
                                if (destinationEta.length() > 0  &  !destinationEta.equalsIgnoreCase("0")  && !destinationEta.equalsIgnoreCase("" + AppUtils.rc_null)){
                                    destMarker.setSnippet("ETA: " + destinationEta);
                                }
                                mapView.getOverlays().add(destMarker);

                                // Rotate the map so the route runs upwards, snapped to 5 degrees
                                float bearing = 360 -  getBearing(mStartCoords, mEndCoords);
                                if (bearing < 0){
                                    bearing = bearing + 360;
                                }

                                if (bearing > 360){
                                    bearing = bearing - 360;
                                }
                                int iLocNewBear = (int) bearing ;
                                // Integer division snaps down to a multiple of 5. Example: a route
                                // bearing of 137.4 gives 360 - 137.4 = 222.6, cast to 222, snapped
                                // to 220.
                                iLocNewBear = iLocNewBear / 5 * 5;


                                mapView.setMapOrientation(iLocNewBear);
                                mapView.invalidate();

                            }
                        }

                        @Override
                        public void onDirectionFailure(Throwable t) {
                        }
                    });
        }
    }

    /**
     * Reads the simulation asset line by line as "lat,lng". Every line is kept raw; only lines
     * whose two parts parse are added as coordinates. The reader is closed in finally even after
     * an IOException.
     */
    public void getLatLongList() {
        BufferedReader reader = null;
        try {

            reader=new BufferedReader(new InputStreamReader(mActivity.getAssets().open("CharlestownGPS.dat"),"UTF-8"));
            String mLine = reader.readLine();
            while (mLine != null) {
                mLatLongList1.add(mLine);
                String[] temptlatlng = mLine.split(",");

                Double startLat = null ;
                Double startLng = null ;

                try {
                    startLat  = Double.parseDouble(temptlatlng[0].trim());
                    startLng  = Double.parseDouble(temptlatlng[1].trim());
                }catch (NumberFormatException ex){
                    ex.printStackTrace();
                }

                if (startLat != null && startLng != null){

                    LatLng cCoords = new LatLng(startLat, startLng);
                    simulationLatLngs.add(cCoords);
                }


                mLine = reader.readLine();
            }




        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Reads the 15DD reply "x~OK^f0<sep>f1...": for RydeLog trips position 2 is the driver name
     * and 3 the driver id, 4 the pick-up time and 5 the drop-off time, then 6 and 7 the ETAs in
     * milliseconds when at least 8 fields arrive. For a trip today with disposition "t", it
     * refreshes the shared tracking ids and then shows a finished or can't-track message, or
     * starts the GPS poll.
     */
    private void process15DD(String baseResponse) {

        String[] arr = baseResponse.split("~");

        if (arr.length > 1 &&  arr[1].length() > 0 ){

            String baseResponse_SW = arr[1];
            // A bare "nok", or a "nok" status before "^", ends processing with no change.
            if (baseResponse_SW.equalsIgnoreCase("" + getString(R.string.nok))){
                return ;
            }

            String[] baseResponseArray = baseResponse_SW.split("\\^");
            if (baseResponseArray[0].equalsIgnoreCase("" + getString(R.string.nok))){
                return ;
            }

            if (baseResponseArray[1].length()>0 && baseResponseArray[0].equalsIgnoreCase("" + getString(R.string.ok)) && !baseResponseArray[1].equalsIgnoreCase("" + getString(R.string.no_data_found)) && !baseResponseArray[1].equalsIgnoreCase("DATA_NOT_FOUND")){

                String[] arr1 = baseResponseArray[1].split(separator);

                if (isRydeLogTrip){
                    String driverInfo = arr1[2];
                    if (driverInfo.length() > 0){
                        if (driverInfo.contains(" ")){
                            driverInfo = driverInfo.split(" ")[0];
                            mTripItem.setDriverName(driverInfo);
                        }else{
                            mTripItem.setDriverName(arr1[2]);
                        }
                    }
                    else {
                        mTripItem.setDriverName("" + getString(R.string.driver_not_assign));
                    }

                    mTripItem.setDriverId(arr1[3]);
                    tvDriverName.setVisibility(View.VISIBLE);
                    tvDriverName.setText(mTripItem.getDriverName());
                    rlRating.setVisibility(View.VISIBLE);

                }

                mTripPickTime = arr1[4];
                mTripDropTime = arr1[5];



                if (arr1.length  >= 8){
                    startEta = arr1[6];
                    destinationEta = arr1[7];

                    try {
                        if (startEta.length() > 0  &  !startEta.equalsIgnoreCase("0")  && !startEta.equalsIgnoreCase("" + AppUtils.rc_null)){
                            // ETAs must fit an int; larger or non-numeric values throw
                            // NumberFormatException, which the catch below absorbs, leaving the
                            // raw texts in the fields.
                            startEta = AppUtils.convertMillisecondsToTime(Integer.parseInt(startEta));
                            if (startMarker != null){
                                startMarker.setSnippet("ETA: " + startEta);
                            }
                        }

                        if (destinationEta.length() > 0  &  !destinationEta.equalsIgnoreCase("0")  && !destinationEta.equalsIgnoreCase("" + AppUtils.rc_null)){
                            destinationEta = AppUtils.convertMillisecondsToTime(Integer.parseInt(destinationEta));
                            if (destMarker  != null){
                                destMarker.setSnippet("ETA: " + destinationEta);
                            }
                        }

                    }catch (NumberFormatException ex){
                        ex.printStackTrace();
                    }

                    mapView.invalidate();
                }

                // Refreshes the shared ids because the driver id may have just changed from
                // position 3 of this reply.
                if (AppUtils.isToday(mTripItem.getTravelDate()) && mTripItem.getDisposition().equalsIgnoreCase("t")){
                    if (mTripItem.getRydelogTripId()!=null && mTripItem.getRydelogTripId().length() >0 && !mTripItem.getRydelogTripId().equalsIgnoreCase("" + AppUtils.rc_null) ){
                        AppUtils.driverTrackingSupplirId = mTripItem.getDriverSupplierId() ;
                        AppUtils.driverTrackingDriverId = mTripItem.getDriverId() ;
                        AppUtils.driverTrackingServiceId = mTripItem.getEstOperId() ;
                    } else {
                        AppUtils.driverTrackingSupplirId = mTripItem.getDriverSupplierId() ;
                        AppUtils.driverTrackingDriverId = mTripItem.getDriverId() ;
                        AppUtils.driverTrackingServiceId = AppUtils.rc_null ;
                    }

                    // A drop-off time other than "0" means the trip is done, so no tracking
                    // starts.
                    if (mTripDropTime != null && mTripDropTime.length() > 0 && !mTripDropTime.equalsIgnoreCase("0") ){
                        HomeScreen. sHomeScreen.showReadyForPickupBar("This trip has been already performed.");
                    } else {

                        if (mTripItem.getProviderName().contains("Lyft") || mTripItem.getProviderName().contains("Uber")){
                            HomeScreen. sHomeScreen.showReadyForPickupBar("Lyft driver can't be tracked right now.");
                            return ;
                        } else {

                            String frequency = mPreferencesManager.getStringValue(AppUtils.TrackerAvlDataFrequency, "");
                            if (frequency != null && frequency.length() >0 ){
                                // Example: a preference of "15" polls every 15000 ms; an empty one
                                // gives 5000.
                                duration = Integer.parseInt(frequency) * 1000;
                            } else {
                                duration = 5000;
                            }
                            getVehicleGps();

                        }
                    }
                    // Driver-info refreshing ends once the tracking decision is made, except on
                    // the provider-name path, which returns before this line.
                    DriverInfoHandler.removeCallbacks(DriverInfoRunnable);
                }

            }


        }

    }

    /**
     * Success needs exactly two "~" parts with "ok" second; only then are the pending rating and
     * comments written to the trip and the rating bar. Anything else shows the failure message.
     */
    private void process7RF(String response) {
        if (response.length() >0){
            String[] arr = response.split("~");
            if (arr.length == 2 && arr[1].equalsIgnoreCase("" + getString(R.string.ok))){
                AppUtils.showAlertDialog(mActivity, getString(R.string.txt_feedback_submitted));
                mTripItem.setRating("" + mRating);
                mTripItem.setNotes(mComments);
                ratingBar.setRating(mRating);
                return;
            }
        }
        AppUtils.showAlertDialog(mActivity, getString(R.string.txt_cant_feedback_submitted));
    }

    /**
     * Posts an empty form to the tenant "bustracking" URL with cmd 601S and the poll parameter as
     * tripParam. The reply body is read as "<requestId>~<payload>" and sent to processData_601SD.
     * A failed request returns "", whose split has one part, so the lookup throws inside
     * onPostExecute's try and nothing is drawn.
     */
    private class GetDriverGpsData601S extends AsyncTask<String, String, String> {

        String requestParam ;

        @Override
        protected String doInBackground(String... params) {
            String result1 = "";
            requestParam = params[0];

            try {
                String tenantURL = mPreferencesManager.getStringValue(AppUtils.CP_Site_TenantUrl, "");
                String tenantID = mPreferencesManager.getStringValue(AppUtils.CP_Site_TenantId, "");
                String URL_Query = tenantURL + "bustracking?cmd=601S&userid=hbss-cc&tenantid=" + tenantID + "&Productid=ITMS8&tripParam=" + requestParam;

                mLogHelper.Msg("rest request", URL_Query);
                RenreLioLogger.log(mActivity,"rest request ", URL_Query) ;

                final okhttp3.Response response = AppUtils.rydeLogPost(URL_Query, new FormBody.Builder().build());
                result1 = response.body().string();
                mLogHelper.Msg("rest response 601S ", result1);
                RenreLioLogger.log(mActivity,"rest response 601S ", result1);

            } catch (Exception e) {

                e.printStackTrace();
            }
            return result1;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {


                // A limit of 2 keeps any later "~" inside the payload; processData_601SD cuts it
                // there for 601S.
                String[] arr = s.split("~", 2);
                String requestID = arr[0].toString();
                String response = arr[1].toString();

                if (response.length() >0 ){
                    processData_601SD(requestID, response);
                }



            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }



    /**
     * Posts the complaint record, URL-encoded as nemtparam, to the tenant "NEMT" URL with cmd
     * addcomplaint while a progress dialog shows; the reply decides which message appears.
     */
    private class SendComplaints extends AsyncTask<String, String, String> {

        private ProgressDialog progressd;

        @Override
        protected String doInBackground(String... params) {

            String result1 = "";

            String requestParam = params[0];

            try {

                String tenantUrl = mPreferencesManager.getStringValue(AppUtils.CP_Site_TenantUrl, "");
                String action = "addcomplaint";
                String tenantId = mPreferencesManager.getStringValue(AppUtils.CP_Site_TenantId, "");


                String parameter = "cmd=" + action +
                        "&userid=" + "hbss-cc" +
                        "&tenantid=" + tenantId + "&nemtparam=" + URLEncoder.encode(requestParam, "UTF-8");


                String URL_Query = tenantUrl + "NEMT?" + parameter;

                FormBody formBody = new FormBody.Builder().build();
                mLogHelper.Msg("rest request", URL_Query);
                RenreLioLogger.log(mActivity,"rest request ", URL_Query) ;
                final okhttp3.Response response = AppUtils.rydeLogPost(URL_Query, formBody);
                result1 = response.body().string();
                mLogHelper.Msg("rest response", result1);
                RenreLioLogger.log(mActivity,"rest response ", result1) ;

            } catch (Exception e) {

                e.printStackTrace();
            }
            return result1;

        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            System.out.println( "rest response onPostExecute : " + s);
            try {
                try {
                    if (progressd != null && progressd.isShowing()) {
                        progressd.dismiss();
                    }
                }catch (Exception R){
                    R.printStackTrace();
                }

                String result1 = s;

                if (result1.length() > 0) {
                    String arr[] = result1.split("~");
                    String passFailMsg = getString(R.string.txt_complaint_regi_success);

                    // Two-part replies are checked first: "OK~id" shows success with the id and
                    // "NOK~text" shows the server's text. A lone "OK" goes through showDialog,
                    // which also closes this fragment; anything else shows the generic failure.
                    if (arr.length >= 2 && arr[0].length() > 0 && arr[0].trim().equalsIgnoreCase("OK")) {
                        passFailMsg = getString(R.string.txt_complaint_regi_success_withID);
                        passFailMsg += " " + arr[1];
                        AppUtils.showAlertDialog(mActivity, passFailMsg);
                    }
                    else if (arr.length >= 2 && arr[0].equalsIgnoreCase("NOK")) {
                        AppUtils.showAlertDialog(mActivity, arr[1]);
                    }
                    else if (arr.length > 0 && arr[0].equalsIgnoreCase("OK")) {
                        showDialog(mActivity, getString(R.string.txt_complaint_regi_success));
                    }
                    else if (arr.length > 0 && arr[0].equalsIgnoreCase("NOK")) {
                        AppUtils.showAlertDialog(mActivity, getString(R.string.could_not_process_request));
                    }
                    else {
                        AppUtils.showAlertDialog(mActivity, getString(R.string.could_not_process_request));
                    }
                }
            } catch (Exception e) {
                try {
                    if (progressd != null && progressd.isShowing()) {
                        progressd.dismiss();
                    }
                    AppUtils.showAlertDialog(mActivity, getString(R.string.could_not_process_request));
                } catch (Exception R) {
                    R.printStackTrace();
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressd = ProgressDialog.show(mActivity, "", "");
        }
    }

    /**
     * Sends only when the home screen exists and reports a network; otherwise the complaint is
     * dropped without a message.
     */
    public void sendComplaint(String tripId, String txt) {
        String msg = prepareComplaintPayload(tripId, txt);
        if (HomeScreen. sHomeScreen != null && HomeScreen. sHomeScreen.networkChangeReceiver.isNetworkAvailable(mActivity)){
            AppUtils.executeAsyncTask(new SendComplaints(), new String[]{msg});
        }
    }

    /**
     * Builds the "^"-separated complaint record. Fields are positional, so every run of "^" keeps
     * empty slots and must stay as it is. The second word of USERNAME, if any, is read as the last
     * name. A home address not in the expected form leaves the address parts
     * after the failing one empty.
     */
    private String prepareComplaintPayload(String tripId, String txt) {
        String resultParameter = "";

        String ClientId = mPreferencesManager.getStringValue(AppUtils.NEMTCLIENTID, "");


        String HomeAddress = mPreferencesManager.getStringValue(AppUtils.NEMTCLIENTHOMEADDRESS, "");
        String StreetNo = "";
        String StreetName = "";
        String City = "";
        String State = "";
        String Zip = "";
        try {

            // Home address format: "<no> <street>, <city>, <state> <zip>"
            if (HomeAddress!=null && HomeAddress.length()>0){
                // Example: "5 Elm Rd, Town, ST 10001" gives street number "5", street name "Elm
                // Rd", city "Town", state "ST" and zip "10001".
                String split[] = HomeAddress.split(",");
                String[] street = split[0].split(" ",2);
                StreetNo = street[0];
                StreetName = street[1];
                City = split[1].trim();
                String StateZip = split[2].trim();
                State = StateZip.split(" ")[0];
                Zip = StateZip.split(" ")[1];

            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }


        String PhoneNo = mPreferencesManager.getStringValue(AppUtils.USERPHONE, "");
        String fullName = mPreferencesManager.getStringValue(AppUtils.USERNAME, "");
        String FirstName = fullName.split(" ")[0];
        String LastName = fullName.split(" ").length > 1 ? fullName.split(" ")[1] : "";

        String OracleTripDate = AppUtils.convertDateToOracleDate(mTripItem.getTravelDate());
        String Hyphen_TripDate = mTripItem.getTravelDate().replace("/", "-");

        String pickupTime = mTripItem.getPuTime();

        // An empty pick-up time falls back to the drop-off time. If getTravelTimeInMinute succeeds
        // but the minutes do not parse, the minutes text is sent as it is.
        if (pickupTime.length() <=0){
            pickupTime = mTripItem.getDoTime();
        }
        try {
            pickupTime = AppUtils.getTravelTimeInMinute(pickupTime);
            pickupTime = AppUtils.convertMinutesToAP(Integer.parseInt(pickupTime));
        }catch (NumberFormatException ex){
            ex.printStackTrace();
        }

        String Notes = txt;
        String VehicleId = mTripItem.getOperId();

        // An unassigned operator is sent as an empty vehicle field.
        if (VehicleId.equalsIgnoreCase("OPERATOR NOT ASSIGNED")) {
            VehicleId = "";
        }

        String PickDropFlag = mTripItem.getTripType() ;
        String RegionId =   mPreferencesManager.getStringValue(AppUtils.NEMTREGIONID, "");

        String Priority = "LOW";

        String rydeId = mTripItem.getTripId();
        String ClientId1 = mPreferencesManager.getStringValue(AppUtils.NEMTCLIENTID, "");

        String Status = "PENDING";


        resultParameter = ClientId + "^^^" + ClientId + "^" + StreetNo + "^" + StreetName + "^^" + City
                + "^" + State + "^" + Zip + "^" + PhoneNo + "^" + FirstName + "^" + LastName
                + "^" + OracleTripDate + "^" + pickupTime + "^^^" + VehicleId + "^" + PickDropFlag
                + "^" + RegionId + "^^" + Notes + "^^^^" + Priority + "^^" + PhoneNo + "^^^^^"
                + OracleTripDate + "^" + rydeId + "^" + ClientId1 + "^" + Status + "^^" + Hyphen_TripDate
                + "^" + RegionId + "^^" + tripId + "^^^^";

        return resultParameter;

    }

    /**
     * Sends 7RF with trip id, "RM", rating and comments joined by char14, and keeps the rating and
     * comments until process7RF confirms them.
     */
    public void setRating(int rating, String comments) {
        mRating = rating;
        mComments = comments;
        String msg = mTripItem.getTripId() + AppUtils.char14 + "RM" + AppUtils.char14
                + rating + "" + AppUtils.char14 + comments + "";
        requestData("7RF", msg);

    }

    /**
     * A successful drop-in result yields a nonce that preparePayment sends with the trip fare; a
     * cancel does nothing; any other result shows the error message found in the extras.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE ){

            if (resultCode == Activity.RESULT_OK) {
                DropInResult result = data.getParcelableExtra("com.braintreepayments.api.dropin.EXTRA_DROP_IN_RESULT");
                String nonce = result.getPaymentMethodNonce().getNonce().toString();

                preparePayment(nonce, mTripItem.getTripFare());

            } else if (resultCode == Activity.RESULT_CANCELED) {
                // the user canceled
            } else {
                // an exception may be available in the extras
                Exception error = (Exception) data.getSerializableExtra("com.braintreepayments.api.dropin.EXTRA_ERROR");
                AppUtils.showAlertDialog(mActivity, error.getMessage());
            }

        }
    }



    @OnClick(R.id.btPayNow)
    public void payNow(){
        onSelectPaymnets();
    }

    @OnClick(R.id.ibReCenterMap)
    public void reCenterMap(){

        if (isDetached){
            return;
        }

        try {
            if (pickupLatLng != null && pickupLatLng.length() > 0 && dropoffLatLng != null && dropoffLatLng.length() > 0){
                BoundingBox bBox = BoundingBox.fromGeoPoints(routePoints);
                mapView.zoomToBoundingBox(bBox, false, 150);
                mapController.setCenter(bBox.getCenterWithDateLine());

                Double startLat = null ;
                Double startLng = null ;
                Double endLat = null ;
                Double endLng = null ;

                try {

                    String[] arrPickUpLatLng = pickupLatLng.trim().split(",");
                    startLat = Double.parseDouble(arrPickUpLatLng[0].trim());
                    startLng = Double.parseDouble(arrPickUpLatLng[1].trim());
                }catch (NumberFormatException ex){
                    ex.printStackTrace();
                }

                try {

                    String[] arrDropOffLatLng = dropoffLatLng.trim().split(",");
                    endLat = Double.parseDouble(arrDropOffLatLng[0].trim());
                    endLng = Double.parseDouble(arrDropOffLatLng[1].trim());
                }catch (NumberFormatException ex){
                    ex.printStackTrace();
                }

                if (startLat == null || startLng == null || endLat == null || endLng == null){
                    mapView.zoomToBoundingBox(bBox, false, 150);
                    mapController.setCenter(bBox.getCenter());
                    return;
                }

                LatLng mStartCoords = new LatLng(startLat, startLng);
                LatLng mEndCoords = new LatLng(endLat, endLng);
                float bearing = 360 -  getBearing(mStartCoords, mEndCoords);
                if (bearing < 0){
                    bearing = bearing + 360;
                }

                if (bearing > 360){
                    bearing = bearing - 360;
                }
                int iLocNewBear = (int) bearing ;
                iLocNewBear = iLocNewBear / 5 * 5;


                mapView.setMapOrientation(iLocNewBear);

            } else {
                BoundingBox bBox = BoundingBox.fromGeoPoints(routePoints);
                mapView.zoomToBoundingBox(bBox, false, 150);
                mapController.setCenter(bBox.getCenter());
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }

    }

    @OnClick(R.id.ibQRCode)
    public void showQRCode(){
        if (!mPreferencesManager.getStringValue(AppUtils.ClientType, "").equalsIgnoreCase("PT1")) {
            Bundle bundle = new Bundle();
            bundle.putString("tripId", mTripItem.getTripId());
            ((HomeScreen)mActivity).loadFragment(bundle, "qrcode");
        }
    }

    @OnClick(R.id.btn_Additional_Information_Label)
    public void showSpecialInstruction(){
        String msg = getString(R.string.txt_No_Additional_Information);
        if (additionalInformation != null && additionalInformation.length() > 0 ){
            msg = additionalInformation ;
        }

        showAdditionalInformation(mActivity, msg);
    }

    /**
     * Info window for the live vehicle marker; onOpen writes the given title, description and
     * sub-description into the bubble layout's text views.
     */
    public class MyInfoWindow extends BasicInfoWindow {
        private MyInfoWindow(int layoutResId, MapView mapView) {
            super(layoutResId, mapView);
        }

        public void onOpen(String strTitle, String strDescription, String strSubdesc) {
            final RelativeLayout layout = (RelativeLayout) mView.findViewById(R.id.bubble_layout);

            ImageView imageView = (ImageView) mView.findViewById(R.id.bubble_moreinfo);
            TextView title = ((TextView) mView.findViewById(R.id.bubble_title));
            TextView description = ((TextView) mView.findViewById(R.id.bubble_description));
            TextView subdesc = ((TextView) mView.findViewById(R.id.bubble_subdescription));
            title.setText(strTitle);
            description.setText(strDescription);
            subdesc.setText(strSubdesc);
        }

        @Override
        public void onClose() {

        }
    }


    /**
     * Finds a street address for a marker position in the background. It tries the
     * reverse-geocoding API first and falls back to on-device conversion when that gives null. On
     * the main thread it labels the marker stored under the key with the driver name, address and
     * time and fills the info window, unless the view is detached or the marker is gone.
     */
    private class SetCurrentAddressOnMarkerNew extends AsyncTask<String, String, PlaceAddress> {

        PlaceAddress address ;
        String latText ;
        String lngText ;
        String markerKey ;
        String timeText ;

        @Override
        protected PlaceAddress doInBackground(String... strings) {
            latText = strings[0] ;
            lngText = strings[1] ;
            markerKey = strings[2] ;
            timeText = strings[3] ;
            address = AppUtils.ReverseGeocodeApi(String.valueOf(latText), String.valueOf(lngText), null) ;

            if (address == null ){
                address = AppUtils.ConvertPointToLocation(mActivity, Double.parseDouble(latText), Double.parseDouble(lngText));
            }
            return address;
        }

        @Override
        protected void onPostExecute(PlaceAddress address) {
            super.onPostExecute(address);

            if (isDetached) {
                return;
            }

            String strTitle = "" ;
            if (address != null && address.getAddressName() != null && address.getAddressName().length() > 0){
                strTitle = address.getAddressName() ;
            }

            if (driverMarkers.size() > 0 && driverMarkers.get(markerKey) != null){
                Marker myMarker = driverMarkers.get(markerKey);

                if (myMarker != null ){
                    myMarker.setTitle(mTripItem.getDriverName());

                    if (strTitle.length() > 0){
                        myMarker.setSnippet(strTitle);
                    }

                    if (timeText!=null && timeText.length()>0){
                        myMarker.setSubDescription(timeText);
                    }

                    String title = mTripItem.getDriverName() ;
                    String snippet = strTitle ;
                    String subDescription = timeText ;

                    infoWindow.onOpen(title, snippet, subDescription);

                }

            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }

    /**
     * Poll and animation interval in ms; process15DD and animateMarkerNew overwrite it from the
     * frequency preference.
     */
    private long duration = 5000 ;
    private long driverInfoDuration = 60000 ;
    /**
     * Set at the end of initOsmMapView; GPS replies draw nothing until then.
     */
    public boolean isMapLoaded  = false ;
    /**
     * Last adid per driver id, sent as the track id of the next poll.
     */
    HashMap<String, String>  driverAdIds = new HashMap<String, String>();
    /**
     * Vehicle marker per driver id; mAddMarkerInListNew replaces the entry and the address task
     * reads it.
     */
    HashMap<String, Marker>  driverMarkers = new HashMap<String, Marker>();
    /**
     * Last drawn position per driver id, used to detect unchanged fixes and to redraw the route
     * when a reply has no vehicle.
     */
    HashMap<String, LatLng>  driverLatLngs = new HashMap<String, LatLng>();
    /**
     * "0" until 15DD reports times; a pick-up time other than "0" switches the live route from the
     * pickup to the dropoff, and a drop-off time other than "0" blocks tracking.
     */
    private String mTripPickTime = "0";
    private String mTripDropTime = "0";
    private boolean isRydeLogTrip = false;

    /**
     * Sets up MAPNIK tiles, zoom and multitouch controls, a compass and rotation gestures, then
     * centers the map and draws the planned route before setting isMapLoaded. It reads the device
     * position from HomeScreen.sHomeScreen, which must be set.
     */
    private void initOsmMapView(){

        mActivity.getResources().getDisplayMetrics();

        mapView.setTileSource(TileSourceFactory.MAPNIK);
        mapView.setBuiltInZoomControls(true);
        mapView.setMultiTouchControls(true);

        String code = mPreferencesManager.getStringValue(AppUtils.USERISOCODE, "");

        currentLat = HomeScreen. sHomeScreen.mNewGPS.getCurrLat() ;
        currentLng = HomeScreen. sHomeScreen.mNewGPS.getCurrLng() ;

        compassOverlay = new CompassOverlay(mActivity, new InternalCompassOrientationProvider(mActivity), mapView);
        compassOverlay.enableCompass();
        RotationGestureOverlay mRotationGestureOverlay = new RotationGestureOverlay(mapView);
        mRotationGestureOverlay.setEnabled(true);
        mapView.setMultiTouchControls(true);
        mapView.getOverlays().add(mRotationGestureOverlay);

        mapController = mapView.getController();

        // Without a current location, fall back to a default center for the user's country
        if (currentLat== 0 && currentLng == 0){
            // Without a position, ISO code "IN" uses zoom 8 around one fixed point and every other
            // code uses zoom 12 around another.
            if(code.equalsIgnoreCase("IN")){
                mapController.setZoom(8.0);
                GeoPoint pin1 = new GeoPoint(21.15245,79.08056);
                mapController.setCenter(pin1);
            }else {
                mapController.setZoom(12.0);
                GeoPoint center = new GeoPoint( 42.643885, -71.3155549);
                mapController.setCenter(center);
            }
        }else if (currentLat != 0 && currentLng != 0){
            mapController.setZoom(12.0);
            GeoPoint center = new GeoPoint(currentLat, currentLng);
            mapController.setCenter(center);
        }

        drawDirectionsFromPickupToDropUp();

        mapView.invalidate();


        isMapLoaded = true ;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
}
