/*
 * Runs the sign-in screen: it checks the typed user id and password, gets READ_PHONE_STATE
 * permission, then sends the login command through a Connection_Universal task whose replies come
 * back through the WebApiCallback methods, sorted by command string. A successful login reply is
 * split into indexed fields that are saved to preferences, and the joined-communities request is
 * started. When that reply reaches process20AUC or onRequestFailed, the community code ends in
 * setCommunityData, which routes the user to the home screen, password update or SMS verification.
 * The fields userId, phoneNumber and isUserActive carry state from the login parse to that routing
 * step. The same callbacks also drive the forgotten-password, forgotten-user-id and
 * community-spinner flows.
 */
package com.renrelio.hybrid.registration;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnEditorAction;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.textfield.TextInputLayout;
import com.renrelio.hybrid.Api.WebApiCallback;
import com.renrelio.hybrid.Api.WebApiLookup;
import com.renrelio.hybrid.BaseActivity;
import com.renrelio.hybrid.BaseFragment;
import com.renrelio.hybrid.Connection_Universal;
import com.renrelio.hybrid.HomeScreen;
import com.renrelio.hybrid.RenreLio;
import com.renrelio.hybrid.R;
import com.renrelio.hybrid.community.modal.CommunityItem;
import com.renrelio.hybrid.community.routes.SupplierTrackingObj;
import com.renrelio.hybrid.community.tasks.GetJoinedCommunities_20AUC;
import com.renrelio.hybrid.heartbeat.ContactBean;
import com.renrelio.hybrid.intermediate.CountryForMenuDialog;
import com.renrelio.hybrid.marshmallowPermission.PermissionResult;
import com.renrelio.hybrid.sqlite.DataSource;
import com.renrelio.hybrid.utils.AppUtils;
import com.renrelio.hybrid.utils.PreferencesManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every reply for every command this fragment sends arrives in onRequestSuccessful or
 * onRequestFailed, so the command string is the only thing that tells the flows apart.
 */
public class LoginFragment extends BaseFragment implements WebApiCallback {

    /**
     * Fragment tag passed to BaseActivity.loadFragment; startIntent uses the same literal text
     * directly.
     */
    public static final String SMSVERIFICATION="smsverification";
    public static final String REGISTERUSER="registeruserscreen";

    public static int REQUEST_CODE=301;

    private WebApiLookup mWebApiLookup;
    private Activity mActivity;
    private PreferencesManager mPreferencesManager;
    private DataSource mDataSource;

    /**
     * Command codes sent as params[0] of each request and compared case-insensitively in the
     * callbacks to pick a handler.
     */
    private String loginCommand= "5G";
    private String forgotPassswordComm= "5FP2";
    private String forgotPt1PassswordComm= "5MCP";
    private String forgotUserIdComm= "5ID";

    /**
     * Separator used both to join request payload fields and to split reply fields.
     */
    private String char14= AppUtils.char14;
    /**
     * Written by processPayloadData and read later by setCommunityData, so a login reply must be
     * parsed before the community step runs; until then userId is null.
     */
    private String phoneNumber,isUserActive,userId ;

    /**
     * Put into payload slots that carry no data, and stored as the empty marker for some
     * preferences.
     */
    private String rc_null= AppUtils.rc_null;

    /**
     * The view fields are assigned by ButterKnife.bind in onCreateView and are null before it
     * runs.
     */
    @BindView(R.id.userid)
    EditText mUseridView;

    @BindView(R.id.password)
    EditText mPasswordView;

    @BindView(R.id.til_userid)
    TextInputLayout til_userid;

    @BindView(R.id.til_password)
    TextInputLayout til_password;

    @BindView(R.id.login_content_layout)
    FrameLayout mLoginFragmentContainer;

    @BindView(R.id.ivLogo)
    ImageView ivLogo;

    @BindView(R.id.tvMobilityasService)
    TextView tvMobilityasService;

    @BindView(R.id.tvCommunity)
    TextView tvCommunity;

    @BindView(R.id.spSelectedCommunity)
    Spinner spSelectedCommunity;

    @BindView(R.id.rlCommunitySpinner)
    RelativeLayout rlCommunitySpinner;

    @BindView(R.id.tvCantAccess)
    TextView mForgotPassword;

    @BindView(R.id.userid_sign_up_button)
    Button mSignUpButton;

    @BindView(R.id.userid_sign_in_button)
    Button mSigninButton;

    /**
     * The tracker comes from the application in onCreateView; events are sent only when the
     * isSendAnalytics resource flag is true.
     */
    private Tracker mTracker;
    /**
     * Each dialog reference is kept so that the previous one can be dismissed before a replacement
     * is created, leaving at most one open per kind.
     */
    private ForgotPasswordDialog forgotPasswordDialog;
    private ForgotUserIdDialog forgotUserIdDialog;
    private ForgotPt1PasswordDialog forgotPt1PasswordDialog;
    /**
     * Full payload of the last three-argument requestUserId call.
     */
    private String mForgotUserIdPayload="";
    /**
     * Read again from preferences before each request that uses it and added as the last payload
     * field; the default "en" applies only until the first read.
     */
    private String mAppLanguageCode="en";
    private String mDdlForMassHealth="";
    /**
     * Raw "|"-separated community entries; index 0 is a prompt entry built locally, and every
     * later index matches the display list below.
     */
    private ArrayList<String> mCommunityArrayListData=null;
    /**
     * Display names shown by the spinner, at the same indexes as the data list.
     */
    private ArrayList<String> mCommunityArrayListView=null;
    /**
     * Spinner position: -1 until something is selected, 0 for the prompt entry, and above 0 when a
     * listed community is chosen, which switches the screen to the MMIS-id mode.
     */
    private int mCommunitySelectedPosition=-1;

    public static LoginFragment newInstance(Bundle bundle){
        LoginFragment fragment=new LoginFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.activity_login, null);
        ButterKnife.bind(this, view);

        // Publishes this instance through a static field; each new view replaces the reference.
        sLoginFragment = this;
        mActivity = getActivity();
        // Obtain the shared Tracker instance.
        RenreLio application = (RenreLio) mActivity.getApplication();
        mTracker = application.getDefaultTracker();

        setRequireActionBar(true);

        // The lookup is a shared singleton holding the callback target; setting it here makes
        // replies come to this fragment, and onFragmentVisible sets it again when the screen is
        // shown once more.
        mWebApiLookup = WebApiLookup.getInstance();
        mWebApiLookup.setWebApiCallback(this);
        mPreferencesManager = PreferencesManager.getInstance(mActivity);
        mDataSource = DataSource.getInstance(mActivity);

        // Report the screen view to Google Analytics
        if (getResources().getBoolean(R.bool.isSendAnalytics)) {
            mTracker.setScreenName("LoginFragment");
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
        ((BaseActivity) mActivity).setPageTitle("Login");

        // setPronounsData reads the same preference itself to build the community spinner.
        mDdlForMassHealth=mPreferencesManager.getStringValue(AppUtils.DdlForMassHealth, "");
        setPronounsData();

        ivLogo.setVisibility(View.VISIBLE);
        tvMobilityasService.setVisibility(View.VISIBLE);

        til_userid.setHint(getString(R.string.prompt_userid));
        til_password.setHint(getString(R.string.prompt_password));

        // Clears static values used by the registration screens, so a later sign-up starts with no
        // address or birth date.
        AppUtils.mHomeAddressDetails="";
        AppUtils.mCpRegistrationDateOfBirth="";

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getView is non-null here because onCreateView has already returned the inflated layout;
        // the keyboard is hidden once the view is attached.
        InputMethodManager inputManager =
                (InputMethodManager)
                        getActivity().
                                getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(getView().getWindowToken(), 0);
    }

