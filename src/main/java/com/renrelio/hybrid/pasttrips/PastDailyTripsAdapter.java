/*
 * Shows past trips in a RecyclerView, one row per TripItem, using the future_trip_item layout. The
 * adapter keeps its own copy of the trip list, which updateList replaces. It reads the client type
 * once, when built, and that value decides time formatting, the cancelled and complaint styling,
 * and the itinerary button. Tapping a row opens the pasttripdetail fragment for that trip. The
 * itinerary button either does the same or runs getItinerary for grouped trips. getItinerary posts
 * the group id, hands the reply to the owning PastDailyTrips fragment and uses that fragment's
 * progress dialog.
 */
package com.renrelio.hybrid.pasttrips;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.renrelio.hybrid.BaseActivity;
import com.renrelio.hybrid.HomeScreen;
import com.renrelio.hybrid.R;
import com.renrelio.hybrid.customwidgets.ProgressDialog;
import com.renrelio.hybrid.futuretrips.objects.TripItem;
import com.renrelio.hybrid.utils.AppUtils;
import com.renrelio.hybrid.utils.LogHelper;
import com.renrelio.hybrid.utils.PreferencesManager;

import java.util.ArrayList;

import okhttp3.FormBody;
import okhttp3.Response;

public class PastDailyTripsAdapter extends RecyclerView.Adapter<PastDailyTripsAdapter.ViewHolder> {

    private BaseActivity mActivity;
    private LayoutInflater mInflater;
    private ArrayList<TripItem> mTripArraylist;
    private PreferencesManager mPreferencesManager;
    private LogHelper mLogHelper;
    /**
     * mTime is scratch space shared by every holder; it only carries a time between lines of one
     * setData call on the UI thread.
     */
    private String aClientType, mTime;
    private PastDailyTrips mPastDailyTripsFragment;

    public PastDailyTripsAdapter(BaseActivity home, ArrayList<TripItem> data, PastDailyTrips aPastDailyTripsFragment) {
        this.mActivity = home;
        mTripArraylist = new ArrayList<>();
        // Copying means later changes to the caller's list do not change the rows until updateList
        // is called.
        mTripArraylist.addAll(data);
        mInflater = home.getLayoutInflater();
        mPreferencesManager = PreferencesManager.getInstance(mActivity);
        mLogHelper = LogHelper.getInstance(mActivity);
        mPastDailyTripsFragment = aPastDailyTripsFragment;
        // Read only here, so a client type changed in preferences later does not reach this
        // adapter.
        aClientType = mPreferencesManager.getStringValue(AppUtils.ClientType, "");
    }

