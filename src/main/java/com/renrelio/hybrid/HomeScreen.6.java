package com.renrelio.hybrid;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import com.google.android.material.snackbar.Snackbar;
import com.renrelio.hybrid.Api.WebApiCallback;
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
import com.renrelio.hybrid.community.modal.CommunityItem;
import com.renrelio.hybrid.community.tasks.GetCommunityServices_11PL;
import com.renrelio.hybrid.communitytracking.BusTrackerMapFragment;
import com.renrelio.hybrid.communitytracking.RouteToggleViewModel;
import com.renrelio.hybrid.communitytracking.RoutesToggleFragment;
import com.renrelio.hybrid.customwidgets.RenreLioWebView;
import com.renrelio.hybrid.customwidgets.SlideItem;
import com.renrelio.hybrid.customwidgets.SlidingTabLayout;
import com.renrelio.hybrid.drivertracking.DriverTrackerFragment;
import com.renrelio.hybrid.drivertracking.PublicDriverTrackerFragment;
import com.renrelio.hybrid.futuretrips.BusPassDetail;
import com.renrelio.hybrid.futuretrips.BusPasses;
import com.renrelio.hybrid.futuretrips.FutureMultiModalTripDetail;
import com.renrelio.hybrid.futuretrips.FutureTripDetailNew;
import com.renrelio.hybrid.futuretrips.FutureTripsParent;
import com.renrelio.hybrid.futuretrips.PT1sAddressFragment;
import com.renrelio.hybrid.futuretrips.QRCodeFragment;
import com.renrelio.hybrid.gps.GPS;
import com.renrelio.hybrid.heartbeat.EditRenreLioLabel;
import com.renrelio.hybrid.heartbeat.HeartBeatScreen;
import com.renrelio.hybrid.heartbeat.HeartbeatRecipientsScreen;
import com.renrelio.hybrid.heartbeat.SelectDestinationFragment;
import com.renrelio.hybrid.heartbeat.UpdateRecipientScreen;
import com.renrelio.hybrid.heartline.HeartlineMapFragment;
import com.renrelio.hybrid.heartline.PrivateHeartlinesScreen;
import com.renrelio.hybrid.pasttrips.PastTripDetail;
import com.renrelio.hybrid.pasttrips.PastTripsParent;
import com.renrelio.hybrid.payment.Payments;
import com.renrelio.hybrid.payment.PaymentsParent;
import com.renrelio.hybrid.profile.MobilityProfileFragment;
import com.renrelio.hybrid.quon.InviteFriendsScreen;
import com.renrelio.hybrid.quon.UpdateRecipientsQuonWeb;
import com.renrelio.hybrid.registration.NEMTRegistrastionFragment;
import com.renrelio.hybrid.registration.RegisterRydeLogClient;
import com.renrelio.hybrid.registration.SelectCountryScreen;
import com.renrelio.hybrid.settings.SettingsFragment;
import com.renrelio.hybrid.settings.UpdatePhoneNumberFragment;
import com.renrelio.hybrid.settings.UpdatePhoneSmsOTPSFragment;
import com.renrelio.hybrid.settings.resetpassword.ResetPasswordFragment;
import com.renrelio.hybrid.synccontacts.SyncContactsApiCallback;
import com.renrelio.hybrid.utils.AppUtils;
import com.renrelio.hybrid.utils.RenreLioLogger;
import java.util.ArrayList;
import java.util.List;

/**
 * Hosts the web view and the fragment container, opens screens by tag, and handles page loads,
 * login retries and location-settings results.
 */
