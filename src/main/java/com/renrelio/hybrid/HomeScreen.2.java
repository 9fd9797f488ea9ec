package com.renrelio.hybrid;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import com.renrelio.hybrid.Api.WebApiCallback;
import com.renrelio.hybrid.Api.WebApiLookup;
import com.renrelio.hybrid.community.modal.CommunityItem;
import com.renrelio.hybrid.community.routes.SupplierTrackingObj;
import com.renrelio.hybrid.communitytracking.task.GetRouteList_601R;
import com.renrelio.hybrid.globalvariable.GlobalVar;
import com.renrelio.hybrid.gps.GPS;
import com.renrelio.hybrid.gps.MonitorLocation;
import com.renrelio.hybrid.synccontacts.SyncContactsApiCallback;
import com.renrelio.hybrid.synccontacts.SyncContactsApiLookup;
import com.renrelio.hybrid.synccontacts.SyncContacts_Invitee;
import com.renrelio.hybrid.utils.AppUtils;
import com.renrelio.hybrid.utils.ConsoleLogHelper;
import com.renrelio.hybrid.utils.LogHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeScreen extends BaseActivity
        implements MyTabClickListener, WebApiCallback, SyncContactsApiCallback {

    public static HomeScreen sHomeScreen;
    /**
     * Whether the app is visible.
     */
    public static boolean sIsAppVisible;
    private String char14;
    /**
     * The mGlobalVar.
     */
    private GlobalVar mGlobalVar;
    private WebApiLookup mWebApiLookup;
    private SyncContactsApiLookup mSyncContactsApiLookup;
    /**
     * The networkChangeReceiver.
     */
    public NetworkChangeReceiver networkChangeReceiver;
    /**
     * The log helper.
     */
    public LogHelper mLogHelper;
    /**
     * The  ConsoleLogHelper.
     */
    public ConsoleLogHelper mConsoleLogHelper;
    public GPS mNewGPS;
    @BindView(R.id.swipe_refresh_layout)
    SwipeRefreshLayout mSwipeRefreshLayout;
    public boolean pushClick;
    private BaseActivity mActivity;
    public String QuonChatId;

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
        String url1 = "";
        JSONObject json = null;
        // 500 is the fallback when the request or parsing fails. It is still divided below, so
        // failures return 500 / 60 ≈ 8.33 minutes.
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

            // A blocking network call on the calling thread. On Android it must not run on the
            // main thread.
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
            // The Google Directions duration value is in seconds, e.g. 1260 s becomes 21.0 minutes
            // below. Only the first leg of the first route is read.
            dt = Double.parseDouble(durationobj.getString("value"));  // in seconds

        } catch (JSONException e) {

            e.printStackTrace();
        }
        try {
            // A zero or negative duration is returned unchanged, without conversion.
            if (dt > 0) {
                dt = (double) dt / 60; // in minutes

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
        // Runs only while the static home screen instance exists and the network is available.
        if (sHomeScreen != null && sHomeScreen.networkChangeReceiver.isNetworkAvailable(mActivity)) {
            //query URL
            String username = mPreferencesManager.getStringValue(AppUtils.USERID, "...");
            String client_id = username + AppUtils.char14 + AppUtils.rc_null;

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
        // Location and contacts are each requested as a pair, coarse with fine and read with
        // write.
        if (hasCoarseLocationPermission != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        } else {
            // GPS setup starts only when coarse location is already granted. Otherwise it waits
            // for the permission result.
            dealGPS();
        }
        if (hasContactPermission != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.READ_CONTACTS);
            permissions.add(Manifest.permission.WRITE_CONTACTS);
        } else if (!mPreferencesManager.getBooleanValue(AppUtils.CONTACT_SYNCED, false) && mActivity.getResources().getBoolean(R.bool.isCarpoolAvailable)) {
            AppUtils.executeAsyncTask(new SyncContacts_Invitee(this));
            // The flag is set as soon as the task is started, not when it finishes.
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
                // Request code 36 marks this batch request. The contacts-only request uses 34, so
                // the result handler can tell them apart.
                ActivityCompat.requestPermissions(this, params, 36);
            }
        }

    }

    private void getPolyAndStops(String route_number) {
        String CommunityId = AppUtils.mCommunitySupplierId;
        String supplierId = AppUtils.mCommunityServiceId;
        // Fields are joined with char14: first mCommunitySupplierId, then mCommunityServiceId, the
        // route, "ALL", and today's date.
        String param2 = CommunityId + AppUtils.char14 + supplierId + AppUtils.char14 + route_number + AppUtils.char14 + "ALL" + AppUtils.char14 + AppUtils.today();
        GetRouteList_601R getRouteList601R = new GetRouteList_601R(mActivity);
        getRouteList601R.requestData(param2.trim(), true);
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void getReadContactPermission() {
        // Should we show an explanation?
        if (shouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS)) {
            provideReadContactExplanation();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS}, 34);

        }
    }

    /**
     * Handle push data
     *
     * @param data the push extras
     */
    private void handlePushData(Bundle data) {
        if (data != null && data.containsKey("pt")) {
            String pushType = data.getString("pt");
            // Set for any push carrying "pt", including HB, which takes no further action.
            pushClick = true;
            if (!pushType.equalsIgnoreCase("HB")) {
                // CP opens future trips only when a QuOnId is present. It returns either way.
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

    private void initIds() {
        // The swipe layout must already be bound by ButterKnife before this runs, or this line
        // throws.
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
        // Monitoring and heartbeat flags for all contacts are cleared on every call, before any
        // callback can report new state.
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
        // Runs last, after the helpers, lookups and mGlobalVar above have been assigned.
        setDataAsperUserType();
    }

    private void instantiateServiceHandler() {
        MonitorLocation.instantiateMonitorDestinationHandler();

        // instantiate the unsent messages handler once
        MonitorLocation.instantiateUnsentMessageHandler();

        // instantiate the monitor waypoint handler once
        MonitorLocation.instantiateWayPointHandler();
    }

    public static boolean isIsAppVisible() {
        return sIsAppVisible != false;
    }

    private void loadScreen(String key) {
        // key must be non-null, because a String switch throws on null. Unknown keys do nothing.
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
                // createqbeat opens the destination fragment, not a fragment of its own name.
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
        // Null, empty or rc_null input falls through to the else branch. That branch builds a list
        // holding only the fallback community.
        if (jsonString != null && jsonString.length() > 0
                && !jsonString.equalsIgnoreCase(AppUtils.rc_null)) {
            AppUtils.aCommunityItemsArrayList = new ArrayList<CommunityItem>();
            try {
                // getString throws if any key is missing from a record. The catch then leaves the
                // list holding the items parsed so far, and saveCommunity still runs with them.
                JSONObject jObject = new JSONObject(jsonString);
                JSONArray jsonMainNode = jObject.getJSONArray("CommunityInfo");
                boolean isFeonixAvailable = false;
                for (int i = 0; i < jsonMainNode.length(); i++) {
                    CommunityItem item = new CommunityItem();
                    JSONObject jsonChildNode = jsonMainNode.getJSONObject(i);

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

                // When the server list has no feonixride entry, a fallback item is appended. It is
                // also stored as the preferred community, so the list is never empty here.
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
                // A single-item list makes that item preferred. This happens when the server sent
                // an empty array, so only the fallback was added, or sent only feonixride.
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
                // This fallback uses result combo "L,D,G,U", while the one appended after parsing
                // uses "D,G". This branch does not write the community name or phone preferences.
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

        // Runs on every path, including after a JSON failure. The shared list is replaced, never
        // appended to.
        saveCommunity(AppUtils.aCommunityItemsArrayList, true);

    }

    /**
     * Parses the community payload and sets the community data, URL response handler
     *
     * @param data the data
     */
    private void processCommunityPayload(String data) {
        // data must be non-null. "NOK" or "NO_DATA_FOUND" produces an empty community list rather
        // than an early return.
        if (data.equalsIgnoreCase("NOK") || data.equalsIgnoreCase("NO_DATA_FOUND")) {
            setCommunityData(new ArrayList<CommunityItem>());
        } else {
            // Records are separated by char15 and fields by char14. Fields used: 0 id, 1 name, 2
            // supplier id, 3 supplier name, 4 tracking URL, 6 address, 7 email, 8 phone, 9 image,
            // 10 isQCards, 11 isTracking. Field 5 is not read.
            String[] dataList = data.split(AppUtils.char15);// separating records
            String[] finalData = null;
            try {
                // The support number is taken from field 8 of the first record. If that record is
                // too short, the exception is swallowed and the previous number is kept.
                finalData = dataList[0].split(AppUtils.char14);
                AppUtils.mContactSupportNumber = finalData[8];
            } catch (Exception e) {
            }
            ArrayList<CommunityItem> communityDatas = new ArrayList<CommunityItem>();
            for (int i = 0; i < dataList.length; i++) {
                // The loop has no catch, so a record with fewer than 11 fields (12 for ids other
                // than GuCo) throws out of this method.
                finalData = dataList[i].split(AppUtils.char14);
                CommunityItem communityItem = null;
                // Records sharing an id, compared ignoring case, are merged. Only the supplier
                // from a later record is appended; its other fields are ignored.
                for (CommunityItem item : communityDatas) {
                    if (item.getId().equalsIgnoreCase(finalData[0])) {
                        communityItem = item;
                        SupplierTrackingObj TrackingObj = new SupplierTrackingObj();
                        TrackingObj.setSupplierId(finalData[2]); // Supplier id
                        TrackingObj.setSupplierName(finalData[3]); // Supplier Name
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
                            // Only a 10-digit number without "+1" gets the prefix, e.g.
                            // "5550001234" becomes "+15550001234". Other lengths are stored as
                            // given.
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
        // NOK must be tested before OK, because "NOK" also contains "OK" and would otherwise count
        // as success.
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
                                        // Pressing the button resets verification to "N" and then
                                        // reloads the joined community list.
                                        mPreferencesManager.setValue(
                                                AppUtils.IsRydeLogVerifyed,
                                                "N");
                                        requestJoinedCommunityList("renrelio");
                                    }
                                }).show();
                // The client id is cleared as soon as the dialog is shown, before the user taps
                // the button.
                mPreferencesManager.setValue(AppUtils.NEMTCLIENTID, "");
                setTvClientId();
            }
        }
    }
}
