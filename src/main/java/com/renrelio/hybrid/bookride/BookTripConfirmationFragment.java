package com.renrelio.hybrid.bookride;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.google.android.material.textfield.TextInputLayout;
import com.renrelio.hybrid.Api.WebApiLookup;
import com.renrelio.hybrid.BaseFragment;
import com.renrelio.hybrid.HomeScreen;
import com.renrelio.hybrid.R;
import com.renrelio.hybrid.bookride.objects.LyftRide;
import com.renrelio.hybrid.bookride.objects.MultiModalItemList;
import com.renrelio.hybrid.bookride.objects.PublicSearchItem;
import com.renrelio.hybrid.customwidgets.ProgressDialog;
import com.renrelio.hybrid.heartbeat.ContactBean;
import com.renrelio.hybrid.quon.QuonContactsAdapter;
import com.renrelio.hybrid.sqlite.DataSource;
import com.renrelio.hybrid.utils.AppUtils;
import com.renrelio.hybrid.utils.LogHelper;
import com.renrelio.hybrid.utils.PreferencesManager;
import com.uber.sdk.android.core.auth.AccessTokenManager;
import com.uber.sdk.android.core.auth.LoginManager;
import com.uber.sdk.core.client.SessionConfiguration;

import java.util.ArrayList;
import java.util.HashMap;
import org.osmdroid.api.IMapController;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.compass.CompassOverlay;
import org.osmdroid.views.overlay.compass.InternalCompassOrientationProvider;
import org.osmdroid.views.overlay.gestures.RotationGestureOverlay;

// Fragment that shows the booking confirmation screen.
public class BookTripConfirmationFragment extends BaseFragment {

    @BindView(R.id.svConfirmation)
    ScrollView svConfirmation;
    @BindView(R.id.tvConfirmationText)
    TextView tvConfirmationText;
    @BindView(R.id.tvFareLabel)
    TextView tvFareLabel;
    @BindView(R.id.tvFare)
    TextView tvFare;
    @BindView(R.id.tvTravelDate)
    TextView tvTravelDate;
    @BindView(R.id.llQuOnData)
    LinearLayout llQuOnData;
    @BindView(R.id.tvSubtitle)
    TextView tvSubtitle;
    @BindView(R.id.rlFare)
    RelativeLayout rlFare;
    @BindView(R.id.cbInviteFriends)
    CheckBox cbInviteFriends;
    @BindView(R.id.cbBookAsCareGiver)
    CheckBox cbBookAsCareGiver;
    @BindView(R.id.ibCross)
    ImageButton ibCross;
    @BindView(R.id.et_FirstName)
    EditText etFirstName;
    @BindView(R.id.et_LastName)
    EditText etLastName;
    @BindView(R.id.et_EmailId)
    EditText etEmailId;
    @BindView(R.id.et_MobileNumber)
    EditText etMobileNumber;
    @BindView(R.id.et_PromoCode)
    EditText et_PromoCode;
    @BindView(R.id.llInviteFriendsDetails)
    LinearLayout llInviteFriendsDetails;
    @BindView(R.id.llCareGiverDetails)
    LinearLayout llCareGiverDetails;
    @BindView(R.id.btn_next)
    Button btnNext;
    @BindView(R.id.rlExistingOpenPool)
    RelativeLayout rlExistingOpenPool;
    @BindView(R.id.rlSupplier)
    RelativeLayout rlSupplier;
    @BindView(R.id.tvSupplierName)
    TextView tvSupplierName;
    @BindView(R.id.et_inviteeName)
    EditText mSearchEditText;
    @BindView(R.id.invitees_list)
    RecyclerView mRecyclerView;
    @BindView(R.id.rlDriverNotes)
    RelativeLayout rlDriverNotes;
    @BindView(R.id.etDriverNotes)
    EditText etDriverNotes;
    @BindView(R.id.rlHomeCommunity)
    RelativeLayout rlHomeCommunity;
    @BindView(R.id.rlSelectCommunity)
    RelativeLayout rlSelectCommunity;
    @BindView(R.id.spCommunityTypes)
    Spinner spCommunityTypes;
    @BindView(R.id.ti_promocode)
    TextInputLayout ti_promocode;
    @BindView(R.id.tv_MaskRequired)
    TextView tv_MaskRequired;
    @BindView(R.id.iv_profilePics)
    ImageView iv_profilePics;

