/*
 * Shows a screen for choosing the return time of a round trip, prefilled from the trip's pickup
 * date and time kept in AppUtils, with a map centred on the device position and the user's or
 * community's picture. Clicks set static flags that tell the shared date and time dialogs which
 * buttons to read their start value from and which to write the picked value back to, so onClick
 * must set the flags before a dialog opens. Picked values also land in the mPicked fields, which
 * later dialogs read. onNextClick checks the return time against the pickup time and, if it
 * passes, hands the search item and booking payload from its arguments on to the confirmation
 * fragment.
 */
package com.renrelio.hybrid.bookride;

import android.annotation.TargetApi;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.renrelio.hybrid.Api.WebApiCallback;
import com.renrelio.hybrid.Api.WebApiLookup;
import com.renrelio.hybrid.BaseActivity;
import com.renrelio.hybrid.BaseFragment;
import com.renrelio.hybrid.Connection_Universal;
import com.renrelio.hybrid.HomeScreen;
import com.renrelio.hybrid.R;
import com.renrelio.hybrid.bookride.objects.PublicSearchItem;
import com.renrelio.hybrid.customwidgets.OnWeekdaysChangeListener;
import com.renrelio.hybrid.customwidgets.WeekdaysPicker;
import com.renrelio.hybrid.sqlite.DataSource;
import com.renrelio.hybrid.utils.AppUtils;
import com.renrelio.hybrid.utils.ImageHelper;
import com.renrelio.hybrid.utils.LogHelper;
import com.renrelio.hybrid.utils.PreferencesManager;

import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.osmdroid.api.IMapController;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.compass.CompassOverlay;
import org.osmdroid.views.overlay.compass.InternalCompassOrientationProvider;
import org.osmdroid.views.overlay.gestures.RotationGestureOverlay;

/**
 * Also acts as the WebApiLookup callback, so server results for this screen arrive in
 * onRequestSuccessful and onRequestFailed.
 */
public class SetReturnTimeDateFragment extends BaseFragment implements View.OnClickListener, WebApiCallback {

