/*
 * Runs the account sign-up screen. It binds the form, shows or hides field groups from stored
 * preferences and a fixed app id, checks each field locally, and sends server commands through
 * Connection_Universal tasks. Replies come back by command code to onRequestSuccessful or
 * onRequestFailed. A normal sign-up runs the user-id check (100ID), then registration (100U), then
 * a login (5G) whose fields go into PreferencesManager before the home screen opens. Other routes
 * first call a Medicaid, client-validation or home-address service from private AsyncTask classes
 * and feed the same registration. Fields such as isCommunityVerified, a100UPayload, the retry
 * counters and static AppUtils values carry state between these asynchronous steps, so each step
 * relies on the earlier ones having stored their values.
 */
package com.renrelio.hybrid.registration;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.AutocompleteSessionToken;
import com.google.android.libraries.places.api.net.PlacesClient;
import com.google.android.material.textfield.TextInputLayout;
import com.renrelio.hybrid.Api.WebApiCallback;
import com.renrelio.hybrid.Api.WebApiLookup;
import com.renrelio.hybrid.BaseActivity;
import com.renrelio.hybrid.BaseFragment;
import com.renrelio.hybrid.Brokerage;
import com.renrelio.hybrid.Connection_Universal;
import com.renrelio.hybrid.DOBPickerFragment;
import com.renrelio.hybrid.HomeScreen;
import com.renrelio.hybrid.RenreLio;
import com.renrelio.hybrid.R;
import com.renrelio.hybrid.ServerUrl;
import com.renrelio.hybrid.community.modal.CommunityItem;
import com.renrelio.hybrid.community.routes.SupplierTrackingObj;
import com.renrelio.hybrid.customwidgets.ProgressDialog;
import com.renrelio.hybrid.heartbeat.ContactBean;
import com.renrelio.hybrid.heartbeat.PlaceAutocompleteAdapter;
import com.renrelio.hybrid.intermediate.CountryForMenuDialog;
import com.renrelio.hybrid.community.tasks.VerifyCommunityID;
import com.renrelio.hybrid.sqlite.DataSource;
import com.renrelio.hybrid.utils.AppUtils;
import com.renrelio.hybrid.utils.ImageHelper;
import com.renrelio.hybrid.utils.LogHelper;
import com.renrelio.hybrid.utils.PreferencesManager;
import com.renrelio.hybrid.utils.RenreLioLogger;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.FormBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sets itself as the WebApiLookup callback in onCreateView and again in onFragmentVisible, so
 * command replies reach onRequestSuccessful and onRequestFailed while this screen is shown.
 */
public class RegisterUserFragment extends BaseFragment implements WebApiCallback {

    /**
     * Request codes passed to startActivityForResult; onActivityResult uses them to tell a camera
     * capture from a gallery pick, while crop results arrive under the cropper's own request code.
     */
    private final int REQUEST_CAMERA = 101;
    private final int SELECT_FILE = 102;

    /**
     * Request codes for the single-permission prompts; onRequestPermissionsResult switches on them
     * to resume the action that needed the permission.
     */
    private final int MY_PERMISSIONS_REQUEST_READ_PHONE_STATE = 45;
    private final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 46;
    private final int MY_PERMISSIONS_REQUEST_CAMERA = 48;

    /**
     * Used when camera and storage permissions are requested together in one system prompt from
     * getCameraAndStoragePermission.
     */
    private final int REQUEST_MULTIPLE_FEATURES_PERMISSIONS = 47;
    /**
     * Static file of the photo being processed: the temporary camera file from createImageFile, or
     * a File built from the gallery Uri string; processPhoto reads it and returns early when it is
     * null.
     */
    static File mProfilePic;
    /**
     * Static path of the image handed to the cropper, set by createImageFile for the non-temporary
     * JPEG or by the gallery path lookup in onActivityResult.
     */
    private static String localImageName;
    /**
     * Path of the raw camera capture; processPhoto deletes that file once the rotated JPEG copy
     * has been written.
     */
    private String tempImageName;
    private Connection_Universal ws = null;
    public boolean isFromVerifyCommunity = false;
    /**
     * Public static handle that onCreateView sets to the most recently created instance.
     */
    public static RegisterUserFragment mRegisterUserFragment;
    /**
     * Field separator used to join and split the server payloads built and parsed in this class.
     */
    private String char14 = AppUtils.char14;
    /**
     * Stops the connection failure alert from appearing twice after RegisterDeviceToAppServer runs
     * out of attempts; onCreateView and onRegisterBtnClick reset it for each new sign-up.
     */
    private boolean isRegisterDeviceFailDialogShowing = false;
    /**
     * Profile image data sent nowhere until registration succeeds; a successful crop replaces it
     * with Base64 text, and processPayload_100U and setCommunityData store it in preferences and
     * on the contact.
     */
    private String imageData = "...";
    private String imageVer = "0";
    /**
     * Command codes sent as the first request element; onRequestSuccessful switches on the same
     * strings, so changing one here changes both the request and the reply routing.
     */
    private final String verifyUserIdCmd = "100ID";
    private final String registeruserCmd = "100U";
    private final String loginCommand = "5G";
    private final String verifyEmailIdCmd = "5E";
    private FragmentActivity mContext;
    /**
     * Becomes true after a 100ID reply of OK, or when a client-registration service assigns a user
     * id; while false, onRegisterBtnClick re-runs the user-id check instead of registering.
     */
    private boolean isCommunityVerified = false;
    /**
     * Counts RegisterDeviceToAppServer attempts; values 0 to 4 allow a send, so five attempts are
     * made before the failure alert.
     */
    private int tryRegisterDeviceCount = 0;
    /**
     * Counts VerifyCommId attempts in the same way; it resets to zero only after the limit alert
     * is shown.
     */
    private int tryCommVerifyCount = 0;
    /**
     * First and last name joined by '|' with apostrophes doubled; processPayload_100U replaces the
     * '|' with a space before saving the name.
     */
    private String userFNameLName = "";
    /**
     * Holds login field 16 as parsed by process5G; it is cleared to empty before each parse.
     */
    private String isUserActive;
    private Tracker mTracker;
    private WebApiLookup mWebApiLookup;
    @BindView(R.id.et_UserId)
    EditText userIdEt;
    @BindView(R.id.et_EmailId)
    EditText userEmailEt;
    @BindView(R.id.et_Name)
    EditText userNameEt;
    @BindView(R.id.et_LastName)
    EditText userLastNameEt;
    @BindView(R.id.et_commId)
    EditText et_commId;
    @BindView(R.id.et_password)
    EditText et_password;

    @BindView(R.id.iv_profilepic)
    ImageView iv_ProfilePic;
    /**
     * Host activity cast in onCreateView; date pickers use its fragment manager and the camera
     * FileProvider lookup uses it as context, so the fragment must be hosted by a LoginActivity or
     * the cast throws ClassCastException.
     */
    private LoginActivity mLoginActivity;

    /**
     * Views for the Medicaid / Para-transit / Other options
     */
    //CheckBox
    @BindView(R.id.cb_medicaid_pt)
    CheckBox mCheckBoxMedicaidPt;
    @BindView(R.id.cb_medicaid)
    CheckBox mCheckBoxMedicaid;
    @BindView(R.id.cb_pt_pt)
    CheckBox mCheckBoxPratransitPt;
    @BindView(R.id.cb_paratransit)
    CheckBox mCheckBoxParatransit;
    @BindView(R.id.cb_others_pt)
    CheckBox mCheckBoxOthersPt;
    @BindView(R.id.cb_others)
    CheckBox mCheckBoxOthers;
    @BindView(R.id.cb_isWheelChareRequire)
    CheckBox cbIsWheelChareRequire;

    //RelativeLayout
    private RelativeLayout mRlMedicade;
    /**
     * Option panels looked up by id in initView; the checkbox handlers show a panel while its box
     * is ticked and hide it otherwise.
     */
    private RelativeLayout mRlParatransit;
    private LinearLayout mRlOthes;
    /**
     * Client id derived from the typed user id in checkRideLogClientExistence by keeping the part
     * before the first '_' or '-'; ValidateClient sends it and names it in its error messages.
     */
    private String mClientId = "";
    @BindView(R.id.spinnerBrokerage)
    Spinner spBrokerage;
    private PreferencesManager mPreferencesManager;
    private String mAppLanguageId;
    /**
     * Tenant part of the typed user id, taken after '_' or '-' in checkRideLogClientExistence and
     * used by ValidateClient as the prefix of the tenant name; empty when the id has neither
     * character.
     */
    private String theUserTenant = "";

    @BindView(R.id.et_MMIS)
    EditText etMedicaId;
    //Paratransit
    @BindView(R.id.spinnerBrokerageParatransit)
    Spinner spParatransit;
    @BindView(R.id.et_pt_name)
    EditText etParatransitClientName;
    @BindView(R.id.tiDOB)
    TextInputLayout tiDOB;
    @BindView(R.id.tiHomeAddress)
    TextInputLayout tiHomeAddress;
    @BindView(R.id.tiRlEmailId)
    TextInputLayout tiRlEmailId;
    @BindView(R.id.tiEmailId)
    TextInputLayout tiEmailId;
    /**
     * Spinner positions, -1 until a choice; position 0 is the prompt row, so brokerage item i sits
     * at position i+1 and GetData reads brokerages.get(position - 1).
     */
    private int mSelectedStatePosition = -1;
    private int mSelectedParatransitPosition = -1;
    /**
     * Command for the brokerage list request; its reply is routed to processBrokerageListPayload
     * by the matching "40SU" case.
     */
    private String brokerageListCommand = "40SU";
    public DataSource mDataSource;
    /**
     * True once the 5E check of the extended email field answers OK; cleared when that field loses
     * focus, and onResume repeats the check while it stays false.
     */
    private boolean isEmailVerified;
    /**
     * Copies of two preference flags read once in onCreateView; "Y" in the first enables the
     * extended form and the client-registration services, "Y" in the second also shows the
     * wheelchair box.
     */
    private String IsRydelogRegistrationEnabled;
    private String IsRydelogRegistrationRequireWC;
    @BindView(R.id.et_RlEmailId)
    EditText etRlEmailId;
    @BindView(R.id.et_DOB)
    EditText etDob;
    @BindView(R.id.et_HomeAddress)
    EditText etHomeAddress;
    /**
     * Consumer app code from preferences: "ST" with the registration flag shows the extended form,
     * while "MT" with the flag "N" routes registration through ValidateClient.
     */
    private String mConsumerAppCode;
    /**
     * Brokerages parsed by initBrokerageList; only records with a site url are kept, and their
     * order matches the spinner rows after the prompt.
     */
    ArrayList<Brokerage> brokerages = new ArrayList<>();
    private LogHelper mLogHelper;
    /**
     * Registration payload built by RegisterDeviceToAppServer; ValidateClient may overwrite four
     * of its fields before sendUserRegistration sends it as the 100U command.
     */
    private String a100UPayload;
    private String uerPhoneNum;

    /**
     * Keeps the main button label in step with the community id field, because the click handler
     * set in onStart decides between verifying and signing up from that label.
     */
    private TextWatcher communityTextWatcher = new TextWatcher() {

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // A single space typed as the whole text is cleared, so a blank field cannot pass as a
            // community id.
            if (s.toString().equalsIgnoreCase(" ")) {
                et_commId.setText("");
            }
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        public void afterTextChanged(Editable s) {
            // After a successful 100V reply the field is set to the community name, which fires
            // this watcher; the flag makes that one change keep the sign-up label, and it is
            // cleared again at the end.
            if (isFromVerifyCommunity) {
                registerBtn.setText(getString(R.string.letsgo));
            } else {
                // With text present, apps whose third app-id segment is in the list keep the
                // sign-up label, while any other app must first verify the typed community id; an
                // empty field always means sign-up.
                if (et_commId.getText() != null && et_commId.getText().toString().length() != 0) {
                    String appID = "com.RenreLio.FeonixRide";
                    String app_name = appID.split("\\.")[2];
                    if (app_name.equalsIgnoreCase("FeonixRide") || app_name.equalsIgnoreCase("OxfordTC") || app_name.equalsIgnoreCase("Phhealthcare")) {
                        registerBtn.setText(R.string.letsgo);
                    } else {
                        registerBtn.setText(R.string.verifycommunity);
                    }
                } else {
                    registerBtn.setText(R.string.letsgo);
                }
            }
            isFromVerifyCommunity = false;
        }
    };
    @BindView(R.id.bt_letsgo)
    Button registerBtn;
    /**
     * Places autocomplete session token created once per view in onCreateView, alongside
     * placesClient.
     */
    public AutocompleteSessionToken token;

    @BindView(R.id.rlSpinnerSelectPronouns)
    RelativeLayout rlSpinnerSelectPronouns;
    @BindView(R.id.spSelectedPronouns)
    Spinner spSelectedPronouns;
    @BindView(R.id.tvPronouns)
    TextView tvPronouns;
    @BindView(R.id.tv_agreement)
    TextView tvAgreement;
    private PlaceAutocompleteAdapter mPlaceAutocompleteAdapter;

    // home address
    @BindView(R.id.etSelectedAddress)
    EditText etSelectedAddress;
    @BindView(R.id.spSelectedAddress)
    Spinner spSelectedAddress;
    @BindView(R.id.rlSpinnerSelectAddress)
    RelativeLayout rlSpinnerSelectAddress;

    /**
     * Coordinates taken from fields 8 and 9 of the home-address record in setHomeAddress and
     * callRydeLogRegistration; both are joined as "lat, lon" in the request text.
     */
    private String mLatitude = "";
    private String mLongitude = "";
    /**
     * Raw char14-separated address records from GetHomeAddressList; the address spinner has a
     * prompt row first, so position p maps to element p-1.
     */
    private ArrayList<String> mHomeAddressArrayList = null;
    /**
     * Selected address position; -1 or 0 means no address chosen, and setHomeAddressData
     * re-applies a positive value when the list is rebuilt.
     */
    private int mHomeAddressSelectedPosition = -1;
    /**
     * Pronoun choices with the prompt text stored as element 0, so unlike the address list a
     * spinner position indexes this list directly.
     */
    private ArrayList<String> mPronounsArrayList = null;
    private int mPronounsSelectedPosition = -1;
    public PlacesClient placesClient;

    /**
     * Fragments need a public no-argument constructor so the framework can re-create them;
     * arguments go through newInstance instead.
     */
    public RegisterUserFragment() {

    }

