/*
 * Shows the details of one past trip, taken from the TripItem passed in the fragment arguments.
 * onCreateView fills every view from that item. It branches on recurring trips (id containing "R")
 * versus single trips, and on the "PT1" client type read from preferences. Rating feedback goes
 * out through setRating, then requestData, and the "7RF" reply comes back through
 * onRequestSuccessful and process7RF; mRating and mComments carry the sent values between those
 * calls. A complaint is built by sendComplaint into a caret-separated payload and posted by the
 * SendComplaints background task, whose reply is shown in an alert.
 */
package com.renrelio.hybrid.pasttrips;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRatingBar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.renrelio.hybrid.Api.WebApiCallback;
import com.renrelio.hybrid.Api.WebApiLookup;
import com.renrelio.hybrid.BaseActivity;
import com.renrelio.hybrid.BaseFragment;
import com.renrelio.hybrid.Connection_Universal;
import com.renrelio.hybrid.HomeScreen;
import com.renrelio.hybrid.R;
import com.renrelio.hybrid.SendFeedbackDialog;
import com.renrelio.hybrid.customwidgets.ProgressDialog;
import com.renrelio.hybrid.futuretrips.SendComplaintDialog;
import com.renrelio.hybrid.futuretrips.objects.TripItem;
import com.renrelio.hybrid.utils.AppUtils;
import com.renrelio.hybrid.utils.LogHelper;
import com.renrelio.hybrid.utils.PreferencesManager;
import com.renrelio.hybrid.utils.RenreLioLogger;

import okhttp3.FormBody;
import okhttp3.Response;

/**
 * Implements WebApiCallback so request replies come back to this fragment. The view fields below
 * are null until ButterKnife.bind runs in onCreateView.
 */
public class PastTripDetail extends BaseFragment implements WebApiCallback {
    @BindView(R.id.fragment_index)
    TextView tvFragmentIndex;

    @BindView(R.id.fragment_title)
    TextView tvFragmentTitle;

    @BindView(R.id.tvProviderName)
    TextView tvProviderName;

    @BindView(R.id.ivBookTripOnCall)
    CircularImageView ivBookTripOnCall;

    @BindView(R.id.tvTravelDate)
    TextView tvTravelDate;

    @BindView(R.id.tvTravelDays)
    TextView tvTravelDays;

    @BindView(R.id.tvPuStreet)
    TextView tvPuStreet;

    @BindView(R.id.tvPuCity)
    TextView tvPuCity;

    @BindView(R.id.tvDoStreet)
    TextView tvDoStreet;

    @BindView(R.id.tvDoCity)
    TextView tvDoCity;

    @BindView(R.id.tvPuTime)
    TextView tvPuTime;

    @BindView(R.id.tvDoTime)
    TextView tvDoTime;

    @BindView(R.id.tvFare)
    TextView tvFare;

    @BindView(R.id.tvPaymentStatus)
    TextView tvPaymentStatus;

    @BindView(R.id.ibQRCode)
    ImageButton ibQRCode;

    @BindView(R.id.tvMobility)
    TextView tvMobility;


    @BindView(R.id.rlMobility)
    RelativeLayout rlMobility;

    @BindView(R.id.rlMobilityLabel)
    RelativeLayout rlMobilityLabel;

    @BindView(R.id.btAddMobility)
    FloatingActionButton btAddMobility;

    @BindView(R.id.btEdit)
    TextView btEdit;

    @BindView(R.id.ratingBar)
    AppCompatRatingBar ratingBar;

    @BindView(R.id.rlRating)
    RelativeLayout rlRating;

    @BindView(R.id.rlNotes)
    RelativeLayout rlNotes;

    @BindView(R.id.tvNotes)
    TextView tvNotes;

    @BindView(R.id.rlNotesLabel)
    RelativeLayout rlNotesLabel;

    @BindView(R.id.tvNotesLabel)
    TextView tvNotesLabel;


    @BindView(R.id.tvComplaint)
    TextView tvComplaint;

