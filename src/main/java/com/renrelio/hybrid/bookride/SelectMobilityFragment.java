/*
 * Collects a rider's mobility needs for a trip and hands them to the next booking step.
 * onCreateView picks one of five layouts from stored client settings (PT1, additional passengers,
 * COVIDHELP, client mobility, or the default equipment spinners) and starts that layout's data
 * load. Command replies come back through onRequestSuccessful; client mobility, trip purposes and
 * fares are fetched by inner AsyncTasks over HTTP instead. On Next, PT1 opens the confirmation
 * screen, COVIDHELP books through 6U and the other layouts search through 2G. Choices live in the
 * fragment's fields, but most results travel onward in static AppUtils fields that other screens
 * share.
 */
package com.renrelio.hybrid.bookride;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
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

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.renrelio.hybrid.Api.WebApiLookup;
import com.renrelio.hybrid.BaseActivity;
import com.renrelio.hybrid.BaseFragment;
import com.renrelio.hybrid.Connection_Universal;
import com.renrelio.hybrid.HomeScreen;
import com.renrelio.hybrid.R;
import com.renrelio.hybrid.ServerUrl;
import com.renrelio.hybrid.bookride.objects.Mobility;
import com.renrelio.hybrid.bookride.objects.PublicSearchItem;
import com.renrelio.hybrid.customwidgets.ProgressDialog;
import com.renrelio.hybrid.gps.GPS;
import com.renrelio.hybrid.heartbeat.PlaceAddress;
import com.renrelio.hybrid.heartbeat.PlaceAutocompleteAdapter;
import com.renrelio.hybrid.profile.tasks.GetUserMobility_14MG;
import com.renrelio.hybrid.sqlite.DataSource;
import com.renrelio.hybrid.utils.AppUtils;
import com.renrelio.hybrid.utils.ImageHelper;
import com.renrelio.hybrid.utils.LogHelper;
import com.renrelio.hybrid.utils.PreferencesManager;
import com.renrelio.hybrid.utils.RenreLioLogger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;
import org.osmdroid.api.IMapController;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.compass.CompassOverlay;
import org.osmdroid.views.overlay.compass.InternalCompassOrientationProvider;
import org.osmdroid.views.overlay.gestures.RotationGestureOverlay;

public class SelectMobilityFragment extends BaseFragment{
    /**
     * The four equipment spinners map their positions one to one onto the Mobility lists declared
     * below. Their adapters are only built once a 17GM reply has filled those lists, so before
     * that they stay empty.
     */
    @BindView(R.id.spOtherService) Spinner spOtherService;
    @BindView(R.id.spSpecializedService) Spinner spSpecializedService;
    @BindView(R.id.spVehicleRequirement) Spinner spVehicleRequirement;
    @BindView(R.id.spMedicalTravel) Spinner spMedicalTravel;
    @BindView(R.id.spCommunityTypes)Spinner spCommunityTypes;

    @BindView(R.id.btn_next) Button btnNext;
    @BindView(R.id.iv_profilePics) ImageView iv_profilePics;
    /**
     * onCreateView always hides this row, whatever the isShowCommunitySelection resource holds.
     */
    @BindView(R.id.rlSelectCommunity) RelativeLayout rlSelectCommunity;

    /**
     * onCreateView shows one of these containers, or the PT1 or COVID container, according to
     * stored client settings and hides the others it names. The AddView containers receive rows
     * inflated at run time rather than rows from the layout file.
     */
    @BindView(R.id.ll_RenrelioMobility) LinearLayout ll_RenrelioMobility;
    @BindView(R.id.ll_ConsumerMobility)LinearLayout ll_ConsumerMobility;
    @BindView(R.id.ll_ConsumerMobilityAddView)LinearLayout ll_ConsumerMobilityAddView;
    /**
     * Consumer-mode rows. The checkbox list holds passenger-type boxes tagged with their key. The
     * two counter lists grow in step, one pair per passenger row, so index i in both lists belongs
     * to the same row; countForFareCalculation reads them pairwise on that basis.
     */
    private ArrayList<CheckBox> mCPCheckBoxes;
    private ArrayList<EditText> mCPPassengerCountET;
    private ArrayList<EditText> mCPDisabledPassengerCountET;

    /**
     * Backing lists for the four equipment spinners. Index 0 is the Select item added in
     * onCreateView and index 1 is the None item added by process17GM, so server items start at
     * index 2 in every list.
     */
    private ArrayList<Mobility> specializeServices;
    private ArrayList<Mobility> otherServices;
    private ArrayList<Mobility> medicalTravels;
    private ArrayList<Mobility> vehicleRequirements;

    /**
     * Command codes sent through requestData. onRequestSuccessful switches on these same strings,
     * plus 17GM and 14MG.
     */
    private final String tripsearchcommand = "2G";
    private final String tripbookingcommand = "6U";
    private final int REQ_CODE_SPEECH_INPUT = 101;
    private WebApiLookup mWebApiLookup;
    private PreferencesManager mPreferencesManager;
    private PlaceAutocompleteAdapter mPlaceAutocompleteAdapter;
    private ProgressDialog rlApiProgress;

    /**
     * Written into request fields wherever a value is missing. When a 2G reply carries this same
     * value, process_2G treats it like an empty reply.
     */
    private String rcNull = AppUtils.rc_null;
    /**
     * Both fields hold the hosting activity. mContext is cast to BaseActivity for navigation and
     * page titles.
     */
    private FragmentActivity mContext;
    private Activity mActivity;

    @BindView(R.id.ll_RydeLogMobility) LinearLayout ll_RydeLogMobility;
    @BindView(R.id.ll_RydeLogMobilityAddView) LinearLayout ll_RydeLogMobilityAddView;
    /**
     * One checkbox per client mobility row, each tagged "name,code". In editable mode
     * PerformSearch rebuilds the code and name lists from the boxes left ticked.
     */
    private ArrayList<CheckBox> mCheckBoxes;
    /**
     * Raw 14MG mobility string for the user. setUsersMobilityDefaultSelected preselects spinner
     * items whose equipment id occurs anywhere in it.
     */
    private String mobilities = "";
    /**
     * Comma-terminated lists of the client's mobility codes and names. They are filled from the
     * getmobilityofclient reply and handed to the results screen by process_2G.
     */
    private String rydeLogMobilityCode = "";
    private String rydeLogMobilityName = "";

    /**
     * Last chosen index per spinner, -1 until a listener has fired. PerformSearch counts equipment
     * positions only above 1. Trip purpose is rejected at 0 or below. Funding source is rejected
     * at 0 or below, except under PUBR, where only -1 is rejected.
     */
    private int mSpecizeServicePosition = -1, mOtherServicePosition = -1,
            mMedicalTravelPosition = -1, mVehicleRequirementPosition = -1,
            mTripPurposePosition = -1, mFundingSourcePosition = -1;

    /**
     * Read again from preferences in onCreateView and for each 17GM record. Any value other than
     * EN selects the localized description.
     */
    private String mAppLanguageCode = "EN";
    private DataSource mDataSource;
    private LogHelper mLogHelper;
    /*Rydelog Mobility*/
    private String isMobilityReadOnly ="";

    public SelectMobilityFragment() {
        // Required empty public constructor
    }

    /**
     * The framework recreates fragments through the no-argument constructor, so the bundle is
     * passed with setArguments to survive recreation.
     */
    public static SelectMobilityFragment newInstance(Bundle bundle) {
        SelectMobilityFragment fragment=new SelectMobilityFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Binds views and shared helpers, then picks a layout branch in a fixed order: PT1 client
     * type, then the additional-passenger flag, then COVIDHELP, then the client-mobility flag,
     * else the default equipment spinners. A user can hold several of these flags, and only the
     * first match is shown and loaded.
     */
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_selectmobility, container, false);
        mContext = getActivity();
        mActivity= getActivity();
        ButterKnife.bind(this, rootView);
        // Preferences, data source and logger must exist before intiview and the branch below,
        // because both read preferences.
        mPreferencesManager = PreferencesManager.getInstance(mContext);
        mAppLanguageCode = mPreferencesManager.getStringValue(AppUtils.APPDEFAULTLANGUAGE, "");
        mDataSource = DataSource.getInstance(mContext);
        mLogHelper = LogHelper.getInstance(mContext);
        mWebApiLookup = WebApiLookup.getInstance();
        mWebApiLookup.setWebApiCallback(this);
        /*OSM Map View*/
        OsmMap=(MapView)rootView.findViewById(R.id.osmMap);

        // Y shows the client's mobility rows ticked and locked. N lets the rider untick rows and
        // adjust the escort count. Any other value leaves the checkboxes as the layout inflates
        // them.
        isMobilityReadOnly=mPreferencesManager.getStringValue(AppUtils.IsMobilityReadOnly,"");
        setRequireActionBar(false);
        intiview(rootView);
        setUserAndCommunityImage();

        specializeServices = new ArrayList<>();
        otherServices = new ArrayList<>();
        medicalTravels = new ArrayList<>();
        vehicleRequirements = new ArrayList<>();

        // One shared Select item heads all four lists. That makes index 0 in each spinner the
        // placeholder that the drop-downs hide.
        Mobility mobilityService = new Mobility();
        mobilityService.setDescription(getString(R.string.txt_select));
        specializeServices.add(mobilityService);
        otherServices.add(mobilityService);
        medicalTravels.add(mobilityService);
        vehicleRequirements.add(mobilityService);

