/*
 * Runs the payment screen for one booked trip: it splits the fare among a fund source, a card and
 * cash on the vehicle, posts that split to a REST backend and shows the outcome. onCreateView
 * reads the TripItem and starts a fund-source request, and the reply fills a radio group and sets
 * up three checkboxes. The checkbox and radio handlers then keep rewriting the checkbox labels,
 * and callPayNow reads the amounts back out of those label texts. With no card share, callPayNow
 * posts 8PAW at once; otherwise it chains 8BTC, then 8CTC or 8CT, the Braintree Drop-in activity,
 * and finally 8PAW carrying the card nonce. Each request runs in an AsyncTask whose onPostExecute
 * passes the raw reply, split on "~", to a process method on the main thread, and dialogs raised
 * through showDialog return to the home screen when dismissed.
 */
package com.renrelio.hybrid;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.widget.ContentLoadingProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.braintreepayments.api.dropin.DropInRequest;
import com.braintreepayments.api.dropin.DropInResult;
import com.renrelio.hybrid.futuretrips.objects.TripItem;
import com.renrelio.hybrid.utils.AppUtils;
import com.renrelio.hybrid.utils.LogHelper;
import com.renrelio.hybrid.utils.PreferencesManager;

import java.util.Locale;

import okhttp3.FormBody;
import okhttp3.Response;

/**
 * The fields below are shared state: the checkbox handlers rewrite tripFare, availableFunds and
 * the label texts, callPayNow parses the shares out of those labels, and the request builders read
 * the parsed shares. The order of the user's taps therefore decides what is posted. Create the
 * fragment through newInstance with a bundle whose "tripItem" entry onCreateView requires.
 */
public class PaymentFromBooking extends BaseFragment {
    /**
     * Passed to startActivityForResult when the Drop-in screen opens and compared in
     * onActivityResult, so both sides must see the same value while a result is pending.
     */
    public static int REQUEST_CODE = 301;
    /**
     * Static copy of the current trip's notes, set in onCreateView, so that the static
     * redirectToHomeScreen can read it from a dialog callback; every instance shares it and it
     * holds the value from the most recently created view.
     */
    public static String isPayFromBooked;
    /**
     * Spinner shown while a request runs; every use is null-checked, and each task except the two
     * funds tasks hides it in onPostExecute before handing over the reply.
     */
    @BindView(R.id.progressBar)
    ContentLoadingProgressBar mProgressBar;
    /**
     * Layout params for the radio buttons; a new instance is assigned for each button just before
     * addView.
     */
    RadioGroup.LayoutParams rprms;
    View rootView;
    @BindView(R.id.fragment_title)
    TextView tvFragmentTitle;
    @BindView(R.id.fragment_index)
    TextView tvFragmentIndex;
    @BindView(R.id.btPayMethods)
    Button btPayMethods;
    @BindView(R.id.tvAvailableFundsValue)
    TextView tvAvailableFundsValue;
    @BindView(R.id.tvPayableAmount)
    TextView tvPayableAmount;
    /**
     * The label always ends in "$" plus this source's share, and callPayNow parses that number
     * back out, so the label text is the stored funds amount.
     */
    @BindView(R.id.cbPayViaAvailableFunds)
    CheckBox cbPayViaAvailableFunds;

    /**
     * Same label contract as the funds box: the text after "$" is the card share that decides
     * whether the Braintree chain runs.
     */
    @BindView(R.id.cbPayViaCC)
    CheckBox cbPayViaCC;

    /**
     * Holds one button per fund source; each button's tag is that source's full separator-joined
     * record, which RadioListener and callPayNow split.
     */
    @BindView(R.id.radioGroup)
    RadioGroup rgRadioGroup;
    /**
     * Shown only while the cash option is checked, and hidden by the other handlers.
     */
    @BindView(R.id.tvExactFareNote)
    TextView tvExactFareNote;
    /**
     * Shown only when the stored IsCashOnTheVehicle flag is "Y"; when checked, its label carries
     * the whole fare, which callPayNow reads as the cash share.
     */
    @BindView(R.id.cbCashOnTheVehicle)
    CheckBox cbCashOnTheVehicle;
    private PreferencesManager mPreferencesManager;
    private BaseActivity mActivity;
    private TripItem mTripItem;
    /**
     * Field delimiter inside every request payload and reply record; AppUtils.char15 separates
     * whole records within one payload.
     */
    String separator = AppUtils.char14;
    /**
     * Parsed from the trip item in onCreateView; request8PAW(String, String) can overwrite it with
     * the summed multi-leg fares, and process8FA resets it from the trip item.
     */
    double tripFare;
    /**
     * The share currently given to the funds source, not the account balance: RadioListener caps
     * it at tripFare, and process25FA and the unchecked funds handler reset it to zero.
     */
    double availableFunds;
    /**
     * Fare minus the funds share when funds cover only part of it; for example, 20.00 - 12.50 =
     * 7.50 becomes the card label.
     */
    double remainingAmount = 0;
    private boolean isTotalPayViaCC = false;
    /**
     * Filler value written into the payload slots that carry no data.
     */
    private String rcNull = AppUtils.rc_null;
    /**
     * The fare formatted as "$" plus two decimals for the labels; process8FA can raise this text
     * above tripFare when the balance is negative.
     */
    String tripFareText = "$0.00";
    /**
     * The three shares below are parsed by callPayNow from the checkbox labels, and the request
     * builders read them, so they hold the values from the latest Pay tap.
     */
    double payFundsAmount = 0;
    double payCcAmount = 0;
    double payCashAmount = 0;
    String availableFundsText = "$0.00";
    private LogHelper mLogHelper;
    /**
     * Payment code of the chosen fund source, taken from field 3 of its record, and reset to "EF"
     * on every Pay tap.
     */
    String paymentType = "EF";
    /**
     * Source id sent in the funds record; it falls back to the stored USERFSID when no radio
     * button is checked.
     */
    String fundSourceId = "";
    /**
     * "Y" in any case makes both 8PAW builders use the multi-leg fares instead of the single trip
     * fare.
     */
    String isMultiLegTrips = "N";
    String multiLegTripsFare = "";
    /**
     * Number of placeholder radio buttons that process8FA adds.
     */
    int radioButtonCount = 5;
    String appName;
    /**
     * Written by preparePayment with the card nonce it is given.
     */
    private String nonceForMultiModalPayment = "";

    /**
     * Stores the bundle as the fragment arguments; onCreateView reads a serializable TripItem from
     * it under the key "tripItem".
     */
    public static PaymentFromBooking newInstance(Bundle bundle) {
        PaymentFromBooking home = new PaymentFromBooking();
        home.setArguments(bundle);
        return home;
    }

    /**
     * Static so that the static dialog callback in showDialog can call it. It uses the shared
     * HomeScreen instance: trips whose notes equal "Yes" in any case clear the fragment stack with
     * 2, and all others clear it with 1 and load about:blank into its web view.
     */
    public static void redirectToHomeScreen() {
        if (isPayFromBooked != null && isPayFromBooked.equalsIgnoreCase("Yes")) {
            HomeScreen.sHomeScreen.clearFragmentStack(2);
        } else {
            HomeScreen.sHomeScreen.clearFragmentStack(1);
            HomeScreen.sHomeScreen.loadWebViewWithUrl("about:blank");
        }
    }

