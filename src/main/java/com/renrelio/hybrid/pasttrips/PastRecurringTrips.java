/*
 * Loads and lists a user's past recurring trips in a fragment with pull-to-refresh. Creating the
 * view wires the views, then either reuses trips already held in mTripItems or starts a request.
 * requestTripsData reads the stored client type and picks one of two background tasks. Each task
 * posts to a server URL built from preferences and returns the body text to a parser on the main
 * thread. The parser rebuilds mTripItems, processData switches between the list and the no-data
 * layout, and loadData attaches a new adapter. A static handle to the live fragment exists only
 * while its view does.
 */
package com.renrelio.hybrid.pasttrips;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.renrelio.hybrid.Api.WebApiLookup;
import com.renrelio.hybrid.BaseActivity;
import com.renrelio.hybrid.BaseFragment;
import com.renrelio.hybrid.HomeScreen;
import com.renrelio.hybrid.R;
import com.renrelio.hybrid.futuretrips.objects.TripItem;
import com.renrelio.hybrid.utils.AppUtils;
import com.renrelio.hybrid.utils.LogHelper;
import com.renrelio.hybrid.utils.PreferencesManager;
import com.renrelio.hybrid.utils.RenreLioLogger;

import java.util.ArrayList;

import okhttp3.FormBody;
import okhttp3.Response;

public class PastRecurringTrips extends BaseFragment {

    /**
     * Set in onCreateView and cleared in onDestroyView, so it is non-null only while this fragment
     * has a view.
     */
    public static PastRecurringTrips sRecurringTrips;
    private BaseActivity mActivity;
    private PreferencesManager mPreferencesManager;
    private WebApiLookup mWebApiLookup;
    private LogHelper mLogHelper;
    private PastRecurringTripsAdapter mRecurringTripsAdapter;
    /**
     * Shared by both parsers, processData and loadData. It is reassigned only to a new list, never
     * to null, within this class.
     */
    private ArrayList<TripItem> mTripItems = new ArrayList<>();
    @BindView(R.id.fragment_title)
    TextView tvFragmentTitle;
    @BindView(R.id.fragment_index)
    TextView tvFragmentIndex;
    @BindView(R.id.rvFutureTrips)
    RecyclerView rvFutureTrips;
    @BindView(R.id.progressBar)
    ContentLoadingProgressBar mProgressBar;
    @BindView(R.id.tvNodataLayout)
    ConstraintLayout tvNodataLayout;
    @BindView(R.id.swiperefresh)
    SwipeRefreshLayout mSwipeRefreshLayout;
    @BindView(R.id.tv_nodata)
    TextView tv_nodata;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them;
     * arguments are supplied through newInstance instead.
     */
    public PastRecurringTrips() {
    }

    /**
     * The bundle is kept as the fragment's arguments, so it survives recreation; nothing in this
     * class reads it.
     */
    public static PastRecurringTrips newInstance(final Bundle params) {
        PastRecurringTrips fragment = new PastRecurringTrips();
        fragment.setArguments(params);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates with a null parent, so the root's XML layout params are not resolved against
        // the container.
        View view = inflater.inflate(R.layout.fragment_future_trips, null);
        ButterKnife.bind(this, view);

        // mActivity must be set before the preference and log helpers below, which take it as
        // their context.
        mActivity = (BaseActivity) getActivity();
        mPreferencesManager = PreferencesManager.getInstance(mActivity);
        mWebApiLookup = WebApiLookup.getInstance();
        mWebApiLookup.setWebApiCallback(this);

        setRequireActionBar(true);
        mLogHelper = LogHelper.getInstance(mActivity);
        sRecurringTrips = this;

        tvFragmentTitle.setText(R.string.trips_title_past);
        // The index label is fixed text.
        tvFragmentIndex.setText("1/2");

        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);
        rvFutureTrips.setLayoutManager(layoutManager);

