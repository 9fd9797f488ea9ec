/*
 * Fetches the signed-in user's past trips from one of two server endpoints, parses the delimited
 * reply into TripItem objects and lists them in a RecyclerView, or shows an empty-state layout
 * when there are none. onCreateView wires the views and, when the network is up and nothing is
 * cached, calls requestTripsData; swipe-to-refresh calls it again without the progress bar. Each
 * background task hands its reply back on the main thread to process7GM or processCPTrips, and
 * both of these end in processData and loadData. A second path starts at the public
 * formateMultiModalData: it parses an itinerary and its booked legs, reverse-geocodes the stops,
 * and loadItineraryData then draws every leg into a closable overlay. The viewDestroyed flag and
 * the static sDailyTrips follow the view's lifetime so that late work can tell whether the views
 * still exist.
 */
package com.renrelio.hybrid.pasttrips;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.renrelio.hybrid.Api.GetMultiplePlaceAddressDetails;
import com.renrelio.hybrid.Api.WebApiLookup;
import com.renrelio.hybrid.BaseActivity;
import com.renrelio.hybrid.BaseFragment;
import com.renrelio.hybrid.HomeScreen;
import com.renrelio.hybrid.R;
import com.renrelio.hybrid.bookride.objects.MultiModalItem;
import com.renrelio.hybrid.bookride.objects.MultiModalItemList;
import com.renrelio.hybrid.customwidgets.ProgressDialog;
import com.renrelio.hybrid.futuretrips.objects.TripItem;
import com.renrelio.hybrid.heartbeat.PlaceAddress;
import com.renrelio.hybrid.utils.AppUtils;
import com.renrelio.hybrid.utils.LogHelper;
import com.renrelio.hybrid.utils.PreferencesManager;
import com.renrelio.hybrid.utils.RenreLioLogger;

import java.util.ArrayList;

import okhttp3.FormBody;
import okhttp3.Response;

/**
 * Shows the past trips list.
 */
