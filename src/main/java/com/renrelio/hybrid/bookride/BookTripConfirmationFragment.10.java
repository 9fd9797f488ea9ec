package com.renrelio.hybrid.bookride;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import com.renrelio.hybrid.BaseFragment;
import com.renrelio.hybrid.Connection_Universal;
import com.renrelio.hybrid.HomeScreen;
import com.renrelio.hybrid.R;
import com.renrelio.hybrid.bookride.objects.PublicSearchItem;
import com.renrelio.hybrid.customwidgets.ProgressDialog;
import com.renrelio.hybrid.heartbeat.ContactBean;
import com.renrelio.hybrid.quon.QuonContactsAdapter;
import com.renrelio.hybrid.utils.AppUtils;
import com.renrelio.hybrid.utils.LogHelper;
import com.renrelio.hybrid.utils.PreferencesManager;
import com.renrelio.hybrid.utils.RenreLioLogger;
import com.uber.sdk.android.core.auth.AuthenticationError;
import com.uber.sdk.android.core.auth.LoginCallback;
import com.uber.sdk.core.auth.AccessToken;

import java.util.ArrayList;

import okhttp3.FormBody;
import okhttp3.RequestBody;
import okhttp3.Response;

public class BookTripConfirmationFragment extends BaseFragment {

    @BindView(R.id.invitees_list)
    RecyclerView mRecyclerView;

    /**
     * This field is static, so every instance shares one dialog, and CreateRecipientAsync
     * dismisses it.
     */
    public static ProgressDialog mProgressDialog;
    private PublicSearchItem mPublicSearchItem;
    private LogHelper mLogHelper;
    private FragmentActivity mContext;
    private QuonContactsAdapter mContactsAdapter;
    private PreferencesManager mPreferencesManager;

    private String bookedTripId = null;
    private ArrayList<ContactBean> mInviteesList;

    private String char14;

