/*
 * Shows a list of announcements fetched from a REST endpoint, with pull-to-refresh. onCreateView
 * binds views, sets up the list and, when the network is available, calls requestAnnouncements,
 * which starts an AsyncTask. The task posts an empty form to GetAnnouncements off the UI thread
 * and returns the body text. onPostExecute passes that text to processAnnouncements, which parses
 * JSON into AnnouncementViewModel items and shows either the list or the no-data layout. The
 * destroyed flag is shared between the view lifecycle and that callback.
 */
package com.renrelio.hybrid.bustracking.ui.announcements;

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

import com.renrelio.hybrid.BaseActivity;
import com.renrelio.hybrid.BaseFragment;
import com.renrelio.hybrid.HomeScreen;
import com.renrelio.hybrid.R;
import com.renrelio.hybrid.utils.AppUtils;
import com.renrelio.hybrid.utils.LogHelper;
import com.renrelio.hybrid.utils.PreferencesManager;
import com.renrelio.hybrid.utils.RenreLioLogger;

import java.util.ArrayList;

import okhttp3.FormBody;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnnouncementFragment extends BaseFragment {
    @BindView(R.id.rvAnnouncement)
    RecyclerView rvAnnouncement;

    @BindView(R.id.fragment_index)
    TextView fragmentIndex;

    @BindView(R.id.swiperefresh)
    SwipeRefreshLayout mSwipeRefreshLayout;

    @BindView(R.id.progressBarAn)
    ContentLoadingProgressBar mProgressBar;


    @BindView(R.id.tvNodataLayout)
    ConstraintLayout tvNodataLayout;
    @BindView(R.id.header)
    View header;
    @BindView(R.id.fragment_title)
    TextView tvFragmentTitle;

    private BaseActivity mActivity;
    private AnnouncementsAdapter mAnnouncementsAdapter;
    private PreferencesManager mPreferencesManager;
    private LogHelper mLogHelper;
    /**
     * Rebuilt from scratch on every response, so old entries never carry over to a refresh.
     */
    private ArrayList<AnnouncementViewModel> mAnnouncements;
    public static AnnouncementFragment newInstance(Bundle bundle) {
        AnnouncementFragment newFragment = new AnnouncementFragment();
        newFragment.setArguments(bundle);
        return newFragment;
    }

    /**
     * Reset to false in onCreateView, so a recreated view accepts responses again.
     */
    boolean destroyed = false;

    /**
     * Expects a JSON object with cmd_name, status and a result array whose elements each carry id,
     * date_time, oper_id, announcement, type and color. A missing key throws JSONException, which
     * stops parsing but keeps the entries added so far. Example: three results where the second
     * lacks color give a list showing only the first.
     */
    private void processAnnouncements(String response) {



        if(destroyed) {
            return;
        }

        // Clears both the first-load bar and the pull-to-refresh spinner before parsing, so they
        // stop even when the response is empty or malformed.
        mSwipeRefreshLayout.setRefreshing(false);
        mProgressBar.setVisibility(View.GONE);

        mAnnouncements = new ArrayList<>();
        if (response != null && response.length() > 0) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                // getString throws if cmd_name or status is absent, which ends parsing with an
                // empty list and the no-data layout.
                String stringCmd =jsonObject.getString("cmd_name");
                String statusName = jsonObject.getString("status");
                // Compared case-insensitively with the localized ok string; any other status shows
                // the no-data layout.
                if(statusName.equalsIgnoreCase(getString(R.string.ok))) {
                    JSONArray jsonArray = jsonObject.getJSONArray ("result");
                    int length = jsonArray.length();
                    for (int i = 0; i < length; i++) {
                        JSONObject info  = jsonArray.getJSONObject(i);
                        Integer id = info.getInt("id");
                        String date_time = info.getString("date_time");
                        String oper_id = info.getString("oper_id");
                        String announcement = info.getString("announcement");
                        Integer type = info.getInt("type");
                        String color = info.getString("color");
                        AnnouncementViewModel model;
                        // The model's first parameter is routeId, so the announcement's id is
                        // stored as routeId. Both id and type are turned back into strings.
                        model = new AnnouncementViewModel(String.valueOf(id),
                                date_time,oper_id, announcement, String.valueOf(type), color);
                        mAnnouncements.add(model);

                    }
                }else{
                    rvAnnouncement.setVisibility(View.GONE);
                    tvNodataLayout.setVisibility(View.VISIBLE);
                }

            } catch (JSONException e) {e.printStackTrace();}
        } else {
            rvAnnouncement.setVisibility(View.GONE);
            tvNodataLayout.setVisibility(View.VISIBLE);
        }


        // This final check decides what is visible, overriding the earlier branches. Example:
        // status ok with an empty result array still ends on the no-data layout.
        if (mAnnouncements.size() > 0){
            mAnnouncementsAdapter = new AnnouncementsAdapter(mActivity, mAnnouncements);
            rvAnnouncement.setAdapter(mAnnouncementsAdapter);
            rvAnnouncement.setVisibility(View.VISIBLE);
            tvNodataLayout.setVisibility(View.GONE);
        }else{
            rvAnnouncement.setVisibility(View.GONE);
            tvNodataLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * showIndicator is true only for the first load. Pull-to-refresh passes false because the
     * swipe spinner already shows progress.
     */
    private void requestAnnouncements(boolean showIndicator) {
        try {
            if (HomeScreen.sHomeScreen != null
                    && HomeScreen.sHomeScreen.networkChangeReceiver.isNetworkAvailable(mActivity)){
                if (showIndicator)
                    mProgressBar.setVisibility(View.VISIBLE);
                AppUtils.executeAsyncTask(new GetAnnouncmentAndNotification());
            }else {
                // Offline, both indicators are cleared so a pull-to-refresh spinner does not keep
                // spinning.
                mProgressBar.setVisibility(View.GONE);
                mSwipeRefreshLayout.setRefreshing(false);
            }
        }catch (Exception e){
            e.printStackTrace();
            // Only the progress bar is hidden here; the swipe spinner is left as it was.
            mProgressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.activity_announcements, container, false);

        // Must run before any bound view is used below; it fills the @BindView fields.
        ButterKnife.bind(this, root);
        destroyed = false;

        mPreferencesManager = PreferencesManager.getInstance(mActivity);
        // The hosting activity must be a BaseActivity, otherwise this cast throws
        // ClassCastException.
        mActivity = (BaseActivity) getActivity();
        mLogHelper = LogHelper.getInstance(mActivity);
        header.setVisibility(View.VISIBLE);
        fragmentIndex.setVisibility(View.GONE);
        tvFragmentTitle.setText(R.string.bus_announcements);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);
        rvAnnouncement.setLayoutManager(layoutManager);

        // With no network at creation nothing is requested, and the list stays in its layout
        // default until a pull-to-refresh succeeds.
        if (HomeScreen.sHomeScreen != null) {
            if (HomeScreen.sHomeScreen.networkChangeReceiver.isNetworkAvailable(mActivity)){
                requestAnnouncements(true);
            }
        }


        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // The network check here duplicates the one inside requestAnnouncements;
                        // either one failing clears the spinner.
                        if (HomeScreen.sHomeScreen != null
                                && HomeScreen.sHomeScreen.networkChangeReceiver.isNetworkAvailable(mActivity)){
                            requestAnnouncements(false);
                        }else {
                            mProgressBar.setVisibility(View.GONE);
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                    }
                }
        );



        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Checked by processAnnouncements before any view access.
        destroyed = true;
    }

    /**
     * Runs the announcements request off the UI thread. It always returns a String: empty on any
     * failure, which processAnnouncements treats as no data.
     */
    private class GetAnnouncmentAndNotification extends AsyncTask<String, String, String> {
        GetAnnouncmentAndNotification() {
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * The request line is logged only after getRL returns, so a call that throws leaves no
         * request entry in either log.
         */
        @Override
        protected String doInBackground(String[] params) {
            String requestUrl;

            String clientId = mPreferencesManager.getStringValue(AppUtils.NEMTCLIENTID, "");


            String res_json = "";
            try {
                requestUrl = AppUtils.QMapRestUrl + "GetAnnouncements";
                RequestBody body = new FormBody.Builder().build();
                Response response = AppUtils.getRL(requestUrl, body);
                mLogHelper.Msg("rest request ",requestUrl );
                RenreLioLogger.log(mActivity, "rest request ", requestUrl);
                // The body can be read only once, so the same string is both logged and returned.
                res_json = response.body().string();
                mLogHelper.Msg("rest response", res_json);
                RenreLioLogger.log(mActivity, "rest response ", res_json);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return res_json;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Runs on the UI thread, so processAnnouncements can update views directly.
            processAnnouncements(result);
            // Hides the bar again after processing; processAnnouncements has already hidden it
            // unless it returned early.
            mProgressBar.setVisibility(View.GONE);
        }
    }
}
