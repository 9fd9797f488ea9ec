package com.renrelio.hybrid;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.renrelio.hybrid.Api.WebApiCallback;
import com.renrelio.hybrid.community.modal.CommunityItem;
import com.renrelio.hybrid.community.modal.CommunityService;
import com.renrelio.hybrid.communitytracking.Route;
import com.renrelio.hybrid.communitytracking.RouteStop;
import com.renrelio.hybrid.communitytracking.RouteToggleViewModel;
import com.renrelio.hybrid.communitytracking.RoutesInfoResponse;
import com.renrelio.hybrid.communitytracking.RoutesPolyLineResponse;
import com.renrelio.hybrid.communitytracking.RoutesResponse;
import com.renrelio.hybrid.communitytracking.RoutesStopListResponse;
import com.renrelio.hybrid.customwidgets.RenreLioWebView;
import com.renrelio.hybrid.qrcodescanner.QRCodeScannerActivity;
import com.renrelio.hybrid.synccontacts.SyncContactsApiCallback;
import com.renrelio.hybrid.utils.AppUtils;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class HomeScreen extends BaseActivity implements MyTabClickListener, WebApiCallback, SyncContactsApiCallback {

    public static HomeScreen sHomeScreen;
    public static boolean sIsAppVisible;
    ArrayList<RouteToggleViewModel> routeToggleList;
    private BaseActivity mActivity;
    private String mCommId;
    private CommunityItem mCommunityItem;
    @BindView(R.id.content_webview)
    RenreLioWebView mContentWebView;
    @BindView(R.id.swipe_refresh_layout)
    SwipeRefreshLayout mSwipeRefreshLayout;
    public NetworkChangeReceiver networkChangeReceiver;
    private String char14;
    int processedRouteCount;

    private static void removeOnGlobalLayoutListener(View v, ViewTreeObserver.OnGlobalLayoutListener listener) {
        v.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
    }

    /**
     * Rounds the given value to the given number of decimal places.
     */
    public static double round(double a, int places) {
        // Only 0 to 18 places give an exact power of ten that fits in a long. Example:
        // round(3.14159, 2) scales to 314.159, rounds to 314 and returns 3.14. Math.round rounds
        // halves up.
        if (places < 0) throw new IllegalArgumentException();

        long factor = (long) Math.pow(10, places);
        a = a * factor;
        long tmp = Math.round(a);
        return (double) tmp / factor;
    }

    public static void setIsAppVisible(boolean isVisible) {
        sIsAppVisible = isVisible;
    }

    private void processPayload_11PL(String payload) {
        boolean isServicePresent = false;
        String[] mCommunityServiceArray;
        ArrayList<CommunityService> communityServiceArrayList = new ArrayList<>();
        ArrayList<CommunityService> communityServiceArrayList1 = new ArrayList<>();

        if (payload != null) {
            // The nok and no_data_found replies both mean that the community has no services.
            if (!payload.equalsIgnoreCase(getString(R.string.nok)) && !payload.equalsIgnoreCase(getString(R.string.no_data_found))) {
                mCommunityServiceArray = payload.split(AppUtils.char15);
                for (String aMCommunityServiceArray : mCommunityServiceArray) {
                    // Each record needs at least six char14-separated fields. Field 0 is the id, 1
                    // the name, 2 the location and 5 the supplier name.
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
                // For these two community ids an empty reply is ignored silently. mCommId must be
                // non-null here.
                if (mCommId.equalsIgnoreCase("GuCo") || mCommId.toLowerCase().equalsIgnoreCase("dtucomm")) {
                    return;
                }
                AppUtils.showAlertDialog(mActivity, "No services available for this community");
                return;
            }

            // Without a current community item, the parsed services are discarded and routes are
            // not opened.
            if (mCommunityItem != null) {
                // A service is added only if no stored service has the same id and supplier name,
                // compared ignoring case. Stored services are never removed here.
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

                // The list is read again so the item holds every stored service, not just the ones
                // in this reply.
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

        mResultArray = payload.split("~");
        // The payload must contain at least one "~", or this index throws before any branch runs.
        mJsonResponse = mResultArray[1];

        // A payload with three or more "~" parts is the polyline and stops reply for one route,
        // and its third part names the route. A payload with two parts is the route list for the
        // current supplier and service.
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
                        // The enabled routes are read before the delete, so the user's on/off
                        // choices survive the refresh. A route keeps "enabled" only if its id is
                        // still in the new server list.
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
                                // The loop stops on the first id match. When the stored list is
                                // empty, isEnabled keeps its earlier value.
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
                            // With nothing stored yet, every route starts disabled.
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
                        // The list is read again after the rewrite, so only routes enabled now
                        // have their polylines and stops requested.
                        routeToggleList = mDataSource.getAllEnabledBustrackerRouteList(AppUtils.mCommunitySupplierId, AppUtils.mCommunityServiceId);
                        Bundle mBundle = new Bundle();
                        mBundle.putSerializable("community", mCommunityItem);

                        // With no enabled routes, the tracker opens at once with nothing to draw.
                        // Otherwise it opens when the last route reply has been counted.
                        if (routeToggleList.size() > 0) {
                            // This must be reset before the requests go out, because every reply
                            // adds to it.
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

    private void processPayloadPolyAndStops_601R(String payload) {
        RoutesInfoResponse routesInfoResponse;
        String mCommunityRouteId = "";
        String mResultHeader;
        String mJsonValues;
        String[] mResultArray;

        mResultArray = payload.split("~");
        mJsonValues = mResultArray[1];
        mResultHeader = mResultArray[2];
        // "NOK:" is checked before "NOK" so that the colon is stripped too.
        if (mJsonValues.contains("NOK:")) {
            AppUtils.showAlertDialog(mActivity, mJsonValues.replace("NOK:", ""));
        } else if (mJsonValues.contains("NOK")) {
            AppUtils.showAlertDialog(mActivity, mJsonValues.replace("NOK", ""));
        } else {
            // Only replies without NOK are counted. The tracker fragment opens when the count
            // equals the number of enabled routes.
            processedRouteCount += 1;
            try {
                // The end time stored earlier for this route header is dropped, so the value below
                // comes from this reply only.
                if (AppUtils.mRouteEndTime.get(mResultHeader) != null) {
                    AppUtils.mRouteEndTime.remove(mResultHeader);
                }

                String json1 = mJsonValues;
                routesInfoResponse = new Gson().fromJson(json1, RoutesInfoResponse.class);
                List<Route> mRouteList = new ArrayList<>();

                for (int i = 0; i < routesInfoResponse.getRoutes().size(); i++) {
                    RoutesResponse mRouteResponse = routesInfoResponse.getRoutes().get(i);
                    mCommunityRouteId = mRouteResponse.getRouteName();
                    // Stop lists and polylines run parallel to the routes by index, so entry i of
                    // each belongs to route i.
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
                                // Each polyline point is read as [latitude, longitude].
                                LatLng loc = new LatLng(doubles.get(0), doubles.get(1));
                                mLatLngPoints.add(loc);
                            }
                            // marker point that separates the polyline segments
                            LatLng oldLoc = new LatLng(0.111111, 0.111111);
                            mLatLngPoints.add(oldLoc);

                            // This keeps the smallest end time among this route's segments.
                            // Example: 12.5 then 9 stores 9. A non-numeric end time throws, and
                            // the catch below then ends processing of this reply.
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
                    // A separator is added for every non-null segment, so the point list is
                    // non-empty whenever at least one segment exists. A route is kept only if it
                    // has at least one stop as well.
                    if (mRouteStops.size() > 0 && mLatLngPoints.size() > 0) {
                        Route mRoute = new Route(mResultHeader, mCommunityRouteId, mRouteStops, mLatLngPoints, mRouteResponse.getVehicleIds());
                        mRouteList.add(mRoute);
                    }
                }
                // Both branches replace the stored list for this header, so stale routes are not
                // shown. An empty result is stored as "[]".
                if (mRouteList.size() > 0) {
                    String mJsonPolyStopList = new Gson().toJson(mRouteList);
                    mDataSource.deleteBustrackerPolyStopList(mResultHeader);
                    mDataSource.addBustrackerPolyStopList(mResultHeader, mJsonPolyStopList);
                } else {
                    String mJsonPolyStopList = new Gson().toJson(mRouteList);
                    mDataSource.deleteBustrackerPolyStopList(mResultHeader);
                    mDataSource.addBustrackerPolyStopList(mResultHeader, mJsonPolyStopList);
                    // The name in this message is the last route name read from the reply. It is
                    // empty if the reply listed no routes.
                    mCommunityRouteId += " can\u2019t be tracked right now.";
                    AppUtils.showToast(mCommunityRouteId, mActivity);
                }
                Bundle mBundle = new Bundle();
                mBundle.putSerializable("community", mCommunityItem);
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
            mValues = payload.split(char14);
            // The first field is stored trimmed. An empty first field or rc_null stores rc_null.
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
        if (response.equalsIgnoreCase(getString(R.string.ok))) {
            arrayListSize = AppUtils.aTempCommunityArrayList.size();
            // If several communities are marked selected, the last one wins.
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
                AppUtils.COMMUNITYNAME = AppUtils.aCommunityItemsArrayList.get(mIndex).getName();
                mPreferencesManager.setValue(AppUtils.COMMUNITYNAMEKEY, AppUtils.COMMUNITYNAME);
                mPreferencesManager.setValue(AppUtils.COMMUNITYPHONEKEY, AppUtils.aCommunityItemsArrayList.get(mIndex).getPhoneNumber());
                //refresh the user and community images if the home screen fragment exists
                if (HomeScreenFragment.mHomeScreenFragment != null) {
                    HomeScreenFragment.mHomeScreenFragment.setUserAndCommunityImage();
                    HomeScreenFragment.mHomeScreenFragment.initOsmMapView();
                }
                //Storing the preferred community object
                AppUtils.aPreferredCommunityItem = AppUtils.aTempCommunityArrayList.get(mIndex);
            } else {
                // With no selection, the default community and result combo are stored.
                mPreferencesManager.setValue(AppUtils.PREFERREDCOMMUNITY, "renrelio");
                mPreferencesManager.setValue(AppUtils.RESULTCOMBO, "D,G");
                //refresh the user and community images if the home screen fragment exists
                if (HomeScreenFragment.mHomeScreenFragment != null) {
                    HomeScreenFragment.mHomeScreenFragment.setUserAndCommunityImage();
                    HomeScreenFragment.mHomeScreenFragment.initOsmMapView();
                }
            }

            // The list is refilled in place when it exists, so holders of the same list object see
            // the new items.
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
            // The request is built as user id + char14 + preferred community id, read after the
            // preference was updated above.
            GetUserClientDataUsingComm(mPreferencesManager.getStringValue(AppUtils.USERID, "") + AppUtils.char14 + mPreferencesManager.getStringValue(AppUtils.PREFERREDCOMMUNITY, ""));
        }
    }

    private void provideAccessLocationExplanation() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(mActivity);
        dialog.setTitle(R.string.app_name);
        dialog.setMessage(getString(R.string.read_location_permission_explanation));
        dialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialoginterface, int i) {
                // The permission result comes back with request code 35. Request codes 49 and 34
                // below identify the camera and contacts requests in the same way.
                ActivityCompat.requestPermissions(mActivity, new String[]{
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION
                }, 35);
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
                ActivityCompat.requestPermissions(HomeScreen.this, new String[]{Manifest.permission.CAMERA}, 49);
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
                        Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS}, 34);

            }
        });
        dialog.show();

    }

    private void requestJoinedCommunityList(String mAcccessToken) {
        String mUserId = mPreferencesManager.getStringValue(AppUtils.USERID, "");
        // If this screen is not registered or there is no network, no request is made and nothing
        // is reported.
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
        Date mCalendar = new Date();
        SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String mCurrentDate = mDateFormat.format(mCalendar);
        String mLastDate = mPreferencesManager.getStringValue(AppUtils.CURRENTDATE, "");
        // A missing date (empty) never equals today, so the first run also does the daily cleanup.
        if (mLastDate != null) {
            if (!mLastDate.equalsIgnoreCase(mCurrentDate)) {
                mDataSource.removeOldHeartbeatMsgsByDate();
                mDataSource.createOldHeartbeatTableData();
                mDataSource.removeHeartbeatMsgsByDate(mCurrentDate);
                // The date is saved before the NEMT cleanup, so a failure there does not repeat
                // the heartbeat cleanup on the same day.
                mPreferencesManager.setValue(AppUtils.CURRENTDATE, mCurrentDate);
                try {
                    // NEMT rides are matched by a MM/dd/yyyy date, not the yyyy-MM-dd date used
                    // for heartbeats.
                    SimpleDateFormat mNEMTDateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
                    String mNEMTCurrentDate = mNEMTDateFormat.format(mCalendar);
                    mDataSource.removeNEMTRidesByDate(mNEMTCurrentDate);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Permissions are requested before the location service starts.
        getNecessaryPermission();
        startLocationService();
    }

    private void setupWebView() {
        mContentWebView.setWebChromeClient(new JavaScriptChromeClient(mActivity));
        mContentWebView.setWebViewClient(new WebClient(mActivity));
        // Page scripts reach WebAppInterface through the global "Android" object.
        mContentWebView.addJavascriptInterface(new WebAppInterface(this), "Android");
        // User type 1 gets no pull-to-refresh.
        if (mUserType == 1) {
            mSwipeRefreshLayout.setEnabled(false);
        }
    }

}
