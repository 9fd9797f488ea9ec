/*
 * Drives the rider home screen: an osmdroid map centred on the GPS fix, a destination box fed by
 * Google Places predictions and, for PT1 clients, pickup and drop-off spinners instead of that
 * box. onCreateView binds views, clears the shared trip addresses and draws the map;
 * onActivityCreated applies the preferred community's stored site configuration, which sets client
 * type, menu items and the visible row and may start chained AsyncTask requests. Those tasks post
 * form data, split separator-delimited replies and store results in PreferencesManager and
 * AppUtils statics read elsewhere. Child screens stack in an inner container; profile photos pass
 * through permissions, camera or gallery, and cropping.
 */
package com.renrelio.hybrid;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.location.Location;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.percentlayout.widget.PercentRelativeLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.github.angads25.toggle.LabeledSwitch;
import com.github.angads25.toggle.interfaces.OnToggledListener;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.net.FetchPlaceRequest;
import com.google.android.libraries.places.api.net.FetchPlaceResponse;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.android.libraries.places.widget.AutocompleteSupportFragment;
import com.google.maps.android.SphericalUtil;
import com.renrelio.hybrid.Api.GetPlaceAddressDetails;
import com.renrelio.hybrid.bookride.AddFavoritePlace;
import com.renrelio.hybrid.bookride.FavoritePlaces;
import com.renrelio.hybrid.bookride.objects.PTOneAddressItem;
import com.renrelio.hybrid.community.JoinMoreCommunity;
import com.renrelio.hybrid.community.modal.CommunityItem;
import com.renrelio.hybrid.customwidgets.ProgressDialog;
import com.renrelio.hybrid.heartbeat.PlaceAddress;
import com.renrelio.hybrid.heartbeat.PlaceAutocompleteAdapter;
import com.renrelio.hybrid.objects.PolygonItem;
import com.renrelio.hybrid.sqlite.DataSource;
import com.renrelio.hybrid.utils.AppUtils;
import com.renrelio.hybrid.utils.ClickGuard;
import com.renrelio.hybrid.utils.ImageHelper;
import com.renrelio.hybrid.utils.LogHelper;
import com.renrelio.hybrid.utils.PreferencesManager;
import com.renrelio.hybrid.utils.RenreLioLogger;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;
import org.osmdroid.api.IMapController;
import org.osmdroid.config.Configuration;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.util.BoundingBox;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Polygon;
import org.osmdroid.views.overlay.compass.CompassOverlay;
import org.osmdroid.views.overlay.compass.InternalCompassOrientationProvider;
import org.osmdroid.views.overlay.gestures.RotationGestureOverlay;

/**
 * Inherits setRequireActionBar, onFragmentVisible and the host-page helpers from BaseFragment;
 * every cast of mContext to BaseActivity below assumes the hosting activity is one, and
 * ClientVerificationDialog further assumes a HomeScreen.
 */
@SuppressWarnings("ALL")
public class HomeScreenFragment extends BaseFragment {
    /**
     * Shows either the community logo or the rider's rounded photo; setUserAndCommunityImage picks
     * which on each resume, and onActivityResult replaces it after a crop.
     */
    @BindView(R.id.iv_profilePics)
    ImageView iv_profilePics;
    @BindView(R.id.iv_menu)
    ImageView ivMenu;
    /**
     * Every text change here runs a Places prediction query through mSearchDestinationAddress, and
     * the chosen prediction becomes AppUtils.aDestinationAddress.
     */
    @BindView(R.id.search_destination)
    AutoCompleteTextView etDestination;
    private EditText etAutocompleteFragment;
    private AutocompleteSupportFragment autocompleteFragment;
    @BindView(R.id.ivBookTripOnCall)
    ImageView ivBookTripOnCall;
    /**
     * The free-text destination row; showPtOneAddressSelectViewOrDefault keeps exactly one of it
     * and ll_cp_wheretogo visible, choosing by client type.
     */
    @BindView(R.id.wheretogo)
    RelativeLayout rlRelativeLayout;
    @BindView(R.id.ll_cp_wheretogo)
    LinearLayout ll_cp_wheretogo;
    @BindView(R.id.ivSpeechToText)
    ImageView ivSpeechToText;
    /**
     * Relabelled only when the community's ConsumerAppType is COVIDHELP, in
     * setCommunityConfigValues.
     */
    @BindView(R.id.tvRequestlabel)
    TextView tvRequestlabel;
    public CommunitylistAdapter mAdapter;
    @BindView(R.id.ll_announcements)
    LinearLayout ll_announcements;
    /**
     * Mirrors the address of the item currently chosen in spSelectDOAddress; the spinner listener
     * and the restore step in addCpPTOneDOAddressOnSpinner write it.
     */
    @BindView(R.id.etSelectedDOAddress)
    EditText etSelectedDOAddress;
    /**
     * Mirrors the address of the item chosen in spSelectPUAddress, written the same way by
     * addCpPTOnePUAddressOnSpinner.
     */
    @BindView(R.id.etSelectedPUAddress)
    EditText etSelectedPUAddress;
    /**
     * Backed by AppUtils.aClientDropOffAddresses, so rebuilding that static list changes what each
     * position in this spinner means.
     */
    @BindView(R.id.spSelectDOAddress)
    Spinner spSelectDOAddress;
    /**
     * Backed by AppUtils.aClientPickupAddresses; onNextClick reads the pickup from that list with
     * mSelectedPUAddressPosition.
     */
    @BindView(R.id.spSelectPUAddress)
    Spinner spSelectPUAddress;
    /**
     * PT1 addresses sorted by alias type on each clientinfov1 reply: destination (any type other
     * than HOME or ALT), ALT and HOME; the three lists are then concatenated in different orders
     * into the pickup and drop-off lists.
     */
    private ArrayList<PTOneAddressItem> mClientPt1DestAddress;
    private ArrayList<PTOneAddressItem> mClientPt1AltAddress;
    private ArrayList<PTOneAddressItem> mClientPt1HomeAddress;
    /**
     * Kept so a later GetUserClientData reply can dismiss the previous dialog and so
     * setDateControl can pass the picked date of birth into the open one.
     */
    private ClientVerificationDialog mClientVerificationDialog;
    /**
     * Held in a field because the button listeners attached after show() dismiss this same
     * instance.
     */
    private AlertDialog mCovidQuestionsAlertDialog;

    /**
     * These tag constants are both the switch keys in loadChildFragment and the fragment tag and
     * back stack name given to the child transaction.
     */
    public static final String FAVORITEPLACES = "favoriteplaces";
    public static final String ADDFAVORITE = "addfavorite";

    /**
     * Hidden until a child fragment is added; removeChildFragment hides it again once the child
     * back stack is empty.
     */
    @BindView(R.id.parentFragmentContainer)
    PercentRelativeLayout parentFragmentContainer;
    /**
     * Path of a working file that processPhoto deletes after writing the rotated copy; selectFile
     * and createImageFile with temp true set it.
     */
    private String tempImageName;
    /**
     * The last cropped picture, kept so SavePhoto can round and store it off the main thread.
     */
    private Bitmap localBitmap;
    /**
     * Static, so the chosen or created image file survives this fragment being re-created;
     * processPhoto returns at once while it is null.
     */
    static File photoFile;
    Map<String, String> routeColors = null;
    /**
     * Replaced on every successful prediction response, so the item click listener reads the
     * prediction from whichever adapter arrived last.
     */
    private PlaceAutocompleteAdapter mPlaceAutocompleteAdapter;
    private DataSource mDataSource;
    /**
     * False only when a location manager exists and both the GPS and network providers are off; a
     * missing manager counts as enabled.
     */
    private boolean isLocationEnable;
    /**
     * The hosting activity, taken in onCreateView; it is the context for every dialog, task and
     * preference read in this class.
     */
    public FragmentActivity mContext;
    /**
     * Counts failed location checks in setDataOnView. Starting from -1 and stopping once the count
     * exceeds 3, the explanation can be requested five times (at -1, 0, 1, 2 and 3) before further
     * calls return silently; a good fix resets it to -1.
     */
    private int checkLocation3Times = -1;
    /**
     * Lets one GetCurrentAddress result start at most one 20SC community request; setDataOnView
     * clears it before each new lookup.
     */
    private boolean isGetCommunityApiCalled = false;
    /**
     * State name from the last reverse geocode; it goes into the 20SC request and, as "statecode",
     * into the JoinMoreCommunity arguments.
     */
    private String currentStateName;
    /**
     * The community list from the latest 20SC reply; setCommunityData replaces it and passes it on
     * to JoinMoreCommunity.
     */
    public ArrayList<CommunityItem> theCommunityArrayList;
    PreferencesManager mPreferencesManager;

    /**
     * Tag for JoinMoreCommunity; setCommunityData looks it up so a second offer is not opened on
     * top of the first.
     */
    public static final String JOINMORECOMMUNITY = "joinmorecommunity";
    /**
     * Looked up with findViewById rather than bound, and configured by initOsmMapView; onResume,
     * onPause and onDestroyView forward the map lifecycle to it.
     */
    MapView mapView;
    /**
     * Static handle to the most recently created instance, set in onCreateView.
     */
    public static HomeScreenFragment mHomeScreenFragment;
    ProgressDialog mProgressDialog;

    private LogHelper mLogHelper;
    private RecyclerView recyclerView;
    private static String localImageName;
    /**
     * Base64 text of the last cropped photo, also saved under AppUtils.ImageData so
     * setUserAndCommunityImage can show it later.
     */
    private String imageData = "...";
    /**
     * onActivityResult and onRequestPermissionsResult tell results apart only by these request
     * codes, so each must stay distinct from the others and from
     * CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE.
     */
    final private int REQUEST_CAMERA = 104;
    final private int SELECT_FILE = 105;
    final private int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 46;
    final private int MY_PERMISSIONS_REQUEST_CAMERA = 48;
    final private int REQUEST_MULTIPLE_FEATURES_PERMISSIONS = 47;
    private final int REQ_CODE_SPEECH_INPUT = 100;
    private int currentPage = -1;

    /**
     * The fragment framework re-creates fragments through this no-argument constructor, so any
     * state must come from arguments rather than constructor parameters.
     */
    public HomeScreenFragment() {
    }

    /**
     * Sets an empty bundle so getArguments is non-null; onCreateView then finds no "pt" value and
     * stays on this screen.
     */
    public static HomeScreenFragment newInstance() {
        Bundle args = new Bundle();

        HomeScreenFragment fragment = new HomeScreenFragment();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * The caller's bundle may carry "pt"; a value of CP makes onCreateView forward to future
     * trips.
     */
    public static HomeScreenFragment newInstance(Bundle args) {
        HomeScreenFragment fragment = new HomeScreenFragment();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Order matters: mContext must be set before the map configuration loads, ButterKnife must
     * bind before intiview touches bound fields, and the preference and data singletons must exist
     * before initOsmMapView reads them.
     */
    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mRootView = inflater.inflate(R.layout.home_fragment, container, false);

        mContext = this.getActivity();
        Context ctx = mContext.getApplicationContext();
        // Loads osmdroid's settings from the default shared preferences so they are in place
        // before initOsmMapView sets the tile source and tiles are requested.
        Configuration.getInstance().load(ctx, PreferenceManager.getDefaultSharedPreferences(ctx));

        mapView = (MapView) mRootView.findViewById(R.id.osmMap);

        // Fills every @BindView field in this fragment; intiview and the click handlers would hit
        // null views without it.
        ButterKnife.bind(this, mRootView);

        setRequireActionBar(false);

        mPreferencesManager = PreferencesManager.getInstance(mContext);
        mDataSource = DataSource.getInstance(mContext);
        mLogHelper = LogHelper.getInstance(mContext);
        mHomeScreenFragment = this;
        // Clears any pickup and destination left by an earlier booking; setDestinationLocation
        // stores place details only while aDestinationAddress is non-null, and the prediction
        // click sets it afresh.
        AppUtils.aPickupAddress = null;
        AppUtils.aDestinationAddress = null;

        intiview(mRootView);
        initOsmMapView();
        AppUtils.isOpeNewTabForCommunity = false;

        // A "pt" argument of CP, in any case, sends the host straight to "futuretrips"; clearing
        // the arguments afterwards stops a re-created view from redirecting again.
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            String pt1User = bundle.getString("pt");
            if (pt1User != null) if (pt1User.equalsIgnoreCase("CP")) {
                ((BaseActivity) mContext).loadFragment(null, "futuretrips");

                setArguments(null);
            }
        }

        return mRootView;
    }

