/*
 * Base screen for the app's activities: it builds the shared toolbar, navigation drawer,
 * joined-community panel and profile header, and routes drawer, home-button and back-key actions
 * to the HomeScreen singleton's fragment and web-view methods. Fragment back-stack changes drive
 * the toolbar state: the up arrow or drawer icon, the home button and whether the action bar
 * shows, with LoginActivity and user type 1 handled apart. The profile picture goes through a
 * chain: permission checks, then a camera or gallery pick, then the cropper, then a Base64 copy in
 * preferences that initView reads on the next start. The class also sets the locale before the
 * base context attaches and owns a shared location client and settings request.
 */
package com.renrelio.hybrid;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.renrelio.hybrid.bustracking.ui.map.MapActivity;
import com.renrelio.hybrid.bustracking.ui.routes_toggle.RoutesToggleActivity;
import com.renrelio.hybrid.community.modal.CommunityItem;
import com.renrelio.hybrid.gcm.RegistrationIntentService;
import com.renrelio.hybrid.marshmallowPermission.ManagePermissionActivity;
import com.renrelio.hybrid.marshmallowPermission.PermissionResult;
import com.renrelio.hybrid.registration.LoginActivity;
import com.renrelio.hybrid.sqlite.DataSource;
import com.renrelio.hybrid.utils.AppUtils;
import com.renrelio.hybrid.utils.ClickGuard;
import com.renrelio.hybrid.utils.ImageHelper;
import com.renrelio.hybrid.utils.PreferencesManager;
import com.renrelio.hybrid.utils.RenreLioLogger;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Implements the fragment, JavaScript, drawer and Play-services location callbacks in one place,
 * so each subclass gets the same drawer, toolbar and location wiring from onCreate.
 */
public class BaseActivity extends ManagePermissionActivity implements View.OnClickListener, FragmentCallback, JavaScriptCallback, NavigationView.OnNavigationItemSelectedListener, GoogleApiClient.OnConnectionFailedListener, GoogleApiClient.ConnectionCallbacks, ResultCallback<LocationSettingsResult> {

    /**
     * View-name keys passed as the viewName argument of loadFragment; the calls in this class use
     * HOMESCREEN, FUTURETRIPS, PAYMENTS, TRANSACTIONS, PASTTRIPS, MOBILITYPROFILE, BUSPASSES,
     * JOINEDCOMMUNITY, COMMUNITY, NEMTREGISTRATION, TRACKER, ANNOUNCEMENTS, PT1SADDRESSFRAGMENT
     * and REQUESTMORECOMMUNITY.
     */
    public static final String LOGIN = "loginscreen";
    public static final String REGISTERUSER = "registeruser";
    public static final String REGISTERRYDELOGCLIENT = "registerrydelogclient";
    public static final String DESTINATION = "destination";
    public static final String RIDEFEEDBACK = "ridefeedback";
    public static final String HOMESCREEN = "homescreen";
    public static final String INVITEFRIENDS = "invitefriends";
    public static final String SELECTMOBILITY = "selectmobility";
    public static final String SELECTCOUNTRY = "selectcountry";
    public static final String TRANSACTIONS = "transactions";
    public static final String SETTINGS = "settings";
    public static final String PURCHASEDCARDS = "purchasedcards";
    public static final String FUTURETRIPS = "futuretrips";
    public static final String FUTURETRIPDETAIL = "futuretripdetail";
    public static final String FUTUREMULTIMODALTRIPDETAIL = "futuremultimodaltripdetail";
    public static final String SETLOCATION = "setlocation";
    public static final String SETTIMEDATE = "settimedate";
    public static final String SETRETURNTRIPTIME = "setreturntriptime";
    public static final String TRIPPURPOSE = "trippurpose";
    public static final String FUNDINGSOURCE = "fundingsource";
    public static final String UPDATERECIPIENT = "updaterecipient";
    public static final String PASTTRIPS = "pasttrips";
    public static final String PASTTRIPDETAIL = "pasttripdetail";
    public static final String MOBILITYPROFILE = "mobilityprofile";
    public static final String PAYTM = "paytm";
    public static final String ANNOUNCEMENTS = "announcements";
    public static final String COMMUNITYSERVICES = "communityservices";

    public static final String SMSVERIFICATION = "smsverification";
    public static final String SMSVERIFICATIONFAILED = "smsverificationfailed";

    public static final String ENTEROTP = "enterotp";
    public static final String RESETPASSWORD = "resetpassword";
    public static final String QBEATS = "qbeats";
    public static final String JOINEDCOMMUNITY = "joinedcommunity";
    public static final String COMMUNITY = "community";
    public static final String REQUESTMORECOMMUNITY = "requestmorecommunity";
    public static final String REQUESTJOINCOMMUNITY = "requestjoincomm";
    public static final String COMMUNITYROUTELIST = "communityroutelist";
    public static final String TRACKER = "tracker";
    public static final String DRIVERTRACKING = "drivertracking";
    public static final String PUBLICDRIVERTRACKING = "publicdrivertracking";
    public static final String BOOKTRIPCONFIRMATION = "booktripconfirmation";
    public static final String BOOKPT1TRIPCONFIRMATION = "bookpt1tripconfirmation";
    public static final String UPDATEPASSWORD = "updatepassword";
    public static final String VERIFICATIONFAILED = "verificationfailed";
    public static final String BUSTRACKERSCREEN = "bustrackerscreen";
    public static final String COMMUNITYMAPTRACKER = "communitymaptraker";
    public static final String UPDATEPHONENUMBERFRAGMENT = "updatephonefragment";
    public static final String UPDATEPHONEOTP = "UpdatePhoneSmsOTPSFragment";
    public static final String AUTORIDEINFO = "autorideinfo";
    public static final String AUTORIDEREQUEST = "AutoRideRequest";
    public static final String PRIVACYPOLICY = "privacypolicy";

    public static final String PRIVATEMULTIMODALSEARCHITEM = "privatemultimodalsearchitem";
    public static final String BUSPASSES = "buspasses";
    public static final String BUSPASSESDETAILS = "buspassesdetails";
    public static final String MULTIMODALSEARCHITEM = "multimodalsearchitem";
    public static final String QRCODE = "qrcode";

    public static final String SCANQRCODE = "scanqrcode";
    public static final String SEARCHRESULT = "searchresult";
    public static final String PAYMENTS = "payments";
    public static final String EDIT_QBEAT = "edit_qbeat";
    public static final String NEMTREGISTRATION = "nemtregistration";

    public static final String NEMTHOME = "nemthome";
    public static final String PT1SADDRESSFRAGMENT = "pt1saddressfragment";

    private final int REQUEST_HEARTBEATCAMERA = 104;
    /**
     * Request codes for startActivityForResult; onActivityResult matches a camera capture to
     * REQUEST_CAMERA (101) and a gallery pick to SELECT_FILE (102).
     */
    private final int REQUEST_CAMERA = 101;
    private final int SELECT_FILE = 102;

    public static final String HEARTBEAT_RECIPIENT = "heartbeatrecipients";

    public static final String HEARTLINES = "heartlines";

    public static final String HEARTLINE_MAP = "heartline_map";
    public static final String LYFTRIDE = "lyftride";
    public static final String UPDATEQUONREQUESTFROMWEB = "updatequonrequest";

    public static final String  COMMUNITYQCARDS = "communityqcards";
    public static final String PAYVIAPAYMENTSATBOOK = "payviapaymentsatbook";

    public static final String PAYVIAPAYMENTS = "payviapayments";

    /**
     * Marker for "no value"; medicaid falls back to it when the preference is absent, and the code
     * treats medicaid as set only when it differs from this marker, ignoring case.
     */
    public String rc_null = AppUtils.rc_null;

    /**
     * True between onResume and onPause of whichever BaseActivity ran last; it is static, so every
     * subclass shares one flag.
     */
    public static boolean isVisible;
    /**
     * Static, so the client built by the most recently created BaseActivity replaces any earlier
     * one; onResume connects whatever client is stored here.
     */
    public static GoogleApiClient mGoogleApiClient;
    /**
     * Static reference to the drawer's navigation view, shared by all instances and reassigned in
     * each initView.
     */
    public static NavigationView mNavigationView;
    public FrameLayout mFramelayout;
    public NotificationHolder mNotificationHolder;
    protected LocationRequest locationRequest;
    protected LocationSettingsRequest locationSettingsRequest;
    public Menu nav_Menu;
    public DataSource mDataSource;
    public PreferencesManager mPreferencesManager;
    public LinearLayout left_drawer;
    public LinearLayout llCommunityPanel;
    public TextView tvHeaderCommunity;
    public DrawerLayout mDrawerLayout;
    public SearchView mSearchView;
    public TextView mHomeTitleTextView;
    public ImageButton mHomeButton;
    public ImageButton mFavoriteButton;
    public String favoritePageName;
    /**
     * Records the favourite state seen when the favourite dialog was built, so the dialog's Yes
     * handler knows whether to remove or add the page.
     */
    boolean isFavoritePage = false;
    public static NavigationView mOuterNavigationView;
    public String medicaid;
    /**
     * Read from the USERTYPE preference in initView with 1 as the default; type 1 gets the home
     * button, the drawer-on-web-view rules and the registration service start in onConnected.
     */
    public int mUserType = 1;

