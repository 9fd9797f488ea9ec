package com.renrelio.hybrid;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import androidx.core.widget.ContentLoadingProgressBar;

import butterknife.BindView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.snackbar.Snackbar;
import com.renrelio.hybrid.Api.WebApiCallback;
import com.renrelio.hybrid.community.modal.CommunityItem;
import com.renrelio.hybrid.customwidgets.RenreLioWebView;
import com.renrelio.hybrid.customwidgets.SlideItem;
import com.renrelio.hybrid.customwidgets.SlidingTabLayout;
import com.renrelio.hybrid.heartbeat.HeartBeatScreen;
import com.renrelio.hybrid.synccontacts.SyncContactsApiCallback;
import com.renrelio.hybrid.utils.AppUtils;
import com.renrelio.hybrid.utils.LogHelper;
import com.renrelio.hybrid.utils.RenreLioLogger;
import java.util.ArrayList;

import okhttp3.FormBody;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HomeScreen extends BaseActivity implements MyTabClickListener, WebApiCallback, SyncContactsApiCallback {

    @BindView(R.id.content_layout)
    FrameLayout mFragmentContainer;
    @BindView(R.id.content_webview)
    RenreLioWebView mContentWebView;

    @BindView(R.id.progressBar)
    ContentLoadingProgressBar mProgressBar;

    @BindView(R.id.tablayout)
    SlidingTabLayout mSlidingTablayout;

    public LogHelper mLogHelper;

    @BindView(R.id.test123)
    RelativeLayout test123;

    private String char14;
    private String char15;
    public Snackbar snackbar;
    Handler messageHandler;

    public String stopsPayload;
    public String agencyId;
    public String stopId;
    @BindView(R.id.rlWebView)
    RelativeLayout rlWebView;

    private BaseActivity mActivity;

    private Intent mLocationServiceIntent;

    public Tracker mTracker;

    /**
     * Builds one record per joined community and sends them in a single payload. Records are
     * separated by AppUtils.char15 and fields by char14, in the order userId, community id, Y/N
     * selected flag, access.
     */
    public void saveCommunity(ArrayList<CommunityItem> aTempCommunityArrayList, boolean isFromHeroImages) {
        boolean isDefaultCommunityJoined = false;
        boolean isJoinedCommunityExist = false;
        // Clearing empties the old list for anything still holding it, and a fresh list replaces
        // it.
        if (AppUtils.aTempCommunityArrayList != null)
            AppUtils.aTempCommunityArrayList.clear();
        AppUtils.aTempCommunityArrayList = new ArrayList<>();

        String userId = mPreferencesManager.getStringValue(AppUtils.USERID, "");
        // Null or empty input sends nothing and leaves AppUtils.aTempCommunityArrayList empty.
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
                // The default community is selected only when none of the joined ones was.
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


                // The default item goes into AppUtils.aCommunityItemsArrayList, not the temp list
                // built above.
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

            // Drops the last character, which is the record separator appended after the final
            // record.
            if (sb.length() > 0) {
                String payload = sb.toString().substring(0, sb.length() - 1);
                sendHomeCommunityData(payload);
                // Callers coming from the hero images pass true, so the current fragment stays.
                if (!isFromHeroImages)
                    removeCurrentFragment();
            }
        }
    }

    public void sendAnalytics(String key) {
        // Events are sent only when the isSendAnalytics resource flag is on.
        if (getResources().getBoolean(R.bool.isSendAnalytics)) {
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Action")
                    .setAction(key)
                    .build());
        }
    }

    public void sendCurrentDateTime(final String url, final String cacheId) {
        // WebView calls must run on the UI thread, so the script is posted rather than run on the
        // caller's thread.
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
        // The what code picks the branch in messageHandler, so it must stay in step with that
        // handler. The same holds for the other message senders below.
        Message message = new Message();
        message.what = 365;
        Bundle bundle = new Bundle();
        bundle.putString("theFeedBackData", theFeedBackData);
        message.obj = bundle;
        messageHandler.sendMessage(message);
    }

    /**
     * Existing items are always removed, so null or empty input leaves the store empty.
     */
    public void setCommunityData(ArrayList<CommunityItem> arrayList) {
        mDataSource.removeCommunityItem();
        if (arrayList != null && arrayList.size() > 0)
            for (CommunityItem communityItem : arrayList) {
                mDataSource.addCommunityItem(communityItem);
            }
    }

    public void setCountryISOCode() {
        // With the location dialog enabled, the temporary ISO code is sent instead of the stored
        // one. Both default to "US".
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
        // control must contain a ':'; the text between the first and second colon is the control
        // id, e.g. "date:pickup" gives "pickup". Without a colon, strings[1] throws.
        final String[] strings = control.split(":");
        RenreLioLogger.log(this, "Control id", strings[1]);
        mContentWebView.post(new Runnable() {
            @Override
            public void run() {
                mContentWebView.loadUrl("javascript:SetNativeDate(" + jsString(controlId) + "," + jsString(strings[1]) + ")");
            }
        });
    }

    public void setHomeCommunity(String communityId, boolean isFromHeroImages) {
        // Does nothing when there are no communities.
        if (AppUtils.aCommunityItemsArrayList != null && AppUtils.aCommunityItemsArrayList.size() >= 1) {
            ArrayList<CommunityItem> communityList = new ArrayList<>();
            int defaultCommunityIndex = -1;
            boolean isCommunitySelected = false;
            boolean isDefaultCommunityExist = false;
            for (int i = 0; i < AppUtils.aCommunityItemsArrayList.size(); i++) {
                CommunityItem source = AppUtils.aCommunityItemsArrayList.get(i);
                // Each item is copied so that selection changes don't touch the objects in the
                // global list.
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
                // With a non-empty communityId, only items whose id matches ignoring case are
                // selected, and their settings are written to preferences.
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
            // Passes true so the current fragment isn't removed.
            saveCommunity(communityList, true);
        }
    }

    public void setMMISandTenantId() {
        String mmis = mPreferencesManager.getStringValue(AppUtils.MEDICAID, "");
        String tenantId = mPreferencesManager.getStringValue(AppUtils.TENANTID, "");
        String nemtUrl = getResources().getBoolean(R.bool.nemtLocalTest)
                ? "http://203.0.113.70:3380/CallCenterSQRL/RydeLogApi.ashx/NEMT?"
                : mPreferencesManager.getStringValue(AppUtils.NEMTURL, "");
        String userId = mPreferencesManager.getStringValue(AppUtils.USERID, "");
        String clientId = mPreferencesManager.getStringValue(AppUtils.NEMTCLIENTID, "");
        String regionId = mPreferencesManager.getStringValue(AppUtils.NEMTREGIONID, "");
        String dob = mPreferencesManager.getStringValue(AppUtils.DOB, "");
        // Seven char14-separated fields in fixed order. A missing preference becomes an empty
        // field, so the field count never changes.
        final String data = nemtUrl + char14 + userId + char14 + mmis + char14 + tenantId + char14 + clientId
                + char14 + regionId + char14 + dob;
        mContentWebView.post(new Runnable() {
            @Override
            public void run() {
                mContentWebView.loadUrl("javascript:setBaseUrlUserIdMmisTenant(" + jsString(data) + ")");
            }
        });
    }

    public void setStops() {
        Message message = new Message();
        message.what = 363;
        messageHandler.sendMessage(message);
    }

    public void setStopsData() {
        // Unlike the other senders, this calls loadUrl directly and so must run on the UI thread.
        // stopId, stopsPayload and agencyId should be set first; null ones reach the page as
        // 'null'.
        mContentWebView.loadUrl("javascript:mBindSourceDestination(" + jsString(stopId) + "," + jsString(stopsPayload) + "," + jsString(agencyId) + ")");
    }

    public void setTabSelected(int position) {
        mSlidingTablayout.setTabSelectedManually(position);
    }

    public void setTabs(final ArrayList<SlideItem> slideItems) {
        // Clears first so that an empty list hides the bar with no stale tabs left in it.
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
                // The device's current date-time is sent with the time so the page has a reference
                // point.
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
        // The capacity is only a starting size, since each escape adds five characters.
        StringBuilder sb = new StringBuilder(text.length() + 2);
        sb.append('\'');
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == ' ') {
                sb.append(c);
            } else {
                // Characters outside the BMP arrive as two surrogate chars and get two escapes,
                // which JavaScript joins back into one character.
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
        // Both the WebView and its container are hidden so the fragment container is the only
        // visible content.
        mContentWebView.setVisibility(View.GONE);
        rlWebView.setVisibility(View.GONE);
        mProgressBar.hide();
        mFragmentContainer.setVisibility(View.VISIBLE);

    }

    public void showHeartlineScreen() {
        Message message = new Message();
        message.what = 348;
        messageHandler.sendMessage(message);
    }

    public void showQBeatsScreen() {
        Message message = new Message();
        message.what = 349;
        messageHandler.sendMessage(message);
    }

    public void showQuickAction(String jsAction) {
        if (jsAction.equalsIgnoreCase("mMyQrydesMenu.html")) {

        } else if (jsAction.equalsIgnoreCase("mMyQbeatsMenu.html")) {

        }
    }

    public void showReadyForPickupBar(String msg) {
        // Indefinite, so the bar stays until the user taps OK, which dismisses it.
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
        message.what = 350;
        // Lower-cased so the handler matches screen types regardless of case; a null screenType
        // throws here.
        message.obj = screenType.toLowerCase();
        messageHandler.sendMessage(message);
    }

    public void showSnackBar(String msg) {
        snackbar = Snackbar.make(test123, msg, Snackbar.LENGTH_LONG);
        snackbar.show();
    }

    public void showToast(String message) {
        Message msg = new Message();
        msg.what = 358;
        Bundle bundle = new Bundle();
        bundle.putString("message", message);
        msg.obj = bundle;
        messageHandler.sendMessage(msg);


    }

    public void startServiceForEta() {
        if (!AppUtils.driverTrackingSupplirId.equalsIgnoreCase(AppUtils.rc_null) && !AppUtils.driverTrackingDriverId.equalsIgnoreCase(AppUtils.rc_null)) {
        }
    }

    public void stopAllMonitoring() {
        try {
            // Without a data source nothing is changed, not even the HeartBeatScreen list.
            if (mDataSource == null) {
                return;
            }
            mDataSource.setAllmonitoringFalse_and_removeUNFAVORITE();
            HeartBeatScreen sHeartBeatScreen = HeartBeatScreen.sHeartBeatScreen;
            if (sHeartBeatScreen != null && sHeartBeatScreen.rydeObjList != null && sHeartBeatScreen.rydeObjList.size() > 0) {
                // Walks backwards so that removing index i doesn't shift items not yet visited.
                for (int i = sHeartBeatScreen.rydeObjList.size() - 1; i >= 0; i--) {
                    // Only items that are monitored and not paused are touched: non-favorites are
                    // removed, and favorites stay but stop monitoring.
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
            // Refreshes arrivals even when the list was empty or unchanged.
            if (sHeartBeatScreen != null)
                sHeartBeatScreen.updateArrival();
        } catch (Exception e) {
        }
    }

    public void stopMonitoringService() {
        // Does nothing if the service intent was never set.
        if (mLocationServiceIntent != null)
            stopService(mLocationServiceIntent);
    }


    public void updateQuonRecipients(String message) {
        Message msg = new Message();
        msg.what = 347;
        Bundle bundle = new Bundle();
        bundle.putString("message", message);
        msg.obj = bundle;
        messageHandler.sendMessage(msg);
    }

    /**
     * Fetches the client's mobility code and stores it in preferences under
     * RydelogMobilityCodeWithName.
     */
    private class GetRydeLogMobility extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {

            String httpResponse = "";
            try {


                String client_info = "";
                client_info = mPreferencesManager.getStringValue(AppUtils.ClientType, "");


                // Parameters travel in the query string; nemtparam joins the NEMT client id and
                // client type with '^'. The form body stays empty.
                String action = mPreferencesManager.getStringValue(AppUtils.CP_Site_TenantUrl, "") + "/NEMT?cmd=getmobilityofclient&userid=sample-user&tenantid=" + mPreferencesManager.getStringValue(AppUtils.CP_Site_TenantId, "") + "&nemtparam=" + mPreferencesManager.getStringValue(AppUtils.NEMTCLIENTID, "") + "^" + client_info;

                mLogHelper.Msg("rest request", action);
                RenreLioLogger.log(mActivity, "rest request ", action);


                RequestBody postData = new FormBody.Builder()
                        .build();


                Response response = AppUtils.rydeLogPost(action, postData);
                // Any failure, including a missing body, is caught and leaves an empty response,
                // which onPostExecute ignores.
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
                    // Expected reply: "OK" then a char15 and a char14-separated record with at
                    // least six fields.
                    String[] temp = s.split(AppUtils.char15);
                    if (temp.length >= 2) {
                        if (temp[0].length() > 0 && temp[0].trim().equalsIgnoreCase("OK")) {
                            String[] mobilityresponse = temp[1].split(AppUtils.char14);
                            if (mobilityresponse.length >= 6) {
                                String _string = mobilityresponse[0];
                                // A non-empty seventh field is preferred to the first one. With
                                // fields A,B,C,D,E,F,G, G is stored; with an empty G, A is stored.
                                if (mobilityresponse.length > 6 && mobilityresponse[6].length() > 0) {
                                    _string = mobilityresponse[6];
                                }
                                // An empty result never overwrites the stored value.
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
}