    @Override
    public int getItemCount() {
        return mTripArraylist.size();
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int position) {
        viewHolder.setData(mTripArraylist.get(position));
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.future_trip_item, parent, false);
        return new ViewHolder(view);
    }

    /**
     * The views are filled in by ButterKnife.bind in the constructor. tripItem is replaced on
     * every bind, so the click listeners set in setData always act on the trip the row shows now.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tvTravelDate)
        TextView tvTravelDate;

        @BindView(R.id.tvPuCity)
        TextView tvPuCity;

        @BindView(R.id.tvPuStreet)
        TextView tvPuStreet;

        @BindView(R.id.tvDoCity)
        TextView tvDoCity;

        @BindView(R.id.tvDoStreet)
        TextView tvDoStreet;

        @BindView(R.id.tvDoTime)
        TextView tvDoTime;

        @BindView(R.id.tvPuTime)
        TextView tvPuTime;

        @BindView(R.id.rlData)
        RelativeLayout rlData;

        @BindView(R.id.ibCancel)
        ImageButton ibCancel;

        @BindView(R.id.tvTripId)
        TextView tvTripId;

        @BindView(R.id.btItinerary)
        Button btItinerary;

        @BindView(R.id.tvComplaintIdAndStatus)
        TextView tvComplaintIdAndStatus;

        TripItem tripItem ;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this,itemView);
        }

        /**
         * Holders are recycled, so each show or hide choice below is made in both branches;
         * otherwise a row could keep the last trip's state.
         */
        public void setData(final TripItem trip) {
            tripItem = trip;
            tvTravelDate.setText(AppUtils.convertDateToEMMM(trip.getTravelDate()));

            // Text before the first comma is the street and the rest is the city. For example, "12
            // Main St, Springfield, IL" gives street "12 Main St" and city " Springfield, IL". An
            // address without a comma is all street, with an empty city. Addresses containing "^"
            // show rc_null in both fields.
            if(!tripItem.getPuAddress().contains("^")){
                String[] puParts = tripItem.getPuAddress().split(",",2);
                tvPuCity.setText(puParts.length > 1 ? puParts[1] : "");
                tvPuStreet.setText(puParts[0]);

            } else {
                tvPuCity.setText(AppUtils.rc_null);
                tvPuStreet.setText(AppUtils.rc_null);
            }

            if(!tripItem.getDoAddress().contains("^")){
                String[] doParts = tripItem.getDoAddress().split(",",2);
                tvDoCity.setText(doParts.length > 1 ? doParts[1] : "");
                tvDoStreet.setText(doParts[0]);
            } else {
                tvDoCity.setText(AppUtils.rc_null);
                tvDoStreet.setText(AppUtils.rc_null);
            }
            // For PT1 clients the times are minute counts turned into clock text; an empty time
            // becomes "0" first, so the converter always gets a number string. Other clients see
            // the raw strings.
            if (aClientType != null && aClientType.length() > 0 && aClientType.equalsIgnoreCase("PT1")) {
                mTime = tripItem.getDoTime();
                if (tripItem.getDoTime().length() <= 0)
                    mTime = "0";
                mTime = AppUtils.convertMinutesToHHMMAA(mTime);
                tvDoTime.setText(mTime);
                mTime = tripItem.getPuTime();
                if (tripItem.getPuTime().length() <= 0)
                    mTime = "0";
                mTime = AppUtils.convertMinutesToHHMMAA(mTime);
                tvPuTime.setText(mTime);
            } else {
                tvDoTime.setText(tripItem.getDoTime());
                tvPuTime.setText(tripItem.getPuTime());
            }

            // The whole TripItem goes into the bundle under "tripItem" for the detail fragment.
            rlData.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Bundle bundle = new Bundle();
                    bundle.putSerializable("tripItem", tripItem);
                    mActivity.loadFragment(bundle, "pasttripdetail");

                }
            });

            // The cancel button is hidden on every past trip row.
            ibCancel.setVisibility(View.GONE);

            ibCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });

            // Disposition "C" adds the cancelado label after the bold trip id. For example, trip
            // id 123 gives "<b>123</b> (label)", and for PT1 clients the label is red and bold.
            if (tripItem.getDisposition().equalsIgnoreCase("C")) {
                String data;
                if (aClientType != null && aClientType.length() > 0 && aClientType.equalsIgnoreCase("PT1")) {
                    data = "<b>" + tripItem.getTripId() + "</b>";
                    data = data + "<font color='#FF0000'><b> (" + mActivity.getString(R.string.txt_cancelado) + ")</b></font>";
                    tvTripId.setText(Html.fromHtml(data));
                } else {
                    data = "<b>" + tripItem.getTripId() + "</b>" + " (" + mActivity.getString(R.string.txt_cancelado) + ")";
                    tvTripId.setText(Html.fromHtml(data));
                }
            } else {
                String data = "<b>" + tripItem.getTripId() + "</b>";
                tvTripId.setText(Html.fromHtml(data));
            }
            // A trip counts as ungrouped when its group id is null, empty or equal to rc_null.
            // Ungrouped PT1 rows show a see-through "tap for details" button, and other clients
            // hide it.
            if (tripItem.getGroupId() == null || tripItem.getGroupId().length() <= 0 || tripItem.getGroupId().equalsIgnoreCase(AppUtils.rc_null)) {
                if (aClientType != null && aClientType.length() > 0 && aClientType.equalsIgnoreCase("PT1")) {
                    btItinerary.setBackgroundColor(mActivity.getResources().getColor(R.color.transparent));
                    btItinerary.setTextColor(mActivity.getResources().getColor(R.color.tansparent));
                    btItinerary.setText(mActivity.getString(R.string.tap_for_details));
                    btItinerary.setVisibility(View.VISIBLE);
                } else
                    btItinerary.setVisibility(View.GONE);
            } else {
                // Grouped trips show the button only when the disposition is "T".
                if (!tripItem.getDisposition().equalsIgnoreCase("T")) {
                    btItinerary.setVisibility(View.GONE);
                } else {
                    btItinerary.setVisibility(View.VISIBLE);
                }
            }
            btItinerary.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // An itinerary is fetched only when the home screen instance exists, the
                    // network is up and the group id is valid. Any failed check falls back to
                    // opening the detail fragment, as a row tap does.
                    if (HomeScreen.sHomeScreen != null
                            && HomeScreen.sHomeScreen.networkChangeReceiver.isNetworkAvailable(mActivity)
                            && tripItem.getGroupId() != null && tripItem.getGroupId().length() > 0
                            && (!tripItem.getGroupId().equalsIgnoreCase(AppUtils.rc_null))) {
                        // getItinerary reads its trip from the constructor, so an empty argument
                        // array is passed.
                        AppUtils.executeAsyncTask(new getItinerary(trip), new String[0]);
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("tripItem", tripItem);
                        mActivity.loadFragment(bundle, "pasttripdetail");
                    }

                }
            });

            // The complaint line appears only for PT1 clients with a non-empty complaint id; the
            // status follows the id in red, for example "77 (Open)".
            if (aClientType != null && aClientType.length() > 0 && aClientType.equalsIgnoreCase("PT1") && tripItem.getComplaintId() != null && tripItem.getComplaintId().length() > 0) {
                tvComplaintIdAndStatus.setVisibility(View.VISIBLE);
                String data = "<font color='#FF0000'><b> (" + tripItem.getComplaintStatus() + ")</b></font>";
                tvComplaintIdAndStatus.setText(Html.fromHtml(tripItem.getComplaintId() + data));
            } else {
                tvComplaintIdAndStatus.setText("");
                tvComplaintIdAndStatus.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The backing list is refilled in place; no change notification is sent from here.
     */
    public void updateList(ArrayList<TripItem> data){
        if(mTripArraylist != null && mTripArraylist.size() > 0)
            mTripArraylist.clear();
        mTripArraylist.addAll(data);
    }

    /**
     * Fetches the multi-modal itinerary for a trip's group. onPreExecute shows the fragment's
     * progress dialog, doInBackground makes the request, and onPostExecute closes the dialog and
     * passes on the result.
     */
    private class getItinerary extends AsyncTask<String, String, String> {

        TripItem mTripItem;

        public getItinerary(TripItem aTripItem) {
            this.mTripItem = aTripItem;
        }

        @Override
        protected String doInBackground(String... strings) {
            // The request body is the group id and rc_null joined by char14, sent as the form
            // field "data".
            String response = "", data = mTripItem.getGroupId() + AppUtils.char14 + AppUtils.rc_null;
            try {
                // The endpoint is the stored resturi_QTIP base with "7MT" appended; a missing base
                // leaves just "7MT".
                String url = mPreferencesManager.getStringValue(AppUtils.resturi_QTIP, "") + "7MT";
                mLogHelper.Msg("rest request", url + data);
                Response res = AppUtils.post(url, new FormBody.Builder().add("data", data).build());
                // With no response, or when an exception is caught below, the method returns "".
                // That takes onPostExecute to the alert branch.
                if (res != null)
                    response = res.body().string();
                mLogHelper.Msg("rest response", response);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            if (mPastDailyTripsFragment.progressd != null && mPastDailyTripsFragment.progressd.isShowing())
                mPastDailyTripsFragment.progressd.dismiss();
            // The payload is the second "~"-separated field. "OK~abc" passes "abc" to
            // formateMultiModalData. "" or "OK" gives fewer than two fields and shows the
            // could-not-process alert.
            String[] rs = response.split("~");
            if (rs.length > 1 && rs[1].length() > 0)
                mPastDailyTripsFragment.formateMultiModalData(rs[1]);
            else AppUtils.showAlertDialog(mActivity, mActivity.getString(R.string.could_not_process_request));
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Any dialog still showing on the fragment is closed before a new one is stored. That
            // keeps only one dialog reachable through progressd, which onPostExecute later
            // dismisses.
            if (mPastDailyTripsFragment.progressd != null && mPastDailyTripsFragment.progressd.isShowing())
                mPastDailyTripsFragment.progressd.dismiss();
            mPastDailyTripsFragment.progressd = ProgressDialog.show(mActivity, "", "");
        }
    }
}
