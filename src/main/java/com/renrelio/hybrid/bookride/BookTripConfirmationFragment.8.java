package com.renrelio.hybrid.bookride;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import com.renrelio.hybrid.Api.WebApiLookup;
import com.renrelio.hybrid.BaseFragment;
import com.renrelio.hybrid.HomeScreen;
import com.renrelio.hybrid.R;
import com.renrelio.hybrid.bookride.objects.LyftRide;
import com.renrelio.hybrid.bookride.objects.PublicSearchItem;
import com.renrelio.hybrid.sqlite.DataSource;
import com.renrelio.hybrid.utils.AppUtils;
import com.renrelio.hybrid.utils.LogHelper;
import com.renrelio.hybrid.utils.PreferencesManager;
import com.uber.sdk.android.core.UberSdk;
import com.uber.sdk.android.core.auth.AccessTokenManager;
import com.uber.sdk.android.core.auth.LoginManager;
import com.uber.sdk.core.auth.Scope;
import com.uber.sdk.core.client.SessionConfiguration;
import java.util.Arrays;
import java.util.List;
import org.osmdroid.views.MapView;

public class BookTripConfirmationFragment extends BaseFragment {

    public static int REQUEST_CODE = 301;

    @BindView(R.id.rlDriverNotes)
    RelativeLayout rlDriverNotes;
    @BindView(R.id.rlFare)
    RelativeLayout rlFare;
    @BindView(R.id.rlSupplier)
    RelativeLayout rlSupplier;
    @BindView(R.id.cbBookAsCareGiver)
    CheckBox cbBookAsCareGiver;
    @BindView(R.id.rlHomeCommunity)
    RelativeLayout rlHomeCommunity;
    @BindView(R.id.tvHomeCommunity)
    TextView tvHomeCommunity;

    //Fields required to build the Map View
    MapView mOsmMapView;

