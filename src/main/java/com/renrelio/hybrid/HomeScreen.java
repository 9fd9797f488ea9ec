/*
 * Runs the app's main screen. A web view shows the site's pages, and a stack of native fragments
 * is swapped into a single container by loadFragment and addFragment. Many public methods only
 * build a Message and hand it to messageHandler, so the work runs on the thread that created the
 * activity, whatever thread called them. Server replies come back two ways: through the shared
 * WebApiLookup into onRequestSuccessful, or through the inner AsyncTask classes, which post form
 * data and parse "~", char14 and char15 separated text. Joining communities is a chain of calls:
 * GetJoinedCommunityTask, then processCommunityData, saveCommunity, SaveCommunityData,
 * processStateCommunityList_20AC and finally GetUserClientData. Shared state lives in AppUtils
 * statics, the preferences manager, the data source and the static sHomeScreen, which onCreate
 * must set before any of these requests run.
 */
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
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import butterknife.ButterKnife;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.Places;
import com.google.gson.Gson;
import com.renrelio.hybrid.autoride.AutoRideActivity;
import com.renrelio.hybrid.autoride.AutoRideRequestFragment;
import com.renrelio.hybrid.autoride.AutorideInfoFragment;
import com.renrelio.hybrid.bookride.BookPt1TripConfirmationFragment;
import com.renrelio.hybrid.bookride.BookTripConfirmationFragment;
import com.renrelio.hybrid.bookride.LyftRideSelectFragment;
import com.renrelio.hybrid.bookride.MultiModalSearchItemFragment;
import com.renrelio.hybrid.bookride.PrivateMultiModalSearchItemFragment;
import com.renrelio.hybrid.bookride.SearchResultFragment;
import com.renrelio.hybrid.bookride.SelectFundingSourceFragment;
import com.renrelio.hybrid.bookride.SelectMobilityFragment;
import com.renrelio.hybrid.bookride.SelectTripPurposeFragment;
import com.renrelio.hybrid.bookride.SetLocationFragment;
import com.renrelio.hybrid.bookride.SetReturnTimeDateFragment;
import com.renrelio.hybrid.bookride.SetTimeDateFragment;
import com.renrelio.hybrid.bustracking.ui.announcements.AnnouncementFragment;
import com.renrelio.hybrid.bustracking.ui.map.MapActivity;
import com.renrelio.hybrid.community.MoreCommunitiesFragment;
import com.renrelio.hybrid.community.modal.CommunityService;
import com.renrelio.hybrid.community.routes.SupplierTrackingObj;
import com.renrelio.hybrid.community.tasks.GetCommunityServices_11PL;
import com.renrelio.hybrid.communitytracking.BusTrackerMapFragment;
import com.renrelio.hybrid.communitytracking.Route;
import com.renrelio.hybrid.communitytracking.RouteStop;
import com.renrelio.hybrid.bustracking.response.RoutesInfoResponse;
import com.renrelio.hybrid.bustracking.response.RoutesPolyLineResponse;
import com.renrelio.hybrid.bustracking.response.RoutesResponse;
import com.renrelio.hybrid.bustracking.response.RoutesStopListResponse;
import com.renrelio.hybrid.communitytracking.RoutesToggleFragment;
import com.renrelio.hybrid.crashreport.MyExceptionHandler;
import com.renrelio.hybrid.customwidgets.ProgressDialog;
import com.renrelio.hybrid.customwidgets.SlideItem;
import com.renrelio.hybrid.drivertracking.DriverTrackerFragment;
import com.renrelio.hybrid.drivertracking.PublicDriverTrackerFragment;
import com.renrelio.hybrid.drivertracking.response.GpsDataResponse;
import com.renrelio.hybrid.drivertracking.response.VehicleGpsDataResponse;
import com.renrelio.hybrid.futuretrips.BusPassDetail;
import com.renrelio.hybrid.futuretrips.BusPasses;
import com.renrelio.hybrid.futuretrips.FutureMultiModalTripDetail;
import com.renrelio.hybrid.futuretrips.FutureTripDetailNew;
import com.renrelio.hybrid.futuretrips.FutureTripsParent;
import com.renrelio.hybrid.futuretrips.PT1sAddressFragment;
import com.renrelio.hybrid.futuretrips.QRCodeFragment;
import com.renrelio.hybrid.gps.MonitorLocation;
import com.renrelio.hybrid.heartbeat.EditRenreLioLabel;
import com.renrelio.hybrid.heartbeat.HeartBeatScreen;
import com.renrelio.hybrid.heartbeat.HeartbeatRecipientsScreen;
import com.renrelio.hybrid.heartbeat.PlaceAddress;
import com.renrelio.hybrid.heartbeat.RydeAddrObj;
import com.renrelio.hybrid.heartbeat.SelectDestinationFragment;
import com.renrelio.hybrid.heartbeat.UpdateRecipientScreen;
import com.renrelio.hybrid.heartline.HeartlineMapFragment;
import com.renrelio.hybrid.heartline.PrivateHeartlinesScreen;
import com.renrelio.hybrid.pasttrips.PastTripDetail;
import com.renrelio.hybrid.pasttrips.PastTripsParent;
import com.renrelio.hybrid.payment.Payments;
import com.renrelio.hybrid.payment.PaymentsParent;
import com.renrelio.hybrid.profile.MobilityProfileFragment;
import com.renrelio.hybrid.qrcodescanner.QRCodeScannerActivity;
import com.renrelio.hybrid.quon.InviteFriendsScreen;
import com.renrelio.hybrid.quon.UpdateRecipientsQuonWeb;
import com.renrelio.hybrid.registration.NEMTRegistrastionFragment;
import com.renrelio.hybrid.registration.RegisterRydeLogClient;
import com.renrelio.hybrid.registration.SelectCountryScreen;
import com.renrelio.hybrid.settings.SettingsFragment;
import com.renrelio.hybrid.settings.UpdatePhoneNumberFragment;
import com.renrelio.hybrid.settings.UpdatePhoneSmsOTPSFragment;
import com.renrelio.hybrid.settings.resetpassword.ResetPasswordFragment;
import com.renrelio.hybrid.synccontacts.SyncContacts_Invitee;
import com.renrelio.hybrid.utils.RenreLioLogger;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import okhttp3.FormBody;
import okhttp3.RequestBody;
import okhttp3.Response;
import org.json.JSONArray;

/**
 * Implements WebApiCallback so that replies from the shared WebApiLookup arrive in
 * onRequestSuccessful, and SyncContactsApiCallback so that contact sync results arrive in
 * OnContactSyncSuccessfull. initIds registers both callbacks, and onResume registers the web one
 * again.
 */
public class HomeScreen extends BaseActivity implements MyTabClickListener, WebApiCallback,SyncContactsApiCallback {
    /**
     * Runtime permission request codes that onRequestPermissionsResult switches on.
     * getReadLocationPermission passes the literal 35, which equals
     * MY_PERMISSIONS_REQUEST_LOCATION, so its result goes to the dealGPS branch.
     */
    public final int MY_PERMISSIONS_REQUEST_READ_CONTACT = 34;
    public final int MY_PERMISSIONS_REQUEST_LOCATION = 35;

    /**
     * Used for every prompt that asks for several permissions at once; onRequestPermissionsResult
     * then handles each granted entry separately.
     */
    public final int REQUEST_MULTIPLE_FEATURES_PERMISSIONS = 36;

    /**
     * Set in onCreate to the running instance. Inner tasks, static helpers and network checks such
     * as sHomeScreen.networkChangeReceiver reach the activity through it, so it must be assigned
     * before any request is made.
     */
    public static HomeScreen sHomeScreen;
    /**
     * Set true in onResume and false in onDestroy; isIsAppVisible reads it.
     */
    public static boolean sIsAppVisible = false;
    /**
     * Page address that the RELOADPAGE message loads again. It is also reloaded after a silent
     * login in showAlertDialog's default branch, and handleBackNavigation checks it for "Nemt". An
     * empty or null value means RELOADPAGE does nothing.
     */
    public static String currentPageUrl = "";
    /**
     * Title put back by handleBackNavigation when the user backs out of an mQAvlTracker page.
     */
    public static String tempWebPageTitle = "";
    /**
     * The last snackbar shown by showReadyForPickupBar(String) or showSnackBar; hideSnackBar
     * dismisses it.
     */
    public Snackbar snackbar;
    /**
     * Analytics tracker taken from the application in onCreate. Events are sent only when
     * R.bool.isSendAnalytics is true.
     */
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
    /**
     * handleBackButton compares this value with the QRydes tab type.
     */
    public RenreLioWebView.TabType mSelectedTabType;
    public GPS mNewGPS;
    /**
     * Set true by handlePushData whenever the push extras carry a "pt" key, including heartbeat
     * pushes that open nothing.
     */
    public boolean pushClick = false;
    /**
     * Set true only by the SHOW_HYBRIDPAGE message when the page name is "transactions".
     */
    public boolean redirectPage = false;
    public PlacesClient placesClient;
    public AutocompleteSessionToken token;
    public ConsoleLogHelper mConsoleLogHelper;
    public LogHelper mLogHelper;
    /**
     * Built by getNEMTTrips. It is kept in a field so that the runnable posted to the web view
     * reads the finished string.
     */
    String nemtTripsData;
    /**
     * Set by provideAccessLocationExplanationForCommunity. When true, onActivityResult reloads the
     * community list with the location state the user just chose.
     */
    public boolean mIsCallFromSelectMobility;
    /**
     * Enabled bus routes of the current supplier and service, read back from the data source.
     * processPayloadPolyAndStops_601R loads the map once processedRouteCount reaches its size.
     */
    ArrayList<RouteToggleViewModel> routeToggleList;
    /**
     * Local copies of the two AppUtils field separators. Records are split on char15 and the
     * fields inside a record on char14.
     */
    private String char14 = AppUtils.char14;
    private String char15 = AppUtils.char15;
    /**
     * requestStops sets stopId, and the "48SF" reply sets stopsPayload; setStopsData sends both,
     * with agencyId, to the page.
     */
    public String stopId, stopsPayload;
    private RelativeLayout mContainerLinearLayout;
    private GlobalVar mGlobalVar;
    private BaseActivity mActivity;
    private Intent mLocationServiceIntent;
    /**
     * Compared with R.integer.max_attempt in loginFailed before another silent login is tried.
     * dismissProgressDialog sets it back to zero.
     */
    private int attempt_count = 0;
    /**
     * Set by dealGPS when it asks the user to turn location on. A RESULT_OK in onActivityResult
     * then starts location updates and clears the flag.
     */
    private boolean onLocationServiceFromHome = false;
    private View mView;
    private CommunityItem mCommunityItem;
    public NetworkChangeReceiver networkChangeReceiver;
    private CountDownTimer mCountDownTimer;
    /**
     * QuOn id taken from a push payload in handlePushData.
     */
    public String QuonChatId;
    private WebApiLookup mWebApiLookup;
    private SyncContactsApiLookup mSyncContactsApiLookup;
    /**
     * Set by getReadLocationPermission. GetCurrentAddress sends the resolved address to the page
     * only while it is true, and then clears it.
     */
    private boolean mIsCallFromWeb;
    /**
     * Id of the community opened through the "tracker" tag. processPayload_11PL and
     * openCommunityRoutes compare it with "GuCo" and "dtucomm".
     */
    private String mCommId;

    /**
     * Message.what codes for messageHandler. Each one only has to differ from the others, because
     * handleMessage switches on them. MY_PERMISSIONS_REQUEST_CAMERA sits in this block but is a
     * permission request code used by the camera helpers.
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
    /**
     * handleBackNavigation checks the current web URL against these fragments with
     * AppUtils.stringContainsItemFromList. A match skips the page's JavaScript redirectToBack and
     * uses native back handling instead.
     */
    private String[] urlListwithNoBackHandlers = {"RenreLioLegal", "connectionfailureMenu", "about:blank", "mart-stg", "mAutoBooking", "mQAvlTracker"};
    private String[] restrictedPageTitleList = {"about:blank", "RenreLio Transportation Portal", "Manage Manifest", "RenreLioConnectionFailureMenu", "Medicaid Trip"};
    private GetCurrentAddress mGetCurrentAddress;
    /**
     * Main-thread handler for driveretarunnable. startServiceForEta posts the runnable, while
     * openDriverTracking and GetEta remove it.
     */
    public Handler driveretahandler = new Handler();
    /**
     * Runs once each time it is posted and never schedules itself again. It joins supplier id,
     * driver id, "0" and today's date with char14 into theParams.
     */
    public Runnable driveretarunnable = new Runnable() {
        @Override
        public void run() {

            final String driverTrackingDriverId = AppUtils.driverTrackingDriverId;
            final String theParams = (AppUtils.driverTrackingSupplirId.toLowerCase() + AppUtils.char14 +
                    driverTrackingDriverId.toLowerCase() + AppUtils.char14 +
                    "0" + AppUtils.char14 +
                    AppUtils.today())
                    .trim();
            // Only simulation builds do anything visible here. After five seconds the page's track
            // button is enabled and a two-minute pickup bar is shown. The interval is longer than
            // the duration and onTick is empty, so onFinish is the only effect.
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
     * Created in a field initialiser with no Looper argument, so it is bound to the thread that
     * builds the activity, the main thread. Every message posted by the public helpers below is
     * handled here, which keeps fragment transactions and web view calls on that thread.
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
                        // The Bundle holds "identifier", already lowercased by
                        // handleShowAlertStatus so that it matches the lowercase case labels of
                        // showAlertDialog, and "status", the raw data that the chosen dialog
                        // parses.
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
                        // showScreen sends a plain lowercased String as msg.obj, not a Bundle. It
                        // is lowercased once more before loadScreen's switch.
                        String screenName = (String) msg.obj;
                        loadScreen(screenName.toLowerCase());
                        break;
                    case RELOADPAGE:
                        // The load is posted to the web view so that it runs after any work
                        // already queued on that view.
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
                        // "myqrydes" resets the app to the Manage Rides page: web history is
                        // cleared, the back stack is cut down to one entry, and the page opens as
                        // a new WebViewFragment.
                        if (title.equalsIgnoreCase("myqrydes")) {
                            mContentWebView.clearRecentHistory();
                            b = new Bundle();
                            b.putString("url", ServerUrl.baseUrl + "mManageRydes.html?ryde=manage");
                            b.putString("title", "Manage Rides");
                            clearFragmentStack(1);
                            loadFragment(b, "default");
                        } else if (title.equalsIgnoreCase("transactions")) {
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
                        // The page title is changed only when a fragment is showing and it is not
                        // the home fragment, so titles sent by the page never rename the home
                        // screen.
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
                            // Pickup and drop-off coordinates are copied unchanged into a new
                            // Bundle for DriverTrackerFragment. Any failure is caught, so a bad
                            // message cannot stop the handler.
                            String currLatLngStr = b.getString("thePuLatLng");
                            String destinattionLatLngStr = b.getString("theDuLatLng");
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
                            // A missing or empty feedback string opens no dialog.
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
            // Returning false marks the message as not consumed, so the Handler's own
            // handleMessage, which does nothing by default, also runs.
            return false;
        }
    });


    /**
     * Counts how many per-route poly and stop replies have come back since the last route list.
     * processPayload_601R and the "tracker" tag reset it to zero.
     */
    private int processedRouteCount = 0;

