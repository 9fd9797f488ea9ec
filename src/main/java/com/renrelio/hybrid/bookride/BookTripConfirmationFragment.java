/*
 * Drives the trip confirmation screen. It reads a PublicSearchItem from the arguments, or from
 * AppUtils.aPublicSearchItem when there are none. It draws the stop or leg rows and the fare for
 * the trip kind named by AppUtils.isPublicTripOrPrivate, and the next button turns the screen plus
 * the shared AppUtils trip state into a booking request. Most requests are delimited strings sent
 * through requestData with a short command code; onRequestSuccessful dispatches each reply by that
 * code to a processX method, which shows a dialog that leads to payment or back home. Some
 * bookings go through BookLyftRide_6L or the SendToBookRydeLogTrip task instead, and Uber bookings
 * may first run the Uber SDK login, whose token is sent as "41UT". onCreateView must run first: it
 * binds views, loads preferences and the search item, then calls intiview and sets up the map and
 * the login manager.
 */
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

import java.net.URLEncoder;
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
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import butterknife.ButterKnife;
import butterknife.OnClick;
import com.renrelio.hybrid.BaseActivity;
import com.renrelio.hybrid.Connection_Universal;
import com.renrelio.hybrid.QuonMemberDetailDialog;
import com.renrelio.hybrid.ServerUrl;
import com.renrelio.hybrid.bookride.objects.MultiModalItem;
import com.renrelio.hybrid.bookride.tasks.BookLyftRide_6L;
import com.renrelio.hybrid.futuretrips.objects.TripItem;
import com.renrelio.hybrid.heartbeat.PlaceAddress;
import com.renrelio.hybrid.utils.ImageHelper;
import com.renrelio.hybrid.utils.RenreLioLogger;
import com.uber.sdk.android.core.UberSdk;
import com.uber.sdk.android.core.auth.AuthenticationError;
import com.uber.sdk.android.core.auth.LoginCallback;
import com.uber.sdk.core.auth.AccessToken;
import com.uber.sdk.core.auth.Scope;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import okhttp3.FormBody;
import okhttp3.RequestBody;
import okhttp3.Response;
import org.json.JSONException;

// Fragment that shows the booking confirmation screen.
public class BookTripConfirmationFragment extends BaseFragment {

    /**
     * Outer scroll container. When the caregiver or invite section is opened, the checkbox
     * handlers scroll it to the bottom so the new fields come into view.
     */
    @BindView(R.id.svConfirmation)
    ScrollView svConfirmation;
    /**
     * Headline text. For recurring trips intiview fills it with an HTML summary of provider,
     * mobility aid, addresses, recurring dates and mFormatedFare; otherwise it holds a fixed
     * phrase.
     */
    @BindView(R.id.tvConfirmationText)
    TextView tvConfirmationText;
    /**
     * Shows the "Fare:" label, except for recurring pt1trips bookings, where intiview replaces it
     * with HTML start date, end date and selected weekdays and hides tvFare.
     */
    @BindView(R.id.tvFareLabel)
    TextView tvFareLabel;
    /**
     * Fare shown to the rider: mFormatedFare, the item's estimate fare when the provider is "Uber
     * Ride", or the leg total that loadMultiModalConfirmation computes.
     */
    @BindView(R.id.tvFare)
    TextView tvFare;
    /**
     * Travel date header, set by whichever row loader runs. With arriveBy in loadCreateQuOnData it
     * also carries " at " and mPendingTripIdF.
     */
    @BindView(R.id.tvTravelDate)
    TextView tvTravelDate;
    /**
     * Container for the per-stop or per-leg rows. The loaders append rows to it;
     * loadMultiModalConfirmation is the one that clears it first.
     */
    @BindView(R.id.llQuOnData)
    LinearLayout llQuOnData;
    @BindView(R.id.tvSubtitle)
    TextView tvSubtitle;
    @BindView(R.id.rlFare)
    RelativeLayout rlFare;
    @BindView(R.id.cbInviteFriends)
    CheckBox cbInviteFriends;
    /**
     * Caregiver option. intiview shows it when the isCareGiverAvailable build flag or the
     * IscaregiverEnabled preference allows, onCreateView hides it for pool trips, and
     * clickCbBookAsCareGiver refuses to change it for multi-modal trips.
     */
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
    /**
     * Promo code. onNextClick rejects a trimmed length of 1 or more than 12; an empty code is
     * allowed and is sent as an empty field.
     */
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
    /**
     * Search field above the contacts list. mSearchTw filters the adapter as the user types, and
     * mSearchTouchListener clears the text from its right-hand icon.
     */
    @BindView(R.id.et_inviteeName)
    EditText mSearchEditText;
    @BindView(R.id.invitees_list)
    RecyclerView mRecyclerView;
    @BindView(R.id.rlDriverNotes)
    RelativeLayout rlDriverNotes;
    /**
     * Driver notes. Each payload builder sends AppUtils.rc_null when the trimmed text is empty and
     * the untrimmed text otherwise, except preparePt1TripBookingPayloadSingle, which sends an
     * empty string.
     */
    @BindView(R.id.etDriverNotes)
    EditText etDriverNotes;
    @BindView(R.id.rlHomeCommunity)
    RelativeLayout rlHomeCommunity;
    @BindView(R.id.rlSelectCommunity)
    RelativeLayout rlSelectCommunity;
    /**
     * Community picker fed from communityNames; the chosen index is kept in
     * mSelectedCommunityPosition so a rebuilt adapter can restore it.
     */
    @BindView(R.id.spCommunityTypes)
    Spinner spCommunityTypes;
    @BindView(R.id.ti_promocode)
    TextInputLayout ti_promocode;
    @BindView(R.id.tv_MaskRequired)
    TextView tv_MaskRequired;
    /**
     * Shows the stored profile picture, or the community logo when community selection is enabled;
     * setUserAndCommunityImage picks which and supplies the defaults.
     */
    @BindView(R.id.iv_profilePics)
    ImageView iv_profilePics;

    @BindView(R.id.tvHomeCommunity)
    TextView tvHomeCommunity;
    /**
     * Request code handed to the Uber LoginManager in onCreateView; onActivityResult uses the same
     * value to pass login results back to that manager.
     */
    private static final int CUSTOM_BUTTON_REQUEST_CODE = 1113;
    /**
     * Request code for the contacts permission request; onRequestPermissionsResult loads the
     * invitee list when a result arrives under this code.
     */
    public final int MY_PERMISSIONS_REQUEST_READ_CONTACT = 34;
    /**
     * Request code checked in onActivityResult; a result under it that is neither OK nor CANCELED
     * is read as an error carried in the returned intent.
     */
    public static int REQUEST_CODE = 301;
    /**
     * Shared static dialog; CreateRecipientAsync dismisses it, when it is set, once the invitee
     * list has finished loading.
     */
    public static ProgressDialog mProgressDialog;
    private DataSource mDataSource;
    private LogHelper mLogHelper;
    private LyftRide mLyftRide;
    /**
     * Booked trip id taken from the latest successful 6U, 27C, 6L or 6MR reply; onSelectPaymnets
     * passes it to the payment screen. After a 6MR reply it is a comma-separated list of leg ids.
     */
    private String bookedTripId;
    private String aUserId;
    /**
     * Community or affiliation id. onCreateView derives it from a fixed package-style string;
     * payloads send it when community selection is off, and it seeds the fallback community list.
     */
    private String aAffiliation;
    private MultiModalItemList mMultiModalItemList;
    /**
     * Search result being confirmed, from the "searchItem" argument or AppUtils.aPublicSearchItem.
     * It supplies fare, times, provider, pool data and the raw all-data string for payloads;
     * loadMultiModalConfirmation writes its do-time and fare back.
     */
    private PublicSearchItem mPublicSearchItem = null;
    private PreferencesManager mPreferencesManager;
    /**
     * Display fare built in intiview: two decimals with a "$" prefix when positive,
     * AppUtils.mCallForDetailLabel when zero or less, and the bare number for pt1trips. Several
     * payloads send it as a field, and loadMultiModalConfirmation replaces it with the label when
     * the leg total is zero.
     */
    private String mFormatedFare;
    private WebApiLookup mWebApiLookup;
    /**
     * Field separator used by most request payloads; AppUtils.char12 and AppUtils.char15 separate
     * whole records.
     */
    private String char14 = AppUtils.char14;
    /**
     * Command codes dispatched by onRequestSuccessful. The calls to requestData pass the same
     * codes as string literals, so a changed code must be changed in both places.
     */
    private final String tripbookingcommand = "6U";
    private final String createquoncommand = "26C";
    private final String recurringtripbookingcommand = "27C";
    private final String emailTripCommand = "6PR";
    private final String joinpoolCommand = "26JP";
    private final String supplierCommCommand = "6SC";
    private final String multilegtripbookingcommand = "6MR";
    /**
     * Placeholder written wherever a payload or display field has no value.
     */
    private String rcNull = AppUtils.rc_null;
    String mPendingTripIdA = "";
    String mPendingTripIdB = "";
    String mPendingTripIdC = "";
    /**
     * Drop-off address for the summary text. intiview fills it from the client drop-off for
     * pt1trips, from the destination otherwise, and from the search item for joinpool.
     */
    String dropOffAddress = "";
    String mPendingTripIdE = "";
    String mPendingTripIdF = "";
    String mPendingTripIdG = "";
    // multi modal
    private String bookedTripIdForPayment = "";
    /**
     * Running sum of the payable 6MR leg fares, rounded to two places when it is shown or sent.
     */
    private double bookedTripIdForPaymentFare = 0;
    /**
     * Leg fares as a comma-terminated list, with "0.0" for call-for-details legs, appended to by
     * loadMultiModalConfirmation.
     */
    private String mMultiLegTripsFare = "";
    /**
     * Payable leg fares from 6MR, comma-joined; onSelectPaymnetsForMultiLeg drops the trailing
     * comma and sends the list with the trip item.
     */
    private String mMultiLegTripsFareForPayment = "";
    /**
     * True once intiview has taken the multi-modal branch; the caregiver checkbox then refuses to
     * change state.
     */
    private boolean isMultiModalTrips = false;
    /**
     * Contacts offered as quon invitees, with the user's own number removed; createQuOn reads each
     * entry's selected flag.
     */
    private ArrayList<ContactBean> mInviteesList;
    private QuonContactsAdapter mContactsAdapter;
    /**
     * Last community index chosen in the spinner, -1 until the listener first fires; restored when
     * the adapter is rebuilt.
     */
    private int mSelectedCommunityPosition = -1;
    /**
     * Display names for the spinner. Both builders put the "select" placeholder at index 0, and
     * communityIds holds the matching id at the same index.
     */
    private ArrayList<String> communityNames;
    private ArrayList<String> communityIds;

    /**
     * Fallback list: the placeholder plus aAffiliation as both name and id. With exactly two
     * entries, loadCommunityTypeAdapter hides the placeholder row and preselects the single
     * community.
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
     * Static entry point used by dialog buttons to leave the booking flow; it relies on
     * HomeScreen.sHomeScreen being set.
     */
    static void goToHomeScreen() {
        redirectToHomeScreen();
    }

    /**
     * Empty constructor for the fragment framework; newInstance is the way to attach the
     * arguments.
     */
    public BookTripConfirmationFragment() {
    }

    /**
     * Hosting activity, set in onCreateView; the code casts it to BaseActivity to open other
     * screens and set the title.
     */
    private FragmentActivity mContext;
    MapView mOsmMapView;
    /**
     * Last known position read in initOsmMapView; a 0,0 pair is treated as no fix.
     */
    double mCurrentLatitude = 0;
    double mCurrentLongitude = 0;
    double mMapZoomLevel = 18;

    private final String UberAuthCommand = "41UT";

    /**
     * Uber login manager built in onCreateView with CUSTOM_BUTTON_REQUEST_CODE. showUberAuthDialog
     * starts the login, and onActivityResult feeds the result back to it.
     */
    private LoginManager loginManager;
    private SessionConfiguration configuration;
    private AccessTokenManager accessTokenStorage;
    /**
     * User's phone number from preferences, "..." when missing. It drops the user from the
     * contacts list, detects existing pool membership and fills several payloads.
     */
    String mUserPhone;

    /**
     * Starts the invitee list load once contacts access is granted. If access is already granted
     * the list loads at once; otherwise it shows an explanation or requests READ and WRITE
     * contacts directly, and the load happens in onRequestPermissionsResult.
     */
    private void getReadContactPermission() {
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_CONTACTS)
                != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (shouldShowRequestPermissionRationale(
                    Manifest.permission.READ_CONTACTS)) {
                // The explanation dialog's OK button issues the same permission request.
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
     * Returns "mode^timestamp" for a ride-share leg. Mode is "D" when the trip date is today and
     * travelTime is at most 20 minutes from now, and "S" otherwise; a time already past today also
     * gives "D". The timestamp comes from AppUtils.aTripTravelDate and AppUtils.aTripPuTime, not
     * from travelTime. Example: today, travelTime 10:15 (615 minutes), clock at 10:00 (600): 15 is
     * at most 20, so "D^" plus the timestamp.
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

        String timeStamp = AppUtils.convertDateAndTime24ToUnix(
                AppUtils.aTripTravelDate,
                AppUtils.aTripPuTime);

        return mode + "^" + timeStamp;
    }

    /**
     * @Brief this method will be responsible for init OSM Mapview
     */
    private void initOsmMapView() {
        // Standard tile source with pinch zoom enabled.
        mOsmMapView.setTileSource(TileSourceFactory.MAPNIK);
        mOsmMapView.setMultiTouchControls(true);

        // The ISO code picks the fallback center used when there is no fix.
        String isoCode = mPreferencesManager.getStringValue(AppUtils.USERISOCODE, "");
        mCurrentLatitude = HomeScreen.sHomeScreen.mNewGPS.getCurrLat();
        mCurrentLongitude = HomeScreen.sHomeScreen.mNewGPS.getCurrLng();

        mMapZoomLevel = 17;
        // No fix: the map centers on one of two fixed points, chosen by whether the ISO code is
        // "IN", each with its own zoom, and no marker is added.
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
        rotationOverlay.setEnabled(true);
        mOsmMapView.setMultiTouchControls(true);
        mOsmMapView.getOverlays().add(rotationOverlay);
        // Redraw so the overlays added above appear.
        mOsmMapView.invalidate();
    }

    /**
     * @param tripLeg1 actual trip / trip leg 1 -> need while looping
     * @brief Will add views for Single and Multi modal trip
     */
    private void loadBookTripData(boolean tripLeg1) {
        // Builds a list of address/time entries, then inflates one row view per entry into
        // llQuOnData. The first row gets the pickup marker and time, and the last row gets the
        // destination marker and a taller layout. With tripLeg1 true the rows run from destination
        // back to pickup; otherwise they come from the search item.
        final LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (tripLeg1) {
            inflater.inflate(R.layout.layout_blank_view, null);
        }

        ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
        if (tripLeg1) {
            // A blank spacer row goes in before the return-leg rows.
            View row = inflater.inflate(R.layout.layout_blank_view, null);
            llQuOnData.addView(row);
            Location pointA = new Location("");
            pointA.setLatitude(Double.parseDouble(AppUtils.aDestinationAddress.getLat()));
            pointA.setLongitude(Double.parseDouble(AppUtils.aDestinationAddress.getLng()));
            Location pointB = new Location("");
            pointB.setLatitude(Double.parseDouble(AppUtils.aPickupAddress.getLat()));
            pointB.setLongitude(Double.parseDouble(AppUtils.aPickupAddress.getLng()));
            // Straight-line metres turned into minutes at 40 km/h. Example: 10,000 m gives 0.25 h,
            // which is 15 after rounding, then -15, and the sign check turns it back into 15, so
            // the pickup row gets AppUtils.getPuTime(aRoundTripTime, 15).
            float travelMinutes = pointA.distanceTo(pointB);
            travelMinutes = (travelMinutes / 40000.0f);
            travelMinutes = Math.round(travelMinutes * 60);
            travelMinutes = (travelMinutes * -1);
            if (travelMinutes < 0) {
                travelMinutes = Math.abs(travelMinutes);
            }

            {
                // The destination row uses the round-trip time; the pickup row uses that time
                // offset by the computed minutes.
                String dropOFFTime = AppUtils.aRoundTripTime;
                int puduration = (int) travelMinutes;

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
            // Forward direction: both times come from the search item, pickup row first.
            String puTime = mPublicSearchItem.getPuTime();
            String doTime = mPublicSearchItem.getDoTime();

            HashMap<String, String> hashMap1 = new HashMap<String, String>();
            HashMap<String, String> hashMap2 = new HashMap<String, String>();

            String isPublicTripOrPrivate = AppUtils.isPublicTripOrPrivate;
            // For "pt1trips", addresses come from the client pickup and drop-off objects. Every
            // other trip type uses pickup then destination. Each row takes its own time.
            if (isPublicTripOrPrivate != null && isPublicTripOrPrivate.equalsIgnoreCase("pt1trips")) {
                hashMap1.put("address", AppUtils.aClientPickupAddress.getAddress());
                hashMap2.put("address", AppUtils.aClientDropOffAddress.getAddress());
                hashMap1.put("time", puTime);
                hashMap2.put("time", doTime);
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

        // Date header for both branches.
        tvTravelDate.setText(AppUtils.convertDateToEMMM(AppUtils.aTripTravelDate));
        // Each entry becomes one row; its position in the list decides the marker, the dotted
        // connector and the height.
        for (int i = 0; i < list.size(); i++) {
            HashMap<String, String> hashMap = list.get(i);
            String address = hashMap.get("address");
            String time = hashMap.get("time");
            String userId = hashMap.get("userId");

            View row = inflater.inflate(R.layout.layout_booktrip_item, null);
            TextView tvPuTime = (TextView) row.findViewById(R.id.tvPuTime);
            ImageView ivMode = (ImageView) row.findViewById(R.id.ivTransportMode);
            TextView tvPuStreet = (TextView) row.findViewById(R.id.tvPuStreet);
            TextView tvPuCity = (TextView) row.findViewById(R.id.tvPuCity);
            ImageView ivDotted = (ImageView) row.findViewById(R.id.ivDotted);
            ImageButton ibPickup = (ImageButton) row.findViewById(R.id.ibPickup);
            LinearLayout llTripData = (LinearLayout) row.findViewById(R.id.llTripData);

            // Street is the text before the first comma; a null address, or one equal to
            // AppUtils.rc_null, shows rc_null.
            if (address != null && !address.equalsIgnoreCase(AppUtils.rc_null)) {
                String[] addressArray = address.split(",");
                tvPuStreet.setText(addressArray[0]);
            } else {
                tvPuStreet.setText(AppUtils.rc_null);
            }
            // City is the text between the first and second commas and keeps any leading space.
            // Example: "12 Main St, Springfield, MA" gives street "12 Main St" and city "
            // Springfield".
            if (address != null && !address.equalsIgnoreCase(AppUtils.rc_null) && address.contains(",")) {
                String[] addressArray = address.split(",");
                tvPuCity.setText(addressArray[1]);
            } else {
                tvPuCity.setText(AppUtils.rc_null);
            }
            ivMode.setImageResource(R.drawable.multimodal_taxi);
            // When rc_null is not "NA", a shared segment name or service id that still equals
            // rc_null is set to "NA". These are AppUtils statics, so drawing rows changes shared
            // state; loadMultiModalConfirmation resets them to rc_null.
            if (!"NA".equalsIgnoreCase(AppUtils.rc_null) && AppUtils.mSegmentName.equalsIgnoreCase(AppUtils.rc_null)) {
                AppUtils.mSegmentName = "NA";
            }
            if (!"NA".equalsIgnoreCase(AppUtils.rc_null) && AppUtils.mServiceId.equalsIgnoreCase(AppUtils.rc_null)) {
                AppUtils.mServiceId = "NA";
            }

            ivMode.setVisibility(View.VISIBLE);

            // First row: pickup icon, and the dotted connector starts 10 dp down, converted to
            // pixels with rounding; at a density of 2.0 that is 20 px.
            if (i == 0) {
                ibPickup.setVisibility(View.VISIBLE);

                RelativeLayout.LayoutParams marginParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                marginParams.setMargins(0, (int) (10 * mContext.getResources().getDisplayMetrics().density + 0.5f), 0, 0);
                ivDotted.setLayoutParams(marginParams);

                // An empty time shows "0:00 AM".
                if (time.length() > 0) {
                    tvPuTime.setText(time);
                } else {
                    tvPuTime.setText("0:00 AM");
                }

            } else {
                // Last row: destination icon, no connector below, and the data block fixed at 50
                // dp high.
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
                    // Middle rows, for lists longer than two: stop icon with the connector shown.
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

    /**
     * Binds communityNames to the spinner. When there are exactly two entries, the adapter hides
     * row 0 in the dropdown and entry 1 is preselected, so the placeholder is not offered.
     */
    private void loadCommunityTypeAdapter() {
        final ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(mContext,
                android.R.layout.simple_spinner_item, communityNames) {

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View mView;
                // A zero-height, gone view stands in for the placeholder row.
                if (position == 0 && communityNames.size() == 2) {
                    // Hide the placeholder entry when only one community is available
                    TextView tv = new TextView(getContext());
                    mView = tv;
                    tv.setHeight(0);
                    tv.setVisibility(View.GONE);
                } else {
                    // Passing null instead of convertView keeps a recycled placeholder view from
                    // being reused for a real entry.
                    mView = super.getDropDownView(position, null, parent);
                }
                // Hides the dropdown's scroll bar.
                parent.setVerticalScrollBarEnabled(false);
                return mView;
            }
        };
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spCommunityTypes.setAdapter(dataAdapter);
        AdapterView.OnItemSelectedListener communitySelectedListener = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Stored so that a later rebuild of the adapter can restore the choice.
                mSelectedCommunityPosition = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        };
        // Restores the earlier choice before the listener is attached.
        if (mSelectedCommunityPosition != -1) {
            spCommunityTypes.setSelection(mSelectedCommunityPosition);
        }
        spCommunityTypes.setOnItemSelectedListener(communitySelectedListener);
        spCommunityTypes.setVisibility(View.VISIBLE);
        spCommunityTypes.setAdapter(dataAdapter);

        // A single real community is selected straight away.
        if (communityNames.size() == 2)
        {
            spCommunityTypes.setSelection(1);
        }
    }

    /**
     * Promo code read in onNextClick and appended to the 6U and 6MR payloads.
     */
    private String mPromoCode = "";

    /**
     * Filters the contacts list as the user types.
     */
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
            // A lone space is cleared instead of filtered; clearing fires this callback again with
            // empty text, which then goes to the filter.
            if (s.toString().equals(" ")) {
                mSearchEditText.setText("");
            } else if (mContactsAdapter != null) {
                // The lower-cased query goes to the adapter's filter.
                mContactsAdapter.getFilter().filter(s.toString().toLowerCase());
            }
        }
    };

    /**
     * Keeps the parent scroll view from taking touch events on the contacts list, so the list can
     * scroll inside it.
     */
    private View.OnTouchListener mListTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            v.getParent().requestDisallowInterceptTouchEvent(true);
            return false; // did not consume the event.. passes 'up'
        }
    };

