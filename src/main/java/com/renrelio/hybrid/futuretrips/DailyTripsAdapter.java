/*
 * Shows a list of trips in a RecyclerView, fills each row from a TripItem, and lets the rider open
 * a trip's details, fetch a group itinerary, or cancel the trip. The adapter keeps its own list,
 * which updateList replaces; onBindViewHolder hands each item to ViewHolder.setData, which fills
 * the row and decides whether the cancel and itinerary buttons show. Cancelling goes through a
 * confirmation dialog and then one of two AsyncTasks, picked by the stored client type. CancelTrip
 * posts to a URL read from preferences, and CancelRydeLogTrip posts to a tenant URL. Both report
 * back on the UI thread and ask the DailyTrips fragment to reload; getItinerary shares that
 * fragment's progress dialog and hands the reply to the fragment.
 */
package com.renrelio.hybrid.futuretrips;

import android.app.Activity;
import android.content.DialogInterface;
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
import androidx.appcompat.app.AlertDialog;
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
import com.renrelio.hybrid.utils.RenreLioLogger;

import java.util.ArrayList;

import okhttp3.FormBody;
import okhttp3.Response;

public class DailyTripsAdapter extends RecyclerView.Adapter<DailyTripsAdapter.ViewHolder> {
    /**
     * The adapter's own list: the constructor and updateList fill it by copying items out of the
     * caller's list, so both lists hold the same TripItem objects but can be resized apart.
     */
    private ArrayList<TripItem> mTripArraylist;
    private BaseActivity mActivity;
    private DailyTrips mDailyTripsFragment;
    private PreferencesManager mPreferencesManager;
    private LogHelper mLogHelper;
    private LayoutInflater mInflater;
    /**
     * Read once in the constructor, so a client type saved to preferences later is not seen until
     * a new adapter is built; "PT1" switches time display, the cancel path and the itinerary
     * button.
     */
    private String aClientType;
    /**
     * Scratch value shared by every row; only setData writes it, and it holds nothing between
     * binds.
     */
    private String mTime;

    /**
     * A null planetList makes addAll throw, so callers must pass a list, which may be empty.
     */
    public DailyTripsAdapter(BaseActivity aActivity, ArrayList<TripItem> planetList, DailyTrips DailyTripsFragment) {

        this.mActivity = aActivity;
        this.mTripArraylist = new ArrayList<>();
        this.mTripArraylist.addAll(planetList);
        this.mInflater = this.mActivity.getLayoutInflater();
        mPreferencesManager = PreferencesManager.getInstance(mActivity);
        mLogHelper = LogHelper.getInstance(mActivity);
        this.mDailyTripsFragment = DailyTripsFragment;
        this.aClientType = mPreferencesManager.getStringValue(AppUtils.ClientType, "");
    }

