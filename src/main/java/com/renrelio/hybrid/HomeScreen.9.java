package com.renrelio.hybrid;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Handler;

import butterknife.BindView;
import com.renrelio.hybrid.Api.WebApiCallback;
import com.renrelio.hybrid.Api.WebApiLookup;
import com.renrelio.hybrid.customwidgets.ProgressDialog;
import com.renrelio.hybrid.customwidgets.RenreLioWebView;
import com.renrelio.hybrid.globalvariable.GlobalVar;
import com.renrelio.hybrid.gps.GPS;
import com.renrelio.hybrid.heartbeat.ContactBean;
import com.renrelio.hybrid.heartbeat.HeartBeat;
import com.renrelio.hybrid.heartbeat.PlaceAddress;
import com.renrelio.hybrid.heartbeat.RydeAddrObj;
import com.renrelio.hybrid.synccontacts.SyncContactsApiCallback;
import com.renrelio.hybrid.utils.AppUtils;
import com.renrelio.hybrid.utils.LogHelper;
import com.renrelio.hybrid.utils.RenreLioLogger;
import java.util.ArrayList;

import okhttp3.FormBody;
import okhttp3.Response;

/**
 * Screen hosting the RenreLio web view; it answers web API and contact sync callbacks and runs the
 * background tasks below.
 */
public class HomeScreen extends BaseActivity implements MyTabClickListener, WebApiCallback, SyncContactsApiCallback{

    public LogHelper mLogHelper;

    public GPS mNewGPS;

    private BaseActivity mActivity;

    private GlobalVar mGlobalVar;

    /**
     * Runs driveretarunnable; GetEta removes that runnable once the pickup point is close.
     */
    public Handler driveretahandler;

    public Runnable driveretarunnable;

    @BindView(R.id.content_webview)
    RenreLioWebView mContentWebView;

    /**
     * Set when the web page asked for the current location; read and cleared by GetCurrentAddress.
     */
    private boolean mIsCallFromWeb;

    /**
     * Field separator used when sending the current location to the web page.
     */
    private String char14;

    private WebApiLookup mWebApiLookup;

    private class AddPhoneNumbers extends AsyncTask<String, String, String>{

        @Override
        protected String doInBackground(String... params) {
            ContactBean bean;
            // Adds 2000 contacts named "Test 0" to "Test 1999" with numbers 1999900000 to
            // 1999901999, which stay within int range.
            for(int i=0; i<2000; i++){
                bean = new ContactBean();
                bean.setName("Test "+i);
                bean.setPhoneNo(String.valueOf(1999900000 + i));
                AppUtils.addContactToPhone(HomeScreen.this, bean);

            }
            return null;
        }
    }

    /**
     * Resets all trip state, builds a single destination from the heartbeat and its recipients,
     * then saves the heartbeat and restarts the service and GPS.
     */
    public class StartHeartBeat extends AsyncTask<String, String, String> {

        HeartBeat heartBeat;

        /**
         * Runs on the calling thread before execute(), so the heartbeat is already marked as
         * monitoring, unpaused and without an ETA while the background work runs.
         */
        StartHeartBeat(HeartBeat hb) {
            this.heartBeat = hb;

            this.heartBeat.setMonitoring(true);
            this.heartBeat.setPaused(false);
            this.heartBeat.setETA(null);
        }