public class HomeScreen extends BaseActivity implements MyTabClickListener, WebApiCallback,
        SyncContactsApiCallback {
    /**
     * Static reference used by the location-settings timer to reach this activity's progress bar.
     */
    public static HomeScreen sHomeScreen = null;
    ArrayList<RouteToggleViewModel> routeToggleList;
    /**
     * Reset to 0 together with routeToggleList whenever a tracker screen is requested.
     */
    int processedRouteCount;
    @BindView(R.id.content_webview)
    RenreLioWebView mContentWebView;
    public GPS mNewGPS;
    public NetworkChangeReceiver networkChangeReceiver;
    @BindView(R.id.progressBar)
    ContentLoadingProgressBar mProgressBar;
    @BindView(R.id.tablayout)
    SlidingTabLayout mSlidingTablayout;
    @BindView(R.id.content_layout)
    FrameLayout mFragmentContainer;
    @BindView(R.id.rlWebView)
    RelativeLayout rlWebView;
    public Snackbar snackbar;
    private String char14;
    private CommunityItem mCommunityItem;
    private String mCommId;
    private BaseActivity mActivity;
    Handler messageHandler;
    public boolean mIsCallFromSelectMobility;
    private boolean onLocationServiceFromHome;
    /**
     * Counts silent re-login attempts after timeouts; set back to 0 when retries stop.
     */
    private int attempt_count;

    /**
     * Shows the progress bar while a page loads, or sets the page title once it has loaded.
     *
     * @param showProgress whether the page is still loading.
     * @param title        the title to be set for the webpage.
     */
    public void handlePageLoad(final boolean showProgress, final String title) {

        if (showProgress) {
            // Touch focus is turned off while loading and given back only after a successful page
            // load.
            mContentWebView.setFocusableInTouchMode(false);
            // A failure to show the progress bar is ignored so the load still proceeds.
            try {
                mProgressBar.show();
            } catch (Exception e) {
                // no code
            }
        } else {

            mProgressBar.hide();

            if (AppUtils.getActiveFragment(this) instanceof WebViewFragment) {

                if (mContentWebView.getVisibility() == View.GONE || mContentWebView.getVisibility() == View.INVISIBLE) {

                    if (mContentWebView.getUrl() != null && mContentWebView.getUrl().length() > 0) {

                        // The menu page stays hidden even after it has loaded.
                        if (!mContentWebView.getUrl().contains("mQRydesMenu.html")) {
                            mContentWebView.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }

            // This title is how loadWebViewWithUrl reports a failure: the local connection failure
            // page is loaded instead of setting the title. Clickable and focus are not restored on
            // this path.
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

    public void handleShowAlertStatus(String identifier, String status) {
        Message message = new Message();
        // The handler tells this request apart by its what code and reads identifier and status
        // from the bundle.
        message.what = 346;
        Bundle bundle = new Bundle();
        // The identifier is sent lower-cased. A null identifier throws NullPointerException before
        // any message is sent.
        bundle.putString("identifier", identifier.toLowerCase());
        bundle.putString("status", status);
        message.obj = bundle;
        messageHandler.sendMessage(message);
    }

    @Override
    public void hideFragmentContainer() {

        if (mFragmentContainer != null) {
            mFragmentContainer.setVisibility(View.GONE);
        }

        if (mContentWebView != null && mContentWebView.getUrl() != null) {

            // Same rule as in handlePageLoad: the menu page is not made visible here.
            if (!mContentWebView.getUrl().contains("mQRydesMenu.html")) {
                mContentWebView.setVisibility(View.VISIBLE);
            }

            rlWebView.setVisibility(View.VISIBLE);
        }

        // The web view container is shown even when the web view has no URL.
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

    public void initAndStart(LinearLayout layout) {

        final ViewTreeObserver.OnGlobalLayoutListener listener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself on its first layout pass, so it fires at most once
                // and has no other effect.
                removeOnGlobalLayoutListener(layout, this);
            }
        };

        layout.getViewTreeObserver().addOnGlobalLayoutListener(listener);
    }

    public void leaveCommunity(CommunityItem item) {

        try {

            // This local hides the field of the same name.
            String char14  = AppUtils.char14;

            if (AppUtils.isConnectedToInternet(mActivity)) {
                String commId = "";

                if (item.getId() != null) {
                    commId = item.getId();
                }

                // An item without an id gets an error alert and sends no request.
                if (commId.length() > 0) {
                    String userId = mPreferencesManager.getStringValue(AppUtils.USERID, "");
                    // The payload is the user id twice, then the community id, joined by
                    // AppUtils.char14.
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
            // Any exception, including a null item, is only printed, so the caller gets no error.
            e.printStackTrace();
        }
    }

    @Override
    public void loadFragment(Bundle bundle, String tag) {

        // A null tag returns before the subtitle is touched.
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
            case "requestjoincomm":
            case "purchasedcards":
            case "joinedcommunity":
                // These tags add no fragment, yet the subtitle is still hidden below.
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
                if (bundle != null) {
                    // The bundle must carry a CommunityItem under "community"; without one
                    // mCommunityItem is null and getId throws.
                    mCommunityItem = (CommunityItem) bundle.getSerializable("community");
                    mCommId = mCommunityItem.getId();

                    // The route list and its counter start empty and at zero for each tracker
                    // request.
                    routeToggleList = new ArrayList<>();
                    processedRouteCount = 0;
                    if (networkChangeReceiver.isNetworkAvailable(mActivity)) {
                        // No fragment is added for tracker. Only the community services are
                        // requested, and nothing happens at all when offline.
                        new GetCommunityServices_11PL(mActivity).requestData(mCommId + AppUtils.char14 + "COMMUNITY", true);
                    }

                }
                break;
            case "scanqrcode":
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
                // Unknown tags, including "default", open a WebViewFragment. Tags are matched by
                // exact, case-sensitive equality.
                fragment = WebViewFragment.newInstance(bundle);
                break;
        }
        if(fragment != null) {
            addFragment(fragment, tag);
        }
        // This runs for every non-null tag, even when no fragment was added.
        setSubTitleVisibility(false);
    }

    /**
     * Loading the invite friends page.
     */
    public void loadInviteFriendsQuon() {
        Message message = new Message();
        // The handler reacts to this what code alone; no data is attached.
        message.what = 345;
        messageHandler.sendMessage(message);
    }

    /**
     * Posts the trip id and amount for the payment page.
     *
     * @param tripInfo tripId with amount, separated by AppUtils.char14.
     */
    public void loadPayment(String tripInfo) {
        Message message = new Message();
        message.what = 364;
        // String.split reads AppUtils.char14 as a regular expression. tripInfo must hold at least
        // one separator, or values[1] throws ArrayIndexOutOfBoundsException. Fields after the
        // amount are dropped.
        String[] values = tripInfo.split(AppUtils.char14);
        Bundle bundle = new Bundle();
        bundle.putString("tripid", values[0]);
        bundle.putString("amount", values[1]);
        message.obj = bundle;

        messageHandler.sendMessage(message);
    }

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
        // The index selects the tab. Tabs are in the order Book Trip, Manage Trips,
        // Authorizations.
        mBundle.putInt("index", position);

        // Only position 0 opens the booking page. Every other index opens the manage-trips page,
        // with type=recurring when isManageTrip is set.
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

        super.onActivityResult(requestCode, resultCode, data);

        List<Fragment> list = getSupportFragmentManager().getFragments();

        if(list != null) {

            // Every attached fragment gets the result, not only the one that started the request.
            // Each call is guarded so one failing fragment does not stop the rest.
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

            // Request code 1 is the location settings request; other codes are only forwarded to
            // the fragments above.
            case 1:
                switch (resultCode) {

                    case Activity.RESULT_OK:
                        // All required changes were successfully made
                        RenreLioLogger.log(this, "RESULT_OK", "User agreed to make required location settings changes.");
                        if(mIsCallFromSelectMobility) {
                            getCommunityListByState(true);
                        }
                        if (onLocationServiceFromHome) {
                            mNewGPS.startLocationUpdates();
                            HomeScreenFragment homeScreenFragment = HomeScreenFragment.mHomeScreenFragment;
                        }
                        onLocationServiceFromHome = false;
                        int delay = 3000;
                        // With the interval equal to the 3000 ms duration, onTick runs once at the
                        // start, so the progress bar shows for about three seconds before onFinish
                        // hides it.
                        CountDownTimer count = new CountDownTimer(delay, delay) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                // This goes through the static sHomeScreen rather than this
                                // activity, so sHomeScreen must still be set when the timer fires.
                                sHomeScreen.mProgressBar.show();
                            }

                            @Override
                            public void onFinish() {
                                sHomeScreen.mProgressBar.hide();
                                // On RESULT_OK the location-settings flag is cleared only after
                                // the delay, while RESULT_CANCELED clears it at once.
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
                    // Other result codes leave onLocationServiceFromHome and
                    // AppUtils.isLocationSettingOpen unchanged.
                    default:
                        break;
                }
                break;
        }
    }

    public void loginFailed(final boolean isTimeOut) {

        // A finishing activity shows no dialog and starts no further login.
        if (isFinishing()) {
            return;
        }

        dismissProgressDialog();
        RenreLioLogger.log(this, "LoginFailed", "TimeOout " + isTimeOut);
        runOnUiThread(new Runnable() {

            @Override
            public void run() {

                if (isTimeOut) {

                    // Silent re-login is retried only for user type 4, up to the max_attempt
                    // resource. Reaching the limit, or any other user type, resets the counter so
                    // the next timeout starts over.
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
                    // A wrong-credentials failure leaves attempt_count unchanged.
                    AppUtils.showAlertDialog(HomeScreen.this, getString(R.string.incorrect_username_password));
                }
            }
        });
    }

    public void loadWebViewWithUrl(final String url) {

        // The cache is cleared on every call, including the offline path.
        mContentWebView.clearCache(true);

        // about:blank loads even when offline. A null URL, or any other URL without a connection,
        // shows the connection failure page through handlePageLoad.
        if (url == null || (!url.equalsIgnoreCase("about:blank") && !AppUtils.isConnectedToInternet(HomeScreen.this))) {
            handlePageLoad(false, getString(R.string.webpage_not_found));
        } else {

            // Posting defers loadUrl to the web view's message queue, so it runs on the UI thread
            // after any pending work there.
            mContentWebView.post(new Runnable() {
                @Override
                public void run() {
                    mContentWebView.loadUrl(url);
                }
            });
        }
    }

}