    @Nullable
    public void intiview(View view) {
        // INVISIBLE keeps the announcement area's space in the layout while nothing is shown.
        ll_announcements.setVisibility(View.INVISIBLE);
        // setStatusBarColor exists only from API 21, so the colour and the page title are both set
        // only on those versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = mContext.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(mContext, R.color.darkgrey));
            ((BaseActivity) mContext).setPageTitle(getString(R.string.app_name));
        }
        // Cleared before the watcher is attached, so this reset does not start a prediction query.
        etDestination.setText("");
        etDestination.setHint(getString(R.string.txt_search_destination));
        etDestination.addTextChangedListener(mSearchDestinationAddress);
    }

    /**
     * Centres the map on the current GPS fix if there is one; otherwise it shows a wide fallback
     * view, waits three seconds, reads GPS once more and centres on a fix found then.
     * GetCurrentAddress calls it again once an address is known, so it also clears the previous
     * zone polygon and adds the gesture overlay each time.
     */
    public void initOsmMapView() {
        mapView.setTileSource(TileSourceFactory.MAPNIK);

        mapView.setMultiTouchControls(true);
        // The stored ISO code picks the fallback view; an empty default goes to the else branch
        // below.
        String USERISOCODE = mPreferencesManager.getStringValue(AppUtils.USERISOCODE, "");

        currentLat = HomeScreen.sHomeScreen.mNewGPS.getCurrLat();
        currentLng = HomeScreen.sHomeScreen.mNewGPS.getCurrLng();

        mapZoomLevel = 16d;
        // A reading of exactly (0, 0) on both axes is treated here as having no fix yet.
        if (currentLat == 0 && currentLng == 0) {
            IMapController iMapController = mapView.getController();

            GeoPoint startPoint;
            // Code "IN" in any case gets zoom 6 on its start point; every other code, including an
            // empty one, gets zoom 4 on the other point.
            if (USERISOCODE.equalsIgnoreCase("IN")) {
                iMapController.setZoom(6d);
                startPoint = new GeoPoint(21.15245, 79.08056);
            } else {
                iMapController.setZoom(4d);
                startPoint = new GeoPoint(37.09024, -95.712891);
            }
            iMapController.setCenter(startPoint);

            // With the interval equal to the total, onFinish fires once after three seconds on the
            // main thread; there is a single retry, not a repeating poll.
            CountDownTimer countDownTimer = new CountDownTimer(3 * 1000, 3 * 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    // The view may be gone by the time the timer fires; onDestroyView sets the
                    // flag and onResume clears it, and the progress dialog is still dismissed on
                    // the way out.
                    if (isViewDestroyed) {
                        if (mProgressDialog != null) {
                            mProgressDialog.dismiss();
                        }
                        return;
                    }
                    mapZoomLevel = 17.5d;
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                    }

                    currentLat = HomeScreen.sHomeScreen.mNewGPS.getCurrLat();
                    currentLng = HomeScreen.sHomeScreen.mNewGPS.getCurrLng();

                    // If GPS still reports no fix, the map keeps the fallback view and no further
                    // retry is scheduled from here.
                    if (currentLat != 0 && currentLng != 0) {
                        if (mapView != null) {
                            IMapController iMapController = mapView.getController();

                            iMapController.setZoom(mapZoomLevel);

                            GeoPoint startPoint = new GeoPoint(currentLat, currentLng);

                            iMapController.setCenter(startPoint);

                            Marker startMarker = new Marker(mapView);
                            startMarker.setPosition(startPoint);
                            startMarker.setIcon(getResources().getDrawable(R.drawable.new_marker));
                            // A null info window means tapping the marker opens no bubble; the
                            // marker added in the branch below keeps the default one.
                            startMarker.setInfoWindow(null);
                            mapView.getOverlays().add(startMarker);
                        }
                    }
                }
            }.start();
        } else if (mapView != null) {
            // The zoom of 17.5 replaces the 16 set above whenever a fix exists.
            if (currentLat != 0 && currentLng != 0) {
                mapZoomLevel = 17.5d;
                IMapController iMapController = mapView.getController();

                iMapController.setZoom(mapZoomLevel);

                GeoPoint startPoint = new GeoPoint(currentLat, currentLng);

                iMapController.setCenter(startPoint);

                // Skips the marker when the view has already been torn down.
                if (!isViewDestroyed) {
                    Marker startMarker = new Marker(mapView);
                    startMarker.setPosition(startPoint);
                    startMarker.setIcon(getResources().getDrawable(R.drawable.new_marker));
                    mapView.getOverlays().add(startMarker);
                }
            }
        }

        CompassOverlay mCompassOverlay = new CompassOverlay(mContext, new InternalCompassOrientationProvider(mContext), mapView);
        mCompassOverlay.enableCompass();

        // Lets the rider rotate the map with two fingers, which needs multi-touch enabled on the
        // view.
        RotationGestureOverlay mRotationGestureOverlay = new RotationGestureOverlay(mContext, mapView);
        mRotationGestureOverlay.setEnabled(true);
        mapView.setMultiTouchControls(true);
        mapView.getOverlays().add(mRotationGestureOverlay);

        // Removes the zone outline drawn by loadRoutes before the map is rebuilt, so a repeat call
        // does not stack outlines; invalidate then redraws.
        if (polygon != null) {
            mapView.getOverlays().remove(polygon);
        }
        mapView.invalidate();

        String polygonRawData = mPreferencesManager.getStringValue(AppUtils.PolygonRawData, "");
        String communityName = mPreferencesManager.getStringValue(AppUtils.PREFERREDCOMMUNITY, "");

        if (polygonRawData != null && communityName != null && polygonRawData.length() > 0 && communityName.length() > 0) {
        }
    }

    /**
     * Opens the system speech recogniser in free-form mode for the device locale; the spoken text
     * returns to onActivityResult under REQ_CODE_SPEECH_INPUT and is put into the destination box.
     */
    private void promptSpeechInput() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT,
                getString(R.string.speech_prompt));
        try {
            startActivityForResult(intent, REQ_CODE_SPEECH_INPUT);
        } catch (ActivityNotFoundException e) {
            AppUtils.showAlertDialog(mContext,
                    getString(R.string.speech_not_supported));
        }
    }

    /**
     * All three request codes lead back to selectImage, and only grantResults[0] is tested, so for
     * the combined request the first listed permission, CAMERA when it was missing, decides. A
     * denial or an empty result from a cancelled request does nothing, and selectImage checks each
     * permission again per option.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    selectImage();
                }
                return;
            }
            case REQUEST_MULTIPLE_FEATURES_PERMISSIONS: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    selectImage();
                }
                return;
            }
            case MY_PERMISSIONS_REQUEST_CAMERA: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    selectImage();
                }
                return;
            }
        }
    }

    /**
     * Runs after onCreateView, so getView() is non-null here; the keyboard is hidden before the
     * community check may open dialogs or child fragments.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);

        checkDefaultCommunity();
    }

    public void checkDefaultCommunity() {
        // the home community's site configuration applies (at the home start and on each change)
        setCommunityConfigValues(mPreferencesManager.getStringValue(AppUtils.PREFERREDCOMMUNITY, ""));
        // The nearest-community lookup needs both the isShowCommunitySelection resource flag and a
        // stored preferred community; SaveClientDataOnRenrelio also calls this method after a
        // non-OK reply, so the configuration is re-applied then too.
        if (getResources().getBoolean(R.bool.isShowCommunitySelection)) {
            String preferredComunityId = mPreferencesManager.getStringValue(AppUtils.PREFERREDCOMMUNITY, "");
            if (preferredComunityId != null && preferredComunityId.length() > 0) {
                // Only a rider still in the default community is offered the nearest one.
                if (preferredComunityId.equalsIgnoreCase("feonixride") || preferredComunityId.equalsIgnoreCase("renrelio")) {
                    setDataOnView();
                }
            }
        }
    }

    /**
     * Hides the keyboard first so it does not cover the FavoritePlaces list, which opens in the
     * child container with no arguments.
     */
    @OnClick(2131296849)
    public void onFabBtnClick() {
        AppUtils.hideActivityKeyboard(mContext);
        loadChildFragment(null, FAVORITEPLACES);
    }

    /**
     * A null name returns at once and an unknown name leaves childFragment null, so in both cases
     * no transaction runs; the name doubles as the tag and back stack entry.
     */
    public void loadChildFragment(Bundle bundle, String fragmentNameToLoad) {
        if (fragmentNameToLoad == null) {
            return;
        }

        BaseFragment childFragment = null;
        switch (fragmentNameToLoad) {
            case FAVORITEPLACES:
                childFragment = FavoritePlaces.newInstance(bundle);
                break;
            case ADDFAVORITE:
                childFragment = AddFavoritePlace.newInstance(bundle);
                break;
            case JOINMORECOMMUNITY:
                childFragment = JoinMoreCommunity.newInstance(bundle);
                break;
            default:
                break;
        }

        if (childFragment != null) {
            addChildFragment(childFragment, fragmentNameToLoad);
        }
    }

    /**
     * The first child is added and later ones replace it, each going on the child back stack, so
     * removeChildFragment pops them one at a time. commitAllowingStateLoss does not throw when
     * called after the state is saved, as can happen from async callbacks such as
     * setCommunityData, but such a change may be lost on restore.
     */
    private void addChildFragment(Fragment mFragment, String backStackTag) {
        FragmentTransaction childFragmentTransaction;
        if (getChildFragmentManager().getBackStackEntryCount() <= 0) {
            parentFragmentContainer.setVisibility(View.VISIBLE);
            childFragmentTransaction = getChildFragmentManager().beginTransaction().add(R.id.childfragment_container_layout, mFragment, backStackTag);
        } else {
            parentFragmentContainer.setVisibility(View.VISIBLE);
            childFragmentTransaction = getChildFragmentManager().beginTransaction().replace(R.id.childfragment_container_layout, mFragment, backStackTag);
        }
        childFragmentTransaction.addToBackStack(backStackTag).commitAllowingStateLoss();
    }

    /**
     * popBackStackImmediate applies the pop synchronously, so the count read next already reflects
     * it; the container is hidden when no child remains. Errors, such as popping while state is
     * saved, are printed and ignored.
     */
    public void removeChildFragment() {
        try {
            getChildFragmentManager().popBackStackImmediate();
            if (getChildFragmentManager().getBackStackEntryCount() <= 0) {
                parentFragmentContainer.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setDestinationLocation() {

    }

    /**
     * Forwards a date from the date-of-birth picker into the open verification dialog; without one
     * the date is dropped. The dialog must have been built by getDialog, since setDate writes to
     * et_DOB.
     */
    public void setDateControl(String date) {
        if (mClientVerificationDialog != null) {
            mClientVerificationDialog.setDate(date);
        }
    }

    /**
     * Adapter for community rows showing name, logo, phone, description and a join button whose
     * label follows the item's status.
     */
    public class CommunitylistAdapter extends BaseAdapter {
        private Activity mActivity;
        private ArrayList<CommunityItem> mCommunityArrayList;
        private LayoutInflater mInflater;
        private PreferencesManager mPreferencesManager;

        private CommunitylistAdapter(Activity mActivity, ArrayList<CommunityItem> mCommunityArrayList) {
            this.mActivity = mActivity;
            this.mCommunityArrayList = mCommunityArrayList;
            this.mInflater = mActivity.getLayoutInflater();
            mPreferencesManager = PreferencesManager.getInstance(mActivity);
        }

        @Override
        public int getCount() {
            return mCommunityArrayList.size();
        }

        @Override
        public Object getItem(final int position) {
            return mCommunityArrayList.get(position);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        /**
         * Reuses a recycled row and its ViewHolder from the tag when one is offered, inflating and
         * binding only for new rows.
         */
        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            if (view == null) {
                view = mInflater.inflate(R.layout.layout_join_communities_item, null);
                holder = new ViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            if (mCommunityArrayList.size() > 0) {
                final CommunityItem item = mCommunityArrayList.get(position);
                if (item != null) {
                    holder.tvCommunityName.setText(item.getName());
                    String communityLogoImage = item.getImageUrl();
                    // The logo is base64 image text; empty text, the rc_null marker or text that
                    // does not decode all fall back to the default logo.
                    if (communityLogoImage != null && communityLogoImage.compareTo("") != 0 && !communityLogoImage.equalsIgnoreCase(AppUtils.rc_null)) {
                        Bitmap mBitmap = AppUtils.decodeBase64(communityLogoImage);
                        if (mBitmap != null) {
                            holder.ivJoinedCommunity.setImageBitmap(mBitmap);
                        } else {
                            holder.ivJoinedCommunity.setImageResource(R.drawable.img_community_default_logo);
                        }
                    } else {
                        holder.ivJoinedCommunity.setImageResource(R.drawable.img_community_default_logo);
                    }
                    // Button state by status: the first literal or R.string.cr gives an enabled
                    // Request, R.string.ur a disabled Pending, R.string.ca an enabled Leave, and
                    // any other status an enabled Request.
                    if (item.getStatus().equals("...") || item.getStatus().equals(mActivity.getString(R.string.cr))) {
                        holder.btJoin.setText(mActivity.getString(R.string.request));
                        holder.btJoin.setEnabled(true);
                    } else if (item.getStatus().equals(mActivity.getString(R.string.ur))) {
                        holder.btJoin.setText(mActivity.getString(R.string.pending));
                        holder.btJoin.setEnabled(false);
                    } else {
                        holder.btJoin.setText(item.getStatus().equals(mActivity.getString(R.string.ca)) ? mActivity.getString(R.string.leave) : mActivity.getString(R.string.request));
                        holder.btJoin.setEnabled(true);
                    }
                    String mPhoneNumber = item.getPhoneNumber();
                    // A missing or empty number shows as "N/A".
                    if (mPhoneNumber == null || mPhoneNumber.length() <= 0) {
                        mPhoneNumber = "N/A";
                    }
                    holder.tvCommunityPhone.setText(mPhoneNumber);
                    holder.tvCommunityDescription.setText((item.getDescriptions() != null && item.getDescriptions().length() > 0 && !item.getDescriptions().equalsIgnoreCase(AppUtils.rc_null)) ? item.getDescriptions() : "");
                    holder.btJoin.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The action is chosen from the button's current label, not from the
                            // status, so the label mapping above decides what a tap does.
                            String btnResetName = holder.btJoin.getText().toString();
                            String msgText;
                            if (btnResetName.equalsIgnoreCase(mActivity.getString(R.string.request))) {
                                String mCommunity_Id = item.getId();
                                String mAccessCode = item.getCommAccess();
                                String mCommunityName = item.getName();
                            } else if (btnResetName.equalsIgnoreCase(mActivity.getString(R.string.leave))) {
                                String mComName = item.getName();
                                msgText = mActivity.getString(R.string.doyoureallywanttoleave) + " " + mComName + " " + mActivity.getString(R.string.community);
                                new AlertDialog.Builder(mActivity)
                                        .setTitle(R.string.app_name)
                                        .setMessage(msgText)
                                        .setCancelable(false)
                                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                String letter14 = AppUtils.char14;
                                                if (!AppUtils.isConnectedToInternet(mActivity)) {
                                                    AppUtils.showInternetFailureDialog(mActivity);
                                                }
                                            }
                                        })
                                        .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {

                                            }
                                        })
                                        .show();
                            }
                        }
                    });
                    holder.ivJoinedCommunity.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });
                    holder.mParentRelativeLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                        }
                    });
                }
            }
            return view;
        }

        /**
         * Binds the row's views once through ButterKnife; getView stores it in the row tag so
         * recycled rows skip the lookups.
         */
        class ViewHolder {
            @BindView(R.id.iv_joined_community)
            ImageView ivJoinedCommunity;
            @BindView(R.id.tv_community_name)
            TextView tvCommunityName;
            @BindView(R.id.btJoin)
            Button btJoin;
            @BindView(R.id.tv_community_description)
            TextView tvCommunityDescription;
            @BindView(R.id.tv_community_phone)
            TextView tvCommunityPhone;
            @BindView(R.id.ll_parent)
            RelativeLayout mParentRelativeLayout;

            public ViewHolder(View view) {
                ButterKnife.bind(this, view);
            }
        }
    }

    /**
     * Starts the nearest-community lookup from the current GPS fix. If location is off or
     * unavailable it asks the host to explain location access, at most five times per retry run,
     * and returns; otherwise it resets the retry state and hands the coordinates to
     * GetCurrentAddress.
     */
    private void setDataOnView() {

        if (HomeScreen.sHomeScreen.mLocationManager != null && !HomeScreen.sHomeScreen.mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && !HomeScreen.sHomeScreen.mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            isLocationEnable = false;
        } else {
            isLocationEnable = true;
        }

        if (HomeScreen.sHomeScreen == null || HomeScreen.sHomeScreen.mNewGPS == null || !isLocationEnable) {
            if (checkLocation3Times > 3) {
                return;
            }
            // The explanation is requested only while AppUtils.isLocationSettingOpen is false, so
            // no new prompt is stacked while the settings screen is open; the count still goes up
            // either way.
            if (!AppUtils.isLocationSettingOpen) {
                HomeScreen.sHomeScreen.provideAccessLocationExplanationForJoinCommunity();
            }
            checkLocation3Times++;
            return;
        }
        // A good reading resets the location counter, so a later failure gets the full set of
        // prompts again.
        checkLocation3Times = -1;
        double lat = HomeScreen.sHomeScreen.mNewGPS.getCurrLat();
        double lng = HomeScreen.sHomeScreen.mNewGPS.getCurrLng();
        System.out.println("currentlat lng :: recursiv " + lat + ", " + lng);
        // Cleared so the result of this new lookup may start one 20SC request.
        isGetCommunityApiCalled = false;
        AppUtils.executeAsyncTask(new HomeScreenFragment.GetCurrentAddress(), lat, lng);
    }

    /**
     * Reverse-geocodes a coordinate pair off the main thread. On a result with a state it redraws
     * the map and requests the state's communities; otherwise it restarts location updates and
     * calls setDataOnView again, chaining a fresh task each time.
     */
    private class GetCurrentAddress extends AsyncTask<Double, Double, PlaceAddress> {
        double latitude;
        double longitude;
        PlaceAddress placeAddress;

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected PlaceAddress doInBackground(Double... params) {
            latitude = params[0];
            longitude = params[1];
            // Squaring makes the test pass for any non-zero latitude, north or south; a latitude
            // of exactly 0 skips both lookups and returns null, which takes the retry path.
            if (latitude * latitude > 0) {
                // The ReverseGeocodeApi result is tried first; only a null from it falls back to
                // ConvertPointToLocation.
                placeAddress = AppUtils.ReverseGeocodeApi(String.valueOf(latitude), String.valueOf(longitude), null);
                if (placeAddress == null) {
                    placeAddress = AppUtils.ConvertPointToLocation(mContext, latitude, longitude);
                }
            }

            return placeAddress;
        }

        @Override
        protected void onPostExecute(PlaceAddress result) {
            super.onPostExecute(result);
            if (result != null && result.getState() != null) {
                // Re-centres the map now that a fix is known to be good.
                initOsmMapView();
                if (!isGetCommunityApiCalled) {
                    currentStateName = result.getState();
                    // The 20SC request data is the state name, the char14 separator and the user
                    // id.
                    String data_20SC = currentStateName + AppUtils.char14 + mPreferencesManager.getStringValue(AppUtils.USERID, "");
                    AppUtils.executeAsyncTask(new HomeScreenFragment.GetStateCommunityListTask(), data_20SC);
                    isGetCommunityApiCalled = true;
                }
            } else {
                // Retries are capped through callGetLocation100Times: from -1 the test passes at
                // -1 through 99, so at most 101 extra lookups run before onResume resets the
                // counter.
                HomeScreen.sHomeScreen.mNewGPS.startLocationUpdates();
                if (callGetLocation100Times < 100) {
                    callGetLocation100Times++;
                    setDataOnView();
                }
            }

        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }

    /**
     * Posts the state and user id as the "data" form field to the 20SC endpoint and passes the
     * part after the first "~" to processStateCommunityList_20SC. For example "X~payload" yields
     * "payload"; a reply with no "~" yields "" and nothing is shown.
     */
    private class GetStateCommunityListTask extends AsyncTask<String, String, String> {
        private ProgressDialog getStateCommunityListPD = null;
        private String data;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown before the request and dismissed in onPostExecute on both success and parse
            // failure.
            getStateCommunityListPD = ProgressDialog.show(mContext, "", "");
        }

        protected String doInBackground(String... params) {
            String resultString = "";
            data = params[0];
            try {
                String serviceurl = mPreferencesManager.getStringValue(AppUtils.resturi_QTIP, "") + "20SC";
                FormBody formBody = new FormBody.Builder()
                        .add("data", data)
                        .build();
                mLogHelper.Msg("rest request ", serviceurl + " :: " + data);
                RenreLioLogger.log(mContext, "rest request ", serviceurl + " :: " + data);
                Response response = AppUtils.post(serviceurl, formBody);
                // A null response leaves the empty result, which onPostExecute treats like an
                // empty list.
                if (response != null) {
                    resultString = response.body().string();
                }
                mLogHelper.Msg("rest response", resultString);
                RenreLioLogger.log(mContext, "rest request ", resultString);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return resultString;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // Dismissed before parsing so a parse error still leaves no spinner on screen; the
                // catch dismisses again.
                getStateCommunityListPD.dismiss();
                String[] resToken = result.split("~");
                if (resToken.length > 1) {
                    processStateCommunityList_20SC(resToken[1]);
                } else {
                    processStateCommunityList_20SC("");
                }
            } catch (Exception e) {
                e.printStackTrace();
                getStateCommunityListPD.dismiss();
            }
        }
    }

    /**
     * Records are split by char15 and fields by char14. Fields 0 to 8 must be present; 9 (email),
     * 10 (description), 11 (latitude) and 12 (longitude) are optional. A short record or a
     * non-numeric coordinate throws out to the caller's catch, which drops the whole list. "NOK"
     * and "NO_DATA_FOUND" payloads are ignored.
     */
    private void processStateCommunityList_20SC(String res) {
        if (res != null && res.length() > 0 && !res.equalsIgnoreCase("NOK") && !res.equalsIgnoreCase("NO_DATA_FOUND")) {
            String[] rescommetoken = res.split(AppUtils.char15);
            ArrayList<CommunityItem> communityArray = new ArrayList<CommunityItem>();
            CommunityItem item;

            ArrayList<LatLng> communityLatLngList = new ArrayList<>();

            for (String aRescommetoken : rescommetoken) {
                String[] restokens = aRescommetoken.split(AppUtils.char14);
                item = new CommunityItem();
                item.setId(restokens[0]);
                // An id of THREERIVERS, in any case, is shown with a space; every other record
                // takes its name from field 1.
                String communityName = (restokens[0] != null && restokens[0].length() > 0 && restokens[0].equalsIgnoreCase("THREERIVERS")) ? "THREE RIVERS" : restokens[1];
                item.setName(communityName);
                item.setResultCombo(restokens[2]);
                item.setAddress(restokens[3]);
                item.setWeburl(restokens[4]);
                item.setCommAccess(restokens[5]);
                item.setStatus(restokens[6]);
                item.setImageUrl(restokens[7]);
                item.setPhoneNumber(restokens[8]);
                if (restokens.length > 9) {
                    String CommEmail = restokens[9];
                    item.setEmail(CommEmail);
                }
                if (restokens.length > 10) {
                    String CommDesc = restokens[10];
                    // An empty description or the rc_null marker is stored as an empty string.
                    item.setDescriptions((CommDesc != null && CommDesc.length() > 0 && !CommDesc.equalsIgnoreCase(AppUtils.rc_null)) ? restokens[10] : "");
                }

                double lati = 0.0;
                double longi = 0.0;

                if (restokens.length > 11) {
                    item.setLat(restokens[11]);
                    lati = Double.parseDouble(restokens[11]);
                }

                if (restokens.length > 12) {
                    item.setLng(restokens[12]);
                    longi = Double.parseDouble(restokens[12]);
                }

                communityArray.add(item);
                // Added even without coordinates, as (0, 0), so this list stays index-aligned with
                // communityArray for setCommunityData.
                communityLatLngList.add(new LatLng(lati, longi));
            }

            setCommunityData(communityArray, communityLatLngList);
        }
    }

    /**
     * Picks the community nearest the current GPS fix and offers it through JoinMoreCommunity,
     * passing the chosen item, the whole list and the state code. Any exception, including an
     * empty list, is swallowed and no offer opens.
     */
    public void setCommunityData(ArrayList<CommunityItem> mCommunityArrayList, ArrayList<LatLng> communityLatLngList) {
        try {
            if (theCommunityArrayList != null && theCommunityArrayList.size() > 0) {
                theCommunityArrayList.clear();
            }

            theCommunityArrayList = mCommunityArrayList;

            double lat = HomeScreen.sHomeScreen.mNewGPS.getCurrLat();
            double lng = HomeScreen.sHomeScreen.mNewGPS.getCurrLng();

            LatLng currentLatLng = new LatLng(lat, lng);
            double minDistance = -1;
            double distance;
            int commPoisition = 0;
            int i = 0;

            for (LatLng communityLatLng : communityLatLngList) {
                Location communityLocation = new Location("");
                communityLocation.setLatitude(communityLatLng.latitude);
                communityLocation.setLongitude(communityLatLng.longitude);
                // SphericalUtil gives the great-circle distance in metres between the rider and
                // each community.
                distance = SphericalUtil.computeDistanceBetween(currentLatLng, communityLatLng);

                // The first distance seeds the minimum and commPoisition starts at 0, so the first
                // community is chosen unless a later one is strictly closer. For distances 5000,
                // 1200 and 1200 the result is index 1; a tie never moves the choice to the later
                // one.
                if (minDistance == -1) {
                    minDistance = distance;
                }

                if (distance < minDistance) {
                    minDistance = distance;
                    commPoisition = i;
                }
                i++;
            }

            CommunityItem communityItem = theCommunityArrayList.get(commPoisition);
            // One offer at a time: start-up and the community save both look the nearest one up.
            getChildFragmentManager().executePendingTransactions();
            // After the flush above, the tag lookup also sees a JoinMoreCommunity committed
            // moments earlier, so only one offer opens; "communityitem", "communitylist" and
            // "statecode" are the keys that screen is given.
            if (communityItem != null && getChildFragmentManager().findFragmentByTag(JOINMORECOMMUNITY) == null) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("communityitem", communityItem);
                bundle.putSerializable("communitylist", theCommunityArrayList);
                bundle.putString("statecode", currentStateName);
                loadChildFragment(bundle, JOINMORECOMMUNITY);
            }


        } catch (Exception ex) {
        }
    }

    /**
     * Sends the text to Places autocomplete with the host's shared session token. Each success
     * replaces the adapter and re-attaches the click listener; replies can arrive out of order,
     * and whichever arrives last fills the drop-down. Failures are only logged, and only for
     * ApiException.
     */
    private void searchAddress(String searchText) {
        FindAutocompletePredictionsRequest findAutocompletePredictionsRequest = FindAutocompletePredictionsRequest.builder()
                .setSessionToken(HomeScreen.sHomeScreen.token)
                .setQuery(searchText)
                .build();

        HomeScreen.sHomeScreen.placesClient.findAutocompletePredictions(findAutocompletePredictionsRequest).addOnSuccessListener(response -> {
            List<AutocompletePrediction> predictions = response.getAutocompletePredictions();

            mPlaceAutocompleteAdapter = new PlaceAutocompleteAdapter(mContext, predictions);
            etDestination.setAdapter(mPlaceAutocompleteAdapter);
            etDestination.setOnItemClickListener(mAutocompleteClickListener);
        }).addOnFailureListener(exception -> {
            if (exception instanceof ApiException) {
                Log.e("PLACES", "Place not found: " + ((ApiException) exception).getStatusCode());
            }
        });
    }

    private TextWatcher mSearchDestinationAddress = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            String search = charSequence.toString();
            // A lone space is wiped, which fires this watcher again with ""; every other text,
            // including "", goes to searchAddress. Typing " " therefore ends with one query for
            // "".
            if (search.equals(" ")) {
                etDestination.setText("");
            } else {
                searchAddress(search);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    };

    /**
     * Stores the prediction's full text as the destination at once, then fetches the place's ID,
     * name, coordinates and address; on success setDestinationLocation resolves the full address
     * details.
     */
    private AdapterView.OnItemClickListener mAutocompleteClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(final AdapterView<?> adapterView, View view, final int position, long id) {
            if (mPlaceAutocompleteAdapter != null) {
                final AutocompletePrediction item = mPlaceAutocompleteAdapter.getItem(position);
                if (item != null) {
                    // Must be set before setDestinationLocation runs, since that method chooses
                    // its parameters by this field and its callback stores the result only while
                    // it is non-null.
                    AppUtils.aDestinationAddress = new PlaceAddress();
                    AppUtils.aDestinationAddress.setAddressName(item.getFullText(null).toString());

                    List<Place.Field> placeFields = Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.LAT_LNG, Place.Field.ADDRESS);
                    FetchPlaceRequest request = FetchPlaceRequest.builder(String.valueOf(item.getPlaceId()), placeFields).build();

                    HomeScreen.sHomeScreen.placesClient.fetchPlace(request)
                            .addOnSuccessListener(new OnSuccessListener<FetchPlaceResponse>() {
                                @Override
                                public void onSuccess(FetchPlaceResponse response) {
                                    Place place = response.getPlace();
                                    setDestinationLocation(place);
                                }
                            }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            if (e instanceof ApiException) {
                                mLogHelper.Msg("SelectDestination addOnFailureListener :: ", e.getMessage() + "");
                            }
                        }
                    });
                } else {
                    mLogHelper.Msg("SelectDestination", "AutocompletePrediction Item is null.");
                }
            } else {
                mLogHelper.Msg("SelectDestination", "PlaceAutocompleteAdapter is null.");
            }
        }
    };

    /**
     * Resolves full address details for a chosen place through GetPlaceAddressDetails; on a
     * complete reply it shows the address and moves the host to the next booking step.
     */
    private void setDestinationLocation(Place place) {
        GetPlaceAddressDetails mGetPlaceAddressDetails = new GetPlaceAddressDetails(mContext, new GetPlaceAddressDetails.onResponse() {
            @Override
            public void addressFetched(PlaceAddress placeAddress) {
                // A reply is usable only when latitude, longitude and address name are all present
                // and non-empty; otherwise the keyboard is hidden and the rider stays here.
                if (placeAddress != null && placeAddress.getLat() != null && placeAddress.getLng() != null && placeAddress.getAddressName() != null && placeAddress.getLat().length() > 0 && placeAddress.getLng().length() > 0 && placeAddress.getAddressName().length() > 0) {
                    if (AppUtils.aDestinationAddress != null) {
                        AppUtils.aDestinationAddress = placeAddress;
                        mLogHelper.Msg("HomeScreenFragment", "Place details received: " + placeAddress.getAddressName());
                        etDestination.setText(AppUtils.aDestinationAddress.getAddressName());
                        etDestination.dismissDropDown();

                        // COVIDHELP communities go straight to the time and date step; every other
                        // type goes to "setlocation".
                        if (mPreferencesManager.getStringValue(AppUtils.ConsumerAppType, "").equalsIgnoreCase("COVIDHELP")) {
                            ((BaseActivity) mContext).loadFragment(null, "settimedate");
                        } else {
                            ((BaseActivity) mContext).loadFragment(null, "setlocation");
                        }

                    }
                } else {
                    mLogHelper.Msg("HomeScreenFragment", "Place details not received: ");
                    AppUtils.hideActivityKeyboard(mContext);
                }
            }
        });

        String mLatLngStr = place.getLatLng().toString();
        // Coordinates are cut from LatLng.toString(): "lat/lng: (40.5,-75.25)" loses its prefix
        // and closing bracket and splits on the comma into "40.5" and "-75.25". This depends on
        // that exact text form.
        String lat = mLatLngStr.replace("lat/lng: (", "").replace(")", "").split(",")[0];
        String lng = mLatLngStr.replace("lat/lng: (", "").replace(")", "").split(",")[1];

        String[] params;
        // With a known address name the request carries six parameters ending in "GetById";
        // otherwise five, with the place's own address.
        if (AppUtils.aDestinationAddress != null && AppUtils.aDestinationAddress.getAddressName().length() > 0) {
            params = new String[]{lat, lng, place.getName(), AppUtils.aDestinationAddress.getAddressName(), place.getId(), "GetById"};
            // With no host or no network the task is not started, the callback never runs and the
            // destination box keeps the prediction text.
            if (HomeScreen.sHomeScreen != null && HomeScreen.sHomeScreen.networkChangeReceiver.isNetworkAvailable(mContext))
                AppUtils.executeAsyncTask(mGetPlaceAddressDetails, params);
        } else {
            params = new String[]{lat, lng, place.getName(), place.getAddress(), place.getId()};
            if (HomeScreen.sHomeScreen != null && HomeScreen.sHomeScreen.networkChangeReceiver.isNetworkAvailable(mContext))
                AppUtils.executeAsyncTask(mGetPlaceAddressDetails, params);
        }
    }

    /**
     * Chooses the header image by the isShowCommunitySelection resource flag: the stored community
     * logo shown as is, or the rider's stored photo cut to a circle. Empty text, the rc_null
     * marker (community mode only) or undecodable text falls back to that mode's default drawable.
     */
    public void setUserAndCommunityImage() {
        // Skips all work once the view is torn down, since the bound image view belongs to it.
        if (isViewDestroyed) {
            return;
        }
        int defaultImage = R.drawable.emptyprofilepichdpi;
        Bitmap contactImage;
        String mContactImage;

        if (getResources().getBoolean(R.bool.isShowCommunitySelection)) {
            defaultImage = R.drawable.img_community_default_logo;
            mContactImage = mPreferencesManager.getStringValue(AppUtils.COMMUNITYIMAGEKEY, "");
            // The stored logo text is copied into AppUtils.COMMUNITYIMAGE even when empty, so
            // other screens see the same value.
            AppUtils.COMMUNITYIMAGE = mContactImage;
            if (mContactImage != null && mContactImage.compareTo("") != 0 && !mContactImage.equalsIgnoreCase(AppUtils.rc_null)) {
                contactImage = AppUtils.decodeBase64(mContactImage);
                if (contactImage != null) {
                    iv_profilePics.setImageBitmap(contactImage);
                    return;
                }
            }
        } else {
            mContactImage = mPreferencesManager.getStringValue(AppUtils.ImageData, "");
            if (mContactImage != null && mContactImage.compareTo("") != 0) {
                contactImage = AppUtils.decodeBase64(mContactImage);
                if (contactImage != null) {
                    Bitmap circleImage = ImageHelper.getRoundedBitmap(contactImage);
                    iv_profilePics.setImageBitmap(circleImage);
                    return;
                }
            }
        }

        iv_profilePics.setImageResource(defaultImage);
    }

    public void callWSApi() {
        AppUtils.executeAsyncTask(new GetConnectionStatus(mContext));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @OnClick(R.id.ivBookTripOnCall)
    public void onClickBookTripByCall() {
        // ACTION_DIAL only opens the dialer with the number filled in, so no call permission is
        // needed; numbers shorter than ten characters get a toast instead.
        if (AppUtils.mContactSupportNumber.length() >= 10) {
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + AppUtils.mContactSupportNumber));
            startActivity(intent);
        } else {
            AppUtils.showToast(getString(R.string.txt_cannot_contact_support), mContext);
        }
    }

    @OnClick(R.id.iv_profilePics)
    public void onImageClick() {
        // In community mode the header shows a logo, so tapping it does nothing; otherwise it
        // starts the permission steps for a new profile photo.
        if (!getResources().getBoolean(R.bool.isShowCommunitySelection)) {
            getCameraAndStoragePermission();
        }
    }

    @OnClick(R.id.ivSpeechToText)
    public void onMikeClick() {
        promptSpeechInput();
    }

    /**
     * Opens the host's navigation drawer from the start edge.
     */
    @OnClick(R.id.iv_menu)
    public void onMenuClick() {
        ((BaseActivity) mContext).mDrawerLayout.openDrawer(Gravity.START);
    }

    /**
     * After three seconds, checks the shared GoogleApiClient on BaseActivity and only logs when it
     * is missing or not connected.
     */
    public void tryAgainToConnect() {
        CountDownTimer countDownTimer = new CountDownTimer(3 * 1000, 3 * 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                GoogleApiClient mGoogleApiClient = BaseActivity.mGoogleApiClient;
                if (mGoogleApiClient == null || !mGoogleApiClient.isConnected()) {
                    mLogHelper.Msg("HomeScreenFragment  GoogleApiClient Not Connected..........", "");
                }
            }
        }.start();
    }

    /**
     * Builds a yes/no dialog from the community's CovidQuestion text, split on "^", showing up to
     * six questions. Each switch adds its 1-based number to checkedItemList when on and removes it
     * when off. On OK, any switched-on question makes the rider phone the tenant; none lets the
     * booking go on to "settimedate".
     */
    private void showCovidQuestions() {

        String covidQuestion = mPreferencesManager.getStringValue(AppUtils.CovidQuestion, "");
        // "^" is a regex anchor, so it is escaped; "A^B^C" gives three questions and fills rows 1
        // to 3, while any question past the sixth has no row.
        String[] covidQuestionList = covidQuestion.split("\\^");
        System.out.println("rest re :: " + covidQuestionList.length);


        View view = getLayoutInflater().inflate(R.layout.dialog_covid_question_list, null, false);

        if (covidQuestionList.length > 0) {
            RelativeLayout rl_covid_question1 = (RelativeLayout) view.findViewById(R.id.rl_covid_question1);
            rl_covid_question1.setVisibility(View.VISIBLE);
            TextView tv_covid_question1 = (TextView) view.findViewById(R.id.tv_covid_question1);
            tv_covid_question1.setText(covidQuestionList[0]);
            LabeledSwitch sw_covid_question1 = (LabeledSwitch) view.findViewById(R.id.sw_covid_question1);
            // For the mask question the labels swap, off reading YES and on reading NO, so for
            // that question the on state, which adds its number, reads NO.
            if (covidQuestionList[0].equalsIgnoreCase("Are you able to wear a mask?")) {
                sw_covid_question1.setLabelOff("YES");
                sw_covid_question1.setLabelOn("NO");
            }
            sw_covid_question1.setOnToggledListener(new OnToggledListener() {
                @Override
                public void onSwitched(LabeledSwitch labeledSwitch, boolean isOn) {
                    if (isOn) {
                        checkedItemList.add(1);
                    } else {
                        // The Integer cast picks remove(Object) rather than remove(int), so the
                        // question number itself is removed, not the element at that index; the
                        // other switches below rely on the same cast.
                        checkedItemList.remove((Integer) 1);
                    }
                }
            });
        }

        if (covidQuestionList.length > 1) {
            RelativeLayout rl_covid_question2 = (RelativeLayout) view.findViewById(R.id.rl_covid_question2);
            rl_covid_question2.setVisibility(View.VISIBLE);
            TextView tv_covid_question2 = (TextView) view.findViewById(R.id.tv_covid_question2);
            tv_covid_question2.setText(covidQuestionList[1]);
            LabeledSwitch sw_covid_question2 = (LabeledSwitch) view.findViewById(R.id.sw_covid_question2);
            if (covidQuestionList[1].equalsIgnoreCase("Are you able to wear a mask?")) {
                sw_covid_question2.setLabelOff("YES");
                sw_covid_question2.setLabelOn("NO");
            }

            sw_covid_question2.setOnToggledListener(new OnToggledListener() {
                @Override
                public void onSwitched(LabeledSwitch labeledSwitch, boolean isOn) {
                    if (isOn) {
                        checkedItemList.add(2);
                    } else {
                        checkedItemList.remove((Integer) 2);
                    }
                }
            });
        }

        if (covidQuestionList.length > 2) {
            RelativeLayout rl_covid_question3 = (RelativeLayout) view.findViewById(R.id.rl_covid_question3);
            rl_covid_question3.setVisibility(View.VISIBLE);
            TextView tv_covid_question3 = (TextView) view.findViewById(R.id.tv_covid_question3);
            tv_covid_question3.setText(covidQuestionList[2]);
            LabeledSwitch sw_covid_question3 = (LabeledSwitch) view.findViewById(R.id.sw_covid_question3);
            if (covidQuestionList[2].equalsIgnoreCase("Are you able to wear a mask?")) {
                sw_covid_question3.setLabelOff("YES");
                sw_covid_question3.setLabelOn("NO");
            }

            sw_covid_question3.setOnToggledListener(new OnToggledListener() {
                @Override
                public void onSwitched(LabeledSwitch labeledSwitch, boolean isOn) {
                    if (isOn) {
                        checkedItemList.add(3);
                    } else {
                        checkedItemList.remove((Integer) 3);
                    }
                }
            });
        }

        if (covidQuestionList.length > 3) {
            RelativeLayout rl_covid_question4 = (RelativeLayout) view.findViewById(R.id.rl_covid_question4);
            rl_covid_question4.setVisibility(View.VISIBLE);
            TextView tv_covid_question4 = (TextView) view.findViewById(R.id.tv_covid_question4);
            tv_covid_question4.setText(covidQuestionList[3]);
            LabeledSwitch sw_covid_question4 = (LabeledSwitch) view.findViewById(R.id.sw_covid_question4);
            if (covidQuestionList[3].equalsIgnoreCase("Are you able to wear a mask?")) {
                sw_covid_question4.setLabelOff("YES");
                sw_covid_question4.setLabelOn("NO");
            }

            sw_covid_question4.setOnToggledListener(new OnToggledListener() {
                @Override
                public void onSwitched(LabeledSwitch labeledSwitch, boolean isOn) {
                    if (isOn) {
                        checkedItemList.add(4);
                    } else {
                        checkedItemList.remove((Integer) 4);
                    }
                }
            });
        }

        if (covidQuestionList.length > 4) {
            RelativeLayout rl_covid_question5 = (RelativeLayout) view.findViewById(R.id.rl_covid_question5);
            rl_covid_question5.setVisibility(View.VISIBLE);
            TextView tv_covid_question5 = (TextView) view.findViewById(R.id.tv_covid_question5);
            tv_covid_question5.setText(covidQuestionList[4]);
            LabeledSwitch sw_covid_question5 = (LabeledSwitch) view.findViewById(R.id.sw_covid_question5);
            if (covidQuestionList[4].equalsIgnoreCase("Are you able to wear a mask?")) {
                sw_covid_question5.setLabelOff("YES");
                sw_covid_question5.setLabelOn("NO");
            }

            sw_covid_question5.setOnToggledListener(new OnToggledListener() {
                @Override
                public void onSwitched(LabeledSwitch labeledSwitch, boolean isOn) {
                    if (isOn) {
                        checkedItemList.add(5);
                    } else {
                        checkedItemList.remove((Integer) 5);
                    }
                }
            });
        }

        if (covidQuestionList.length > 5) {
            RelativeLayout rl_covid_question6 = (RelativeLayout) view.findViewById(R.id.rl_covid_question6);
            rl_covid_question6.setVisibility(View.VISIBLE);
            TextView tv_covid_question6 = (TextView) view.findViewById(R.id.tv_covid_question6);
            tv_covid_question6.setText(covidQuestionList[5]);
            LabeledSwitch sw_covid_question6 = (LabeledSwitch) view.findViewById(R.id.sw_covid_question6);
            if (covidQuestionList[5].equalsIgnoreCase("Are you able to wear a mask?")) {
                sw_covid_question6.setLabelOff("YES");
                sw_covid_question6.setLabelOn("NO");
            }

            sw_covid_question6.setOnToggledListener(new OnToggledListener() {
                @Override
                public void onSwitched(LabeledSwitch labeledSwitch, boolean isOn) {
                    if (isOn) {
                        checkedItemList.add(6);
                    } else {
                        checkedItemList.remove((Integer) 6);
                    }
                }
            });
        }

        // The closing note is always filled: it names the community in bold and gives the stored
        // RTAContactNumber, built through Html.fromHtml.
        TextView tv_covid_question7 = (TextView) view.findViewById(R.id.tv_covid_question7);

        tv_covid_question7.setText(Html.fromHtml("You are required to wear a face covering during your transportation. If you are unable to wear a face covering and are fully vaccinated, please contact <b>"
                + mPreferencesManager.getStringValue(AppUtils.COMMUNITYNAMEKEY, "") + "</b> at "
                + mPreferencesManager.getStringValue(AppUtils.RTAContactNumber, "")));

        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(mContext);
        builder.setTitle(getString(R.string.app_name));
        builder.setView(view);

        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.close), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

            }
        });
        builder.setNegativeButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

            }
        });

        // Create and show the AlertDialog
        mCovidQuestionsAlertDialog = builder.create();
        // Back presses and outside taps cannot close it, so only the two buttons leave the dialog.
        mCovidQuestionsAlertDialog.setCancelable(false);
        mCovidQuestionsAlertDialog.show();
        // getButton returns the buttons only after show(). Replacing their click listeners stops
        // the dialog's automatic dismiss, so each handler dismisses it itself.
        mCovidQuestionsAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCovidQuestionsAlertDialog.dismiss();
            }
        });
        mCovidQuestionsAlertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // onNextClick creates checkedItemList fresh before opening this dialog, so the
                // count covers only answers given here.
                if (checkedItemList.size() > 0) {
                    mCovidQuestionsAlertDialog.dismiss();

                    String siteTenantId = mPreferencesManager.getStringValue(AppUtils.CP_Site_TenantId, "");

                    // The tenant id from the site config is what the rider is told to call.
                    AppUtils.showAlertDialog(mContext, "Please call " + siteTenantId + " to book the trip.");
                } else {
                    mCovidQuestionsAlertDialog.dismiss();
                    ((BaseActivity) mContext).loadFragment(null, "settimedate");
                }
            }
        });
    }

    /**
     * Needs both address lists filled. Rejects a pickup and drop-off with the same address text,
     * ignoring case, and a pair where both are HOME or ALTERNATE, so at least one side must be
     * another kind of address. Then it opens the COVID questions when the community has any; with
     * none configured the method ends without moving on.
     */
    @OnClick(R.id.btn_nextBtn)
    public void onNextClick() {
        if (AppUtils.aClientPickupAddresses == null || AppUtils.aClientPickupAddresses.size() <= 0 || ((AppUtils.aClientDropOffAddresses == null || AppUtils.aClientDropOffAddresses.size() <= 0))) {
            return;
        }
        // The positions come from the spinner listeners and index the static lists as rebuilt by
        // the last clientinfov1 reply.
        AppUtils.aClientPickupAddress = AppUtils.aClientPickupAddresses.get(mSelectedPUAddressPosition);
        AppUtils.aClientDropOffAddress = AppUtils.aClientDropOffAddresses.get(mSelectedDOAddressPosition);

        if (AppUtils.aClientPickupAddress.getAddress().equalsIgnoreCase(AppUtils.aClientDropOffAddress.getAddress())) {
            AppUtils.showAlertDialog(mContext, "Pickup and Destination address can't be same.");
            return;
        }

        if ((AppUtils.aClientPickupAddress.getDestName().equalsIgnoreCase("HOME") || AppUtils.aClientPickupAddress.getDestName().equalsIgnoreCase("ALTERNATE")) && (AppUtils.aClientDropOffAddress.getDestName().equalsIgnoreCase("HOME") || AppUtils.aClientDropOffAddress.getDestName().equalsIgnoreCase("ALTERNATE"))) {
            AppUtils.showAlertDialog(mContext, "One of the address should be Authorization address.");
            return;
        }

        // A new list per attempt, so answers from an earlier dialog do not carry over.
        checkedItemList = new ArrayList<>();
        String covidQuestion = mPreferencesManager.getStringValue(AppUtils.CovidQuestion, "");
        if (covidQuestion != null && covidQuestion.length() > 0 && !covidQuestion.equalsIgnoreCase(AppUtils.rc_null))
            showCovidQuestions();
    }

    /**
     * Fixed four-question version of the screening: ticked positions 0 to 3 go into
     * checkedItemList, which must already exist, as onNextClick makes it. OK with any ticked tells
     * the rider to call the tenant; none moves to "settimedate".
     */
    private void showNoticeMessage() {
        String[] listItems = {"Have you had a fever 100.3 or higher?",
                "Have you had any recent loss of taste or smell?",
                "You or anyone living in the household positive for covid?",
                "Have you been exposed to anyone covid positive within the 14 days?"};
        boolean[] checkedItems = new boolean[4];
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(R.string.covid_confirmation);
        builder.setMultiChoiceItems(listItems, checkedItems, new DialogInterface.OnMultiChoiceClickListener() {
            public void onClick(DialogInterface dialogInterface, int position, boolean isChecked) {
                ArrayList<Integer> checkedItemList_final = checkedItemList;
                if (isChecked) {
                    checkedItemList_final.add(position);
                } else if (checkedItemList_final.contains(position)) {
                    // Integer.valueOf selects remove(Object), so the position value is removed
                    // rather than the element at that index.
                    checkedItemList_final.remove(Integer.valueOf(position));
                }
            }
        });

        builder.setPositiveButton(getString(R.string.close), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

            }
        });
        builder.setNegativeButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                System.out.println("rest re checkedItemList size :: " + String.valueOf(checkedItemList));
                if (checkedItemList.size() > 0) {
                    String siteTenantId = mPreferencesManager.getStringValue(AppUtils.CP_Site_TenantId, "");

                    AppUtils.showAlertDialog(mContext, "Please call " + siteTenantId + " to book the trip.");
                } else {
                    ((BaseActivity) mContext).loadFragment(null, "settimedate");
                }

            }
        });
        AlertDialog mDialog = builder.create();
        mDialog.show();
    }

    private ArrayList<Integer> checkedItemList;

    /**
     * Collects the missing permissions: CAMERA alone, or READ_EXTERNAL_STORAGE together with
     * WRITE_EXTERNAL_STORAGE. With nothing missing the picker opens at once.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void getCameraAndStoragePermission() {
        int permissionCheck1 = ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_EXTERNAL_STORAGE);
        int permissionCheck2 = ContextCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA);
        List<String> permissionRequests = new ArrayList<>();
        if (permissionCheck2 != PackageManager.PERMISSION_GRANTED) {
            permissionRequests.add(Manifest.permission.CAMERA);
        }
        if (permissionCheck1 != PackageManager.PERMISSION_GRANTED) {
            permissionRequests.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            permissionRequests.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (!permissionRequests.isEmpty()) {
            // A list of one can only be CAMERA, because storage adds two entries; so any missing
            // storage permission goes through the combined request under
            // REQUEST_MULTIPLE_FEATURES_PERMISSIONS. For example, camera granted and storage
            // denied gives [READ, WRITE], a list of two.
            if (permissionRequests.size() == 1) {
                // 0 is PackageManager.PERMISSION_GRANTED, so this is the same test as the one that
                // built the list.
                if (permissionCheck2 != 0) {
                    getCameraPermission();
                } else if (permissionCheck1 != 0) {
                    getReadExternalStoragePermission();
                }
            } else {
                ActivityCompat.requestPermissions(mContext, permissionRequests.toArray(new String[permissionRequests.size()]), REQUEST_MULTIPLE_FEATURES_PERMISSIONS);
            }
        } else {
            selectImage();
        }
    }

    /**
     * Granted opens the picker; when the system says a rationale should be shown, an explanation
     * dialog asks first; otherwise the permission is requested directly under
     * MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void getReadExternalStoragePermission() {
        // Check if the READ_EXTERNAL_STORAGE permission is already available
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            selectImage();
            return;
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(mContext, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            // Provide an explanation to the user as to why the permission is needed
            provideReadExternalStorageExplanation();
        } else {
            ActivityCompat.requestPermissions(mContext, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
        }
    }

    /**
     * Same three-way flow as the storage version, for CAMERA under MY_PERMISSIONS_REQUEST_CAMERA.
     */
    private void getCameraPermission() {
        // Check if the camera permission has been granted
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            selectImage();
            return;
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(mContext, Manifest.permission.CAMERA)) {
            // Provide an explanation to the user as to why the permission is needed
            provideCameraAccessExplanation();
        } else {
            ActivityCompat.requestPermissions(mContext, new String[]{Manifest.permission.CAMERA}, MY_PERMISSIONS_REQUEST_CAMERA);
        }
    }

    /**
     * Explains why storage access is needed; only its OK button requests the permission, so
     * closing it any other way leaves the permission unrequested.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void provideReadExternalStorageExplanation() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(R.string.require_permission);
        builder.setMessage("The " + getString(R.string.app_name) + " " + getString(R.string.read_external_storage_permission_explanation) + getString(R.string.app_name) + ".");
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                ActivityCompat.requestPermissions(mContext, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
            }
        });
        builder.show();
    }

    /**
     * Camera counterpart of the storage explanation, with the same single OK path to the request.
     */
    private void provideCameraAccessExplanation() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(R.string.require_permission);
        builder.setMessage(getString(R.string.the) + " " + getString(R.string.app_name) + " " + getString(R.string.access_camera_permission_explanation));
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                ActivityCompat.requestPermissions(mContext, new String[]{Manifest.permission.CAMERA}, MY_PERMISSIONS_REQUEST_CAMERA);
            }
        });
        builder.show();
    }

    /**
     * Offers take photo, choose from gallery or cancel, matched by their text. Each option checks
     * its own permission again and silently does nothing when it is missing.
     */
    private void selectImage() {
        final CharSequence[] items = {getString(R.string.txt_take_photo), getString(R.string.txt_choose_from_gallery),
                getString(R.string.cancel)};
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(getString(R.string.txt_add_photo));
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {

                if (items[item].equals(getString(R.string.txt_take_photo))) {
                    int permissionCheck = ContextCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA);
                    if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }

                    // No EXTRA_OUTPUT is given, so the camera returns only a small thumbnail in
                    // the "data" extra, which the REQUEST_CAMERA branch of onActivityResult reads.
                    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    startActivityForResult(takePictureIntent, REQUEST_CAMERA);
                } else if (items[item].equals(getString(R.string.txt_choose_from_gallery))) {
                    int permissionCheck = ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_EXTERNAL_STORAGE);
                    if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }

                    // The pick is wrapped in a chooser titled "Select File"; the reply comes back
                    // under SELECT_FILE with the image URI in its data.
                    Intent intent = new Intent(
                            Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    intent.setType("image/*");
                    startActivityForResult(Intent.createChooser(intent, "Select File"), SELECT_FILE);
                } else if (items[item].equals(getString(R.string.cancel))) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    /**
     * Looks up the file path behind a media URI from the DATA column of the query's first row;
     * managedQuery ties the cursor to the activity's lifecycle, and a null cursor makes this
     * throw.
     */
    public String getPath(Uri uri, Activity activity) {
        String[] projection = {MediaStore.MediaColumns.DATA};
        @SuppressWarnings("deprecation")
        Cursor cursor = activity.managedQuery(uri, projection, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

    /**
     * Dialog asking for first name, last name and date of birth to look the rider up as a client.
     * The host must be a HomeScreen, since the date picker is shown on its support fragment
     * manager; the picked date comes back through setDateControl and setDate.
     */
    public class ClientVerificationDialog {
        Dialog dialog = null;
        private Context mContext;
        private HomeScreen mActivity;

        private EditText et_Name, et_LastName, et_DOB;
        private ImageView ivDClose;
        private Button btnVerify;

        public ClientVerificationDialog(Context mContext) {
            this.mContext = mContext;
            this.mActivity = (HomeScreen) getActivity();
        }

        public void dismiss() {
            if (dialog != null) {
                dialog.dismiss();
            }
        }

        /**
         * Any open copy is closed first, so at most one verification dialog is on screen. It has
         * no title and cannot be cancelled by back or outside taps, leaving Verify and the close
         * icon as the only ways out.
         */
        public void getDialog(String fname, String lname) {
            if (dialog != null) {
                dialog.dismiss();
            }

            dialog = new Dialog(mContext);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.layout_dialog_client_verification);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);

            et_Name = (EditText) dialog.findViewById(R.id.et_Name);
            et_LastName = (EditText) dialog.findViewById(R.id.et_LastName);
            et_DOB = (EditText) dialog.findViewById(R.id.et_DOB);
            ivDClose = (ImageView) dialog.findViewById(R.id.ivClose);
            btnVerify = (Button) dialog.findViewById(R.id.btn_verify);

            et_Name.setText(fname);
            et_LastName.setText(lname);


            btnVerify.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Names must be non-blank after trimming and the date non-empty; verifyClient
                    // still receives the untrimmed text.
                    if (et_Name.getText().toString().trim().length() == 0) {
                        AppUtils.showToast(getString(R.string.please_enter_ur_first_name), mContext);
                    } else if (et_LastName.getText().toString().trim().length() == 0) {
                        AppUtils.showToast(getString(R.string.please_enter_ur_last_name), mContext);
                    } else if (et_DOB.getText().toString().length() <= 0) {
                        AppUtils.showToast(getString(R.string.please_select_dob), mContext);
                    } else {
                        verifyClient(et_Name.getText().toString(), et_LastName.getText().toString(), et_DOB.getText().toString());
                        dialog.dismiss();
                    }
                }
            });

            ivDClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            et_DOB.setOnClickListener(new android.view.View.OnClickListener() {

                public void onClick(View v) {
                    // The picker opens only after both names are filled, checked here without
                    // trimming.
                    if (et_Name.getText().toString().length() == 0) {
                        AppUtils.showToast(getString(R.string.please_enter_ur_first_name), mContext);
                    } else if (et_LastName.getText().toString().length() == 0) {
                        AppUtils.showToast(getString(R.string.please_enter_ur_last_name), mContext);
                    } else {
                        DOBPickerFragment newFragment = new DOBPickerFragment();
                        // A date already entered is passed as "selecteddate" so the picker opens
                        // on it.
                        if (et_DOB.getText() != null && et_DOB.getText().length() > 0) {
                            Bundle bundle = new Bundle();
                            bundle.putString("selecteddate", et_DOB.getText().toString());
                            newFragment.setArguments(bundle);
                        }
                        newFragment.show(mActivity.getSupportFragmentManager(), "datePicker");
                    }

                }
            });

            ClickGuard.guard(2000, btnVerify);
            ClickGuard.guard(2000, ivDClose);
            dialog.show();
        }

        /**
         * et_DOB exists only after getDialog has built the views.
         */
        public void setDate(String dateOfBirth) {
            et_DOB.setText(dateOfBirth);
        }
    }

    /**
     * Packs the rider's details as first^last^date, so "Ann", "Lee" and a date d give "Ann^Lee^d",
     * and passes the date again on its own for saving later.
     */
    private void verifyClient(String FName, String LName, String DOB) {

        String nameAndDOB = FName + "^" + LName + "^" + DOB;
        String[] params = {nameAndDOB, DOB};
        AppUtils.executeAsyncTask(new GetHomeAddressList(), params);
    }

    /**
     * Two chained lookups on one background thread: gethomeaddresslist finds the rider's home
     * address by name and date of birth, then clientcheckduplicate is sent with a token built from
     * that address. onPostExecute acts on the second reply; if any step fails or returns nothing
     * usable, the empty string comes back and the rider is sent to registration.
     */
    private class GetHomeAddressList extends AsyncTask<String, String, String> {
        String nameAndDob, dateOfBirth;
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(mContext, "", "");
        }

        protected String doInBackground(String... params) {
            nameAndDob = params[0];
            dateOfBirth = params[1];

            String CONSUMERRYDELOGBASEURL = mPreferencesManager.getStringValue(AppUtils.CONSUMERRYDELOGBASEURL, "");
            String PREFERREDCOMMUNITY = mPreferencesManager.getStringValue(AppUtils.PREFERREDCOMMUNITY, "");
            if (CONSUMERRYDELOGBASEURL.contains("{0}") && PREFERREDCOMMUNITY.length() > 0) {
                CONSUMERRYDELOGBASEURL = CONSUMERRYDELOGBASEURL.replace("{0}", PREFERREDCOMMUNITY);
            }

            String CP_Site_TenantUrl = mPreferencesManager.getStringValue(AppUtils.CP_Site_TenantUrl, "");
            String CP_Site_TenantId = mPreferencesManager.getStringValue(AppUtils.CP_Site_TenantId, "");
            // The lookup travels in the query string and the POST body is empty.
            String url = CP_Site_TenantUrl + "nemt?cmd=gethomeaddresslist&userid=hbss-cc&tenantid=" + CP_Site_TenantId + "&nemtparam=" + nameAndDob;
            mLogHelper.Msg("rest request", url);
            RenreLioLogger.log(mContext, "rest request ", url);
            String strResponse = "";
            String clientDup = "";
            try {

                FormBody formBody = new FormBody.Builder().build();
                strResponse = AppUtils.rydeLogPost(url, formBody).body().string();
                mLogHelper.Msg("rest response gethomeaddresslist", strResponse);
                RenreLioLogger.log(mContext, "rest response gethomeaddresslist", strResponse);
                // An empty reply, the rc_null marker or the no_data_found text stops here, leaving
                // clientDup empty.
                if (strResponse.length() > 0 && !strResponse.equalsIgnoreCase(AppUtils.rc_null) && !strResponse.equalsIgnoreCase(getString(R.string.no_data_found))) {
                    String[] addressData = strResponse.split(AppUtils.char15);
                    if (addressData.length > 0) {
                        if (addressData[0].length() > 0) {
                            String[] foundToken_06CV = addressData[0].split(AppUtils.char14);

                            // Only the first record is used. Its fields 0 to 9 are reordered as
                            // 0,1,2,3,9,4,5,6,7,8 so that, read back below, source field 9 becomes
                            // the alias id and fields 4 to 8 shift up one place. With fewer than
                            // ten fields the static keeps its previous value, and the steps below
                            // use that.
                            if (foundToken_06CV.length >= 10)
                                AppUtils.mHomeAddressDetails = foundToken_06CV[0] + AppUtils.char14 + foundToken_06CV[1] + AppUtils.char14 + foundToken_06CV[2] + AppUtils.char14 + foundToken_06CV[3] + AppUtils.char14 + foundToken_06CV[9] + AppUtils.char14 + foundToken_06CV[4] + AppUtils.char14 + foundToken_06CV[5] + AppUtils.char14 + foundToken_06CV[6] + AppUtils.char14 + foundToken_06CV[7] + AppUtils.char14 + foundToken_06CV[8];

                            if (AppUtils.mHomeAddressDetails.length() > 0) {
                                if (AppUtils.mHomeAddressDetails.contains(AppUtils.char14)) {
                                    String[] aSavedAddress = AppUtils.mHomeAddressDetails.split(AppUtils.char14);
                                    String[] client = nameAndDob.split("\\^");
                                    String FirstName = client[0];
                                    String LastName = client[1];
                                    String DOBSTR = client[2];
                                    String address = aSavedAddress[0];
                                    String city = aSavedAddress[1];
                                    String zip = aSavedAddress[2];
                                    String state = aSavedAddress[3];
                                    String aliasid = aSavedAddress[4];
                                    String country = aSavedAddress[5];
                                    String addressExtra = aSavedAddress[6];
                                    String regionid = aSavedAddress[7];
                                    String lat = aSavedAddress[8];
                                    String lng = aSavedAddress[9];
                                    // An empty zip or region becomes one space so that slot in the
                                    // "^"-joined token is not empty.
                                    if (zip.length() <= 0) {
                                        zip = " ";
                                    }

                                    if (regionid.length() <= 0) {
                                        regionid = " ";
                                    }

                                    String Addr1 = address + ", " + city + ", " + zip;
                                    String Addr2 = state + ", " + country + ", " + addressExtra;
                                    String addresslatlng = lat + ", " + lng;

                                    // Eight "^" fields: first name, last name, date of birth,
                                    // "address, city, zip", "state, country, extra", "lat, lng",
                                    // alias id and region id.
                                    String mclientIdGeneraterToken = FirstName + "^" + LastName + "^" + DOBSTR + "^" + Addr1 + "^" + Addr2 + "^" + addresslatlng + "^" + aliasid + "^" + regionid;
                                    url = CP_Site_TenantUrl + "nemt?cmd=clientcheckduplicate&userid=hbss-cc&tenantid=" + CP_Site_TenantId + "&nemtparam=" + mclientIdGeneraterToken;
                                    mLogHelper.Msg("rest request", url);
                                    RenreLioLogger.log(mContext, "rest request ", url);
                                    clientDup = AppUtils.rydeLogPost(url, formBody).body().string();
                                    mLogHelper.Msg("rest response clientcheckduplicate", clientDup);
                                    RenreLioLogger.log(mContext, "rest response clientcheckduplicate", clientDup);
                                }
                            }
                        }

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return clientDup;
        }

        /**
         * Reads the reply as status^value. NOK with NO_DATA_FOUND or false opens registration and
         * other NOK values show a toast; OK with false or an empty value opens registration, and
         * OK with a value saves it, trimmed, as the client id. An empty reply also opens
         * registration, and any other status does nothing.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (result != null && result.length() > 0) {
                    String components_12CV[] = result.split("\\^");
                    if (components_12CV[0].equalsIgnoreCase("NOK")) {
                        if (components_12CV[1].equalsIgnoreCase("NO_DATA_FOUND")) {
                            openRydeLogRegistrationScreen(nameAndDob);
                        } else {
                            if (components_12CV[1].equalsIgnoreCase("false")) {
                                openRydeLogRegistrationScreen(nameAndDob);
                            } else {
                                AppUtils.showToast(getString(R.string.could_not_process_request), mContext);
                            }
                        }
                    } else if (components_12CV[0].equalsIgnoreCase("OK")) {
                        if (components_12CV[1].equalsIgnoreCase("false")) {
                            openRydeLogRegistrationScreen(nameAndDob);
                        } else {
                            if (components_12CV[1].length() > 0) {
                                saveClientData(components_12CV[1].trim(), dateOfBirth);
                            } else {
                                openRydeLogRegistrationScreen(nameAndDob);
                            }
                        }
                    }
                } else {
                    openRydeLogRegistrationScreen(nameAndDob);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Always shows the not-found toast; the registration screen opens only when the community's
     * registration flag is "Y", receiving the first^last^date text under "thefnamelnamedob".
     */
    private void openRydeLogRegistrationScreen(String nameAndDob) {
        AppUtils.showToast("Rydelog user not found", mContext);

        String IsRydelogRegistrationEnabled = mPreferencesManager.getStringValue(AppUtils.IsRydelogRegistrationEnabled, "");
        if (IsRydelogRegistrationEnabled.equalsIgnoreCase("Y")) {
            Bundle bundle = new Bundle();
            bundle.putString("thefnamelnamedob", nameAndDob);
            ((BaseActivity) mContext).loadFragment(bundle, "registerrydelogclient");
        }
    }

    /**
     * Sends the verified client id to the server with the rider's account details. Trip type is
     * sent only for NONPT1 clients; the date of birth is converted by parseDateToYYYYMMDD, keeping
     * the original text if that throws.
     */
    private void saveClientData(String clientId, String dateOfBirth) {
        String TripType = "";
        String ClientType = mPreferencesManager.getStringValue(AppUtils.ClientType, "");
        if (ClientType.equalsIgnoreCase("NONPT1")) {
            TripType = mPreferencesManager.getStringValue(AppUtils.TripType, "");
        }

        try {
            dateOfBirth = AppUtils.parseDateToYYYYMMDD(dateOfBirth);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Eleven char14-separated fields: user id, user name, email, phone, rc_null, date of
        // birth, trip type, client id, client type, preferred community and rc_null.
        String data = mPreferencesManager.getStringValue(AppUtils.USERID, "") + AppUtils.char14 +
                mPreferencesManager.getStringValue(AppUtils.USERNAME, "") + AppUtils.char14 +
                mPreferencesManager.getStringValue(AppUtils.EMAILID, "") + AppUtils.char14 +
                mPreferencesManager.getStringValue(AppUtils.USERPHONE, "") + AppUtils.char14 +
                AppUtils.rc_null + AppUtils.char14 +
                dateOfBirth + AppUtils.char14 +
                TripType + AppUtils.char14 +
                clientId + AppUtils.char14 +
                mPreferencesManager.getStringValue(AppUtils.ClientType, "") + AppUtils.char14 +
                mPreferencesManager.getStringValue(AppUtils.PREFERREDCOMMUNITY, "") + AppUtils.char14 + AppUtils.rc_null;

        AppUtils.executeAsyncTask(new HomeScreenFragment.SaveClientDataOnRenrelio(), data, clientId, dateOfBirth, TripType);
    }

    /**
     * Posts the record to the 100VC endpoint and reads the part after the first "~". OK marks the
     * rider verified, stores client id, date of birth and trip type and refreshes the host's
     * client id label; NOK re-runs checkDefaultCommunity; any other value shows its second char14
     * field as a toast, when there is one, and then does the same.
     */
    private class SaveClientDataOnRenrelio extends AsyncTask<String, String, String> {
        String requestData, clientId, dateOfBirth, tripType;
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(mContext, "", "");
        }

        protected String doInBackground(String... params) {
            requestData = params[0];
            clientId = params[1];
            dateOfBirth = params[2];
            tripType = params[3];

            String result = "";
            try {
                String serviceurl = mPreferencesManager.getStringValue(AppUtils.resturi_QTIP, "") + "100VC";
                FormBody formBody = new FormBody.Builder()
                        .add("data", requestData)
                        .build();
                mLogHelper.Msg("rest request ", serviceurl + " :: " + requestData);
                RenreLioLogger.log(mContext, "rest request ", serviceurl + " :: " + requestData);
                Response response = AppUtils.post(serviceurl, formBody);
                // A null response throws here; the catch leaves the empty result, and
                // onPostExecute then does nothing.
                result = response.body().string();
                mLogHelper.Msg("rest response", result);
                RenreLioLogger.log(mContext, "rest request ", result);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (result != null && result.length() > 0) {
                    String components_08UC[] = result.split("~");

                    // A reply with no "~" has no second part, so this throws and the catch below
                    // ends the handling with nothing stored.
                    if (components_08UC[1].equalsIgnoreCase("OK")) {
                        mPreferencesManager.setValue(AppUtils.IsRydeLogVerifyed, "Y");
                        mPreferencesManager.setValue(AppUtils.NEMTCLIENTID, clientId);
                        mPreferencesManager.setValue(AppUtils.DOB, dateOfBirth);
                        // The trip type is what gets stored as NEMTREGIONID.
                        mPreferencesManager.setValue(AppUtils.NEMTREGIONID, tripType);
                        ((BaseActivity) mContext).setTvClientId();
                    } else if (components_08UC[1].equalsIgnoreCase("NOK")) {
                        checkDefaultCommunity();
                    } else {
                        if (components_08UC[1].contains(AppUtils.char14)) {
                            String[] components_08UC_CP = components_08UC[1].split(AppUtils.char14);
                            AppUtils.showToast(components_08UC_CP[1], mContext);
                        }
                        checkDefaultCommunity();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fetches the PT1 client's addresses with clientinfov1 and rebuilds the static pickup and
     * drop-off lists and both spinners; the spinner row is shown whatever the outcome.
     */
    private class GetClientPt1Addresses extends AsyncTask<String, String, String> {
        String nemtParam;
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(mContext, "", "");
        }


        protected String doInBackground(String... params) {
            nemtParam = params[0];

            String result = "";
            try {
                String CP_Site_TenantUrl = mPreferencesManager.getStringValue(AppUtils.CP_Site_TenantUrl, "");
                String CP_Site_TenantId = mPreferencesManager.getStringValue(AppUtils.CP_Site_TenantId, "");
                String url = CP_Site_TenantUrl + "NEMT?cmd=clientinfov1&userid=hbss-cc&tenantid=" + CP_Site_TenantId + "&nemtparam=" + nemtParam;
                mLogHelper.Msg("rest request ", url);
                RenreLioLogger.log(mContext, "rest request ", url);

                FormBody formBody = new FormBody.Builder().build();
                result = AppUtils.rydeLogPost(url, formBody).body().string();

                mLogHelper.Msg("rest response", result);
                RenreLioLogger.log(mContext, "rest request ", result);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // Replaced first, so a NOK, empty or failed reply leaves both lists empty and
                // onNextClick returns without booking.
                AppUtils.aClientPickupAddresses = new ArrayList<>();
                AppUtils.aClientDropOffAddresses = new ArrayList<>();

                if (result != null && result.length() > 0 && result.contains(AppUtils.NemtColSep)) {
                    // The separator is prefixed with a backslash so split treats it as a literal
                    // character rather than regex syntax; field 0 is the status.
                    String clientCheckResponse[] = result.split("\\" + AppUtils.NemtColSep);
                    String status = clientCheckResponse[0];

                    if (status.equalsIgnoreCase(getString(R.string.nok))) {
                        // On NOK both spinners lose their adapters and both text fields are
                        // cleared.
                        spSelectPUAddress.setAdapter(null);
                        etSelectedPUAddress.setText("");
                        spSelectDOAddress.setAdapter(null);
                        etSelectedDOAddress.setText("");
                    } else {
                        String[] components = result.split("~");
                        mClientPt1HomeAddress = new ArrayList<>();
                        mClientPt1AltAddress = new ArrayList<>();
                        mClientPt1DestAddress = new ArrayList<>();

                        for (String addressItem : components) {
                            // Only records holding the column separator are parsed; each needs at
                            // least twelve fields, and a thirteenth, when present, is the mobility
                            // code.
                            if (addressItem.length() > 0 && addressItem.contains(AppUtils.NemtColSep)) {
                                String addressDetails[] = addressItem.split("\\" + AppUtils.NemtColSep);
                                PTOneAddressItem mPTOneAddressItem = new PTOneAddressItem();
                                mPTOneAddressItem.setClientId(addressDetails[0]);
                                mPTOneAddressItem.setName(addressDetails[1]);
                                mPTOneAddressItem.setName2(addressDetails[2]);
                                mPTOneAddressItem.setStart_Date(addressDetails[3]);
                                mPTOneAddressItem.setEnd_Date(addressDetails[4]);
                                mPTOneAddressItem.setAddress(addressDetails[5]);
                                mPTOneAddressItem.setAlias_Id(addressDetails[6]);
                                mPTOneAddressItem.setAlias_Type(addressDetails[7]);
                                mPTOneAddressItem.setDestName(addressDetails[8]);
                                mPTOneAddressItem.setMobility(addressDetails[9]);
                                mPTOneAddressItem.setAuth_Num(addressDetails[10]);
                                mPTOneAddressItem.setEscort_Num(addressDetails[11]);
                                if (addressDetails.length >= 13)
                                    mPTOneAddressItem.setMobilityCode(addressDetails[12]);
                                else
                                    mPTOneAddressItem.setMobilityCode("");

                                // Sorted by alias type in field 7. Each HOME record also
                                // overwrites NEMTCLIENTHOMEADDRESS, so the last home address in
                                // the reply is the one kept.
                                if (addressDetails[7].equalsIgnoreCase("HOME")) {
                                    mClientPt1HomeAddress.add(mPTOneAddressItem);
                                    mPreferencesManager.setValue(AppUtils.NEMTCLIENTHOMEADDRESS, addressDetails[5]);
                                } else if (addressDetails[7].equalsIgnoreCase("ALT")) {
                                    mClientPt1AltAddress.add(mPTOneAddressItem);
                                } else {
                                    mClientPt1DestAddress.add(mPTOneAddressItem);
                                }
                            }
                        }
                        // Pickup order is home, alternate, destination; drop-off order is
                        // destination, home, alternate. With home H, alternate A and destinations
                        // D1 and D2, pickup is [H, A, D1, D2] and drop-off is [D1, D2, H, A], so
                        // position 0 is home for pickup and the first destination for drop-off.
                        AppUtils.aClientPickupAddresses.addAll(mClientPt1HomeAddress);
                        AppUtils.aClientPickupAddresses.addAll(mClientPt1AltAddress);
                        AppUtils.aClientPickupAddresses.addAll(mClientPt1DestAddress);

                        AppUtils.aClientDropOffAddresses.addAll(mClientPt1DestAddress);
                        AppUtils.aClientDropOffAddresses.addAll(mClientPt1HomeAddress);
                        AppUtils.aClientDropOffAddresses.addAll(mClientPt1AltAddress);


                        // The adapters are built only after both lists are complete, since they
                        // read the static lists directly.
                        addCpPTOnePUAddressOnSpinner();
                        addCpPTOneDOAddressOnSpinner();
                    }
                }

                showPtOneAddressSelectViewOrDefault(true);
            } catch (Exception e) {
                e.printStackTrace();
                showPtOneAddressSelectViewOrDefault(true);
            }
        }
    }

    /**
     * -1 means nothing chosen yet; the spinner listeners store the chosen position and onNextClick
     * indexes the static lists with it.
     */
    private int mSelectedDOAddressPosition = -1;
    private int mSelectedPUAddressPosition = -1;

    /**
     * Binds the drop-off spinner to AppUtils.aClientDropOffAddresses, restores an earlier choice
     * and keeps etSelectedDOAddress in step with the selection.
     */
    private void addCpPTOneDOAddressOnSpinner() {
        try {
            // The width is 0 until layout, so a one-shot layout listener sets the drop-down width
            // to the spinner's measured width and then removes itself.
            spSelectDOAddress.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    spSelectDOAddress.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    int width = spSelectDOAddress.getMeasuredWidth();
                    if (width > 0) {
                        spSelectDOAddress.setDropDownWidth(width);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Creating adapter for spinner
        ArrayAdapter<PTOneAddressItem> mySpinnerAdapter = new ArrayAdapter<PTOneAddressItem>(mContext, R.layout.custom_spinner_item_registration, AppUtils.aClientDropOffAddresses) {
            // Each drop-down row shows the destination name above the address, inflated fresh
            // rather than reusing convertView.
            public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
                View row;
                row = getLayoutInflater().inflate(R.layout.custom_spinner_dropdown_view, parent, false);

                TextView tv1 = (TextView) row.findViewById(android.R.id.text1);
                // Drop-down rows read aClientDropOffAddresses, the list backing this adapter, by
                // position.
                tv1.setText(AppUtils.aClientDropOffAddresses.get(position).getDestName());
                TextView tv2 = (TextView) row.findViewById(android.R.id.text2);
                tv2.setText(AppUtils.aClientDropOffAddresses.get(position).getAddress());
                return row;
            }
        };

        // Drop down layout style
        mySpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // attaching data adapter to spinner
        spSelectDOAddress.setAdapter(mySpinnerAdapter);


        AdapterView.OnItemSelectedListener listener = new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                mSelectedDOAddressPosition = position;
                if (mSelectedDOAddressPosition > -1) {
                    PTOneAddressItem mPTOneClientAddressItem = AppUtils.aClientDropOffAddresses.get(mSelectedDOAddressPosition);
                    if (mPTOneClientAddressItem != null) {
                        etSelectedDOAddress.setText(mPTOneClientAddressItem.getAddress());
                    }
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        };

        // An earlier choice is restored before the listener is attached, with its address copied
        // into the text field directly.
        if (mSelectedDOAddressPosition != -1) {
            spSelectDOAddress.setSelection(mSelectedDOAddressPosition);
            PTOneAddressItem mPTOneClientAddressItem = AppUtils.aClientDropOffAddresses.get(mSelectedDOAddressPosition);
            if (mPTOneClientAddressItem != null) {
                etSelectedDOAddress.setText(mPTOneClientAddressItem.getAddress());
            }
        }
        spSelectDOAddress.setOnItemSelectedListener(listener);
    }


    /**
     * Pickup counterpart of addCpPTOneDOAddressOnSpinner, bound to AppUtils.aClientPickupAddresses
     * and etSelectedPUAddress.
     */
    private void addCpPTOnePUAddressOnSpinner() {
        try {
            spSelectPUAddress.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    spSelectPUAddress.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    int width = spSelectPUAddress.getMeasuredWidth();
                    if (width > 0) {
                        spSelectPUAddress.setDropDownWidth(width);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Creating adapter for spinner
        ArrayAdapter<PTOneAddressItem> mySpinnerAdapter = new ArrayAdapter<PTOneAddressItem>(mContext, R.layout.custom_spinner_item_registration, AppUtils.aClientPickupAddresses) {
            // Pickup rows show the destination name over a line that starts with the address and
            // then repeats the destination name.
            public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
                View row;
                row = getLayoutInflater().inflate(R.layout.custom_spinner_dropdown_view, parent, false);

                TextView tv1 = (TextView) row.findViewById(android.R.id.text1);
                tv1.setText(AppUtils.aClientPickupAddresses.get(position).getDestName());
                TextView tv2 = (TextView) row.findViewById(android.R.id.text2);
                tv2.setText(AppUtils.aClientPickupAddresses.get(position).getAddress() + "  " + AppUtils.aClientPickupAddresses.get(position).getDestName() + "  " + AppUtils.aClientPickupAddresses.get(position).getDestName());
                return row;
            }
        };

        // Drop down layout style
        mySpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // attaching data adapter to spinner
        spSelectPUAddress.setAdapter(mySpinnerAdapter);


        AdapterView.OnItemSelectedListener listener = new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                mSelectedPUAddressPosition = position;
                if (mSelectedPUAddressPosition > -1) {
                    PTOneAddressItem mPTOneClientAddressItem = AppUtils.aClientPickupAddresses.get(mSelectedPUAddressPosition);
                    if (mPTOneClientAddressItem != null) {
                        etSelectedPUAddress.setText(mPTOneClientAddressItem.getAddress());
                    }
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        };

        if (mSelectedPUAddressPosition != -1) {
            spSelectPUAddress.setSelection(mSelectedPUAddressPosition);
            PTOneAddressItem mPTOneClientAddressItem = AppUtils.aClientPickupAddresses.get(mSelectedPUAddressPosition);
            if (mPTOneClientAddressItem != null) {
                etSelectedPUAddress.setText(mPTOneClientAddressItem.getAddress());
            }
        }
        spSelectPUAddress.setOnItemSelectedListener(listener);
    }

    /**
     * The clientinfov1 parameter is client id, region id and client type joined with NemtColSep.
     */
    private void getRlClientPt1Address() {
        String strNEMTCLIENTID = mPreferencesManager.getStringValue(AppUtils.NEMTCLIENTID, "");
        String strNEMTREGIONID = mPreferencesManager.getStringValue(AppUtils.NEMTREGIONID, "");
        String ClientType = mPreferencesManager.getStringValue(AppUtils.ClientType, "");
        String nemtParam = strNEMTCLIENTID + AppUtils.NemtColSep + strNEMTREGIONID + AppUtils.NemtColSep + ClientType;
        AppUtils.executeAsyncTask(new HomeScreenFragment.GetClientPt1Addresses(), nemtParam);
    }

    /**
     * The holiday query sends the literal text "null" in place of a client id, then the client
     * type.
     */
    private void getCPHolidaysDateList() {
        String ClientType = mPreferencesManager.getStringValue(AppUtils.ClientType, "");
        String nemtParam = "null" + AppUtils.NemtColSep + ClientType;
        AppUtils.executeAsyncTask(new HomeScreenFragment.GetCPHolidaysDateList(), nemtParam);
    }

    /**
     * Fetches the tenant's holiday list and stores the raw reply under
     * CONSUMERRYDELOGHOLIDAYSDATE; an empty or failed reply keeps the previous value.
     */
    private class GetCPHolidaysDateList extends AsyncTask<String, String, String> {
        String nemtParam;
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(mContext, "", "");
        }


        protected String doInBackground(String... params) {
            nemtParam = params[0];

            String result = "";
            try {
                String CP_Site_TenantUrl = mPreferencesManager.getStringValue(AppUtils.CP_Site_TenantUrl, "");
                String CP_Site_TenantId = mPreferencesManager.getStringValue(AppUtils.CP_Site_TenantId, "");
                String url = CP_Site_TenantUrl + "NEMT?cmd=getholidayslist&userid=hbss-cc&tenantid=" + CP_Site_TenantId + "&nemtparam=" + nemtParam;
                mLogHelper.Msg("rest request holidays  ", url);
                RenreLioLogger.log(mContext, "rest request holidays ", url);

                FormBody formBody = new FormBody.Builder().build();
                result = AppUtils.rydeLogPost(url, formBody).body().string();

                mLogHelper.Msg("rest response holidays ", result);
                RenreLioLogger.log(mContext, "rest response holidays ", result);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                if (result != null && result.length() > 0) {
                    mPreferencesManager.setValue(AppUtils.CONSUMERRYDELOGHOLIDAYSDATE, result);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * True shows the PT1 address spinners and hides the free-text destination row; false does the
     * reverse, so exactly one is visible.
     */
    private void showPtOneAddressSelectViewOrDefault(boolean isPtOneAddressSelectView) {
        if (isPtOneAddressSelectView) {
            rlRelativeLayout.setVisibility(View.GONE);
            ll_cp_wheretogo.setVisibility(View.VISIBLE);
        } else {
            ll_cp_wheretogo.setVisibility(View.GONE);
            rlRelativeLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Multiplies by π/180, so 180 degrees gives π.
     */
    private double deg2rad(double deg) {
        return deg * Math.PI / 180.0;
    }

    /**
     * Inverse of deg2rad, so π gives 180 degrees.
     */
    private double rad2deg(double rad) {
        return rad * 180.0 / Math.PI;
    }

    // Great-circle distance between two points, in miles
    private double distance(LatLng from, LatLng to) {
        // Spherical law of cosines: acos gives the central angle, which is turned into degrees and
        // multiplied by 60 and by 1.1515. Two points on the equator one degree of longitude apart
        // give 1 × 60 × 1.1515 = 69.09.
        double lat1 = from.latitude;
        double lat2 = to.latitude;
        double theta = from.longitude - to.longitude;
        return rad2deg(Math.acos(Math.sin(deg2rad(lat1)) * Math.sin(deg2rad(lat2))
                + Math.cos(deg2rad(lat1)) * Math.cos(deg2rad(lat2)) * Math.cos(deg2rad(theta)))) * 60.0 * 1.1515;
    }

    /**
     * Returns the first colour in R.array.route_colors that is not yet a value in routeColors, or
     * the default route colour when all are taken. routeColors must be assigned before this is
     * called, since it is used directly.
     */
    private String nextColor() {
        String[] colors = mContext.getResources().getStringArray(R.array.route_colors);
        List<String> colorList = new ArrayList<>(colors.length);
        Collections.addAll(colorList, colors);
        for (String color : colorList) {
            if (!routeColors.containsValue(color)) {
                return color;
            }
        }
        return getResources().getString(R.string.default_route_color);
    }

    /**
     * Draws one filled, titled polygon per entry in AppUtils.polygonItems, closing each ring by
     * repeating its first point, then fits the map to all their points. Any exception stops the
     * remaining polygons, but the map is still redrawn.
     */
    public void loadRoutes() {
        List<GeoPoint> mGeoPointArray = new ArrayList<>();
        System.out.println(" test :: loadMapAndRoutesNew loadRoutes size = " + AppUtils.polygonItems.size());
        try {
            Double maxLat = null, minLat = null, maxLon = null, minLon = null;
            PolygonItem mPolygonItem1;
            for (Iterator<PolygonItem> it = AppUtils.polygonItems.iterator(); it.hasNext(); ) {
                mPolygonItem1 = it.next();

                List<GeoPoint> geoPointList = mPolygonItem1.getGeoPoint();
                ArrayList<LatLng> latLngList = new ArrayList<>();
                ArrayList<GeoPoint> mGeoPoints = new ArrayList<>();
                Double lat, lon;
                for (GeoPoint revs : geoPointList) {
                    lat = revs.getLatitude();
                    lon = revs.getLongitude();
                    LatLng thePoint = new LatLng(revs.getLatitude(), revs.getLongitude());
                    GeoPoint mPoint = new GeoPoint(revs.getLatitude(), revs.getLongitude());

                    if (latLngList.size() == 0) {
                        mGeoPoints.add(mPoint);
                    } else {
                        double lasdistance = distance(latLngList.get(latLngList.size() - 1), thePoint);
                        if (lasdistance < 1.0) {
                            mGeoPoints.add(mPoint);
                        } else {
                            continue;
                        }
                    }

                    if (maxLon == null) {
                        maxLon = lon;
                    }

                    if (minLon == null) {
                        minLon = lon;
                    }

                    if (minLat == null) {
                        minLat = lat;
                    }

                    if (maxLat == null) {
                        maxLat = lat;
                    }

                    if (lon > maxLon) {
                        maxLon = lon;
                    }

                    if (lon < minLon) {
                        minLon = lon;
                    }

                    if (lat < minLat) {
                        minLat = lat;
                    }

                    if (lat > maxLat) {
                        maxLat = lat;
                    }
                }

                // The field keeps only the latest polygon; that is the one initOsmMapView and
                // onDestroyView remove from the overlays.
                polygon = new Polygon();
                // Repeating the first point closes the outline; an entry with no points throws
                // here and ends the loop.
                mGeoPoints.add(mGeoPoints.get(0));
                polygon.getOutlinePaint();
                polygon.getFillPaint().setColor(getResources().getColor(R.color.polyline_color_8));
                polygon.setPoints(mGeoPoints);
                polygon.setTitle(mPolygonItem1.getNAME());
                polygon.setEnabled(true);
                polygon.setOnClickListener(new Polygon.OnClickListener() {
                    @Override
                    public boolean onClick(Polygon polygon, MapView mapView, GeoPoint eventPos) {
                        polygon.showInfoWindow();
                        // Returning false leaves the tap unconsumed after the info window opens.
                        return false;
                    }
                });
                mapView.getOverlayManager().add(polygon);
                mGeoPointArray.addAll(mGeoPoints);
            }

            // More than one point is needed for a box with any extent.
            if (mGeoPointArray.size() > 1) {
                IMapController iMapController = mapView.getController();
                BoundingBox bb = BoundingBox.fromGeoPoints(mGeoPointArray);

                // Fits the box without animation and with a 100-pixel border, then centres it;
                // getCenterWithDateLine also handles a box that crosses the 180th meridian.
                mapView.zoomToBoundingBox(bb, false, 100);
                iMapController.setCenter(bb.getCenterWithDateLine());
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        mapView.invalidate();
    }

    /**
     * Zoom used when centring on a fix; initOsmMapView sets it to 17.5 before it is used.
     */
    double mapZoomLevel = 18d;
    private Polygon polygon;
    /**
     * Last GPS reading taken by initOsmMapView; (0, 0) is treated as no fix.
     */
    double currentLat = 0, currentLng = 0;
    /**
     * True between onDestroyView and the next onResume; the map timer and setUserAndCommunityImage
     * skip their work while it is set.
     */
    boolean isViewDestroyed = false;

    /**
     * Rounds localBitmap, base64-encodes it and stores it under AppUtils.ImageData off the main
     * thread. A null bitmap or any other error is printed and nothing is stored; PNG ignores the
     * quality of 60.
     */
    private class SavePhoto extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            try {
                Bitmap circularBitmap = ImageHelper.getRoundedBitmap(localBitmap);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                circularBitmap.compress(Bitmap.CompressFormat.PNG, 60, out);
                String imageEncodedStr = AppUtils.encodeContactImageTobase64(circularBitmap);
                mPreferencesManager.setValue(AppUtils.ImageData, imageEncodedStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Each resume resets the geocode retry count, clears the search box (the watcher then queries
     * for ""), resumes the map, marks the view live and refreshes the header image.
     */
    @Override
    public void onResume() {
        super.onResume();
        callGetLocation100Times = -1;
        etDestination.setText("");
        etDestination.setHint(getString(R.string.txt_search_destination));
        // osmdroid expects the host to forward onResume and onPause to the MapView; onPause below
        // is the matching call.
        mapView.onResume();
        isViewDestroyed = false;
        setUserAndCommunityImage();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    /**
     * Marks the view torn down so the pending map timer exits, removes the latest zone polygon,
     * detaches the map and dismisses any progress dialog.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Set when the view is destroyed while the fragment itself lives on, such as when it goes
        // to the back stack.
        isFromBackStack = true;
        if (mapView != null && polygon != null) {
            mapView.getOverlays().remove(polygon);
        }
        mapView.onDetach();
        isViewDestroyed = true;
        try {
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Caps GetCurrentAddress retries per resume; onResume resets it to -1 and each retry in
     * GetCurrentAddress.onPostExecute raises it.
     */
    private int callGetLocation100Times = -1;
    public boolean isFromBackStack = false;

    @Override
    public void onFragmentVisible() {
        super.onFragmentVisible();

    }

    /**
     * Handles four results: a finished crop saves and shows the photo, a camera thumbnail is
     * turned into a crop request, a gallery pick goes to selectFile, and speech text fills the
     * search box. A crop error is read but not shown.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            Bitmap bitmap;
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == Activity.RESULT_OK) {
                Uri resultUri = result.getUri();
                try {
                    // The cropped image is encoded, saved under AppUtils.ImageData and shown
                    // rounded; a failure at any step is printed and leaves the old photo in place.
                    bitmap = MediaStore.Images.Media.getBitmap(mContext.getContentResolver(), resultUri);
                    try {
                        imageData = AppUtils.encodeTobase64(bitmap);
                        mPreferencesManager.setValue(AppUtils.ImageData, imageData);
                        Bitmap mBitmap = ImageHelper.getRoundedBitmap(bitmap);
                        iv_profilePics.setImageBitmap(mBitmap);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Exception error = result.getError();
            }
        } else if (requestCode == REQUEST_CAMERA) {
            if (resultCode == Activity.RESULT_OK) {
                Bitmap bitmap = (Bitmap) data.getExtras().get("data");
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 75, bytes);
                // The thumbnail is written into the media store only to get a URI the cropper can
                // open; a null path, when the insert fails, ends here.
                String path = MediaStore.Images.Media.insertImage(mContext.getContentResolver(), bitmap, "Title", null);
                if (path == null) {
                    return;
                }
                Uri tempURI = Uri.parse(path);

                // Started with only the activity, so the crop result is delivered to the
                // activity's onActivityResult; processPhoto also passes this fragment.
                CropImage.activity(tempURI).setGuidelines(CropImageView.Guidelines.ON).start(mContext);
            }
        } else if (data != null && requestCode == SELECT_FILE) {
            if (resultCode == Activity.RESULT_OK) {
                selectFile(data);
            }
        } else if (data != null && requestCode == REQ_CODE_SPEECH_INPUT) {
            if (resultCode == Activity.RESULT_OK) {
                final ArrayList<String> speechResults = data
                        .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                // The first result is the recogniser's best match. It is set now with the cursor
                // at the end, and again 500 ms later with the drop-down opened, which runs the
                // watcher a second time.
                if (speechResults.get(0) != null && speechResults.get(0).length() > 0) {
                    etDestination.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            etDestination.showDropDown();
                            etDestination.setText(speechResults.get(0));
                        }
                    }, 500);
                    etDestination.setText(speechResults.get(0));
                    etDestination.setSelection(etDestination.getText().length());
                }
            }
        }
    }

    /**
     * Turns a full-size camera file into a rotated, scaled copy and starts cropping it. EXIF
     * orientation gives the angle, a bounds-only decode gives the size, and the real decode
     * samples it down before the rotated JPEG is written to a new file.
     */
    private void processPhoto() {
        if (photoFile == null) {
            return;
        }
        int rotate;
        ExifInterface exif;
        try {
            exif = new ExifInterface(photoFile.getAbsolutePath());
            int cameraOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            rotate = 0;

            // Only the three pure rotations are mapped; flipped or transposed orientations, and
            // unreadable EXIF, give 0.
            if (cameraOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
                rotate = 270;
            }
            if (cameraOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
                rotate = 90;
            }
            if (cameraOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
                rotate = 180;
            }

        } catch (IOException e) {
            e.printStackTrace();
            rotate = 0;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds only the size is read and no pixels are allocated, so a large
        // photo can be measured first.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(photoFile.getAbsolutePath(), options);
        int photoW = options.outWidth;
        int photoH = options.outHeight;

        // Determine how much to scale down the image
        int scaleFactor = Math.min(photoW / 240, photoH / 320);

        // Decode the image file into a Bitmap sized to fill the view
        options.inJustDecodeBounds = false;
        // The sample size is the smaller of width/240 and height/320 in integer division: 2400 ×
        // 3200 gives min(10, 10) = 10, 3000 × 4000 gives 12, and an image under 240 wide gives 0,
        // which BitmapFactory treats as 1.
        options.inSampleSize = scaleFactor;
        options.inPurgeable = true;
        Bitmap bitmap = BitmapFactory.decodeFile(photoFile.getAbsolutePath(), options);
        if (rotate != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotate);
            // createBitmap with the rotation matrix swaps width and height for 90 and 270; filter
            // true smooths the result.
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }


        try {
            // With temp false, createImageFile records this file in localImageName, which the crop
            // below opens.
            File f = createImageFile(".jpg", false);
            FileOutputStream out = new FileOutputStream(f);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 75, out);
            try {
                // Deletes the working file once the rotated copy exists; a missing path or any
                // error here is ignored.
                File ff = new File(tempImageName);
                if (ff.exists()) {
                    ff.delete();
                }
            } catch (Exception e) {

            }

            // Passing this fragment sends the crop result back to onActivityResult here.
            CropImage.activity(Uri.fromFile(new File(localImageName))).start(mContext, this);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Records the picked image's file path as both the local and the temp image, keeps a File
     * built from the URI text, and starts cropping directly on the URI.
     */
    private void selectFile(Intent data) {
        Uri selectedImageUri = data.getData();
        localImageName = getPath(selectedImageUri, mContext);
        tempImageName = localImageName;
        System.out.println("0000 Selected Image URI " + selectedImageUri);

        String path = selectedImageUri.toString();
        photoFile = new File(path);

        CropImage.activity(selectedImageUri).setGuidelines(CropImageView.Guidelines.ON).start(mContext);
    }

    /**
     * Keeps a copy of the cropped bitmap, shows it rounded and saves it through SavePhoto. With a
     * null bitmap the save still runs, on whatever localBitmap already holds.
     */
    public void updateCroppedPic(Bitmap bitmap) {

        if (bitmap != null) {
            localBitmap = Bitmap.createBitmap(bitmap);
            Bitmap mBitmap = ImageHelper.getRoundedBitmap(localBitmap);
            iv_profilePics.setImageBitmap(mBitmap);
        }

        AppUtils.executeAsyncTask(new SavePhoto());
    }

    /**
     * Makes the image folder under the external storage root, creating the parent first because
     * mkdir does not create missing parents. createTempFile adds a random number between
     * "ProfilePic" and the suffix; the temp flag decides whether tempImageName or localImageName
     * records the path.
     */
    private File createImageFile(String suffix, boolean temp) throws IOException {
        File storageDir = new File(Environment.getExternalStorageDirectory() + "/" + ".renrelio/images");
        File appDir = new File(Environment.getExternalStorageDirectory() + "/" + ".renrelio");

        if (!storageDir.exists()) {
            if (!appDir.exists())
                appDir.mkdir();
            storageDir.mkdir();
        }

        storageDir.isDirectory();
        File image = File.createTempFile("ProfilePic", suffix, storageDir);
        String imageFileName = image.getAbsolutePath();
        if (temp) {
            tempImageName = imageFileName;
        } else {
            localImageName = imageFileName;
        }

        return image;
    }

    /**
     * Creates a ".tmp" target recorded in tempImageName and asks the camera to write the full
     * image there. From API 24 a file URI given to another app throws, so a FileProvider URI is
     * used; its authority must match the provider declared in the manifest.
     */
    private void getImageFromCamera() {
        try {
            photoFile = createImageFile(".tmp", true);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (photoFile != null) {
            Uri photoURI;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                photoURI = FileProvider.getUriForFile(mContext,
                        "com.RenreLio.FeonixRide.provider",
                        photoFile);
            } else {
                photoURI = Uri.fromFile(photoFile);
            }

            Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
            startActivityForResult(cameraIntent, REQUEST_CAMERA);
        }
    }

    /**
     * Same gallery pick as in selectImage, with the result under SELECT_FILE.
     */
    private void getImageFromGallery() {
        Intent intent = new Intent(
                Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        startActivityForResult(Intent.createChooser(intent, "Select File"), SELECT_FILE);
    }

    /**
     * Asks the 5CMD endpoint for the rider's client record in a community. A found record is
     * stored and, for PT1 clients, followed by the address and holiday lookups; no record opens
     * the verification dialog for non-PT1 clients, while PT1 clients still get the two lookups.
     */
    private class GetUserClientData extends AsyncTask<String, String, String> {
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(mContext, "", "");
        }

        protected String doInBackground(String... params) {
            String data = params[0];
            String resultString = "";

            try {
                String serviceurl = mPreferencesManager.getStringValue(AppUtils.resturi_QTIP, "") + "5CMD";
                FormBody formBody = new FormBody.Builder()
                        .add("data", data)
                        .build();
                mLogHelper.Msg("rest request ", serviceurl + " :: " + data);
                RenreLioLogger.log(mContext, "rest request ", serviceurl + " :: " + data);
                Response response = AppUtils.post(serviceurl, formBody);
                if (response != null)
                    resultString = response.body().string();
                mLogHelper.Msg("rest response", resultString);
                RenreLioLogger.log(mContext, "rest request ", resultString);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return resultString;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The payload is the part after the first "~"; an empty result splits to one element,
            // so response_05CMD becomes "" and the not-found branch runs.
            String[] resToken = result.split("~");
            String response_05CMD = resToken.length > 1 ? resToken[1] : "";

            try {
                String clientType = mPreferencesManager.getStringValue(AppUtils.ClientType, "");
                if (response_05CMD != null && response_05CMD.length() > 0 && !response_05CMD.equalsIgnoreCase(AppUtils.rc_null)) {
                    String[] components_05CMD;
                    try {
                        components_05CMD = response_05CMD.split("\\^");
                        // Fewer than two fields returns silently; with two to nine, the index
                        // reads below throw and the catch returns, so at least ten fields are
                        // needed.
                        if (components_05CMD.length <= 1) {
                            return;
                        }

                        mPreferencesManager.setValue(AppUtils.IsRydeLogVerifyed, "Y");
                        // Field 0 is the client id, 3 the date of birth, 5 MEDICAID, 7 the region
                        // id and 9 the portal id, each trimmed.
                        mPreferencesManager.setValue(AppUtils.NEMTCLIENTID, components_05CMD[0].trim());
                        mPreferencesManager.setValue(AppUtils.DOB, components_05CMD[3].trim());
                        mPreferencesManager.setValue(AppUtils.MEDICAID, components_05CMD[5].trim());
                        mPreferencesManager.setValue(AppUtils.NEMTREGIONID, components_05CMD[7].trim());
                        mPreferencesManager.setValue(AppUtils.NEMTPORTALID, components_05CMD[9].trim());

                        ((BaseActivity) mContext).setTvClientId();
                        if (clientType.equalsIgnoreCase("PT1")) {
                            getRlClientPt1Address();
                            getCPHolidaysDateList();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }

                    try {
                        // The tenant id is the part after the first "-" in the portal id,
                        // upper-cased: "ab-cd-ef" gives "CD". With no "-" the index throws, the
                        // error is printed and TENANTID keeps its old value.
                        String tenantId = components_05CMD[9].trim().split("-")[1].toUpperCase();
                        mPreferencesManager.setValue(AppUtils.TENANTID, tenantId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        String IsRydelogMobilityRequired = mPreferencesManager.getStringValue(AppUtils.IsRydelogMobilityRequired, "");
                        // Client mobility is fetched through the host only when the community sets
                        // IsRydelogMobilityRequired to "Y".
                        if (IsRydelogMobilityRequired.equalsIgnoreCase("Y")) {
                            HomeScreen.sHomeScreen.getClientMobilityFromRydeLog();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    String firstName = "", lastName = "";
                    if (!clientType.equalsIgnoreCase("PT1")) {
                        String name = mPreferencesManager.getStringValue(AppUtils.USERNAME, "");
                        try {
                            if (name.length() > 0) {
                                // The stored user name is split at spaces: "Mary Ann Smith" gives
                                // first "Mary" and last "Ann", and a name without a space leaves
                                // both empty.
                                if (name.contains(" ")) {
                                    firstName = name.split(" ")[0];
                                    lastName = name.split(" ")[1];
                                }
                            }

                        } catch (Exception e) {

                            e.printStackTrace();
                        }

                        // Any earlier dialog is closed so only this new one, prefilled with the
                        // split name, remains.
                        if (mClientVerificationDialog != null) {
                            mClientVerificationDialog.dismiss();
                        }
                        mClientVerificationDialog = new HomeScreenFragment.ClientVerificationDialog(mContext);
                        mClientVerificationDialog.getDialog(firstName, lastName);
                    }

                    if (clientType.equalsIgnoreCase("PT1")) {
                        getRlClientPt1Address();
                        getCPHolidaysDateList();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Turns web URLs in the message into link spans and shows them in a non-cancelable dialog
     * whose single OK button just closes it.
     */
    private static void showDialogWithLink(Context context, String message) {
        final TextView message1 = new TextView(context);
        final SpannableString s =
                new SpannableString(message);
        Linkify.addLinks(s, Linkify.WEB_URLS);
        message1.setText(s);
        message1.setMovementMethod(LinkMovementMethod.getInstance());

        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.app_name)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {

                    }
                })
                .setMessage(s).create();


        dialog.show();

        // Make the textview clickable. Must be called after show()
        ((TextView) dialog.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Despite the parameter name, callers pass the user id, the char14 separator and the community
     * id.
     */
    public void GetUserClientDataUsingComm(String communityId) {
        AppUtils.executeAsyncTask(new HomeScreenFragment.GetUserClientData(), communityId);
    }

    /**
     * Resets the community-dependent preferences to defaults, then overwrites them from this
     * community's entry in the stored site configuration, and finally starts the client lookup,
     * toggles menu items and picks the destination row from the resulting values.
     */
    private void setCommunityConfigValues(String communityId) {
        String CP_SiteConfig = mPreferencesManager.getStringValue(AppUtils.CP_SiteConfig, "");

        // Defaults are written first, so a community missing from the config, or a parse failure,
        // leaves a known baseline: NONPT1, AVL frequency "5", no bus stops, and most flags "N" or empty.
        mPreferencesManager.setValue(AppUtils.IsRydelogRegistrationEnabled, "N");
        mPreferencesManager.setValue(AppUtils.IsRydelogVerificationEnabled, "N");
        mPreferencesManager.setValue(AppUtils.IsAddtionalPassengerDetailRequired, "N");
        mPreferencesManager.setValue(AppUtils.AddtionalPassengerDetails, "");
        mPreferencesManager.setValue(AppUtils.IsCashOnTheVehicle, "");
        mPreferencesManager.setValue(AppUtils.AddtionalPassengerDetails, "");
        mPreferencesManager.setValue(AppUtils.ClientType, "NONPT1");
        mPreferencesManager.setValue(AppUtils.TrackerAvlDataFrequency, "5");
        mPreferencesManager.setValue(AppUtils.IsShowStop, "N");
        mPreferencesManager.setValue(AppUtils.ConsumerAppType, "");
        mPreferencesManager.setValue(AppUtils.SourceDestinationOnlyOneInZone, "");
        mPreferencesManager.setValue(AppUtils.IsMobilityReadOnly, "");
        mPreferencesManager.setValue(AppUtils.IsFundingSourceRequired, "N");
        mPreferencesManager.setValue(AppUtils.IsTripPurposeRequired, "");
        mPreferencesManager.setValue(AppUtils.IsRequiredToCallFareCalculationApi, "N");
        mPreferencesManager.setValue(AppUtils.IsRydelogMobilityRequired, "N");
        mPreferencesManager.setValue(AppUtils.IscaregiverEnabled, "N");

        try {
            // A missing or malformed stored config, or one without a "CP_SiteConfig" object,
            // throws here and the defaults remain.
            JSONObject mJsonObject = new JSONObject(CP_SiteConfig);
            JSONObject mSiteConfigJsonObject = mJsonObject.getJSONObject("CP_SiteConfig");

            JSONObject mTenantIdJsonObject = null;
            String tenantId = communityId;
            // Entries are keyed by the upper-cased community id, so "abc" is looked up as "ABC";
            // no entry means defaults only.
            if (mSiteConfigJsonObject.has(tenantId.toUpperCase())) {
                mTenantIdJsonObject = mSiteConfigJsonObject.getJSONObject(tenantId.toUpperCase());

                try {
                    // The TripType object is kept in a static for the trip-type lookup below; when
                    // absent the error is printed and the previous static stays.
                    AppUtils.CpTripTypeObject = mTenantIdJsonObject.getJSONObject("TripType");
                } catch (JSONException jse) {
                    jse.printStackTrace();
                }
            }

            if (mTenantIdJsonObject != null) {
                // Every getString call runs before any value is stored. One missing key therefore
                // throws to the outer catch and none of this community's settings are saved. Only
                // AvlDataFrequency, IsShowStop and ComplainCategory are optional.
                String IsTripPurposeRequired = mTenantIdJsonObject.getString("IsTripPurposeRequired");
                String ConsumerAppCode = mTenantIdJsonObject.getString("ConsumerAppCode");
                String Operator = mTenantIdJsonObject.getString("Operator");
                String TypeAheadAddress = mTenantIdJsonObject.getString("TypeAheadAddress");
                String IsQRTRIPTYPE = mTenantIdJsonObject.getString("IsQRTRIPTYPE");
                String ClientType = mTenantIdJsonObject.getString("ClientType");
                String IsMobilityReadOnly = mTenantIdJsonObject.getString("IsMobilityReadOnly");
                String IsFundingSourceRequired = mTenantIdJsonObject.getString("IsFundingSourceRequired");
                String IsPublicTransportRequired = mTenantIdJsonObject.getString("IsPublicTransPortRequired");
                String IsRydelogRegistrationEnabled = mTenantIdJsonObject.getString("IsRydelogRegistrationEnabled");
                String IsRydelogRegistrationRequireWC = mTenantIdJsonObject.getString("IsRydelogRegistrationRequireWC");
                String IsSameDayTripBookingAllowed = mTenantIdJsonObject.getString("IsSameDayTripBookingAllowed");
                String IsRydelogVerificationEnabled = mTenantIdJsonObject.getString("IsRydelogVerificationEnabled");
                String IsAddtionalPassengerDetailRequired = mTenantIdJsonObject.getString("IsAddtionalPassengerDetailRequired");
                String IsCashOnTheVehicle = mTenantIdJsonObject.getString("IsCashOnTheVehicle");
                String SourceDestinationOnlyOneInZone = mTenantIdJsonObject.getString("SourceDestinationOnlyOneInZone");
                String IsRydelogMobilityRequired = mTenantIdJsonObject.getString("IsRydelogMobilityRequired");
                String TenantId = mTenantIdJsonObject.getString("TenantId");
                String TenantUrl = mTenantIdJsonObject.getString("TenantUrl");

                // Absent optional keys fall back to "5", "N" and the rc_null marker respectively.
                String AvlDataFrequency = mTenantIdJsonObject.has("AvlDataFrequency") ? mTenantIdJsonObject.getString("AvlDataFrequency") : "5";
                String IsShowStop = mTenantIdJsonObject.has("IsShowStop") ? mTenantIdJsonObject.getString("IsShowStop") : "N";
                String ComplainCategory = mTenantIdJsonObject.has("ComplainCategory") ? mTenantIdJsonObject.getString("ComplainCategory") : AppUtils.rc_null;
                String ConsumerAppType = mTenantIdJsonObject.getString("ConsumerAppType");

                String IsRequiredToCallFareCalculationApi = mTenantIdJsonObject.getString("IsRequiredToCallFareCalculationApi");
                String IscaregiverEnabled = mTenantIdJsonObject.getString("IscaregiverEnabled");
                String CovidQuestion = mTenantIdJsonObject.getString("CovidQuestion");
                String RTAContactNumber = mTenantIdJsonObject.getString("RTAContactNumber");

                mPreferencesManager.setValue(AppUtils.IsTripPurposeRequired, IsTripPurposeRequired);
                mPreferencesManager.setValue(AppUtils.ConsumerAppCode, ConsumerAppCode);
                mPreferencesManager.setValue(AppUtils.CpOperator, Operator);
                mPreferencesManager.setValue(AppUtils.IsTypeAheadRequired, TypeAheadAddress);
                mPreferencesManager.setValue(AppUtils.IsQRTRIPTYPE, IsQRTRIPTYPE);
                mPreferencesManager.setValue(AppUtils.ClientType, ClientType);
                mPreferencesManager.setValue(AppUtils.IsMobilityReadOnly, IsMobilityReadOnly);
                mPreferencesManager.setValue(AppUtils.IsFundingSourceRequired, IsFundingSourceRequired);
                mPreferencesManager.setValue(AppUtils.IsShowPublicTransit, IsPublicTransportRequired);
                mPreferencesManager.setValue(AppUtils.IsRydelogRegistrationEnabled, IsRydelogRegistrationEnabled);
                mPreferencesManager.setValue(AppUtils.IsRydelogRegistrationRequireWC, IsRydelogRegistrationRequireWC);
                mPreferencesManager.setValue(AppUtils.IsSameDayTripBookingAllowed, IsSameDayTripBookingAllowed);
                mPreferencesManager.setValue(AppUtils.IsRydelogVerificationEnabled, IsRydelogVerificationEnabled);
                mPreferencesManager.setValue(AppUtils.IsAddtionalPassengerDetailRequired, IsAddtionalPassengerDetailRequired);
                mPreferencesManager.setValue(AppUtils.CP_Site_TenantId, TenantId);
                mPreferencesManager.setValue(AppUtils.CP_Site_TenantUrl, TenantUrl);
                mPreferencesManager.setValue(AppUtils.IsCashOnTheVehicle, IsCashOnTheVehicle);
                mPreferencesManager.setValue(AppUtils.TrackerAvlDataFrequency, AvlDataFrequency);
                mPreferencesManager.setValue(AppUtils.IsShowStop, IsShowStop);
                mPreferencesManager.setValue(AppUtils.ComplainCategory, ComplainCategory);
                mPreferencesManager.setValue(AppUtils.ConsumerAppType, ConsumerAppType);
                mPreferencesManager.setValue(AppUtils.SourceDestinationOnlyOneInZone, SourceDestinationOnlyOneInZone);
                mPreferencesManager.setValue(AppUtils.IsRequiredToCallFareCalculationApi, IsRequiredToCallFareCalculationApi);
                mPreferencesManager.setValue(AppUtils.IsRydelogMobilityRequired, IsRydelogMobilityRequired);
                mPreferencesManager.setValue(AppUtils.IscaregiverEnabled, IscaregiverEnabled);
                mPreferencesManager.setValue(AppUtils.CovidQuestion, CovidQuestion);
                mPreferencesManager.setValue(AppUtils.RTAContactNumber, RTAContactNumber);

                try {
                    // Non-PT1 communities with a real tenant id take their trip type from the
                    // TripType object under that id; a missing entry is printed and leaves
                    // TripType unchanged.
                    if (!ClientType.equalsIgnoreCase("PT1") && !TenantId.equalsIgnoreCase(AppUtils.rc_null)) {
                        String TripType = AppUtils.CpTripTypeObject.getString(TenantId);
                        mPreferencesManager.setValue(AppUtils.TripType, TripType);
                    }
                } catch (JSONException jse) {
                    jse.printStackTrace();
                }

                try {
                    // get throws when ClientElig is absent and the catch skips it; only an object
                    // value is read, and all five of its keys must exist or none are stored.
                    if (mTenantIdJsonObject.get("ClientElig") instanceof JSONObject) {
                        JSONObject mClientEligJsonObject = mTenantIdJsonObject.getJSONObject("ClientElig");
                        String EligCode = mClientEligJsonObject.getString("EligCode");
                        String EligName = mClientEligJsonObject.getString("EligName");
                        String EligStartDate = mClientEligJsonObject.getString("EligStartDate");
                        String EligEndDate = mClientEligJsonObject.getString("EligEndDate");
                        String EligStatus = mClientEligJsonObject.getString("Status");

                        mPreferencesManager.setValue(AppUtils.EligCode, EligCode);
                        mPreferencesManager.setValue(AppUtils.EligName, EligName);
                        mPreferencesManager.setValue(AppUtils.EligStartDate, EligStartDate);
                        mPreferencesManager.setValue(AppUtils.EligEndDate, EligEndDate);
                        mPreferencesManager.setValue(AppUtils.EligStatus, EligStatus);
                    }

                } catch (JSONException jse) {
                    jse.printStackTrace();
                }

                try {
                    // The passenger-details object is stored as JSON text, replacing the empty
                    // default set above.
                    if (mTenantIdJsonObject.get("AddtionalPassengerDetails") instanceof JSONObject) {
                        JSONObject mAddtionalPassengerJsonObject = mTenantIdJsonObject.getJSONObject("AddtionalPassengerDetails");
                        mPreferencesManager.setValue(AppUtils.AddtionalPassengerDetails, mAddtionalPassengerJsonObject.toString());
                    }

                } catch (JSONException jse) {
                    jse.printStackTrace();
                }

                try {
                    // TIME is optional: absent leaves the previous booking-time values, while
                    // present but missing a day key clears all four.
                    if (mTenantIdJsonObject.has("TIME")) {
                        JSONObject mTimeJsonObject = mTenantIdJsonObject.getJSONObject("TIME");

                        String MONDAY_FRIDAY = mTimeJsonObject.getString("MONDAY_FRIDAY");
                        String SATURDAY = mTimeJsonObject.getString("SATURDAY");
                        String SUNDAY = mTimeJsonObject.getString("SUNDAY");

                        mPreferencesManager.setValue(AppUtils.CONSUMERRYDELOGBOOKINGDAYTIME, mTimeJsonObject.toString());
                        mPreferencesManager.setValue(AppUtils.CONSUMERRYDELOGBOOKINGDAY_MON_FRI, MONDAY_FRIDAY);
                        mPreferencesManager.setValue(AppUtils.CONSUMERRYDELOGBOOKINGDAY_SAT, SATURDAY);
                        mPreferencesManager.setValue(AppUtils.CONSUMERRYDELOGBOOKINGDAY_SUN, SUNDAY);
                    }
                } catch (JSONException jse) {
                    mPreferencesManager.setValue(AppUtils.CONSUMERRYDELOGBOOKINGDAYTIME, "");
                    mPreferencesManager.setValue(AppUtils.CONSUMERRYDELOGBOOKINGDAY_MON_FRI, "");
                    mPreferencesManager.setValue(AppUtils.CONSUMERRYDELOGBOOKINGDAY_SAT, "");
                    mPreferencesManager.setValue(AppUtils.CONSUMERRYDELOGBOOKINGDAY_SUN, "");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Read back after the writes, so these reflect the config or the defaults.
        String ClientType = mPreferencesManager.getStringValue(AppUtils.ClientType, "");
        String IsRydeLogVerifyed = mPreferencesManager.getStringValue(AppUtils.IsRydeLogVerifyed, "");
        String IsRydelogVerificationEnabled = mPreferencesManager.getStringValue(AppUtils.IsRydelogVerificationEnabled, "");

        // The client lookup starts when verification is enabled but the rider is not yet verified,
        // or for any PT1 client; both send the user id, the char14 separator and the community id.
        if (IsRydelogVerificationEnabled.equalsIgnoreCase("Y") && (IsRydeLogVerifyed.length() <= 0 || IsRydeLogVerifyed.equalsIgnoreCase("N"))) {
            String communityid = mPreferencesManager.getStringValue(AppUtils.USERID, "") + AppUtils.char14 + communityId;
            GetUserClientDataUsingComm(communityid);
        } else if (ClientType.equalsIgnoreCase("PT1")) {
            String communityid = mPreferencesManager.getStringValue(AppUtils.USERID, "") + AppUtils.char14 + communityId;
            GetUserClientDataUsingComm(communityid);
        }

        // PT1 shows the host's PT1 menu options and the address spinners; every other type hides
        // them and shows the search row.
        if (ClientType.equalsIgnoreCase("PT1")) {
            ((BaseActivity) mContext).showHidePt1sMenuOptions(true);
            showPtOneAddressSelectViewOrDefault(true);
        } else {
            ((BaseActivity) mContext).showHidePt1sMenuOptions(false);
            showPtOneAddressSelectViewOrDefault(false);
        }

        // Verification hides the mobility item; without it the item is shown again only for
        // non-PT1 clients, so PT1 leaves it as it was.
        if (IsRydelogVerificationEnabled.equalsIgnoreCase("Y")) {
            HomeScreen.sHomeScreen.nav_Menu.findItem(R.id.nav_mobility).setVisible(false);
        } else {
            if (!ClientType.equalsIgnoreCase("PT1")) {
                HomeScreen.sHomeScreen.nav_Menu.findItem(R.id.nav_mobility).setVisible(true);
            }
        }

        String ConsumerAppType = mPreferencesManager.getStringValue(AppUtils.ConsumerAppType, "");
        // COVIDHELP communities also hide mobility and relabel the request text and the
        // destination hint.
        if (ConsumerAppType.equalsIgnoreCase("COVIDHELP")) {
            HomeScreen.sHomeScreen.nav_Menu.findItem(R.id.nav_mobility).setVisible(false);
            tvRequestlabel.setText(getString(R.string.make_your_covid_request));
            etDestination.setHint(getString(R.string.txt_delivery_at));
        }
    }

}