    /**
     * Cleared after every crop result in onActivityResult.
     */
    public boolean isForHeartbeatPic = false;
    /**
     * Copy of the last cropped bitmap; SavePhoto reads it on a background thread to produce the
     * stored Base64 image.
     */
    private Bitmap localBitmap;
    /**
     * Path of the image that processPhoto hands to the cropper; createImageFile sets it when its
     * flag is false, and selectFile sets it to the picked file's path.
     */
    private String localImageName;
    /**
     * File that processPhoto reads EXIF orientation and pixels from; processPhoto returns at once
     * while it is null.
     */
    private File outputFileName;
    /**
     * Path of the intermediate image that processPhoto deletes after writing the scaled copy.
     */
    private String tempImageName;

    /**
     * Camera branch of the permission chain: a granted camera permission goes straight to the
     * picker, a rationale case shows the explanation dialog first, and otherwise the system prompt
     * opens directly.
     */
    private void checkCameraAccessPermission() {
        if (isPermissionGranted(this, Manifest.permission.CAMERA)) {
            selectImage();
        } else if (showRationale(this, Manifest.permission.CAMERA)) {
            provideCameraAccessExplanation();
        } else {
            requestCameraAccessPemission();
        }
    }

    /**
     * Storage branch of the permission chain, with the same three outcomes as the camera branch
     * but checking READ_EXTERNAL_STORAGE.
     */
    private void checkExternalStoragePermission() {
        if (isPermissionGranted(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            selectImage();
        } else if (showRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            provideReadExternalStorageExplanation();
        } else {
            requestExternalStoragePemission();
        }
    }


    /**
     * Creates a uniquely named file in a hidden folder under the external storage root and stores
     * its absolute path in tempImageName when isTempImageCreated is true, or in localImageName
     * when it is false.
     */
    private File createImageFile(String suffix, boolean isTempImageCreated) throws IOException {
        File f = new File(Environment.getExternalStorageDirectory() + "/.renrelio/images");
        // The parent folder is created first because File.mkdir makes only one directory level; if
        // the parent were missing, mkdir on the images folder would fail and createTempFile would
        // throw IOException.
        if (!f.exists()) {
            File dir = new File(Environment.getExternalStorageDirectory() + "/.renrelio");
            if (!dir.exists()) {
                dir.mkdir();
            }
            f.mkdir();
        }
        if (f.isDirectory()) {
        }
        // createTempFile adds a random number between the "ProfilePic" prefix and the suffix, so
        // repeated calls never overwrite an earlier file.
        File image = File.createTempFile("ProfilePic", suffix, f);
        String imageName = image.getAbsolutePath();

        if (isTempImageCreated) {
            tempImageName = imageName;
        } else {
            localImageName = imageName;
        }
        return image;
    }

    /**
     * Fills the five placeholders of the place_details string resource in argument order and
     * converts the result to styled text through AppUtils.
     */
    private static Spanned formatPlaceDetails(Resources res, CharSequence name, String address,
                                              CharSequence phoneNumber, CharSequence website, Uri attributions) {
        return AppUtils.getSpannedText(res.getString(R.string.place_details, name, address, phoneNumber, website, attributions));
    }

    /**
     * Entry point of the profile-picture permission chain, run when the header image is tapped.
     * All three permissions granted opens the picker. Example trace: camera and read granted but
     * write denied fails the first test and both "camera missing" tests, so it lands in
     * checkExternalStoragePermission, which sees read granted and opens the picker.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void getCameraAndStoragePermission() {

        if (isPermissionsGranted(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
            selectImage();

        } else if (!isPermissionGranted(this, Manifest.permission.CAMERA) && !isPermissionGranted(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {

            // Neither camera nor read is granted, so all three permissions are requested in one
            // prompt.
            requestCameraAndExternalStoragePermission();

        } else if (!isPermissionGranted(this, Manifest.permission.CAMERA) && isPermissionGranted(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {

            // Only the camera is missing, so the camera branch handles rationale or request.
            checkCameraAccessPermission();

        } else {
            // Reached when the camera is granted but read is not, or when camera and read are
            // granted and write is missing.
            checkExternalStoragePermission();
        }
    }

    /**
     * Wires every shared view, listener and preference-backed value; onCreate calls it right after
     * setContentView because each findViewById here needs the inflated layout_baseactivity.
     */
    @Nullable
    private void initView() {
        mNotificationHolder = NotificationHolder.getInstance(this);
        // The toolbar becomes the support action bar with its own title hidden, since the layout
        // supplies separate header text views.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        mSearchView = (SearchView) findViewById(R.id.mySearchView);
        mHomeTitleTextView = (TextView) findViewById(R.id.tv_header);
        mSubTitleTextView = (TextView) findViewById(R.id.tv_subheader);
        mHomeButton = (ImageButton) findViewById(R.id.ib_home);
        mFavoriteButton = (ImageButton) findViewById(R.id.ib_favorite);

        mCoordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mFramelayout = (FrameLayout) findViewById(R.id.fl_parent);
        // The toggle draws the hamburger or up arrow on the toolbar and follows drawer movement
        // once added as a drawer listener; syncState makes the icon match the drawer's current
        // open state.
        mActionBarDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);

        mDrawerLayout.addDrawerListener(mActionBarDrawerToggle);
        mOuterNavigationView = (NavigationView) findViewById(R.id.outer_nav_view);
        mActionBarDrawerToggle.syncState();
        mHomeTitleTextView.setVisibility(View.INVISIBLE);
        tvHeaderCommunity = (TextView) findViewById(R.id.tv_header_community);
        if (getResources().getBoolean(R.bool.isShowCommunitySelection)) {
            tvHeaderCommunity.setVisibility(View.VISIBLE);
        } else {
            tvHeaderCommunity.setVisibility(View.INVISIBLE);
        }

        // For LoginActivity any slide closes the drawer again at once, so the drawer stays
        // unusable on the login flow.
        mDrawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                if (BaseActivity.this instanceof LoginActivity) {
                    mDrawerLayout.closeDrawer(Gravity.START);
                }
            }

            @Override
            public void onDrawerOpened(View drawerView) {
            }

