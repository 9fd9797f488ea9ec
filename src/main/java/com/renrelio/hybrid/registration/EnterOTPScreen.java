/*
 * Finishes phone verification: it hosts the manual code-entry child fragment, and once
 * waitfinished is called it registers the device, stores the profile the server returns, logs in
 * and opens the home screen. Control runs waitfinished → RegisterDeviceToAppServer (command
 * "100U") → onRequestSuccessful → processPayload_100U → setCommunityData → processLoginRequest
 * (command "5G") → process5G → navigateToNextScreen → StartIntent. The steps share state through
 * PreferencesManager, static AppUtils fields and the static sEnterOTPScreen handle, so each step
 * reads what the one before it stored. Registration is retried at most five times per round before
 * one alert is shown.
 */
package com.renrelio.hybrid.registration;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import butterknife.ButterKnife;

import com.renrelio.hybrid.Api.WebApiCallback;
import com.renrelio.hybrid.Api.WebApiLookup;
import com.renrelio.hybrid.BaseActivity;
import com.renrelio.hybrid.BaseFragment;
import com.renrelio.hybrid.Connection_Universal;
import com.renrelio.hybrid.HomeScreen;
import com.renrelio.hybrid.R;
import com.renrelio.hybrid.community.modal.CommunityItem;
import com.renrelio.hybrid.heartbeat.ContactBean;
import com.renrelio.hybrid.intermediate.CountryForMenuDialog;
import com.renrelio.hybrid.sqlite.DataSource;
import com.renrelio.hybrid.utils.AppUtils;
import com.renrelio.hybrid.utils.PreferencesManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Initialize UI and data for Authentication screen.
 */
public class EnterOTPScreen extends BaseFragment implements WebApiCallback {


    /**
     * Static handle to the most recently created screen, assigned in onCreateView; it keeps
     * pointing at that instance until another one is created.
     */
    public static EnterOTPScreen sEnterOTPScreen;
    /**
     * Sent by processLoginRequest; its reply is routed to process5G, and even its failure moves on
     * to the next screen through onRequestFailed.
     */
    private final String loginCommand = "5G";
    /**
     * Stored as ImageVer after a successful registration; nothing here changes it, so "0" is what
     * gets stored.
     */
    private String imageVer = "0";
    /**
     * Separator that joins the registration message fields; the response parsers split on
     * AppUtils.char14 directly, so both must stay the same value.
     */
    private String char14 = AppUtils.char14;
    /**
     * Sent as the seventh registration field and also written to preferences and to the user's
     * contact record.
     */
    private String imageData = AppUtils.rc_null;
    private Activity mActivity;
    private WebApiLookup mWebApiLookup;
    private PreferencesManager mPreferencesManager;
    private DataSource mDataSource;
    private String phone_number, isdcode, isocode;
    private CountDownTimer mCountDownTimer;
    private SmsVerification smsVerification = SmsVerification._smsverification;
    /**
     * Attempts made in the current registration round; callers reset it to 0 before starting a
     * fresh round.
     */
    private int tryRegisterDeviceCount = 0;
    /**
     * Makes sure the "cannot connect" alert is shown at most once; it is never cleared in this
     * class.
     */
    private boolean isRegisterDeviceFailDialogShowing = false;


    /**
     * Holds the last registration connection; requestData builds its own separate connection.
     */
    private Connection_Universal ws = null;


