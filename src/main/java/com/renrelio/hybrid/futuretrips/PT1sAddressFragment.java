/*
 * Shows a refreshable list of address records for the client id stored in preferences.
 * onCreateView binds the views, wires the swipe listener and, when a network is available, starts
 * GetPT1_Addresses. Its background step posts to the tenant's NEMT endpoint and hands the raw text
 * to processPT1 on the UI thread. processPT1 splits it into '~'-separated records, builds
 * PTOneAddressItem objects and switches between the list and the no-data layout. The viewDestroyed
 * flag lets a result that arrives after the view is gone be dropped.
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
import com.renrelio.hybrid.bookride.objects.PTOneAddressItem;
import com.renrelio.hybrid.utils.AppUtils;
import com.renrelio.hybrid.utils.LogHelper;
import com.renrelio.hybrid.utils.PreferencesManager;
import com.renrelio.hybrid.utils.RenreLioLogger;

import java.util.ArrayList;

import okhttp3.FormBody;
import okhttp3.RequestBody;

public class PT1sAddressFragment extends BaseFragment{
    public static int REQUEST_CODE = 301;
    @BindView(R.id.header)
    View header;
    @BindView(R.id.rvFutureTrips)
    RecyclerView rvPT1Address;
    @BindView(R.id.fragment_title)
    TextView tvFragmentTitle;
    @BindView(R.id.fragment_index)
    TextView fragmentIndex;
    @BindView(R.id.swiperefresh)
    SwipeRefreshLayout mSwipeRefreshLayout;
    @BindView(R.id.progressBar)
    ContentLoadingProgressBar mProgressBar;
    @BindView(R.id.tvNodataLayout)
    ConstraintLayout tvNodataLayout;
    private BaseActivity mActivity;
    private PreferencesManager mPreferencesManager;
    private PT1AddressAdapter mPT1AddressAdapter;
    private WebApiLookup mWebApiLookup;
    private LogHelper mLogHelper;

    /**
     * Holds the parsed records shown by the adapter; each parse replaces it with a new list, and a
     * new adapter is created for it rather than notifying the old one.
     */
    private ArrayList<PTOneAddressItem> aPTOneAddressItem;

    public static PT1sAddressFragment newInstance(Bundle bundle) {
        PT1sAddressFragment fragment = new PT1sAddressFragment();

        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * Runs on the UI thread with the raw response. A null or empty response, or text without
     * NemtColSep, only stops the loading indicators and leaves the list as it was.
     */
    private void processPT1(String response) {

	    // The task can finish after onDestroyView, when the bound views may already have been
	    // cleared, so touching them then would fail.
	    if (viewDestroyed) {
	        return;
        }

        mSwipeRefreshLayout.setRefreshing(false);
        mProgressBar.setVisibility(View.GONE);

        if (response != null && response.length() > 0) {
            if (response.contains(AppUtils.NemtColSep)){

                // The separator is escaped because split takes a regular expression. Only the
                // first column is checked: a leading value equal to the nok string means the
                // server has no records.
                String[] columns = response.split("\\" + AppUtils.NemtColSep);
                String result = columns[0];
                if (result.equalsIgnoreCase(getString(R.string.nok))) {
                    aPTOneAddressItem = new ArrayList<>();
                    rvPT1Address.setVisibility(View.GONE);
                    tvNodataLayout.setVisibility(View.VISIBLE);
                } else {

                    aPTOneAddressItem = new ArrayList<>();

                    // Records are separated by '~', their columns by NemtColSep
                    String[] aTrips = response.split("~");

                    for (int i = 0; i < aTrips.length; i++) {
                        String condition = aTrips[i];
                        if (condition.length() > 0 && condition.contains(AppUtils.NemtColSep)) {
                            // Each record must have at least 61 columns (indexes 0 to 60). A
                            // shorter record is skipped.
                            columns = aTrips[i].split("\\" + AppUtils.NemtColSep);
                            if (columns.length <= 60) {
                                continue;
                            }

                            // Only these columns are read: for example, a 61-column record gives
                            // the client id from column 0, the PT1 number from 39, the facility
                            // from 51, and all three addresses from 60.
                            PTOneAddressItem item = new PTOneAddressItem();
                            item.setClientId(columns[0]);
                            item.setStart_Date(columns[1]);
                            item.setEnd_Date(columns[2]);
                            item.setFrequency(columns[3]);
                            item.setPeriodUnit(columns[5]);
                            item.setTripTaken(columns[11]);

                            item.setPt1Number(columns[39]);
                            item.setFacilityName(columns[51]);
                            item.setDestinationAddress(columns[60]);
                            item.setHomeAddress(columns[60]);
                            item.setAltAddress(columns[60]);

                            aPTOneAddressItem.add(item);
                        }
                    }

                }
                // Both branches reach this check. A nok reply, or records that all fail the column
                // check, leave the list empty and show the no-data layout.
                if (aPTOneAddressItem != null && aPTOneAddressItem.size() > 0) {
                    mPT1AddressAdapter = new PT1AddressAdapter(mActivity, aPTOneAddressItem);
                    rvPT1Address.setAdapter(mPT1AddressAdapter);
                    rvPT1Address.setVisibility(View.VISIBLE);
                    tvNodataLayout.setVisibility(View.GONE);
                }else{
                    rvPT1Address.setVisibility(View.GONE);
                    tvNodataLayout.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Starts the fetch only when HomeScreen's static instance exists and reports a network.
     * Otherwise it stops both loading indicators so the swipe spinner does not keep spinning.
     */
    private void requestPT1Data(boolean isShowHUD) {

	    HomeScreen sHomeScreen = HomeScreen.sHomeScreen;
        if (sHomeScreen != null && sHomeScreen.networkChangeReceiver.isNetworkAvailable(mActivity)) {
            AppUtils.executeAsyncTask(new GetPT1_Addresses());
        } else {
            mProgressBar.setVisibility(View.GONE);
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Set to false on each onCreateView and to true in onDestroyView; processPT1 reads it before
     * touching any view.
     */
    boolean viewDestroyed = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ptonesaddresses, container, false);
        mWebApiLookup = WebApiLookup.getInstance();
        mWebApiLookup.setWebApiCallback(PT1sAddressFragment.this);
        // Fills the @BindView fields through the generated binding, so every view access below
        // must come after this call.
        ButterKnife.bind(this, view);

        // The host is cast to BaseActivity, so attaching this fragment to any other activity
        // throws a ClassCastException here.
        mActivity = (BaseActivity) getActivity();
        mPreferencesManager = PreferencesManager.getInstance(mActivity);
        mWebApiLookup = WebApiLookup.getInstance();
        mWebApiLookup.setWebApiCallback(PT1sAddressFragment.this);

        mLogHelper = LogHelper.getInstance(mActivity);

        setRequireActionBar(true);

        viewDestroyed = false;

        header.setVisibility(View.VISIBLE);
        fragmentIndex.setVisibility(View.GONE);
        tvFragmentTitle.setText(R.string.ptoneaddress);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(mActivity);
        rvPT1Address.setLayoutManager(mLayoutManager);
        // Starts empty until the first response has been parsed.
        aPTOneAddressItem = new ArrayList<>();
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Repeats the same network check that requestPT1Data makes, so the refresh spinner
                // is also stopped when no network is available.
                HomeScreen sHomeScreen = HomeScreen.sHomeScreen;
                if (sHomeScreen != null && sHomeScreen.networkChangeReceiver.isNetworkAvailable(mActivity)) {
                    requestPT1Data(false);
                } else {
                    mProgressBar.setVisibility(View.GONE);
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }
        });
	    // The first load starts only when a network is available. Without one, no request is made
	    // here and the views keep their layout defaults.
	    HomeScreen sHomeScreen = HomeScreen.sHomeScreen;
        if (sHomeScreen != null && sHomeScreen.networkChangeReceiver.isNetworkAvailable(mActivity)) {
            requestPT1Data(true);
        }

        return view;
    }

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		viewDestroyed = true;
	}

	/**
	 * Performs the request off the UI thread and returns the body text. If anything throws, it
	 * returns an empty string, so processPT1 then only stops the spinners.
	 */
	private class GetPT1_Addresses extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... arg0) {

            String result = "";
            // The client id is read from the value saved under NEMTCLIENTID. An empty default
            // still sends the request, just with an empty nemtparam.
            String MemberId = mPreferencesManager.getStringValue(AppUtils.NEMTCLIENTID, "");
            try {

                // The query string carries the command, a fixed user id, the tenant id and the
                // client id. The stored tenant URL is the prefix, with NEMT appended directly
                // after it.
                String post_api_link =mPreferencesManager.getStringValue(AppUtils.CP_Site_TenantUrl, "")+"NEMT?cmd="
                        +"getauthtripinfo&userid="+"demo-partner" +"&tenantid="
                        + mPreferencesManager.getStringValue(AppUtils.CP_Site_TenantId, "") + "&nemtparam="+MemberId;

                // All parameters travel in the query string, so the POST body is an empty form.
                RequestBody formBuilder = new FormBody.Builder()
                        .build();


                okhttp3.Response response = AppUtils.rydeLogPost(post_api_link,formBuilder);
                mLogHelper.Msg("rest request ", post_api_link);
                RenreLioLogger.log(mActivity, "rest request ", post_api_link);

                // A failed call, a null body or an I/O error while reading lands in the catch,
                // leaving result as the empty string.
                result = response.body().string();
                mLogHelper.Msg("rest response", result);
                RenreLioLogger.log(mActivity, "rest request ", result);

            } catch (Exception e) {
                e.printStackTrace();
            }

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // onPostExecute runs on the UI thread, which lets processPT1 update the views
            // directly.
            processPT1(result);

        }
    }

}