    /**
     * Request code matched in onRequestSuccessful; as a compile-time constant string it can serve
     * as a switch case.
     */
    private final String tripsearchcommand = "2G";
    @BindView(R.id.tvScreenTitle)
    TextView tvScreenTitle;
    @BindView(R.id.rgDepartArrive)
    RadioGroup rgDepartArrive;
    @BindView(R.id.rgSingleRecurring)
    RadioGroup rgSingleRecurring;
    @BindView(R.id.rbDepartBy)
    RadioButton rbDepartBy;
    @BindView(R.id.rbArriveBy)
    RadioButton rbArriveBy;
    @BindView(R.id.rbSingleTrip)
    RadioButton rbSingleTrip;
    @BindView(R.id.rbRecurring)
    RadioButton rbRecurring;
    @BindView(R.id.btnSingleTripMonth)
    Button btnSingleTripMonth;
    @BindView(R.id.btnSingleTripDate)
    Button btnSingleTripDate;
    @BindView(R.id.btnSingleTripYear)
    Button btnSingleTripYear;
    @BindView(R.id.btnSingleTripTime)
    Button btnSingleTripTime;
    @BindView(R.id.btnSingleTripAMPM)
    Button btnSingleTripAMPM;
    @BindView(R.id.llRecurringTripDateTime)
    LinearLayout llRecurringTripDateTime;
    @BindView(R.id.btnRecurringTripStartDateMonth)
    Button btnRecurringTripStartDateMonth;
    @BindView(R.id.btnRecurringTripStartDateDate)
    Button btnRecurringTripStartDateDate;
    @BindView(R.id.btnRecurringTripStartDateYear)
    Button btnRecurringTripStartDateYear;
    @BindView(R.id.btnRecurringTripEndDateMonth)
    Button btnRecurringTripEndDateMonth;
    @BindView(R.id.btnRecurringTripEndDateDate)
    Button btnRecurringTripEndDateDate;
    @BindView(R.id.btnRecurringTripEndDateYear)
    Button btnRecurringTripEndDateYear;
    @BindView(R.id.btnRecurringTripTime)
    Button btnRecurringTripTime;
    @BindView(R.id.btnRecurringTripAMPM)
    Button btnRecurringTripAMPM;
    @BindView(R.id.recurringDayPicker)
    WeekdaysPicker materialDayPicker;
    @BindView(R.id.btnNext)
    Button btnNext;
    @BindView(R.id.llSingleTripDateTime)
    LinearLayout llSingleTripDateTime;
    @BindView(R.id.iv_profilePics)
    ImageView iv_profilePics;
    @BindView(R.id.llReturnTime)
    LinearLayout llReturnTime;
    @BindView(R.id.btnReturnTripTime)
    Button btnReturnTripTime;
    @BindView(R.id.btnReturnTripAMPM)
    Button btnReturnTripAMPM;
    @BindView(R.id.ivClose)
    ImageView ivClose;
    /**
     * The hosting activity, set in onCreateView and used as the context for dialogs, map overlays
     * and alerts.
     */
    private FragmentActivity mContext;
    private LogHelper mLogHelper;
    private WebApiLookup mWebApiLookup;
    private PreferencesManager mPreferencesManager;
    private DataSource mDataSource;
    /**
     * Looked up in onCreateView; initOsmMapView, onPause and onResume rely on it already being
     * set.
     */
    private MapView OsmMap;
    private Calendar mCalendar;
    /**
     * Date and time last confirmed in a dialog, -1 until a dialog sets them. The month is
     * zero-based as Calendar counts it, so March is 2.
     */
    private int mPickedYr = -1;
    private int mPickedMonth = -1;
    private int mPickedDay = -1;
    private int mPickedHour = -1;
    private int mPickedMinute = -1;
    /**
     * Static, so they are shared by every instance of this fragment and outlive it. onClick sets
     * them just before a dialog opens, and the dialog callbacks read them later to choose which
     * buttons to update. Date flags and time flags form separate groups.
     */
    private static boolean isSingleTripDateClick;
    private static boolean isRecurringTripStartDateClick;
    private static boolean isRecurringTripEndDateClick;
    private static boolean isSingleTripTimeClick;
    private static boolean isRecurringTripTimeClick;
    private static boolean isReturnTripTimeClick;
    private String rcNull = AppUtils.rc_null;
    private long startLongDate = System.currentTimeMillis() - 1000;
    /**
     * Last text written by the time dialog, in the form "hh:mm AM".
     */
    private String mSelectedTime = "";
    double currentLatitude = 0;
    double currentLongitude = 0;
    double mapZoomLevel = 18;
    /**
     * Received in the arguments and passed on unchanged by onNextClick, together with the booking
     * payload below.
     */
    private PublicSearchItem mPublicSearchItem = null;

    private String mSingleTripBookingPayload = "";