    public void processPayLoad27C(String responsePacket) {

        // The packet must contain a "~" with the payload right after it; any text before the first
        // "~" is ignored.
        String payLoad = responsePacket.split("~")[1];
        // Fields are split on AppUtils.char14. Field 0 is the status and field 1 is the message
        // text.
        String data[] = payLoad.split(AppUtils.char14);

        if (data[0].equalsIgnoreCase("ok")) {

            String message = data[1];

            try {
                if (message.contains("<br/>")) {
                    // The trip id is the text after the first ":" in the part before the first
                    // "<br/>". For example, "Trip ID: 123<br/>..." gives "123". If parsing fails,
                    // bookedTripId keeps its earlier value, which starts as null.
                    bookedTripId = message.split("<br/>")[0].toString().split(":")[1].trim();
                } else {
                    bookedTripId = message.split(":")[1].trim();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            String msg;
            // There are three outcomes. Auto-accepted trips that take payment go to the payment
            // prompt. Auto-accepted trips without payment are told to pay later. All other trips
            // pay after the provider accepts.
            if (mPublicSearchItem.isAutoAcceptTrip()) {
                if (mPublicSearchItem.isAcceptPayment()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    msg = "The recurring trip has been booked successfully.  We are redirecting you to pay for this trip $" + mPublicSearchItem.getFare() + ". Trip ID " + bookedTripId;
                    // The dialog is not cancelable, so the user must choose payment or go back to
                    // the home screen.
                    builder.setTitle(R.string.app_name).setMessage(msg).setCancelable(false).setPositiveButton(R.string.payment, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            onSelectPaymnets();
                        }
                    }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            goToHomeScreen();
                        }
                    });
                    builder.show();

                } else {
                    msg = "The recurring trip has been booked successfully. Payment for the Trip can be done later. Trip ID " + bookedTripId;
                    showDialog(mContext, msg);
                }

            } else {
                msg = "The recurring trip has been booked successfully. Payment for the Trip can be done after provider acceptance under \"Future Rides\". Trip ID " + bookedTripId;
                showDialog(mContext, msg);
            }
        } else {
            showDialog(mContext, "While creating a new recurring trip have some problem. Please contact to system administrator.");
        }
    }

    @Override
    public void requestData(String inputParams, String url) {
        // The request is sent only when the home screen instance exists and the network is up.
        // Otherwise it is dropped with no callback.
        if (HomeScreen.sHomeScreen != null && HomeScreen.sHomeScreen.networkChangeReceiver.isNetworkAvailable(mContext)) {
            AppUtils.executeAsyncTask(new Connection_Universal(mContext, this, true, AppUtils.WebURI.wsURI_QTIP), new String[]{inputParams, url});
        }
    }

    private class SendToBookRydeLogTrip extends AsyncTask<String, String, String> {
        private ProgressDialog progressd;

        @Override
        protected String doInBackground(String... params) {
            String response = "";
            String nemparam = params[0];
            try {


                String rydelogbaseurl = "";
                String usertenant = "";
                rydelogbaseurl = mPreferencesManager.getStringValue(AppUtils.CONSUMERRYDELOGBASEURL, "");
                usertenant = mPreferencesManager.getStringValue(AppUtils.USERTENANT, "");
                // nemparam is appended to the query string exactly as it is passed in.
                String url = mPreferencesManager.getStringValue(AppUtils.CP_Site_TenantUrl, "") + "NEMT?cmd=pushnemttrips&userid=hbss-cc&tenantid=" + mPreferencesManager.getStringValue(AppUtils.CP_Site_TenantId, "") + "&nemtparam=" + nemparam;
                mLogHelper.Msg("rest request", url);
                RenreLioLogger.log(mContext, "rest request ", url);
                RequestBody formBody = new FormBody.Builder().build();
                Response response1 = AppUtils.rydeLogPost(url, formBody);
                // If anything fails here, the result stays "", and onPostExecute then shows no
                // dialog.
                response = response1.body().string();
                mLogHelper.Msg("rest response", response);
                RenreLioLogger.log(mContext, "rest response ", response);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {

                System.out.println("rest response onPostExecute : " + result);
                // The dismissal has its own try block, so a failure there does not skip the result
                // dialog.
                try {
                    if (progressd != null && progressd.isShowing()) {
                        progressd.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (result.length() > 0) {
                    String[] array = result.split("~");

                    String msg = getString(R.string.txt_trip_booked_sucess);
                    // Checks run from most to least specific. "OK" followed by a second field
                    // reports that field, and recurring trips get their own wording. A bare "OK"
                    // gives the generic success message. Only this first check trims the status.
                    if (array.length >= 2 && array[0].length() > 0 && array[0].trim().equalsIgnoreCase("OK")) {

                        msg = getString(R.string.txt_trip_booked_pay_later_both_1) + " " + array[1];
                        if (AppUtils.isRecurringTrip) {
                            msg = "Recurring trip " + array[1] + " booked.";
                        }

                        showDialog(mContext, msg);
                    } else if (array.length >= 2 && array[0].equalsIgnoreCase("NOK")) {

                        AppUtils.showAlertDialog(mContext, array[1]);

                    } else if (array.length > 0 && array[0].equalsIgnoreCase("OK")) {

                        String dailogMsg = getString(R.string.txt_trip_booked_sucess);
                        showDialog(mContext, dailogMsg);

                    } else if (array.length > 0 && array[0].equalsIgnoreCase("NOK")) {
                        AppUtils.showAlertDialog(mContext, getString(R.string.could_not_process_request));
                    } else {
                        AppUtils.showAlertDialog(mContext, getString(R.string.could_not_process_request));
                    }

                }

            } catch (Exception e) {
                try {
                    if (progressd != null && progressd.isShowing()) {
                        progressd.dismiss();
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The spinner is shown on the UI thread before doInBackground starts. It is dismissed
            // in onPostExecute.
            progressd = ProgressDialog.show(mContext, "", "");
        }
    }

    private class SampleLoginCallback implements LoginCallback {
        @Override
        public void onAuthorizationCodeReceived(@NonNull String code) {
            // The authorization code is only logged. Only onLoginSuccess sends token data to the
            // server.
            mLogHelper.Msg("uber authorizationCode :: ", "received");
        }

        @Override
        public void onLoginCancel() {
            mLogHelper.Msg("uber login-cancel :: ", " === in onLoginCancel");
            AppUtils.showAlertDialog(mContext, getString(R.string.could_not_connect_to_uber_auth));
        }

        @Override
        public void onLoginError(@NonNull AuthenticationError error) {
            // A login error is only logged, while a cancel also shows an alert.
            mLogHelper.Msg("uber error :: ", " === onLoginError :: " + error.toStandardString());
        }

        @Override
        public void onLoginSuccess(@NonNull AccessToken accessToken) {
            mLogHelper.Msg("uber access-tocken :: ", "received");
            sendUberAuthDataToServer(accessToken.getToken(), accessToken.getTokenType(), accessToken.getExpiresIn(), accessToken.getRefreshToken());
        }
    }

    private class CreateRecipientAsync extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... strings) {
            // The recipient list is built off the UI thread. The adapter is attached in
            // onPostExecute, which runs on the UI thread.
            CreatePickRecipientsList();
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }

            // If the list is null or empty, the RecyclerView keeps its current visibility and
            // adapter.
            if (mInviteesList != null && mInviteesList.size() > 0) {
                mContactsAdapter = new QuonContactsAdapter(mContext, mInviteesList);
                mRecyclerView.setAdapter(mContactsAdapter);
                mRecyclerView.setVisibility(View.VISIBLE);
            }
        }
    }
}
