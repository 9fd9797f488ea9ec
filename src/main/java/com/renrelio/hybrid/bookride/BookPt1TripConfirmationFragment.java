/*
 * Shows a booking confirmation screen for a selected trip and, once the user confirms, sends the
 * booking to a tenant web service. onCreateView takes the search item from the fragment arguments
 * or from a shared AppUtils global. It then fills in the provider, fare, confirmation text and the
 * outbound and return stop rows, sets the profile or community image and centers an OSM map. Most
 * trip inputs are static state in AppUtils: addresses, dates, times, and the recurring and
 * round-trip flags. mFormatedFare, which intiview computes, is later written into the booking
 * payload, so the view must be built before the book button is used. The book button builds a
 * caret-separated payload and runs SendToBookRydeLogTrip, which posts it and turns the
 * "~"-separated reply into a dialog.
 */
package com.renrelio.hybrid.bookride;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.renrelio.hybrid.bookride.objects.PublicSearchItem;
import com.renrelio.hybrid.customwidgets.ProgressDialog;
import com.renrelio.hybrid.utils.AppUtils;
import com.renrelio.hybrid.utils.ImageHelper;
import com.renrelio.hybrid.utils.LogHelper;
import com.renrelio.hybrid.utils.PreferencesManager;
import com.renrelio.hybrid.utils.RenreLioLogger;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Objects;
import java.util.regex.Pattern;

import okhttp3.FormBody;
import okhttp3.RequestBody;

import org.osmdroid.api.IMapController;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.compass.CompassOverlay;
import org.osmdroid.views.overlay.compass.InternalCompassOrientationProvider;
import org.osmdroid.views.overlay.gestures.RotationGestureOverlay;

/**
 * Confirmation fragment whose bound views are filled in onCreateView and whose book button drives
 * the booking request; it also serves as the WebApiLookup callback registered in onCreateView.
 */
public class BookPt1TripConfirmationFragment extends BaseFragment {



    /**
     * Request code matched in onActivityResult; it is public, static and not final, so any code
     * can reassign it.
     */
    public static int REQUEST_CODE = 301;
    @BindView(R.id.btn_next)
    Button btnNext;
    @BindView(R.id.iv_profilePics)
    ImageView iv_profilePics;
    @BindView(R.id.tvSupplierName)
    TextView tvSupplierName;
    @BindView(R.id.tvFare)
    TextView tvFare;
    @BindView(R.id.tvFareLabel)
    TextView tvFareLabel;
    @BindView(R.id.tvHomeCommunity)
    TextView tvHomeCommunity;
    @BindView(R.id.et_inviteeName)
    EditText mSearchEditText;
    @BindView(R.id.etDriverNotes)
    EditText etDriverNotes;
    @BindView(R.id.cbBookAsCareGiver)
    CheckBox cbBookAsCareGiver;
    @BindView(R.id.rlDriverNotes)
    RelativeLayout rlDriverNotes;
    @BindView(R.id.rlHomeCommunity)
    RelativeLayout rlHomeCommunity;
    @BindView(R.id.tvSubtitle)
    TextView tvSubtitle;
    @BindView(R.id.rlExistingOpenPool)
    RelativeLayout rlExistingOpenPool;
    @BindView(R.id.tvConfirmationText)
    TextView tvConfirmationText;
    @BindView(R.id.rlFare)
    RelativeLayout rlFare;
    @BindView(R.id.tvTravelDate)
    TextView tvTravelDate;
    @BindView(R.id.llQuOnData)
    LinearLayout llQuOnData;

    /**
     * Looked up by id in onCreateView rather than bound, and it must be set before initOsmMapView
     * runs and before onResume or onPause forward the lifecycle to it.
     */
    MapView mapView;
    public final int MY_PERMISSIONS_REQUEST_READ_CONTACT = 0x22;
    String userPhone;
    @BindView(R.id.tv_MaskRequired)
    TextView tv_MaskRequired;
    /**
     * The hosting activity, captured in onCreateView. intiview casts it to BaseActivity, so the
     * host must be one.
     */
    private FragmentActivity mContext;
    private WebApiLookup mWebApiLookup;
    private LogHelper mLogHelper;
    /**
     * Set only in intiview and read back by preparePt1TripBookingPayloadSingle as the fare field
     * of the payload. Outside the "pt1trips" path it can hold "$"-prefixed text or the
     * call-for-detail label instead of a bare number.
     */
    private String mFormatedFare;
    private PublicSearchItem mPublicSearchItem = null;
    private PreferencesManager mPreferencesManager;
    /**
     * Separator and null-marker values copied from AppUtils. The payload builder uses the
     * separator to turn the selected-days string into a comma list and uses the null marker as the
     * default for first and last names.
     */
    private String char14 = AppUtils.char14;
    private String rcNull = AppUtils.rc_null;
    private String supplierName = "";
    private String mobilityNames = "";
    /**
     * Filled from the "singletripbooking" argument only when the fragment was created with
     * arguments; otherwise it stays empty.
     */
    private String mSingleTripBookingPayload = "";
    private String aAffiliation;
    private static final int CUSTOM_BUTTON_REQUEST_CODE = 1113;

    public static ProgressDialog mProgressDialog;

    private String mobility = "";

    private String puAddress = "";
    private String doAddress = "";
    double currentLat = 0;
    double currentLng = 0;
    /**
     * Starting value only; initOsmMapView overwrites it with 17 before it is used.
     */
    double zoomLevel = 18;

    public BookPt1TripConfirmationFragment() {

    }