    @Override
    public void onFragmentVisible() {
        super.onFragmentVisible();
        mWebApiLookup.setWebApiCallback(this);
    }

    @OnEditorAction(R.id.password)
    protected boolean onDoneClick(int id) {
        // Both the custom login IME action and IME_NULL (sent for the Enter key) start sign-in;
        // returning true consumes the event, and other actions fall through to the default
        // handling.
        if (id == R.id.login || id == EditorInfo.IME_NULL) {
            signinClick();
            return true;
        }
        return false;
    }

    @OnClick(R.id.tvCantAccess)
    protected void onCantAccessAccount() {
        if (getResources().getBoolean(R.bool.isSendAnalytics)) {
            mTracker.send(new HitBuilders.EventBuilder().setCategory("Action").setAction("Forgot Password User ID").build());
        }

        // The order of the options must match the switch cases below: 0 password, 1 user id, 2
        // call support.
        String[] arraySetTrip=new String[3];
        arraySetTrip[0]=getString(R.string.i_donnt_know_my_password);
        arraySetTrip[1]=getString(R.string.i_donnt_know_my_userid);
        arraySetTrip[2]=getString(R.string.call_feonix_support);

        AlertDialog alertDialog=null;
        AlertDialog.Builder alertDialogBuilder=new AlertDialog.Builder(mActivity);
        alertDialogBuilder.setTitle(R.string.cant_access_account);
        // The last choice stays in selectedForgotOption, so reopening the dialog preselects it and
        // Submit without a new tap reuses it.
        alertDialogBuilder.setSingleChoiceItems(arraySetTrip, selectedForgotOption, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int position) {
                selectedForgotOption=position;
            }
        });
        alertDialogBuilder.setPositiveButton(getString(R.string.submit), new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, int which) {
                switch(selectedForgotOption) {
                    case 0:
                        // forgotten password
                        if(mCommunitySelectedPosition>0) {
                            if (forgotPt1PasswordDialog != null)
                                forgotPt1PasswordDialog.dismiss();
                            forgotPt1PasswordDialog = new ForgotPt1PasswordDialog(mActivity);
                            forgotPt1PasswordDialog.getDialog();
                        }
                        else {
                            if(forgotPasswordDialog!=null)
                                forgotPasswordDialog.dismiss();
                            forgotPasswordDialog=new ForgotPasswordDialog(mActivity);
                            forgotPasswordDialog.getDialog();
                        }
                        break;
                    case 1:
                        // forgotten user id
                        if(mCommunitySelectedPosition>0){
                            if(forgotPt1PasswordDialog!=null)
                                forgotPt1PasswordDialog.dismiss();
                            // Entries are expected to have at least three "|" fields like the
                            // locally built prompt entry ("SampleId|name|message"); field 2 is the
                            // message shown instead of a user-id recovery dialog.
                            String mCommunityItemsInSelection=mCommunityArrayListData.get(mCommunitySelectedPosition);
                            String[] mCommunityName=mCommunityItemsInSelection.split("\\|");
                            String mMmisRegistrationMessage=mCommunityName[2];
                            AppUtils.showAlertDialog(mActivity,mMmisRegistrationMessage);
                        }
                        else{
                            if(forgotUserIdDialog!=null)
                                forgotUserIdDialog.dismiss();
                            forgotUserIdDialog=new ForgotUserIdDialog(mActivity);
                            forgotUserIdDialog.getDialog();
                        }
                        break;
                    case 2:
                        // call support
                        Intent call_mIntent=null;
                        // A stored number of ten or more characters is dialled as is; otherwise a
                        // fixed number is written into the shared static field first, so later
                        // readers see it too. ACTION_DIAL only opens the dialer and does not place
                        // the call.
                        if(AppUtils.mContactSupportNumber.length()>=10)
                            call_mIntent = new Intent(Intent.ACTION_DIAL,
                                    Uri.parse("tel:" + AppUtils.mContactSupportNumber));
                        else {
                            AppUtils.mContactSupportNumber="+15555550123";
                            call_mIntent = new Intent(Intent.ACTION_DIAL,
                                    Uri.parse("tel:" + AppUtils.mContactSupportNumber));
                        }
                        startActivity(call_mIntent);
                        break;
                }
            }
        });
        alertDialogBuilder.setNegativeButton(getString(R.string.cancel),new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Shared between the list listener and the Submit handler of the dialog above; it keeps its
     * value for the life of the fragment.
     */
    int selectedForgotOption=0;

    @OnClick(R.id.userid_sign_in_button)
    protected void signinClick() {
        if (getResources().getBoolean(R.bool.isSendAnalytics)) {
            mTracker.send(new HitBuilders.EventBuilder().setCategory("Action").setAction("Signin").build());
        }
        // Reset errors.
        mUseridView.setError(null);
        mPasswordView.setError(null);
        // Store values at the time of the login attempt.
        String uId = mUseridView.getText().toString();
        String pwd = mPasswordView.getText().toString();

        View focusView = null;

        if (TextUtils.isEmpty(uId)) {
            mUseridView.setError(getString(R.string.error_userid_required));
            focusView = mUseridView;
            focusView.requestFocus();
            return;
        }else if (TextUtils.isEmpty(pwd)) {
            mPasswordView.setError(getString(R.string.error_password_required));
            focusView = mPasswordView;
            focusView.requestFocus();
            return;
        }

        if(!AppUtils.isConnectedToInternet(mActivity)){
            AppUtils.showInternetFailureDialog(mActivity);
        }else{
            checkReadPhoneStatePermission();
        }
    }

    @OnClick(R.id.userid_sign_up_button)
    protected void signUpClick() {
        if (getResources().getBoolean(R.bool.isSendAnalytics)) {
            mTracker.send(new HitBuilders.EventBuilder().setCategory("Action").setAction("SignUp Initiated").build());
        }


        // Reads both values, removes the keys, and writes back only non-empty ones. For example,
        // USERPHONE "" and USERID "abc" leaves USERPHONE removed and USERID "abc"; the net effect
        // is dropping keys that held empty strings.
        String userPhoneVal=mPreferencesManager.getStringValue(AppUtils.USERPHONE, "");
        String userIdVal=mPreferencesManager.getStringValue(AppUtils.USERID, "");

        mPreferencesManager.remove(AppUtils.USERPHONE);
        mPreferencesManager.remove(AppUtils.USERID);


        if(userPhoneVal!=null && userPhoneVal.length()>0)
            mPreferencesManager.setValue(AppUtils.USERPHONE, userPhoneVal);

        if(userIdVal!=null && userIdVal.length()>0)
            mPreferencesManager.setValue(AppUtils.USERID, userIdVal);


        // Clears the temporary user id before the SMS verification screen loads, so sign-up does
        // not continue a previous login's pending verification.
        AppUtils.setTemporaryUserId("");
        ((BaseActivity)mActivity).loadFragment(null, SMSVERIFICATION);
    }

    private void provideReadPhoneStateExplanation() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(R.string.require_permission);
        // The explanation begins with the app name; pressing OK runs the real permission request.
        builder.setMessage("The "+getString(R.string.app_name)+" "+
                getString(R.string.read_phone_state_permission_explanation));
        builder.setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestReadPhoneStatePemission();
                    }
                });
        builder.show();
    }

    /**
     * Three-way choice: already granted goes straight to login, a needed rationale shows the
     * explanation first, and otherwise the system request is made directly.
     */
    private void checkReadPhoneStatePermission() {
        if (isPermissionGranted(mActivity, Manifest.permission.READ_PHONE_STATE)) {
            requestLogin();
        } else if (showRationale(mActivity, Manifest.permission.READ_PHONE_STATE)) {
            provideReadPhoneStateExplanation();
        } else {
            requestReadPhoneStatePemission();
        }
    }

    private void requestReadPhoneStatePemission() {
        // Only a grant continues to requestLogin; both denial callbacks do nothing, so the user
        // stays on the screen and can tap sign-in again.
        PermissionResult permissionResult = new PermissionResult() {
            @Override
            public void permissionGranted() {
                requestLogin();
            }

            @Override
            public void permissionDenied() {
            }

            @Override
            public void permissionForeverDenied() {
            }
        };

        // Fires off the request
        askCompactPermission(Manifest.permission.READ_PHONE_STATE, permissionResult);
    }

    private void requestLogin(){
        mAppLanguageCode= mPreferencesManager.getStringValue(AppUtils.APPDEFAULTLANGUAGE,"");
        String uId = mUseridView.getText().toString().trim();
        String pwd = mPasswordView.getText().toString().trim();

        // Five fields joined by char14: user id, password, two rc_null slots, and the language
        // code, which may be empty when no default language is stored. Both text values are
        // trimmed here, unlike in the emptiness check.
        String payLoad = uId + char14 + pwd + char14 + rc_null + char14 + rc_null+char14+mAppLanguageCode;

        requestData(loginCommand, payLoad);
    }

    /**
     * Each call builds a new Connection_Universal for the QTIP URI with params[0] as the command
     * and params[1] as the payload and runs it as an async task; the reply returns to this
     * fragment's callbacks under the same command.
     */
    @Override
    public void requestData(String command, String payload) {
        Connection_Universal mConnectionObj = new Connection_Universal(mActivity, this, true, AppUtils.WebURI.wsURI_QTIP);

        String[] params = new String[2];
        params[0] = command;
        params[1] = payload;
        AppUtils.executeAsyncTask(mConnectionObj, params);
    }

    @Override
    public void onRequestSuccessful(String command, String response) {
        // Replies are split on "~"; for login, element 0 is the echoed command and element 1 is
        // the payload.
        String[] result = response.split("~");

        // Replies to non-login commands are sent to their handler and always return here; unknown
        // commands are ignored.
        if (!command.equalsIgnoreCase(loginCommand)) {
            if (command.equalsIgnoreCase(forgotUserIdComm)) {
                // Expects the reply to contain at least one "~" so that index 1 exists.
                String payload = result[1];
                // A payload of zero or one character, or "NOK", counts as failure and reopens the
                // user-id dialog through showForgotDataDialog(true).
                if (payload.length() <= 1) {
                    showForgotDataDialog(true, getString(R.string.could_not_process_request));
                    return;
                }
                else if (payload.equalsIgnoreCase("NOK")) {
                    showForgotDataDialog(true, getString(R.string.could_not_process_request));
                    return;
                }
                // Fewer than two fields returns without any message and leaves the dialog open;
                // otherwise the second field is the text shown to the user.
                String[] reqResp = payload.split(char14);
                if(reqResp.length<2)
                    return;
                if (forgotUserIdDialog != null)
                    forgotUserIdDialog.dismiss();
                payload = reqResp[1];
                if (payload.length() > 0) {
                    AppUtils.showAlertDialog(mActivity, payload);
                } else {
                    showForgotDataDialog(true, getString(R.string.could_not_process_request));
                    return;
                }
            }
            else if(command.equalsIgnoreCase(forgotPassswordComm)){
                String payload = "";
                if (result.length < 2) {
                    showForgotDataDialog(false, getString(R.string.could_not_process_request));
                    return;
                } else {
                    payload = result[1];
                }
                // With two or more fields the second field is shown after closing the dialog,
                // whatever the status word is. With one field, "NOK" shows the generic failure and
                // reopens the dialog, "OK" shows the temporary-password success text, and any
                // other single value causes no visible change.
                String[] mildPayLoad = payload.split(char14);

                if (mildPayLoad.length >= 2) {
                    if (mildPayLoad[0].equalsIgnoreCase("OK")) {
                        if (forgotPasswordDialog != null)
                            forgotPasswordDialog.dismiss();

                        AppUtils.showAlertDialog(mActivity, mildPayLoad[1]);
                    } else if (mildPayLoad[0].equalsIgnoreCase("NOK")) {
                        if (forgotPasswordDialog != null)
                            forgotPasswordDialog.dismiss();

                        AppUtils.showAlertDialog(mActivity, mildPayLoad[1]);
                    } else {
                        if (forgotPasswordDialog != null)
                            forgotPasswordDialog.dismiss();

                        AppUtils.showAlertDialog(mActivity, mildPayLoad[1]);
                    }
                }
                else if (mildPayLoad[0].equalsIgnoreCase("NOK")) {
                    if (forgotPasswordDialog != null)
                        forgotPasswordDialog.dismiss();

                    showForgotDataDialog(false, getString(R.string.could_not_process_request));
                }
                else if (mildPayLoad[0].equalsIgnoreCase("OK")) {
                    if (forgotPasswordDialog != null)
                        forgotPasswordDialog.dismiss();

                    payload = getString(R.string.txt_temporary_password_success);
                    AppUtils.showAlertDialog(mActivity, payload);

                }
            }
            else if(command.equalsIgnoreCase("106MC"))
            {
                // Both handlers below receive the whole reply string, not the part after "~".
                processPayloadData106(response);
            }
            else if(command.equalsIgnoreCase("20AUC"))
            {
                process20AUC(response);
            }
            else if(command.equalsIgnoreCase(forgotPt1PassswordComm)) {
                process5MCP(response);
            }
            return;
        }

        // A login reply whose echoed command differs is dropped with no message.
        if(!command.equalsIgnoreCase(result[0]))
            return;

        processPayloadData(result[1]);
    }
    /**
     * Static reference to the most recently created instance, set in onCreateView.
     */
    public static LoginFragment sLoginFragment;

    public void process5MCP(String response) {
        // Splits the reply itself, on "~" and then on char14, and follows the same outcome rules
        // as the forgotten-password branch: with two or more fields the second is shown, a lone
        // "NOK" reopens the general forgotten-password dialog with a failure message, and a lone
        // "OK" shows the success text. It closes the general forgotten-password dialog, not the
        // MMIS one.
        String payload="";
        String [] responseParts=response.split("~");
        if(responseParts.length<2)
        {
            showForgotDataDialog(false, getString(R.string.could_not_process_request));
            return;
        }
        else
        {
            payload=responseParts[1];
            String[] mildPayLoad= payload.split(AppUtils.char14);
            if(mildPayLoad.length>=2)
            {
                if(mildPayLoad[0].equalsIgnoreCase("OK"))
                {
                    if(forgotPasswordDialog!=null)
                        forgotPasswordDialog.dismiss();

                    AppUtils.showAlertDialog(mActivity,mildPayLoad[1]);
                }
                else if(mildPayLoad[0].equalsIgnoreCase("NOK"))
                {
                    if(forgotPasswordDialog!=null)
                        forgotPasswordDialog.dismiss();

                    AppUtils.showAlertDialog(mActivity,mildPayLoad[1]);
                }
                else
                {
                    if(forgotPasswordDialog!=null)
                        forgotPasswordDialog.dismiss();

                    AppUtils.showAlertDialog(mActivity,mildPayLoad[1]);
                }
            }
            else
            {
                if(mildPayLoad[0].equalsIgnoreCase("NOK"))
                {
                    if(forgotPasswordDialog!=null)
                        forgotPasswordDialog.dismiss();

                    showForgotDataDialog(false, getString(R.string.could_not_process_request));
                }
                else if(mildPayLoad[0].equalsIgnoreCase("OK"))
                {
                    if(forgotPasswordDialog!=null)
                        forgotPasswordDialog.dismiss();

                    String mPasswordReqSend= getString(R.string.txt_temporary_password_success);
                    AppUtils.showAlertDialog(mActivity, mPasswordReqSend);
                }
            }
        }
    }

    private void process20AUC(String payload)
    {
        // The literals "null", "NOK" and "NO_DATA_FOUND" and an empty string all go to the empty
        // path, which clears the stored community table and runs the post-login routing;
        // onRequestFailed passes "NO_DATA_FOUND" to take this path.
        if(payload!=null && payload.length()>0 && !payload.equalsIgnoreCase("null") && !payload.equalsIgnoreCase("NOK") && !payload.equalsIgnoreCase("NO_DATA_FOUND"))
            processCommunityData(payload);
        else
            setCommunityData(new ArrayList<CommunityItem>());
    }

    private void processCommunityData(String payLoad)
    {
        // Expects a JSON object with a "CommunityInfo" array. A missing key in any element throws
        // JSONException, which ends the loop early; the items already added stay in the static
        // list and the default-community and single-item steps are skipped.
        if(payLoad!=null && payLoad.length()>0 && !payLoad.equalsIgnoreCase(AppUtils.rc_null))
        {
            // The result is kept in a static list shared with other screens, not in the database.
            AppUtils.aCommunityItemsArrayList=new ArrayList<>();

            try
            {
                boolean isFeonixCommunity=false;

                JSONObject jsonObject=new JSONObject(payLoad);
                JSONArray jsonArray=jsonObject.getJSONArray("CommunityInfo");
                for(int i=0; i<jsonArray.length(); i++)
                {
                    CommunityItem item=new CommunityItem();
                    JSONObject jsonObject1=jsonArray.getJSONObject(i);

                    String communityID=jsonObject1.getString("CommunityId");
                    String communityName=jsonObject1.getString("CommunityName");
                    String prefComm=jsonObject1.getString("pref_comm");
                    String resultCombo=jsonObject1.getString("result_combo");
                    String address=jsonObject1.getString("address");
                    String weburl=jsonObject1.getString("homeurl");
                    String commAccess=jsonObject1.getString("comm_access");
                    String requestType=jsonObject1.getString("request_type");
                    String phoneNumber=jsonObject1.getString("Phone");

                    String email=jsonObject1.getString("email");
                    String imageurl=jsonObject1.getString("logo");

                    item.setId(communityID);
                    item.setName(communityName);
                    // The selection set here is replaced a few lines below; only the preference
                    // writes for the preferred community remain from this branch.
                    if(prefComm.equalsIgnoreCase("Y")) {
                        item.setSelected(true);
                        mPreferencesManager.setValue(AppUtils.PREFERREDCOMMUNITY, communityID);
                        mPreferencesManager.setValue(AppUtils.RESULTCOMBO, resultCombo);
                        AppUtils.COMMUNITYIMAGE=imageurl;
                        mPreferencesManager.setValue(AppUtils.COMMUNITYIMAGEKEY, AppUtils.COMMUNITYIMAGE);
                        AppUtils.COMMUNITYNAME=communityName;
                        mPreferencesManager.setValue(AppUtils.COMMUNITYNAMEKEY, AppUtils.COMMUNITYNAME);
                        mPreferencesManager.setValue(AppUtils.COMMUNITYPHONEKEY, phoneNumber);
                    }
                    else
                        item.setSelected(false);

                    item.setJoinedCommunity(true);
                    item.setResultCombo(resultCombo);
                    item.setAddress(address);
                    item.setWeburl(weburl);
                    item.setCommAccess(commAccess);
                    item.setStatus(requestType);
                    item.setPhoneNumber(phoneNumber);
                    item.setEmail(email);
                    item.setImageUrl(imageurl);

                    // The community with this id supplies the support number used by the
                    // call-support option; one specific server value is swapped for a fixed number
                    // first.
                    if(item.getId().equalsIgnoreCase("feonixride")) {
                        isFeonixCommunity = true;
                        if(phoneNumber!=null && phoneNumber.length()>0 && phoneNumber.equalsIgnoreCase("9999999999"))
                            phoneNumber="5555550123";

                        AppUtils.mContactSupportNumber = phoneNumber;
                    }

                    // After this, only the community with the default id is marked selected,
                    // whatever pref_comm said.
                    if(item.getId().equalsIgnoreCase("feonixride"))
                        item.setSelected(true);
                    else
                        item.setSelected(false);

                    AppUtils.aCommunityItemsArrayList.add(item);

                }

                // If the reply did not include the default community, one is built locally and
                // added as the preferred one, and its name and phone are saved.
                if(!isFeonixCommunity) {
                    CommunityItem item=new CommunityItem();
                    item.setId("feonixride");
                    item.setName("Transit Hub");
                    item.setSelected(true);
                    mPreferencesManager.setValue(AppUtils.PREFERREDCOMMUNITY, "feonixride");
                    item.setJoinedCommunity(true);
                    item.setResultCombo("L,D,G");
                    item.setAddress("123 Sample Ave, Anytown, USA");
                    item.setWeburl("transit-hub.example");
                    item.setCommAccess("PUBLIC");
                    item.setStatus("CA");
                    item.setPhoneNumber("+15555550123");

                    AppUtils.mContactSupportNumber = "+15555550123";
                    AppUtils.aCommunityItemsArrayList.add(item);


                    AppUtils.COMMUNITYNAME="Transit Hub Community";
                    mPreferencesManager.setValue(AppUtils.COMMUNITYNAMEKEY, AppUtils.COMMUNITYNAME);
                    mPreferencesManager.setValue(AppUtils.COMMUNITYPHONEKEY, item.getPhoneNumber());
                }

                // With exactly one community it becomes the preferred one. For example, an empty
                // "CommunityInfo" array gives zero parsed items, the default is appended, the size
                // becomes 1, and its id, result combo, name and phone are saved.
                if(AppUtils.aCommunityItemsArrayList !=null && AppUtils.aCommunityItemsArrayList.size()==1)
                {
                    mPreferencesManager.setValue(AppUtils.PREFERREDCOMMUNITY, AppUtils.aCommunityItemsArrayList.get(0).getId());
                    mPreferencesManager.setValue(AppUtils.RESULTCOMBO, AppUtils.aCommunityItemsArrayList.get(0).getResultCombo());

                    AppUtils.aCommunityItemsArrayList.get(0).setSelected(true);
                    AppUtils.COMMUNITYIMAGE=AppUtils.aCommunityItemsArrayList.get(0).getImageUrl();
                    mPreferencesManager.setValue(AppUtils.COMMUNITYIMAGEKEY, AppUtils.COMMUNITYIMAGE);
                    AppUtils.COMMUNITYNAME= AppUtils.aCommunityItemsArrayList.get(0).getName();
                    mPreferencesManager.setValue(AppUtils.COMMUNITYNAMEKEY, AppUtils.COMMUNITYNAME);
                    mPreferencesManager.setValue(AppUtils.COMMUNITYPHONEKEY, AppUtils.aCommunityItemsArrayList.get(0).getPhoneNumber());
                }

                System.out.println("communityItems :: "+ AppUtils.aCommunityItemsArrayList.toString());

            }catch (JSONException e){
                e.printStackTrace();
            }
        }
        else
        {
            // An empty, null or rc_null payload replaces the static list with only the locally
            // built default community; its result combo value differs from the one in the branch
            // above.
            AppUtils.aCommunityItemsArrayList=new ArrayList<>();
            try{
                CommunityItem item=new CommunityItem();
                item.setId("feonixride");
                item.setName("Transit Hub");
                item.setSelected(true);
                mPreferencesManager.setValue(AppUtils.PREFERREDCOMMUNITY, "feonixride");
                item.setJoinedCommunity(true);
                item.setResultCombo("L,D,G,U");
                item.setAddress("123 Sample Ave, Anytown, USA");
                item.setWeburl("transit-hub.example");
                item.setCommAccess("PUBLIC");
                item.setStatus("CA");
                item.setPhoneNumber("+15555550123");
                AppUtils.mContactSupportNumber = "+15555550123";
                AppUtils.aCommunityItemsArrayList.add(item);
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
            }
        }

        // Passing an empty list clears the stored community table; the call also performs the
        // post-login routing, which depends on the fields set by processPayloadData.
        setCommunityData(new ArrayList<CommunityItem>());
    }

    private void processPayloadData(String payload) {
        // The limit of 2 keeps everything after the first separator as one string: items[0] is the
        // status and items[1] holds the user fields.
        String [] items=payload.split(char14,2);
        if(!items[0].equalsIgnoreCase("OK"))
        {
            if (getResources().getBoolean(R.bool.isSendAnalytics)) {
                mTracker.send(new HitBuilders.EventBuilder().setCategory("Action").setAction("Signin-FAIL").build());
            }
            // On failure the server's message is shown if present, otherwise the generic
            // login-failed text.
            AppUtils.showAlertDialog(mActivity, items.length>1 ? items[1] : getString(R.string.login_failed));

            return;
        }
        else
        {
            if (getResources().getBoolean(R.bool.isSendAnalytics)) {
                mTracker.send(new HitBuilders.EventBuilder().setCategory("Action").setAction("Signin-SUCCESS").build());
            }
            // items[0] = OK/NOK
            // items[1] = stream for the user Payload

            mPreferencesManager.setValue(AppUtils.LOGINPAYLOAD, payload);
        }

        // Expects at least five fields; field 4 must parse as an integer, or Integer.parseInt
        // throws NumberFormatException.
        String[] uData = items[1].split(char14);
        phoneNumber = "";
        isUserActive = "";
        userId = "";

        int a20userType = Integer.parseInt(uData[4].trim());

        // Only user type 1 may continue; for example, "2" in field 4 shows the not-authorised
        // message and nothing else is stored.
        if(a20userType !=1)
        {
            AppUtils.showAlertDialog(mActivity, getString(R.string.not_authorised_login));
            return;
        }
        // Each field index has its own handler and unlisted indexes are skipped. The loop runs in
        // ascending order, so field 4 (USERTYPE) is stored before field 17 reads it, and field 60
        // can overwrite the DOB stored from field 22.
        for(int s = 0; s< uData.length; s++) {
            if(s==0)
            {
                if(uData[s]!=null && uData[s].length()>0)
                    userId = uData[s].trim();
            }
            else if(s==1)
            {
                if(uData[s]!=null && uData[s].length()>0)
                    phoneNumber = uData[s].trim();
            }
            else if(s==2)
            {
                if(uData[2]!=null && uData[2].length()>0)
                    mPreferencesManager.setValue(AppUtils.SUPPLIERID,uData[2].trim());
            }
            else if(s==3)
            {
                if(uData[s]!=null && uData[s].length()>0)
                    mPreferencesManager.setValue(AppUtils.RenrelioTripType,uData[s].trim());
            }
            else if(s==13)
            {
                // Field 13 is stored even when empty, in both the static and the preference.
                AppUtils.MAPS_KEY=uData[s];
                mPreferencesManager.setValue(AppUtils.MAPS_API_KEY, uData[s]);
            }
            else if(s==4)
            {
                // When field 4 is empty, an empty string is written under the same key that is
                // written as an integer otherwise.
                if(uData[s]!=null && uData[s].length()>0)
                    mPreferencesManager.setValue(AppUtils.USERTYPE,Integer.parseInt(uData[s].trim()));
                else
                    mPreferencesManager.setValue(AppUtils.USERTYPE,"");
            }
            else if(s==5)
            {
                if(uData[s]!=null && uData[s].length()>0)
                    mPreferencesManager.setValue(AppUtils.USERNAME,uData[s].trim());
                else
                    mPreferencesManager.setValue(AppUtils.USERNAME,"");
            }
            else if(s==6)
            {
                if(uData[s]!=null && uData[s].length()>0)
                    mPreferencesManager.setValue(AppUtils.EMAILID,uData[s].trim());
                else
                    mPreferencesManager.setValue(AppUtils.EMAILID,AppUtils.rc_null);
            }
            else if(s==17)
            {
                // The meaning of field 17 depends on the stored user type: for types other than 4
                // it is the supplier address, and for type 4 it becomes a base URL with
                // "/AVL_Data?" appended, or rc_null when it is empty or contains rc_null.
                if(mPreferencesManager.getIntValue(AppUtils.USERTYPE,1)!=4) {
                    if (uData[17] != null && uData[17].length() > 0)
                        mPreferencesManager.setValue(AppUtils.SUPPLIERADDRESS, uData[17].trim());
                }
                else{
                    if(uData[17]!=null && uData[17].length()>0 && !uData[17].equalsIgnoreCase(AppUtils.rc_null) && !uData[17].contains(AppUtils.rc_null)) {
                        mPreferencesManager.setValue(AppUtils.DriverRydelogUrl, uData[17].trim()+"/AVL_Data?");
                    }
                    else{
                        mPreferencesManager.setValue(AppUtils.DriverRydelogUrl,AppUtils.rc_null);
                    }
                }
            }
            else if(s==19)
            {
                if(uData[19] !=null && uData[19].length() >0)
                    mPreferencesManager.setValue(AppUtils.USERISOCODE,uData[19].trim());
                else
                    mPreferencesManager.setValue(AppUtils.USERISOCODE,"");
            }
            else if(s==22)
            {
                // "N" or an empty value stores rc_null as the birth date.
                if(uData[s]!=null && uData[s].length()>0 && !uData[s].equalsIgnoreCase("N"))
                    mPreferencesManager.setValue(AppUtils.DOB,uData[s].trim());
                else
                    mPreferencesManager.setValue(AppUtils.DOB,AppUtils.rc_null);
            }
            else if((s>=23 && s<=27) || s==31)
            {
                if(uData[s]!=null && uData[s].length()>0)
                    mPreferencesManager.setValue(AppUtils.nemt_version,uData[s].trim()+"/");
            }
            else if(s==32)
            {
                if(uData[s]!=null && uData[s].length()>0)
                    mPreferencesManager.setValue(AppUtils.website_version,uData[s].trim()+"/");
            }
            else if(s==16)
            {
                // Kept raw; "T" later sends the user to the password update screen instead of home
                // or verification.
                isUserActive = uData[16];
            }
            else if(s==34)
            {
                if(uData[34]!=null && uData[34].length()>0) {
                    AppUtils.mUserFsid = uData[34];
                    mPreferencesManager.setValue(AppUtils.USERFSID, uData[34]);
                }
            }
            else if(s==54)
            {
                if(uData[s]!=null && uData[s].length()>0)
                    mPreferencesManager.setValue(AppUtils.ISAUTHORISEDTOUBER,uData[s].trim());
            }
            else if(s==57)
            {
                if(uData[s]!=null && uData[s].length()>0)
                    mPreferencesManager.setValue(AppUtils.LYFT_OVERHEAD_PER,uData[s].trim());
            }
            else if(s==58)
            {
                if(uData[s]!=null && uData[s].length()>0)
                    mPreferencesManager.setValue(AppUtils.IsCOVIDWaiverAccepted,uData[s]);
            }
            else if(s==59)
            {
                if(uData[s]!=null && uData[s].length()>0)
                    mPreferencesManager.setValue(AppUtils.IsRydeLogVerifyed,uData[s]);
            }
            else if(s==60)
            {
                // NEMT details separated by '^'
                if(uData[s]!=null && uData[s].length()>0) {
                    // The -1 limit keeps trailing empty parts so the indexes stay fixed; at least
                    // ten parts are needed, of which 0, 3, 5, 7 and 9 are used.
                    String[] nemtData = uData[s].split("\\^", -1);
                    if(nemtData.length>9) {
                        mPreferencesManager.setValue(AppUtils.NEMTCLIENTID, nemtData[0].trim());
                        mPreferencesManager.setValue(AppUtils.DOB, nemtData[3].trim());
                        mPreferencesManager.setValue(AppUtils.MEDICAID, nemtData[5].trim());
                        mPreferencesManager.setValue(AppUtils.NEMTREGIONID, nemtData[7].trim());
                        mPreferencesManager.setValue(AppUtils.NEMTPORTALID, nemtData[9].trim());
                        try {
                            // The tenant id is the part after the first "-" of the portal id, in
                            // upper case: "abc-xyz" gives "XYZ". Without a dash the index
                            // exception is caught and no tenant id is stored.
                            mPreferencesManager.setValue(AppUtils.TENANTID, nemtData[9].trim().split("-")[1].toUpperCase());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            else if(s==11)
            {
            }
        }

        // The password is saved trimmed, matching what requestLogin sent.
        mPreferencesManager.setValue(AppUtils.USERPASSWORD, mPasswordView.getText().toString().trim());
        mPreferencesManager.setValue(AppUtils.user_device_id, AppUtils.getDeviceId(mActivity));

        // Reads back the stored type, with 1 when the key is missing, as a second check after the
        // loop.
        if(mPreferencesManager.getIntValue(AppUtils.USERTYPE,1)!=1) {
            AppUtils.showAlertDialog(mActivity, getString(R.string.not_authorised_login));
            return;
        }

        // The key is read with rc_null as the default, so a missing MEDICAID entry and a stored
        // rc_null both leave the home-screen type unchanged.
        if (mPreferencesManager.getStringValue(AppUtils.MEDICAID, AppUtils.rc_null) != null && !mPreferencesManager.getStringValue(AppUtils.MEDICAID, AppUtils.rc_null).equalsIgnoreCase(AppUtils.rc_null)) {
            mPreferencesManager.setValue(AppUtils.HOMESCREENTYPE, 1);
        }

        // The login is not finished here: routing happens in setCommunityData once the
        // joined-communities reply or its failure is handled.
        new GetJoinedCommunities_20AUC(mActivity).requestData(userId, false);
    }

    /**
     * Seven fields: user id, "1", phone, stored website URL, "MOBILE", a fixed app identifier, and
     * the language code.
     */
    public void requestForgotPassword(String userId, String userPhone){
        mAppLanguageCode= mPreferencesManager.getStringValue(AppUtils.APPDEFAULTLANGUAGE,"");
        String UrlWeb = mPreferencesManager.getStringValue(AppUtils.url_website, "");
        String payLoad= userId+char14+"1"+char14+userPhone+char14+UrlWeb+char14+"MOBILE";
        payLoad=payLoad+char14+"com.RenreLio.FeonixRide"+char14+mAppLanguageCode;
        requestData(forgotPassswordComm, payLoad);
    }

    /**
     * Uses the same command as requestForgotPassword, so its reply follows the forgotten-password
     * branch of onRequestSuccessful.
     */
    public void requestPassword(String userId, String code){
        String payLoad= userId+char14+code;
        requestData(forgotPassswordComm, payLoad);
    }

    /**
     * Seven fields in this order: comm, "1", website URL, last name, phone, "MOBILE", language.
     * The payload is also kept in mForgotUserIdPayload.
     */
    public void requestUserId(String comm, String lastname, String userPhone){
        mAppLanguageCode= mPreferencesManager.getStringValue(AppUtils.APPDEFAULTLANGUAGE,"");
        String UrlWeb = mPreferencesManager.getStringValue(AppUtils.url_website, "");
        mForgotUserIdPayload=comm+char14+"1"+char14+UrlWeb+char14+lastname+char14+userPhone+char14+"MOBILE"+char14+mAppLanguageCode;
        requestData(forgotUserIdComm, mForgotUserIdPayload);
    }

    /**
     * Six fields with no language code: comm, last name, three rc_null slots, and "MOBILE".
     */
    public void requestUserId(String comm, String lastname){
        String payLoad=comm+char14+lastname+char14+AppUtils.rc_null+char14+AppUtils.rc_null+char14+AppUtils.rc_null+char14+"MOBILE";
        requestData(forgotUserIdComm, payLoad);
    }

    /**
     * The selected community's first "|" field is sent as the second field. This needs the spinner
     * list to exist and a position of 0 or more; at position 0 it sends the prompt entry's
     * "SampleId".
     */
    public void requestPt1ForgotPassword(String mmisId) {
        String mtid =mCommunityArrayListData.get(mCommunitySelectedPosition).split("\\|")[0];
        String payLoad=mmisId+char14+mtid+char14+rc_null;
        requestData(forgotPt1PassswordComm, payLoad);
    }

    public void sendUserId(String code)
    {
        String payLoad=code+char14+rc_null;
        requestData(forgotUserIdComm, payLoad);
    }

    /**
     * Only four commands get failure handling; a failed joined-communities request still takes the
     * empty-community path, so login routing goes on without community data.
     */
    @Override
    public void onRequestFailed(String command, String error) {
        if(command.equalsIgnoreCase(loginCommand)) {
            AppUtils.showAlertDialog(mActivity, getString(R.string.login_failed));
            return;
        }
        else if(command.equalsIgnoreCase(forgotPassswordComm))
        {
            showForgotDataDialog(false, getString(R.string.could_not_process_request));
        }
        else if(command.equalsIgnoreCase(forgotUserIdComm))
        {
            showForgotDataDialog(true, getString(R.string.could_not_process_request));
        }
        else if(command.equalsIgnoreCase("20AUC"))
        {
            process20AUC("NO_DATA_FOUND");
        }
    }

    /**
     * The alert cannot be cancelled; OK replaces any open dialog of the chosen flow with a new one
     * so the user can try again, with the flag picking the user-id or the password flow.
     */
    private void showForgotDataDialog(final boolean isForUserId, String message)
    {
        AlertDialog.Builder alertDialogBuilder=new AlertDialog.Builder(mActivity);
        alertDialogBuilder.setTitle(R.string.app_name).setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(isForUserId)
                        {
                            if(forgotUserIdDialog!=null)
                                forgotUserIdDialog.dismiss();

                            forgotUserIdDialog=new ForgotUserIdDialog(mActivity);
                            forgotUserIdDialog.getDialog();
                        }
                        else
                        {
                            if(forgotPasswordDialog!=null)
                                forgotPasswordDialog.dismiss();

                            forgotPasswordDialog=new ForgotPasswordDialog(mActivity);
                            forgotPasswordDialog.getDialog();
                        }

                    }
                });
        alertDialogBuilder.show();
    }

    public void hideFragmentContainer() {
        mLoginFragmentContainer.setVisibility(View.GONE);
    }

    /**
     * Calls requestLogin for any request code and result; whether permission was granted is
     * decided in the PermissionResult callbacks.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        requestLogin();
    }

    private void processPayloadData106(String payload) {

        // Records are split on char15 and fields on char14. Fields: 0 id, 1 name, 2 supplier id, 3
        // supplier name, 4 tracking URL, 6 address, 7 email, 8 phone, 9 image, 10 QCards flag, 11
        // tracking flag.
        if (payload != null && !payload.equalsIgnoreCase("null") && !payload.equalsIgnoreCase("NOK") && !payload.equalsIgnoreCase("NO_DATA_FOUND")) {

            String [] mCommunities=payload.split(AppUtils.char15);
            ArrayList<CommunityItem> communityItems = new ArrayList<>();

            for(int i=0;i<mCommunities.length;i++)
            {
                boolean found=false;
                String mCurrentCommunity =mCommunities[i];
                String [] mCommunityDetails=mCurrentCommunity.split(AppUtils.char14);

                // Records that share an id are merged: the first creates the item and later ones
                // only add a supplier. For example, two records with id "A" give one item with two
                // suppliers. A repeat record needs at least five fields; a new one needs at least
                // twelve.
                for(CommunityItem item:communityItems)
                {
                    if(item.getId().equalsIgnoreCase(mCommunityDetails[0]))
                    {
                        SupplierTrackingObj mSupplierTs= new SupplierTrackingObj();
                        mSupplierTs.setSupplierId(mCommunityDetails[2]);
                        mSupplierTs.setSupplierName(mCommunityDetails[3]);
                        // "getallroutes" is removed from the supplier URL, while the item's own
                        // tracking URL below keeps the unmodified field.
                        mSupplierTs.setSupplierTrackingUrl(mCommunityDetails[4].replace("getallroutes", ""));
                        item.addSupplierToList(mSupplierTs);
                        found=true;
                        break;
                    }
                }
                if (!found) {
                    CommunityItem item= new CommunityItem();
                    item.setId(mCommunityDetails[0]);
                    item.setCommunityShortId(mCommunityDetails[0]);
                    item.setName(mCommunityDetails[1]);
                    item.setAddress(mCommunityDetails[6]);
                    item.setEmail(mCommunityDetails[7]);
                    item.setPhoneNumber(mCommunityDetails[8]);
                    item.setStatus("JJ");
                    item.setImageUrl(mCommunityDetails[9]);

                    SupplierTrackingObj mSupplierTs= new SupplierTrackingObj();
                    mSupplierTs.setSupplierId(mCommunityDetails[2]);
                    mSupplierTs.setSupplierName(mCommunityDetails[3]);
                    mSupplierTs.setSupplierTrackingUrl(mCommunityDetails[4].replace("getallroutes", ""));
                    item.addSupplierToList(mSupplierTs);
                    item.setIsQCards(mCommunityDetails[10]);
                    // One fixed community id always gets tracking "Y" and a fixed tracking URL
                    // string instead of fields 11 and 4.
                    if (mCommunityDetails[0].equalsIgnoreCase("GuCo")) {
                        item.setIsTracking("Y");
                        item.setTrackingUrl("PendingTrackingUrl");
                    } else {
                        item.setIsTracking(mCommunityDetails[11]);
                        item.setTrackingUrl(mCommunityDetails[4]);
                    }

                    ArrayList<String> mTripTypes= new ArrayList<>();
                    mTripTypes.add("Bus");
                    mTripTypes.add("QPay");

                    communityItems.add(item);
                }
            }
            setCommunityData(communityItems);

        } else {
            setCommunityData(new ArrayList<CommunityItem>());
        }
    }

    public void setCommunityData(ArrayList<CommunityItem> communityItems) {
        // The stored table is cleared before inserting, so an empty or null list leaves it empty.
        mDataSource.removeCommunityItem();

        if (communityItems != null && communityItems.size() > 0) {
            for (CommunityItem item : communityItems) {
                mDataSource.addCommunityItem(item);
            }
        }


        int userType = mPreferencesManager.getIntValue(AppUtils.USERTYPE,1);

        String userName = mPreferencesManager.getStringValue(AppUtils.USERNAME,"");
        String userPhone = mPreferencesManager.getStringValue(AppUtils.USERPHONE,"");
        String temp_isoPhone = mPreferencesManager.getStringValue(AppUtils.USERISOCODE,"") + "." + userPhone;
        String loggedInUserId = mPreferencesManager.getStringValue(AppUtils.USERID,"");


        // The registered-device path needs user type 4, or both a stored phone and a stored user
        // id. Every other case goes to startIntent, which chooses password update or SMS
        // verification.
        if((userType == 4) || (userPhone != null && userPhone.length()>0 && loggedInUserId != null && loggedInUserId.length()>0) ) {

            Intent intent;

            // Any type other than 1 is marked as registered, saved as a contact with ISO code
            // "US", and sent straight to the home screen with CLEAR_TOP, finishing the login
            // activity.
            if(userType !=1)
            {
                mPreferencesManager.setValue("device_registered", "Y");

                createContact(userName, userPhone, true, temp_isoPhone, rc_null, 0);
                mPreferencesManager.setValue(AppUtils.USERTEMPISOCODE,"US");

                intent=new Intent(mActivity, HomeScreen.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                mActivity.finish();
                return;
            }

            // userId is the parsed login id and must be set. For example, stored USERID "u1" and
            // phone "123", parsed id "u1" and active flag "F", with the location dialog off, save
            // the new phone and contact and open HomeScreen.
            if(userId.equalsIgnoreCase(loggedInUserId)){
                String temp_isoPhone1 = mPreferencesManager.getStringValue(AppUtils.USERISOCODE,"") + "." + phoneNumber;

                // The phone from the login reply replaces the stored one before the contact is
                // created.
                mPreferencesManager.setValue(AppUtils.USERPHONE,phoneNumber);
                mPreferencesManager.setValue("device_registered", "Y");

                createContact(userName, phoneNumber, true, temp_isoPhone1, rc_null, 0);

                if(isUserActive.equalsIgnoreCase("T")){

                    Bundle bundle = new Bundle();
                    bundle.putString("userid", userId);
                    bundle.putString("loggedinuserid", loggedInUserId);
                    bundle.putString("phone", phoneNumber);

                    ((BaseActivity) mActivity).loadFragment(bundle, "updatepassword");
                }
                else{
                    // The resource flag chooses between the country dialog and going straight to
                    // the home screen.
                    if (getResources().getBoolean(R.bool.uselocationDialog)) {
                        CountryForMenuDialog dialog = new CountryForMenuDialog(mActivity, null, null);
                        dialog.show();
                    } else {
                        intent=new Intent(mActivity, HomeScreen.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        mActivity.finish();
                    }
                }
            }
            else{
                startIntent(isUserActive, userId, loggedInUserId, phoneNumber);
            }
        }
        else{
            startIntent(isUserActive, userId, loggedInUserId, phoneNumber);
        }
    }

    /**
     * Saves the user as a registered contact through DataSource, with the image field set to
     * rc_null.
     */
    private void createContact(String userName, String userPhone, boolean  isRegistered, String temp_isoPhone, String bArray_image, int dataVersion) {
        ContactBean contactBean = new ContactBean();

        contactBean.setName(userName);
        contactBean.setPhoneNo(userPhone);
        contactBean.setRegistered(isRegistered);
        contactBean.setIsoPhoneNo(temp_isoPhone);
        contactBean.setbArray_image(rc_null);
        contactBean.setDataVersion(dataVersion);

        mDataSource.createContact(contactBean);
    }

    private void startIntent(String isUserActive, String userId, String loggedInUserId, String phoneNumber) {

        Bundle bundle;

        // "T" sends the user ids and phone to the password update screen. Any other value saves
        // the id as the temporary user id and opens SMS verification with the phone and the stored
        // ISO code.
        if(isUserActive.equalsIgnoreCase("T")){

            bundle = new Bundle();
            bundle.putString("userid", userId);
            bundle.putString("loggedinuserid", loggedInUserId);
            bundle.putString("phone", phoneNumber);
            ((BaseActivity) mActivity).loadFragment(bundle, "updatepassword");
        }
        else{
            AppUtils.setTemporaryUserId(userId);

            bundle = new Bundle();
            bundle.putString("userPhone", phoneNumber);
            bundle.putString("isocode", mPreferencesManager.getStringValue(AppUtils.USERISOCODE,""));
            ((BaseActivity) mActivity).loadFragment(bundle, "smsverification");
        }
    }

    /**
     * Called with the spinner position, so 0, the prompt entry, restores the normal user id and
     * password hints and the sign-up button. Any other value switches to MMIS id and date-based
     * password hints and hides sign-up.
     */
    private void setUIViewForPT1(int flag){
        if(flag==0){
            til_userid.setHint(getString(R.string.prompt_userid));
            til_password.setHint(getString(R.string.prompt_password));
            mSignUpButton.setVisibility(View.VISIBLE);
        }
        else{
            til_userid.setHint(getString(R.string.txt_mmis_id));
            til_password.setHint(getString(R.string.txt_password_ddyy));
            mSignUpButton.setVisibility(View.GONE);
        }
    }
    /**
     * Despite its name, this builds the community spinner from the stored "^"-separated list whose
     * entries carry "|" fields. For example, "a|Alpha|m^b|Beta|m" gives display [prompt, Alpha,
     * Beta] and data [prompt entry, "a|Alpha|m", "b|Beta|m"], and picking Beta sets position 2 and
     * MMIS-id mode. An entry with fewer than two "|" fields throws inside the loop; the catch
     * swallows it, so the adapter is not set and the visibility call is skipped.
     */
    private void setPronounsData() {
        try {

            // Resets the SetSelectedPronouns preference to an empty string each time the view is
            // built.
            mPreferencesManager.setValue(AppUtils.SetSelectedPronouns,"");
            String mMassHealthData=mPreferencesManager.getStringValue(AppUtils.DdlForMassHealth,"");
            if(mMassHealthData!=null && mMassHealthData.length()>0){
                String [] mCommunities=mMassHealthData.split("\\^");
                mCommunityArrayListData=new ArrayList<>();
                mCommunityArrayListView=new ArrayList<>();
                String mSampleId=mActivity.getString(R.string.txt_select_community_opt);
                String mSampleName=mSampleId;
                // The prompt entry has three fields like a real entry, so code reading field 2 or
                // field 0 still works at position 0.
                String mMessage="Please contact your broker.";
                String mSampleData="SampleId|"+mSampleName+"|"+mMessage;
                mCommunityArrayListData.add(mSampleData);
                mCommunityArrayListView.add(mSampleId);
                for(String comm:mCommunities){
                    mCommunityArrayListData.add(comm);
                    String [] mCommunitySplit=comm.split("\\|");
                    mCommunityArrayListView.add(mCommunitySplit[1]);
                }

                ArrayAdapter<String> adapter = new ArrayAdapter<String>(mActivity, R.layout.custom_spinner_item_registration,mCommunityArrayListView) {
                    @Override
                    public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {

                        // Passing null instead of convertView inflates a new dropdown row each
                        // time; the dropdown's scroll bar is turned off.
                        View mView = super.getDropDownView(position, null, parent);

                        parent.setVerticalScrollBarEnabled(false);
                        return mView;
                    }
                };
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spSelectedCommunity.setAdapter(adapter);

                AdapterView.OnItemSelectedListener mOnItemSelectedListener=new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        mCommunitySelectedPosition= position;
                        if(mCommunitySelectedPosition>=0){
                            String selectedSlot= mCommunityArrayListView.get(mCommunitySelectedPosition);
                            tvCommunity.setText(selectedSlot);
                            LoginFragment.this.setUIViewForPT1(mCommunitySelectedPosition);
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                };

                // The position field belongs to the fragment, so it survives view re-creation. The
                // label is set by hand here because the listener is attached only after this.
                if(mCommunitySelectedPosition !=-1){
                    spSelectedCommunity.setSelection(mCommunitySelectedPosition);
                    String mSelectedData=mCommunityArrayListView.get(mCommunitySelectedPosition);
                    tvCommunity.setText(mSelectedData);
                }
                spSelectedCommunity.setOnItemSelectedListener(mOnItemSelectedListener);

            }else{
                // Without stored data the spinner shows only the prompt, the data lists stay null,
                // and the selection listener is never attached, so the position stays -1 and the
                // screen stays in normal mode.
                List<String> list = new ArrayList<>();
                list.add(mActivity.getString(R.string.txt_select_community_opt));
                ArrayAdapter<String> adapter = new ArrayAdapter<>(mActivity, R.layout.custom_spinner_item_registration,list);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spSelectedCommunity.setAdapter(adapter);
            }
            // Reached in both branches unless an exception skipped it.
            spSelectedCommunity.setVisibility(View.VISIBLE);


        }catch (Exception ex){}
    }


}