    /**
     * Builds a 20-field registration message from stored preferences and sends it asynchronously
     * with command "100U" to the wsURI_QTAP endpoint; the reply comes back through
     * onRequestSuccessful. Each call counts one attempt.
     */
    private void RegisterDeviceToAppServer() {

        // Trace: the count starts at 0, and each of the first five calls increments it and sends.
        // With the count at 5, the sixth call takes the else branch, raises the alert once and
        // returns without sending.
        if (tryRegisterDeviceCount < 5) {
            tryRegisterDeviceCount++;
        } else {
            if (!isRegisterDeviceFailDialogShowing) {
                isRegisterDeviceFailDialogShowing = true;
                // Posts the dialog to the UI thread so it can be shown whichever thread this
                // method runs on.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AppUtils.showAlertDialog(mActivity, getString(R.string.oops_not_able_to_connect));
                    }
                });
            }
            return;
        }
        String msg;

        String reg_id = mPreferencesManager.getStringValue(AppUtils.reg_id, AppUtils.rc_null);
        String device_id = mPreferencesManager.getStringValue(AppUtils.user_device_id, "");
        String Isocode = mPreferencesManager.getStringValue(AppUtils.USERISOCODE, "");
        String phoneNumber = mPreferencesManager.getStringValue(AppUtils.USERPHONE, "");
        String password = mPreferencesManager.getStringValue(AppUtils.USERPASSWORD, "").trim();
        String userid = AppUtils.getTemporaryUserId();
        String email = mPreferencesManager.getStringValue(AppUtils.EMAILID, "...").trim();
        String username = mPreferencesManager.getStringValue(AppUtils.USERNAME, "").trim();
        // Doubles single quotes in the name, so a'b becomes a''b before it is placed in the
        // message.
        username = username.replaceAll("'", "''");
        String NemtClientId = mPreferencesManager.getStringValue(AppUtils.NEMTCLIENTID, AppUtils.rc_null).trim();
        String NemtRegionId = mPreferencesManager.getStringValue(AppUtils.NEMTREGIONID, AppUtils.rc_null).trim();
        String NemtMdiCode = mPreferencesManager.getStringValue(AppUtils.MEDICAID, AppUtils.rc_null).trim();
        String DOB = mPreferencesManager.getStringValue(AppUtils.DOB, AppUtils.rc_null).trim();
        String NemtPortalId = mPreferencesManager.getStringValue(AppUtils.NEMTPORTALID, AppUtils.rc_null).trim();
        String GroupName = AppUtils.rc_null;
        String channelnumber = "RenreLio";
        String appname = "com.RenreLio.FeonixRide";
        // Joins the ISO code and phone with a dot, e.g. "US" and "5551234" give "US.5551234";
        // setCommunityData builds the contact's ISO phone the same way.
        String isocodePhone = Isocode + "." + phoneNumber;
        String mUSERTENANT = mPreferencesManager.getStringValue(AppUtils.USERTENANT, "");
        String mAppType = mPreferencesManager.getStringValue(AppUtils.ConsumerAppCode, "");

        // For app type "MT" (any case) the tenant is appended once: id "abc" with tenant "T1"
        // becomes "abc-T1". An id that already contains "-" is left unchanged, so the suffix is
        // never doubled.
        if (mAppType != null && mAppType.equalsIgnoreCase("MT")) {
            if (!userid.contains("-") && mUSERTENANT.length() > 0)
                userid = userid + "-" + mUSERTENANT;
        }

        String cid = mPreferencesManager.getStringValue(AppUtils.CommId, "...");
        String mDefaultLanguage = mPreferencesManager.getStringValue(AppUtils.APPDEFAULTLANGUAGE, "");
        // Fields are positional: device id, reg id, OS type, ISO.phone, username, a fixed "0",
        // image data, cid, password, user id, email, client id, region id, code, DOB, portal id,
        // group name, channel, app name and language. That is 20 values with 19 separators, so
        // inserting or reordering a field shifts every later one.
        msg = device_id + char14
                + reg_id + char14
                + getString(R.string.ostype) + char14
                + isocodePhone + char14
                + username + char14
                + "0" + char14
                + imageData + char14
                + cid + char14
                + password + char14
                + userid + char14
                + email + char14
                + NemtClientId + char14
                + NemtRegionId + char14
                + NemtMdiCode + char14
                + DOB + char14
                + NemtPortalId + char14
                + GroupName + char14
                + channelnumber + char14
                + appname + char14
                + mDefaultLanguage
                ;

        // Trims only the two ends of the joined message; empty inner fields keep their separators,
        // so positions stay aligned.
        msg = msg.trim();
        ws = new Connection_Universal(mActivity, this, true, AppUtils.WebURI.wsURI_QTAP);

        // The command name travels as the first param, and onRequestSuccessful matches this same
        // "100U" to route the reply.
        String VER_CMD = "100U";
        String[] params = new String[]{VER_CMD, msg};
        AppUtils.executeAsyncTask(ws, params);
    }


    /**
     * Bind xml data to this class. Initialize shared preference, webApi lookup, database objects here.
     *
     * @param savedInstanceState savedInstance bundle
     */
    @Override
    public @Nullable
    View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates without a parent; this layout only needs content_layout, which the child
        // fragment fills.
        View rootView = inflater.inflate(R.layout.activity_login_blank, null);
        mActivity = getActivity();
        // These keys match those set up by newInstance's callers. Without arguments the fields
        // stay null, and waitfinished needs a non-null isocode because it uppercases it.
        if (getArguments() != null) {
            phone_number = getArguments().getString("phone");
            isdcode = getArguments().getString("isdcode");
            isocode = getArguments().getString("isocode");
        }
        ButterKnife.bind(this, rootView);
        mPreferencesManager = PreferencesManager.getInstance(mActivity);
        mWebApiLookup = WebApiLookup.getInstance();
        // Called again in onFragmentVisible so this screen becomes the callback again whenever it
        // returns to view.
        mWebApiLookup.setWebApiCallback(this);
        mDataSource = DataSource.getInstance(mActivity);
        setRequireActionBar(true);

        // Published before the timer and child fragment are set up, so the handle already points
        // here while the child fragment is being added.
        sEnterOTPScreen = this;
        // After ten minutes the received OTP is moved to the previous-OTP slot
        mCountDownTimer = new CountDownTimer(600000L, 1000L) {
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                // The copy must come before the clear, otherwise the previous-code slot would only
                // ever receive an empty string.
                AppUtils.prvotpValue = AppUtils.smsotpValue;
                AppUtils.smsotpValue = "";
            }
        };
        mCountDownTimer.start();
        addOTPManuallyFragment();
        // Resets the shared home-address text on every creation of this screen.
        AppUtils.mHomeAddressDetails = "";
        ((BaseActivity) mActivity).setPageTitle("Phone Verification");
        return rootView;
    }


    @Override
    public void onFragmentVisible() {
        super.onFragmentVisible();
        mWebApiLookup.setWebApiCallback(this);
    }


    /**
     * Passes phone, ISO and ISD codes under WaitForSmsFragment's key names to
     * SmsVerificationFailed and puts it in content_layout under tag "smsf".
     * commitAllowingStateLoss lets the commit go through even after state has been saved, at the
     * risk of it not being restored.
     */
    private void addOTPManuallyFragment() {
        Bundle args = new Bundle();
        args.putString(WaitForSmsFragment.sPHONE, phone_number);
        args.putString(WaitForSmsFragment.sISOCODE, isocode);
        args.putString(WaitForSmsFragment.sISDCODE, isdcode);
        SmsVerificationFailed smsVerificationFailed = SmsVerificationFailed.newInstance(args);
        getChildFragmentManager().beginTransaction().replace(R.id.content_layout,
                smsVerificationFailed, "smsf").addToBackStack("smsf").commitAllowingStateLoss();
    }

    /**
     * Expects a bundle with "phone", "isdcode" and "isocode" strings, which onCreateView reads.
     */
    public static EnterOTPScreen newInstance(Bundle bundle) {
        EnterOTPScreen screen = new EnterOTPScreen();
        screen.setArguments(bundle);
        return screen;
    }


    @Override
    public void onRequestSuccessful(String commandName, final String result) {
        // Routes replies by command name: "100U" is registration, "20AUC" is community data and
        // "5G" is login; any other name is ignored.
        switch (commandName) {
            case "100U":
                processPayload_100U(result);
                break;
            case "20AUC":
                process20AUC(result);
                break;

            case "5G":
                process5G(result);
                break;
        }
    }

    @Override
    public void onRequestFailed(String commandName, String errorMessage) {
        // Only a login failure is handled, and it still proceeds to the next screen; failures of
        // other commands do nothing here.
        switch (commandName) {
            case "5G":
                navigateToNextScreen();
                break;
        }
    }

    private void navigateToNextScreen() {
        // StartIntent shows a dialog or starts an activity, both of which must run on the UI
        // thread.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                StartIntent();
            }
        });
    }

    /**
     * Expects "command~payload", where the payload starts with a status, then a separator, then
     * the profile fields. For example, "5G~OK" + sep + "u1" + sep + "5551234" gives status "OK",
     * data[0] = "u1" and data[1] = "5551234".
     */
    private void process5G(String result) {
        String[] wsresult = result.split("~");
        String payload = wsresult[1].split(AppUtils.char14, 2)[0];
        if (payload.equalsIgnoreCase("OK")) {

            // Keeps the whole unparsed payload after "~" before any individual fields are stored.
            mPreferencesManager.setValue(AppUtils.LOGINPAYLOAD, wsresult[1]);
            // String.split without a limit drops trailing empty strings, so data can be shorter
            // than the highest index handled. The loop bound then skips those cases, and their
            // preferences keep earlier values.
            String[] data = wsresult[1].split(AppUtils.char14, 2)[1].split(AppUtils.char14);
            // Walks every received position, but the switch acts only on the listed indexes; all
            // other positions are ignored.
            for (int i = 0; i < data.length; i++) {
                switch (i) {
                    case 0:
                        // Split results are never null; for positions 0 to 3 an empty field leaves
                        // the stored value untouched, whereas positions 4 to 6 reset it.
                        if (data[0] != null && data[0].length() > 0) {
                            mPreferencesManager.setValue(AppUtils.USERID, data[0].trim());
                        }
                        break;
                    case 1:
                        if (data[1] != null && data[1].length() > 0) {
                            mPreferencesManager.setValue(AppUtils.USERPHONE, data[1].trim());
                        }
                        break;
                    case 2:
                        if (data[2] != null && data[2].length() > 0) {
                            mPreferencesManager.setValue(AppUtils.SUPPLIERID, data[2].trim());
                        }
                        break;
                    case 3:
                        if (data[3] != null && data[3].length() > 0) {
                            mPreferencesManager.setValue(AppUtils.RenrelioTripType, data[3].trim());
                        }
                        break;
                    case 4:
                        if (data[4] != null && data[4].length() > 0) {
                            // Stored as a parsed int. A non-numeric value throws
                            // NumberFormatException, which this method does not catch, and the
                            // loop stops there.
                            mPreferencesManager.setValue(AppUtils.USERTYPE, Integer.parseInt(data[4].trim()));
                        } else {
                            mPreferencesManager.setValue(AppUtils.USERTYPE, "");
                        }
                        break;
                    case 5:
                        if (data[5] != null && data[5].length() > 0) {
                            mPreferencesManager.setValue(AppUtils.USERNAME, data[5].trim());
                        } else {

                            mPreferencesManager.setValue(AppUtils.USERNAME, "");
                        }
                        break;
                    case 6:
                        if (data[6] != null && data[6].length() > 0) {
                            mPreferencesManager.setValue(AppUtils.EMAILID, data[6].trim());
                        } else {
                            mPreferencesManager.setValue(AppUtils.EMAILID, AppUtils.rc_null);
                        }
                        break;
                    case 13:
                        // Kept both in the static field for immediate use and in preferences, and
                        // stored even when empty.
                        AppUtils.MAPS_KEY = data[13];
                        mPreferencesManager.setValue(AppUtils.MAPS_API_KEY, data[13]);
                        break;
                    case 17:  // Supplier address, or the driver Rydelog URL for Rydelog users
                        // Reads the type saved at index 4 earlier in this same loop, so index 4
                        // must come before 17; the default is 1 when nothing is stored.
                        int mUSERTYPE = mPreferencesManager.getIntValue(AppUtils.USERTYPE, 1);
                        if (mUSERTYPE != 4) { //4 - Rydelog
                            if (data[17] != null && data[17].length() > 0) {
                                mPreferencesManager.setValue(AppUtils.SUPPLIERADDRESS, data[17].trim());
                            }
                        } else {
                            String FinalDriverRLogUrl = "";
                            String SupplierDriverUrl = data[17];
                            if (SupplierDriverUrl != null && SupplierDriverUrl.length() > 0 && !SupplierDriverUrl.equalsIgnoreCase(AppUtils.rc_null)) {
                                if (!SupplierDriverUrl.contains(AppUtils.rc_null)) {
                                    // Appends the path to the base, e.g. "base" becomes
                                    // "base/AVL_Data?". An empty value, one equal to rc_null or
                                    // one containing rc_null all store rc_null instead.
                                    FinalDriverRLogUrl = SupplierDriverUrl.trim() + "/AVL_Data?";
                                    mPreferencesManager.setValue(AppUtils.DriverRydelogUrl, FinalDriverRLogUrl);
                                } else {
                                    mPreferencesManager.setValue(AppUtils.DriverRydelogUrl, AppUtils.rc_null);
                                }
                            } else {
                                mPreferencesManager.setValue(AppUtils.DriverRydelogUrl, AppUtils.rc_null);
                            }
                        }
                        break;
                    case 19:
                        if (data[19] != null && data[19].length() > 0) {
                            mPreferencesManager.setValue(AppUtils.USERISOCODE, data[19].trim());
                        } else {
                            mPreferencesManager.setValue(AppUtils.USERISOCODE, "");
                        }
                        break;
                    case 22:
                        // "N" counts as no date, as does an empty field, and both store rc_null.
                        if (data[i] != null && data[i].length() > 0 && !data[i].equalsIgnoreCase("N")) {
                            mPreferencesManager.setValue(AppUtils.DOB, data[i].trim());
                        } else {
                            mPreferencesManager.setValue(AppUtils.DOB, AppUtils.rc_null);
                        }
                        break;
                    // All these positions write the same key, so the last non-empty one wins: with
                    // 27 = "a" and 31 = "b", nemt_version ends as "b/".
                    case 23:
                    case 24:
                    case 25:
                    case 26:
                    case 27:
                    case 31:
                        if (data[i] != null && data[i].length() > 0) {
                            mPreferencesManager.setValue(AppUtils.nemt_version, data[i].trim() + "/");
                        }
                        break;
                    case 32:
                        if (data[i] != null && data[i].length() > 0) {
                            mPreferencesManager.setValue(AppUtils.website_version, data[i].trim() + "/");
                        }
                        break;
                    case 34:
                        if (data[i] != null && data[i].length() > 0) {
                            // Stored untrimmed, both in the static field and in preferences.
                            AppUtils.mUserFsid = data[i];
                            mPreferencesManager.setValue(AppUtils.USERFSID, data[i]);
                        }
                        break;
                    case 54:
                        if (data[i] != null && data[i].length() > 0) {

                            mPreferencesManager.setValue(AppUtils.ISAUTHORISEDTOUBER, data[i].trim());
                        }
                        break;
                    case 57:
                        if (data[i] != null && data[i].length() > 0) {
                            mPreferencesManager.setValue(AppUtils.LYFT_OVERHEAD_PER, data[i].trim());
                        }
                        break;
                    case 58: // Whether the COVID waiver has been accepted
                        if (data[i] != null && data[i].length() > 0) {
                            mPreferencesManager.setValue(AppUtils.IsCOVIDWaiverAccepted, data[i]);
                        }

                        break;
                    case 59:
                        if (data[i] != null && data[i].length() > 0) {
                            mPreferencesManager.setValue(AppUtils.IsRydeLogVerifyed, data[i]);
                        }
                        break;
                    case 60:
                        // Caret-separated, with -1 keeping empty parts; at least 10 parts are
                        // needed, and parts 0, 3, 5, 7 and 9 are used. For example,
                        // "c^x^x^d^x^m^x^r^x^P-t1" gives client c, DOB d, code m, region r, portal
                        // "P-t1" and tenant "T1". Because index 60 comes after 22, this DOB
                        // overwrites the earlier one.
                        if (data[i] != null && data[i].length() > 0) {
                            String mNEMTPORTALID = data[i];
                            String[] NemtPortalIdArray = mNEMTPORTALID.split("\\^", -1);
                            if (NemtPortalIdArray.length > 9) {
                                mPreferencesManager.setValue(AppUtils.NEMTCLIENTID, NemtPortalIdArray[0].trim());
                                mPreferencesManager.setValue(AppUtils.DOB, NemtPortalIdArray[3].trim());
                                mPreferencesManager.setValue(AppUtils.MEDICAID, NemtPortalIdArray[5].trim());
                                mPreferencesManager.setValue(AppUtils.NEMTREGIONID, NemtPortalIdArray[7].trim());
                                mPreferencesManager.setValue(AppUtils.NEMTPORTALID, NemtPortalIdArray[9].trim());

                                // The tenant is the part after the first "-": "a-b-c" gives "B". A
                                // portal id with no "-" throws, which is caught, and the stored
                                // tenant stays as it was.
                                try {
                                    String NEMPA = NemtPortalIdArray[9].trim();
                                    String[] NEMPA_sub = NEMPA.split("-");
                                    String mTenantId = NEMPA_sub[1];
                                    mPreferencesManager.setValue(AppUtils.TENANTID, mTenantId.toUpperCase());
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }

                        }
                        break;
                    default:
                        break;

                }
            }
            // Runs only after every field has been stored, so the next screen reads the fresh
            // profile.
            navigateToNextScreen();
        } else {
            // Any status other than "OK" shows an alert and stays on this screen.
            AppUtils.showAlertDialog(mActivity, getString(R.string.could_not_process_request));
        }
    }

    /**
     * Public entry point that nothing in this class calls itself. It saves the phone and
     * uppercased ISO code first, because RegisterDeviceToAppServer reads them from preferences. It
     * then starts a fresh five-attempt registration round, or loads the "registeruser" fragment
     * when there is no temporary user id.
     */
    public void waitfinished() {
        mPreferencesManager.setValue(AppUtils.USERPHONE, phone_number);
        mPreferencesManager.setValue(AppUtils.USERISOCODE, isocode.toUpperCase());
        String userId = AppUtils.getTemporaryUserId();
        if (userId != null && userId.length() > 0) {
            tryRegisterDeviceCount = 0;
            RegisterDeviceToAppServer();
        } else {
            ((BaseActivity) mActivity).loadFragment(null, "registeruser");
        }
    }


    /**
     * Splits on the first "~" only, so the rest may contain further "~"; a reply with no "~" has
     * no index 1 and throws. The branches are: wrong command restarts the round; "NOK" alerts; a
     * separator means a server message; a first caret part of "OK" means success; anything else
     * counts as another attempt.
     */
    private void processPayload_100U(String result) {
        String command = result.split("~", 2)[0];
        String rc_id = result.split("~", 2)[1];
        String[] rc_values = rc_id.split("\\^");
        // Resets the counter, so a reply carrying a different command starts a new round of up to
        // five attempts.
        if (!command.equalsIgnoreCase("100U")) {
            tryRegisterDeviceCount = 0;
            RegisterDeviceToAppServer();
            return;
        }

        // split never returns null, so this block is always entered.
        if (rc_values != null) {
            if (rc_id.equalsIgnoreCase("NOK")) {
                AppUtils.showAlertDialog(mActivity, getString(R.string.could_not_connect_to_server));
                return;
            } else if (rc_id.contains(AppUtils.char14)) {
                try {
                    String msgArray[] = rc_id.split(AppUtils.char14);
                    if (msgArray.length > 1) {
                        // Only shows the server text when the first part matches the nok string
                        // resource; any other first part returns silently.
                        if (msgArray[0].equalsIgnoreCase(getString(R.string.nok))) {
                            AppUtils.showAlertDialog(mActivity, msgArray[1]);
                        }
                    }
                    return;
                } catch (Exception ex) {
                    ex.printStackTrace();
                    return;
                }

            } else if (rc_values[0].equalsIgnoreCase("OK")) {
                // These success markers are written before setCommunityData, so they are stored
                // even if a later step fails.
                mPreferencesManager.setValue(AppUtils.DEVICE_REGISTERED, "Y");
                mPreferencesManager.setValue(AppUtils.SMSVERIFIED, true);
                mPreferencesManager.setValue(AppUtils.ImageVer, imageVer);
                mPreferencesManager.setValue(AppUtils.ImageData, imageData);

                String usrname = mPreferencesManager.getStringValue(AppUtils.USERNAME, "");
                String phnnumber = mPreferencesManager.getStringValue(AppUtils.USERPHONE, "");
                String isocode = mPreferencesManager.getStringValue(AppUtils.USERISOCODE, "");
                String phoNumber = isocode + "." + phnnumber;
                // Exactly three parts store the versions: "OK^w^n" gives website "w/" and nemt
                // "n/". With four or more parts the versions are skipped, while part 3 (FSID) and
                // part 4 (affiliation) are read by count.
                if (rc_values.length == 3) {
                    mPreferencesManager.setValue(AppUtils.website_version, rc_values[1].trim() + "/");
                    mPreferencesManager.setValue(AppUtils.nemt_version, rc_values[2].trim() + "/");
                }
                if (rc_values.length >= 4) {
                    AppUtils.mUserFsid = rc_values[3];
                    mPreferencesManager.setValue(AppUtils.USERFSID, rc_values[3]);
                }
                if (rc_values.length >= 5) {
                    mPreferencesManager.setValue(AppUtils.USERAFFILIATION, rc_values[4]);
                }



                // Moves on to the contact record and the login request.
                setCommunityData(new ArrayList<CommunityItem>());
                return;
            }
        }
        // Reached when the reply is neither "NOK", a separator message nor "OK"; it counts toward
        // the five attempts.
        RegisterDeviceToAppServer();
    }


    /**
     * Public alert for a number already registered; nothing in this class calls it.
     */
    public void ShowPhoneNumAlreadyRegisteredDialog() {
        AppUtils.showAlertDialog(mActivity, getString(R.string.register_device_nok_notice));
    }


    /**
     * Null, empty, "null", "NOK" and "NO_DATA_FOUND" (case-insensitive) all count as no data, and
     * the flow continues with an empty list.
     */
    private void process20AUC(final String result) {
        if (result != null && result.length() > 0 && !result.equalsIgnoreCase("null") && !result.equalsIgnoreCase("NOK") && !result.equalsIgnoreCase("NO_DATA_FOUND")) {
            processCommunityData(result);
        } else {
            ArrayList<CommunityItem> communityItemsArrayList = new ArrayList<>();
            setCommunityData(communityItemsArrayList);
        }
    }

    /**
     * Replaces AppUtils.aCommunityItemsArrayList with a fresh list built from {"CommunityInfo":
     * [...]}. It stores the preferred community's id, combo, image, name and phone, makes sure the
     * default community is present, and forces a lone item to be preferred before moving on.
     */
    private void processCommunityData(String result) {
        ArrayList<CommunityItem> communityItemsArrayList = null;
        if (result != null && result.length() > 0 && !result.equalsIgnoreCase(AppUtils.rc_null)) {
            AppUtils.aCommunityItemsArrayList = new ArrayList<>();
            CommunityItem communityItem;
            try {
                JSONObject jsonObject = new JSONObject(result);
                JSONArray communityarray = jsonObject.getJSONArray("CommunityInfo");
                boolean isFeonixCommunityJoined = false;

                for (int i = 0; i < communityarray.length(); i++) {
                    communityItem = new CommunityItem();
                    jsonObject = communityarray.getJSONObject(i);
                    // getString throws when a key is missing. The catch then keeps the items
                    // parsed so far and skips the default-community and single-item steps.
                    String id = jsonObject.getString("CommunityId");
                    String name = jsonObject.getString("CommunityName");
                    String pref_comm = jsonObject.getString("pref_comm");
                    String result_combo = jsonObject.getString("result_combo");
                    String address = jsonObject.getString("address");
                    String weburl = jsonObject.getString("homeurl");
                    String comm_access = jsonObject.getString("comm_access");
                    String status = jsonObject.getString("request_type");
                    String phoneNumber = jsonObject.getString("Phone");
                    String email = jsonObject.getString("email");
                    String imageurl = jsonObject.getString("logo");
                    communityItem.setId(id);
                    communityItem.setName(name);
                    // When several items are marked "Y", each one overwrites the preferences, so
                    // the last one wins.
                    if (pref_comm.equalsIgnoreCase("Y")) {
                        communityItem.setSelected(true);
                        mPreferencesManager.setValue(AppUtils.PREFERREDCOMMUNITY, id);
                        mPreferencesManager.setValue(AppUtils.RESULTCOMBO, result_combo);
                        AppUtils.COMMUNITYIMAGE = imageurl;
                        mPreferencesManager.setValue(AppUtils.COMMUNITYIMAGEKEY, AppUtils.COMMUNITYIMAGE);

                        AppUtils.COMMUNITYNAME = name;
                        mPreferencesManager.setValue(AppUtils.COMMUNITYNAMEKEY, AppUtils.COMMUNITYNAME);
                        mPreferencesManager.setValue(AppUtils.COMMUNITYPHONEKEY, phoneNumber);
                    } else {
                        communityItem.setSelected(false);
                    }
                    communityItem.setJoinedCommunity(true);
                    communityItem.setResultCombo(result_combo);
                    communityItem.setAddress(address);
                    communityItem.setWeburl(weburl);
                    communityItem.setCommAccess(comm_access);
                    communityItem.setStatus(status);
                    communityItem.setPhoneNumber(phoneNumber);
                    communityItem.setEmail(email);
                    communityItem.setImageUrl(imageurl);

                    // This flag tracks whether the default community came from the server; when it
                    // is absent, the block below adds it.
                    if (communityItem.getId().equalsIgnoreCase("feonixride")) {
                        isFeonixCommunityJoined = true;
                        if (phoneNumber != null && phoneNumber.length() > 0) {
                            if (phoneNumber.equalsIgnoreCase("9999999999")) {
                            }
                        }
                    }
                    AppUtils.aCommunityItemsArrayList.add(communityItem);
                }
                // Appends the default community with fixed values and makes it preferred,
                // overriding any preferred id set in the loop.
                if (!isFeonixCommunityJoined) {
                    communityItem = new CommunityItem();
                    communityItem.setId("feonixride");
                    communityItem.setName("Feonixride");
                    communityItem.setSelected(true);
                    mPreferencesManager.setValue(AppUtils.PREFERREDCOMMUNITY, "feonixride");
                    communityItem.setJoinedCommunity(true);
                    communityItem.setResultCombo("L,D,G,U");
                    communityItem.setAddress("12 Sample Road, Exampleton, USA");
                    communityItem.setWeburl("community.example");
                    communityItem.setCommAccess("PUBLIC");
                    communityItem.setStatus("CA");
                    AppUtils.aCommunityItemsArrayList.add(communityItem);

                    AppUtils.COMMUNITYNAME = "Feonixride Community";
                    mPreferencesManager.setValue(AppUtils.COMMUNITYNAMEKEY, AppUtils.COMMUNITYNAME);
                    mPreferencesManager.setValue(AppUtils.COMMUNITYPHONEKEY, "5555550100");
                }

                // With exactly one item, that item becomes preferred. For example, an empty
                // CommunityInfo array plus the added default gives one item, which is selected.
                if (AppUtils.aCommunityItemsArrayList != null && AppUtils.aCommunityItemsArrayList.size() == 1) {
                    mPreferencesManager.setValue(AppUtils.PREFERREDCOMMUNITY, AppUtils.aCommunityItemsArrayList.get(0).getId());
                    mPreferencesManager.setValue(AppUtils.RESULTCOMBO, AppUtils.aCommunityItemsArrayList.get(0).getResultCombo());
                    AppUtils.aCommunityItemsArrayList.get(0).setSelected(true);

                    AppUtils.COMMUNITYIMAGE = AppUtils.aCommunityItemsArrayList.get(0).getImageUrl();
                    mPreferencesManager.setValue(AppUtils.COMMUNITYIMAGEKEY, AppUtils.COMMUNITYIMAGE);

                    AppUtils.COMMUNITYNAME = AppUtils.aCommunityItemsArrayList.get(0).getName();
                    mPreferencesManager.setValue(AppUtils.COMMUNITYNAMEKEY, AppUtils.COMMUNITYNAME);
                }
                System.out.println("communityItems :: " + AppUtils.aCommunityItemsArrayList.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            // No usable text at all: the list holds only the default community, marked as
            // preferred.
            AppUtils.aCommunityItemsArrayList = new ArrayList<>();
            CommunityItem communityItem;
            try {
                communityItem = new CommunityItem();
                communityItem.setId("feonixride");
                communityItem.setName("Feonixride");
                communityItem.setSelected(true);
                mPreferencesManager.setValue(AppUtils.PREFERREDCOMMUNITY, "feonixride");
                communityItem.setJoinedCommunity(true);
                communityItem.setResultCombo("L,D,G,U");
                communityItem.setAddress("12 Sample Road, Exampleton, USA");
                communityItem.setWeburl("community.example");
                communityItem.setCommAccess("PUBLIC");
                communityItem.setStatus("CA");
                AppUtils.aCommunityItemsArrayList.add(communityItem);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // The local list is never filled in this method, so an empty list is what gets passed on.
        if (communityItemsArrayList == null) {
            communityItemsArrayList = new ArrayList<>();
        }
        setCommunityData(communityItemsArrayList);
    }


    /**
     * Builds a registered contact for the current user from the stored name, phone and ISO code
     * plus the image data, and saves it through the DataSource. Only then does it send the login
     * request, so the contact exists before process5G runs.
     */
    public void setCommunityData(ArrayList<CommunityItem> communityItemsArrayList) {
        String usrname = mPreferencesManager.getStringValue(AppUtils.USERNAME, "");
        String phnnumber = mPreferencesManager.getStringValue(AppUtils.USERPHONE, "");
        String isocode = mPreferencesManager.getStringValue(AppUtils.USERISOCODE, "");
        String phoNumber = isocode + "." + phnnumber;

        ContactBean contactBean = new ContactBean();
        contactBean.setName(usrname);
        contactBean.setPhoneNo(phnnumber);
        contactBean.setRegistered(true);
        contactBean.setIsoPhoneNo(phoNumber);
        contactBean.setbArray_image(imageData);
        contactBean.setDataVersion(0);
        mDataSource.createContact(contactBean);
        processLoginRequest();

    }

    /**
     * Login payload is user id, separator, stored password, separator, rc_null, sent with "5G"
     * through requestData.
     */
    public void processLoginRequest() {
        String userId = AppUtils.getTemporaryUserId();
        String password = mPreferencesManager.getStringValue(AppUtils.USERPASSWORD, "");
        String data = userId + AppUtils.char14 + password + AppUtils.char14 + AppUtils.rc_null;
        requestData(loginCommand, data);
    }

    public void StartIntent() {
        // A boolean resource chooses between showing the country dialog and going straight to the
        // home screen.
        boolean mULD = getResources().getBoolean(R.bool.uselocationDialog);
        Intent mIntent = null;
        Bundle bundle = null;

        if (mULD == true) {
            CountryForMenuDialog menudialog = new CountryForMenuDialog(mActivity, bundle, null);
            menudialog.show();

        } else {
            // AppIndex 0 and AppIndex 4 both lead to HomeScreen.
            int index = PreferencesManager.getInstance(mActivity).getIntValue(AppUtils.AppIndex, 0);
            if (index == 0) {
                mIntent = new Intent(mActivity, HomeScreen.class);
            }else if (index == 4) {
                mIntent = new Intent(mActivity, HomeScreen.class);
            }
            // NEW_TASK together with CLEAR_TASK removes the verification screens from the back
            // stack, and finish() closes the current activity.
            mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(mIntent);
            mActivity.finish();
        }

    }

    @Override
    public void requestData(String commandName, String fields) {
        Activity activity = mActivity;
        Connection_Universal ws = new Connection_Universal(activity, activity, true, AppUtils.WebURI.wsURI_QTIP);
        String[] params = new String[]{commandName, fields};
        AppUtils.executeAsyncTask(ws, params);
    }
}
