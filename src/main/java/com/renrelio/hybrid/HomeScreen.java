package com.renrelio.hybrid;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import com.google.android.gms.analytics.Tracker;
import com.google.android.libraries.places.api.model.AutocompleteSessionToken;
import com.google.android.libraries.places.api.net.PlacesClient;
import com.google.android.material.snackbar.Snackbar;
import com.renrelio.hybrid.Api.WebApiCallback;
import com.renrelio.hybrid.Api.WebApiLookup;
import com.renrelio.hybrid.community.modal.CommunityItem;
import com.renrelio.hybrid.communitytracking.RouteToggleViewModel;
import com.renrelio.hybrid.communitytracking.task.GetRouteList_601R;
import com.renrelio.hybrid.customwidgets.RenreLioWebView;
import com.renrelio.hybrid.customwidgets.SlidingTabLayout;
import com.renrelio.hybrid.globalvariable.GlobalVar;
import com.renrelio.hybrid.gps.GPS;
import com.renrelio.hybrid.heartbeat.ContactBean;
import com.renrelio.hybrid.heartbeat.HeartBeat;
import com.renrelio.hybrid.synccontacts.SyncContactsApiCallback;
import com.renrelio.hybrid.synccontacts.SyncContactsApiLookup;
import com.renrelio.hybrid.utils.AppUtils;
import com.renrelio.hybrid.utils.ConsoleLogHelper;
import com.renrelio.hybrid.utils.LogHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeScreen extends BaseActivity implements MyTabClickListener, WebApiCallback,SyncContactsApiCallback {
    /**
     * Request codes must stay distinct from one another and from MY_PERMISSIONS_REQUEST_CAMERA, so
     * that permission results can be told apart.
     */
    public final int MY_PERMISSIONS_REQUEST_READ_CONTACT = 34;
    public final int MY_PERMISSIONS_REQUEST_LOCATION = 35;

    public final int REQUEST_MULTIPLE_FEATURES_PERMISSIONS = 36;

    public static HomeScreen sHomeScreen;
    public static boolean sIsAppVisible = false;
    public static String currentPageUrl = "";
    public static String tempWebPageTitle = "";
    public Snackbar snackbar;
    public Tracker mTracker;
    @BindView(R.id.content_layout)
    FrameLayout mFragmentContainer;
    @BindView(R.id.content_webview)
    RenreLioWebView mContentWebView;
    @BindView(R.id.tablayout)
    SlidingTabLayout mSlidingTablayout;
    @BindView(R.id.swipe_refresh_layout)
    SwipeRefreshLayout mSwipeRefreshLayout;
    @BindView(R.id.progressBar)
    ContentLoadingProgressBar mProgressBar;
    @BindView(R.id.rlWebView)
    RelativeLayout rlWebView;
    @BindView(R.id.test123)
    RelativeLayout test123;
    public String agencyId;
    // This tracks if a timer is running or not.
    public boolean mTimerRunning = false;
    /**
     * Location service
     */
    public LocationManager mLocationManager;
    public RenreLioWebView.TabType mSelectedTabType;
    public GPS mNewGPS;
    public boolean pushClick = false;
    public boolean redirectPage = false;
    public PlacesClient placesClient;
    public AutocompleteSessionToken token;
    public ConsoleLogHelper mConsoleLogHelper;
    public LogHelper mLogHelper;
    String nemtTripsData;
    public boolean mIsCallFromSelectMobility;
    ArrayList<RouteToggleViewModel> routeToggleList;
    private String char14 = AppUtils.char14;
    private String char15 = AppUtils.char15;
    public String stopId, stopsPayload;
    private RelativeLayout mContainerLinearLayout;
    private GlobalVar mGlobalVar;
    private BaseActivity mActivity;
    private Intent mLocationServiceIntent;
    private int attempt_count = 0;
    private boolean onLocationServiceFromHome = false;
    private View mView;
    private CommunityItem mCommunityItem;
    public NetworkChangeReceiver networkChangeReceiver;
    private CountDownTimer mCountDownTimer;
    public String QuonChatId;
    private WebApiLookup mWebApiLookup;
    private SyncContactsApiLookup mSyncContactsApiLookup;
    private boolean mIsCallFromWeb;
    private String mCommId;

    /**
     * Message codes must stay unique, since messageHandler switches on them.
     */
    private final int INVITEFRIENDS_QUON = 345;
    private final int NAVIGATE_BACK = 356;
    private final int SHOWALERT_DIALOG = 346;
    private final int UPDATEINVITEES_QUON = 347;
    private final int SHOW_HEARTLINES = 348;
    private final int SHOW_QBEATS = 349;
    private final int SHOW_SCREEN = 350;
    private final int SHOW_HYBRIDPAGE = 353;
    private final int MY_PERMISSIONS_REQUEST_CAMERA = 49;
    private final int CLEARHISTORY_WEB = 357;
    private final int SHOWTOAST = 358;
    private final int SETPAGETITLE = 359;
    private final int RELOADPAGE = 360;
    private final int CLEARSEARCHVIEW = 361;
    private final int DRIVER_TRACKING = 362;
    private final int LOADSTOPSDATA = 363;
    private final int LOADPAYMENTFRAGMENT = 364;
    private final int TRIP_FEEDBACK = 365;
    private String[] urlListwithNoBackHandlers = {"RenreLioLegal", "connectionfailureMenu", "about:blank", "mart-stg", "mAutoBooking", "mQAvlTracker"};
    private String[] restrictedPageTitleList = {"about:blank", "RenreLio Transportation Portal", "Manage Manifest", "RenreLioConnectionFailureMenu", "Medicaid Trip"};
    private GetCurrentAddress mGetCurrentAddress;
    public Handler driveretahandler = new Handler();
    public Runnable driveretarunnable = new Runnable() {
        @Override
        public void run() {

            final String driverTrackingDriverId = AppUtils.driverTrackingDriverId;
            final String theParams = (AppUtils.driverTrackingSupplirId.toLowerCase() + AppUtils.char14 +
                    driverTrackingDriverId.toLowerCase() + AppUtils.char14 +
                    "0" + AppUtils.char14 +
                    AppUtils.today())
                    .trim();
            // Runs only in simulation builds. The timer's interval is longer than its duration, so
            // onFinish fires once after about 5 seconds. It then enables the track button in the
            // page and shows the pickup bar.
            if (getResources().getBoolean(R.bool.isSimulation)) {
                new CountDownTimer(5000, 10000) {
                    public void onTick(long millisUntilFinished) {
                    }

                    public void onFinish() {
                        mContentWebView.loadUrl("javascript:mEnableTrackButton('" + AppUtils.tripTrackBtnId + "')");
                        showReadyForPickupBar(2);
                    }
                }.start();
            }
        }

    };
    /**
     * Dispatches work posted by the web page to the UI thread, keyed on msg.what. Most cases
     * expect a Bundle in msg.obj, SHOW_SCREEN expects a String. A missing or differently typed obj
     * throws in the cases that have no try/catch.
     */
    Handler messageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg != null) {
                switch (msg.what) {
                    case INVITEFRIENDS_QUON:
                        loadFragment(null, "invitefriends");
                        break;
                    case SHOWALERT_DIALOG:
                        Bundle b = (Bundle) msg.obj;
                        String identifier = b.getString("identifier");
                        String status = b.getString("status");
                        showAlertDialog(identifier, status);
                        break;
                    case UPDATEINVITEES_QUON:
                        b = (Bundle) msg.obj;
                        loadFragment(b, "updatequonrequest");
                        break;
                    case SHOW_HEARTLINES:
                        loadFragment(null, "heartlines");
                        break;
                    case SHOW_QBEATS:
                        loadFragment(null, "qbeats");
                        break;
                    case SHOW_SCREEN:
                        String screenName = (String) msg.obj;
                        // The screen name must be non-null. It is lowercased, so loadScreen is
                        // always called with lowercase keys.
                        loadScreen(screenName.toLowerCase());
                        break;
                    case RELOADPAGE:
                        // The page is reloaded only if a URL has been recorded. The load is posted
                        // to the web view's queue rather than run inline.
                        if (HomeScreen.currentPageUrl != null && HomeScreen.currentPageUrl.length() > 0) {
                            mContentWebView.post(new Runnable() {
                                @Override
                                public void run() {
                                    mContentWebView.loadUrl(HomeScreen.currentPageUrl);
                                }
                            });
                        }
                        break;
                    case SHOW_HYBRIDPAGE:
                        b = (Bundle) msg.obj;
                        String title = b.getString("message");
                        // A missing "message" key throws here. Only "myqrydes" and "transactions"
                        // are acted on, and case is ignored.
                        if (title.equalsIgnoreCase("myqrydes")) {
                            // Web history and the fragment stack are cleared before the Manage
                            // Rides page is loaded.
                            mContentWebView.clearRecentHistory();
                            b = new Bundle();
                            b.putString("url", ServerUrl.baseUrl + "mManageRydes.html?ryde=manage");
                            b.putString("title", "Manage Rides");
                            clearFragmentStack(1);
                            loadFragment(b, "default");
                        } else if (title.equalsIgnoreCase("transactions")) {
                            // Only raises the flag; no page is opened in this case.
                            redirectPage = true;
                        }
                        break;
                    case NAVIGATE_BACK:
                        b = (Bundle) msg.obj;
                        String message = b.getString("message");
                        handleBackCallFromWebJS(message);
                        break;


                    case CLEARHISTORY_WEB:
                        if (mContentWebView != null) {
                            mContentWebView.clearRecentHistoryUptoFirstUrl();
                        }
                        break;
                    case SHOWTOAST:
                        b = (Bundle) msg.obj;
                        message = b.getString("message");
                        AppUtils.showToast(message, HomeScreen.this);
                        break;
                    case SETPAGETITLE:
                        b = (Bundle) msg.obj;
                        // The title is set only when an active fragment exists and it is not the
                        // HomeScreenFragment.
                        if (AppUtils.getActiveFragment(HomeScreen.this) != null && !(AppUtils.getActiveFragment(HomeScreen.this) instanceof HomeScreenFragment)) {
                            setPageTitle(b.getString("message"));
                        }
                        break;
                    case CLEARSEARCHVIEW:
                        try {
                            clearSearchViewData();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case DRIVER_TRACKING:
                        try {
                            b = (Bundle) msg.obj;
                            String currLatLngStr = b.getString("thePuLatLng");
                            String destinattionLatLngStr = b.getString("theDuLatLng");
                            // A new Bundle is built with just the two coordinate strings, so any
                            // other extras in the message are not passed to the tracking fragment.
                            b = new Bundle();
                            b.putString("thePuLatLng", currLatLngStr);
                            b.putString("theDuLatLng", destinattionLatLngStr);
                            loadFragment(b, "drivertracking");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case LOADSTOPSDATA:
                        try {
                            setStopsData();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case LOADPAYMENTFRAGMENT:
                        try {
                            b = (Bundle) msg.obj;
                            loadFragment(b, "paytm");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case TRIP_FEEDBACK:
                        try {
                            b = (Bundle) msg.obj;
                            String feedBackData = b.getString("theFeedBackData");
                            // The feedback dialog opens only for non-null, non-empty feedback
                            // data.
                            if (feedBackData != null && feedBackData.length() > 0) {
                                SendFeedbackDialog feedbackDialog = new SendFeedbackDialog(mActivity);
                                feedbackDialog.getDialog(feedBackData);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    default:
                        break;
                }
            }
            // Returning false lets the Handler go on to its own handleMessage after this callback.
            return false;
        }
    });


    private int processedRouteCount = 0;

    /**
     * Adds a fragment to the content container; when the back stack is not empty the current
     * fragment is replaced with a slide animation. The transaction is added to the back stack.
     */
    private void addFragment(final Fragment fragment, final String tag) {

        mFragmentContainer.setVisibility(View.VISIBLE);
        int stackSize = getSupportFragmentManager().getBackStackEntryCount();
        if (stackSize <= 0) {
            getSupportFragmentManager().beginTransaction().add(R.id.content_layout, fragment, tag).addToBackStack(tag).commitAllowingStateLoss();
        } else {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.animation_slide_right_in, R.anim.animation_slide_right_out, R.anim.animation_slide_left_in, R.anim.animation_slide_left_out);
            transaction.replace(R.id.content_layout, fragment, tag);
            transaction.addToBackStack(tag);
            transaction.commitAllowingStateLoss();
        }
    }


    /**
     * Loads the community list according to whether a location provider is enabled.
     */
    private void checkLoactionForCommunityList() {
        // A null LocationManager counts as location on. Otherwise location is on when either the
        // GPS or the network provider is enabled.
        boolean isOn = mLocationManager == null || (mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
        getCommunityListByState(isOn);
    }
    /**
     * Every field is a fixed literal, so each call stores an identical contact and heartbeat. The
     * contact is stored first, then the heartbeat that lists it, and the async task is started
     * last, with the stored heartbeat.
     */
    private void createTemporaryHeartbeat() {
        HeartBeat heartbeat = new HeartBeat();

        heartbeat.setAddressLocation("RenreLio");
        heartbeat.setLat("28.6924");
        heartbeat.setLng("76.9240");
        heartbeat.setAddressName("RenreLio");
        heartbeat.setTravelEnabled(Boolean.TRUE);
        heartbeat.setFavorite(Boolean.TRUE);
        heartbeat.setLabel("RenreLio");
        ArrayList<ContactBean> arrContactBean = new ArrayList<ContactBean>();
        ContactBean bean = new ContactBean();
        bean.setName("Unknown");
        bean.setPhoneNo("1234567890");
        bean.setIsoPhoneNo("IN.1234567890");
        bean.setRegistered(Boolean.FALSE);
        arrContactBean.add(bean);

        mDataSource.createContact(bean);

        // add contact to heart beat object.
        heartbeat.setRecipientlist(arrContactBean);

        //create heart beat object.
        mDataSource.createqHeartBeat(heartbeat);

        // add contact to server.

        AppUtils.executeAsyncTask(new StartHeartBeat(heartbeat));
    }

    /**
     * When no provider is enabled, the settings check is started and the request is marked as
     * coming from home. Otherwise location updates start and the current fix is resolved to an
     * address asynchronously.
     */
    private void dealGPS() {
        mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        mNewGPS = GPS.getInstance(this);
        boolean isOn = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if (!isOn) {
            try {
                onLocationServiceFromHome = true;
                checkLocationSettings();

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            mNewGPS.startLocationUpdates();
            if (mIsCallFromWeb) {
                if (mNewGPS != null) {
                    double currLat = mNewGPS.getCurrLat();
                    double currLng = mNewGPS.getCurrLng();
                    double speed = mNewGPS.getCurrSpeed();
                    double bearing = mNewGPS.getBearing();
                    mGetCurrentAddress = new GetCurrentAddress();
                    // The array order is latitude, longitude, speed, bearing, and
                    // GetCurrentAddress receives it in that order.
                    AppUtils.executeAsyncTask(mGetCurrentAddress, new Double[]{currLat, currLng, speed, bearing});
                    return;
                }
            }
            double currLat = mNewGPS.getCurrLat();
            double currLng = mNewGPS.getCurrLng();
            double speed = mNewGPS.getCurrSpeed();
            double bearing = mNewGPS.getBearing();
            mGetCurrentAddress = new GetCurrentAddress();
            AppUtils.executeAsyncTask(mGetCurrentAddress, new Double[]{currLat, currLng, speed, bearing});
        }
    }

    /**
     * Clears pending push notifications and resets the notification counter.
     */
    private void destroyPushNotifications() {
        // Cancels notification id 1 and the last three ids counted by GCM_COUNT, then resets the
        // counter to 1. For example, a count of 7 cancels 1, 7, 6 and 5, and ids below 5 stay
        // posted.
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        int id = mPreferencesManager.getIntValue(AppUtils.GCM_COUNT, 1);
        mNotificationManager.cancel(1);
        mNotificationManager.cancel(id);
        mNotificationManager.cancel(id - 1);
        mNotificationManager.cancel(id - 2);
        mPreferencesManager.setValue(AppUtils.GCM_COUNT, 1);
    }


    @TargetApi(16)
    private void getAccessStoragePermission() {
        // Only the read permission is checked. When it is missing, read and write are both
        // requested under REQUEST_MULTIPLE_FEATURES_PERMISSIONS.
        final int hasReadContactPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);

        List<String> permissions = new ArrayList<String>();
        if (hasReadContactPermission != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (!permissions.isEmpty()) {
            ActivityCompat.requestPermissions(this, permissions.toArray(new String[permissions.size()]), REQUEST_MULTIPLE_FEATURES_PERMISSIONS);
        }
    }

    private void getAllRoutes(String commSupplierId, String commId) {
        AppUtils.mCommunitySupplierId = commSupplierId;
        AppUtils.mCommunityServiceId = commId;
        // The payload fields are supplier id, community id, two rc_null values and today's date,
        // joined by char14 and trimmed. The ids are also kept in AppUtils before the request is
        // sent.
        String payload = (commSupplierId + AppUtils.char14 +
                commId + AppUtils.char14 +
                AppUtils.rc_null + AppUtils.char14 +
                AppUtils.rc_null + AppUtils.char14 +
                AppUtils.today()).trim();
        GetRouteList_601R mGetRouteList_601R = new GetRouteList_601R(mActivity);
        mGetRouteList_601R.requestData(payload, true);
    }

    private void getBrainTreeToken() {
        String userID = mPreferencesManager.getStringValue(AppUtils.USERID, "");
        String theParams = userID +
                char14 +
                "RenreLio" +
                char14 +
                AppUtils.rc_null;
        // Without a network connection nothing is requested and no callback follows.
        if (networkChangeReceiver.isNetworkAvailable(mActivity)) {
            GetClientTokenForBrainTree_8BTC getTokenObj = new GetClientTokenForBrainTree_8BTC(mActivity);
            getTokenObj.requestData(theParams, true);
        }
    }

    private void getCameraPermission() {
        // Nothing happens if the camera is already granted. If a rationale should be shown, the
        // explanation appears instead of the system request.
        if (ContextCompat.checkSelfPermission(HomeScreen.this,
                Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(HomeScreen.this,
                    Manifest.permission.CAMERA)) {
                provideCameraAccessExplanation();
            } else {
                ActivityCompat.requestPermissions(HomeScreen.this,
                        new String[]{Manifest.permission.CAMERA},
                        MY_PERMISSIONS_REQUEST_CAMERA);
            }
        }
    }

    /**
     * Only prints to standard output. Display names are de-duplicated and sorted. When a locale
     * has no country code, its display name is printed as the ISO code.
     */
    private void getCountryNames() {
        Locale[] locales = Locale.getAvailableLocales();
        ArrayList<String> countries = new ArrayList<String>();
        for (Locale locale : locales) {
            String country = locale.getDisplayCountry();
            String strISOCountry = locale.getCountry();
            if (strISOCountry.length() <= 0) {
                strISOCountry = country;
            }
            System.out.println("COUNTY ISO CODE :: " + strISOCountry);
            if (country.trim().length() > 0 && !countries.contains(country)) {
                countries.add(country);
            }
        }
        Collections.sort(countries);
        for (String country : countries) {
            System.out.println("COUNTY NAME:: " + country);
        }
    }

    /**
     * Performs a blocking HTTP request on the calling thread. On Android it must run off the main
     * thread, or the platform throws NetworkOnMainThreadException. A failed request leaves the
     * body empty, the JSON parse fails, and 0.0 is returned, so 0.0 means both "no route" and "no
     * answer".
     */
    public static double getDistanceInfo2(String origin, String destination) {
        StringBuilder stringBuilder = new StringBuilder();
        Double dist = 0.0;
        try {

            // Only spaces are escaped, as %20. Any other character that needs encoding is sent
            // unchanged in the query string.
            destination = destination.replaceAll(" ", "%20");
            origin = origin.replaceAll(" ", "%20");
            HttpPost httppost = new HttpPost("http://maps.googleapis.com/maps/api/directions/json?origin=" + origin + "&destination=" + destination + "&mode=driving&sensor=false");
            HttpClient client = new DefaultHttpClient();
            HttpResponse response;
            stringBuilder = new StringBuilder();
            response = client.execute(httppost);
            HttpEntity entity = response.getEntity();
            InputStream stream = entity.getContent();
            int b;
            while ((b = stream.read()) != -1) {
                // Each byte is cast straight to a char, so multi-byte UTF-8 text in the response
                // is not decoded as UTF-8.
                stringBuilder.append((char) b);
            }
        } catch (ClientProtocolException e) {
        } catch (IOException e) {
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject = new JSONObject(stringBuilder.toString());
            // Only the first leg of the first route is read. An empty "routes" or "legs" array
            // raises JSONException and the method returns 0.0.
            JSONObject distanceJson = jsonObject.getJSONArray("routes").getJSONObject(0).getJSONArray("legs").getJSONObject(0).getJSONObject("distance");
            Log.i("Distance 2 :: ", distanceJson.toString());
            // Everything except digits and dots is stripped from the distance text, so the unit is
            // lost. "12.3 km" gives 12.3, "1,204 km" gives 1204, and "850 m" gives 850.
            dist = Double.parseDouble(distanceJson.getString("text").replaceAll("[^\\.0123456789]", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return dist;
    }

}