        spSpecializedService.setPrompt(getString(R.string.txt_select));
        spVehicleRequirement.setPrompt(getString(R.string.txt_select));
        spMedicalTravel.setPrompt(getString(R.string.txt_select));
        spOtherService.setPrompt(getString(R.string.txt_select));
        // PT1 clients get only the escort, PCA and alternate-number view. It is filled from
        // whichever client address has the alias type DEST.
        if(mPreferencesManager.getStringValue(AppUtils.ClientType,"")!=null&&mPreferencesManager.getStringValue(AppUtils.ClientType,"").equalsIgnoreCase("PT1")) {
            ll_RenrelioMobility.setVisibility(View.GONE);
            ll_ConsumerMobility.setVisibility(View.GONE);
            ll_RydeLogMobility.setVisibility(View.GONE);
            ll_Pt1Mobility.setVisibility(View.VISIBLE);
            loadPt1MobilityData();
        }
        else if (mPreferencesManager.getStringValue(AppUtils.IsAddtionalPassengerDetailRequired,"").equalsIgnoreCase("Y")){
            ll_RydeLogMobility.setVisibility(View.GONE);
            ll_RenrelioMobility.setVisibility(View.GONE);
            ll_Pt1Mobility.setVisibility(View.GONE);
            ll_ConsumerMobility.setVisibility(View.VISIBLE);
            if (mPreferencesManager.getStringValue(AppUtils.IsTripPurposeRequired,"").equalsIgnoreCase("Y")){
                getMobilityAndPurposeForCommTripBooking();
            }
        }
        else if (mPreferencesManager.getStringValue(AppUtils.ConsumerAppType,"").equalsIgnoreCase("COVIDHELP")){
            ll_RydeLogMobility.setVisibility(View.GONE);
            ll_RenrelioMobility.setVisibility(View.GONE);
            ll_Pt1Mobility.setVisibility(View.GONE);
            ll_ConsumerMobility.setVisibility(View.GONE);
            ll_CovidMobility.setVisibility(View.VISIBLE);
            btnNext.setText(getString(R.string.submit));
        }
        else {
            // Client-mobility mode fetches the client's rows from the tenant site. The default
            // mode asks 14MG for the user's saved mobility, and that reply leads on to the 17GM
            // option lists.
            if (mPreferencesManager.getStringValue(AppUtils.IsRydelogMobilityRequired,"").equalsIgnoreCase("Y")) {
                ll_RenrelioMobility.setVisibility(View.GONE);
                ll_ConsumerMobility.setVisibility(View.GONE);
                ll_Pt1Mobility.setVisibility(View.GONE);
                ll_RydeLogMobility.setVisibility(View.VISIBLE);
                getClientMobilityFromRydeLog();
            }
            else {
                ll_RydeLogMobility.setVisibility(View.GONE);
                ll_ConsumerMobility.setVisibility(View.GONE);
                ll_Pt1Mobility.setVisibility(View.GONE);
                ll_RenrelioMobility.setVisibility(View.VISIBLE);
                loadUserDefaultMobilities();
            }
        }
        getResources().getBoolean(R.bool.isShowCommunitySelection);
        rlSelectCommunity.setVisibility(View.GONE);
        /*OSM Map init*/
        initOsmMapView();
        return rootView;
    }
    /*
      OSM Map init
     */
    private void initOsmMapView(){
        // Centers the map on the GPS fix at zoom 17 and adds a marker there. When both coordinates
        // read 0.0 it falls back to a fixed center, at zoom 8 for users whose ISO code is IN and
        // zoom 12 for everyone else. A fix with exactly one coordinate at 0.0 matches neither
        // branch, so the map keeps its default center and gets no marker.
        OsmMap.setTileSource(TileSourceFactory.MAPNIK);
        OsmMap.setMultiTouchControls(true);
        String userIsoCode = mPreferencesManager.getStringValue(AppUtils.USERISOCODE, "");
        // Reads the shared GPS helper on HomeScreen, which has to exist by the time this view is
        // created.
        currentLatitude = HomeScreen.sHomeScreen.mNewGPS.getCurrLat();
        currentLongitude = HomeScreen.sHomeScreen.mNewGPS.getCurrLng();
        // Replaces the field default of 18 before the value is used.
        mapZoomLevel = 17.0;
        if (currentLatitude == 0.0 && currentLongitude == 0.0) {
            IMapController OsmMapController = null;
            OsmMapController = OsmMap.getController();
            if (userIsoCode.equalsIgnoreCase("IN")) {
                OsmMapController.setZoom(8.0);
                GeoPoint center = new GeoPoint(21.1524500000000, 79.0805600000000);
                OsmMapController.setCenter(center);
            } else {
                OsmMapController.setZoom(12.0);
                GeoPoint center = new GeoPoint(42.643885000000, -71.315554900000);
                OsmMapController.setCenter(center);
            }
        } else if (currentLatitude != 0.0 && currentLongitude != 0.0) {
            IMapController OsmMapController = OsmMap.getController();
            OsmMapController.setZoom(mapZoomLevel);
            GeoPoint osmMapCenter = new GeoPoint(currentLatitude, currentLongitude);
            OsmMapController.setCenter(osmMapCenter);

            Marker marker = new Marker(OsmMap);
            marker.setPosition(osmMapCenter);
            marker.setIcon(getResources().getDrawable(R.drawable.new_marker));
            OsmMap.getOverlays().add(marker);
        }
        // The compass and rotation overlays are added in every case, after the marker when there
        // is one.
        CompassOverlay mCompassOverlay = new CompassOverlay(mContext, new InternalCompassOrientationProvider(mContext), OsmMap);
        mCompassOverlay.enableCompass();
        OsmMap.getOverlays().add(mCompassOverlay);

        RotationGestureOverlay mRotationGestureOverlay = new RotationGestureOverlay(mContext, OsmMap);
        mRotationGestureOverlay.setEnabled(true);
        OsmMap.setMultiTouchControls(true);
        OsmMap.getOverlays().add(mRotationGestureOverlay);

        // Forces a redraw so the new center and overlays appear at once.
        OsmMap.invalidate();

    }

    /**
     * Fields used by initOsmMapView, where the GPS values replace these zeros.
     */
    double currentLatitude = 0.0;
    double currentLongitude = 0.0;
    double mapZoomLevel = 18.0;
    private MapView OsmMap;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void intiview(View view) {
        // setStatusBarColor needs API 21. The page title is also set only on that path.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = mContext.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(mContext, R.color.darkgrey));
            ((BaseActivity) mContext).setPageTitle(getString(R.string.app_name));
        }
    }

    /*
      Method to hide default keyboard
    */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // onActivityCreated runs after onCreateView, so getView returns the inflated root and its
        // window token can be used to hide the keyboard.
        super.onActivityCreated(savedInstanceState);
        ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getView().getWindowToken(), 0);
    }

    /**
     * Closes this screen by removing the current fragment through HomeScreen.
     */
    @OnClick(R.id.next)
    public void onCloseBtnClick() {
        HomeScreen.sHomeScreen.removeCurrentFragment();
    }

    /**
     * COVIDHELP books at once, with no network check here. The other modes need HomeScreen and a
     * network. PT1 then opens confirmation; the rest validate trip purpose and funding source and
     * then search. Any exception is printed and the click has no further effect.
     */
    @OnClick(R.id.btn_next)
    public void onNextClick() {
        if(mPreferencesManager.getStringValue(AppUtils.ConsumerAppType,"").equalsIgnoreCase("COVIDHELP")){
            preparePostToMarketPlacePayload();
        }else {
            try {
                if (HomeScreen.sHomeScreen != null && HomeScreen.sHomeScreen.networkChangeReceiver.isNetworkAvailable(mContext)) {
                    if(mPreferencesManager.getStringValue(AppUtils.ClientType,"")!=null&&mPreferencesManager.getStringValue(AppUtils.ClientType,"").equalsIgnoreCase("PT1")) {
                        // The regex strips leading zeros but keeps a lone zero. Example:
                        // 09876543210 becomes 9876543210 and passes; 000 becomes 0 and fails the
                        // length test.
                        String altMobileNumber =etAltMobileNumber.getText().toString().trim().replaceFirst("^0+(?!$)","");
                        // Empty is allowed. Otherwise exactly ten digits must remain after
                        // stripping.
                        if (altMobileNumber.length() > 0 && altMobileNumber.length() != 10) {
                            AppUtils.showToast(getString(R.string.invalid_phone), mContext);
                            return;
                        }
                        // These statics are set before the confirmation fragment is loaded.
                        AppUtils.mRydeLogClientEscCount = etPtOneEscortCount.getText().toString().trim();
                        AppUtils.isPublicTripOrPrivate = "pt1trips";
                        String mCommunityName = mPreferencesManager.getStringValue(AppUtils.COMMUNITYNAMEKEY, "");
                        // PT1 skips the search. This item is built with zero fare, distance and
                        // time, the community as provider and the chosen pickup time, and it is
                        // passed to booktripconfirmation under the key searchItem.
                        PublicSearchItem searchItem = new PublicSearchItem();
                        searchItem.setTransport(rcNull);
                        searchItem.setProvider(mCommunityName);
                        searchItem.setTime("0 " + getString(R.string.txt_minutes));
                        searchItem.setFare("0.0");

                        searchItem.setTheAllData("");
                        searchItem.setDistance("0");
                        searchItem.setCanBookTrip("");
                        searchItem.setDoTime("00:00 AM");
                        searchItem.setPuTime(AppUtils.aTripPuTime);
                        searchItem.setAcceptPayment(false);
                        searchItem.setServiceId("");
                        searchItem.setSupplierId("");
                        searchItem.setAutoAcceptTrip(false);
                        searchItem.setCommAutoAcceptTrip(false);
                        searchItem.setRideType("");
                        searchItem.setLyftRide(false);
                        searchItem.setAltNumber(altMobileNumber);

                        Bundle data = new Bundle();
                        data.putSerializable("searchItem", searchItem);
                        ((BaseActivity) mContext).loadFragment(data, "booktripconfirmation");
                    }
                    else {
                        // In additional-passenger mode a missing trip purpose gets an alert
                        // dialog. The block after this repeats the same test for every mode with a
                        // toast, so a value that passes here passes there too.
                        if (mPreferencesManager.getStringValue(AppUtils.IsAddtionalPassengerDetailRequired, "").equalsIgnoreCase("Y")) {
                            if (mPreferencesManager.getStringValue(AppUtils.IsTripPurposeRequired,"").equalsIgnoreCase("Y")) {
                                // DUMMY is the code of the Select row. It is cleared before
                                // returning, so a second click with the spinner untouched falls
                                // through to the position test, which still rejects position 0 or
                                // an unset -1.
                                if (AppUtils.mSelectedTripPurpose.equalsIgnoreCase("DUMMY")) {
                                    AppUtils.mSelectedTripPurpose = "";
                                    AppUtils.showAlertDialog(mContext, "Please select trip purpose.");
                                    return;
                                } else {
                                    if (mTripPurposePosition <= 0) {
                                        AppUtils.mSelectedTripPurpose = "";
                                        AppUtils.showAlertDialog(mContext, "Please select trip purpose.");
                                        return;
                                    }
                                }
                            }
                        }
                        if (mPreferencesManager.getStringValue(AppUtils.IsTripPurposeRequired,"").equalsIgnoreCase("Y")) {
                            if (AppUtils.mSelectedTripPurpose.equalsIgnoreCase("DUMMY")) {
                                AppUtils.mSelectedTripPurpose = "";
                                AppUtils.showToast(getString(R.string.txt_please_select_trip_purpose), mContext);
                                return;
                            } else {
                                if (mTripPurposePosition <= 0) {
                                    AppUtils.mSelectedTripPurpose = "";
                                    AppUtils.showToast(getString(R.string.txt_please_select_trip_purpose), mContext);
                                    return;
                                }
                            }
                        }
                        // Funding source has the same placeholder rule as trip purpose, except for
                        // PUBR trips. The additional-passenger mode builds no funding spinner.
                        if (mPreferencesManager.getStringValue(AppUtils.IsFundingSourceRequired,"").equalsIgnoreCase("Y") && !mPreferencesManager.getStringValue(AppUtils.IsAddtionalPassengerDetailRequired, "").equalsIgnoreCase("Y")) {
                            if (AppUtils.mSelectedFundingSource.equalsIgnoreCase("DUMMY")) {
                                AppUtils.mSelectedFundingSource = "";
                                AppUtils.showToast(getString(R.string.txt_please_select_funding_source), mContext);
                                return;
                            } else {
                                // Under PUBR the funding list has no Select row. Position 0 is
                                // PUBLIC RATE, so only the unset -1 is rejected.
                                if (mPreferencesManager.getStringValue(AppUtils.TripType, "").equalsIgnoreCase("PUBR")) {
                                    if (mFundingSourcePosition < 0) {
                                        AppUtils.mSelectedFundingSource = "";
                                        AppUtils.showToast(getString(R.string.txt_please_select_funding_source), mContext);
                                        return;
                                    }
                                } else {
                                    if (mFundingSourcePosition <= 0) {
                                        AppUtils.mSelectedFundingSource = "";
                                        AppUtils.showToast(getString(R.string.txt_please_select_funding_source), mContext);
                                        return;
                                    }
                                }
                            }
                        }
                        // All checks passed. PerformSearch sends 2G, and the reply is handled by
                        // process_2G.
                        PerformSearch();
                    }
                } else {
                    // Without HomeScreen or a network only an alert is shown and nothing is sent.
                    AppUtils.showAlertDialog(mActivity, getString(R.string.no_internet));
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Turns the rider's choices into the 2G search string and sends it. On the way it sets statics
     * that other code reads: aOtherMobilities, mobilityNames, bookingcommunity, isScheduleTrips,
     * the wheelchair block flag and the call-for-details fare and label.
     */
    private void PerformSearch() {
        // In editable RydeLog mode ("N") the results and the booking take the rows the rider left
        // ticked and the stepper's escort count, not the client's whole lists.
        if (isMobilityReadOnly.equalsIgnoreCase("N") && mCheckBoxes != null) {
            rydeLogMobilityName = "";
            rydeLogMobilityCode = "";
            for (CheckBox checkBox : mCheckBoxes) {
                if (checkBox.isChecked()) {
                    // addMobilityItemOnView writes tags as name,code, so part 0 is the name and
                    // part 1 the code. A name that contains a comma would shift the parts.
                    String[] nameAndCode = checkBox.getTag().toString().split(",");
                    rydeLogMobilityName += nameAndCode[0] + ",";
                    rydeLogMobilityCode += nameAndCode[1] + ",";
                }
            }
        }
        if (isMobilityReadOnly.equalsIgnoreCase("N") && etEscortCount != null) {
            // voucherCount holds the stepper value. etEscortCount is only assigned once the
            // editable escort row has been built.
            AppUtils.mRydeLogClientEscCount = String.valueOf(voucherCount);
        }
        String mobilityService = "";
        // Each ticked box adds its fixed code followed by a comma. Example: ADA and Senior ticked
        // give 22,24,.
        if (cbADAParatransit.isChecked()) {
            mobilityService += "22,";
        }
        if (cbVeterianOrMilitary.isChecked()) {
            mobilityService += "23,";
        }
        if (cbSenior.isChecked()) {
            mobilityService += "24,";
        }

        String mobility = "";
        // Positions above 1 skip the Select and None rows. Example: ADA ticked plus specialized
        // position 3 with equipment id 7 gives the codes 22,7, and that item's description
        // followed by a comma as the names.
        if(mSpecizeServicePosition > 1){
            mobilityService += specializeServices.get(mSpecizeServicePosition).getEquipmentId() + ",";
            mobility += specializeServices.get(mSpecizeServicePosition).getDescription() + ",";
        }
        if(mOtherServicePosition > 1){
            mobilityService += otherServices.get(mOtherServicePosition).getEquipmentId() + ",";
            mobility += otherServices.get(mOtherServicePosition).getDescription() + ",";
        }

        if(mMedicalTravelPosition > 1){
            mobilityService += medicalTravels.get(mMedicalTravelPosition).getEquipmentId() + ",";
            mobility += medicalTravels.get(mMedicalTravelPosition).getDescription() + ",";
        }

        if(mVehicleRequirementPosition > 1){
            mobilityService += vehicleRequirements.get(mVehicleRequirementPosition).getEquipmentId() + ",";
            mobility += vehicleRequirements.get(mVehicleRequirementPosition).getDescription() + ",";
        }

        // Any of the listed codes, matched as a substring of the whole list, raises the wheelchair
        // block flag. Nothing here lowers it; only the specialized-service listener sets it back
        // to N.
        if (mobilityService.length() > 0 && !mobilityService.equalsIgnoreCase(rcNull)) {
            if (mobilityService.contains("11") || mobilityService.contains("12") || mobilityService.contains("13") || mobilityService.contains("14") || mobilityService.contains("15") || mobilityService.contains("16") || mobilityService.contains("17") || mobilityService.contains("19") || mobilityService.contains("20") ||
                    mobilityService.contains("21") || mobilityService.contains("28") || mobilityService.contains("29") || mobilityService.contains("30")) {
                AppUtils.aIsWheelChairToBlockLyft = "Y";
            }
        }
        // Stored first, so the trailing-comma trim below reads the list just built.
        AppUtils.aOtherMobilities = mobilityService;
        AppUtils.mobilityNames=mobility;
        String pcity;
        String ppost;
        String pstate;
        String pCounty;
        String addr;
        String lat;
        // A missing pickup or destination part becomes rcNull, so every position in the search
        // string stays filled. Coordinates are joined as lat,lng.
        String maddress = AppUtils.aPickupAddress.getAddressName();
        if (maddress == null) {
            maddress = rcNull;
        }
        addr = maddress;

        maddress = AppUtils.aPickupAddress.getCity();
        if (maddress == null) {
            maddress = rcNull;
        }
        pcity = maddress;

        maddress = AppUtils.aPickupAddress.getState();
        if (maddress == null) {
            maddress = rcNull;
        }
        pstate = maddress;

        maddress = AppUtils.aPickupAddress.getCounty();
        if (maddress == null) {
            maddress = rcNull;
        }
        pCounty = maddress;

        maddress = AppUtils.aPickupAddress.getZipcode();
        if (maddress == null) {
            maddress = rcNull;
        }
        ppost = maddress;
        lat = AppUtils.aPickupAddress.getLat() + "," + AppUtils.aPickupAddress.getLng();

        String dcity;
        String dpost;
        String dstate;
        String dCounty;
        String daddr;
        String dlat;
        maddress = AppUtils.aDestinationAddress.getAddressName();
        if (maddress == null) {
            maddress = rcNull;
        }
        daddr = maddress;

        maddress = AppUtils.aDestinationAddress.getCity();
        if (maddress == null) {
            maddress = rcNull;
        }
        dcity = maddress;

        maddress = AppUtils.aDestinationAddress.getState();
        if (maddress == null) {
            maddress = rcNull;
        }
        dstate = maddress;

        maddress = AppUtils.aDestinationAddress.getCounty();
        if (maddress == null) {
            maddress = rcNull;
        }
        dCounty = maddress;

        maddress = AppUtils.aDestinationAddress.getZipcode();
        if (maddress == null) {
            maddress = rcNull;
        }
        dpost = maddress;
        dlat = AppUtils.aDestinationAddress.getLat() + "," + AppUtils.aDestinationAddress.getLng();

        // Selected mobility codes without the trailing comma, or rcNull when none
        String otherMobilities = AppUtils.aOtherMobilities;
        if (otherMobilities == null || otherMobilities.length() <= 0) {
            otherMobilities = rcNull;
        }
        if (otherMobilities != null) {
            try {
                // Example: 22,24, becomes 22,24. The comma test leaves a value with no comma at
                // all, such as rcNull, untouched.
                if (otherMobilities.length() > 0 && otherMobilities.contains(",") && otherMobilities.substring(otherMobilities.length() - 1).equalsIgnoreCase(",")) {
                    otherMobilities = otherMobilities.substring(0, otherMobilities.length() - 1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // With community selection on, this is the stored preferred community; otherwise it is a
        // fixed community name. The value is also copied to AppUtils.bookingcommunity for the
        // call-for-details lookup below.
        String bookingCommunity = null;
        if (getResources().getBoolean(R.bool.isShowCommunitySelection)) {
            bookingCommunity = mPreferencesManager.getStringValue(AppUtils.PREFERREDCOMMUNITY, "");
        } else {
            bookingCommunity = "FeonixRide";
        }
        AppUtils.bookingcommunity = bookingCommunity;

        // Fields are joined by char14 in a fixed order: pickup name, city, state, county, zip and
        // lat,lng; the same six for the destination; then pickup time, travel date, wheelchair
        // flag, community with ,C appended, time type and mobility codes. Nothing in the string
        // names a field, so this order is the format.
        String latlng = addr
                + AppUtils.char14
                + pcity
                + AppUtils.char14
                + pstate
                + AppUtils.char14
                + pCounty
                + AppUtils.char14
                + ppost
                + AppUtils.char14
                + lat
                + AppUtils.char14
                + daddr
                + AppUtils.char14
                + dcity
                + AppUtils.char14
                + dstate
                + AppUtils.char14
                + dCounty
                + AppUtils.char14
                + dpost
                + AppUtils.char14
                + dlat
                + AppUtils.char14
                + AppUtils.aTripPuTime
                + AppUtils.char14
                + AppUtils.aTripTravelDate
                + AppUtils.char14
                + AppUtils.aIsWheelChair
                + AppUtils.char14
                + bookingCommunity
                + ",C"
                + AppUtils.char14
                + AppUtils.aTripTimeType
                + AppUtils.char14
                + otherMobilities;

        // After the mobility codes come the result combo and then the epoch time, each behind its
        // own char14.
        latlng = latlng + AppUtils.char14;
        String mResultCombo=mPreferencesManager.getStringValue(AppUtils.RESULTCOMBO,"");

        boolean isMobilityAvailable=false;
        // The stored combo is used only when community selection is on and the value is non-empty.
        // Otherwise RESULTCOMBODEFAULT fills the same position.
        if(getResources().getBoolean(R.bool.isShowCommunitySelection)) {
            if (mResultCombo != null && mResultCombo.length() > 0) {
                latlng += mResultCombo;
                isMobilityAvailable=true;
            }
        }
        if(!isMobilityAvailable)
            latlng += AppUtils.RESULTCOMBODEFAULT;

        // Sends epoch seconds of the chosen date and time, then the timezone offset in minutes
        // from getTimezoneOffset. Example: 90,500 ms becomes 90 through integer division. If
        // localToGMT returns null, the current time is sent instead.
        Date selected_date = AppUtils.localToGMT(AppUtils.aTripTravelDate, AppUtils.aTripPuTime);
        if (selected_date != null) {
            latlng += AppUtils.char14 + (selected_date.getTime() / 1000) + "," + (selected_date.getTimezoneOffset());
        } else {
            Date cDate = Calendar.getInstance().getTime();
            latlng += AppUtils.char14 + cDate.getTime() / 1000 + "," + cDate.getTimezoneOffset();
        }

        /*
        Conditional Show Uber for Schedule trips
        */
        int selectedPeckupTime = AppUtils.convertHoursTimeinMinutes(AppUtils.aTripPuTime);
        // A trip counts as scheduled when its date is not today, when pickup is more than 20
        // minutes away, or when the AppUtils schedule flag is set. Example on the same day: now
        // 600 minutes and pickup 615 differ by 15, so it is not scheduled; pickup 625 differs by
        // 25, so it is.
        int currentTime = Integer.parseInt(AppUtils.getCurrentTimeinMinutes());
        if (!AppUtils.aTripTravelDate.equalsIgnoreCase(AppUtils.getCurrentDateMMDDYYYY()) || ((selectedPeckupTime - currentTime) > 20) || (AppUtils.isShowUberForScheduleTrips)) {
            AppUtils.isScheduleTrips = true;
        } else {
            AppUtils.isScheduleTrips = false;
        }

        /*
        fare details from some community if available
        */
        if (AppUtils.bookingcommunity != null && AppUtils.bookingcommunity.length() > 0) {
            // The raw JSON string is first searched for the community name, so parsing only runs
            // when a match is possible. A missing key or field throws JSONException, which is
            // printed and leaves the earlier fare and label in place.
            String callForDetailsObj = mPreferencesManager.getStringValue(AppUtils.CALL_FOR_DETAIL_COMMUNITY, "");
            if (callForDetailsObj.length() > 0 && callForDetailsObj.contains(AppUtils.bookingcommunity)) {
                try {
                    JSONObject json = new JSONObject(callForDetailsObj);
                    JSONObject feDetails = json.getJSONObject("call_for_details_communities").getJSONObject(AppUtils.bookingcommunity);
                    AppUtils.mCallForDetailFare = feDetails.getString("Fare");
                    AppUtils.mCallForDetailLabel = feDetails.getString("Label");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // Only the exact English label is swapped for the localized string; other labels pass
        // through as they are.
        if (AppUtils.mCallForDetailLabel.length() > 0&&AppUtils.mCallForDetailLabel.equalsIgnoreCase("Call for fare")) {
            AppUtils.mCallForDetailLabel = getString(R.string.txt_Call_For_Fare);
        }
        // A new empty list is created before each search is sent.
        AppUtils.mOpenQuOnList = new ArrayList<>();
        requestData(tripsearchcommand, latlng);
    }

    /**
     * Takes the part after the first ~ as the user's saved mobility; nok or no_data_found replies
     * clear it. loadMobilityData sits after the try, so the 17GM option lists load even when this
     * reply is missing or malformed.
     */
    private void process14MG(String result) {
        try {
            String[] completeResponse = result.split("~");

            if(completeResponse.length>1) {
                String data = completeResponse[1];
                if(data!=null&&data.length()>0) {
                    if (data.equalsIgnoreCase(getString(R.string.nok)) || data.equalsIgnoreCase(getString(R.string.no_data_found))) {
                        mobilities = "";
                    } else {
                        mobilities = data;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        loadMobilityData();
    }

    /**
     * Part 1 of the ~-split reply holds records separated by char15. Each record splits by char14
     * into category id, equipment id, description, language and an optional localized description,
     * and it needs at least four fields. Category 4 goes to the specialized list, 5 to other
     * services, 6 to vehicle requirements and 10 to medical travel; all other categories are
     * dropped.
     */
    private void process17GM(String result) {
        String[] completeResponse = result.split("~");
        String[] data = completeResponse[1].split(AppUtils.char15);

        Mobility mobilityObj = new Mobility();
        mobilityObj.setDescription(getString(R.string.txt_none));

        /*
          by default add one empty object on each list
        */
        specializeServices.add(mobilityObj);
        // The None item lands at index 1 in all four lists, right after the Select item added in
        // onCreateView.
        otherServices.add(mobilityObj);
        vehicleRequirements.add(mobilityObj);
        medicalTravels.add(mobilityObj);


        for (int i = 0; i < data.length; i++) {
            String mobility = data[i];
            String[] subData = mobility.split(AppUtils.char14);

            String catid = subData[0];
            String equipmentId = subData[1];
            String description = subData[2];
            String language = subData[3];

            mAppLanguageCode = mPreferencesManager.getStringValue(AppUtils.APPDEFAULTLANGUAGE, "");

            // Example: a five-field record with app language ES shows field 4. With EN, or with
            // only four fields, field 2 is shown.
            if(subData.length>=5&&!mAppLanguageCode.equalsIgnoreCase("EN")) {
                description = subData[4];
            }

            Mobility mObj = new Mobility();
            mObj.setDescription(description);
            mObj.setEquipmentId(equipmentId);

            switch (catid) {
                case "4":
                    specializeServices.add(mObj);
                    break;

                case "5":
                    otherServices.add(mObj);
                    break;

                case "6":
                    vehicleRequirements.add(mObj);
                    break;

                case "10":
                    medicalTravels.add(mObj);
                    break;
            }
        }

        // The medical adapter goes last because it ends by calling
        // setUsersMobilityDefaultSelected, which needs all four spinners filled.
        loadSpecialServiceAdapter();
        loadOtherSpecialServiceAdapter();
        loadVehicleRequirementServiceAdapter();
        loadMedicalServiceAdapter();
    }


    /**
     * Handles the COVIDHELP booking reply. Splitting with limit -1 keeps an empty part after ~, so
     * a reply of ok~ yields an empty part 1 and nothing is shown. A nok part gives a generic
     * alert. nok followed by char14 and text shows that text. Any other non-empty part opens the
     * success dialog, whose OK button returns home.
     */
    private void processPayLoad6U(String result) {
        String[]completeResponse = result.split("~", -1);
        String myresult;
        if (completeResponse[1].equalsIgnoreCase(getString(R.string.nok))) {
            AppUtils.showAlertDialog(mContext, getString(R.string.could_not_process_request));
        } else {
            if(completeResponse[1].length()>0) {
                String[] response = completeResponse[1].split(AppUtils.char14);
                if (response[0].equalsIgnoreCase(getString(R.string.nok))) {
                    if (response.length > 1) {
                        String responseId = response[1];
                        AppUtils.showAlertDialog(mContext, responseId);
                    } else {
                        AppUtils.showAlertDialog(mContext, getString(R.string.could_not_process_request));
                    }
                } else {
                    myresult = getString(R.string.txt_covid_request_taken);
                    showDialog(mContext, myresult);
                }
            }
        }
    }

    /**
     * Sorts the 2G reply into public and private option lists, then opens the results screen.
     * Before that it runs the fare calculation when passenger details are stored or fare
     * calculation is switched on. An empty reply, rcNull or no_data_found opens results with both
     * lists empty.
     */
    private void process_2G(String result) {
        String[] completeResponse = result.split("~");

        AppUtils.mPublicTravelOptions = new ArrayList<>();
        AppUtils.mPrivateTravelOptions = new ArrayList<>();

        if(completeResponse.length>1&&completeResponse[1]!=null&&completeResponse[1].length()>0) {
            if(!completeResponse[1].equalsIgnoreCase(rcNull)&&!completeResponse[1].equalsIgnoreCase(getString(R.string.no_data_found))) {
                String[] resultStringArray = completeResponse[1].split(AppUtils.char15);
                try {
                    for (int i = 0; i < resultStringArray.length; i++) {
                        String data = resultStringArray[i];
                        String[] subData1 = data.split(AppUtils.char14);

                        // A record with a single field has no service type and is kept as a
                        // private option. Records typed 3 go to the public list, those typed 0 to
                        // the private list, and all other types are dropped.
                        if (subData1.length == 1) {
                            AppUtils.mPrivateTravelOptions.add(resultStringArray[i]);
                            continue;
                        }

                        String serviceType = subData1[0];
                        if (serviceType.equalsIgnoreCase("3")) {
                            AppUtils.mPublicTravelOptions.add(resultStringArray[i]);
                        } else if (serviceType.equalsIgnoreCase("0")) {
                            AppUtils.mPrivateTravelOptions.add(resultStringArray[i]);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The finally block dismisses the progress dialog whether or not parsing
                    // threw.
                    if (rlApiProgress != null) {
                        rlApiProgress.dismiss();
                    }
                }
                System.out.println("Rest Re RL fare 4 time : " + AppUtils.getCurrentTime());

                AppUtils.aGetOpenQuOnList = false;
                // In RydeLog and additional-passenger modes the search sent the spinner codes, but
                // the results screen gets the client's RydeLog codes and names instead (in editable
                // mode, those the rider left ticked).
                if (mPreferencesManager.getStringValue(AppUtils.IsRydelogMobilityRequired, "").equalsIgnoreCase("Y") || mPreferencesManager.getStringValue(AppUtils.IsAddtionalPassengerDetailRequired, "").equalsIgnoreCase("Y")) {
                    AppUtils.aOtherMobilities = rydeLogMobilityCode;
                    AppUtils.mobilityNames=rydeLogMobilityName;
                }

                /*
                  Additional passenger fare calculation
                */
                String totalPassengerCount = mPreferencesManager.getStringValue(AppUtils.AddtionalPassengerDetails, "");
                // Stored passenger details take precedence. The fare task opens the results screen
                // itself, so this path returns.
                if (totalPassengerCount.length() > 0 && !totalPassengerCount.equalsIgnoreCase(AppUtils.rc_null)) {
                    countForFareCalculation(true);
                    return;
                }
                // Without passenger details, this configuration flag still requests a fare, and
                // reading the passenger rows is skipped.
                if(mPreferencesManager.getStringValue(AppUtils.IsRequiredToCallFareCalculationApi,"").length()>0&&mPreferencesManager.getStringValue(AppUtils.IsRequiredToCallFareCalculationApi,"").equalsIgnoreCase("Y")){
                    countForFareCalculation(false);
                    return;
                }
                System.out.println("Rest Re RL fare 5 time : " + AppUtils.getCurrentTime());
                callSearchResultScreen();
            }else {
                AppUtils.aGetOpenQuOnList = false;
                if (mPreferencesManager.getStringValue(AppUtils.IsRydelogMobilityRequired, "").equalsIgnoreCase("Y")||mPreferencesManager.getStringValue(AppUtils.IsAddtionalPassengerDetailRequired, "").equalsIgnoreCase("Y")) {
                    AppUtils.aOtherMobilities = rydeLogMobilityCode;
                    AppUtils.mobilityNames=rydeLogMobilityName;
                }
                callSearchResultScreen();
            }
        }else {
            AppUtils.aGetOpenQuOnList = false;
            if (mPreferencesManager.getStringValue(AppUtils.IsRydelogMobilityRequired, "").equalsIgnoreCase("Y")||mPreferencesManager.getStringValue(AppUtils.IsAddtionalPassengerDetailRequired, "").equalsIgnoreCase("Y")) {
                AppUtils.aOtherMobilities = rydeLogMobilityCode;
                AppUtils.mobilityNames=rydeLogMobilityName;
            }
            callSearchResultScreen();
        }

    }

    /**
     * Every path out of the search ends here. The consumer passenger rows are removed after
     * navigating, so addShowConsumerMobility must run again before they can reappear.
     */
    private void callSearchResultScreen() {
        ((BaseActivity) mContext).loadFragment(null, "searchresult");
        ll_ConsumerMobilityAddView.removeAllViews();
    }

    /**
     * Dispatches on the command code given to requestData. Unknown codes are ignored.
     */
    @Override
    public void onRequestSuccessful(String requestType, String result) {
        switch (requestType) {
            case "2G":
                process_2G(result);
                break;

            case "6U":
                processPayLoad6U(result);
                break;

            case "17GM":
                process17GM(result);
                break;

            case "14MG":
                process14MG(result);
                break;
        }
    }

    /**
     * Every failed command shows the same connection alert, and the command code is not examined.
     */
    @Override
    public void onRequestFailed(String request, String result) {
        AppUtils.showAlertDialog(mContext, getString(R.string.could_not_connect_to_server));
    }

    /**
     * Sends a command and its parameter through Connection_Universal on an async task, passing
     * this fragment as the listener. Without HomeScreen or a network nothing is sent.
     */
    @Override
    public void requestData(String requestType, String requestParameter) {
        if(HomeScreen.sHomeScreen!=null&&HomeScreen.sHomeScreen.networkChangeReceiver.isNetworkAvailable(mContext)) {
            Connection_Universal con = new Connection_Universal(mContext, this, true, AppUtils.WebURI.wsURI_QTIP);
            AppUtils.executeAsyncTask(con, new String[]{requestType, requestParameter});
        }
    }

    /**
     * Shows the community logo when community selection is on, else the user's photo cropped
     * round. Empty or undecodable data falls back to a default drawable, and so does rc_null for
     * the logo. The logo's base64 string is also cached in AppUtils.COMMUNITYIMAGE, even when it
     * is empty.
     */
    private void setUserAndCommunityImage() {
        String user_icon_string = "";
        Bitmap decodedBitmap;
        String userImageData = mPreferencesManager.getStringValue(AppUtils.ImageData, "");
        if (getResources().getBoolean(R.bool.isShowCommunitySelection)) {
            user_icon_string = mPreferencesManager.getStringValue(AppUtils.COMMUNITYIMAGEKEY, "");
            AppUtils.COMMUNITYIMAGE = user_icon_string;
            if (user_icon_string != null && user_icon_string.compareTo("") != 0 && !user_icon_string.equalsIgnoreCase(AppUtils.rc_null)) {
                decodedBitmap = AppUtils.decodeBase64(user_icon_string);
                if (decodedBitmap != null) {
                    iv_profilePics.setImageBitmap(decodedBitmap);
                } else {
                    iv_profilePics.setImageResource(R.drawable.img_community_default_logo);
                }
            } else {
                iv_profilePics.setImageResource(R.drawable.img_community_default_logo);
            }
        } else {
            if (userImageData != null && userImageData.compareTo("") != 0) {
                decodedBitmap = AppUtils.decodeBase64(userImageData);
                if (decodedBitmap != null) {
                    decodedBitmap = ImageHelper.getRoundedBitmap(decodedBitmap);
                    iv_profilePics.setImageBitmap(decodedBitmap);
                } else {
                    iv_profilePics.setImageResource(R.drawable.emptyprofilepichdpi);
                }
            } else {
                iv_profilePics.setImageResource(R.drawable.emptyprofilepichdpi);
            }
        }
    }

    /**
     * Fills the specialized spinner from specializeServices. The listener records the position and
     * sets both wheelchair flags.
     */
    private void loadSpecialServiceAdapter() {
        List<String> listData = new ArrayList<>();
        for (int i = 0; i < specializeServices.size(); i++) {
            listData.add(specializeServices.get(i).getDescription());
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this.getActivity(),
                android.R.layout.simple_spinner_item, listData) {
            @Override
            public View getDropDownView(int position, View convertView,
                                        ViewGroup parent) {
                View mView;
                // Row 0 is the Select item. A zero-height, gone view hides it from the drop-down
                // so it cannot be picked, while the closed spinner can still show it.
                if (position == 0) {
                    TextView tv = new TextView(getContext());
                    tv.setHeight(0);
                    tv.setVisibility(View.GONE);
                    mView = tv;
                } else {
                    mView = super.getDropDownView(position, null, parent);
                }
                parent.setVerticalScrollBarEnabled(false);
                return mView;
            }
        };

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spSpecializedService.setAdapter(adapter);


        AdapterView.OnItemSelectedListener onItemSelectedListener = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mSpecizeServicePosition = position;
                // Index 2, the first server item in this list, marks a wheelchair trip. Any index
                // of 2 or more raises the block flag, and 0 or 1 lowers it. Example: index 3 sets
                // aIsWheelChair to N and the block flag to Y.
                if (position == 2) {
                    AppUtils.aIsWheelChair = "Y";
                    AppUtils.aIsWheelChairToBlockLyft = "Y";
                } else {
                    AppUtils.aIsWheelChair = "N";
                }
                if (position < 2) {
                    AppUtils.aIsWheelChairToBlockLyft = "N";
                } else {
                    AppUtils.aIsWheelChairToBlockLyft = "Y";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        };

        // A position kept from an earlier selection is applied before the listener is attached.
        if (mSpecizeServicePosition != -1) {
            spSpecializedService.setSelection(mSpecizeServicePosition);
        }
        spSpecializedService.setOnItemSelectedListener(onItemSelectedListener);
        spSpecializedService.setVisibility(View.VISIBLE);
        spSpecializedService.setAdapter(adapter);

    }

    /**
     * Adds a trip-purpose spinner to the consumer container, built from CONSUMERPORTALTRIPPURPOSE
     * entries written as name-code. Example: Clinic-C1,Work-W2 gives the names Select, Clinic,
     * Work and the codes DUMMY, C1, W2; entries without a dash are skipped. Unlike the equipment
     * spinners, Select stays visible in the drop-down, so onNextClick has to reject the DUMMY
     * code.
     */
    private void loadTripPurposeAdapter() {
        tripPurposeName = new ArrayList<>();
        tripPurposeCode = new ArrayList<>();

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View addView = inflater.inflate(R.layout.trip_purpose_view, null);
        Spinner spinner = (Spinner) addView.findViewById(R.id.spTripPurpose);
        TextView tvTripPurpose = (TextView) addView.findViewById(R.id.tvTripPurpose);
        tvTripPurpose.setText(Html.fromHtml(getResources().getString(R.string.trip_purpose_mandatory)));

        ll_ConsumerMobilityAddView.addView(addView);

        spinner.setPrompt(getString(R.string.txt_select));

        String[] tripPurpose = AppUtils.CONSUMERPORTALTRIPPURPOSE.split(",");
        tripPurposeName.add(getString(R.string.txt_select));
        tripPurposeCode.add("DUMMY");
        if (tripPurpose.length > 0) {
            for (String s : tripPurpose) {
                if (s.length() > 0 && s.contains("-")) {
                    String[] codeName = s.split("-");
                    tripPurposeName.add(codeName[0]);
                    tripPurposeCode.add(codeName[1]);
                }
            }
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this.getActivity(),
                android.R.layout.simple_spinner_item, tripPurposeName) {
            @Override
            public View getDropDownView(int position, View convertView,
                                        ViewGroup parent) {
                View mView = super.getDropDownView(position, null, parent);
                parent.setVerticalScrollBarEnabled(false);
                return mView;
            }
        };

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);

        AdapterView.OnItemSelectedListener onItemSelectedListener = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mTripPurposePosition = position;
                // tripPurposeCode is read through the field, so it always follows the most recent
                // load by either trip-purpose method.
                AppUtils.mSelectedTripPurpose = tripPurposeCode.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        };

        if (mTripPurposePosition != -1) {
            spinner.setSelection(mTripPurposePosition);
        }
        spinner.setOnItemSelectedListener(onItemSelectedListener);
        spinner.setVisibility(View.VISIBLE);
        spinner.setAdapter(adapter);

    }

    /**
     * Builds the same trip-purpose spinner in the client-mobility container, optionally followed
     * by a funding-source spinner. A missing string resource is caught and ends the build without
     * a message, leaving any views already added in place.
     */
    private void loadTripPurposeAdapterWithFundingSource(boolean isFundingSourceAvailable) {
        try {
            tripPurposeName = new ArrayList<>();
            tripPurposeCode = new ArrayList<>();

            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View addView = inflater.inflate(R.layout.trip_purpose_view, null);
            Spinner spinner = (Spinner) addView.findViewById(R.id.spTripPurpose);
            TextView tvTripPurpose = (TextView) addView.findViewById(R.id.tvTripPurpose);
            tvTripPurpose.setText(Html.fromHtml(getResources().getString(R.string.trip_purpose_mandatory)));

            ll_RydeLogMobilityAddView.addView(addView);

            spinner.setPrompt(getString(R.string.txt_select));

            String[] tripPurpose = AppUtils.CONSUMERPORTALTRIPPURPOSE.split(",");
            tripPurposeName.add(getString(R.string.txt_select));
            tripPurposeCode.add("DUMMY");
            if (tripPurpose.length > 0) {
                for (String s : tripPurpose) {
                    if (s.length() > 0 && s.contains("-")) {
                        String[] codeName = s.split("-");
                        tripPurposeName.add(codeName[0]);
                        tripPurposeCode.add(codeName[1]);
                    }
                }
            }

            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this.getActivity(),
                    android.R.layout.simple_spinner_item, tripPurposeName) {
                @Override
                public View getDropDownView(int position, View convertView,
                                            ViewGroup parent) {
                    View mView = super.getDropDownView(position, null, parent);
                    parent.setVerticalScrollBarEnabled(false);
                    return mView;
                }
            };

            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(adapter);

            AdapterView.OnItemSelectedListener onItemSelectedListener = new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    mTripPurposePosition = position;
                    AppUtils.mSelectedTripPurpose = tripPurposeCode.get(position);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            };

            if (mTripPurposePosition != -1) {
                spinner.setSelection(mTripPurposePosition);
            }
            spinner.setOnItemSelectedListener(onItemSelectedListener);
            spinner.setVisibility(View.VISIBLE);
            spinner.setAdapter(adapter);

            // The funding spinner is only built when the caller found a non-empty
            // CONSUMERPORTALFUNDINGSOURCE.
            if (isFundingSourceAvailable) {

                tripFundingSourceName = new ArrayList<>();
                tripFundingSourceCode = new ArrayList<>();

                LayoutInflater inflater1 = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View addView1 = inflater1.inflate(R.layout.trip_purpose_view, null);
                Spinner spinner1 = (Spinner) addView1.findViewById(R.id.spTripPurpose);
                TextView tvTripPurpose1 = (TextView) addView1.findViewById(R.id.tvTripPurpose);
                tvTripPurpose1.setText(Html.fromHtml(getResources().getString(R.string.trip_fundingsource)));

                ll_RydeLogMobilityAddView.addView(addView1);

                spinner1.setPrompt(getString(R.string.txt_select));

                // PUBR gives a single fixed PUBLIC RATE entry with no Select row, which is why
                // onNextClick accepts position 0 under PUBR.
                String triptype = mPreferencesManager.getStringValue(AppUtils.TripType, "");
                if (triptype.equalsIgnoreCase("PUBR")) {
                    tripFundingSourceCode.add(triptype);
                    tripFundingSourceName.add("PUBLIC RATE");
                } else {
                    tripFundingSourceName.add(getString(R.string.txt_select));
                    tripFundingSourceCode.add("DUMMY");

                    // Funding entries are written code^name, the reverse of trip purposes.
                    // Example: F1^Grant gives code F1 and name Grant. The caret is escaped because
                    // split takes a regex.
                    String[] tripFundingSource = AppUtils.CONSUMERPORTALFUNDINGSOURCE.split(",");
                    if (tripFundingSource.length > 0) {
                        for (String s : tripFundingSource) {
                            if (s.length() > 0 && s.contains("^")) {
                                String[] codeName = s.split("\\^");
                                tripFundingSourceCode.add(codeName[0]);
                                tripFundingSourceName.add(codeName[1]);
                            }
                        }
                    }
                }

                ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(this.getActivity(),
                        android.R.layout.simple_spinner_item, tripFundingSourceName) {
                    @Override
                    public View getDropDownView(int position, View convertView,
                                                ViewGroup parent) {
                        View mView = super.getDropDownView(position, null, parent);
                        parent.setVerticalScrollBarEnabled(false);
                        return mView;
                    }
                };

                adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinner1.setAdapter(adapter1);

                AdapterView.OnItemSelectedListener onItemSelectedListener1 = new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        mFundingSourcePosition = position;
                        AppUtils.mSelectedFundingSource = tripFundingSourceCode.get(position);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                };

                if (mFundingSourcePosition != -1) {
                    spinner1.setSelection(mFundingSourcePosition);
                }
                spinner1.setOnItemSelectedListener(onItemSelectedListener1);
                spinner1.setVisibility(View.VISIBLE);
                spinner1.setAdapter(adapter1);

            }
        }catch (Resources.NotFoundException e){

        }
    }

    /**
     * Parallel name and code lists: index i of a name list and of its code list describe the same
     * row, and the listeners map a spinner position straight to a code. Each load replaces these
     * lists.
     */
    private ArrayList<String> tripPurposeName = new ArrayList<>(), tripPurposeCode = new ArrayList<>(), tripFundingSourceName = new ArrayList<>(), tripFundingSourceCode = new ArrayList<>();

    /**
     * Same scheme as the specialized spinner, applied to otherServices. The listener also sets
     * aWalker.
     */
    private void loadOtherSpecialServiceAdapter() {
        List<String> listData = new ArrayList<>();

        for (int i = 0; i < otherServices.size(); i++) {
            listData.add(otherServices.get(i).getDescription());
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this.getActivity(),
                android.R.layout.simple_spinner_item, listData) {
            @Override
            public View getDropDownView(int position, View convertView,
                                        ViewGroup parent) {
                View mView;
                // Hides the Select row from the drop-down, as the specialized adapter does.
                if (position == 0) {
                    TextView tv = new TextView(getContext());
                    tv.setHeight(0);
                    tv.setVisibility(View.GONE);
                    mView = tv;
                } else {
                    mView = super.getDropDownView(position, null, parent);
                    ((TextView) mView).setText(otherServices.get(position).getDescription());
                }

                parent.setVerticalScrollBarEnabled(false);
                return mView;
            }
        };

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spOtherService.setAdapter(adapter);

        AdapterView.OnItemSelectedListener onItemSelectedListener = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mOtherServicePosition = position;


                // Only index 6, the fifth server item, sets aWalker to Y; every other index sets
                // it to N.
                if (position == 6) {
                    AppUtils.aWalker = "Y";
                } else {
                    AppUtils.aWalker = "N";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        };

        if (mOtherServicePosition != -1) {
            spOtherService.setSelection(mOtherServicePosition);
        }

        spOtherService.setOnItemSelectedListener(onItemSelectedListener);
        spOtherService.setVisibility(View.VISIBLE);
        spOtherService.setAdapter(adapter);
    }

    /**
     * Same scheme again, for medicalTravels. The listener only records the position. The method
     * then applies the user's saved defaults to all four spinners, which is why process17GM calls
     * it last.
     */
    private void loadMedicalServiceAdapter() {
        List<String> listData = new ArrayList<>();

        for (int i = 0; i < medicalTravels.size(); i++) {
            listData.add(medicalTravels.get(i).getDescription());
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this.getActivity(),
                android.R.layout.simple_spinner_item, listData) {
            @Override
            public View getDropDownView(int position, View convertView,
                                        ViewGroup parent) {
                View mView;
                if (position == 0) {
                    TextView tv = new TextView(getContext());
                    tv.setHeight(0);
                    tv.setVisibility(View.GONE);
                    mView = tv;
                } else {

                    mView = super.getDropDownView(position, null, parent);
                    ((TextView) mView).setText(medicalTravels.get(position).getDescription());
                }
                parent.setVerticalScrollBarEnabled(false);
                return mView;
            }
        };

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spMedicalTravel.setAdapter(adapter);

        AdapterView.OnItemSelectedListener onItemSelectedListener = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mMedicalTravelPosition = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        };

        if (mMedicalTravelPosition != -1) {
            spMedicalTravel.setSelection(mMedicalTravelPosition);
        }

        spMedicalTravel.setOnItemSelectedListener(onItemSelectedListener);
        spMedicalTravel.setVisibility(View.VISIBLE);
        spMedicalTravel.setAdapter(adapter);
        setUsersMobilityDefaultSelected();
    }

    /**
     * Same scheme for vehicleRequirements. The listener only records the position, which
     * PerformSearch reads when it is above 1.
     */
    private void loadVehicleRequirementServiceAdapter() {
        List<String> listData = new ArrayList<>();

        for (int i = 0; i < vehicleRequirements.size(); i++) {
            listData.add(vehicleRequirements.get(i).getDescription());
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this.getActivity(),
                android.R.layout.simple_spinner_item, listData) {
            @Override
            public View getDropDownView(int position, View convertView,
                                        ViewGroup parent) {
                View mView;
                if (position == 0) {
                    TextView tv = new TextView(getContext());
                    tv.setHeight(0);
                    tv.setVisibility(View.GONE);
                    mView = tv;
                } else {
                    mView = super.getDropDownView(position, null, parent);
                    ((TextView) mView).setText(vehicleRequirements.get(position).getDescription());
                }
                parent.setVerticalScrollBarEnabled(false);
                return mView;
            }
        };

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spVehicleRequirement.setAdapter(adapter);

        AdapterView.OnItemSelectedListener onItemSelectedListener = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mVehicleRequirementPosition = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        };

        if (mVehicleRequirementPosition != -1) {
            spVehicleRequirement.setSelection(mVehicleRequirementPosition);
        }

        spVehicleRequirement.setOnItemSelectedListener(onItemSelectedListener);
        spVehicleRequirement.setVisibility(View.VISIBLE);
        spVehicleRequirement.setAdapter(adapter);
    }

    /**
     * When ticked, these boxes add the fixed codes 22, 23 and 24 in PerformSearch.
     * setUsersMobilityDefaultSelected ticks them when those codes occur in the user's saved
     * mobility.
     */
    @BindView(R.id.cbSenior) CheckBox cbSenior;
    @BindView(R.id.cbVeterianOrMilitary) CheckBox cbVeterianOrMilitary;
    @BindView(R.id.cbADAParatransit) CheckBox cbADAParatransit;
    /*PT1 condition*/
    @BindView(R.id.ll_Pt1Mobility)LinearLayout ll_Pt1Mobility;
    /**
     * PT1 escort stepper, PCA and wheelchair boxes and alternate number field, filled by
     * loadPt1MobilityData and read by onNextClick.
     */
    @BindView(R.id.btPt1EsMinusCount) Button btPt1EsMinusCount;
    @BindView(R.id.etPtOneEscortCount) EditText etPtOneEscortCount;
    @BindView(R.id.btPt1EsPlusCount) Button btPt1EsPlusCount;
    @BindView(R.id.tvPt1MobilityName)TextView tvPt1MobilityName;
    @BindView(R.id.cbIsPca) CheckBox cbIsPca;
    @BindView(R.id.cbIsWheelChair) CheckBox cbIsWheelChair;
    @BindView(R.id.et_AltMobileNumber) EditText etAltMobileNumber;
    /**
     * Uses the pickup address when its alias type is DEST, else the drop-off address when that one
     * is DEST; otherwise the view is left untouched. The chosen address's mobility code can lock
     * the wheelchair and PCA boxes on, and its escort number caps a stepper that runs from 0 to
     * that number.
     */
    private void loadPt1MobilityData(){
        tvPt1MobilityName.setText("Number of Escorts");
        if(AppUtils.aClientPickupAddress.getAlias_Type().equalsIgnoreCase("DEST")){
          // A 4 anywhere in the mobility code string counts here.
          if(AppUtils.aClientPickupAddress.getMobilityCode().contains("4")){
              cbIsWheelChair.setSelected(true);
              cbIsWheelChair.setChecked(true);
              cbIsWheelChair.setClickable(false);
              AppUtils.aIsWheelChair="Y";
          }
            if (AppUtils.aClientPickupAddress.getMobilityCode().contains("PCA")){
                cbIsPca.setSelected(true);
                cbIsPca.setChecked(true);
                cbIsPca.setClickable(false);
                AppUtils.aIsPCA="Y";
            }else {
                cbIsPca.setVisibility(View.GONE);
            }
            // Escort_Num must be an integer, or parseInt throws out of onCreateView. Example: 2
            // starts the field at 2; minus steps to 1, then 0, and stops; plus climbs back to 2
            // and stops.
            final int count=Integer.parseInt(AppUtils.aClientPickupAddress.getEscort_Num());
            etPtOneEscortCount.setText(String.valueOf(count));
            // With no escorts allowed, the field, both buttons and the label are disabled and
            // greyed, and no click listeners are set.
            if(count<=0){
                etPtOneEscortCount.setClickable(false);
                etPtOneEscortCount.setSelected(false);
                etPtOneEscortCount.setEnabled(false);
                etPtOneEscortCount.setTextColor(getResources().getColor(R.color.semidarkgrey));
                btPt1EsMinusCount.setClickable(false);
                btPt1EsMinusCount.setEnabled(false);
                btPt1EsPlusCount.setClickable(false);
                btPt1EsPlusCount.setEnabled(false);
                btPt1EsMinusCount.setBackgroundResource(R.color.lightgrey);
                btPt1EsPlusCount.setBackgroundResource(R.color.lightgrey);
                tvPt1MobilityName.setTextColor(getResources().getColor(R.color.semidarkgrey));
            }
            if(count>0) {
                btPt1EsMinusCount.setOnClickListener(view -> {
                    // The current text is parsed again on each click, so a typed value is the
                    // starting point and non-numeric text counts as 0.
                    int escortCount=parseEscortCount(etPtOneEscortCount.getText().toString());
                    if (escortCount > 0) {
                        escortCount--;
                        etPtOneEscortCount.setText(String.valueOf(escortCount));
                    }
                });
                btPt1EsPlusCount.setOnClickListener(view -> {
                    int escortCount=parseEscortCount(etPtOneEscortCount.getText().toString());
                    if (escortCount < count) {
                        escortCount++;
                        etPtOneEscortCount.setText(String.valueOf(escortCount));
                    }
                });
            }
        }else if (AppUtils.aClientDropOffAddress.getAlias_Type().equalsIgnoreCase("DEST")){
            // The drop-off branch repeats the pickup rules exactly, reading from the drop-off
            // address.
            if(AppUtils.aClientDropOffAddress.getMobilityCode().contains("4")){
                cbIsWheelChair.setSelected(true);
                cbIsWheelChair.setChecked(true);
                cbIsWheelChair.setClickable(false);
                AppUtils.aIsWheelChair="Y";
            }
            if (AppUtils.aClientDropOffAddress.getMobilityCode().contains("PCA")){
                cbIsPca.setSelected(true);
                cbIsPca.setChecked(true);
                cbIsPca.setClickable(false);
                AppUtils.aIsPCA="Y";
            }else {
                cbIsPca.setVisibility(View.GONE);
            }
            final int count=Integer.parseInt(AppUtils.aClientDropOffAddress.getEscort_Num());
            etPtOneEscortCount.setText(String.valueOf(count));
            if(count<=0){
                etPtOneEscortCount.setClickable(false);
                etPtOneEscortCount.setSelected(false);
                etPtOneEscortCount.setEnabled(false);
                etPtOneEscortCount.setTextColor(getResources().getColor(R.color.semidarkgrey));
                btPt1EsMinusCount.setClickable(false);
                btPt1EsMinusCount.setEnabled(false);
                btPt1EsPlusCount.setClickable(false);
                btPt1EsPlusCount.setEnabled(false);
                btPt1EsMinusCount.setBackgroundResource(R.color.lightgrey);
                btPt1EsPlusCount.setBackgroundResource(R.color.lightgrey);
                tvPt1MobilityName.setTextColor(getResources().getColor(R.color.semidarkgrey));
            }
            if(count>0) {
                btPt1EsMinusCount.setOnClickListener(view -> {
                    int escortCount=parseEscortCount(etPtOneEscortCount.getText().toString());
                    if (escortCount > 0) {
                        escortCount--;
                        etPtOneEscortCount.setText(String.valueOf(escortCount));
                    }
                });
                btPt1EsPlusCount.setOnClickListener(view -> {
                    int escortCount=parseEscortCount(etPtOneEscortCount.getText().toString());
                    if (escortCount < count) {
                        escortCount++;
                        etPtOneEscortCount.setText(String.valueOf(escortCount));
                    }
                });
            }
        }
    }

    /**
     * Parses a count leniently for the PT1 stepper. Example: " 3 " gives 3, while an empty or
     * non-numeric string gives 0 instead of throwing.
     */
    private int parseEscortCount(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @BindView(R.id.ll_CovidMobility)LinearLayout ll_CovidMobility;

    /**
     * Stepper views and counts for the escort row built by the boolean addMobilityItemOnView. In
     * editable mode PerformSearch copies voucherCount into the shared escort count.
     */
    private Button btMinusCount;
    private EditText etEscortCount;
    private Button btPlusCount;
    private int voucherCount=0,maxVoucherCount=0;
    /**
     * Adds one client mobility row and appends its checkbox to mCheckBoxes, which the caller must
     * have created first. The tag name,code is what PerformSearch splits. Y and N both start the
     * box ticked, and only N lets the rider untick it.
     */
    private void addMobilityItemOnView(String mobilityName,String mobilityCode) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View addView = inflater.inflate(R.layout.layout_mobility_item, null);

        TextView tvMobilityName = (TextView) addView.findViewById(R.id.tvMobilityName);
        tvMobilityName.setText(mobilityName);
        CheckBox cbMobilityName = (CheckBox) addView.findViewById(R.id.cbMobilityCheckBox);
        cbMobilityName.setTag(mobilityName+","+mobilityCode);

        mCheckBoxes.add(cbMobilityName);

        if(isMobilityReadOnly.equalsIgnoreCase("N")) {
            cbMobilityName.setClickable(true);
            cbMobilityName.setChecked(true);
        }else if(isMobilityReadOnly.equalsIgnoreCase("Y")) {
            cbMobilityName.setClickable(false);
            cbMobilityName.setChecked(true);
        }
        ll_RydeLogMobilityAddView.addView(addView);
    }
    /**
     * Adds the escort row. In editable mode a stepper starts at the client's count, which must be
     * numeric, and runs from 1 up to that count; example: 3 allows 1, 2 or 3. In read-only mode
     * only the label is shown, and the caller puts the count into it.
     */
    private void addMobilityItemOnView(String mobilityName,boolean isEscort_num) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View addView = inflater.inflate(R.layout.layout_mobility_item, null);
        TextView tvMobilityName = (TextView) addView.findViewById(R.id.tvMobilityName);
        CheckBox cbMobilityName = (CheckBox) addView.findViewById(R.id.cbMobilityCheckBox);
        LinearLayout llEscortCount=(LinearLayout) addView.findViewById(R.id.llEscortCount);
        etEscortCount=(EditText)addView.findViewById(R.id.etEscortCount);
        btMinusCount=(Button)addView.findViewById(R.id.btMinusCount);
        btPlusCount=(Button)addView.findViewById(R.id.btPlusCount);
        if(isMobilityReadOnly.equalsIgnoreCase("N")) {
            llEscortCount.setVisibility(View.VISIBLE);
            cbMobilityName.setVisibility(View.GONE);

            etEscortCount.setText(AppUtils.mRydeLogClientEscCount);
            voucherCount=maxVoucherCount=Integer.parseInt(AppUtils.mRydeLogClientEscCount);
          btMinusCount.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View view) {
                // The lower bound is 1 here, while the PT1 stepper goes down to 0.
                if (voucherCount> 1) {
                    voucherCount--;
                    etEscortCount.setText(String.valueOf(voucherCount));
                }
              }
          });
            btPlusCount.setOnClickListener(view -> {
                if (voucherCount<maxVoucherCount) {
                    voucherCount++;
                    etEscortCount.setText(String.valueOf(voucherCount));
                }
            });
        }else {
            llEscortCount.setVisibility(View.GONE);
            cbMobilityName.setVisibility(View.GONE);
        }
        tvMobilityName.setText(mobilityName);
        ll_RydeLogMobilityAddView.addView(addView);
    }

    /**
     * Tells the rider no mobility was found. INVISIBLE rather than GONE keeps the checkbox's
     * space, so the message lines up with real rows.
     */
    private void addNoMobilityView() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View addView = inflater.inflate(R.layout.layout_mobility_item, null);

        TextView tvMobilityName = (TextView) addView.findViewById(R.id.tvMobilityName);
        CheckBox cbMobilityName = (CheckBox) addView.findViewById(R.id.cbMobilityCheckBox);
        cbMobilityName.setVisibility(View.INVISIBLE);
        tvMobilityName.setText("You don't have any selected mobility.");
        ll_RydeLogMobilityAddView.addView(addView);
    }

    /**
     * Builds consumer passenger rows from the AddtionalPassengerDetails JSON. A header row comes
     * first. A Y or N value becomes a ticked or unticked checkbox row tagged with its key. A key
     * containing passenger(s) with a caret-separated value becomes a title row, a column header
     * row and one counter row per entry. Other values add nothing.
     */
    private void addShowConsumerMobility() {
        String additionalPassengers = mPreferencesManager.getStringValue(AppUtils.AddtionalPassengerDetails, "");

        ll_ConsumerMobility.setVisibility(View.VISIBLE);
        // New lists on each call, so countForFareCalculation reads only the rows built now.
        mCPCheckBoxes = new ArrayList<>();
        mCPPassengerCountET = new ArrayList<>();
        mCPDisabledPassengerCountET = new ArrayList<>();

        // An empty or rc_null preference builds no rows at all, not even the header.
        if (additionalPassengers.length() > 0 && !additionalPassengers.equalsIgnoreCase(rcNull)) {
            addConsumerMobilityItemOnView(getString(R.string.Additional_Passengers_on_this_trip), getString(R.string.Additional_Passengers_on_this_trip), false, false, false, false);
            try {
                JSONObject jo = new JSONObject(additionalPassengers);
                Iterator<String> keys = jo.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    String value = jo.getString(key);
                    System.out.println("rest re json 2 :: " + key + " " + value);
                    if (value.length() == 1 && value.equalsIgnoreCase("Y")) {
                        addConsumerMobilityItemOnView(key, key, true, false, true, false);
                    } else if (value.length() == 1 && value.equalsIgnoreCase("N")) {
                        addConsumerMobilityItemOnView(key, key, true, false, false, false);
                    } else {
                        if (key.contains("passenger(s)") && value.contains("^")) {
                            addConsumerMobilityItemOnView(key, key, false, false, false, false);
                            addConsumerMobilityItemOnView(key, key, false, false, false, true);

                            // Entries are written name|id. Example: Toddlers (<=4)|Toddler^Gold
                            // (>=65)|Gold gives two counter rows titled by the names and keyed
                            // Toddler and Gold. Entries without a bar are skipped.
                            String[] passengers = value.split("\\^");
                            for (String passenger : passengers) {
                                if (passenger.contains("|")) {
                                    String[] PassengerName = passenger.split("\\|");
                                    addConsumerMobilityItemOnView(PassengerName[0], PassengerName[1], false, true, false, false);
                                }
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Inflates one of three row kinds into the consumer container. With isPassengerCount it is a
     * pair of counters from 0 to 99; with isShowNonDisabledDisabled, the non-disabled and disabled
     * column header; otherwise a label with an optional checkbox. Views are added through
     * runOnUiThread.
     */
    private void addConsumerMobilityItemOnView(String title, String passengerId, boolean isCheckBox, boolean isPassengerCount, boolean isChecked, boolean isShowNonDisabledDisabled) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (isPassengerCount) {
            View addView = inflater.inflate(R.layout.layout_cp_mobility_item, null);
            TextView tvMobilityName = (TextView) addView.findViewById(R.id.tvMobilityName);
            tvMobilityName.setText(title);
            LinearLayout llEscortCount = (LinearLayout) addView.findViewById(R.id.llEscortCount);

            final EditText etPassengerCount = (EditText) addView.findViewById(R.id.etPassengerCount);
            final Button btMinusCount = (Button) addView.findViewById(R.id.btMinusCount);
            final Button btPlusCount = (Button) addView.findViewById(R.id.btPlusCount);
            etPassengerCount.setText("0");
            etPassengerCount.setTag(R.string.passengerid, passengerId);
            etPassengerCount.setTag(R.string.passengername, title);
            // The passengercounter tag, not the text, is the count that the buttons and
            // countForFareCalculation read, so typing into the field does not change it.
            etPassengerCount.setTag(R.string.passengercounter, 0);
            mCPPassengerCountET.add(etPassengerCount);

            btMinusCount.setOnClickListener(view -> {
                int count = (int) etPassengerCount.getTag(R.string.passengercounter);
                if (count > 0) {
                    count = --count;
                    etPassengerCount.setText(String.valueOf(count));
                    etPassengerCount.setTag(R.string.passengercounter, count);
                }
            });

            btPlusCount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int count = (int) etPassengerCount.getTag(R.string.passengercounter);
                    // 99 is the upper limit for each counter.
                    if (count < 99) {
                        count = ++count;
                        etPassengerCount.setText(String.valueOf(count));
                        etPassengerCount.setTag(R.string.passengercounter, count);
                    }
                }
            });

            final EditText etDisabledPassengerCount = (EditText) addView.findViewById(R.id.etDisabledPassengerCount);
            final Button btDisabledMinusCount = (Button) addView.findViewById(R.id.btDisabledMinusCount);
            final Button btDisabledPlusCount = (Button) addView.findViewById(R.id.btDisabledPlusCount);
            etDisabledPassengerCount.setText("0");
            etDisabledPassengerCount.setTag(R.string.passengerid, passengerId);
            etDisabledPassengerCount.setTag(R.string.passengername, title);
            etDisabledPassengerCount.setTag(R.string.passengercounter, 0);
            // Added right after its non-disabled partner, which keeps the two counter lists
            // aligned by index.
            mCPDisabledPassengerCountET.add(etDisabledPassengerCount);

            btDisabledMinusCount.setOnClickListener(view -> {
                int count = (int) etDisabledPassengerCount.getTag(R.string.passengercounter);
                if (count > 0) {
                    count = --count;
                    etDisabledPassengerCount.setText(String.valueOf(count));
                    etDisabledPassengerCount.setTag(R.string.passengercounter, count);
                }
            });

            btDisabledPlusCount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int count = (int) etDisabledPassengerCount.getTag(R.string.passengercounter);
                    if (count < 99) {
                        count = ++count;
                        etDisabledPassengerCount.setText(String.valueOf(count));
                        etDisabledPassengerCount.setTag(R.string.passengercounter, count);
                    }
                }
            });

            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ll_ConsumerMobilityAddView.addView(addView);
                }
            });
        } else {
            // The header row reuses the counter layout and swaps which of its two sections is
            // visible.
            if (isShowNonDisabledDisabled) {
                View newView = inflater.inflate(R.layout.layout_cp_mobility_item, null);
                RelativeLayout rlAdditionalPassenger = (RelativeLayout) newView.findViewById(R.id.rlAdditionalPassengerView);
                RelativeLayout rlNonDisableDisable = (RelativeLayout) newView.findViewById(R.id.rlNonDisableDisableView);

                rlAdditionalPassenger.setVisibility(View.GONE);
                rlNonDisableDisable.setVisibility(View.VISIBLE);

                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ll_ConsumerMobilityAddView.addView(newView);
                    }
                });

            } else {
                View addView = inflater.inflate(R.layout.layout_mobility_item, null);
                TextView tvMobilityName = (TextView) addView.findViewById(R.id.tvMobilityName);
                tvMobilityName.setText(title);
                CheckBox cbMobilityName = (CheckBox) addView.findViewById(R.id.cbMobilityCheckBox);

                // Only checkbox rows are tagged and collected. Other rows hide the box but keep
                // its space.
                if (isCheckBox) {
                    cbMobilityName.setTag(passengerId);
                    mCPCheckBoxes.add(cbMobilityName);
                    cbMobilityName.setClickable(true);

                    if (isChecked) {
                        cbMobilityName.setChecked(true);
                    } else {
                        cbMobilityName.setChecked(false);
                    }
                } else {
                    cbMobilityName.setVisibility(View.INVISIBLE);
                }

                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ll_ConsumerMobilityAddView.addView(addView);
                    }
                });
            }
        }
    }

    /**
     * osmdroid's MapView is resumed and paused along with the fragment.
     */
    @Override
    public void onResume() {
        super.onResume();
        OsmMap.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        OsmMap.onPause();
    }

    /**
     * For each spinner, every server item (index 2 up) whose equipment id occurs in the saved
     * mobility string is selected in turn, so the last match in list order wins. The substrings
     * 22, 23 and 24 tick the three fixed checkboxes.
     */
    private void setUsersMobilityDefaultSelected() {
        if (mobilities != null && mobilities.length() > 0) {
            for (int i = 2; i < specializeServices.size(); i++) {
                if (mobilities.contains(specializeServices.get(i).getEquipmentId())) {
                    spSpecializedService.setSelection(i);
                }
            }

            for (int i = 2; i < otherServices.size(); i++) {
                if (mobilities.contains(otherServices.get(i).getEquipmentId())) {
                    spOtherService.setSelection(i);
                }
            }

            for (int i = 2; i < vehicleRequirements.size(); i++) {
                if (mobilities.contains(vehicleRequirements.get(i).getEquipmentId())) {
                    spVehicleRequirement.setSelection(i);
                }
            }

            for (int i = 2; i < medicalTravels.size(); i++) {
                if (mobilities.contains(medicalTravels.get(i).getEquipmentId())) {
                    spMedicalTravel.setSelection(i);
                }
            }

            if (mobilities.contains("22")) {
                cbADAParatransit.setChecked(true);
            }

            if (mobilities.contains("23")) {
                cbVeterianOrMilitary.setChecked(true);
            }

            if (mobilities.contains("24")) {
                cbSenior.setChecked(true);
            }
        }
    }

    /**
     * Requests the option catalogue with 17GM and the fixed parameter renrelio; process17GM fills
     * the spinners from the reply.
     */
    private void loadMobilityData() {
        if(HomeScreen.sHomeScreen!=null&&HomeScreen.sHomeScreen.networkChangeReceiver.isNetworkAvailable(mContext)) {
            requestData("17GM", "renrelio");
        }
    }

    /**
     * Asks 14MG for the user's saved mobility, sending the user id and rc_null joined by char14.
     * The id falls back to three dots when none is stored.
     */
    private void loadUserDefaultMobilities() {
        if(HomeScreen.sHomeScreen!=null&&HomeScreen.sHomeScreen.networkChangeReceiver.isNetworkAvailable(mContext)) {
            String parameter = mPreferencesManager.getStringValue(AppUtils.USERID, "...") + AppUtils.char14 + AppUtils.rc_null;
            GetUserMobility_14MG mobilityReq = new GetUserMobility_14MG(mContext);
            mobilityReq.requestData(parameter, true);
        }
    }

    /**
     * Sets the shared escort count to 0 first, so a count from an earlier client is not reused
     * when the reply carries none.
     */
    private void getClientMobilityFromRydeLog(){
        AppUtils.mRydeLogClientEscCount="0";
        if(HomeScreen.sHomeScreen!=null&&HomeScreen.sHomeScreen.networkChangeReceiver.isNetworkAvailable(mContext)) {
            AppUtils.executeAsyncTask(new GetRydeLogMobility(),new String[]{});
        }
    }

    /**
     * Opens the join-community screen with the location flag in the bundle. When location is
     * enabled it first starts GPS updates, creating the GPS helper if HomeScreen has none.
     */
    private void getCommunityListByState(boolean isLocationEnabled) {
        Bundle data = null;
        if (isLocationEnabled) {
            data = new Bundle();
            if (HomeScreen.sHomeScreen.mNewGPS != null) {
                HomeScreen.sHomeScreen.mNewGPS.startLocationUpdates();
            } else {
                HomeScreen.sHomeScreen.mNewGPS = GPS.getInstance(mContext);
                HomeScreen.sHomeScreen.mNewGPS.startLocationUpdates();
            }
        } else {
            data = new Bundle();
        }
        data.putBoolean("isLocationEnable", isLocationEnabled);
        HomeScreen.sHomeScreen.loadFragment(data, "requestjoincomm");
    }


    /**
     * Fetches the client's mobility, escort count, trip purposes and funding sources from the
     * tenant site behind a progress dialog, then builds the client-mobility rows in onPostExecute.
     */
    private class GetRydeLogMobility extends AsyncTask<String,String,String> {
        private ProgressDialog progressd;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressd= ProgressDialog.show(mActivity, "", "");
        }

        @Override
        protected String doInBackground(String... arguments) {
            String output="";
            try {
                String clientType=mPreferencesManager.getStringValue(AppUtils.ClientType,"");
                // nemtparam carries NEMTCLIENTID and the client type joined by a caret.
                String url= mPreferencesManager.getStringValue(AppUtils.CP_Site_TenantUrl, "") + "/NEMT?cmd=getmobilityofclient&userid=example-user&tenantid=" + mPreferencesManager.getStringValue(AppUtils.CP_Site_TenantId, "") + "&nemtparam=" + mPreferencesManager.getStringValue(AppUtils.NEMTCLIENTID, "") + "^"+clientType;
                mLogHelper.Msg("rest request", url);
                RenreLioLogger.log(mActivity,"rest request ", url);
                FormBody formBody = new FormBody.Builder()
                        .build();

                // A null response or any exception leaves output empty, which onPostExecute turns
                // into the no-mobility row.
                Response response = AppUtils.rydeLogPost(url,formBody);
                if(response!=null)
                    output=response.body().string();
                mLogHelper.Msg("rest response", output);
                RenreLioLogger.log(mActivity,"rest response ", output);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return output;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                System.out.println("rest response onPostExecute : " + result);
                try {
                    if (progressd != null && progressd.isShowing())
                        progressd.dismiss();
                }catch (Exception e){

                }
                if(result.length()>0){
                    String[] results = result.split(AppUtils.char15);
                    // An OK reply is a status and the details separated by char15. Details split
                    // by char14 give: 0 the mobility list, 1 the codes, 3 the escort count, 4 the
                    // trip purposes, 5 the funding sources, and an optional 6 that replaces the
                    // mobility list when it is non-empty. Fewer than six fields show the
                    // no-mobility row.
                    if(results.length>=2&&results[0].length()>0&&results[0].trim().equalsIgnoreCase("OK")){
                        String[] details=results[1].split(AppUtils.char14);
                        if(details.length>=6){
                            String mobilityCode=details[0];
                            rydeLogMobilityCode=details[1];

                            if(details[4].length()>0)
                                AppUtils.CONSUMERPORTALTRIPPURPOSE=details[4];
                            else
                                AppUtils.CONSUMERPORTALTRIPPURPOSE="";

                            if(details[5].length()>0)
                                AppUtils.CONSUMERPORTALFUNDINGSOURCE=details[5];
                            else
                                AppUtils.CONSUMERPORTALFUNDINGSOURCE="";

                            if(details.length>6){
                                if(details[6].length()>0){
                                    mobilityCode=details[6];
                                }
                            }

                            // Clearing the container first puts the purpose and funding spinners
                            // above the mobility rows added below.
                            if (mPreferencesManager.getStringValue(AppUtils.IsTripPurposeRequired,"").equalsIgnoreCase("Y")) {
                                ll_RydeLogMobilityAddView.removeAllViews();
                                if (AppUtils.CONSUMERPORTALTRIPPURPOSE.length() > 0) {
                                    if (mPreferencesManager.getStringValue(AppUtils.IsFundingSourceRequired,"").equalsIgnoreCase("Y")) {
                                        if (AppUtils.CONSUMERPORTALFUNDINGSOURCE.length() > 0) {
                                            loadTripPurposeAdapterWithFundingSource(true);
                                        } else {
                                            loadTripPurposeAdapterWithFundingSource(false);
                                        }
                                    } else {
                                        loadTripPurposeAdapterWithFundingSource(false);
                                    }
                                }
                            }

                            // Entries are name^code separated by commas. Example: A^1,B^2 gives
                            // the names A,B, and the codes 1,2, with trailing commas, plus two
                            // rows. An entry without a caret throws, and the outer catch adds the
                            // no-mobility row. With an empty list the codes from field 1 stay in
                            // rydeLogMobilityCode.
                            if(mobilityCode.length()>0) {
                                rydeLogMobilityName="";
                                rydeLogMobilityCode="";
                                String[] mobility = mobilityCode.split(",");
                                // The raw list is saved to preferences before it is parsed.
                                mPreferencesManager.setValue(AppUtils.RydelogMobilityCodeWithName,mobilityCode);
                                mCheckBoxes=new ArrayList<>();
                                for (int i = 0; i < mobility.length; i++) {
                                    String mobilityResult = mobility[i];
                                    String[] mobilityDetails = mobilityResult.split("\\^");
                                    String mobilityName = mobilityDetails[0];
                                    String mobilityCodeV = mobilityDetails[1];
                                    rydeLogMobilityName+=mobilityName+",";
                                    rydeLogMobilityCode+=mobilityCodeV+",";
                                    // Entries with an empty name or code still add to the lists
                                    // but get no row.
                                    if(mobilityName.length()>0&&mobilityCodeV.length()>0) {
                                        addMobilityItemOnView(mobilityName, mobilityCodeV);
                                    }
                                }
                            }
                            else {
                                addNoMobilityView();
                            }
                            try {
                                String clientEscCount = details[3];
                                // A count that is empty, rc_null or 0 adds no escort row and
                                // leaves the count at the 0 set before the request.
                                if (clientEscCount.length() > 0 && !clientEscCount.equalsIgnoreCase(AppUtils.rc_null)&& !clientEscCount.equalsIgnoreCase("0")) {
                                    AppUtils.mRydeLogClientEscCount = clientEscCount;
                                    if(isMobilityReadOnly.equalsIgnoreCase("N")) {
                                        addMobilityItemOnView("Esc. Count:", false);
                                    }else {
                                        addMobilityItemOnView("Esc. Count: " + clientEscCount, false);
                                    }
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                        else {
                            addNoMobilityView();
                        }
                    }
                    else {
                        if(results.length>0&&results[0].equalsIgnoreCase("NOK")){
                            addNoMobilityView();
                        }else {
                            addNoMobilityView();
                        }
                    }
                }else {
                    addNoMobilityView();
                }
            }
            catch (Exception ee) {
                ee.printStackTrace();
                try {
                    if (progressd != null && progressd.isShowing())
                        progressd.dismiss();
                    addNoMobilityView();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Only called in additional-passenger mode when trip purpose is required.
     */
    private void getMobilityAndPurposeForCommTripBooking() {
        if(HomeScreen.sHomeScreen!=null&&HomeScreen.sHomeScreen.networkChangeReceiver.isNetworkAvailable(mContext)) {
            AppUtils.executeAsyncTask(new GetRLMobilityAndPurpose(),new String[]{});
        }
    }

    /**
     * Sends the same request as GetRydeLogMobility but reads only trip purposes and funding
     * sources, then adds the purpose spinner when purposes exist, followed by the passenger rows.
     * A reply that is not OK leaves both statics as they were. An empty reply adds nothing, while
     * a parsing exception still adds the passenger rows.
     */
    private class GetRLMobilityAndPurpose extends AsyncTask<String,String,String> {
        private ProgressDialog progressd;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressd= ProgressDialog.show(mActivity, "", "");
        }

        @Override
        protected String doInBackground(String... arguments) {
            String output="";
            try {
                String clientType=mPreferencesManager.getStringValue(AppUtils.ClientType,"");
                String nemtclientid=mPreferencesManager.getStringValue(AppUtils.NEMTCLIENTID,"");
                String url= mPreferencesManager.getStringValue(AppUtils.CP_Site_TenantUrl, "") + "/NEMT?cmd=getmobilityofclient&userid=example-user&tenantid=" + mPreferencesManager.getStringValue(AppUtils.CP_Site_TenantId, "") + "&nemtparam="+nemtclientid+ "^" + clientType;
                mLogHelper.Msg("rest request", url);
                RenreLioLogger.log(mActivity,"rest request ", url);
                FormBody formBody = new FormBody.Builder().build();

                Response response = AppUtils.rydeLogPost(url,formBody);
                if(response!=null)
                    output=response.body().string();
                mLogHelper.Msg("rest response", output);
                RenreLioLogger.log(mActivity,"rest response ", output);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return output;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                System.out.println("rest response onPostExecute : " + result);
                try {
                    if (progressd != null && progressd.isShowing())
                        progressd.dismiss();
                }catch (Exception e){

                }
                if(result.length()>0){
                    String[] results = result.split(AppUtils.char15);
                    if(results.length>=2&&results[0].length()>0&&results[0].trim().equalsIgnoreCase("OK")){
                        String[] details=results[1].split(AppUtils.char14);
                        if(details.length>=6){
                            if(details[4].length()>0)
                                AppUtils.CONSUMERPORTALTRIPPURPOSE=details[4];
                            else
                                AppUtils.CONSUMERPORTALTRIPPURPOSE="";

                            if(details[5].length()>0)
                                AppUtils.CONSUMERPORTALFUNDINGSOURCE=details[5];
                            else
                                AppUtils.CONSUMERPORTALFUNDINGSOURCE="";
                        }
                    }

                    // Purposes left over from an earlier reply also show the spinner here, because
                    // the static is only replaced on an OK reply.
                    if (AppUtils.CONSUMERPORTALTRIPPURPOSE.length() > 0) {
                        loadTripPurposeAdapter();
                    }

                    addShowConsumerMobility();
                }
            }
            catch (Exception ee) {
                ee.printStackTrace();
                try {
                    if (progressd != null && progressd.isShowing())
                        progressd.dismiss();
                    addShowConsumerMobility();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Builds and sends the 6U booking for COVIDHELP. The pickup is replaced by a new address,
     * filled with fixed fields and zero coordinates when COMMUNITYADDRESS is non-empty; the
     * destination is used as already chosen. Fields are joined by char14 in an order that carries
     * no names, so the order is the format.
     */
    private void preparePostToMarketPlacePayload() {
        String paySl = AppUtils.char14;
        // Splitting on '.' gives ["com","RenreLio","FeonixRide"], so communityName starts as
        // FeonixRide. A stored preferred community replaces it when community selection is on.
        String splitUrl[] = "com.RenreLio.FeonixRide".split("\\.");
        String communityName = splitUrl[2];
        if(communityName.equalsIgnoreCase("Marketplace")){
            communityName = "RenreLio";
        }
        if(mContext.getResources().getBoolean(R.bool.isShowCommunitySelection)) {
            communityName = mPreferencesManager.getStringValue(AppUtils.PREFERREDCOMMUNITY, "");
        }

        String scheduleTripPUTimeT = AppUtils.aTripPuTime;

        String maddress;
        String pcity;
        String ppost;
        String pstate;
        String pCounty;
        String addr;
        String lat;

        String comLatLng = null;

        // Overwrites the shared pickup address, so any code that reads AppUtils.aPickupAddress
        // afterwards gets this one.
        AppUtils.aPickupAddress = new PlaceAddress();
        if(AppUtils.COMMUNITYADDRESS.length() > 0){
            comLatLng = AppUtils.COMMUNITYADDRESS;
            try {
                AppUtils.aPickupAddress.setAddressName("100 Sample Road, Example City");
                AppUtils.aPickupAddress.setCity("Example City");
                AppUtils.aPickupAddress.setState("Example State");
                AppUtils.aPickupAddress.setCounty("Example City");
                AppUtils.aPickupAddress.setZipcode("000000");
                AppUtils.aPickupAddress.setLat("0.000000");
                AppUtils.aPickupAddress.setLng("0.000000");
                AppUtils.aPickupAddress.setCountry("India");
            }catch (NullPointerException e){
                e.printStackTrace();
                AppUtils.aPickupAddress.setAddressName(AppUtils.COMMUNITYADDRESS);
                AppUtils.aPickupAddress.setCity("Example City");
                AppUtils.aPickupAddress.setState("Example State");
                AppUtils.aPickupAddress.setCounty("Example City");
                AppUtils.aPickupAddress.setZipcode("000000");
                AppUtils.aPickupAddress.setLat("0.000000");
                AppUtils.aPickupAddress.setLng("0.000000");
                AppUtils.aPickupAddress.setCountry("India");
            } catch (ArrayIndexOutOfBoundsException ee){
                ee.printStackTrace();
                AppUtils.aPickupAddress.setAddressName(AppUtils.COMMUNITYADDRESS);
                AppUtils.aPickupAddress.setCity("Example City");
                AppUtils.aPickupAddress.setState("Example State");
                AppUtils.aPickupAddress.setCounty("Example City");
                AppUtils.aPickupAddress.setZipcode("000000");
                AppUtils.aPickupAddress.setLat("0.000000");
                AppUtils.aPickupAddress.setLng("0.000000");
                AppUtils.aPickupAddress.setCountry("India");
            }
        }

        // Each missing part becomes rcNull, the same way PerformSearch fills its fields.
        maddress = AppUtils.aPickupAddress.getAddressName();
        if (maddress == null) {
            maddress = rcNull;
        }
        addr = maddress;

        String dcity;
        String dpost;
        String dstate;
        String dCounty;
        String daddr;
        String dlat;
        maddress = AppUtils.aDestinationAddress.getAddressName();
        if (maddress == null) {
            maddress = rcNull;
        }
        daddr = maddress;


        maddress = AppUtils.aPickupAddress.getCity();
        if (maddress == null) {
            maddress = rcNull;
        }
        pcity = maddress;



        maddress = AppUtils.aDestinationAddress.getCity();
        if (maddress == null) {
            maddress = rcNull;
        }
        dcity = maddress;


        maddress = AppUtils.aPickupAddress.getState();
        if (maddress == null) {
            maddress = rcNull;
        }
        pstate = maddress;

        maddress = AppUtils.aDestinationAddress.getState();
        if (maddress == null) {
            maddress = rcNull;
        }
        dstate = maddress;


        maddress = AppUtils.aPickupAddress.getCounty();
        if (maddress == null) {
            maddress = rcNull;
        }
        pCounty = maddress;

        maddress = AppUtils.aDestinationAddress.getCounty();
        if (maddress == null) {
            maddress = rcNull;
        }
        dCounty = maddress;


        maddress = AppUtils.aPickupAddress.getZipcode();
        if (maddress == null) {
            maddress = rcNull;
        }
        ppost = maddress;

        maddress = AppUtils.aDestinationAddress.getZipcode();
        if (maddress == null) {
            maddress = rcNull;
        }
        dpost = maddress;



        lat = AppUtils.aPickupAddress.getLat() + "," + AppUtils.aPickupAddress.getLng();
        dlat = AppUtils.aDestinationAddress.getLat() + "," + AppUtils.aDestinationAddress.getLng();

        String CommunityName = communityName;
        String fareZone = "1";
        // The leading fields are fare 0.0, pickup time, 0 and five rcNull fields, then pickup
        // name, city, state, county, zip and lat,lng, and the same six for the destination. Two
        // separators in a row then leave one empty field. After that come time, date, user id
        // twice around the base URL, community, fare zone 1, both country codes, the flag T, the
        // mobility codes and a fixed tail ending in D.
        String dataString = "0.0"
                + paySl
                + scheduleTripPUTimeT
                + paySl
                + "0"
                + paySl
                + rcNull
                + paySl
                + rcNull
                + paySl
                + rcNull
                + paySl
                + rcNull
                + paySl
                + rcNull
                + paySl
                + addr
                + paySl
                + pcity
                + paySl
                + pstate
                + paySl
                + pCounty
                + paySl
                + ppost
                + paySl
                + lat
                + paySl
                + daddr
                + paySl
                + dcity
                + paySl
                + dstate
                + paySl
                + dCounty
                + paySl
                + dpost
                + paySl
                + dlat
                + paySl
                + paySl
                + AppUtils.aTripPuTime
                + paySl
                + AppUtils.aTripTravelDate
                + paySl
                + AppUtils.rc_null
                + paySl
                + mPreferencesManager.getStringValue(AppUtils.USERID, "")
                + paySl
                + ServerUrl.baseUrl
                + paySl
                + mPreferencesManager.getStringValue(AppUtils.USERID, "")
                + paySl
                + CommunityName
                + paySl
                + fareZone
                + paySl
                + rcNull
                + paySl
                + AppUtils.aPickupAddress.getCountryCode()
                + paySl
                + AppUtils.aDestinationAddress.getCountryCode()
                + paySl
                + rcNull
                + paySl
                + "T"
                + paySl
                + AppUtils.aOtherMobilities
                + paySl
                + " "
                + paySl
                + "0"
                + paySl
                + AppUtils.rc_null
                + paySl
                + "0"
                + paySl
                + " "
                + paySl
                + " "
                + paySl
                + "D";


        requestData(tripbookingcommand, dataString);
    }

    /**
     * Shows a non-cancelable alert whose only button returns to home. A null context shows
     * nothing, and an error while building or showing the dialog is printed.
     */
    public static void showDialog(Context context,String message){
        if(context==null)return;
        try {
            AlertDialog.Builder builder1 = new AlertDialog.Builder(context);
            builder1.setTitle(R.string.app_name).setMessage(message).setCancelable(
                    false).setPositiveButton(R.string.ok,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            navigateToHome();
                        }
                    });
            builder1.show();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    static void navigateToHome(){
        redirectToHomeScreen();
    }

    /**
     * Clears the fragment stack through HomeScreen, passing 1, and loads a blank page into its web
     * view.
     */
    private static void redirectToHomeScreen(){
        HomeScreen.sHomeScreen.clearFragmentStack(1);
        HomeScreen.sHomeScreen.loadWebViewWithUrl("about:blank");
    }

    /*
      Fare calculation from RydeLog
    */
    private class GetFareFromRydeLog extends AsyncTask<String,String,String>{
        /**
         * Fetches the passenger-aware fare for one parameter string from the tenant site and
         * writes it into the fifth field of the first private option that has more than one field.
         * Every outcome then opens the results screen, with a toast when the fare could not be
         * used.
         */
        private ProgressDialog progressd;
        String nemtParam;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressd= ProgressDialog.show(mActivity, "", "");
        }

        @Override
        protected String doInBackground(String... arguments) {
            String output="";
            // The single argument is the NemtColSep-joined parameter built by
            // countForFareCalculation.
            nemtParam=arguments[0];
            try {
                String url= mPreferencesManager.getStringValue(AppUtils.CP_Site_TenantUrl, "") + "NEMT?cmd=getcalculaculatedfare&userid=example-user&tenantid=" + mPreferencesManager.getStringValue(AppUtils.CP_Site_TenantId, "") + "&nemtparam="+nemtParam;
                mLogHelper.Msg("rest request", url);
                RenreLioLogger.log(mActivity,"rest request ", url);
                FormBody formBody = new FormBody.Builder().build();

                Response response = AppUtils.rydeLogPost(url,formBody);
                if(response!=null)
                    output=response.body().string();
                mLogHelper.Msg("rest response", output);
                RenreLioLogger.log(mActivity,"rest response ", output);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return output;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                System.out.println("rest response onPostExecute : " + result);
                try {
                    if (progressd != null && progressd.isShowing())
                        progressd.dismiss();
                }catch (Exception e){

                }
                if(result.length()>0){
                    try {
                        String[] results = result.split(AppUtils.char14);
                        // Success is ok, a char14 and then a numeric fare. Example: fields
                        // 0,M,a,b,12.5,c with fare 20 become 0,M,a,b,20,c, joined again with
                        // char14.
                        if(results[0].equalsIgnoreCase(getString(R.string.ok))&&results.length>1&&AppUtils.isNumeric(results[1])) {
                            // Replace the fare column of the first private option that has details
                            for(int i=0;i<AppUtils.mPrivateTravelOptions.size();i++){
                                if(AppUtils.mPrivateTravelOptions.get(i).split(AppUtils.char14).length==1){
                                    continue;
                                }
                                String[] subdetails= AppUtils.mPrivateTravelOptions.get(i).split(AppUtils.char14);
                                subdetails[4]=results[1];
                                String modifyDetail="";
                                for(String str:subdetails){
                                    if(modifyDetail.length()==0)
                                        modifyDetail=str;
                                    else
                                        modifyDetail=modifyDetail+AppUtils.char14+str;
                                }
                                AppUtils.mPrivateTravelOptions.set(i,modifyDetail);
                                break;
                            }
                            callSearchResultScreen();
                        }
                        else {
                            AppUtils.showToast("Caught issue while passenger's fare calculation.",mContext);
                            callSearchResultScreen();
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                        AppUtils.showToast("Caught issue while passenger's fare calculation.",mContext);
                        callSearchResultScreen();
                    }
                }else {
                    // An empty reply, from a failed request, opens the results with the fares
                    // unchanged and no toast.
                    callSearchResultScreen();
                }

            }catch (Exception e){
                e.printStackTrace();
                try {
                    if (progressd != null && progressd.isShowing())
                        progressd.dismiss();
                    AppUtils.showToast("Caught issue while passenger's fare calculation.",mContext);
                    callSearchResultScreen();
                }catch (Exception e1){
                    e1.printStackTrace();
                    AppUtils.showToast("Caught issue while passenger's fare calculation.",mContext);
                    callSearchResultScreen();
                }
            }
        }
    }

    /**
     * Variant that fills the tenant code into the {0} slot of the tenant URL. It has no
     * onPostExecute; the caller waits on get() for the reply. Example: tenant code ab_cd sends
     * tenantid AB_CD and puts ab-cd into the URL.
     */
    private class GetFareFromRydeLogForLoop extends AsyncTask<String,String,String>{
        private ProgressDialog progressd;
        String nemtParam,tenantCode;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... arguments) {
            String output="";
            nemtParam=arguments[0];
            tenantCode=arguments[1];
            try {
                String url= mPreferencesManager.getStringValue(AppUtils.CP_Site_TenantUrl, "");
                String tenantId=tenantCode.toUpperCase();
                if(tenantCode.contains("_")){
                    tenantCode=tenantCode.replace("_","-");
                }
                url=url.replace("{0}",tenantCode);
                url = url+ "NEMT?cmd=getcalculaculatedfare&userid=example-user&tenantid=" + tenantId + "&nemtparam="+nemtParam;
                mLogHelper.Msg("rest request", url);
                RenreLioLogger.log(mActivity,"rest request ", url);
                FormBody formBody = new FormBody.Builder().build();

                Response response = AppUtils.rydeLogPost(url,formBody);
                if(response!=null)
                    output=response.body().string();
                mLogHelper.Msg("rest response", output);
                RenreLioLogger.log(mActivity,"rest response ", output);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return output;
        }

    }

    /**
     * Per-category counts of non-disabled and disabled passengers and their total, set by
     * countForFareCalculation and read by both parameter builders. They are fields, so a category
     * with no row keeps its value from an earlier call.
     */
    private int totalRlAdditionalPassangerCount=0, countRlToddler = 0, countRlYouth = 0, countRlTypical = 0, countRlSilver = 0, countRlGold = 0, countRlDisabled = 0;
    private int countRlToddlerDisabled = 0, countRlYouthDisabled = 0, countRlTypicalDisabled = 0, countRlSilverDisabled = 0, countRlGoldDisabled = 0, countRlDisabledDisabled = 0;
    private String isRlPersonalCareAttendant ="N";

    /**
     * Reads the passenger rows into the counters and the shared escort string, builds the
     * NemtColSep-joined fare parameter from the first private option and the trip addresses, and
     * starts GetFareFromRydeLog. With no private options, or on any exception, the results screen
     * opens straight away.
     */
    private void countForFareCalculation(boolean isAdditionalPassengerReq) {
        StringBuilder parameterForCal;
        String builder1, builder4, builder3, builder5, builder7;
        String passengerDetails;
        String isRlTrue = "N";
        try {

            if (isAdditionalPassengerReq && mCPCheckBoxes != null && mCPCheckBoxes.size() > 0) {
                for (CheckBox cb : mCPCheckBoxes) {
                    String passengerName = (String) cb.getTag();
                    // A checked row for "Personal care Attendant" sets the flag to Y. The flag is
                    // a field and is not set back to N in this method.
                    if (cb.isChecked() && passengerName != null && passengerName.contains("Personal care Attendant")) {
                        isRlPersonalCareAttendant = "Y";
                        System.out.println("rest re isRlPersonalCareAttendant " + isRlPersonalCareAttendant);
                    }
                }
            }

            // Both counter lists must be non-empty, and row i of each is read together.
            if (isAdditionalPassengerReq && mCPPassengerCountET != null && mCPPassengerCountET.size() > 0 && mCPDisabledPassengerCountET != null && mCPDisabledPassengerCountET.size() > 0) {
                HashMap<String, String> map = new HashMap<>();
                passengerDetails = "";
                for (int i = 0; i < mCPPassengerCountET.size(); i++) {
                    EditText etCount = mCPPassengerCountET.get(i);
                    EditText etCountDisabled = mCPDisabledPassengerCountET.get(i);

                    String passengerId = (String) etCount.getTag(R.string.passengerid);
                    String passengerName = (String) etCount.getTag(R.string.passengername);
                    int count = (int) etCount.getTag(R.string.passengercounter);
                    int countDisabled = (int) etCountDisabled.getTag(R.string.passengercounter);

                    passengerDetails += passengerId + " , ";
                    map.put(passengerId, passengerName);

                    // Ids are matched by substring in this order and the first match wins. A later
                    // row of the same category overwrites an earlier one.
                    if (passengerId != null && passengerId.contains("Toddler")) {
                        countRlToddler = count;
                        countRlToddlerDisabled = countDisabled;
                    } else if (passengerId != null && passengerId.contains("Youth")) {
                        countRlYouth = count;
                        countRlYouthDisabled = countDisabled;
                    } else if (passengerId != null && passengerId.contains("Typical")) {
                        countRlTypical = count;
                        countRlTypicalDisabled = countDisabled;
                    } else if (passengerId != null && passengerId.contains("Silver")) {
                        countRlSilver = count;
                        countRlSilverDisabled = countDisabled;
                    } else if (passengerId != null && passengerId.contains("Gold")) {
                        countRlGold = count;
                        countRlGoldDisabled = countDisabled;
                    } else if (passengerId != null && passengerId.contains("DCTQualified")) {
                        countRlDisabled = count;
                        countRlDisabledDisabled = countDisabled;
                    }

                }
                if (passengerDetails.length() > 0 && map.size() > 0) {

                    // Each category gives name|count-disabled, or a fixed default ending in 0-0
                    // when absent. The name comes from map.get with the exact ids Toddler, Youth,
                    // Typical, Silver, Gold and DCTQualified, and DCTQualified is appended only
                    // when present. Example: Toddler 2-1 alone gives Toddlers (<=4)|2-1,Youth
                    // (5-18)|0-0,Typical (19-54)|0-0,Silver (55-64)|0-0,Gold (>=65)|0-0.
                    if (passengerDetails.contains("Toddler"))
                        builder1 = "" + map.get("Toddler") + "|" + countRlToddler + "-" + countRlToddlerDisabled;
                    else
                        builder1 = "" + "Toddlers (<=4)|0-0";

                    if (passengerDetails.contains("Youth"))
                        builder3 = builder1 + "," + map.get("Youth") + "|" + countRlYouth + "-" + countRlYouthDisabled;
                    else
                        builder3 = builder1 + "," + "Youth (5-18)|0-0";

                    if (passengerDetails.contains("Typical"))
                        builder4 = builder3 + "," + map.get("Typical") + "|" + countRlTypical + "-" + countRlTypicalDisabled;
                    else
                        builder4 = builder3 + "," + "Typical (19-54)|0-0";

                    if (passengerDetails.contains("Silver"))
                        builder5 = builder4 + "," + map.get("Silver") + "|" + countRlSilver + "-" + countRlSilverDisabled;
                    else
                        builder5 = builder4 + "," + "Silver (55-64)|0-0";

                    if (passengerDetails.contains("Gold"))
                        builder7 = builder5 + "," + map.get("Gold") + "|" + countRlGold + "-" + countRlGoldDisabled;
                    else
                        builder7 = builder5 + "," + "Gold (>=65)|0-0";

                    if (passengerDetails.contains("DCTQualified"))
                        builder7 = builder7 + "," + map.get("DCTQualified") + "|" + countRlDisabled + "-" + countRlDisabledDisabled;

                } else {
                    builder7 = "";
                }

                // Sum of all twelve counters. With the example above it is 3, so the escort string
                // becomes 3^ followed by the category list.
                totalRlAdditionalPassangerCount = countRlToddler + countRlYouth + countRlTypical + countRlSilver + countRlGold + countRlDisabled + countRlToddlerDisabled + countRlYouthDisabled + countRlTypicalDisabled + countRlSilverDisabled + countRlGoldDisabled + countRlDisabledDisabled;
                AppUtils.mRydeLogClientEscCount = totalRlAdditionalPassangerCount + "^" + builder7;
            }

            System.out.println("rest re totalRlAdditionalPassangerCount " + totalRlAdditionalPassangerCount);

            if (AppUtils.mPrivateTravelOptions != null && AppUtils.mPrivateTravelOptions.size() > 0) {
                String nemtclientid = mPreferencesManager.getStringValue(AppUtils.NEMTCLIENTID, "");
                String triptype = mPreferencesManager.getStringValue(AppUtils.TripType, "");
                // Field 1 of the first private option. A single-field first option makes this
                // throw, and the catch then opens the results screen without a fare.
                String calEsModel = AppUtils.mPrivateTravelOptions.get(0).split(AppUtils.char14)[1];
                String CpOperator = mPreferencesManager.getStringValue(AppUtils.CpOperator, "");
                String puTimemm = String.valueOf(AppUtils.convertHoursTimeinMinutes(AppUtils.aTripPuTime));
                String travelDate = AppUtils.aTripTravelDate;

                String pcity = AppUtils.aPickupAddress.getCity();
                if (pcity == null)
                    pcity = rcNull;

                String pstate = AppUtils.aPickupAddress.getState();
                if (pstate == null)
                    pstate = rcNull;

                String ppost = AppUtils.aPickupAddress.getZipcode();
                if (ppost == null)
                    ppost = rcNull;

                // City, state and zip are joined by a comma and a space, with missing parts as
                // rcNull. puCountry is read from getCounty.
                String puCityState = pcity + ", " + pstate + ", " + ppost;
                String puLatLong = AppUtils.aPickupAddress.getLat() + "," + AppUtils.aPickupAddress.getLng();
                String puCountry = AppUtils.aPickupAddress.getCounty();
                if (puCountry == null) {
                    puCountry = rcNull;
                }

                pcity = AppUtils.aDestinationAddress.getCity();
                if (pcity == null)
                    pcity = rcNull;

                pstate = AppUtils.aDestinationAddress.getState();
                if (pstate == null)
                    pstate = rcNull;

                ppost = AppUtils.aDestinationAddress.getZipcode();
                if (ppost == null)
                    ppost = rcNull;

                String doCityState = pcity + ", " + pstate + ", " + ppost;
                String doLatLong = AppUtils.aDestinationAddress.getLat() + "," + AppUtils.aDestinationAddress.getLng();
                String doCountry = AppUtils.aDestinationAddress.getCounty();

                if (doCountry == null) {
                    doCountry = rcNull;
                }
                // Splits the first comma segment of each address at its first space and rejoins
                // the halves as first, rest. Example: 12 Main St, Springfield gives 12 and Main
                // St, sent as 12, Main St. With no comma the full name is kept and the suffix is
                // empty, so the name is sent followed by a comma and a space.
                String puAddressName = AppUtils.aPickupAddress.getAddressName();
                String doAddressName = AppUtils.aDestinationAddress.getAddressName();
                String puSuffix = "";
                String doSuffix = "";
                try {
                    if (AppUtils.aPickupAddress.getAddressName().contains(",")) {
                        String datatemp = AppUtils.aPickupAddress.getAddressName().split(",")[0];
                        if (datatemp.length() > 0 && datatemp.contains(" ")) {
                            puAddressName = datatemp.substring(0, datatemp.indexOf(' '));
                            puSuffix = datatemp.substring(datatemp.indexOf(' ') + 1);
                        } else {
                            puAddressName = datatemp;
                        }
                    }
                    if (AppUtils.aDestinationAddress.getAddressName().contains(",")) {
                        String datatemp = AppUtils.aDestinationAddress.getAddressName().split(",")[0];
                        if (datatemp.length() > 0 && datatemp.contains(" ")) {
                            doAddressName = datatemp.substring(0, datatemp.indexOf(' '));
                            doSuffix = datatemp.substring(datatemp.indexOf(' ') + 1);
                        } else {
                            doAddressName = datatemp;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                puAddressName = puAddressName + ", " + puSuffix;
                doAddressName = doAddressName + ", " + doSuffix;
                // Column order: client id, trip type, model code, operator, pickup minutes, date,
                // pickup street, city line, lat,lng and county, the same four for drop-off, total,
                // PCA flag, two N flags, an empty column, the six counts and the six disabled
                // counts.
                parameterForCal = new StringBuilder();
                parameterForCal.append(nemtclientid);

                parameterForCal.append(AppUtils.NemtColSep);
                parameterForCal.append(triptype);

                parameterForCal.append(AppUtils.NemtColSep);
                parameterForCal.append(calEsModel);

                parameterForCal.append(AppUtils.NemtColSep);
                parameterForCal.append(CpOperator);

                parameterForCal.append(AppUtils.NemtColSep);
                parameterForCal.append(puTimemm);

                parameterForCal.append(AppUtils.NemtColSep);
                parameterForCal.append(travelDate);

                parameterForCal.append(AppUtils.NemtColSep);
                parameterForCal.append(puAddressName);

                parameterForCal.append(AppUtils.NemtColSep);
                parameterForCal.append(puCityState);

                parameterForCal.append(AppUtils.NemtColSep);
                parameterForCal.append(puLatLong);

                parameterForCal.append(AppUtils.NemtColSep);
                parameterForCal.append(puCountry);

                parameterForCal.append(AppUtils.NemtColSep);
                parameterForCal.append(doAddressName);

                parameterForCal.append(AppUtils.NemtColSep);
                parameterForCal.append(doCityState);

                parameterForCal.append(AppUtils.NemtColSep);
                parameterForCal.append(doLatLong);

                parameterForCal.append(AppUtils.NemtColSep);
                parameterForCal.append(doCountry);

                parameterForCal.append(AppUtils.NemtColSep);
                parameterForCal.append(totalRlAdditionalPassangerCount);

                parameterForCal.append(AppUtils.NemtColSep);
                parameterForCal.append(isRlPersonalCareAttendant);

                parameterForCal.append(AppUtils.NemtColSep);
                parameterForCal.append(isRlTrue);

                parameterForCal.append(AppUtils.NemtColSep);
                parameterForCal.append(isRlTrue);

                parameterForCal.append(AppUtils.NemtColSep);
                parameterForCal.append("");

                parameterForCal.append(AppUtils.NemtColSep);
                parameterForCal.append(countRlToddler);

                parameterForCal.append(AppUtils.NemtColSep);
                parameterForCal.append(countRlYouth);

                parameterForCal.append(AppUtils.NemtColSep);
                parameterForCal.append(countRlTypical);

                parameterForCal.append(AppUtils.NemtColSep);
                parameterForCal.append(countRlSilver);

                parameterForCal.append(AppUtils.NemtColSep);
                parameterForCal.append(countRlGold);

                parameterForCal.append(AppUtils.NemtColSep);
                parameterForCal.append(countRlDisabled);

                parameterForCal.append(AppUtils.NemtColSep);
                parameterForCal.append(countRlToddlerDisabled);

                parameterForCal.append(AppUtils.NemtColSep);
                parameterForCal.append(countRlYouthDisabled);

                parameterForCal.append(AppUtils.NemtColSep);
                parameterForCal.append(countRlTypicalDisabled);

                parameterForCal.append(AppUtils.NemtColSep);
                parameterForCal.append(countRlSilverDisabled);

                parameterForCal.append(AppUtils.NemtColSep);
                parameterForCal.append(countRlGoldDisabled);

                parameterForCal.append(AppUtils.NemtColSep);
                parameterForCal.append(countRlDisabledDisabled);

                // The fare task runs asynchronously and opens the results screen when it finishes,
                // so nothing follows this call.
                AppUtils.executeAsyncTask(new GetFareFromRydeLog(), new String[]{parameterForCal.toString()});

            } else {
                callSearchResultScreen();
            }
        } catch (Exception e) {
            e.printStackTrace();
            callSearchResultScreen();
        }
    }

    /**
     * Builds the same fare parameter for one trip type and model code, using a fixed client id and
     * the trip type looked up from CpTripTypeObject. It runs GetFareFromRydeLogForLoop and returns
     * the numeric fare on ok, else 0. An exception also returns 0 and opens the results screen.
     */
    private String countForFareCalculationFor2G(String trip,String tripcode) {
        StringBuilder parameterForCal;
        String isRlTrue = "N";
        String fare="0";
        try {
            System.out.println("rest re totalRlAdditionalPassangerCount " + totalRlAdditionalPassangerCount);
                mPreferencesManager.getStringValue(AppUtils.NEMTCLIENTID, "");
                mPreferencesManager.getStringValue(AppUtils.TripType, "");
                String nemtclientid = "C999999999";
                String triptype = AppUtils.CpTripTypeObject.getString(trip);
                String calEsModel = tripcode;
                String CpOperator = mPreferencesManager.getStringValue(AppUtils.CpOperator, "");
                String puTimemm=String.valueOf(AppUtils.convertHoursTimeinMinutes(AppUtils.aTripPuTime));
                String travelDate = AppUtils.aTripTravelDate;

                String pcity = AppUtils.aPickupAddress.getCity();
                if (pcity == null)
                    pcity = rcNull;

                String pstate = AppUtils.aPickupAddress.getState();
                if (pstate == null)
                    pstate = rcNull;

                String ppost = AppUtils.aPickupAddress.getZipcode();
                if (ppost == null)
                    ppost = rcNull;
                String puCityState = pcity + ", " + pstate + ", " + ppost;
                String puLatLong = AppUtils.aPickupAddress.getLat() + "," + AppUtils.aPickupAddress.getLng();
                String puCountry = AppUtils.aPickupAddress.getCounty();

                if (puCountry == null) {
                    puCountry = rcNull;
                }

                pcity = AppUtils.aDestinationAddress.getCity();
                if (pcity == null)
                    pcity = rcNull;

                pstate = AppUtils.aDestinationAddress.getState();
                if (pstate == null)
                    pstate = rcNull;

                ppost = AppUtils.aDestinationAddress.getZipcode();
                if (ppost == null)
                    ppost = rcNull;
                String doCityState = pcity + ", " + pstate + ", " + ppost;
                String doLatLong = AppUtils.aDestinationAddress.getLat() + "," + AppUtils.aDestinationAddress.getLng();
                String doCountry = AppUtils.aDestinationAddress.getCounty();

                if (doCountry == null) {
                    doCountry = rcNull;
                }

            String puAddressName= AppUtils.aPickupAddress.getAddressName();
            String doAddressName=AppUtils.aDestinationAddress.getAddressName();
            String puSuffix="";
            String doSuffix="";
            try {
                if(AppUtils.aPickupAddress.getAddressName().contains(",")){
                    String datatemp=AppUtils.aPickupAddress.getAddressName().split(",")[0];
                    if(datatemp.length()>0&&datatemp.contains(" ")){
                        puAddressName=datatemp.substring(0,datatemp.indexOf(' '));
                        puSuffix=datatemp.substring(datatemp.indexOf(' ')+1);
                    }
                    else {
                        puAddressName=datatemp;
                    }
                }
                if(AppUtils.aDestinationAddress.getAddressName().contains(",")){
                    String datatemp=AppUtils.aDestinationAddress.getAddressName().split(",")[0];
                    if(datatemp.length()>0&&datatemp.contains(" ")){
                        doAddressName=datatemp.substring(0,datatemp.indexOf(' '));
                        doSuffix=datatemp.substring(datatemp.indexOf(' ')+1);
                    }
                    else {
                        doAddressName=datatemp;
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }

            puAddressName=puAddressName+", "+puSuffix;
            doAddressName=doAddressName+", "+doSuffix;
                parameterForCal = new StringBuilder();
                parameterForCal.append(nemtclientid);

                parameterForCal.append(AppUtils.NemtColSep);
                parameterForCal.append(triptype);

                parameterForCal.append(AppUtils.NemtColSep);
                parameterForCal.append(calEsModel);

                parameterForCal.append(AppUtils.NemtColSep);
                parameterForCal.append(CpOperator);


                parameterForCal.append(AppUtils.NemtColSep);
                parameterForCal.append(puTimemm);

                parameterForCal.append(AppUtils.NemtColSep);
                parameterForCal.append(travelDate);

                parameterForCal.append(AppUtils.NemtColSep);
                parameterForCal.append(puAddressName);

                parameterForCal.append(AppUtils.NemtColSep);
                parameterForCal.append(puCityState);

                parameterForCal.append(AppUtils.NemtColSep);
                parameterForCal.append(puLatLong);

                parameterForCal.append(AppUtils.NemtColSep);
                parameterForCal.append(puCountry);

                parameterForCal.append(AppUtils.NemtColSep);
                parameterForCal.append(doAddressName);

                parameterForCal.append(AppUtils.NemtColSep);
                parameterForCal.append(doCityState);

                parameterForCal.append(AppUtils.NemtColSep);
                parameterForCal.append(doLatLong);

                parameterForCal.append(AppUtils.NemtColSep);
                parameterForCal.append(doCountry);

                parameterForCal.append(AppUtils.NemtColSep);
                parameterForCal.append(totalRlAdditionalPassangerCount);

                parameterForCal.append(AppUtils.NemtColSep);
                parameterForCal.append(isRlPersonalCareAttendant);

                parameterForCal.append(AppUtils.NemtColSep);
                parameterForCal.append(isRlTrue);

                parameterForCal.append(AppUtils.NemtColSep);
                parameterForCal.append(isRlTrue);

                parameterForCal.append(AppUtils.NemtColSep);
                parameterForCal.append("");

                parameterForCal.append(AppUtils.NemtColSep);
                parameterForCal.append(countRlToddler);

                parameterForCal.append(AppUtils.NemtColSep);
                parameterForCal.append(countRlYouth);

                parameterForCal.append(AppUtils.NemtColSep);
                parameterForCal.append(countRlTypical);

                parameterForCal.append(AppUtils.NemtColSep);
                parameterForCal.append(countRlSilver);

                parameterForCal.append(AppUtils.NemtColSep);
                parameterForCal.append(countRlGold);

                parameterForCal.append(AppUtils.NemtColSep);
                parameterForCal.append(countRlDisabled);

                parameterForCal.append(AppUtils.NemtColSep);
                parameterForCal.append(countRlToddlerDisabled);

                parameterForCal.append(AppUtils.NemtColSep);
                parameterForCal.append(countRlYouthDisabled);

                parameterForCal.append(AppUtils.NemtColSep);
                parameterForCal.append(countRlTypicalDisabled);

                parameterForCal.append(AppUtils.NemtColSep);
                parameterForCal.append(countRlSilverDisabled);

                parameterForCal.append(AppUtils.NemtColSep);
                parameterForCal.append(countRlGoldDisabled);

                parameterForCal.append(AppUtils.NemtColSep);
                parameterForCal.append(countRlDisabledDisabled);

                // get() waits for the task, so the calling thread blocks for the whole request.
                // trip also serves as the tenant code.
                String res = new GetFareFromRydeLogForLoop().execute(new String[]{parameterForCal.toString(), trip}).get();

                String[] results = res.split(AppUtils.char14);
            // The reply format matches GetFareFromRydeLog: ok, a char14, then a numeric fare.
            if(results[0].equalsIgnoreCase(getString(R.string.ok))&&results.length>1&&AppUtils.isNumeric(results[1])) {
                fare=results[1];
                System.out.println("Rest Re Fare from RL :: "+fare);
            }
            else {
                fare="0";

            }

        }
        catch (Exception e) {
            fare="0";
            e.printStackTrace();
            callSearchResultScreen();
        }
        return fare;
    }
}
