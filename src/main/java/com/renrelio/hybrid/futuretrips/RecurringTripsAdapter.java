/*
 * Shows trip items as RecyclerView rows and runs trip cancellation from them. The constructor
 * copies the given list and reads the client type from preferences once, and that value drives two
 * choices: how a cancelled trip is marked in a row, and which cancel task runs. The row's cancel
 * button opens a confirmation dialog. Confirming runs CancelRydeLogTrip for "PT1" and CancelTrip
 * for any other type. Each task posts its request on a background thread, then on the UI thread
 * shows the outcome and, on most paths, asks the RecurringTrips fragment to reload through
 * requestTripsData(true).
 */
package com.renrelio.hybrid.futuretrips;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.renrelio.hybrid.BaseActivity;
import com.renrelio.hybrid.R;
import com.renrelio.hybrid.futuretrips.objects.TripItem;
import com.renrelio.hybrid.utils.AppUtils;
import com.renrelio.hybrid.utils.LogHelper;
import com.renrelio.hybrid.utils.PreferencesManager;
import com.renrelio.hybrid.utils.RenreLioLogger;

import java.util.ArrayList;

import okhttp3.FormBody;
import okhttp3.Response;

public class RecurringTripsAdapter extends RecyclerView.Adapter<RecurringTripsAdapter.ViewHolder> {
    /**
     * Used for inflating dialogs, loading the detail fragment and reading strings; the cancel
     * tasks also read strings through it on the UI thread.
     */
    private BaseActivity mActivity;
    private ArrayList<TripItem> mTripArraylist;
    private LayoutInflater mInflater;
    /**
     * Fragment that owns the list; the tasks call its requestTripsData and toggle its
     * mProgressBar, so it must outlive any task still running.
     */
    private RecurringTrips mRecurringTripsFragment;
    private PreferencesManager mPreferencesManager;
    private LogHelper mLogHelper;
    /**
     * Read once in the constructor with "" as the default, so a preference change made later does
     * not affect this adapter. An empty value takes the non-"PT1" paths.
     */
    private String aClientType;

    /**
     * The adapter keeps its own ArrayList, so adding to or removing from the caller's list later
     * does not change the rows; only updateList replaces them.
     */
    public RecurringTripsAdapter(BaseActivity mActivityContext, ArrayList<TripItem> mList, RecurringTrips mRecurringTrips) {
        mActivity = mActivityContext;
        mTripArraylist = new ArrayList<>();
        mTripArraylist.addAll(mList);
        mInflater = mActivity.getLayoutInflater();
        mPreferencesManager = PreferencesManager.getInstance(mActivity);
        mLogHelper = LogHelper.getInstance(mActivity);
        mRecurringTripsFragment = mRecurringTrips;
        aClientType = mPreferencesManager.getStringValue(AppUtils.ClientType, "");
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself; the parent is
        // still passed so the layout params from the item XML apply.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_recurringtrip_item, parent, false);
        return new ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        // Every bind resets all views in the row, because holders are reused for other positions.
        holder.setData(mTripArraylist.get(position));

    }

    @Override
    public int getItemCount() {
        return mTripArraylist.size();
    }

    @Override
    public long getItemId(int position) {
        return 0L;
    }