        @Override
        protected String doInBackground(String... params) {


            mGlobalVar.SetLastWayPoint("");
            mGlobalVar.SetLastLocation(null);
            mGlobalVar.SetLastKalmanLocation(null);//kalman
            mGlobalVar.setRouteDetails(null);

            //Stop sending location updates
            if(mNewGPS != null)
                mNewGPS.stopLocationUpdates();

            //Set the destination and its recipient list
            RydeAddrObj rydeObj = new RydeAddrObj();
            // getLat() and getLng() must hold parseable numbers; the same strings are joined with
            // a comma into the lat/lng text, e.g. "12.5,77.3".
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
            // With a group id, only recipients who accepted the request or were picked by hand are
            // kept; without one, the whole recipient list is used unchanged.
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
                    // Empty contacts are skipped, so the destination can end up with no phones at
                    // all.
                    if(!recipientcontacts.get(i).isEmptyContact()) {
                        phone = recipientcontacts.get(i).getIsoPhoneNo();
                        // Contacts without their own ISO number get the user's saved ISO code as a
                        // prefix, e.g. saved "us" and number 5551234 give "US.5551234"; any other
                        // or missing code gives "XX.5551234".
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

            String phone = heartBeat.getLabel();
            // The label falls back to the address name when it is null or empty.
            if(phone == null || phone.compareTo("")==0){
                phone = heartBeat.getAddressName();
            }
            rydeObj.setLabel(phone);
            rydeObj.setName(heartBeat.getAddressName());
            rydeObj.setHeartbeatSMS(true);

            RydeAddrObj currentlocation=new RydeAddrObj();
            mGlobalVar.SetStartCurrentLocation(currentlocation);
            mGlobalVar.GetStartCurrentLocation().setDeparted(false);
            // The destination list is cleared first, so this heartbeat's destination is the only
            // entry.
            mGlobalVar.ClearRydeAddrList();
            mGlobalVar.AddRydeAddrArrListItem(rydeObj);

            //Image Object
            String image_data = heartBeat.getImg_data();
            // Null, empty or "..." image data is stored as "...." instead, so the global image
            // value is never null or empty after this task.
            if (image_data != null && !image_data.equalsIgnoreCase("")
                    && !image_data.equalsIgnoreCase("...")) {
                mGlobalVar.setMsgToSend_Image(heartBeat.getImg_data());
            } else {
                mGlobalVar.setMsgToSend_Image("....");
            }
            mGlobalVar.setData_Distance(null);
            mGlobalVar.setData_Fare(null);
            mGlobalVar.setLatest_AckId(null);
            // Pending acknowledgements and unsent messages are dropped so nothing from an earlier
            // trip is sent under the new one.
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
            latitude = (double) params[0];
            longitude = (double) params[1];
            // tripPickUpLatLng must be "lat,lng"; a missing comma or a non-number throws in the
            // background.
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

            distance = round(dist, 2);

            // At a rounded distance of 5 or less, the web page's track button is enabled and the
            // ETA polling runnable is removed, so this check does not repeat.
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
            double mLatitude = params[2];
            double mlongitude = params[3];

            // The reverse geocode API is tried first; the local conversion is used only when it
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
            // The flag is cleared before replying, so each web request gets at most one
            // "currentlocation" answer.
            if(mIsCallFromWeb){
                mIsCallFromWeb = false;
                // "0" is sent when no address was found; otherwise name, city, state, country, zip
                // code and "lat,lng" are joined with char14.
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

            // The reply is split on "~" and only the second segment is used; an empty reply, or
            // one from a failed request, gives no user details.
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
                        // Fields are read by position: 0 client id, 3 date of birth, 5 Medicaid, 7
                        // region, 9 portal id. A reply with one field or none returns without
                        // storing anything.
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
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                    try {
                        // The tenant id is the part of the portal id after its first '-', in upper
                        // case, e.g. "p-ab-1" gives "AB"; it has its own catch so the values
                        // stored above are kept when it fails.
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
                    // A reply equal to rc_null clears the stored client id and Medicaid number.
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
            // Shown before the request and dismissed in onPostExecute; dismissal errors are caught
            // so the reply is still processed.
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
                    // The first "|" segment is stored as the holidays date.
                    String[] htible = responseStr.split("\\|");
                    if (htible.length >= 2) {
                        mPreferencesManager.setValue(AppUtils.CONSUMERRYDELOGHOLIDAYSDATE, htible[0]);
                        String holidaysjn = htible[2];
                        if (holidaysjn.length() > 0 && !holidaysjn.equalsIgnoreCase(AppUtils.rc_null)){

                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The progress dialog is dismissed in finally, so it closes even when parsing
                // throws.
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
                // A reply without a "~" segment throws here and is only printed.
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

            // The dialog is closed before the reply is processed, whatever the reply holds.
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
            // The community id is kept in a field because onPostExecute receives only the
            // response.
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
                // Throws if onPreExecute did not run; the catch then sends the "no data found"
                // reply.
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