    @BindView(R.id.tvHomeCommunity)
    TextView tvHomeCommunity;
    private static final int CUSTOM_BUTTON_REQUEST_CODE = 1113;
    public final int MY_PERMISSIONS_REQUEST_READ_CONTACT = 34;
    public static int REQUEST_CODE = 301;
    public static ProgressDialog mProgressDialog;
    private DataSource mDataSource;
    private LogHelper mLogHelper;
    private LyftRide mLyftRide;
    private String bookedTripId;
    private String aUserId;
    private String aAffiliation;
    private MultiModalItemList mMultiModalItemList;
    private PublicSearchItem mPublicSearchItem = null;
    private PreferencesManager mPreferencesManager;
    private String mFormatedFare;
    private WebApiLookup mWebApiLookup;
    private String char14 = AppUtils.char14;
    private final String tripbookingcommand = "6U";
    private final String createquoncommand = "26C";
    private final String recurringtripbookingcommand = "27C";
    private final String emailTripCommand = "6PR";
    private final String joinpoolCommand = "26JP";
    private final String supplierCommCommand = "6SC";
    private final String multilegtripbookingcommand = "6MR";
    private String rcNull = AppUtils.rc_null;
    String mPendingTripIdA = "";
    String mPendingTripIdB = "";
    String mPendingTripIdC = "";
    String dropOffAddress = "";
    String mPendingTripIdE = "";
    String mPendingTripIdF = "";
    String mPendingTripIdG = "";
    // multi modal
    private String bookedTripIdForPayment = "";
    private double bookedTripIdForPaymentFare = 0;
    private String mMultiLegTripsFare = "";
    private String mMultiLegTripsFareForPayment = "";
    private boolean isMultiModalTrips = false;
    private ArrayList<ContactBean> mInviteesList;
    private QuonContactsAdapter mContactsAdapter;
    private int mSelectedCommunityPosition = -1;
    private ArrayList<String> communityNames;
    private ArrayList<String> communityIds;

    /**
     * communityNames and communityIds are index-aligned. Index 0 is the "select" placeholder, so a
     * spinner position maps directly to an id.
     */
    private void createDataForCommunityTypeAdapter() {
        communityNames = new ArrayList<>();
        communityNames.add(getString(R.string.txt_select));

        communityIds = new ArrayList<>();
        communityIds.add(getString(R.string.txt_select));
        communityNames.add(aAffiliation);
        communityIds.add(aAffiliation);
        loadCommunityTypeAdapter();
    }

    /**
     * Static entry point that forwards to redirectToHomeScreen() without needing an instance.
     */
    static void goToHomeScreen() {
        redirectToHomeScreen();
    }

    public BookTripConfirmationFragment() {
    }

    private FragmentActivity mContext;
    MapView mOsmMapView;
    double mCurrentLatitude = 0;
    double mCurrentLongitude = 0;
    double mMapZoomLevel = 18;

    private final String UberAuthCommand = "41UT";

    private LoginManager loginManager;
    private SessionConfiguration configuration;
    private AccessTokenManager accessTokenStorage;
    String joinPoolHeader;

