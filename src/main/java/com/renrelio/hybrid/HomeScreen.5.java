package com.renrelio.hybrid;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsResult;
import com.renrelio.hybrid.Api.WebApiCallback;
import com.renrelio.hybrid.bookride.MultiModalSearchItemFragment;
import com.renrelio.hybrid.bustracking.ui.map.MapActivity;
import com.renrelio.hybrid.customwidgets.RenreLioWebView;
import com.renrelio.hybrid.quon.InviteFriendsScreen;
import com.renrelio.hybrid.quon.UpdateRecipientsQuonWeb;
import com.renrelio.hybrid.synccontacts.SyncContactsApiCallback;
import com.renrelio.hybrid.utils.AppUtils;
import com.renrelio.hybrid.utils.RenreLioLogger;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class HomeScreen extends BaseActivity implements MyTabClickListener, WebApiCallback ,
        SyncContactsApiCallback {

    @BindView(R.id.content_webview)
    RenreLioWebView mContentWebView;

    public static String currentPageUrl = "";
    public static HomeScreen sHomeScreen;

    public RenreLioWebView.TabType mSelectedTabType;

    private CountDownTimer mCountDownTimer;
    public boolean mTimerRunning;

    public LocationManager mLocationManager;
    public com.renrelio.hybrid.gps.GPS mNewGPS;
    private int attempt_count;

    Handler messageHandler;

    private BaseActivity mActivity;
    private boolean mIsCallFromWeb;

    private String[] urlListwithNoBackHandlers;

    // Separators used to join and split field values exchanged with the web page
    private String char14;
    private String char15;


    public NetworkChangeReceiver networkChangeReceiver;
    public static String tempWebPageTitle = "";


    private void showUpdateQuonAlert(final boolean isSuccess,String msg) {



        // Either progress dialog may still be open, so both are dismissed before the alert shows.
        if(InviteFriendsScreen.mProgressDialog!=null){
            InviteFriendsScreen.mProgressDialog.dismiss();
        }

        if(UpdateRecipientsQuonWeb.mProgressDialog!=null){
            UpdateRecipientsQuonWeb.mProgressDialog.dismiss();
        }



        // The msg argument is always replaced by one of these texts.
        if (isSuccess) {
            msg = "Quon " + "Updated" + " Successfully.";
        } else {
            msg = "Quon could not be " + "Updated" + ".Please try again!";
        }


        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mActivity);
        // Setting Dialog Title
        alertDialog.setTitle(R.string.app_name);
        alertDialog.setMessage(msg);
        // Not cancelable, so only OK closes it. On success, the fragment is removed before the
        // page is asked to refresh.
        alertDialog.setCancelable(false);
        alertDialog.setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {


                        if (isSuccess) {
                            removeCurrentFragment();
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

        // A single 30 s interval, so onTick does nothing and onFinish reports a failed login.
        // cancelTimer must run before then to stop it. Starting again replaces the reference, so
        // only the latest timer can be cancelled.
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


    private void webViewBack() {

        new ExitAppDialog(this).getDialog();

    }


    public void GetUserClientDataUsingComm(String communityId) {
        AppUtils.executeAsyncTask(new GetUserClientData(), new String[]{communityId});
    }

    @Override
    public void OnContactSyncSuccessfull() {
        // The synced flag is set only when the contact list can be read back.
        if (mDataSource.getAllContacts() != null) {

            mPreferencesManager.setValue(AppUtils.CONTACT_SYNCED,true);

        }

    }

    @Override
    public void OnContactSyncFailed() {

    }



    public void SendTripFeedBackToServer(String jsonData) {

        // This uses the static sHomeScreen and calls loadUrl without posting. The caller must
        // already be on the WebView's thread.
        sHomeScreen.mContentWebView.loadUrl("javascript:RequestCommand_7RF('" + escapeJsString(jsonData) + "','mobile')");

    }

    private static String escapeJsString(String value) {
        String text = String.valueOf(value);
        // The extra 16 chars leave room for a few escapes before the builder has to grow.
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

    public void cancelTimer() {
        if (mCountDownTimer != null)
            mCountDownTimer.cancel();
    }

    public void checkGpsStatus() {

        mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        mNewGPS = com.renrelio.hybrid.gps.GPS.getInstance(this);

        boolean gps_enabled = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network_enabled = mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        // With neither GPS nor network location enabled, the settings check is requested instead
        // of starting updates.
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
     * Returns true when checkGpsStatus has not yet created the location manager.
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
        // The flag is set before the asynchronous settings check. Its result is delivered to this
        // activity's callback.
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
     * logged and the loop checks the count again.
     */
    @Override
    public void clearFragmentStack(int IndexOfBase) {
        // check at least one entry to pop

        while (getSupportFragmentManager().getBackStackEntryCount() > IndexOfBase) {

            try {
                getSupportFragmentManager().popBackStackImmediate();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void clearSearch() {
        // Sent through messageHandler, so the work runs on that handler's thread. The what codes
        // must match the handler's cases.
        Message msgObj = new Message();
        msgObj.what = 361;
        messageHandler.sendMessage(msgObj);
    }
    public void clearWebViewHistory() {
        Message msgObj = new Message();
        msgObj.what = 357;
        messageHandler.sendMessage(msgObj);
    }


    /**
     * Trip ids are "T" plus a number. The number is 1000 when no ride is stored, otherwise the
     * last stored ride's number plus one. For example, a last id of "T1004" gives "T1005", and a
     * return leg gets "T1006". parseInt throws if the last id is not "T" followed by digits.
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

        // String.split treats char14 as a regular expression and drops trailing empty fields.
        // Fields map to setters by position. Missing positions stay unset, and any beyond index 8
        // are ignored.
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


        // Pickup stays null only if the split produced no fields, for example when the input is
        // nothing but separators. Nothing is stored then.
        if (mNEMTRide.getPickupLocation() != null) {
            mDataSource.createNEMTTrip(mNEMTRide);

            // A return leg is added only for a non-empty return time. It swaps pickup and
            // appointment locations and uses the return time on the same date.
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

    public void doSilentLogin() {

        final String userName = mPreferencesManager.getStringValue(AppUtils.USERID, "");
        final String userPassword = mPreferencesManager.getStringValue(AppUtils.USERPASSWORD, "");
        final String loginPayload = mPreferencesManager.getStringValue(AppUtils.LOGINPAYLOAD, "");

        RenreLioLogger.log(this, "User Id ", userName);

        // The timeout guards only the credential login. Cached-payload logins start no timer.
        if(loginPayload==null || (loginPayload!=null && loginPayload.length() <= 0)){
            startTimeoutProcess();
        }
        // WebView calls are posted so they run on the view's thread.
        mContentWebView.post(new Runnable() {
            @Override
            public void run() {

                if (loginPayload == null || (loginPayload != null && loginPayload.length() <= 0)) {
                    mContentWebView.loadUrl("javascript:DoMobileUserLogin('" + escapeJsString(userName) + "','" + escapeJsString(userPassword) + "')");

                } else {
                    RenreLioLogger.log(HomeScreen.this, "Login", "Data sent from cache");
                    String countryCode;
                    mContentWebView.loadUrl("javascript:mobileLoginProcess('" + escapeJsString(loginPayload) + "')");


                    // The country code comes from the temporary or the stored ISO code depending
                    // on a resource flag. It defaults to "US" and is sent after the login payload.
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
        // Requires sHomeScreen and its network receiver to be set.
        if (sHomeScreen!=null && sHomeScreen.networkChangeReceiver.isNetworkAvailable(mActivity)) {
            AppUtils.executeAsyncTask(new GetRydeLogMobility(), new String[0]);

        }
    }

    public void getCommunityListByState(boolean isCommunityEnable) {

        if (isCommunityEnable) {
            // The GPS helper is created lazily when the community list needs location.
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

    public String getDeviceIdandType() {
        // Device id, OS type and phone are joined by char14. A missing preference contributes an
        // empty field.
        String StringURL = mPreferencesManager.getStringValue(AppUtils.user_device_id, "") + char14
                + getString(R.string.ostype) + char14 +
                mPreferencesManager.getStringValue(AppUtils.USERPHONE, "");
        return StringURL;
    }

    /**
     * The posted runnable reads this field later. A second call that runs before the first
     * runnable executes replaces the data both will send.
     */
    String nemtTripsData;

    public void getNEMTTrips() {

        List<NEMTRide> rides = mDataSource.getAllNEMTRides();

     try {
         if (rides != null && rides.size() > 0) {

             // Collections.sort is stable. Sorting by time first and then by date gives date
             // order, with time breaking ties. Both comparisons are textual and ignore case. They
             // do not parse dates or times.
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


                // Each ride is nine fields joined by char14, and every record ends with char15.
                // The web page splits on the same separators, so the field order must stay in step
                // with it.
                nemtTripsData += ride.getTripId()
                        + char14 + ride.getPickupLocation() + char14
                        + ride.getAppointmentLocation() + char14 + ride.getAppointmentTime() + char14
                        + ride.getAppointmentDate() + char14 + ride.getMobility() + char14 + ride.getEscortCount() +
                        char14 + ride.getAlternatePhone() + char14 + ride.getSotripData() + char15;
            }
            // Drops the final record separator. This assumes char15 is exactly one character. An
            // empty ride list sends "".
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
     * shouldShowRequestPermissionRationale is an API 23 Activity method. Both coarse and fine
     * location are requested. Request code 35 must match the code checked where the result is
     * handled.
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

    public int getWebViewHistoryItem() {

        WebViewHistoryItem mWebViewHistoryItem = mContentWebView.getRecentHistoryItem();
        // Only user type 1 with a recent history item reports 1.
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

    public void handleBackCallFromWebJS(String message) {

        // "1" is a back request from the page. Any other message containing "0" carries a page
        // title in its second char14 field. A missing field is ignored.
        if(message.equalsIgnoreCase("1")){
            // Pops one page when more than one exists. If the page below is a Nemt page, the NEMT
            // home is reloaded instead of going back in the WebView.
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
     * The order matters. Fragment-specific exits come first, then WebView pages, then child
     * fragments of the multimodal search. Only after those does this fall through to
     * onBackPressed.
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
            // The URL is read only when a history item exists. Otherwise it stays "" and the
            // WebView branch is skipped.
            if (mWebViewHistoryItem != null)
                url = mContentWebView.getUrl();


            if (mUserType == 1 && (AppUtils.getActiveFragment(this) instanceof WebViewFragment)
                    && url != null && url.length() > 0) {

                // Pages not on the no-handler list get their back action from the page itself. The
                // keyboard is hidden and redirectToBack runs after a 1 s delay.
                if (!AppUtils.stringContainsItemFromList(url, urlListwithNoBackHandlers)) {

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

            // The count is read after onBackPressed, so it reflects the stack left behind.
            int backStackFragments = getSupportFragmentManager().getBackStackEntryCount();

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
     * Always returns true, so the key press counts as handled whatever branch runs.
     */
    public boolean handleBackkeyPress() {

        if (!(AppUtils.getActiveFragment(this) instanceof HomeScreenFragment) && !(AppUtils.getActiveFragment(this) instanceof MapActivity)) {


            handleBackNavigation();
        } else {

            int backStackFragments = getSupportFragmentManager().getBackStackEntryCount();
            RenreLioLogger.log(this, "Webview type", "" + backStackFragments);

            // A WebView page with history is stepped back inside the WebView. Otherwise a fragment
            // is popped, and on the last fragment the exit dialog is shown.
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


    public void handleNavigation(String navigationMenu)
    {

        Message msgObj = new Message();
        msgObj.what = 356;
        Bundle bundle = new Bundle();
        bundle.putString("message", navigationMenu);
        msgObj.obj = bundle;
        messageHandler.sendMessage(msgObj);

    }
}