    /**
     * The dialog cannot be closed by tapping outside or pressing back. "No" only closes it. "Yes"
     * chooses the task by aClientType, compared without regard to case, so "pt1" also picks
     * CancelRydeLogTrip.
     */
    private void showCancelConfirmation(final TripItem aTripItem) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this.mActivity);
        alertDialogBuilder.setTitle(R.string.app_name);
        alertDialogBuilder.setMessage("You are about to cancel this trip. Are you sure?").setCancelable(false).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        }).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                if (aClientType.equalsIgnoreCase("PT1")) {
                    AppUtils.executeAsyncTask(new CancelRydeLogTrip(aTripItem), new String[0]);
                } else
                    AppUtils.executeAsyncTask(new CancelTrip(aTripItem), new String[0]);
            }
        });
        alertDialogBuilder.show();
    }

    /**
     * Clears and then refills the same list object, so an empty argument leaves no rows. No change
     * notification is sent from this method.
     */
    public void updateList(ArrayList<TripItem> aArraylist) {
        if (mTripArraylist != null && mTripArraylist.size() > 0) {
            mTripArraylist.clear();
        }
        mTripArraylist.addAll(aArraylist);
    }

    public  class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tvTravelDate)
        TextView tvTravelDate;

        @BindView(R.id.tvTravelDays)
        TextView tvTravelDays;

        @BindView(R.id.tvTripId)
        TextView tvTripId;

        @BindView(R.id.tvPuStreet)
        TextView tvPuStreet;

        @BindView(R.id.tvPuCity)
        TextView tvPuCity;

        @BindView(R.id.tvPuTime)
        TextView tvPuTime;

        @BindView(R.id.tvDoStreet)
        TextView tvDoStreet;

        @BindView(R.id.tvDoCity)
        TextView tvDoCity;

        @BindView(R.id.tvDoTime)
        TextView tvDoTime;

        @BindView(R.id.ibCancel)
        ImageButton ibCancel;

        @BindView(R.id.rlData)
        RelativeLayout rlData;

        /**
         * Current item for this holder. The click listeners read this field when the click
         * happens, so after a rebind they act on the new item.
         */
        TripItem tripItem;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        /**
         * getSoDetails is split as "dates|days", and dates as "start,end". For example, "a,b|Mon
         * Wed" shows convertDateToDMMM(a) + "-" + convertDateToDMMM(b) and "Mon Wed". If any piece
         * is missing, the exception is caught, and the date and days views keep the text they
         * already had.
         */
        public void setData(TripItem aTripItem) {
            tripItem = aTripItem;

            try {

                String fromDate = aTripItem.getSoDetails();
                // The split pattern is escaped because '|' is alternation in a regex.
                String[] tripDateArr = fromDate.split("\\|");
                String tripDate = tripDateArr[0];
                String tripDays = tripDateArr[1];

                String processPUDate = "";
                String processDODate = "";
                String[] str_Arr = tripDate.split(",");

                processPUDate = AppUtils.convertDateToDMMM(str_Arr[0]);
                processDODate = AppUtils.convertDateToDMMM(str_Arr[1]);

                tvTravelDate.setText(processPUDate + "-" + processDODate);

                tvTravelDays.setText(tripDays);

                str_Arr[0].equalsIgnoreCase(str_Arr[1]);

            } catch (Exception e) {
                e.printStackTrace();
            }

            // An address is either comma-separated or '^'-separated. With commas, the street is
            // the second field and the whole string is the city line. With '^', the first three
            // fields are rejoined with commas: "X^Y^Z" gives street "Y" and city line "X,Y,Z".
            // An address without a comma is its own street. This code sits outside the try block,
            // so a '^' address with too few fields throws during binding.
            if (!tripItem.getPuAddress().contains("^")) {
                String[] arr = tripItem.getPuAddress().split(",");
                tvPuStreet.setText(arr[arr.length > 1 ? 1 : 0]);
                tvPuCity.setText(tripItem.getPuAddress());

            } else {
                // The split pattern is escaped because '^' is an anchor in a regex.
                String[] arr = tripItem.getPuAddress().split("\\^");
                tvPuStreet.setText(arr[1]);
                tvPuCity.setText(arr[0] + "," + arr[1] + "," + arr[2]);
            }

            if (!tripItem.getDoAddress().contains("^")) {
                String[] arr = tripItem.getDoAddress().split(",");

                tvDoStreet.setText(arr[arr.length > 1 ? 1 : 0]);
                tvDoCity.setText(tripItem.getDoAddress());
            } else {
                String[] arr = tripItem.getDoAddress().split("\\^");
                tvDoStreet.setText(arr[1]);
                tvDoCity.setText(arr[0] + "," + arr[1] + "," + arr[2]);
            }
            // Times are shown as given, with no formatting.
            tvDoTime.setText(tripItem.getDoTime());
            tvPuTime.setText(tripItem.getPuTime());

            // A new listener is set on each bind and replaces the old one. It reads the holder's
            // tripItem field, not the bind argument.
            rlData.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Recurring trip ids (containing "R") open the detail screen. Taps on other
                    // rows do nothing.
                    if (tripItem.getTripId().contains("R")) {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("tripItem", tripItem);
                        mActivity.loadFragment(bundle, "futuretripdetail");
                    }

                }
            });

            ibCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getOuter reaches the enclosing adapter, which owns the dialog and the tasks.
                    getOuter().showCancelConfirmation(tripItem);
                }
            });
            // For "PT1", a cancelled trip is marked "cancelado" in red. Other client types show
            // the mark unstyled. In both cases the cancel button is hidden when the disposition is
            // "Y", and shown otherwise, as a recycled row may have hidden it.
            ibCancel.setVisibility(View.VISIBLE);
            // The "PT1" branch first sets the plain bold id, then overwrites it with the red mark
            // only when the disposition is "Y".
            if(aClientType!=null && aClientType.length()>0 && aClientType.equalsIgnoreCase("PT1")){
                tvTripId.setText(Html.fromHtml("<b>" + tripItem.getTripId() + "</b>"));
                if(tripItem.getDisposition().equalsIgnoreCase("Y")){
                    String tripid = "<b>" + tripItem.getTripId() + "</b>";
                    String canceladotxt = "<font color='#FF0000'><b> (" + mActivity.getString(R.string.txt_cancelado) + ")</b></font>";
                    tvTripId.setText(Html.fromHtml(tripid + canceladotxt));
                    ibCancel.setVisibility(View.INVISIBLE);
                }
            }else {
                if (tripItem.getDisposition().equalsIgnoreCase("Y")) {
                    tvTripId.setText(Html.fromHtml("<b>" + tripItem.getTripId() + "</b> (" + mActivity.getString(R.string.txt_cancelado) + ")"));
                    ibCancel.setVisibility(View.INVISIBLE);
                } else {
                    tvTripId.setText(Html.fromHtml("<b>" + tripItem.getTripId() + "</b>"));
                }
            }

        }

        /**
         * Returns the enclosing adapter instance that created this holder.
         */
        final RecurringTripsAdapter getOuter() {
            return RecurringTripsAdapter.this;
        }
    }

    /**
     * Cancels one trip through the resturi_QTIP service. The trip id picks both the endpoint
     * suffix and the form field "data". It returns the raw body text, or "" on any failure.
     */
    private class CancelTrip extends AsyncTask<String, String, String> {
        private TripItem mTripItem;

        public CancelTrip(TripItem aTripItem) {
            this.mTripItem = aTripItem;
        }


        @Override
        protected String doInBackground(String... aStrings) {
            String responseStr = "";
            String mTripId = this.mTripItem.getTripId();
            String RestUrl = "";

            try {

                String userId = "";
                String RequestBody = "";

                // Ids without "R" go to "13P" with four fields joined by AppUtils.char14: id, "1",
                // user id and language. Ids with "R" go to "27CS" with only the id and
                // AppUtils.rc_null.
                if (!this.mTripItem.getTripId().contains("R")) {
                    RestUrl = mPreferencesManager.getStringValue(AppUtils.resturi_QTIP, "") + "13P";
                    userId = mPreferencesManager.getStringValue(AppUtils.USERID, "");
                    String lang = mPreferencesManager.getStringValue(AppUtils.APPDEFAULTLANGUAGE, "");
                    // An unset language falls back to "EN", so the request always carries four
                    // fields.
                    if (lang.length() <= 0) {
                        lang = "EN";
                    }
                    RequestBody = this.mTripItem.getTripId() + AppUtils.char14 + "1" + AppUtils.char14 + userId + AppUtils.char14 + lang;

                } else {
                    RestUrl = mPreferencesManager.getStringValue(AppUtils.resturi_QTIP, "") + "27CS";
                    RequestBody = mTripId + AppUtils.char14 + AppUtils.rc_null;
                }

                RenreLioLogger.log(mActivity, "rest request ", RestUrl + " :: " + RequestBody);
                Response aResponse = AppUtils.post(RestUrl, new FormBody.Builder()
                        .add("data", RequestBody)
                        .build());

                // A null response leaves responseStr as "", which onPostExecute treats as a
                // failure.
                if (aResponse != null) {
                    // OkHttp's string() reads the whole body and can be called only once per
                    // response.
                    responseStr = aResponse.body().string();
                }

                mLogHelper.Msg("FutureTrips", responseStr);
                RenreLioLogger.log(mActivity, "rest respose ", responseStr);

            } catch (Exception e) {

                e.printStackTrace();

            }
            return responseStr;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            String resData = s;

            // The status is the second "~" field, compared without regard to case against
            // R.string.ok. For "x~OK~y" that is "OK". An empty body splits to one element, so the
            // status is "" and the failure branch runs.
            String statusCodeArr[] = resData.split("~");
            String statusCodeStr = statusCodeArr.length > 1 ? statusCodeArr[1] : "";

            if (statusCodeStr.equalsIgnoreCase(mActivity.getString(R.string.ok))) {

                AlertDialog.Builder aBuilder = new AlertDialog.Builder(mActivity);
                aBuilder.setTitle(R.string.app_name).setMessage("Recurring trip canceled successfully. Trip ID " + mTripItem.getTripId()).setCancelable(false).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // On success the list reloads only after the user taps OK. The dialog
                        // cannot be cancelled, so that tap always happens.
                        mRecurringTripsFragment.requestTripsData(true);
                    }
                });
                aBuilder.show();
            } else {

                // On failure the list is reloaded at once, then the alert is shown.
                mRecurringTripsFragment.requestTripsData(true);
                AppUtils.showAlertDialog(mActivity, "Trip can not be canceled this time. Please try later.");
            }
        }
    }

    /**
     * Cancels a trip through the CP site tenant URL. All parameters go in the query string, and
     * the posted form is empty. The fragment's progress bar is shown before the request and hidden
     * on every completion path.
     */
    private class CancelRydeLogTrip extends AsyncTask<String, String, String> {
        private TripItem mTripItem;

        private CancelRydeLogTrip(TripItem aTripItem) {
            this.mTripItem = aTripItem;
        }


        @Override
        protected String doInBackground(String... aStrings) {
            String responseStr = "";
            String mTripId = this.mTripItem.getTripId();
            try {
                String travelDate = this.mTripItem.getTravelDate();
                // The client type is read again from preferences here rather than taken from
                // aClientType. The user phone is added only when that type is not "PT1": user "u"
                // with phone "p" gives "u(p)".
                String clientType = mPreferencesManager.getStringValue(AppUtils.ClientType, "");
                String requestedby = mPreferencesManager.getStringValue(AppUtils.USERID, "");
                String uphone = mPreferencesManager.getStringValue(AppUtils.USERPHONE, "");
                if (!clientType.equalsIgnoreCase("PT1")) {
                    requestedby = requestedby + "(" + uphone + ")";
                }

                String siteUrl = mPreferencesManager.getStringValue(AppUtils.CP_Site_TenantUrl, "");
                String siteTenant = mPreferencesManager.getStringValue(AppUtils.CP_Site_TenantId, "");
                // The default form puts "..." first and the id second with "ALL"; ids without "R"
                // swap those two positions and use "ONE". Travel date, client type and requester
                // follow in both forms, separated by '^'.
                String RestUrl = siteUrl + "/NEMT?cmd=cancelcptrip&userid=hbss-cc&tenantid=" + siteTenant + "&nemtparam=...^" + mTripItem.getTripId() + "^" + travelDate + "^ALL^" + clientType + "^" + requestedby;
                if (!mTripItem.getTripId().contains("R")) {
                    RestUrl = siteUrl + "/NEMT?cmd=cancelcptrip&userid=hbss-cc&tenantid=" + siteTenant + "&nemtparam=" + mTripItem.getTripId() + "^...^" + travelDate + "^ONE^" + clientType + "^" + requestedby;
                }

                // This log line adds the trip id after the URL, which already contains it.
                mLogHelper.Msg("rest request", RestUrl + mTripId);
                RenreLioLogger.log(mActivity, "rest request ", RestUrl);
                Response aResponse = AppUtils.rydeLogPost(RestUrl, new FormBody.Builder().build());

                if (aResponse != null) {
                    responseStr = aResponse.body().string();
                }

                mLogHelper.Msg("rest response", responseStr);
                RenreLioLogger.log(mActivity, "rest response ", responseStr);

            } catch (
                    Exception e) {
                e.printStackTrace();
                // doInBackground runs off the main thread, so hiding the progress bar is posted to
                // the UI thread. onPostExecute then runs as well and hides it again.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mRecurringTripsFragment.mProgressBar.setVisibility(View.GONE);
                    }
                });
            }
            return responseStr;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                System.out.println("rest response onPostExecute : " + s);
                mRecurringTripsFragment.mProgressBar.setVisibility(View.GONE);
                if (s.length() > 0) {
                    // The response is read as "status:id". "OK:123" shows "Trip [123] was canceled
                    // successfully." Only "OK" is trimmed before comparing. "NOK", any other
                    // status and an empty body all show the same could_not_process_request alert,
                    // and none of them reload the list.
                    String statusCodeArr[] = s.split(":");
                    if (statusCodeArr.length >= 2 && statusCodeArr[0].length() > 0 && statusCodeArr[0].trim().equalsIgnoreCase("OK")) {
                        AlertDialog.Builder aBuilder = new AlertDialog.Builder(mActivity);
                        aBuilder.setTitle(R.string.app_name).setMessage("Trip [" + statusCodeArr[1] + "] was canceled successfully.").setCancelable(false).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                mRecurringTripsFragment.requestTripsData(true);
                            }
                        });
                        aBuilder.show();
                    } else if (statusCodeArr.length > 0 && statusCodeArr[0].equalsIgnoreCase("NOK")) {

                        AppUtils.showAlertDialog(mActivity, mActivity.getString(R.string.could_not_process_request));
                    } else {
                        AppUtils.showAlertDialog(mActivity, mActivity.getString(R.string.could_not_process_request));
                    }
                } else {
                    AppUtils.showAlertDialog(mActivity, mActivity.getString(R.string.could_not_process_request));
                }

            } catch (Exception e) {

                // Any exception while handling the result only hides the progress bar; no dialog
                // appears.
                mRecurringTripsFragment.mProgressBar.setVisibility(View.GONE);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute runs on the UI thread before doInBackground, so the bar is visible for
            // the whole request.
            mRecurringTripsFragment.mProgressBar.setVisibility(View.VISIBLE);
        }
    }
}