    /**
     * Clears the search text when a touch ends over the right-hand compound drawable. The field
     * needs a right drawable set in the layout, since index 2 of getCompoundDrawables is read on
     * every touch-up.
     */
    private View.OnTouchListener mSearchTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // Left edge of the right icon is the field's right edge minus the icon width; it
                // is compared with the raw screen X of the touch.
                int leftEdgeOfRightDrawable = mSearchEditText.getRight() - mSearchEditText.getCompoundDrawables()[2].getBounds().width();
                if (event.getRawX() >= leftEdgeOfRightDrawable) {
                    // clicked on right drawable!
                    mSearchEditText.setText("");
                    // Returning true keeps the field itself from handling this tap.
                    return true;
                }
            }

            return false;
        }
    };

    /**
     * Loads quon stops for a user created quon trip request
     * Address information for the stops is obtained from AppUtils.aPickupAddress and AppUtils.aDestinationAddress
     * @param arriveBy true if " at " and mPendingTripIdF are appended to the travel date
     * @param showRecipient true if recipient button should be shown adjacent to stop address
     * @param loadFromRoute true if the pickup time is computed from the route distance and AppUtils.aTripPuTime,
     *                      false if pickup and dropoff time are taken from mPublicSearchItem
     */
    private void loadCreateQuOnData(boolean arriveBy, boolean showRecipient, boolean loadFromRoute){

        // Builds two entries, pickup then destination, for a new quon and inflates a pool stop
        // view for each, with the current user shown as the recipient.
        LayoutInflater layoutInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ArrayList<HashMap<String,String>> array_address_list = new ArrayList<>();
        String pick_time;
        String drop_time;
        if(loadFromRoute) {
            //Calculate pickup time back from the arrival time using the avg speed of a taxi
            Location pickupLocation = new Location("");
            pickupLocation.setLatitude(Double.parseDouble(AppUtils.aPickupAddress.getLat()));
            pickupLocation.setLongitude(Double.parseDouble(AppUtils.aPickupAddress.getLng()));
            Location destinationLocation = new Location("");
            destinationLocation.setLatitude(Double.parseDouble(AppUtils.aDestinationAddress.getLat()));
            destinationLocation.setLongitude(Double.parseDouble(AppUtils.aDestinationAddress.getLng()));
            //avg taxi speed is 40km/hr so 1 min = 666.67m
            float distanceInMeters = pickupLocation.distanceTo(destinationLocation);
            // Example: 20,000 m is 0.5 h at 40 km/h, so 30 minutes. getPuTime receives -30, giving
            // a pickup 30 minutes before AppUtils.aTripPuTime, which itself becomes the drop-off
            // time.
            float travelTime =  (Math.round(distanceInMeters/40000f * 60));

            pick_time = AppUtils.getPuTime(AppUtils.aTripPuTime, (int)(travelTime*-1));
            drop_time = AppUtils.aTripPuTime;

        }
        else{
            //Pickup time and dropoff time stored in PublicSearchItem object
            pick_time = mPublicSearchItem.getPuTime();
            drop_time = mPublicSearchItem.getDoTime();
        }
        // Both entries carry empty name, userId and phone; the recipient shown on each row comes
        // from preferences instead.
        HashMap<String,String> map = new HashMap<>();
        map.put("address",AppUtils.aPickupAddress.getAddressName());
        map.put("time",pick_time);
        map.put("userPhone","");
        map.put("name","");
        map.put("userId","");
        array_address_list.add(map);
        HashMap<String,String> map1 = new HashMap<>();
        map1.put("address",AppUtils.aDestinationAddress.getAddressName());
        map1.put("time",drop_time);
        map1.put("name","");
        map1.put("userId","");
        map1.put("userPhone","");
        array_address_list.add(map1);
        String time = AppUtils.convertDateToEMMM(AppUtils.aTripTravelDate);
        if (arriveBy){
            tvTravelDate.setText(time + " at " + mPendingTripIdF);
        }else{
            tvTravelDate.setText(time);
        }
        for (int i = 0; i < array_address_list.size() ; i++) {
            HashMap hashMap = array_address_list.get(i);
            String address = (String) hashMap.get("address");
            String pickupTime = (String) hashMap.get("time");
            // Name and phone are the current user's on every row; the click handler captures them.
            final String name = mPreferencesManager.getStringValue(AppUtils.USERNAME, "");
            String quonLegId = (String) hashMap.get("userId");
            final String userPhoneNumber = mPreferencesManager.getStringValue(AppUtils.USERPHONE, "");

            View view = layoutInflater.inflate(R.layout.layout_quonpickup_item, null);

            TextView tvPuTime = (TextView) view.findViewById(R.id.tvPuTime);
            ImageView ivTransportMode = (ImageView) view.findViewById(R.id.ivTransportMode);
            TextView tvPuStreet = (TextView) view.findViewById(R.id.tvPuStreet);
            TextView tvPuCity = (TextView) view.findViewById(R.id.tvPuCity);
            ImageView mDotted = (ImageView) view.findViewById(R.id.ivDotted);
            ImageButton mQuonStop = (ImageButton) view.findViewById(R.id.ibPickup);
            ImageView mRecipientButton = (ImageView) view.findViewById(R.id.iv_recipient);
            TextView mRacipientName = (TextView) view.findViewById(R.id.tvRacipientName);
            LinearLayout llTripData = (LinearLayout) view.findViewById(R.id.llTripData);
            RelativeLayout ltRecipient = (RelativeLayout) view.findViewById(R.id.ltRecipient);


            // Same street and city split as loadBookTripData: the text before the first comma,
            // then the text between the first and second commas.
            tvPuStreet.setText(address != null && !address.equalsIgnoreCase(AppUtils.rc_null) ? address.split(",")[0] : AppUtils.rc_null);
            tvPuCity.setText(address != null && !address.equalsIgnoreCase(AppUtils.rc_null) && address.contains(",") ? address.split(",")[1] : AppUtils.rc_null);

            mRacipientName.setText("You");
            mRecipientButton.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // The member dialog receives the name and phone joined by AppUtils.char14.
                    new QuonMemberDetailDialog(HomeScreen.sHomeScreen).getDialog(name + AppUtils.char14 + userPhoneNumber);
                }
            });

            ivTransportMode.setImageResource(R.drawable.multimodal_taxi);
            // Same "NA" substitution of the shared segment name and service id as in
            // loadBookTripData.
            if (!"NA".equalsIgnoreCase(AppUtils.rc_null)
                    && AppUtils.mSegmentName.equalsIgnoreCase(AppUtils.rc_null)) {
                AppUtils.mSegmentName = "NA";
            }

            if (!"NA".equalsIgnoreCase(AppUtils.rc_null)
                    && AppUtils.mServiceId.equalsIgnoreCase(AppUtils.rc_null)) {
                AppUtils.mServiceId = "NA";
            }
            ivTransportMode.setVisibility(View.VISIBLE);

            // First stop: pickup marker, connector starting 10 dp down, and an empty time shown as
            // "0:00 AM".
            if (i == 0) { //stop layout for the first stop of quon segment
                mQuonStop.setVisibility(View.VISIBLE);
                //Changing margin of the dotted layout based on devices screen density
                DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
                float dp = 10f;
                int paddingDp = (int)(dp * metrics.density + 0.5f); //passing dp depending on mobile density
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                params.setMargins(0, paddingDp, 0, 0);
                mDotted.setLayoutParams(params);
                if (pickupTime.length() > 0) {
                    tvPuTime.setText(pickupTime);
                } else {
                    tvPuTime.setText("0:00 AM");
                }
                tvPuTime.setVisibility(View.VISIBLE);

                // The recipient block is hidden on first and middle rows when showRecipient is
                // false; on the last row it is hidden in every case.
                if(!showRecipient) {
                    ltRecipient.setVisibility(View.INVISIBLE);
                }
            }

            else if (i == array_address_list.size() - 1) { // stop layout for last stop of quon segment
                mQuonStop.setImageResource(R.drawable.destination_icon);
                mDotted.setVisibility(View.GONE);
                mQuonStop.setVisibility(View.VISIBLE);
                mQuonStop.setPadding(0,0,0,0);
                //Changing height of data layout for last stop of quon segment
                LayoutParams params = llTripData.getLayoutParams();
                DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
                float dp = 50f;
                int paddingDp = (int)(dp * metrics.density + 0.5f); //passing dp depending on mobile density
                params.height = paddingDp;
                params.width = LayoutParams.MATCH_PARENT;
                llTripData.setLayoutParams(params);

                if (pickupTime.length() > 0) {
                    tvPuTime.setText(pickupTime);
                } else {
                    tvPuTime.setText("0:00 AM");
                }
                tvPuTime.setVisibility(View.VISIBLE);
                ltRecipient.setVisibility(View.INVISIBLE);
            }
            else { // stop layout for intermediate stops of quon segment
                mQuonStop.setImageResource(R.drawable.ic_stop_marker_new);
                mQuonStop.setVisibility(View.VISIBLE);
                mDotted.setVisibility(View.VISIBLE);

                tvPuTime.setText(pickupTime);
                tvPuTime.setVisibility(View.VISIBLE);
                if(!showRecipient) {
                    ltRecipient.setVisibility(View.INVISIBLE);
                }
            }

            llQuOnData.addView(view);
        }
    }

    /**
     * loads quon stops for a current quon trip requests using data from mPublicSearchItem
     * Stop addresses are obtained from the stored quon address data within mPublicSearchItem
     */
    private void loadExistingQuOnData(){

        LayoutInflater layoutInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        //get stop address quon data from mPublicSearchItem object
        ArrayList<HashMap<String,String>> array_address_list = mPublicSearchItem.getQuOnAddressData();

        // The date comes from the pool's travel date, not from AppUtils.aTripTravelDate.
        String time = AppUtils.convertDateToEMMM(mPublicSearchItem.getTravelDate());
        tvTravelDate.setText(time);

        // One view per stop. The first stop shows the item's pickup time and the last shows its
        // drop-off time, whatever time the row itself holds.
        for (int i = 0; i < array_address_list.size() ; i++) {
            HashMap hashMap = array_address_list.get(i);
            final String address = (String) hashMap.get("address");
            String pickupTime = (String) hashMap.get("time");
            final String name = (String) hashMap.get("name"); //Owner of current quon segment
            String quonLegId = (String) hashMap.get("userId");
            final String userPhoneNumber = (String) hashMap.get("userPhone"); //phone number of owner of segment
            String mCurrUserPhoneNumber = mPreferencesManager.getStringValue(AppUtils.USERPHONE, ""); //current user phone number

            View view = layoutInflater.inflate(R.layout.layout_quonpickup_item, null);

            TextView tvPuTime = (TextView) view.findViewById(R.id.tvPuTime);
            ImageView ivTransportMode = (ImageView) view.findViewById(R.id.ivTransportMode);
            TextView tvPuStreet = (TextView) view.findViewById(R.id.tvPuStreet);
            TextView tvPuCity = (TextView) view.findViewById(R.id.tvPuCity);
            ImageView mDotted = (ImageView) view.findViewById(R.id.ivDotted);
            ImageButton mQuonStop = (ImageButton) view.findViewById(R.id.ibPickup);
            ImageView mRecipient = (ImageView) view.findViewById(R.id.iv_recipient);
            TextView mRacipientName = (TextView) view.findViewById(R.id.tvRacipientName);
            LinearLayout llTripData = (LinearLayout) view.findViewById(R.id.llTripData);
            RelativeLayout ltRecipient = (RelativeLayout) view.findViewById(R.id.ltRecipient);

            tvPuStreet.setText(address != null && !address.equalsIgnoreCase(AppUtils.rc_null) ? address.split(",")[0] : AppUtils.rc_null);
            tvPuCity.setText(address != null && !address.equalsIgnoreCase(AppUtils.rc_null) && address.contains(",") ? address.split(",")[1] : AppUtils.rc_null);

            //Catch current user as owner of quon segment and display "you" and for other quon segments display their creator
            if(mCurrUserPhoneNumber.equalsIgnoreCase(userPhoneNumber)){
                mRacipientName.setText("You");
            }
            else {
                mRacipientName.setText(name);
            }

            // Opens the owner's details with name and phone joined by AppUtils.char14.
            mRecipient.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new QuonMemberDetailDialog(HomeScreen.sHomeScreen).getDialog(name + AppUtils.char14 + userPhoneNumber);
                }
            });

            ivTransportMode.setImageResource(R.drawable.multimodal_taxi);
            // When rc_null differs from these fixed literals, a shared segment name or service id
            // still equal to rc_null is replaced by them.
            if (!"MA".equalsIgnoreCase(AppUtils.rc_null)
                    && AppUtils.mSegmentName.equalsIgnoreCase(AppUtils.rc_null)) {
                AppUtils.mSegmentName = "MA" ;
            }

            if (!"Lowell".equalsIgnoreCase(AppUtils.rc_null)
                    && AppUtils.mServiceId.equalsIgnoreCase(AppUtils.rc_null)) {
                AppUtils.mServiceId = "Lowell" ;
            }
            ivTransportMode.setVisibility(View.VISIBLE);

            if (i == 0) { //stop ui layout for first stop of quon segment
                mQuonStop.setVisibility(View.VISIBLE);
                //Changing margin of the dotted layout based on devices screen density
                DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
                float dp = 10f;
                int paddingDp = (int)(dp * metrics.density + 0.5f); //passing dp depending on mobile density
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                params.setMargins(0, paddingDp, 0, 0);
                mDotted.setLayoutParams(params);

                // An empty item pickup time shows "0:00 AM".
                tvPuTime.setText(mPublicSearchItem.getPuTime().length() > 0 ? mPublicSearchItem.getPuTime() : "0:00 AM");
                tvPuTime.setVisibility(View.VISIBLE);

            }
            else if (i == array_address_list.size() - 1) { //stop ui layout for last stop of quon segment
                mQuonStop.setImageResource(R.drawable.destination_icon);
                mDotted.setVisibility(View.GONE);
                mQuonStop.setVisibility(View.VISIBLE);
                mQuonStop.setPadding(0,0,0,0);
                //Changing height of data layout for last stop of quon segment
                LayoutParams params = llTripData.getLayoutParams();
                DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
                float dp = 50f;
                int paddingDp = (int)(dp * metrics.density + 0.5f); //passing dp depending on mobile density
                params.height = paddingDp;
                params.width = LayoutParams.MATCH_PARENT;
                llTripData.setLayoutParams(params);

                tvPuTime.setText(mPublicSearchItem.getDoTime());
                tvPuTime.setVisibility(View.VISIBLE);
                ltRecipient.setVisibility(View.INVISIBLE);
            }
            else { //stop ui layout for intermediate stops of quon segment
                mQuonStop.setImageResource(R.drawable.ic_stop_marker_new);
                mQuonStop.setVisibility(View.VISIBLE);
                mDotted.setVisibility(View.VISIBLE);

                // Middle stops use their own time from the stop list.
                tvPuTime.setText(pickupTime);
                tvPuTime.setVisibility(View.VISIBLE);
            }
            llQuOnData.addView(view);
        }
    }

    /**
     * The bundle needs a PublicSearchItem under "searchItem", plus a LyftRide under "lyftride"
     * when the item is a ride-share booking. Without arguments, onCreateView falls back to
     * AppUtils.aPublicSearchItem.
     */
    public static BookTripConfirmationFragment newInstance(Bundle bundle) {
        BookTripConfirmationFragment mBookTripConfirmationFragment = new BookTripConfirmationFragment();
        mBookTripConfirmationFragment.setArguments(bundle);
        return mBookTripConfirmationFragment;
    }

    /**
     * Rebuilds llQuOnData with one view per multi-modal leg and totals the chosen fares. The
     * shared segment name and service id are reset to rc_null first, so the first leg with a
     * pickup county and the first with a drop-off city set them. A value that fails to parse ends
     * the loop through the NumberFormatException catch, leaving the rows added so far and no fare
     * update.
     */
    private void loadMultiModalConfirmation() {
        try {
            mMultiModalItemList = mPublicSearchItem.getTheMultiModalData();
            llQuOnData.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            String transportCap;
            AppUtils.mSegmentName = AppUtils.rc_null;
            AppUtils.mServiceId = AppUtils.rc_null;
            double fare = 0.0;


            for (int i = 0; i < mMultiModalItemList.getMultiModalItem().size(); i++) {

                final MultiModalItem multiModalItem = mMultiModalItemList.getMultiModalItem().get(i);
                View multiModalConfirmationView = inflater.inflate(R.layout.layout_multimodal_item_confirmation, null);

                // Leg drop-off time is the display pickup time plus the leg's travel minutes. It
                // is written to the search item on each pass, so after the loop the item holds the
                // last leg's value.
                String travelTimeInMinute = AppUtils.getTravelTimeInMinute(multiModalItem.getTraveltime());
                String doTime = AppUtils.getDoTime(multiModalItem.getBoxdisptime(), Integer.parseInt(travelTimeInMinute));
                mPublicSearchItem.setDoTime(doTime);

                TextView tvPuTime = multiModalConfirmationView.findViewById(R.id.tvPuTime);
                ImageView ivTransportMode = multiModalConfirmationView.findViewById(R.id.ivTransportMode);
                TextView tvDoTime = multiModalConfirmationView.findViewById(R.id.tvDoTime);
                TextView tvPuAddress = multiModalConfirmationView.findViewById(R.id.tvPuAddress);
                TextView tvAfterTransportModeTime = multiModalConfirmationView.findViewById(R.id.tvAfterTransportModeTime);
                TextView tvSelectedSupplierName = multiModalConfirmationView.findViewById(R.id.tvSelectedSupplierName);
                TextView tvDoAddress = multiModalConfirmationView.findViewById(R.id.tvDoAddress);
                ImageView serviceIcon = multiModalConfirmationView.findViewById(R.id.serviceIcon);
                ImageView btn_remove = multiModalConfirmationView.findViewById(R.id.btn_remove);
                TextView tvTransportModeTime = multiModalConfirmationView.findViewById(R.id.tvTransportModeTime);

                LinearLayout llBeforeSelecttion = multiModalConfirmationView.findViewById(R.id.llBeforeSelecttion);
                LinearLayout llAfterSelecttion = multiModalConfirmationView.findViewById(R.id.llAfterSelecttion);

                btn_remove.setVisibility(View.INVISIBLE);

                tvPuTime.setText(multiModalItem.getBoxdisptime());
                tvDoTime.setText(doTime);
                tvPuAddress.setText(multiModalItem.getPustopname());
                ivTransportMode.setVisibility(View.VISIBLE);

                // check and load cab image
                String serviceImage = multiModalItem.getServiceImage();
                // Base64 service image, when present and not rc_null; an image that does not
                // decode falls back to the gallery icon.
                if (serviceImage != null && serviceImage.compareTo("") != 0 && !serviceImage.equalsIgnoreCase(rcNull)) {
                    Bitmap serviceBmp = AppUtils.decodeBase64(serviceImage);
                    if (serviceBmp != null)
                        serviceIcon.setImageBitmap(serviceBmp);
                    else
                        serviceIcon.setImageResource(android.R.drawable.ic_menu_gallery);
                }
                // Car and taxi legs show the chosen service once one is selected, and its fare is
                // added to the total.
                boolean isCar = multiModalItem.getTransport().equalsIgnoreCase("car");
                if (isCar || multiModalItem.getTransport().equalsIgnoreCase("taxi")) {
                    ivTransportMode.setImageResource(R.drawable.multimodal_taxi);

                    if (multiModalItem.getSelectedServiceNameFare() != null && multiModalItem.getSelectedServiceNameFare().length() > 0) {
                        llBeforeSelecttion.setVisibility(View.GONE);
                        llAfterSelecttion.setVisibility(View.VISIBLE);

                        // A call-for-details fare counts as 0 in the total and as "0.0" in
                        // mMultiLegTripsFare.
                        if (multiModalItem.getSelectedServiceFare().equalsIgnoreCase(AppUtils.mCallForDetailLabel)) {
                            mMultiLegTripsFare += "0.0" + ",";
                            fare += 0.0;
                        } else {
                            fare += Double.parseDouble(multiModalItem.getSelectedServiceFare());
                            mMultiLegTripsFare += multiModalItem.getSelectedServiceFare() + ",";
                        }

                        String appLanguage = mPreferencesManager.getStringValue(AppUtils.APPDEFAULTLANGUAGE, "");

                        String serviceLabel = multiModalItem.getSelectedServiceNameFare();
                        // Provider labels are localised, with the generic word first for Spanish.
                        // Example: "Uber Ride" becomes "Uber " plus the string, or the string plus
                        // " Uber" when the language is "es".
                        if (serviceLabel.length() > 0 && serviceLabel.equalsIgnoreCase("Lyft Ride")) {
                            serviceLabel = "Lyft " + getString(R.string.txt_Lyft_Uber_Ride);
                            if (appLanguage.equalsIgnoreCase("es")) {
                                serviceLabel = getString(R.string.txt_Lyft_Uber_Ride) + " Lyft";
                            }
                        } else if (serviceLabel.length() > 0 && serviceLabel.equalsIgnoreCase("Uber Ride")) {
                            serviceLabel = "Uber " + getString(R.string.txt_Lyft_Uber_Ride);
                            if (appLanguage.equalsIgnoreCase("es")) {
                                serviceLabel = getString(R.string.txt_Lyft_Uber_Ride) + " Uber";
                            }
                        }


                        tvSelectedSupplierName.setText(serviceLabel);

                        if (multiModalItem.getSelectedServiceNameFare() != null && multiModalItem.getSelectedServiceNameFare().length() > 0) {
                            tvAfterTransportModeTime.setText("$" + multiModalItem.getSelectedServiceFare());
                        } else {
                            tvAfterTransportModeTime.setText(" ");
                        }

                    }

                } else if (multiModalItem.getTransport().equalsIgnoreCase("bus")) {
                    // Bus legs show a chosen fare when there is one; without one they can show an
                    // already purchased pass instead.
                    ivTransportMode.setImageResource(R.drawable.multimodal_bus);
                    if (multiModalItem.getSelectedServiceNameFare() != null && multiModalItem.getSelectedServiceNameFare().length() > 0) {
                        llBeforeSelecttion.setVisibility(View.GONE);
                        llAfterSelecttion.setVisibility(View.VISIBLE);

                        if (multiModalItem.getSelectedServiceFare().equalsIgnoreCase(AppUtils.mCallForDetailLabel)) {
                            mMultiLegTripsFare += "0.0" + ",";
                            fare += 0.0;
                        } else {
                            fare += Double.parseDouble(multiModalItem.getSelectedServiceFare());
                            mMultiLegTripsFare += multiModalItem.getSelectedServiceFare() + ",";
                        }


                        tvSelectedSupplierName.setText(getString(R.string.txt_full_day_pass));

                        if (multiModalItem.getSelectedServiceNameFare() != null && multiModalItem.getSelectedServiceNameFare().length() > 0) {
                            tvAfterTransportModeTime.setText("$" + multiModalItem.getSelectedServiceFare());
                        } else {
                            tvAfterTransportModeTime.setText(" ");
                        }
                    } else if (AppUtils.isAlreadyPassPurchased) {
                        llBeforeSelecttion.setVisibility(View.GONE);
                        llAfterSelecttion.setVisibility(View.VISIBLE);

                        tvSelectedSupplierName.setText(AppUtils.purchasedCardName);

                        tvAfterTransportModeTime.setText(getString(R.string.txt_Pass_Purchased));

                        String cardServiceImage = AppUtils.purchasedCardServiceImage;
                        if (cardServiceImage != null && cardServiceImage.compareTo("") != 0 && !cardServiceImage.equalsIgnoreCase(rcNull)) {
                            Bitmap serviceBmp = AppUtils.decodeBase64(cardServiceImage);
                            if (serviceBmp != null)
                                serviceIcon.setImageBitmap(serviceBmp);
                            else
                                serviceIcon.setImageResource(android.R.drawable.ic_menu_gallery);
                        } else serviceIcon.setImageResource(android.R.drawable.ic_menu_gallery);

                    }

                } else if (multiModalItem.getTransport().equalsIgnoreCase("plane")) {
                    // Plane, train and subway legs get an icon only and add nothing to the fare.
                    ivTransportMode.setImageResource(R.drawable.img_multimodal_plane);

                } else if (multiModalItem.getTransport().equalsIgnoreCase("train")) {

                    ivTransportMode.setImageResource(R.drawable.multimodal_train);

                } else if (multiModalItem.getTransport().equalsIgnoreCase("walk")) {
                    // Walk legs with a selected service are handled like car legs for fare and
                    // label, and their icon is switched to the taxi image at the end.
                    ivTransportMode.setImageResource(R.drawable.multimodal_walk);

                    if (multiModalItem.getSelectedServiceNameFare() != null && multiModalItem.getSelectedServiceNameFare().length() > 0) {
                        llBeforeSelecttion.setVisibility(View.GONE);
                        llAfterSelecttion.setVisibility(View.VISIBLE);


                        if (multiModalItem.getSelectedServiceFare().equalsIgnoreCase(AppUtils.mCallForDetailLabel)) {
                            mMultiLegTripsFare += "0.0" + ",";
                            fare += 0.0;
                        } else {
                            mMultiLegTripsFare += multiModalItem.getSelectedServiceFare() + ",";
                            fare += Double.parseDouble(multiModalItem.getSelectedServiceFare());
                        }


                        String appLanguage = mPreferencesManager.getStringValue(AppUtils.APPDEFAULTLANGUAGE, "");

                        String serviceLabel = multiModalItem.getSelectedServiceNameFare();
                        if (serviceLabel.length() > 0 && serviceLabel.equalsIgnoreCase("Lyft Ride")) {
                            serviceLabel = "Lyft " + getString(R.string.txt_Lyft_Uber_Ride);
                            if (appLanguage.equalsIgnoreCase("es")) {
                                serviceLabel = getString(R.string.txt_Lyft_Uber_Ride) + " Lyft";
                            }
                        } else if (serviceLabel.length() > 0 && serviceLabel.equalsIgnoreCase("Uber Ride")) {
                            serviceLabel = "Uber " + getString(R.string.txt_Lyft_Uber_Ride);
                            if (appLanguage.equalsIgnoreCase("es")) {
                                serviceLabel = getString(R.string.txt_Lyft_Uber_Ride) + " Uber";
                            }
                        }

                        tvSelectedSupplierName.setText(serviceLabel);

                        if (multiModalItem.getSelectedServiceNameFare() != null && multiModalItem.getSelectedServiceNameFare().length() > 0) {
                            tvAfterTransportModeTime.setText("$" + multiModalItem.getSelectedServiceFare());
                        } else {
                            tvAfterTransportModeTime.setText(" ");
                        }
                        ivTransportMode.setImageResource(R.drawable.multimodal_taxi);
                    }

                } else if (multiModalItem.getTransport().equalsIgnoreCase("Subway")) {
                    ivTransportMode.setImageResource(R.drawable.multimodal_train);
                } else {
                    // Other transport names show the bus icon when they contain "Circulator" with
                    // either case of the first letter, and the taxi icon otherwise.
                    if (multiModalItem.getTransport().contains("Circulator") || multiModalItem.getTransport().contains("circulator")) {
                        ivTransportMode.setImageResource(R.drawable.multimodal_bus);
                    } else
                        ivTransportMode.setImageResource(R.drawable.multimodal_taxi);
                }

                tvDoAddress.setText(multiModalItem.getDostopname());


                // The first pickup county and the first drop-off city among the legs become the
                // shared segment name and service id.
                String pustopcounty = multiModalItem.getPustopcounty();
                if (pustopcounty != null && pustopcounty.length() > 0 && !pustopcounty.equalsIgnoreCase(AppUtils.rc_null) && AppUtils.mSegmentName.equalsIgnoreCase(rcNull)) {
                    AppUtils.mSegmentName = pustopcounty;
                }

                String dostopcity = multiModalItem.getDostopcity();
                if (dostopcity != null && dostopcity.length() > 0 && !dostopcity.equalsIgnoreCase(AppUtils.rc_null) && AppUtils.mServiceId.equalsIgnoreCase(rcNull)) {
                    AppUtils.mServiceId = dostopcity;
                }
                try {

                    // Known transport names are replaced by localised strings; any other name is
                    // shown as received.
                    transportCap = multiModalItem.getTransport();
                    if (transportCap.length() > 0 && transportCap.equalsIgnoreCase("walk")) {
                        transportCap = getString(R.string.txt_walk);
                    } else if (transportCap.length() > 0 && transportCap.equalsIgnoreCase("bus")) {
                        transportCap = getString(R.string.txt_bus);
                    } else if (transportCap.length() > 0 && transportCap.equalsIgnoreCase("train")) {
                        transportCap = getString(R.string.txt_train);
                    } else if (transportCap.length() > 0 && transportCap.equalsIgnoreCase("plane")) {
                        transportCap = getString(R.string.txt_plane);
                    }

                    // Sixty minutes or more goes through convertMinutesToHoursAndMinutes; shorter
                    // times print the raw minute count.
                    if (Integer.parseInt(travelTimeInMinute) >= 60) {
                        tvTransportModeTime.setText(transportCap + "\n" + AppUtils.convertMinutesToHoursAndMinutes(travelTimeInMinute) + " min");
                    } else {
                        tvTransportModeTime.setText(transportCap + "\n" + travelTimeInMinute + " min");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                llQuOnData.addView(multiModalConfirmationView);

            }

            // The total is formatted to two decimals and stored back as the item's fare. Example:
            // a "12.50" leg and a call-for-details leg give 12.5, stored as "12.50" and shown as
            // "$12.50".
            String updatedFare = String.format(Locale.US, "%.2f", fare);
            mPublicSearchItem.setFare(updatedFare);

            if (fare > 0) {
                updatedFare = "$" + updatedFare;
            } else {

                // For a zero total, mFormatedFare becomes the call-for-details label for later
                // payloads, while tvFare shows the unprefixed total.
                mFormatedFare = AppUtils.mCallForDetailLabel;
            }
            tvFare.setText(updatedFare);

        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the payment screen for one booking: trip id from bookedTripId, fare from the search
     * item, the recurring start and end dates packed as "start,end|rc_null", and multi-leg flag
     * "N".
     */
    private void onSelectPaymnets() {
        TripItem tripItem = new TripItem();
        tripItem.setTripId(bookedTripId);
        tripItem.setTripFare(mPublicSearchItem.getFare());
        tripItem.setTravelDate(AppUtils.aTripTravelDate);
        tripItem.setSoDetails(AppUtils.aRecurringTripStartDate + "," + AppUtils.aRecurringTripEndDate + "|" + AppUtils.rc_null);
        tripItem.setIsMultiLegTrips("N");
        Bundle arguments = new Bundle();
        arguments.putSerializable("tripItem", tripItem);
        ((BaseActivity) mContext).loadFragment(arguments, "payviapaymentsatbook");
    }

    private void onSelectPaymnetsForMultiLeg() {
        // Drops the trailing comma before sending. Example: "12.50,8.00," becomes "12.50,8.00",
        // and a payable sum of 20.5 is sent as "20.50".
        if (mMultiLegTripsFareForPayment.length() > 0) {
            mMultiLegTripsFareForPayment = mMultiLegTripsFareForPayment.substring(0, mMultiLegTripsFareForPayment.length() - 1);

        }
        double roundedFare = AppUtils.round(bookedTripIdForPaymentFare, 2);
        String updatedFare = String.format(Locale.US, "%.2f", roundedFare);
        TripItem tripItem = new TripItem();
        tripItem.setTripId(bookedTripIdForPayment);
        tripItem.setTripFare(updatedFare);
        tripItem.setTravelDate(AppUtils.aTripTravelDate);
        tripItem.setSoDetails(AppUtils.aRecurringTripStartDate + "," + AppUtils.aRecurringTripEndDate + "|" + AppUtils.rc_null);
        tripItem.setIsMultiLegTrips("Y");
        tripItem.setIsMultiLegTripsFare(mMultiLegTripsFareForPayment);

        Bundle arguments = new Bundle();
        arguments.putSerializable("tripItem", tripItem);
        ((BaseActivity) mContext).loadFragment(arguments, "payviapaymentsatbook");
    }

    /**
     * Builds the "26JP" join-pool request, joined by AppUtils.char14: phone, a fixed app id
     * literal, user id, the pool's group id, the pickup address fields and coordinates, then
     * rc_null. process26JP handles the reply.
     */
    private void prepairJoinPoolPayload() {
        String userId = mPreferencesManager.getStringValue(AppUtils.USERID, "");
        String requestMsg = mUserPhone + AppUtils.char14 + "YOUR_APP_ID" + AppUtils.char14
                + userId + AppUtils.char14 + mPublicSearchItem.getQuOnGroupId() + AppUtils.char14
                + AppUtils.aPickupAddress.getAddressName() + AppUtils.char14 + AppUtils.aPickupAddress.getCity()
                + AppUtils.char14 + AppUtils.aPickupAddress.getZipcode() + AppUtils.char14 + AppUtils.aPickupAddress.getState()
                + AppUtils.char14 + AppUtils.aPickupAddress.getCountryCode() + AppUtils.char14 + AppUtils.aPickupAddress.getLat()
                + AppUtils.char14 + AppUtils.aPickupAddress.getLng() + AppUtils.char14
                + AppUtils.rc_null;

        requestData("26JP", requestMsg);
    }

    /**
     * Builds a caret-separated trip record from preferences, the driver notes and the shared
     * pickup and destination, then posts it through SendToBookRydeLogTrip when the network is
     * available. The fields are positional, so their order must stay as it is.
     */
    private void prepareConsumerPayload() {
        // The third dot-separated segment of this fixed string is the key looked up in
        // AppUtils.CpTripTypeObject.
        String packageName = "com.RenreLio.FeonixRide";
        String[] pkgNames = packageName.split("\\.");
        String ridername = pkgNames[2];
        String flag = mPreferencesManager.getStringValue(AppUtils.IsQRTRIPTYPE, "");
        String cpOperator = mPreferencesManager.getStringValue(AppUtils.CpOperator, "");
        String cpUserId = mPreferencesManager.getStringValue(AppUtils.USERID, "");
        String useridType = mPreferencesManager.getStringValue(AppUtils.ClientType, "");
        String typeAheadRequired = mPreferencesManager.getStringValue(AppUtils.IsTypeAheadRequired, "");  //typeAhead
        String cpTripType = mPreferencesManager.getStringValue(AppUtils.RenrelioTripType, "");
        String isFundingRequired = mPreferencesManager.getStringValue(AppUtils.IsFundingSourceRequired, "");

        // When a funding source is required, the selected source replaces the trip type. If none
        // is selected an alert is shown, but the method carries on with the stored trip type.
        if (isFundingRequired.equalsIgnoreCase("Y"))
        {
            if (AppUtils.mSelectedFundingSource.length() > 0)
                cpTripType = AppUtils.mSelectedFundingSource;
            else {
                AppUtils.showAlertDialog(mContext, getString(R.string.txt_dont_have_funding_source_forbooking));
            }
        } else {
            // Otherwise, when the QR trip flag is "Y", the trip type is looked up by that key; a
            // JSON error keeps the stored value.
            if (flag.equalsIgnoreCase("Y")) {
                try {
                    cpTripType = AppUtils.CpTripTypeObject.getString(ridername);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }


        String driverNote;

        if (etDriverNotes.getText().toString().trim().length() <= 0)
            driverNote = AppUtils.rc_null;
        else if (etDriverNotes.getText().toString().trim().length() > 0)
            driverNote = etDriverNotes.getText().toString();

        else
            driverNote = AppUtils.rc_null;


        String cpUserName = mPreferencesManager.getStringValue(AppUtils.USERNAME, "");

        String aFirstName = rcNull, aLastName = rcNull, puName, puCity, puLatLon, dropName, dropCity, dropLatLon;
        String puStreet = "", dropStreet = "";


        try {
            // A name is split only when it contains a space; the first two words become first and
            // last name and any further words are dropped. Example: "Ana Maria Lopez" gives "Ana"
            // and "Maria".
            if (cpUserName.length() > 0) {
                if (cpUserName.contains(" ")) {
                    String nameArray[] = cpUserName.split(" ");
                    aFirstName = nameArray[0];
                    aLastName = nameArray[1];
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        puName = AppUtils.aPickupAddress.getAddressName();
        dropName = AppUtils.aDestinationAddress.getAddressName();


        try {

            // From the text before the first comma, the first word becomes the name and the rest
            // the street. Example: "12 Main St, Springfield" gives name "12" and street "Main St",
            // sent as "12, Main St". Without a comma the whole address is the name and the street
            // stays empty.
            if (AppUtils.aPickupAddress.getAddressName().contains(",")) {
                String itemsArray[] = AppUtils.aPickupAddress.getAddressName().split(",");
                String aPuName = itemsArray[0];

                if (aPuName.length() > 0 && aPuName.contains(" ")) {
                    puName = aPuName.substring(0, aPuName.indexOf(' '));
                    puStreet = aPuName.substring(aPuName.indexOf(' ') + 1);
                } else
                    puName = aPuName;
            }

            if (AppUtils.aDestinationAddress.getAddressName().contains(",")) {

                String itemsArray1[] = AppUtils.aDestinationAddress.getAddressName().split(",");
                String aDropName = itemsArray1[0];


                if (aDropName.length() > 0 && aDropName.contains(" ")) {
                    dropName = aDropName.substring(0, aDropName.indexOf(' '));
                    dropStreet = aDropName.substring(aDropName.indexOf(' ') + 1);
                } else {
                    dropName = aDropName;
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        puCity = AppUtils.aPickupAddress.getCity() + ", " + AppUtils.aPickupAddress.getState() + ", " + AppUtils.aPickupAddress.getZipcode();

        puLatLon = AppUtils.aPickupAddress.getLat() + "," + AppUtils.aPickupAddress.getLng();

        dropCity = AppUtils.aDestinationAddress.getCity() + ", " + AppUtils.aDestinationAddress.getState() + ", " + AppUtils.aDestinationAddress.getZipcode();

        dropLatLon = AppUtils.aDestinationAddress.getLat() + "," + AppUtils.aDestinationAddress.getLng();

        // By default the pickup minutes go in the elapsed-time slot with 0 for drop-off; depart-by
        // trips swap the two.
        int puTimeInMinutes = AppUtils.convertHoursTimeinMinutes(AppUtils.aTripPuTime);
        int elapsdTime = AppUtils.convertHoursTimeinMinutes(AppUtils.aTripPuTime);
        int aDrpOfftime = 0;

        // For "depart by" trips the time goes in the pickup slot instead of the elapsed-time slot
        if (AppUtils.isCpTripDepartBy) {
            aDrpOfftime = puTimeInMinutes;
            elapsdTime = 0;
        }

        String isRoundTp;

        if (AppUtils.isRoundTrip)
            isRoundTp = "Y";
        else {
            // A one-way trip resets the shared AppUtils.aRoundTripTime to "0", so the round-trip
            // time field below is sent as 0 minutes.
            AppUtils.aRoundTripTime = "0";
            isRoundTp = "N";
        }

        // Positional caret-separated record; a field may only be added or removed at its matching
        // position.
        StringBuilder tripPayload = new StringBuilder();

        tripPayload.append("NULL").append("^");//RecNum,  //0
        tripPayload.append(cpTripType).append("^");            //TripType
        tripPayload.append(AppUtils.aTripTravelDate).append("^");//TravelDate
        tripPayload.append(aDrpOfftime).append("^");//PuTime//dp_offtime
        tripPayload.append(rcNull).append("^");                //PkDt
        tripPayload.append(rcNull).append("^");                //PkTm
        tripPayload.append(cpOperator).append("^");
        tripPayload.append(cpUserId).append("^");//UserId
        tripPayload.append("T").append("^");               //prc
        tripPayload.append("").append("^");//Qrd_number
        tripPayload.append(driverNote).append("^");//THD_notes
        tripPayload.append(elapsdTime).append("^");//elapsdTime
        tripPayload.append("0").append("^");//etaToCust
        tripPayload.append(mFormatedFare).append("^");//TripReservationFee
        tripPayload.append("0").append("^");  //mark up%
        tripPayload.append(aFirstName).append("^");//CpFirstName
        tripPayload.append(aLastName).append("^");//CpLastName
        tripPayload.append(AppUtils.mRydeLogClientEscCount).append("^");//EscCount
        tripPayload.append("pu").append("^");
        tripPayload.append("do").append("^");
        tripPayload.append(AppUtils.mSelectedTripPurpose).append("^");//TripPurpose
        tripPayload.append("N").append("^");//PointToPoint
        tripPayload.append("N").append("^");//AreaPickup
        tripPayload.append("N").append("^");//By-request trip
        //This is mobilty aid and special needs
        tripPayload.append(AppUtils.aOtherMobilities).append("^");//MobilityType
        tripPayload.append("A0000").append("^");
        tripPayload.append(cpUserId).append("^");
        tripPayload.append(isRoundTp).append("^");//RoundTrip
        tripPayload.append(AppUtils.convertHoursTimeinMinutes(AppUtils.aRoundTripTime)).append("^");//RoundTripTime
        tripPayload.append("N").append("^");
        tripPayload.append("NULL").append("^");
        tripPayload.append("NULL").append("^");
        tripPayload.append("NULL").append("^");
        tripPayload.append("NULL").append("^");
        tripPayload.append("NULL").append("^");
        tripPayload.append(useridType).append("^");//UserTypeId

        tripPayload.append(puName + ", " + puStreet).append("^");//PuAddress1
        tripPayload.append(puCity).append("^");//PuAddress2
        tripPayload.append(puLatLon).append("^");
        tripPayload.append(dropName + ", " + dropStreet).append("^");
        tripPayload.append(dropCity).append("^");
        tripPayload.append(dropLatLon).append("^");
        tripPayload.append(typeAheadRequired).append("^");
        tripPayload.append(AppUtils.aPickupAddress.getCounty()).append("^");
        tripPayload.append(AppUtils.aDestinationAddress.getCounty());

        // Sent only when HomeScreen.sHomeScreen exists and reports a network; otherwise nothing
        // happens and no message is shown.
        if (HomeScreen.sHomeScreen != null) {
            if (HomeScreen.sHomeScreen.networkChangeReceiver.isNetworkAvailable(mContext))
                AppUtils.executeAsyncTask(new SendToBookRydeLogTrip(), new String[]{tripPayload.toString()});
        }

    }

    /**
     * Books a regular trip. For a trip today it first enforces the minimum lead time from
     * preferences, then sends 27C for recurring trips, creates a quon, joins a pool, or sends 6U.
     */
    private void prepareDailyTripBookingPayload() {


        if (AppUtils.isToday(AppUtils.aTripTravelDate)) {
            Calendar calendar = Calendar.getInstance();

            String currentTime = AppUtils.aTripPuTime;
            // Parses "h:mm AM/PM". Example: "2:30 PM" gives 14:30, "12:05 AM" gives 0:05, and
            // "12:05 PM" stays 12:05. A time in any other format throws at the split indexes.
            String aTimes[] = currentTime.split(" ");

            String aTimedata = aTimes[0];
            String meredian = aTimes[1];

            String aTimedata1[] = aTimedata.split(":");
            String hour = aTimedata1[0];
            String mins = aTimedata1[1];

            int hrs = Integer.parseInt(hour);
            int min = Integer.parseInt(mins);
            if (meredian.equalsIgnoreCase("PM")) {
                if (hrs != 12) {
                    hrs += 12;
                }
            } else if (hrs == 12) {
                hrs = 0;
            }

            // The pickup calendar keeps today's date and the current seconds; only its hour and
            // minute change.
            Calendar pickup_calendar = Calendar.getInstance();
            pickup_calendar.set(Calendar.HOUR_OF_DAY, hrs);
            pickup_calendar.set(Calendar.MINUTE, min);

            long diff = pickup_calendar.getTimeInMillis() - calendar.getTimeInMillis();
            // Integer division of a long, so seconds are dropped and the result is truncated
            // toward zero: whole minutes until pickup. Example: pickup 14:30 with the clock at
            // 14:05:20 gives 1,480,000 ms, so 24. Past pickup times give negative values.
            double minutesUntilPickup = diff / 60000L;

            String showalertTimelimit = "";
            // Minimum lead time in minutes from preferences, copied to the shared AppUtils field,
            // and its wording. 0 leaves the label empty and 120 gives "2 hours". Examples: 45
            // gives "45 minutes", 90 gives "1 hour 30 minutes", 121 gives "2 hours 1 minute", 180
            // gives "3 hours".
            int time = mPreferencesManager.getIntValue(AppUtils.TimeDifferenceForBookingKey, 0);
            AppUtils.mTimeDifferenceForBooking = time;
            int aHours = 120;
            int aMinutes = 60;

            if (time != aHours) {
                if (time != 0) {
                    try {
                        if (time == aMinutes) {
                            showalertTimelimit = "1 hour";
                        } else if (time < aMinutes) {
                            showalertTimelimit = AppUtils.mTimeDifferenceForBooking + " minutes";
                        } else if (time < aHours) {
                            int hours = time / 60;
                            int minutes = time % 60;
                            showalertTimelimit = hours + " hour " + minutes + " minutes";

                        } else {
                            int hours = time / 60;
                            int minutes = time % 60;

                            if (minutes != 0) {
                                if (minutes == 1) {
                                    showalertTimelimit = hours + " hours " + minutes + " minute";
                                } else {
                                    showalertTimelimit = hours + " hours " + minutes + " minutes";
                                }
                            } else {
                                showalertTimelimit = hours + " hours";
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

            } else {
                showalertTimelimit = "2 hours";
            }

            AppUtils.bookingcommunity = mPreferencesManager.getStringValue(AppUtils.PREFERREDCOMMUNITY, "");
            AppUtils.mTimeLimitNotAllowDomains = mPreferencesManager.getStringValue(AppUtils.TimeLimitNotAllowDomainsKey, "");

            // The lead-time rule runs only when the not-allowed domain list is non-empty and does
            // not contain the lower-cased preferred community as a substring. Both branches apply
            // the same checks.
            if (AppUtils.mTimeLimitNotAllowDomains.length() > 0) {

                if (mContext.getResources().getBoolean(R.bool.isShowCommunitySelection)) {
                    if (!AppUtils.mTimeLimitNotAllowDomains.contains(AppUtils.bookingcommunity.toLowerCase())) {
                        // By operator precedence this blocks a too-early booking when the trip
                        // kind is null or is neither "joinpool" nor "createquon". A too-early
                        // "createquon" gets its own message, and "joinpool" passes.
                        if (minutesUntilPickup < AppUtils.mTimeDifferenceForBooking && (AppUtils.isPublicTripOrPrivate == null || !AppUtils.isPublicTripOrPrivate.equalsIgnoreCase("joinpool") && (AppUtils.isPublicTripOrPrivate == null || !AppUtils.isPublicTripOrPrivate.equalsIgnoreCase("createquon")))) {
                            AppUtils.showAlertDialog(mContext, "Trip booking is not allowed " + showalertTimelimit + " prior to the departure time. Please select a different time to book or call the provider.");
                            return;
                        } else if (minutesUntilPickup < AppUtils.mTimeDifferenceForBooking && AppUtils.isPublicTripOrPrivate != null && AppUtils.isPublicTripOrPrivate.equalsIgnoreCase("createquon")) {
                            AppUtils.showAlertDialog(mContext, "Create quon is not allowed " + showalertTimelimit + " prior to the departure time. Please select a different time to create quon.");
                            return;
                        }
                    }
                } else if (!AppUtils.mTimeLimitNotAllowDomains.contains(AppUtils.bookingcommunity.toLowerCase())) {
                    if (minutesUntilPickup < AppUtils.mTimeDifferenceForBooking && (AppUtils.isPublicTripOrPrivate == null || !AppUtils.isPublicTripOrPrivate.equalsIgnoreCase("joinpool") && (AppUtils.isPublicTripOrPrivate == null || !AppUtils.isPublicTripOrPrivate.equalsIgnoreCase("createquon")))) {
                        AppUtils.showAlertDialog(mContext, "Trip booking is not allowed " + showalertTimelimit + " prior to the departure time. Please select a different time to book or call the provider.");
                        return;
                    } else if (minutesUntilPickup < AppUtils.mTimeDifferenceForBooking && AppUtils.isPublicTripOrPrivate != null && AppUtils.isPublicTripOrPrivate.equalsIgnoreCase("createquon")) {
                        AppUtils.showAlertDialog(mContext, "Create quon is not allowed " + showalertTimelimit + " prior to the departure time. Please select a different time to create quon.");
                        return;
                    }
                }
            }
        }

        // Recurring trips send 27C built from the raw all-data fields; processPayLoad27C handles
        // the reply.
        if (AppUtils.isRecurringTrip) {
            String bookingPayload27C = AppUtils.Get27CPayload(mPublicSearchItem.getTheAllData().split(AppUtils.char14), mPublicSearchItem).toString();
            requestData("27C", bookingPayload27C);
        } else {

            if (AppUtils.isPublicTripOrPrivate != null && AppUtils.isPublicTripOrPrivate.equalsIgnoreCase("createquon")) {
                createQuOn();
            } else if (AppUtils.isPublicTripOrPrivate != null && AppUtils.isPublicTripOrPrivate.equalsIgnoreCase("joinpool")) {
                // The rider counts as already in the pool when mUserPhone appears in either
                // the pickup address or the recipient list.
                if ((mPublicSearchItem.getPickUpAddress() != null && mPublicSearchItem.getPickUpAddress().length() > 0 && mPublicSearchItem.getPickUpAddress().contains(mUserPhone))
                        || (mPublicSearchItem.getRecipientList() != null && mPublicSearchItem.getRecipientList().length() > 0 && mPublicSearchItem.getRecipientList().contains(mUserPhone))) {   //If existing quon trip
                    AppUtils.showAlertDialog(mContext, "You are already a member of this existing pool, Please join another pool or create a new QuOn.");
                } else {
                    // Not yet a member: send the 26JP join request.
                    prepairJoinPoolPayload();
                }
            } else {

                // The community is aAffiliation, unless community selection is enabled, in which
                // case it is the preferred community.
                String community = aAffiliation;

                if (mContext.getResources().getBoolean(R.bool.isShowCommunitySelection))
                    community = mPreferencesManager.getStringValue(AppUtils.PREFERREDCOMMUNITY, "");


                String driverNote;
                if (etDriverNotes.getText().toString().trim().length() <= 0)
                    driverNote = AppUtils.rc_null;
                else if (etDriverNotes.getText().toString().trim().length() > 0)
                    driverNote = etDriverNotes.getText().toString();
                else
                    driverNote = AppUtils.rc_null;

                String recipientlist = "";

                //TRIP TYPE
                String typeofTrip = "OneWay";

                // The 6U payload is built in two steps from the raw all-data fields: a base
                // payload, then an updated one carrying the community, the driver note and an
                // empty recipient list.
                String Get6UPayload = AppUtils.Get6UPayload(mPublicSearchItem.getTheAllData().split(AppUtils.char14), typeofTrip).toString();

                String newbookingPayload6U = AppUtils.GetUpdatedData6U(Get6UPayload.split(AppUtils.char14), typeofTrip, mPublicSearchItem.getTheAllData().split(AppUtils.char14), community, driverNote, recipientlist).toString();

                String appLanguage = mPreferencesManager.getStringValue(AppUtils.APPDEFAULTLANGUAGE, "");
                // Language, "N" and the promo code are appended, separated by char14;
                // processPayLoad6U handles the reply.
                StringBuilder lBookRydeLogTripRequest = new StringBuilder();
                lBookRydeLogTripRequest.append(newbookingPayload6U).append(char14);
                lBookRydeLogTripRequest.append(appLanguage).append(char14);
                lBookRydeLogTripRequest.append("N").append(char14);
                lBookRydeLogTripRequest.append(mPromoCode);
                requestData("6U", lBookRydeLogTripRequest.toString());
            }
        }
    }

    /**
     * Builds the ride-share request from mLyftRide, the shared addresses and preferences, and
     * hands it to BookLyftRide_6L when the network is available; nothing is sent otherwise.
     */
    private void prepareLyftPayload() {

        String affiliationId = aAffiliation;


        if (getResources().getBoolean(R.bool.isShowCommunitySelection))
            affiliationId = mPreferencesManager.getStringValue(AppUtils.PREFERREDCOMMUNITY, "");


        String driverNote;
        if (etDriverNotes.getText().toString().trim().length() <= 0)
            driverNote = AppUtils.rc_null;
        else if (etDriverNotes.getText().toString().trim().length() > 0)
            driverNote = etDriverNotes.getText().toString();
        else
            driverNote = AppUtils.rc_null;

        StringBuilder mTokenRequestStringBuilder = new StringBuilder();
        // Mode is the ride type. Uber requests use "rideType^productId" and Uber provider names
        // instead of the defaults.
        String mode = mLyftRide.getRideType();

        String provider = "lyftapis";
        String providername = "Lyft";
        String supportnum = "Lyftsupp";

        if (mPublicSearchItem.getProvider().equalsIgnoreCase("Uber Ride")) {
            provider = "ubersupps";
            providername = "Uber";
            supportnum = "ubersupp";
            mode = mLyftRide.getRideType() + "^" + mLyftRide.getProductId();
        }

        String destinationAddress = AppUtils.aDestinationAddress.getAddressName();


        mTokenRequestStringBuilder.append(mLyftRide.getDistance());
        mTokenRequestStringBuilder.append(char14);
        mTokenRequestStringBuilder.append(mLyftRide.getDuration());
        mTokenRequestStringBuilder.append(char14);
        mTokenRequestStringBuilder.append(mLyftRide.getFare());
        mTokenRequestStringBuilder.append(char14);
        mTokenRequestStringBuilder.append(provider);
        mTokenRequestStringBuilder.append(char14);
        mTokenRequestStringBuilder.append(providername);
        mTokenRequestStringBuilder.append(char14);
        // The phone is sent with a "+1" prefix.
        mTokenRequestStringBuilder.append("+1" + mUserPhone);
        mTokenRequestStringBuilder.append(char14);
        mTokenRequestStringBuilder.append(supportnum);
        mTokenRequestStringBuilder.append(char14);
        mTokenRequestStringBuilder.append(AppUtils.aPickupAddress.getAddressName());
        mTokenRequestStringBuilder.append(char14);
        mTokenRequestStringBuilder.append(AppUtils.aPickupAddress.getCity());
        mTokenRequestStringBuilder.append(char14);
        mTokenRequestStringBuilder.append(AppUtils.aPickupAddress.getState());
        mTokenRequestStringBuilder.append(char14);
        mTokenRequestStringBuilder.append(AppUtils.aPickupAddress.getCounty());
        mTokenRequestStringBuilder.append(char14);
        mTokenRequestStringBuilder.append(AppUtils.aPickupAddress.getZipcode());
        mTokenRequestStringBuilder.append(char14);
        mTokenRequestStringBuilder.append(AppUtils.aPickupAddress.getLat() + "," + AppUtils.aPickupAddress.getLng());
        mTokenRequestStringBuilder.append(char14);
        mTokenRequestStringBuilder.append(destinationAddress);
        mTokenRequestStringBuilder.append(char14);
        mTokenRequestStringBuilder.append(AppUtils.aDestinationAddress.getCity());
        mTokenRequestStringBuilder.append(char14);
        mTokenRequestStringBuilder.append(AppUtils.aDestinationAddress.getState());
        mTokenRequestStringBuilder.append(char14);
        mTokenRequestStringBuilder.append(AppUtils.aDestinationAddress.getCounty());
        mTokenRequestStringBuilder.append(char14);
        mTokenRequestStringBuilder.append(AppUtils.aDestinationAddress.getZipcode());
        mTokenRequestStringBuilder.append(char14);
        mTokenRequestStringBuilder.append(AppUtils.aDestinationAddress.getLat() + "," + AppUtils.aDestinationAddress.getLng());
        mTokenRequestStringBuilder.append(char14);

        String loggedInEmail;

        // Caregiver data, when entered, follows the email after a "|".
        if (AppUtils.mCareGiverRiderJsonString.length() > 0) {
            loggedInEmail = mPreferencesManager.getStringValue(AppUtils.EMAILID, "...") + "|" + AppUtils.mCareGiverRiderJsonString;
        } else {
            loggedInEmail = mPreferencesManager.getStringValue(AppUtils.EMAILID, "...");
        }

        mTokenRequestStringBuilder.append(loggedInEmail);
        mTokenRequestStringBuilder.append(char14);
        mTokenRequestStringBuilder.append(AppUtils.aTripPuTime);
        mTokenRequestStringBuilder.append(char14);
        mTokenRequestStringBuilder.append(AppUtils.aTripTravelDate);
        mTokenRequestStringBuilder.append(char14);
        mTokenRequestStringBuilder.append(mPreferencesManager.getStringValue(AppUtils.USERID, "..."));
        mTokenRequestStringBuilder.append(char14);

        String aCpOperator = ServerUrl.baseUrl;
        String newCpOperator = aCpOperator.substring(0, aCpOperator.length() - 1);
        mTokenRequestStringBuilder.append(newCpOperator);
        mTokenRequestStringBuilder.append(char14);
        mTokenRequestStringBuilder.append(mPreferencesManager.getStringValue(AppUtils.USERID, "..."));
        mTokenRequestStringBuilder.append(char14);
        mTokenRequestStringBuilder.append(affiliationId);
        mTokenRequestStringBuilder.append(char14);
        mTokenRequestStringBuilder.append("1");
        mTokenRequestStringBuilder.append(char14);
        mTokenRequestStringBuilder.append("...");
        mTokenRequestStringBuilder.append(char14);
        mTokenRequestStringBuilder.append("US");
        mTokenRequestStringBuilder.append(char14);
        mTokenRequestStringBuilder.append("US");
        mTokenRequestStringBuilder.append(char14);
        mTokenRequestStringBuilder.append("...");
        mTokenRequestStringBuilder.append(char14);
        mTokenRequestStringBuilder.append("0");
        mTokenRequestStringBuilder.append(char14);
        mTokenRequestStringBuilder.append("0");
        mTokenRequestStringBuilder.append(char14);
        mTokenRequestStringBuilder.append(driverNote);
        mTokenRequestStringBuilder.append(char14);
        mTokenRequestStringBuilder.append("");
        mTokenRequestStringBuilder.append(char14);
        mTokenRequestStringBuilder.append("");
        mTokenRequestStringBuilder.append(char14);
        mTokenRequestStringBuilder.append("D");
        mTokenRequestStringBuilder.append(char14);
        mTokenRequestStringBuilder.append(mode);

        int calTime = AppUtils.convertHoursTimeinMinutes(AppUtils.aTripPuTime);
        int currentTime = Integer.parseInt(AppUtils.getCurrentTimeinMinutes());

        // Same-day rides within 20 minutes are "D", everything else "S"
        if (AppUtils.aTripTravelDate.equalsIgnoreCase(AppUtils.getCurrentDateMMDDYYYY()) && (calTime - currentTime) <= 20) {
            mTokenRequestStringBuilder.append(char14);
            mTokenRequestStringBuilder.append("D");
        } else {
            mTokenRequestStringBuilder.append(char14);
            mTokenRequestStringBuilder.append("S");
        }

        // Epoch time of the trip date and pickup time, followed by the app language.
        final String uinxTime = AppUtils.convertDateAndTime24ToUnix(AppUtils.aTripTravelDate, AppUtils.aTripPuTime);
        mTokenRequestStringBuilder.append(char14);
        mTokenRequestStringBuilder.append(uinxTime);//EPOCH SystemTime

        String appLanguage = mPreferencesManager.getStringValue(AppUtils.APPDEFAULTLANGUAGE, "");
        mTokenRequestStringBuilder.append(char14);
        mTokenRequestStringBuilder.append(appLanguage);

        BookLyftRide_6L mLyftRequestTask = new BookLyftRide_6L(mContext);

        if (HomeScreen.sHomeScreen != null) {
            if (HomeScreen.sHomeScreen.networkChangeReceiver.isNetworkAvailable(mContext))
                mLyftRequestTask.requestData(mTokenRequestStringBuilder.toString(), true);
        }
    }

    /**
     * Posts a trip to the marketplace. It applies the same lead-time gate as
     * prepareDailyTripBookingPayload, with "joinpool" written as an explicit pass, then sends 27C
     * for recurring trips or a 6U record built here.
     */
    private void preparePostToMarketPlacePayload() {
        if (AppUtils.isToday(AppUtils.aTripTravelDate)) {
            Calendar now = Calendar.getInstance();
            String fullTripTime = AppUtils.aTripPuTime;
            String[] parts = fullTripTime.split(" ");
            String tripTime = parts[0];
            String timeOfDay = parts[1];
            int tripHour = Integer.parseInt(tripTime.split(":")[0]);
            int tripMin = Integer.parseInt(tripTime.split(":")[1]);

            // Convert the 12-hour pickup time to a 24-hour value
            if (timeOfDay.equalsIgnoreCase("PM") && tripHour != 12) {
                tripHour += 12;
            } else if (timeOfDay.equalsIgnoreCase("AM") && tripHour == 12) {
                tripHour = 0;
            }

            Calendar tripCal = Calendar.getInstance();
            tripCal.set(Calendar.HOUR_OF_DAY, tripHour);
            tripCal.set(Calendar.MINUTE, tripMin);
            long nowLong = now.getTimeInMillis();
            long tripTimelong = tripCal.getTimeInMillis();
            long diffInMil = tripTimelong - nowLong;
            // Whole minutes until pickup, truncated toward zero; a past time gives a negative
            // value.
            long diffInMin = diffInMil / (60 * 1000);
            String minTimeString = "2 hours";
            int minTimeToBook = mPreferencesManager.getIntValue(AppUtils.TimeDifferenceForBookingKey, 0);

            AppUtils.mTimeDifferenceForBooking = minTimeToBook;
            // Same wording rules as prepareDailyTripBookingPayload: 120 gives "2 hours", 0 an
            // empty label, 90 gives "1 hour 30 minutes".
            if (AppUtils.mTimeDifferenceForBooking == 120) {
                minTimeString = "2 hours";

            } else if (AppUtils.mTimeDifferenceForBooking == 0) {
                minTimeString = "";
            } else {
                try {
                    if (AppUtils.mTimeDifferenceForBooking == 60) { // Exactly one hour
                        minTimeString = "1 hour";
                    } else if (AppUtils.mTimeDifferenceForBooking < 60) { // Less than 60 min
                        minTimeString = AppUtils.mTimeDifferenceForBooking + " minutes";
                    } else if (AppUtils.mTimeDifferenceForBooking < 120) { // Less than 120 min
                        minTimeString = AppUtils.mTimeDifferenceForBooking / 60 + " hour " + AppUtils.mTimeDifferenceForBooking % 60 + " minutes";
                    } else { // More than 120 min
                        int minRemaining = AppUtils.mTimeDifferenceForBooking % 60;
                        if (minRemaining == 0) { // Whole hours
                            minTimeString = AppUtils.mTimeDifferenceForBooking / 60 + " hours";
                        } else if (minRemaining == 1) { // One minute only
                            minTimeString = AppUtils.mTimeDifferenceForBooking / 60 + " hours " + AppUtils.mTimeDifferenceForBooking % 60 + " minute";
                        } else {
                            minTimeString = AppUtils.mTimeDifferenceForBooking / 60 + " hours " + AppUtils.mTimeDifferenceForBooking % 60 + " minutes";
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            AppUtils.bookingcommunity = mPreferencesManager.getStringValue(AppUtils.PREFERREDCOMMUNITY, "");
            AppUtils.mTimeLimitNotAllowDomains = mPreferencesManager.getStringValue(AppUtils.TimeLimitNotAllowDomainsKey, "");
            if (AppUtils.mTimeLimitNotAllowDomains.length() > 0) {
                if (mContext.getResources().getBoolean(R.bool.isShowCommunitySelection)) {
                    if (AppUtils.mTimeLimitNotAllowDomains.contains(AppUtils.bookingcommunity.toLowerCase()) == false) {
                        if (diffInMin < AppUtils.mTimeDifferenceForBooking) {
                            if (AppUtils.isPublicTripOrPrivate != null && AppUtils.isPublicTripOrPrivate.equalsIgnoreCase("joinpool")) {
                                // Joining a pool is not limited by the booking time
                            } else if (AppUtils.isPublicTripOrPrivate != null && AppUtils.isPublicTripOrPrivate.equalsIgnoreCase("createquon")) {
                                AppUtils.showAlertDialog(mContext, "Create quon is not allowed " + minTimeString + " prior to the departure time. Please select a different time to create quon.");
                                return;
                            } else {
                                AppUtils.showAlertDialog(mContext, "Trip booking is not allowed " + minTimeString + " prior to the departure time. Please select a different time to book or call the provider.");
                                return;
                            }
                        }
                    }
                } else {
                    if (AppUtils.mTimeLimitNotAllowDomains.contains(AppUtils.bookingcommunity.toLowerCase()) == false) {
                        if (diffInMin < AppUtils.mTimeDifferenceForBooking) {
                            if (AppUtils.isPublicTripOrPrivate != null && AppUtils.isPublicTripOrPrivate.equalsIgnoreCase("joinpool")) {
                                // Joining a pool is not limited by the booking time
                            } else if (AppUtils.isPublicTripOrPrivate != null && AppUtils.isPublicTripOrPrivate.equalsIgnoreCase("createquon")) {
                                AppUtils.showAlertDialog(mContext, "Create quon is not allowed " + minTimeString + " prior to the departure time. Please select a different time to create quon.");
                                return;
                            } else {
                                AppUtils.showAlertDialog(mContext, "Trip booking is not allowed " + minTimeString + " prior to the departure time. Please select a different time to book or call the provider.");
                                return;
                            }
                        }
                    }
                }


            }


        }

        String param = "";
        String methodName = "";
        if (AppUtils.isRecurringTrip) {
            methodName = "27C";
            String[] tempPublicStringData = mPublicSearchItem.getTheAllData().split(AppUtils.char14);
            param = AppUtils.Get27CPayload(tempPublicStringData, mPublicSearchItem).toString();

        } else {
            methodName = "6U";
            String aCommunity = "";

            if (mContext.getResources().getBoolean(R.bool.isShowCommunitySelection)) {
                aCommunity = mPreferencesManager.getStringValue(AppUtils.PREFERREDCOMMUNITY, "");
            } else {
                aCommunity = aAffiliation;
            }

            // The fare field in this record is "0" in every case.
            String aTripfare = "0";

            String aTravelRemarks = AppUtils.rc_null;
            if (etDriverNotes.getText().toString().trim().length() > 0) {
                aTravelRemarks = etDriverNotes.getText().toString();
            } else {
                aTravelRemarks = AppUtils.rc_null;
            }

            String atripkm = mPublicSearchItem.getDistance();
            String atriptime = mPublicSearchItem.getTime();
            String aPickupName = AppUtils.aPickupAddress.getAddressName();
            String aPickUpCityName = AppUtils.aPickupAddress.getCity();
            String aPickUpStateCode = AppUtils.aPickupAddress.getState();
            String aPickUpCountyCode = AppUtils.aPickupAddress.getCounty();
            String aPickUpZipCode = AppUtils.aPickupAddress.getZipcode();
            String aPickUpGeoLocation = String.valueOf(AppUtils.aPickupAddress.getLat()) + "," + String.valueOf(AppUtils.aPickupAddress.getLng());

            String aDropOffName = AppUtils.aDestinationAddress.getAddressName();
            String aDropOffCityName = AppUtils.aDestinationAddress.getCity();
            String aDropOffStateCode = AppUtils.aDestinationAddress.getState();
            String aDropOffCountyCode = AppUtils.aDestinationAddress.getCounty();
            String aDropOffZipCode = AppUtils.aDestinationAddress.getZipcode();
            String aDropOffGeoLocation = String.valueOf(AppUtils.aDestinationAddress.getLat()) + "," + String.valueOf(AppUtils.aDestinationAddress.getLng());

            // Null address parts are sent as rcNull so every field slot stays filled.
            if (aPickupName == null) {
                aPickupName = rcNull;
            }
            if (aDropOffName == null) {
                aDropOffName = rcNull;
            }

            if (aPickUpCityName == null) {
                aPickUpCityName = rcNull;
            }
            if (aDropOffCityName == null) {
                aDropOffCityName = rcNull;
            }

            if (aPickUpStateCode == null) {
                aPickUpStateCode = rcNull;
            }

            if (aDropOffStateCode == null) {
                aDropOffStateCode = rcNull;
            }

            if (aPickUpCountyCode == null) {
                aPickUpCountyCode = rcNull;
            }

            if (aDropOffCountyCode == null) {
                aDropOffCountyCode = rcNull;
            }

            if (aPickUpZipCode == null) {
                aPickUpZipCode = rcNull;
            }

            if (aDropOffZipCode == null) {
                aDropOffZipCode = rcNull;
            }

            // Rider phone, followed by the caregiver rider data when present
            String mCareGiverRiderJsonString = AppUtils.mCareGiverRiderJsonString;
            // Rider phone from HomeScreen's preferences, which requires HomeScreen.sHomeScreen to
            // be set.
            String aRiderPhone = mCareGiverRiderJsonString.length() > 0
                    ? HomeScreen.sHomeScreen.mPreferencesManager.getStringValue(AppUtils.USERPHONE, "") + "|" + mCareGiverRiderJsonString
                    : HomeScreen.sHomeScreen.mPreferencesManager.getStringValue(AppUtils.USERPHONE, "");

            String aTimeScheduled = AppUtils.aTripPuTime;
            String aTripDate = AppUtils.aTripTravelDate;

            String aCallBack = ServerUrl.baseUrl;
            String aEntityUserID = mPreferencesManager.getStringValue(AppUtils.USERID, "");

            String aAffliateID = aCommunity;

            String aCallerID = "1";
            String aEndUserCallBack = rcNull;
            String aSrcCountryCode = AppUtils.aPickupAddress.getCountryCode();
            String aDstCountryCode = AppUtils.aDestinationAddress.getCountryCode();
            String aCVRSAssignedID = rcNull;
            String aCanUseTTSTT = "T";
            String aVoucherID = AppUtils.aOtherMobilities;
            String aPlace = " ";
            String aPackageID = "0";
            // The driver remarks are sent in this slot as well as in the remarks slot.
            String aEstimatedTripTime = aTravelRemarks;
            String aOriginCounty = "0";
            String aTip1 = " ";
            String aTip2 = " ";

            // Positional char14 record ending in "D"; the order must stay in step with the field
            // list above.
            param = atripkm + char14 + atriptime + char14 + aTripfare +
                    char14 + rcNull + char14 + rcNull + char14 + rcNull +
                    char14 + rcNull + char14 + rcNull + char14 + aPickupName +
                    char14 + aPickUpCityName + char14 + aPickUpStateCode
                    + char14 + aPickUpCountyCode + char14 + aPickUpZipCode + char14 + aPickUpGeoLocation +
                    char14 + aDropOffName + char14 + aDropOffCityName + char14 +
                    aDropOffStateCode + char14 + aDropOffCountyCode + char14 + aDropOffZipCode + char14 +
                    aDropOffGeoLocation + char14 + aRiderPhone +
                    char14 + aTimeScheduled + char14 + aTripDate + char14 + aTravelRemarks +
                    char14 + mPreferencesManager.getStringValue(AppUtils.USERID, "") +
                    char14 + aCallBack + char14 + aEntityUserID + char14 + aAffliateID +
                    char14 + aCallerID + char14 + aEndUserCallBack + char14 + aSrcCountryCode +
                    char14 + aDstCountryCode + char14 + aCVRSAssignedID + char14 + aCanUseTTSTT + char14 + aVoucherID +
                    char14 + aPlace + char14 + aPackageID + char14 + aEstimatedTripTime + char14 + aOriginCounty +
                    char14 + aTip1 + char14 + aTip2 + char14 + "D";
        }

        requestData(methodName, param);
    }

    /**
     * Returns a caret-separated single-trip record for the client pickup and drop-off. With
     * interline true the pickup minutes go in the end-time slot and 0 in the start slot; false
     * does the reverse. It also resets AppUtils.aRoundTripTime to "0" when the trip is not a round
     * trip.
     */
    private String preparePt1TripBookingPayloadSingle(boolean interline) {
        String mTenantId = mPreferencesManager.getStringValue(AppUtils.CP_Site_TenantId, "");


        int aStartTime = AppUtils.convertHoursTimeinMinutes(AppUtils.aTripPuTime);

        int aEndTime = AppUtils.convertHoursTimeinMinutes(AppUtils.aTripPuTime);
        if (interline == true) {
            aStartTime = 0;
        } else {
            aEndTime = 0;
        }

        String mPBID = mPreferencesManager.getStringValue(AppUtils.USERID, "");
        String mOperator = mPreferencesManager.getStringValue(AppUtils.CpOperator, "");
        String mTripSource = mPreferencesManager.getStringValue(AppUtils.ClientType, "");

        String alternatephone = mPublicSearchItem.getAltNumber();

        // A blank alternate phone is sent as "NULL".
        if (alternatephone.length() <= 0) {
            alternatephone = "NULL";
        }

        String mLegNum = "0";

        String mRcveTraderID = mPreferencesManager.getStringValue(AppUtils.USERID, "");

        String mRecTripEndDate = "NULL";
        String mRecTripEveryXDays = "NULL";

        String mIsRecTrip = "N";

        String mRecTripEvents;

        String mNotifyViaSMS = "NULL";

        if (AppUtils.isRecurringTrip) {
            mIsRecTrip = "Y";
            mRecTripEndDate = AppUtils.aRecurringTripEndDate;
            mRecTripEveryXDays = AppUtils.aRecurringTripSelectedDays;
        }

        // Selected days are comma-joined, then each "Y" is replaced by the pickup time in minutes
        // to form the events field. A one-off trip keeps "NULL", which contains no "Y".
        mRecTripEveryXDays = mRecTripEveryXDays.replace(char14, ",");
        String mRecTripUntil = String.valueOf(AppUtils.convertHoursTimeinMinutes(AppUtils.aTripPuTime));

        // Each selected day carries the pickup time in minutes
        if (mRecTripEveryXDays.length() > 0) {
            mRecTripEvents = mRecTripEveryXDays.replace("Y", mRecTripUntil);
        } else {
            mRecTripEvents = "NULL";
        }

        String mTripRemarks = "";

        if (etDriverNotes.getText().toString().trim().length() > 0) {
            if(etDriverNotes.getText().toString().trim().length()>0){
                mTripRemarks = etDriverNotes.getText().toString();
            }

        }

        String mPTName = mPreferencesManager.getStringValue(AppUtils.USERNAME,"");

        String mPTFirstName = rcNull;
        String mPTLastName = rcNull;

        // Name split as in prepareConsumerPayload: the first two words, or rc_null for both parts
        // when there is no space.
        try {
            if (mPTName.length() > 0) {
                if (mPTName.contains(" ")) {
                    mPTFirstName = mPTName.split(" ")[0];
                    mPTLastName = mPTName.split(" ")[1];
                } else {
                    mPTFirstName = rcNull;
                    mPTLastName = rcNull;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        String isPtRoundTrip = "N";
        if (AppUtils.isRoundTrip) {
            isPtRoundTrip = "Y";
        }
        else {
            AppUtils.aRoundTripTime = "0";

        }

        // Use the drop-off authorization when the pickup one is missing or not authorized
        String BulkRouteID = AppUtils.aClientPickupAddress.getAuth_Num();

        if (BulkRouteID == null || BulkRouteID.length() <= 0
                || BulkRouteID.equalsIgnoreCase("A000") || BulkRouteID.equalsIgnoreCase("A0000")) {
            BulkRouteID = AppUtils.aClientDropOffAddress.getAuth_Num();
        }

        String mWheelChairFlag = AppUtils.aIsWheelChair;
        String mCanUseAccessiCare = "N";

        // Any mobility value other than empty or rc_null sets this flag to "Y".
        if (AppUtils.aOtherMobilities != null && AppUtils.aOtherMobilities.length() > 0 && !AppUtils.aOtherMobilities.equalsIgnoreCase(AppUtils.rc_null)) {
            mCanUseAccessiCare = "Y";
        }

        // Positional caret record; its fields must stay in this order.
        String payload = "NULL" + "^" +
                mTenantId + "^" + AppUtils.aTripTravelDate + "^" + aStartTime + "^" + AppUtils.aClientPickupAddress.getAlias_Id()
                + "^" + AppUtils.aClientDropOffAddress.getAlias_Id() + "^" + mOperator + "^" + mPBID
                + "^" + "T" + "^" + "^" + mTripRemarks + "^" + aEndTime + "^" + mLegNum + "^" + mFormatedFare
                + "^" + "0" + "^" + mPTFirstName + "^" + mPTLastName + "^" + AppUtils.mRydeLogClientEscCount + "^" + "pu" + "^" + "do"
                + "^" + "0" + "^" + AppUtils.aIsPCA + "^" + "N" + "^" + mWheelChairFlag + "^" + mCanUseAccessiCare
                + "^" + BulkRouteID + "^" + mRcveTraderID + "^" + isPtRoundTrip + "^" + AppUtils.convertHoursTimeinMinutes(AppUtils.aRoundTripTime) + "^" + mIsRecTrip
                + "^" + mRecTripEndDate + "^" + mRecTripEveryXDays + "^" + alternatephone + "^" + mRecTripEvents + "^" + mNotifyViaSMS
                + "^" + mTripSource + "^" + "A";

        return payload;
    }

    /**
     * Handles the 26C create-quon reply. The part after "~" is the group id on success or the NOK
     * string on failure; success shows the id, and OK returns home.
     */
    private void process26C(String reply) {
        if (reply != null && reply.length() > 0) {
            String[] replies = reply.split("~");
            if (replies.length < 2) {
                AppUtils.showAlertDialog(mContext, getString(R.string.could_not_process_request));
                return;
            }
            reply = replies[1];

            if (reply.length() > 0
                    && reply.equalsIgnoreCase(getString(R.string.nok))) {
                AppUtils.showAlertDialog(mContext, getString(R.string.could_not_process_request));
                return;
            } else if (reply.length() > 0) {
                reply = "Quon has been created successfully. Group ID [" + reply + "]";
                showDialog(mContext, reply);
            } else {
                AppUtils.showAlertDialog(mContext, getString(R.string.could_not_connect_to_server));

            }

        } else {
            AppUtils.showAlertDialog(mContext, getString(R.string.could_not_connect_to_server));
        }
    }

    /**
     * Handles 26JP. After "~" it expects exactly two char14 fields, status then message: OK shows
     * the message and returns home, NOK shows it in an alert, and any other shape gives the
     * generic error.
     */
    private void process26JP(String response) {
        String[] data = response.split("~")[1].split(char14);
        if (data.length == 2) {
            if (data[0] != null && data[0].length() > 0 && data[0].equalsIgnoreCase(getString(R.string.ok))) {
                showDialog(mContext, data[1]);
                return;
            }
            if (data[0] != null && data[0].length() > 0 && data[0].equalsIgnoreCase(getString(R.string.nok))) {
                AppUtils.showAlertDialog(mContext, data[1]);
                return;
            }
        }
        AppUtils.showAlertDialog(mContext, getString(R.string.could_not_process_request));
    }

    /**
     * Handles 41UT. An OK reply stores ISAUTHORISEDTOUBER as "Y", so later bookings skip the login
     * dialog, and continues straight to the ride request.
     */
    private void process41UT(String response) {
        String es[] = response.split("~");
        if (es.length > 1 && es[1] != null && es[1].equalsIgnoreCase(getString(R.string.ok))) {
            mPreferencesManager.setValue(AppUtils.ISAUTHORISEDTOUBER, "Y");
            prepareLyftPayload();
        } else {
            AppUtils.showAlertDialog(mContext, getString(R.string.could_not_process_request));
        }
    }

    /**
     * Handles 6L. After "~" come char14 fields: status first, trip id at index 3 and the pay-now
     * flag at index 5. A reply that is too short ends in the catch with the could-not-book
     * message.
     */
    private void process6L(String response) {
        if (response != null && response.length() > 0) {
            String replies[] = response.split("~");
            if (replies.length < 2) {
                AppUtils.showAlertDialog(mContext, getString(R.string.could_not_process_request));
                return;
            }
            String message = replies[1];
            String[] data = message.split(char14);
            try {
                String status = data[0];
                if (status.equalsIgnoreCase(getString(R.string.ok))) {
                    bookedTripId = data[3];
                    String amountNowOrlater = getString(R.string.txt_trip_booked_andpay) + mPublicSearchItem.getFare() + ".";


                    // A pay-now value of "Y" offers payment or home; any other value shows the
                    // pay-later message.
                    String isAmountPayable = data[5];
                    if (isAmountPayable != null && isAmountPayable.length() > 0 && isAmountPayable.equalsIgnoreCase("Y")) {
                        // payment now or later alert
                        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                        builder.setTitle(R.string.app_name).setMessage(amountNowOrlater).setCancelable(false)
                                .setPositiveButton(R.string.payment, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        onSelectPaymnets();
                                    }
                                })
                                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        goToHomeScreen();
                                    }
                                });
                        AlertDialog alert = builder.create();
                        alert.show();

                    } else {
                        // trip booked, payment later
                        amountNowOrlater = getString(R.string.txt_trip_booked_andpaylater);
                        showDialog(mContext, amountNowOrlater);
                    }

                } else if (status.equalsIgnoreCase(getString(R.string.nok)) && data.length > 1) {
                    message = data[1];
                    // A NOK message may contain web links, which are shown clickable.
                    showDialogWithLink(mContext, message);
                } else {
                    AppUtils.showAlertDialog(mContext, getString(R.string.txt_Could_not_book_ride));
                }

            } catch (Exception e) {
                AppUtils.showAlertDialog(mContext, getString(R.string.txt_Could_not_book_ride));
            }


        } else {
            AppUtils.showAlertDialog(mContext, getString(R.string.could_not_connect_to_server));
        }

    }

    /**
     * Handles the email-trip reply: "OK" confirms and returns home, a NOK reply shows its second
     * char14 field, and anything else shows the invalid-email message.
     */
    private void process6PR(String content) {
        String[] parms = content.split("~");
        String strPt = parms[1];
        if (strPt != null && strPt.length() > 0 && strPt.equalsIgnoreCase("OK")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle(R.string.app_name)
                    .setMessage(
                            "The trip information has been sent to your email address for your account.")
                    .setCancelable(false)
                    .setPositiveButton(R.string.ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int id) {
                                    goToHomeScreen();
                                }
                            }
                    );
            builder.show();
        } else if (strPt != null && strPt.length() > 0 && strPt.contains("NOK")) {
            String[] strPts = strPt.split(char14);
            if (strPts.length > 1) {
                AppUtils.showAlertDialog(mContext, strPts[1]);
            }
        } else {
            AppUtils.showAlertDialog(
                    mContext,
                    "Sorry, there was a problem with your email address being invalid."
            );
        }
    }

    /**
     * Handles 6MR for multi-leg bookings. Legs are separated by AppUtils.char12 and fields by
     * char14: index 3 is the trip id, 4 the pay flag, 5 the fare. Example: legs (T1, Y, 12.50) and
     * (T2, N) give bookedTripId "T1,T2", payable ids "T1" and a sum of 12.50, and because one leg
     * is "N" the message lists both sets.
     */
    private void process6MR(String content) {
        try {
            if (content == null || content.length() <= 0)
                return;

            String param = "";
            String[] arrYourTrips;
            String apt = "", msg = "";
            // Flag of the last trip that accepts payment now
            String payFlag = "";

            String[] tempArr = content.split("~");
            if (tempArr.length > 1) {
                String response = tempArr[1];
                // NOK, no-data or empty replies give the generic error.
                if (response == null
                        || response.length() <= 0
                        || response.equalsIgnoreCase(getString(R.string.nok))
                        || response.equalsIgnoreCase(getString(R.string.no_data_found))) {
                    msg = getString(R.string.could_not_process_request);
                    AppUtils.showAlertDialog(mContext, msg);
                } else {
                    String[] tempArr1 = response.split(AppUtils.char14);
                    if (tempArr1[0]
                            .equalsIgnoreCase(getString(R.string.nok))
                            || tempArr1[0]
                            .equalsIgnoreCase(getString(R.string.fail))) {
                        if (tempArr1.length > 1) {
                            msg = tempArr1[1];

                        } else
                            msg = getString(R.string.could_not_process_request);
                        AppUtils.showAlertDialog(mContext, msg);
                    } else {
                        arrYourTrips = response.split(AppUtils.char12);
                        bookedTripId = "";
                        boolean isAllNFlag = false;
                        for (int i = 0; i < arrYourTrips.length; i++) {
                            String[] arrTripData = arrYourTrips[i].split(AppUtils.char14);
                            param = arrTripData[3];
                            bookedTripId = bookedTripId + param + ",";
                            apt = arrTripData[4];

                            // Payable legs add to the payment id list, the fare sum and the
                            // payable fare list; a leg marked "N" sets isAllNFlag.
                            if (apt != null && apt.equalsIgnoreCase("Y")) {
                                bookedTripIdForPayment = bookedTripIdForPayment + arrTripData[3] + ",";
                                bookedTripIdForPaymentFare = bookedTripIdForPaymentFare + Double.parseDouble(arrTripData[5]);
                                mMultiLegTripsFareForPayment = mMultiLegTripsFareForPayment + arrTripData[5] + ",";
                                payFlag = apt;
                            } else if (apt != null && apt.equalsIgnoreCase("N"))
                                isAllNFlag = true;
                        }


                        double roundedPaymentFare = AppUtils.round(bookedTripIdForPaymentFare, 2);
                        String formattedBookedTripIdForPaymentFare = String.format(Locale.US, "%.2f", roundedPaymentFare);

                        // Drops the trailing comma from the booked ids.
                        bookedTripId = bookedTripId.substring(0,
                                bookedTripId.length() - 1);

                        if (bookedTripIdForPayment.length() > 0)
                            bookedTripIdForPayment = bookedTripIdForPayment.substring(0, bookedTripIdForPayment.length() - 1);


                        // payFlag holds "Y" when at least one leg was payable; otherwise the
                        // pay-later message is shown.
                        if (payFlag.length() > 0 && payFlag.equalsIgnoreCase("Y")) {
                            if (isAllNFlag) {
                                msg = getString(R.string.txt_trip_booked_pay_later_both_1) + " " + bookedTripId + "\n\n" + getString(R.string.txt_trip_booked_pay_later_both_2) + " " + formattedBookedTripIdForPaymentFare + getString(R.string.txt_trip_booked_pay_later_both_3) + " " + bookedTripIdForPayment;
                            } else {
                                msg = getString(R.string.txt_trip_booked_andpay) + mPublicSearchItem.getFare() + ".";
                            }

                            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                            builder.setTitle(R.string.app_name).setMessage(msg)
                                    .setCancelable(false)
                                    .setPositiveButton(R.string.payment,
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    onSelectPaymnetsForMultiLeg();
                                                }
                                            }
                                    )
                                    .setNegativeButton(R.string.cancel,
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    goToHomeScreen();
                                                }
                                            }
                                    );

                            AlertDialog alert = builder.create();
                            alert.show();

                        } else {
                            msg = getString(R.string.txt_trip_booked_andpaylater);

                            showDialog(mContext, msg);

                        }
                    }
                }
            } else {
                msg = getString(R.string.could_not_process_request);
                AppUtils.showAlertDialog(mContext, msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles 6SC community data. It takes the text after "~" up to the first "|", splits records
     * on AppUtils.char15, skips record 0, and reads each other record as id then name by char14.
     * Two or more entries load the spinner; a shortfall or any failure falls back to
     * createDataForCommunityTypeAdapter.
     */
    private void process6SC(String strData) {
        if (strData != null && strData.length() > 0) {
            String[] arData = strData.split("~");
            if (arData.length > 1) {
                String data = arData[1].split("\\|")[0];
                String[] arCommunityData = data.split(AppUtils.char15);
                try {
                    communityNames = new ArrayList<>();
                    communityNames.add(getString(R.string.txt_select));
                    communityIds = new ArrayList<>();
                    communityIds.add(getString(R.string.txt_select));
                    for (int j = 1; j < arCommunityData.length; j++) {
                        // Empty or rc_null records are skipped.
                        if (arCommunityData[j] != null
                                && arCommunityData[j].length() > 0
                                && !arCommunityData[j]
                                .equalsIgnoreCase(AppUtils.rc_null)) {
                            String[] arCommunityItem = arCommunityData[j]
                                    .split(char14);
                            communityIds.add(arCommunityItem[0]);
                            communityNames.add(arCommunityItem[1]);
                        }
                    }

                    if (communityNames.size() >= 2) {
                        loadCommunityTypeAdapter();
                    } else {
                        createDataForCommunityTypeAdapter();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    createDataForCommunityTypeAdapter();
                }
            } else {
                createDataForCommunityTypeAdapter();
            }
        } else {
            createDataForCommunityTypeAdapter();
        }
    }

    /**
     * Handles 6U. The text after "~" is the NOK string, a NOK record with a message, or a success
     * record. On success it offers payment when the item both auto-accepts and takes payment, and
     * shows the pay-later message otherwise.
     */
    private void processPayLoad6U(String content) {
        String[] parms = content.split("~");
        String strResponse = parms[1];
        if (strResponse.equalsIgnoreCase(getString(R.string.nok))) {
            AppUtils.showAlertDialog(mContext, getString(R.string.could_not_process_request));
        } else {
            if (strResponse != null && strResponse.length() > 0) {
                String[] strTripInfo = strResponse.split(AppUtils.char14);
                if (strTripInfo[0]
                        .equalsIgnoreCase(getString(R.string.nok))) {
                    String erroMessage;
                    if (strTripInfo.length > 1) {
                        erroMessage = strTripInfo[1];
                        AppUtils.showAlertDialog(mContext, erroMessage);
                    } else {
                        AppUtils.showAlertDialog(mContext, getString(R.string.could_not_process_request));
                    }
                } else {
                    {
                        // With a single field the reply is the trip id itself. With four or more
                        // fields, the id is taken from field 3 instead.
                        bookedTripId = strTripInfo[0];
                        if (strTripInfo.length > 3) {
                            bookedTripId = strTripInfo[3];
                        }

                        String msg;
                        if (mPublicSearchItem.isAutoAcceptTrip() && mPublicSearchItem.isAcceptPayment()) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                            msg = getString(R.string.txt_trip_booked_andpay) + mPublicSearchItem.getFare() + ".";
                            builder.setTitle(R.string.app_name).setMessage(msg)
                                    .setCancelable(false)
                                    .setPositiveButton(R.string.payment,
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    onSelectPaymnets();
                                                }
                                            }
                                    )
                                    .setNegativeButton(R.string.cancel,
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    goToHomeScreen();
                                                }
                                            }
                                    );

                            AlertDialog alert = builder.create();
                            alert.show();
                        } else {
                            msg = getString(R.string.txt_trip_booked_andpaylater);
                            showDialog(mContext, msg);
                        }

                    }
                }
            }
        }
    }

    /**
     * Alert whose web URLs are clickable. Its OK button only closes it, unlike showDialog, which
     * returns home.
     */
    private static void showDialogWithLink(final Context context, String s) {
        TextView msgTxt = new TextView(context);
        SpannableString text = new SpannableString(s);
        Linkify.addLinks(text, Linkify.WEB_URLS);
        msgTxt.setText(text);
        msgTxt.setMovementMethod(LinkMovementMethod.getInstance());
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.app_name)
                .setCancelable(false)
                .setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                            }
                        }).setMessage(text).create();
        // The movement method is set on the dialog's message view after show, once that view
        // exists.
        dialog.show();
        ((TextView) dialog.findViewById(android.R.id.message))
                .setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Modal message whose OK button returns to the home screen; with a null context nothing is
     * shown.
     */
    public static void showDialog(final Context context, String msg) {
        if (context == null) {
            return;
        }
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(R.string.app_name).setMessage(msg)
                    .setCancelable(false)
                    .setPositiveButton(R.string.ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int id) {
                                    goToHomeScreen();
                                }
                            }
                    );

            AlertDialog alert = builder.create();
            alert.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows or hides the caregiver fields. For multi-modal trips the change is undone and an alert
     * explains that the option is unavailable.
     */
    @OnClick(R.id.cbBookAsCareGiver)
    public void clickCbBookAsCareGiver() {
        if (cbBookAsCareGiver.isChecked()) {
            if (!isMultiModalTrips) {
                llCareGiverDetails.setVisibility(View.VISIBLE);
                // Posted so the scroll runs after the section has become visible and been laid
                // out.
                svConfirmation.post(new Runnable() {
                    public void run() {
                        svConfirmation.fullScroll(ScrollView.FOCUS_DOWN);
                    }
                });
            } else {
                cbBookAsCareGiver.setChecked(false);
                AppUtils.showAlertDialog(mContext, getString(R.string.multiModal_not_available_text));
            }
        } else {
            if (!isMultiModalTrips) {
                llCareGiverDetails.setVisibility(View.GONE);
            } else {
                cbBookAsCareGiver.setChecked(false);
                AppUtils.showAlertDialog(mContext, getString(R.string.multiModal_not_available_text));
            }
        }
    }

    /**
     * Shows or hides the invite section, scrolling to it when it is shown.
     */
    @OnClick(R.id.cbInviteFriends)
    public void clickCbInviteFriends() {
        if (cbInviteFriends.isChecked()) {
            llInviteFriendsDetails.setVisibility(View.VISIBLE);
            svConfirmation.post(new Runnable() {
                public void run() {
                    svConfirmation.fullScroll(ScrollView.FOCUS_DOWN);
                }
            });
        } else {
            llInviteFriendsDetails.setVisibility(View.GONE);
        }
    }

    /**
     * Replaces the invitee list with all stored contacts except the one whose phone number equals
     * mUserPhone. Any exception is swallowed, leaving whatever list was assigned last.
     */
    public void CreatePickRecipientsList() {

        // Runs on CreateRecipientAsync's background thread.
        if (mInviteesList != null && mInviteesList.size() > 0) {
            mInviteesList.clear();
        }
        mInviteesList = new ArrayList<>();
        try {
            // get ArrayList of contacts mInviteesList
            mInviteesList = mDataSource.getAllContacts();

            Iterator<ContactBean> iter = mInviteesList.iterator();

            while (iter.hasNext()) {
                ContactBean ref = iter.next();
                // The user's own number is left out of the invitee list.
                if (ref.getPhoneNo().equalsIgnoreCase(mUserPhone)) {
                    iter.remove();
                }
            }

        } catch (Exception ex) {
        }
    }

    /**
     * Loads the contacts off the main thread; the adapter is attached in
     * CreateRecipientAsync.onPostExecute.
     */
    public void SendRegisterdInviteeList() {
        AppUtils.executeAsyncTask(new CreateRecipientAsync());
    }

    private void provideReadContactExplanation() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(R.string.app_name);
        builder.setMessage(getString(R.string.read_contact_permission_explanation));
        builder.setPositiveButton(getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The result arrives in the permission callback under
                        // MY_PERMISSIONS_REQUEST_READ_CONTACT, for both read and write contact
                        // access.
                        ActivityCompat.requestPermissions(mContext,
                                new String[]{"android.permission.READ_CONTACTS", "android.permission.WRITE_CONTACTS"},
                                MY_PERMISSIONS_REQUEST_READ_CONTACT);
                    }
                }
        );
        builder.show();
    }

    /**
     * Sends the Uber token to the server as 41UT, joined by char14: client id, client secret,
     * access and refresh tokens, expiry, token type, the requested scopes, user id and
     * affiliation. process41UT handles the reply.
     */
    private void sendUberAuthDataToServer(String accessToken, String refreshToken, long expiresIn, String tokenType) {
        String clientId = AppUtils.Uber_Client_Id_Renrelio;
        String clientSecret = AppUtils.Uber_Secret_Id_Renrelio;
        requestData("41UT", clientId + AppUtils.char14 + clientSecret + AppUtils.char14
                + accessToken + AppUtils.char14 + refreshToken + AppUtils.char14
                + String.valueOf(expiresIn) + AppUtils.char14 + tokenType + AppUtils.char14
                + "REQUEST,REQUEST_RECEIPT" + AppUtils.char14 + aUserId + AppUtils.char14 + aAffiliation);
    }

    /**
     * Explains the need for Uber authorisation. OK starts the SDK login when the Uber app is
     * installed and opens its store page otherwise.
     */
    private void showUberAuthDialog() {
        String message = getString(R.string.txt_uber_auth_1) + " " + getString(R.string.app_name) + " " + getString(R.string.txt_uber_auth_2);
        Spanned str = AppUtils.getSpannedText(message);
        new AlertDialog.Builder(mContext).setTitle(R.string.app_name)
                .setMessage(str).setCancelable(false)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int arg1) {
                        if (AppUtils.isAppInstalled(mContext, "com.ubercab"))
                            loginManager.login(mContext);
                        else
                            AppUtils.openGooglePlay(mContext, "com.ubercab");
                    }
                }).show();
    }

    /**
     * Clears the fragment stack with HomeScreen.clearFragmentStack(1) and loads a blank page into
     * the web view.
     */
    private static void redirectToHomeScreen() {
        // Remove fragments from stack and clear web view.
        HomeScreen.sHomeScreen.clearFragmentStack(1);
        HomeScreen.sHomeScreen.loadWebViewWithUrl("about:blank");
    }

    /**
     * Asks whether to book a return trip for a pt1trips booking. Yes opens the "setreturntriptime"
     * screen with the single-trip record; No clears AppUtils.isRoundTrip before building the
     * record, so it carries "N" and a round-trip time of 0, then posts it.
     */
    private void showRoundTripConfirmationPopup() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(R.string.app_name).setMessage(getString(R.string.round_trip_confirmation))
                .setCancelable(false)
                .setPositiveButton("Yes, Book Return Trip",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                String tripToBook = preparePt1TripBookingPayloadSingle(true);
                                Bundle args = new Bundle();
                                args.putSerializable("searchItem", mPublicSearchItem);
                                args.putString("singletripbooking", tripToBook);

                                ((BaseActivity)mContext).loadFragment(args,"setreturntriptime");
                            }
                        }
                )
                .setNegativeButton("No, All Set",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                AppUtils.isRoundTrip = false;

                                // Call API to book Trip.
                                String tripToBook = preparePt1TripBookingPayloadSingle(true);
                                final HomeScreen homeScreen = HomeScreen.sHomeScreen;
                                if (homeScreen != null && homeScreen.networkChangeReceiver.isNetworkAvailable(mContext)) {
                                    AppUtils.executeAsyncTask(new BookTripConfirmationFragment.SendToBookRydeLogTrip(), tripToBook.toString());
                                }
                            }
                        }
                );

        AlertDialog alert = builder.create();
        alert.show();


    }

    /**
     * Without community selection, shows the stored profile image rounded, or a default picture.
     * With it, shows the community image, also copied to AppUtils.COMMUNITYIMAGE, or a default
     * logo.
     */
    private void setUserAndCommunityImage() {
        String encoded = mPreferencesManager.getStringValue(AppUtils.ImageData, "");
        Bitmap image = null;
        if (!getResources().getBoolean(R.bool.isShowCommunitySelection)) {
            if (encoded != null && encoded.compareTo("") != 0) {
                image = AppUtils.decodeBase64(encoded);
                if (image != null) {
                    iv_profilePics.setImageBitmap(ImageHelper.getRoundedBitmap(image));
                    return;
                }
            }
            iv_profilePics.setImageResource(R.drawable.emptyprofilepichdpi);
        } else {
            String encodedImageCommunity = mPreferencesManager.getStringValue(AppUtils.COMMUNITYIMAGEKEY, "");
            AppUtils.COMMUNITYIMAGE = encodedImageCommunity;
            if (encodedImageCommunity != null && encodedImageCommunity.compareTo("") != 0
                    && !encodedImageCommunity.equalsIgnoreCase(AppUtils.rc_null)) {
                Bitmap imageCommunity = AppUtils.decodeBase64(encodedImageCommunity);
                if (imageCommunity != null) {
                    iv_profilePics.setImageBitmap(imageCommunity);
                    return;
                }
            }
            iv_profilePics.setImageResource(R.drawable.img_community_default_logo);
        }
    }

    /**
     * Summary values filled in intiview and used for the confirmation text and supplier label.
     */
    String providerName;

    String mobilityNames;

    String pickupAddress;

    String travelDate;

    String travelTime;

    String mobilityNamesTrimmed;

    /**
     * Creates a quon. With no invitee selected it opens the "invitefriends" screen and stops.
     * Otherwise it builds the 26C payload: a fixed app id, then one char15-separated record per
     * member, the user first with full pickup details and flags Y, Y, Y, and each invitee with
     * empty pickup fields and flags N, N, W.
     */
    public void createQuOn() {

        boolean isInvitesSelected = false;

        if (mInviteesList != null && mInviteesList.size() > 0) {
            for (int i = 0; i < mInviteesList.size(); i++) {
                if (mInviteesList.get(i).isSelected()) {
                    isInvitesSelected = true;
                }
            }
        }

        ArrayList<ContactBean> inviteesToQuOn = new ArrayList<>();
        String userNameFrom = mPreferencesManager.getStringValue(AppUtils.USERNAME, "");
        String userId = mPreferencesManager.getStringValue(AppUtils.USERID, "");
        String userIsoCode = mPreferencesManager.getStringValue(AppUtils.USERISOCODE, "");
        ContactBean userContact = new ContactBean();
        userContact.setName(userNameFrom != null && userNameFrom.length() > 0 ? userNameFrom.replaceAll("'", "") : "Unknown Number");
        userContact.setPhoneNo(mUserPhone);
        userContact.setIsoPhoneNo(userIsoCode);
        userContact.setRegistered(true);
        inviteesToQuOn.add(userContact);
        if (isInvitesSelected) {
            for (int i = 0; i < mInviteesList.size(); i++) {
                if (mInviteesList.get(i).isSelected()) {
                    inviteesToQuOn.add(mInviteesList.get(i));
                }
            }
            if (inviteesToQuOn.size() < 1) {
                AppUtils.showToast(mContext.getString(R.string.quonmusthaveonemember), mContext);
                return;
            }
        }

        if (!isInvitesSelected) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("createquonpayload", "database");
            ((BaseActivity) mContext).loadFragment(bundle, "invitefriends");
            return;
        }

        String requestTypeCode = "26C";
        // The first member (the user) gets "Y" for all three flags, the others "N", "N", "W"
        String includeSelfInQuOn = "Y";
        String allowMembersQuOn = "Y";
        String waitForAllMembers = "Y";

        StringBuilder TripsData = new StringBuilder();
        TripsData.append("com.RenreLio.FeonixRide");
        TripsData.append(AppUtils.char15);

        for (int i = 0; i < inviteesToQuOn.size(); i++) {
            String countryCode = AppUtils.rc_null;
            if (i == 0) {
                TripsData.append(mUserPhone); // phone
                TripsData.append(AppUtils.char14);
                TripsData.append(userId); // user id
                TripsData.append(AppUtils.char14);

                countryCode = mPreferencesManager.getStringValue(AppUtils.USERISOCODE, "");
            } else {
                TripsData.append(inviteesToQuOn.get(i).getPhoneNo()); // phone
                TripsData.append(AppUtils.char14);


                // An invitee's country code is the text before the first "." of its ISO phone
                // value, or rc_null when there is none.
                String phoneNoIso = inviteesToQuOn.get(i).getIsoPhoneNo();
                if (phoneNoIso != null && phoneNoIso.length() > 0 && phoneNoIso.contains(".")) {
                    String[] separated = phoneNoIso.split("\\.");
                    countryCode = separated[0];
                }

                TripsData.append(AppUtils.rc_null);
                TripsData.append(AppUtils.char14);
            }
            TripsData.append(countryCode); // Country code
            TripsData.append(AppUtils.char14);
            TripsData.append(AppUtils.aTripTravelDate); // Travel Date
            TripsData.append(AppUtils.char14);
            TripsData.append(AppUtils.aTripPuTime);// Travel Time
            TripsData.append(AppUtils.char14);

            if (i == 0) {
                TripsData.append(AppUtils.aPickupAddress.getAddressName());// Pick Up Address Name
                TripsData.append(AppUtils.char14);
                TripsData.append(AppUtils.aPickupAddress.getCity());// Pick Up Address City
                TripsData.append(AppUtils.char14);
                TripsData.append(AppUtils.aPickupAddress.getZipcode());//Pick Up Address Zip
                TripsData.append(AppUtils.char14);
                TripsData.append(AppUtils.aPickupAddress.getState());// Pick Up State
                TripsData.append(AppUtils.char14);
                TripsData.append(AppUtils.aPickupAddress.getCountryCode()); //Country Code
                TripsData.append(AppUtils.char14);
                TripsData.append(AppUtils.aPickupAddress.getLat());//LAT
                TripsData.append(AppUtils.char14);
            } else {
                TripsData.append(rcNull); // PUAN
                TripsData.append(AppUtils.char14);
                TripsData.append(rcNull);  // PUCity
                TripsData.append(AppUtils.char14);
                TripsData.append(rcNull);  // PUZip
                TripsData.append(AppUtils.char14);
                TripsData.append(rcNull);  // PUST
                TripsData.append(AppUtils.char14);
                TripsData.append(AppUtils.aPickupAddress.getCountryCode());
                TripsData.append(AppUtils.char14);
                TripsData.append("0");  // PULAT
                TripsData.append(AppUtils.char14);
            }
            // Pickup longitude for the user, "0" for invitees.
            TripsData.append(i == 0 ? AppUtils.aPickupAddress.getLng() : "0");  // PULNG
            TripsData.append(AppUtils.char14);
            TripsData.append(AppUtils.aDestinationAddress.getAddressName());  // DOAN
            TripsData.append(AppUtils.char14);
            TripsData.append(AppUtils.aDestinationAddress.getCity());  // DOCity
            TripsData.append(AppUtils.char14);
            TripsData.append(AppUtils.aDestinationAddress.getZipcode());  // DOZip
            TripsData.append(AppUtils.char14);
            TripsData.append(AppUtils.aDestinationAddress.getState());  // DOST
            TripsData.append(AppUtils.char14);
            TripsData.append(AppUtils.aDestinationAddress.getCountryCode());  // Country Code
            TripsData.append(AppUtils.char14);
            TripsData.append(AppUtils.aDestinationAddress.getLat());  // DOLAT
            TripsData.append(AppUtils.char14);
            TripsData.append(AppUtils.aDestinationAddress.getLng());  // DOLNG
            TripsData.append(AppUtils.char14);
            TripsData.append(includeSelfInQuOn); // ISQ
            TripsData.append(AppUtils.char14);
            TripsData.append(allowMembersQuOn);
            TripsData.append(AppUtils.char14);
            TripsData.append(waitForAllMembers); // TISPP
            TripsData.append(AppUtils.char14);
            TripsData.append(rcNull);  // AGN
            TripsData.append(AppUtils.char14);
            TripsData.append("N");  // ISAPIA
            TripsData.append(AppUtils.char14);
            TripsData.append(AppUtils.mQuOnType);  // QUONT
            TripsData.append(AppUtils.char15);


            // Flags used for every member after the first.
            includeSelfInQuOn = "N";
            allowMembersQuOn = "N";
            waitForAllMembers = "W";
        }
        // Drops the final char15 separator.
        TripsData.setLength(TripsData.length() - 1);

        requestData(requestTypeCode, TripsData.toString());
    }

    /**
     * Fills the confirmation screen from mPublicSearchItem and the AppUtils trip state. It formats
     * the fare, labels the next button, builds the summary text, then picks the row loader by trip
     * kind. The button label set here later decides the path in onNextClick.
     */
    public void intiview(View view) {
        isMultiModalTrips = false;
        // Setting the status bar colour needs API 21.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = mContext.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(mContext, R.color.darkgrey));
        }
        ((BaseActivity) mContext).setPageTitle(getString(R.string.app_name));
        // Example: "12.5" formats to "12.50"; outside pt1trips that becomes "$12.50", and a fare
        // of 0 or less becomes the call-for-details label. pt1trips keeps the bare number.
        double fare = Double.parseDouble(mPublicSearchItem.getFare());
        fare = AppUtils.round(fare, 2);
        tvFareLabel.setText(getString(R.string.fare) + ":");
        if (AppUtils.isPublicTripOrPrivate != null && AppUtils.isPublicTripOrPrivate.equalsIgnoreCase("pt1trips")) {
            mFormatedFare = String.format(Locale.US, "%.2f", fare);
        } else {
            mFormatedFare = String.format(Locale.US, "%.2f", fare);
            if (fare <= 0) {
                mFormatedFare = AppUtils.mCallForDetailLabel;
            } else {
                mFormatedFare = "$" + mFormatedFare;
            }
        }

        // The label order matters: any non-null kind other than "private" gets "Book Trip", so
        // "Book Recurring Trip" needs a null or "private" kind and a bookable item.
        if (AppUtils.isPublicTripOrPrivate != null && AppUtils.isPublicTripOrPrivate.equalsIgnoreCase("createquon")) {
            btnNext.setText("Invite Friends");
        } else if (AppUtils.isPublicTripOrPrivate != null && AppUtils.isPublicTripOrPrivate.equalsIgnoreCase("joinpool")) {
            btnNext.setText("Join Pool");
        } else if (AppUtils.isPublicTripOrPrivate != null && AppUtils.isPublicTripOrPrivate.equalsIgnoreCase("PostToMarketPlace")) {
            btnNext.setText("Post To MarketPlace");
        } else if ((AppUtils.isPublicTripOrPrivate != null && !AppUtils.isPublicTripOrPrivate.equalsIgnoreCase("private"))
                || mPublicSearchItem.getCanBookTrip().equalsIgnoreCase("N")) {
            btnNext.setText(getString(R.string.txt_Book_Trip));
        } else if (AppUtils.isRecurringTrip) {
            btnNext.setText("Book Recurring Trip");
        } else {
            btnNext.setText(getString(R.string.txt_Book_Trip));
        }

        tvSubtitle.setText(R.string.confirmation);
        providerName = mPublicSearchItem.getProvider();
        mobilityNames = AppUtils.mobilityNames;

        // pt1trips uses the client addresses; a recurring pt1trips booking also shows the fare row
        // and the recurring label.
        if (AppUtils.isPublicTripOrPrivate != null && AppUtils.isPublicTripOrPrivate.equalsIgnoreCase("pt1trips")) {
            pickupAddress = AppUtils.aClientPickupAddress.getAddress();
            dropOffAddress = AppUtils.aClientDropOffAddress.getAddress();
            if (AppUtils.isRecurringTrip) {
                rlFare.setVisibility(View.VISIBLE);
                btnNext.setText(getString(R.string.txt_book_Recurring_Trip));
            }
        } else {
            pickupAddress = AppUtils.aPickupAddress.getAddressName();
            if (AppUtils.aDestinationAddress != null) {
                dropOffAddress = AppUtils.aDestinationAddress.getAddressName();
            }
        }
        travelDate = AppUtils.aTripTravelDate;
        travelTime = AppUtils.aTripPuTime;
        mobilityNamesTrimmed = mobilityNames;

        // Drop a trailing comma from the mobility list
        try {
            if (mobilityNames != null && mobilityNames.length() > 0) {
                if (mobilityNames.contains(",")) {
                    if (mobilityNamesTrimmed.substring(mobilityNamesTrimmed.length() - 1).equalsIgnoreCase(",")) {
                        mobilityNamesTrimmed = mobilityNamesTrimmed.substring(0, mobilityNamesTrimmed.length() - 1);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // JoinPool Data Binding
        if (AppUtils.isPublicTripOrPrivate != null && AppUtils.isPublicTripOrPrivate.equalsIgnoreCase("joinpool")) {
            providerName = mPublicSearchItem.getProvider();
            mobilityNames = "";
            pickupAddress = mPublicSearchItem.getPickUpAddress();
            dropOffAddress = mPublicSearchItem.getDropOffAddress();
            travelDate = mPublicSearchItem.getTravelDate();
            travelTime = mPublicSearchItem.getDoTime();
            mobilityNamesTrimmed = mobilityNames;
        }

        // Recurring trips get an HTML summary with provider, optional mobility aid, addresses,
        // dates and fare.
        if (AppUtils.isRecurringTrip) {
            if (mobilityNames != null && mobilityNames.length() > 0 && !mobilityNames.equalsIgnoreCase(AppUtils.rc_null)) {
                tvConfirmationText.setText(Html.fromHtml("You are traveling on <br><p>" + providerName + " with a " + mobilityNamesTrimmed + "</p>" + "From " + pickupAddress + "<br><p>To " + dropOffAddress + "</p>Starting " + AppUtils.aRecurringTripStartDate + "</p> to " + AppUtils.aRecurringTripEndDate + "<br><br> Fare " + mFormatedFare + "<br>"));
            } else {
                tvConfirmationText.setText(Html.fromHtml("You are traveling on <br><p>" + providerName + "</p>" + "From " + pickupAddress + "<br><p>To " + dropOffAddress + "</p>Starting " + AppUtils.aRecurringTripStartDate + "</p> to " + AppUtils.aRecurringTripEndDate + "<br><br>Fare " + mFormatedFare + "<br>"));
            }
        } else {

            if (AppUtils.isPublicTripOrPrivate != null && (AppUtils.isPublicTripOrPrivate.equalsIgnoreCase("joinpool") || AppUtils.isPublicTripOrPrivate.equalsIgnoreCase("createquon"))) {
                tvConfirmationText.setText(Html.fromHtml("You are traveling on"));
            } else {
                tvConfirmationText.setText("You are traveling on");
            }
        }


        tvConfirmationText.setLinkTextColor(getResources().getColor(R.color.semidarkgrey));


        // The caregiver option is visible when the build flag or the IscaregiverEnabled preference
        // allows it.
        if (mContext.getResources().getBoolean(R.bool.isCareGiverAvailable)) {
            cbBookAsCareGiver.setVisibility(View.VISIBLE);
        } else {
            if (mPreferencesManager.getStringValue(AppUtils.IscaregiverEnabled, "").equalsIgnoreCase("Y")) {
                cbBookAsCareGiver.setVisibility(View.VISIBLE);
            } else {
                cbBookAsCareGiver.setVisibility(View.GONE);
            }
        }

        ti_promocode.setVisibility(View.VISIBLE);

        // Same ride-share label localisation as the multi-modal rows.
        if (providerName.length() > 0 && providerName.equalsIgnoreCase("Lyft Ride")) {
            providerName = "Lyft " + getString(R.string.txt_Lyft_Uber_Ride);
            if (mPreferencesManager.getStringValue(AppUtils.APPDEFAULTLANGUAGE, "").equalsIgnoreCase("es")) {
                providerName = getString(R.string.txt_Lyft_Uber_Ride) + " Lyft";
            }
        } else if (providerName.length() > 0 && providerName.equalsIgnoreCase("Uber Ride")) {
            providerName = "Uber " + getString(R.string.txt_Lyft_Uber_Ride);
            if (mPreferencesManager.getStringValue(AppUtils.APPDEFAULTLANGUAGE, "").equalsIgnoreCase("es")) {
                providerName = getString(R.string.txt_Lyft_Uber_Ride) + " Uber";
            }
        }
// CreateOpenPool
        if (AppUtils.isPublicTripOrPrivate != null && AppUtils.isPublicTripOrPrivate.equalsIgnoreCase("createquon")) {
            // Create-quon: draw the user's own stops, wire the contact search and list, and start
            // the contacts permission flow that fills the invitee list.
            rlExistingOpenPool.setVisibility(View.VISIBLE);
            loadCreateQuOnData(false, true, true);
            // the phone's contacts, for the rider to pick the invitees
            mSearchEditText.addTextChangedListener(mSearchTw);
            mSearchEditText.setOnTouchListener(mSearchTouchListener);
            mRecyclerView.setOnTouchListener(mListTouchListener);
            getReadContactPermission();
        }
        // Join pool
        else if (AppUtils.isPublicTripOrPrivate != null && AppUtils.isPublicTripOrPrivate.equalsIgnoreCase("joinpool")) {
            // Join-pool: draw the pool's existing stops.
            rlExistingOpenPool.setVisibility(View.VISIBLE);
            loadExistingQuOnData();
        }
        // Regular booking
        else if ((AppUtils.isPublicTripOrPrivate == null || AppUtils.isPublicTripOrPrivate.equalsIgnoreCase("private") || AppUtils.isPublicTripOrPrivate.equalsIgnoreCase("PostToMarketPlace") || AppUtils.isPublicTripOrPrivate.equalsIgnoreCase("pt1trips"))
                && !mPublicSearchItem.getCanBookTrip().equalsIgnoreCase("N")) {
            rlExistingOpenPool.setVisibility(View.VISIBLE);
            loadBookTripData(false);
            if (mobilityNames != null && mobilityNames.length() > 0 && !mobilityNames.equalsIgnoreCase(AppUtils.rc_null)) {
                tvSupplierName.setText(providerName + "\nwith a " + mobilityNamesTrimmed);
            } else {
                tvSupplierName.setText(providerName);
            }
            if (mPublicSearchItem.getProvider().equalsIgnoreCase("Uber Ride")) {
                tvFare.setText(mPublicSearchItem.getEstimateFare());
            } else {
                tvFare.setText(mFormatedFare);
            }
            tvSupplierName.setVisibility(View.VISIBLE);
            tvFare.setVisibility(View.VISIBLE);
            // Recurring pt1trips bookings hide the fare and date and show start date, end date and
            // weekdays instead.
            if (AppUtils.isPublicTripOrPrivate != null && AppUtils.isPublicTripOrPrivate.equalsIgnoreCase("pt1trips")) {
                if (AppUtils.isRecurringTrip) {
                    tvFare.setVisibility(View.GONE);
                    tvTravelDate.setVisibility(View.GONE);
                    tvFareLabel.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                    String aRecurringTripSelectedDays = AppUtils.getSelectedDaysOfWeek(AppUtils.aRecurringTripSelectedDays);
                    tvFareLabel.setText(Html.fromHtml("<b>Start Date: </b>" + AppUtils.convertDateToDMMM(AppUtils.aRecurringTripStartDate) + "<br><b>End Date: </b>" + AppUtils.convertDateToDMMM(AppUtils.aRecurringTripEndDate) + "<br><font color='#059e6a'>" + aRecurringTripSelectedDays + "</font>"));
                }
            }
        }
        // Multi-modal trip
        else {
            // Everything else, including a non-bookable item or a "public" kind, is shown as
            // multi-modal legs; the flag is set before the legs load.
            rlExistingOpenPool.setVisibility(View.VISIBLE);
            tvTravelDate.setText(AppUtils.convertDateToEMMM(AppUtils.aTripTravelDate));
            if (mobilityNames != null && mobilityNames.length() > 0 && !mobilityNames.equalsIgnoreCase(AppUtils.rc_null))
                tvSupplierName.setText(providerName + "\nwith a " + mobilityNamesTrimmed);
            else
                tvSupplierName.setText(providerName);

            if (mPublicSearchItem.getProvider().equalsIgnoreCase("Uber Ride"))
                tvFare.setText(mPublicSearchItem.getEstimateFare());
            else
                tvFare.setText(mFormatedFare);
            tvSupplierName.setVisibility(View.GONE);
            tvFare.setVisibility(View.VISIBLE);
            cbBookAsCareGiver.setTextColor(mContext.getResources().getColor(R.color.gray));
            isMultiModalTrips = true;
            loadMultiModalConfirmation();
        }
    }

    /**
     * Attaches each span to the first occurrence of its link text. links and clickableSpans must
     * be the same length, and each link must occur in the text, since a missing one gives an index
     * of -1.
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
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(spannableString, TextView.BufferType.SPANNABLE);
    }

    /**
     * Hides the soft keyboard once the fragment's view exists.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        View view1 = getView();
        imm.hideSoftInputFromWindow(view1.getWindowToken(), 0);
    }

    /**
     * Handles both the payment result and the Uber login result.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A payment result that is neither OK nor CANCELED carries its error as a serialisable
        // extra; its message is shown, and OK returns home.
        if (requestCode == REQUEST_CODE && resultCode != Activity.RESULT_OK && resultCode != Activity.RESULT_CANCELED) {
            Exception error = (Exception) data.getSerializableExtra("com.braintreepayments.api.dropin.EXTRA_ERROR");
            showDialog(mContext, error.getMessage());
        }

        // request code the Uber login manager was created with
        if (requestCode == CUSTOM_BUTTON_REQUEST_CODE) {
            // Hands the result to the login manager so it can finish the login; the code must match
            // the request code passed to LoginManager in onCreateView.
            loginManager.onActivityResult(mContext, requestCode, resultCode, data);
        }
    }

    /**
     * Hides the keyboard, then removes this fragment after 200 ms.
     */
    @OnClick(R.id.btnClose)
    public void onCloseBtnClick() {
        AppUtils.hideActivityKeyboard(mContext);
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

    /**
     * Sets up the screen. Order matters: views are bound before anything touches them, preferences
     * and the search item are loaded before intiview, and aAffiliation is set after intiview but
     * before any booking action reads it.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_trip_confirmation, container, false);
        mContext = getActivity();
        ButterKnife.bind(this, view);
        mPreferencesManager = PreferencesManager.getInstance(mContext);
        mDataSource = DataSource.getInstance(mContext);
        mWebApiLookup = WebApiLookup.getInstance();
        // This fragment becomes the web API callback, so replies arrive in onRequestSuccessful and
        // onRequestFailed.
        mWebApiLookup.setWebApiCallback(BookTripConfirmationFragment.this);
        mLogHelper = LogHelper.getInstance(mContext);

        setRequireActionBar(false);

        if (getArguments() != null) {
            mPublicSearchItem = (PublicSearchItem) this.getArguments().getSerializable("searchItem");
            // A ride-share item also needs the "lyftride" argument, which prepareLyftPayload
            // reads.
            if (mPublicSearchItem.isLyftRide()) {
                mLyftRide = (LyftRide) this.getArguments().getSerializable("lyftride");
            }
        } else {
            mPublicSearchItem = AppUtils.aPublicSearchItem;
        }
        // Read before intiview so that the contacts load can filter out the user's own number.
        mUserPhone = mPreferencesManager.getStringValue(AppUtils.USERPHONE, "...");

        mOsmMapView = (MapView) view.findViewById(R.id.osmMap);
        intiview(view);
        setUserAndCommunityImage();
        initOsmMapView();

        // The affiliation is the third dot-separated segment of a fixed string; a segment equal to
        // "Marketplace" is replaced with a fixed name.
        String[] parts = "com.Examplesoft.Partnerride".split("\\.");
        aAffiliation = parts[2];
        if (aAffiliation.equalsIgnoreCase("Marketplace")) {
            aAffiliation = "Examplesoft";
        }

        // Driver notes are hidden for pool trips and for the PT1 client type and shown otherwise;
        // pool trips also hide the fare, supplier and caregiver views.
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

        // The home community row is hidden in both cases; with community selection its text is the
        // stored community name.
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
        String appRedirectFeonix = AppUtils.Uber_Redirect_Uri_Feonix;
        // Developer builds use the Uber sandbox and others production; both request the REQUEST
        // and REQUEST_RECEIPT scopes.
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
        UberSdk.initialize(configuration);
        accessTokenStorage = new AccessTokenManager(mContext);
        // Login results reach SampleLoginCallback; onActivityResult must forward results under
        // CUSTOM_BUTTON_REQUEST_CODE.
        loginManager = new LoginManager(accessTokenStorage, new SampleLoginCallback(), configuration, CUSTOM_BUTTON_REQUEST_CODE);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Validates the form and routes to a booking path. The button is disabled for 2 seconds so a
     * second tap cannot start another request.
     */
    @OnClick(R.id.btn_next)
    public void onNextClick() {
        btnNext.setEnabled(false);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                btnNext.setEnabled(true);
            }
        }, 2000);

        // Caregiver data is cleared on each tap and rebuilt only when the checkbox is on and every
        // check passes.
        AppUtils.mCareGiverRiderJsonString = "";

        if (cbBookAsCareGiver.isChecked()) {
            llCareGiverDetails.setVisibility(View.VISIBLE);

            if (etFirstName.getText().toString().trim().length() == 0) {
                AppUtils.showToast(getString(R.string.txt_cg_enter_fname), mContext);
                return;
            }

            if (etLastName.getText().toString().trim().length() == 0) {
                AppUtils.showToast(getString(R.string.txt_cg_enter_lname), mContext);
                return;
            }

            // Leading zeros are stripped, keeping one digit when all are zero, and the rest must
            // be exactly 10 characters. Example: "05551234567" becomes "5551234567" and passes.
            String mobileNumber = etMobileNumber.getText().toString().trim().replaceFirst("^0+(?!$)", "");
            if (mobileNumber.length() <= 0) {
                AppUtils.showToast(getString(R.string.txt_cg_enter_phone_number), mContext);
                return;
            } else {
                if (mobileNumber.length() != 10) {
                    AppUtils.showToast(getString(R.string.txt_cg_enter_phone_number_error), mContext);
                    return;
                }
            }

            // Email is optional but must be valid when given.
            if (etEmailId.getText().toString().trim().length() > 0) {
                if (!AppUtils.isValidEmail(etEmailId.getText().toString())) {
                    AppUtils.showToast(getString(R.string.txt_cg_enter_email_address_error), mContext);
                    return;
                }
            }

            // Stored as "first|last|mobile|email" in the shared AppUtils field that the payload
            // builders read.
            AppUtils.mCareGiverRiderJsonString = etFirstName.getText().toString().trim() + "|"
                    + etLastName.getText().toString().trim() + "|"
                    + mobileNumber + "|"
                    + etEmailId.getText().toString().trim();

        } else {
            llCareGiverDetails.setVisibility(View.GONE);
            AppUtils.mCareGiverRiderJsonString = "";
        }


        mPromoCode = et_PromoCode.getText().toString().trim();
        // Promo codes of length 1 or more than 12 are rejected; an empty code is allowed.
        if (mPromoCode.length() == 1) {
            AppUtils.showAlertDialog(mContext, getString(R.string.txt_promo_code_error_msg));
        } else if (mPromoCode.length() > 12) {
            AppUtils.showAlertDialog(mContext, getString(R.string.txt_promo_code_error_msg));
        } else {
            // Ride-share items: Uber needs authorisation first when the stored flag is exactly
            // "N"; an unset flag goes straight to the request.
            if (mPublicSearchItem.isLyftRide()) {
                if (mPublicSearchItem.getProvider().equalsIgnoreCase("Uber Ride")) {
                    if (mPreferencesManager.getStringValue(AppUtils.ISAUTHORISEDTOUBER, "").equalsIgnoreCase("N")) {
                        showUberAuthDialog();
                    } else {
                        prepareLyftPayload();
                    }
                } else {
                    prepareLyftPayload();
                }
            } else {
                /**
                 * Round Trip 1st service request
                 */
                if (AppUtils.isPublicTripOrPrivate != null && AppUtils.isPublicTripOrPrivate.equalsIgnoreCase("pt1trips")) {
                    showRoundTripConfirmationPopup();
                } else {

                    // The button label set in intiview picks the path.
                    if (btnNext.getText().toString().equalsIgnoreCase("Post To MarketPlace")) {
                        preparePostToMarketPlacePayload();
                    } else if (btnNext.getText().toString().equalsIgnoreCase("Email Trip")) {

                        // Email-trip request, joined by char14: user id, email, addresses, date,
                        // time, fare, rc_null, time estimate, service id, supplier id and
                        // preferred community.
                        String prefCommunity = mPreferencesManager.getStringValue(AppUtils.PREFERREDCOMMUNITY, "");
                        String strRequestData = mPreferencesManager.getStringValue(AppUtils.USERID, "...")
                                + AppUtils.char14 + mPreferencesManager.getStringValue(AppUtils.EMAILID, "...")
                                + AppUtils.char14 + AppUtils.aPickupAddress.getAddressName()
                                + AppUtils.char14 + AppUtils.aDestinationAddress.getAddressName()
                                + AppUtils.char14 + AppUtils.aTripTravelDate
                                + AppUtils.char14 + AppUtils.aTripPuTime
                                + AppUtils.char14 + mPublicSearchItem.getFare()
                                + AppUtils.char14 + AppUtils.rc_null
                                + AppUtils.char14 + mPublicSearchItem.getTime()
                                + AppUtils.char14 + mPublicSearchItem.getServiceId()
                                + AppUtils.char14 + mPublicSearchItem.getSupplierId()
                                + AppUtils.char14 + prefCommunity;

                        requestData("6PR", strRequestData);

                    } else if (AppUtils.isPublicTripOrPrivate != null && AppUtils.isPublicTripOrPrivate.equalsIgnoreCase("public")) {
                        String prefCommunity = mPreferencesManager.getStringValue(AppUtils.PREFERREDCOMMUNITY, "");

                        String strDriverNotes = AppUtils.rc_null;
                        if (etDriverNotes.getText().toString().trim().length() <= 0) {
                            strDriverNotes = AppUtils.rc_null;
                        } else if (etDriverNotes.getText().toString().trim().length() > 0) {
                            strDriverNotes = etDriverNotes.getText().toString();
                        }

                        StringBuilder stringBuilder = new StringBuilder();
                        MultiModalItemList multiModalItemList = mPublicSearchItem.getTheMultiModalData();
                        for (int i = 0; i < multiModalItemList.getMultiModalItem().size(); i++) {

                            MultiModalItem aMultiModalItem = multiModalItemList.getMultiModalItem().get(i);
                            if (aMultiModalItem.getIsTicketOrPass() != null && aMultiModalItem.getIsTicketOrPass().length() > 0 && aMultiModalItem.getIsTicketOrPass().equalsIgnoreCase("Y")) {
                                System.out.println("Public MultiLeg Ditance :: " + aMultiModalItem.getDistance());

                                // Ticket or pass legs take supplier and service ids from the
                                // selected service data and rider details from the leg 2 request
                                // data, each by fixed index.
                                String[] leg1SelectedServiceData = aMultiModalItem.getSelectedServiceData().split(char14);
                                String[] leg2RequestData = aMultiModalItem.getLeg2gRequestData().split(char14);

                                stringBuilder.append(aMultiModalItem.getDistance()).append(char14);  //0
                                stringBuilder.append(aMultiModalItem.getTraveltime()).append(char14); //1

                                stringBuilder.append(aMultiModalItem.getSelectedServiceFare()).append(char14);//2

                                stringBuilder.append(leg1SelectedServiceData[2]).append(char14);//3 supplieruserid
                                stringBuilder.append(leg1SelectedServiceData[2]).append(char14);//4 supplierid
                                stringBuilder.append(AppUtils.rc_null).append(char14); //5 issocial
                                stringBuilder.append(leg1SelectedServiceData[1]).append(char14);//6 serviceid
                                stringBuilder.append(AppUtils.rc_null).append(char14); //7 embarkingpointid

                                stringBuilder.append(leg2RequestData[0]).append(char14); //8 CustmerName
                                stringBuilder.append(leg2RequestData[1]).append(char14); //9 NoOfPessangers
                                stringBuilder.append(leg2RequestData[2]).append(char14); //10 PicupUnit
                                stringBuilder.append(leg2RequestData[3]).append(char14); //11 PicupAddress
                                stringBuilder.append(leg2RequestData[4]).append(char14); //12 DestinationUnit
                                stringBuilder.append(leg2RequestData[5]).append(char14); //13 DestinationAddress
                                stringBuilder.append(leg2RequestData[6]).append(char14); //14 TravelDate
                                stringBuilder.append(leg2RequestData[7]).append(char14); //15 TravelTime
                                stringBuilder.append(leg2RequestData[8]).append(char14); //16 PageFrom
                                stringBuilder.append(leg2RequestData[9]).append(char14); //17 DistanceTime
                                stringBuilder.append(leg2RequestData[10]).append(char14); //18 EmailId
                                stringBuilder.append(leg2RequestData[11]).append(char14); //19 SelectionDateTime
                                String pictureUrl = leg2RequestData[12];

                                stringBuilder.append(AppUtils.mCareGiverRiderJsonString.length() > 0 ? HomeScreen.sHomeScreen.mPreferencesManager.getStringValue(AppUtils.USERPHONE, "") + "|"
                                        + AppUtils.mCareGiverRiderJsonString : HomeScreen.sHomeScreen.mPreferencesManager.getStringValue(AppUtils.USERPHONE, "")).append(char14);//20 MobileNo
                                stringBuilder.append(pictureUrl).append(char14); //21 iImageUrl
                                stringBuilder.append(leg2RequestData[13]).append(char14); //22 appName
                                stringBuilder.append(strDriverNotes).append(char14);//23 tDriverNotes
                                stringBuilder.append(mPreferencesManager.getStringValue(AppUtils.USERID, "")).append(char14);//24 iRiderId
                                stringBuilder.append(ServerUrl.baseUrl).append(char14); //25 BaseServerURL
                                stringBuilder.append(mPreferencesManager.getStringValue(AppUtils.USERID, "")).append(char14);//26 Rideruserid
                                stringBuilder.append("FeonixRide").append(char14); //27 AppName
                                stringBuilder.append(mPreferencesManager.getIntValue(AppUtils.USERTYPE, 1)).append(char14);//28
                                stringBuilder.append(AppUtils.rc_null).append(char14); //29 Wheelchar
                                stringBuilder.append(AppUtils.aPickupAddress.getCountryCode()).append(char14); //30 CUntryCode
                                stringBuilder.append(AppUtils.aPickupAddress.getCountryCode()).append(char14); //31 MobRegCountryCodeRider
                                stringBuilder.append(AppUtils.rc_null).append(char14); //32 tousername
                                stringBuilder.append("U").append(char14); //33 TripBy
                                stringBuilder.append(AppUtils.aOtherMobilities).append(char14);//34 otherMobilities
                                stringBuilder.append(" ").append(char14);//35 Luggage
                                stringBuilder.append("0").append(char14);//36 supplierRiderPhone
                                stringBuilder.append("").append(char14);//37 leg1tripinfo
                                stringBuilder.append(aMultiModalItem.getLegDoTime()).append(char14);//38 leg2dotime
                                stringBuilder.append("").append(char14);//39 doserviceid
                                stringBuilder.append("").append(char14);//40 leg2PickupDeatils
                                stringBuilder.append("D").append(char14); //41 forms Source Type
                                stringBuilder.append("Y").append(char14); //42 IfPublicTransport
                                stringBuilder.append("Y|" + aMultiModalItem.getqCardId()).append(char14);//43 ticketOrPassInfo
                                stringBuilder.append(String.valueOf(i)).append(char14); //44 LegNo
                                // Field 33 of the item's raw all-data string.
                                stringBuilder.append(mPublicSearchItem.getTheAllData().split(char14)[33]).append(char14);//45 AllData
                                String appDefaultLang = mPreferencesManager.getStringValue(AppUtils.APPDEFAULTLANGUAGE, "");
                                stringBuilder.append(appDefaultLang).append(char14);//46 lang
                                stringBuilder.append("N").append(char14);//47 isPaymentMerchent
                                stringBuilder.append(mPromoCode).append(AppUtils.char12);
                            } else if (aMultiModalItem.getIsTicketOrPass() != null && aMultiModalItem.getIsTicketOrPass().length() > 0 && aMultiModalItem.getIsTicketOrPass().equalsIgnoreCase("N")) {

                                System.out.println("MultiLeg Ditance :: " + aMultiModalItem.getDistance());

                                String[] leg1SelectedServiceData = aMultiModalItem.getSelectedServiceData().split(char14);
                                String[] leg2RequestData = aMultiModalItem.getLeg2gRequestData().split(char14);
                                LyftRide mLyftRide = aMultiModalItem.getLyftRideItem();

                                // Ride-share legs use fixed supplier values and the leg's ride
                                // fare; other legs take fields 4 to 9 of the selected service
                                // data.
                                if (aMultiModalItem.getSelectedServiceNameFare().contains("Lyft")) {
                                    stringBuilder.append(aMultiModalItem.getDistance()).append(char14); //0
                                    stringBuilder.append(AppUtils.getTravelTimeInMinute(aMultiModalItem.getTraveltime())).append(char14);  //1
                                    stringBuilder.append(mLyftRide.getFare()).append(char14);//2
                                    stringBuilder.append("lyftapis").append(char14); //3 supplierUserId
                                    stringBuilder.append("Lyft").append(char14); //4 SupplierId
                                    stringBuilder.append(mPreferencesManager.getStringValue(AppUtils.USERPHONE, "")).append(char14); //5 IsSocial
                                    stringBuilder.append("LYFTSUPP").append(char14); //6 serviceid
                                    stringBuilder.append(AppUtils.rc_null).append(char14);//7 embarkingpointid
                                } else {
                                    boolean isUberTrip = aMultiModalItem.getSelectedServiceNameFare().toLowerCase().contains("uber");
                                    stringBuilder.append(aMultiModalItem.getDistance()).append(char14); //0
                                    if (isUberTrip) {
                                        stringBuilder.append(AppUtils.getTravelTimeInMinute(aMultiModalItem.getTraveltime())).append(char14);  //1
                                        stringBuilder.append(mLyftRide.getFare()).append(char14);//2
                                        stringBuilder.append("ubersupps").append(char14); //3 supplierUserId
                                        stringBuilder.append("Uber").append(char14); //4 SupplierId
                                        stringBuilder.append(mPreferencesManager.getStringValue(AppUtils.USERPHONE, "")).append(char14); //5 IsSocial
                                        stringBuilder.append("ubersupp").append(char14); //6 serviceid
                                        stringBuilder.append(AppUtils.rc_null).append(char14);//7 embarkingpointid
                                    } else {
                                        stringBuilder.append(aMultiModalItem.getTraveltime()).append(char14);  //1
                                        stringBuilder.append(leg1SelectedServiceData[4]).append(char14);//2
                                        stringBuilder.append(leg1SelectedServiceData[5]).append(char14); //3 supplierUserId
                                        stringBuilder.append(leg1SelectedServiceData[6]).append(char14); //4 SupplierId
                                        stringBuilder.append(leg1SelectedServiceData[7]).append(char14); //5 IsSocial
                                        stringBuilder.append(leg1SelectedServiceData[8]).append(char14); //6 serviceid
                                        stringBuilder.append(leg1SelectedServiceData[9]).append(char14);//7 embarkingpointid
                                    }
                                }
                                stringBuilder.append(leg2RequestData[0]).append(char14); //8 CustmerName
                                stringBuilder.append(leg2RequestData[1]).append(char14); //9 NoOfPessangers
                                stringBuilder.append(leg2RequestData[2]).append(char14); //10 PicupUnit
                                stringBuilder.append(leg2RequestData[3]).append(char14); //11 PicupAddress
                                stringBuilder.append(leg2RequestData[4]).append(char14); //12 DestinationUnit
                                stringBuilder.append(leg2RequestData[5]).append(char14); //13 DestinationAddress
                                stringBuilder.append(leg2RequestData[6]).append(char14); //14 TravelDate
                                stringBuilder.append(leg2RequestData[7]).append(char14); //15 TravelTime
                                stringBuilder.append(leg2RequestData[8]).append(char14); //16 PageFrom
                                stringBuilder.append(leg2RequestData[9]).append(char14); //17 DistanceTime
                                stringBuilder.append(leg2RequestData[10]).append(char14); //18 EmailId
                                stringBuilder.append(leg2RequestData[11]).append(char14); //19 SelectionDateTime
                                String pictureUrl = leg2RequestData[12];

                                stringBuilder.append(AppUtils.mCareGiverRiderJsonString.length() > 0 ? HomeScreen.sHomeScreen.mPreferencesManager.getStringValue(AppUtils.USERPHONE, "") + "|"
                                        + AppUtils.mCareGiverRiderJsonString : HomeScreen.sHomeScreen.mPreferencesManager.getStringValue(AppUtils.USERPHONE, "")).append(char14);//20 MobileNo
                                stringBuilder.append(pictureUrl).append(char14); //21 iImageUrl
                                stringBuilder.append(leg2RequestData[13]).append(char14); //22 appName
                                stringBuilder.append(strDriverNotes).append(char14);//23 tDriverNotes
                                stringBuilder.append(mPreferencesManager.getStringValue(AppUtils.USERID, "")).append(char14);//24 iRiderId
                                stringBuilder.append(ServerUrl.baseUrl).append(char14); //25 BaseServerURL
                                stringBuilder.append(mPreferencesManager.getStringValue(AppUtils.USERID, "")).append(char14);//26 Rideruserid
                                stringBuilder.append("FeonixRide").append(char14); //27 AppName
                                stringBuilder.append(mPreferencesManager.getIntValue(AppUtils.USERTYPE, 1)).append(char14);//28
                                stringBuilder.append(AppUtils.rc_null).append(char14); //29 Wheelchar
                                stringBuilder.append(AppUtils.aPickupAddress.getCountryCode()).append(char14); //30 CUntryCode
                                stringBuilder.append(AppUtils.aPickupAddress.getCountryCode()).append(char14); //31 MobRegCountryCodeRider
                                stringBuilder.append(AppUtils.rc_null).append(char14); //32 tousername
                                // TripBy is "U" for ride-share legs, or when flags 24 and 27, or
                                // 24 and 29, of the selected service data are "Y"; otherwise it is
                                // "T".
                                if (aMultiModalItem.getSelectedServiceNameFare().contains("Lyft")
                                        || aMultiModalItem.getSelectedServiceNameFare().toLowerCase().contains("uber")
                                        || (leg1SelectedServiceData[24].equalsIgnoreCase("Y") && leg1SelectedServiceData[27].equalsIgnoreCase("Y"))
                                        || (leg1SelectedServiceData[24].equalsIgnoreCase("Y") && leg1SelectedServiceData[29].equalsIgnoreCase("Y"))) {
                                    stringBuilder.append("U").append(char14); //33 TripBy
                                } else {
                                    stringBuilder.append("T").append(char14); //33 TripBy
                                }
                                stringBuilder.append(AppUtils.aOtherMobilities).append(char14);//34 otherMobilities
                                // Ride-share legs send the ride type (plus the product id for
                                // Uber) and the mode and timestamp from getTypeAndTimeStamp; other
                                // legs send "" and "0".
                                if (aMultiModalItem.getSelectedServiceNameFare().contains("Lyft")) {
                                    stringBuilder.append(mLyftRide.getRideType() + "|0|").append(char14);//35 Luggage
                                    stringBuilder.append(getTypeAndTimeStamp(aMultiModalItem.getBoxdisptime())).append(char14);//36 supplierRiderPhone
                                } else if (aMultiModalItem.getSelectedServiceNameFare().toLowerCase().contains("uber")) {
                                    stringBuilder.append(mLyftRide.getRideType() + "|0|" + mLyftRide.getProductId()).append(char14);//35 Luggage
                                    stringBuilder.append(getTypeAndTimeStamp(aMultiModalItem.getBoxdisptime())).append(char14);//36 supplierRiderPhone
                                } else {
                                    stringBuilder.append("").append(char14);//35 Luggage
                                    stringBuilder.append("0").append(char14);
                                }
                                stringBuilder.append("").append(char14);//37 leg1tripinfo
                                stringBuilder.append(aMultiModalItem.getLegDoTime()).append(char14);//38 leg2dotime
                                stringBuilder.append("").append(char14);//39 doserviceid
                                stringBuilder.append("").append(char14);//40 leg2PickupDeatils
                                stringBuilder.append("D").append(char14); //41 forms Source Type
                                stringBuilder.append("Y").append(char14); //42 IfPublicTransport
                                stringBuilder.append("N|" + AppUtils.rc_null).append(char14);//43 ticketOrPassInfo
                                stringBuilder.append(String.valueOf(i)).append(char14); //44 LegNo
                                stringBuilder.append(mPublicSearchItem.getTheAllData().split(char14)[33]).append(char14);//45 All
                                String appDefaultLang = mPreferencesManager.getStringValue(AppUtils.APPDEFAULTLANGUAGE, "");
                                stringBuilder.append(appDefaultLang).append(char14);//46 lang
                                stringBuilder.append("N").append(char14);//47 isPaymentMerchent
                                stringBuilder.append(mPromoCode).append(AppUtils.char12);
                            }


                        }
                        // Removes the final AppUtils.char12 terminator. If no leg qualified, the
                        // builder is empty and nothing is sent.
                        if (stringBuilder.length() <= 0) {
                            AppUtils.showAlertDialog(mContext, getString(R.string.could_not_process_request));
                            return;
                        }
                        stringBuilder.setLength(stringBuilder.length() - 1);

                        requestData("6MR", stringBuilder.toString());
                    } else {
                        // Any other kind books a regular trip.
                        prepareDailyTripBookingPayload();
                    }
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The map is paused and resumed together with the fragment.
        mOsmMapView.onPause();
    }

    @Override
    public void onRequestFailed(String iRequestType, String response) {
        // Every failed request shows the same message, whatever the command.
        AppUtils.showAlertDialog(mContext, getString(R.string.could_not_connect_to_server));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // MY_PERMISSIONS_REQUEST_READ_CONTACT sends the invitee list without looking at
            // grantResults.
            case MY_PERMISSIONS_REQUEST_READ_CONTACT: {
                SendRegisterdInviteeList();
            }
            break;
        }
    }

    @Override
    public void onRequestSuccessful(String iRequestType, String response) {
        // Routes each reply by the command code that was passed to requestData; codes not listed
        // are ignored.
        switch (iRequestType) {
            case "6U":

                processPayLoad6U(response);
                break;
            case "27C":
                processPayLoad27C(response);
                break;
            case "6PR":
                process6PR(response);
                break;
            case "6L":
                process6L(response);
                break;
            case "26C":
                process26C(response);
                break;
            case "26JP":
                process26JP(response);
                break;
            case "6SC":
                process6SC(response);
                break;
            case "6MR":
                process6MR(response);
                break;
            case "41UT":
                process41UT(response);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mOsmMapView.onResume();
    }

    /**
     * Handles 27C. An "ok" reply's second char14 field holds the trip id after a ":", before any
     * "<br/>". Example: "Trip ID: 123<br/>..." gives "123". A parse failure keeps the previous
     * bookedTripId; the dialogs then depend on the auto-accept and payment flags.
     */
    public void processPayLoad27C(String responsePacket) {

        String payLoad = responsePacket.split("~")[1];
        String data[] = payLoad.split(AppUtils.char14);

        if (data[0].equalsIgnoreCase("ok")) {

            String message = data[1];

            try {
                if (message.contains("<br/>")) {
                    bookedTripId = message.split("<br/>")[0].toString().split(":")[1].trim();
                } else {
                    bookedTripId = message.split(":")[1].trim();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            String msg;
            if (mPublicSearchItem.isAutoAcceptTrip()) {
                if (mPublicSearchItem.isAcceptPayment()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    msg = "The recurring trip has been booked successfully.  We are redirecting you to pay for this trip $" + mPublicSearchItem.getFare() + ". Trip ID " + bookedTripId;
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

    /**
     * Sends a command code and payload through Connection_Universal with this fragment as the
     * callback. With no HomeScreen or no network, nothing is sent and nothing is shown.
     */
    @Override
    public void requestData(String inputParams, String url) {
        if (HomeScreen.sHomeScreen != null && HomeScreen.sHomeScreen.networkChangeReceiver.isNetworkAvailable(mContext)) {
            AppUtils.executeAsyncTask(new Connection_Universal(mContext, this, true, AppUtils.WebURI.wsURI_QTIP), new String[]{inputParams, url});
        }
    }

    /**
     * Posts a caret-separated trip record to the tenant URL and shows the result. The progress
     * dialog opens in onPreExecute and closes in onPostExecute.
     */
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
                // nemparam is URL-encoded before it is appended to the query string.
                String url = mPreferencesManager.getStringValue(AppUtils.CP_Site_TenantUrl, "") + "NEMT?cmd=pushnemttrips&userid=hbss-cc&tenantid=" + mPreferencesManager.getStringValue(AppUtils.CP_Site_TenantId, "") + "&nemtparam=" + URLEncoder.encode(nemparam, "UTF-8");
                mLogHelper.Msg("rest request", url);
                RenreLioLogger.log(mContext, "rest request ", url);
                // Empty form body; the record travels in the query string.
                RequestBody formBody = new FormBody.Builder().build();
                Response response1 = AppUtils.rydeLogPost(url, formBody);
                // Any failure leaves the response empty, and onPostExecute then shows no message.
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
                try {
                    if (progressd != null && progressd.isShowing()) {
                        progressd.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // A reply of "OK~id" shows the id, with a recurring message when
                // AppUtils.isRecurringTrip is set; "NOK~message" shows the message; a bare "OK"
                // shows the generic success; anything else shows the generic error.
                if (result.length() > 0) {
                    String[] array = result.split("~");

                    String msg = getString(R.string.txt_trip_booked_sucess);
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
            progressd = ProgressDialog.show(mContext, "", "");
        }
    }

    /**
     * Uber login callbacks: success sends the token as 41UT, which continues to the ride request;
     * cancel shows an alert; an error is only logged.
     */
    private class SampleLoginCallback implements LoginCallback {
        @Override
        public void onAuthorizationCodeReceived(@NonNull String code) {
            mLogHelper.Msg("uber authorizationCode :: ", "received");
        }

        @Override
        public void onLoginCancel() {
            mLogHelper.Msg("uber login-cancel :: ", " === in onLoginCancel");
            AppUtils.showAlertDialog(mContext, getString(R.string.could_not_connect_to_uber_auth));
        }

        @Override
        public void onLoginError(@NonNull AuthenticationError error) {
            mLogHelper.Msg("uber error :: ", " === onLoginError :: " + error.toStandardString());
        }

        @Override
        public void onLoginSuccess(@NonNull AccessToken accessToken) {
            mLogHelper.Msg("uber access-tocken :: ", "received");
            sendUberAuthDataToServer(accessToken.getToken(), accessToken.getRefreshToken(), accessToken.getExpiresIn(), accessToken.getTokenType());
        }
    }

    /**
     * Builds mInviteesList off the main thread, then attaches a new QuonContactsAdapter on the
     * main thread when the list is non-empty.
     */
    private class CreateRecipientAsync extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... strings) {
            CreatePickRecipientsList();
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }

            if (mInviteesList != null && mInviteesList.size() > 0) {
                mContactsAdapter = new QuonContactsAdapter(mContext, mInviteesList);
                mRecyclerView.setAdapter(mContactsAdapter);
                mRecyclerView.setVisibility(View.VISIBLE);
            }
        }
    }
}