    /**
     * Attaches args unchanged; when they are non-null, onCreateView reads the "searchItem" and
     * "singletripbooking" entries from them.
     */
    public static BookPt1TripConfirmationFragment newInstance(Bundle args) {
        BookPt1TripConfirmationFragment fragment = new BookPt1TripConfirmationFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Configures the MAPNIK tile source, then centers the map on the current GPS position read
     * from HomeScreen.sHomeScreen, which must already exist when this runs.
     */
    private void initOsmMapView() {
        mapView.setTileSource(TileSourceFactory.MAPNIK);
        mapView.setMultiTouchControls(true);
        String isoCode = mPreferencesManager.getStringValue(AppUtils.USERISOCODE, "");
        currentLat = HomeScreen.sHomeScreen.mNewGPS.getCurrLat();
        currentLng = HomeScreen.sHomeScreen.mNewGPS.getCurrLng();
        zoomLevel = 17;
        IMapController mapController = null;
        GeoPoint startPoint = null;
        // Both coordinates at zero are treated as no fix: the map is centered on a fixed fallback
        // point chosen by the stored ISO code, at zoom 8 for "IN" and zoom 12 otherwise, and no
        // marker is placed.
        if (currentLat == 0 && currentLng == 0) {
            mapController = mapView.getController();
            if (isoCode.equalsIgnoreCase("IN")) {
                mapController.setZoom(8.0);
                startPoint = new GeoPoint(21.15245, 79.08056);
            } else {
                mapController.setZoom(12.0);
                startPoint = new GeoPoint(42.643885, -71.3155549);
            }
            mapController.setCenter(startPoint);
        } else if (currentLat != 0.0 && currentLng != 0.0) {
            mapController = mapView.getController();
            mapController.setZoom(zoomLevel);
            startPoint = new GeoPoint(currentLat, currentLng);
            mapController.setCenter(startPoint);
            // A marker is placed only in this branch, at the same point the map was centered on.
            Marker startMarker = new Marker(mapView);
            startMarker.setPosition(startPoint);
            startMarker.setIcon(getResources().getDrawable(R.drawable.new_marker));
            mapView.getOverlays().add(startMarker);
        }
        // The compass and rotation-gesture overlays are added in every case. invalidate then
        // forces a redraw so that the new center and overlays show.
        CompassOverlay compassOverlay = new CompassOverlay(mContext, new InternalCompassOrientationProvider(mContext), mapView);
        compassOverlay.enableCompass();
        mapView.getOverlays().add(compassOverlay);
        RotationGestureOverlay mRotationGestureOverlay = new RotationGestureOverlay(mContext, mapView);
        mRotationGestureOverlay.setEnabled(true);
        mapView.setMultiTouchControls(true);
        mapView.getOverlays().add(mRotationGestureOverlay);
        mapView.invalidate();
    }

    /**
     * Appends two stop rows to llQuOnData on each call. intiview calls it first with false for the
     * outbound leg and then with true for the return leg, so the rows accumulate in that order.
     */
    private void loadBookTripData(boolean isWith) {
        LayoutInflater li = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        ArrayList<HashMap<String, String>> listMaps = new ArrayList<>();
        String puTime = "";
        String doTime = "";
        if (isWith) {
            // Inserts a blank layout ahead of the return-leg rows so that they are visually split
            // from the outbound rows added by the earlier call.
            View toptitle = li.inflate(R.layout.layout_blank_view, null);
            llQuOnData.addView(toptitle);
            String roundtriptime = AppUtils.aRoundTripTime;
            HashMap<String, String> wpmap = new HashMap<>();
            HashMap<String, String> wpmap1 = new HashMap<>();

            // On the return leg the first row is the drop-off address shown at the round-trip
            // time, and the second row is the pickup address with a fixed placeholder time.
            puTime = roundtriptime;
            doTime = "00:00 AM";

            wpmap.put("address", AppUtils.aClientDropOffAddress.getAddress());
            wpmap1.put("address", AppUtils.aClientPickupAddress.getAddress());

            wpmap.put("time", puTime);
            wpmap.put("userPhone", "");
            wpmap.put("name", "");
            wpmap.put("userId", "");
            listMaps.add(wpmap);
            wpmap1.put("time", doTime);
            wpmap1.put("name", "");
            wpmap1.put("userId", "");
            wpmap1.put("userPhone", "");
            listMaps.add(wpmap1);
        } else {

            // On the outbound leg the times come from the search item: pickup address with its
            // pickup time, then drop-off address with its drop-off time.
            puTime = mPublicSearchItem.getPuTime();
            doTime = mPublicSearchItem.getDoTime();
            HashMap<String, String> wpmap = new HashMap<>();
            HashMap<String, String> wpmap1 = new HashMap<>();

            wpmap.put("address", AppUtils.aClientPickupAddress.getAddress());
            wpmap1.put("address", AppUtils.aClientDropOffAddress.getAddress());

            wpmap.put("time", puTime);
            wpmap.put("userPhone", "");
            wpmap.put("name", "");
            wpmap.put("userId", "");
            listMaps.add(wpmap);
            wpmap1.put("time", doTime);
            wpmap1.put("name", "");
            wpmap1.put("userId", "");
            wpmap1.put("userPhone", "");
            listMaps.add(wpmap1);
        }
        // Set on both calls with the same shared travel date, so the second call writes the same
        // text again.
        tvTravelDate.setText(AppUtils.convertDateToEMMM(AppUtils.aTripTravelDate));

        // Each map becomes one inflated row. Only the "address" and "time" keys are read here; the
        // name, phone and id entries stay empty.
        for (int i = 0; i < listMaps.size(); i++) {
            HashMap<String, String> m = listMaps.get(i);
            String stopAddress = m.get("address");
            String time = m.get("time");

            View itemview = li.inflate(R.layout.layout_booktrip_item, null);

            TextView tvPuTime = (TextView) itemview.findViewById(R.id.tvPuTime);
            ImageView ivTransportMode = (ImageView) itemview.findViewById(R.id.ivTransportMode);
            TextView tvPuStreet = (TextView) itemview.findViewById(R.id.tvPuStreet);
            TextView tvPuCity = (TextView) itemview.findViewById(R.id.tvPuCity);
            ImageView ivDotted = (ImageView) itemview.findViewById(R.id.ivDotted);
            ImageButton btnPickUp = (ImageButton) itemview.findViewById(R.id.ibPickup);
            LinearLayout llTripData = (LinearLayout) itemview.findViewById(R.id.llTripData);

            String[] firstAddress = null;
            String[] cityAddress = null;
            String streetText;
            String cityText;
            // The street is the text before the first comma. For "12 Main St, Springfield, MA" it
            // is "12 Main St". A null address or the null marker shows the null marker instead.
            if (stopAddress != null && !stopAddress.equalsIgnoreCase(AppUtils.rc_null)) {
                firstAddress = stopAddress.split(",");
                streetText = firstAddress[0];
            } else {
                streetText = AppUtils.rc_null;
            }

            // The city is the second comma segment and keeps its leading space. For "12 Main St,
            // Springfield, MA" it is " Springfield". An address with no comma shows the null
            // marker, which also avoids indexing past the single split element.
            if (stopAddress != null && !stopAddress.equalsIgnoreCase(AppUtils.rc_null) && stopAddress.contains(",")) {
                cityAddress = stopAddress.split(",");
                cityText = cityAddress[1];
            } else {
                cityText = AppUtils.rc_null;
            }
            tvPuStreet.setText(streetText);
            tvPuCity.setText(cityText);
            ivTransportMode.setImageResource(R.drawable.multimodal_taxi);
            // Replaces the null marker in the shared segment name and service id with "NA". This
            // only happens when the null marker itself is not "NA", and it runs once per row.
            if (!"NA".equalsIgnoreCase(AppUtils.rc_null) && AppUtils.mSegmentName.equalsIgnoreCase(AppUtils.rc_null)) {
                AppUtils.mSegmentName = "NA";
            }
            if (!"NA".equalsIgnoreCase(AppUtils.rc_null) && AppUtils.mServiceId.equalsIgnoreCase(AppUtils.rc_null)) {
                AppUtils.mServiceId = "NA";
            }
            ivTransportMode.setVisibility(View.VISIBLE);
            // The first row shows the pickup icon, and its dotted connector line is pushed down by
            // a 10 dp top margin.
            if (i == 0) {
                btnPickUp.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams dttedparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

                final float scale = mContext.getResources().getDisplayMetrics().density;
                // Converts dp to pixels and rounds half up. At density 2.0 this gives 10 * 2.0 +
                // 0.5 = 20.5, which truncates to 20 px.
                int pixels = (int) (10 * scale + 0.5f);
                dttedparams.setMargins(0, pixels, 0, 0);
                ivDotted.setLayoutParams(dttedparams);
                // An empty time is shown as "0:00 AM" instead of blank. A null time would throw
                // here, since length() is called without a null check.
                if (time.length() <= 0) {
                    tvPuTime.setText("0:00 AM");
                } else {
                    tvPuTime.setText(time);
                }

            } else {
                // The last row swaps in the destination icon, hides the connector line below it,
                // and fixes the row height at 50 dp. At density 3.0 that is 150 px.
                if (i == listMaps.size() - 1) {
                    btnPickUp.setImageResource(R.drawable.destination_icon);
                    ivDotted.setVisibility(View.GONE);
                    btnPickUp.setVisibility(View.VISIBLE);
                    btnPickUp.setPadding(0, 0, 0, 0);
                    ViewGroup.LayoutParams params1 = llTripData.getLayoutParams();
                    final float scale1 = mContext.getResources().getDisplayMetrics().density;
                    int pixels = (int) (50 * scale1 + 0.5f);
                    params1.height = pixels;
                    params1.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                    llTripData.setLayoutParams(params1);
                    if (time.length() > 0) {
                        tvPuTime.setText(time);
                    } else {
                        tvPuTime.setText("0:00 AM");
                    }


                } else {
                    // Rows between the first and last would use the stop marker and keep their
                    // connector line. Their time is shown as-is, with no empty-time placeholder.
                    btnPickUp.setImageResource(R.drawable.ic_stop_marker_new);
                    btnPickUp.setVisibility(View.VISIBLE);
                    ivDotted.setVisibility(View.VISIBLE);
                    tvPuTime.setText(time);
                }

            }
            tvPuTime.setVisibility(View.VISIBLE);
            llQuOnData.addView(itemview);
        }
    }

    /**
     * Fills the header, fare, provider and confirmation text and builds both leg lists. It must
     * run after ButterKnife binding and after mPublicSearchItem and mPreferencesManager are set,
     * because it reads all three.
     */
    public void intiview(View view) {
        // Status bar coloring is only applied on Lollipop and newer, where
        // Window.setStatusBarColor exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = mContext.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(mContext, R.color.darkgrey));
        }
        ((BaseActivity) mContext).setPageTitle(getString(R.string.app_name));

        // The fare string must parse as a double, or parseDouble throws and the rest of the screen
        // is not filled in. The result is rounded to two places.
        double mfare = AppUtils.round(Double.parseDouble(mPublicSearchItem.getFare()), 2);

        tvFareLabel.setText(getString(R.string.fare) + ":");
        btnNext.setText(getString(R.string.txt_Book_Trip));
        tvSubtitle.setText(R.string.confirmation);
        // For "pt1trips" the fare is only formatted, with no currency sign. For example, 12.5
        // becomes "12.50".
        if (AppUtils.isPublicTripOrPrivate != null && AppUtils.isPublicTripOrPrivate.equalsIgnoreCase("pt1trips")) {
            mFormatedFare = String.format(Locale.US, "%.2f", mfare);
            if (AppUtils.isRecurringTrip) {
                btnNext.setText(getString(R.string.txt_book_Recurring_Trip));
            }
        } else {
            mFormatedFare = String.format(Locale.US, "%.2f", mfare);
            // Outside "pt1trips", a fare of zero or less shows the call-for-detail label, and any
            // other fare gets a "$" prefix. For example, 12.5 becomes "$12.50".
            mFormatedFare = (mfare <= 0) ? AppUtils.mCallForDetailLabel : ("$" + mFormatedFare);
        }

        supplierName = mPublicSearchItem.getProvider();
        mobility = AppUtils.mobilityNames;
        // The pickup and drop-off addresses come from the shared AppUtils address objects, which
        // must be non-null before this screen is built.
        puAddress = AppUtils.aClientPickupAddress.getAddress();
        doAddress = AppUtils.aClientDropOffAddress.getAddress();

        String confirmationString = "";
        rlFare.setVisibility(View.GONE);
        mobilityNames = mobility;
        // Drops one trailing comma from the mobility list. For example, "Walker,Cane," becomes
        // "Walker,Cane". A list that has no comma at all is left unchanged.
        try {
            if (mobility != null && mobility.length() > 0) {
                if (mobility.contains(",")) {
                    if (mobilityNames.substring(mobilityNames.length() - 1).equalsIgnoreCase(",")) {
                        mobilityNames = mobilityNames.substring(0, mobilityNames.length() - 1);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Recurring trips get an HTML summary with provider, optional mobility, both addresses,
        // the start and end dates and the fare, and Html.fromHtml renders it into the text view.
        if (AppUtils.isRecurringTrip) {
            if (mobility != null && mobility.length() > 0 && !mobility.equalsIgnoreCase(AppUtils.rc_null)) {
                confirmationString = "You are traveling on <br><p>" + supplierName + " with a " + mobilityNames + "</p>From " + puAddress + "<br><p>To " + doAddress;
                confirmationString = confirmationString + "</p>Starting " + AppUtils.aRecurringTripStartDate + "</p> to " + AppUtils.aRecurringTripEndDate + "<br><br> Fare " + mFormatedFare;
            } else {
                confirmationString = "You are traveling on <br><p>" + supplierName + "</p>From " + puAddress + "<br><p>To " + doAddress;
                confirmationString = confirmationString + "</p>Starting " + AppUtils.aRecurringTripStartDate + "</p> to " + AppUtils.aRecurringTripEndDate + "<br><br>Fare " + mFormatedFare;
            }
            confirmationString = confirmationString + "<br>";
            Spanned result = Html.fromHtml(confirmationString);
            tvConfirmationText.setText(result);
        } else {
            // Non-recurring trips show the same fixed sentence in both branches; only the
            // "joinpool" and "createquon" modes pass it through Html.fromHtml first.
            if (AppUtils.isPublicTripOrPrivate != null && (AppUtils.isPublicTripOrPrivate.equalsIgnoreCase("joinpool") || AppUtils.isPublicTripOrPrivate.equalsIgnoreCase("createquon"))) {
                confirmationString = "You are traveling on";
                Spanned result = Html.fromHtml(confirmationString);
                tvConfirmationText.setText(result);
            } else {
                tvConfirmationText.setText("You are traveling on");
            }


        }
        tvConfirmationText.setLinkTextColor(getResources().getColor(R.color.semidarkgrey));
        // A boolean resource decides whether the book-as-caregiver checkbox is offered.
        if (mContext.getResources().getBoolean(R.bool.isCareGiverAvailable)) {
            cbBookAsCareGiver.setVisibility(View.VISIBLE);
        } else {
            cbBookAsCareGiver.setVisibility(View.GONE);
        }

        String languageName = mPreferencesManager.getStringValue(AppUtils.APPDEFAULTLANGUAGE, "");
        // For the two provider names it matches, the brand is combined with the localized ride
        // word. With the "es" language setting, the brand goes after that word instead of before
        // it.
        if (supplierName.length() > 0 && supplierName.equalsIgnoreCase("Lyft Ride")) {
            supplierName = "Lyft " + getString(R.string.txt_Lyft_Uber_Ride);
            if (languageName.equalsIgnoreCase("es")) {
                supplierName = getString(R.string.txt_Lyft_Uber_Ride) + " Lyft";
            }
        } else if (supplierName.length() > 0 && supplierName.equalsIgnoreCase("Uber Ride")) {
            supplierName = "Uber " + getString(R.string.txt_Lyft_Uber_Ride);
            if (languageName.equalsIgnoreCase("es")) {
                supplierName = getString(R.string.txt_Lyft_Uber_Ride) + " Uber";
            }
        }
        // The shared round-trip flag is forced on just before it is tested, so both legs are
        // always rendered here and the supplier text is always set.
        AppUtils.isRoundTrip = true;
        if (AppUtils.isRoundTrip) {
            rlExistingOpenPool.setVisibility(View.VISIBLE);
            loadBookTripData(false);

            if (AppUtils.isRoundTrip) {
                loadBookTripData(true);
            }
            // When a real mobility value exists, the provider line gets a second line such as
            // "with a Walker".
            if (mobility != null && mobility.length() > 0 && !mobility.equalsIgnoreCase(AppUtils.rc_null)) {
                tvSupplierName.setText(supplierName + "\n" + "with a " + mobilityNames);
            } else {
                tvSupplierName.setText(supplierName);
            }
        }

        // Tests the provider name from the search item, not supplierName, because supplierName may
        // have been rewritten above. That provider shows its estimate text, and every other
        // provider shows the formatted fare.
        if (mPublicSearchItem.getProvider().equalsIgnoreCase("Uber Ride")) {
            tvFare.setText(mPublicSearchItem.getEstimateFare());
        } else {
            tvFare.setText(mFormatedFare);
        }
        tvSupplierName.setVisibility(View.VISIBLE);
        tvFare.setVisibility(View.VISIBLE);


        // For recurring "pt1trips" bookings, the fare label is reused to show the start date, end
        // date and selected weekdays as HTML, and the fare and single travel date views are
        // hidden.
        if (AppUtils.isPublicTripOrPrivate != null && AppUtils.isPublicTripOrPrivate.equalsIgnoreCase("pt1trips") && AppUtils.isRecurringTrip) {
            rlFare.setVisibility(View.VISIBLE);
            tvFare.setVisibility(View.GONE);
            tvTravelDate.setVisibility(View.GONE);
            tvFareLabel.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            String oddEvenText = AppUtils.getSelectedDaysOfWeek(AppUtils.aRecurringTripSelectedDays);
            tvFareLabel.setText(Html.fromHtml("<b>Start Date: </b>" + AppUtils.convertDateToDMMM(AppUtils.aRecurringTripStartDate) + "<br>"
                    + "<b>End Date: </b>" + AppUtils.convertDateToDMMM(AppUtils.aRecurringTripEndDate) + "<br>" + "<font color='#059e6a'>" + oddEvenText + "</font>"));
        }

    }

    /**
     * Hides the keyboard first and removes the fragment 200 ms later in onFinish; onTick does
     * nothing.
     */
    @OnClick(R.id.iv_closeFragment)
    public void onCloseBtnClick() {
        AppUtils.hideActivityKeyboard(mContext);
        new CountDownTimer(200, 200) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                HomeScreen.sHomeScreen.removeCurrentFragment();
            }
        }.start();
    }

    /**
     * Only results for REQUEST_CODE are handled. A result that is neither OK nor canceled must
     * carry the error extra in data, because its message is read without a null check and shown in
     * a dialog that leads back home.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {

            } else if (resultCode == Activity.RESULT_CANCELED) {
                // the user canceled
            } else {
                // an error occurred; the exception is passed in the result data
                Exception error = (Exception) data.getSerializableExtra("com.braintreepayments.api.dropin.EXTRA_ERROR");
                showDialog(mContext, error.getMessage());
            }

        }
    }


    /**
     * getView is non-null here because onCreateView returned the inflated view, so its window
     * token can be used to hide the keyboard.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Hide keyboard at first
        ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getView().getWindowToken(), 0);
    }

    /**
     * Order matters here: views are bound and preferences loaded before intiview, and mapView is
     * looked up before initOsmMapView, since each step reads what the earlier ones set.
     */
    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_trip_confirmation, container, false);
        mContext = getActivity();
        // bind views
        ButterKnife.bind(this, view);
        // initialize preference manager
        mPreferencesManager = PreferencesManager.getInstance(mContext);
        // instantiate helper classes
        mWebApiLookup = WebApiLookup.getInstance();
        // Registers this fragment for WebApiLookup callbacks, which arrive through
        // onRequestSuccessful and onRequestFailed.
        mWebApiLookup.setWebApiCallback(this); // register listener
        mLogHelper = LogHelper.getInstance(mContext);
        setRequireActionBar(false);
        // With arguments, the search item comes from the "searchItem" entry. Without them, it
        // falls back to the shared AppUtils search item.
        if (getArguments()!=null){
            mSingleTripBookingPayload = getArguments().getString("singletripbooking");
            mPublicSearchItem = (PublicSearchItem) getArguments().getSerializable("searchItem");
        }else{
            mPublicSearchItem = AppUtils.aPublicSearchItem;
        }

        // Falls back to "..." when no phone number is stored.
        userPhone = mPreferencesManager.getStringValue(AppUtils.USERPHONE, "...");
        mapView = view.findViewById(R.id.osmMap);
        intiview(view);
        setUserAndCommunityImage();
        initOsmMapView();
        aAffiliation = "com.RenreLio.FeonixRide";
        // String.split takes a regex, so the dot is quoted. An unquoted "." would match every
        // character and leave no segments. The third segment is kept, and "Marketplace" maps to
        // "RenreLio".
        String[] language_stringcode = aAffiliation.split(Pattern.quote("."));
        // With the fixed value assigned above, the third segment is not "Marketplace", so
        // aAffiliation ends up holding that segment unchanged.
        String languageString = String.valueOf(language_stringcode[2]);
        if (languageString.equalsIgnoreCase("Marketplace")) {
            languageString = "RenreLio";
        }
        aAffiliation = languageString;
        String clientType = mPreferencesManager.getStringValue(AppUtils.ClientType, "");
        // Driver notes are hidden for the "PT1" client type. Their text is still read when the
        // payload is built, and is empty unless the user has typed something.
        if (clientType.equalsIgnoreCase("PT1")) {
            rlDriverNotes.setVisibility(View.GONE);
        } else {
            rlDriverNotes.setVisibility(View.VISIBLE);
        }
        boolean isShowCommunitySelection = mContext.getResources().getBoolean(R.bool.isShowCommunitySelection);
        // Both branches hide the community row. Only the first one loads the stored community name
        // into the shared AppUtils field and into the text view.
        if (isShowCommunitySelection) {
            rlHomeCommunity.setVisibility(View.GONE);
            AppUtils.COMMUNITYNAME = mPreferencesManager.getStringValue(AppUtils.COMMUNITYNAMEKEY, "");
            tvHomeCommunity.setText(AppUtils.COMMUNITYNAME);
        } else {
            rlHomeCommunity.setVisibility(View.GONE);
            tvHomeCommunity.setText("");
        }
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
     * Disables the button for 2 seconds to block repeat taps, clears the caregiver rider data,
     * forces the round-trip flag on and then builds and sends the booking.
     */
    @OnClick(R.id.btn_next)
    public void onNextClick() {

        btnNext.setEnabled(false);
        new Handler().postDelayed(new Runnable() {
            public void run() {
                btnNext.setEnabled(true);
            }
        }, 2000);
        AppUtils.mCareGiverRiderJsonString = "";
        AppUtils.isRoundTrip = true;
        preparePt1TripBookingPayloadSingle(false);
    }

    /**
     * Clears the fragment stack with argument 1 and loads "about:blank" into the home screen web
     * view.
     */
    private static void redirectToHomeScreen() {
        HomeScreen.sHomeScreen.clearFragmentStack(1);

        String _dfltScreen_aboutBlank = "about:blank";
        HomeScreen.sHomeScreen.loadWebViewWithUrl(_dfltScreen_aboutBlank);
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }
    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    /**
     * Picks the header image. In community mode it uses the stored community image, shown as
     * decoded; otherwise it uses the user's stored image, made round by ImageHelper.
     */
    private void setUserAndCommunityImage() {

        String userImage = mPreferencesManager.getStringValue(AppUtils.ImageData, "");
        Bitmap myBitmap = null;
        boolean isShowCommunitySelection = mContext.getResources().getBoolean(R.bool.isShowCommunitySelection);
        if (isShowCommunitySelection) {
            AppUtils.COMMUNITYIMAGE = mPreferencesManager.getStringValue(AppUtils.COMMUNITYIMAGEKEY, "");
            // The stored value must be non-empty and not the null marker, and it must decode from
            // Base64 to a bitmap; otherwise the default community logo is used. The string is
            // decoded twice, once to test it and once to use it.
            if (AppUtils.COMMUNITYIMAGE != null && AppUtils.COMMUNITYIMAGE.compareTo("") != 0 && !AppUtils.COMMUNITYIMAGE.equalsIgnoreCase(AppUtils.rc_null)) {

                if (AppUtils.decodeBase64(AppUtils.COMMUNITYIMAGE) != null) {
                    myBitmap = AppUtils.decodeBase64(AppUtils.COMMUNITYIMAGE);
                    iv_profilePics.setImageBitmap(myBitmap);
                } else {
                    iv_profilePics.setImageResource(R.drawable.img_community_default_logo);
                }
            } else {
                iv_profilePics.setImageResource(R.drawable.img_community_default_logo);
            }

        } else {

            // The user image follows the same rule; an empty value or one that fails to decode
            // falls back to the empty-profile drawable.
            if (userImage != null && userImage.compareTo("") != 0) {
                if (AppUtils.decodeBase64(userImage) != null) {
                    myBitmap = AppUtils.decodeBase64(userImage);
                    iv_profilePics.setImageBitmap(ImageHelper.getRoundedBitmap(myBitmap));
                } else {
                    iv_profilePics.setImageResource(R.drawable.emptyprofilepichdpi);
                }
            } else {
                iv_profilePics.setImageResource(R.drawable.emptyprofilepichdpi);
            }
        }

    }

    /**
     * Success callbacks only check that the tag is non-null, which throws NullPointerException if
     * it is null; nothing else is done with the response.
     */
    @Override
    public void onRequestSuccessful(String requestTag, final String msg) {
        Objects.requireNonNull(requestTag);
    }

    /**
     * Any failed request shows the same could-not-connect alert, whatever the tag or message.
     */
    @Override
    public void onRequestFailed(String requestTag, String msg) {
        AppUtils.showAlertDialog(mContext, getString(R.string.could_not_connect_to_server));
    }

    /**
     * Sends the request through Connection_Universal only when the home screen exists and the
     * network is available; otherwise nothing is sent and no message is shown.
     */
    @Override
    public void requestData(String requestTag, String requestParams) {
        if (HomeScreen.sHomeScreen != null && HomeScreen.sHomeScreen.networkChangeReceiver.isNetworkAvailable(mContext)) {
            AppUtils.executeAsyncTask(new Connection_Universal(mContext, this, true, AppUtils.WebURI.wsURI_QTIP),
                    new String[]{requestTag, requestParams});
        }
    }

    /**
     * Gathers trip, user and shared AppUtils values into one caret-separated string and starts
     * SendToBookRydeLogTrip with it. mFormatedFare must already be set by intiview.
     */
    private void preparePt1TripBookingPayloadSingle(boolean AReceate) {
        String publictripID = "NULL";
        String HomeTenant = mPreferencesManager.getStringValue(AppUtils.CP_Site_TenantId, "");//Home Tenant
        int TripTime = 0;
        // The pickup time is sent as minutes from the shared pickup time string.
        TripTime = AppUtils.convertHoursTimeinMinutes(AppUtils.aTripPuTime);

        String UserId = mPreferencesManager.getStringValue(AppUtils.USERID, "");
        String CpOperator = mPreferencesManager.getStringValue(AppUtils.CpOperator, "");
        String clientType = mPreferencesManager.getStringValue(AppUtils.ClientType, "");
        // An empty alternate number is sent as the literal "NULL". getAltNumber must not return
        // null, since length() is called on it.
        String altNumber = mPublicSearchItem.getAltNumber();
        if (altNumber.length() <= 0)
            altNumber = "NULL";
        String aTxType = "T";
        String aReceate = "";

        String isRecurringTrip = "N";
        String recurringEndDate = "NULL";
        String mRecurringTripSelectedDays = "NULL";
        // Non-recurring trips keep "N" and the literal "NULL" for the end date and the selected
        // days.
        if (AppUtils.isRecurringTrip) {
            isRecurringTrip = "Y";
            recurringEndDate = AppUtils.aRecurringTripEndDate;
            mRecurringTripSelectedDays = AppUtils.aRecurringTripSelectedDays;

        }

        // Turns each AppUtils separator in the selected days into a comma, which gives the weekday
        // list sent in the payload.
        String mRecurringTripWeekDays = mRecurringTripSelectedDays.replace(char14, ",");
        String mPuTimePipeSeperated = String.valueOf(AppUtils.convertHoursTimeinMinutes(AppUtils.aTripPuTime));
        String mPuTimeStringPipeSeperated = "NULL";
        // Each "Y" day is replaced by the pickup minutes. If the pickup converts to 510 minutes,
        // "Y,N,Y" becomes "510,N,510". For a non-recurring trip the input is "NULL", which
        // contains no "Y", so the result stays "NULL".
        if (mRecurringTripWeekDays.length() > 0) {
            mPuTimeStringPipeSeperated = mRecurringTripWeekDays.replace("Y", mPuTimePipeSeperated);
        }

        // The same substitution uses the round-trip time, which at this point has not yet been
        // reset by the block below.
        String mRoundTripPuTimePipeSeperated = String.valueOf(AppUtils.convertHoursTimeinMinutes(AppUtils.aRoundTripTime));
        String mRoundTripPuTimeStringPipeSeperated = "NULL";
        if (mRecurringTripWeekDays.length() > 0) {
            mRoundTripPuTimeStringPipeSeperated = mRecurringTripWeekDays.replace("Y", mRoundTripPuTimePipeSeperated);
        }

        // Any caret in the notes becomes a space, because the caret separates payload fields and a
        // stray one would shift every later field.
        String mDRVR_NOTE = "";
        if (etDriverNotes.getText().toString().trim().length() > 0) {
            if (etDriverNotes.getText().toString().trim().length() > 0)
                mDRVR_NOTE = etDriverNotes.getText().toString().replace("^", " ");
        }

        // The stored user name is split at spaces, and only the first two words are used. For
        // example, "Ana Maria Lopez" gives "Ana" and "Maria". A name with no space keeps the null
        // marker for both parts.
        String mRiderInput = mPreferencesManager.getStringValue(AppUtils.USERNAME, "");
        String mFirstName = rcNull;
        String mLastName = rcNull;
        try {

            if (mRiderInput.length() > 0) {
                if (mRiderInput.contains(" ")) {
                    mFirstName = mRiderInput.split(" ")[0];
                    mLastName = mRiderInput.split(" ")[1];
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // the round trip time is only reset here, after the recurring times above were computed
        String isRoundTrip = "N";
        String aRoundTripTime = "0";
        // When not a round trip, the shared round-trip time itself is overwritten with "0", so any
        // later reader of AppUtils sees that value too.
        if (AppUtils.isRoundTrip)
            isRoundTrip = "Y";
        else
            AppUtils.aRoundTripTime = aRoundTripTime;

        aRoundTripTime = String.valueOf(AppUtils.convertHoursTimeinMinutes(AppUtils.aRoundTripTime));

        // Uses the pickup address's authorization number unless it is null, empty or one of the
        // two listed codes; in those cases the drop-off address's number is used instead.
        String wcAuthorization = AppUtils.aClientPickupAddress.getAuth_Num();
        if (wcAuthorization == null || wcAuthorization.length() <= 0 || (wcAuthorization.equalsIgnoreCase("A000") || wcAuthorization.equalsIgnoreCase("A0000"))) {
            wcAuthorization = AppUtils.aClientDropOffAddress.getAuth_Num();
        }

        // These fields are always sent as zero or fixed letters: online "N" and book source "A".
        int MIN_renrelio = 0;
        int MIN_customer = 0;
        int TF_ZONES = 0;
        int aRateAdj = 0;
        String aOnline = "N";
        String aBookSource = "A";
        String aIsPCA = AppUtils.aIsPCA;
        String aIsWheelChair = AppUtils.aIsWheelChair;
        String aIsOtherMobilities = "N";
        // The other-mobilities flag is "Y" only when the shared value is non-empty and not the
        // null marker.
        if (AppUtils.aOtherMobilities != null && AppUtils.aOtherMobilities.length() > 0 && !AppUtils.aOtherMobilities.equalsIgnoreCase(AppUtils.rc_null)) {
            aIsOtherMobilities = "Y";
        }
        String PCA_MAX_PASSENGER = AppUtils.mRydeLogClientEscCount;

        // Every field sits at a fixed position in the caret-joined string. UserId appears twice,
        // and "pu" and "do" are sent as literal text.
        String mTripData = publictripID + "^" + HomeTenant + "^" + AppUtils.aTripTravelDate + "^" + MIN_renrelio + "^" + AppUtils.aClientPickupAddress.getAlias_Id() + "^" + AppUtils.aClientDropOffAddress.getAlias_Id() + "^" + CpOperator + "^" + UserId + "^" + aTxType + "^" + aReceate + "^" + mDRVR_NOTE + "^"
                + TripTime + "^" + MIN_customer + "^" + mFormatedFare + "^" + TF_ZONES + "^" + mFirstName + "^" + mLastName + "^" + PCA_MAX_PASSENGER + "^" + "pu" + "^" + "do" + "^" + aRateAdj + "^" + aIsPCA + "^" + aOnline + "^" + aIsWheelChair
                + "^" + aIsOtherMobilities + "^" + wcAuthorization + "^" + UserId + "^" + isRoundTrip + "^" + aRoundTripTime + "^" + isRecurringTrip + "^" + recurringEndDate + "^" + mRecurringTripWeekDays
                + "^" + altNumber + "^" + mPuTimeStringPipeSeperated + "^" + mRoundTripPuTimeStringPipeSeperated + "^" + clientType + "^" + aBookSource;


        // The booking is sent only when the home screen exists and the network is available;
        // otherwise the method returns without sending anything or telling the user.
        if (HomeScreen.sHomeScreen != null && HomeScreen.sHomeScreen.networkChangeReceiver.isNetworkAvailable(mContext)) {
            SendToBookRydeLogTrip sendToBookRydeLogTrip = new SendToBookRydeLogTrip();
            AppUtils.executeAsyncTask(sendToBookRydeLogTrip, new String[]{mTripData});
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }


    /**
     * A null context is ignored. The dialog cannot be cancelled, and its OK button sends the user
     * back to the home screen. Exceptions thrown while building or showing it are caught and
     * printed.
     */
    public static void showDialog(Context context, String message) {
        if (context == null) {
            return;
        }
        try {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
            alertDialog.setTitle(R.string.app_name).setMessage(message).setCancelable(false).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                    BookPt1TripConfirmationFragment.returnToHome();
                }
            });
            alertDialog.show();


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Static entry point used by the dialog's OK button to reach redirectToHomeScreen.
     */
    static void returnToHome() {
        redirectToHomeScreen();
    }


    /**
     * Posts the booking payload off the main thread and reports the result. It reads the outer
     * fragment's mContext, mPreferencesManager and mLogHelper.
     */
    private class SendToBookRydeLogTrip extends AsyncTask<String, String, String> {
        private ProgressDialog progressd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows an empty progress dialog on the main thread before the request starts;
            // onPostExecute dismisses it.
            progressd = ProgressDialog.show(mContext, "", "");
        }

        @Override
        protected String doInBackground(String... passing) {
            // Returns "" when anything in the request throws, and onPostExecute treats that the
            // same as an empty reply.
            String response = "";
            final String mTripData = passing[0];
            try {
                String aConsumerTenantUrl = mPreferencesManager.getStringValue(AppUtils.CP_Site_TenantUrl, "");
                String strConnectionAppender = "NEMT?";
                String strQryCmd = "cmd=pushnemttrips";
                String strConsumerWebCrewsUser = "userid=hbss-cc";

                String hbssParam = strQryCmd + "&" + strConsumerWebCrewsUser;
                hbssParam += "&tenantid=" + mPreferencesManager.getStringValue(AppUtils.CP_Site_TenantId, "");
                // The request goes to the stored tenant URL plus "NEMT?" with the command, user,
                // tenant id and the URL-encoded payload as query parameters. URL encoding keeps
                // carets and spaces in the payload intact.
                hbssParam += "&nemtparam=" + URLEncoder.encode(mTripData, "UTF-8");
                String aRydeLogURL = aConsumerTenantUrl + strConnectionAppender + hbssParam;
                mLogHelper.Msg("rest request", aRydeLogURL);
                RenreLioLogger.log(mContext, "rest request ", aRydeLogURL);
                // The form body is empty, because all data travels in the query string.
                RequestBody formBody = new FormBody.Builder().build();
                response = AppUtils.rydeLogPost(aRydeLogURL, formBody).body().string();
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
            System.out.println("rest response onPostExecute : " + result);
            try {
                try {
                    if (this.progressd != null && this.progressd.isShowing()) {
                        this.progressd.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // An empty result, including the "" returned when the request threw, shows the
                // could-not-connect alert.
                if (result.length() > 0) {

                    // The reply is split on "~". For example, "OK~12345" gives ["OK", "12345"].
                    // String.split drops trailing empty parts, so "OK~" gives ["OK"] only.
                    String[] astring = result.split("~");
                    String mMsg = getString(R.string.txt_trip_booked_sucess);


                    // "OK" with a second part (leading and trailing spaces ignored) shows the
                    // booked message with that part appended. For recurring trips it shows
                    // "Recurring trip(s) 12345 booked." instead. Either way the dialog leads home.
                    if (astring.length >= 2 && astring[0].length() > 0 && astring[0].trim().equalsIgnoreCase("OK")) {
                        mMsg = getString(R.string.txt_trip_booked_pay_later_both_1) + " " + astring[1];
                        if (AppUtils.isRecurringTrip)
                            mMsg = "Recurring trip(s) " + astring[1] + " booked.";
                        showDialog(mContext, mMsg);

                    } else if (astring.length >= 2 && astring[0].equalsIgnoreCase("NOK")) {
                        // "NOK" with a second part shows that part as the alert text.
                        AppUtils.showAlertDialog(mContext, astring[1]);
                    }  else if (astring.length >0 && astring[0].equalsIgnoreCase("OK")) {
                        // A bare "OK" shows the generic booked message in the dialog that leads
                        // home.
                        mMsg = getString(R.string.txt_trip_booked_sucess);
                        showDialog(mContext, mMsg);
                    } else if (astring.length > 0 && astring[0].equalsIgnoreCase("NOK")) {
                        // A bare "NOK" and any other reply both show the could-not-process alert.
                        AppUtils.showAlertDialog(mContext, getString(R.string.could_not_process_request));
                    } else {
                        AppUtils.showAlertDialog(mContext, getString(R.string.could_not_process_request));
                    }

                } else {
                    // An empty reply shows the could-not-connect alert.
                    AppUtils.showAlertDialog(mContext, getString(R.string.could_not_connect_to_server));
                }
            } catch (Exception e) {
                // If processing throws, for example because getString is called after the fragment
                // has detached, only the progress dialog is dismissed and no message is shown.
                try {
                    if (this.progressd != null && this.progressd.isShowing()) {
                        this.progressd.dismiss();
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }

        }

    }

}