    /**
     * Links and clickableSpans are parallel arrays, so clickableSpans needs at least links.length
     * entries. Each span covers only the first occurrence of its link, and every link must appear
     * in the text, since indexOf gives -1 otherwise and setSpan rejects that range.
     */
    public void makeLinks(TextView textView, String[] links, ClickableSpan[] clickableSpans) {
        SpannableString spannableString = new SpannableString(textView.getText());
        for (int i = 0; i < links.length; i++) {
            ClickableSpan clickableSpan = clickableSpans[i];
            String link = links[i];

            int startIndexOfLink = textView.getText().toString().indexOf(link);
            spannableString.setSpan(clickableSpan, startIndexOfLink, startIndexOfLink + link.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setHighlightColor(Color.TRANSPARENT); // prevent TextView change background when highlight
        // Without LinkMovementMethod the ClickableSpans never receive taps.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        // BufferType.SPANNABLE keeps the spans attached to the displayed text.
        textView.setText(spannableString, TextView.BufferType.SPANNABLE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView has returned the view, so getView() is set here.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        View view1 = getView();
        imm.hideSoftInputFromWindow(view1.getWindowToken(), 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only results for REQUEST_CODE that are neither OK nor cancelled get here, and the intent
        // is expected to carry an Exception under the drop-in error key.
        if (requestCode == REQUEST_CODE && resultCode != Activity.RESULT_OK && resultCode != Activity.RESULT_CANCELED) {
            Exception error = (Exception) data.getSerializableExtra("com.braintreepayments.api.dropin.EXTRA_ERROR");
            showDialog(mContext, error.getMessage());
        }

        // request code the Uber login manager was created with
        if (requestCode == 1113) {
            // Hands the result to the login manager so it can finish the login; 1113 must match
            // the request code passed to LoginManager in onCreateView.
            loginManager.onActivityResult(mContext, requestCode, resultCode, data);
        }
    }


    @OnClick(R.id.btnClose)
    public void onCloseBtnClick() {
        AppUtils.hideActivityKeyboard(mContext);
        // Removal waits 200 ms after the keyboard hide call. Interval equals duration, so only
        // onFinish matters and onTick stays empty.
        new CountDownTimer(200, 200) {
            @Override
            public void onTick(long l) {

            }

            @Override
            public void onFinish() {
                HomeScreen.sHomeScreen.removeCurrentFragment();
            }
        }.start();
    }

    private FragmentActivity mContext;
    private PreferencesManager mPreferencesManager;
    private DataSource mDataSource;
    private WebApiLookup mWebApiLookup;
    private LogHelper mLogHelper;
    private PublicSearchItem mPublicSearchItem;
    private LyftRide mLyftRide;
    String joinPoolHeader;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_trip_confirmation, container, false);
        mContext = getActivity();
        ButterKnife.bind(this, view);
        mPreferencesManager = PreferencesManager.getInstance(mContext);
        mDataSource = DataSource.getInstance(mContext);
        mWebApiLookup = WebApiLookup.getInstance();
        // WebApiLookup is a shared instance, so this replaces whatever callback was set before.
        mWebApiLookup.setWebApiCallback(BookTripConfirmationFragment.this);
        mLogHelper = LogHelper.getInstance(mContext);

        setRequireActionBar(false);

        // With arguments, "searchItem" must be present, and "lyftride" is read only for Lyft
        // rides. Without arguments, the item comes from the static AppUtils.aPublicSearchItem.
        if (getArguments() != null) {
            mPublicSearchItem = (PublicSearchItem) this.getArguments().getSerializable("searchItem");
            if (mPublicSearchItem.isLyftRide()) {
                mLyftRide = (LyftRide) this.getArguments().getSerializable("lyftride");
            }
        } else {
            mPublicSearchItem = AppUtils.aPublicSearchItem;
        }
        joinPoolHeader = mPreferencesManager.getStringValue(AppUtils.USERPHONE, "...");

        mOsmMapView = (MapView) view.findViewById(R.id.osmMap);
        intiview(view);
        setUserAndCommunityImage();
        initOsmMapView();

        // split takes a regex, so the dot is escaped. "com.Examplesoft.Partnerride" gives ["com",
        // "Examplesoft", "Partnerride"], and parts[2] is "Partnerride".
        String[] parts = "com.Examplesoft.Partnerride".split("\\.");
        aAffiliation = parts[2];
        if (aAffiliation.equalsIgnoreCase("Marketplace")) {
            aAffiliation = "Examplesoft";
        }

        // Lyft rides always show driver notes. joinpool and createquon trips also hide fare,
        // supplier and the caregiver box, and client type PT1 hides only driver notes.
        if (!mPublicSearchItem.isLyftRide()) {
            if (AppUtils.isPublicTripOrPrivate != null && (AppUtils.isPublicTripOrPrivate.equalsIgnoreCase("joinpool")
                    || AppUtils.isPublicTripOrPrivate.equalsIgnoreCase("createquon"))) {
                rlDriverNotes.setVisibility(View.GONE);
                rlFare.setVisibility(View.GONE);
                rlSupplier.setVisibility(View.GONE);
                cbBookAsCareGiver.setVisibility(View.GONE);
            } else if (mPreferencesManager.getStringValue(AppUtils.ClientType, "").equalsIgnoreCase("PT1")) {
                rlDriverNotes.setVisibility(View.GONE);
            } else {
                rlDriverNotes.setVisibility(View.VISIBLE);
            }
        } else {
            rlDriverNotes.setVisibility(View.VISIBLE);
        }

        // The row is hidden either way; only the true branch loads the saved community name into
        // AppUtils.COMMUNITYNAME and the label.
        boolean isshowcommunityselction = mContext.getResources().getBoolean(R.bool.isShowCommunitySelection);
        if (isshowcommunityselction) {
            rlHomeCommunity.setVisibility(View.GONE);
            AppUtils.COMMUNITYNAME = mPreferencesManager.getStringValue(AppUtils.COMMUNITYNAMEKEY, "");
            tvHomeCommunity.setText(AppUtils.COMMUNITYNAME);
        } else {
            rlHomeCommunity.setVisibility(View.GONE);
            tvHomeCommunity.setText("");
        }

        aUserId = mPreferencesManager.getStringValue(AppUtils.USERID, "");
        String clientId = AppUtils.Uber_Client_Id_Renrelio;
        String appRedirectRenrelio = AppUtils.Uber_Redirect_Uri_Renrelio;
        String appRedirectFeonix = AppUtils.Uber_Redirect_Uri_Feonix;
        // isDeveloperMode picks the sandbox environment and production otherwise. Client id,
        // redirect URI and scopes are the same in both.
        if (!getResources().getBoolean(R.bool.isDeveloperMode)) {
            configuration = new SessionConfiguration.Builder()
                    .setClientId(clientId)
                    .setRedirectUri(appRedirectFeonix)
                    .setEnvironment(SessionConfiguration.Environment.PRODUCTION) // For live applications
                    .setScopes(Arrays.asList(Scope.REQUEST, Scope.REQUEST_RECEIPT))
                    .build();
        } else {
            configuration = new SessionConfiguration.Builder()
                    .setClientId(clientId)
                    .setRedirectUri(appRedirectFeonix)
                    .setEnvironment(SessionConfiguration.Environment.SANDBOX)
                    .setScopes(Arrays.asList(Scope.REQUEST, Scope.REQUEST_RECEIPT))
                    .build();
        }
        // The SDK is initialised with this configuration before the LoginManager that uses it is
        // built.
        UberSdk.initialize(configuration);
        accessTokenStorage = new AccessTokenManager(mContext);
        loginManager = new LoginManager(accessTokenStorage, new SampleLoginCallback(), configuration, 1113);

        return view;
    }

    private AccessTokenManager accessTokenStorage;
    private LoginManager loginManager;
    private SessionConfiguration configuration;
    private String aAffiliation;
    private String aUserId;


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

}