public class PastDailyTrips extends BaseFragment {
    /**
     * Set false when the view is built and true in onDestroyView; the itinerary methods check it
     * first and return, so late geocoding or itinerary input does not touch views that have been
     * torn down.
     */
    boolean viewDestroyed = false;
    /**
     * Parsed trips. Because the fragment instance can outlive its view, onCreateView reuses a
     * non-empty list here instead of asking the server again; both parsers clear or replace it
     * before they fill it.
     */
    private ArrayList<TripItem> mTripItems = new ArrayList<>();
    private LogHelper mLogHelper;
    /**
     * Empty-state layout, always toggled opposite rvFutureTrips: visible when the list is empty,
     * when the server reports no data, or when the trip endpoint reports the resource "nok"
     * status.
     */
    @BindView(R.id.tvNodataLayout)
    ConstraintLayout tvNodataLayout;
    private WebApiLookup mWebApiLookup;
    private Bundle args;
    /**
     * Rebuilt on every loadData call over the current mTripItems.
     */
    private PastDailyTripsAdapter mDailyTripsAdapter;
    /**
     * Made visible only by a request with showProgress true; every response, empty or failed,
     * hides it again.
     */
    @BindView(R.id.progressBar)
    ContentLoadingProgressBar mProgressBar;
    /**
     * Itinerary overlay: hidden when the view is created, shown at the end of loadItineraryData,
     * hidden again by ivClose.
     */
    @BindView(R.id.rl_itinerary_parent)
    RelativeLayout rlItineraryParent;
    /**
     * Cleared and refilled with one inflated row per itinerary leg each time loadItineraryData
     * runs.
     */
    @BindView(R.id.llItineraryData)
    LinearLayout llItineraryData;
    /**
     * Single progress dialog reference; every step of the itinerary path dismisses any dialog
     * still showing before it opens a new one, so at most one stays on screen.
     */
    public ProgressDialog progressd;
    /**
     * Parsed from the itinerary JSON in formateMultiModalData. The geocoder callback writes
     * addresses into its legs by position, and loadItineraryData reads it to draw the rows.
     */
    private MultiModalItemList mMultiModalItemList;
    /**
     * Booked legs parsed from the records that follow the itinerary JSON; loadItineraryData
     * matches them to legs through their multileg booked index.
     */
    private ArrayList<TripItem> itineraryTripItems;
    @BindView(R.id.ivClose)
    ImageView ivClose;
    /**
     * Source of the user id, client type, endpoint base URLs, tenant values and default language
     * used below.
     */
    private PreferencesManager mPreferencesManager;
    @BindView(R.id.rvFutureTrips)
    RecyclerView rvFutureTrips;
    @BindView(R.id.swiperefresh)
    SwipeRefreshLayout mSwipeRefreshLayout;
    @BindView(R.id.fragment_title)
    TextView tvFragmentTitle;
    /**
     * Always shows the fixed text "1/2" on this screen.
     */
    @BindView(R.id.fragment_index)
    TextView tvFragmentIndex;
    /**
     * Hosting activity cast to BaseActivity; used as the Context for preferences, dialogs,
     * logging, geocoding and inflation.
     */
    private BaseActivity mActivity;
    /**
     * Static handle to the instance whose view is alive; set in onCreateView and cleared in
     * onDestroyView, so it is null whenever no view exists.
     */
    public static PastDailyTrips sDailyTrips;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_future_trips, null);
        // Must run before any @BindView field is read; every view access below relies on this
        // binding.
        ButterKnife.bind(this, rootView);
        mActivity = (BaseActivity) getActivity();
        mPreferencesManager = PreferencesManager.getInstance(mActivity);
        mWebApiLookup = WebApiLookup.getInstance();
        // Registers this fragment as the callback on the shared WebApiLookup singleton.
        mWebApiLookup.setWebApiCallback(this);
        mLogHelper = LogHelper.getInstance(mActivity);
        setRequireActionBar(true);
        viewDestroyed = false;
        sDailyTrips = this;
        tvFragmentTitle.setText(R.string.trips_title_past);
        tvFragmentIndex.setText("1/2");
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(mActivity);
        rvFutureTrips.setLayoutManager(mLayoutManager);
        // A manual refresh passes showProgress false, so the swipe spinner is the only loading
        // cue; when offline, or when HomeScreen has no live instance, both indicators stop at once
        // and no request is made.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                HomeScreen homeScreen = HomeScreen.sHomeScreen;
                if (homeScreen != null && homeScreen.networkChangeReceiver.isNetworkAvailable(mActivity)) {
                    requestTripsData(false);
                } else {
                    mProgressBar.setVisibility(View.GONE);
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }
        });
        // Initial load. A non-empty list kept from an earlier view is rebound with no server call;
        // otherwise a fresh request runs with the progress bar. With no network, or with no
        // HomeScreen instance, nothing is requested and the list stays as laid out until the user
        // refreshes.
        HomeScreen homeScreen = HomeScreen.sHomeScreen;
        if (homeScreen != null && homeScreen.networkChangeReceiver.isNetworkAvailable(mActivity)) {
            if (mTripItems != null && mTripItems.size() > 0) {
                loadData();
            } else {
                mTripItems = new ArrayList<>();
                requestTripsData(true);
            }
        }
        // The itinerary overlay starts hidden; only loadItineraryData opens it.
        rlItineraryParent.setVisibility(View.GONE);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rlItineraryParent.setVisibility(View.GONE);

            }
        });
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the static handle and raising the flag lets outside callers and pending
        // callbacks see that the views are gone.
        sDailyTrips = null;
        viewDestroyed = true;
    }

    /**
     * Standard factory; the bundle is kept through setArguments so it survives fragment
     * recreation.
     */
    public static PastDailyTrips newInstance(Bundle args) {
        PastDailyTrips trips = new PastDailyTrips();
        trips.setArguments(args);
        return trips;
    }

    /**
     * Requests the trips list from the server.
     */
    public void requestTripsData(boolean showProgress) {
        // The network check is repeated here because this method is public and may be called from
        // other places than the refresh listener. The payload joins the stored user id and the
        // literals "QR" and "PST" with AppUtils.char14. For example, user id "u1" gives "u1" +
        // char14 + "QR" + char14 + "PST". A missing user id gives an empty first field.
        HomeScreen homeScreen = HomeScreen.sHomeScreen;
        if (homeScreen != null && homeScreen.networkChangeReceiver.isNetworkAvailable(mActivity)) {
            String payload = mPreferencesManager.getStringValue(AppUtils.USERID, "") + AppUtils.char14
                    + "QR" + AppUtils.char14
                    + "PST";
            if (showProgress) {
                mProgressBar.setVisibility(View.VISIBLE);
            }
            // The stored client type picks the endpoint. "PT1", in any letter case, goes to
            // GetCP_Trips, which takes no payload. Any other value, including an empty one, goes
            // to GetDailyTrips with the payload above.
            String clientType = mPreferencesManager.getStringValue(AppUtils.ClientType, "");
            if (clientType.length() > 0 && clientType.equalsIgnoreCase("PT1")) {
                AppUtils.executeAsyncTask(new GetCP_Trips());
            } else {
                AppUtils.executeAsyncTask(new GetDailyTrips(), payload);
            }

        } else {
            // Offline or no HomeScreen: stop both indicators so the refresh spinner does not hang.
            mProgressBar.setVisibility(View.GONE);
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Parses the 7GM response into trip items.
     */
    private void process7GM(String value) {
        // When the reply contains "~", only the text between the first and second "~" is parsed
        // and the rest is dropped. For example, "A~B~C" becomes "B". A reply with no "~" is parsed
        // whole.
        String[] temp = value.split("~");
        if (temp.length > 1)
            value = temp[1];
        // Indicators stop before parsing, so they are cleared whatever the outcome.
        mSwipeRefreshLayout.setRefreshing(false);
        mProgressBar.setVisibility(View.GONE);
        // An empty reply, which is what GetDailyTrips returns on a null response or an exception,
        // leaves the list and all views unchanged.
        if (value != null && value.length() > 0) {
            // The old results are cleared so that a refresh replaces them instead of appending to
            // them.
            if (mTripItems != null && mTripItems.size() > 0) {
                mTripItems.clear();
            }
            // For the no-data marker, the list has already been cleared above and only the empty
            // state is shown; the adapter is not rebuilt.
            if (value != null && !value.equalsIgnoreCase("NO_DATA_FOUND")) {
                try {
                    // Records are separated by AppUtils.char15 and fields by AppUtils.char14. A
                    // field's position alone picks the setter, positions without a case are
                    // skipped, and a record with fewer fields leaves the later properties unset.
                    String[] splitedArray = value.split(AppUtils.char15);
                    for (int i = 0; i < splitedArray.length; i++) {
                        TripItem obj = new TripItem();
                        String[] splitData = splitedArray[i].split(AppUtils.char14);
                        for (int j = 0; j < splitData.length; j++) {
                            switch (j) {
                                case 0:
                                    obj.setTravelDate(splitData[j]);
                                    break;
                                case 1:
                                    obj.setPuTime(splitData[j]);
                                    break;
                                case 2:
                                    obj.setPuAddress(splitData[j]);
                                    break;
                                case 3:
                                    obj.setDoAddress(splitData[j]);
                                    break;
                                case 5:
                                    obj.setTripFare(splitData[j]);
                                    break;
                                case 8:
                                    obj.setProviderName(splitData[j]);
                                    break;
                                case 9:
                                    obj.setPaymentFlag(splitData[j]);
                                    break;
                                case 10:
                                    obj.setEstOperId(splitData[j]);
                                    break;
                                case 11:
                                    obj.setOperId(splitData[j]);
                                    break;
                                case 12:
                                    obj.setCollectedFare(splitData[j]);
                                    break;
                                case 13:
                                    obj.setTripId(splitData[j]);
                                    break;
                                case 14:
                                    obj.setDriverId(splitData[j]);
                                    break;
                                case 15:
                                    obj.setOperOnlinePayment(splitData[j]);
                                    break;
                                case 17:
                                    obj.setDisposition(splitData[j]);
                                    break;
                                case 20:
                                    obj.setNotes(splitData[j]);
                                    break;
                                case 21:
                                    obj.setCommunity(splitData[j]);
                                    break;
                                case 22:
                                    obj.setDoTime(splitData[j]);
                                    break;
                                case 24:
                                    obj.setMobilities(splitData[j]);
                                    break;
                                case 25:
                                    obj.setSoDetails(splitData[j]);
                                    break;
                                case 29:
                                    obj.setTripType(splitData[j]);
                                    break;
                                case 30:
                                    obj.setPayUpFront(splitData[j]);
                                    break;
                                case 31:
                                    obj.setOperatorPhone(splitData[j]);
                                    break;
                                case 32:
                                    obj.setPuLatLng(splitData[j]);
                                    break;
                                case 33:
                                    obj.setDoLatLng(splitData[j]);
                                    break;
                                case 34:
                                    obj.setDriverSupplierId(splitData[j]);
                                    break;
                                // Position 35, when not empty, replaces the provider name taken
                                // from position 8. For example, "Acme" at 8 and "" at 35 keeps
                                // "Acme".
                                case 35:
                                    if (splitData[j] != null && splitData[j].length() > 0)
                                        obj.setProviderName(splitData[j]);
                                    break;
                                case 40:
                                    obj.setRating(splitData[j]);
                                    break;
                                case 41:
                                    obj.setRideStatus(splitData[j]);
                                    break;
                                case 42:
                                    obj.setLyftTrackingUrl(splitData[j]);
                                    break;
                                // Both trip counts get a " Trips" suffix; for example, "12"
                                // becomes "12 Trips".
                                case 43:
                                    obj.setVendorTakenTrips(splitData[j] + " Trips");
                                    break;
                                case 44:
                                    obj.setDriverTakenTrips(splitData[j] + " Trips");
                                    break;
                                case 46:
                                    obj.setGroupId(splitData[j]);
                                    break;
                                case 47:
                                    obj.setIsTicket(splitData[j]);
                                    break;
                                // Position 48 replaces the notes from position 20, but only when
                                // the default language preference equals "ES" in any letter case.
                                case 48:
                                    if (mPreferencesManager.getStringValue(AppUtils.APPDEFAULTLANGUAGE, "").equalsIgnoreCase("ES")) {
                                        obj.setNotes(splitData[j]);
                                    }
                                    break;
                            }
                        }
                        double amount = 0;
                        if (obj.getCollectedFare() != null) {
                            // A collected fare that is not a number throws NumberFormatException.
                            // That ends the loop at this record, and the catch below still shows
                            // the records added before it.
                            amount = Double.parseDouble(obj.getCollectedFare());
                        }
                        String pay_on_board = "";
                        if (obj.getOperId() != null && obj.getOperId() != AppUtils.rc_null && obj.getDisposition().equalsIgnoreCase("t")) {
                            if (obj.getPayUpFront().equalsIgnoreCase("y") && (!obj.getOperOnlinePayment().equalsIgnoreCase("y") || !obj.getCollectedFare().equalsIgnoreCase("0")) && (!obj.getOperOnlinePayment().equalsIgnoreCase("y") || !(Double.parseDouble(obj.getCollectedFare()) > 0))) {
                                pay_on_board = getString(R.string.txt_Pay_on_Board);
                            }
                            if (obj.getPayUpFront().equalsIgnoreCase("n")) {
                                pay_on_board = getString(R.string.txt_Pay_on_Board);
                            }
                        }
                        if (obj.getRideStatus() != null && obj.getRideStatus().length() > 0) {
                            String[] statusData = obj.getRideStatus().split("\\|");
                            if (statusData.length > 1 && (statusData[0].equalsIgnoreCase(AppUtils.rc_null) || !statusData[1].equalsIgnoreCase(AppUtils.rc_null))) {
                                statusData[1].equalsIgnoreCase(AppUtils.rc_null);
                            }
                        }

                        // Trips whose id starts with "R" are left out of the list. A record with
                        // fewer than 14 fields has no trip id, and the resulting exception is
                        // handled by the catch below.
                        if (obj.getTripId().startsWith("R") == false)
                            mTripItems.add(obj);
                    }

                    processData();
                } catch (Exception e) {
                    e.printStackTrace();
                    // On any parse failure, whatever was collected up to that point is still
                    // displayed.
                    processData();
                }
            } else {
                tvNodataLayout.setVisibility(View.VISIBLE);
                rvFutureTrips.setVisibility(View.GONE);
                // no data found
            }
        }
    }

    /**
     * Parses the CP trips response.
     */

    private void processCPTrips(String value) {
        // The whole body sits in a catch-all, so an unexpected failure only prints a stack trace;
        // the indicators are stopped on the first lines.
        try {
            mSwipeRefreshLayout.setRefreshing(false);
            mProgressBar.setVisibility(View.GONE);
            // Replies without AppUtils.NemtColSep, including the empty string GetCP_Trips returns
            // on failure, fall through to the else branch, which shows the empty state with a new
            // empty list.
            if (value.length() > 0 && value.contains(AppUtils.NemtColSep)) {
                // split takes a regex, so the separator gets a backslash in front to make a single
                // special character match literally.
                String[] splitValue = value.split("\\" + AppUtils.NemtColSep);
                // A first column equal to the "nok" string resource means there are no trips; the
                // list is hidden and not cleared.
                if (splitValue[0].equalsIgnoreCase(getString(R.string.nok))) {
                    rvFutureTrips.setVisibility(View.GONE);
                    tvNodataLayout.setVisibility(View.VISIBLE);

                } else {
                    try {
                        if (mTripItems != null && mTripItems.size() > 0) {
                            mTripItems.clear();
                        }
                        // Here every "~"-separated part is a trip record, unlike process7GM, which
                        // keeps only the second part. Inside a record, columns are split on
                        // NemtColSep again.
                        String[] array = value.split("~");
                        for (String data : array) {
                            TripItem obj = new TripItem();
                            splitValue = data.split("\\" + AppUtils.NemtColSep);

                            // This column layout differs from the other endpoint's. Column 1 is
                            // the drop-off time and column 15 the pickup time. Columns 11 and 16
                            // both set the operator id, so when column 16 is present its value
                            // wins.
                            for (int i = 0; i < splitValue.length; i++) {
                                switch (i) {
                                    case 0:
                                        obj.setTravelDate(splitValue[i]);
                                        break;
                                    case 1:
                                        obj.setDoTime(splitValue[i]);
                                        break;
                                    case 5:
                                        obj.setPuAddress(splitValue[i]);
                                        break;
                                    case 6:
                                        obj.setDoAddress(splitValue[i]);
                                        break;
                                    case 7:
                                        obj.setTripId(splitValue[i]);
                                        break;
                                    case 8:
                                        obj.setRydelogTripId(splitValue[i]);
                                        break;
                                    case 9:
                                        obj.setNotes(splitValue[i]);
                                        break;
                                    case 10:
                                        obj.setMobilities(splitValue[i]);
                                        break;
                                    case 11:
                                        obj.setOperId(splitValue[i]);
                                        break;
                                    case 12:
                                        obj.setCollectedFare(splitValue[i]);
                                        break;
                                    case 14:
                                        obj.setDisposition(splitValue[i]);
                                        break;
                                    case 15:
                                        obj.setPuTime(splitValue[i]);
                                        break;
                                    case 16:
                                        obj.setOperId(splitValue[i]);
                                        break;
                                    case 17:
                                        obj.setOperatorPhone(splitValue[i]);
                                        break;
                                    case 20:
                                        obj.setPuLatLng(splitValue[i]);
                                        break;
                                    case 21:
                                        obj.setDoLatLng(splitValue[i]);
                                        break;
                                    case 22:
                                        obj.setServiceId(splitValue[i]);
                                        break;
                                    case 23:
                                        obj.setDriverId(splitValue[i]);
                                        break;
                                    case 24:
                                        // Surrounding whitespace is trimmed only from the driver
                                        // name.
                                        obj.setDriverName(splitValue[i].trim());
                                        break;
                                    case 25:
                                        obj.setDriverSupplierId(splitValue[i]);
                                        break;
                                    case 26:
                                        obj.setComplaintId(splitValue[i]);
                                        break;
                                    case 27:
                                        obj.setComplaintStatus(splitValue[i]);
                                        break;
                                }
                            }
                            // Unlike process7GM, records with no trip id are kept here; only ids
                            // that start with "R" are skipped.
                            if (obj.getTripId() == null || !obj.getTripId().startsWith("R")) {
                                AppUtils.isTripPastDatedNew(obj.getTravelDate());

                                mTripItems.add(obj);
                            }

                        }

                        processData();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // A new empty list, not a cleared one, is installed before processData shows the
                // empty state.
                mTripItems = new ArrayList<>();
                processData();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Display trips list.
     */
    private void processData() {
        // Ends both parsers: a non-empty list shows the RecyclerView and rebinds the adapter,
        // while an empty or null list shows the empty-state layout.
        mProgressBar.setVisibility(View.GONE);
        if (mTripItems != null && mTripItems.size() > 0) {
            rvFutureTrips.setVisibility(View.VISIBLE);
            tvNodataLayout.setVisibility(View.GONE);
            loadData();
        } else {
            tvNodataLayout.setVisibility(View.VISIBLE);
            rvFutureTrips.setVisibility(View.GONE);
        }
    }

    /**
     * Reverse geocoding.
     */
    private void reverseGeoCodeLatLng(ArrayList<PlaceAddress> placeAddresses) {
        // Skips geocoding once the view is gone, because the callback would write into views that
        // no longer exist.
        if (viewDestroyed) {
            return;
        }
        // The callback writes the i-th pickup and the i-th drop-off result into itinerary leg i,
        // so the results must come back in leg order. Legs past the end of a shorter result list
        // keep the names from the JSON. More results than legs throw, and the catch still draws
        // the itinerary.
        GetMultiplePlaceAddressDetails geocoderTask = new GetMultiplePlaceAddressDetails(mActivity, new GetMultiplePlaceAddressDetails.onResponse() {
            @Override
            public void addressFetched(ArrayList<PlaceAddress> tempFromAddress, ArrayList<PlaceAddress> tempToAddress) {
                try {
                    for (int i = 0; i < tempFromAddress.size(); i++) {
                        PlaceAddress tempAddress = tempFromAddress.get(i);
                        mMultiModalItemList.getMultiModalItem().get(i).setApustopname(tempAddress.getAddressName());
                        mMultiModalItemList.getMultiModalItem().get(i).setApustopcity(tempAddress.getCity());
                        mMultiModalItemList.getMultiModalItem().get(i).setApustopstate(tempAddress.getState());
                        mMultiModalItemList.getMultiModalItem().get(i).setApustopzip(tempAddress.getZipcode());
                        mMultiModalItemList.getMultiModalItem().get(i).setApustopcounty(tempAddress.getCounty());

                    }
                    for (int i = 0; i < tempToAddress.size(); i++) {
                        PlaceAddress tempAddress = tempToAddress.get(i);
                        mMultiModalItemList.getMultiModalItem().get(i).setAdostopname(tempAddress.getAddressName());
                        mMultiModalItemList.getMultiModalItem().get(i).setAdostopcity(tempAddress.getCity());
                        mMultiModalItemList.getMultiModalItem().get(i).setAdostopstate(tempAddress.getState());
                        mMultiModalItemList.getMultiModalItem().get(i).setAdostopzip(tempAddress.getZipcode());
                        mMultiModalItemList.getMultiModalItem().get(i).setAdostopcounty(tempAddress.getCounty());
                    }
                    // The current dialog is replaced before loadItineraryData runs; that method
                    // replaces it again and dismisses it when it finishes.
                    if (progressd != null && progressd.isShowing()) {
                        progressd.dismiss();
                    }
                    progressd = ProgressDialog.show(mActivity, "", "");
                    loadItineraryData();

                } catch (Exception ee) {
                    ee.printStackTrace();
                    // Even after a failed address merge, the itinerary is still drawn with
                    // whatever addresses were set.
                    loadItineraryData();
                }
            }
        });
        // The list alternates pickup and drop-off per leg, as built in formateMultiModalData. For
        // example, two legs give [pu0, do0, pu1, do1]. It is copied into an array to match the
        // task's varargs parameter.
        PlaceAddress fromAddress[] = new PlaceAddress[placeAddresses.size()];
        for (int i = 0; i < placeAddresses.size(); i++) {
            fromAddress[i] = placeAddresses.get(i);
        }
        HomeScreen homeScreen = HomeScreen.sHomeScreen;
        // The geocoder runs only when HomeScreen reports a network; otherwise the addresses and
        // the itinerary are left as they are.
        if (homeScreen != null && homeScreen.networkChangeReceiver.isNetworkAvailable(mActivity))
            AppUtils.executeAsyncTask(geocoderTask, fromAddress);
    }

    /**
     * Format multi modal data
     */
    public void formateMultiModalData(String data) {
        // Does nothing after the view is destroyed, since every step below touches views or
        // dialogs.
        if (viewDestroyed) {
            return;
        }
        try {
            // The first char15 record is the itinerary as JSON, and each later record is a
            // char14-delimited booked trip. For example, json + char15 + r1 + char15 + r2 yields
            // the itinerary plus two candidate booked legs.
            String[] tempArray = data.split(AppUtils.char15);
            if (tempArray.length > 0) {
                // When the JSON record is empty or equals AppUtils.rc_null, an "itinerary not
                // available" alert is shown and nothing else happens.
                if (tempArray[0].length() > 0 && !tempArray[0].equalsIgnoreCase(AppUtils.rc_null))
                    mMultiModalItemList = new Gson().fromJson(tempArray[0], MultiModalItemList.class);
                else {
                    AppUtils.showAlertDialog(mActivity, getString(R.string.txt_itinerary_not_available));
                    return;
                }
            }

            itineraryTripItems = new ArrayList<>();
            // Only records with at least 22 fields are kept. Fields 2, 5, 16, 20 and 21 give the
            // provider, fare, disposition, base64 image and the leg index that links the record to
            // a leg.
            for (int i = 1; i < tempArray.length; i++) {
                TripItem tripItem = new TripItem();
                String[] temp1 = tempArray[i].split(AppUtils.char14);
                if (temp1.length > 21) {
                    tripItem.setProviderName(temp1[2]);
                    tripItem.setTripFare(temp1[5]);
                    tripItem.setProviderImage(temp1[20]);
                    tripItem.setMultilegBookedIndex(temp1[21]);
                    tripItem.setDisposition(temp1[16]);
                    itineraryTripItems.add(tripItem);
                }
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            return;
        }
        // Two PlaceAddress entries are built per leg, pickup then drop-off, with the numeric
        // coordinates turned into text by String.valueOf before geocoding.
        try {
            if (progressd != null && progressd.isShowing()) {
                progressd.dismiss();
            }
            progressd = ProgressDialog.show(mActivity, "", "");
            ArrayList<PlaceAddress> placeAddresses = new ArrayList<>();
            for (int i = 0; i < mMultiModalItemList.getMultiModalItem().size(); i++) {
                MultiModalItem item = mMultiModalItemList.getMultiModalItem().get(i);
                PlaceAddress placeAddress = new PlaceAddress();
                placeAddress.setLat(String.valueOf(item.getPustoplat()));
                placeAddress.setLng(String.valueOf(item.getPustoplong()));
                placeAddress.setAddressLocation(item.getPustopname());
                placeAddresses.add(placeAddress);
                placeAddress = new PlaceAddress();
                placeAddress.setLat(String.valueOf(item.getDostoplat()));
                placeAddress.setLng(String.valueOf(item.getDostoplong()));
                placeAddress.setAddressLocation(item.getDostopname());
                placeAddresses.add(placeAddress);
            }
            reverseGeoCodeLatLng(placeAddresses);
        } catch (Exception ee) {
            // Any failure while collecting stops, such as a null leg list, skips the itinerary and
            // rebinds the trip list instead.
            loadData();
        }

    }

    /**
     * Load itinerary data into the itinerary layout.
     */
    private void loadItineraryData() {
        // Returns early after the view is destroyed, because every step below inflates into or
        // changes views.
        if (viewDestroyed) {
            return;
        }
        if (progressd != null && progressd.isShowing()) {
            progressd.dismiss();
        }
        progressd = ProgressDialog.show(mActivity, "", "");
        try {
            // Rows from an earlier itinerary are removed before this itinerary's legs are added.
            llItineraryData.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // These static AppUtils values are reset to rc_null, and the loop then sets them from
            // the first suitable leg, so another itinerary cannot leave its values behind.
            AppUtils.mSegmentName = AppUtils.rc_null;
            AppUtils.mServiceId = AppUtils.rc_null;
            AppUtils.isOneLegSelected = false;
            ImageView imageView;
            for (int i = 0; i < mMultiModalItemList.getMultiModalItem().size(); i++) {
                MultiModalItem items = mMultiModalItemList.getMultiModalItem().get(i);
                final View itemLayout = inflater.inflate(R.layout.layout_multimodal_item_new, null);
                TextView puAddress, doAddress, puTime, doTime, transportModeTime;
                puTime = (TextView) itemLayout.findViewById(R.id.tvPuTime);
                imageView = (ImageView) itemLayout.findViewById(R.id.ivTransportMode);
                doTime = (TextView) itemLayout.findViewById(R.id.tvDoTime);
                puAddress = (TextView) itemLayout.findViewById(R.id.tvPuAddress);
                transportModeTime = (TextView) itemLayout.findViewById(R.id.tvTransportModeTime);
                doAddress = (TextView) itemLayout.findViewById(R.id.tvDoAddress);
                Button button = (Button) itemLayout.findViewById(R.id.btBookRidePass);
                ImageView option_edit = (ImageView) itemLayout.findViewById(R.id.btn_edit);
                ImageView option_remove = (ImageView) itemLayout.findViewById(R.id.btn_remove);
                ImageView imageServiceIcon = (ImageView) itemLayout.findViewById(R.id.serviceIcon);
                TextView tvSelectedSupplierName = (TextView) itemLayout.findViewById(R.id.tvSelectedSupplierName);
                TextView tvAfterTransportModeTime = (TextView) itemLayout.findViewById(R.id.tvAfterTransportModeTime);
                LinearLayout llBeforeSelection = (LinearLayout) itemLayout.findViewById(R.id.llBeforeSelecttion);
                LinearLayout llAfterSelection = (LinearLayout) itemLayout.findViewById(R.id.llAfterSelecttion);
                puTime.setText((items.getBoxdisptime()));

                option_remove.setVisibility(View.GONE);

                // The travel time is turned into a minutes string, which is parsed as an int to
                // work out the drop-off time from the display time. The result is also stored on
                // the leg through setLegDoTime. A non-numeric minute string throws into the outer
                // catch, which ends the loop with the earlier rows already added.
                String trasportModetime = AppUtils.getTravelTimeInMinute(items.getTraveltime());
                String doTimeStr = AppUtils.getDoTime(items.getBoxdisptime(), Integer.parseInt(trasportModetime));
                doTime.setText(doTimeStr);
                mMultiModalItemList.getMultiModalItem().get(i).setLegDoTime(doTimeStr);
                puAddress.setText(items.getPustopname());
                // First booked trip for this leg, if any
                TripItem tripItem = null;
                // The leg's position is compared as text with each booked record's index; for
                // example, leg 0 matches "0", and the first match wins.
                for (int j = 0; j < itineraryTripItems.size(); j++) {
                    TripItem candidate = itineraryTripItems.get(j);
                    if (candidate.getMultilegBookedIndex().equalsIgnoreCase(String.valueOf(i))) {
                        tripItem = candidate;
                        break;
                    }
                }
                // For car or taxi, a booked leg whose disposition is "T" shows the after-selection
                // panel with the provider name, "$" + fare and the decoded image, or a gallery
                // placeholder when decoding yields no bitmap. Otherwise the before-selection panel
                // shows, with the edit and remove icons hidden and the book button invisible.
                if (items.getTransport().equalsIgnoreCase("car") || items.getTransport().equalsIgnoreCase("Taxi")) {
                    imageView.setImageResource(R.drawable.multimodal_taxi);
                    if (tripItem != null && tripItem.getDisposition().equalsIgnoreCase("T")) {
                        llBeforeSelection.setVisibility(View.GONE);
                        llAfterSelection.setVisibility(View.VISIBLE);
                        tvSelectedSupplierName.setText(tripItem.getProviderName());
                        tvAfterTransportModeTime.setText("$" + tripItem.getTripFare());
                        String imageStr = tripItem.getProviderImage();
                        if (imageStr != null && imageStr.compareTo("") != 0 && !imageStr.equalsIgnoreCase(AppUtils.rc_null)) {
                            Bitmap bitmap = AppUtils.decodeBase64(imageStr);
                            if (bitmap != null)
                                imageServiceIcon.setImageBitmap(bitmap);
                            else
                                imageServiceIcon.setImageResource(android.R.drawable.ic_menu_gallery);
                        }
                    } else {
                        option_edit.setVisibility(View.GONE);
                        option_remove.setVisibility(View.GONE);
                        imageView.setVisibility(View.VISIBLE);
                        button.setVisibility(View.INVISIBLE);
                        llBeforeSelection.setVisibility(View.VISIBLE);
                        llAfterSelection.setVisibility(View.GONE);
                    }
                } else if (items.getTransport().equalsIgnoreCase("bus")) {
                    imageView.setImageResource(R.drawable.multimodal_bus);
                    if (tripItem != null && tripItem.getDisposition().equalsIgnoreCase("T")) {
                        llBeforeSelection.setVisibility(View.GONE);
                        llAfterSelection.setVisibility(View.VISIBLE);
                        tvSelectedSupplierName.setText(getString(R.string.txt_full_day_pass));
                        tvAfterTransportModeTime.setText("$" + tripItem.getTripFare());
                        String imageStr = tripItem.getProviderImage();
                        if (imageStr != null && imageStr.compareTo("") != 0 && !imageStr.equalsIgnoreCase(AppUtils.rc_null)) {
                            Bitmap bitmap = AppUtils.decodeBase64(imageStr);
                            if (bitmap != null)
                                imageServiceIcon.setImageBitmap(bitmap);
                            else
                                imageServiceIcon.setImageResource(android.R.drawable.ic_menu_gallery);
                        }
                    } else {
                        option_edit.setVisibility(View.GONE);
                        option_remove.setVisibility(View.GONE);
                        imageView.setVisibility(View.VISIBLE);
                        button.setVisibility(View.INVISIBLE);
                        llBeforeSelection.setVisibility(View.VISIBLE);
                        llAfterSelection.setVisibility(View.GONE);
                    }
                } else if (items.getTransport().equalsIgnoreCase("plane")) {
                    imageView.setImageResource(R.drawable.img_multimodal_plane);
                    button.setVisibility(View.INVISIBLE);

                } else if (items.getTransport().equalsIgnoreCase("train")) {
                    imageView.setImageResource(R.drawable.multimodal_train);
                    button.setVisibility(View.INVISIBLE);
                } else if (items.getTransport().equalsIgnoreCase("walk")) {
                    imageView.setImageResource(R.drawable.multimodal_walk);
                    if (tripItem != null && tripItem.getDisposition().equalsIgnoreCase("T")) {
                        imageView.setImageResource(R.drawable.multimodal_taxi);
                        llBeforeSelection.setVisibility(View.GONE);
                        llAfterSelection.setVisibility(View.VISIBLE);
                        tvSelectedSupplierName.setText(tripItem.getProviderName());
                        tvAfterTransportModeTime.setText("$" + tripItem.getTripFare());
                        String imageStr = tripItem.getProviderImage();
                        if (imageStr != null && imageStr.compareTo("") != 0 && !imageStr.equalsIgnoreCase(AppUtils.rc_null)) {
                            Bitmap bitmap = AppUtils.decodeBase64(imageStr);
                            if (bitmap != null)
                                imageServiceIcon.setImageBitmap(bitmap);
                            else
                                imageServiceIcon.setImageResource(android.R.drawable.ic_menu_gallery);
                        }
                    } else {
                        option_edit.setVisibility(View.GONE);
                        option_remove.setVisibility(View.GONE);
                        imageView.setVisibility(View.VISIBLE);
                        button.setVisibility(View.INVISIBLE);
                        llBeforeSelection.setVisibility(View.VISIBLE);
                        llAfterSelection.setVisibility(View.GONE);
                    }
                } else if (items.getTransport().equalsIgnoreCase("Subway")) {
                    imageView.setImageResource(R.drawable.multimodal_train);
                    button.setVisibility(View.INVISIBLE);
                } else {
                    // Any other mode shows the bus icon when its name contains "Circulator" or
                    // "circulator", and the taxi icon otherwise.
                    if (items.getTransport().contains("Circulator") || items.getTransport().contains("circulator")) {
                        imageView.setImageResource(R.drawable.multimodal_bus);
                    } else {
                        imageView.setImageResource(R.drawable.multimodal_taxi);
                    }
                    button.setVisibility(View.INVISIBLE);
                }
                try {
                    // Travel of 60 minutes or more is turned into hours-and-minutes text, and
                    // shorter travel shows the raw minutes. When the selected-service name fare is
                    // non-empty, the label reads "$" plus the selected service fare. Otherwise it
                    // shows the localized bus or walk name, or the raw mode name, followed by a
                    // blank line. For example, a 45-minute bus leg with no selection reads bus
                    // string + "\n\n45 min".
                    if (Integer.parseInt(trasportModetime) >= 60) {
                        String remaining = AppUtils.convertMinutesToHoursAndMinutes(trasportModetime);
                        if (items.getSelectedServiceNameFare() != null && items.getSelectedServiceNameFare().length() > 0) {
                            String name = "$" + items.getSelectedServiceFare();
                            transportModeTime.setText(name + "\n" + remaining + " min");
                        } else {
                            String transport = items.getTransport();
                            if (transport.equalsIgnoreCase("bus")) {
                                transport = getString(R.string.txt_bus);
                            } else if (transport.equalsIgnoreCase("walk")) {
                                transport = getString(R.string.txt_walk);
                            }
                            transportModeTime.setText(transport + "\n" + "\n" + remaining + " min");
                        }
                    } else {
                        if (items.getSelectedServiceNameFare() != null && items.getSelectedServiceNameFare().length() > 0) {
                            String name = "$" + items.getSelectedServiceFare();
                            transportModeTime.setText(name + "\n" + trasportModetime + " min");
                        } else {
                            String transport = items.getTransport();
                            if (transport.equalsIgnoreCase("bus")) {
                                transport = getString(R.string.txt_bus);
                            } else if (transport.equalsIgnoreCase("walk")) {
                                transport = getString(R.string.txt_walk);
                            }
                            transportModeTime.setText(transport + "\n" + "\n" + trasportModetime + " min");
                        }
                    }

                } catch (Exception ee) {
                    // A failure while building this label only leaves the label unset; the row is
                    // still added.
                    ee.printStackTrace();
                }
                doAddress.setText((items.getDostopname()));
                // The shared segment name takes the pickup county of the first leg whose county is
                // non-empty and not rc_null; later legs do not overwrite it.
                String countyName = items.getPustopcounty();
                if (countyName != null && countyName.length() > 0 && !countyName.equalsIgnoreCase(AppUtils.rc_null)) {
                    if (AppUtils.mSegmentName.equalsIgnoreCase(AppUtils.rc_null)) {
                        AppUtils.mSegmentName = countyName;
                    }
                }
                // In the same way, the shared service id takes the drop-off city of the first leg
                // that passes the same test.
                String _serviceId = items.getDostopcity();
                if (_serviceId != null && _serviceId.length() > 0 && !_serviceId.equalsIgnoreCase(AppUtils.rc_null)) {
                    if (AppUtils.mServiceId.equalsIgnoreCase(AppUtils.rc_null)) {
                        AppUtils.mServiceId = _serviceId;
                    }
                }
                // runOnUiThread runs the action at once when it is called on the main thread, so
                // the rows are added in leg order.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        llItineraryData.addView(itemLayout);
                    }
                });

            }
        } catch (Exception ee) {
            // On failure the dialog is closed, and the overlay below still opens with the rows
            // added so far.
            ee.printStackTrace();
            if (progressd != null && progressd.isShowing()) {
                progressd.dismiss();
            }
        }
        // The overlay is opened after the loop whether or not it finished, and any remaining
        // dialog is dismissed.
        rlItineraryParent.setVisibility(View.VISIBLE);
        if (progressd != null && progressd.isShowing()) {
            progressd.dismiss();
        }
    }

    /**
     * Sets the trips adapter.
     */
    public void loadData() {
        // Does nothing for an empty list. Otherwise a new adapter is built over mTripItems, with
        // this fragment as its third argument, and attached to the RecyclerView.
        if (mTripItems != null && mTripItems.size() > 0) {
            mDailyTripsAdapter = new PastDailyTripsAdapter(mActivity, mTripItems, this);
            rvFutureTrips.setAdapter(mDailyTripsAdapter);
        }
    }

    /**
     * Background request for the default endpoint. doInBackground posts the payload as form field
     * "data" to the stored base URL + "7GM" and returns the body text. onPostExecute runs on the
     * main thread and passes that text to process7GM.
     */
    private class GetDailyTrips extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            String resultValue = "";
            String sendString = "";
            // Needs exactly the payload given by requestTripsData; calling execute with no
            // arguments would fail on this index.
            sendString = params[0];
            try {
                String url = mPreferencesManager.getStringValue(AppUtils.resturi_QTIP, "") + "7GM";
                FormBody formBody = new FormBody.Builder()
                        .add("data", sendString)
                        .build();
                Response response = AppUtils.post(url, formBody);
                RenreLioLogger.log(mActivity, "rest request ", url + " :: " + sendString);
                // A null response or any exception leaves the result as "", which process7GM
                // ignores.
                if (response != null) {
                    resultValue = response.body().string();
                }
                mLogHelper.Msg("FutureTrips", resultValue);
                RenreLioLogger.log(mActivity, "rest response ", resultValue);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return resultValue;
        }

        @Override
        protected void onPostExecute(final String result) {
            super.onPostExecute(result);
            // Parsing and view updates happen here on the main thread, not in doInBackground.
            process7GM(result);
        }

    }

    /**
     * Background request for the "PT1" client type. It builds a URL with the stored tenant URL and
     * id, and a nemtparam made of the client id and the client type joined by NemtColSep. It then
     * posts an empty form through rydeLogPost and hands the body text to processCPTrips.
     */
    private class GetCP_Trips extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            String clientid = mPreferencesManager.getStringValue(AppUtils.NEMTCLIENTID, "");
            String clientType = mPreferencesManager.getStringValue(AppUtils.ClientType, "");
            String resultValue = "";

            try {
                String url = mPreferencesManager.getStringValue(AppUtils.CP_Site_TenantUrl, "") + "NEMT?cmd=getcpclientarchtrips&userid=hbss-cc&tenantid=" + mPreferencesManager.getStringValue(AppUtils.CP_Site_TenantId, "") + "&nemtparam=" + clientid + AppUtils.NemtColSep + clientType;
                FormBody formBody = new FormBody.Builder()
                        .build();
                Response response = AppUtils.rydeLogPost(url, formBody);
                mLogHelper.Msg("rest request ", url);
                RenreLioLogger.log(mActivity, "rest request ", url);
                // A null response or an I/O failure is caught and leaves the result as "", which
                // processCPTrips shows as an empty list.
                resultValue = response.body().string();
                mLogHelper.Msg("rest response", resultValue);
                RenreLioLogger.log(mActivity, "rest request ", resultValue);
            } catch (Exception e) {
                e.printStackTrace();

            }
            return resultValue;
        }

        @Override
        protected void onPostExecute(final String result) {
            super.onPostExecute(result);

            // Runs on the main thread, so processCPTrips can update the views directly.
            processCPTrips(result);

        }
    }

}
