/*
 * Shows the signed-in user's recurring trips in a list that can be pulled to refresh, or a no-data
 * panel when there are none. requestTripsData reads the stored tenant type and starts one of two
 * background tasks, each posting to its own server endpoint. When the reply arrives, the task's
 * onPostExecute runs on the main thread and passes it to process7GM or processCPTrips. Each of
 * these clears and refills the shared mTripItems list, then calls processData, which picks between
 * the list and the no-data panel and has loadData attach a new adapter. The static sRecurringTrips
 * and the isFragmentDestoyed flag follow the view lifecycle: set in onCreateView and reset in
 * onDestroyView.
 */
package com.renrelio.hybrid.futuretrips;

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

public class RecurringTrips extends BaseFragment {

    private BaseActivity mActivity;
    /**
     * Holds the instance whose view currently exists; it is set in onCreateView and set back to
     * null in onDestroyView.
     */
    public static RecurringTrips sRecurringTrips;
    private LogHelper mLogHelper;
    private WebApiLookup mWebApiLookup;

    private PreferencesManager mPreferencesManager;
    /**
     * Both parsers clear and refill this same list, and loadData hands this same reference to the
     * adapter.
     */
    private ArrayList<TripItem> mTripItems = new ArrayList<>();
    private RecurringTripsAdapter mRecurringTripsAdapter;
    /**
     * Set true in onDestroyView so that process7GM can return early when its background reply
     * arrives after the views are gone.
     */
    public boolean isFragmentDestoyed = false;

    @BindView(R.id.progressBar)
    ContentLoadingProgressBar mProgressBar;

    @BindView(R.id.swiperefresh)
    SwipeRefreshLayout mSwipeRefreshLayout;

    @BindView(R.id.rvFutureTrips)
    RecyclerView rvFutureTrips;

    @BindView(R.id.fragment_index)
    TextView tvFragmentIndex;

    @BindView(R.id.fragment_title)
    TextView tvFragmentTitle;

    @BindView(R.id.tvNodataLayout)
    ConstraintLayout tvNodataLayout;

    @BindView(R.id.tv_nodata)
    TextView tv_nodata;

    public static RecurringTrips newInstance(Bundle extras) {
        RecurringTrips fragment = new RecurringTrips();
        fragment.setArguments(extras);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_future_trips, null);
        // Binding must happen before any of the @BindView fields above are read, which the rest of
        // this method does.
        ButterKnife.bind(this, rootView);