    /**
     * The cancellation-time guard only applies to trips dated today. Both times are minute counts
     * from AppUtils, so a pickup at 540 against a current 600 is refused with the can't-cancel
     * alert and no dialog. Trips on other dates always reach the confirmation.
     */
    private void showCancelConfirmation(final TripItem mTripItem) {
        /*
        1. Check for Trip Cancellation Time
        2. Send Trip Cancellation Request to server

         */
        int iTripTime = AppUtils.convertHoursTimeinMinutes(mTripItem.getPuTime());
        int iCurrentTimeMiutes = Integer.parseInt(AppUtils.getCurrentTimeinMinutes());
        if (AppUtils.isToday(mTripItem.getTravelDate())){
            if (iTripTime < iCurrentTimeMiutes) {
                AppUtils.showAlertDialog(mActivity, mActivity.getString(R.string.txt_trip_cant_cancel));
                return;
            }
        }

        String msg = mActivity.getString(R.string.are_you_sure_cancel_trip);
        // Same-day trips get a different warning text; the buttons and the follow-up request are
        // the same.
        if (AppUtils.isToday(mTripItem.getTravelDate())){
            msg = mActivity.getString(R.string.are_you_sure_cancel_sameday_trip);
        }
        // setCancelable(false) means only the two buttons close the dialog; "no" just closes it,
        // and "yes" starts CancelTrip.
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(R.string.app_name)
                .setMessage(msg)
                .setCancelable(false)
                .setNegativeButton(R.string.no_keep, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                })
                .setPositiveButton(R.string.yes_cancel, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {
                        // The empty parameter array is harmless because doInBackground reads the
                        // trip from the task's own field, not from its arguments.
                        AppUtils.executeAsyncTask(new CancelTrip(mTripItem), new String[0]);
                    }
                });
        builder.show();

    }

    /*
        This method is performed when trip is PT1 client
     */
    private void showCancelPT1TripsConfirmation(final TripItem mTripItem) {
        int iTripTime = AppUtils.convertHoursTimeinMinutes(mTripItem.getPuTime());
        int iCurrentTimeMiutes = Integer.parseInt(AppUtils.getCurrentTimeinMinutes());
        if (AppUtils.isToday(mTripItem.getTravelDate())) {
            if (iTripTime < iCurrentTimeMiutes) {
                AppUtils.showAlertDialog(mActivity, mActivity.getString(R.string.txt_trip_cant_cancel));
                return;
            }
        }

        String triId = mActivity.getString(R.string.are_you_sure_cancel_trip_ptone) + " " + mTripItem.getTripId() + " ?";
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(R.string.app_name)
                .setMessage(triId)
                .setCancelable(false)
                .setNegativeButton(R.string.no_keep, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                })
                .setPositiveButton(R.string.yes_cancel, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {
                        AppUtils.executeAsyncTask(new CancelRydeLogTrip(mTripItem), new String[0]);
                    }
                });
        builder.show();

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
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.setData(mTripArraylist.get(position));
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view itself; the row layout
        // still gets the parent's layout parameters.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.future_trip_item, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Replaces the contents in place without notifying the RecyclerView, so the caller must call a
     * notify method afterwards or the rows keep showing old data. A null planetList throws after
     * the old items are already cleared.
     */
    public void updateList(ArrayList<TripItem> planetList) {
        if (mTripArraylist != null) {
            if (mTripArraylist.size() > 0) {
                mTripArraylist.clear();
            }
        }

        mTripArraylist.addAll(planetList);
    }

    /**
     * ButterKnife fills the annotated view fields from itemView when the holder is built, so they
     * can be used as soon as the constructor returns.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TripItem tripItem;
        @BindView(R.id.tvTravelDate)
        TextView tvTravelDate;
        @BindView(R.id.tvPuTime)
        TextView tvPuTime;
        @BindView(R.id.tvPuCity)
        TextView tvPuCity;
        @BindView(R.id.tvPuStreet)
        TextView tvPuStreet;
        @BindView(R.id.tvDoTime)
        TextView tvDoTime;
        @BindView(R.id.tvDoCity)
        TextView tvDoCity;
        @BindView(R.id.tvDoStreet)
        TextView tvDoStreet;
        @BindView(R.id.tvTripId)
        TextView tvTripId;
        @BindView(R.id.ibCancel)
        ImageButton ibCancel;
        @BindView(R.id.btItinerary)
        Button btItinerary;

        @BindView(R.id.rlData)
        RelativeLayout rlData;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        /**
         * Runs on every bind of a recycled row, so every visibility, text and listener below is
         * set again each time, and tripItem always points at the item now shown.
         */
        public void setData(final TripItem mTripItem) {
            tripItem = mTripItem;
            tvTravelDate.setText(AppUtils.convertDateToEMMM(mTripItem.getTravelDate()));
            // An address is split at its first comma, so "12 Main St, Springfield, IL" shows
            // street "12 Main St" and city " Springfield, IL". An address without a comma is all
            // street, with an empty city. An address containing "^" shows rc_null in both fields.
            if (!mTripItem.getPuAddress().contains("^")){
                String[] puParts = mTripItem.getPuAddress().split(",", 2);
                tvPuCity.setText(puParts.length > 1 ? puParts[1] : "");
                String puStreet = puParts[0];
                tvPuStreet.setText(puStreet);
            }else {
                tvPuCity.setText(AppUtils.rc_null);
                tvPuStreet.setText(AppUtils.rc_null);
            }

            if (!mTripItem.getDoAddress().contains("^")){
                String[] doParts = mTripItem.getDoAddress().split(",", 2);
                tvDoCity.setText(doParts.length > 1 ? doParts[1] : "");
                String doStreet = doParts[0];
                tvDoStreet.setText(doStreet);
            }else {
                tvDoCity.setText(AppUtils.rc_null);
                tvDoStreet.setText(AppUtils.rc_null);
            }

            // For "PT1" the times are stored as minute counts and turned into clock text with
            // convertMinutesToHHMMAA; an empty value becomes "0" first. Other client types show
            // the stored time text unchanged.
            if (aClientType != null && aClientType.length() > 0 && aClientType.equalsIgnoreCase("PT1")) {
                mTime = mTripItem.getDoTime();
                if (mTripItem.getDoTime().length() <= 0) {
                    mTime = "0";
                }
                mTime = AppUtils.convertMinutesToHHMMAA(mTime);
                tvDoTime.setText(mTime);
                mTime = mTripItem.getPuTime();
                if (mTripItem.getPuTime().length() <= 0) {
                    mTime = "0";
                }
                mTime = AppUtils.convertMinutesToHHMMAA(mTime);
                tvPuTime.setText(mTime);
            } else {
                tvDoTime.setText(mTripItem.getDoTime());
                tvPuTime.setText(mTripItem.getPuTime());
            }
            // Both branches do the same thing: they open the "futuretripdetail" fragment with the
            // item under the key "tripItem".
            rlData.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (aClientType != null && aClientType.length() > 0 && aClientType.equalsIgnoreCase("PT1")) {
                        Bundle mBundle = new Bundle();
                        mBundle.putSerializable("tripItem", tripItem);
                        mActivity.loadFragment(mBundle, "futuretripdetail");
                    } else {
                        Bundle mBundle = new Bundle();
                        mBundle.putSerializable("tripItem", tripItem);
                        mActivity.loadFragment(mBundle, "futuretripdetail");
                    }
                }
            });
            ibCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tap does nothing when HomeScreen.sHomeScreen is null or reports no
                    // network; no message is shown.
                    HomeScreen mHomeScreen = HomeScreen.sHomeScreen;
                    if (mHomeScreen != null && mHomeScreen.networkChangeReceiver.isNetworkAvailable(mActivity)) {
                        if (aClientType != null && aClientType.length() > 0 && aClientType.equalsIgnoreCase("PT1")) {
                            showCancelPT1TripsConfirmation(tripItem);
                        } else {
                            showCancelConfirmation(tripItem);
                        }
                    }
                }
            });

            //Allow cancellation of trip when it is Today and within Time limit OR cancellation of trip to any future date trip
            int iTripTime = AppUtils.convertHoursTimeinMinutes(mTripItem.getPuTime());
            if (aClientType != null && aClientType.length() > 0 && aClientType.equalsIgnoreCase("PT1")) {
                try {
                    if (mTripItem.getPuTime() != null && mTripItem.getPuTime().length() > 0) {
                        iTripTime = Integer.parseInt(mTripItem.getPuTime());
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            int iCurrentTimeMiutes = Integer.parseInt(AppUtils.getCurrentTimeinMinutes());
            if (mTripItem.getTripId().equalsIgnoreCase("T50151557")){
                System.out.println("mTripItem "+ mTripItem.getTripId());
            }
            // Today: the button shows while pickup is at or after now, e.g. 600 >= 600 shows it
            // and 599 hides it. Other dates show it only when isTripPastDated returns true.
            // INVISIBLE keeps the button's space in the layout. Later checks below can still hide
            // it.
            if (AppUtils.isToday(mTripItem.getTravelDate())) {
                if (iTripTime >= iCurrentTimeMiutes) {
                    ibCancel.setVisibility(View.VISIBLE);
                } else {
                    ibCancel.setVisibility(View.INVISIBLE);
                }
            }else if (AppUtils.isTripPastDated(mTripItem.getTravelDate())) {
                ibCancel.setVisibility(View.VISIBLE);
            } else {
                ibCancel.setVisibility(View.INVISIBLE);
            }

            // A real group id, meaning non-empty and not rc_null, shows the itinerary button only
            // for disposition "T". Without one, "PT1" rows turn the button into transparent "tap
            // for details" text, and every other row hides it.
            if (mTripItem.getGroupId() != null && mTripItem.getGroupId().length() > 0 &&
                    !mTripItem.getGroupId().equalsIgnoreCase(AppUtils.rc_null)) {
                if (mTripItem.getDisposition().equalsIgnoreCase("T")) {
                    btItinerary.setVisibility(View.VISIBLE);
                } else {
                    btItinerary.setVisibility(View.GONE);
                }
            } else if (aClientType != null && aClientType.length() > 0 && aClientType.equalsIgnoreCase("PT1")) {
                btItinerary.setBackgroundColor(mActivity.getResources().getColor(R.color.transparent));
                btItinerary.setTextColor(mActivity.getResources().getColor(R.color.tansparent));
                btItinerary.setText(mActivity.getString(R.string.tap_for_details));
                btItinerary.setVisibility(View.VISIBLE);

            } else {
                btItinerary.setVisibility(View.GONE);
            }

            //Button btItinerary
            btItinerary.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HomeScreen mHomeScreen = HomeScreen.sHomeScreen;
                    if (mHomeScreen != null && mHomeScreen.networkChangeReceiver.isNetworkAvailable(mActivity)
                            && tripItem.getGroupId() != null && tripItem.getGroupId().length() > 0 &&
                            !tripItem.getGroupId().equalsIgnoreCase(AppUtils.rc_null)) {
                        AppUtils.executeAsyncTask(new getItinerary(mTripItem), new String[0]);
                    } else {
                        Bundle mBundle = new Bundle();
                        mBundle.putSerializable("tripItem", tripItem);
                        mActivity.loadFragment(mBundle, "futuretripdetail");
                    }

                }
            });


            // This runs after the time-based check on purpose, so a trip with disposition "C"
            // always hides its cancel button. The trip id is bold, followed by the cancelled
            // label, which "PT1" rows show in red.
            if (mTripItem.getDisposition().equalsIgnoreCase("C")) {
                if (aClientType != null && aClientType.length() > 0 && aClientType.equalsIgnoreCase("PT1")) {
                    String strTripDetails = "<b>" + mTripItem.getTripId() + "</b>";
                    String strMessage = "<font color='#FF0000'><b> ("
                            + mActivity.getString(R.string.txt_cancelado) + ")</b></font>";
                    tvTripId.setText(Html.fromHtml(strTripDetails + strMessage));
                } else {
                    tvTripId.setText(Html.fromHtml("<b>" + mTripItem.getTripId() + "</b>("
                            + mActivity.getString(R.string.txt_cancelado) + ")"));
                }
                ibCancel.setVisibility(View.INVISIBLE);
            } else {
                tvTripId.setText(Html.fromHtml("<b>" + mTripItem.getTripId() + "</b>"));
            }

            // When the multimodal resource flag is on, a ticket flag of "Y" also hides cancel,
            // overriding every earlier decision.
            if (mActivity.getResources().getBoolean(R.bool.isMultiModalAvailable)) {
                if (mTripItem.getIsTicket() != null && mTripItem.getIsTicket().length() > 0 && mTripItem.getIsTicket().equalsIgnoreCase("Y")) {
                    ibCancel.setVisibility(View.INVISIBLE);
                }
            }
        }
    }


    /**
     * Sends a cancel for one trip. The request is trip id, "1", user id and language joined by
     * AppUtils.char14, with "EN" used when no language is saved; trip "T1" and user "u7" give T1,
     * 1, u7, EN with char14 between the fields.
     */
    private class CancelTrip extends AsyncTask<String, String, String> {

        private TripItem mTripItem;

        public CancelTrip(TripItem mTripItem) {
            this.mTripItem = mTripItem;
        }

        @Override
        protected String doInBackground(String... param) {
            // The result stays "" when there is no response or any step throws, and onPostExecute
            // treats that as a failure.
            String result = "";

            String tripId = mTripItem.getTripId();

            try {
                String userId = mPreferencesManager.getStringValue(AppUtils.USERID, "");
                String language = mPreferencesManager.getStringValue(AppUtils.APPDEFAULTLANGUAGE, "");
                if (language.length() <= 0){
                    language = "EN";
                }
                String request = tripId + AppUtils.char14 + "1" + AppUtils.char14 + userId + AppUtils.char14 + language;
                String mURL = mPreferencesManager.getStringValue(AppUtils.resturi_QTIP, "");
                // The suffix is appended to the base URL from preferences, so that stored value
                // must end where the suffix can follow it directly.
                mURL += "13P";
                mLogHelper.Msg("rest request", mURL + request);
                RenreLioLogger.log(mActivity, "rest request ", mURL + " :: " + request);

                FormBody formBody = new FormBody.Builder()
                        .add("data", request)
                        .build();
                Response response = AppUtils.post(mURL, formBody);
                if (response != null)
                    result = response.body().string();

                mLogHelper.Msg("rest response", result);
                RenreLioLogger.log(mActivity, "rest response ", result);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // The reply is split on "~", and success needs a second field equal to the localized
            // ok string, ignoring case. An empty reply splits to one element and falls into the
            // failure branch.
            String[] resultArray = result.split("~");
            if (resultArray.length > 1 && resultArray[1].equalsIgnoreCase(mActivity.getString(R.string.ok))) {
                String tripId = mTripItem.getTripId();
                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                builder.setTitle(R.string.app_name)
                        .setMessage(mActivity.getString(R.string.txt_trip) + " [" + tripId + "] " +
                                mActivity.getString(R.string.txt_trip_cancel_sucess))
                        .setCancelable(false)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int id) {
                                // On success the list reloads only after the rider taps OK; on
                                // failure it reloads at once, behind the alert.
                                mDailyTripsFragment.requestTripsData(true);
                            }
                        });
                builder.show();
            } else {
                AppUtils.showAlertDialog(mActivity, mActivity.getString(R.string.txt_trip_cant_cancel_thistime));
                mDailyTripsFragment.requestTripsData(true);
            }
        }
    }

    /**
     * Fetches the itinerary for the trip's group; the request is the group id and rc_null joined
     * by AppUtils.char14.
     */
    private class getItinerary extends AsyncTask<String, String, String> {

        private TripItem mTripItem;

        public getItinerary(TripItem mTripItem) {
            this.mTripItem = mTripItem;
        }

        @Override
        protected String doInBackground(String... param) {
            String result = "";

            String groupId = mTripItem.getGroupId();

            try {
                String request = groupId + AppUtils.char14 + AppUtils.rc_null;
                String mURL = mPreferencesManager.getStringValue(AppUtils.resturi_QTIP, "");
                mURL += "7MT";
                mLogHelper.Msg("rest request", mURL + request);
                FormBody formBody = new FormBody.Builder()
                        .add("data", request)
                        .build();
                Response response = AppUtils.post(mURL, formBody);
                if (response != null)
                    result = response.body().string();
                mLogHelper.Msg("rest response", result);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Closes the dialog that onPreExecute stored on the fragment before any result is
            // shown, whether the call worked or not.
            if (mDailyTripsFragment.progressd != null) {
                if (mDailyTripsFragment.progressd.isShowing()) {
                    mDailyTripsFragment.progressd.dismiss();
                }
            }
            String[] resultArray = result.split("~");
            // A reply with a non-empty second "~" field is passed as-is to the fragment's
            // formateMultiModalData; anything else, including "", shows the could-not-process
            // alert.
            if (resultArray.length > 1 && resultArray[1].length() > 0) {
                mDailyTripsFragment.formateMultiModalData(resultArray[1]);
            } else {
                AppUtils.showAlertDialog(mActivity, mActivity.getString(R.string.could_not_process_request));
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Closes any dialog still showing from an earlier call before storing a new one, so
            // the fragment holds only one open progress dialog.
            if (mDailyTripsFragment.progressd != null) {
                if (mDailyTripsFragment.progressd.isShowing()) {
                    mDailyTripsFragment.progressd.dismiss();
                }
            }
            mDailyTripsFragment.progressd = ProgressDialog.show(mActivity, "", "");
        }
    }



    /**
     * Cancels a trip by building the whole command into the request URL and posting an empty form
     * through AppUtils.rydeLogPost.
     */
    private class CancelRydeLogTrip extends AsyncTask<String, String, String> {

        private TripItem mTripItem;

        private CancelRydeLogTrip(TripItem mTripItem) {
            this.mTripItem = mTripItem;
        }

        @Override
        protected String doInBackground(String... param) {
            String result = "";
            String tripId = mTripItem.getTripId();
            try {
                String ubicode = "ONE";
                String puDate = mTripItem.getTravelDate();
                String ClientType = mPreferencesManager.getStringValue(AppUtils.ClientType, "");
                String userId = mPreferencesManager.getStringValue(AppUtils.USERID, "");
                String userPhone = mPreferencesManager.getStringValue(AppUtils.USERPHONE, "");
                String mTenanetUrl = mPreferencesManager.getStringValue(AppUtils.CP_Site_TenantUrl, "");
                String mTenantId = mPreferencesManager.getStringValue(AppUtils.CP_Site_TenantId, "");
                String mUserName = userId;
                // For "PT1" the user name is the user id alone; for other types the phone is
                // added, so id "u7" with phone "p1" becomes "u7(p1)".
                if (!ClientType.equalsIgnoreCase("PT1")){
                     mUserName = userId + "(" + userPhone + ")";
                }
                // The nemtparam value joins trip id, "...", travel date, the fixed code "ONE",
                // client type and user name with "^".
                String request = mTenanetUrl + "/NEMT?cmd=cancelcptrip&userid=hbss-cc&tenantid="+ mTenantId +"&nemtparam=" + mTripItem.getTripId() + "^...^"+puDate+"^"+ubicode+"^"+ClientType+"^"+mUserName;
                mLogHelper.Msg("rest request", request + tripId);
                RenreLioLogger.log(mActivity, "rest request ", request);

                FormBody formBody = new FormBody.Builder()
                        .build();
                Response response = AppUtils.rydeLogPost(request, formBody);
                if (response != null)
                    result = response.body().string();

                mLogHelper.Msg("rest response", result);
                RenreLioLogger.log(mActivity, "rest response ", result);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                System.out.println("rest response onPostExecute : " + result);
                // Hides the progress bar that onPreExecute showed, before any dialog, so the bar
                // never stays up after a reply.
                mDailyTripsFragment.mProgressBar.setVisibility(View.GONE);


                if (result.length() > 0) {
                    // The reply is split on ":", and success needs at least two fields with the
                    // first equal to "OK" after trimming. The second field is shown untrimmed as
                    // the trip id, so "OK:T1" shows [T1] and "OK: T1" shows [ T1].
                    String[] resultArray = result.split(":");
                    if (resultArray.length >= 2 && resultArray[0].length() > 0
                            && resultArray[0].trim().equalsIgnoreCase("OK")) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                        builder.setTitle(R.string.app_name)
                                .setMessage(mActivity.getString(R.string.txt_trip) + " [" + resultArray[1] + "] " +
                                        mActivity.getString(R.string.txt_trip_cancel_sucess))
                                .setCancelable(false)
                                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog, int id) {
                                        mDailyTripsFragment.requestTripsData(true);
                                    }
                                });
                        builder.show();
                    }else if(resultArray.length > 0) {
                        if (resultArray[0].equalsIgnoreCase("NOK")) {
                            AppUtils.showAlertDialog(mActivity, mActivity.getString(R.string.could_not_process_request));
                        } else {
                            AppUtils.showAlertDialog(mActivity, mActivity.getString(R.string.could_not_process_request));
                        }
                    }else {
                        AppUtils.showAlertDialog(mActivity, mActivity.getString(R.string.could_not_process_request));
                    }
                }else {
                    AppUtils.showAlertDialog(mActivity, mActivity.getString(R.string.could_not_process_request));
                }
            } catch (Exception e) {
                // Any exception while handling the reply only hides the progress bar, so the rider
                // sees no message.
                mDailyTripsFragment.mProgressBar.setVisibility(View.GONE);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mDailyTripsFragment.mProgressBar.setVisibility(View.VISIBLE);
        }

    }

}