    @BindView(R.id.ibMap)
    ImageButton ibTracker;

    @BindView(R.id.rlTripDriver)
    RelativeLayout rlDriverDetail;

    @BindView(R.id.tvDriverName)
    TextView tvDriverName;

    @BindView(R.id.tvDriverTrips)
    TextView tvDriverTrips;

    @BindView(R.id.tvProviderTrips)
    TextView tvProviderTrips;

    private BaseActivity mActivity;
    private PreferencesManager mPreferencesManager;
    private LogHelper mLogHelper;
    /**
     * Rating and comments from the last setRating call, held so process7RF can copy them onto the
     * trip only after the server accepts them.
     */
    private int mRating;
    private String mComments;
    /**
     * Client type from preferences. "PT1" formats times from minutes and hides fare, payment
     * status and rating. It also shows the operator id as the provider and shows the complaint
     * link.
     */
    private String aClientType;
    /**
     * Trip shown here, read from the "tripItem" argument. onCreateView uses it without a null
     * check, so the arguments must hold it.
     */
    private TripItem mTripItem;
    private WebApiLookup mWebApiLookup;
    /**
     * Scratch value used while formatting the pickup and dropoff times.
     */
    private String mTime;

    public PastTripDetail() {
    }

    /**
     * The bundle is expected to hold a Serializable TripItem under the key "tripItem".
     */
    public static PastTripDetail newInstance(Bundle oBundle) {
        PastTripDetail aFragment = new PastTripDetail();
        aFragment.setArguments(oBundle);
        return aFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the same layout used by the future trip detail screen.
        View root = inflater.inflate(R.layout.fragment_future_trip_detail, null);
        if (getArguments() != null) {
            mTripItem = (TripItem) getArguments().getSerializable("tripItem");
        }
        // Binding must come before any view field is touched below.
        ButterKnife.bind(this, root);
        setRequireActionBar(true);
        mWebApiLookup = WebApiLookup.getInstance();
        // Registers this fragment as the callback of the shared lookup instance.
        mWebApiLookup.setWebApiCallback(this);
        mPreferencesManager = PreferencesManager.getInstance(getActivity());
        mActivity = (BaseActivity) getActivity();
        mLogHelper = LogHelper.getInstance(mActivity);
        aClientType = mPreferencesManager.getStringValue(AppUtils.ClientType, "");
        tvFragmentTitle.setText(R.string.trip_details);
        tvFragmentIndex.setText("2/2");
        // Recurring trips keep "start,end|days" in the so-details field. For example "d1,d2|Mon
        // Wed" shows the two converted dates joined by "-" and the days text "Mon Wed". Addresses
        // are '^'-separated: "A^B^C" shows street "B" and city line "A,B,C". Fewer than two '|'
        // parts or three '^' parts throws here.
        if (mTripItem.getTripId().contains("R")) {
            String aSoDetails[] = mTripItem.getSoDetails().split("\\|");
            String aTravelDetails = aSoDetails[0];
            String aTravelDays = aSoDetails[1];
            String aTravelDates[] = aTravelDetails.split(",");
            tvTravelDate.setText(AppUtils.convertDateToDMMM(aTravelDates[0]) + "-" + AppUtils.convertDateToDMMM(aTravelDates[1]));
            tvTravelDays.setText(aTravelDays);
            tvTravelDays.setVisibility(View.VISIBLE);

            String aPuAddress[] = mTripItem.getPuAddress().split("\\^");
            String aDoAddress[] = mTripItem.getDoAddress().split("\\^");
            tvPuStreet.setText(aPuAddress[1]);
            tvPuCity.setText(aPuAddress[0] + "," + aPuAddress[1] + "," + aPuAddress[2]);
            tvDoStreet.setText(aDoAddress[1]);
            tvDoCity.setText(aDoAddress[0] + "," + aDoAddress[1] + "," + aDoAddress[2]);

        } else {
            tvTravelDate.setText(AppUtils.convertDateToEMMM(mTripItem.getTravelDate()));
            // Single trips use comma-separated addresses. The street is the text before the first
            // comma. The limit of 2 keeps every later comma in the city, so "12 Main St,
            // Springfield, IL" gives the city " Springfield, IL" with its leading space. An
            // address without a comma is all street, with an empty city.
            String[] puParts = mTripItem.getPuAddress().split(",", 2);
            String[] doParts = mTripItem.getDoAddress().split(",", 2);
            tvPuCity.setText(puParts.length > 1 ? puParts[1] : "");
            tvPuStreet.setText(puParts[0]);
            tvDoCity.setText(doParts.length > 1 ? doParts[1] : "");
            tvDoStreet.setText(doParts[0]);
            tvTravelDays.setVisibility(View.GONE);
        }

        // For PT1 the stored times are minutes. An empty time becomes "0" before it is converted,
        // so it shows as the conversion of 0 rather than blank.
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

        // The fare gets a "$" prefix; for PT1 it is then cleared and hidden along with the payment
        // status.
        tvFare.setText("$" + mTripItem.getTripFare());
        if (aClientType.equalsIgnoreCase("PT1")) {
            tvFare.setText("");
            tvFare.setVisibility(View.GONE);
            tvPaymentStatus.setVisibility(View.GONE);
        }

        if (aClientType.equalsIgnoreCase("PT1")) {
            tvProviderName.setText(mTripItem.getOperId());
        } else {
            tvProviderName.setText(mTripItem.getProviderName());
        }

        // The call button is hidden when the operator phone is null or the "..." placeholder. A
        // tap opens the dialer with a tel: URI and does not place the call.
        if (mTripItem.getOperatorPhone() == null || mTripItem.getOperatorPhone().equalsIgnoreCase("...")) {
            ivBookTripOnCall.setVisibility(View.GONE);
        } else {
            ivBookTripOnCall.setVisibility(View.VISIBLE);
        }

        ivBookTripOnCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mTripItem.getOperatorPhone()));
                mActivity.startActivity(i);
            }
        });

        // The driver panel is hidden when the driver id is null, empty or "...". Otherwise PT1
        // shows the driver name when one is present, and all other cases show the id.
        if (mTripItem.getDriverId() == null || mTripItem.getDriverId().length() <= 0 || mTripItem.getDriverId().equalsIgnoreCase("...")) {
            rlDriverDetail.setVisibility(View.GONE);
        } else {
            if (aClientType.equalsIgnoreCase("PT1") && mTripItem.getDriverName() != null && mTripItem.getDriverName().length() > 0 && !mTripItem.getDriverName().equalsIgnoreCase("...")) {
                tvDriverName.setText(mTripItem.getDriverName());
            } else {
                tvDriverName.setText(mTripItem.getDriverId());
            }
        }
        // The add-mobility and edit buttons both only show a "coming soon" alert.
        btAddMobility.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.showAlertDialog(mActivity, getResources().getString(R.string.coming_soon));
            }
        });

        btEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.showAlertDialog(mActivity, getResources().getString(R.string.coming_soon));
            }
        });

        // Before asking the activity to load "drivertracking", stores the supplier and driver ids
        // in static AppUtils fields, resets the service id to rc_null, and passes the pickup and
        // dropoff coordinates in the bundle.
        ibTracker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle aBundle = new Bundle();
                AppUtils.driverTrackingSupplirId = mTripItem.getDriverSupplierId();
                AppUtils.driverTrackingDriverId = mTripItem.getDriverId();
                AppUtils.driverTrackingServiceId = AppUtils.rc_null;
                aBundle.putString("thePuLatLng", mTripItem.getPuLatLng());
                aBundle.putString("theDuLatLng", mTripItem.getDoLatLng());
                mActivity.loadFragment(aBundle, "drivertracking");
            }
        });


        // Tracking is offered only for trips dated today.
        if (AppUtils.isToday(mTripItem.getTravelDate())) {
            ibTracker.setVisibility(View.VISIBLE);
        } else {
            ibTracker.setVisibility(View.GONE);
        }
        // Default status is the paid text with a leading space. A collected fare above 0 swaps it
        // for the plain paid text, and the branches below may replace it again.
        String text = " " + getString(R.string.txt_PAID);

        if (aClientType.equalsIgnoreCase("PT1")) {
            rlRating.setVisibility(View.GONE);
            tvComplaint.setVisibility(View.VISIBLE);
        } else {
            // A non-numeric collected fare is treated as 0.
            if (mTripItem.getCollectedFare() != null && parseFare(mTripItem.getCollectedFare()) > 0) {
                text = getString(R.string.txt_PAID);
            }

            // For pay-up-front trips with an operator and disposition "t", online payment with
            // collected fare exactly "0" hides the status. A positive fare such as "12.50" shows
            // the paid text plus "($12.50)". Anything else shows pay later. A collected fare of
            // "0.00" is not equal to "0" and parses to 0, so it falls through to pay later.
            if (mTripItem.getPayUpFront().equalsIgnoreCase("Y")) {
                if (mTripItem.getOperId() != null && !mTripItem.getOperId().equalsIgnoreCase(AppUtils.rc_null)) {
                    if (mTripItem.getDisposition().equalsIgnoreCase("t")) {
                        if (mTripItem.getPayUpFront().equalsIgnoreCase("y")) {
                            if (mTripItem.getOperOnlinePayment().equalsIgnoreCase("y") && mTripItem.getCollectedFare().equalsIgnoreCase("0")) {
                                // Collected Fare is 0
                                tvPaymentStatus.setVisibility(View.GONE);
                                ibQRCode.setVisibility(View.GONE);
                            } else if (mTripItem.getOperOnlinePayment().equalsIgnoreCase("y") && parseFare(mTripItem.getCollectedFare()) > 0) {
                                // Collected Fare  > $0
                                text = getString(R.string.txt_PAID) + "($" + mTripItem.getCollectedFare() + ")";
                            } else {
                                //Pay Later
                                text = getString(R.string.txt_pay_later);
                                ibQRCode.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            }
            // "n" means pay on board and overrides the text chosen above.
            if (mTripItem.getPayUpFront().equalsIgnoreCase("n")) {
                text = getString(R.string.txt_Pay_on_Board);
            }
        }
        // A cancelled disposition overrides every other status, PT1 included.
        if (mTripItem.getDisposition().equalsIgnoreCase("C")) {
            text = getString(R.string.txt_cancelado);
        }
        tvPaymentStatus.setText(text);
        ibQRCode.setVisibility(View.GONE);

        // Mobility rows show only when the value is non-empty and not the rc_null marker.
        if (mTripItem.getMobilities() != null && mTripItem.getMobilities().length() > 0 && !mTripItem.getMobilities().equalsIgnoreCase(AppUtils.rc_null)) {
            rlMobility.setVisibility(View.VISIBLE);
            rlMobilityLabel.setVisibility(View.VISIBLE);
            tvMobility.setText(mTripItem.getMobilities());
        } else {
            rlMobility.setVisibility(View.GONE);
            rlMobilityLabel.setVisibility(View.GONE);
        }

        // The rating must be a whole number. A value such as "3.5" throws, is printed, and leaves
        // the bar unchanged.
        try {
            if (!aClientType.equalsIgnoreCase("PT1")) {
                ratingBar.setRating(Integer.parseInt(mTripItem.getRating()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // With more than one "<br>" segment, only the last segment containing "Consumer Feedback"
        // is kept, or "" if none does. A single segment is kept whole. The "Consumer Feedback:"
        // prefix is stripped, keeping the following space. The placeholder "Consumer Feedback:
        // ..." and an empty note both send "...". Trip id, rating and note are joined with char14
        // for the dialog.
        rlRating.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String aNotes = mTripItem.getNotes();
                if (aNotes != null) {
                    if (aNotes.split("<br>").length > 1) {
                        String aNotesArray[] = aNotes.split("<br>");
                        aNotes = "";
                        for (int i = 0; i < aNotesArray.length; i++) {
                            if (aNotesArray[i].contains("Consumer Feedback")) {
                                aNotes = aNotesArray[i];
                            }
                        }
                    }
                }
                String aFeedbackNote = "...";
                if (aNotes != null && aNotes.length() > 0 && !aNotes.equalsIgnoreCase("Consumer Feedback: ...")) {
                    aFeedbackNote = aNotes.replace("Consumer Feedback:", "");
                }
                new SendFeedbackDialog(mActivity).getDialog(mTripItem.getTripId() + AppUtils.char14 + mTripItem.getRating() + AppUtils.char14 + aFeedbackNote);
            }
        });

        // When processNotes leaves nothing, the notes rows keep the visibility set in the layout.
        if (mTripItem.getNotes() != null && mTripItem.getNotes().length() > 0 && !mTripItem.getNotes().equalsIgnoreCase(AppUtils.rc_null)) {
            String aNotes = processNotes(mTripItem.getNotes());
            if (aNotes.length() > 0) {
                tvNotes.setText(aNotes);
                rlNotes.setVisibility(View.VISIBLE);
                rlNotesLabel.setVisibility(View.VISIBLE);
            }
        } else {
            rlNotes.setVisibility(View.GONE);
            rlNotesLabel.setVisibility(View.GONE);
        }

        // Trips Count
        if (mTripItem.getDriverTakenTrips() == null || mTripItem.getDriverTakenTrips().equalsIgnoreCase("0 Trips")) {
            tvDriverTrips.setVisibility(View.GONE);
        } else {
            tvDriverTrips.setText(mTripItem.getDriverTakenTrips());
        }

        // Trips Count
        if (mTripItem.getVendorTakenTrips() == null || mTripItem.getVendorTakenTrips().equalsIgnoreCase("0 Trips")) {
            tvProviderTrips.setVisibility(View.GONE);
        } else {
            tvProviderTrips.setText(mTripItem.getVendorTakenTrips());
        }

        // complaint
        tvComplaint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new SendComplaintDialog(mActivity).getDialog(mTripItem);
            }
        });
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Assumes the host activity is a HomeScreen and opens the "qrcode" fragment for this trip id.
     */
    @OnClick(R.id.ibQRCode)
    public void showQRCode() {
        Bundle aBundle = new Bundle();
        aBundle.putString("tripId", mTripItem.getTripId());
        HomeScreen aHomeScreen = (HomeScreen) mActivity;
        aHomeScreen.loadFragment(aBundle, "qrcode");
    }

    @Override
    public void onRequestSuccessful(String requestId, String response) {
        super.onRequestSuccessful(requestId, response);
        // Only "7RF" replies are handled; other request ids stop after the base class call.
        switch (requestId) {
            case "7RF": {
                process7RF(response);
            }
            break;
        }
    }

    @Override
    public void requestData(String requestId, String param) {
        super.requestData(requestId, param);
        // Each request uses a new Connection_Universal aimed at the QTIP service. Passing this
        // routes its reply back to onRequestSuccessful.
        Connection_Universal aCon = new Connection_Universal(mActivity, this, true, AppUtils.WebURI.wsURI_QTIP);
        aCon.execute(requestId, param);
    }

    /**
     * Success needs exactly two '~' parts, with the second equal to the ok string ignoring case.
     * On success the trip takes the rating and comments saved by setRating, so a later tap on the
     * rating panel sends the new values. Any other reply, including an empty one, shows the
     * failure alert.
     */
    private void process7RF(String response) {
        if (response.length() > 0) {
            String aArray[] = response.split("~");
            if (aArray.length == 2) {
                if (aArray[1].equalsIgnoreCase(getString(R.string.ok))) {
                    AppUtils.showAlertDialog(mActivity, getString(R.string.txt_feedback_submitted));
                    mTripItem.setRating(String.valueOf(mRating));
                    mTripItem.setNotes(mComments);
                    ratingBar.setRating((float) mRating);
                    return;
                }
            }
        }
        AppUtils.showAlertDialog(mActivity, getString(R.string.txt_cant_feedback_submitted));
    }

    /**
     * Values are stored before the request so process7RF can apply them. The request is trip id,
     * "RM", rating and comments joined by char14.
     */
    public void setRating(int pRating, String pComments) {
        mRating = pRating;
        mComments = pComments;
        String request = mTripItem.getTripId() + AppUtils.char14 + "RM" + AppUtils.char14 + pRating + AppUtils.char14 + pComments;
        requestData("7RF", request);
    }

    /**
     * onPreExecute shows a progress dialog on the main thread. doInBackground posts an empty form
     * to the tenant URL with cmd=addcomplaint and the payload URL-encoded in the query. Any
     * exception leaves the result as "".
     */
    private class SendComplaints extends AsyncTask<String, String, String> {
        private ProgressDialog progressd;

        @Override
        protected String doInBackground(final String... params) {
            String aResponseString = "";
            try {
                String aNEMTPayLoad = params[0];
                mPreferencesManager.getStringValue(AppUtils.CONSUMERRYDELOGBASEURL, "");
                mPreferencesManager.getStringValue(AppUtils.USERTENANT, "");
                String url = "";
                url = mPreferencesManager.getStringValue(AppUtils.CP_Site_TenantUrl, "");
                url += "NEMT?cmd=addcomplaint&userid=hbss-cc&tenantid=" + mPreferencesManager.getStringValue(AppUtils.CP_Site_TenantId, "") + "&nemtparam=" + Uri.encode(aNEMTPayLoad);
                mLogHelper.Msg("rest request", url);
                RenreLioLogger.log(mActivity, "rest request ", url);
                FormBody formBody = new FormBody.Builder().build();
                Response response = AppUtils.rydeLogPost(url, formBody);
                // The body is read once here; an exception on the way leaves the empty response.
                aResponseString = response.body().string();
                mLogHelper.Msg("rest response", aResponseString);
                RenreLioLogger.log(mActivity, "rest response ", aResponseString);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return aResponseString;
        }

        @Override
        protected void onPostExecute(String realtydata) {
            super.onPostExecute(realtydata);

            try {
                System.out.println("rest response onPostExecute : " + realtydata);
                try {
                    if ((progressd != null) && (progressd.isShowing())) {
                        progressd.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // An empty response shows nothing beyond dismissing the progress dialog. "OK~1234"
                // shows the success-with-id text plus " 1234", and "NOK~reason" shows "reason".
                // "OK" alone gives the plain success text, and "NOK" alone or anything else gives
                // the could-not-process text. split drops trailing empties, so "OK~" counts as
                // "OK" alone.
                if (realtydata.length() > 0) {
                    String aMessageArray[] = realtydata.split("~");
                    String strMessage = getString(R.string.txt_complaint_regi_success);
                    if (aMessageArray.length >= 2 && aMessageArray[0].length() > 0 && aMessageArray[0].trim().equalsIgnoreCase("OK")) {
                        strMessage = getString(R.string.txt_complaint_regi_success_withID) + " " + aMessageArray[1];
                        AppUtils.showAlertDialog(mActivity, strMessage);
                        return;
                    } else if (aMessageArray.length >= 2 && aMessageArray[0].equalsIgnoreCase("NOK")) {
                        strMessage = aMessageArray[1];
                        AppUtils.showAlertDialog(mActivity, strMessage);
                        return;

                    } else if (aMessageArray.length > 0 && aMessageArray[0].equalsIgnoreCase("OK")) {
                        strMessage = getString(R.string.txt_complaint_regi_success);
                        AppUtils.showAlertDialog(mActivity, strMessage);
                        return;

                    } else if (aMessageArray.length > 0 && aMessageArray[0].equalsIgnoreCase("NOK")) {
                        strMessage = getString(R.string.could_not_process_request);
                        AppUtils.showAlertDialog(mActivity, strMessage);
                        return;

                    } else {
                        strMessage = getString(R.string.could_not_process_request);
                        AppUtils.showAlertDialog(mActivity, strMessage);
                        return;

                    }
                }
            } catch (Exception e) {
                // Any failure while handling the response still dismisses the dialog and shows the
                // could-not-process alert.
                try {
                    if ((progressd != null) && (progressd.isShowing())) {
                        progressd.dismiss();
                    }
                    String strMessage = getString(R.string.could_not_process_request);
                    AppUtils.showAlertDialog(mActivity, strMessage);
                    return;
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            progressd = ProgressDialog.show(mActivity, "", "");

        }
    }

    // Returns the fare as a number, or 0 when it is not numeric
    private static double parseFare(String pFare) {
        try {
            return Double.parseDouble(pFare);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // Translates the known labels in the trip notes and drops empty or placeholder entries
    private String processNotes(String pNotes) {
        String aNoteDetails = "";
        // Each "<br>" entry is kept only when the text between its first and second colon,
        // trimmed, is non-empty and not "..." or "... (TEST)". "Notes:" splits to one part, so it
        // throws, is caught, and is skipped. "Travel Time: 1:30" checks " 1" and is kept.
        String[] aNotes = pNotes.split("<br>");
        for (String aNote : aNotes) {
            try {
                if (aNote.contains(":") && aNote.split(":")[1].trim().length() > 0 && !aNote.split(":")[1].trim().equalsIgnoreCase("...") && !aNote.split(":")[1].trim().equalsIgnoreCase("... (TEST)")) {

                    if (aNote.contains("Travel Time")) {
                        aNote = aNote.replace("Travel Time", getString(R.string.txt_Travel_Time));
                    }
                    if (aNote.contains("Distance")) {
                        aNote = aNote.replace("Distance", getString(R.string.txt_Distance));
                    }
                    if (aNote.contains("Total Ride Fare")) {
                        aNote = aNote.replace("Total Ride Fare", getString(R.string.txt_Total_Ride_Fare));
                    }
                    if (aNote.contains("Pickup Address")) {
                        aNote = aNote.replace("Pickup Address", getString(R.string.txt_Pickup_Address));
                    }
                    if (aNote.contains("Dropoff Address")) {
                        aNote = aNote.replace("Dropoff Address", getString(R.string.txt_Drop_Off_Address));
                    }
                    // A RydeLog trip id entry that still contains rc_null is dropped after its
                    // label is translated.
                    if (aNote.contains("Consumer RydeLog TripId")) {
                        aNote = aNote.replace("Consumer RydeLog TripId", getString(R.string.txt_Consumer_RydeLog_TripId));
                        if (aNote.contains(AppUtils.rc_null)) {
                            aNote = "";
                        }
                    }
                    // Source Trip id
                    if (aNote.length() > 0 && aNote.split(":")[0].trim().equalsIgnoreCase("Consumer RideId")) {
                        aNote = "";
                    }

                    if (aNote.length() > 0) {
                        aNoteDetails = aNoteDetails + aNote + "\n";
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return aNoteDetails;
    }

    /**
     * The task runs only when the static HomeScreen instance exists and reports a network.
     * Otherwise the complaint is dropped without any message.
     */
    public void sendComplaint(String pComplaint, String pServiceDate) {
        String aPayload = prepareComplaintPayload(pComplaint, pServiceDate);
        if (HomeScreen.sHomeScreen != null) {
            if (HomeScreen.sHomeScreen.networkChangeReceiver.isNetworkAvailable(mActivity)) {
                AppUtils.executeAsyncTask(new SendComplaints(), new String[]{aPayload});
            }
        }
    }

    // Builds the caret-separated NEMT complaint record
    private String prepareComplaintPayload(String pComplaint, String pServiceDate) {
        String aNEMTPayLoad = "";
        String aClientId = mPreferencesManager.getStringValue(AppUtils.NEMTCLIENTID, "");
        String aClientAddress = mPreferencesManager.getStringValue(AppUtils.NEMTCLIENTHOMEADDRESS, "");
        String aStreet = "";
        String aCity = "";
        String aState = "";
        String aZip = "";
        String anApt = "";

        try {
            // The home address is read as "apt street, city, state zip". "12 Main St, Springfield,
            // IL 62701" gives apt "12", street "Main St", city "Springfield", state "IL" and zip
            // "62701". A missing part throws, keeping the fields already set and leaving later
            // ones empty.
            if (aClientAddress.length() > 0) {
                String aFullAddress[] = aClientAddress.split(",");
                String aAddress[] = aFullAddress[0].split(" ", 2);
                anApt = aAddress[0];
                aStreet = aAddress[1];
                aCity = aFullAddress[1].trim();
                aState = aFullAddress[2].trim().split(" ")[0];
                aZip = aFullAddress[2].trim().split(" ")[1];
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        String aUserPhone = mPreferencesManager.getStringValue(AppUtils.USERPHONE, "");
        String aClientName = mPreferencesManager.getStringValue(AppUtils.USERNAME, "");
        // For a one-word user name, the last name is left empty.
        String aClientFirstName = aClientName.split(" ")[0];
        String aClientLastName = aClientName.split(" ").length > 1 ? aClientName.split(" ")[1] : "";
        // The travel date is sent twice: once in Oracle form, once with '/' replaced by '-'.
        String aDate = AppUtils.convertDateToOracleDate(mTripItem.getTravelDate());

        String aDate2 = mTripItem.getTravelDate();
        aDate2 = aDate2.replace("/", "-");
        String anTime = "";
        // Uses pickup time, else dropoff time, converted to minutes and then to AM/PM form. A
        // non-numeric result leaves the previous value.
        if (mTripItem.getPuTime().length() > 0) {
            anTime = mTripItem.getPuTime();
        } else {
            anTime = mTripItem.getDoTime();
        }
        try {
            anTime = AppUtils.getTravelTimeInMinute(anTime);
            anTime = AppUtils.convertMinutesToAP(Integer.parseInt(anTime));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        mTripItem.getOperId();
        String aSuppId = mTripItem.getDriverSupplierId();
        String aTripType = mTripItem.getTripType();
        String aRegion = mPreferencesManager.getStringValue(AppUtils.NEMTREGIONID, "");
        String aTripNo = mTripItem.getTripId();
        String aClientNumber = mPreferencesManager.getStringValue(AppUtils.NEMTCLIENTID, "");

        // The "OPERATOR NOT ASSIGNED" marker is sent as an empty supplier id.
        if (aSuppId.equalsIgnoreCase("OPERATOR NOT ASSIGNED")) {
            aSuppId = "";
        }

        // Field positions come from the count of carets, so adding or removing one shifts every
        // later field. Client id, phone, date and region each appear twice. Priority "LOW" and
        // status "PENDING" are fixed.
        aNEMTPayLoad = aClientId
                + "^^^" + aClientId
                + "^" + anApt
                + "^" + aStreet
                + "^^" + aCity
                + "^" + aState
                + "^" + aZip
                + "^" + aUserPhone
                + "^" + aClientFirstName
                + "^" + aClientLastName
                + "^" + aDate
                + "^" + anTime
                + "^^^" + aSuppId
                + "^" + aTripType
                + "^" + aRegion
                + "^^" + pServiceDate
                + "^^^^" + "LOW"
                + "^^" + aUserPhone
                + "^^^^^" + aDate
                + "^" + aTripNo
                + "^" + aClientNumber
                + "^" + "PENDING"
                + "^^" + aDate2
                + "^" + aRegion
                + "^^" + pComplaint
                + "^^^^";

        return aNEMTPayLoad;
    }
}