    /**
     * Adds a fragment to the content container; when the back stack is not empty the current
     * fragment is replaced with a slide animation. The transaction is added to the back stack.
     */
    private void addFragment(final Fragment fragment, final String tag) {

        // The container is made visible before the commit, so the new fragment shows even if
        // hideFragmentContainer had hidden it.
        mFragmentContainer.setVisibility(View.VISIBLE);
        int stackSize = getSupportFragmentManager().getBackStackEntryCount();
        // The first fragment is added without animation. Later ones replace the current fragment
        // with slide animations, and each transaction is put on the back stack under its tag.
        // commitAllowingStateLoss lets a commit go through even after the activity's state has
        // been saved.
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
        // A null LocationManager counts as location being on, so the community list opens in its
        // location-enabled mode.
        boolean isOn = mLocationManager == null || (mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
        getCommunityListByState(isOn);
    }
    /**
     * Builds a heartbeat to a fixed place with one placeholder contact. It saves the contact and
     * the heartbeat in the data source, then runs StartHeartBeat, which resets tracking state and
     * starts monitoring.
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
     * Called whenever coarse location is known to be granted. With no provider enabled it opens
     * the system location settings check and sets onLocationServiceFromHome so that
     * onActivityResult starts updates later. Otherwise it starts updates at once and
     * reverse-geocodes the last fix.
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
            // Both paths start a GetCurrentAddress with the same four values: latitude, longitude,
            // speed and bearing. The page receives the address only when mIsCallFromWeb is set,
            // which GetCurrentAddress checks.
            if (mIsCallFromWeb) {
                if (mNewGPS != null) {
                    double currLat = mNewGPS.getCurrLat();
                    double currLng = mNewGPS.getCurrLng();
                    double speed = mNewGPS.getCurrSpeed();
                    double bearing = mNewGPS.getBearing();
                    mGetCurrentAddress = new GetCurrentAddress();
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
        // The push counter is read with a default of 1. Notification 1 and the counter's last
        // three ids are cancelled; a counter of 5 cancels 1, 5, 4 and 3. The counter is then reset
        // to 1.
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
        final int hasReadStoragePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);

        List<String> permissions = new ArrayList<String>();
        if (hasReadStoragePermission != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (!permissions.isEmpty()) {
            ActivityCompat.requestPermissions(this, permissions.toArray(new String[permissions.size()]), REQUEST_MULTIPLE_FEATURES_PERMISSIONS);
        }
    }

    /**
     * Stores supplier and service ids in AppUtils so that processPayload_601R can file the reply
     * under them. The payload is five char14-joined fields: supplier, service, rc_null, rc_null
     * and today's date. That reply has fewer than three "~" parts and is treated as a route list.
     */
    private void getAllRoutes(String commSupplierId, String commId) {
        AppUtils.mCommunitySupplierId = commSupplierId;
        AppUtils.mCommunityServiceId = commId;
        String payload = (commSupplierId + AppUtils.char14 +
                commId + AppUtils.char14 +
                AppUtils.rc_null + AppUtils.char14 +
                AppUtils.rc_null + AppUtils.char14 +
                AppUtils.today()).trim();
        GetRouteList_601R mGetRouteList_601R = new GetRouteList_601R(mActivity);
        mGetRouteList_601R.requestData(payload, true);
    }

    /**
     * Sends userId, a fixed label and rc_null to the GetClientTokenForBrainTree_8BTC request.
     * Nothing is sent while offline. The "8BTC" reply reaches onRequestSuccessful and then
     * processPayload_8BTC.
     */
    private void getBrainTreeToken() {
        String userID = mPreferencesManager.getStringValue(AppUtils.USERID, "");
        String theParams = userID +
                char14 +
                "RenreLio" +
                char14 +
                AppUtils.rc_null;
        if (networkChangeReceiver.isNetworkAvailable(mActivity)) {
            GetClientTokenForBrainTree_8BTC getTokenObj = new GetClientTokenForBrainTree_8BTC(mActivity);
            getTokenObj.requestData(theParams, true);
        }
    }

    /**
     * Does nothing when the camera is already allowed. Otherwise it shows an explanation dialog if
     * the system says one is due, or asks for the permission directly.
     */
    private void getCameraPermission() {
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
     * Gathers the display names of all installed locales' countries, drops blanks and duplicates,
     * sorts them and prints them. Locales without an ISO country print their display name instead.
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
     * Makes a blocking HTTP request to the Maps Directions service, so it must run off the main
     * thread, where Android forbids network access. Protocol and IO errors are ignored, which
     * leaves an empty body. The JSON parse then fails, and 0.0 is returned.
     */
    public static double getDistanceInfo2(String origin, String destination) {
        StringBuilder stringBuilder = new StringBuilder();
        Double dist = 0.0;
        try {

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
                stringBuilder.append((char) b);
            }
        } catch (ClientProtocolException e) {
        } catch (IOException e) {
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject = new JSONObject(stringBuilder.toString());
            // Takes the distance object of the first leg of the first route, and throws
            // JSONException if either array is empty.
            JSONObject distanceJson = jsonObject.getJSONArray("routes").getJSONObject(0).getJSONArray("legs").getJSONObject(0).getJSONObject("distance");
            Log.i("Distance 2 :: ", distanceJson.toString());
            // Everything except digits and dots is stripped from the distance text, and a metre
            // value is then converted to kilometres. "12.3 km" gives 12.3, "1,204 km" gives 1204,
            // and "850 m" gives 0.85.
            String distanceText = distanceJson.getString("text");
            dist = Double.parseDouble(distanceText.replaceAll("[^\\.0123456789]", ""));
            if (distanceText.trim().endsWith(" m")) {
                dist = dist / 1000;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return dist;
    }

    /**
     * Gets the driving time in minutes between two locations.
     *
     * @param olat origin latitude
     * @param olon origin longitude
     * @param dlat destination latitude
     * @param dlon destination longitude
     * @return the driving time in minutes
     */
    public static double getDistanceInfo3(double olat, double olon, double dlat,
                                          double dlon) {
        // Blocking HTTP call, like getDistanceInfo2. It reads the first leg's duration in seconds
        // and returns minutes. A duration of 900 seconds gives 15.0.
        String url1 = "";
        JSONObject json = null;
        double dt = 500;
        StringBuilder stringBuilder = new StringBuilder();
        try {
            url1 = "http://maps.googleapis.com/maps/api/directions/json?origin=" + olat + "," + olon
                    + "&destination=" + dlat + "," + dlon
                    + "&mode=driving&sensor=false";
            HttpPost httppost = new HttpPost(url1);
            HttpClient client = new DefaultHttpClient();
            HttpResponse response;
            stringBuilder = new StringBuilder();

            response = client.execute(httppost);
            HttpEntity entity = response.getEntity();
            InputStream stream = entity.getContent();
            int b;
            while ((b = stream.read()) != -1) {
                stringBuilder.append((char) b);
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        json = new JSONObject();
        // If the reply cannot be parsed, dt stays at 500 and is still divided by 60, so the caller
        // gets about 8.33 minutes rather than an error.
        dt = 500;
        try {
            JSONObject js = new JSONObject(stringBuilder.toString());
            JSONArray routs = js.getJSONArray("routes");
            JSONObject points = routs.getJSONObject(0);
            // Get distance info
            JSONArray legs = points.getJSONArray("legs");
            JSONObject index = legs.getJSONObject(0);
            JSONObject distanceobj = index.getJSONObject("distance");
            JSONObject durationobj = index.getJSONObject("duration");
            dt = Double.parseDouble(durationobj.getString("value"));  // in seconds

        } catch (JSONException e) {

            e.printStackTrace();
        }
        try {
            if (dt > 0) {
                dt = dt / 60; // in minutes

            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return dt;
    }

    /**
     * Gets holidays list asynchronously. It is URL handler
     */
    private void getHolidaysListFromRydeLog() {
        // Skipped when sHomeScreen is null or the network is down. GetHolidaysList stores the
        // holiday dates in preferences.
        if (sHomeScreen != null && sHomeScreen.networkChangeReceiver.isNetworkAvailable(mActivity)) {
            AppUtils.executeAsyncTask(new GetHolidaysList(), new String[0]);
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void getNecessaryPermission() {
        int hasCoarseLocationPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
        int hasContactPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS);
        int hasWriteExternalStorage = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        int hasMicPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);

        List<String> permissions = new ArrayList<String>();
        if (hasCoarseLocationPermission != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        } else {
            dealGPS();
        }
        if (hasContactPermission != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.READ_CONTACTS);
            permissions.add(Manifest.permission.WRITE_CONTACTS);
        } else if (!mPreferencesManager.getBooleanValue(AppUtils.CONTACT_SYNCED, false) && mActivity.getResources().getBoolean(R.bool.isCarpoolAvailable)) {
            AppUtils.executeAsyncTask(new SyncContacts_Invitee(this));
            AppUtils.isContactSynced = true;
        }
        if (hasWriteExternalStorage != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (hasMicPermission != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.RECORD_AUDIO);
        }

        if (!permissions.isEmpty()) {
            if (permissions.size() == 1) {
                if (hasCoarseLocationPermission != PackageManager.PERMISSION_GRANTED) {
                    getReadLocationPermission(false);
                } else if (hasContactPermission != PackageManager.PERMISSION_GRANTED) {
                    getReadContactPermission();
                }
            } else {
                String[] params = permissions.toArray(new String[permissions.size()]);
                ActivityCompat.requestPermissions(this, params, REQUEST_MULTIPLE_FEATURES_PERMISSIONS);
            }
        }

    }

    /**
     * Asks for the polylines and stops of one route by sending "ALL" in place of rc_null. The
     * reply arrives as "601R" with a third "~" part naming the route, so processPayload_601R
     * passes it to processPayloadPolyAndStops_601R.
     */
    public void getPolyAndStops(String route_number) {
        String supplierId = AppUtils.mCommunitySupplierId;
        String serviceId = AppUtils.mCommunityServiceId;
        String param2 = supplierId + AppUtils.char14 + serviceId + AppUtils.char14 + route_number + AppUtils.char14 + "ALL" + AppUtils.char14 + AppUtils.today();
        GetRouteList_601R getRouteList601R = new GetRouteList_601R(mActivity);
        getRouteList601R.requestData(param2.trim(), true);
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void getReadContactPermission() {
        // Should we show an explanation?
        if (shouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS)) {
            provideReadContactExplanation();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS}, MY_PERMISSIONS_REQUEST_READ_CONTACT);

        }
    }

    /**
     * Handle push data
     *
     * @param data the push extras
     */
    private void handlePushData(Bundle data) {
        // Push extras without "pt" are ignored. "HB" opens nothing. "CP" opens future trips only
        // when a QuOnId is present. "AN" opens announcements. Any other type with a QuOnId opens
        // the trips web page and stores the id in QuonChatId.
        if (data != null && data.containsKey("pt")) {
            String pushType = data.getString("pt");
            pushClick = true;
            if (!pushType.equalsIgnoreCase("HB")) {
                if (pushType.equalsIgnoreCase("CP")) {

                    if (data.getString("QuOnId") != null) {
                        loadFragment(null, "futuretrips");
                    }
                    return;
                } else {
                    if (pushType.equalsIgnoreCase("AN")) {
                        loadFragment(null, "announcements");
                        return;
                    } else if (data.getString("QuOnId") != null) {
                        Bundle b = new Bundle();
                        b.putString("url", ServerUrl.baseUrl + "mMyTripsMyRydes.html");
                        loadFragment(b, "default");
                        QuonChatId = data.getString("QuOnId");
                    }
                }
                return;
            }
        } else {
            return;
        }

    }

    /**
     * The order matters. GPS and the log helpers exist before setDataAsperUserType, which may call
     * dealGPS. The data source's monitoring flags are cleared before any heartbeat can start. Both
     * lookup singletons point their callbacks at this activity before any request goes out.
     */
    private void initIds() {
        mSwipeRefreshLayout
                .setProgressBackgroundColorSchemeColor(AppUtils.getColor(this, R.color.colorPrimary));
        mSwipeRefreshLayout.setColorSchemeResources(android.R.color.white);

        // Instance of log helper
        mLogHelper = LogHelper.getInstance(this);

        // Instance of ConsoleLogHelper
        mConsoleLogHelper = ConsoleLogHelper.getInstance(this);

        // Instance of singleton GPS class
        mNewGPS = GPS.getInstance(this);

        // Reset the monitoring flags of all contacts
        mDataSource.setAllmonitoringFalse();
        mDataSource.setAllHeartbeatNotMonitoring();

        //Instance of WebApiLookUp
        mWebApiLookup = WebApiLookup.getInstance();
        // Set webApiCallBack
        mWebApiLookup.setWebApiCallback(this);
        //Instance of SyncContactApiLookUp
        mSyncContactsApiLookup = SyncContactsApiLookup.getInstance();

        // Set syncContactsApiCallback
        mSyncContactsApiLookup.setSyncContactsApiCallback(this);

        this.mGlobalVar = GlobalVar.getInstance(this);
        setDataAsperUserType();
    }

    private void instantiateServiceHandler() {
        // Sets up MonitorLocation's destination, unsent-message and waypoint handlers.
        // StartHeartBeat calls this from onPostExecute on the main thread.
        MonitorLocation.instantiateMonitorDestinationHandler();

        // instantiate the unsent messages handler once
        MonitorLocation.instantiateUnsentMessageHandler();

        // instantiate the monitor waypoint handler once
        MonitorLocation.instantiateWayPointHandler();
    }

    public static boolean isIsAppVisible() {
        return sIsAppVisible != false;
    }

    /**
     * Maps the screen names that showScreen accepts to fragment tags. "createqbeat" opens the
     * destination picker. Unknown keys do nothing.
     */
    private void loadScreen(String key) {
        switch (key) {
            case "heartlines":
                loadFragment(null, "heartlines");
                break;
            case "qbeats":
                loadFragment(null, "qbeats");
                break;
            case "invitefriends":
                loadFragment(null, "invitefriends");
                break;
            case "createqbeat":
                loadFragment(null, "destination");
                break;
        }
    }

    /**
     * Process community data.
     * it is URL response handler for community list
     *
     * @param jsonString    the json string
     * @param preferredComm the preferred comm
     */
    private void processCommunityData(String jsonString, String preferredComm) {
        // An empty, null-string or rc_null reply skips parsing, and a list holding only the
        // default "feonixride" item is built instead. Either way, saveCommunity(list, true) then
        // sends the list to the server as "20AC".
        if (jsonString != null && jsonString.length() > 0
                && !jsonString.equalsIgnoreCase(AppUtils.rc_null)) {
            AppUtils.aCommunityItemsArrayList = new ArrayList<CommunityItem>();
            try {
                JSONObject jObject = new JSONObject(jsonString);
                // the reply also carries the site configuration of the communities (CP_SiteConfig),
                // which HomeScreenFragment.setCommunityConfigValues reads
                this.mPreferencesManager.setValue(AppUtils.CP_SiteConfig, jsonString);
                JSONArray jsonMainNode = jObject.getJSONArray("CommunityInfo");
                boolean isFeonixAvailable = false;
                for (int i = 0; i < jsonMainNode.length(); i++) {
                    CommunityItem item = new CommunityItem();
                    JSONObject jsonChildNode = jsonMainNode.getJSONObject(i);

                    // Every listed key must be present. The first missing one throws
                    // JSONException, which ends parsing, so a partial list reaches saveCommunity.
                    String idString = jsonChildNode.getString("CommunityId");
                    String nameString = jsonChildNode.getString("CommunityName");
                    String prefferedString = jsonChildNode.getString("pref_comm");
                    String resultCombo = jsonChildNode.getString("result_combo");
                    String address = jsonChildNode.getString("address");
                    String web_url = jsonChildNode.getString("homeurl");
                    String comm_access = jsonChildNode.getString("comm_access");
                    String staus = jsonChildNode.getString("request_type");
                    String phone = jsonChildNode.getString("Phone");
                    String email = jsonChildNode.getString("email");
                    String imageUrl = jsonChildNode.getString("logo");
                    String description = jsonChildNode.getString("description");

                    item.setId(idString);
                    item.setName(nameString);

                    if (idString.equalsIgnoreCase("CovidHelp")) {
                        AppUtils.COMMUNITYADDRESS = address;
                    }

                    // If hard selected to a community
                    if (preferredComm.length() > 0 && preferredComm.equalsIgnoreCase(idString)) {
                        item.setSelected(true);
                        this.mPreferencesManager.setValue(AppUtils.PREFERREDCOMMUNITY, idString);
                        this.mPreferencesManager.setValue(AppUtils.RESULTCOMBO, resultCombo);
                        AppUtils.COMMUNITYIMAGE = imageUrl;
                        this.mPreferencesManager.setValue(AppUtils.COMMUNITYIMAGEKEY, AppUtils.COMMUNITYIMAGE);

                        AppUtils.COMMUNITYNAME = nameString;
                        this.mPreferencesManager.setValue(AppUtils.COMMUNITYNAMEKEY, AppUtils.COMMUNITYNAME);

                        this.mPreferencesManager.setValue(AppUtils.COMMUNITYPHONEKEY, phone);
                    } else if (preferredComm.length() > 0) {
                        item.setSelected(false);
                    } else if (!prefferedString.equalsIgnoreCase("Y")) {
                        item.setSelected(false);
                    } else {
                        item.setSelected(true);
                        this.mPreferencesManager.setValue(AppUtils.PREFERREDCOMMUNITY, idString);
                        this.mPreferencesManager.setValue(AppUtils.RESULTCOMBO, resultCombo);
                        AppUtils.COMMUNITYIMAGE = imageUrl;
                        this.mPreferencesManager.setValue(AppUtils.COMMUNITYIMAGEKEY, AppUtils.COMMUNITYIMAGE);

                        AppUtils.COMMUNITYNAME = nameString;
                        this.mPreferencesManager.setValue(AppUtils.COMMUNITYNAMEKEY, AppUtils.COMMUNITYNAME);

                        this.mPreferencesManager.setValue(AppUtils.COMMUNITYPHONEKEY, phone);
                    }

                    item.setJoinedCommunity(true);
                    item.setResultCombo(resultCombo);
                    item.setAddress(address);
                    item.setWeburl(web_url);
                    item.setCommAccess(comm_access);
                    item.setStatus(staus);
                    item.setPhoneNumber(phone);
                    item.setEmail(email);
                    item.setImageUrl(imageUrl);
                    item.setDescriptions(description);

                    if (item.getId().equalsIgnoreCase("feonixride")) {
                        isFeonixAvailable = true;
                    }

                    // Only the feonixride community stays selected
                    if (item.getId().equalsIgnoreCase("feonixride")) {
                        item.setSelected(true);
                    } else {
                        item.setSelected(false);
                    }

                    AppUtils.aCommunityItemsArrayList.add(item);
                }

                // When the server list has no "feonixride" entry, a built-in one is added,
                // selected, and made the preferred community.
                if (!isFeonixAvailable) {
                    CommunityItem feonixItem = new CommunityItem();
                    feonixItem.setId("feonixride");
                    feonixItem.setName("Partnerride");
                    feonixItem.setSelected(true);
                    this.mPreferencesManager.setValue(AppUtils.PREFERREDCOMMUNITY, "feonixride");

                    feonixItem.setJoinedCommunity(true);
                    feonixItem.setResultCombo("D,G");
                    feonixItem.setAddress("1 Example Way, Anytown, USA");
                    feonixItem.setWeburl("partnerride.example");
                    feonixItem.setCommAccess("PUBLIC");
                    feonixItem.setStatus("CA");
                    AppUtils.aCommunityItemsArrayList.add(feonixItem);

                    AppUtils.COMMUNITYNAME = "Partnerride Community";
                    this.mPreferencesManager.setValue(AppUtils.COMMUNITYNAMEKEY, AppUtils.COMMUNITYNAME);

                    this.mPreferencesManager.setValue(AppUtils.COMMUNITYPHONEKEY, feonixItem.getPhoneNumber());
                }
                // A list of exactly one item makes that item the preferred, selected community,
                // overriding the choices made above.
                if (AppUtils.aCommunityItemsArrayList != null && AppUtils.aCommunityItemsArrayList.size() == 1) {
                    this.mPreferencesManager.setValue(AppUtils.PREFERREDCOMMUNITY, AppUtils.aCommunityItemsArrayList.get(0).getId());

                    this.mPreferencesManager.setValue(AppUtils.RESULTCOMBO, AppUtils.aCommunityItemsArrayList.get(0).getResultCombo());
                    AppUtils.aCommunityItemsArrayList.get(0).setSelected(true);
                    AppUtils.COMMUNITYIMAGE = AppUtils.aCommunityItemsArrayList.get(0).getImageUrl();
                    this.mPreferencesManager.setValue(AppUtils.COMMUNITYIMAGEKEY, AppUtils.COMMUNITYIMAGE);

                    AppUtils.COMMUNITYNAME = AppUtils.aCommunityItemsArrayList.get(0).getName();
                    this.mPreferencesManager.setValue(AppUtils.COMMUNITYNAMEKEY, AppUtils.COMMUNITYNAME);

                    this.mPreferencesManager.setValue(AppUtils.COMMUNITYPHONEKEY, AppUtils.aCommunityItemsArrayList.get(0).getPhoneNumber());
                }
                System.out.println("communityItems :: " + AppUtils.aCommunityItemsArrayList.toString());
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        } else {
            AppUtils.aCommunityItemsArrayList = new ArrayList<CommunityItem>();
            try {
                CommunityItem feonixItem = new CommunityItem();
                feonixItem.setId("feonixride");
                feonixItem.setName("Partnerride");
                feonixItem.setSelected(true);
                this.mPreferencesManager.setValue(AppUtils.PREFERREDCOMMUNITY, "feonixride");

                feonixItem.setJoinedCommunity(true);
                feonixItem.setResultCombo("L,D,G,U");
                feonixItem.setAddress("1 Example Way, Anytown, USA");
                feonixItem.setWeburl("partnerride.example");
                feonixItem.setCommAccess("PUBLIC");
                feonixItem.setStatus("CA");
                AppUtils.aCommunityItemsArrayList.add(feonixItem);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        saveCommunity(AppUtils.aCommunityItemsArrayList, true);

    }

    /**
     * Parses the community payload and sets the community data, URL response handler
     *
     * @param data the data
     */
    private void processCommunityPayload(String data) {
        // A "NOK" or "NO_DATA_FOUND" reply empties the stored community table through
        // setCommunityData.
        if (data.equalsIgnoreCase("NOK") || data.equalsIgnoreCase("NO_DATA_FOUND")) {
            setCommunityData(new ArrayList<CommunityItem>());
        } else {
            // Records are split on char15 and fields on char14. Field 0 is the community id, 1 its
            // name, 2 and 3 the supplier id and name, 4 the tracking URL, 6 the address, 7 the
            // email, 8 the phone, 9 the image, 10 the QCards flag and 11 the tracking flag.
            String[] dataList = data.split(AppUtils.char15);// separating records
            String[] finalData = null;
            try {
                // The support number is first taken from the first record. A record with fewer
                // than nine fields throws here, which is caught, and the number is left as it was.
                finalData = dataList[0].split(AppUtils.char14);
                AppUtils.mContactSupportNumber = finalData[8];
            } catch (Exception e) {
            }
            ArrayList<CommunityItem> communityDatas = new ArrayList<CommunityItem>();
            for (int i = 0; i < dataList.length; i++) {
                finalData = dataList[i].split(AppUtils.char14);
                CommunityItem communityItem = null;
                // Records that repeat a community id add only another supplier entry to the item
                // already built. Three records for one id give one item with three suppliers.
                for (CommunityItem item : communityDatas) {
                    if (item.getId().equalsIgnoreCase(finalData[0])) {
                        communityItem = item;
                        SupplierTrackingObj TrackingObj = new SupplierTrackingObj();
                        TrackingObj.setSupplierId(finalData[2]); // Supplier id
                        TrackingObj.setSupplierName(finalData[3]); // Supplier Name
                        // "getallroutes" is removed from the supplier's URL, while the community's
                        // own tracking URL keeps the full field.
                        TrackingObj.setSupplierTrackingUrl(finalData[4].replace("getallroutes", "")); // Supplier Tracking URL
                        communityItem.addSupplierToList(TrackingObj);
                        break;
                    }
                }
                if (communityItem == null) {
                    communityItem = new CommunityItem();
                    communityItem.setId(finalData[0]);
                    communityItem.setCommunityShortId(finalData[0]);
                    communityItem.setName(finalData[1]);
                    communityItem.setAddress(finalData[6]);
                    communityItem.setEmail(finalData[7]);
                    communityItem.setPhoneNumber(finalData[8]);
                    communityItem.setStatus("JJ");
                    communityItem.setImageUrl(finalData[9]);

                    SupplierTrackingObj TrackingObj = new SupplierTrackingObj();
                    TrackingObj.setSupplierId(finalData[2]); // Supplier id
                    TrackingObj.setSupplierName(finalData[3]); // Supplier Name
                    TrackingObj.setSupplierTrackingUrl(finalData[4].replace("getallroutes", "")); // Supplier Tracking URL
                    communityItem.addSupplierToList(TrackingObj);
                    communityItem.setIsQCards(finalData[10]);

                    if (finalData[0].equalsIgnoreCase("GuCo")) {
                        communityItem.setIsTracking("Y");
                        communityItem.setTrackingUrl("WillGivenByTeamLead");
                    } else {
                        communityItem.setIsTracking(finalData[11]);
                        communityItem.setTrackingUrl(finalData[4]);
                    }

                    ArrayList<String> serviceList = new ArrayList<>();
                    serviceList.add("Bus");
                    serviceList.add("QPay");

                    if (finalData[0].equalsIgnoreCase("feonixride")) {
                        if (finalData[8] != null && finalData[8].length() > 0) {
                            String phn = finalData[8];
                            // A ten-character number with no "+1" gets "+1" put in front. Other
                            // lengths are stored as they are.
                            if (phn.length() == 10) {
                                if (!phn.contains("+1"))
                                    phn = "+1" + phn;
                            }
                            AppUtils.mContactSupportNumber = phn;
                        }

                    }

                    communityDatas.add(communityItem);
                }
            }
            setCommunityData(communityDatas);
        }
    }

    private void processLeaveCommunity20DM(String data) {
        // The failure words are tested first because "NOK" also contains "OK".
        if (data.contains("NOK")
                || data.contains("NO_DATA_FOUND")) {
            AppUtils.showAlertDialog(mActivity,
                    "Couldn't proecess your request.Please try after some time.");
        } else {
            if (data.contains("OK")) {
                if (sHomeScreen != null) {
                    sHomeScreen.sendAnalytics("Leave Community");
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                builder.setTitle(R.string.app_name)
                        .setMessage(R.string.we_are_sorry_to_see_you_go)
                        .setCancelable(false)
                        .setPositiveButton(R.string.bye,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        // Only on "Bye" are the verification flag reset and the
                                        // joined list requested again. "renrelio" travels as
                                        // GetJoinedCommunityTask's second parameter and reaches
                                        // processCommunityData as the preferred community id.
                                        mPreferencesManager.setValue(
                                                AppUtils.IsRydeLogVerifyed,
                                                "N");
                                        requestJoinedCommunityList("renrelio");
                                    }
                                }).show();
                // The client id is cleared as soon as the OK reply arrives, before the dialog is
                // dismissed.
                mPreferencesManager.setValue(AppUtils.NEMTCLIENTID, "");
                setTvClientId();
            }
        }
    }

    private static void removeOnGlobalLayoutListener(View v, ViewTreeObserver.OnGlobalLayoutListener listener) {
        v.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
    }

    /**
     * Rounds the given value to the given number of decimal places.
     */
    public static double round(double a, int places) {
        if (places < 0) throw new IllegalArgumentException();

        long factor = (long) Math.pow(10, places);
        a = a * factor;
        long tmp = Math.round(a);
        return (double) tmp / factor;
    }

    public static void setIsAppVisible(boolean isVisible) {
        sIsAppVisible = isVisible;
    }

    /**
     * Handles the "11PL" service list of the community opened with the "tracker" tag. Records are
     * split on char15, and fields 0, 1, 2 and 5 of each are read. Services new to the data source
     * are added, matched by id and supplier name, and the stored list is then read back onto
     * mCommunityItem before openCommunityRoutes.
     */
    private void processPayload_11PL(String payload) {
        boolean isServicePresent = false;
        String[] mCommunityServiceArray;
        ArrayList<CommunityService> communityServiceArrayList = new ArrayList<>();
        ArrayList<CommunityService> communityServiceArrayList1 = new ArrayList<>();

        if (payload != null) {
            if (!payload.equalsIgnoreCase(getString(R.string.nok)) && !payload.equalsIgnoreCase(getString(R.string.no_data_found))) {
                mCommunityServiceArray = payload.split(AppUtils.char15);
                for (String aMCommunityServiceArray : mCommunityServiceArray) {
                    String[] mServiceDetailsArray = aMCommunityServiceArray.split(AppUtils.char14);
                    CommunityService mCommunityService = new CommunityService();
                    mCommunityService.setId(mServiceDetailsArray[0]);
                    mCommunityService.setName(mServiceDetailsArray[1]);//Service Name
                    mCommunityService.setLocation(mServiceDetailsArray[2]);
                    mCommunityService.setCommunityId(mCommId);
                    mCommunityService.setSupplierName(mServiceDetailsArray[5]);
                    communityServiceArrayList.add(mCommunityService);
                }
            } else {
                // For GuCo and dtucomm an empty reply shows no alert and simply returns.
                if (mCommId.equalsIgnoreCase("GuCo") || mCommId.toLowerCase().equalsIgnoreCase("dtucomm")) {
                    return;
                }
                AppUtils.showAlertDialog(mActivity, "No services available for this community");
                return;
            }

            if (mCommunityItem != null) {
                communityServiceArrayList1 = mDataSource.getCommunityServices(mCommunityItem.getId());
                for (CommunityService mCommunityService : communityServiceArrayList) {
                    isServicePresent = false;
                    for (CommunityService mCommunityService1 : communityServiceArrayList1) {
                        if (mCommunityService.getId().equalsIgnoreCase(mCommunityService1.getId()) && mCommunityService.getSupplierName().equalsIgnoreCase(mCommunityService1.getSupplierName())) {
                            isServicePresent = true;
                        }
                    }
                    if (!isServicePresent) {
                        mDataSource.addCommunityService(mCommunityService);
                    }
                }

                if (communityServiceArrayList1 != null && communityServiceArrayList1.size() > 0) {
                    communityServiceArrayList1.clear();
                }

                // The services are read back from the data source so that the item carries rows
                // already stored as well as new ones.
                communityServiceArrayList1 = mDataSource.getCommunityServices(mCommunityItem.getId());
                mCommunityItem.setCommunityServiceArrayList(communityServiceArrayList1);
                openCommunityRoutes();
            }
        }
    }

    private void processPayload_601R(String payload) {
        String mJsonResponse;
        String[] mResultArray;
        String[] mResultValuesArray;
        String[] mResultValuesArray1;
        boolean isEnabled = false;

        // A reply with three or more "~" parts carries a route header and is poly and stop data.
        // With two parts, part 1 is the route list or a "NOK:" message.
        mResultArray = payload.split("~");
        mJsonResponse = mResultArray[1];

        if (mResultArray.length >= 3) {
            processPayloadPolyAndStops_601R(payload);
        } else {
            if (mJsonResponse.contains("NOK:")) {
                mJsonResponse = mJsonResponse.replace("NOK:", "");
                AppUtils.showAlertDialog(mActivity, mJsonResponse);
            } else {
                try {
                    mResultValuesArray1 = mJsonResponse.split(AppUtils.char15);
                    if (mResultValuesArray1.length > 0) {
                        // Before the stored routes are replaced, the enabled ones are read so that
                        // their flags survive. If R1 was enabled and the reply lists R1 and R2, R1
                        // stays enabled and R2 is stored as disabled.
                        if (mDataSource.isBusRouteListExist(AppUtils.mCommunitySupplierId, AppUtils.mCommunityServiceId)) {
                            routeToggleList = mDataSource.getAllEnabledBustrackerRouteList(AppUtils.mCommunitySupplierId, AppUtils.mCommunityServiceId);
                            mDataSource.deleteAllBustrackerRouteList(AppUtils.mCommunitySupplierId, AppUtils.mCommunityServiceId);
                            for (int j = 0; j < mResultValuesArray1.length; j++) {
                                mResultValuesArray = mResultValuesArray1[j].split(AppUtils.char14);
                                RouteToggleViewModel mRouteToggleViewModel = new RouteToggleViewModel();
                                mRouteToggleViewModel.setSupplierId(AppUtils.mCommunitySupplierId);
                                mRouteToggleViewModel.setServiceId(AppUtils.mCommunityServiceId);
                                mRouteToggleViewModel.setRouteId(mResultValuesArray[0]);
                                mRouteToggleViewModel.setRouteName(mResultValuesArray[1]);
                                for (RouteToggleViewModel mRouteToggleViewModel1 : routeToggleList) {
                                    if (mRouteToggleViewModel1.getRouteId().equals(mResultValuesArray[0])) {
                                        isEnabled = true;
                                        break;
                                    } else {
                                        isEnabled = false;
                                    }
                                }
                                mRouteToggleViewModel.setEnabled(isEnabled);
                                mDataSource.addBustrackerRouteList(mRouteToggleViewModel);
                            }
                        } else {
                            mDataSource.deleteAllBustrackerRouteList(AppUtils.mCommunitySupplierId, AppUtils.mCommunityServiceId);
                            for (int j = 0; j < mResultValuesArray1.length; j++) {
                                mResultValuesArray = mResultValuesArray1[j].split(AppUtils.char14);
                                RouteToggleViewModel mRouteToggleViewModel = new RouteToggleViewModel();
                                mRouteToggleViewModel.setSupplierId(AppUtils.mCommunitySupplierId);
                                mRouteToggleViewModel.setServiceId(AppUtils.mCommunityServiceId);
                                mRouteToggleViewModel.setRouteId(mResultValuesArray[0]);
                                mRouteToggleViewModel.setRouteName(mResultValuesArray[1]);
                                mRouteToggleViewModel.setEnabled(false);
                                mDataSource.addBustrackerRouteList(mRouteToggleViewModel);
                            }
                        }
                        // The enabled routes are read back after the rewrite. Each one triggers
                        // its own poly and stop request, with the counter reset first. With no
                        // enabled route the map fragment opens at once.
                        routeToggleList = mDataSource.getAllEnabledBustrackerRouteList(AppUtils.mCommunitySupplierId, AppUtils.mCommunityServiceId);
                        Bundle mBundle = new Bundle();
                        mBundle.putSerializable("community", mCommunityItem);

                        if (routeToggleList.size() > 0) {
                            processedRouteCount = 0;
                            for (RouteToggleViewModel mRouteToggleViewModel : routeToggleList) {
                                getPolyAndStops(mRouteToggleViewModel.getRouteId());
                            }
                        } else {
                            mActivity.loadFragment(mBundle, "communitymaptraker");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Handles one route's poly and stop reply. Part 1 is JSON and part 2 the route header key.
     * "NOK:" is tested before "NOK" so that the colon is removed with it. Only replies that are
     * not NOK count towards processedRouteCount.
     */
    private void processPayloadPolyAndStops_601R(String payload) {
        RoutesInfoResponse routesInfoResponse;
        String mCommunityRouteId = "";
        String mResultHeader;
        String mJsonValues;
        String[] mResultArray;

        mResultArray = payload.split("~");
        mJsonValues = mResultArray[1];
        mResultHeader = mResultArray[2];
        if (mJsonValues.contains("NOK:")) {
            AppUtils.showAlertDialog(mActivity, mJsonValues.replace("NOK:", ""));
        } else if (mJsonValues.contains("NOK")) {
            AppUtils.showAlertDialog(mActivity, mJsonValues.replace("NOK", ""));
        } else {
            processedRouteCount += 1;
            try {
                // Each reply recomputes the header's end time from scratch, so an old value from
                // an earlier reply is removed first.
                if (AppUtils.mRouteEndTime.get(mResultHeader) != null) {
                    AppUtils.mRouteEndTime.remove(mResultHeader);
                }

                String json1 = mJsonValues;
                routesInfoResponse = new Gson().fromJson(json1, RoutesInfoResponse.class);
                List<Route> mRouteList = new ArrayList<>();

                // The routes, stop lists and polyline lists are read by the same index i, so all
                // three lists must be in the same order.
                for (int i = 0; i < routesInfoResponse.getRoutes().size(); i++) {
                    RoutesResponse mRouteResponse = routesInfoResponse.getRoutes().get(i);
                    mCommunityRouteId = mRouteResponse.getRouteName();
                    List<RoutesStopListResponse> mRoutesStopListResponse = routesInfoResponse.getRoutesStopList().get(i);
                    List<RoutesPolyLineResponse> mRoutesPolyLineResponse = routesInfoResponse.getRoutesPolyline().get(i);
                    ArrayList<RouteStop> mRouteStops = new ArrayList<>();
                    for (RoutesStopListResponse mRouteStopResponse : mRoutesStopListResponse) {
                        // Stops without an address, a latitude or scheduled ETAs are left out.
                        if (mRouteStopResponse.getAddress() != null && mRouteStopResponse.getLatitude() != null && mRouteStopResponse.getScheduledEtas() != null) {
                            RouteStop mRouteStop = new RouteStop(mRouteStopResponse.getAddress(), mRouteStopResponse.getLatitude(), mRouteStopResponse.getLongitude());
                            for (String mEta : mRouteStopResponse.getScheduledEtas()) {
                                mRouteStop.addEta(mEta);
                            }
                            mRouteStops.add(mRouteStop);
                        }
                    }

                    ArrayList<LatLng> mLatLngPoints = new ArrayList<>();
                    for (RoutesPolyLineResponse mRoutesPolyLineResponse1 : mRoutesPolyLineResponse) {
                        if (mRoutesPolyLineResponse1.getPolyLine() != null) {
                            List<List<Double>> ll = mRoutesPolyLineResponse1.getPolyLine();
                            for (List<Double> doubles : ll) {
                                LatLng loc = new LatLng(doubles.get(0), doubles.get(1));
                                mLatLngPoints.add(loc);
                            }
                            // marker point that separates the polyline segments
                            LatLng oldLoc = new LatLng(0.111111, 0.111111);
                            mLatLngPoints.add(oldLoc);

                            // Keeps the smallest end time found across the route's polylines. A
                            // stored "1800" and a new "1730" leave "1730".
                            if (AppUtils.mRouteEndTime.get(mResultHeader) != null) {
                                double endDescTimeValue = Double.valueOf(AppUtils.mRouteEndTime.get(mResultHeader));
                                double currentDescTimeValue = Double.valueOf(mRoutesPolyLineResponse1.getEndTime());
                                if (currentDescTimeValue < endDescTimeValue) {
                                    AppUtils.mRouteEndTime.remove(mResultHeader);
                                    AppUtils.mRouteEndTime.put(mResultHeader, mRoutesPolyLineResponse1.getEndTime());
                                }
                            } else {
                                AppUtils.mRouteEndTime.put(mResultHeader, mRoutesPolyLineResponse1.getEndTime());
                            }
                        }
                    }
                    // A route is kept only if it has at least one stop and one point; the
                    // separator point added after each polyline counts as a point.
                    if (mRouteStops.size() > 0 && mLatLngPoints.size() > 0) {
                        Route mRoute = new Route(mResultHeader, mCommunityRouteId, mRouteStops, mLatLngPoints, mRouteResponse.getVehicleIds());
                        mRouteList.add(mRoute);
                    }
                }
                // In both branches the stored JSON for this header is replaced, even with an empty
                // list. In the empty case a toast also names the last route read.
                if (mRouteList.size() > 0) {
                    String mJsonPolyStopList = new Gson().toJson(mRouteList);
                    mDataSource.deleteBustrackerPolyStopList(mResultHeader);
                    mDataSource.addBustrackerPolyStopList(mResultHeader, mJsonPolyStopList);
                } else {
                    String mJsonPolyStopList = new Gson().toJson(mRouteList);
                    mDataSource.deleteBustrackerPolyStopList(mResultHeader);
                    mDataSource.addBustrackerPolyStopList(mResultHeader, mJsonPolyStopList);
                    mCommunityRouteId += " can\u2019t be tracked right now.";
                    AppUtils.showToast(mCommunityRouteId, mActivity);
                }
                Bundle mBundle = new Bundle();
                mBundle.putSerializable("community", mCommunityItem);
                // The map opens only when the number of counted replies equals the number of
                // enabled routes requested.
                if (processedRouteCount == routeToggleList.size()) {
                    mActivity.loadFragment(mBundle, "communitymaptraker");
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void processPayload_8BTC(String payload) {
        String[] mValues;
        if (payload != null && payload.length() > 0) {
            // Field 0 of the char14 split is stored as the token. An empty field or rc_null stores
            // rc_null instead.
            mValues = payload.split(char14);
            if (mValues[0] != null && mValues[0].length() > 0 && !mValues[0].equalsIgnoreCase(rc_null)) {
                mPreferencesManager.setValue(AppUtils.BRAINTREETOCKENID, mValues[0].trim());
            } else {
                mPreferencesManager.setValue(AppUtils.BRAINTREETOCKENID, rc_null);
            }
        }
    }

    private void processStateCommunityList_20AC(String response) {
        int mIndex = -1;
        int arrayListSize = 0;
        // Only an "ok" reply is acted on. The index of the last selected item in
        // aTempCommunityArrayList wins; if items 1 and 3 are selected, index 3 is used.
        if (response.equalsIgnoreCase(getString(R.string.ok))) {
            arrayListSize = AppUtils.aTempCommunityArrayList.size();
            for (int i = 0; i < arrayListSize; i++) {
                if (AppUtils.aTempCommunityArrayList.get(i).isSelected()) {
                    mIndex = i;
                }
            }
            if (mIndex >= 0) {
                mPreferencesManager.setValue(AppUtils.PREFERREDCOMMUNITY, AppUtils.aTempCommunityArrayList.get(mIndex).getId());
                mPreferencesManager.setValue(AppUtils.RESULTCOMBO, AppUtils.aTempCommunityArrayList.get(mIndex).getResultCombo());
                AppUtils.COMMUNITYIMAGE = AppUtils.aTempCommunityArrayList.get(mIndex).getImageUrl();
                mPreferencesManager.setValue(AppUtils.COMMUNITYIMAGEKEY, AppUtils.COMMUNITYIMAGE);
                //Storing the community name and phone number into preferenceManager.
                AppUtils.COMMUNITYNAME = AppUtils.aTempCommunityArrayList.get(mIndex).getName();
                mPreferencesManager.setValue(AppUtils.COMMUNITYNAMEKEY, AppUtils.COMMUNITYNAME);
                mPreferencesManager.setValue(AppUtils.COMMUNITYPHONEKEY, AppUtils.aTempCommunityArrayList.get(mIndex).getPhoneNumber());
                //refresh the user and community images if the home screen fragment exists
                if (HomeScreenFragment.mHomeScreenFragment != null) {
                    HomeScreenFragment.mHomeScreenFragment.setUserAndCommunityImage();
                    HomeScreenFragment.mHomeScreenFragment.initOsmMapView();
                }
                //Storing the preferred community object
                AppUtils.aPreferredCommunityItem = AppUtils.aTempCommunityArrayList.get(mIndex);
            } else {
                // With nothing selected, the preferred community falls back to "renrelio" with
                // result combo "D,G".
                mPreferencesManager.setValue(AppUtils.PREFERREDCOMMUNITY, "renrelio");
                mPreferencesManager.setValue(AppUtils.RESULTCOMBO, "D,G");
                //refresh the user and community images if the home screen fragment exists
                if (HomeScreenFragment.mHomeScreenFragment != null) {
                    HomeScreenFragment.mHomeScreenFragment.setUserAndCommunityImage();
                    HomeScreenFragment.mHomeScreenFragment.initOsmMapView();
                }
            }

            // The existing list object is cleared and refilled rather than replaced, so anything
            // that still holds aCommunityItemsArrayList sees the new contents.
            if (AppUtils.aCommunityItemsArrayList != null) {
                AppUtils.aCommunityItemsArrayList.clear();
            } else {
                AppUtils.aCommunityItemsArrayList = new ArrayList<>();
            }
            AppUtils.aCommunityItemsArrayList.addAll(AppUtils.aTempCommunityArrayList);
            setCommunityView();
            if (HomeScreenFragment.mHomeScreenFragment != null) {
                HomeScreenFragment.mHomeScreenFragment.checkDefaultCommunity();
            }
            // Asks "5CMD" for the user's client data, sending user id and preferred community
            // joined with char14.
            GetUserClientDataUsingComm(mPreferencesManager.getStringValue(AppUtils.USERID, "") + AppUtils.char14 + mPreferencesManager.getStringValue(AppUtils.PREFERREDCOMMUNITY, ""));
        }
    }

    /**
     * Explains why location is needed, then asks for coarse and fine location with
     * MY_PERMISSIONS_REQUEST_LOCATION, so the grant runs dealGPS.
     */
    private void provideAccessLocationExplanation() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(mActivity);
        dialog.setTitle(R.string.app_name);
        dialog.setMessage(getString(R.string.read_location_permission_explanation));
        dialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialoginterface, int i) {
                ActivityCompat.requestPermissions(mActivity, new String[]{
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION
                }, MY_PERMISSIONS_REQUEST_LOCATION);
            }
        });
        dialog.show();
    }

    private void provideCameraAccessExplanation() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.require_permission);
        builder.setMessage("The " + getString(R.string.app_name) + " " + getString(R.string.access_camera_permission_explanation));
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ActivityCompat.requestPermissions(HomeScreen.this, new String[]{Manifest.permission.CAMERA}, MY_PERMISSIONS_REQUEST_CAMERA);
            }
        });
        builder.show();
    }

    private void provideReadContactExplanation() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(R.string.app_name);
        dialog.setMessage(getString(R.string.read_contact_permission_explanation));
        dialog.setPositiveButton("ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialoginterface, int i) {

                ActivityCompat.requestPermissions(HomeScreen.this, new String[]{
                        Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS}, MY_PERMISSIONS_REQUEST_READ_CONTACT);

            }
        });
        dialog.show();

    }

    /**
     * The token becomes GetJoinedCommunityTask's second parameter and, in processCommunityData,
     * the preferred community id. onCreate passes "", which selects by the server's pref_comm
     * flags.
     */
    private void requestJoinedCommunityList(String mAcccessToken) {
        String mUserId = mPreferencesManager.getStringValue(AppUtils.USERID, "");
        if (HomeScreen.sHomeScreen != null && HomeScreen.sHomeScreen.networkChangeReceiver.isNetworkAvailable(mActivity)) {
            AppUtils.executeAsyncTask(new GetJoinedCommunityTask(), mUserId, mAcccessToken);
        }
    }

    private void scanQRCode() {
        Intent mIntent = new Intent(mActivity, QRCodeScannerActivity.class);
        startActivity(mIntent);
    }

    /**
     * Clears the previous day's data like heart beat messages, then requests permissions and starts the location service.
     */
    private void setDataAsperUserType() {
        // Day-change cleanup runs at most once per calendar day: the stored yyyy-MM-dd date is
        // compared with today's. An empty stored date on first run also triggers it. NEMT rides
        // are matched in MM/dd/yyyy form.
        Date mCalendar = new Date();
        SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String mCurrentDate = mDateFormat.format(mCalendar);
        String mLastDate = mPreferencesManager.getStringValue(AppUtils.CURRENTDATE, "");
        if (mLastDate != null) {
            if (!mLastDate.equalsIgnoreCase(mCurrentDate)) {
                mDataSource.removeOldHeartbeatMsgsByDate();
                mDataSource.createOldHeartbeatTableData();
                mDataSource.removeHeartbeatMsgsByDate(mCurrentDate);
                mPreferencesManager.setValue(AppUtils.CURRENTDATE, mCurrentDate);
                try {
                    SimpleDateFormat mNEMTDateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
                    String mNEMTCurrentDate = mNEMTDateFormat.format(mCalendar);
                    mDataSource.removeNEMTRidesByDate(mNEMTCurrentDate);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Permissions are requested after the cleanup, on every call, whether or not the day
        // changed.
        getNecessaryPermission();
        startLocationService();
    }

    private void setupWebView() {
        // The page reaches this app through the object registered under the JavaScript name
        // "Android". For user type 1, pull-to-refresh is turned off.
        mContentWebView.setWebChromeClient(new JavaScriptChromeClient(mActivity));
        mContentWebView.setWebViewClient(new WebClient(mActivity));
        mContentWebView.addJavascriptInterface(new WebAppInterface(this), "Android");
        if (mUserType == 1) {
            mSwipeRefreshLayout.setEnabled(false);
        }
    }

  /**
   * Dispatches on the lowercased identifier that handleShowAlertStatus set. Each case parses data
   * in its own format: "createquon" and "returnquon" expect status and message split by char15,
   * and the trip cases split their data on char14. Unknown types show data as a plain alert,
   * except replies containing "Internal error", which start a silent login and reload the current
   * page.
   */
  private void showAlertDialog(String type, String data) {

    AlertDialog.Builder builder;
    switch (type) {
    case "createquon": {
      String[] records = data.split(AppUtils.char15);
      String status = records[0].toLowerCase();
      String message = records[1];
      showCreateQuonAlert(status.equalsIgnoreCase("ok"), message);
      break;
    }
    case "returnquon": {
      String[] records = data.split(AppUtils.char15);
      String status = records[0].toLowerCase();
      String message = records[1];
      showReturnQuonStatusAlert(status.equalsIgnoreCase("ok"), message);
      break;
    }
    case "updatequon":
      showUpdateQuonAlert(data.toLowerCase().equalsIgnoreCase("ok"), null);
      break;
    case "confirm":
      showConfirmAlert(data);
      break;
    case "walktripconfirm":
      if (!isFinishing()) {
        showFareAlert(data);
      }
      break;
    case "tripstatus": {
      // records[0] is the status and records[1] the message. An OK without "QCard" opens Manage
      // Rides: the recurring view if the message mentions "Recurring", otherwise the US or India
      // page chosen by the user's ISO code. Any other status opens the account page.
      final String[] records = data.split(char14);
      builder = new AlertDialog.Builder(mActivity)
              .setTitle(R.string.app_name)
              .setMessage(records[1])
              .setCancelable(false)
              .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                  try {
                    if(records[0].equalsIgnoreCase("OK") && !records[1].contains("QCard")) {
                      if(records[1].contains("Recurring")) {
                        clearFragmentStack(1);
                        if (mContentWebView != null) {
                          mContentWebView.clearRecentHistory();
                        }
                        Bundle bun = new Bundle();
                        bun.putString("url", ServerUrl.baseUrl + "mManageRydes.html?ryde=recurring");
                        loadFragment(bun, "default");
                      }
                      else {
                        clearFragmentStack(1);
                        if (mContentWebView != null) {
                          mContentWebView.clearRecentHistory();
                        }
                        Bundle bun = new Bundle();

                        String isoCode = mPreferencesManager.getStringValue(AppUtils.USERISOCODE,"US");

                        if(isoCode.equalsIgnoreCase("US")) {
                          bun.putString("url", ServerUrl.baseUrl + "mManageRydes.html?ryde=manage");
                        }
                        else {
                          bun.putString("url", ServerUrl.baseUrl + "mManageRydesIndia.html?ryde=manage");
                        }
                        loadFragment(bun, "default");
                      }

                    }
                    else{

                      clearFragmentStack(1);
                      if (mContentWebView != null) {
                        mContentWebView.clearRecentHistory();
                      }
                      Bundle bun = new Bundle();
                      bun.putString("url", ServerUrl.baseUrl + "mAccount.html");
                      loadFragment(bun, "default");
                    }

                  } catch (Exception e) {
                    mLogHelper.Msg("HomeScreen :: ", " Exception in " + e.toString());

                  }
                }
              });
      builder.show();
      break;
    }
    case "rectripstatus": {
      final String[] records = data.split(char14);
      builder = new AlertDialog.Builder(mActivity)
          .setTitle(R.string.app_name)
          .setMessage(records[1])
          .setCancelable(false)
          .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              if(records[0].equalsIgnoreCase("OK")) {
                clearFragmentStack(1);
                if (mContentWebView != null) {
                  mContentWebView.clearRecentHistory();
                }
                Bundle bun = new Bundle();
                bun.putString("url", ServerUrl.baseUrl + "mManageRydes.html?ryde=recurring");
                loadFragment(bun, "default");
              }
            }
          });
      builder.show();
      break;
    }
    case "userconfirm":
      QuonMemberDetailDialog quonmemdialog = new QuonMemberDetailDialog(this);
      quonmemdialog.getDialog(data);
      break;
    case "nemttripstatus":
      builder = new AlertDialog.Builder(this);
      builder.setTitle(R.string.app_name)
          .setMessage(data)
          .setCancelable(false)
          .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              mContentWebView.clearRecentHistory();
              // NEMT results clear the whole back stack and reopen the NEMT tabs on Manage Trips.
              // The "rec" variant opens its recurring list.
              clearFragmentStack(0);
              loadNEMTApp(1,false);

            }
          });
      builder.show();
      break;
    case "nemtrectripstatus":
      builder = new AlertDialog.Builder(this);
      builder.setTitle(R.string.app_name)
          .setMessage(data)
          .setCancelable(false)
          .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              mContentWebView.clearRecentHistory();
              clearFragmentStack(0);
              loadNEMTApp(1,true);
            }
          });
      builder.show();
      break;
    case "cancelnemttrip": {
      builder = new AlertDialog.Builder(this);
      // tripData[0] holds ids joined by "|", tripData[1] is the second argument for
      // cancelTripByRyder, and an optional tripData[2] replaces the default confirmation text.
      // "<br>" tags are removed because the dialog shows plain text.
      final String[] tripData= data.split(char14);
      String id=tripData[0].split("\\|")[0];
      String cmessage="Are you sure you want to cancel this trip?";
      try {
        cmessage=tripData[2];
      }
      catch (Exception e){

      }
      if(cmessage.contains("<br>")){
        cmessage=cmessage.replace("<br>","");
      }
      builder.setTitle(R.string.app_name)
              .setMessage(cmessage)
              .setCancelable(false)
              .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                  // Both arguments go through escapeJsString because they sit inside single quotes
                  // in the JavaScript URL.
                  mContentWebView.loadUrl( "javascript:cancelTripByRyder('"+escapeJsString(tripData[0])+"','"+escapeJsString(tripData[1])+"')");
                }
              })
              .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
              });
      builder.show();
      break;
    }
    case "cancelsonemttrip": {
      builder = new AlertDialog.Builder(this);
      final String[] tripData= data.split(char14);
      String id=tripData[0].split("\\|")[1];
      String cmessage="Are you sure you want to terminate this recurring trip?";
      try {
        cmessage=tripData[2];
      }
      catch (Exception e){

      }
      if(cmessage.contains("<br>")){
        cmessage=cmessage.replace("<br>","");
      }
      builder.setTitle(R.string.app_name)
              .setMessage(cmessage)
              .setCancelable(false)
              .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                  mContentWebView.loadUrl( "javascript:cancelTripByRyder('"+escapeJsString(tripData[0])+"','"+escapeJsString(tripData[1])+"')");
                }
              })
              .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
              });
      builder.show();
      break;
    }
    case "sendemailtotechsupport": {
      builder = new AlertDialog.Builder(this);
      final String[] tripData= data.split(char14);

      builder.setTitle(R.string.app_name)
              .setMessage(tripData[0])
              .setCancelable(false)
              .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                  // An email is sent only for the undelivered-pickup message. Fields 1 to 5 are
                  // joined with char14 again and trimmed for SendEmail_44EE.
                  if(tripData[0].contains("Your pickup message could not be delivered")) {
                    String fromMap = tripData[1] + AppUtils.char14 + tripData[2] + AppUtils.char14 + tripData[3]+ AppUtils.char14 + tripData[4] + AppUtils.char14 + tripData[5];
                    SendEmail_44EE sendEmail_44EE = new SendEmail_44EE(mActivity);
                    fromMap = fromMap.trim();
                    sendEmail_44EE.requestData(fromMap);
                  }
                }
              });
      builder.show();
      break;
    }
    default:
      if (data.contains("Internal error")) {
        doSilentLogin();
        mContentWebView.loadUrl(currentPageUrl);
      } else {
        AppUtils.showAlertDialog(mActivity, data);
      }
      break;
    }
  }

    private static String escapeJsString(String value) {
        String text = String.valueOf(value);
        StringBuilder sb = new StringBuilder(text.length() + 16);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\'"); break;
                case '"': sb.append("\\\""); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                default:
                    if (c < 0x20 || c == '%' || c == '<' || c == '>' || c == '\u2028' || c == '\u2029') {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
            }
        }
        return sb.toString();
    }

    private void showConfirmAlert(String message){
      // Data is request id and message split by char15. Yes or No sends "requestId char15 Y" or
      // "requestId char15 N" to the page under the confirm action.
      String[] records = message.split(AppUtils.char15);
      final String requestId=records[0];
      String messageText = records[1];
      new AlertDialog.Builder(mActivity)
          .setTitle(R.string.app_name)
          .setMessage(messageText)
          .setCancelable(false)
          .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              String params=requestId+AppUtils.char15+"Y";
              sendRequestToWeb(getString(R.string.confirm),params);
            }
          })
          .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              String params=requestId+AppUtils.char15+"N";
              sendRequestToWeb(getString(R.string.confirm),params);
            }
          })
          .show();
    }

    private void showCreateQuonAlert(final boolean isSuccess, String recipientName) {
    // Any QuOn progress dialog still open on either invite screen is dismissed before the result
    // dialog appears.
    if(InviteFriendsScreen.mProgressDialog!=null){
      InviteFriendsScreen.mProgressDialog.dismiss();
    }
    if(UpdateRecipientsQuonWeb.mProgressDialog!=null){
      UpdateRecipientsQuonWeb.mProgressDialog.dismiss();
    }

    Spanned message = null;
    if (isSuccess) {

      message = AppUtils.getSpannedText("Your QuOn invitation for <b>" + recipientName + "</b> has been sent.");
      if (getResources().getBoolean(R.bool.isSendAnalytics)) {
        mTracker.send(new HitBuilders.EventBuilder().setCategory("Action").setAction("QuonCreated-SUCCESS").build());
      }
    } else {

      message = AppUtils.getSpannedText("Your QuOn invitation for <b>" + recipientName + "</b> could not be sent." +"Please try again!");
      if (getResources().getBoolean(R.bool.isSendAnalytics)) {
        mTracker.send(new HitBuilders.EventBuilder().setCategory( "Action").setAction("QuonCreated-FAIL").build());
      }
    }
    AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
    builder.setTitle(R.string.app_name)
        .setMessage(message)
        .setCancelable(false)
        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            if (isSuccess) {
              clearFragmentStack(1);
              Bundle bun = new Bundle();
              bun.putString("url", ServerUrl.baseUrl + "mMyTripsMyRydes.html");
              bun.putString("title", "Manage QuOns");
              loadFragment(bun, "default");
            }
          }
        });
    // Only a successful invitation offers the Return QuOn button. It pops the current fragment and
    // asks the page for the return form.
    if (isSuccess) {
      builder.setNegativeButton(R.string.return_quon, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          removeCurrentFragment();
          sendRequestToWeb("returnquon", "Y");
          setPageTitle("Create Return Quon");
        }
      });
    }
    builder.show();

  }

  public static void showDialogTest(Context context, String message) {
    // Links in the message are made clickable with Linkify. The message TextView can only be found
    // after show(), because the dialog builds its content then, so setMovementMethod comes last.
    TextView tx_more = new TextView(context);
    SpannableString s = new SpannableString(message);
    Linkify.addLinks(s, Linkify.WEB_URLS);
    tx_more.setText(s);
    tx_more.setMovementMethod(LinkMovementMethod.getInstance());


    AlertDialog alertDialog1 = new AlertDialog.Builder(context)
        .setTitle(R.string.app_name)
        .setCancelable(true)
        .setPositiveButton(R.string.ok, null)
        .setView(tx_more)
        .create();


    AlertDialog dialog2 = new AlertDialog.Builder(context)
        .setTitle(R.string.app_name)
        .setCancelable(false)
        .setPositiveButton(android.R.string.ok, null)
        .setMessage(s)
        .create();

    dialog2.show();
    ((TextView)dialog2.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
  }

  private void showFareAlert(String data){
    String messageText;
    // Data is requestId char15 followed by four "^"-separated parts: distance label, distance
    // value, fare label and fare value. Fewer than four parts throws.
    String[] records = data.split(char15);
    final String requestId=records[0];
    messageText = records[1];
    records= messageText.split("\\^");
    String distanceHead=records[0];
    String distanceVal=records[1];
    String fareHead=records[2];
    String fareVal=records[3];
    View fareAlert=getLayoutInflater().inflate(R.layout.layout_farealert,null);
    TextView tvDistance=fareAlert.findViewById(R.id.tvDistance);
    TextView tvDistanceVal=fareAlert.findViewById(R.id.tvDistanceVal);
    TextView tvFare=fareAlert.findViewById(R.id.tvFare);
    TextView tvFareVal=fareAlert.findViewById(R.id.tvFareVal);
    tvDistance.setText(distanceHead);
    tvDistanceVal.setText(distanceVal);
    tvFare.setText(fareHead);
    tvFareVal.setText(fareVal);
    AlertDialog.Builder builder1 = new AlertDialog.Builder(mActivity);
    builder1.setTitle(R.string.app_name)
        .setCancelable(false)
        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            String params=requestId+AppUtils.char15+"Y";
            sendRequestToWeb(getString(R.string.confirm),params);
          }
        })
        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            String params=requestId+AppUtils.char15+"N";
            sendRequestToWeb(getString(R.string.confirm),params);
          }
        });
    AlertDialog dialog = builder1.create();
    dialog.setCancelable(false);
    // Padding in dp is turned into pixels with the screen density; at density 2.0, 19dp becomes 38
    // pixels.
    float scale = getResources().getDisplayMetrics().density;
    int dpAsPixels = (int) (5*scale);
    int padding_5dp = (int) (5 * scale);
    int padding_19dp = (int) (19 * scale);
    int padding_14dp = (int) (14 * scale);
    dialog.setView(fareAlert,padding_19dp,dpAsPixels,padding_14dp,padding_5dp);
    // The dialog is skipped while the activity is finishing, because a window cannot be shown on a
    // finishing activity.
    if (!isFinishing()) {
      dialog.show();
    }

  }

  private void showReadyForPickupBar(int timeLeft){
    // Two known driver ids are replaced with full display names before the message is built; any
    // other id is shown as it is. The snackbar stays for 5000 ms.
    String nameToMatch=AppUtils.driverTrackingDriverId;
    if(nameToMatch.equalsIgnoreCase("robin")){
      nameToMatch="Robin Carter";
    }
    else if(nameToMatch.equalsIgnoreCase("dana")){
      nameToMatch="Dana Brooks";
    }
    String msg=nameToMatch+" will pick you up in "+timeLeft+" minutes.";
    Snackbar mSnackbar= Snackbar.make(test123,msg,5000);
    mSnackbar.show();
  }

  /**
   * Same flow as showCreateQuonAlert, but success pops the current fragment before opening the
   * trips page, and no return option is offered.
   */
  private void showReturnQuonStatusAlert(final boolean isSuccess, String recipientName) {

    Spanned  message;
    if (isSuccess) {

      message = AppUtils.getSpannedText("Your return QuOn for <b>" + recipientName + "</b> has been booked successfully.");
      if (getResources().getBoolean(R.bool.isSendAnalytics)) {
        mTracker.send(new HitBuilders.EventBuilder().setCategory( "Action").setAction("Return QuonCreated-SUCCESS").build());
      }
    } else {

      message = AppUtils.getSpannedText("Your return QuOn for <b>" + recipientName + "</b> could not be booked."+"Please try again!");
      if (getResources().getBoolean(R.bool.isSendAnalytics)) {
        mTracker.send(new HitBuilders.EventBuilder().setCategory("Action").setAction("Return QuonCreated-FAIL").build());
      }
    }

    AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
    builder.setTitle(R.string.app_name)
        .setMessage(message)
        .setCancelable(false)
        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            if (isSuccess) {
              removeCurrentFragment();
              Bundle bun = new Bundle();
              bun.putString("url", ServerUrl.baseUrl + "mMyTripsMyRydes.html");
              loadFragment(bun, "default");
            }
          }
        });
    builder.show();

  }

    private void showUpdateQuonAlert(final boolean isSuccess,String msg) {



        if(InviteFriendsScreen.mProgressDialog!=null){
            InviteFriendsScreen.mProgressDialog.dismiss();
        }

        if(UpdateRecipientsQuonWeb.mProgressDialog!=null){
            UpdateRecipientsQuonWeb.mProgressDialog.dismiss();
        }



        if (isSuccess) {
            // The msg argument is always overwritten here, so callers may pass null.
            msg = "Quon " + "Updated" + " Successfully.";
        } else {
            msg = "Quon could not be " + "Updated" + ".Please try again!";
        }


        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mActivity);
        // Setting Dialog Title
        alertDialog.setTitle(R.string.app_name);
        alertDialog.setMessage(msg);
        alertDialog.setCancelable(false);
        alertDialog.setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {


                        if (isSuccess) {
                            removeCurrentFragment();
                            // After a successful update the current fragment is popped and the
                            // page is asked to refresh its QuOn list.
                            sendRequestToWeb("Quon","Refresh");

                        }

                    }
                });


        // Showing Alert Message
        alertDialog.show();


    }

    private void startLocationService() {
    }

    private void startTimeoutProcess() {

        // A single 30-second countdown with no useful ticks. If it is not cancelled with
        // cancelTimer, onFinish marks the timer stopped and treats the login as timed out.
        mCountDownTimer = new CountDownTimer(30000, 30000) {
            @Override
            public void onTick(long millisUntilFinished) {


            }

            @Override
            public void onFinish() {
                mTimerRunning = false;
                loginFailed(true);
            }
        };

        mCountDownTimer.start();
        mTimerRunning = true;

    }

    /**
     * Leaving the last web page opens the exit confirmation instead of closing the activity.
     */
    private void webViewBack() {

        new ExitAppDialog(this).getDialog();

    }

    /**
     * The argument is the whole "userId char14 communityId" string that GetUserClientData posts to
     * "5CMD".
     */
    public void GetUserClientDataUsingComm(String communityId) {
        AppUtils.executeAsyncTask(new GetUserClientData(), new String[]{communityId});
    }

    @Override
    public void OnContactSyncSuccessfull() {
        // The sync is recorded as done only when the data source returns a contact list.
        if (mDataSource.getAllContacts() != null) {

            mPreferencesManager.setValue(AppUtils.CONTACT_SYNCED,true);

        }

    }

    @Override
    public void OnContactSyncFailed() {

    }

    public void SendTripFeedBackToServer(String jsonData) {

        // Goes through sHomeScreen rather than this, and escapes the JSON because it is placed
        // inside single quotes.
        sHomeScreen.mContentWebView.loadUrl("javascript:RequestCommand_7RF('" + escapeJsString(jsonData) + "','mobile')");

    }

    public void cancelTimer() {
        if (mCountDownTimer != null)
            mCountDownTimer.cancel();
    }

    /**
     * Like dealGPS but without reverse geocoding. It opens the settings check when no provider is
     * on, and starts location updates otherwise.
     */
    public void checkGpsStatus() {

        mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        mNewGPS = com.renrelio.hybrid.gps.GPS.getInstance(this);

        boolean gps_enabled = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network_enabled = mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        if (!(gps_enabled || network_enabled)) {

            try {
                checkLocationSettings();


            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {

            mNewGPS.startLocationUpdates();

        }
    }

    /**
     * A null LocationManager counts as enabled, matching checkLoactionForCommunityList.
     */
    public boolean checkLocationSettingOpen() {


        if (mLocationManager != null) {
            boolean gps_enabled = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean network_enabled = mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            if (!(gps_enabled || network_enabled)) {
                return false;
            } else {
                return true;
            }
        } else {
            return true;
        }
    }

    public void checkLocationSettings() {
        // Marks the settings check as open. onActivityResult clears the flag on either result. The
        // check uses BaseActivity's Google API client and settings request, and its result goes to
        // this activity's callback.
        AppUtils.isLocationSettingOpen = true;

        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi
                .checkLocationSettings(mGoogleApiClient, locationSettingsRequest);
        result.setResultCallback(this);

    }

    public void checkLoginSession() {
        mContentWebView.post(new Runnable() {
            @Override
            public void run() {
                mContentWebView.loadUrl("javascript:checkLoginSession()");
            }
        });

    }

    /**
     * Pops until at most IndexOfBase entries remain, so 0 empties the stack. A failed pop is
     * logged and ends the loop.
     */
    @Override
    public void clearFragmentStack(int IndexOfBase) {
        // check at least one entry to pop

        while (getSupportFragmentManager().getBackStackEntryCount() > IndexOfBase) {

            // Pops one entry at a time so that each fragment's removal finishes before the count
            // is checked again. With three entries and IndexOfBase 1, two are popped.
            try {
                getSupportFragmentManager().popBackStackImmediate();

            } catch (Exception e) {
                e.printStackTrace();
                break;
            }
        }
    }

    /**
     * Posted so that the search view is cleared on the main thread.
     */
    public void clearSearch() {
        Message msgObj = new Message();
        msgObj.what = CLEARSEARCHVIEW;
        messageHandler.sendMessage(msgObj);
    }

    public void clearWebViewHistory() {
        Message msgObj = new Message();
        msgObj.what = CLEARHISTORY_WEB;
        messageHandler.sendMessage(msgObj);
    }

    /**
     * Trip ids are "T" plus a number. The first trip is T1000; otherwise the number is one more
     * than the last stored ride's number, so after T1004 comes T1005. A return leg takes the next
     * number again.
     */
    public void createNEMTTrip(String jsonStringData) {

        NEMTRide mNEMTRide = new NEMTRide();
        int newTripNumber = 1000;

        List<NEMTRide> nemtRides = mDataSource.getAllNEMTRides();
        if (nemtRides != null && nemtRides.size() > 0) {
            NEMTRide lastRide = nemtRides.get(nemtRides.size() - 1);
            if (lastRide != null) {
                newTripNumber = Integer.parseInt(lastRide.getTripId().replace("T", "")) + 1;
            }
        }
        mNEMTRide.setTripId("T" + String.valueOf(newTripNumber));

        // Fields are split on char14 in this order: pickup, appointment place, time, date,
        // mobility, escort count, alternate phone, return time and SO trip data. Fields beyond the
        // supplied count stay unset.
        String[] assignedFieldValues = jsonStringData.split(char14);

        for (int i = 0; i < assignedFieldValues.length; i++) {
            switch (i) {
                case 0:
                    mNEMTRide.setPickupLocation(assignedFieldValues[i]);
                    break;
                case 1:
                    mNEMTRide.setAppointmentLocation(assignedFieldValues[i]);
                    break;
                case 2:
                    mNEMTRide.setAppointmentTime(assignedFieldValues[i]);
                    break;
                case 3:
                    mNEMTRide.setAppointmentDate(assignedFieldValues[i]);
                    break;
                case 4:
                    mNEMTRide.setMobility(assignedFieldValues[i]);
                    break;
                case 5:
                    mNEMTRide.setEscortCount(assignedFieldValues[i]);
                    break;
                case 6:
                    mNEMTRide.setAlternatePhone(assignedFieldValues[i]);
                    break;
                case 7:
                    mNEMTRide.setReturnTime(assignedFieldValues[i]);
                    break;
                case 8:
                    mNEMTRide.setSotripData(assignedFieldValues[i]);
                    break;

            }
        }


        if (mNEMTRide.getPickupLocation() != null) {
            mDataSource.createNEMTTrip(mNEMTRide);

            // A non-empty return time also saves a return leg. Its pickup and destination are
            // swapped, and the return time becomes its appointment time on the same date.
            if (mNEMTRide.getReturnTime() != null && mNEMTRide.getReturnTime().length() > 0) {
                NEMTRide mNEMTRideReturn = new NEMTRide();

                mNEMTRideReturn.setTripId("T" + String.valueOf(newTripNumber + 1));
                mNEMTRideReturn.setPickupLocation(mNEMTRide.getAppointmentLocation());
                mNEMTRideReturn.setAppointmentLocation(mNEMTRide.getPickupLocation());
                mNEMTRideReturn.setAppointmentTime(mNEMTRide.getReturnTime());
                mNEMTRideReturn.setAppointmentDate(mNEMTRide.getAppointmentDate());
                mNEMTRideReturn.setMobility(mNEMTRide.getMobility());
                mNEMTRideReturn.setEscortCount(mNEMTRide.getEscortCount());
                mNEMTRideReturn.setAlternatePhone(mNEMTRide.getAlternatePhone());
                mNEMTRideReturn.setSotripData(mNEMTRide.getSotripData());

                mDataSource.createNEMTTrip(mNEMTRideReturn);
            }
        }


    }

    public void dismissProgressDialog() {
        attempt_count = 0;

    }

    /**
     * Without a cached login payload, a 30-second timeout starts and the page logs in with the
     * stored user id and password. With one, the cached payload is replayed and the country code
     * is sent: the temporary ISO code when the location dialog is in use, the account's otherwise,
     * "US" by default.
     */
    public void doSilentLogin() {

        final String userName = mPreferencesManager.getStringValue(AppUtils.USERID, "");
        final String userPassword = mPreferencesManager.getStringValue(AppUtils.USERPASSWORD, "");
        final String loginPayload = mPreferencesManager.getStringValue(AppUtils.LOGINPAYLOAD, "");

        RenreLioLogger.log(this, "User Id ", userName);

        if(loginPayload==null || (loginPayload!=null && loginPayload.length() <= 0)){
            startTimeoutProcess();
        }
        mContentWebView.post(new Runnable() {
            @Override
            public void run() {

                if (loginPayload == null || (loginPayload != null && loginPayload.length() <= 0)) {
                    mContentWebView.loadUrl("javascript:DoMobileUserLogin('" + escapeJsString(userName) + "','" + escapeJsString(userPassword) + "')");

                } else {
                    RenreLioLogger.log(HomeScreen.this, "Login", "Data sent from cache");
                    String countryCode;
                    mContentWebView.loadUrl("javascript:mobileLoginProcess('" + escapeJsString(loginPayload) + "')");


                    if (getResources().getBoolean(R.bool.uselocationDialog)) {
                        countryCode = mPreferencesManager.getStringValue(AppUtils.USERTEMPISOCODE, "US");
                    } else {
                        countryCode = mPreferencesManager.getStringValue(AppUtils.USERISOCODE, "US");
                    }
                    mContentWebView.loadUrl("javascript:setCountryCode('" + escapeJsString(countryCode) + "')");

                }

            }
        });


    }

    public void getClientMobilityFromRydeLog()
    {
        if (sHomeScreen!=null && sHomeScreen.networkChangeReceiver.isNetworkAvailable(mActivity)) {
            AppUtils.executeAsyncTask(new GetRydeLogMobility(), new String[0]);

        }
    }

    /**
     * Starts location updates first when location is on, creating the GPS singleton if needed.
     * Then it opens the community picker with the isLocationEnable flag.
     */
    public void getCommunityListByState(boolean isCommunityEnable) {

        if (isCommunityEnable) {
            if (mNewGPS == null)
                mNewGPS = com.renrelio.hybrid.gps.GPS.getInstance(mActivity);
            mNewGPS.startLocationUpdates();
        }

        Bundle mBundle = new Bundle();
        mBundle.putBoolean("isLocationEnable", isCommunityEnable);
        loadFragment(mBundle,"requestjoincomm");

    }

    public String getDeviceCurrentDateTime() {

        String returnString = null;

        // Calendar.MONTH counts from zero, so 1 is added. Nothing is zero-padded, so hour 9 and
        // minute 5 give "9:5". Date and time are joined with char14.
        Calendar c = Calendar.getInstance();
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        int year = c.get(Calendar.YEAR);

        int hour = c.get(Calendar.HOUR_OF_DAY); // Get hour in 24 hour format
        int minute = c.get(Calendar.MINUTE);


        try {
            returnString = Integer.toString(month + 1) + "/" + Integer.toString(day) + "/" + Integer.toString(year) + char14 +
                    Integer.toString(hour) + ":" + Integer.toString(minute);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return returnString;
    }

    /**
     * Joins the stored device id, the OS type string and the user's phone with char14.
     */
    public String getDeviceIdandType() {
        String deviceInfo = mPreferencesManager.getStringValue(AppUtils.user_device_id, "") + char14
                + getString(R.string.ostype) + char14 +
                mPreferencesManager.getStringValue(AppUtils.USERPHONE, "");
        return deviceInfo;
    }

    public void getNEMTTrips() {

        List<NEMTRide> rides = mDataSource.getAllNEMTRides();

     try {
         if (rides != null && rides.size() > 0) {

             // Collections.sort is stable, so sorting by time and then by date leaves rides
             // ordered by date, with time order kept within each date. Both compare strings
             // ignoring case. Any exception leaves the list in the order already reached.
             Collections.sort(rides, new Comparator<NEMTRide>() {
                 @Override
                 public int compare(NEMTRide ride1, NEMTRide ride2) {
                     return ride1.getAppointmentTime().compareToIgnoreCase(ride2.getAppointmentTime());
                 }
             });
             Collections.sort(rides, new Comparator<NEMTRide>() {
                 @Override
                 public int compare(NEMTRide ride1, NEMTRide ride2) {
                     return ride1.getAppointmentDate().compareToIgnoreCase(ride2.getAppointmentDate());
                 }
             });

         }
     }catch (Exception e){

     }
        nemtTripsData = "";

        if (rides != null && rides.size() > 0) {
            for (NEMTRide ride : rides) {


                // Each ride becomes nine char14 fields followed by char15. The final char15 is cut
                // off, and no rides gives an empty string.
                nemtTripsData += ride.getTripId()
                        + char14 + ride.getPickupLocation() + char14
                        + ride.getAppointmentLocation() + char14 + ride.getAppointmentTime() + char14
                        + ride.getAppointmentDate() + char14 + ride.getMobility() + char14 + ride.getEscortCount() +
                        char14 + ride.getAlternatePhone() + char14 + ride.getSotripData() + char15;
            }
            nemtTripsData = nemtTripsData.substring(0, nemtTripsData.length() - 1);
        }

        mContentWebView.post(new Runnable() {
            @Override
            public void run() {
                mContentWebView.loadUrl("javascript:mSetNemtTripsData('" + escapeJsString(nemtTripsData) + "')");
            }
        });
    }

    /**
     * Stores where the request came from so that GetCurrentAddress only reports to the page when
     * the page asked. A granted permission goes straight to dealGPS; otherwise the rationale
     * dialog or the system prompt is shown.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public void getReadLocationPermission(boolean isCallFromWeb) {
        mIsCallFromWeb = isCallFromWeb;
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            dealGPS();
        } else {
            if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION)) {

                provideAccessLocationExplanation();
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,Manifest.permission.ACCESS_FINE_LOCATION},
                        35);
            }
        }


    }

    /**
     * Returns 1 only for user type 1 when the web view has a recent history item; every other case
     * returns 0. handleBackkeyPress reads it.
     */
    public int getWebViewHistoryItem() {

        WebViewHistoryItem mWebViewHistoryItem = mContentWebView.getRecentHistoryItem();
        if (mUserType == 1) {


            if (mWebViewHistoryItem != null) {
                return 1;
            }
        }

        return 0;
    }

    @Override
    public void handleBackButton() {
        super.handleBackButton();
        if (mSelectedTabType == RenreLioWebView.TabType.QRydes) {

            mContentWebView.getRecentHistoryItem();
        }
    }

    /**
     * "1" means go back. When more than one recent page exists, the current one is dropped; if the
     * page before it is a NEMT page, the NEMT tabs are rebuilt, otherwise the web view goes back.
     * On the last page, a NEMT page asks to exit, and any other clears history and goes back
     * natively. Otherwise a message containing "0" carries a title in its second char14 field.
     */
    public void handleBackCallFromWebJS(String message) {

        if(message.equalsIgnoreCase("1")){
            if (mContentWebView.getRecentHistoryCount() > 1) {
                mContentWebView.removeUrlFromHistory();
                WebViewHistoryItem preRecentItem = mContentWebView.getHistoryItem();
                if (preRecentItem!=null && preRecentItem.getUrl().contains("Nemt")) {
                    mContentWebView.clearRecentHistory();
                    clearFragmentStack(0);
                    loadNEMTApp(0, false);
                    setHomeScreenCheckedItem(1);
                } else {
                    mContentWebView.goBack();
                }
                return;
            }

            WebViewHistoryItem recentItem = mContentWebView.getHistoryItem();

            if (recentItem!=null && recentItem.getUrl().contains("Nemt")) {
                new ExitAppDialog(this).getDialog();
            } else {
                mContentWebView.clearRecentHistory();
                onBackPressed();

            }

        }else if (message.contains("0")){
            String[] viewArray = message.split(char14);

            try {
                setPageTitle(viewArray[1]);
            }catch (Exception e){

            }


        }

        }

    /**
     * Checks run in this order. A NEMT web page asks to exit. The booking payment screen returns
     * home. User-type-1 web pages go back through JavaScript or, for the listed URLs, through
     * native steps. A child stack in the multimodal search pops one child. Anything else goes back
     * natively and then restores the NEMT tabs or the Manage Rides search view when at most one
     * entry is left. All exceptions are swallowed.
     */
    public void handleBackNavigation() {



        try {

        if (AppUtils.getActiveFragment(this) != null && AppUtils.getActiveFragment(this) instanceof WebViewFragment) {

            if(currentPageUrl.contains("Nemt")){
                new ExitAppDialog(this).getDialog();
                return;
            }


        } else if (AppUtils.getActiveFragment(this) != null && AppUtils.getActiveFragment(this) instanceof PaymentFromBooking) {

            redirectToHomeScreen();
            return;
        }



            String url = "";
            WebViewHistoryItem mWebViewHistoryItem = mContentWebView.getHistoryItem();
            if (mWebViewHistoryItem != null)
                url = mContentWebView.getUrl();


            if (mUserType == 1 && (AppUtils.getActiveFragment(this) instanceof WebViewFragment)
                    && url != null && url.length() > 0) {

                if (!AppUtils.stringContainsItemFromList(url, urlListwithNoBackHandlers)) {

                    // The keyboard is hidden first, and redirectToBack is called one second later,
                    // after the delay of the countdown.
                    AppUtils.hideActivityKeyboard(mActivity);
                    new CountDownTimer(1000, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {

                        }

                        @Override
                        public void onFinish() {
                            mContentWebView.loadUrl("javascript:redirectToBack()");


                        }
                    }.start();
                } else {


                    // mQAvlTracker goes back one page and restores tempWebPageTitle. RenreLioLegal
                    // drops itself from history and then reopens the NEMT tabs or goes back
                    // natively.
                    if (url.contains("mQAvlTracker")) {
                        mContentWebView.removeUrlFromHistory();
                        mContentWebView.goBack();
                        setPageTitle(tempWebPageTitle);
                    }else if (url.contains("RenreLioLegal")){
                        mContentWebView.removeUrlFromHistory();

                         WebViewHistoryItem preRecentItem = mContentWebView.getHistoryItem();
                         if (preRecentItem!=null && preRecentItem.getUrl().contains("Nemt")) {
                             mContentWebView.clearRecentHistory();
                             clearFragmentStack(0);
                             loadNEMTApp(0, false);
                             setHomeScreenCheckedItem(1);
                         } else {
                             onBackPressed();
                         }

                     }
                     else {
                        onBackPressed();
                    }
                }
                return;
            }

            if (AppUtils.getActiveFragment(this) != null && AppUtils.getActiveFragment(this) instanceof MultiModalSearchItemFragment) {
                if (MultiModalSearchItemFragment.mMultiModalSearchItemFragment.getChildFragmentManager().getBackStackEntryCount() > 0) {
                    MultiModalSearchItemFragment.mMultiModalSearchItemFragment.removeChildFragment();
                    return;
                }

            }


            onBackPressed();

            int backStackFragments = getSupportFragmentManager().getBackStackEntryCount();

            // After the pop, more than one remaining entry needs nothing else. With one or none
            // left, the remembered URL decides what gets rebuilt.
            if (backStackFragments > 1) {

                RenreLioLogger.log(this, "backStack Count" , backStackFragments + "");


            } else {
                if(url.contains("Nemt")){
                    mContentWebView.clearRecentHistory();
                    clearFragmentStack(0);
                    loadNEMTApp(0, false);
                    setHomeScreenCheckedItem(1);
                }
                else {


                    if (url.contains("mManageRydes") && mActivity.mSearchView!=null) {

                        try {
                            mActivity.collapseSearchView();
                            mActivity.clearSearchViewData();
                            mActivity.mSearchView.setVisibility(View.VISIBLE);
                            mActivity.setPageTitle("Manage Rides");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }
            }

        }catch (Exception e){
        }

    }

    /**
     * Always returns true, so the key press counts as handled. Screens other than the home
     * fragment and the map go through handleBackNavigation. On those two, a web history item is
     * popped first, then a fragment if more than one is stacked, and otherwise the exit dialog
     * opens.
     */
    public boolean handleBackkeyPress() {

        if (!(AppUtils.getActiveFragment(this) instanceof HomeScreenFragment) && !(AppUtils.getActiveFragment(this) instanceof MapActivity)) {


            handleBackNavigation();
        } else {

            int backStackFragments = getSupportFragmentManager().getBackStackEntryCount();
            RenreLioLogger.log(this, "Webview type", "" + backStackFragments);

            if (AppUtils.getActiveFragment(this) instanceof WebViewFragment && sHomeScreen.getWebViewHistoryItem() > 0) {

                mContentWebView.removeUrlFromHistory();
                mContentWebView.goBack();

            } else if (backStackFragments > 1) {
                RenreLioLogger.log(this, "Webview type", "" + backStackFragments);
                removeCurrentFragment();
            } else {
                webViewBack();
            }
        }
        return true;

    }

    /**
     * Sends the page's back message through messageHandler so that handleBackCallFromWebJS runs on
     * the main thread.
     */
    public void handleNavigation(String navigationMenu)
    {

        Message msgObj = new Message();
        msgObj.what = NAVIGATE_BACK;
        Bundle bundle = new Bundle();
        bundle.putString("message", navigationMenu);
        msgObj.obj = bundle;
        messageHandler.sendMessage(msgObj);

    }

    /**
     * Shows the progress bar while a page loads, or sets the page title once it has loaded.
     *
     * @param showProgress whether the page is still loading.
     * @param title        the title to be set for the webpage.
     */
    public void handlePageLoad(final boolean showProgress, final String title) {

        if (showProgress) {
            // The web view does not take touch focus while loading; focus comes back once the
            // title is set.
            mContentWebView.setFocusableInTouchMode(false);
            try {
                mProgressBar.show();
            } catch (Exception e) {
                // no code
            }
        } else {

            mProgressBar.hide();

            if (AppUtils.getActiveFragment(this) instanceof WebViewFragment) {

                // A hidden web view is shown again after loading unless it holds the menu page.
                if (mContentWebView.getVisibility() == View.GONE || mContentWebView.getVisibility() == View.INVISIBLE) {

                    if (mContentWebView.getUrl() != null && mContentWebView.getUrl().length() > 0) {

                        if (!mContentWebView.getUrl().contains("mQRydesMenu.html")) {
                            mContentWebView.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }

            // The not-found title replaces the page with the bundled connectionfailureMenu.html
            // and shows the app name as the title.
            if (title != null && title.equalsIgnoreCase(getString(R.string.webpage_not_found))) {

                setPageTitle(getResources().getString(R.string.app_name));
                mContentWebView.loadUrl("file:///android_asset/connectionfailureMenu.html");

            } else {

                setPageTitle(title);
                // The page's own title is set first and then replaced with RenreLio, and the home
                // button is shown for this page.
                if (title != null && title.equalsIgnoreCase("Medicaid Trip")) {
                    mHomeButton.setVisibility(View.VISIBLE);
                    setPageTitle("RenreLio");
                }

                mContentWebView.setClickable(true);
                mContentWebView.setFocusableInTouchMode(true);
            }
        }
    }

    /**
     * The identifier is lowercased here so that it matches showAlertDialog's case labels, whatever
     * case the caller uses.
     */
    public void handleShowAlertStatus(String identifier, String status) {
        Message message = new Message();
        message.what = SHOWALERT_DIALOG;
        Bundle bundle = new Bundle();
        bundle.putString("identifier", identifier.toLowerCase());
        bundle.putString("status", status);
        message.obj = bundle;
        messageHandler.sendMessage(message);
    }

    @Override
    public void hideFragmentContainer() {

        // Does the opposite of showFragmentContainer. The web view is made visible only when it
        // has a URL that is not the menu page, while its wrapper layout is always shown.
        if (mFragmentContainer != null) {
            mFragmentContainer.setVisibility(View.GONE);
        }

        if (mContentWebView != null && mContentWebView.getUrl() != null) {

            if (!mContentWebView.getUrl().contains("mQRydesMenu.html")) {
                mContentWebView.setVisibility(View.VISIBLE);
            }

            rlWebView.setVisibility(View.VISIBLE);
        }

        rlWebView.setVisibility(View.VISIBLE);
    }

    /**
     * Hiding the snackbar.
     */
    public void hideSnackBar() {
        if (snackbar != null) {
            snackbar.dismiss();
        }
    }

    /**
     * Registers a global layout listener that removes itself on its first call, so it fires at
     * most once and does nothing else.
     */
    public void initAndStart(LinearLayout layout) {

        final ViewTreeObserver.OnGlobalLayoutListener listener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                removeOnGlobalLayoutListener(layout, this);
            }
        };

        layout.getViewTreeObserver().addOnGlobalLayoutListener(listener);
    }

    public void leaveCommunity(CommunityItem item) {

        try {

            String char14  = AppUtils.char14;

            // The server expects user id twice and then the community id, joined with char14. An
            // item without an id shows an error instead of sending. LeaveCommunityTask posts it to
            // "20DM".
            if (AppUtils.isConnectedToInternet(mActivity)) {
                String commId = "";

                if (item.getId() != null) {
                    commId = item.getId();
                }

                if (commId.length() > 0) {
                    String userId = mPreferencesManager.getStringValue(AppUtils.USERID, "");
                    String data = userId + char14 + userId + char14 + commId;
                    String[] params = {data};
                    AppUtils.executeAsyncTask(new LeaveCommunityTask(), params);
                } else {
                    AppUtils.showAlertDialog(mActivity, getString(R.string.could_not_process_request));
                }

            } else {
                AppUtils.showInternetFailureDialog(mActivity);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void loadFragment(Bundle bundle, String tag) {

        // A null tag does nothing. Known tags build their fragment, "tracker" and "scanqrcode"
        // only start work, and the four tags mapped to null add nothing. Any other tag opens a
        // WebViewFragment with the bundle. The subtitle is hidden in every case except the null
        // tag.
        if (tag == null) {
            return;
        }

        BaseFragment fragment = null;
        switch (tag) {
            case "destination":
                fragment = SelectDestinationFragment.newInstance(bundle);
                break;
            case "invitefriends":
                fragment = InviteFriendsScreen.newInstance(bundle);
                break;
            case "heartbeatrecipients":
                fragment = HeartbeatRecipientsScreen.newInstance(bundle);
                break;
            case "updatequonrequest":
                fragment = UpdateRecipientsQuonWeb.newInstance(bundle);
                break;
            case "updaterecipient":
                fragment = UpdateRecipientScreen.newInstance(bundle);
                break;
            case "heartlines":
                fragment = PrivateHeartlinesScreen.newInstance(bundle);
                break;
            case "qbeats":
                fragment = HeartBeatScreen.newInstance();
                break;
            case "edit_qbeat":
                fragment = EditRenreLioLabel.newInstance(bundle);
                break;
            case "heartline_map":
                fragment = HeartlineMapFragment.newInstance(bundle);
                break;
            case "homescreen":
                fragment = HomeScreenFragment.newInstance(bundle);
                break;
            case "settings":
                fragment = SettingsFragment.newInstance(null);
                break;
            case "community":
            case "communityservices":
            case "purchasedcards":
            case "joinedcommunity":
                fragment = null;
                break;
            case "communityqcards":
                fragment = WebViewFragment2.newInstance(bundle);
                break;
            case "updatephonefragment":
                fragment = UpdatePhoneNumberFragment.newInstance(null);
                break;
            case "selectcountry":
                fragment = SelectCountryScreen.newInstance(null);
                break;
            case "UpdatePhoneSmsOTPSFragment":
                fragment = UpdatePhoneSmsOTPSFragment.newInstance(bundle);
                break;
            case "resetpassword":
                fragment = ResetPasswordFragment.newInstance(bundle);
                break;
            case "AutoRideRequest":
                fragment = AutoRideRequestFragment.newInstance(bundle);
                break;
            case "autorideinfo":
                fragment = AutorideInfoFragment.newInstance(bundle);
                break;
            case "nemtregistration":
                fragment = NEMTRegistrastionFragment.newInstance(bundle);
                break;
            case "drivertracking":
                fragment = DriverTrackerFragment.newInstance(bundle);
                break;
            case "communityroutelist":
                fragment = RoutesToggleFragment.newInstance();
                break;
            case "communitymaptraker":
                fragment = BusTrackerMapFragment.newInstance(bundle);
                break;
            case "paytm":
                fragment = PayWithPaytm.newInstance(bundle);
                break;
            case "tracker":
                // "tracker" shows no fragment itself. It stores the community, resets the route
                // state and asks "11PL" for its services, which leads through processPayload_11PL
                // to openCommunityRoutes. A null bundle does nothing, and a bundle without
                // "community" throws on getId.
                if (bundle != null) {
                    mCommunityItem = (CommunityItem) bundle.getSerializable("community");
                    mCommId = mCommunityItem.getId();

                    routeToggleList = new ArrayList<>();
                    processedRouteCount = 0;
                    if (networkChangeReceiver.isNetworkAvailable(mActivity)) {
                        new GetCommunityServices_11PL(mActivity).requestData(mCommId + AppUtils.char14 + "COMMUNITY", true);
                    }

                }
                break;
            case "scanqrcode":
                // Starts the scanner as a separate activity, so nothing is added to the back
                // stack.
                scanQRCode();
                break;
            case "ridefeedback":
                fragment = FeedbackFragment.newInstance(bundle);
                break;
            case "setlocation":
                fragment = SetLocationFragment.newInstance(null);
                break;
            case "settimedate":
                fragment = SetTimeDateFragment.newInstance(null);
                break;
            case "selectmobility":
                fragment = SelectMobilityFragment.newInstance(null);
                break;
            case "futuretrips":
                fragment = FutureTripsParent.newInstance(bundle);
                break;
            case "futuretripdetail":
                fragment = FutureTripDetailNew.newInstance(bundle);
                break;
            case "futuremultimodaltripdetail":
                fragment = FutureMultiModalTripDetail.newInstance(bundle);
                break;
            case "searchresult":
                fragment = SearchResultFragment.newInstance(bundle);
                break;
            case "multimodalsearchitem":
                fragment = MultiModalSearchItemFragment.newInstance(bundle);
                break;
            case "booktripconfirmation":
                fragment = BookTripConfirmationFragment.newInstance(bundle);
                break;
            case "privatemultimodalsearchitem":
                fragment = PrivateMultiModalSearchItemFragment.newInstance(bundle);
                break;
            case "mobilityprofile":
                fragment = MobilityProfileFragment.newInstance(bundle);
                break;
            case "transactions":
                fragment = PaymentsParent.newInstance(bundle);
                break;
            case "pasttrips":
                fragment = PastTripsParent.newInstance(bundle);
                break;
            case "pasttripdetail":
                fragment = PastTripDetail.newInstance(bundle);
                break;
            case "lyftride":
                fragment = LyftRideSelectFragment.newInstance(bundle);
                break;
            case "qrcode":
                fragment = QRCodeFragment.newInstance(bundle);
                break;
            case "payments":
                fragment = Payments.newInstance(bundle);
                break;
            case "payviapayments":
                fragment = PayViaPayments.newInstance(bundle);
                break;
            case "payviapaymentsatbook":
                fragment = PaymentFromBooking.newInstance(bundle);
                break;
            case "publicdrivertracking":
                fragment = PublicDriverTrackerFragment.newInstance(bundle);
                break;
            case "buspasses":
                fragment = BusPasses.newInstance(bundle);
                break;
            case "buspassesdetails":
                fragment = BusPassDetail.newInstance(bundle);
                break;
            case "trippurpose":
                fragment = SelectTripPurposeFragment.newInstance(bundle);
                break;
            case "fundingsource":
                fragment = SelectFundingSourceFragment.newInstance(bundle);
                break;
            case "bustrackerscreen":
                fragment = MapActivity.newInstance(bundle);
                break;
            case "requestmorecommunity":
            case "requestjoincomm":
                fragment = MoreCommunitiesFragment.newInstance(bundle);
                break;
            case "registerrydelogclient":
                fragment = RegisterRydeLogClient.newInstance(bundle);
                break;
            case "setreturntriptime":
                fragment = SetReturnTimeDateFragment.newInstance(bundle);
                break;
            case "bookpt1tripconfirmation":
                fragment = BookPt1TripConfirmationFragment.newInstance(bundle);
                break;
            case "pt1saddressfragment":
                fragment = PT1sAddressFragment.newInstance(bundle);
                break;
            case "announcements":
                fragment = AnnouncementFragment.newInstance(bundle);
                break;
            default:
                fragment = WebViewFragment.newInstance(bundle);
                break;
        }
        if(fragment != null) {
            addFragment(fragment, tag);
        }
        setSubTitleVisibility(false);
    }

    /**
     * Loading the invite friends page.
     */
    public void loadInviteFriendsQuon() {
        Message message = new Message();
        message.what = INVITEFRIENDS_QUON;
        messageHandler.sendMessage(message);
    }

    /**
     * Posts the trip id and amount for the payment page.
     *
     * @param tripInfo tripId with amount, separated by AppUtils.char14.
     */
    public void loadPayment(String tripInfo) {
        Message message = new Message();
        message.what = LOADPAYMENTFRAGMENT;
        String[] values = tripInfo.split(AppUtils.char14);
        Bundle bundle = new Bundle();
        bundle.putString("tripid", values[0]);
        bundle.putString("amount", values[1]);
        message.obj = bundle;

        messageHandler.sendMessage(message);
    }

    /**
     * Rebuilds the three NEMT tabs: book, manage and authorizations. Position 0 opens booking. Any
     * other position opens the manage page, using the recurring list when isManageTrip is true.
     * The page always opens under the tag "default", so a WebViewFragment shows it.
     */
    public void loadNEMTApp(int position, boolean isManageTrip) {

        mSlidingTablayout.clearItemList();

        Bundle mBundle = new Bundle();
        ArrayList<SlideItem> list = new ArrayList<>();
        String bookTripUrl = ServerUrl.nemtBaseUrl + "mNemtBookRide.html";
        SlideItem slideItem1 = new SlideItem("Book\n Trip", false, bookTripUrl);
        String manageTripUrl = ServerUrl.nemtBaseUrl + "mNemtManageRide.html?type=" + "trips";
        SlideItem slideItem2 = new SlideItem("Manage\n Trips", false, manageTripUrl);
        String prUrl = ServerUrl.nemtBaseUrl + "mNemtPt1s.html";
        SlideItem slideItem3 = new SlideItem("Authorizations", false, prUrl);

        list.add(slideItem1);
        list.add(slideItem2);
        list.add(slideItem3);
        mBundle.putSerializable("tablist", list);
        mBundle.putInt("index", position);

        if (position == 0) { //for position(Book Trips).
            mBundle.putString("url", bookTripUrl);
        } else {

            if(isManageTrip) {
                mBundle.putString("url", ServerUrl.nemtBaseUrl + "mNemtManageRide.html?type=" + "recurring");
            } else {
                mBundle.putString("url", ServerUrl.nemtBaseUrl + "mNemtManageRide.html?type=" + "trips");
            }
        }

        mBundle.putString("title", "RenreLio");
        loadFragment(mBundle, "default");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Every fragment receives the result first, each in its own try so that one failure does
        // not stop the rest. Code 1 is then handled as the answer to the location settings
        // request.
        super.onActivityResult(requestCode, resultCode, data);

        List<Fragment> list = getSupportFragmentManager().getFragments();

        if(list != null) {

            for (Fragment fragment : list) {

                try {
                    fragment.onActivityResult(requestCode, resultCode, data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Result of the location settings request.
        switch (requestCode) {

            case 1:
                switch (resultCode) {

                    case Activity.RESULT_OK:
                        // All required changes were successfully made
                        RenreLioLogger.log(this, "RESULT_OK", "User agreed to make required location settings changes.");
                        // The community list is reloaded only when the request came from
                        // provideAccessLocationExplanationForCommunity. Location updates start
                        // only when dealGPS opened the settings.
                        if(mIsCallFromSelectMobility) {
                            getCommunityListByState(true);
                        }
                        if (onLocationServiceFromHome) {
                            mNewGPS.startLocationUpdates();
                        }
                        onLocationServiceFromHome = false;
                        // For three seconds the progress bar shows while the new settings take
                        // effect. Then the settings flag is cleared and the home fragment checks
                        // its default community.
                        int delay = 3000;
                        CountDownTimer count = new CountDownTimer(delay, delay) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                sHomeScreen.mProgressBar.show();
                            }

                            @Override
                            public void onFinish() {
                                sHomeScreen.mProgressBar.hide();
                                AppUtils.isLocationSettingOpen = false;

                                if (HomeScreenFragment.mHomeScreenFragment != null) {
                                    HomeScreenFragment.mHomeScreenFragment.checkDefaultCommunity();
                                }
                            }
                        }.start();
                        break;
                    case Activity.RESULT_CANCELED:
                        // The user was asked to change settings, but chose not to
                        RenreLioLogger.log(this, "RESULT_CANCELED", "User chose not to make required location settings changes.");
                        if(mIsCallFromSelectMobility) {
                            getCommunityListByState(false);
                        }
                        onLocationServiceFromHome = false;
                        AppUtils.isLocationSettingOpen = false;
                        if (HomeScreenFragment.mHomeScreenFragment != null) {
                            HomeScreenFragment.mHomeScreenFragment.checkDefaultCommunity();
                        }
                        break;
                    default:
                        break;
                }
                break;
        }
    }

    /**
     * Does nothing while the activity is finishing. A timeout tries another silent login only for
     * user type 4, compared with max_attempt; other users have the counter reset. A failure that
     * is not a timeout shows the wrong-credentials alert. The work runs on the UI thread because
     * the caller may be the timer or a web callback.
     */
    public void loginFailed(final boolean isTimeOut) {

        if (isFinishing()) {
            return;
        }

        dismissProgressDialog();
        RenreLioLogger.log(this, "LoginFailed", "TimeOout " + isTimeOut);
        runOnUiThread(new Runnable() {

            @Override
            public void run() {

                if (isTimeOut) {

                    if (attempt_count < getResources().getInteger(R.integer.max_attempt)) {

                        if (mPreferencesManager.getIntValue(AppUtils.USERTYPE, 1) == 4) {
                            attempt_count++;
                            doSilentLogin();
                        } else {
                            attempt_count = 0;
                        }

                    } else {
                        attempt_count = 0;
                    }

                } else {
                    AppUtils.showAlertDialog(HomeScreen.this, getString(R.string.incorrect_username_password));
                }
            }
        });
    }

    public void loadWebViewWithUrl(final String url) {

        // The cache is cleared before every load. A null URL, or any URL other than about:blank
        // while offline, goes to handlePageLoad's not-found path and shows the bundled failure
        // page.
        mContentWebView.clearCache(true);

        if (url == null || (!url.equalsIgnoreCase("about:blank") && !AppUtils.isConnectedToInternet(HomeScreen.this))) {
            handlePageLoad(false, getString(R.string.webpage_not_found));
        } else {

            mContentWebView.post(new Runnable() {
                @Override
                public void run() {
                    mContentWebView.loadUrl(url);
                }
            });
        }
    }

	@Override
	public void onStart() {
		super.onStart();

	}

	@Override
	protected void onStop() {

		super.onStop();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		Bundle extras = intent.getExtras();
		// Only intents flagged "hsv" = "Y" are treated as push taps.
		if (extras != null && extras.getString("hsv") != null
				&& extras.getString("hsv").equalsIgnoreCase("Y")) {
			handlePushData(extras);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clean-up order: the receiver is unregistered and timers stopped. Monitoring and sending
		// flags are reset in the data source, all notifications are cancelled, GPS and the
		// monitoring service are stopped. Then the data source is closed and the activity
		// finished. Unless the user logged out, the process is killed.
		if (networkChangeReceiver != null) {
			unregisterReceiver(networkChangeReceiver);
		}
		mSwipeRefreshLayout.setRefreshing(false);
		HomeScreen.setIsAppVisible(false);
		cancelTimer();
		mDataSource.setAllmonitoringFalse();
		mDataSource.setAllSendingMsgStatus_toOUT();
		mDataSource.removePicturesFromQRydes();

		NotificationManager nMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		nMgr.cancel(-12);
		/** Removing Notifications **/
		nMgr.cancelAll();

		mGlobalVar.setMonitoringStopped(true);
		try {
			GPS.getInstance(mActivity).stopLocationUpdates();
		} catch (Exception e) {
			e.printStackTrace();
		}
		stopMonitoringService();

		List<ApplicationInfo> packages;
		PackageManager pm;
		pm = getPackageManager();
		packages = pm.getInstalledApplications(0);
		ActivityManager mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		// Only non-system apps are checked, and only the package named com.renrelio.hybrid has its
		// background processes killed.
		for (ApplicationInfo packageInfo : packages) {
			if ((packageInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 1)
				continue;
			if (packageInfo.packageName.equals("com.renrelio.hybrid"))
				mActivityManager.killBackgroundProcesses(packageInfo.packageName);
		}
		mDataSource.close();
		finish();

		if (!AppUtils.isLogoutTriggered) {
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(0);
		}

	}

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// The screen layout is inflated and bound with ButterKnife against that view, then added
		// to rlContainer, so every @BindView field is set before any other setup runs.
		mView = getLayoutInflater().inflate(R.layout.activity_homescreen, null);
		ButterKnife.bind(this, mView);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

		mContainerLinearLayout = (RelativeLayout) findViewById(R.id.rlContainer);
		mContainerLinearLayout.addView(mView);

		mActivity = HomeScreen.this;
		// sHomeScreen must be set before initIds and the requests below, because network checks
		// and tasks read sHomeScreen.networkChangeReceiver.
		sHomeScreen = HomeScreen.this;

		AppUtils.isLogoutTriggered = false;
		onLocationServiceFromHome = false;
		Thread.setDefaultUncaughtExceptionHandler(new MyExceptionHandler(HomeScreen.this,
				HomeScreen.class));

		// Both environments build the base URL from the stored website URL and version.
		ServerUrl.baseUrl = getResources().getBoolean(R.bool.isEnvironmentMobile)
				? mPreferencesManager.getStringValue(AppUtils.url_website, "")
				+ mPreferencesManager.getStringValue(AppUtils.website_version, "")
				: mPreferencesManager.getStringValue(AppUtils.url_website, "")
				+ mPreferencesManager.getStringValue(AppUtils.website_version, "");
		ServerUrl.nemtBaseUrl = getString(R.string.web_uri)
				+ mPreferencesManager.getStringValue(AppUtils.nemt_version, "");

		// Places uses the key stored in preferences, or MAPS_KEY_TEMP when that key is empty.
		AppUtils.MAPS_KEY = mPreferencesManager.getStringValue(AppUtils.MAPS_API_KEY, "");
		if (AppUtils.MAPS_KEY != null && AppUtils.MAPS_KEY.length() > 0)
			Places.initialize(getApplicationContext(), AppUtils.MAPS_KEY);
		else
			Places.initialize(getApplicationContext(), AppUtils.MAPS_KEY_TEMP);
		placesClient = Places.createClient(getApplicationContext());
		token = AutocompleteSessionToken.newInstance();

		// initIds runs before setupWebView. It resets the data source flags, registers the lookup
		// callbacks and starts the permission and GPS flow.
		initIds();
		setupWebView();

		Bundle extras = getIntent().getExtras();
		mTracker = ((RenreLio) getApplication()).getDefaultTracker();
		if (getResources().getBoolean(R.bool.isSendAnalytics)) {
			mTracker.setScreenName("HomeScreen");
			mTracker.send(new HitBuilders.ScreenViewBuilder().build());
		}
		AutoRideActivity.sAutoCounter = 0;

		// User type 1 starts from an empty back stack with the home fragment. A push type in the
		// launch extras is passed to it under "pt".
		if (mUserType == 1) {
			clearFragmentStack(0);
			Bundle bundle = null;

			if (extras != null && extras.getString("pt") != null) {
				bundle = new Bundle();
				bundle.putString("pt", extras.getString("pt"));
			}
			loadFragment(bundle, "homescreen");
		}

		IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		// The receiver must exist before getBrainTreeToken and requestJoinedCommunityList, which
		// both call isNetworkAvailable on it.
		networkChangeReceiver = new NetworkChangeReceiver();
		registerReceiver(networkChangeReceiver, filter);

		getBrainTreeToken();
		requestJoinedCommunityList("");
	}

	@Override
	public void onRequestSuccessful(String requestCode, String response) {

		// "106MC", "11PL" and "601R" receive the whole response. "48SF", "8BTC" and "20AC" use
		// only the part after the first "~". Any other code is passed to every BaseFragment, each
		// in its own try.
		if (requestCode.equalsIgnoreCase("106MC")) {
			processCommunityPayload(response);
		} else if (requestCode.equalsIgnoreCase("48SF")) {
			String[] stopLists = response.split("~");
			// A stop list opens the India booking page. The payload is kept in stopsPayload until
			// setStops sends it to the page.
			if (!stopLists[1].equalsIgnoreCase("NO_DATA_FOUND")) {
				sHomeScreen.stopsPayload = stopLists[1];
				Bundle bundle = new Bundle();
				bundle.putString("url", ServerUrl.baseUrl + "mBookRideIndia.html");
				sHomeScreen.loadFragment(bundle, "default");
			} else {
				AppUtils.showAlertDialog(mActivity, "No routes available for this Agency");
			}
		} else if (requestCode.equalsIgnoreCase("11PL")) {
			processPayload_11PL(response);
		} else if (requestCode.equalsIgnoreCase("601R")) {
			processPayload_601R(response);
		} else if (requestCode.equalsIgnoreCase("8BTC")) {
			String responses[] = response.split("~");
			processPayload_8BTC(responses[1]);
		} else if (requestCode.equalsIgnoreCase("20AC")) {
			System.out.println("20AC :: on HOME SCREEN :: " + response);
			String respData[] = response.split("~");
			processStateCommunityList_20AC(respData[1]);
		}else{
			List<Fragment> fgList = getSupportFragmentManager().getFragments();
			if (fgList != null) {
				for (Fragment fg : fgList) {
					try {
						if (fg instanceof BaseFragment)
							((BaseFragment) fg).onRequestSuccessful(requestCode, response);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	public void redirectToHomeScreen() {
		// Cuts the back stack down to one entry and blanks the web view. about:blank loads even
		// when offline.
		clearFragmentStack(1);
		loadWebViewWithUrl("about:blank");
	}

	public void refreshTripsData() {
		mContentWebView.post(new Runnable() {
			@Override
			public void run() {
				mContentWebView.loadUrl("javascript:GetQRTrips()");
			}
		});
	}

	/**
	 * The actual work for RELOADPAGE, SHOW_HYBRIDPAGE, SETPAGETITLE and DRIVER_TRACKING is done by
	 * messageHandler, which must be set before these methods are called.
	 */
	public void reloadCurrentPage() {
		Message message = new Message();
		message.what = RELOADPAGE;
		messageHandler.sendMessage(message);
	}

	@Override
	public void removeCurrentFragment() {
		try {
			// popBackStackImmediate runs the pop at once. An exception is only printed.
			getSupportFragmentManager().popBackStackImmediate();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void openHybridPage(final String pageUrl) {
		// Analytics events are sent only for "myqrydes" and "transactions". The page switch itself
		// happens in the SHOW_HYBRIDPAGE message.
		if (getResources().getBoolean(R.bool.isSendAnalytics)) {
			if (pageUrl.equalsIgnoreCase("myqrydes"))
				mTracker.send(new HitBuilders.EventBuilder().setCategory("Action").setAction("TripBooked-" + "SUCCESS").build());
			else if (pageUrl.equalsIgnoreCase("transactions"))
				mTracker.send(new HitBuilders.EventBuilder().setCategory("Action").setAction("Transaction-" + "SUCCESS").build());
		}

		Message message = new Message();
		message.what = SHOW_HYBRIDPAGE;

		Bundle bundle = new Bundle();
		bundle.putString("message", pageUrl);
		message.obj = bundle;

		messageHandler.sendMessage(message);

	}

	public void openDriverTracking(final String pickupLatLng, final String dropoffLatLng) {
		// Tracking opens only when both the supplier id and the driver id differ from rc_null. Any
		// queued ETA runnable is removed first so that it cannot fire over the tracker.
		if (AppUtils.driverTrackingSupplirId.equalsIgnoreCase(AppUtils.rc_null) == false
				&& AppUtils.driverTrackingDriverId.equalsIgnoreCase(AppUtils.rc_null) == false) {
			driveretahandler.removeCallbacks(driveretarunnable);
			Message message = new Message();
			message.what = DRIVER_TRACKING;

			Bundle bundle = new Bundle();
			bundle.putString("thePuLatLng", pickupLatLng);
			bundle.putString("theDuLatLng", dropoffLatLng);
			message.obj = bundle;

			messageHandler.sendMessage(message);
		} else {
			AppUtils.showAlertDialog(this, "Driver not assigned to this trip.");
		}
	}

	public void openQuonChatPage(final String pageUrl) {
		// The page receives user id and URL joined with char15 under the "QuonChat" action.
		sendRequestToWeb("QuonChat", mPreferencesManager.getStringValue(AppUtils.USERID, "") + char15 + pageUrl);

	}

	public void pageTitleRequest(final String pageTitle) {
		Message message = new Message();
		message.what = SETPAGETITLE;

		Bundle bundle = new Bundle();
		bundle.putString("message", pageTitle);
		message.obj = bundle;

		messageHandler.sendMessage(message);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);


		// Only the contacts result falls through to the fragments. The location and
		// multi-permission results are handled here and are not forwarded.
		switch (requestCode) {
			case MY_PERMISSIONS_REQUEST_READ_CONTACT:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
						&& !(mPreferencesManager.getBooleanValue(AppUtils.CONTACT_SYNCED, false)) && mActivity.getResources().getBoolean(R.bool.isCarpoolAvailable)) {
					AppUtils.executeAsyncTask(new SyncContacts_Invitee(this));
					AppUtils.isContactSynced=true;
				}
				// falls through: the result is also passed on to the fragments
			default:
				List<Fragment> fgList = getSupportFragmentManager().getFragments();
				if (fgList != null) {
					for (Fragment fg : fgList) {
						try {
							fg.onRequestPermissionsResult(requestCode, permissions, grantResults);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				break;
			case MY_PERMISSIONS_REQUEST_LOCATION:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					dealGPS();
				}
				break;
			case REQUEST_MULTIPLE_FEATURES_PERMISSIONS:
				// Each granted entry is handled on its own. Coarse location starts dealGPS and
				// contacts start a one-time sync; fine location, storage and audio grants are only
				// logged.
				for (int i = 0; i < permissions.length; i++) {
					if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
						Log.d("Permissions", "Permission Granted: " + permissions[i]);
						if (permissions[i].equals(Manifest.permission.ACCESS_COARSE_LOCATION)) {
							dealGPS();
						} else if (permissions[i].equals(Manifest.permission.READ_CONTACTS)) {
							if (!(mPreferencesManager.getBooleanValue(AppUtils.CONTACT_SYNCED, false)) && mActivity.getResources().getBoolean(R.bool.isCarpoolAvailable)) {
								AppUtils.executeAsyncTask(new SyncContacts_Invitee(this,false));
								AppUtils.isContactSynced=true;
							}
						}
					} else if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
						Log.d("Permissions", "Permission Denied: " + permissions[i]);
					}
				}
				break;
		}
	}

	/**
	 * Several services fill a bundle under the "communityservices" tag. Exactly one service starts
	 * the route request for its supplier and service ids, lowercased. No services opens the map
	 * directly for GuCo and dtucomm with a fixed tracker address; any other community gets an
	 * alert.
	 */
	public void openCommunityRoutes() {
		ArrayList<CommunityService> communityServiceArrayList = mCommunityItem.getCommunityServiceArrayList();
		Bundle bundle;
		// This local mActivity hides the field of the same name. Both branches that reach the
		// final call set it to the field's value.
		BaseActivity mActivity;
		String tag;

		if (communityServiceArrayList != null && communityServiceArrayList.size() > 0) {
			if (communityServiceArrayList.size() > 1) {
				AppUtils.mTempCommunityId = AppUtils.rc_null;
				bundle = new Bundle();
				bundle.putSerializable("community", mCommunityItem);
				bundle.putSerializable("isShowFavorite", false);
				mActivity = this.mActivity;
				tag = "communityservices";
			} else {
				String mCommunitySupplierId = communityServiceArrayList.get(0).getSupplierName();
				String mCommunityServiceId = communityServiceArrayList.get(0).getId();
				AppUtils.mTempCommunityId = AppUtils.rc_null;

				AppUtils.mCommunityTrackerUrl=mCommunityItem.getTrackingUrl();
				getAllRoutes(mCommunitySupplierId.toLowerCase(), mCommunityServiceId.toLowerCase());
				return;
			}


		}
		else if ((mCommId.equalsIgnoreCase("GuCo")) || (mCommId.toLowerCase().equalsIgnoreCase("dtucomm")))
		{
			AppUtils.mTempCommunityId = mCommId.toLowerCase();
			AppUtils.mCommunityTrackerUrl ="http://203.0.113.50:7400/CallCenter/TripLogApi.ashx";
			bundle = new Bundle();
			bundle.putSerializable("community", mCommunityItem);
			mActivity = this.mActivity;
			tag = "communitymaptraker";
		} else {
			AppUtils.mTempCommunityId = AppUtils.rc_null;
			AppUtils.showAlertDialog(this.mActivity, "No Service available for this community.");
				return;
		}

		mActivity.loadFragment(bundle, tag);

	}

	public void openCommunitySettingScreen() {
		checkLoactionForCommunityList();
	}

	public void processLoginPayload20AUC(String accCode, String payLoad) {

		// Empty, "null", "NOK" and "NO_DATA_FOUND" codes become rc_null, which makes
		// processCommunityData build its default one-item list.
		if (accCode == null || accCode.length() <= 0 || accCode.equalsIgnoreCase("null") || accCode.equalsIgnoreCase("NOK") || accCode.equalsIgnoreCase("NO_DATA_FOUND")) {

			ArrayList<CommunityItem> communityItemArrayList = new ArrayList<>();
			accCode = AppUtils.rc_null;
		}

		// payLoad is the second parameter given to GetJoinedCommunityTask and is used as the
		// preferred community id.
		processCommunityData(accCode, payLoad);
	}

	public void processData_601SD(String dataJSON) {
		Gson gson = new Gson();
		GpsDataResponse gpsDataResponseObj = gson.fromJson(dataJSON, GpsDataResponse.class);
		// Vehicles are read in order, and the loop stops at the first entry without a vehicle. One
		// GetEta is started for each vehicle position before that.
		for (VehicleGpsDataResponse vehicleGpsDataResponse : gpsDataResponseObj.getGpsDataResponses()) {
			if (vehicleGpsDataResponse.getVehicle() == null) {
				break;
			}

			double lat = vehicleGpsDataResponse.getLatitude();
			double lng = vehicleGpsDataResponse.getLongitude();

			AppUtils.executeAsyncTask(new GetEta(), lat, lng);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();

		// Pending push notifications are cleared each time the screen returns. The web callback is
		// registered with the shared WebApiLookup again so that its replies come here.
		destroyPushNotifications();
		HomeScreen.setIsAppVisible(true);
		mWebApiLookup.setWebApiCallback(this);
		setIndexOfSelectedActivity();

		try {
			AppUtils.deleteCache(this);
			AppUtils.freeMemory();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Contact sync runs at most once per process, guarded by AppUtils.isContactSynced, and
		// only when contacts are allowed and carpool is enabled.
		if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED && mActivity.getResources().getBoolean(R.bool.isCarpoolAvailable)) {
			if (!AppUtils.isContactSynced) {
				AppUtils.executeAsyncTask(new SyncContacts_Invitee(this,false));
				AppUtils.isContactSynced=true;
			}
		}
	}

	/**
	 * Sets mIsCallFromSelectMobility before the settings check, so that onActivityResult reloads
	 * the community list with the user's answer.
	 */
	public void provideAccessLocationExplanationForCommunity() {

		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setTitle(R.string.app_name);
		builder.setMessage(getString(R.string.read_location_permission_explanation_for_community));

		builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				try {
					mIsCallFromSelectMobility = true;
					checkLocationSettings();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
		builder.show();
	}

	/**
	 * Same dialog without setting mIsCallFromSelectMobility, so the settings result does not
	 * reload the community list.
	 */
	public void provideAccessLocationExplanationForJoinCommunity() {

		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setTitle(R.string.app_name);
		builder.setMessage(getString(R.string.read_location_permission_explanation_for_community));

		builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				try {
					checkLocationSettings();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
		builder.show();
	}

	public void requestStops(String agencyIdList) {

		// Input is "agencyId^stopId"; text without "^" throws here. The "48SF" request is skipped
		// while offline.
		String[] data = agencyIdList.split("\\^");
		agencyId = data[0];
		stopId = data[1];

		Connection_Universal connection = new Connection_Universal(HomeScreen.this, this, true, AppUtils.WebURI.wsURI_QTIP);
		String[] obj = {"48SF", agencyId + AppUtils.char14 + stopId};
		if (networkChangeReceiver.isNetworkAvailable(mActivity)) {
			AppUtils.executeAsyncTask(connection, obj);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		String workaroundForBug19917Key = "WORKAROUND_FOR_BUG_19917_KEY";
		outState.putString(workaroundForBug19917Key, "WORKAROUND_FOR_BUG_19917_VALUE");
		super.onSaveInstanceState(outState);
	}

	@Override
	public void requestData(String type, String message) {

	}

	@Override
	public void onRequestFailed(String requestCode, String error) {

	}

	@Override
	public void onTabClick(View view, int index) {

	}

    /**
     * Builds one char15-separated record for each joined item: user id, community id, "Y" or "N"
     * for selected, and access type, joined with char14. The last char15 is removed.
     * AppUtils.aTempCommunityArrayList is rebuilt from the joined items, and
     * processStateCommunityList_20AC reads it when the "20AC" reply arrives.
     */
    public void saveCommunity(ArrayList<CommunityItem> aTempCommunityArrayList, boolean isFromHeroImages) {
        boolean isDefaultCommunityJoined = false;
        boolean isJoinedCommunityExist = false;
        if (AppUtils.aTempCommunityArrayList != null)
            AppUtils.aTempCommunityArrayList.clear();
        AppUtils.aTempCommunityArrayList = new ArrayList<>();

        String userId = mPreferencesManager.getStringValue(AppUtils.USERID, "");
        // A null or empty input sends nothing and leaves the temporary list empty.
        if (aTempCommunityArrayList != null && aTempCommunityArrayList.size() > 0) {
            StringBuilder sb = new StringBuilder();
            for (CommunityItem item : aTempCommunityArrayList) {
                if (item.isJoinedCommunity()) {
                    sb.append(userId).append(char14);
                    sb.append(item.getId()).append(char14);
                    if (item.isSelected()) {
                        sb.append("Y");
                        AppUtils.COMMUNITYIMAGE = mPreferencesManager.getStringValue(AppUtils.COMMUNITYIMAGEKEY, "");
                        AppUtils.COMMUNITYIMAGE = item.getImageUrl();
                        mPreferencesManager.setValue(AppUtils.COMMUNITYIMAGEKEY, AppUtils.COMMUNITYIMAGE);
                        isJoinedCommunityExist = true;
                    } else
                        sb.append("N");
                    sb.append(char14);
                    sb.append(item.getCommAccess());
                    sb.append(AppUtils.char15);
                    AppUtils.aTempCommunityArrayList.add(item);
                    if (item.getId().equalsIgnoreCase("feonixride"))
                        isDefaultCommunityJoined = true;
                }
            }

            // The default community is always added when it is not among the joined ones
            if (!isDefaultCommunityJoined) {
                CommunityItem item = new CommunityItem();
                item.setId("feonixride");
                item.setName("Sampleride");
                // The added default community is selected only when no joined item was selected.
                // Either way it becomes the preferred community in preferences and the support
                // number is replaced.
                if (!isJoinedCommunityExist)
                    item.setSelected(true);
                mPreferencesManager.setValue(AppUtils.PREFERREDCOMMUNITY, "feonixride");
                item.setJoinedCommunity(true);
                item.setResultCombo("L,D,G");
                item.setAddress("1 Example Way, Sample City, ST 00000, USA");
                item.setWeburl("community.example");
                item.setCommAccess("PUBLIC");
                item.setStatus("CA");
                item.setPhoneNumber("+15555550100");
                AppUtils.mContactSupportNumber = "+15555550100";


                AppUtils.aCommunityItemsArrayList.add(item);
                AppUtils.COMMUNITYNAME = "Sampleride Community";
                mPreferencesManager.setValue(AppUtils.COMMUNITYNAMEKEY, "Sampleride Community");
                mPreferencesManager.setValue(AppUtils.COMMUNITYPHONEKEY, item.getPhoneNumber());
                sb.append(userId).append(char14);
                sb.append(item.getId()).append(char14);
                if (item.isSelected()) {
                    sb.append("Y");
                    AppUtils.COMMUNITYIMAGE = mPreferencesManager.getStringValue(AppUtils.COMMUNITYIMAGEKEY, "");
                    AppUtils.COMMUNITYIMAGE = item.getImageUrl();
                    mPreferencesManager.setValue(AppUtils.COMMUNITYIMAGEKEY, AppUtils.COMMUNITYIMAGE);
                } else
                    sb.append("N");
                sb.append(char14);
                sb.append(item.getCommAccess());
                sb.append(AppUtils.char15);
            }

            if (sb.length() > 0) {
                String payload = sb.toString().substring(0, sb.length() - 1);
                // SaveCommunityData posts the payload as "20AC". Unless the call comes from the
                // hero images, the current fragment is popped right away, without waiting for the
                // reply.
                sendHomeCommunityData(payload);
                if (!isFromHeroImages)
                    removeCurrentFragment();
            }
        }
    }

    public void sendAnalytics(String key) {
        if (getResources().getBoolean(R.bool.isSendAnalytics)) {
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Action")
                    .setAction(key)
                    .build());
        }
    }

    /**
     * Builds the same getRequestFromApp call as sendRequestToWeb.
     */
    public void sendCurrentDateTime(final String url, final String cacheId) {
        mContentWebView.post(new Runnable() {
            @Override
            public void run() {
                mContentWebView.loadUrl("javascript:getRequestFromApp(" + jsString(url) + "," + jsString(cacheId) + ")");
            }
        });
    }

    public void sendHomeCommunityData(String communityData) {
        SaveCommunityData task = new SaveCommunityData();
        AppUtils.executeAsyncTask(task, new String[]{communityData});
    }

    @Override
    public void sendRequestToWeb(final String url, final String cacheId) {
        mContentWebView.post(new Runnable() {
            @Override
            public void run() {
                mContentWebView.loadUrl("javascript:getRequestFromApp(" + jsString(url) + "," + jsString(cacheId) + ")");
            }
        });
    }

    public void sendTripFeedBack(String theFeedBackData) {
        Message message = new Message();
        message.what = TRIP_FEEDBACK;
        Bundle bundle = new Bundle();
        bundle.putString("theFeedBackData", theFeedBackData);
        message.obj = bundle;
        messageHandler.sendMessage(message);
    }

    /**
     * The stored community table is emptied first, so a null or empty list leaves it empty.
     */
    public void setCommunityData(ArrayList<CommunityItem> arrayList) {
        mDataSource.removeCommunityItem();
        if (arrayList != null && arrayList.size() > 0)
            for (CommunityItem communityItem : arrayList) {
                mDataSource.addCommunityItem(communityItem);
            }
    }

    public void setCountryISOCode() {
        // With the location dialog the temporary ISO code is sent, otherwise the account's. Both
        // default to "US".
        if (getResources().getBoolean(R.bool.uselocationDialog)) {
            final String isoCode = mPreferencesManager.getStringValue(AppUtils.USERTEMPISOCODE, "US");
            mContentWebView.post(new Runnable() {
                @Override
                public void run() {
                    mContentWebView.loadUrl("javascript:setCountryCode(" + jsString(isoCode) + ")");
                }
            });
        } else {
            final String isoCode = mPreferencesManager.getStringValue(AppUtils.USERISOCODE, "US");
            mContentWebView.post(new Runnable() {
                @Override
                public void run() {
                    mContentWebView.loadUrl("javascript:setCountryCode(" + jsString(isoCode) + ")");
                }
            });
        }
    }

    public void setDateControl(final String controlId, String control) {
        // Only the part after the first ":" of the control string is sent, so "date:dob" sends
        // "dob". A string without ":" throws.
        final String[] strings = control.split(":");
        RenreLioLogger.log(this, "Control id", strings[1]);
        mContentWebView.post(new Runnable() {
            @Override
            public void run() {
                mContentWebView.loadUrl("javascript:SetNativeDate(" + jsString(controlId) + "," + jsString(strings[1]) + ")");
            }
        });
    }

    /**
     * Copies every community and picks the selected one. The requested id wins and is written to
     * preferences. With an empty id, items that were already selected stay selected, and each is
     * written in turn. If no item matched the requested id, including when it is empty, the
     * default community, or else the first, is marked selected. The copies go to saveCommunity.
     */
    public void setHomeCommunity(String communityId, boolean isFromHeroImages) {
        if (AppUtils.aCommunityItemsArrayList != null && AppUtils.aCommunityItemsArrayList.size() >= 1) {
            ArrayList<CommunityItem> communityList = new ArrayList<>();
            int defaultCommunityIndex = -1;
            boolean isCommunitySelected = false;
            boolean isDefaultCommunityExist = false;
            for (int i = 0; i < AppUtils.aCommunityItemsArrayList.size(); i++) {
                CommunityItem source = AppUtils.aCommunityItemsArrayList.get(i);
                CommunityItem item = new CommunityItem();
                item.setId(source.getId());
                String id = source.getId();
                String resultCombo = source.getResultCombo();
                String imageUrl = source.getImageUrl();
                String name = source.getName();
                String phoneNumber = source.getPhoneNumber();
                item.setName(source.getName());
                item.setSelected(source.isSelected());
                item.setJoinedCommunity(source.isJoinedCommunity());
                item.setResultCombo(source.getResultCombo());
                item.setAddress(source.getAddress());
                item.setWeburl(source.getWeburl());
                item.setCommAccess(source.getCommAccess());
                item.setStatus(source.getStatus());
                item.setPhoneNumber(source.getPhoneNumber());
                item.setEmail(source.getEmail());
                item.setImageUrl(source.getImageUrl());
                item.setDescriptions(source.getDescriptions());
                if (item.getId().equalsIgnoreCase("feonixride")) {
                    defaultCommunityIndex = i;
                    isDefaultCommunityExist = true;
                }
                if (communityId.length() > 0 && communityId.equalsIgnoreCase(id)) {
                    item.setSelected(true);
                    mPreferencesManager.setValue(AppUtils.PREFERREDCOMMUNITY, id);
                    mPreferencesManager.setValue(AppUtils.RESULTCOMBO, resultCombo);
                    AppUtils.COMMUNITYIMAGE = imageUrl;
                    mPreferencesManager.setValue(AppUtils.COMMUNITYIMAGEKEY, AppUtils.COMMUNITYIMAGE);
                    AppUtils.COMMUNITYNAME = name;
                    mPreferencesManager.setValue(AppUtils.COMMUNITYNAMEKEY, AppUtils.COMMUNITYNAME);
                    mPreferencesManager.setValue(AppUtils.COMMUNITYPHONEKEY, phoneNumber);
                    isCommunitySelected = true;
                } else if (communityId.length() > 0 || !item.isSelected()) {
                    item.setSelected(false);
                } else {
                    // No community requested: keep the one already selected
                    item.setSelected(true);
                    mPreferencesManager.setValue(AppUtils.PREFERREDCOMMUNITY, id);
                    mPreferencesManager.setValue(AppUtils.RESULTCOMBO, resultCombo);
                    AppUtils.COMMUNITYIMAGE = imageUrl;
                    mPreferencesManager.setValue(AppUtils.COMMUNITYIMAGEKEY, AppUtils.COMMUNITYIMAGE);
                    AppUtils.COMMUNITYNAME = name;
                    mPreferencesManager.setValue(AppUtils.COMMUNITYNAMEKEY, AppUtils.COMMUNITYNAME);
                }
                communityList.add(item);
            }
            // Fall back to the default community, or the first one
            if (!isCommunitySelected) {
                if (isDefaultCommunityExist && communityList.size() > 0)
                    communityList.get(defaultCommunityIndex).setSelected(true);
                else
                    communityList.get(0).setSelected(true);
            }
            saveCommunity(communityList, true);
        }
    }

    public void setMMISandTenantId() {
        String mmis = mPreferencesManager.getStringValue(AppUtils.MEDICAID, "");
        String tenantId = mPreferencesManager.getStringValue(AppUtils.TENANTID, "");
        // The local test flag replaces the stored NEMT address with a fixed test one. Seven fields
        // are joined with char14: URL, user id, Medicaid id, tenant, client id, region and date of
        // birth.
        String nemtUrl = getResources().getBoolean(R.bool.nemtLocalTest)
                ? "http://203.0.113.70:3380/CallCenterSQRL/RydeLogApi.ashx/NEMT?"
                : mPreferencesManager.getStringValue(AppUtils.NEMTURL, "");
        String userId = mPreferencesManager.getStringValue(AppUtils.USERID, "");
        String clientId = mPreferencesManager.getStringValue(AppUtils.NEMTCLIENTID, "");
        String regionId = mPreferencesManager.getStringValue(AppUtils.NEMTREGIONID, "");
        String dob = mPreferencesManager.getStringValue(AppUtils.DOB, "");
        final String data = nemtUrl + char14 + userId + char14 + mmis + char14 + tenantId + char14 + clientId
                + char14 + regionId + char14 + dob;
        mContentWebView.post(new Runnable() {
            @Override
            public void run() {
                mContentWebView.loadUrl("javascript:setBaseUrlUserIdMmisTenant(" + jsString(data) + ")");
            }
        });
    }

    /**
     * Posted so that setStopsData runs on the main thread.
     */
    public void setStops() {
        Message message = new Message();
        message.what = LOADSTOPSDATA;
        messageHandler.sendMessage(message);
    }

    public void setStopsData() {
        // Sends stopId, stopsPayload and agencyId, all set by requestStops and its "48SF" reply,
        // as three quoted arguments.
        mContentWebView.loadUrl("javascript:mBindSourceDestination(" + jsString(stopId) + "," + jsString(stopsPayload) + "," + jsString(agencyId) + ")");
    }

    public void setTabSelected(int position) {
        mSlidingTablayout.setTabSelectedManually(position);
    }

    public void setTabs(final ArrayList<SlideItem> slideItems) {
        // The old tabs are always cleared. The bar stays visible only when new items are given.
        mSlidingTablayout.clearItemList();
        if (slideItems != null && slideItems.size() > 0) {
            mSlidingTablayout.setItemList(slideItems);
            mSlidingTablayout.setVisibility(View.VISIBLE);
        } else
            mSlidingTablayout.setVisibility(View.GONE);
    }

    public void setTimeControl(final String hourOfDay, final String minute, String control) {
        RenreLioLogger.log(this, "hourOfDay ", hourOfDay);
        RenreLioLogger.log(this, "minute ", minute);
        final String[] strings = control.split(":");
        RenreLioLogger.log(this, "Control id", strings[1]);
        mContentWebView.post(new Runnable() {
            @Override
            public void run() {
                // Also sends the device's current date and time string, so the page receives hour,
                // minute, control id and "M/D/YYYY char14 H:M".
                mContentWebView.loadUrl("javascript:SetSmsTime(" + jsString(hourOfDay) + "," + jsString(minute) + "," + jsString(strings[1]) + "," + jsString(String.valueOf(getDeviceCurrentDateTime())) + ")");
            }
        });
    }

    public void setTripTypeonUrl(final String tripType) {
        mContentWebView.post(new Runnable() {
            @Override
            public void run() {
                mContentWebView.loadUrl("javascript:openMobileMyTrips(" + jsString(tripType) + ")");
            }
        });
    }

    private static String jsString(String value) {
        String text = String.valueOf(value);
        StringBuilder sb = new StringBuilder(text.length() + 2);
        sb.append('\'');
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == ' ') {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        sb.append('\'');
        return sb.toString();
    }

    public void showComingSoonAlert() {
        AppUtils.showAlertDialog(this, getString(R.string.coming_soon));
    }

    @Override
    public void showFragmentContainer() {
        // Does the opposite of hideFragmentContainer: the web view, its wrapper and the progress
        // bar are hidden and the fragment container is shown.
        mContentWebView.setVisibility(View.GONE);
        rlWebView.setVisibility(View.GONE);
        mProgressBar.hide();
        mFragmentContainer.setVisibility(View.VISIBLE);

    }

    public void showHeartlineScreen() {
        Message message = new Message();
        message.what = SHOW_HEARTLINES;
        messageHandler.sendMessage(message);
    }

    public void showQBeatsScreen() {
        Message message = new Message();
        message.what = SHOW_QBEATS;
        messageHandler.sendMessage(message);
    }

    public void showQuickAction(String jsAction) {
        if (jsAction.equalsIgnoreCase("mMyQrydesMenu.html")) {

        } else if (jsAction.equalsIgnoreCase("mMyQbeatsMenu.html")) {

        }
    }

    public void showReadyForPickupBar(String msg) {
        // The snackbar stays until its OK action is tapped, which dismisses it, or until
        // hideSnackBar is called.
        snackbar = Snackbar.make(test123, msg, Snackbar.LENGTH_INDEFINITE)
                .setAction("OK", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
        snackbar.show();
    }

    public void showScreen(String screenType) {
        Message message = new Message();
        message.what = SHOW_SCREEN;
        // The lowercased name travels as msg.obj itself, and the SHOW_SCREEN case reads it back as
        // a String.
        message.obj = screenType.toLowerCase();
        messageHandler.sendMessage(message);
    }

    public void showSnackBar(String msg) {
        snackbar = Snackbar.make(test123, msg, Snackbar.LENGTH_LONG);
        snackbar.show();
    }

    public void showToast(String message) {
        Message msg = new Message();
        msg.what = SHOWTOAST;
        Bundle bundle = new Bundle();
        bundle.putString("message", message);
        msg.obj = bundle;
        messageHandler.sendMessage(msg);


    }

    public void startServiceForEta() {
        // The ETA runnable is posted once, and only when both the supplier id and the driver id
        // differ from rc_null.
        if (!AppUtils.driverTrackingSupplirId.equalsIgnoreCase(AppUtils.rc_null) && !AppUtils.driverTrackingDriverId.equalsIgnoreCase(AppUtils.rc_null)) {
            driveretahandler.post(driveretarunnable);
        }
    }

    public void stopAllMonitoring() {
        try {
            if (mDataSource == null) {
                return;
            }
            // Monitoring flags are reset in the data source first, then the heartbeat screen's
            // list, if that screen exists, is brought in line.
            mDataSource.setAllmonitoringFalse_and_removeUNFAVORITE();
            HeartBeatScreen sHeartBeatScreen = HeartBeatScreen.sHeartBeatScreen;
            if (sHeartBeatScreen != null && sHeartBeatScreen.rydeObjList != null && sHeartBeatScreen.rydeObjList.size() > 0) {
                // The list is walked backwards so that removing an item does not shift the ones
                // still to be checked. Only active, unpaused entries change: non-favourites are
                // removed, and favourites stop monitoring and drop their image.
                for (int i = sHeartBeatScreen.rydeObjList.size() - 1; i >= 0; i--) {
                    if (sHeartBeatScreen.rydeObjList.get(i).isMonitoring() && !sHeartBeatScreen.rydeObjList.get(i).isPaused()) {
                        if (!sHeartBeatScreen.rydeObjList.get(i).isFavorite()) {////  if not favorite item remove from the list item
                            sHeartBeatScreen.rydeObjList.remove(i);
                        } else {
                            ////  if favorite ride so stop monitoring of ride  and paused is false
                            sHeartBeatScreen.rydeObjList.get(i).setImg_data(null);
                            sHeartBeatScreen.rydeObjList.get(i).setMonitoring(false);
                        }
                    }
                }
            }
            if (sHeartBeatScreen != null)
                sHeartBeatScreen.updateArrival();
        } catch (Exception e) {
        }
    }

    public void stopMonitoringService() {
        if (mLocationServiceIntent != null)
            stopService(mLocationServiceIntent);
    }

    /**
     * The "message" Bundle is passed unchanged to UpdateRecipientsQuonWeb through the
     * "updatequonrequest" tag.
     */
    public void updateQuonRecipients(String message) {
        Message msg = new Message();
        msg.what = UPDATEINVITEES_QUON;
        Bundle bundle = new Bundle();
        bundle.putString("message", message);
        msg.obj = bundle;
        messageHandler.sendMessage(msg);
    }

    /**
     * Asks the tenant's NEMT service for the client's mobility and stores it under
     * RydelogMobilityCodeWithName. GetUserClientData starts it when the IsRydelogMobilityRequired
     * preference is "Y".
     */
    private class GetRydeLogMobility extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {

            String httpResponse = "";
            try {


                String client_info = "";
                client_info = mPreferencesManager.getStringValue(AppUtils.ClientType, "");


                // The client id and client type are sent as one nemtparam value joined with "^".
                // The request body is an empty form.
                String action = mPreferencesManager.getStringValue(AppUtils.CP_Site_TenantUrl, "") + "/NEMT?cmd=getmobilityofclient&userid=sample-user&tenantid=" + mPreferencesManager.getStringValue(AppUtils.CP_Site_TenantId, "") + "&nemtparam=" + mPreferencesManager.getStringValue(AppUtils.NEMTCLIENTID, "") + "^" + client_info;

                mLogHelper.Msg("rest request", action);
                RenreLioLogger.log(mActivity, "rest request ", action);


                RequestBody postData = new FormBody.Builder()
                        .build();


                Response response = AppUtils.rydeLogPost(action, postData);
                httpResponse = response.body().string();


                mLogHelper.Msg("rest response", httpResponse);
                RenreLioLogger.log(mActivity, "rest response ", httpResponse);


            } catch (Exception e) {
                e.printStackTrace();
            }

            return httpResponse;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                System.out.println("rest response onPostExecute : " + s);
                if (s.length() > 0) {
                    // The reply must be "OK", char15, and then a record of at least six char14
                    // fields. Field 6 is stored when present and non-empty, otherwise field 0. An
                    // error, or any other shape, stores nothing.
                    String[] temp = s.split(AppUtils.char15);
                    if (temp.length >= 2) {
                        if (temp[0].length() > 0 && temp[0].trim().equalsIgnoreCase("OK")) {
                            String[] mobilityresponse = temp[1].split(AppUtils.char14);
                            if (mobilityresponse.length >= 6) {
                                String _string = mobilityresponse[0];
                                if (mobilityresponse.length > 6 && mobilityresponse[6].length() > 0) {
                                    _string = mobilityresponse[6];
                                }
                                if (_string.length() > 0) {
                                    mPreferencesManager.setValue(AppUtils.RydelogMobilityCodeWithName, _string);
                                }

                            }
                        }
                    }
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
     * Adds 2000 generated contacts to the phone book, named "Test 0" to "Test 1999", with numbers
     * rising by one from a fixed base.
     */
    private class AddPhoneNumbers extends AsyncTask<String, String, String>{

        @Override
        protected String doInBackground(String... params) {
            ContactBean bean;
            for(int i=0; i<2000; i++){
                bean = new ContactBean();
                bean.setName("Test "+i);
                bean.setPhoneNo(String.valueOf(1999900000 + i));
                AppUtils.addContactToPhone(HomeScreen.this, bean);

            }
            return null;
        }
    }

    public class StartHeartBeat extends AsyncTask<String, String, String> {

        HeartBeat heartBeat;

        /**
         * A new heartbeat starts as monitoring, not paused, and with no ETA. onPostExecute saves
         * that state.
         */
        StartHeartBeat(HeartBeat hb) {
            this.heartBeat = hb;

            this.heartBeat.setMonitoring(true);
            this.heartBeat.setPaused(false);
            this.heartBeat.setETA(null);
        }

        @Override
        protected String doInBackground(String... params) {


            // Previous waypoint, location and route state is cleared, and GPS updates stop, before
            // the new destination is set up. onPostExecute starts them again.
            mGlobalVar.SetLastWayPoint("");
            mGlobalVar.SetLastLocation(null);
            mGlobalVar.SetLastKalmanLocation(null);//kalman
            mGlobalVar.setRouteDetails(null);

            //Stop sending location updates
            if(mNewGPS != null)
                mNewGPS.stopLocationUpdates();

            //Set the destination and its recipient list
            RydeAddrObj rydeObj = new RydeAddrObj();
            // Latitude and longitude are parsed from the heartbeat's strings, so a non-numeric
            // value throws in the background thread. The -1 values mark distance, id and time as
            // not known yet.
            rydeObj.setLat(Double.parseDouble(heartBeat.getLat()));
            rydeObj.setLng(Double.parseDouble(heartBeat.getLng()));
            rydeObj.setLatLngStr(""+heartBeat.getLat()+","+heartBeat.getLng());
            rydeObj.setAddress(heartBeat.getAddressLocation());
            rydeObj.setIsFavorite(heartBeat.isFavorite());
            rydeObj.setDistance(-1.0);
            rydeObj.setDistTime("");
            rydeObj.setId(-1);
            rydeObj.setArrived(false);
            rydeObj.setDeparted(false);
            rydeObj.setTime(-1);

            ArrayList<ContactBean> recipientcontacts = new ArrayList<ContactBean>();
            // A group heartbeat keeps only recipients who accepted or were picked by hand.
            // Otherwise every recipient is kept.
            if(heartBeat.getGroup_id() != null && heartBeat.getGroup_id().length()>0){
                recipientcontacts =  heartBeat.getRecipientlist();
                ArrayList<ContactBean> selectedcontacts = new ArrayList<>();
                for(int i=0; i<recipientcontacts.size(); i++){
                    if(recipientcontacts.get(i).isHasAcceptedRequest() || recipientcontacts.get(i).isSelectedManually()){
                        selectedcontacts.add(recipientcontacts.get(i));
                    }
                }
                recipientcontacts = selectedcontacts;
            } else {
                recipientcontacts = heartBeat.getRecipientlist();
            }

            if(recipientcontacts != null && recipientcontacts.size()>0) {
                String phone = "";
                for(int i=0; i<recipientcontacts.size(); i++) {
                    if(!recipientcontacts.get(i).isEmptyContact()) {
                        phone = recipientcontacts.get(i).getIsoPhoneNo();
                        // A recipient without an ISO phone gets the user's ISO prefix: "IN." or
                        // "US.", or "XX." for any other or missing code. A number 5550100 for a US
                        // user becomes "US.5550100".
                        if (phone == null || phone.length() <= 0) {
                            phone = mPreferencesManager.getStringValue(AppUtils.USERISOCODE, "");
                            if (phone != null && phone.length() > 0) {
                                if (phone.equalsIgnoreCase("IN")) {
                                    phone = "IN." + recipientcontacts.get(i).getPhoneNo();
                                } else if (phone.equalsIgnoreCase("US")) {
                                    phone = "US." + recipientcontacts.get(i).getPhoneNo();
                                } else {
                                    phone = "XX." + recipientcontacts.get(i).getPhoneNo();
                                }
                            } else {
                                phone = "XX." + recipientcontacts.get(i).getPhoneNo();
                            }
                        }
                        rydeObj.addPhones(phone);
                    }
                }
            }

            // An empty label falls back to the address name.
            String label = heartBeat.getLabel();
            if(label == null || label.compareTo("")==0){
                label = heartBeat.getAddressName();
            }
            rydeObj.setLabel(label);
            rydeObj.setName(heartBeat.getAddressName());
            rydeObj.setHeartbeatSMS(true);

            RydeAddrObj currentlocation=new RydeAddrObj();
            mGlobalVar.SetStartCurrentLocation(currentlocation);
            mGlobalVar.GetStartCurrentLocation().setDeparted(false);
            mGlobalVar.ClearRydeAddrList();
            mGlobalVar.AddRydeAddrArrListItem(rydeObj);

            //Image Object
            String image_data = heartBeat.getImg_data();
            // A missing, empty or "..." image is replaced with "....".
            if (image_data != null && !image_data.equalsIgnoreCase("")
                    && !image_data.equalsIgnoreCase("...")) {
                mGlobalVar.setMsgToSend_Image(heartBeat.getImg_data());
            } else {
                mGlobalVar.setMsgToSend_Image("....");
            }
            mGlobalVar.setData_Distance(null);
            mGlobalVar.setData_Fare(null);
            mGlobalVar.setLatest_AckId(null);
            mDataSource.removeAll_AcknowledgeRows();
            AppUtils.isAcknownledgeNow = false;
            mGlobalVar.SetLastWayPoint("");
            mGlobalVar.SetLastLocation(null);
            mGlobalVar.SetLastKalmanLocation(null);//kalman
            mDataSource.removeAllSendingMsgs();
            return null;
        }

        @Override
        protected void onPostExecute(String responseStr) {
            super.onPostExecute(responseStr);


            //Save Data Base
            mDataSource.updateHeartBeat(heartBeat);
            //Start the service
            instantiateServiceHandler();
            //Start GPS updates
            mNewGPS.startLocationUpdates();

            mGlobalVar.setMonitoringStopped(false);
            mGlobalVar.setMonitoringPaused(false);
        }
    }

    private class GetEta extends AsyncTask<Double, String, Double> {
        double latitude, longitude, pickupLatitude, pickupLongitude, distance;
        @Override
        protected Double doInBackground(Double... params) {
            // The pickup point comes from AppUtils.tripPickUpLatLng as "lat,lng". The value
            // returned is getDistanceInfo3's driving time in minutes from the pickup to the
            // vehicle.
            latitude = (double) params[0];
            longitude = (double) params[1];
            String[] location = AppUtils.tripPickUpLatLng.split(",");
            pickupLatitude = Double.parseDouble(location[0]);
            pickupLongitude = Double.parseDouble(location[1]);
            distance = HomeScreen.getDistanceInfo3(pickupLatitude, pickupLongitude,
                    latitude, longitude);
            return distance;
        }

        @Override
        protected void onPostExecute(Double dist) {
            super.onPostExecute(dist);

            // The time is rounded to two places before the test, so 5.004 becomes 5.0 and passes.
            // At five minutes or less the track button is enabled, the pickup bar is shown, and
            // the queued ETA runnable is removed.
            distance = round(dist, 2);

            if(distance <= 5) {
                mContentWebView.loadUrl("javascript:mEnableTrackButton('"+AppUtils.tripTrackBtnId+"')");
                showReadyForPickupBar(2);
                driveretahandler.removeCallbacks(driveretarunnable);
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }

    private class GetCurrentAddress extends AsyncTask<Double, Double, PlaceAddress> {
        double latitude, longitude;
        PlaceAddress address;

        @Override
        protected PlaceAddress doInBackground(Double... params) {
            latitude = params[0];
            longitude = params[1];

            // Tries the reverse geocoding API first and falls back to the device geocoder when it
            // returns null.
            address = AppUtils.ReverseGeocodeApi(String.valueOf(latitude), String.valueOf(longitude), null);
            if (address == null){
                address = AppUtils.ConvertPointToLocation(HomeScreen.this, latitude, longitude);
            }
            return address;
        }

        @Override
        protected void onPostExecute(PlaceAddress address) {
            super.onPostExecute(address);
            // The page receives the address only when it asked for it through
            // getReadLocationPermission(true). The flag is then cleared. Without an address the
            // page gets "0"; otherwise it gets name, city, state, country, zip and "lat,lng",
            // joined with char14.
            if(mIsCallFromWeb){
                mIsCallFromWeb = false;
                String data = "0";
                if(address != null && address.getAddressLocation().length()>0){
                    data = address.getAddressName()+char14+address.getCity()+char14+address.getState()+char14+address.getCountry()
                            +char14+address.getZipcode()+char14+ latitude+","+ longitude;
                }
                sendRequestToWeb("currentlocation", data);
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }

    private class GetUserClientData extends AsyncTask<String, String, String> {

        ProgressDialog progressDialog;

        /**
         * Posts "userId char14 communityId" to "5CMD". A null response or an exception returns an
         * empty string, which onPostExecute treats as no client data.
         */
        @Override
        protected String doInBackground(String... params) {
            String response = "";
            String urlStr = "";
            String sendStr = params[0];

            try {

                urlStr = mPreferencesManager.getStringValue(AppUtils.resturi_QTIP,"")+ "5CMD";
                FormBody formBody = new FormBody.Builder().add("data", sendStr).build();
                mLogHelper.Msg("rest request ", urlStr+" :: "+sendStr);
                RenreLioLogger.log(mActivity, "rest request ", urlStr+" :: "+sendStr);

                Response  resp = AppUtils.post(urlStr, formBody);


                if(resp!=null) {
                    response = resp.body().string();
                }else{
                    response = "";
                }
                mLogHelper.Msg("rest response",response );
                RenreLioLogger.log(mActivity, "rest request ", response);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return response;
        }

        @Override
        protected void onPostExecute(String responseStr) {
            super.onPostExecute(responseStr);

            try {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            String formattedData[] = responseStr.split("~");
            String userdetails = "";

            if (formattedData.length > 1) {
                userdetails = formattedData[1];
            } else {
                userdetails = "";
            }

            try {

                String custtype = mPreferencesManager.getStringValue(AppUtils.ClientType, "");
                if (userdetails != null && userdetails.length() > 0 && !userdetails.equalsIgnoreCase(AppUtils.rc_null)) {
                    String clientinfo[];
                    try {
                        // Client data is "^"-separated: field 0 is the client id, 3 the date of
                        // birth, 5 the Medicaid id, 7 the region and 9 the portal id. A reply with
                        // one field stores nothing, and one shorter than ten fields throws partway
                        // and returns.
                        clientinfo = userdetails.split("\\^");
                        if (clientinfo.length <= 1) {
                            return;
                        }
                        mPreferencesManager.setValue(AppUtils.IsRydeLogVerifyed, "Y");
                        mPreferencesManager.setValue(AppUtils.NEMTCLIENTID, clientinfo[0].trim());
                        mPreferencesManager.setValue(AppUtils.DOB, clientinfo[3].trim());
                        mPreferencesManager.setValue(AppUtils.MEDICAID, clientinfo[5].trim());
                        mPreferencesManager.setValue(AppUtils.NEMTREGIONID, clientinfo[7].trim());
                        mPreferencesManager.setValue(AppUtils.NEMTPORTALID, clientinfo[9].trim());
                        setTvClientId();
                        // a PT1 client's bookings keep to the tenant's holidays (SetTimeDateFragment)
                        if (custtype.equalsIgnoreCase("PT1")) {
                            getHolidaysListFromRydeLog();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                    try {
                        // The tenant id is the part of the portal id after its first "-",
                        // uppercased; "portal-xyz" gives "XYZ". A portal id without "-" leaves the
                        // tenant unchanged.
                        mPreferencesManager.setValue(AppUtils.TENANTID, clientinfo[9].trim().split("-")[1].toUpperCase());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        if (mPreferencesManager.getStringValue(AppUtils.IsRydelogMobilityRequired, "").equalsIgnoreCase("Y")) {
                            getClientMobilityFromRydeLog();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // rc_null means the user has no client record, so the client id and Medicaid
                    // id are cleared. An empty reply clears nothing.
                    if (userdetails.equalsIgnoreCase(AppUtils.rc_null)) {
                        mPreferencesManager.setValue(AppUtils.NEMTCLIENTID, "");
                        mPreferencesManager.setValue(AppUtils.MEDICAID, "");
                        setTvClientId();
                    }

                    if(!custtype.equalsIgnoreCase("PT1")) {
                        String fullname = mPreferencesManager.getStringValue(AppUtils.USERNAME, "");
                        String firstname = "";
                        String lastname = "";
                        try {
                            if (fullname.length() > 0 && fullname.contains(" ")) {
                                firstname = fullname.split(" ")[0];
                                lastname = fullname.split(" ")[1];
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(mActivity, "", "");
        }

    }

    private class GetHolidaysList extends AsyncTask<String, String, String> {

        private ProgressDialog progressd;

        @Override
        protected String doInBackground(String... params) {
            String response = "";
            String urlStr = "";
            try {
                // The request uses the consumer base URL from preferences with the client type in
                // nemtparam, as an empty form POST.
                urlStr = mPreferencesManager.getStringValue(AppUtils.CONSUMERRYDELOGBASEURL,"")+ "NEMT?cmd=getholidayslist&userid=hbss-cc&tenantid=READYRIDES&nemtparam=null^"+mPreferencesManager.getStringValue(AppUtils.ClientType, "");
                FormBody formBody = new FormBody.Builder().build();

                mLogHelper.Msg("rest request", urlStr);
                RenreLioLogger.log(mActivity, "rest request ", urlStr);

                Response  resp = AppUtils.rydeLogPost(urlStr, formBody);


                if(resp!=null) {
                    response = resp.body().string();
                }else{
                    response = "";
                }
                mLogHelper.Msg("rest response",response );
                RenreLioLogger.log(mActivity, "rest response ",response );

            } catch (Exception e) {
                e.printStackTrace();
            }

            return response;
        }

        @Override
        protected void onPostExecute(String responseStr) {
            super.onPostExecute(responseStr);

            try {
                if (responseStr.length() > 0) {
                    // The reply is "|"-separated, and part 0 is stored as the holiday dates.
                    String[] holidayParts = responseStr.split("\\|");
                    if (holidayParts.length >= 2) {
                        mPreferencesManager.setValue(AppUtils.CONSUMERRYDELOGHOLIDAYSDATE, holidayParts[0]);
                        String holidaysjn = holidayParts[2];
                        if (holidaysjn.length() > 0 && !holidaysjn.equalsIgnoreCase(AppUtils.rc_null)){

                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The progress dialog is dismissed in finally, so it closes even when parsing
                // fails.
                try {
                    if (progressd != null && progressd.isShowing()) {
                        progressd.dismiss();
                    }
                } catch (Exception e) {

                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressd = ProgressDialog.show(mActivity, "", "");
        }

    }

    private class SaveCommunityData extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            String response = "";
            String urlStr = "";
            String sendStr = params[0];

            try {

                // Posts the saveCommunity payload as "20AC". The reply's part after "~" goes to
                // processStateCommunityList_20AC, the same method onRequestSuccessful uses for
                // "20AC".
                urlStr = mPreferencesManager.getStringValue(AppUtils.resturi_QTIP,"")+ "20AC";
                FormBody formBody = new FormBody.Builder().add("data", sendStr).build();
                mLogHelper.Msg("rest request ", urlStr+" :: "+sendStr);
                RenreLioLogger.log(mActivity, "rest request ", urlStr+" :: "+sendStr);

                Response  resp = AppUtils.post(urlStr, formBody);


                if(resp!=null) {
                    response = resp.body().string();
                }else{
                    response = "";
                }
                mLogHelper.Msg("rest response",response );
                RenreLioLogger.log(mActivity, "rest request ", response);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return response;
        }

        @Override
        protected void onPostExecute(String responseStr) {
            super.onPostExecute(responseStr);
            System.out.println("20AC :: on HOME SCREEN :: "+responseStr);
            try {
                String[] formattedData = responseStr.split("~");
                processStateCommunityList_20AC(formattedData[1]);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    private class LeaveCommunityTask extends AsyncTask<String, String, String> {
        private ProgressDialog progressd = null;
        @Override
        protected String doInBackground(String... params) {
            String response = "";
            String urlStr = "";
            String sendStr = params[0];

            try {

                // Posts the leave payload as "20DM". onPostExecute closes the progress dialog
                // before processLeaveCommunity20DM shows its result.
                urlStr = mPreferencesManager.getStringValue(AppUtils.resturi_QTIP,"")+ "20DM";
                FormBody formBody = new FormBody.Builder().add("data", sendStr).build();
                mLogHelper.Msg("rest request ", urlStr+" :: "+sendStr);
                RenreLioLogger.log(mActivity, "rest request ", urlStr+" :: "+sendStr);

                Response  resp = AppUtils.post(urlStr, formBody);


                if(resp!=null) {
                    response = resp.body().string();
                }else{
                    response = "";
                }
                mLogHelper.Msg("rest response",response );
                RenreLioLogger.log(mActivity, "rest request ", response);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return response;
        }

        @Override
        protected void onPostExecute(String responseStr) {
            super.onPostExecute(responseStr);

            Dialog dialog = progressd;
            if (dialog != null) {
                dialog.dismiss();
            }
            processLeaveCommunity20DM(responseStr);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressd = ProgressDialog.show(mActivity, "", "");
        }
    }

    private class GetJoinedCommunityTask extends AsyncTask<String, String, String> {

        String communityId;
        private ProgressDialog progressGJC = null;

        @Override
        protected String doInBackground(String... params) {
            String response = "";
            String urlStr = "";
            String sendStr = params[0];
            // params[0] is the user id that is posted, and params[1] is kept to be passed on as
            // the preferred community id.
            communityId = params[1];

            try {

                urlStr = mPreferencesManager.getStringValue(AppUtils.resturi_QTIP,"")+ "20AUC";
                FormBody formBody = new FormBody.Builder().add("data", sendStr).build();
                mLogHelper.Msg("rest request ", urlStr+" :: "+sendStr);
                RenreLioLogger.log(mActivity, "rest request ", urlStr+" :: "+sendStr);

                Response  resp = AppUtils.post(urlStr, formBody);


                if(resp!=null) {
                    response = resp.body().string();
                }else{
                    response = "";
                }
                mLogHelper.Msg("rest response",response );
                RenreLioLogger.log(mActivity, "rest request ", response);

            } catch (Exception e) {
                e.printStackTrace();
            }

            return response;
        }

        @Override
        protected void onPostExecute(String responseStr) {
            super.onPostExecute(responseStr);

            try {
                // Any failure here, such as a reply without "~", is caught, and the shared
                // WebApiLookup receives "20AUC" with the no-data-found string.
                progressGJC.dismiss();

                String[] formattedData = responseStr.split("~");
                processLoginPayload20AUC(formattedData[1],communityId);
            } catch (Exception e) {
                e.printStackTrace();
                mWebApiLookup.sendResponsePayload("20AUC",
                        mActivity.getString(R.string.no_data_found));
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressGJC = ProgressDialog.show(mActivity, "", "");
        }
    }

}