    /**
     * Arguments set through setArguments are kept by the framework when the fragment is
     * re-created, which a constructor parameter would not survive.
     */
    public static RegisterUserFragment newInstance(Bundle args) {
        RegisterUserFragment fragment = new RegisterUserFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Turns a content Uri into a file path by reading the MediaStore DATA column of the first row;
     * the gallery branch of onActivityResult passes the result to the cropper.
     * getColumnIndexOrThrow throws IllegalArgumentException when the provider has no such column.
     */
    public String getPath(Uri uri, Activity activity) {
        String[] projection = {MediaStore.MediaColumns.DATA};
        Cursor cursor = activity.getContentResolver().query(uri, projection, null, null,
                null);
        int column_index = cursor
                .getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

    /**
     * Marks each link string as clickable at its first occurrence in the view's current text;
     * links[i] pairs with clickableSpans[i], so the span array must be at least as long as the
     * link array.
     */
    public void makeLinks(TextView textView, String[] links, ClickableSpan[] clickableSpans) {
        SpannableString spannableString = new SpannableString(textView.getText());
        for (int i = 0; i < links.length; i++) {
            ClickableSpan clickableSpan = clickableSpans[i];
            String link = links[i];
            // A phrase absent from the text gives index -1, which setSpan rejects with an
            // exception, so each phrase must appear exactly as rendered.
            int startIndexOfLink = textView.getText().toString().indexOf(link);
            spannableString.setSpan(clickableSpan, startIndexOfLink, link.length() + startIndexOfLink,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // A transparent highlight avoids a coloured block on the pressed phrase;
        // LinkMovementMethod is what delivers touches to the spans.
        textView.setHighlightColor(Color.TRANSPARENT);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(spannableString, TextView.BufferType.SPANNABLE);
    }

    /**
     * Hides the soft keyboard once the host activity exists, using the fragment's root view window
     * token; getView is non-null here because onCreateView has returned its layout.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(getView().getWindowToken(), 0);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Everything below reads views bound from this layout, so the inflate and the ButterKnife
        // bind must come first.
        View layout = inflater.inflate(R.layout.layout_register, container, false);
        // Stores this instance in the static handle before any other setup, so the handle exists
        // even if a later step throws.
        mRegisterUserFragment = this;
        mContext = getActivity();
        mLoginActivity = (LoginActivity) getActivity();
        mContext.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // ButterKnife fills every @BindView field and wires the @OnClick and @OnCheckedChanged
        // handlers; no bound view may be used before this call.
        ButterKnife.bind(this, layout);

        setRequireActionBar(true);


        ((BaseActivity) mContext).setPageTitle(getString(R.string.createaccount));
        tryRegisterDeviceCount = 0;
        isRegisterDeviceFailDialogShowing = false;
        // WebApiLookup is a shared instance; making this fragment its callback routes command
        // replies here, and onFragmentVisible sets it again when the screen returns.
        mWebApiLookup = WebApiLookup.getInstance();
        mWebApiLookup.setWebApiCallback(this);
        mPreferencesManager = PreferencesManager.getInstance(mContext);
        // The database is opened here because setCommunityData writes the new user's contact
        // through it after registration.
        mDataSource = new DataSource(mContext);
        mDataSource.open();

        mLogHelper = LogHelper.getInstance(mContext);

        // AppIndex defaults to 4 when unset, and 4 reveals the community id field; the app-name
        // branch below may still hide it.
        int mAppindex = mPreferencesManager.getIntValue(AppUtils.AppIndex, 4);
        if (mAppindex == 4) {
            et_commId.setVisibility(View.VISIBLE);
        }
        // The watcher is attached before the branches below call setText, so a preset community id
        // fires it and sets the button label at once.
        et_commId.addTextChangedListener(communityTextWatcher);
        userNameEt.setImeOptions(EditorInfo.IME_ACTION_DONE);
        userLastNameEt.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // The third dot-separated segment of the fixed app id selects a preset: a known segment
        // fills the id, hides the field and stores CommId and CommName; otherwise both are stored
        // as the rc_null marker.
        String appID = "com.RenreLio.FeonixRide";
        String app_name = appID.split("\\.")[2];
        if (app_name.equalsIgnoreCase("FeonixRide")) {
            et_commId.setText("FeonixRide");
            et_commId.setVisibility(View.GONE);
            mPreferencesManager.setValue(AppUtils.CommId, et_commId.getText().toString().trim());
            mPreferencesManager.setValue(AppUtils.CommName, "Ride Community");
            rlSpinnerSelectPronouns.setVisibility(View.VISIBLE);
        } else if (app_name.equalsIgnoreCase("OxfordTC")) {
            et_commId.setText("OxfordTC");
            et_commId.setVisibility(View.GONE);
            mPreferencesManager.setValue(AppUtils.CommId, et_commId.getText().toString().trim());
            mPreferencesManager.setValue(AppUtils.CommName, "Transit Community");
        } else if (app_name.equalsIgnoreCase("Phhealthcare")) {
            et_commId.setText("Phhealthcare");
            et_commId.setVisibility(View.GONE);
            mPreferencesManager.setValue(AppUtils.CommId, et_commId.getText().toString().trim());
            mPreferencesManager.setValue(AppUtils.CommName, "Health Community");

        } else if (app_name.equalsIgnoreCase("Marketplace")) {
            // This segment leaves the community field visible and empty so the user types an id,
            // which then needs verification before sign-up.
            et_commId.setText("");
            et_commId.setVisibility(View.VISIBLE);
            mPreferencesManager.setValue(AppUtils.CommId, AppUtils.rc_null);
            mPreferencesManager.setValue(AppUtils.CommName, AppUtils.rc_null);
        } else {
            et_commId.setText("");
            et_commId.setVisibility(View.GONE);
            mPreferencesManager.setValue(AppUtils.CommId, AppUtils.rc_null);
            mPreferencesManager.setValue(AppUtils.CommName, AppUtils.rc_null);
            rlSpinnerSelectPronouns.setVisibility(View.GONE);

        }


        // Leaving the user id field starts the 100ID availability check; the email fields below
        // start the 5E check when they lose focus.
        userIdEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    getUserIdStatus();
                }
            }
        });
        userEmailEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    getEmailIdStatus();
                }
            }
        });
        etRlEmailId.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    // Clearing the flag first means only an OK reply for the current value can set
                    // it again; onResume re-checks while it stays false.
                    isEmailVerified = false;
                    getRlEmailIdStatus();
                }
            }
        });
        // The tracker always comes from the application object, but screen hits are sent only when
        // the isSendAnalytics resource is true.
        mTracker = ((RenreLio) mContext.getApplication()).getDefaultTracker();
        if (getResources().getBoolean(R.bool.isSendAnalytics)) {
            mTracker.setScreenName("RegistrationScreen");
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }

        // Flags are read once per view; later checks in this class use these copies, so a
        // preference change takes effect only after the view is re-created.
        IsRydelogRegistrationEnabled = mPreferencesManager.getStringValue(AppUtils.IsRydelogRegistrationEnabled, "");
        IsRydelogRegistrationRequireWC = mPreferencesManager.getStringValue(AppUtils.IsRydelogRegistrationRequireWC, "");
        initView(layout);

        // The two phrases are bolded inside the HTML text, and makeLinks then searches the
        // rendered text for the same phrases, so each must appear unchanged once the tags are
        // stripped.
        String mTNC = getString(R.string.txt_You_agree_tnc_2);
        String mPrivacy = getString(R.string.txt_You_agree_tnc_3);

        tvAgreement.setText(Html.fromHtml(getString(R.string.txt_You_agree_tnc_1) + " <b> " + mTNC + "</b> " + getString(R.string.txt_You_agree_and) + " <b> " + mPrivacy + "</b>."));
        // Each span opens the privacy policy fragment with a different scroll target, one for the
        // legal terms and one for the privacy section.
        ClickableSpan tnc = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                Bundle bundle = new Bundle();
                bundle.putString("scrollto", "#LegalTerm");
                ((BaseActivity) mContext).loadFragment(bundle, "privacypolicy");
            }
        };
        ClickableSpan privacy = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                Bundle bundle = new Bundle();
                bundle.putString("scrollto", "#Privacy-Policy");
                ((BaseActivity) mContext).loadFragment(bundle, "privacypolicy");
            }
        };
        // Arrays are paired by index: the terms phrase gets the terms span and the privacy phrase
        // gets the privacy span.
        makeLinks(tvAgreement, new String[]{mTNC, mPrivacy},
                new ClickableSpan[]{tnc, privacy});

        mAppLanguageId = mPreferencesManager.getStringValue(AppUtils.APPDEFAULTLANGUAGE, "");

        mConsumerAppCode = mPreferencesManager.getStringValue(AppUtils.ConsumerAppCode, "");
        // Only consumer app code ST together with the registration flag Y shows DOB, home address,
        // the extended email field and the address spinner while hiding the normal email field;
        // onRegisterBtnClick applies the same condition to choose its validation set.
        if (mConsumerAppCode != null && mConsumerAppCode.equalsIgnoreCase("ST") && IsRydelogRegistrationEnabled != null && IsRydelogRegistrationEnabled.equalsIgnoreCase("Y")) {
            tiDOB.setVisibility(View.VISIBLE);
            tiHomeAddress.setVisibility(View.VISIBLE);
            tiRlEmailId.setVisibility(View.VISIBLE);
            rlSpinnerSelectAddress.setVisibility(View.VISIBLE);
            tiEmailId.setVisibility(View.GONE);
            // The wheelchair box needs the second flag as well, so the extended form can appear
            // without it.
            if (IsRydelogRegistrationRequireWC != null && IsRydelogRegistrationRequireWC.equalsIgnoreCase("Y")) {
                cbIsWheelChareRequire.setVisibility(View.VISIBLE);
            }
        } else {
            tiDOB.setVisibility(View.GONE);
            tiHomeAddress.setVisibility(View.GONE);
            tiRlEmailId.setVisibility(View.GONE);
            rlSpinnerSelectAddress.setVisibility(View.GONE);
            cbIsWheelChareRequire.setVisibility(View.GONE);
            tiEmailId.setVisibility(View.VISIBLE);
        }


        // Google Places
        String mGoogleApiKey = mPreferencesManager.getStringValue(AppUtils.MAPS_API_KEY, "");
        // The stored Maps key wins when present; otherwise Places is initialized with the fallback
        // key. AppUtils.MAPS_KEY is overwritten with the stored value even when that value is
        // empty.
        AppUtils.MAPS_KEY = mGoogleApiKey;
        if (mGoogleApiKey != null && mGoogleApiKey.length() > 0) {
            Places.initialize(mContext, AppUtils.MAPS_KEY);
        } else {
            Places.initialize(mContext, AppUtils.MAPS_KEY_TEMP);
        }

        // Create a new Places client instance.
        placesClient = Places.createClient(mContext);

        // Create a new token for the autocomplete session.
        token = AutocompleteSessionToken.newInstance();

        // Places client and autocomplete token exist from here on for any address search run from
        // this screen.
        return layout;
    }

    @Override
    public void onFragmentVisible() {
        super.onFragmentVisible();
        // Re-registering matters because another screen may have taken over the shared
        // WebApiLookup callback while this one was hidden.
        mWebApiLookup.setWebApiCallback(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Setting the listener in onStart re-attaches it each time the fragment starts; the action
        // depends on the button label, not on a separate state field.
        registerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty label matches neither action, so the tap is ignored.
                if ( registerBtn.getText() == null ||  registerBtn.getText().toString().length() == 0 ){
                    return;
                }
                // Labels are compared with the string resources ignoring case, so the texts set by
                // the watcher and these resources must stay the same strings.
                if (registerBtn.getText().toString().equalsIgnoreCase(getString(R.string.verifycommunity))) {
                    onVerifyBtnClick();
                } else if (registerBtn.getText().toString().equalsIgnoreCase(getString(R.string.letsgo))) {
                    // Sign-up first needs READ_PHONE_STATE; every path through the permission flow
                    // that grants it ends in onRegisterBtnClick.
                    getReadPhoneStatePermission();
                }
            }
        });
    }

    /**
     * Handles the community verification reply. NOK shows the server text, OK stores the id and
     * the community name, and a null reply or one containing neither string calls VerifyCommId
     * again, which stops after five tries.
     */
    private void processPayload_100V(String payLoadStr) {

        if (payLoadStr != null) {
            // NOK is tested first because any reply containing NOK also contains OK.
            if (payLoadStr.contains("NOK")) {
                String responseData = getString(R.string.invalid_promo_code);
                try {
                    // For "NOK^Code unknown" the second field "Code unknown" is shown; with no '^'
                    // the index throws, the catch keeps the default invalid-code message, and that
                    // is shown instead.
                    String[] apiResponseDataToArray = payLoadStr.split("\\^");
                    responseData = apiResponseDataToArray[1];
                } catch (Exception e) {
                    e.printStackTrace();
                }
                AppUtils.showAlertDialog(mContext, responseData);
                return;
            } else if (payLoadStr.contains("OK")) {
                // CommId must be read from the field before setText below replaces the typed id
                // with the community name.
                mPreferencesManager.setValue(AppUtils.CommId, et_commId.getText().toString().trim());
                String[] apiResponseDataToArray = payLoadStr.split("\\^");
                mPreferencesManager.setValue(AppUtils.CommName, apiResponseDataToArray[2]);
                // The flag is raised before setText so the watcher keeps the sign-up label for
                // this programmatic change instead of asking to verify again.
                isFromVerifyCommunity = true;
                et_commId.setText(apiResponseDataToArray[2]);
                return;
            }
        }
        // Reached only for a null reply or one with neither NOK nor OK; VerifyCommId counts these
        // retries.
        VerifyCommId();

    }

    /**
     * Reply format is the command, '~', then the data; limit 2 keeps any '~' inside the data. Only
     * data equal to OK counts as available, anything else is a refusal whose text is the second
     * char14 field.
     */
    public void processPayload_100ID(String payLoadStr) {
        String[] apiResponseStrArr = payLoadStr.split("~", 2);
        String apiCommand = apiResponseStrArr[0];
        String responseData = apiResponseStrArr[1];
        // Replies for another command are ignored, since the shared callback can deliver any
        // command here.
        if (!apiCommand.equalsIgnoreCase(verifyUserIdCmd)) {
            return;
        }
        if (responseData != null) {
            if (!responseData.equalsIgnoreCase("OK")) {
                // For a refusal like "NOK" + char14 + "Id taken" the alert shows "Id taken"; data
                // without a char14 makes index 1 throw before any alert.
                String messege = responseData.split(AppUtils.char14)[1];
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AppUtils.showAlertDialog(mContext, messege);
                        userIdEt.setText("");
                    }
                });
            } else {
                // Only the flag is set; registration waits for the next button tap, when
                // onRegisterBtnClick sees it true.
                isCommunityVerified = true;
            }
        } else {
            ShowUserIdAlreadyRegisteredDialog();
        }
    }


    /**
     * Collects the missing camera and storage permissions. Storage adds two entries, so a list of
     * one can only mean the camera is missing and it goes through the single camera flow; several
     * entries go in one combined prompt, and none missing opens the photo picker directly.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void getCameraAndStoragePermission() {
        int hasStoragePermission = ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_EXTERNAL_STORAGE);
        int hasCameraPermission = ContextCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA);

        List<String> permissions = new ArrayList<String>();
        if (hasCameraPermission != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.CAMERA);
        }
        if (hasStoragePermission != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (!permissions.isEmpty()) {
            if (permissions.size() == 1) {
                if (hasCameraPermission != PackageManager.PERMISSION_GRANTED) {
                    getCameraPermission();
                } else if (hasStoragePermission != PackageManager.PERMISSION_GRANTED) {
                    getReadExternalStoragePermission();
                }
            } else {
                // The combined prompt lists CAMERA first when it is missing, which matters because
                // onRequestPermissionsResult checks only the first result.
                ActivityCompat.requestPermissions(mContext, permissions.toArray(new String[permissions.size()]),
                        REQUEST_MULTIPLE_FEATURES_PERMISSIONS);
            }
        } else {
            selectImage();
        }
    }

    /**
     * Standard permission flow: granted opens the picker, a rationale case shows an explanation
     * whose OK asks again, and otherwise the system prompt appears at once.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void getReadExternalStoragePermission() {
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            selectImage();
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(mContext,
                Manifest.permission.READ_EXTERNAL_STORAGE)) {
            provideReadExternalStorageExplanation();
        } else {
            ActivityCompat.requestPermissions(mContext, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
        }
    }

    /**
     * Same three-way flow for the camera: picker, explanation dialog, or direct system prompt.
     */
    private void getCameraPermission() {
        if (ContextCompat.checkSelfPermission(mContext,
                Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED) {
            selectImage();
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(mContext,
                Manifest.permission.CAMERA)) {
            provideCameraAccessExplanation();
        } else {
            ActivityCompat.requestPermissions(mContext, new String[]{Manifest.permission.CAMERA},
                    MY_PERMISSIONS_REQUEST_CAMERA);
        }
    }

    /**
     * Only the first grant result is read. For the combined request with camera and storage
     * missing, the array is CAMERA, READ, WRITE, so the camera answer alone decides whether the
     * picker opens. A denial does nothing further.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_READ_PHONE_STATE: {
                // A granted phone-state permission continues straight into the sign-up checks, as
                // a direct tap would.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    onRegisterBtnClick();
                }
                break;
            }
            case MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    selectImage();
                }
                return;
            }
            // selectImage re-checks each permission per option, so an option whose permission was
            // denied here just closes the list without acting.
            case REQUEST_MULTIPLE_FEATURES_PERMISSIONS: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    selectImage();
                }
                break;
            }
        }
    }

    /**
     * Explanation shown when the system says a rationale is due; the message is assembled from
     * string resources with the app name twice.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void provideReadExternalStorageExplanation() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(R.string.require_permission);
        builder.setMessage(getString(R.string.the) + getString(R.string.app_name) + " "
                + getString(R.string.read_external_storage_permission_explanation)
                + getString(R.string.app_name) + ".");
        // Pressing OK asks for the permission again with the same request code, so the result goes
        // through the same switch case.
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                ActivityCompat.requestPermissions(mContext,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
            }
        });
        builder.show();
    }

    /**
     * Sign-up entry point behind the register button: it proceeds only with READ_PHONE_STATE
     * granted, presumably because AppUtils.getDeviceId is used later.
     */
    private void getReadPhoneStatePermission() {
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED) {
            onRegisterBtnClick();
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(mContext,
                Manifest.permission.READ_PHONE_STATE)) {
            provideReadPhoneStateExplanation();
        } else {
            ActivityCompat.requestPermissions(mContext, new String[]{Manifest.permission.READ_PHONE_STATE},
                    MY_PERMISSIONS_REQUEST_READ_PHONE_STATE);
        }
    }

    private void provideReadPhoneStateExplanation() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(R.string.require_permission);
        builder.setMessage(getString(R.string.the) + getString(R.string.app_name) + " "
                + getString(R.string.read_phone_state_permission_explanation));
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                ActivityCompat.requestPermissions(mContext,
                        new String[]{Manifest.permission.READ_PHONE_STATE},
                        MY_PERMISSIONS_REQUEST_READ_PHONE_STATE);
            }
        });
        builder.show();
    }
    /**
     * Null is rejected before matching; an empty string fails the Patterns.EMAIL_ADDRESS match as
     * well.
     */
    public static boolean isValidEmail(CharSequence target) {
        return target != null && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * Same explanation dialog pattern for the camera; OK repeats the camera request under
     * MY_PERMISSIONS_REQUEST_CAMERA.
     */
    private void provideCameraAccessExplanation() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(R.string.require_permission);
        builder.setMessage(getString(R.string.the) + getString(R.string.app_name) + " "
                + getString(R.string.access_camera_permission_explanation));
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                ActivityCompat.requestPermissions(mContext,
                        new String[]{Manifest.permission.CAMERA},
                        MY_PERMISSIONS_REQUEST_CAMERA);
            }
        });
        builder.show();
    }

    /**
     * Options are matched by their label text, so labels must stay distinct. Each option checks
     * its own permission again and does nothing when it is missing.
     */
    private void selectImage() {
        final CharSequence[] items = {
                getString(R.string.txt_take_photo), getString(R.string.txt_choose_from_gallery),
                getString(R.string.cancel)};

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(getString(R.string.txt_add_photo));
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                // Taking a photo requires the camera permission only; the storage permission is
                // not checked on this branch.
                if (items[item].equals(getString(R.string.txt_take_photo))) {
                    if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA)
                            == PackageManager.PERMISSION_GRANTED) {
                        getImageFromCamera();
                    }
                } else if (items[item].equals(getString(R.string.txt_choose_from_gallery))) {
                    if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_EXTERNAL_STORAGE)
                            == PackageManager.PERMISSION_GRANTED) {
                        getImageFromGallery();
                    }
                } else if (items[item].equals(getString(R.string.cancel))) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    /**
     * Makes a uniquely named file in a hidden images folder on external storage and remembers its
     * path as either the raw camera file or the file to crop. mkdir creates a single level, so the
     * app folder is made before the images folder.
     */
    private File createImageFile(String suffix, boolean isTempImage) throws IOException {
        File storageDir = new File(Environment.getExternalStorageDirectory() + "/.renrelio/images");
        if (!storageDir.exists()) {
            File appDir = new File(Environment.getExternalStorageDirectory() + "/.renrelio");
            if (!appDir.exists()) {
                appDir.mkdir();
            }
            storageDir.mkdir();
        }
        // createTempFile inserts random digits between prefix and suffix, e.g.
        // ProfilePic123456.tmp, so repeated captures never overwrite each other.
        File image = File.createTempFile("ProfilePic", suffix, storageDir);
        String imagePath = image.getAbsolutePath();
        if (isTempImage) {
            tempImageName = imagePath;
        } else {
            localImageName = imagePath;
        }
        return image;
    }

    /**
     * Creates the temporary file first, because the camera app writes the full-size photo to the
     * Uri passed as EXTRA_OUTPUT and returns no image data itself.
     */
    private void getImageFromCamera() {
        try {
            // If the file cannot be created, mProfilePic keeps whatever value it held before and
            // no new file is made.
            mProfilePic = createImageFile(".tmp", true);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (mProfilePic != null) {
            Uri photoUri = Build.VERSION.SDK_INT >= 24
                    ? FileProvider.getUriForFile(mLoginActivity, "com.RenreLio.FeonixRide.provider", mProfilePic)
                    : Uri.fromFile(mProfilePic);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            startActivityForResult(intent, REQUEST_CAMERA);
        }
    }

    /**
     * ACTION_PICK on the external images collection lets the user choose a photo; the chooser
     * wraps it so any able app can answer under SELECT_FILE.
     */
    private void getImageFromGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        startActivityForResult(Intent.createChooser(intent, "Select File"), SELECT_FILE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Crop results come back under the cropper library's own request code, after either the
        // camera or the gallery route started the crop.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImageView.CropResult result = CropImage.getActivityResult(data);
            if (resultCode == Activity.RESULT_OK) {
                Uri resultUri = result.getUri();
                try {
                    // The cropped image is read back through the content resolver from the result
                    // Uri.
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(mContext.getContentResolver(), resultUri);
                    // Base64 text goes into imageData, which registration later saves; the preview
                    // shows a rounded copy while imageData keeps the square crop.
                    imageData = AppUtils.encodeTobase64(bitmap);
                    iv_ProfilePic.setImageBitmap(ImageHelper.getRoundedBitmap(bitmap));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                result.getError();
            }
        } else if (requestCode == REQUEST_CAMERA) {
            // Runs for any result code of the capture; it relies on mProfilePic having been set
            // before the camera started.
            processPhoto();
        } else if (data != null && requestCode == SELECT_FILE) {
            Uri selectedImageUri = data.getData();
            // Both path fields take the real file path from the MediaStore query, and the cropper
            // opens that file.
            tempImageName = localImageName = getPath(selectedImageUri, mContext);
            mProfilePic = new File(selectedImageUri.toString());
            CropImage.activity(Uri.fromFile(new File(localImageName))).start(mContext, this);
        }
    }

    /**
     * Turns the raw capture into a cropped profile picture: reads the EXIF orientation, decodes a
     * scaled-down bitmap, rotates it upright, writes it as a quality-75 JPEG in a new file,
     * deletes the raw file and starts the cropper on the JPEG.
     */
    protected void processPhoto() {
        if (mProfilePic == null) {
            return;
        }
        int orientation;
        try {
            ExifInterface exif = new ExifInterface(mProfilePic.getAbsolutePath());
            orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        } catch (IOException e) {
            e.printStackTrace();
            // Unreadable EXIF gives 0, which matches none of the rotation cases, so the image is
            // used as decoded.
            orientation = 0;
        }
        // Only the three pure rotations are handled; mirrored or transposed orientations leave the
        // angle at 0.
        int rotationAngle = 0;
        if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
            rotationAngle = 270;
        }
        if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
            rotationAngle = 90;
        }
        if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
            rotationAngle = 180;
        }

        // read the image size first, then decode a scaled-down copy
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode fills outWidth and outHeight without allocating pixels, so the
        // scale can be chosen before the real decode.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(mProfilePic.getAbsolutePath(), options);
        int photoWidth = options.outWidth;
        int photoHeight = options.outHeight;
        // For a 4000x3000 photo: min(4000/240, 3000/320) = min(16, 9) = 9, and the decoder rounds
        // the sample size down to a power of two, 8, giving about 500x375. A side under 240 or 320
        // gives 0, which decodes at full size.
        int scaleFactor = Math.min(photoWidth / 240, photoHeight / 320);
        options.inJustDecodeBounds = false;
        options.inSampleSize = scaleFactor;
        options.inPurgeable = true;
        Bitmap bitmap = BitmapFactory.decodeFile(mProfilePic.getAbsolutePath(), options);
        // Rotation is applied after scaling, so the matrix works on the smaller bitmap; filtering
        // smooths the rotated pixels.
        if (rotationAngle != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotationAngle);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        try {
            // A non-temporary file sets localImageName, which the crop call below opens.
            File imageFile = createImageFile(".jpg", false);
            FileOutputStream outputStream = new FileOutputStream(imageFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 75, outputStream);
            try {
                // Failures deleting the raw capture are ignored so they cannot stop the crop from
                // starting.
                File tempFile = new File(tempImageName);
                if (tempFile.exists()) {
                    tempFile.delete();
                }
            } catch (Exception e) {
            }
            // Cropping starts from the rotated JPEG; its result returns to onActivityResult under
            // the cropper's request code.
            CropImage.activity(Uri.fromFile(new File(localImageName))).start(mContext, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tapping the photo starts the permission flow, which ends in selectImage once permissions are
     * available.
     */
    @OnClick(R.id.iv_profilepic)
    public void onImageClick() {
        getCameraAndStoragePermission();
    }

    /**
     * ButterKnife needs the annotated method to exist for the binding; tapping the agreement text
     * itself does nothing here, while its spans open the policy pages.
     */
    @OnClick(R.id.tv_agreement)
    public void onAgreementClick() {
    }

    /**
     * The empty check runs on the untrimmed text while the pattern runs on the trimmed id; any
     * character other than ASCII letters, digits or space rejects it, e.g. "Ride-1" is refused for
     * its '-'.
     */
    private void onVerifyBtnClick() {
        if (et_commId.getText().toString().length() <= 0) {
            AppUtils.showToast(getString(R.string.enter_communityid_first), mContext);
        } else {
            String commId = et_commId.getText().toString().trim();
            Pattern pattern = Pattern.compile("[^a-z0-9 ]", Pattern.CASE_INSENSITIVE);
            Matcher matcher = pattern.matcher(commId);
            boolean isFound = matcher.find();
            if (isFound) {
                AppUtils.showAlertDialog(mContext, getString(R.string.invalid_community_code));
            } else {
                // No request is sent without a connection, so the retry counter is not used up
                // while offline.
                if (AppUtils.isConnectedToInternet(mContext)) {
                    VerifyCommId();
                } else {
                    AppUtils.showInternetFailureDialog(mContext);
                }
            }
        }
    }

    /**
     * Whitespace inside the trimmed address clears the field with an alert; a bad format only
     * shows a toast and keeps the text. A valid address sends 5E with the email, two rc_null
     * fields and the language id, and processPayload5E handles the reply.
     */
    private void getRlEmailIdStatus() {
        String emailId = etRlEmailId.getText().toString().trim();

        Pattern pattern = Pattern.compile("\\s");
        Matcher matcher = pattern.matcher(emailId);
        boolean isFound = matcher.find();
        if (isFound) {
            AppUtils.showAlertDialog(mContext, getString(R.string.enter_email_cant_have_space));
            etRlEmailId.setText("");
            return;
        }
        if (!isValidEmail(emailId)) {
            AppUtils.showToast(getString(R.string.enter_email_id), mContext);
        } else {
            if (emailId.length() > 0) {
                mAppLanguageId = mPreferencesManager.getStringValue(AppUtils.APPDEFAULTLANGUAGE, "");
                // Field checks use the QTAP endpoint with the flag false, unlike requestData,
                // which uses QTIP with true.
                AppUtils.executeAsyncTask(new Connection_Universal(mContext, mContext, false, AppUtils.WebURI.wsURI_QTAP),
                        new String[]{verifyEmailIdCmd, emailId + char14 + AppUtils.rc_null + char14 + AppUtils.rc_null + char14 + mAppLanguageId});
            }
        }
    }

    /**
     * Same email check for the normal email field, but only after a user id exists; leaving the
     * email field with an empty user id just shows a toast.
     */
    private void getEmailIdStatus() {

        // A lone space is cleared first, so it fails as empty rather than as an address containing
        // whitespace.
        if (userEmailEt.getText().toString().equalsIgnoreCase(" ")) {
            userEmailEt.setText("");
        }
        if (userIdEt.getText().toString().length() == 0) {
            AppUtils.showToast(getString(R.string.enter_user_id), mContext);
            return;
        }

        String emailId = userEmailEt.getText().toString().trim();

        Pattern pattern = Pattern.compile("\\s");
        Matcher matcher = pattern.matcher(emailId);
        boolean isFound = matcher.find();
        if (isFound) {
            AppUtils.showAlertDialog(mContext, getString(R.string.enter_email_cant_have_space));
            userEmailEt.setText("");
            return;
        }
        if (!isValidEmail(emailId)) {
            AppUtils.showToast(getString(R.string.enter_email_id), mContext);
        } else {
            if (emailId.length() > 0) {
                mAppLanguageId = mPreferencesManager.getStringValue(AppUtils.APPDEFAULTLANGUAGE, "");
                AppUtils.executeAsyncTask(new Connection_Universal(mContext, mContext, false, AppUtils.WebURI.wsURI_QTAP),
                        new String[]{verifyEmailIdCmd, emailId + char14 + AppUtils.rc_null + char14 + AppUtils.rc_null + char14 + mAppLanguageId});
            }
        }
    }

    /**
     * Rules for a user id: no whitespace, no '.', at least six characters after trimming. Space
     * and dot errors clear the field, while a short id keeps its text, e.g. "ann.lee" is cleared
     * and "annlee" is sent.
     */
    private void getUserIdStatus() {

        if (userIdEt.getText().toString().equalsIgnoreCase(" ")) {
            userIdEt.setText("");
        }

        String userId = userIdEt.getText().toString().trim();
        Pattern pattern = Pattern.compile("\\s");
        Matcher matcher = pattern.matcher(userId);
        boolean isFound = matcher.find();
        if (isFound) {
            AppUtils.showAlertDialog(mContext, getString(R.string.userid_couldnt_have_space));
            userIdEt.setText("");
            return;
        }

        if (userId.contains(".")) {
            AppUtils.showAlertDialog(mContext, getString(R.string.userid_couldnt_have_dot));
            userIdEt.setText("");
            return;
        } else if (userId.length() < 6) {
            AppUtils.showAlertDialog(mContext, getString(R.string.error_userid_min_length));
            return;
        }

        mAppLanguageId = mPreferencesManager.getStringValue(AppUtils.APPDEFAULTLANGUAGE, "");
        // Payload is the id, the rc_null marker and the language id joined by char14; the reply
        // goes to processPayload_100ID.
        String payLoadStr = userId + char14 + AppUtils.rc_null + char14 + mAppLanguageId;
        //create request for api
        AppUtils.executeAsyncTask(new Connection_Universal(mContext, mContext, false, AppUtils.WebURI.wsURI_QTAP),
                new String[]{verifyUserIdCmd, payLoadStr});

    }

    /**
     * Runs the local checks in a fixed order and stops at the first failure with a toast or alert.
     * A verified user id then leads to the email and password rules and to one of three routes:
     * Medicaid lookup, paratransit checks, or saving the form and calling
     * RegisterDeviceToAppServer.
     */
    private void onRegisterBtnClick() {
        // Resetting here gives each tap a fresh five attempts and lets the failure alert show
        // again.
        tryRegisterDeviceCount = 0;
        isRegisterDeviceFailDialogShowing = false;

        //Get general information
        if (mConsumerAppCode != null && mConsumerAppCode.equalsIgnoreCase("ST") && IsRydelogRegistrationEnabled != null && IsRydelogRegistrationEnabled.equalsIgnoreCase("Y")) {
            if (userNameEt.getText().toString().length() == 0) {
                AppUtils.showToast(getString(R.string.please_enter_ur_first_name), mContext);
                return;
            } else if (userLastNameEt.getText().toString().length() == 0) {
                AppUtils.showToast(getString(R.string.please_enter_ur_last_name), mContext);
                return;
            } else if (!AppUtils.isAlphabet(userNameEt.getText().toString())) {
                AppUtils.showToast(getString(R.string.please_enter_name_alphabets), mContext);
                return;
            } else if (!AppUtils.isAlphabet(userLastNameEt.getText().toString())) {
                AppUtils.showToast(getString(R.string.please_enter_name_alphabets), mContext);
                return;
            } else if (etDob.getText().toString().length() == 0) {
                AppUtils.showToast(getString(R.string.please_select_dob), mContext);
                return;
            } else if (etRlEmailId.getText().toString().length() == 0) {
                AppUtils.showToast(getString(R.string.enter_email_id), mContext);
                return;
            } else if (!isValidEmail(etRlEmailId.getText().toString())) {
                AppUtils.showToast(getString(R.string.enter_email_id), mContext);
                return;
            } else if (etHomeAddress.getText().toString().length() == 0) {
                AppUtils.showToast(getString(R.string.enter_home_address), mContext);
                return;
            }
        } else {
            if (userNameEt.getText().toString().length() == 0) {
                AppUtils.showToast(getString(R.string.please_enter_ur_first_name), mContext);
                return;
            } else if (userLastNameEt.getText().toString().length() == 0) {
                AppUtils.showToast(getString(R.string.please_enter_ur_last_name), mContext);
                return;
            }
        }

        if (userIdEt.getText().toString().length() == 0) {
            AppUtils.showToast(getString(R.string.please_enter_userid), mContext);
        } else if (!isCommunityVerified) {
            // An unverified id starts the 100ID check instead of registering; once its OK reply
            // sets isCommunityVerified, the user taps again to continue.
            getUserIdStatus();
        } else {
            // The email checked depends only on the registration flag here, matching which field
            // onCreateView made visible when the consumer code is ST.
            if (IsRydelogRegistrationEnabled != null && IsRydelogRegistrationEnabled.equalsIgnoreCase("Y")) {
                if (etRlEmailId.getText().toString().length() == 0) { //Email check
                    AppUtils.showToast(getString(R.string.enter_email_id), mContext);
                    return;
                } else {
                    if (!isValidEmail(etRlEmailId.getText().toString())) { //Email check
                        AppUtils.showToast(getString(R.string.enter_email_id), mContext);
                        return;
                    }
                }
            } else {
                if (userEmailEt.getText().toString().length() == 0) { //Email check
                    AppUtils.showToast(getString(R.string.enter_email_id), mContext);
                    return;
                } else {
                    if (!isValidEmail(userEmailEt.getText().toString())) {//Email check.
                        AppUtils.showToast(getString(R.string.enter_email_id), mContext);
                        return;
                    }
                }
            }

            // Password rules in order: present, 8 to 20 characters, at least one digit, accepted
            // by AppUtils.isAlphaNumeric, and mixed case. E.g. "ride2024" fails the case rules
            // because it equals its lower-case form, while "Ride2024x" passes them.
            if (et_password.getText().toString().length() == 0) {
                AppUtils.showToast(getString(R.string.enter_password), mContext);
                return;
            } else if (et_password.getText().toString().length() < 8) { // 8 character message
                AppUtils.showAlertDialog(mContext, getString(R.string.invalid_password_error_message));
                return;
            } else if (et_password.getText().toString().length() > 20) {
                AppUtils.showAlertDialog(mContext, getString(R.string.password_validation_text_number_morethan_20));
                return;
            } else if (!et_password.getText().toString().matches(".*\\d.*")) {
                AppUtils.showAlertDialog(mContext, getString(R.string.invalid_password_error_message));
                return;
            } else if (!AppUtils.isAlphaNumeric(et_password.getText().toString())) {
                AppUtils.showAlertDialog(mContext, getString(R.string.invalid_password_error_message));
                return;
            } else if (et_password.getText().toString().equals(et_password.getText().toString().toLowerCase())) {
                AppUtils.showAlertDialog(mContext, getString(R.string.invalid_password_error_message));
                return;
            } else if (et_password.getText().toString().equals(et_password.getText().toString().toUpperCase())) {
                AppUtils.showAlertDialog(mContext, getString(R.string.invalid_password_error_message));
                return;
            } else if (!userNameEt.getText().toString().matches("^[a-zA-Z0-9-_.' ]*$")) {
                AppUtils.showToast(getString(R.string.enter_valid_name), mContext);
                return;
            } else if (mCheckBoxMedicaid.isChecked()) {
                // Register client for Medicaid option selected
                String mmisNumberString = etMedicaId.getText().toString();
                // The Medicaid route needs the MMIS number, a DOB and a brokerage beyond the
                // prompt row; GetData gets the number and DOB and reads the brokerage from
                // mSelectedStatePosition.
                if (mmisNumberString != null && mmisNumberString.length() > 0) {

                    String mDob = etDob.getText().toString();
                    if (mDob != null && mDob.length() > 0) {

                        // Position 0 is the prompt row, so a value above 0 means a real brokerage
                        // is selected.
                        if (mSelectedStatePosition > 0) {
                            AppUtils.executeAsyncTask(new GetData(), new String[]{mmisNumberString, mDob});
                        } else {
                            AppUtils.showToast("Please select the broker", mContext);
                        }

                    } else {
                        AppUtils.showToast("Please enter date of birth", mContext);
                    }

                } else {
                    AppUtils.showToast("Please enter MedicaId(MMIS Number)", mContext);
                }

            } else if (mCheckBoxParatransit.isChecked()) {
                // Register client for Para-transit option selected
                if (mSelectedParatransitPosition > 0) {

                    // Reached only after an area beyond the prompt row is chosen; a blank name
                    // shows a toast.
                    String mServiceName = etParatransitClientName.getText().toString();
                    if (mServiceName != null && mServiceName.length() > 0) {
                    } else {
                        AppUtils.showToast("Please enter Name", mContext);
                    }

                } else {
                    AppUtils.showToast("Please select the area of transit", mContext);
                }
            } else {

                // Default route: store the form in preferences and register.
                String consumerAppCode = mPreferencesManager.getStringValue(AppUtils.ConsumerAppCode, "");
                // '|' separates first and last name in the stored name; processPayload_100U turns
                // it into a space after registration.
                String UserName = userNameEt.getText().toString().trim() + "|" + userLastNameEt.getText().toString().trim();
                String _userId = userIdEt.getText().toString().trim();

                if (_userId.length() > 0 && consumerAppCode != null && consumerAppCode.equalsIgnoreCase("MT")) {
                    if (_userId.contains("_")) {
                        _userId = _userId.split("_")[0];
                    }
                    if (_userId.contains("-")) {
                        String _user = _userId.split("-")[0];
                    }
                }

                // Values go to preferences because RegisterDeviceToAppServer reads them back from
                // there, so each retry rebuilds the payload from the same stored form.
                mPreferencesManager.setValue(AppUtils.USERID, userIdEt.getText().toString().trim());
                mPreferencesManager.setValue(AppUtils.USERNAME, UserName);
                if (IsRydelogRegistrationEnabled != null && IsRydelogRegistrationEnabled.equalsIgnoreCase("Y")) {
                    mPreferencesManager.setValue(AppUtils.EMAILID, etRlEmailId.getText().toString().trim());
                } else {
                    mPreferencesManager.setValue(AppUtils.EMAILID, userEmailEt.getText().toString().trim());
                }
                // The device id stored here is what RegisterDeviceToAppServer puts first in the
                // payload.
                mPreferencesManager.setValue(AppUtils.user_device_id, AppUtils.getDeviceId(mContext));
                mPreferencesManager.setValue(AppUtils.USERPASSWORD, et_password.getText().toString().trim());
                // The MT branch inside RegisterDeviceToAppServer still validates the client before
                // anything is registered.
                RegisterDeviceToAppServer();
            }
        }
    }

    /**
     * Builds the 100U payload from stored preferences and sends it, at most five times per
     * sign-up; later calls show the failure alert once. It is also the retry after an unusable
     * 100U reply, and GetData calls it after a Medicaid match.
     */
    public void RegisterDeviceToAppServer() {

        mAppLanguageId = mPreferencesManager.getStringValue(AppUtils.APPDEFAULTLANGUAGE, "");
        // Five sends are allowed: the counter goes 0 to 4 before sending and reaches 5 on the last
        // one.
        if (tryRegisterDeviceCount < 5) {
            tryRegisterDeviceCount++;
            //get registration id,device id and phone number
            String regId;
            // A missing registration id is sent as the rc_null marker rather than an empty field.
            regId = mPreferencesManager.getStringValue(AppUtils.reg_id, AppUtils.rc_null);
            String deviceid = mPreferencesManager.getStringValue(AppUtils.user_device_id, "");
            String countryCode = mPreferencesManager
                    .getStringValue(AppUtils.USERISOCODE, "");
            uerPhoneNum = mPreferencesManager
                    .getStringValue(AppUtils.USERPHONE, "");
            String mUserPass = mPreferencesManager.getStringValue(
                    AppUtils.USERPASSWORD, "");
            mUserPass = mUserPass.trim();
            String mUserId = mPreferencesManager.getStringValue(
                    AppUtils.USERID, "");
            mUserId = mUserId.trim();
            // The user id is lowercased for the server, while the preference keeps the typed case.
            mUserId = mUserId.toLowerCase();
            String mEmailId = mPreferencesManager.getStringValue(AppUtils.EMAILID, "");
            mEmailId = mEmailId.trim();
            userFNameLName = mPreferencesManager.getStringValue(AppUtils.USERNAME, "");
            userFNameLName = userFNameLName.trim();
            // NEMT fields default to the rc_null marker, so a sign-up without a Medicaid match
            // still sends every field position.
            String nemtClientId = mPreferencesManager.getStringValue(AppUtils.NEMTCLIENTID, AppUtils.rc_null);
            nemtClientId = nemtClientId.trim();
            String nemtRegionId = mPreferencesManager.getStringValue(AppUtils.NEMTREGIONID, AppUtils.rc_null);
            nemtRegionId = nemtRegionId.trim();
            String medicaid = mPreferencesManager.getStringValue(AppUtils.MEDICAID, AppUtils.rc_null);
            medicaid = medicaid.trim();
            String dob = mPreferencesManager.getStringValue(AppUtils.DOB, AppUtils.rc_null);
            dob = dob.trim();
            String nemtPortalId = mPreferencesManager.getStringValue(AppUtils.NEMTPORTALID, AppUtils.rc_null);
            nemtPortalId = nemtPortalId.trim();

            // Apostrophes are doubled, e.g. O'Neil becomes O''Neil, before the name enters the
            // payload.
            userFNameLName = userFNameLName.replaceAll("'", "''");
            // A device id equal to this fixed value is swapped for a fixed substitute id before
            // sending.
            if (deviceid.equalsIgnoreCase("000000000000000")) {
                deviceid = "111111111111134";
            }

            // A missing community id is sent as the literal "..." default.
            String CommId = mPreferencesManager.getStringValue(AppUtils.CommId, "...");
            String ConsumerAppCode = mPreferencesManager.getStringValue(AppUtils.ConsumerAppCode, "");

            // With the registration flag Y the DOB comes straight from the form instead of
            // preferences; this reads the flag without a null check, relying on the "" default
            // from onCreateView.
            if (IsRydelogRegistrationEnabled.equalsIgnoreCase("Y")) {
                dob = etDob.getText().toString();
            }
            // char14 fields in order: 0 device id, 1 registration id, 2 OS type, 3 ISO code '.'
            // phone, 4 name, 5 "0", 6 rc_null, 7 community id, 8 password, 9 user id, 10 email, 11
            // NEMT client id, 12 region id, 13 Medicaid id, 14 DOB, 15 portal id, 16 rc_null, 17
            // and 18 fixed app values, 19 language id. ValidateClient rewrites fields by these
            // positions.
            String payloadstr = deviceid + char14 + regId + char14 + getString(R.string.ostype) + char14 + countryCode + "." + uerPhoneNum + char14 + userFNameLName + char14 + "0" + char14 + AppUtils.rc_null + char14 + CommId + char14 + mUserPass + char14 + mUserId + char14 + mEmailId + char14 + nemtClientId + char14 + nemtRegionId + char14 + medicaid + char14 + dob + char14 + nemtPortalId + char14 + AppUtils.rc_null + char14 + "RenreLio" + char14 + "com.RenreLio.FeonixRide" + char14 + mAppLanguageId;
            // The selected pronoun is appended as field 20; setPronounsData stores an empty value
            // until a pronoun is picked.
            a100UPayload = (payloadstr + char14 + mPreferencesManager.getStringValue(AppUtils.SetSelectedPronouns, "")).trim();
            // A rider of a tenants' consumer app (MT) signs up with his client id, which the
            // tenant confirms first; ValidateClient then sends the registration.
            if (IsRydelogRegistrationEnabled.equalsIgnoreCase("N") && mConsumerAppCode != null && mConsumerAppCode.equalsIgnoreCase("MT")) {
                checkRideLogClientExistence();
            } else {
                sendUserRegistration();
            }
        } else {
            // The failure alert is posted to the UI thread because this can run from a reply
            // callback.
            if (!isRegisterDeviceFailDialogShowing) {
                isRegisterDeviceFailDialogShowing = true;

                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AppUtils.showAlertDialog(mContext, getString(R.string.oops_not_able_to_connect));
                    }
                });
            }
        }
    }

    /**
     * Splits the typed id into a client id, before the first '_' or '-', and a tenant, after it,
     * then sends the client data to ValidateClient. E.g. "ab123_north" gives client "ab123" and
     * tenant "north".
     */
    private void checkRideLogClientExistence() {
        mClientId = userIdEt.getText().toString().trim();

        // The client id is cut at '_' first and then at '-', so "ab_cd-ef" becomes "ab".
        if (mClientId.length() > 0 && mConsumerAppCode != null && mConsumerAppCode.equalsIgnoreCase("MT")) {
            if (mClientId.contains("_")) {
                mClientId = mClientId.split("_")[0];
            }
            if (mClientId.contains("-")) {
                mClientId = mClientId.split("-")[0];
            }
        }

        // Reset first so a tenant from an earlier attempt cannot carry over to an id without a
        // separator.
        theUserTenant = "";
        if (IsRydelogRegistrationEnabled.equalsIgnoreCase("N") && mConsumerAppCode != null && mConsumerAppCode.equalsIgnoreCase("MT")) {
            String _get_user = userIdEt.getText().toString().trim();
            if (_get_user.contains("_")) {
                String[] mSplit = _get_user.split("_");
                if (mSplit.length > 1) {
                    theUserTenant = mSplit[1];
                }
            }
            // The '-' split runs after the '_' one and wins, e.g. "ab_cd-ef" gives tenant "ef",
            // not "cd-ef".
            if (_get_user.contains("-")) {
                String[] mSplit = _get_user.split("-");
                if (mSplit.length > 1) {
                    theUserTenant = mSplit[1];
                }
            }
        }
        // The client type comes from preferences, while the names are the trimmed form values.
        String mClientType = mPreferencesManager.getStringValue(AppUtils.ClientType, "");
        String mRdlFirstName = userNameEt.getText().toString().trim();
        String mRdlLastName = userLastNameEt.getText().toString().trim();
        // ClientId^ExpiryDate^ClientType^FirstName^LastName
        String mNemtParam = mClientId + "^" + "12/31/2999" + "^" + mClientType + "^" + mRdlFirstName + "^" + mRdlLastName;
        // The expiry sent is a fixed literal date, not an input; ValidateClient adds the server's
        // expiry to the payload on success.
        AppUtils.executeAsyncTask(new ValidateClient(), new String[]{mNemtParam});
    }

    /**
     * Parses the login reply: command '~' data, where the data begins with a status followed by
     * char14-separated login fields. Only OK with field 4 equal to 1 saves the fields and opens
     * the next screen; other values show the not-authorised alert.
     */
    private void process5G(String payLoadStr) {
        String[] mainArr = payLoadStr.split("~");
        // Limit 2 separates the leading status from the rest, so char14s inside the login fields
        // stay for the next split.
        String[] responseArr = mainArr[1].split(AppUtils.char14, 2);

        if (!responseArr[0].equalsIgnoreCase("OK")) {
            AppUtils.showAlertDialog(mContext, getString(R.string.could_not_process_request));
        } else { // login successful
            // save login data
            mPreferencesManager.setValue(AppUtils.LOGINPAYLOAD, mainArr[1]);
            String[] loginArr = responseArr[1].split(AppUtils.char14);
            isUserActive = "";
            // Field 4 is both the status checked here and the value stored as USERTYPE below, so
            // only users of type 1 get past this check.
            int statusColumnNumber = 4;

            //user activated
            int status = Integer.parseInt(loginArr[statusColumnNumber].trim());
            if (status == 1) {
                // Walks every field by index and stores only the listed ones; for an empty field,
                // some keys keep their old value and others are reset to empty or rc_null, as each
                // branch shows.
                for (int i = 0; i < loginArr.length; i++) {
                    if (i == 0) {
                        if (loginArr[i] != null && loginArr[i].length() > 0) {
                            mPreferencesManager.setValue(AppUtils.USERID, loginArr[i].trim());
                        }
                    } else if (i == 1) {
                        if (loginArr[i] != null && loginArr[i].length() > 0) {
                            mPreferencesManager.setValue(AppUtils.USERPHONE, loginArr[i].trim());
                        }
                    } else if (i == 2) {
                        if (loginArr[i] != null && loginArr[i].length() > 0) {
                            mPreferencesManager.setValue(AppUtils.SUPPLIERID, loginArr[i].trim());
                        }
                    } else if (i == 3) {
                        if (loginArr[i] != null && loginArr[i].length() > 0) {
                            mPreferencesManager.setValue(AppUtils.RenrelioTripType, loginArr[i].trim());
                        }
                    } else if (i == 4) {
                        // USERTYPE is stored as an int when present but as a string when empty, so
                        // the key's stored type depends on the reply.
                        if (loginArr[i] != null && loginArr[i].length() > 0) {
                            mPreferencesManager.setValue(AppUtils.USERTYPE, Integer.parseInt(loginArr[i].trim()));
                        } else {
                            mPreferencesManager.setValue(AppUtils.USERTYPE, "");
                        }
                    } else if (i == 5) {
                        if (loginArr[i] != null && loginArr[i].length() > 0) {
                            mPreferencesManager.setValue(AppUtils.USERNAME, loginArr[i].trim());
                        } else {
                            mPreferencesManager.setValue(AppUtils.USERNAME, "");
                        }
                    } else if (i == 6) {
                        if (loginArr[i] != null && loginArr[i].length() > 0) {
                            mPreferencesManager.setValue(AppUtils.EMAILID, loginArr[i].trim());
                        } else {
                            mPreferencesManager.setValue(AppUtils.EMAILID, AppUtils.rc_null);
                        }
                    } else if (i == 13) {
                        // The Maps key updates both the static copy used in this process and the
                        // preference used on later starts.
                        AppUtils.MAPS_KEY = loginArr[i];
                        mPreferencesManager.setValue(AppUtils.MAPS_API_KEY, loginArr[i]);
                    } else if (i == 16) {
                        isUserActive = loginArr[i];
                    } else if (i == 17) { // RYDELOG URL
                        // USERTYPE was written at index 4 earlier in this same loop, so this reads
                        // the new value: type 4 stores a tracking url with "/AVL_Data?" appended,
                        // other types store the supplier address.
                        if (mPreferencesManager.getIntValue(AppUtils.USERTYPE, 1) == 4) {
                            if (loginArr[i] != null && loginArr[i].length() > 0 && (!loginArr[i].equalsIgnoreCase(AppUtils.rc_null) && !loginArr[i].contains(AppUtils.rc_null))) {
                                mPreferencesManager.setValue(AppUtils.DriverRydelogUrl, loginArr[i].trim() + "/AVL_Data?");
                            } else {
                                mPreferencesManager.setValue(AppUtils.DriverRydelogUrl, AppUtils.rc_null);
                            }
                        } else {
                            if (loginArr[i] != null && loginArr[i].length() > 0) {
                                mPreferencesManager.setValue(AppUtils.SUPPLIERADDRESS, loginArr[i].trim());
                            }
                        }
                    } else if (i == 19) { // USERISOCODE
                        if (loginArr[i] != null && loginArr[i].length() > 0) {
                            mPreferencesManager.setValue(AppUtils.USERISOCODE, loginArr[i].trim());
                        } else {
                            mPreferencesManager.setValue(AppUtils.USERISOCODE, "");
                        }
                    } else if (i == 22) { // Client DOB
                        // "N" from the server means no value, so it is saved as the rc_null marker
                        // like an empty field.
                        if (loginArr[i] != null && loginArr[i].length() > 0 && !loginArr[i].equalsIgnoreCase("N")) {
                            mPreferencesManager.setValue(AppUtils.DOB, loginArr[i].trim());
                        } else {
                            mPreferencesManager.setValue(AppUtils.DOB, AppUtils.rc_null);
                        }
                    } else if (i == 23) { // NEMT ID
                        if (loginArr[i] != null && loginArr[i].length() > 0 && !loginArr[i].equalsIgnoreCase("N")) {
                            mPreferencesManager.setValue(AppUtils.NEMTREGIONID, loginArr[i].trim());
                        } else {
                            mPreferencesManager.setValue(AppUtils.NEMTREGIONID, AppUtils.rc_null);
                        }
                    } else if (i == 24) { //NEMT PORTAL ID
                        if (loginArr[i] != null && loginArr[i].length() > 0 && !loginArr[i].equalsIgnoreCase("N")) {
                            // Two known portal ids select the NEMT base url; other ids leave
                            // ServerUrl.nemtBaseUrl unchanged.
                            if (loginArr[i].trim().equalsIgnoreCase("cp-martstg")) {
                                ServerUrl.nemtBaseUrl = "https://portal-stg.example/";
                            } else if (loginArr[i].trim().equalsIgnoreCase("cp-mart")) {
                                ServerUrl.nemtBaseUrl = "https://portal.example/";
                            }
                            mPreferencesManager.setValue(AppUtils.NEMTPORTALID, loginArr[i].trim());
                            try {
                                // The tenant id is the upper-cased part after the first '-', e.g.
                                // "cp-mart" gives "MART"; an id without '-' throws and is ignored,
                                // leaving TENANTID as it was.
                                mPreferencesManager.setValue(AppUtils.TENANTID, loginArr[i].trim().split("-")[1].toUpperCase());
                            } catch (Exception e) {
                            }
                        } else {
                            mPreferencesManager.setValue(AppUtils.NEMTPORTALID, AppUtils.rc_null);
                            try {
                                mPreferencesManager.setValue(AppUtils.TENANTID, AppUtils.rc_null);
                            } catch (Exception e) {
                            }
                        }
                    } else if (i == 25) { // MEDICAID
                        if (loginArr[i] != null && loginArr[i].length() > 0 && !loginArr[i].equalsIgnoreCase("N")) {
                            mPreferencesManager.setValue(AppUtils.MEDICAID, loginArr[i].trim());
                        } else {
                            mPreferencesManager.setValue(AppUtils.MEDICAID, AppUtils.rc_null);
                        }
                    } else if (i == 26) { // Client NEMT ID
                        if (loginArr[i] != null && loginArr[i].length() > 0 && !loginArr[i].equalsIgnoreCase("N")) {
                            mPreferencesManager.setValue(AppUtils.NEMTCLIENTID, loginArr[i].trim());
                        } else {
                            mPreferencesManager.setValue(AppUtils.NEMTCLIENTID, AppUtils.rc_null);
                        }
                    } else if (i == 27) { // NEMT URL
                        if (loginArr[i] != null && loginArr[i].length() > 0 && !loginArr[i].equalsIgnoreCase("N")) {
                            mPreferencesManager.setValue(AppUtils.NEMTURL, loginArr[i].trim());
                        } else {
                            mPreferencesManager.setValue(AppUtils.NEMTURL, AppUtils.rc_null);
                        }

                    } else if (i == 31) {
                        if (loginArr[i] != null && loginArr[i].length() > 0) {
                            mPreferencesManager.setValue(AppUtils.nemt_version, loginArr[i].trim() + "/");
                        }
                    } else if (i == 32) {
                        if (loginArr[i] != null && loginArr[i].length() > 0) {
                            mPreferencesManager.setValue(AppUtils.website_version, loginArr[i].trim() + "/");
                        }
                    } else if (i == 34) {
                        if (loginArr[i] != null && loginArr[i].length() > 0) {
                            AppUtils.mUserFsid = loginArr[i];
                            mPreferencesManager.setValue(AppUtils.USERFSID,
                                    loginArr[i]);
                        }
                    } else if (i == 54) {
                        if (loginArr[i] != null && loginArr[i].length() > 0) {
                            mPreferencesManager.setValue(AppUtils.ISAUTHORISEDTOUBER,
                                    loginArr[i].trim());
                        }
                    } else if (i == 57) {
                        if (loginArr[i] != null && loginArr[i].length() > 0) {
                            mPreferencesManager.setValue(AppUtils.LYFT_OVERHEAD_PER,
                                    loginArr[i].trim());
                        }
                    } else if (i == 58) {
                        if (loginArr[i] != null && loginArr[i].length() > 0) {
                            mPreferencesManager.setValue(AppUtils.IsCOVIDWaiverAccepted,
                                    loginArr[i]);
                        }
                    } else if (i == 59) {
                        if (loginArr[i] != null && loginArr[i].length() > 0) {
                            mPreferencesManager.setValue(AppUtils.IsRydeLogVerifyed,
                                    loginArr[i]);
                        }
                    } else if (i == 60) {
                        // Field 60 holds '^'-separated client data whose parts 0, 3, 5, 7 and 9
                        // override the client id, DOB, Medicaid, region and portal values stored
                        // earlier in this loop.
                        if (loginArr[i] != null && loginArr[i].length() > 0) {
                            String clientData = loginArr[i];
                            String[] dataArray = clientData.split("\\^");
                            // Only more than one part is taken as client data; a reply with fewer
                            // than ten parts throws in the reads below.
                            if (dataArray.length > 1) {
                                mPreferencesManager.setValue(AppUtils.NEMTCLIENTID,
                                        dataArray[0].trim());
                                mPreferencesManager.setValue(AppUtils.DOB,
                                        dataArray[3].trim());
                                mPreferencesManager.setValue(AppUtils.MEDICAID,
                                        dataArray[5].trim());
                                mPreferencesManager.setValue(AppUtils.NEMTREGIONID,
                                        dataArray[7].trim());
                                mPreferencesManager.setValue(AppUtils.NEMTPORTALID,
                                        dataArray[9].trim());
                                try {
                                    mPreferencesManager.setValue(AppUtils.TENANTID, dataArray[9].trim().split("-")[1].toUpperCase());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }

                //launch home screen
                navigateToNextScreen();

            } else {// user not authorised
                AppUtils.showAlertDialog(mContext, getString(R.string.not_authorised_login));
            }
        }
    }

    /**
     * StartIntent starts an activity and may show a dialog, so it is posted to the UI thread
     * because process5G can run off it.
     */
    private void navigateToNextScreen() {
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                StartIntent();
            }
        });
    }

    /**
     * With the uselocationDialog resource true, the country dialog is shown and this screen stays
     * open. Otherwise AppIndex 0 or 4 opens HomeScreen with CLEAR_TOP and finishes the login
     * activity.
     */
    public void StartIntent() {

        if (getResources().getBoolean(R.bool.uselocationDialog)) {
            new CountryForMenuDialog(mContext, null, null).show();

        } else {

            // AppIndex defaults to 0 here, while onCreateView uses 4 as its default; both values
            // lead to HomeScreen.
            int mAppindex = PreferencesManager.getInstance(mContext).getIntValue(AppUtils.AppIndex, 0);
            Intent intent = null;
            if (mAppindex == 0) {
                intent = new Intent(mContext, HomeScreen.class);
            } else if (mAppindex == 4) {
                intent = new Intent(mContext, HomeScreen.class);
            }
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            mContext.finish();
        }
    }

    /**
     * Shows the taken-id alert and clears the field, so leaving it empty stops the next sign-up at
     * the user-id check.
     */
    public void ShowUserIdAlreadyRegisteredDialog() {
        AppUtils.showAlertDialog(mContext, getString(R.string.userid_already_exists));
        userIdEt.setText("");
    }

    /**
     * Clears whichever email field the registration flag made visible; the email argument is not
     * used.
     */
    public void ShowEmailIdAlreadyRegisteredDialog(String email) {
        AppUtils.showAlertDialog(mContext, getString(R.string.txt_email_already_exist));
        if (IsRydelogRegistrationEnabled != null && IsRydelogRegistrationEnabled.equalsIgnoreCase("Y")) {
            etRlEmailId.setText("");
        } else {
            userEmailEt.setText("");
        }
    }

    /**
     * Alert shown when a NOK registration reply carries no message.
     */
    public void ShowPhoneNumAlreadyRegisteredDialog() {
        AppUtils.showAlertDialog(mContext, getString(R.string.register_device_problem));
    }

    /**
     * Sends the community verification, at most five times; after that the alert shows and the
     * counter resets, so the next tap gets a fresh set of five.
     */
    public void VerifyCommId() {
        if (tryCommVerifyCount < 5) {
            tryCommVerifyCount++;
            // Payload is the trimmed id and the rc_null marker joined by char14; VerifyCommunityID
            // sends it, and the "100V" case of onRequestSuccessful handles that command's reply.
            String payLoadStr = et_commId.getText().toString().trim() + AppUtils.char14 + AppUtils.rc_null;
            VerifyCommunityID verifyCommunityID = new VerifyCommunityID(mContext);
            verifyCommunityID.requestVerify(payLoadStr);
        } else {
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Counter reset and alert run together on the UI thread, so the reset happens
                    // only when the alert is shown.
                    tryCommVerifyCount = 0;
                    AppUtils.showAlertDialog(mContext, getString(R.string.oops_cant_connect));
                }
            });
        }
    }

    /**
     * Logs in with the user id and password that onRegisterBtnClick or GetData just saved; the
     * reply goes to process5G.
     */
    public void processLoginRequest() {
        mAppLanguageId = mPreferencesManager.getStringValue(AppUtils.APPDEFAULTLANGUAGE, "");
        String userId = mPreferencesManager.getStringValue(
                AppUtils.USERID, "");
        String userPassword = mPreferencesManager.getStringValue(AppUtils.USERPASSWORD, "");
        // Fields are id, password, two rc_null markers and the language id, joined by char14.
        requestData(loginCommand, userId + char14 + userPassword + char14 + AppUtils.rc_null + char14 + AppUtils.rc_null + char14 + mAppLanguageId);
    }


    /**
     * Handles the 100U reply. An OK first '^' field completes registration: it saves the name,
     * registered flags, image, user type and optional extra fields, then calls setCommunityData,
     * which stores the contact and logs in. NOK shows the server message; other replies retry.
     */
    private void processPayload_100U(String payLoadStr) {
        if (payLoadStr != null && payLoadStr.length() <= 0) {
            AppUtils.showAlertDialog(mContext, getString(R.string.register_device_problem));
        } else {
            // Limit 2 keeps any '~' inside the data intact.
            String[] apiResponseStrArr = payLoadStr.split("~", 2);
            String apiCommand = apiResponseStrArr[0];
            String apiResponseStr = apiResponseStrArr[1];
            // The data splits on '^': 0 status, then optional 1 website version, 2 NEMT version, 3
            // fsid, 4 affiliation.
            String[] apiResponseDataToArray = apiResponseStr.split("\\^");
            if (apiCommand.equalsIgnoreCase(registeruserCmd)) {
                if (apiResponseDataToArray != null) {
                    // Exact OK only; "OK" + char14 + text falls through to the NOK test below.
                    if (apiResponseDataToArray[0].equalsIgnoreCase("OK")) {
                        //save user name in app preferences
                        //processed as first last name
                        mPreferencesManager.setValue(AppUtils.USERNAME, userFNameLName.replace("|", " "));
                        // The success event is sent only when the isSendAnalytics resource is
                        // true.
                        sendAnalyticsData("SignUp-SUCCESS");
                        //set device status is registered
                        mPreferencesManager.setValue(AppUtils.DEVICE_REGISTERED, "Y");
                        // Registration here also marks SMS verification done, so no verification
                        // step follows this path.
                        mPreferencesManager.setValue(AppUtils.SMSVERIFIED, true);
                        //save profile image information for future use
                        mPreferencesManager.setValue(AppUtils.ImageVer, imageVer);
                        mPreferencesManager.setValue(AppUtils.ImageData, imageData);
                        // A new account is always stored as user type 1, the value that process5G
                        // needs in field 4.
                        mPreferencesManager.setValue(AppUtils.USERTYPE, 1);

                        // Values are read for the contact, but setCommunityData below reads them
                        // again itself.
                        String contactName = mPreferencesManager.getStringValue(AppUtils.USERNAME, "");
                        String contactPhone = mPreferencesManager.getStringValue(AppUtils.USERPHONE, "");

                        String isoPhoneNo = mPreferencesManager.getStringValue(AppUtils.USERISOCODE, "") + "." + contactPhone;
                        // handle website version and nemt version if exists in the response
                        if (apiResponseDataToArray.length >= 3) {
                            // Version values get a trailing '/', e.g. "OK^a^b" stores "a/" and
                            // "b/"; with fewer than three parts both keep their old values.
                            mPreferencesManager.setValue(AppUtils.website_version,
                                    apiResponseDataToArray[1].trim() + "/");
                            mPreferencesManager.setValue(AppUtils.nemt_version,
                                    apiResponseDataToArray[2].trim() + "/");
                        }
                        //handle user fsid
                        if (apiResponseDataToArray.length >= 4) {
                            AppUtils.mUserFsid = apiResponseDataToArray[3];
                            mPreferencesManager.setValue(AppUtils.USERFSID,
                                    apiResponseDataToArray[3]);
                        }
                        //handle USER AFFILIATION
                        if (apiResponseDataToArray.length >= 5) {
                            mPreferencesManager.setValue(AppUtils.USERAFFILIATION,
                                    apiResponseDataToArray[4]);
                        }


                        // An empty list is passed on purpose: setCommunityData only stores the
                        // contact and then starts the login.
                        setCommunityData(new ArrayList<CommunityItem>());
                    } else {
                        // Any reply containing NOK gets a message; other non-OK replies retry
                        // through RegisterDeviceToAppServer within its five-attempt limit.
                        if (apiResponseStr.contains("NOK")) {
                            mContext.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // When the first '^' field holds char14, e.g. "NOK" + char14 +
                                    // "Phone in use", the text after char14 is shown if the first
                                    // part equals the nok string resource.
                                    if (apiResponseDataToArray[0].contains(char14)) {
                                        String messages[] = apiResponseDataToArray[0].split(char14);
                                        if (messages[0].equalsIgnoreCase(getString(R.string.nok)) && messages.length > 1) {
                                            AppUtils.showAlertDialog(mContext, messages[1]);
                                        } else {
                                            AppUtils.showAlertDialog(mContext, getString(R.string.register_device_problem));
                                        }
                                    } else if (apiResponseDataToArray[0].equalsIgnoreCase("NOK")) {
                                        // "NOK^text" shows text; a bare "NOK" shows the
                                        // registration problem alert instead.
                                        if (apiResponseDataToArray.length > 1) {
                                            AppUtils.showAlertDialog(mContext, apiResponseDataToArray[1]);
                                        } else {
                                            ShowPhoneNumAlreadyRegisteredDialog();
                                        }
                                    } else {
                                        if (apiResponseDataToArray.length > 1) {
                                            AppUtils.showAlertDialog(mContext, apiResponseDataToArray[1]);
                                        } else {
                                            AppUtils.showAlertDialog(mContext, getString(R.string.register_device_problem));
                                        }

                                    }
                                }
                            });
                        } else {
                            // An unrecognised status counts as a failed attempt and retries while
                            // attempts remain.
                            RegisterDeviceToAppServer();
                        }
                    }
                } else {
                    RegisterDeviceToAppServer();
                }
            } else {
                // A reply for another command resets the counter, so the retry starts a fresh set
                // of five attempts.
                sendAnalyticsData("SignUp-FAIL");
                tryRegisterDeviceCount = 0;
                RegisterDeviceToAppServer();
            }
        }
    }

    /**
     * Empty, "null", "NOK" and "NO_DATA_FOUND" mean no community list; both paths end in
     * setCommunityData and so in the login.
     */
    private void process20AUC(String payLoadStr) {
        if (payLoadStr != null && payLoadStr.length() > 0 && !payLoadStr.equalsIgnoreCase("null")
                && !payLoadStr.equalsIgnoreCase("NOK") && !payLoadStr.equalsIgnoreCase("NO_DATA_FOUND")) {
            // A usable payload is parsed as JSON by processCommunityData, which also ends in
            // setCommunityData.
            processCommunityData(payLoadStr);
        } else {
            setCommunityData(new ArrayList<CommunityItem>());
        }
    }

    /**
     * Rebuilds the global AppUtils community list from the CommunityInfo JSON array. The entry
     * marked pref_comm Y becomes preferred; if no entry has the fixed public id, a default public
     * community is added; and a list of exactly one entry makes that entry preferred. An empty or
     * rc_null payload yields just a default entry.
     */
    private void processCommunityData(String payLoadStr) {

        if (payLoadStr != null && payLoadStr.length() > 0 && !payLoadStr.equalsIgnoreCase(AppUtils.rc_null)) {
            // A new list replaces the global one, so communities from an earlier session never mix
            // in.
            AppUtils.aCommunityItemsArrayList = new ArrayList<CommunityItem>();
            try {
                // getString throws JSONException for a missing key, which ends the loop; entries
                // added before it stay in the list, and the flow still reaches setCommunityData.
                JSONObject jsonObject = new JSONObject(payLoadStr);
                JSONArray jsonArray = jsonObject.getJSONArray("CommunityInfo");
                boolean isPublicCommunitiesFound = false;
                for (int i = 0; i < jsonArray.length(); i++) {
                    // comm info
                    CommunityItem communityItem = new CommunityItem();
                    jsonObject = jsonArray.getJSONObject(i);
                    String commId = jsonObject.getString("CommunityId");
                    String commName = jsonObject.getString("CommunityName");
                    String prefcomm = jsonObject.getString("pref_comm");
                    String result_combo = jsonObject.getString("result_combo");
                    String address = jsonObject.getString("address");
                    String homeurl = jsonObject.getString("homeurl");
                    String comm_access = jsonObject.getString("comm_access");
                    String status = jsonObject.getString("request_type");
                    String phone_no = jsonObject.getString("Phone");
                    String email = jsonObject.getString("email");
                    String cmmImage = jsonObject.getString("logo");

                    communityItem.setId(commId);
                    communityItem.setName(commName);
                    // Each pref_comm Y entry overwrites the stored preferred community, so with
                    // several the last one wins.
                    if (prefcomm.equalsIgnoreCase("Y")) {
                        communityItem.setSelected(true);
                        mPreferencesManager.setValue(AppUtils.PREFERREDCOMMUNITY,
                                commId);
                        mPreferencesManager.setValue(AppUtils.RESULTCOMBO, result_combo);
                        AppUtils.COMMUNITYIMAGE = cmmImage;
                        mPreferencesManager.setValue(AppUtils.COMMUNITYIMAGEKEY, AppUtils.COMMUNITYIMAGE);
                        AppUtils.COMMUNITYNAME = commName;
                        mPreferencesManager.setValue(AppUtils.COMMUNITYNAMEKEY, AppUtils.COMMUNITYNAME);
                        mPreferencesManager.setValue(AppUtils.COMMUNITYPHONEKEY, phone_no);
                    } else {
                        communityItem.setSelected(false);
                    }
                    communityItem.setJoinedCommunity(true);
                    communityItem.setResultCombo(result_combo);
                    communityItem.setAddress(address);
                    communityItem.setWeburl(homeurl);
                    communityItem.setCommAccess(comm_access);
                    communityItem.setStatus(status);
                    communityItem.setPhoneNumber(phone_no);
                    communityItem.setEmail(email);
                    communityItem.setImageUrl(cmmImage);
                    // The id comparison ignores case, so any spelling of the public id counts as
                    // found.
                    if (communityItem.getId().equalsIgnoreCase("feonixride")) {
                        isPublicCommunitiesFound = true;
                        if (phone_no != null && phone_no.length() > 0) {
                            phone_no.equalsIgnoreCase("9999999999");
                        }
                    }
                    AppUtils.aCommunityItemsArrayList.add(communityItem);
                }

                // Without the public community in the reply, a fixed default entry is added, made
                // preferred, and its name and phone are stored.
                if (!isPublicCommunitiesFound) {
                    CommunityItem communityItem = new CommunityItem();
                    communityItem.setId("feonixride");
                    communityItem.setName("Ride Community");
                    communityItem.setSelected(true);
                    mPreferencesManager.setValue(AppUtils.PREFERREDCOMMUNITY,
                            "feonixride");
                    communityItem.setJoinedCommunity(true);
                    communityItem.setResultCombo("L,D,G");
                    communityItem.setAddress("1 Example Street, Springfield, ST 00000, USA");
                    communityItem.setWeburl("community.example");
                    communityItem.setCommAccess("PUBLIC");
                    communityItem.setStatus("CA");
                    communityItem.setPhoneNumber("+15555550100");
                    AppUtils.mContactSupportNumber = "+15555550100";
                    AppUtils.aCommunityItemsArrayList.add(communityItem);
                    AppUtils.COMMUNITYNAME = "Ride Community Group";
                    mPreferencesManager.setValue(AppUtils.COMMUNITYNAMEKEY, AppUtils.COMMUNITYNAME);
                    mPreferencesManager.setValue(AppUtils.COMMUNITYPHONEKEY, communityItem.getPhoneNumber());

                }

                // One entry, whether from the server or the default, always becomes preferred and
                // supplies the stored image, name and phone.
                if (AppUtils.aCommunityItemsArrayList != null && AppUtils.aCommunityItemsArrayList.size() == 1) {
                    mPreferencesManager.setValue(AppUtils.PREFERREDCOMMUNITY,
                            AppUtils.aCommunityItemsArrayList.get(0).getId());
                    mPreferencesManager.setValue(AppUtils.RESULTCOMBO,
                            AppUtils.aCommunityItemsArrayList.get(0).getResultCombo());
                    AppUtils.aCommunityItemsArrayList.get(0).setSelected(true);
                    AppUtils.COMMUNITYIMAGE = AppUtils.aCommunityItemsArrayList.get(0).getImageUrl();
                    mPreferencesManager.setValue(AppUtils.COMMUNITYIMAGEKEY, AppUtils.COMMUNITYIMAGE);
                    AppUtils.COMMUNITYNAME = AppUtils.aCommunityItemsArrayList.get(0).getName();
                    mPreferencesManager.setValue(AppUtils.COMMUNITYNAMEKEY, AppUtils.COMMUNITYNAME);
                    mPreferencesManager.setValue(AppUtils.COMMUNITYPHONEKEY, AppUtils.aCommunityItemsArrayList.get(0).getPhoneNumber());
                }
                System.out.println("communityItems :: " + AppUtils.aCommunityItemsArrayList.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // The fallback default entry has a longer result combo than the one added in the JSON
            // branch.
            AppUtils.aCommunityItemsArrayList = new ArrayList<CommunityItem>();
            try {
                CommunityItem communityItem = new CommunityItem();
                communityItem.setId("feonixride");
                communityItem.setName("Ride Community");
                communityItem.setSelected(true);
                mPreferencesManager.setValue(AppUtils.PREFERREDCOMMUNITY,
                        "feonixride");
                communityItem.setJoinedCommunity(true);
                communityItem.setResultCombo("L,D,G,U");
                communityItem.setAddress("1 Example Street, Springfield, ST 00000, USA");
                communityItem.setWeburl("community.example");
                communityItem.setCommAccess("PUBLIC");
                communityItem.setStatus("CA");
                communityItem.setPhoneNumber("+15555550100");
                AppUtils.mContactSupportNumber = "+15555550100";
                AppUtils.aCommunityItemsArrayList.add(communityItem);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Every path, including a JSON error, reaches this call, so the login always follows
        // community processing.
        setCommunityData(new ArrayList<CommunityItem>());
    }

    /**
     * Stores the signed-up user as a registered contact with the profile image, then starts the
     * login. The ISO phone joins code and number with '.', e.g. code "X" and phone "123" give
     * "X.123".
     */
    public void setCommunityData(ArrayList<CommunityItem> communityItems) {
        String contactName = mPreferencesManager.getStringValue(AppUtils.USERNAME, "");
        String contactPhone = mPreferencesManager.getStringValue(AppUtils.USERPHONE, "");
        String isoPhoneNo = mPreferencesManager.getStringValue(AppUtils.USERISOCODE, "") + "." + contactPhone;
        ContactBean contactBean = new ContactBean();
        contactBean.setName(contactName);
        contactBean.setPhoneNo(contactPhone);
        contactBean.setRegistered(true);
        contactBean.setIsoPhoneNo(isoPhoneNo);
        contactBean.setbArray_image(imageData);
        contactBean.setDataVersion(0);
        // DataSource was opened in onCreateView; the contact needs to be stored before the login
        // reply can open the next screen.
        mDataSource.createContact(contactBean);
        processLoginRequest();
    }

    /**
     * Requests the brokerage list with the rc_null marker as payload; the reply is stored and
     * turned into spinner rows by processBrokerageListPayload.
     */
    public void processBrokerageListRequest() {
        String payLoadStr = AppUtils.rc_null;
        requestData(brokerageListCommand, payLoadStr);
    }

    /**
     * Routes replies by command code; codes not listed are ignored.
     */
    @Override
    public void onRequestSuccessful(String apiMethodName, String apiMethodResponse) {
        // Switching on a String uses equals, so codes match case-sensitively here, unlike the
        // equalsIgnoreCase checks inside the handlers.
        switch (apiMethodName) {
            case verifyUserIdCmd:
                processPayload_100ID(apiMethodResponse);
                break;
            case registeruserCmd:
                processPayload_100U(apiMethodResponse);
                break;
            case loginCommand:
                process5G(apiMethodResponse);
                break;
            case verifyEmailIdCmd:
                processPayload5E(apiMethodResponse);
                break;
            case "100V":
                processPayload_100V(apiMethodResponse);
                break;
            case "20AUC":
                process20AUC(apiMethodResponse);
                break;
            case "106MC":
                processPayloadData106(apiMethodResponse);
                break;
            case "40SU":
                processBrokerageListPayload(apiMethodResponse);
                break;
        }
    }

    /**
     * Builds community items from a char15-separated record list, each record split by char14: 0
     * id, 1 name, 2 supplier id, 3 supplier name, 4 tracking url, 6 address, 7 email, 8 phone, 9
     * image, 10 QCards flag, 11 tracking flag. Both outcomes end in setCommunityData.
     */
    private void processPayloadData106(String payLoadStr) {
        if (payLoadStr != null && !payLoadStr.equalsIgnoreCase("null")
                && !payLoadStr.equalsIgnoreCase("NOK") && !payLoadStr.equalsIgnoreCase("NO_DATA_FOUND")) {

            // An empty payload passes the checks above and yields a single empty record, whose
            // missing fields throw.
            String[] records = payLoadStr.split(AppUtils.char15);
            boolean commNotFound = true;
            ArrayList<CommunityItem> communityItems = new ArrayList<CommunityItem>();
            for (int i = 0; i < records.length; i++) {
                commNotFound = true;
                String[] mainArr = records[i].split(AppUtils.char14);
                CommunityItem communityItem = null;
                // Records sharing an id add one more supplier to the existing item instead of
                // creating a duplicate community.
                for (CommunityItem communityItem1 : communityItems) {
                    if (communityItem1.getId().equalsIgnoreCase(mainArr[0])) {
                        communityItem = communityItem1;
                        SupplierTrackingObj trackingObj = new SupplierTrackingObj();
                        trackingObj.setSupplierId(mainArr[2]);
                        trackingObj.setSupplierName(mainArr[3]);
                        // "getallroutes" is removed from the url, e.g. ".../getallroutes" becomes
                        // ".../", so the supplier keeps only the base.
                        trackingObj.setSupplierTrackingUrl(mainArr[4].replace("getallroutes", ""));
                        communityItem.addSupplierToList(trackingObj);
                        commNotFound = false;
                        break;
                    }
                }
                // A new item needs at least twelve fields, since index 11 is read for non-GuCo
                // ids.
                if (commNotFound) {
                    communityItem = new CommunityItem();
                    communityItem.setId(mainArr[0]);
                    communityItem.setCommunityShortId(mainArr[0]);
                    communityItem.setName(mainArr[1]);
                    communityItem.setAddress(mainArr[6]);
                    communityItem.setEmail(mainArr[7]);
                    communityItem.setPhoneNumber(mainArr[8]);
                    communityItem.setStatus("JJ");
                    communityItem.setImageUrl(mainArr[9]);

                    SupplierTrackingObj trackingObj = new SupplierTrackingObj();
                    trackingObj.setSupplierId(mainArr[2]);
                    trackingObj.setSupplierName(mainArr[3]);
                    trackingObj.setSupplierTrackingUrl(mainArr[4].replace("getallroutes", ""));
                    communityItem.addSupplierToList(trackingObj);
                    communityItem.setIsQCards(mainArr[10]);

                    // The GuCo id always has tracking on with a fixed marker url, instead of
                    // fields 11 and 4.
                    if (mainArr[0].equalsIgnoreCase("GuCo")) {
                        communityItem.setIsTracking("Y");
                        communityItem.setTrackingUrl("WillGivenByServer");
                    } else {
                        communityItem.setIsTracking(mainArr[11]);
                        communityItem.setTrackingUrl(mainArr[4]);
                    }
                    List<String> offeredServices = new ArrayList<>();
                    offeredServices.add("Bus");
                    offeredServices.add("QPay");

                    communityItems.add(communityItem);
                }
            }
            // The built list is passed on; setCommunityData stores the contact and logs in.
            setCommunityData(communityItems);

        } else {
            setCommunityData(new ArrayList<CommunityItem>());
        }
    }

    /**
     * NOK or no-data replies store an empty list, so initBrokerageList then shows only the prompt
     * row.
     */
    private void processBrokerageListPayload(String payLoadStr) {
        // Compared with string resources ignoring case, so the server texts must match those
        // resources.
        if (payLoadStr.equalsIgnoreCase(mContext.getString(R.string.nok)) || payLoadStr.equalsIgnoreCase(mContext.getString(R.string.no_data_found))) {
            mPreferencesManager.setValue(AppUtils.BROKERAGELIST, "");
        } else {
            mPreferencesManager.setValue(AppUtils.BROKERAGELIST, payLoadStr);
        }
        initBrokerageList();
    }

    /**
     * Handles the 5E reply for either email field. NOK or empty data means the address is taken;
     * other non-OK data shows the server text from char14 field 1; OK marks the extended email
     * verified.
     */
    public void processPayload5E(String payLoadStr) {
        // Limit 2 keeps any '~' inside the data.
        String[] mainArr = payLoadStr.split("~", 2);
        String apiCommand = mainArr[0];
        final String responseData = mainArr[1];

        if (!apiCommand.equalsIgnoreCase(verifyEmailIdCmd)) {
            return;
        }

        // The taken dialog already clears the field, and the setText here clears it again with the
        // same effect.
        if (responseData.equalsIgnoreCase("NOK")) {
            if (IsRydelogRegistrationEnabled != null && IsRydelogRegistrationEnabled.equalsIgnoreCase("Y")) {
                ShowEmailIdAlreadyRegisteredDialog(etRlEmailId.getText().toString());
                etRlEmailId.setText("");
            } else {
                ShowEmailIdAlreadyRegisteredDialog(userEmailEt.getText().toString());
                userEmailEt.setText("");
            }
        } else {
            if (responseData.length() > 0) {
                if (!responseData.equalsIgnoreCase("OK")) {
                    // E.g. "NOK" + char14 + "Invalid domain" shows "Invalid domain"; data without
                    // a char14 makes index 1 throw before the dialog is posted.
                    final String[] mainDataStr = responseData.split(AppUtils.char14);
                    final String messege = mainDataStr[1];
                    mContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AppUtils.showAlertDialog(mContext, messege);
                            if (IsRydelogRegistrationEnabled != null && IsRydelogRegistrationEnabled.equalsIgnoreCase("Y")) {
                                etRlEmailId.setText("");
                            } else {
                                userEmailEt.setText("");
                            }
                        }
                    });

                } else {
                    // Only the extended field tracks verification; an OK for the normal email
                    // field sets nothing, since onRegisterBtnClick does not consult this flag.
                    if (IsRydelogRegistrationEnabled != null && IsRydelogRegistrationEnabled.equalsIgnoreCase("Y")) {
                        isEmailVerified = true;
                    }
                }
            } else {
                // Empty data is treated like NOK: the address counts as already registered.
                if (IsRydelogRegistrationEnabled != null && IsRydelogRegistrationEnabled.equalsIgnoreCase("Y")) {
                    ShowEmailIdAlreadyRegisteredDialog(etRlEmailId.getText().toString());
                    etRlEmailId.setText("");
                } else {
                    ShowEmailIdAlreadyRegisteredDialog(userEmailEt.getText().toString());
                    userEmailEt.setText("");
                }
            }

        }
    }

    /**
     * The first argument carries the command code. Failed community lookups take their no-data
     * path, a failed login still opens the next screen, failed id and registration calls show an
     * alert, and other commands are ignored.
     */
    @Override
    public void onRequestFailed(String str, String apiMethodName) {
        int whichApi;
        // Plain equals, so the code must match exactly, as in onRequestSuccessful.
        if (str.equals(verifyUserIdCmd)) {
            whichApi = 1;
        } else if (str.equals(registeruserCmd)) {
            whichApi = 0;
        } else if (str.equals(loginCommand)) {
            whichApi = 4;
        } else if (str.equals("20AUC")) {
            whichApi = 3;
        } else if (str.equals("106MC")) {
            whichApi = 2;
        } else {
            whichApi = -1;
        }


        switch (whichApi) {
            case 0:
                AppUtils.showAlertDialog(mContext, getString(R.string.could_not_connect_to_server));
                break;
            case 1:
                AppUtils.showAlertDialog(mContext, getString(R.string.could_not_connect_to_server));
                break;
            // Both community lookups are fed "NO_DATA_FOUND", which sends them to setCommunityData
            // and on to the login as if the server had no data.
            case 2:
                processPayloadData106("NO_DATA_FOUND");
                break;
            case 3:
                process20AUC("NO_DATA_FOUND");
                break;
            // A failed login request still moves on to the next screen.
            case 4:
                navigateToNextScreen();
                break;
            default:
                break;

        }

    }

    /**
     * Sends any command to the QTIP endpoint with the flag true; the parameter named loginCommand
     * hides the field of that name and can carry any command code.
     */
    @Override
    public void requestData(String loginCommand, String payLoadStr) {
        AppUtils.executeAsyncTask(new Connection_Universal(mContext, mContext, true, AppUtils.WebURI.wsURI_QTIP),
                new String[]{loginCommand, payLoadStr});
    }


    /**
     * Sends a named event only when the isSendAnalytics resource is true; the sign-up outcome uses
     * it.
     */
    public void sendAnalyticsData(String actionName) {
        if (getResources().getBoolean(R.bool.isSendAnalytics)) {
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Action")
                    .setAction(actionName)
                    .build());
        }
    }


    private void initView(View layout) {
        mRlMedicade = (RelativeLayout) layout.findViewById(R.id.rl_rb_medicaid);
        mRlParatransit = (RelativeLayout) layout.findViewById(R.id.rl_rb_paratransit);
        mRlOthes = (LinearLayout) layout.findViewById(R.id.ll_others);
        // The others box is made non-clickable, so the user cannot tick it directly.
        mCheckBoxOthers.setClickable(false);
        spBrokerage.setPrompt("Select brokerage");
        spParatransit.setPrompt("Choose your area Transit");

        // The stored pronoun is cleared on each new view so an old choice cannot enter the 100U
        // payload unless picked again.
        mPreferencesManager.setValue(AppUtils.SetSelectedPronouns, "");
        setPronounsData();
    }

    /**
     * Unticking Medicaid also unticks its primary-transport box, so a hidden panel cannot leave a
     * primary choice behind.
     */
    @OnCheckedChanged(R.id.cb_medicaid)
    public void onMedicaIdCheckChange() {
        if (!mCheckBoxMedicaid.isChecked()) {
            mRlMedicade.setVisibility(View.GONE);
            mCheckBoxMedicaidPt.setChecked(false);
        } else {
            mRlMedicade.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same rule for paratransit: hiding the panel also clears its primary-transport box.
     */
    @OnCheckedChanged(R.id.cb_paratransit)
    public void onParatransitCheckChange() {
        if (!mCheckBoxParatransit.isChecked()) {
            mRlParatransit.setVisibility(View.GONE);
            mCheckBoxPratransitPt.setChecked(false);
        } else {
            mRlParatransit.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the others panel only while its box is ticked.
     */
    @OnCheckedChanged(R.id.cb_others)
    public void onOthersCheckChanged() {
        if (!mCheckBoxOthers.isChecked()) {
            mRlOthes.setVisibility(View.GONE);
        } else {
            mRlOthes.setVisibility(View.VISIBLE);
        }
    }


    /**
     * The three primary-transport boxes act as a group: ticking Medicaid unticks the others, and
     * when both Medicaid and paratransit end up unticked, Others is ticked as the default.
     */
    @OnCheckedChanged(R.id.cb_medicaid_pt)
    public void onMedicaidPrimaryTransportationSelected() {
        if (!mCheckBoxMedicaidPt.isChecked()) {
            if (!mCheckBoxPratransitPt.isChecked()) {
                mCheckBoxPratransitPt.setChecked(false);
                mCheckBoxOthersPt.setChecked(true);
            }
        } else {
            mCheckBoxPratransitPt.setChecked(false);
            mCheckBoxOthersPt.setChecked(false);
            mCheckBoxOthersPt.setClickable(true);
        }
    }

    /**
     * Mirror of the Medicaid rule for the paratransit primary box.
     */
    @OnCheckedChanged(R.id.cb_pt_pt)
    public void onParatransitPrimaryTransportationSelected() {
        if (!mCheckBoxPratransitPt.isChecked()) {
            if (!mCheckBoxMedicaidPt.isChecked()) {
                mCheckBoxMedicaidPt.setChecked(false);
                mCheckBoxOthersPt.setChecked(true);
            }
        } else {
            mCheckBoxMedicaidPt.setChecked(false);
            mCheckBoxOthersPt.setChecked(false);
            mCheckBoxOthersPt.setClickable(true);
        }
    }

    @OnCheckedChanged(R.id.cb_others_pt)
    public void onOtherPrimaryTransportationSelected() {
        // Once ticked, Others becomes non-clickable, so it can only be cleared by ticking one of
        // the other two boxes.
        if (mCheckBoxOthersPt.isChecked()) {
            mCheckBoxOthersPt.setClickable(false);
            mCheckBoxMedicaidPt.setChecked(false);
            mCheckBoxPratransitPt.setChecked(false);
        }
    }


    /**
     * Builds the brokerage spinner from the stored list: command '~' data, records split by
     * char15, fields by char14 as postId, siteId, siteName, siteUrl. Records without a url are
     * dropped, and each label is the site name plus the part of postId after its first '-'.
     */
    private void initBrokerageList() {
        String rawBrokerages = mPreferencesManager.getStringValue(AppUtils.BROKERAGELIST, "");
        // An empty stored list has no '~', so the data falls back to the no-data text and only the
        // prompt row is shown.
        String[] mainBrokeragesArray = rawBrokerages.split("~");

        String brokageData = mainBrokeragesArray.length > 1 ? mainBrokeragesArray[1] : mContext.getString(R.string.no_data_found);

        if (!brokageData.equalsIgnoreCase(mContext.getString(R.string.nok)) && !brokageData.equalsIgnoreCase(mContext.getString(R.string.no_data_found))) {

            String[] brokerageArr = brokageData.split(AppUtils.char15);


            Brokerage brokerageObj;
            for (String tempObj : brokerageArr) {
                String[] mainArr = tempObj.split(AppUtils.char14);
                brokerageObj = new Brokerage();
                // Fields are assigned by position, so a record with fewer than four fields leaves
                // the later setters uncalled.
                for (int i = 0; i < mainArr.length; i++) {
                    switch (i) {
                        case 0: // postid
                            brokerageObj.setPostId(mainArr[i]);
                            break;
                        case 1: // siteId
                            brokerageObj.setSiteId(mainArr[i]);
                            break;
                        case 2: // sitename
                            brokerageObj.setSiteName(mainArr[i]);
                            break;
                        case 3: // site url
                            brokerageObj.setSiteUrl(mainArr[i]);
                            break;
                    }
                }
                // Records without a site url are skipped, because GetData builds its request from
                // that url.
                if (brokerageObj.getSiteUrl() != null && brokerageObj.getSiteUrl().length() > 0) {
                    brokerages.add(brokerageObj);
                }
            }
        }

        // The prompt is row 0, so brokerage i appears at row i+1, matching the position-1 lookups
        // in GetData.
        List<String> brokerageStates = new ArrayList<String>();
        brokerageStates.add("Select brokerage");
        String stateName;
        for (Brokerage brokerage : brokerages) {
            // E.g. postId "ab-cd" and name "North" give "North(cd)"; a postId without '-' makes
            // index 1 throw.
            stateName = brokerage.getSiteName() + "(" + brokerage.getPostId().split("-")[1] + ")";
            brokerageStates.add(stateName);
        }

        // Row 0's dropdown view is a hidden zero-height TextView, so the prompt shows in the
        // closed spinner but cannot be picked from the list.
        ArrayAdapter<String> stateAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, brokerageStates) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view;
                if (position == 0) {
                    TextView textView = new TextView(getContext());
                    view = textView;
                    textView.setHeight(0);
                    textView.setVisibility(View.GONE);
                } else {
                    view = super.getDropDownView(position, null, parent);
                }
                parent.setVerticalScrollBarEnabled(false);
                return view;
            }
        };
        stateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spBrokerage.setAdapter(stateAdapter);


        // The listener only records the position; GetData reads it when the user registers.
        AdapterView.OnItemSelectedListener stateSelected = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mSelectedStatePosition = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        };
        // Re-applies an earlier choice when the list is rebuilt, before the listener is attached.
        if (mSelectedStatePosition != -1) {
            spBrokerage.setSelection(mSelectedStatePosition);
        }
        spBrokerage.setOnItemSelectedListener(stateSelected);
        spBrokerage.setVisibility(View.VISIBLE);

        // The adapter is set a second time after the selection and listener.
        spBrokerage.setAdapter(stateAdapter);


    }

    /**
     * Fills the paratransit spinner with only its prompt row, using the same hidden first-row
     * adapter as the brokerage list.
     */
    private void initParatransitList() {

        String brokageData = "Choose your area Transit";

        List<String> brokerageStates = new ArrayList<String>();
        brokerageStates.add(brokageData);

        // Row 0 is hidden in the dropdown, so with only the prompt row the list has nothing to
        // choose.
        ArrayAdapter<String> stateAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, brokerageStates) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view;
                if (position == 0) {
                    TextView textView = new TextView(getContext());
                    view = textView;
                    textView.setHeight(0);
                    textView.setVisibility(View.GONE);
                } else {
                    view = super.getDropDownView(position, null, parent);
                }
                parent.setVerticalScrollBarEnabled(false);
                return view;
            }
        };
        stateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spParatransit.setAdapter(stateAdapter);


        AdapterView.OnItemSelectedListener stateSelected = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mSelectedParatransitPosition = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        };
        if (mSelectedStatePosition != -1) {
            spParatransit.setSelection(mSelectedStatePosition);
        }
        spParatransit.setOnItemSelectedListener(stateSelected);
        spParatransit.setVisibility(View.VISIBLE);

        spParatransit.setAdapter(stateAdapter);


    }

    /**
     * Looks up a Medicaid client by MMIS number and DOB at the chosen brokerage. An OK reply
     * stores the client fields, brokerage ids and NEMT base url, sets the home screen type, saves
     * the form values and calls RegisterDeviceToAppServer.
     */
    private class GetData extends AsyncTask<String, String, String> {
        String nemtParam;
        String regionParam;

        protected void onPreExecute() {
            super.onPreExecute();

        }

        /**
         * Runs off the UI thread; it reads the selected brokerage through mSelectedStatePosition -
         * 1, since row 0 of the spinner is the prompt.
         */
        @Override
        protected String doInBackground(String... params) {
            nemtParam = params[0];
            regionParam = params[1];
            Brokerage brokerage = brokerages.get(mSelectedStatePosition - 1);
            String tenantId = brokerage.getSiteId();
            String siteUrl = brokerage.getSiteUrl();
            String nemtClientProfileFetchUrl = "";
            // The nemtLocalTest resource switches the request to a fixed local test host instead
            // of the brokerage's site url.
            if (getResources().getBoolean(R.bool.nemtLocalTest)) {
                nemtClientProfileFetchUrl = "http://192.168.34.70:3380/CallCenterSQRL/RydeLogApi.ashx/NEMT?cmd=getclientregioninfo&userid=api-user&tenantid=" + tenantId + "&nemtparam=" + nemtParam + AppUtils.nemtChar14 + regionParam;
            } else {
                // siteUrl is joined directly to "cmd=", so the stored url must already end where
                // query parameters begin.
                nemtClientProfileFetchUrl = siteUrl + "cmd=getclientregioninfo&userid=api-user&tenantid=" + tenantId + "&nemtparam=" + nemtParam + AppUtils.nemtChar14 + regionParam;
            }
            String response_string = "";
            try {
                // Any exception leaves the result empty, which onPostExecute ignores without a
                // message.
                Response response = AppUtils.post(nemtClientProfileFetchUrl, new FormBody.Builder().build());
                if (response != null) {
                    response_string = response.body().string();
                }
            } catch (Exception e) {
            }
            return response_string;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            String[] mainArr;
            // Reply parts are split by nemtChar15: status, then data or an error text.
            if (result != null && result.length() > 0) {
                mainArr = result.split(AppUtils.nemtChar15);
                // NOK with NO_DATA_FOUND shows a toast about the MMIS number or DOB; any other NOK
                // shows the server text.
                if (mainArr[0].equalsIgnoreCase("NOK")) {
                    if (mainArr[1].equalsIgnoreCase("NO_DATA_FOUND")) {
                        AppUtils.showToast("Invalid MMIS Number/DOB", mContext);
                    } else {
                        AppUtils.showAlertDialog(mContext, mainArr[1]);
                    }
                } else if (mainArr[0].equalsIgnoreCase("OK")) {// success
                    if (mainArr[1] != null && mainArr[1].length() > 0) {

                        // The backslash escapes the separator for the regex that split uses.
                        String[] clientArr = mainArr[1].split("\\" + AppUtils.nemtChar14);
                        // Client parts by position: 0 client id, 1 client name, 2 region id, 3
                        // Medicaid id, 4 DOB; extra parts are ignored.
                        for (int i = 0; i < clientArr.length; i++) {
                            if (i == 0) {
                                mPreferencesManager.setValue(AppUtils.NEMTCLIENTID, clientArr[i]);
                            } else if (i == 1) {
                                mPreferencesManager.setValue(AppUtils.NEMTCLIENTNAME, clientArr[i]);
                            } else if (i == 2) {
                                mPreferencesManager.setValue(AppUtils.NEMTREGIONID, clientArr[i]);
                            } else if (i == 3) {
                                mPreferencesManager.setValue(AppUtils.MEDICAID, clientArr[i]);
                            } else if (i == 4) {
                                mPreferencesManager.setValue(AppUtils.DOB, clientArr[i]);
                            }
                        }
                        // Brokerage ids are stored from the spinner choice, not from the reply, so
                        // the position must not change while the request runs.
                        mPreferencesManager.setValue(AppUtils.TENANTID, brokerages.get(mSelectedStatePosition - 1).getSiteId());
                        mPreferencesManager.setValue(AppUtils.NEMTPORTALID, brokerages.get(mSelectedStatePosition - 1).getPostId());
                        mPreferencesManager.setValue(AppUtils.NEMTURL, brokerages.get(mSelectedStatePosition - 1).getSiteUrl());
                        mPreferencesManager.setValue(AppUtils.BROKERAGE, mSelectedStatePosition);


                        // The NEMT base url for this process is rebuilt from the brokerage's
                        // trimmed postId.
                        ServerUrl.nemtBaseUrl = "https://" + brokerages.get(mSelectedStatePosition - 1).getPostId().trim() + ".example/";

                        if (result != null && result.length() > 0) {
                            // Home screen type: Medicaid box 1, paratransit primary 2, others
                            // primary 0; the first ticked box in that order wins.
                            if (mCheckBoxMedicaid.isChecked()) {
                                mPreferencesManager.setValue(AppUtils.HOMESCREENTYPE, 1);
                            } else if (mCheckBoxPratransitPt.isChecked()) {
                                mPreferencesManager.setValue(AppUtils.HOMESCREENTYPE, 2);
                            } else if (mCheckBoxOthersPt.isChecked()) {
                                mPreferencesManager.setValue(AppUtils.HOMESCREENTYPE, 0);
                            }
                            // From here the form is saved exactly as in the default route of
                            // onRegisterBtnClick before registering.
                            String UserName = userNameEt.getText().toString().trim() + "|" + userLastNameEt.getText().toString().trim();
                            String _userId = userIdEt.getText().toString().trim();
                            String consumerAppCode = mPreferencesManager.getStringValue(AppUtils.ConsumerAppCode, "");

                            if (_userId.length() > 0 && consumerAppCode != null && consumerAppCode.equalsIgnoreCase("MT")) {
                                if (_userId.contains("_")) {
                                    _userId = _userId.split("_")[0];
                                }
                                if (_userId.contains("-")) {
                                    String _user = _userId.split("-")[0];
                                }
                            }

                            mPreferencesManager.setValue(AppUtils.USERID, userIdEt.getText().toString().trim());
                            mPreferencesManager.setValue(AppUtils.USERNAME, UserName);
                            if (IsRydelogRegistrationEnabled != null && IsRydelogRegistrationEnabled.equalsIgnoreCase("Y")) {
                                mPreferencesManager.setValue(AppUtils.EMAILID, etRlEmailId.getText().toString().trim());
                            } else {
                                mPreferencesManager.setValue(AppUtils.EMAILID, userEmailEt.getText().toString().trim());
                            }
                            mPreferencesManager.setValue(AppUtils.user_device_id, AppUtils.getDeviceId(mContext));
                            mPreferencesManager.setValue(AppUtils.USERPASSWORD, et_password.getText().toString().trim());
                            RegisterDeviceToAppServer();
                        }
                    }
                }
            }
        }
    }

    /**
     * Checks the MT client id with the tenant service before registration. Success copies four
     * values from the reply into a100UPayload and sends it; every failure shows a toast and stops
     * the sign-up.
     */
    private class ValidateClient extends AsyncTask<String, String, String> {
        ProgressDialog progressDialog;
        String nemtParam;

        /**
         * The progress dialog is created on the UI thread before the request and dismissed in
         * onPostExecute.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(mContext, "", "");
        }

        /**
         * Runs off the UI thread; the base url comes from preferences and may hold a "{0}" slot
         * for the tenant name.
         */
        @Override
        protected String doInBackground(String... params) {
            nemtParam = params[0];
            String siteUrl = mPreferencesManager.getStringValue(AppUtils.CONSUMERRYDELOGBASEURL, "");
            String appID = "com.RenreLio.FeonixRide";
            String app_name = appID.split("\\.")[2];


            // The tenant name is the user's tenant, '_' and the fixed app segment, upper-cased,
            // e.g. tenant "north" gives "NORTH_" followed by that segment in upper case.
            if (IsRydelogRegistrationEnabled.equalsIgnoreCase("N") && mConsumerAppCode != null && mConsumerAppCode.equalsIgnoreCase("MT")) {
                app_name = theUserTenant + "_" + app_name;
                app_name = app_name.toUpperCase();
            }

            // A "{0}" slot in the base url is replaced by the tenant name; a url without it is
            // used as stored.
            if (siteUrl.contains("{0}")) {
                if (app_name.length() > 0) {
                    siteUrl = siteUrl.replace("{0}", app_name);
                }
            }
            // The tenant name is also sent as tenantid, so the host and the parameter always
            // agree.
            String nemtClientProfileFetchUrl = siteUrl + "/nemt?cmd=validateclient&userid=api-user&tenantid=" + app_name + "&nemtparam=" + nemtParam;
            mLogHelper.Msg("rest request", nemtClientProfileFetchUrl);
            RenreLioLogger.log(mContext, "rest request ", nemtClientProfileFetchUrl);
            String response_string = "";
            try {
                // This request uses AppUtils.rydeLogPost, while the other tasks use AppUtils.post.
                Response response = AppUtils.rydeLogPost(nemtClientProfileFetchUrl, new FormBody.Builder().build());
                if (response != null) {
                    response_string = response.body().string();
                }
                mLogHelper.Msg("rest response", response_string);
                RenreLioLogger.log(mContext, "rest response ", response_string);
                return response_string;
            } catch (Exception e) {
                e.printStackTrace();
            }

            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // Dismissal is wrapped in a try so a dialog whose window is already gone cannot
                // stop the reply handling.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {
                try {
                    e.printStackTrace();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
            String[] mainArr;
            try {
                String message = "";
                if (result != null && result.length() > 0) {
                    // The reply splits on '~': status, then data.
                    mainArr = result.split("~");
                    if (mainArr[0].equalsIgnoreCase("NOK")) {
                        // NO_DATA_FOUND and "false" both mean the client id is not valid and name
                        // the id in the toast; any other NOK gives the generic message.
                        if (mainArr[1].equalsIgnoreCase("NO_DATA_FOUND")) {
                            message = mClientId + " " + getString(R.string.txt_not_a_valid_clientId);
                        } else if (mainArr[1].equalsIgnoreCase("false")) {
                            message = mClientId + " " + getString(R.string.txt_not_a_valid_clientId);
                        } else {
                            message = getString(R.string.could_not_process_request);
                        }
                    } else if (mainArr[0].equalsIgnoreCase("OK")) { // success
                        if (mainArr.length > 1 && mainArr[1].length() > 0) {

                            String apiResultStr = mainArr[1];
                            // Data parts on '^': 0 client registration id, 2 client name, 3 expiry
                            // date, 4 region code.
                            String[] resultarr = apiResultStr.split("\\^");
                            String ClientRegId = resultarr[0];
                            String ClientName = resultarr[2];
                            String ExpDate = resultarr[3];
                            String RegionCode = resultarr[4];

                            // Only the first word of the region code is kept, e.g. "R12 North"
                            // becomes "R12".
                            if (RegionCode.length() > 0 && RegionCode.contains(" ")) {
                                String[] RegionCodeArr = RegionCode.split(" ");
                                RegionCode = RegionCodeArr[0];
                            }

                            // Payload positions rewritten: 11 gets the client id, 13 the expiry,
                            // 14 the region code and 15 the client name.
                            String[] splitArr = a100UPayload.split(char14);
                            splitArr[11] = ClientRegId;
                            splitArr[13] = ExpDate;
                            splitArr[14] = RegionCode;
                            splitArr[15] = ClientName;

                            // The fields are joined again with char14, with no separator before
                            // the first field.
                            a100UPayload = "";
                            for (String client : splitArr) {
                                a100UPayload = a100UPayload.length() <= 0 ? client : a100UPayload + char14 + client;
                            }
                            // Registration is sent only on this success path; every other path
                            // shows the toast below.
                            sendUserRegistration();
                            return;
                        } else {
                            message = getString(R.string.could_not_process_request);
                        }
                    } else {
                        message = getString(R.string.could_not_process_request);
                    }
                } else {
                    message = getString(R.string.could_not_process_request);
                }
                AppUtils.showToast(message, mContext);
            } catch (Exception e) {
                // A parsing exception, such as too few '^' parts, ends here without a toast or a
                // registration.
                e.printStackTrace();
            }
        }
    }

    /**
     * A new Connection_Universal is made for each send to the QTAP endpoint with the flag true;
     * the reply returns through onRequestSuccessful as the 100U command.
     */
    private void sendUserRegistration() {
        // Keeping the task in a field makes the latest registration request reachable from the
        // fragment.
        ws = new Connection_Universal(mContext, mContext, true, AppUtils.WebURI.wsURI_QTAP);
        AppUtils.executeAsyncTask(ws, new String[]{registeruserCmd, a100UPayload});
    }

    /**
     * Registers the client with the tenant service. An OK reply with a non-empty second '^' field
     * is the assigned user id, which fills and locks the user id field and marks it verified; NOK
     * shows the server text unless it is NO_DATA_FOUND or "false".
     */
    private class RegisterClinetData extends AsyncTask<String, String, String> {
        ProgressDialog progressDialog;
        String nemtParam;

        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(mContext, "", "");
        }

        @Override
        protected String doInBackground(String... params) {
            nemtParam = params[0];
            // The tenant name here is the fixed app segment only, without the user's tenant prefix
            // that ValidateClient adds.
            String siteUrl = mPreferencesManager.getStringValue(AppUtils.CONSUMERRYDELOGBASEURL, "");
            String appID = "com.RenreLio.FeonixRide";
            String app_name = appID.split("\\.")[2];
            if (siteUrl.contains("{0}")) {
                if (app_name.length() > 0) {
                    siteUrl = siteUrl.replace("{0}", app_name);
                }
            }
            // siteUrl is joined to "nemt?cmd=" with no '/' in between, unlike the ValidateClient
            // url.
            String nemtClientProfileFetchUrl = siteUrl + "nemt?cmd=clientregistration&userid=api-user&tenantid=" + app_name + "&nemtparam=" + nemtParam;
            mLogHelper.Msg("rest request", nemtClientProfileFetchUrl);
            RenreLioLogger.log(mContext, "rest request ", nemtClientProfileFetchUrl);
            String response_string = "";
            try {
                Response response = AppUtils.post(nemtClientProfileFetchUrl, new FormBody.Builder().build());
                if (response != null) {
                    response_string = response.body().string();
                }
                mLogHelper.Msg("rest response", response_string);
                RenreLioLogger.log(mContext, "rest response ", response_string);
                return response_string;
            } catch (Exception e) {
            }
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {
                try {
                    e.printStackTrace();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }

            String[] mainArr;
            try {
                String message = "";
                if (result != null && result.length() > 0) {
                    // This reply splits on '^', not '~' as in ValidateClient.
                    mainArr = result.split("\\^");
                    if (mainArr[0].equalsIgnoreCase("NOK")) {
                        if (mainArr[1].equalsIgnoreCase("NO_DATA_FOUND")) {
                            message = getString(R.string.could_not_process_request);
                        } else if (mainArr[1].equalsIgnoreCase("false")) {
                            message = getString(R.string.could_not_process_request);
                        } else {
                            message = mainArr[1];
                        }
                    } else if (mainArr[0].equalsIgnoreCase("OK")) { // success

                        // OK with "false" is treated as a failure and gets the generic message.
                        if (mainArr[1].equalsIgnoreCase("false")) {
                            message = getString(R.string.could_not_process_request);
                        } else if (mainArr[1].length() > 0) {

                            // The field is locked so the assigned id cannot be edited, and
                            // isCommunityVerified lets onRegisterBtnClick go past the user-id
                            // check.
                            userIdEt.setHint(getString(R.string.txt_user_id) + " assigned by CallCenter");
                            userIdEt.setTextColor(getResources().getColor(R.color.grey_font));
                            userIdEt.setEnabled(false);
                            userIdEt.setFocusable(false);
                            userIdEt.setText(mainArr[1]);
                            isCommunityVerified = true;
                            return;
                        } else {
                            message = getString(R.string.could_not_process_request);
                        }
                    } else {
                        // A status other than OK or NOK returns without a message.
                        return;
                    }
                    AppUtils.showToast(message, mContext);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Asks the tenant service whether the client already exists. An existing id fills and locks
     * the user id field; "false", an empty id or an empty reply leads to callRydeLogRegistration;
     * NOK shows the generic message.
     */
    private class GetClinetInfoData extends AsyncTask<String, String, String> {
        ProgressDialog progressDialog;
        String nemtParam;

        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(mContext, "", "");
        }

        @Override
        protected String doInBackground(String... params) {
            nemtParam = params[0];
            String siteUrl = mPreferencesManager.getStringValue(AppUtils.CONSUMERRYDELOGBASEURL, "");
            String appID = "com.RenreLio.FeonixRide";
            String app_name = appID.split("\\.")[2];
            if (siteUrl.contains("{0}")) {
                if (app_name.length() > 0) {
                    siteUrl = siteUrl.replace("{0}", app_name);
                }
            }
            // The '^'-separated client details from setHomeAddress go in nemtparam unencoded.
            String nemtClientProfileFetchUrl = siteUrl + "/nemt?cmd=clientcheckduplicate&userid=api-user&tenantid=" + app_name + "&nemtparam=" + nemtParam;
            mLogHelper.Msg("rest request", nemtClientProfileFetchUrl);
            RenreLioLogger.log(mContext, "rest request ", nemtClientProfileFetchUrl);
            String response_string = "";
            try {
                Response response = AppUtils.post(nemtClientProfileFetchUrl, new FormBody.Builder().build());
                if (response != null) {
                    response_string = response.body().string();
                }
                mLogHelper.Msg("rest response", response_string);
                RenreLioLogger.log(mContext, "rest response ", response_string);
                return response_string;
            } catch (Exception e) {
            }
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {
                try {
                    e.printStackTrace();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }

            String[] mainArr;
            try {
                String message = "";
                if (result != null && result.length() > 0) {
                    // Parts on '^': status, then an existing user id or "false".
                    mainArr = result.split("\\^");
                    // Every NOK gets the same generic message, whatever its detail.
                    if (mainArr[0].equalsIgnoreCase("NOK")) {
                        if (mainArr[1].equalsIgnoreCase("NO_DATA_FOUND")) {
                            message = getString(R.string.could_not_process_request);
                        } else if (mainArr[1].equalsIgnoreCase("false")) {
                            message = getString(R.string.could_not_process_request);
                        } else {
                            message = getString(R.string.could_not_process_request);
                        }
                        AppUtils.showToast(message, mContext);
                        return;
                    } else if (mainArr[0].equalsIgnoreCase("OK")) { // success

                        // "false" means no existing client, so a new client registration starts.
                        if (mainArr[1].equalsIgnoreCase("false")) {
                            callRydeLogRegistration();
                        } else if (mainArr[1].length() > 0) {

                            // An existing id is reused: the field is filled and locked, and the
                            // user id counts as verified.
                            userIdEt.setTextColor(getResources().getColor(R.color.grey_font));
                            userIdEt.setEnabled(false);
                            userIdEt.setFocusable(false);
                            userIdEt.setText(mainArr[1]);
                            isCommunityVerified = true;
                            return;
                        } else {
                            callRydeLogRegistration();
                        }
                    } else {
                        return;
                    }
                } else {
                    // An empty reply, including a failed request, also starts a new client
                    // registration.
                    callRydeLogRegistration();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The DOB picker needs both names first, because the chosen date immediately starts a home
     * address lookup using them.
     */
    @OnClick(R.id.et_DOB)
    public void onDOBClick() {
        if (userNameEt.getText().toString().length() == 0) {
            AppUtils.showToast(getString(R.string.please_enter_ur_first_name), mContext);
        } else if (userLastNameEt.getText().toString().length() == 0) {
            AppUtils.showToast(getString(R.string.please_enter_ur_last_name), mContext);
        } else {
            DOBPickerFragment planningScheFragment = new DOBPickerFragment();
            // An existing date is passed as "selecteddate" so the picker opens on it.
            if (etDob.getText() != null && etDob.getText().length() > 0) {
                Bundle args = new Bundle();
                args.putString("selecteddate", etDob.getText().toString());
                planningScheFragment.setArguments(args);
            }
            // The picker is shown through the host activity's fragment manager; the date comes
            // back through setDateControl.
            planningScheFragment.show(mLoginActivity.getSupportFragmentManager(), "datePicker");
        }

    }

    /**
     * Same picker from the surrounding input layout, but without the name checks.
     */
    @OnClick(R.id.tiDOB)
    public void onTiDOBClick() {

        DOBPickerFragment planningScheFragment = new DOBPickerFragment();
        if (etDob.getText() != null && etDob.getText().length() > 0) {
            Bundle args = new Bundle();
            args.putString("selecteddate", etDob.getText().toString());
            planningScheFragment.setArguments(args);
        }
        planningScheFragment.show(mLoginActivity.getSupportFragmentManager(), "datePicker");

    }

    /**
     * Receives the picked date, keeps it in a static AppUtils value so onResume can restore it,
     * and starts the home address lookup with first^last^DOB.
     */
    public void setDateControl(String date) { // callback from the date picker

        // The static copy survives a view re-creation while this fragment is replaced by the
        // address screen.
        AppUtils.mCpRegistrationDateOfBirth = date;
        etDob.setText(date);
        // Fetch the home address list

        String mNemtParam = userNameEt.getText().toString() + "^" + userLastNameEt.getText().toString() + "^" + etDob.getText().toString();
        // The names are sent untrimmed, so stray spaces go into the lookup.
        AppUtils.executeAsyncTask(new GetHomeAddressList(), new String[]{mNemtParam});

    }

    /**
     * Restores values that other screens left in static AppUtils fields while this one was hidden:
     * the DOB, the chosen home address, and an email check still pending.
     */
    @Override
    public void onResume() {
        super.onResume();
        // These static values are assumed non-null, since length() is called on them directly.
        if (AppUtils.mCpRegistrationDateOfBirth.length() > 0) {
            etDob.setText(AppUtils.mCpRegistrationDateOfBirth);
        }

        // A stored address reruns setHomeAddress, which fills the field and starts the duplicate
        // client check again.
        if (AppUtils.mHomeAddressDetails.length() > 0) {
            setHomeAddress(AppUtils.mHomeAddressDetails);
        }

        // The extended email is checked again only while it is unverified and non-empty.
        if (!isEmailVerified && IsRydelogRegistrationEnabled != null && IsRydelogRegistrationEnabled.equalsIgnoreCase("Y") && etRlEmailId.getText().toString().length() > 0) {
            getRlEmailIdStatus();
        }
    }

    //add address
    @OnClick(R.id.tiHomeAddress)
    public void onHomeAddressClick() {
        // The address screen needs names, DOB and a valid extended email first; it opens only with
        // the registration flag Y.
        if (userNameEt.getText().toString().length() == 0) {
            AppUtils.showToast(getString(R.string.please_enter_ur_first_name), mContext);
        } else if (userLastNameEt.getText().toString().length() == 0) {
            AppUtils.showToast(getString(R.string.please_enter_ur_last_name), mContext);
        } else if (etDob.getText().toString().length() == 0) {
            AppUtils.showToast(getString(R.string.please_select_dob), mContext);
        } else if (etRlEmailId.getText().toString().length() == 0 || !isValidEmail(etRlEmailId.getText().toString())) {
            AppUtils.showToast(getString(R.string.enter_email_id), mContext);
        } else {
            if (IsRydelogRegistrationEnabled != null && IsRydelogRegistrationEnabled.equalsIgnoreCase("Y")) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("createquonpayload", "database");
                ((BaseActivity) mContext).loadFragment(bundle, "invitefriends");
            }
        }
    }

    // add Address
    private void setHomeAddress(String address) {
        // Takes a char14 address record in the order 0 street, 1 city, 2 unit, 3 state, 4 postal,
        // 5 county, 6 country, 7 landmark, 8 lat, 9 lon, shows it in the home address field and
        // starts the duplicate client check. A record without a char14 does nothing.
        if (address.length() > 0 && address.contains(char14)) {
            String[] splitHomeAddressData = address.split(char14);

            String firstName = userNameEt.getText().toString();
            String lastName = userLastNameEt.getText().toString();
            String dob = etDob.getText().toString();

            // Ten fields are read, so a record with fewer parts throws before anything is shown.
            String homeAddress = splitHomeAddressData[0];
            String homeAddressCity = splitHomeAddressData[1];
            String homeAddressUnit = splitHomeAddressData[2];
            String homeAddressState = splitHomeAddressData[3];
            String homeAddressPostal = splitHomeAddressData[4];
            String homeAddressCounty = splitHomeAddressData[5];
            String homeAddressCountry = splitHomeAddressData[6];
            String homeAddressLandMark = splitHomeAddressData[7];
            mLatitude = splitHomeAddressData[8];
            mLongitude = splitHomeAddressData[9];

            // Empty unit and landmark become a single space, so the '^' request still has text in
            // those positions.
            homeAddressUnit = (homeAddressUnit.length() <= 0) ? " " : homeAddressUnit;
            homeAddressLandMark = (homeAddressLandMark.length() <= 0) ? " " : homeAddressLandMark;

            // Address1 becomes "street, city, unit" and Address2 "state, county, country"; the
            // second line reuses the homeAddressCity variable.
            homeAddress = homeAddress + ", " + homeAddressCity + ", " + homeAddressUnit;
            homeAddressCity = homeAddressState + ", " + homeAddressCounty + ", " + homeAddressCountry;

            String mLL = mLatitude + ", " + mLongitude;
            // The displayed text uses spaces, e.g. "1 Main St Springfield 4B " followed by the
            // state, county and country line.
            address = splitHomeAddressData[0] + " " + splitHomeAddressData[1] + " " + homeAddressUnit + " " + homeAddressCity;
            etHomeAddress.setText(address);

            String mCanGetClientInfoParam;

            // '^'-separated fields: first, last, DOB, Address1, Address2, "lat, lon", postal code,
            // landmark.
            mCanGetClientInfoParam = firstName + "^"
                    + lastName + "^"
                    + dob + "^"
                    + homeAddress + "^"
                    + homeAddressCity + "^"
                    + mLL + "^"
                    + homeAddressPostal + "^"
                    + homeAddressLandMark;

            // The check's reply decides between reusing an existing id and
            // callRydeLogRegistration.
            AppUtils.executeAsyncTask(new GetClinetInfoData(), new String[]{mCanGetClientInfoParam});
        }
    }

    /**
     * Fetches the client's known home addresses by first^last^DOB. None hides the address spinner,
     * one is applied directly, and several fill the spinner for the user to pick.
     */
    private class GetHomeAddressList extends AsyncTask<String, String, String> {
        ProgressDialog progressDialog;
        String nemtParam;

        protected void onPreExecute() {
            super.onPreExecute();
            // The progress dialog blocks input until onPostExecute dismisses it.
            progressDialog = ProgressDialog.show(mContext, "", "");
        }

        @Override
        protected String doInBackground(String... params) {
            // Runs off the UI thread; the tenant name is the fixed app segment, placed into "{0}"
            // when the base url has one.
            nemtParam = params[0];

            String siteUrl = mPreferencesManager.getStringValue(AppUtils.CONSUMERRYDELOGBASEURL, "");

            String appID = "com.RenreLio.FeonixRide";
            String app_name = appID.split("\\.")[2];

            if (siteUrl.contains("{0}")) {
                if (app_name.length() > 0) {
                    siteUrl = siteUrl.replace("{0}", app_name);
                }
            }

            // Like the client-registration url, "nemt?cmd=" is joined to siteUrl with no '/' in
            // between.
            String nemtClientProfileFetchUrl = siteUrl + "nemt?cmd=gethomeaddresslist&userid=api-user&tenantid=" + app_name + "&nemtparam=" + nemtParam;

            mLogHelper.Msg("rest request", nemtClientProfileFetchUrl);
            RenreLioLogger.log(mContext, "rest request ", nemtClientProfileFetchUrl);

            String response_string = "";
            try {
                Response response = AppUtils.post(nemtClientProfileFetchUrl, new FormBody.Builder().build());
                if (response != null) {
                    response_string = response.body().string();
                }
                mLogHelper.Msg("rest response", response_string);
                RenreLioLogger.log(mContext, "rest response ", response_string);
                return response_string;
            } catch (Exception e) {
            }
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {
                try {
                    e.printStackTrace();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }

            String[] mainArr;

            try {
                // Empty, rc_null and no-data replies hide the address spinner and reset it to the
                // prompt row only.
                if (result == null || result.length() <= 0 || result.equalsIgnoreCase(AppUtils.rc_null) || result.equalsIgnoreCase(getString(R.string.no_data_found))) {
                    rlSpinnerSelectAddress.setVisibility(View.GONE);
                    mHomeAddressArrayList = new ArrayList<>();
                    setHomeAddressData(mHomeAddressArrayList);
                } else {
                    // Records are char15-separated; each record is char14-separated.
                    mainArr = result.split(AppUtils.char15);

                    // A single address goes into the selection field and is applied at once,
                    // without showing the spinner.
                    if (mainArr.length > 0 && mainArr.length == 1) { // 1 address
                        rlSpinnerSelectAddress.setVisibility(View.GONE);
                        setHomeAddressData(mHomeAddressArrayList);
                        etSelectedAddress.setText(mainArr[0]);
                        if (mainArr[0].length() > 0) {
                            String[] splitHomeAddressData = mainArr[0].split(char14);
                            // Raw field 9 moves to position 4 and raw fields 4 to 8 shift to 5 to
                            // 9, giving the order setHomeAddress reads; e.g. raw
                            // a,b,c,d,e,f,g,h,i,j becomes a,b,c,d,j,e,f,g,h,i.
                            AppUtils.mHomeAddressDetails = splitHomeAddressData[0] + char14 +
                                    splitHomeAddressData[1] + char14 +
                                    splitHomeAddressData[2] + char14 +
                                    splitHomeAddressData[3] + char14 +
                                    splitHomeAddressData[9] + char14 +
                                    splitHomeAddressData[4] + char14 +
                                    splitHomeAddressData[5] + char14 +
                                    splitHomeAddressData[6] + char14 +
                                    splitHomeAddressData[7] + char14 +
                                    splitHomeAddressData[8];
                            if (AppUtils.mHomeAddressDetails.length() > 0) {
                                setHomeAddress(AppUtils.mHomeAddressDetails);
                            }
                        }
                    } else if (mainArr.length > 0 && mainArr.length > 1) { //multiple addresses
                        // Several addresses fill the spinner; the user's choice is applied through
                        // its listener.
                        mHomeAddressArrayList = new ArrayList<String>();
                        mHomeAddressArrayList.addAll(Arrays.asList(mainArr));
                        setHomeAddressData(mHomeAddressArrayList);
                        rlSpinnerSelectAddress.setVisibility(View.VISIBLE);
                    } else {
                        rlSpinnerSelectAddress.setVisibility(View.GONE);
                        mHomeAddressArrayList = new ArrayList<>();
                        setHomeAddressData(mHomeAddressArrayList);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fills the address spinner from raw records, labelled with fields 0, 1, 3, 4 and 5 after a
     * prompt row, and applies a chosen record through setHomeAddress. Any exception is swallowed,
     * leaving the spinner as it was.
     */
    private void setHomeAddressData(ArrayList<String> mHomeAddressArrayList) {
        try {
            // The outer field is replaced first because the listener reads the list through
            // RegisterUserFragment.this.
            this.mHomeAddressArrayList = mHomeAddressArrayList;

            if (mHomeAddressArrayList != null && mHomeAddressArrayList.size() > 0) {
                List<String> mAddressStringArrayList = new ArrayList<String>();
                // The prompt is row 0, so record i sits at row i+1.
                mAddressStringArrayList.add(mContext.getString(R.string.txt_select));

                for (String mAddressString : this.mHomeAddressArrayList) {
                    String[] splitAddress = mAddressString.split(char14);
                    // Each record needs at least six fields for its label, or the whole fill stops
                    // in the catch below.
                    String address = splitAddress[0] + " " + splitAddress[1] + " " + splitAddress[3] + " " + splitAddress[4] + " " + splitAddress[5];
                    mAddressStringArrayList.add(address);
                }

                // Row 0 is hidden in the dropdown, as in the other spinners.
                ArrayAdapter<String> stateAdapter = new ArrayAdapter<String>(mContext, R.layout.custom_spinner_item_registration, mAddressStringArrayList) {
                    @Override
                    public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
                        View view;
                        if (position == 0) {
                            TextView textView = new TextView(getContext());
                            view = textView;
                            textView.setHeight(0);
                            textView.setVisibility(View.GONE);
                        } else {
                            view = super.getDropDownView(position, null, parent);
                        }
                        parent.setVerticalScrollBarEnabled(false);
                        return view;
                    }
                };
                stateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spSelectedAddress.setAdapter(stateAdapter);
                AdapterView.OnItemSelectedListener stateSelected = new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // Selecting a row reorders the record the same way as the single-address
                        // path and applies it.
                        mHomeAddressSelectedPosition = position;
                        if (mHomeAddressSelectedPosition > 0) {
                            // position - 1 skips the prompt row.
                            String _mHomeAddress = RegisterUserFragment.this.mHomeAddressArrayList.get(mHomeAddressSelectedPosition - 1);
                            if (_mHomeAddress != null && _mHomeAddress.length() > 0 && _mHomeAddress.contains(char14)) {
                                String[] splitAddress = _mHomeAddress.split(char14);
                                etSelectedAddress.setText(splitAddress[0] + " " + splitAddress[1] + " " + splitAddress[3] + " " + splitAddress[4] + " " + splitAddress[5]);
                                // Raw field 9 moves to position 4 and fields 4 to 8 shift up one,
                                // the order setHomeAddress expects.
                                AppUtils.mHomeAddressDetails = splitAddress[0] + char14 +
                                        splitAddress[1] + char14 +
                                        splitAddress[2] + char14 +
                                        splitAddress[3] + char14 +
                                        splitAddress[9] + char14 +
                                        splitAddress[4] + char14 +
                                        splitAddress[5] + char14 +
                                        splitAddress[6] + char14 +
                                        splitAddress[7] + char14 +
                                        splitAddress[8];

                                if (AppUtils.mHomeAddressDetails.length() > 0) {
                                    setHomeAddress(AppUtils.mHomeAddressDetails);
                                }
                            }
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                };
                // A previously chosen row is re-applied before the listener is attached, so the
                // address survives a refill of the list.
                if (mHomeAddressSelectedPosition > 0) {
                    spSelectedAddress.setSelection(mHomeAddressSelectedPosition);
                    String _mHomeAddress = this.mHomeAddressArrayList.get(mHomeAddressSelectedPosition - 1);
                    if (_mHomeAddress != null && _mHomeAddress.length() > 0 && _mHomeAddress.contains(char14)) {
                        String[] splitAddress = _mHomeAddress.split(char14);
                        etSelectedAddress.setText(splitAddress[0] + " " + splitAddress[1] + " " + splitAddress[3] + " " + splitAddress[4] + " " + splitAddress[5]);
                        AppUtils.mHomeAddressDetails = splitAddress[0] + char14 +
                                splitAddress[1] + char14 +
                                splitAddress[2] + char14 +
                                splitAddress[3] + char14 +
                                splitAddress[9] + char14 +
                                splitAddress[4] + char14 +
                                splitAddress[5] + char14 +
                                splitAddress[6] + char14 +
                                splitAddress[7] + char14 +
                                splitAddress[8];

                        if (AppUtils.mHomeAddressDetails.length() > 0) {
                            setHomeAddress(AppUtils.mHomeAddressDetails);
                        }
                    }
                }

                // The listener is attached after setSelection, so a restored selection does not
                // apply the record a second time.
                spSelectedAddress.setOnItemSelectedListener(stateSelected);
            } else { // no address
                // With no records only the prompt row is offered, so nothing can be picked.
                List<String> mAddressStringArrayList = new ArrayList<String>();
                mAddressStringArrayList.add(mContext.getString(R.string.txt_select));
                ArrayAdapter<String> stateAdapter = new ArrayAdapter<String>(mContext, R.layout.custom_spinner_item_registration, mAddressStringArrayList);
                stateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spSelectedAddress.setAdapter(stateAdapter);
            }

            // The spinner is always made visible here, even when GetHomeAddressList has just
            // hidden its container.
            spSelectedAddress.setVisibility(View.VISIBLE);

        } catch (Exception e) {
        }
    }

    // Pronouns
    private void setPronounsData() {
        // Builds the pronoun spinner from a '/'-separated preference, e.g. "she/he/they" gives the
        // prompt plus three choices. Exceptions are swallowed.
        try {
            // The stored choice is cleared first, so only a pick made in this view reaches the
            // payload.
            mPreferencesManager.setValue(AppUtils.SetSelectedPronouns, "");
            String pronounsData = mPreferencesManager.getStringValue(AppUtils.PronounsData, "");
            if (pronounsData != null && pronounsData.length() > 0) {

                // Choices split on '/' with no trimming, so spaces around the slashes stay in each
                // entry.
                String[] splitPronouns = pronounsData.split("/");
                mPronounsArrayList = new ArrayList<String>();
                mPronounsArrayList.add(mContext.getString(R.string.txt_Preferred_Pronouns));
                for (String mPronouns : splitPronouns) {
                    mPronounsArrayList.add(mPronouns);
                }

                ArrayAdapter<String> stateAdapter = new ArrayAdapter<String>(mContext, R.layout.custom_spinner_item_registration, mPronounsArrayList) {
                    @Override
                    public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
                        View view;
                        if (position == 0) {
                            TextView textView = new TextView(getContext());
                            view = textView;
                            textView.setHeight(0);
                            textView.setVisibility(View.GONE);
                        } else {
                            view = super.getDropDownView(position, null, parent);
                        }
                        parent.setVerticalScrollBarEnabled(false);
                        return view;
                    }
                };
                stateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spSelectedPronouns.setAdapter(stateAdapter);
                AdapterView.OnItemSelectedListener stateSelected = new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        mPronounsSelectedPosition = position;
                        if (mPronounsSelectedPosition > 0) {
                            // Position indexes the list directly because the prompt is element 0
                            // of mPronounsArrayList.
                            String _mPronouns = mPronounsArrayList.get(mPronounsSelectedPosition);
                            tvPronouns.setText(_mPronouns);
                            mPreferencesManager.setValue(AppUtils.SetSelectedPronouns, _mPronouns);
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                };
                // A restored position, including 0, writes that entry into the label and the
                // stored choice; 0 stores the prompt text itself.
                if (mPronounsSelectedPosition != -1) {
                    spSelectedPronouns.setSelection(mPronounsSelectedPosition);
                    String _mPronouns = mPronounsArrayList.get(mPronounsSelectedPosition);
                    tvPronouns.setText(_mPronouns);
                    mPreferencesManager.setValue(AppUtils.SetSelectedPronouns, _mPronouns);
                }

                spSelectedPronouns.setOnItemSelectedListener(stateSelected);
            } else {
                // With no pronoun data only the prompt row is offered.
                List<String> mAddressStringArrayList = new ArrayList<String>();
                mAddressStringArrayList.add(mContext.getString(R.string.txt_Preferred_Pronouns));
                ArrayAdapter<String> stateAdapter = new ArrayAdapter<String>(mContext, R.layout.custom_spinner_item_registration, mAddressStringArrayList);
                stateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spSelectedPronouns.setAdapter(stateAdapter);
            }
            spSelectedPronouns.setVisibility(View.VISIBLE);

        } catch (Exception e) {
        }
    }

    /**
     * Registers a new client with the tenant service from the stored home address and the form. It
     * needs AppUtils.mHomeAddressDetails to hold a char14 record; otherwise nothing is sent.
     */
    private void callRydeLogRegistration() {
        String mAddressDetails = "";
        // Uses the static address set by setHomeAddressData or GetHomeAddressList, not the home
        // address text field.
        if (AppUtils.mHomeAddressDetails.length() > 0) {
            mAddressDetails = AppUtils.mHomeAddressDetails;
        }

        // The record is read in the same ten-field order as setHomeAddress.
        if (mAddressDetails.length() > 0 && mAddressDetails.contains(char14)) {
            String[] splitHomeAddressData = mAddressDetails.split(char14);

            String firstName = userNameEt.getText().toString();
            String lastName = userLastNameEt.getText().toString();
            String dob = etDob.getText().toString();

            String homeAddress = splitHomeAddressData[0];
            String homeAddressCity = splitHomeAddressData[1];
            String homeAddressUnit = splitHomeAddressData[2];
            String homeAddressState = splitHomeAddressData[3];
            String homeAddressPostal = splitHomeAddressData[4];
            String homeAddressCounty = splitHomeAddressData[5];
            String homeAddressCountry = splitHomeAddressData[6];
            String homeAddressLandMark = splitHomeAddressData[7];
            mLatitude = splitHomeAddressData[8];
            mLongitude = splitHomeAddressData[9];

            // Empty unit and landmark become a space, matching setHomeAddress.
            homeAddressUnit = (homeAddressUnit.length() <= 0) ? " " : homeAddressUnit;
            homeAddressLandMark = (homeAddressLandMark.length() <= 0) ? " " : homeAddressLandMark;

            homeAddress = homeAddress + ", " + homeAddressCity + ", " + homeAddressUnit;
            homeAddressCity = homeAddressState + ", " + homeAddressCounty + ", " + homeAddressCountry;

            String mLL = mLatitude + ", " + mLongitude;

            // FName^LName^DOB^Address1^Address2^Latlon^ZipCode^Landmark^MobilePhone^
            // EmailID^WheelChairRequired^EligibilityCode^EligibilityName^EffectiveDate^EndDate^EligibilityStatus

            String userNumber = mPreferencesManager.getStringValue(AppUtils.USERPHONE, "");

            // The extended email field is used because this route only runs with the registration
            // flag Y.
            String emailId = etRlEmailId.getText().toString();

            // "4," is sent when the wheelchair box is ticked; otherwise the literal default is
            // sent.
            String isWheelChareReq = "...";

            // The box is visible only when the second flag is Y, but its state is read either way.
            if (cbIsWheelChareRequire.isChecked()) {
                isWheelChareReq = "4,";
            }


            String mImmFName = firstName;
            String mImmLName = lastName;
            String mImmDOB = dob;
            String mImmAddress1 = homeAddress;
            String mImmAddress2 = homeAddressCity;
            String mImmLatlon = mLL;
            String mImmZipCode = homeAddressPostal;
            String mImmLandmark = homeAddressLandMark;
            // With no stored phone, a fixed ten-digit number is sent in its place.
            String mImMobilePhone = (userNumber.length() <= 0) ? "1231231234" : userNumber;
            String mImmEmailID = emailId;
            String mImmWheelChairRequired = isWheelChareReq;
            String mImmEligibilityCode = mPreferencesManager.getStringValue(AppUtils.EligCode, "");
            String mImmEligibilityName = mPreferencesManager.getStringValue(AppUtils.EligName, "");
            // The effective date is today's date in MMDDYYYY form from AppUtils; the other
            // eligibility values come from preferences.
            String mImmEffectiveDate = AppUtils.getCurrentDateMMDDYYYY();
            String mImmEndDate = mPreferencesManager.getStringValue(AppUtils.EligEndDate, "");
            String mImmEligibilityStatus = mPreferencesManager.getStringValue(AppUtils.EligStatus, "");

            // Sixteen '^'-separated fields in the order of the comment above; RegisterClinetData
            // assigns the user id from the reply.
            AppUtils.executeAsyncTask(new RegisterClinetData(), new String[]{mImmFName+"^" + mImmLName+"^" + mImmDOB+"^" + mImmAddress1+"^" + mImmAddress2+"^" + mImmLatlon+"^" + mImmZipCode+"^" + mImmLandmark+"^" + mImMobilePhone+"^" + mImmEmailID+"^" + mImmWheelChairRequired+"^" + mImmEligibilityCode+"^" + mImmEligibilityName+"^" + mImmEffectiveDate+"^" + mImmEndDate+"^" + mImmEligibilityStatus});
        }
    }
}