    private void getReadContactPermission() {
        // If permission is already granted, the invitee list is sent immediately. Otherwise
        // READ_CONTACTS and WRITE_CONTACTS are requested together under
        // MY_PERMISSIONS_REQUEST_READ_CONTACT.
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_CONTACTS)
                != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (shouldShowRequestPermissionRationale(
                    Manifest.permission.READ_CONTACTS)) {
                // When a rationale is due, only the explanation is shown here. No request is made
                // in this branch.
                provideReadContactExplanation();

            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS},
                        MY_PERMISSIONS_REQUEST_READ_CONTACT);
            }
        } else {
            SendRegisterdInviteeList();
        }
    }

    /**
     * Returns "mode^timestamp". The mode is "D" only when the trip date is today and pickup is at
     * most 20 minutes away, otherwise "S". For example, pickup 14:10 (850) against now 14:00 (840)
     * gives 10, so "D". A pickup earlier today gives a negative gap and is also "D".
     */
    private String getTypeAndTimeStamp(String travelTime) {
        String mode = "S";
        int puTimeInMinutes = 0;
        int currentTimeInMinutes = 0;
        puTimeInMinutes = AppUtils.convertHoursTimeinMinutes(travelTime);
        currentTimeInMinutes = Integer.parseInt(AppUtils.getCurrentTimeinMinutes());
        // "D" for a ride today within 20 minutes, otherwise "S"
        if (AppUtils.aTripTravelDate.equalsIgnoreCase(AppUtils.getCurrentDateMMDDYYYY())) {
            if (puTimeInMinutes - currentTimeInMinutes <= 20) {
                mode = "D";
            } else {
                mode = "S";
            }
        } else {
            mode = "S";
        }

        // The timestamp is built from the stored trip date and AppUtils.aTripPuTime. travelTime
        // only affects the mode.
        String timeStamp = AppUtils.convertDateAndTime24ToUnix(
                AppUtils.aTripTravelDate,
                AppUtils.aTripPuTime);

        return mode + "^" + timeStamp;
    }

    /**
     * @Brief this method will be responsible for init OSM Mapview
     */
    private void initOsmMapView() {
        mOsmMapView.setTileSource(TileSourceFactory.MAPNIK);
        mOsmMapView.setMultiTouchControls(true);

        String isoCode = mPreferencesManager.getStringValue(AppUtils.USERISOCODE, "");
        mCurrentLatitude = HomeScreen.sHomeScreen.mNewGPS.getCurrLat();
        mCurrentLongitude = HomeScreen.sHomeScreen.mNewGPS.getCurrLng();

        mMapZoomLevel = 17;
        // A 0,0 position is treated as no GPS fix, and the map is centered on a fixed point chosen
        // by the user's ISO code. If only one coordinate is zero, neither branch runs, so no
        // centering and no marker.
        if (mCurrentLatitude == 0 && mCurrentLongitude == 0) {
            IMapController mapController = mOsmMapView.getController();
            GeoPoint startPoint = null;
            if (isoCode.equalsIgnoreCase("IN")) {
                mapController.setZoom(8.0);
                startPoint = new GeoPoint(21.152450, 79.080560);
            } else {
                mapController.setZoom(12.0);
                startPoint = new GeoPoint(42.643885, -71.3155549);
            }
            mapController.setCenter(startPoint);
        } else if (mCurrentLatitude != 0 && mCurrentLongitude != 0) {
            IMapController mapController = mOsmMapView.getController();
            mapController.setZoom(mMapZoomLevel);
            GeoPoint mGeoPoint = new GeoPoint(mCurrentLatitude, mCurrentLongitude);
            mapController.setCenter(mGeoPoint);

            // init marker for pick point
            Marker marker = new Marker(mOsmMapView);
            marker.setPosition(mGeoPoint);
            marker.setIcon(getResources().getDrawable(R.drawable.new_marker));
            mOsmMapView.getOverlays().add(marker);
        }

        //Add Compass
        CompassOverlay compassOverlay =
                new CompassOverlay(mContext,
                        new InternalCompassOrientationProvider(mContext),
                        mOsmMapView);
        compassOverlay.enableCompass();
        mOsmMapView.getOverlays().add(compassOverlay);

        //Add Rotation Orientation support
        RotationGestureOverlay rotationOverlay = new RotationGestureOverlay(mContext, mOsmMapView);
        // Rotation gestures need multi-touch, so multi-touch is enabled again right before the
        // overlay is added.
        rotationOverlay.setEnabled(true);
        mOsmMapView.setMultiTouchControls(true);
        mOsmMapView.getOverlays().add(rotationOverlay);
        mOsmMapView.invalidate();
    }

    /**
     * @param tripLeg1 actual trip / trip leg 1 -> need while looping
     * @brief Will add views for Single and Multi modal trip
     */
    private void loadBookTripData(boolean tripLeg1) {
        final LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (tripLeg1) {
            inflater.inflate(R.layout.layout_blank_view, null);
        }

        ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
        if (tripLeg1) {
            View row = inflater.inflate(R.layout.layout_blank_view, null);
            // A blank spacer row precedes the trip rows only for the first leg. Nothing here
            // removes earlier rows, so each call appends to llQuOnData.
            llQuOnData.addView(row);
            Location pointA = new Location("");
            pointA.setLatitude(Double.parseDouble(AppUtils.aDestinationAddress.getLat()));
            pointA.setLongitude(Double.parseDouble(AppUtils.aDestinationAddress.getLng()));
            Location pointB = new Location("");
            pointB.setLatitude(Double.parseDouble(AppUtils.aPickupAddress.getLat()));
            pointB.setLongitude(Double.parseDouble(AppUtils.aPickupAddress.getLng()));
            // Turns straight-line distance into minutes at a flat 40,000 m per 60 minutes. For
            // example, 20,000 m gives 0.5 * 60 = 30 minutes. distanceTo is never negative, so
            // after the sign flip and abs the value ends up as the rounded, non-negative minute
            // count.
            float metersPerMile = pointA.distanceTo(pointB);
            metersPerMile = (metersPerMile / 40000.0f);
            metersPerMile = Math.round(metersPerMile * 60);
            metersPerMile = (metersPerMile * -1);
            if (metersPerMile < 0) {
                metersPerMile = Math.abs(metersPerMile);
            }

            {
                // For the return leg, the destination is shown first with the round-trip time. The
                // pickup row's time is derived from that time and the travel minutes.
                String dropOFFTime = AppUtils.aRoundTripTime;
                int puduration = (int) metersPerMile;

                String puTime = AppUtils.getPuTime(dropOFFTime, puduration);

                HashMap<String, String> hashMap = new HashMap<String, String>();
                hashMap.put("address", AppUtils.aDestinationAddress.getAddressName());
                hashMap.put("time", dropOFFTime);
                hashMap.put("userPhone", "");
                hashMap.put("name", "");
                hashMap.put("userId", "");
                list.add(hashMap);

                HashMap<String, String> hashMap1 = new HashMap<String, String>();
                hashMap1.put("address", AppUtils.aPickupAddress.getAddressName());
                hashMap1.put("time", puTime);
                hashMap1.put("name", "");
                hashMap1.put("userId", "");
                hashMap1.put("userPhone", "");
                list.add(hashMap1);
            }
        } else {
            String puTime = mPublicSearchItem.getPuTime();
            String doTime = mPublicSearchItem.getDoTime();

            HashMap<String, String> hashMap1 = new HashMap<String, String>();
            HashMap<String, String> hashMap2 = new HashMap<String, String>();

            String isPublicTripOrPrivate = AppUtils.isPublicTripOrPrivate;
            // For "pt1trips", addresses come from the client pickup and drop-off objects, and the
            // first row takes the drop-off time. Every other trip type uses pickup then
            // destination with their own times.
            if (isPublicTripOrPrivate != null && isPublicTripOrPrivate.equalsIgnoreCase("pt1trips")) {
                hashMap1.put("address", AppUtils.aClientPickupAddress.getAddress());
                hashMap2.put("address", AppUtils.aClientDropOffAddress.getAddress());
                hashMap1.put("time", doTime);
                hashMap2.put("time", puTime);
            } else {
                hashMap1.put("time", puTime);
                hashMap2.put("time", doTime);
                hashMap1.put("address", AppUtils.aPickupAddress.getAddressName());
                hashMap2.put("address", AppUtils.aDestinationAddress.getAddressName());
            }

            hashMap1.put("userPhone", "");
            hashMap1.put("name", "");
            hashMap1.put("userId", "");
            list.add(hashMap1);

            hashMap2.put("name", "");
            hashMap2.put("userId", "");
            hashMap2.put("userPhone", "");
            list.add(hashMap2);
        }

        tvTravelDate.setText(AppUtils.convertDateToEMMM(AppUtils.aTripTravelDate));
        for (int i = 0; i < list.size(); i++) {
            HashMap<String, String> hashMap = list.get(i);
            String address = hashMap.get("address");
            String time = hashMap.get("time");
            String name = mPreferencesManager.getStringValue(AppUtils.USERNAME, "");
            String userId = hashMap.get("userId");
            String userPhone = mPreferencesManager.getStringValue(AppUtils.USERPHONE, "");

            View row = inflater.inflate(R.layout.layout_booktrip_item, null);
            TextView tvPuTime = (TextView) row.findViewById(R.id.tvPuTime);
            ImageView ivMode = (ImageView) row.findViewById(R.id.ivTransportMode);
            TextView tvPuStreet = (TextView) row.findViewById(R.id.tvPuStreet);
            TextView tvPuCity = (TextView) row.findViewById(R.id.tvPuCity);
            ImageView ivDotted = (ImageView) row.findViewById(R.id.ivDotted);
            ImageButton ibPickup = (ImageButton) row.findViewById(R.id.ibPickup);
            LinearLayout llTripData = (LinearLayout) row.findViewById(R.id.llTripData);

            // The street is the text before the first comma. A null address or one equal to
            // rc_null shows rc_null.
            if (address != null && !address.equalsIgnoreCase(AppUtils.rc_null)) {
                String[] addressArray = address.split(",");
                tvPuStreet.setText(addressArray[0]);
            } else {
                tvPuStreet.setText(AppUtils.rc_null);
            }
            // The city is the second comma-separated part. An address without a comma shows the
            // whole text as street and rc_null as city.
            if (address != null && !address.equalsIgnoreCase(AppUtils.rc_null) && address.contains(",")) {
                String[] addressArray = address.split(",");
                tvPuCity.setText(addressArray[1]);
            } else {
                tvPuCity.setText(AppUtils.rc_null);
            }
            ivMode.setImageResource(R.drawable.multimodal_taxi);
            // The "NA" check keeps this from looping on itself if rc_null were "NA". Segment name
            // and service id that equal rc_null are rewritten to "NA" in the shared AppUtils
            // state.
            if (!"NA".equalsIgnoreCase(AppUtils.rc_null) && AppUtils.mSegmentName.equalsIgnoreCase(AppUtils.rc_null)) {
                AppUtils.mSegmentName = "NA";
            }
            if (!"NA".equalsIgnoreCase(AppUtils.rc_null) && AppUtils.mServiceId.equalsIgnoreCase(AppUtils.rc_null)) {
                AppUtils.mServiceId = "NA";
            }

            ivMode.setVisibility(View.VISIBLE);

            if (i == 0) {
                ibPickup.setVisibility(View.VISIBLE);

                RelativeLayout.LayoutParams marginParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                // Converts 10dp to pixels with rounding. For example, at density 2.0, 10 * 2 + 0.5
                // = 20.5, truncated to 20 px.
                marginParams.setMargins(0, (int) (10 * mContext.getResources().getDisplayMetrics().density + 0.5f), 0, 0);
                ivDotted.setLayoutParams(marginParams);

                // An empty time on the first or last row shows "0:00 AM". Middle rows show the
                // time as given.
                if (time.length() > 0) {
                    tvPuTime.setText(time);
                } else {
                    tvPuTime.setText("0:00 AM");
                }

            } else {
                // The last row is the destination: destination icon, no dotted connector, and a
                // fixed 50dp height (150 px at density 3.0).
                if (i == (list.size() - 1)) {
                    ibPickup.setImageResource(R.drawable.destination_icon);
                    ivDotted.setVisibility(View.GONE);
                    ibPickup.setVisibility(View.VISIBLE);
                    ibPickup.setPadding(0, 0, 0, 0);

                    ViewGroup.LayoutParams layParams = llTripData.getLayoutParams();
                    layParams.height = (int) (50 * mContext.getResources().getDisplayMetrics().density + 0.5f);
                    layParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                    llTripData.setLayoutParams(layParams);

                    if (time.length() > 0) {
                        tvPuTime.setText(time);
                    } else {
                        tvPuTime.setText("0:00 AM");
                    }
                } else {
                    ibPickup.setImageResource(R.drawable.ic_stop_marker_new);
                    ibPickup.setVisibility(View.VISIBLE);
                    ivDotted.setVisibility(View.VISIBLE);
                    tvPuTime.setText(time);
                }
            }
            tvPuTime.setVisibility(View.VISIBLE);
            llQuOnData.addView(row);
        }
    }

    private void loadCommunityTypeAdapter() {
        final ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(mContext,
                android.R.layout.simple_spinner_item, communityNames) {

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View mView;
                // With exactly two entries (placeholder plus one community), the placeholder is
                // drawn as a zero-height, gone view, so only the community appears in the
                // dropdown.
                if (position == 0 && communityNames.size() == 2) {
                    // Hide the placeholder entry when only one community is available
                    TextView tv = new TextView(getContext());
                    mView = tv;
                    tv.setHeight(0);
                    tv.setVisibility(View.GONE);
                } else {
                    // convertView is passed as null so a recycled zero-height placeholder view is
                    // never reused for a real entry.
                    mView = super.getDropDownView(position, null, parent);
                }
                parent.setVerticalScrollBarEnabled(false);
                return mView;
            }
        };
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spCommunityTypes.setAdapter(dataAdapter);
        AdapterView.OnItemSelectedListener communitySelectedListener = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Stores the raw spinner position, which includes the placeholder at 0. Use it to
                // index communityIds.
                mSelectedCommunityPosition = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        };
        // Restores the earlier choice before the listener is attached. -1 means nothing has been
        // chosen yet.
        if (mSelectedCommunityPosition != -1) {
            spCommunityTypes.setSelection(mSelectedCommunityPosition);
        }
        spCommunityTypes.setOnItemSelectedListener(communitySelectedListener);
        spCommunityTypes.setVisibility(View.VISIBLE);
        spCommunityTypes.setAdapter(dataAdapter);

        // When only one community exists, it is preselected so the placeholder never stays
        // selected.
        if (communityNames.size() == 2)
        {
            spCommunityTypes.setSelection(1);
        }
    }

    private String mPromoCode = "";

    private TextWatcher mSearchTw = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void beforeTextChanged(CharSequence s,
                                      int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s,
                                  int start, int before, int count) {
            // A lone leading space is cleared instead of being used as a filter. Any other text
            // filters the contacts in lowercase.
            if (s.toString().equals(" ")) {
                mSearchEditText.setText("");
            } else if (mContactsAdapter != null) {
                mContactsAdapter.getFilter().filter(s.toString().toLowerCase());
            }
        }
    };

    private View.OnTouchListener mListTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Stops the enclosing ScrollView from stealing the gesture so the inner list can
            // scroll. Returning false lets the list still handle the touch.
            v.getParent().requestDisallowInterceptTouchEvent(true);
            return false; // did not consume the event.. passes 'up'
        }
    };

    private View.OnTouchListener mSearchTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // Index 2 of getCompoundDrawables() is the right drawable. The field must have one
                // set, or this line fails. A touch released at or past its left edge clears the
                // search text and consumes the event.
                int leftEdgeOfRightDrawable = mSearchEditText.getRight() - mSearchEditText.getCompoundDrawables()[2].getBounds().width();
                if (event.getRawX() >= leftEdgeOfRightDrawable) {
                    // clicked on right drawable!
                    mSearchEditText.setText("");
                    return true;
                }
            }

            return false;
        }
    };
}