    /**
     * The dialog cannot be cancelled, so OK is the only way out, and OK always leads to
     * redirectToHomeScreen. A null context shows nothing, and any exception from building or
     * showing the dialog is printed and swallowed.
     */
    private static void showDialog(Context context, String msg) {
        if (context == null) {
            return;
        }
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(R.string.app_name)
                    .setMessage(msg)
                    .setCancelable(false)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            redirectToHomeScreen();
                        }
                    });
            builder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views must be bound before any bound field is used below; every later handler relies on
        // these bindings.
        rootView = inflater.inflate(R.layout.fragment_from_booking, container, false);
        ButterKnife.bind(this, rootView);
        // mActivity is needed for the preference, log and network checks here and in every later
        // request and dialog.
        mActivity = (BaseActivity) getActivity();
        mPreferencesManager = PreferencesManager.getInstance(mActivity);
        mLogHelper = LogHelper.getInstance(mActivity);
        setRequireActionBar(true);
        tvFragmentTitle.setText(R.string.payments);
        tvFragmentIndex.setText("");
        tvAvailableFundsValue.setVisibility(View.GONE);

        // Without arguments mTripItem stays null and the fare parse below throws. The fare string
        // must parse as a double: "20" gives tripFare 20.0 and tripFareText "$20.00".
        if (getArguments() != null)
            mTripItem = (TripItem) getArguments().getSerializable("tripItem");
        tripFare = Double.parseDouble(mTripItem.getTripFare());
        // Published to the static field so that redirectToHomeScreen, which runs from a static
        // dialog callback, knows which stack depth to clear.
        isPayFromBooked = mTripItem.getNotes();
        isMultiLegTrips = mTripItem.getIsMultiLegTrips();
        multiLegTripsFare = mTripItem.getIsMultiLegTripsFare();
        tripFareText = "$" + String.format(Locale.US, "%.2f", tripFare);
        tvPayableAmount.setText(getString(R.string.txt_Total_Fare) + " " + tripFareText);

        // Starts the asynchronous 25FA lookup; process25FA sets up the radio group and the funds
        // and card boxes from its reply, so until the reply arrives the labels keep the text the
        // layout gave them.
        getAvailableFunds();
        // Runs once: the duration and the interval are both 2000 ms, so onTick does nothing and
        // onFinish hides the home button about two seconds after the view is created, provided the
        // home screen and its button exist.
        new CountDownTimer(2000, 2000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                if (HomeScreen.sHomeScreen != null) {
                    if (HomeScreen.sHomeScreen.mHomeButton != null)
                        HomeScreen.sHomeScreen.mHomeButton.setVisibility(View.INVISIBLE);
                }
            }
        }.start();
        isTotalPayViaCC = false;

        // appName becomes the third dot-separated piece of this fixed string; it is replaced only
        // when that piece equals "Marketplace". The no-card 8PAW payload sends appName as it is,
        // and the card 8PAW payload sends it lowercased.
        String packageName = "com.RenreLio.FeonixRide";
        String[] nameParts = packageName.split("\\.");
        appName = nameParts[2];
        if (appName.equalsIgnoreCase("Marketplace")) {
            appName = "RenreLio";
        }

        // The cash box is shown only for a "Y" flag, and its label is set to "$0.00" so that
        // callPayNow parses a zero cash share until the box is checked.
        String isCashOnVehicle = mPreferencesManager.getStringValue(AppUtils.IsCashOnTheVehicle, "");
        if (isCashOnVehicle != null && isCashOnVehicle.equalsIgnoreCase("Y")) {
            cbCashOnTheVehicle.setVisibility(View.VISIBLE);
            String tripFareCashStr = getString(R.string.txt_cash_onthe_vehicle) + " " + "$0.00";
            cbCashOnTheVehicle.setText(tripFareCashStr);
        }

        return rootView;
    }

    /**
     * The packet is the user id and "1" joined by separator. With no network, or no home screen,
     * nothing is sent and process25FA never runs.
     */
    private void getAvailableFunds() {
        String packetData = mPreferencesManager.getStringValue(AppUtils.USERID, "") + separator + "1";
        GetAvailableFundsSource webRequest = new GetAvailableFundsSource();
        if (HomeScreen.sHomeScreen != null && HomeScreen.sHomeScreen.networkChangeReceiver.isNetworkAvailable(mActivity))
            AppUtils.executeAsyncTask(webRequest, packetData);
    }

    /**
     * First step of the card flow: posts the user id, a fixed app tag and rc_null to 8BTC. The
     * spinner is hidden and shown again; GetClientTokenForBrainTree hides it before
     * processPayload_8BTC continues the chain.
     */
    private void getBrainTreeCustomerId() {
        String packetData = mPreferencesManager.getStringValue(AppUtils.USERID, "") + separator + "RenreLio" + separator + AppUtils.rc_null;
        GetClientTokenForBrainTree webRequest = new GetClientTokenForBrainTree();
        if (HomeScreen.sHomeScreen != null && HomeScreen.sHomeScreen.networkChangeReceiver.isNetworkAvailable(mActivity)) {
            if (mProgressBar != null) {
                mProgressBar.hide();
                mProgressBar.show();
            }
            AppUtils.executeAsyncTask(webRequest, packetData);
        }
    }

    /**
     * Chooses the token endpoint from the id that processPayload_8BTC cached. A stored id other
     * than rc_null (compared ignoring case) is sent to 8CTC; otherwise rc_null is sent to 8CT.
     * Both replies end in onBraintreeSubmit.
     */
    private void getBrainTreeToken() {
        String braintreetockenid = mPreferencesManager.getStringValue(AppUtils.BRAINTREETOCKENID, "");
        if (HomeScreen.sHomeScreen != null && HomeScreen.sHomeScreen.networkChangeReceiver.isNetworkAvailable(mActivity)) {
            if (mProgressBar != null) {
                mProgressBar.hide();
                mProgressBar.show();
            }
            if (!braintreetockenid.equalsIgnoreCase(AppUtils.rc_null)) {
                AppUtils.executeAsyncTask(new GetClientTokenForBrainTreeTocken(), braintreetockenid);
            } else {
                AppUtils.executeAsyncTask(new GetTokenForBrainTreeTocken(), AppUtils.rc_null);
            }
        }
    }

    /**
     * Posts the packet as the form field "data" to the stored REST base URL plus "25FA". A null
     * response or any exception leaves the reply as "", which process25FA turns into the
     * could-not-process dialog; this task never touches the spinner.
     */
    private class GetAvailableFundsSource extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            String responseStr = "";
            String packetData = params[0];
            try {
                String url = mPreferencesManager.getStringValue(AppUtils.resturi_QTIP, "") + "25FA";
                FormBody formBody = new FormBody.Builder()
                        .add("data", packetData)
                        .build();
                mLogHelper.Msg("rest request :: ", url + " :: " + packetData);
                Response response = AppUtils.post(url, formBody);
                if (response != null)
                    responseStr = response.body().string();
                mLogHelper.Msg("rest response :: ", responseStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return responseStr;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            process25FA(result);
        }
    }

    /**
     * The reply is expected as a prefix, "~", and then records separated by AppUtils.char15; each
     * record's fields are split by separator as id, display text, amount and payment code.
     */
    private void process25FA(String result) {
        // An empty reply shows the could-not-process dialog, whose OK leaves this screen.
        if (result != null && result.length() <= 0) {
            showDialog(mActivity, getString(R.string.could_not_process_request));
            return;
        }
        // Without a "~" no buttons are added, but the checkbox setup after this block still runs.
        String[] parts = result.split("~");
        if (parts.length > 1) {
            String payloadData = parts[1];
            String[] fundSourceArr = payloadData.split(AppUtils.char15);
            RadioButton rb;
            if (fundSourceArr.length >= 1) {
                for (int i = 0; i < fundSourceArr.length; i++) {
                    String fundSourceData = fundSourceArr[i];
                    // A record "id<sep>Wallet<sep>12.50<sep>code" gives a button reading "Wallet:
                    // $12.50" whose tag is the whole record, so the later handlers can re-split
                    // it.
                    String[] fundSourceDetails = fundSourceData.split(separator);
                    rb = new RadioButton(mActivity);
                    rb.setText(fundSourceDetails[1] + ": $" + fundSourceDetails[2]);
                    rb.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                    rb.setTag(fundSourceData);
                    rprms = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // Only sources with a positive amount get a button, and the amount must parse
                    // as a double or reply handling stops with an exception.
                    double fundsAmt = Double.parseDouble(fundSourceDetails[2]);
                    if (fundsAmt > 0)
                        rgRadioGroup.addView(rb, rprms);
                }

                // Picking a button later runs RadioListener, which caps the funds share at that
                // source's amount and relabels the boxes.
                rgRadioGroup.setOnCheckedChangeListener(new RadioListener());
            }
        }

        // The funds share is set to zero whatever the reply held. With a positive fare the "<= 0"
        // branches below therefore run: the funds box is unchecked, disabled and reads "$0.00",
        // and the card box is checked, locked and shows the full fare. The share becomes non-zero
        // only once a radio button is picked.
        availableFunds = Double.parseDouble("0.00");
        availableFundsText = "$" + String.format(Locale.US, "%.2f", availableFunds);
        tvAvailableFundsValue.setText(availableFundsText);
        if (availableFunds >= tripFare) {
            cbPayViaAvailableFunds.setEnabled(true);
            cbPayViaAvailableFunds.setChecked(true);
            String tripFareStr = getString(R.string.txt_pay_with_sf) + " " + tripFareText;
            cbPayViaAvailableFunds.setText(tripFareStr);
        } else if (availableFunds <= 0) {
            cbPayViaAvailableFunds.setEnabled(false);
            cbPayViaAvailableFunds.setChecked(false);
            String tripFareStr = getString(R.string.txt_pay_with_sf) + " " + "$0.00";
            cbPayViaAvailableFunds.setText(tripFareStr);
        } else if (availableFunds > 0 && availableFunds < tripFare) {
            cbPayViaAvailableFunds.setEnabled(true);
            cbPayViaAvailableFunds.setChecked(true);
            String tripFareStr = getString(R.string.txt_pay_with_sf) + " " + availableFundsText;
            cbPayViaAvailableFunds.setText(tripFareStr);
        }

        // The card box mirrors the funds box: "$0.00" when funds cover the fare, the full fare
        // when there are none, and the remainder otherwise; for example, a fare of 20.00 with
        // 12.50 in funds gives "$7.50".
        if (availableFunds >= tripFare) {
            cbPayViaCC.setEnabled(true);
            cbPayViaCC.setChecked(false);
            String tripFareCCStr = getString(R.string.txt_pay_with_cc) + " " + "$0.00";
            cbPayViaCC.setText(tripFareCCStr);
        } else if (availableFunds <= 0.00) {
            cbPayViaAvailableFunds.setEnabled(false);
            cbPayViaAvailableFunds.setChecked(false);
            cbPayViaAvailableFunds.setText(getString(R.string.txt_pay_with_sf) + " " + availableFundsText);
            // Making the box unclickable means a tap cannot uncheck it while it carries the full
            // fare.
            cbPayViaAvailableFunds.setClickable(false);
            cbPayViaCC.setEnabled(true);
            cbPayViaCC.setChecked(true);
            String tripFareCCStr = getString(R.string.txt_pay_with_cc) + " " + tripFareText;
            cbPayViaCC.setText(tripFareCCStr);
            cbPayViaCC.setClickable(false);
        } else if (availableFunds > 0.00 && availableFunds < tripFare) {
            remainingAmount = tripFare - availableFunds;
            String remainingAmountText = "$" + String.format(Locale.US, "%.2f", remainingAmount);
            cbPayViaAvailableFunds.setEnabled(true);
            cbPayViaAvailableFunds.setChecked(true);
            String tripFareStr = getString(R.string.txt_pay_with_sf) + " " + availableFundsText;
            cbPayViaAvailableFunds.setText(tripFareStr);
            cbPayViaCC.setClickable(false);

            cbPayViaCC.setEnabled(true);
            cbPayViaCC.setChecked(true);
            String tripFareCCStr = getString(R.string.txt_pay_with_cc) + " " + remainingAmountText;
            cbPayViaCC.setText(tripFareCCStr);
        }
    }

    /**
     * Builds the split from the UI and starts the matching flow. A checked radio button supplies
     * fundSourceId and paymentType from fields 0 and 3 of its tag; otherwise they stay at the
     * stored USERFSID and "EF".
     */
    @OnClick(R.id.btPayMethods)
    public void callPayNow() {
        try {
            paymentType = "EF";
            fundSourceId = mPreferencesManager.getStringValue(AppUtils.USERFSID, "");
            int id = rgRadioGroup.getCheckedRadioButtonId();
            View radioButton = rootView.findViewById(id);

            if (radioButton != null) {
                RadioButton rb = (RadioButton) radioButton;
                String fundSourceData = (String) rb.getTag();
                String[] fundSourceDetails = fundSourceData.split(separator);
                fundSourceId = fundSourceDetails[0];
                paymentType = fundSourceDetails[3];
            }
            String payWithSFText = cbPayViaAvailableFunds.getText().toString();
            String payWithCCText = cbPayViaCC.getText().toString();
            String cashOnVehicleText = cbCashOnTheVehicle.getText().toString();
            // The shares are read back from the labels: "<prefix> $7.50" split on "$" gives "7.50"
            // at index 1, so each label must hold exactly one "$", placed just before the amount.
            // The cash label is parsed only when it contains one, since it keeps the layout's text
            // while the cash option is hidden.
            String[] payWithSFTextPart = payWithSFText.split("\\$");
            String[] payWithCCTextPart = payWithCCText.split("\\$");
            String[] cashOnVehicleTextPart = cashOnVehicleText.split("\\$");
            payCashAmount = 0;
            payFundsAmount = Double.parseDouble(payWithSFTextPart[1]);
            payCcAmount = Double.parseDouble(payWithCCTextPart[1]);
            if (cashOnVehicleTextPart.length > 1) {
                payCashAmount = Double.parseDouble(cashOnVehicleTextPart[1]);
            }
            // A negative funds share is clamped to zero before any payload uses it.
            if (payFundsAmount < 0)
                payFundsAmount = 0;
            // Any card share starts the Braintree chain through 8BTC; otherwise the funds and cash
            // shares go straight to request8PAW with the full fare. The button is made unclickable
            // only when a request was started, and only onActivityResult makes it clickable again,
            // after a cancelled or failed Drop-in.
            if (HomeScreen.sHomeScreen != null && HomeScreen.sHomeScreen.networkChangeReceiver.isNetworkAvailable(mActivity)) {
                if (payCcAmount > 0)
                    getBrainTreeCustomerId();
                else
                    request8PAW(String.valueOf(tripFare));

                btPayMethods.setClickable(false);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * Cash is all or nothing. Checking it puts the whole fare on cash and sets the other two
     * labels to "$0.00", so callPayNow posts request8PAW with method code PT. Unchecking moves the
     * whole fare to the card and locks that box. Both paths clear the radio selection; that fires
     * RadioListener with id -1, whose lookup finds no view, so it does nothing. availableFunds is
     * left unchanged.
     */
    @OnClick(R.id.cbCashOnTheVehicle)
    public void clickCbCashOnTheVehicle() {
        if (cbCashOnTheVehicle.isChecked()) {
            cbPayViaAvailableFunds.setEnabled(true);
            cbPayViaAvailableFunds.setChecked(false);
            cbPayViaAvailableFunds.setText(getString(R.string.txt_pay_with_sf) + " " + "$0.00");
            cbPayViaAvailableFunds.setClickable(false);

            cbPayViaCC.setEnabled(true);
            cbPayViaCC.setChecked(false);
            cbPayViaCC.setText(getString(R.string.txt_pay_with_cc) + " " + "$0.00");
            cbPayViaCC.setClickable(true);

            cbCashOnTheVehicle.setEnabled(true);
            cbCashOnTheVehicle.setChecked(true);
            cbCashOnTheVehicle.setText(getString(R.string.txt_cash_onthe_vehicle) + " " + tripFareText);
            cbCashOnTheVehicle.setClickable(true);

            rgRadioGroup.clearCheck();
            // The exact-fare note is visible only while cash is the chosen method.
            tvExactFareNote.setVisibility(View.VISIBLE);
        } else {
            cbCashOnTheVehicle.setEnabled(true);
            cbCashOnTheVehicle.setChecked(false);
            cbCashOnTheVehicle.setText(getString(R.string.txt_cash_onthe_vehicle) + " " + "$0.00");
            cbCashOnTheVehicle.setClickable(true);

            cbPayViaAvailableFunds.setEnabled(true);
            cbPayViaAvailableFunds.setChecked(false);
            cbPayViaAvailableFunds.setText(getString(R.string.txt_pay_with_sf) + " " + "$0.00");
            cbPayViaAvailableFunds.setClickable(false);

            cbPayViaCC.setEnabled(true);
            cbPayViaCC.setChecked(true);
            cbPayViaCC.setText(getString(R.string.txt_pay_with_cc) + " " + tripFareText);
            cbPayViaCC.setClickable(false);

            rgRadioGroup.clearCheck();
            tvExactFareNote.setVisibility(View.GONE);
        }
    }

    /**
     * Reacts to the box's state after the tap. When it is checked, the three branches compare the
     * current funds share with the fare the same way processCbPayViaAvailableFunds does; for
     * example, a fare of 20.00 with a share of 12.50 labels funds "$12.50" and the card "$7.50".
     * In every branch the cash option is reset to "$0.00".
     */
    @OnClick(R.id.cbPayViaAvailableFunds)
    public void clickCbPayViaAvailableFunds() {
        if (cbPayViaAvailableFunds.isChecked()) {
            if (availableFunds >= tripFare) {
                cbPayViaAvailableFunds.setEnabled(true);
                cbPayViaAvailableFunds.setChecked(true);
                String tripFareStr = getString(R.string.txt_pay_with_sf) + " " + tripFareText;
                cbPayViaAvailableFunds.setText(tripFareStr);
                cbPayViaAvailableFunds.setClickable(true);

                cbPayViaCC.setEnabled(true);
                cbPayViaCC.setChecked(false);
                String tripFareCCStr = getString(R.string.txt_pay_with_cc) + " " + "$0.00";
                cbPayViaCC.setText(tripFareCCStr);

                cbCashOnTheVehicle.setEnabled(true);
                cbCashOnTheVehicle.setChecked(false);
                cbCashOnTheVehicle.setText(getString(R.string.txt_cash_onthe_vehicle) + " " + "$0.00");
                cbCashOnTheVehicle.setClickable(true);

            } else if (availableFunds <= 0) {
                cbPayViaAvailableFunds.setEnabled(false);
                cbPayViaAvailableFunds.setChecked(false);
                String tripFareStr = getString(R.string.txt_pay_with_sf) + " " + availableFundsText;
                cbPayViaAvailableFunds.setText(tripFareStr);
                cbPayViaAvailableFunds.setClickable(true);

                cbPayViaCC.setEnabled(true);
                cbPayViaCC.setChecked(true);
                String tripFareCCStr = getString(R.string.txt_pay_with_cc) + " " + tripFareText;
                cbPayViaCC.setText(tripFareCCStr);
                cbPayViaCC.setClickable(false);

                cbCashOnTheVehicle.setEnabled(true);
                cbCashOnTheVehicle.setChecked(false);
                cbCashOnTheVehicle.setText(getString(R.string.txt_cash_onthe_vehicle) + " " + "$0.00");
                cbCashOnTheVehicle.setClickable(true);
            } else if (availableFunds > 0 && availableFunds < tripFare) {
                remainingAmount = tripFare - availableFunds;
                String remainingAmountText = "$" + String.format(Locale.US, "%.2f", remainingAmount);
                cbPayViaAvailableFunds.setEnabled(true);
                cbPayViaAvailableFunds.setChecked(true);
                String tripFareStr = getString(R.string.txt_pay_with_sf) + " " + availableFundsText;
                cbPayViaAvailableFunds.setText(tripFareStr);

                cbPayViaCC.setEnabled(true);
                cbPayViaCC.setChecked(true);
                String tripFareCCStr = getString(R.string.txt_pay_with_cc) + " " + remainingAmountText;
                cbPayViaCC.setText(tripFareCCStr);
                cbPayViaCC.setClickable(false);

                cbCashOnTheVehicle.setEnabled(true);
                cbCashOnTheVehicle.setChecked(false);
                cbCashOnTheVehicle.setText(getString(R.string.txt_cash_onthe_vehicle) + " " + "$0.00");
                cbCashOnTheVehicle.setClickable(true);

            }
            tvExactFareNote.setVisibility(View.GONE);
        } else {
            // Unchecking acts only when a share exists: the share drops to zero before the radio
            // is cleared, so the source must be picked again to restore it. With no share, the tap
            // changes nothing else.
            if (availableFunds > 0) {
                cbPayViaAvailableFunds.setEnabled(true);
                cbPayViaAvailableFunds.setChecked(false);
                cbPayViaAvailableFunds.setText(getString(R.string.txt_pay_with_sf) + " " + "$0.00");
                cbPayViaAvailableFunds.setClickable(false);
                //CC Switched on by default with trip total fare
                cbCashOnTheVehicle.setEnabled(true);
                cbCashOnTheVehicle.setChecked(false);
                cbCashOnTheVehicle.setText(getString(R.string.txt_cash_onthe_vehicle) + " " + "$0.00");
                cbCashOnTheVehicle.setClickable(true);

                cbPayViaCC.setEnabled(true);
                cbPayViaCC.setChecked(true);
                String tripFareCCStr = getString(R.string.txt_pay_with_cc) + " " + tripFareText;
                cbPayViaCC.setText(tripFareCCStr);
                cbPayViaCC.setClickable(false);
                availableFunds = Double.parseDouble("0.00");
                availableFundsText = "$" + String.format(Locale.US, "%.2f", availableFunds);
                rgRadioGroup.clearCheck();
            }
        }
    }

    /**
     * Checking the card puts the whole fare on it, sets funds and cash to "$0.00" and locks the
     * card box. Unchecking gives the whole fare to funds without comparing it with availableFunds;
     * a fare of 20.00 with a 12.50 share still labels funds "$20.00". Both paths clear the radio
     * selection.
     */
    @OnClick(R.id.cbPayViaCC)
    public void clickCbPayViaCC() {
        if (cbPayViaCC.isChecked()) {
            cbPayViaAvailableFunds.setEnabled(true);
            cbPayViaAvailableFunds.setChecked(false);
            cbPayViaAvailableFunds.setText(getString(R.string.txt_pay_with_sf) + " " + "$0.00");
            cbPayViaAvailableFunds.setClickable(false);

            cbCashOnTheVehicle.setEnabled(true);
            cbCashOnTheVehicle.setChecked(false);
            cbCashOnTheVehicle.setText(getString(R.string.txt_cash_onthe_vehicle) + " " + "$0.00");
            cbCashOnTheVehicle.setClickable(true);

            cbPayViaCC.setEnabled(true);
            cbPayViaCC.setChecked(true);
            String tripFareCCStr = getString(R.string.txt_pay_with_cc) + " " + tripFareText;
            cbPayViaCC.setText(tripFareCCStr);
            cbPayViaCC.setClickable(false);

            rgRadioGroup.clearCheck();
            tvExactFareNote.setVisibility(View.GONE);
        } else {
            cbPayViaAvailableFunds.setEnabled(true);
            cbPayViaAvailableFunds.setChecked(true);
            String tripFareStr = getString(R.string.txt_pay_with_sf) + " " + tripFareText;
            cbPayViaAvailableFunds.setText(tripFareStr);
            cbPayViaAvailableFunds.setClickable(true);
            rgRadioGroup.clearCheck();

            cbPayViaCC.setEnabled(true);
            cbPayViaCC.setChecked(false);
            String tripFareCCStr = getString(R.string.txt_pay_with_cc) + " " + "$0.00";
            cbPayViaCC.setText(tripFareCCStr);
            cbPayViaCC.setClickable(true);

            cbCashOnTheVehicle.setEnabled(true);
            cbCashOnTheVehicle.setChecked(false);
            cbCashOnTheVehicle.setText(getString(R.string.txt_cash_onthe_vehicle) + " " + "$0.00");
            cbCashOnTheVehicle.setClickable(true);
        }
    }

    /**
     * Caps the picked source's amount at the fare and stores it as availableFunds before
     * relabeling. With a fare of 20.00, a source holding 30.00 gives 20.00, one holding 12.50
     * gives 12.50, and zero or less gives 0.00. The events from clearCheck find no view and are
     * ignored.
     */
    private class RadioListener implements RadioGroup.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {

            RadioButton rb = group.findViewById(checkedId);
            if (null != rb && rb.isChecked()) {
                String rbBalanData = (String) rb.getTag();
                String[] balanceDetails = rbBalanData.split(separator);
                double remaFundAmt = Double.parseDouble(balanceDetails[2]);
                if (remaFundAmt >= tripFare) {
                    availableFunds = tripFare;
                    availableFundsText = "$" + String.format(Locale.US, "%.2f", availableFunds);
                } else if (remaFundAmt <= 0) {
                    availableFunds = Double.parseDouble("0.00");
                    availableFundsText = "$" + String.format(Locale.US, "%.2f", availableFunds);
                } else if (remaFundAmt > 0 && remaFundAmt < tripFare) {
                    availableFunds = Double.parseDouble(balanceDetails[2]);
                    availableFundsText = "$" + String.format(Locale.US, "%.2f", availableFunds);
                }
                processCbPayViaAvailableFunds();
            }
        }
    }

    /**
     * A payload of "NOK" shows the failure text with the trip id. A payload
     * "Ok<sep>amount<sep>ref<sep>status<sep>result" continues to request8PA, passing the ref as
     * its transactionId. A first field equal to the nok string resource, with a second field,
     * shows that second field. Any other payload ends with nothing shown. A reply with no "~", or
     * one character or shorter, shows the connect error alert.
     */
    private void process8FT(String result) {
        if (result != null && result.length() > 1) {
            String[] parts = result.split("~");
            if (parts.length > 1) {
                String payloadData = parts[1];
                if (payloadData.equalsIgnoreCase("NOK")) {
                    showDialog(mActivity, getString(R.string.txt_payment_couldnot_done) + mTripItem.getTripId() + "}");
                    return;
                }
                String[] payloadDataSplitter = payloadData.split(separator);
                if (payloadDataSplitter[0].equalsIgnoreCase("Ok")) {
                    String payCCAmt = payloadDataSplitter[1];
                    String payRefNo = payloadDataSplitter[2];
                    String payStatus = payloadDataSplitter[3];
                    String createResult = payloadDataSplitter[4];
                    request8PA(payCCAmt, payStatus, createResult, payRefNo);
                    return;
                }
                if (payloadDataSplitter[0].equalsIgnoreCase(getString(R.string.nok)) && payloadDataSplitter.length > 1) {
                    showDialog(mActivity, payloadDataSplitter[1]);
                }
                return;
            }
        }
        AppUtils.showAlertDialog(mActivity, getString(R.string.could_not_connect_to_server));
    }

    /**
     * The payload after "~" decides the message. "Ok" gives the success text; "NOK" or an empty
     * payload gives the failure text plus the trip id and "}". Both use the recurring wording when
     * the trip id contains "R". A NOK record with a non-empty field 1 shows the server's text, and
     * one with an empty field 1 uses the recurring failure text for any trip. "NOK<sep>" splits
     * into one field, since trailing empty strings are dropped, and gets the plain failure text. A
     * payload such as "Fail" returns with no dialog.
     */
    private void process8PA(String result) {

        String[] parts = result.split("~");
        if (parts.length > 1) {
            String dataStr = parts[1];
            String msg;
            if (dataStr.equalsIgnoreCase("Ok")) {
                msg = (!mTripItem.getTripId().contains("R")) ? getString(R.string.txt_payment_done) :
                        getString(R.string.txt_payment_recurring_done);
            } else if (dataStr.equalsIgnoreCase("NOK")) {
                msg = (!mTripItem.getTripId().contains("R")) ? getString(R.string.txt_payment_couldnot_done) :
                        getString(R.string.txt_payment_recurring_couldnot_done);
                msg = msg + mTripItem.getTripId() + "}";
            } else if (dataStr.length() > 0) {
                String[] dataParts = dataStr.split(separator);
                if (!dataParts[0].equalsIgnoreCase("NOK"))
                    return;
                if (dataParts.length > 1) {
                    if (dataParts[1].length() > 0)
                        msg = dataParts[1];
                    else
                        msg = getString(R.string.txt_payment_recurring_couldnot_done) + mTripItem.getTripId() + "}";
                } else
                    msg = getString(R.string.txt_payment_couldnot_done) + mTripItem.getTripId() + "}";
            } else {
                msg = (!mTripItem.getTripId().contains("R")) ? getString(R.string.txt_payment_couldnot_done) :
                        getString(R.string.txt_payment_recurring_couldnot_done);
                msg = msg + mTripItem.getTripId() + "}";
            }
            showDialog(mActivity, msg);
        } else
            AppUtils.showAlertDialog(mActivity, getString(R.string.could_not_connect_to_server));
    }

    /**
     * Same reply handling as process8PA, applied to 8PAW replies. When ProcessPayment8PAW failed,
     * the reply is "", which splits into a single part and shows the connect error alert.
     */
    private void process8PAW(String result) {

        String[] parts = result.split("~");
        if (parts.length > 1) {
            String dataStr = parts[1];
            String msg;
            if (dataStr.equalsIgnoreCase("Ok")) {
                msg = (!mTripItem.getTripId().contains("R")) ? getString(R.string.txt_payment_done) :
                        getString(R.string.txt_payment_recurring_done);
            } else if (dataStr.equalsIgnoreCase("NOK")) {
                msg = (!mTripItem.getTripId().contains("R")) ? getString(R.string.txt_payment_couldnot_done) :
                        getString(R.string.txt_payment_recurring_couldnot_done);
                msg = msg + mTripItem.getTripId() + "}";
            } else if (dataStr.length() > 0) {
                String[] dataParts = dataStr.split(separator);
                if (!dataParts[0].equalsIgnoreCase("NOK"))
                    return;
                if (dataParts.length > 1) {
                    if (dataParts[1].length() > 0)
                        msg = dataParts[1];
                    else
                        msg = getString(R.string.txt_payment_recurring_couldnot_done) + mTripItem.getTripId() + "}";
                } else
                    msg = getString(R.string.txt_payment_couldnot_done) + mTripItem.getTripId() + "}";
            } else {
                msg = (!mTripItem.getTripId().contains("R")) ? getString(R.string.txt_payment_couldnot_done) :
                        getString(R.string.txt_payment_recurring_couldnot_done);
                msg = msg + mTripItem.getTripId() + "}";
            }
            showDialog(mActivity, msg);
        } else
            AppUtils.showAlertDialog(mActivity, getString(R.string.could_not_connect_to_server));
    }

    /**
     * Opens the Drop-in payment screen for the card share, with 3-D Secure, device data, masked
     * card fields and the vault manager turned on. The amount is String.valueOf(payCcAmount), so
     * 7.5 is sent as "7.5" rather than with two decimals. Without network nothing opens and the
     * Pay button stays unclickable.
     */
    public void onBraintreeSubmit(String clientToken) {
        if (HomeScreen.sHomeScreen != null && HomeScreen.sHomeScreen.networkChangeReceiver.isNetworkAvailable(mActivity)) {
            DropInRequest dropInRequest = new DropInRequest()
                    .clientToken(clientToken.trim())
                    .amount(String.valueOf(payCcAmount))
                    .collectDeviceData(true)
                    .requestThreeDSecureVerification(true)
                    .maskCardNumber(true)
                    .maskSecurityCode(true)
                    .vaultManager(true);
            startActivityForResult(dropInRequest.getIntent(mActivity), REQUEST_CODE);
        }
    }

    /**
     * On success the nonce and the card share go through prepareMultiLegPayment to request8PAW. On
     * cancel or error the spinner is hidden and the Pay button becomes clickable again, so the
     * user can retry from the same split.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                // The extras are read under the Drop-in library's result and error keys; the nonce
                // comes from the payment method the user confirmed.
                DropInResult result = data.getParcelableExtra("com.braintreepayments.api.dropin.EXTRA_DROP_IN_RESULT");
                String strNonce = result.getPaymentMethodNonce().getNonce();
                prepareMultiLegPayment(strNonce, String.valueOf(payCcAmount));
            } else {
                if (resultCode == Activity.RESULT_CANCELED) {
                    if (mProgressBar != null)
                        mProgressBar.hide();
                    // the user canceled
                } else {
                    if (mProgressBar != null)
                        mProgressBar.hide();
                    // an exception may be available in the result data
                    Exception error = (Exception) data.getSerializableExtra("com.braintreepayments.api.dropin.EXTRA_ERROR");
                    AppUtils.showAlertDialog(mActivity, error.getMessage());
                }
                btPayMethods.setClickable(true);
            }
        }
    }

    /**
     * On the card success path the Drop-in nonce fills the slot that request8PAW names orderId, so
     * 8PAW receives the nonce in its header and in the card record.
     */
    private void prepareMultiLegPayment(String nonce, String ccPaymentAmount) {
        request8PAW(nonce, ccPaymentAmount);
    }

    /**
     * Second card path, through 8FT. The payload joins, with separator: the user id, a fixed app
     * tag, rc_null, the user name, "CC", the nonce, the amount re-parsed as a double (so "7.50" is
     * sent as 7.5), "Y", "1" and rc_null. TransferFunds8FT posts it, and process8FT turns its
     * reply into an 8PA request.
     */
    private void preparePayment(String nonceStr, String ccPaymentAmount) {
        if (mProgressBar != null)
            mProgressBar.hide();
        this.nonceForMultiModalPayment = nonceStr;
        String webRequest = mPreferencesManager.getStringValue(AppUtils.USERID, "...") + separator;
        webRequest += "RenreLio" + separator;
        webRequest += AppUtils.rc_null + separator;
        webRequest += mPreferencesManager.getStringValue(AppUtils.USERNAME, "...") + separator;
        webRequest += "CC" + separator;
        webRequest += nonceStr + separator;
        double ccPayAmt = Double.parseDouble(ccPaymentAmount);
        webRequest += ccPayAmt + separator;
        webRequest += "Y" + separator;
        webRequest += "1" + separator;
        webRequest += AppUtils.rc_null;
        if (webRequest.length() > 0) {
            TransferFunds8FT webRequestTask = new TransferFunds8FT();
            if (HomeScreen.sHomeScreen != null && HomeScreen.sHomeScreen.networkChangeReceiver.isNetworkAvailable(mActivity)) {
                if (mProgressBar != null) {
                    mProgressBar.hide();
                    mProgressBar.show();
                }
                AppUtils.executeAsyncTask(webRequestTask, webRequest);
            }
        }
    }

    /**
     * Caches field 0 of the 8BTC payload under BRAINTREETOCKENID. rc_null is cached instead when
     * the payload or field 0 is empty, or when field 0 already equals rc_null. getBrainTreeToken,
     * which reads this cache, is then always called, so even a failed 8BTC call continues, through
     * the 8CT endpoint.
     */
    private void processPayload_8BTC(String result) {
        String webRequestData = "";
        String[] parts = result.split("~");
        webRequestData = parts.length > 1 ? parts[1] : "";
        if (webRequestData != null && webRequestData.length() > 0) {
            String[] offData = webRequestData.split(separator);
            if (offData[0] != null && offData[0].length() > 0 && !offData[0].equalsIgnoreCase(AppUtils.rc_null))
                mPreferencesManager.setValue(AppUtils.BRAINTREETOCKENID, offData[0].trim());
            else
                mPreferencesManager.setValue(AppUtils.BRAINTREETOCKENID, AppUtils.rc_null);
        } else {
            mPreferencesManager.setValue(AppUtils.BRAINTREETOCKENID, AppUtils.rc_null);
        }
        getBrainTreeToken();
    }

    /**
     * The payload after "~", trimmed, is the client token handed to Drop-in. An empty payload ends
     * the chain with no message, the spinner already hidden by the task and the Pay button still
     * unclickable.
     */
    private void process8CT(String result) {
        String[] resultParts = result.split("~");
        String requestData = resultParts.length > 1 ? resultParts[1] : "";
        if (requestData.length() > 0) {
            requestData = requestData.trim();
            onBraintreeSubmit(requestData);
        }
    }

    /**
     * Same handling for the 8CTC reply: a non-empty trimmed payload opens Drop-in, and an empty
     * one ends the chain silently.
     */
    private void process8CTC(String result) {
        String[] resultParts = result.split("~");
        String requestData = resultParts.length > 1 ? resultParts[1] : "";
        if (requestData.length() > 0) {
            requestData = requestData.trim();
            onBraintreeSubmit(requestData);
        }
    }

    /**
     * Builds an 8PA payload with method code EF and paymentAmount in both amount slots. Records
     * are joined by AppUtils.char15: a header, a funds record, then a card record that uses the
     * user's own USERFSID, payCcAmount and rc_null.
     */
    private void request8PA(String paymentAmount) {
        String appDefaultLanguage = mPreferencesManager.getStringValue(AppUtils.APPDEFAULTLANGUAGE, "");
        if (appDefaultLanguage.length() <= 0)
            appDefaultLanguage = "EN";
        String sPayload;

        // For trip ids starting with "R", the start and end come from the first "|" segment of
        // getSoDetails split on ","; "A,B|C,D" gives "A" and "B" and the payload kind "RRP". Other
        // trips send the travel date in both slots and the kind "TRP". Every builder below uses
        // this same rule.
        if (mTripItem.getTripId().startsWith("R")) {
            String[] rrpLocations = mTripItem.getSoDetails().split("\\|");
            String souceLoc = rrpLocations[0];
            String[] sourcePart = souceLoc.split(",");
            String startLocation = sourcePart[0];
            String endLocationId = sourcePart[1];
            String payloads = mPreferencesManager.getStringValue(AppUtils.USERID, "...") + separator + "RenreLio" + separator + rcNull + separator + "EF" + separator + "RRP" + separator + mTripItem.getTripId() + separator + paymentAmount + separator
                    + startLocation + separator + endLocationId + separator + rcNull + separator + rcNull + separator + rcNull + separator + "0" + separator + rcNull + separator + rcNull
                    + separator + rcNull + separator + rcNull + separator + mPreferencesManager.getStringValue(AppUtils.USERFSID, "") + separator + rcNull + separator + paymentAmount + separator + appDefaultLanguage;
            // Funds record: fundSourceId, the funds share, the source's payment code and rc_null.
            sPayload = payloads + AppUtils.char15 + fundSourceId + separator + payFundsAmount + separator + paymentType + separator + AppUtils.rc_null;
        } else {
            String travelDate = mTripItem.getTravelDate();
            String payloads = mPreferencesManager.getStringValue(AppUtils.USERID, "...") + separator + "RenreLio" + separator + rcNull + separator + "EF" + separator + "TRP" + separator + mTripItem.getTripId() + separator + paymentAmount + separator
                    + travelDate + separator + travelDate + separator + rcNull + separator + rcNull + separator + rcNull + separator + "0" + separator + rcNull + separator + rcNull
                    + separator + rcNull + separator + rcNull + separator + mPreferencesManager.getStringValue(AppUtils.USERFSID, "") + separator + rcNull + separator + paymentAmount + separator + appDefaultLanguage;
            sPayload = payloads + AppUtils.char15 + fundSourceId + separator + payFundsAmount + separator + paymentType + separator + AppUtils.rc_null;
        }
        String sPayloadCC = sPayload + AppUtils.char15 + mPreferencesManager.getStringValue(AppUtils.USERFSID, "") + separator + payCcAmount + separator + "CC" + separator + AppUtils.rc_null;
        ProcessPayment8PA webRequest = new ProcessPayment8PA();
        if (HomeScreen.sHomeScreen != null && HomeScreen.sHomeScreen.networkChangeReceiver.isNetworkAvailable(mActivity)) {
            if (mProgressBar != null)
                mProgressBar.show();
            AppUtils.executeAsyncTask(webRequest, sPayloadCC);
        }
    }

    /**
     * 8PA payload after a successful 8FT reply. The method code is AC when any funds share exists
     * and CC otherwise. The header carries tripFare, the transaction reference and the card amount
     * taken from the reply, and the card record ends with that reference instead of rc_null.
     */
    private void request8PA(String ccPaymentAmount, String paymentStatus, String createResult, String transactionId) {
        String paymentMethodCode = payFundsAmount > 0 ? "AC" : "CC";
        String userId = mPreferencesManager.getStringValue(AppUtils.USERID, "...");
        String appDefaultLanguage = mPreferencesManager.getStringValue(AppUtils.APPDEFAULTLANGUAGE, "");
        String sPayload;
        if (appDefaultLanguage.length() <= 0)
            appDefaultLanguage = "EN";

        if (mTripItem.getTripId().startsWith("R")) {
            String[] rrpLocations = mTripItem.getSoDetails().split("\\|");
            String souceLoc = rrpLocations[0];
            String[] sourcePart = souceLoc.split(",");
            String startLocation = sourcePart[0];
            String endLocationId = sourcePart[1];
            String payloads = userId + separator + "RenreLio" + separator + rcNull + separator + paymentMethodCode + separator + "RRP" + separator + mTripItem.getTripId() + separator + tripFare + separator
                    + startLocation + separator + endLocationId + separator + rcNull + separator + rcNull + separator + rcNull + separator + "0" + separator + rcNull + separator + rcNull
                    + separator + rcNull + separator + rcNull + separator + mPreferencesManager.getStringValue(AppUtils.USERFSID, "") + separator + transactionId + separator + ccPaymentAmount + separator + appDefaultLanguage;
            sPayload = payloads + AppUtils.char15 + fundSourceId + separator + payFundsAmount + separator + paymentType + separator + AppUtils.rc_null;
        } else {
            String travelDate = mTripItem.getTravelDate();
            String payloads = userId + separator + "RenreLio" + separator + rcNull + separator + paymentMethodCode + separator + "TRP" + separator + mTripItem.getTripId() + separator + tripFare + separator
                    + travelDate + separator + travelDate + separator + rcNull + separator + rcNull + separator + rcNull + separator + "0" + separator + rcNull + separator + rcNull
                    + separator + rcNull + separator + rcNull + separator + mPreferencesManager.getStringValue(AppUtils.USERFSID, "") + separator + transactionId + separator + ccPaymentAmount + separator + appDefaultLanguage;
            sPayload = payloads + AppUtils.char15 + fundSourceId + separator + payFundsAmount + separator + paymentType + separator + AppUtils.rc_null;
        }
        String sPayloadCC = sPayload + AppUtils.char15 + mPreferencesManager.getStringValue(AppUtils.USERFSID, "") + separator + ccPaymentAmount + separator + "CC" + separator + transactionId;
        ProcessPayment8PA webRequest = new ProcessPayment8PA();
        if (HomeScreen.sHomeScreen != null && HomeScreen.sHomeScreen.networkChangeReceiver.isNetworkAvailable(mActivity)) {
            if (mProgressBar != null)
                mProgressBar.show();
            AppUtils.executeAsyncTask(webRequest, sPayloadCC);
        }
    }

    /**
     * Payload for the no-card tap in callPayNow. For multi-leg trips, fareAmount becomes the raw
     * multiLegTripsFare string, for example "12.50,3.00", which only the "R" branch sends; the
     * other branch sends tripFare.
     */
    private void request8PAW(String fareAmount) {
        String appDefaultLanguage = mPreferencesManager.getStringValue(AppUtils.APPDEFAULTLANGUAGE, "");
        if (appDefaultLanguage.length() <= 0)
            appDefaultLanguage = "EN";
        if (isMultiLegTrips != null && isMultiLegTrips.equalsIgnoreCase("Y"))
            fareAmount = multiLegTripsFare;
        // A positive cash share gives method code PT and otherwise EF. Only the non-"R" header
        // uses this code; the "R" header always sends EF.
        String paymentMethodCode = payCashAmount > 0 ? "PT" : "EF";
        String sPayload;
        if (mTripItem.getTripId().startsWith("R")) {
            String[] rrpLocations = mTripItem.getSoDetails().split("\\|");
            String souceLoc = rrpLocations[0];
            String[] sourcePart = souceLoc.split(",");
            String startLocation = sourcePart[0];
            String endLocationId = sourcePart[1];
            String payloads = mPreferencesManager.getStringValue(AppUtils.USERID, "...") + separator + "RenreLio" + separator + rcNull + separator + "EF" + separator + "RRP" + separator + mTripItem.getTripId() + separator + fareAmount + separator
                    + startLocation + separator + endLocationId + separator + rcNull + separator + rcNull + separator + rcNull + separator + "0" + separator + rcNull + separator + rcNull
                    + separator + rcNull + separator + rcNull + separator + mPreferencesManager.getStringValue(AppUtils.USERFSID, "") + separator + rcNull + separator + fareAmount + separator + appDefaultLanguage;
            sPayload = payloads + AppUtils.char15 + fundSourceId + separator + payFundsAmount + separator + paymentType + separator + AppUtils.rc_null;
            // "R" trips get a card record with no closing field and no cash record.
            String fundSourceIdCC = (mPreferencesManager.getStringValue(AppUtils.USERFSID, "") + separator) + payCcAmount + separator + "CC";
            sPayload = (sPayload + AppUtils.char15) + fundSourceIdCC;
        } else {
            String travelDate = mTripItem.getTravelDate();

            // The non-"R" header also carries appName, "0.0", "N", "1" and the three shares as
            // "card,funds,cash" with two decimals each; a funds-only payment of 20 gives
            // "0.00,20.00,0.00".
            String payloads = mPreferencesManager.getStringValue(AppUtils.USERID, "...") + separator + "RenreLio" + separator + rcNull + separator + paymentMethodCode + separator + "TRP" + separator + mTripItem.getTripId() + separator + tripFare + separator
                    + travelDate + separator + travelDate + separator + rcNull + separator + rcNull + separator + rcNull + separator + "0" + separator + appName + separator
                    + "0.0" + separator + "N" + separator + "1" + separator + mPreferencesManager.getStringValue(AppUtils.USERFSID, "") + separator + rcNull + separator + tripFare + separator
                    + String.format(Locale.US, "%.2f", payCcAmount) + "," + String.format(Locale.US, "%.2f", payFundsAmount) + "," + String.format(Locale.US, "%.2f", payCashAmount) + separator + appDefaultLanguage;
            sPayload = payloads + AppUtils.char15 + fundSourceId + separator + String.format(Locale.US, "%.2f", payFundsAmount) + separator + paymentType + separator + AppUtils.rc_null;
            String fundSourceIdCC = (mPreferencesManager.getStringValue(AppUtils.USERFSID, "") + separator) + payCcAmount + separator + "CC" + separator + AppUtils.rc_null;
            sPayload = (sPayload + AppUtils.char15) + fundSourceIdCC;
            // The "PT" cash record is always added for non-"R" trips, even with a zero share,
            // which is sent as a raw double such as 0.0.
            fundSourceIdCC = (mPreferencesManager.getStringValue(AppUtils.USERFSID, "") + separator) + payCashAmount + separator + "PT";
            sPayload = (sPayload + AppUtils.char15) + fundSourceIdCC;
        }
        // The final separator and rc_null close the last record, so it ends with the same kind of
        // field as the records before it.
        String requestPayloadData = sPayload + separator + AppUtils.rc_null;
        ProcessPayment8PAW webRequest = new ProcessPayment8PAW();
        if (HomeScreen.sHomeScreen != null && HomeScreen.sHomeScreen.networkChangeReceiver.isNetworkAvailable(mActivity)) {
            if (mProgressBar != null)
                mProgressBar.show();
            AppUtils.executeAsyncTask(webRequest, requestPayloadData);
        }
    }

    /**
     * Card-success payload, posted to 8PAW like the no-card one. orderId holds the Drop-in nonce
     * and ccPaymentAmount the card share as String.valueOf text. The method code is AC with any
     * funds share and CC otherwise. Unlike request8PAW(String), nothing is appended after the last
     * record.
     */
    private void request8PAW(String orderId, String ccPaymentAmount) {
        String appDefaultLanguage = mPreferencesManager.getStringValue(AppUtils.APPDEFAULTLANGUAGE, "");
        if (appDefaultLanguage.length() <= 0)
            appDefaultLanguage = "EN";
        String paymentMethodCode = payFundsAmount > 0 ? "AC" : "CC";
        // For multi-leg trips the tripFare field itself is overwritten with the sum, to the cent,
        // of the comma-separated leg fares in multiLegTripsFare ("12.50,3.00" gives 15.5), so it
        // stays changed for the rest of this fragment's life.
        if (isMultiLegTrips != null && isMultiLegTrips.equalsIgnoreCase("Y")) {
            tripFare = 0;
            for (String legFare : multiLegTripsFare.split(","))
                tripFare = AppUtils.round(tripFare + Double.parseDouble(legFare), 2);
        }
        String sPayload;
        if (mTripItem.getTripId().startsWith("R")) {
            String[] rrpLocations = mTripItem.getSoDetails().split("\\|");
            String souceLoc = rrpLocations[0];
            String[] sourcePart = souceLoc.split(",");
            String startLocation = sourcePart[0];
            String endLocationId = sourcePart[1];
            String payloads = mPreferencesManager.getStringValue(AppUtils.USERID, "...") + separator + "RenreLio" + separator + rcNull + separator + paymentMethodCode + separator + "RRP" + separator + mTripItem.getTripId() + separator + tripFare + separator
                    + startLocation + separator + endLocationId + separator + rcNull + separator + rcNull + separator + rcNull + separator + "0" + separator + rcNull + separator + rcNull
                    + separator + rcNull + separator + rcNull + separator + mPreferencesManager.getStringValue(AppUtils.USERFSID, "") + separator + orderId + separator + ccPaymentAmount + separator + appDefaultLanguage;
            sPayload = payloads + AppUtils.char15 + fundSourceId + separator + payFundsAmount + separator + paymentType + separator + AppUtils.rc_null;
            // For "R" trips the card record ends with the nonce, and no cash record follows.
            String fundSourceIdCC = (mPreferencesManager.getStringValue(AppUtils.USERFSID, "") + separator) + ccPaymentAmount + separator + "CC" + separator + orderId;
            sPayload = (sPayload + AppUtils.char15) + fundSourceIdCC;
        } else {
            String travelDate = mTripItem.getTravelDate();
            // The header carries appName lowercased, the card amount where the no-card variant
            // sends "0.0", and the shares as "card,funds,cash" with an unformatted card part, for
            // example "7.5,12.50,0.00".
            String payloads = mPreferencesManager.getStringValue(AppUtils.USERID, "...") + separator + "RenreLio" + separator + rcNull + separator + paymentMethodCode + separator + "TRP" + separator + mTripItem.getTripId() + separator + tripFare + separator
                    + travelDate + separator + travelDate + separator + rcNull + separator + rcNull + separator + rcNull + separator + "0" + separator + appName.toLowerCase() + separator
                    + ccPaymentAmount + separator + "N" + separator + "1" + separator + mPreferencesManager.getStringValue(AppUtils.USERFSID, "") + separator + orderId + separator + tripFare + separator
                    + ccPaymentAmount + "," + String.format(Locale.US, "%.2f", payFundsAmount) + "," + String.format(Locale.US, "%.2f", payCashAmount) + separator + appDefaultLanguage;
            sPayload = payloads + AppUtils.char15 + fundSourceId + separator + String.format(Locale.US, "%.2f", payFundsAmount) + separator + paymentType + separator + AppUtils.rc_null;
            String fundSourceIdCC = (mPreferencesManager.getStringValue(AppUtils.USERFSID, "") + separator) + ccPaymentAmount + separator + "CC" + separator + AppUtils.rc_null;
            sPayload = (sPayload + AppUtils.char15) + fundSourceIdCC;
            // The cash record is always added for non-"R" trips and closes with rc_null.
            fundSourceIdCC = (mPreferencesManager.getStringValue(AppUtils.USERFSID, "") + separator) + payCashAmount + separator + "PT" + separator + AppUtils.rc_null;
            sPayload = (sPayload + AppUtils.char15) + fundSourceIdCC;
        }
        String sPayloadCC = sPayload;
        ProcessPayment8PAW webRequest = new ProcessPayment8PAW();
        if (HomeScreen.sHomeScreen != null && HomeScreen.sHomeScreen.networkChangeReceiver.isNetworkAvailable(mActivity)) {
            if (mProgressBar != null)
                mProgressBar.show();
            AppUtils.executeAsyncTask(webRequest, sPayloadCC);
        }
    }

    /**
     * Relabels the funds and card boxes from the funds share compared with the fare, and always
     * resets cash to "$0.00". If the share is at least the fare, funds get the fare and the card
     * gets "$0.00" and stays clickable. If it is zero or less, the funds box is checked but
     * disabled and the card gets the full fare and is locked. Otherwise, with a fare of 20.00 and
     * a share of 12.50, funds read "$12.50" and the locked card box reads "$7.50".
     */
    public void processCbPayViaAvailableFunds() {
        if (availableFunds >= tripFare) {
            cbPayViaAvailableFunds.setEnabled(true);
            cbPayViaAvailableFunds.setChecked(true);
            String tripFareStr = getString(R.string.txt_pay_with_sf) + " " + tripFareText;
            cbPayViaAvailableFunds.setText(tripFareStr);
            cbPayViaAvailableFunds.setClickable(true);

            cbPayViaCC.setEnabled(true);
            cbPayViaCC.setChecked(false);
            String tripFareCCStr = getString(R.string.txt_pay_with_cc) + " " + "$0.00";
            cbPayViaCC.setText(tripFareCCStr);
            cbPayViaCC.setClickable(true);

        } else if (availableFunds <= 0) {
            cbPayViaAvailableFunds.setEnabled(false);
            cbPayViaAvailableFunds.setChecked(true);
            String tripFareStr = getString(R.string.txt_pay_with_sf) + " " + availableFundsText;
            cbPayViaAvailableFunds.setText(tripFareStr);
            cbPayViaAvailableFunds.setClickable(false);

            cbPayViaCC.setEnabled(true);
            cbPayViaCC.setChecked(true);
            String tripFareCCStr = getString(R.string.txt_pay_with_cc) + " " + tripFareText;
            cbPayViaCC.setText(tripFareCCStr);
            cbPayViaCC.setClickable(false);

        } else if (availableFunds > 0 && availableFunds < tripFare) {
            remainingAmount = tripFare - availableFunds;
            String remainingAmountText = "$" + String.format(Locale.US, "%.2f", remainingAmount);
            cbPayViaAvailableFunds.setEnabled(true);
            cbPayViaAvailableFunds.setChecked(true);
            String tripFareStr = getString(R.string.txt_pay_with_sf) + " " + availableFundsText;
            cbPayViaAvailableFunds.setText(tripFareStr);
            cbPayViaAvailableFunds.setClickable(true);

            cbPayViaCC.setEnabled(true);
            cbPayViaCC.setChecked(true);
            String tripFareCCStr = getString(R.string.txt_pay_with_cc) + " " + remainingAmountText;
            cbPayViaCC.setText(tripFareCCStr);
            cbPayViaCC.setClickable(false);

        }
        cbCashOnTheVehicle.setEnabled(true);
        cbCashOnTheVehicle.setChecked(false);
        cbCashOnTheVehicle.setText(getString(R.string.txt_cash_onthe_vehicle) + " " + "$0.00");
        cbCashOnTheVehicle.setClickable(true);
    }

    // network calls

    private class GetClientTokenForBrainTree extends AsyncTask<String, String, String> {

        /**
         * Posts to 8BTC; in developer mode (R.bool.isDeveloperMode) the request and the reply are
         * also printed to standard output. A null response or any exception yields "", which
         * processPayload_8BTC treats as having no cached id.
         */
        @Override
        protected String doInBackground(String... params) {
            String responseStr = "";
            String packetData = params[0];
            try {
                String url = mPreferencesManager.getStringValue(AppUtils.resturi_QTIP, "") + "8BTC";
                FormBody formBody = new FormBody.Builder()
                        .add("data", packetData)
                        .build();
                mLogHelper.Msg("rest request :: ", url + " :: " + packetData);
                if (getResources().getBoolean(R.bool.isDeveloperMode))
                    System.out.println("rest re :: " + url + " :: " + packetData);
                Response response = AppUtils.post(url, formBody);
                if (response != null)
                    responseStr = response.body().string();
                mLogHelper.Msg("rest response :: ", responseStr);
                if (getResources().getBoolean(R.bool.isDeveloperMode))
                    System.out.println("rest response :: " + responseStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return responseStr;
        }

        /**
         * The spinner is hidden before processPayload_8BTC runs, because getBrainTreeToken shows
         * it again for the next request.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (mProgressBar != null)
                mProgressBar.hide();
            processPayload_8BTC(result);
        }
    }

    private class GetClientTokenForBrainTreeTocken extends AsyncTask<String, String, String> {

        /**
         * Sends the cached id to 8CTC; a null response or an exception gives "", which process8CTC
         * ignores.
         */
        @Override
        protected String doInBackground(String... params) {
            String responseStr = "";
            String packetData = params[0];
            try {
                String url = mPreferencesManager.getStringValue(AppUtils.resturi_QTIP, "") + "8CTC";
                FormBody formBody = new FormBody.Builder()
                        .add("data", packetData)
                        .build();
                mLogHelper.Msg("rest request :: ", url + " :: " + packetData);
                if (getResources().getBoolean(R.bool.isDeveloperMode))
                    System.out.println("rest request :: " + url + " :: " + packetData);
                Response response = AppUtils.post(url, formBody);
                if (response != null)
                    responseStr = response.body().string();
                mLogHelper.Msg("rest response :: ", responseStr);
                if (getResources().getBoolean(R.bool.isDeveloperMode))
                    System.out.println("rest response :: " + responseStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return responseStr;
        }

        /**
         * Hides the spinner, then hands the reply to process8CTC, which opens Drop-in when a token
         * came back.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (mProgressBar != null)
                mProgressBar.hide();
            process8CTC(result);
        }
    }

    private class TransferFunds8FT extends AsyncTask<String, String, String> {

        /**
         * Posts the payload built by preparePayment to 8FT; a failure yields "", which process8FT
         * answers with the connect error alert.
         */
        @Override
        protected String doInBackground(String... params) {
            String responseStr = "";
            String packetData = params[0];
            try {
                String url = mPreferencesManager.getStringValue(AppUtils.resturi_QTIP, "") + "8FT";
                FormBody formBody = new FormBody.Builder()
                        .add("data", packetData)
                        .build();
                mLogHelper.Msg("rest request :: ", url + " :: " + packetData);
                Response response = AppUtils.post(url, formBody);
                if (response != null)
                    responseStr = response.body().string();
                mLogHelper.Msg("rest response :: ", responseStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return responseStr;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (mProgressBar != null)
                mProgressBar.hide();
            process8FT(result);
        }
    }

    private class GetTokenForBrainTreeTocken extends AsyncTask<String, String, String> {

        /**
         * Sends rc_null to 8CT when no id is cached; a failure yields "", which process8CT
         * ignores.
         */
        @Override
        protected String doInBackground(String... params) {
            String responseStr = "";
            String packetData = params[0];
            try {
                String url = mPreferencesManager.getStringValue(AppUtils.resturi_QTIP, "") + "8CT";
                FormBody formBody = new FormBody.Builder()
                        .add("data", packetData)
                        .build();
                mLogHelper.Msg("rest request :: ", url + " :: " + packetData);
                Response response = AppUtils.post(url, formBody);
                if (response != null)
                    responseStr = response.body().string();
                mLogHelper.Msg("rest response :: ", responseStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return responseStr;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (mProgressBar != null)
                mProgressBar.hide();
            process8CT(result);
        }
    }

    private class ProcessPayment8PA extends AsyncTask<String, String, String> {

        /**
         * This task does not null-check the response: a null response throws inside the try block
         * and the reply stays "", which process8PA answers with the connect error alert.
         */
        @Override
        protected String doInBackground(String... params) {
            String responseStr = "";
            String packetData = params[0];
            try {
                String url = mPreferencesManager.getStringValue(AppUtils.resturi_QTIP, "") + "8PA";
                FormBody formBody = new FormBody.Builder()
                        .add("data", packetData)
                        .build();
                mLogHelper.Msg("rest request :: ", url + " :: " + packetData);
                if (getResources().getBoolean(R.bool.isDeveloperMode))
                    System.out.println("rest request :: " + url + " :: " + packetData);
                responseStr = AppUtils.post(url, formBody).body().string();
                mLogHelper.Msg("rest response :: ", responseStr);
                if (getResources().getBoolean(R.bool.isDeveloperMode))
                    System.out.println("rest response :: " + responseStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return responseStr;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (mProgressBar != null)
                mProgressBar.hide();
            process8PA(result);
        }
    }

    private class ProcessPayment8PAW extends AsyncTask<String, String, String> {

        /**
         * Posts the 8PAW payload; as in ProcessPayment8PA, any failure leaves the reply as "", and
         * process8PAW then shows the connect error alert.
         */
        @Override
        protected String doInBackground(String... params) {
            String responseStr = "";
            String packetData = params[0];
            try {
                String url = mPreferencesManager.getStringValue(AppUtils.resturi_QTIP, "") + "8PAW";
                FormBody formBody = new FormBody.Builder()
                        .add("data", packetData)
                        .build();
                if (getResources().getBoolean(R.bool.isDeveloperMode))
                    System.out.println("rest request :: " + url + " :: " + packetData);
                mLogHelper.Msg("rest request :: ", url + " :: " + packetData);
                responseStr = AppUtils.post(url, formBody).body().string();
                mLogHelper.Msg("rest response :: ", responseStr);
                if (getResources().getBoolean(R.bool.isDeveloperMode))
                    System.out.println("rest response :: " + responseStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return responseStr;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (mProgressBar != null)
                mProgressBar.hide();
            process8PAW(result);
        }
    }

    private class GetAvailableFunds extends AsyncTask<String, String, String> {

        /**
         * Posts to 8FA and passes the reply to process8FA; like GetAvailableFundsSource, it never
         * touches the spinner.
         */
        @Override
        protected String doInBackground(String... params) {
            String responseStr = "";
            String packetData = params[0];
            try {
                String url = mPreferencesManager.getStringValue(AppUtils.resturi_QTIP, "") + "8FA";
                FormBody formBody = new FormBody.Builder()
                        .add("data", packetData)
                        .build();
                mLogHelper.Msg("rest request :: ", url + " :: " + packetData);
                Response response = AppUtils.post(url, formBody);
                if (response != null)
                    responseStr = response.body().string();
                mLogHelper.Msg("rest response :: ", responseStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return responseStr;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            process8FA(result);
        }
    }

    /**
     * The payload after "~" is a balance, and a reply without "~" counts as "0.00". The funds and
     * card boxes follow the same three cases as process25FA, but use this balance rather than
     * zero; a non-numeric payload throws during parsing.
     */
    private void process8FA(String result) {

        String[] parts = result.split("~");
        String dataStr = parts.length > 1 ? parts[1] : "0.00";
        if (dataStr.length() > 0) {
            availableFunds = Double.parseDouble(dataStr);
            availableFundsText = "$" + String.format(Locale.US, "%.2f", availableFunds);
            tvAvailableFundsValue.setText(availableFundsText);
            if (availableFunds >= tripFare) {
                cbPayViaAvailableFunds.setEnabled(true);
                cbPayViaAvailableFunds.setChecked(true);
                String tripFareStr = getString(R.string.txt_pay_with_sf) + " " + tripFareText;
                cbPayViaAvailableFunds.setText(tripFareStr);
            } else if (availableFunds <= 0) {
                cbPayViaAvailableFunds.setEnabled(false);
                cbPayViaAvailableFunds.setChecked(true);
                String tripFareStr = getString(R.string.txt_pay_with_sf) + " " + "$0.00";
                cbPayViaAvailableFunds.setText(tripFareStr);
            } else if (availableFunds > 0 && availableFunds < tripFare) {
                cbPayViaAvailableFunds.setEnabled(true);
                cbPayViaAvailableFunds.setChecked(true);
                String tripFareStr = getString(R.string.txt_pay_with_sf) + " " + availableFundsText;
                cbPayViaAvailableFunds.setText(tripFareStr);
            }

            if (availableFunds >= tripFare) {
                cbPayViaCC.setEnabled(true);
                cbPayViaCC.setChecked(false);
                cbPayViaCC.setText(getString(R.string.txt_pay_with_cc) + " " + "$0.00");

            } else if (availableFunds <= 0) {
                cbPayViaAvailableFunds.setEnabled(false);
                cbPayViaAvailableFunds.setChecked(true);
                cbPayViaAvailableFunds.setText(getString(R.string.txt_pay_with_sf) + " " + availableFundsText);
                cbPayViaAvailableFunds.setClickable(false);

                // Example: with a fare of 20.00 and the payload "-5.25", the card label and
                // tripFareText become "$25.25" while tripFare stays 20.00, so later handlers that
                // print tripFareText show 25.25.
                if (availableFunds < 0.00 && dataStr.contains("-")) {
                    // a negative balance is added on top of the trip fare
                    tripFare = Double.parseDouble(mTripItem.getTripFare());
                    dataStr = dataStr.replace("-", "");
                    double balanceAmt = Double.parseDouble(dataStr);
                    double totalTripAmt = tripFare + balanceAmt;
                    tripFareText = "$" + String.format(Locale.US, "%.2f", totalTripAmt);

                    cbPayViaCC.setEnabled(true);
                    cbPayViaCC.setChecked(true);
                    cbPayViaCC.setText(getString(R.string.txt_pay_with_cc) + " " + tripFareText);
                } else {
                    cbPayViaCC.setEnabled(true);
                    cbPayViaCC.setChecked(true);
                    cbPayViaCC.setText(getString(R.string.txt_pay_with_cc) + " " + tripFareText);
                }

                cbPayViaCC.setClickable(false);
            } else if (availableFunds > 0 && availableFunds < tripFare) {
                remainingAmount = tripFare - availableFunds;
                String remainingAmountText = "$" + String.format(Locale.US, "%.2f", remainingAmount);
                cbPayViaAvailableFunds.setEnabled(true);
                cbPayViaAvailableFunds.setChecked(true);
                cbPayViaAvailableFunds.setText(getString(R.string.txt_pay_with_sf) + " " + availableFundsText);

                cbPayViaCC.setEnabled(true);
                cbPayViaCC.setChecked(true);
                cbPayViaCC.setText(getString(R.string.txt_pay_with_cc) + " " + remainingAmountText);
                cbPayViaCC.setClickable(false);

            }
            // Adds radioButtonCount placeholder buttons with ids of index times 6 (0, 6, 12, 18,
            // 24) and tags "Radio Button_0" to "Radio Button_4".
            for (int index = 0; index < radioButtonCount; index++) {
                RadioButton rb = new RadioButton(mActivity);
                rb.setText("Radio Button - " + index);
                rb.setId((index * 5) + index);
                rb.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                rb.setTag("Radio Button_" + index);
                rprms = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                rgRadioGroup.addView(rb, rprms);
            }

            // This listener replaces any RadioListener set by process25FA, because a RadioGroup
            // keeps only one listener; it relabels from the current funds share without changing
            // it.
            rgRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup rg, int checkedId) {
                    RadioButton rb = rg.findViewById(checkedId);
                    if (null != rb && rb.isChecked()) {
                        processCbPayViaAvailableFunds();
                    }
                }
            });
        }
    }
}