    /**
     * Opens the system date dialog at the date currently shown on the buttons chosen by the date
     * flags, or at today when their text does not parse. The chosen date is stored in the mPicked
     * fields and written back as month name, day and year to the same buttons.
     */
    @TargetApi(11)
    private void DatePickerDialog() {
        mCalendar = Calendar.getInstance();
        int pickerDay = mCalendar.get(Calendar.DAY_OF_MONTH);  //current date
        int pickerMonth = mCalendar.get(Calendar.MONTH);
        int pickerYear = mCalendar.get(Calendar.YEAR);
        try {
            mPreferencesManager.getStringValue(AppUtils.IsSameDayTripBookingAllowed, "");
        } catch (Exception e) {
            e.printStackTrace();
        }


        // After onClick exactly one date flag is true, so only one branch reads its buttons; if a
        // parse throws, the catch keeps today's values.
        if (isSingleTripDateClick) {
            try {
                String dtStart;
                String date = btnSingleTripDate.getText().toString().trim();
                String month = btnSingleTripMonth.getText().toString().trim();
                String year = btnSingleTripYear.getText().toString().trim();

                pickerDay = Integer.parseInt(date);
                dtStart = AppUtils.getMonthFromName(month);
                // getMonthFromName gives the month number as text; one is subtracted because
                // Calendar and the dialog count months from zero, so a button showing March opens
                // the dialog on month 2.
                pickerMonth = Integer.parseInt(dtStart) - 1;
                pickerYear = Integer.parseInt(year);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (isRecurringTripStartDateClick) {
            try {
                String date = btnRecurringTripStartDateDate.getText().toString().trim();
                String month = btnRecurringTripStartDateMonth.getText().toString().trim();
                String year = btnRecurringTripStartDateYear.getText().toString().trim();

                pickerDay = Integer.parseInt(date);
                // The month button holds a month name, turned back into a number as above. If a
                // parse throws, the catch keeps today's day, month and year as the picker's start.
                pickerMonth = Integer.parseInt(AppUtils.getMonthFromName(month)) - 1;
                pickerYear = Integer.parseInt(year);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (isRecurringTripEndDateClick) {
            try {
                String date = btnRecurringTripEndDateDate.getText().toString().trim();
                String month = btnRecurringTripEndDateMonth.getText().toString().trim();
                String year = btnRecurringTripEndDateYear.getText().toString().trim();

                pickerDay = Integer.parseInt(date);
                pickerMonth = Integer.parseInt(AppUtils.getMonthFromName(month)) - 1;
                pickerYear = Integer.parseInt(year);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        // The listener runs only when the user confirms, and reads the flags as they are at that
        // moment.
        DatePickerDialog mDatePicker = new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int selectedyear,
                                  int selectedmonth, int selectedday) {
                // mCalendar is refreshed to the moment of confirming, which OpenDatePickerDialog
                // later compares against.
                mCalendar = Calendar.getInstance();
                Calendar c = Calendar.getInstance();
                c.set(selectedyear, selectedmonth, selectedday, mPickedHour, mPickedMinute);

                mPickedYr = selectedyear;
                mPickedMonth = selectedmonth;
                mPickedDay = selectedday;

                if (isSingleTripDateClick) {


                    // mPickedMonth is zero-based, so one is added back before turning it into a
                    // month name.
                    btnSingleTripMonth.setText(AppUtils.getMonthName(mPickedMonth + 1));
                    btnSingleTripDate.setText(mPickedDay + "");
                    btnSingleTripYear.setText(mPickedYr + "");
                } else if (isRecurringTripStartDateClick) {


                    btnRecurringTripStartDateMonth.setText(AppUtils.getMonthName(mPickedMonth + 1));
                    btnRecurringTripStartDateDate.setText(mPickedDay + "");
                    btnRecurringTripStartDateYear.setText(mPickedYr + "");
                } else if (isRecurringTripEndDateClick) {


                    btnRecurringTripEndDateMonth.setText(AppUtils.getMonthName(mPickedMonth + 1));
                    btnRecurringTripEndDateDate.setText(mPickedDay + "");
                    btnRecurringTripEndDateYear.setText(mPickedYr + "");
                }

            }

        }, pickerYear, pickerMonth, pickerDay);
        mDatePicker.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {

            }
        });

        // Before API 21 the dialog window gets a transparent background.
        if (android.os.Build.VERSION.SDK_INT < 21) {
            mDatePicker.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        }
        mDatePicker.show();

        if (Build.VERSION.SDK_INT >= 11) {


            // Set after show(); with the lower bound one second before now, the dialog offers no
            // day before today.
            mDatePicker.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);

        } else {
            // Path for API levels below 11, reaching the dialog's private DatePicker by
            // reflection; any failure there is ignored and the dialog keeps no lower bound.
            try {
                Field field = mDatePicker.getClass().getDeclaredField("mDatePicker");
                field.setAccessible(true);
                DatePicker datePicker = (DatePicker) field.get(mDatePicker);
                datePicker.init(mPickedYr, mPickedMonth, mPickedDay, new DatePicker.OnDateChangedListener() {
                    @Override
                    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        Calendar c = Calendar.getInstance();
                        // The day is moved back by one before comparing with mCalendar, the time
                        // the dialog was opened; any day up to today then gives a c earlier than
                        // mCalendar, and the picker is reset to the mPicked values.
                        c.set(year, monthOfYear, dayOfMonth - 1);
                        if (mCalendar.after(c)) {
                            view.init(mPickedYr, mPickedMonth, mPickedDay, this);
                        }
                    }
                });
            } catch (Exception e) {
            }
        }

    }

    /**
     * Opens a 12-hour time dialog at the time shown on the buttons chosen by the time flags,
     * starting at 11:12 when nothing parses. The chosen time is stored in mPickedHour and
     * mPickedMinute, formatted and split back into the time and AM/PM buttons.
     */
    private void TimePickerDialog() {
        mCalendar = Calendar.getInstance();
        int hourOfDay = 11;
        int minute = 12;
        // If the minute part fails to parse, the hour already read is kept together with the
        // default minute 12.
        if (isSingleTripTimeClick) {
            try {
                String time = btnSingleTripTime.getText().toString().trim();

                String[] arr = time.split(":");

                // The time button holds "hh:mm" and AM/PM sits in its own button; PM adds 12 to
                // get the 24-hour value the dialog expects, so "03:45" with PM opens at 15:45.
                // The hour 12 counts as 0, so "12:30" opens at 0:30 with AM and 12:30 with PM.
                hourOfDay = Integer.parseInt(arr[0]) % 12;
                minute = Integer.parseInt(arr[1]);

                String ap = btnSingleTripAMPM.getText().toString().trim();
                if (ap.equalsIgnoreCase("PM")) {
                    hourOfDay += 12;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }


        } else if (isRecurringTripTimeClick) {

            try {
                String time = btnRecurringTripTime.getText().toString().trim();

                String[] arr = time.split(":");

                // Parsed the same way as the single-trip time above: the hour 12 counts as 0 and
                // PM adds 12.
                hourOfDay = Integer.parseInt(arr[0]) % 12;
                minute = Integer.parseInt(arr[1]);

                String ap = btnRecurringTripAMPM.getText().toString().trim();
                if (ap.equalsIgnoreCase("PM")) {
                    hourOfDay += 12;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }


        } else if (isReturnTripTimeClick) {

            try {
                String time = btnReturnTripTime.getText().toString().trim();

                String[] arr = time.split(":");

                hourOfDay = Integer.parseInt(arr[0]) % 12;
                minute = Integer.parseInt(arr[1]);

                String ap = btnReturnTripAMPM.getText().toString().trim();
                if (ap.equalsIgnoreCase("PM")) {
                    hourOfDay += 12;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        // The last argument false shows the dialog in 12-hour mode; the listener still receives
        // the hour as 0 to 23.
        TimePickerDialog timeDpialog = new TimePickerDialog(mContext, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
                mCalendar = Calendar.getInstance();
                Calendar c = Calendar.getInstance();
                // The date comes from the mPicked fields and is still -1 if no date was picked;
                // only the hour and minute reach the text, since the format below has no date
                // fields.
                c.set(mPickedYr, mPickedMonth, mPickedDay, hourOfDay, minute);
                mPickedHour = hourOfDay;
                mPickedMinute = minute;

                // "hh:mm aa" with Locale.US gives a two-digit 12-hour time and an AM or PM marker,
                // so 15:45 becomes "03:45 PM" and 0:05 becomes "12:05 AM"; splitting at the space
                // yields the two button texts.
                SimpleDateFormat sdf = new SimpleDateFormat("hh:mm aa", Locale.US);
                Date resultdate = new Date(c.getTimeInMillis());
                mSelectedTime = sdf.format(resultdate);

                String[] arrSplittedTime = mSelectedTime.split(" ");

                if (arrSplittedTime != null && arrSplittedTime.length > 1) {
                    // The branches are tried in order, so if more than one time flag were set the
                    // single-trip buttons would win.
                    if (isSingleTripTimeClicked()) {
                        btnSingleTripTime.setText(arrSplittedTime[0].toUpperCase());
                        btnSingleTripAMPM.setText(arrSplittedTime[1].toUpperCase());
                    } else if (isRecurringTripTimeClick) {
                        btnRecurringTripTime.setText(arrSplittedTime[0].toUpperCase());
                        btnRecurringTripAMPM.setText(arrSplittedTime[1].toUpperCase());
                    } else if (isReturnTripTimeClick) {
                        btnReturnTripTime.setText(arrSplittedTime[0].toUpperCase());
                        btnReturnTripAMPM.setText(arrSplittedTime[1].toUpperCase());
                    }
                }
            }
        }, hourOfDay, minute, false);
        timeDpialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });
        if (android.os.Build.VERSION.SDK_INT < 21) {
            timeDpialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        }

        timeDpialog.show();

    }


    /**
     * Package-level read of the single-trip time flag, used by the time dialog's callback.
     */
    static boolean isSingleTripTimeClicked() {
        return isSingleTripTimeClick;
    }

    /**
     * Sets up the map from the position last read by HomeScreen's GPS helper. A position of
     * exactly 0,0 counts as unknown and centres the map on a fixed point chosen by the stored
     * country code; a known position gets zoom 17 and a marker. If only one coordinate is zero,
     * neither branch runs and the map keeps its default centre.
     */
    private void initOsmMapView() {
        OsmMap.setTileSource(TileSourceFactory.MAPNIK);
        OsmMap.setMultiTouchControls(true);
        // Holds the value stored under USERISOCODE, compared with "IN" below to pick the fallback
        // point and zoom.
        String p_public_search_data = mPreferencesManager.getStringValue(AppUtils.USERISOCODE, "");

        currentLatitude = HomeScreen.sHomeScreen.mNewGPS.getCurrLat();
        currentLongitude = HomeScreen.sHomeScreen.mNewGPS.getCurrLng();

        // Overrides the field's initial 18, so a known position always opens at zoom 17.
        mapZoomLevel = 17;
        if (currentLatitude == 0 && currentLongitude == 0) {
            IMapController mapController = OsmMap.getController();
            GeoPoint startPoint;
            if (p_public_search_data.equalsIgnoreCase("IN")) {
                //IN
                mapController.setZoom(8.0);
                startPoint = new GeoPoint(21.15245, 79.08056);
            } else {
                //US
                mapController.setZoom(12.0);
                startPoint = new GeoPoint(42.643885, -71.3155549);
            }
            mapController.setCenter(startPoint);

        } else if (!(currentLatitude == 0) && !(currentLongitude == 0)) {
            IMapController mapController = OsmMap.getController();
            mapController.setZoom(mapZoomLevel);
            GeoPoint startPoint = new GeoPoint(currentLatitude, currentLongitude);
            mapController.setCenter(startPoint);

            Marker startMarker = new Marker(OsmMap);
            startMarker.setPosition(startPoint);
            startMarker.setIcon(getResources().getDrawable(R.drawable.new_marker));
            OsmMap.getOverlays().add(startMarker);
        }

        //compass added
        CompassOverlay mCompassOverlay = new CompassOverlay(mContext, new InternalCompassOrientationProvider(mContext), OsmMap);
        mCompassOverlay.enableCompass();
        OsmMap.getOverlays().add(mCompassOverlay);

        //Map Rotation Effect
        RotationGestureOverlay mRotationGestureOverlay = new RotationGestureOverlay(mContext, OsmMap);
        mRotationGestureOverlay.setEnabled(true);
        OsmMap.setMultiTouchControls(true);
        OsmMap.getOverlays().add(mRotationGestureOverlay);

        // Forces a redraw so the new centre, marker and overlays show at once.
        OsmMap.invalidate();
    }


    /**
     * Fills the view for a round trip: the single-trip date and time row visible, the recurring
     * row hidden, the round option checked, and the date and time buttons seeded from the trip
     * stored in AppUtils.
     */
    private void intiview(View mContainerView) {


        // Status bar styling needs API 21; the page title is also set only on those versions.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = mContext.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(mContext, R.color.darkgrey));

            ((BaseActivity) mContext).setPageTitle(getString(R.string.app_name));

        }

        tvScreenTitle.setText("Return Time");


        llRecurringTripDateTime.setVisibility(View.GONE);
        llSingleTripDateTime.setVisibility(View.VISIBLE);
        AppUtils.isRoundTrip = false;
        rbSingleTrip.setChecked(false);
        rbSingleTrip.setTextColor(getResources().getColor(R.color.semidarkgrey));
        rbSingleTrip.setBackgroundColor(ContextCompat.getColor(mContext, R.color.transparent));


        rbRecurring.setChecked(true);
        rbRecurring.setText(" Round ");
        rbRecurring.setTextColor(getResources().getColor(R.color.white));
        rbRecurring.setBackground(getResources().getDrawable(R.drawable.rounded_blue_checkbox_button));


        try {
            // aTripTravelDate is read as month/day/year split at "/": part 0 is turned into a
            // month name, parts 1 and 2 go to the day and year buttons as they are.
            String[] dateFineArray = AppUtils.aTripTravelDate.split("/");

            String month = AppUtils.getMonthName(Integer.parseInt(dateFineArray[0]));

            btnSingleTripMonth.setText(month);
            btnSingleTripDate.setText(dateFineArray[1].toUpperCase());
            btnSingleTripYear.setText(dateFineArray[2].toUpperCase());

        } catch (NumberFormatException e) {
            e.printStackTrace();

            String TommorowDate = AppUtils.getNextDayDateAndCurrent();

            String[] DateArray = TommorowDate.split("-");
            btnSingleTripMonth.setText(DateArray[0].toUpperCase());
            btnSingleTripDate.setText(DateArray[1].toUpperCase());
            btnSingleTripYear.setText(DateArray[2].toUpperCase());
        }

        btnSingleTripMonth.setTextColor(getResources().getColor(R.color.semidarkgrey));
        btnSingleTripDate.setTextColor(getResources().getColor(R.color.semidarkgrey));
        btnSingleTripYear.setTextColor(getResources().getColor(R.color.semidarkgrey));

        // aTripPuTime must be the time and AM/PM separated by one space, as the time dialog writes
        // them; seeding these buttons with it makes the return time start at the pickup time.
        String[] timeFingArr = AppUtils.aTripPuTime.split(" ");
        btnSingleTripTime.setText(timeFingArr[0].toUpperCase());
        btnSingleTripAMPM.setText(timeFingArr[1].toUpperCase());

        // Only these two buttons are wired to onClick here; they open the time dialog whose result
        // onNextClick reads as the return time.
        btnSingleTripTime.setOnClickListener(this);
        btnSingleTripAMPM.setOnClickListener(this);


        // Preselects day numbers 2 to 6 in the picker; the change listener below ignores every
        // change.
        List<Integer> selectedDays = Arrays.asList(2, 3, 4, 5, 6);
        materialDayPicker.setSelectedDays(selectedDays);

        materialDayPicker.setOnWeekdaysChangeListener(new OnWeekdaysChangeListener() {
            @Override
            public void onChange(View view, int clickedDayOrdinal, List<Integer> selectedDays) {

            }
        });

    }

    /**
     * Builds the fragment with the given arguments; onCreateView reads "singletripbooking" and
     * "searchItem" from them.
     */
    public static SetReturnTimeDateFragment newInstance(Bundle bundle) {
        SetReturnTimeDateFragment setReturnTimeDateFragment = new SetReturnTimeDateFragment();
        setReturnTimeDateFragment.setArguments(bundle);
        return setReturnTimeDateFragment;
    }

    /**
     * Shows the community image when the isShowCommunitySelection resource is true, otherwise the
     * user's profile picture, both kept as Base64 in preferences. Empty text, the rc_null marker
     * for the community image, or a failed decode fall back to a default drawable that differs
     * between the two modes; only the profile picture is rounded.
     */
    private void setUserAndCommunityImage() {
        String ProfilePicsBase64 = mPreferencesManager.getStringValue(AppUtils.ImageData, "");

        Bitmap b = null;
        int emptyProfilePicIcon = R.drawable.emptyprofilepichdpi;

        if (getResources().getBoolean(R.bool.isShowCommunitySelection)) {
            // The value read is also stored in the static AppUtils.COMMUNITYIMAGE field.
            AppUtils.COMMUNITYIMAGE = mPreferencesManager.getStringValue(AppUtils.COMMUNITYIMAGEKEY, "");

            emptyProfilePicIcon = R.drawable.img_community_default_logo;
            if (AppUtils.COMMUNITYIMAGE != null && (AppUtils.COMMUNITYIMAGE.compareTo("") != 0)) {
                if (!AppUtils.COMMUNITYIMAGE.equalsIgnoreCase(AppUtils.rc_null)) {
                    b = AppUtils.decodeBase64(AppUtils.COMMUNITYIMAGE);
                    if (b != null) {
                        iv_profilePics.setImageBitmap(b);
                    } else {
                        iv_profilePics.setImageResource(emptyProfilePicIcon);
                    }
                } else {
                    iv_profilePics.setImageResource(emptyProfilePicIcon);
                }
            } else {
                iv_profilePics.setImageResource(emptyProfilePicIcon);
            }

        } else {
            //Get the ProfilePicture from SharedPrefences here.
            if (ProfilePicsBase64 != null && (ProfilePicsBase64.compareTo("") != 0)) {

                b = AppUtils.decodeBase64(ProfilePicsBase64);

                if (b != null) {
                    b = ImageHelper.getRoundedBitmap(b);

                    iv_profilePics.setImageBitmap(b);
                } else {
                    iv_profilePics.setImageResource(emptyProfilePicIcon);
                }

            } else {
                iv_profilePics.setImageResource(emptyProfilePicIcon);
            }
        }
    }

    /**
     * Opens a date dialog at the mPicked date and refuses a date that, with mPickedHour and
     * mPickedMinute, falls before mCalendar, showing a toast instead. mCalendar must already have
     * been set by one of the private dialog methods. Only the single-trip buttons are updated on
     * success.
     */
    @TargetApi(11)
    public void OpenDatePickerDialog(final Context context) {
        DatePickerDialog mDatePicker = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int selectedyear,
                                  int selectedmonth, int selectedday) {
                Calendar c = Calendar.getInstance();
                c.set(selectedyear, selectedmonth, selectedday, mPickedHour, mPickedMinute);
                // mCalendar holds the moment a private dialog last set it, so the check is against
                // that time, not the current one.
                if (mCalendar.after(c)) {

                    AppUtils.showToast(context.getResources().getString(R.string.traveltimemustinfuture), context);
                } else {

                    mPickedYr = selectedyear;
                    mPickedMonth = selectedmonth;
                    mPickedDay = selectedday;

                    if (isSingleTripDateClick) {
                        btnSingleTripMonth.setText(AppUtils.getMonthName(selectedmonth + 1));
                        btnSingleTripDate.setText(String.valueOf(selectedday));
                        btnSingleTripYear.setText(String.valueOf(selectedyear));
                    } else if (isRecurringTripStartDateClick) {

                    } else if (isRecurringTripEndDateClick) {

                    }
                }

            }
        }, mPickedYr, mPickedMonth, mPickedDay);
        mDatePicker.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (isSingleTripDateClick) {

                } else if (isRecurringTripStartDateClick) {

                } else if (isRecurringTripEndDateClick) {

                }
            }
        });

        if (Build.VERSION.SDK_INT < 21) {
            mDatePicker.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        }
        mDatePicker.show();

        if (Build.VERSION.SDK_INT >= 11) {
            mDatePicker.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);

        } else {
            try {
                Field field = mDatePicker.getClass().getDeclaredField("mDatePicker");
                field.setAccessible(true);
                DatePicker datePicker = (DatePicker) field.get(mDatePicker);
                datePicker.init(mPickedYr, mPickedMonth, mPickedDay, new DatePicker.OnDateChangedListener() {
                    @Override
                    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        Calendar c = Calendar.getInstance();
                        c.set(year, monthOfYear, dayOfMonth - 1);
                        if (mCalendar.after(c)) {
                            view.init(mPickedYr, mPickedMonth, mPickedDay, this);
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Hides the soft keyboard once the view exists, using the view's window token.
        super.onActivityCreated(savedInstanceState);
        ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getView().getWindowToken(), 0);
    }

    @Override
    public void onClick(View v) {
        // Cleared on every click, so the return-time flag stays set only after a click on the
        // return-time buttons. Each branch sets the flags of its own group before opening the
        // dialog that reads them; date clicks leave the time flags as they were, and the other way
        // round.
        isReturnTripTimeClick = false;
        if (v.equals(btnSingleTripMonth) || v.equals(btnSingleTripDate) || v.equals(btnSingleTripYear)) {
            isSingleTripDateClick = true;
            isRecurringTripStartDateClick = false;
            isRecurringTripEndDateClick = false;

            DatePickerDialog();
        } else if (v.equals(btnRecurringTripStartDateMonth) || v.equals(btnRecurringTripStartDateDate) || v.equals(btnRecurringTripStartDateYear)) {
            isSingleTripDateClick = false;
            isRecurringTripStartDateClick = true;
            isRecurringTripEndDateClick = false;
            DatePickerDialog();

        } else if (v.equals(btnRecurringTripEndDateMonth) || v.equals(btnRecurringTripEndDateDate) || v.equals(btnRecurringTripEndDateYear)) {
            isSingleTripDateClick = false;
            isRecurringTripStartDateClick = false;
            isRecurringTripEndDateClick = true;
            DatePickerDialog();

        } else if (v.equals(btnSingleTripTime) || v.equals(btnSingleTripAMPM)) {
            isSingleTripTimeClick = true;
            isRecurringTripTimeClick = false;
            TimePickerDialog();
        } else if (v.equals(btnRecurringTripTime) || v.equals(btnRecurringTripAMPM)) {
            isSingleTripTimeClick = false;
            isRecurringTripTimeClick = true;
            TimePickerDialog();
        } else if (v.equals(btnReturnTripTime) || v.equals(btnReturnTripAMPM)) {
            isSingleTripTimeClick = false;
            isRecurringTripTimeClick = false;
            isReturnTripTimeClick = true;
            TimePickerDialog();
        }

    }

    @OnClick(R.id.ivClose)
    public void onCloseBtnClick() {
        // Removes this fragment through the static HomeScreen instance.
        HomeScreen.sHomeScreen.removeCurrentFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        // Order matters: views are bound and preferences obtained before intiview and the image
        // setup use them, and the map view is looked up before initOsmMapView configures it.
        View mContainerView = layoutInflater.inflate(R.layout.fragment_setdatetime, viewGroup, false);
        mContext = getActivity();


        ButterKnife.bind(this, mContainerView);
        mPreferencesManager = PreferencesManager.getInstance(mContext);
        mDataSource = DataSource.getInstance(mContext);
        mLogHelper = LogHelper.getInstance(mContext);


        mWebApiLookup = WebApiLookup.getInstance();
        // Makes this fragment the receiver of results from the shared WebApiLookup instance.
        mWebApiLookup.setWebApiCallback(this);
        setRequireActionBar(false);

        // Reset first so a fragment without arguments passes an empty payload on; with arguments,
        // a missing key gives null.
        mSingleTripBookingPayload = "";
        if (getArguments() != null) {
            mSingleTripBookingPayload = getArguments().getString("singletripbooking");
            mPublicSearchItem = (PublicSearchItem) getArguments().getSerializable("searchItem");

        }
        OsmMap = mContainerView.findViewById(R.id.osmMap);


        intiview(mContainerView);

        setUserAndCommunityImage();
        initOsmMapView();

        return mContainerView;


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
     * Checks the return time in order: a converted value of zero or less is refused, then
     * AppUtils.compareTimings on return and pickup time, then a gap under 15 between the two
     * converted values, so values 540 and 550, 10 apart, are refused. Each failure shows an alert
     * and stays on this screen.
     */
    @OnClick(R.id.btnNext)
    public void onNextClick() {

        // Taken from the single-trip time buttons, which intiview seeded with the pickup time, and
        // stored in AppUtils.aRoundTripTime before the checks, so it is kept even when a check
        // fails.
        AppUtils.aRoundTripTime = btnSingleTripTime.getText().toString() + " " + btnSingleTripAMPM.getText().toString();
        int departTimeInMinutes = AppUtils.convertHoursTimeinMinutes(AppUtils.aTripPuTime);
        int returnTimeinMinutes = AppUtils.convertHoursTimeinMinutes(AppUtils.aRoundTripTime);
        if (returnTimeinMinutes <= 0) {
            AppUtils.showAlertDialog(mContext, "You can not book return trip with \"12:00 AM\" or \"00:00 AM\"");
            return;
        } else if (AppUtils.compareTimings(AppUtils.aRoundTripTime, AppUtils.aTripPuTime)) {
            AppUtils.showAlertDialog(mContext, "Return time should be greater than pickup time.");
            return;
        } else if ((returnTimeinMinutes - departTimeInMinutes) < 15) {
            AppUtils.showAlertDialog(mContext, "There should be of minimum of 15 minutes time difference between Round Trip.");
            return;
        }

        // The search item and payload from the arguments go on unchanged to the confirmation
        // fragment, which BaseActivity loads by its tag.
        Bundle bundle = new Bundle();
        bundle.putSerializable("searchItem", mPublicSearchItem);
        bundle.putString("singletripbooking", mSingleTripBookingPayload);

        ((BaseActivity) mContext).loadFragment(bundle, "bookpt1tripconfirmation");


    }


    @Override
    public void onPause() {
        super.onPause();
        // The osmdroid map view needs the fragment's pause and resume forwarded to it, here and in
        // onResume.
        OsmMap.onPause();
    }


    @Override
    public void onRequestFailed(String request_code, String error_msg) {
        // Every failed request, whatever its code, shows the same connection error.
        AppUtils.showAlertDialog(mContext, getString(R.string.could_not_connect_to_server));
    }

    @Override
    public void onRequestSuccessful(String request_code, String response_data) {
        // Only the trip search code is matched, and its case does nothing; other codes fall
        // through the switch.
        switch (request_code) {
            case tripsearchcommand:

                break;
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        OsmMap.onResume();
    }

    @Override
    public void requestData(String what, String postData) {
        // Each request gets its own Connection_Universal, pointed at the wsURI_QTIP address with
        // this fragment as callback, and runs through AppUtils.executeAsyncTask with the request
        // code and post body.
        Connection_Universal mConnection = new Connection_Universal(mContext, this, true, AppUtils.WebURI.wsURI_QTIP);
        AppUtils.executeAsyncTask(mConnection, what, postData);
    }

}