            @Override
            public void onDrawerClosed(View drawerView) {

            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }
        });

        // Order matters: buildLocationSettingsRequest reads the locationRequest that
        // configureLocationRequest creates, and the API client is built after both.
        configureLocationRequest();
        buildLocationSettingsRequest();
        createGooglApiClientRequest();

        // Makes the frame layout's foreground drawable fully transparent so it does not cover the
        // content at start.
        mFramelayout.getForeground().setAlpha(0);
        mFramelayout.getForeground().invalidateSelf();

        // A null icon tint list lets drawer menu icons keep their own colours instead of the
        // default tint.
        mNavigationView = (NavigationView) findViewById(R.id.nav_view);
        mNavigationView.setNavigationItemSelectedListener(this);
        mNavigationView.setItemIconTintList(null);



        // Both helpers come from getInstance and are used by most later steps, so they must be
        // assigned before preferences are read below.
        mDataSource = DataSource.getInstance(this);
        mPreferencesManager = PreferencesManager.getInstance(this);

        // Apply the language preference to the resources
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Repeats the language choice from attachBaseContext on Android N and later; the
            // returned context is not used here, but the call sets the JVM default locale again.
            updateBaseContextLocale(BaseActivity.this);
        }

        // Type and medicaid value are read once here; later branches use these cached copies
        // rather than the preferences.
        mUserType = mPreferencesManager.getIntValue(AppUtils.USERTYPE, 1);
        medicaid = mPreferencesManager.getStringValue(AppUtils.MEDICAID, rc_null);

        // Header view 0 holds the profile name, e-mail, client id and ride-count views; a missing
        // USERNAME or EMAILID shows as empty text.
        View hView = mNavigationView.getHeaderView(0);
        TextView tvProfileName = (TextView) hView.findViewById(R.id.tvProfileName);
        tvProfileName.setText(mPreferencesManager.getStringValue(AppUtils.USERNAME, ""));
        TextView tvEmail = (TextView) hView.findViewById(R.id.tvEmail);
        tvEmail.setText(mPreferencesManager.getStringValue(AppUtils.EMAILID, ""));


            // These header views are public fields so setTvClientId and other callers can update
            // them after initView.
            userNameTextViewNew = (TextView) hView.findViewById(R.id.tvProfileNameNew);
            userNameTextViewNew.setText(mPreferencesManager.getStringValue(AppUtils.USERNAME, ""));
            tvRideTaken = (TextView) hView.findViewById(R.id.tvRideTaken);
            tvClientId = (TextView) hView.findViewById(R.id.tvClientId);


        getResources().getBoolean(R.bool.isShowCommunitySelection);
        left_drawer = (LinearLayout) findViewById(R.id.left_drawer);
        llCommunityPanel = (LinearLayout) findViewById(R.id.ll_community_panel);



        // The support row opens the dialer only when the stored support number has at least 10
        // characters; a shorter or empty number shows a toast instead, so no dial intent is built
        // from an incomplete number.
        LinearLayout llContactSupport = (LinearLayout) findViewById(R.id.llContactSupport);
        llContactSupport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(AppUtils.mContactSupportNumber.length()>=10) {
                    Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + AppUtils.mContactSupportNumber));
                    startActivity(callIntent);
                }else {
                    AppUtils.showToast("Can not contact support right now. Please try again later.", BaseActivity.this);
                }

            }
        });

        // The header picture comes from the Base64 string stored under ImageData, the same key
        // SavePhoto writes after a crop.
        mDPImageView = (ImageView) hView.findViewById(R.id.imageView);

        String imageData = mPreferencesManager.getStringValue(AppUtils.ImageData, "");

        Bitmap mBitmap;

        // An empty string or one that decodes to no bitmap both fall back to the placeholder
        // drawable; a valid string is shown with rounded corners.
        if (imageData == null || imageData.compareTo("") == 0) {
            mDPImageView.setImageResource(R.drawable.addrecipienthdpi);

        } else {

            mBitmap = AppUtils.decodeBase64(imageData);

            if (mBitmap != null) {

                mDPImageView.setImageBitmap(ImageHelper.getRoundedBitmap(mBitmap));
            } else {


                mDPImageView.setImageResource(R.drawable.addrecipienthdpi);
            }

        }

        // Tapping the header picture starts the permission chain that ends in selectImage and then
        // the cropper.
        mDPImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                getCameraAndStoragePermission();
            }
        });


        // Scans the toolbar's children for the TextView whose text equals the activity title and
        // gives it the bundled bold font; the loop stops at the first match.
        for (int i = 0; i < toolbar.getChildCount(); ++i) {
            View view = toolbar.getChildAt(i);

            if (view instanceof TextView) {

                TextView tv = (TextView) view;
                Typeface tf = Typeface.createFromAsset(getAssets(),"corbel_bold.ttf");

                if (tv.getText().equals(getTitle())) {

                    tv.setTypeface(tf);

                    break;
                }

            }
        }
        // The menu is inflated into the navigation view here, and nav_Menu keeps it so
        // showHidePt1sMenuOptions can toggle items later.
        mNavigationView.inflateMenu(R.menu.activity_navigation_drawer_drawer_new);
        nav_Menu = mNavigationView.getMenu();


        // Community settings and bus-pass items are made visible only when the matching boolean
        // resources are true; otherwise they keep the visibility set in the menu resource.
        if (getResources().getBoolean(R.bool.isShowCommunitySelection)) {
            nav_Menu.findItem(R.id.nav_community_setting).setVisible(true);
        } 

        if (getResources().getBoolean(R.bool.isMultiModalAvailable)) {
            nav_Menu.findItem(R.id.nav_bus_pass).setVisible(true);
        } 

        // The left drawer panel and the favourite button start hidden.
        left_drawer.setVisibility(View.GONE);

        mFavoriteButton.setVisibility(View.GONE);
        mHomeButton.setOnClickListener(this);
        mFavoriteButton.setOnClickListener(this);

        // Marks nav_home or medicaid_home as checked for HomeScreen, depending on the
        // HOMESCREENTYPE preference.
        setIndexOfSelectedActivity();

        // ClickGuard wraps the home button and toolbar navigation click with a value of 1000,
        // which throttles repeated taps on them.
        ClickGuard.guard(1000, mHomeButton);

        toolbar.setNavigationOnClickListener(ClickGuard.wrap(1000, new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The navigation icon opens the drawer when the home fragment is active, or for
                // user type 1 when a WebViewFragment with a non-empty itemlist is active; in every
                // other case it acts as back through HomeScreen.
                if ((AppUtils.getActiveFragment(BaseActivity.this) != null && (AppUtils.getActiveFragment(BaseActivity.this) instanceof HomeScreenFragment)) || (mUserType == 1 && (AppUtils.getActiveFragment(BaseActivity.this) instanceof WebViewFragment) && ((WebViewFragment) AppUtils.getActiveFragment(BaseActivity.this)).itemlist != null && ((WebViewFragment) AppUtils.getActiveFragment(BaseActivity.this)).itemlist.size() > 0)) {
                    mDrawerLayout.openDrawer(Gravity.START);
                } else {

                    HomeScreen.sHomeScreen.handleBackNavigation();

                }
            }
        }));

        // Runs after each fragment back-stack change and reshapes the toolbar for the new top
        // fragment; the three branches below cover LoginActivity, user type 1 with more than one
        // entry, and everything else.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {

                // With at least one entry, the visible top fragment is told it is visible again,
                // and in HomeScreen a hybrid fragment hides the fragment container while a native
                // one shows it.
                if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    BaseFragment basefragment = AppUtils.getActiveFragment(BaseActivity.this);

                    if (basefragment != null && basefragment.isVisible())
                        basefragment.onFragmentVisible();

                    if (BaseActivity.this instanceof HomeScreen) {

                        if (basefragment != null) {

                            if (basefragment.isHybrid()) {

                                ((HomeScreen) BaseActivity.this).hideFragmentContainer();

                            } else {

                                ((HomeScreen) BaseActivity.this).showFragmentContainer();
                            }
                        }
                    }
                }

                // On the login flow the community header and home button are cleared and the
                // navigation icon becomes an up arrow whose click walks back through the stack.
                if (BaseActivity.this instanceof LoginActivity) {

                    tvHeaderCommunity.setText("");
                    mHomeButton.setVisibility(View.INVISIBLE);
                    showFavoriteIcon(false);
                    // Disabling the drawer indicator while home-as-up is enabled makes the toolbar
                    // show the up arrow instead of the hamburger; syncState then redraws the icon.
                    getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                    mActionBarDrawerToggle.setDrawerIndicatorEnabled(false);
                    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                    mActionBarDrawerToggle.syncState();
                    // This listener replaces the ClickGuard-wrapped one set in initView for
                    // LoginActivity.
                    toolbar.setNavigationOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {

                            // With two or more entries the top fragment is popped through
                            // onBackPressed; with one or none the activity finishes, so back never
                            // leaves an empty login screen.
                            if (getSupportFragmentManager().getBackStackEntryCount() > 1) {

                                BaseActivity.this.onBackPressed();
                            } else {

                                BaseActivity.this.finish();
                            }
                        }
                    });

                } else if (mUserType == 1 && getSupportFragmentManager().getBackStackEntryCount() > 1) {

                    // Deeper than one entry for user type 1, the home button appears and the
                    // drawer item for the home type is checked: HOMESCREENTYPE 1 checks
                    // medicaid_home, any other value checks nav_home.
                    mHomeButton.setVisibility(View.VISIBLE);

                    int event_id = R.id.nav_home;
                    int homeScreenTypePref = mPreferencesManager.getIntValue(AppUtils.HOMESCREENTYPE, 0);
                    if (homeScreenTypePref == 1) {
                        event_id = R.id.medicaid_home;
                    }

                    mNavigationView.setCheckedItem(event_id);
                    mNavigationView.getMenu().findItem(event_id).setChecked(true);

                    BaseFragment basefragment = AppUtils.getActiveFragment(BaseActivity.this);

                    // The action bar follows the top fragment's isRequireActionBar, but builds
                    // with community selection show it regardless, through the check further down.
                    if (basefragment != null && basefragment.isRequireActionBar()) {
                        getSupportActionBar().show();
                    } else {
                        getSupportActionBar().hide();
                    }

                    // Same icon switch as in the login branch: disabling the indicator while
                    // home-as-up is on leaves the up arrow showing.
                    getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                    mActionBarDrawerToggle.setDrawerIndicatorEnabled(false);
                    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

                    mActionBarDrawerToggle.syncState();
                    if (getResources().getBoolean(R.bool.isShowCommunitySelection)) {
                        getSupportActionBar().show();
                    }
                } else {

                    // At the stack root, or for other user types, the home button is hidden, the
                    // hamburger is restored and the action bar is hidden unless a later check
                    // shows it again.
                    mHomeButton.setVisibility(View.INVISIBLE);
                    mActionBarDrawerToggle.setDrawerIndicatorEnabled(true);
                    getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                    getSupportActionBar().hide();
                    mActionBarDrawerToggle.syncState();

                    // A home fragment returned to from the back stack blanks the web view and
                    // clears its recent history; a WebViewFragment instead gets the action bar
                    // back with the drawer icon.
                    if (AppUtils.getActiveFragment(BaseActivity.this) != null && AppUtils.getActiveFragment(BaseActivity.this) instanceof HomeScreenFragment && ((HomeScreenFragment) AppUtils.getActiveFragment(BaseActivity.this)).isFromBackStack) {
                        HomeScreen.sHomeScreen.loadWebViewWithUrl("about:blank");
                        HomeScreen.sHomeScreen.mContentWebView.clearRecentHistory();
                    } else if (AppUtils.getActiveFragment(BaseActivity.this) != null && (AppUtils.getActiveFragment(BaseActivity.this) instanceof WebViewFragment)) {
                        getSupportActionBar().show();
                        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                        mActionBarDrawerToggle.setDrawerIndicatorEnabled(true);
                        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                        mActionBarDrawerToggle.syncState();
                    }

                    // The favourite icon is hidden and the page title reset on every change in
                    // this branch.
                    showFavoriteIcon(false);
                    setPageTitle(getString(R.string.app_name));

                    // With community selection on, the home fragment shows the stored community
                    // name in the header and removes the navigation icon; MapActivity gets the app
                    // name instead.
                    if (AppUtils.getActiveFragment(BaseActivity.this) != null && (AppUtils.getActiveFragment(BaseActivity.this) instanceof HomeScreenFragment)) {
                        if (getResources().getBoolean(R.bool.isShowCommunitySelection)) {
                            getSupportActionBar().show();

                            mHomeButton.setVisibility(View.GONE);
                            AppUtils.COMMUNITYNAME = mPreferencesManager.getStringValue(AppUtils.COMMUNITYNAMEKEY, "");
                            tvHeaderCommunity.setText(AppUtils.COMMUNITYNAME);
                            toolbar.setNavigationIcon(null);
                        }
                    } else if (AppUtils.getActiveFragment(BaseActivity.this) != null && (AppUtils.getActiveFragment(BaseActivity.this) instanceof MapActivity)) {
                        if (getResources().getBoolean(R.bool.isShowCommunitySelection)) {
                            getSupportActionBar().show();

                            mHomeButton.setVisibility(View.GONE);
                            AppUtils.COMMUNITYNAME = mPreferencesManager.getStringValue(AppUtils.COMMUNITYNAMEKEY, "");
                            tvHeaderCommunity.setText(getString(R.string.app_name));
                            toolbar.setNavigationIcon(null);
                        }
                    }
                }

            }
        });
        // Fills the drawer's community panel from the list held in AppUtils; nothing is added when
        // that list is null or empty.
        setJoinedCommunityView();

    }
    /**
     * Assigned in initView; mSubTitleTextView and mDPImageView are reached only through the
     * methods of this class.
     */
    private TextView mSubTitleTextView;
    private ActionBarDrawerToggle mActionBarDrawerToggle;
    private ImageView mDPImageView;
    private CoordinatorLayout mCoordinatorLayout;

    /***
     * Manages ask for permission to user
     */
    private void provideCameraAccessExplanation() {
        // Explains why the camera is needed, and the OK button runs the same request as
        // requestCameraAccessPemission; the dialog has no negative button.
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        alertBuilder.setTitle(R.string.require_permission);
        alertBuilder.setMessage("The " + getString(R.string.app_name) + " " + getString(R.string.access_camera_permission_explanation));
        alertBuilder.setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        requestCameraAccessPemission();
                    }
                });
        alertBuilder.show();
    }

    /***
     * Manages ask for ExternalStorage Permission to user
     */
    private void provideReadExternalStorageExplanation() {
        // The message is built from the app name, the explanation resource, the app name again and
        // a full stop; OK leads to requestExternalStoragePemission.
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        alertBuilder.setTitle(R.string.require_permission);
        alertBuilder.setMessage("The " + getString(R.string.app_name) + " " + getString(R.string.read_external_storage_permission_explanation) + getString(R.string.app_name) + ".");
        alertBuilder.setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {


                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        requestExternalStoragePemission();
                    }
                });
        alertBuilder.show();
    }

    /**
     * Asks for the camera alone through ManagePermissionActivity; a grant opens the picker, while
     * denial and permanent denial leave the screen unchanged.
     */
    private void requestCameraAccessPemission() {
        askCompactPermission(Manifest.permission.CAMERA, new PermissionResult() {
            @Override
            public void permissionGranted() {

                selectImage();
            }

            @Override
            public void permissionDenied() {

            }

            @Override
            public void permissionForeverDenied() {

            }
        });
    }

    /**
     * Asks for camera, read and write storage together; the picker opens only through
     * permissionGranted, and both denial callbacks do nothing.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void requestCameraAndExternalStoragePermission() {
        askCompactPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionResult() {
            @Override
            public void permissionGranted() {

                selectImage();
            }

            @Override
            public void permissionDenied() {

            }

            @Override
            public void permissionForeverDenied() {

            }
        });

    }

    /**
     * Asks for read storage alone, with the same outcomes as the camera request.
     */
    private void requestExternalStoragePemission() {
        askCompactPermission(Manifest.permission.READ_EXTERNAL_STORAGE, new PermissionResult() {
            @Override
            public void permissionGranted() {

                selectImage();
            }

            @Override
            public void permissionDenied() {

            }

            @Override
            public void permissionForeverDenied() {

            }
        });
    }

    /**
     * Writes the locale into the current resource configuration; setLocale is used from API 17 and
     * the locale field before that.
     */
    private void setLocale(Locale locale) {



        Resources res = getResources();
        Configuration conf = res.getConfiguration();
        DisplayMetrics dm = res.getDisplayMetrics();
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            conf.setLocale(locale);
        } else {
            conf.locale = locale;
        }
        // On API levels above N a configuration context is built from the application context, and
        // on the rest the resources are updated in place.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
            getApplicationContext().createConfigurationContext(conf);
        } else {
            res.updateConfiguration(conf, dm);
        }


    }

    /**
     * Picks the UI language and applies it to the given context. With language selection on,
     * Spanish ("es") is kept and anything else becomes "en" (a device set to "fr" gets "en"); with
     * it off the result is "en".
     */
    private Context updateBaseContextLocale(Context context) {



        String language = null;
        if (context.getResources().getBoolean(R.bool.isShowLanguageSelection)) {
            language = Locale.getDefault().getLanguage();  // get user device language
            if (language == null || language.equalsIgnoreCase("es")) {
            } else {
                language = "en";
            }
        } else {
            language = "en";
        }

        // Setting the JVM default locale lets later Locale.getDefault calls, such as those in
        // applyOverrideConfiguration and onResume, see the chosen language.
        Locale locale = new Locale(language);


        Locale.setDefault(locale);

        // Android N and later return a new context built from the changed configuration; older
        // versions change the existing resources and return the same context.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return updateResourcesLocale(context, locale);
        }

        return updateResourcesLocaleLegacy(context, locale);
    }

    /**
     * The configuration read from the context's resources is changed and a fresh context is built
     * from it; the caller must use the returned context to see the locale.
     */
    @TargetApi(Build.VERSION_CODES.N)
    private Context updateResourcesLocale(Context context, Locale locale) {
        Configuration configuration = context.getResources().getConfiguration();
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }

    /**
     * Pre-N path: updateConfiguration changes the shared resources directly, so the original
     * context already carries the new locale when it is returned.
     */
    private Context updateResourcesLocaleLegacy(Context context, Locale locale) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return context;
    }


    /**
     * On API 21 to 25 the default language chosen earlier is pushed into the resources again
     * before the override configuration is applied.
     */
    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
            String lang = Locale.getDefault().getLanguage();
            setLocale(new Locale(lang));
        }

        super.applyOverrideConfiguration(overrideConfiguration);
    }



    /**
     * Runs before onCreate, so the activity's base context already carries the chosen locale when
     * layouts and strings are loaded.
     */
    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(updateBaseContextLocale(context));
    }

    @Override
    public void clearFragmentStack(int stackIndex) {
    }

    public void clearSearchViewData() {
        mSearchView.setQuery("", false);
        mSearchView.clearFocus();
    }

    public void collapseSearchView() {
        mSearchView.onActionViewCollapsed();
    }

    /**
     * When Play services are usable, builds the location client with auto-management tied to this
     * activity and stores it in the static field; otherwise shows the Play services error dialog.
     */
    public void createGooglApiClientRequest() {

        GoogleApiAvailability googleapi = GoogleApiAvailability.getInstance();
        int result = googleapi.isGooglePlayServicesAvailable(this);
        if (result == ConnectionResult.SUCCESS) {

            // enableAutoManage with client id 0 connects and disconnects the client with this
            // activity's lifecycle and sends unresolved failures to onConnectionFailed.
            mGoogleApiClient = new GoogleApiClient.Builder(this).enableAutoManage(this, 0, this).addConnectionCallbacks(this).addOnConnectionFailedListener(this).addApi(LocationServices.API).build();
        } else {

            try {

                // getErrorDialog returns null when no resolution dialog exists for the result
                // code; then, or when a resource lookup throws, the app's own "services not
                // available" dialog is shown.
                Dialog dialog = googleapi.getErrorDialog(this, result, 9000);

                if (dialog != null) {
                    dialog.show();

                } else {

                    AppUtils.showPlaySerivesNotAvailableDialog(this);
                }
            } catch (Resources.NotFoundException e) {

                e.printStackTrace();
                AppUtils.showPlaySerivesNotAvailableDialog(this);
            }
        }
    }

    /**
     * Resolves a content URI to its file path by reading the DATA column of the first row returned
     * by the activity-managed query.
     */
    public String getPath(Uri uri, Activity activity) {
        String[] projection = {MediaStore.MediaColumns.DATA};
        Cursor cursor = activity.managedQuery(uri, projection, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

    @Override
    public void handleBackButton() {
    }

    /**
     * Builds the prompt from the current favourite state of favoritePageName. Yes on a favourite
     * page deletes it and shows the plain icon; Yes on another page asks the active fragment to
     * store itself and shows the selected icon.
     */
    public void handleFavoriteButtonClick() {
        String message;
        // isFavoritePage is fixed here, before the dialog shows, and the Yes handler reads that
        // saved value rather than checking the database again.
        if (!mDataSource.isPageFavorite(favoritePageName)) {
            isFavoritePage = false;

            message = "Do you want to add this page in Favorites?";
        } else {
            message = "Do you want to remove this page from Favorites?";
            isFavoritePage = true;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.app_name)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (isFavoritePage) {
                            //Remove
                            mDataSource.deleteRecentItem(favoritePageName);
                            mFavoriteButton.setImageResource(R.drawable.favorite);
                        } else {
                            //Add
                            AppUtils.getActiveFragment(BaseActivity.this).setPageFavorite();
                            mFavoriteButton.setImageResource(R.drawable.favorite_s);
                        }
                    }
                })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        builder.show();
    }

    @Override
    public void hideFragmentContainer() {

    }


    public void loadFragment(Bundle args, String viewName) {
    }

    /**
     * Wraps locationRequest in a settings request; it must run after configureLocationRequest or a
     * null request is added.
     */
    protected void buildLocationSettingsRequest() {
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(locationRequest);
        locationSettingsRequest = builder.build();
    }

    /**
     * Asks for high-accuracy updates every 180000 ms (three minutes), accepting them no faster
     * than every 90000 ms (90 seconds).
     */
    protected void configureLocationRequest() {
        locationRequest = new LocationRequest();
        locationRequest.setInterval(180000);
        locationRequest.setFastestInterval(90000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    /**
     * Handles every result that returns to this activity: crop results, camera captures, gallery
     * picks and the location-settings resolution, each matched by request code in turn.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A successful crop loads the cropped file as a bitmap and passes it to updateCroppedPic;
        // a failure while loading is only printed.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                Uri resultUri = result.getUri();
                Bitmap bitmap;
                try {
                    bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), resultUri);

                    updateCroppedPic(bitmap);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                result.getError();
            }
            // The heartbeat flag is cleared after any crop result, success or not.
            isForHeartbeatPic = false;
        }

        // The capture intent is started without an output file, so the result carries a small
        // bitmap under the "data" extra.
        if (requestCode == REQUEST_CAMERA) {
            if (resultCode == Activity.RESULT_OK) {
                Bitmap bitmap = (Bitmap) data.getExtras().get("data");
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 75, bytes);
                // insertImage stores the bitmap in the media store and returns its content URI as
                // a string, or null on failure, in which case no crop starts.
                String path = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, "Title", null);
                if (path == null) {
                    return;
                }
                Uri imageUri = Uri.parse(path);
                CropImage.activity(imageUri)
                        .setGuidelines(CropImageView.Guidelines.ON)
                        .start(this);
            }
        } else if (requestCode == SELECT_FILE) {
            // A gallery pick with data and RESULT_OK goes to selectFile, which sets the image
            // paths and starts the cropper.
            if (data != null && resultCode == Activity.RESULT_OK) {
                selectFile(data);
            }
        }

        // Request code 1 is the one onResult passes to startResolutionForResult, so this logs
        // whether the user accepted the location settings change.
        if (requestCode == 1) {
            switch (resultCode) {
                case Activity.RESULT_OK:

                    RenreLioLogger.log(this, "RESULT_OK", "User agreed to make required location settings changes.");

                    break;
                case Activity.RESULT_CANCELED:

                    RenreLioLogger.log(this, "RESULT_CANCELED", "User chose not to make required location settings changes.");
                    break;
            }
        }

    }

    /**
     * Home button: for user type 1 on a WebViewFragment with items it opens
     * SwitchTransportationDialog and returns; otherwise it resets HomeScreen to its home fragment
     * and blank web view. The title is then reset unless an early return happened.
     */
    public void onClick(View view) {
        if (view.equals(mHomeButton)) {

            if (mUserType == 1 && (AppUtils.getActiveFragment(this) instanceof WebViewFragment)) {

                // A non-empty itemlist means a transport choice is pending, so the dialog opens
                // instead of a reset.
                if(((WebViewFragment)AppUtils.getActiveFragment(this)).itemlist != null && ((WebViewFragment)AppUtils.getActiveFragment(this)).itemlist.size() > 0) {

                    SwitchTransportationDialog switchTransportationDialog = new SwitchTransportationDialog(this);
                    switchTransportationDialog.getDialog();
                    return;
                }
                else
                {
                    // Without a HomeScreen instance there is nothing to reset, so the click is
                    // ignored.
                    if(HomeScreen.sHomeScreen == null)
                    {
                        return;
                    }
                    HomeScreen.sHomeScreen.mContentWebView.clearRecentHistory();
                    HomeScreen.sHomeScreen.clearFragmentStack(1);
                    HomeScreen.sHomeScreen.removeCurrentFragment();
                    HomeScreen.sHomeScreen.loadFragment(null, HOMESCREEN);
                    HomeScreen.sHomeScreen.loadWebViewWithUrl("about:blank");
                    HomeScreen.sHomeScreen.setHomeScreenCheckedItem(0);
                }



            } else {
                if (HomeScreen.sHomeScreen == null) {
                    return;
                }
                // With a medicaid value set, the reset always removes the current fragment and
                // reloads HOMESCREEN, whatever the user type.
                if (medicaid != null && !medicaid.equalsIgnoreCase(rc_null)) {

                    mNavigationView.getMenu().findItem(R.id.nav_home).isChecked();
                    HomeScreen.sHomeScreen.mContentWebView.clearRecentHistory();
                    HomeScreen.sHomeScreen.clearFragmentStack(1);
                    HomeScreen.sHomeScreen.removeCurrentFragment();
                    HomeScreen.sHomeScreen.loadFragment(null, HOMESCREEN);
                    HomeScreen.sHomeScreen.loadWebViewWithUrl("about:blank");
                    HomeScreen.sHomeScreen.setHomeScreenCheckedItem(0);

                } else {


                    // Other user types only clear the fragment stack at level 0; type 1 clears
                    // history and the stack at level 1 and reloads HOMESCREEN only when it is not
                    // already the active fragment, so a tap on the home screen does not stack a
                    // second copy.
                    if (mUserType != 1) {
                        HomeScreen.sHomeScreen.clearFragmentStack(0);
                    } else {
                        HomeScreen.sHomeScreen.mContentWebView.clearRecentHistory();
                        HomeScreen.sHomeScreen.clearFragmentStack(1);
                        if (!(AppUtils.getActiveFragment(this) instanceof HomeScreenFragment)) {

                            HomeScreen.sHomeScreen.loadFragment(null, HOMESCREEN);
                        }
                        HomeScreen.sHomeScreen.loadWebViewWithUrl("about:blank");
                        HomeScreen.sHomeScreen.setHomeScreenCheckedItem(0);

                    }
                }
            }
            // The title is reset after a reset or the favourite dialog, but not after the early
            // returns above.
            setPageTitle(getString(R.string.app_name));
        } else if (view.equals(mFavoriteButton)) {
            handleFavoriteButtonClick();
        }
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {

        // For user type 1, each successful connection starts RegistrationIntentService; onResume
        // calls connect, so returning to the screen can trigger this again.
        if (mUserType == 1) {


            Intent intent = new Intent(this, RegistrationIntentService.class);
            startService(intent);
        }
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    /**
     * Sets up the status bar, inflates the shared layout and calls initView; subclasses that call
     * super.onCreate get the full drawer and toolbar before their own setup.
     */
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);

        // From Lollipop the status bar is made translucent and tinted with colorPrimaryDark.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            AppUtils.makeStatusBarTranslucent(this, getResources().getColor(R.color.colorPrimaryDark));
        }

        setContentView(R.layout.layout_baseactivity);

            initView();
    }


    @Override
    protected void onDestroy() {

        super.onDestroy();
    }

    /**
     * Back key order: an open drawer is closed and the event consumed first; HomeScreen and
     * LoginActivity then decide through their own handlers; everything else falls through to the
     * default handling.
     */
    public boolean onKeyUp(int keyCode, KeyEvent event) {


        if (KeyEvent.KEYCODE_BACK == keyCode) {

            if (mDrawerLayout.isDrawerOpen(Gravity.START)) {

                mDrawerLayout.closeDrawer(GravityCompat.START);

                return true;
            }
            if (BaseActivity.this instanceof HomeScreen) {

                return ((HomeScreen) BaseActivity.this).handleBackkeyPress();
            }

            if (BaseActivity.this instanceof LoginActivity) {

                return ((LoginActivity) BaseActivity.this).handleBackKeyPress();
            }
        }

        return super.onKeyUp(keyCode, event);
    }

    /**
     * Dispatches drawer items to HomeScreen screens. Most network screens open only when
     * HomeScreen exists and its receiver reports a network; afterwards the drawer closes and a
     * home item is checked again, so the highlight returns to home after every selection.
     */
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {




        Bundle params = null;
        int id = item.getItemId();

        // With a medicaid value the home item resets the stack at level 0; without one, other user
        // types load the manifest page in the web view, while type 1 clears history and reloads
        // HOMESCREEN at level 1.
        if (id == R.id.nav_home) {

            if (medicaid != null && !medicaid.equalsIgnoreCase(rc_null)) {


                HomeScreen.sHomeScreen.mContentWebView.clearRecentHistory();
                HomeScreen.sHomeScreen.clearFragmentStack(0);
                HomeScreen.sHomeScreen.removeCurrentFragment();
                HomeScreen.sHomeScreen.loadFragment(null, HOMESCREEN);
                HomeScreen.sHomeScreen.loadWebViewWithUrl("about:blank");

            } else {
                if (mUserType != 1) {
                    HomeScreen.sHomeScreen.loadWebViewWithUrl(ServerUrl.baseUrl + "mManageManifestByDriver.html");
                } else {
                    HomeScreen.sHomeScreen.mContentWebView.clearRecentHistory();
                    HomeScreen.sHomeScreen.clearFragmentStack(1);
                    HomeScreen.sHomeScreen.removeCurrentFragment();
                    HomeScreen.sHomeScreen.loadFragment(null, HOMESCREEN);
                    HomeScreen.sHomeScreen.loadWebViewWithUrl("about:blank");
                }
            }

        } else if (id == R.id.nav_fururetrip) {

            if (HomeScreen.sHomeScreen != null && HomeScreen.sHomeScreen.networkChangeReceiver.isNetworkAvailable(this)) {

                HomeScreen.sHomeScreen.loadFragment(params, FUTURETRIPS);
            }
        } else if (id == R.id.medicaid_home) {
            // With medicaid set, the NEMT app loads unless a WebViewFragment is already active;
            // without it the NEMT registration screen opens instead.
            if (medicaid != null && !medicaid.equalsIgnoreCase(rc_null)) {
                if (!(AppUtils.getActiveFragment(this) instanceof WebViewFragment)) {
                    HomeScreen.sHomeScreen.mContentWebView.clearRecentHistory();
                    HomeScreen.sHomeScreen.clearFragmentStack(0);
                    HomeScreen.sHomeScreen.loadNEMTApp(0, false);
                    HomeScreen.sHomeScreen.setHomeScreenCheckedItem(1);
                }
            } else {
                HomeScreen.sHomeScreen.loadFragment(params, NEMTREGISTRATION);
            }


        } else if (id == R.id.nav_payment) {

            if (HomeScreen.sHomeScreen != null && HomeScreen.sHomeScreen.networkChangeReceiver.isNetworkAvailable(this)) {
                ((HomeScreen) this).loadFragment(params, PAYMENTS);
            }
        } else if (id == R.id.nav_transactions) {

            if (HomeScreen.sHomeScreen != null && HomeScreen.sHomeScreen.networkChangeReceiver.isNetworkAvailable(this)) {
                ((HomeScreen) this).loadFragment(params, TRANSACTIONS);
            }
        } else if (id == R.id.nav_tripshistory) {


            if (HomeScreen.sHomeScreen != null && HomeScreen.sHomeScreen.networkChangeReceiver.isNetworkAvailable(this)) {
                ((HomeScreen) this).loadFragment(params, PASTTRIPS);
            }
        } else if (id == R.id.nav_mobility) {


            if (HomeScreen.sHomeScreen != null && HomeScreen.sHomeScreen.networkChangeReceiver.isNetworkAvailable(this)) {
                ((HomeScreen) this).loadFragment(params, MOBILITYPROFILE);
            }
        } else if (id == R.id.nav_community_setting) {

            if (HomeScreen.sHomeScreen != null && HomeScreen.sHomeScreen.networkChangeReceiver.isNetworkAvailable(this)) {
                HomeScreen.sHomeScreen.openCommunitySettingScreen();
            }
        } else if (id == R.id.nav_community_leave) {
            if (HomeScreen.sHomeScreen != null && HomeScreen.sHomeScreen.networkChangeReceiver.isNetworkAvailable(this)) {

                // Leaving is blocked for the fixed home community id checked here and for client
                // type PT1, each with an alert; any other community goes to
                // HomeScreen.leaveCommunity.
                if (AppUtils.aPreferredCommunityItem.getId().equalsIgnoreCase("FeonixRide")) {
                    String message = "You can't leave Harborline community.";
                    AppUtils.showAlertDialog(BaseActivity.this, message);
                } else {
                    String type = mPreferencesManager.getStringValue(AppUtils.ClientType,"");
                    if(type!=null && type.equalsIgnoreCase("PT1"))
                    {
                        String message = "You can't leave PT1 type community.";
                        AppUtils.showAlertDialog(BaseActivity.this, message);
                    }
                    else {
                        HomeScreen.sHomeScreen.leaveCommunity(AppUtils.aPreferredCommunityItem);
                    }
                }
            }
        } else if (id == R.id.nav_bus_pass) {

            if (HomeScreen.sHomeScreen != null && HomeScreen.sHomeScreen.networkChangeReceiver.isNetworkAvailable(this)) {


                HomeScreen.sHomeScreen.loadFragment(params, BUSPASSES);
            }


        } else if (id == R.id.nav_myCommunities) {


            // Exactly one joined community opens that community's detail screen directly; zero,
            // several or a null list open the full community list.
            ArrayList<CommunityItem> aCommunityItemsArrayList = mDataSource.getCommunityItems();
            if (aCommunityItemsArrayList != null && aCommunityItemsArrayList.size() == 1) {
                ((HomeScreen) this).mContentWebView.clearRecentHistory();
                params = new Bundle();
                params.putSerializable("community", aCommunityItemsArrayList.get(0));

                HomeScreen.sHomeScreen.loadFragment(params, BaseActivity.JOINEDCOMMUNITY);
            }
            else {
                ((HomeScreen) this).mContentWebView.clearRecentHistory();
                HomeScreen.sHomeScreen.loadFragment(null, BaseActivity.COMMUNITY);
            }

        } else if (id == R.id.nav_help) {


            if (HomeScreen.sHomeScreen != null && HomeScreen.sHomeScreen.networkChangeReceiver.isNetworkAvailable(this)) {


                // Test and beta builds take the contact page from ServerUrl.baseUrl. Other builds
                // use the stored website address plus the stored website_version.
                boolean isWebViewUserTest = getResources().getBoolean(R.bool.useTestWsuri);
                boolean isWebViewUserBeta = getResources().getBoolean(R.bool.useBetaWsuri);


                if (isWebViewUserTest || isWebViewUserBeta) {

                    String contactUsPagename = "mContactUs.html";

                    if (getResources().getBoolean(R.bool.isShowLanguageSelection) && (mPreferencesManager.getStringValue(AppUtils.APPDEFAULTLANGUAGE, "").equalsIgnoreCase("ES"))) {
                        contactUsPagename = "mContactUsEs.html";
                    }


                    params = new Bundle();
                    params.putString("url", ServerUrl.baseUrl + contactUsPagename);
                    params.putString("title", "Contact Us");

                    HomeScreen.sHomeScreen.loadFragment(params, "default");
                } else {


                    String contactUsPagename = "mContactUs.html";

                    if (getResources().getBoolean(R.bool.isShowLanguageSelection) && (mPreferencesManager.getStringValue(AppUtils.APPDEFAULTLANGUAGE, "").equalsIgnoreCase("ES"))) {
                        contactUsPagename = "mContactUsEs.html";
                    }


                    String contactUsUrl = mPreferencesManager.getStringValue(AppUtils.url_website, "") + mPreferencesManager.getStringValue(AppUtils.website_version, "") + contactUsPagename;
                    params = new Bundle();
                    params.putString("url", contactUsUrl);
                    params.putString("title", "Contact Us");
                    HomeScreen.sHomeScreen.loadFragment(params, "default");
                }

            }


        } else if (id == R.id.nav_logout) {

            // Logout opens a confirmation dialog; the drawer still closes right after.
            LogoutAppDialog dialog = new LogoutAppDialog(this);
            dialog.getDialog();
        } else if (id == R.id.nav_bustracker) {

            // A joined home community opens the tracker of its own bus service; the default
            // community chooses the routes of a transit system.
            if (AppUtils.aPreferredCommunityItem != null && !AppUtils.aPreferredCommunityItem.getId().equalsIgnoreCase("feonixride")) {
                params = new Bundle();
                params.putSerializable("community", AppUtils.aPreferredCommunityItem);
                loadFragment(params, TRACKER);
            } else
            startActivity(new Intent(this, RoutesToggleActivity.class));
        } else if (id == R.id.nav_announcements) {
            ((HomeScreen) this).loadFragment(params, ANNOUNCEMENTS);

        } else if (id == R.id.nav_pt1s) {
            HomeScreen.sHomeScreen.loadFragment(params, PT1SADDRESSFRAGMENT);

        }

        // A WebViewFragment with medicaid set checks medicaid_home; every other case checks
        // nav_home. Returning true keeps the selection shown.
        mDrawerLayout.closeDrawer(GravityCompat.START);

        if (AppUtils.getActiveFragment(this) instanceof WebViewFragment) {
            if (medicaid != null && !medicaid.equalsIgnoreCase(rc_null)) {
                mNavigationView.setCheckedItem(R.id.medicaid_home);
                mNavigationView.getMenu().findItem(R.id.medicaid_home).setChecked(true);
            } else {
                mNavigationView.setCheckedItem(R.id.nav_home);
                mNavigationView.getMenu().findItem(R.id.nav_home).setChecked(true);
            }

        } else {
            mNavigationView.setCheckedItem(R.id.nav_home);
            mNavigationView.getMenu().findItem(R.id.nav_home).setChecked(true);
        }

        return true;
    }

    /**
     * Clears the shared visibility flag that onResume sets.
     */
    protected void onPause() {

        super.onPause();
        isVisible = false;
    }

    /**
     * Receives the location-settings check result. Success needs no action; RESOLUTION_REQUIRED
     * opens the system dialog with request code 1, and SETTINGS_CHANGE_UNAVAILABLE is only logged.
     */
    public void onResult(LocationSettingsResult locationSettingsResult) {

        final Status status = locationSettingsResult.getStatus();

        switch (status.getStatusCode()) {
            case LocationSettingsStatusCodes.SUCCESS:
                // All location settings are satisfied.

                break;
            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:

                // Location settings are not satisfied. But could be fixed by showing the user
                // a dialog.
                try {

                    // Show the dialog by calling startResolutionForResult(),
                    // and check the result in onActivityResult().
                    status.startResolutionForResult(BaseActivity.this, 1);
                } catch (IntentSender.SendIntentException e) {
                    RenreLioLogger.log(BaseActivity.this, "RESOLUTION_REQUIRED", "PendingIntent unable to execute request.");
                }

                break;
            case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:

                RenreLioLogger.log(BaseActivity.this, "SETTINGS_CHANGE_UNAVAILABLE", "Location settings are inadequate, and cannot be fixed here.");
                break;

        }
    }

    /**
     * Marks the screen visible, connects the shared location client if one was built, and stores
     * the language code "ES" or "EN" that the help page reads from APPDEFAULTLANGUAGE.
     */
    protected void onResume() {

        super.onResume();
        isVisible = true;
        if (mGoogleApiClient != null) {
            mGoogleApiClient.connect();
        }
        // The stored code follows the device language only when language selection is on: a
        // Spanish device stores "ES", any other stores "EN"; with selection off it is "EN".
        if (getResources().getBoolean(R.bool.isShowLanguageSelection)) {
            String language = Locale.getDefault().getLanguage(); // get user device language
            if (language != null && language.equalsIgnoreCase("es")) {
                mPreferencesManager.setValue(AppUtils.APPDEFAULTLANGUAGE, "ES");
            } else {
                mPreferencesManager.setValue(AppUtils.APPDEFAULTLANGUAGE, "EN");
            }
        } else {
            mPreferencesManager.setValue(AppUtils.APPDEFAULTLANGUAGE, "EN");
        }

    }

    protected void onStart() {

        super.onStart();
    }

    /**
     * Turns outputFileName into an upright, downsampled JPEG in a new file, deletes the temporary
     * image and opens the cropper on the new file. An EXIF read failure is printed and the image
     * is used without rotation.
     */
    public void processPhoto() {
        if (outputFileName == null) {
            return;
        }
        // EXIF values map to clockwise degrees: ROTATE_90 gives 90, ROTATE_180 gives 180,
        // ROTATE_270 gives 270, and any other value leaves 0.
        int rotate = 0;
        ExifInterface exif;
        try {
            exif = new ExifInterface(outputFileName.getAbsolutePath());
            int orientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                rotate = 270;
            }
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                rotate = 90;
            }
            if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                rotate = 180;
            }
        } catch (IOException e1) {
            e1.printStackTrace();
        }

        // The first decode reads only the image bounds, so the size is known without loading
        // pixels.
        Bitmap thumbnail = null;
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(outputFileName.getAbsolutePath(), opts);
        int width = opts.outWidth;
        int height = opts.outHeight;
        int desiredWidth = 240; //width
        int desiredHeigth = 320; //height
        // The sample size is the smaller of two integer divisions by 240 and 320. Example:
        // 3000x4000 gives min(12, 12) = 12, which the decoder rounds down to 8; 2000x2000 gives
        // min(8, 6) = 6, rounded to 4. A result of 0 or 1 decodes at full size.
        int ratio = Math.min((width / desiredWidth), (height / desiredHeigth));
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = ratio;
        opts.inPurgeable = true;
        thumbnail = BitmapFactory.decodeFile(outputFileName.getAbsolutePath(), opts);


        // Rotation builds a new bitmap through a matrix, with filtering turned on by the last
        // argument.
        if (rotate != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotate);
            thumbnail = Bitmap.createBitmap(thumbnail, 0, 0, thumbnail.getWidth(),
                    thumbnail.getHeight(), matrix, true);
        }
        try {
            //createImageFile() will create a new file in the different location.
            File image = createImageFile(".jpg", false);
            // The output file comes from createImageFile, which has just set localImageName, so
            // the cropper below opens the scaled copy rather than the source.
            FileOutputStream out = new FileOutputStream(image);
            if (thumbnail == null) {
                return;
            }
            thumbnail.compress(Bitmap.CompressFormat.JPEG, 75, out);
            //delete the temp image here
            try {
                // Removes the intermediate file named by tempImageName; a failure here is ignored
                // and the crop still starts.
                File f = new File(tempImageName);
                if (f.exists()) {
                    f.delete();
                }
            } catch (Exception e) {
            }

            CropImage.activity(Uri.fromFile(new File(localImageName)))
                    .setGuidelines(CropImageView.Guidelines.ON)
                    .start(this);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void removeCurrentFragment() {

    }

    public void selectFile(Intent data) {
        Uri selectedImageUri = data.getData();
        //Select the path of selected image.
        tempImageName = getPath(selectedImageUri, this);
        // Both names point at the picked file, so a later processPhoto run would read and delete
        // that same path.
        localImageName = tempImageName;
        System.out.println("0000 Selected Image URI " + selectedImageUri);

        // The cropper is given the original content URI, while outputFileName keeps that URI's
        // text for processPhoto.
        outputFileName = new File(selectedImageUri.toString());
        CropImage.activity(selectedImageUri)
                .setGuidelines(CropImageView.Guidelines.ON)
                .start(this);
    }

    /**
     * Picker dialog with take-photo, gallery and cancel items; the choice is matched by comparing
     * the tapped label with the same string resources.
     */
    public void selectImage() {

        final CharSequence[] items = {
                getString(R.string.txt_take_photo), getString(R.string.txt_choose_from_gallery),
                getString(R.string.cancel)
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.txt_add_photo));
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {

                if (items[item].equals(getString(R.string.txt_take_photo))) {

                    // The permission is checked again here, and a missing camera or storage
                    // permission makes the tap do nothing.
                    if (ContextCompat.checkSelfPermission(BaseActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {


                        return;
                    }

                    // Started with REQUEST_CAMERA, so the small captured bitmap comes back to
                    // onActivityResult.
                    Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                    startActivityForResult(intent, REQUEST_CAMERA);

                } else if (items[item].equals(getString(R.string.txt_choose_from_gallery))) {    //choose from gallery

                    if (ContextCompat.checkSelfPermission(BaseActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                        return;
                    }


                    // Lets the user pick one image from external media through a chooser; the
                    // result returns with SELECT_FILE.
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    intent.setType("image/*");
                    startActivityForResult(Intent.createChooser(intent, "Select File"), SELECT_FILE);

                } else if (items[item].equals(getString(R.string.cancel))) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }


    public void sendRequestToWeb(String encodedKey, String transportationType) {
    }

    /**
     * Puts the current community name into the header and rebuilds the drawer's community panel
     * from AppUtils.
     */
    public void setCommunityView() {

        getResources().getBoolean(R.bool.isShowCommunitySelection);
        tvHeaderCommunity.setText(AppUtils.COMMUNITYNAME);

        setJoinedCommunityView();
    }

    /**
     * Stores the page name that the favourite dialog acts on and sets the icon from its current
     * state in the data source.
     */
    public void setFavoritePageName(String pageName) {
        favoritePageName = pageName;
        if (mDataSource.isPageFavorite(favoritePageName)) {
            mFavoriteButton.setImageResource(R.drawable.favorite_s);
        } else {
            mFavoriteButton.setImageResource(R.drawable.favorite);
        }
    }

    /**
     * Index 0 checks nav_home; any other value checks medicaid_home.
     */
    public void setHomeScreenCheckedItem(int checkedItemIndex) {
        int checkedItemID;
        if (checkedItemIndex == 0) {
            checkedItemID = R.id.nav_home;
        } else {
            checkedItemID = R.id.medicaid_home;
        }
        mNavigationView.setCheckedItem(checkedItemID);
        mNavigationView.getMenu().findItem(checkedItemID).setChecked(true);
    }

    /**
     * Runs for HomeScreen alone: a HOMESCREENTYPE of 1 checks medicaid_home, and any other value,
     * including the default 0, checks nav_home.
     */
    public void setIndexOfSelectedActivity() {
        if (this instanceof HomeScreen) {
            int event_id = R.id.nav_home;
            int homeScreenTypePref = mPreferencesManager.getIntValue(AppUtils.HOMESCREENTYPE, 0);
            if (homeScreenTypePref == 1) {
                event_id = R.id.medicaid_home;
            }

            mNavigationView.setCheckedItem(event_id);
            mNavigationView.getMenu().findItem(event_id).setChecked(true);
        }
    }

    /**
     * Rebuilds the community panel with one row per community in
     * AppUtils.aCommunityItemsArrayList, then a final "add community" row.
     */
    public void setJoinedCommunityView() {


        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);


        if (AppUtils.aCommunityItemsArrayList != null && AppUtils.aCommunityItemsArrayList.size() > 0) {
            // Clearing first lets this run again without duplicating rows.
            llCommunityPanel.removeAllViews();
            for (int i = 0; i < AppUtils.aCommunityItemsArrayList.size(); i++) {
                CommunityItem item = AppUtils.aCommunityItemsArrayList.get(i);

                View viewItem = inflater.inflate(R.layout.layout_menu_joined_community_item, null);
                LinearLayout ll = (LinearLayout) viewItem.findViewById(R.id.ll_comm_item);

                ImageView iv = (ImageView) viewItem.findViewById(R.id.iv_comm_image);

                String imgUrl = item.getImageUrl();
                Bitmap mBitmap;
                // The item's image string is decoded as Base64; empty text, the rc_null marker or
                // an undecodable string show the default logo.
                if (imgUrl != null && imgUrl.compareTo("") != 0 && !imgUrl.equalsIgnoreCase(AppUtils.rc_null)) {
                    mBitmap = AppUtils.decodeBase64(imgUrl);
                    if (mBitmap != null) {
                        iv.setImageBitmap(mBitmap);
                    } else {
                        iv.setImageResource(R.drawable.img_community_default_logo);
                    }

                } else {
                    iv.setImageResource(R.drawable.img_community_default_logo);
                }

                // The selected item becomes AppUtils.aPreferredCommunityItem and gets a green
                // border; if several items were selected, the last one in the list would win.
                if (item.isSelected()) {
                    AppUtils.aPreferredCommunityItem = item;
                    ll.setBackgroundResource(R.drawable.layout_with_green_border_allside);
                    ll.setClickable(false);
                } else {
                    ll.setBackgroundColor(getResources().getColor( R.color.transparent));
                }

                // The item and its index are stored as tags, so the shared click listener reads
                // the item from the tapped view.
                ll.setTag(R.string.communityItem, item);
                ll.setTag(R.string.communityItemIndex, i);
                ll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        CommunityItem aCommunityItem = (CommunityItem) v.getTag(R.string.communityItem);
                        String clientType = mPreferencesManager.getStringValue(AppUtils.ClientType,"");
                        // Tapping the current community or, for a PT1 client, the default
                        // community only closes the drawer.
                        if (aCommunityItem.isSelected()) {

                            mDrawerLayout.closeDrawer(Gravity.START);

                        } else if ((clientType != null) && (clientType.equalsIgnoreCase("PT1")) && (aCommunityItem.getId().equalsIgnoreCase("renrelio"))) {
                            mDrawerLayout.closeDrawer(Gravity.START);
                        } else {
                            // Switching the home community also clears the stored verification
                            // flag, NEMT client id, date of birth and region while the home
                            // fragment is active.
                            String COMMUNITYPREFKEY = aCommunityItem.getId();
                            // The home community is switched first. After that, a switch to any
                            // community other than "renrelio" drops the home fragment's child
                            // fragment.
                            HomeScreen.sHomeScreen.setHomeCommunity(COMMUNITYPREFKEY, true);

                            if (aCommunityItem.getId().equalsIgnoreCase("renrelio")) {
                                // the default community keeps the child fragment
                            } else {
                                if (AppUtils.getActiveFragment(BaseActivity.this) != null && (AppUtils.getActiveFragment(BaseActivity.this) instanceof HomeScreenFragment)) {
                                    if (HomeScreenFragment.mHomeScreenFragment != null) {
                                        HomeScreenFragment.mHomeScreenFragment.removeChildFragment();
                                    }
                                }
                            }
                            mDrawerLayout.closeDrawer(Gravity.START);

                            if (AppUtils.getActiveFragment(BaseActivity.this) != null && (AppUtils.getActiveFragment(BaseActivity.this) instanceof HomeScreenFragment)) {
                                if (HomeScreenFragment.mHomeScreenFragment != null) {
                                    mPreferencesManager.setValue(AppUtils.IsRydeLogVerifyed, "N");
                                    mPreferencesManager.setValue(AppUtils.NEMTCLIENTID, "");
                                    mPreferencesManager.setValue(AppUtils.DOB, "");
                                    mPreferencesManager.setValue(AppUtils.NEMTREGIONID, "");
                                }
                            }

                        }


                    }
                });


                llCommunityPanel.addView(viewItem);


            }

            // The final row hides the item layout and shows the add icon; a tap opens the
            // request-more screen when location is on, or runs HomeScreen's GPS check otherwise.
            View viewItem = inflater.inflate(R.layout.layout_menu_joined_community_item, null);
            LinearLayout ll = (LinearLayout) viewItem.findViewById(R.id.ll_comm_item);
            ImageView iv = (ImageView) viewItem.findViewById(R.id.iv_add_comm);
            ll.setVisibility(View.GONE);
            iv.setVisibility(View.VISIBLE);
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (HomeScreen.sHomeScreen.checkLocationSettingOpen()) {


                        loadFragment(null, BaseActivity.REQUESTMORECOMMUNITY);
                        mDrawerLayout.closeDrawer(Gravity.START);

                    } else {
                        HomeScreen.sHomeScreen.checkGpsStatus();
                    }

                }
            });

            llCommunityPanel.addView(viewItem);
        }


    }

    public void setPageTitle(String title) {

        mHomeTitleTextView.setVisibility(View.INVISIBLE);
    }

    public void setSubTitleVisibility(boolean isVisible) {

        mSubTitleTextView.setVisibility(View.GONE);
    }

    /**
     * Header views assigned in initView; setTvClientId needs tvClientId, so it may be called only
     * after initView.
     */
    public TextView tvClientId, tvRideTaken,userNameTextViewNew;

    public void setTvClientId() {

        String clientId = mPreferencesManager.getStringValue(AppUtils.NEMTCLIENTID, "");

        // A client id "4821" shows as "ID-4821"; an empty id or the rc_null marker hides the view.
        if (clientId != null && clientId.length() > 0 && !clientId.equalsIgnoreCase(AppUtils.rc_null)) {
            tvClientId.setVisibility(View.VISIBLE);
            tvClientId.setText("ID-" + clientId);
        } else {
            tvClientId.setVisibility(View.GONE);
        }
    }

    public void showFavoriteIcon(boolean isShow) {

        mFavoriteButton.setVisibility(View.GONE);
    }

    public void showFragmentContainer() {
    }

    /**
     * true shows the PT1 address item and hides complaints, mobility, payment and transactions;
     * false hides PT1 and shows mobility and transactions. Complaints and payment are hidden in
     * both cases.
     */
    public void showHidePt1sMenuOptions(boolean isShow) {

        if (isShow) {
            nav_Menu.findItem(R.id.nav_pt1s).setVisible(true);
            nav_Menu.findItem(R.id.nav_complaints).setVisible(false);
            nav_Menu.findItem(R.id.nav_mobility).setVisible(false);
            nav_Menu.findItem(R.id.nav_payment).setVisible(false);
            nav_Menu.findItem(R.id.nav_transactions).setVisible(false);
        } else {
            nav_Menu.findItem(R.id.nav_pt1s).setVisible(false);
            nav_Menu.findItem(R.id.nav_complaints).setVisible(false);
            nav_Menu.findItem(R.id.nav_mobility).setVisible(true);
            nav_Menu.findItem(R.id.nav_payment).setVisible(false);
            nav_Menu.findItem(R.id.nav_transactions).setVisible(true);
        }
    }

    /**
     * Shows a long snackbar, anchored to the coordinator layout, that asks the user to swipe down
     * to refresh.
     */
    public void showSwipeDownHelperBar() {

        String msg = "Please swipe down to refresh the contactList.";
        Snackbar snackbar = Snackbar.make(mCoordinatorLayout, msg, Snackbar.LENGTH_LONG);
        snackbar.show();
    }

    /**
     * Clears the HomeScreen stack at level 0 and its web history, loads HOMESCREEN, checks
     * nav_home and blanks the web view, in that order.
     */
    public void switchToHomeScreen() {


        HomeScreen.sHomeScreen.clearFragmentStack(0);
        HomeScreen.sHomeScreen.mContentWebView.clearRecentHistory();
        HomeScreen.sHomeScreen.loadFragment(null, HOMESCREEN);
        mNavigationView.setCheckedItem(R.id.nav_home);
        mNavigationView.getMenu().findItem(R.id.nav_home).setChecked(true);
        HomeScreen.sHomeScreen.loadWebViewWithUrl("about:blank");




    }


    /**
     * A non-null crop is copied into localBitmap and shown rounded; SavePhoto then runs in the
     * background to store it, whether or not a new bitmap arrived.
     */
    public void updateCroppedPic(Bitmap mbitmap) {
        if (mbitmap != null) {
            localBitmap = Bitmap.createBitmap(mbitmap);
            mDPImageView.setImageBitmap(ImageHelper.getRoundedBitmap(localBitmap));
        }
        AppUtils.executeAsyncTask(new SavePhoto());
    }

    /**
     * Rounds localBitmap, encodes it to Base64 through AppUtils and saves it under ImageData,
     * where initView reads it on the next launch. Any exception is printed and the stored image
     * stays as it was.
     */
    private class SavePhoto extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            try {
                Bitmap scaledBitmap = ImageHelper.getRoundedBitmap(localBitmap);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                scaledBitmap.compress(Bitmap.CompressFormat.PNG, 70, out);
                String imageBase64 = AppUtils.encodeContactImageTobase64(scaledBitmap);

                // The Base64 string replaces any earlier value, so only the latest cropped picture
                // is kept.
                mPreferencesManager.setValue(AppUtils.ImageData, imageBase64);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

}