        mActivity = (BaseActivity) getActivity();
        mPreferencesManager = PreferencesManager.getInstance(mActivity);
        mWebApiLookup = WebApiLookup.getInstance();
        // Registers this fragment as the callback on the instance returned by
        // WebApiLookup.getInstance().
        mWebApiLookup.setWebApiCallback(this);
        setRequireActionBar(true);
        mLogHelper = LogHelper.getInstance(mActivity);
        sRecurringTrips = this;
        isFragmentDestoyed = false;
        tvFragmentTitle.setText(R.string.future_trips);
        // The page indicator is fixed text rather than a value computed from any count.
        tvFragmentIndex.setText("1/2");

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mActivity);
        rvFutureTrips.setLayoutManager(linearLayoutManager);

        // A pull to refresh reloads without the progress bar, because the swipe spinner already
        // shows activity. When offline, both indicators are stopped so the spinner does not keep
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

        // When the view is rebuilt while the fragment still holds trips, they are shown again
        // without a network call. Otherwise a fetch starts with the progress bar. Offline, nothing
        // is requested and the list keeps whatever it held.
        if (HomeScreen.sHomeScreen != null && HomeScreen.sHomeScreen.networkChangeReceiver.isNetworkAvailable(mActivity)) {
            if (mTripItems != null && mTripItems.size() > 0) {
                loadData();
            } else {
                mTripItems = new ArrayList<>();

                requestTripsData(true);
            }
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        sRecurringTrips = null;
        isFragmentDestoyed = true;
    }


    /**
     * Parses the reply of the "7GM" request, e.g. "X~rows": the text after the first "~" holds the
     * rows. A reply with no "~" gives empty data, so only the indicators are hidden and the list
     * and views stay as they were.
     */
    private void process7GM(String records) {
        if (isFragmentDestoyed)
            return;

        // The indicators are hidden before any check so they stop even when the reply is empty or
        // the "NO_DATA_FOUND" marker.
        mSwipeRefreshLayout.setRefreshing(false);
        mProgressBar.setVisibility(View.GONE);

        String tripsData;
        // records is never null when it comes from GetRecurringTrips, because that task starts its
        // result as an empty string.
        String[] aRecord = records.split("~");
        if (aRecord.length > 1) {
            tripsData = aRecord[1];
        } else {
            tripsData = "";
        }

        if (tripsData != null && tripsData.length() > 0) {
            // The list is cleared only for a non-empty reply, so a reply carrying no data leaves
            // the earlier trips on screen.
            if (mTripItems != null && mTripItems.size() > 0)
                mTripItems.clear();

            // The marker reply shows the no-data panel; the list has already been emptied above.
            if (tripsData != null && !tripsData.equalsIgnoreCase("NO_DATA_FOUND")) {
                try {
                    // Rows are split on AppUtils.char15 and columns on AppUtils.char14; each row
                    // yields one TripItem.
                    String[] recArray = tripsData.split(AppUtils.char15);

                    String recRow = "";
                    String recCol = "";
                    for (int r = 0; r < recArray.length; r++) {
                        TripItem tripRecord = new TripItem();

                        recRow = recArray[r];
                        String[] colArray = recRow.split(AppUtils.char14);

                        for (int c = 0; c < colArray.length; c++) {
                            recCol = colArray[c];

                            // Columns are mapped by fixed position; any index without a case (4,
                            // 6, 7, 14 and others) is ignored, and a short row simply leaves later
                            // fields unset.
                            switch (c) {
                                case 0:
                                    tripRecord.setTravelDate(recCol);  //0 - Traveldate
                                    break;
                                case 1:
                                    tripRecord.setPuTime(recCol);  //1 - time
                                    break;
                                case 2:
                                    tripRecord.setPuAddress(recCol);// 2 - PU Address
                                    break;
                                case 3:
                                    tripRecord.setDoAddress(recCol);// 3 - DO Address
                                    break;
                                // Column 5 fills the trip fare, while column 12 fills the
                                // collected fare separately.
                                case 5:
                                    tripRecord.setTripFare(recCol);// 5 - Trip Fare
                                    break;
                                case 8:
                                    tripRecord.setProviderName(recCol); //8 - Provider Name
                                    break;
                                case 9:
                                    tripRecord.setPaymentFlag(recCol); //9 - Payment Flag
                                    break;
                                case 10:
                                    tripRecord.setEstOperId(recCol); //10 - estoper id
                                    break;
                                case 11:
                                    tripRecord.setOperId(recCol);// 11 - Operator ID
                                    break;
                                case 12:
                                    tripRecord.setCollectedFare(recCol);// 12 - Collected Fare
                                    break;
                                case 13:
                                    tripRecord.setTripId(recCol);// 13 - Trip ID
                                    break;
                                case 15:
                                    tripRecord.setOperOnlinePayment(recCol);// if this is Y then it is online payment
                                    break;
                                case 17:
                                    tripRecord.setDisposition(recCol);
                                    break;
                                case 20:
                                    tripRecord.setNotes(recCol); //Notes
                                    break;
                                case 21:
                                    tripRecord.setCommunity(recCol); //Community
                                    break;
                                case 22:
                                    tripRecord.setDoTime(recCol); // Drop-off time
                                    break;
                                case 25:
                                    tripRecord.setSoDetails(recCol);
                                    break;
                                case 29:
                                    tripRecord.setTripType(recCol); //29 - Trip Type
                                    break;
                                case 30:
                                    tripRecord.setPayUpFront(recCol); //30 - Pay Up Front
                                    break;
                                case 31:
                                    tripRecord.setOperatorPhone(recCol); //Operator Phone
                                    break;
                                // Column 35 replaces the provider name from column 8 only when it
                                // is non-empty, so an empty column 35 keeps the column 8 value.
                                case 35:
                                    if (recCol != null && recCol.length() > 0)
                                        tripRecord.setProviderName(recCol); //Service provider name
                                    break;
                                case 40:
                                    tripRecord.setRating(recCol); //rating
                                    break;
                                case 41:
                                    tripRecord.setRideStatus(recCol); //ride status
                                    break;
                                case 42:
                                    tripRecord.setLyftTrackingUrl(recCol); //lyft tracking url
                                    break;
                                // The count is stored as display text, e.g. "12" becomes "12
                                // Trips"; an empty column gives " Trips".
                                case 43:
                                    String vndrTKs = recCol + " Trips";
                                    tripRecord.setVendorTakenTrips(vndrTKs);
                                    break;
                                case 44:
                                    String driverTKs = recCol + " Trips";
                                    tripRecord.setDriverTakenTrips(driverTKs);
                                    break;
                            }
                        }

                        // Only rows with at least 30 columns can reach the add below; a row with
                        // 29 columns is dropped entirely.
                        if (colArray.length >= 30) {
                            if (tripRecord.getCollectedFare() != null) {
                                try {
                                    Double fare = Double.parseDouble(tripRecord.getCollectedFare());
                                    String strfare = "N";
                                    if (fare > 0.0) {
                                        strfare = "Y";
                                    }
                                } catch (NumberFormatException nfe) {
                                    nfe.printStackTrace();
                                }
                            }

                            if (tripRecord.getOperId() != null && tripRecord.getOperId() != AppUtils.rc_null && tripRecord.getDisposition().equalsIgnoreCase("t")) {
                                if (tripRecord.getPayUpFront().equalsIgnoreCase("y") && ((!tripRecord.getOperOnlinePayment().equalsIgnoreCase("y")) || (!tripRecord.getCollectedFare().equalsIgnoreCase("0")))
                                        && ((!tripRecord.getOperOnlinePayment().equalsIgnoreCase("y")) || !(Double.parseDouble(tripRecord.getCollectedFare()) > 0.0))) {
                                    getString(R.string.txt_Pay_on_Board);
                                }
                                if (tripRecord.getPayUpFront().equalsIgnoreCase("n")) {
                                    getString(R.string.txt_Pay_on_Board);
                                }
                            }

                            String[] arrRideStatus = null;
                            if (tripRecord.getRideStatus() != null && tripRecord.getRideStatus().length() > 0) {
                                arrRideStatus = tripRecord.getRideStatus().split("\\|");
                                if (arrRideStatus.length > 1 && (arrRideStatus[0].equalsIgnoreCase(AppUtils.rc_null) || !arrRideStatus[1].equalsIgnoreCase(AppUtils.rc_null))) {
                                    arrRideStatus[1].equalsIgnoreCase(AppUtils.rc_null);
                                }
                            }

                            // Trips whose ID starts with "T" are excluded from the list; every
                            // other qualifying row is added.
                            if (tripRecord.getTripId() != null && tripRecord.getTripId().startsWith("T")) {
                                continue;
                            } else {
                                mTripItems.add(tripRecord);
                            }
                        }
                    }
                    processData();
                } catch (Exception excp) {
                    excp.printStackTrace();
                    processData();
                }
            } else {
                tvNodataLayout.setVisibility(View.VISIBLE);
                tv_nodata.setText(mActivity.getString(R.string.no_recurring_data_available));
                rvFutureTrips.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Parses the reply of the tenant endpoint: records are separated by "~" and fields by
     * AppUtils.NemtColSep, which is escaped with a backslash because String.split takes a regular
     * expression.
     */
    private void processCPTrips(String response) {
        try {
            mSwipeRefreshLayout.setRefreshing(false);
            mProgressBar.setVisibility(View.GONE);
            // An empty reply, or one without the separator, only hides the indicators; the list
            // and views keep their previous state.
            if (response.length() > 0 && response.contains(AppUtils.NemtColSep)) {
                String[] arrStatusValues = response.split("\\" + AppUtils.NemtColSep);
                // A first field equal to the "nok" string shows the no-data panel without clearing
                // the list.
                if (arrStatusValues[0].equalsIgnoreCase(getString(R.string.nok))) {
                    rvFutureTrips.setVisibility(View.GONE);
                    tvNodataLayout.setVisibility(View.VISIBLE);
                } else {
                    try {
                        if (mTripItems != null && mTripItems.size() > 0)
                            mTripItems.clear();

                        // The whole reply is split into records here, including the part whose
                        // status field was checked above.
                        String[] aRecParts = response.split("~");
                        for (int r = 0; r < aRecParts.length; r++) {
                            TripItem tripRecord = new TripItem();

                            String recRow = (aRecParts[r]);
                            String[] colArray = recRow.split("\\" + AppUtils.NemtColSep);
                            for (int c = 0; c < colArray.length; c++) {
                                // Column 1 holds comma-separated entries, and only the part before
                                // "|" in each is kept, e.g. "A|x,B|y" gives "A,B". A record with
                                // fewer than two columns throws here, which ends parsing before
                                // processData is called.
                                String[] arrMobilities = colArray[1].split(",");
                                String strMobilities = "";
                                for (String mobility : arrMobilities) {
                                    String[] arrMedicaidMobility = mobility.split("\\|");
                                    strMobilities += arrMedicaidMobility[0] + ",";
                                }
                                // Drops the trailing comma added by the loop; a lone "," (one
                                // entry with an empty first part) is left as is.
                                if (strMobilities.length() > 1)
                                    strMobilities = strMobilities.substring(0, strMobilities.length() - 1);
                                switch (c) {
                                    case 0:
                                        // The same first column serves as both the trip ID and the
                                        // rydelog trip ID.
                                        tripRecord.setTripId(colArray[c]);
                                        tripRecord.setRydelogTripId(colArray[c]);
                                        break;
                                    case 2:
                                        tripRecord.setPuAddress(colArray[c]);
                                        break;
                                    case 3:
                                        tripRecord.setDoAddress(colArray[c]);
                                        break;

                                    case 4:
                                        tripRecord.setTravelDate(colArray[c]);
                                        break;

                                    case 5:
                                        // Combines the travel date column, column 5 and the
                                        // mobilities into "col4,col5|mobilities|" followed by
                                        // AppUtils.rc_null.
                                        tripRecord.setSoDetails(colArray[4] + "," + colArray[5] + "|" + strMobilities + "|" + AppUtils.rc_null);
                                        break;

                                    case 6:
                                        tripRecord.setMobilities(colArray[c]);
                                        break;

                                    case 9:
                                        tripRecord.setTripFare(colArray[c]);
                                        break;

                                    case 10:
                                        tripRecord.setDisposition(colArray[c]);
                                        break;
                                }
                            }

                            // As in process7GM, trips whose ID starts with "T" are skipped.
                            if (tripRecord.getTripId() != null && tripRecord.getTripId().startsWith("T")) {
                                continue;
                            } else {
                                mTripItems.add(tripRecord);
                            }
                        }
                        processData();
                    } catch (Exception excp) {
                        excp.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Chooses between the list and the no-data panel from the list size alone; an empty list also
     * sets the no-data text.
     */
    private void processData() {
        mProgressBar.setVisibility(View.GONE);
        if (mTripItems != null && mTripItems.size() > 0) {
            rvFutureTrips.setVisibility(View.VISIBLE);
            tvNodataLayout.setVisibility(View.GONE);
            loadData();
        } else {
            tvNodataLayout.setVisibility(View.VISIBLE);
            tv_nodata.setText(mActivity.getString(R.string.no_recurring_data_available));
            rvFutureTrips.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a new adapter over mTripItems on every call instead of updating the current one; an
     * empty list leaves the existing adapter in place.
     */
    public void loadData() {
        if (mTripItems != null && mTripItems.size() > 0) {
            mRecurringTripsAdapter = new RecurringTripsAdapter(mActivity, mTripItems, this);
            rvFutureTrips.setAdapter(mRecurringTripsAdapter);
        }
    }

    /**
     * Starts the background fetch for the current tenant type. bShowProgress is true only for the
     * first load, since a swipe refresh has its own spinner.
     */
    public void requestTripsData(boolean bShowProgress) {
        if (HomeScreen.sHomeScreen != null && HomeScreen.sHomeScreen.networkChangeReceiver.isNetworkAvailable(mActivity)) {
            String userId = mPreferencesManager.getStringValue(AppUtils.USERID, "");
            // The request text is the stored user ID, "QR" and "ALL" joined by AppUtils.char14,
            // and only the non-"PT1" request uses it.
            String strTripReqParams = userId + AppUtils.char14 + "QR" + AppUtils.char14 + "ALL";

            if (bShowProgress)
                mProgressBar.setVisibility(View.VISIBLE);

            String tenantType = mPreferencesManager.getStringValue(AppUtils.ClientType, "");
            // A stored client type of "PT1" (ignoring case) uses the tenant endpoint task, which
            // takes no arguments. Any other value, including an empty one, uses the "7GM" request.
            if (tenantType.length() > 0 && (tenantType.equalsIgnoreCase("PT1"))) {
                GetCP_R_Trips getCPR = new GetCP_R_Trips();
                AppUtils.executeAsyncTask(getCPR);
            } else {
                GetRecurringTrips getRecurringTrips = new GetRecurringTrips();
                AppUtils.executeAsyncTask(getRecurringTrips, new String[]{strTripReqParams});
            }
        } else {
            // Offline, no request starts and both indicators are stopped so neither stays visible.
            mProgressBar.setVisibility(View.GONE);
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Posts the request text as the form field "data" to the stored base URL plus "7GM" and
     * returns the body as text. Any failure, or a null response, leaves the result as "", which
     * process7GM treats as no data.
     */
    private class GetRecurringTrips extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... args) {
            String response = "";
            String data = args[0];
            try {
                String resturi_QTIP = mPreferencesManager.getStringValue(AppUtils.resturi_QTIP, "");
                String url = resturi_QTIP + "7GM";

                FormBody formBody = new FormBody.Builder().add("data", data).build();
                RenreLioLogger.log(mActivity, "rest request ", url + " :: " + data);
                Response resp = AppUtils.post(url, formBody);
                if (resp != null) {
                    response = resp.body().string();
                }
                // The reply is logged through both helpers before it is returned, including when
                // it is empty.
                mLogHelper.Msg("Recurring Trips", response);
                RenreLioLogger.log(mActivity, "rest response ", response);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return response;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            // onPostExecute runs on the main thread, so process7GM can change views directly.
            process7GM(response);
        }
    }

    /**
     * Requests trip information from the stored tenant site using the stored medicaid value and
     * client type. Any exception leaves the result as "", which processCPTrips handles by only
     * hiding the indicators.
     */
    private class GetCP_R_Trips extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... args) {
            String strResp = "";

            String medicaid = mPreferencesManager.getStringValue(AppUtils.MEDICAID, "");
            String strTenantType = mPreferencesManager.getStringValue(AppUtils.ClientType, "");
            try {
                String resturi_CP_Site = mPreferencesManager.getStringValue(AppUtils.CP_Site_TenantUrl, "");

                // The query puts the stored tenant ID in the URL and joins medicaid and the client
                // type with AppUtils.NemtColSep in the nemtparam value; the POST body is an empty
                // form.
                String resturi_NEMIT_GetSOInfo = resturi_CP_Site + "NEMT?cmd=getsoinfobymmis&userid=example-user" +
                        "&tenantid=" + mPreferencesManager.getStringValue(AppUtils.CP_Site_TenantId, "") +
                        "&nemtparam=" + medicaid + AppUtils.NemtColSep + strTenantType;
                FormBody formBody = new FormBody.Builder().build();
                Response responseNEMT = AppUtils.rydeLogPost(resturi_NEMIT_GetSOInfo, formBody);
                mLogHelper.Msg("rest request ", resturi_NEMIT_GetSOInfo);
                RenreLioLogger.log(mActivity, "rest request ", resturi_NEMIT_GetSOInfo);

                // A null response from rydeLogPost throws here and is caught below, so the result
                // stays "".
                String response = responseNEMT.body().string();
                strResp = response;
                mLogHelper.Msg("rest response", strResp);
                RenreLioLogger.log(mActivity, "rest request ", strResp);
            } catch (Exception excp) {
                excp.printStackTrace();
            }

            return strResp;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);

            // processCPTrips runs on the main thread and does not check isFragmentDestoyed before
            // touching the views.
            processCPTrips(response);
        }
    }
}