        // A swipe reloads with the progress bar left hidden, since the swipe spinner already shows
        // activity. When offline, both indicators are cleared so the spinner does not keep
        // turning.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (HomeScreen.sHomeScreen != null && HomeScreen.sHomeScreen.networkChangeReceiver.isNetworkAvailable(mActivity)) {
                    requestTripsData(false);
                } else {
                    mProgressBar.setVisibility(View.GONE);
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }
        });

        // Runs only when a HomeScreen instance exists and reports a network. Items kept from an
        // earlier view of this same fragment are redrawn without a request. Offline, nothing is
        // loaded and the list and no-data views keep their XML state.
        if (HomeScreen.sHomeScreen != null && HomeScreen.sHomeScreen.networkChangeReceiver.isNetworkAvailable(mActivity)) {
            if (mTripItems != null && mTripItems.size() > 0) {
                loadData();
            } else {
                mTripItems = new ArrayList<>();
                requestTripsData(true);
            }
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops other code from reaching a fragment whose views are gone.
        sRecurringTrips = null;
    }

    /**
     * Starts a background load. The argument is true for the first load, to show the progress bar,
     * and false for a swipe. The network check is repeated because the method is public and is
     * also called from the swipe listener. When offline it only clears both indicators.
     */
    public void requestTripsData(boolean isProgressEnable) {
        if (HomeScreen.sHomeScreen != null && HomeScreen.sHomeScreen.networkChangeReceiver.isNetworkAvailable(mActivity)) {
            // Payload is the stored user id, "QR" and "PST", joined by AppUtils.char14. For a
            // stored id U1 it is U1 + char14 + "QR" + char14 + "PST". Only GetRecurringTrips uses
            // it.
            String data = mPreferencesManager.getStringValue(AppUtils.USERID, "") + AppUtils.char14 + "QR" + AppUtils.char14 + "PST";
            if(isProgressEnable)
            mProgressBar.setVisibility(View.VISIBLE);

            String client = mPreferencesManager.getStringValue(AppUtils.ClientType,"");
            // A client type equal to "PT1", ignoring case, selects the task that reads all its
            // inputs from preferences and takes no params. Any other value, including an empty
            // one, sends data through GetRecurringTrips.
            if(client.length() > 0 && client.equalsIgnoreCase("PT1")){
                 AppUtils.executeAsyncTask(new GetCP_R_Trips());
            }else{
                 AppUtils.executeAsyncTask(new GetRecurringTrips(),data);
            }
        }else{
            mProgressBar.setVisibility(View.GONE);
            mSwipeRefreshLayout.setRefreshing(false);
        }


    }

    /**
     * Background request for the "PT1" client type. The query carries the tenant URL, the tenant
     * id and nemtparam, which is the stored medicaid id plus NemtColSep plus the client type. It
     * posts an empty form and returns the body text, or "" if any step throws.
     */
    private class GetCP_R_Trips extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            String responseData = "";
            String medicaidID =mPreferencesManager.getStringValue(AppUtils.MEDICAID,"");
            String clientType =mPreferencesManager.getStringValue(AppUtils.ClientType,"");
            try {


                String urlget= mPreferencesManager.getStringValue(AppUtils.CP_Site_TenantUrl, "")+"NEMT?cmd=getsoinfobymmis&userid=portal-svc&tenantid="+ mPreferencesManager.getStringValue(AppUtils.CP_Site_TenantId,"")+"&nemtparam="+medicaidID+AppUtils.NemtColSep+clientType;
                FormBody formBody = new FormBody.Builder()

                        .build();
                Response response = AppUtils.rydeLogPost(urlget,formBody);

                mLogHelper.Msg("rest request ",urlget);
                RenreLioLogger.log(mActivity, "rest request ",urlget);
                // A null response or body throws here and is caught below, so the task returns "".
                // processCPTrips then only clears the indicators.
                responseData = response.body().string();

                mLogHelper.Msg("rest response",responseData);
                RenreLioLogger.log(mActivity, "rest request ", responseData);


            } catch (Exception e_Session) {
                e_Session.printStackTrace();
            }
            return responseData;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            // onPostExecute runs on the main thread, so the parser may change views.
            processCPTrips(response);
        }
    }

    /**
     * Background request for every client type other than "PT1". params[0] is the payload from
     * requestTripsData, sent as form field "data" to resturi_QTIP + "7GM". With a null response
     * the result stays "".
     */
    private class GetRecurringTrips extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            String response = "";
            String hostdata = params[0];
            try {
                String futureTripsUrl =  mPreferencesManager.getStringValue(AppUtils.resturi_QTIP, "")+"7GM";

                FormBody formbody = new FormBody.Builder().add("data", hostdata).build();
                RenreLioLogger.log(mActivity, "rest request ", futureTripsUrl + " :: " + hostdata);
                Response restResponse = AppUtils.post(futureTripsUrl, formbody);
                if (restResponse != null) {
                    response = restResponse.body().string();
                }
                RenreLioLogger.log(mActivity, "rest respose ", response);
            }catch (Exception e) {
                e.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPostExecute(String responseData) {
            super.onPostExecute(responseData);
            // Runs on the main thread with "" when the request failed.
            process7GM(responseData);
        }
    }

    /**
     * Parses the reply into mTripItems and shows the result. The indicators are cleared first, so
     * they stop even when the reply is empty. An empty reply returns early and leaves the current
     * list and mTripItems untouched.
     */
    private void process7GM(String responseData){

        mSwipeRefreshLayout.setRefreshing(false);
        mProgressBar.setVisibility(View.GONE);
        // When "~" is present, only the second piece is parsed. For "X~Y~Z" the records come from
        // "Y" and "Z" is dropped; a reply without "~" is parsed whole.
        String[] tripsArr = responseData.split("~");
        if(tripsArr.length >1) {
            responseData = tripsArr[1];
        }
        if(responseData != null && responseData.length() > 0){
            // Clearing before parsing makes a refresh replace the list rather than append to it.
            // This also happens when the reply is NO_DATA_FOUND.
            if(mTripItems != null && mTripItems.size() > 0){
                mTripItems.clear();
            }
           if(responseData != null && !responseData.equalsIgnoreCase("NO_DATA_FOUND")) {
               try {
                   // Records are split on AppUtils.char15 and fields on AppUtils.char14. Each
                   // field's position selects the setter, field indexes with no case are ignored,
                   // and setters for positions past the end of a short record are not called.
                   String[] recordsData = responseData.split(AppUtils.char15);
                   for (int index = 0; index < recordsData.length; index++) {
                       TripItem tripItem = new TripItem();
                       String[] eachTrip = recordsData[index].split(AppUtils.char14);
                       for (int i = 0; i < eachTrip.length; i++) {
                           // Cases run in field order within a record, so field 35, when
                           // non-empty, replaces the provider name set from field 8. An empty
                           // field 35 keeps the name from field 8.
                           switch (i) {
                               case 0:
                                   tripItem.setTravelDate(eachTrip[i]);
                                   break;
                               case 1:
                                   tripItem.setPuTime(eachTrip[i]);
                                   break;
                               case 2:
                                   tripItem.setPuAddress(eachTrip[i]);
                                   break;
                               case 3:
                                   tripItem.setDoAddress(eachTrip[i]);
                                   break;
                               case 5:
                                   tripItem.setTripFare(eachTrip[i]);
                                   break;
                               case 8:
                                   tripItem.setProviderName(eachTrip[i]);
                                   break;
                               case 9:
                                   tripItem.setPaymentFlag(eachTrip[i]);
                                   break;
                               case 40:
                                   tripItem.setRating(eachTrip[i]);
                                   break;
                               case 41:
                                   tripItem.setRideStatus(eachTrip[i]);
                                   break;
                               case 10:
                                   tripItem.setEstOperId(eachTrip[i]);
                                   break;
                               case 11:
                                   tripItem.setOperId(eachTrip[i]);
                                   break;
                               case 12:
                                   tripItem.setCollectedFare(eachTrip[i]);
                                   break;
                               case 13:
                                   tripItem.setTripId(eachTrip[i]);
                                   break;
                               case 15:
                                   tripItem.setOperOnlinePayment(eachTrip[i]);
                                   break;
                               case 17:
                                   tripItem.setDisposition(eachTrip[i]);
                                   break;
                               case 20:
                                   tripItem.setNotes(eachTrip[i]);
                                   break;
                               case 21:
                                   tripItem.setCommunity(eachTrip[i]);
                                   break;
                               case 22:
                                   tripItem.setDoTime(eachTrip[i]);
                                   break;
                               case 25:
                                   tripItem.setSoDetails(eachTrip[i]);
                                   break;
                               case 29:
                                   tripItem.setTripType(eachTrip[i]);
                                   break;
                               case 30:
                                   tripItem.setPayUpFront(eachTrip[i]);
                                   break;
                               case 31:
                                   tripItem.setOperatorPhone(eachTrip[i]);
                                   break;
                               case 35:
                                   if(eachTrip[i] != null && eachTrip[i].length() > 0) {
                                       tripItem.setProviderName(eachTrip[i]);
                                   }
                                   break;
                               case 42:
                                   tripItem.setLyftTrackingUrl(eachTrip[i]);
                                   break;
                               case 43:
                                   // Counts gain a " Trips" suffix: a field of "12" becomes "12
                                   // Trips". Fields 43 and 44 get the same treatment.
                                   tripItem.setVendorTakenTrips(eachTrip[i]+" Trips");
                                   break;
                               case 44:
                                   tripItem.setDriverTakenTrips(eachTrip[i]+" Trips");
                                   break;
                           }


                       }

                       if(tripItem.getCollectedFare() != null && tripItem.getCollectedFare().length() > 0){
                           // a non-numeric fare throws here and ends parsing of the list
                           Double.parseDouble(tripItem.getCollectedFare());
                       }
                       if(tripItem.getOperId() != null && tripItem.getOperId() != AppUtils.rc_null && tripItem.getDisposition().equalsIgnoreCase("t")){
                                      // the looked-up label is not used
                                      if (tripItem.getPayUpFront().equalsIgnoreCase("y")
                                              && (!tripItem.getOperOnlinePayment().equalsIgnoreCase("y") || !tripItem.getCollectedFare().equalsIgnoreCase("0"))
                                              && (!tripItem.getOperOnlinePayment().equalsIgnoreCase("y") || !(Double.parseDouble(tripItem.getCollectedFare()) > 0))) {
                                          getString(R.string.txt_Pay_on_Board);
                                      }
                                      if (tripItem.getPayUpFront().equalsIgnoreCase("n")) {

                                          getString(R.string.txt_Pay_on_Board);

                                      }
                       }
                       if(tripItem.getRideStatus() != null && tripItem.getRideStatus().length()>0){
                           String[] rideStatus = tripItem.getRideStatus().split("\\|");
                           if(rideStatus.length > 1 && (rideStatus[0].equalsIgnoreCase(AppUtils.rc_null) || !rideStatus[1].equalsIgnoreCase(AppUtils.rc_null))){
                               rideStatus[1].equalsIgnoreCase(AppUtils.rc_null);
                           }
                       }
                       // Trips whose id begins with an uppercase "T" are left out. This startsWith
                       // is case-sensitive, unlike the equalsIgnoreCase checks above.
                       if(!tripItem.getTripId().startsWith("T")){

                           mTripItems.add(tripItem);
                       }
                   }
                   // An exception in any record ends the parse; the records added before it are
                   // shown.
                   processData();
               }catch (Exception e) {
                   e.printStackTrace();
                   // The failure path still calls processData, so any records parsed before the
                   // exception, or the no-data layout, are shown.
                   processData();
               }

               }else{
                   // NO_DATA_FOUND, in any case, shows the no-data layout directly. The indicators
                   // were already cleared at the top of the method.
                   tvNodataLayout.setVisibility(View.VISIBLE);
                   tv_nodata.setText(mActivity.getString(R.string.no_recurring_data_available));
                   rvFutureTrips.setVisibility(View.GONE);
               }
        }
    }

    /**
     * Parses the "PT1" reply. Everything is inside try blocks, so a failure is only printed. An
     * empty reply, or one without NemtColSep, leaves mTripItems and the list views unchanged after
     * the indicators are cleared.
     */
    private void processCPTrips(String response){

        try {
            mSwipeRefreshLayout.setRefreshing(false);
            mProgressBar.setVisibility(View.GONE);

            if (response.length() > 0) {
               if (response.contains(AppUtils.NemtColSep)) {
                   // The leading backslash makes the first character of NemtColSep a literal in
                   // the regex, so a separator such as "|" splits correctly.
                   String[] resdata = response.split("\\" + AppUtils.NemtColSep);
                   // When the first field equals R.string.nok, ignoring case, the list is hidden
                   // and the no-data layout shown. Neither tv_nodata's text nor mTripItems is
                   // changed.
                   if(resdata[0].equalsIgnoreCase(getString(R.string.nok))){
                       rvFutureTrips.setVisibility(View.GONE);
                       tvNodataLayout.setVisibility(View.VISIBLE);

                   }else {
                       try {
                           if (mTripItems != null && mTripItems.size() > 0) {
                               mTripItems.clear();
                           }
                           // Unlike process7GM, no leading piece is dropped: every "~" piece is
                           // parsed as a record, and each is split on NemtColSep.
                           String[] tripsArr = response.split("~");
                           for (String eachtrip : tripsArr) {
                               TripItem tripItem = new TripItem();
                               String[] eachValue = eachtrip.split("\\" + AppUtils.NemtColSep);

                               for (int i = 0; i < eachValue.length; i++) {
                                   String mobility = "";
                                   String mobility_list= null;
                                   // The mobility text comes from field 1: each comma-separated
                                   // entry is cut at its first "|" and the parts are rejoined with
                                   // commas. "WC|2,AMB|1" gives "WC,AMB". It is recomputed for
                                   // every field index with the same result.
                                   String[] items = eachValue[1].split(",");
                                   int size = items.length;
                                   for (int j = 0; j < size; j++) {
                                       String[] no = items[j].split("\\|");
                                       mobility_list = no[0];
                                       mobility += mobility_list + ",";
                                   }

                                   // Only the trailing comma is removed. An empty field 1 yields
                                   // "," of length 1, which is kept as it is.
                                   if (mobility.length() > 1) {
                                       mobility =  mobility.substring(0, mobility.length() - 1);
                                   }
                                   switch (i) {
                                       case 0:
                                           // Field 0 fills both the trip id and the rydelog trip
                                           // id.
                                           tripItem.setTripId(eachValue[i]);
                                           tripItem.setRydelogTripId(eachValue[i]);
                                           break;

                                       case 2:
                                           tripItem.setPuAddress(eachValue[i]);
                                           break;
                                       case 3:
                                           tripItem.setDoAddress(eachValue[i]);
                                           break;
                                       case 4:
                                           tripItem.setTravelDate(eachValue[i]);
                                           break;
                                       case 10:
                                           tripItem.setDisposition(eachValue[i]);
                                           break;
                                       case 9:
                                           tripItem.setTripFare(eachValue[i]);
                                           break;
                                       case 6:
                                           tripItem.setMobilities((eachValue[i]));
                                           break;
                                       case 5:
                                           // Builds the details text from fields 4 and 5, the
                                           // mobility text and AppUtils.rc_null. Fields "D" and
                                           // "E" with mobility "WC" give "D,E|WC|" followed by
                                           // rc_null.
                                           tripItem.setSoDetails(eachValue[4]+","+eachValue[5]+"|"+mobility+"|"+AppUtils.rc_null);
                                           break;

                                   }

                               }

                               // A trip with no id is kept here, and ids starting with an
                               // uppercase "T" are skipped, as in process7GM.
                               if(tripItem.getTripId() == null || !tripItem.getTripId().startsWith("T")){
                                   mTripItems.add(tripItem);
                               }
                           }

                           // Reached only when every record parsed. An exception in this block
                           // skips processData, so the list and no-data views are not updated from
                           // this reply.
                           processData();

                       } catch (Exception e) {
                           e.printStackTrace();
                       }
                   }
               }
            }
        }catch (Exception e){
            e.printStackTrace();

        }
    }

    /**
     * Chooses between the list and the no-data layout from the size of mTripItems. It hides the
     * progress bar again because process7GM's catch path reaches it directly.
     */
    private void processData(){
        mProgressBar.setVisibility(View.GONE);
        if(mTripItems != null && mTripItems.size() > 0){
            rvFutureTrips.setVisibility(View.VISIBLE);
            tvNodataLayout.setVisibility(View.GONE);
            loadData();
        }else{
            tvNodataLayout.setVisibility(View.VISIBLE);
            tv_nodata.setText(mActivity.getString(R.string.no_recurring_data_available));
            rvFutureTrips.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a new adapter over mTripItems on each call and passes this fragment to it. With an
     * empty list no adapter is set, so any adapter already attached stays.
     */
    public void loadData() {
        if(mTripItems != null && mTripItems.size() > 0) {
            mRecurringTripsAdapter = new PastRecurringTripsAdapter(mActivity, mTripItems,this);
            rvFutureTrips.setAdapter(mRecurringTripsAdapter);
        }
    }
}
