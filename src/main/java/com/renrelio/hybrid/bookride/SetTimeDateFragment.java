/*
 * Lets a rider choose the date and time of a ride, as a single trip or a recurring one, then
 * checks the choice and moves on to the mobility screen. onCreateView binds the views, sets
 * default dates and times, and draws an osmdroid map at the current location. Button clicks set
 * static flags in onClick that tell the shared date and time dialogs which buttons to read from
 * and write back to. onNextClick copies the chosen values into static AppUtils fields for later
 * screens and applies the booking rules. For PT1 single trips it first fetches existing trips on
 * that date in GetScheduledTrips and lists them in scheduledTripsDialog before continuing.
 */
package com.renrelio.hybrid.bookride;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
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
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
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
import com.renrelio.hybrid.bookride.objects.ScheduledTripItem;
import com.renrelio.hybrid.customwidgets.OnWeekdaysChangeListener;
import com.renrelio.hybrid.customwidgets.ProgressDialog;
import com.renrelio.hybrid.customwidgets.WeekdaysPicker;
import com.renrelio.hybrid.sqlite.DataSource;
import com.renrelio.hybrid.utils.AppUtils;
import com.renrelio.hybrid.utils.HbssPhoneNumParser;
import com.renrelio.hybrid.utils.ImageHelper;
import com.renrelio.hybrid.utils.LogHelper;
import com.renrelio.hybrid.utils.PreferencesManager;
import com.renrelio.hybrid.utils.RenreLioLogger;

import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.FormBody;
import okhttp3.Response;

import org.osmdroid.api.IMapController;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.compass.CompassOverlay;
import org.osmdroid.views.overlay.compass.InternalCompassOrientationProvider;
import org.osmdroid.views.overlay.gestures.RotationGestureOverlay;

public class SetTimeDateFragment extends BaseFragment implements View.OnClickListener, WebApiCallback {
    /**
     * Command id matched in onRequestSuccessful for responses that come back through requestData.
     */
    private final String tripsearchcommand = "2G";
    /**
     * The host activity, set in onCreateView before any view work; it is also cast to BaseActivity
     * for titles and navigation, so the host must extend it.
     */
    FragmentActivity mContext;
    @BindView(R.id.rbSingleTrip)
    RadioButton rbSingleTrip;
    @BindView(R.id.rbRecurring)
    RadioButton rbRecurring;
    @BindView(R.id.rgSingleRecurring)
    RadioGroup rgSingleRecurring;
    @BindView(R.id.btnNext)
    Button btnNext;
    @BindView(R.id.llSingleTripDateTime)
    LinearLayout llSingleTripDateTime;
    @BindView(R.id.llRecurringTripDateTime)
    LinearLayout llRecurringTripDateTime;
    @BindView(R.id.llReturnTime)
    LinearLayout llReturnTime;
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
    @BindView(R.id.recurringDayPicker)
    WeekdaysPicker materialDayPicker;
    @BindView(R.id.btnRecurringTripStartDateDate)
    Button btnRecurringTripStartDateDate;
    @BindView(R.id.btnRecurringTripStartDateMonth)
    Button btnRecurringTripStartDateMonth;
    @BindView(R.id.btnRecurringTripStartDateYear)
    Button btnRecurringTripStartDateYear;
    @BindView(R.id.btnRecurringTripTime)
    Button btnRecurringTripTime;
    @BindView(R.id.btnRecurringTripAMPM)
    Button btnRecurringTripAMPM;
    @BindView(R.id.btnRecurringTripEndDateDate)
    Button btnRecurringTripEndDateDate;
    @BindView(R.id.btnRecurringTripEndDateMonth)
    Button btnRecurringTripEndDateMonth;
    @BindView(R.id.btnRecurringTripEndDateYear)
    Button btnRecurringTripEndDateYear;
    @BindView(R.id.ivClose)
    ImageView ivClose;
    @BindView(R.id.rgDepartArrive)
    RadioGroup rgDepartArrive;
    @BindView(R.id.rbDepartBy)
    RadioButton rbDepartBy;
    @BindView(R.id.rbArriveBy)
    RadioButton rbArriveBy;
    @BindView(R.id.btnReturnTripTime)
    Button btnReturnTripTime;
    @BindView(R.id.btnReturnTripAMPM)
    Button btnReturnTripAMPM;
    @BindView(R.id.iv_profilePics)
    ImageView iv_profilePics;
    /**
     * Holds "now" as of the latest date or time dialog; OpenDatePickerDialog compares picks
     * against it, so one of those dialogs must have run first to set it.
     */
    private Calendar mCalendar;
    /**
     * Last date and time chosen in the dialogs, -1 until a choice is made; the month is kept
     * zero-based as the pickers report it.
     */
    private int mPickedYr = -1;
    private int mPickedMonth = -1;
    private int mPickedDay = -1;
    private int mPickedHour = -1;
    private int mPickedMinute = -1;
    private WebApiLookup mWebApiLookup;
    private DataSource mDataSource;
    private PreferencesManager mPreferencesManager;
    private LogHelper mLogHelper;
    /**
     * Sentinel text that setUserAndCommunityImage treats the same as an empty community image.
     */
    private String rcNull = AppUtils.rc_null;
    private long startLongDate = System.currentTimeMillis() - 1000;
    private String mSelectedTime = "";
    private String aClientType = "";

    /**
     * Flags that record which button group opened a dialog; onClick sets them before showing it
     * and the dialog callbacks read them when the user confirms. Being static, they are shared by
     * every instance of this fragment and keep their values after it is gone.
     */
    private static boolean isSingleTripDateClick;
    private static boolean isSingleTripTimeClick;
    private static boolean isRecurringTripTimeClick;
    private static boolean isReturnTripTimeClick;

    /**
     * Package-level view of isSingleTripDateClick, read by both date dialogs to decide whether to
     * write to the single-trip buttons.
     */
    static boolean isSingleTripDateSelected() {
        return isSingleTripDateClick;
    }

    private static boolean isRecurringTripStartDateClick;
    private static boolean isRecurringTripEndDateClick;
    private MapView OsmMap;
    /**
     * Kept so the button listeners attached after show() in scheduledTripsDialog can dismiss it.
     */
    AlertDialog tripsDialog;
    /**
     * Filled by GetScheduledTrips.onPostExecute and read directly by ScheduledTripsAdapter, so it
     * must be set before the adapter is built.
     */
    private ArrayList<ScheduledTripItem> theScheduledTripsArrayList;
    /**
     * Both coordinates at 0 mean "no location fix" to initOsmMapView.
     */
    double currentLatitude = 0;
    double currentLongitude = 0;
    /**
     * Overwritten with 17 in initOsmMapView before it is used.
     */
    double mapZoomLevel = 18;

    public SetTimeDateFragment() {
    }

    public static SetTimeDateFragment newInstance(Bundle bundle) {
        SetTimeDateFragment pickupAddressFrag = new SetTimeDateFragment();
        pickupAddressFrag.setArguments(bundle);
        return pickupAddressFrag;
    }

    /**
     * Hides the soft keyboard using this fragment's window token; getView() is non-null here
     * because onCreateView has already returned the view.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(getView().getWindowToken(), 0);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setdatetime, container, false);
        mContext = getActivity();
        // Order matters: mContext and the ButterKnife binding must exist before intiview, and
        // OsmMap must be found before initOsmMapView and before onResume forwards to it.
        ButterKnife.bind(this, view);
        mPreferencesManager = PreferencesManager.getInstance(mContext);
        mDataSource = DataSource.getInstance(mContext);
        mLogHelper = LogHelper.getInstance(mContext);
        mWebApiLookup = WebApiLookup.getInstance();
        mWebApiLookup.setWebApiCallback(this);
        // The client type is read once here; onNextClick uses this cached value to choose the PT1
        // rules.
        aClientType = mPreferencesManager.getStringValue(AppUtils.ClientType, "");
        setRequireActionBar(false);
        OsmMap = view.findViewById(R.id.osmMap);
        intiview(view);
        setUserAndCommunityImage();
        initOsmMapView();
        AppUtils.mRydeLogClientEscCount = "";
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwarded so the map resumes and pauses with the fragment; OsmMap is always set by
        // onCreateView, which runs before this.
        OsmMap.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        OsmMap.onPause();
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
     * Sets the first screen state: status bar colour and page title on Lollipop and later only,
     * single trip and depart-by highlighted, recurring panel hidden, shared trip flags reset,
     * default dates and times, click routing and default weekdays.
     */
    private void intiview(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = mContext.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(mContext, R.color.darkgrey));
            ((BaseActivity) mContext).setPageTitle(getString(R.string.app_name));

        }
        rbRecurring.setBackgroundColor(ContextCompat.getColor(mContext, R.color.transparent));
        rbRecurring.setTextColor(getResources().getColor(R.color.semidarkgrey));
        rbSingleTrip.setTextColor(getResources().getColor(R.color.white));
        rbSingleTrip.setBackground(getResources().getDrawable(R.drawable.rounded_blue_checkbox_button));
        llRecurringTripDateTime.setVisibility(View.GONE);
        llSingleTripDateTime.setVisibility(View.VISIBLE);
        rbArriveBy.setBackgroundColor(ContextCompat.getColor(mContext, R.color.transparent));
        rbArriveBy.setTextColor(getResources().getColor(R.color.semidarkgrey));
        rbDepartBy.setTextColor(getResources().getColor(R.color.white));
        rbDepartBy.setBackground(getResources().getDrawable(R.drawable.rounded_blue_checkbox_button));
        // The trip flags are static in AppUtils, so they are reset here so that a type left from
        // an earlier visit does not carry into this booking.
        AppUtils.isRecurringTrip = false;
        AppUtils.isRoundTrip = false;

        // Single trip clears both shared trip flags, restyles the toggles and hides the
        // return-time and recurring panels, undoing what RoundTripClickListener shows.
        rbSingleTrip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.isRecurringTrip = false;
                AppUtils.isRoundTrip = false;
                rbSingleTrip.setChecked(true);
                rbRecurring.setBackgroundColor(ContextCompat.getColor(mContext, R.color.transparent));
                rbRecurring.setTextColor(getResources().getColor(R.color.semidarkgrey));
                rbSingleTrip.setTextColor(getResources().getColor(R.color.white));
                rbSingleTrip.setBackground(getResources().getDrawable(R.drawable.rounded_blue_checkbox_button));
                llReturnTime.setVisibility(View.GONE);
                llRecurringTripDateTime.setVisibility(View.GONE);
                llSingleTripDateTime.setVisibility(View.VISIBLE);
            }
        });

        AppUtils.isCpTripDepartBy = false;
        // The choice goes to the search (2G) as its depart/arrive field, depart until the rider
        // picks arrive.
        AppUtils.aTripTimeType = "D";
        // The listener objects do the restyling and the isCpTripDepartBy change; each lambda then
        // adds the aTripTimeType code, so one click updates both fields.
        DepartBySelectedListener departBySelectedListener = new DepartBySelectedListener();
        departBySelectedListener.fragment = this;
        rbDepartBy.setOnClickListener(v -> {
            departBySelectedListener.onClick(v);
            AppUtils.aTripTimeType = "D";
        });
        ArriveBySelectedListener arriveBySelectedListener = new ArriveBySelectedListener();
        arriveBySelectedListener.fragment = this;
        rbArriveBy.setOnClickListener(v -> {
            arriveBySelectedListener.onClick(v);
            AppUtils.aTripTimeType = "A";
        });
        // Recurring does not switch panels; a click only opens the contact-support dialog from
        // showRecurringNotAvailable.
        rbRecurring.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRecurringNotAvailable();
            }
        });

        // The date text is split on "-" as month, day and year: index 0 fills the month button, 1
        // the day and 2 the year. DatePickerDialog and onNextClick later parse these buttons back
        // in the same way.
        String aNextDaydate = AppUtils.getNextDayDateAndCurrent();
        String dateArray[] = aNextDaydate.split("-");
        btnSingleTripMonth.setText(dateArray[0].toUpperCase());
        btnSingleTripDate.setText(dateArray[1].toUpperCase());
        btnSingleTripYear.setText(dateArray[2].toUpperCase());

        // The time text is split on the space into the clock part and the AM/PM part; the same two
        // pieces also seed the recurring time below.
        String aCurrentTime = AppUtils.getCurrentTimeInAMPM();
        String timeArray[] = aCurrentTime.split(" ");
        btnSingleTripTime.setText(timeArray[0].toUpperCase());
        btnSingleTripAMPM.setText(timeArray[1].toUpperCase());

        // Recurring start and end dates come from their own AppUtils helpers but use the same
        // month-day-year split.
        String aNextDaydateRecurringStart = AppUtils.getNextDayDate();
        String dateArrayRecurringStart[] = aNextDaydateRecurringStart.split("-");
        btnRecurringTripStartDateMonth.setText(dateArrayRecurringStart[0].toUpperCase());
        btnRecurringTripStartDateDate.setText(dateArrayRecurringStart[1].toUpperCase());
        btnRecurringTripStartDateYear.setText(dateArrayRecurringStart[2].toUpperCase());

        String aNextDaydateRecurringEnd = AppUtils.getDefaultRecurringEndDate();
        String dateArrayRecurringEnd[] = aNextDaydateRecurringEnd.split("-");
        btnRecurringTripEndDateMonth.setText(dateArrayRecurringEnd[0].toUpperCase());
        btnRecurringTripEndDateDate.setText(dateArrayRecurringEnd[1].toUpperCase());
        btnRecurringTripEndDateYear.setText(dateArrayRecurringEnd[2].toUpperCase());

        btnRecurringTripTime.setText(timeArray[0].toUpperCase());
        btnRecurringTripAMPM.setText(timeArray[1].toUpperCase());

        // Every date and time button routes to this fragment's onClick, which sets the dialog
        // flags and opens the matching picker.
        btnSingleTripMonth.setOnClickListener(this);
        btnSingleTripDate.setOnClickListener(this);
        btnSingleTripYear.setOnClickListener(this);
        btnSingleTripTime.setOnClickListener(this);
        btnSingleTripAMPM.setOnClickListener(this);

        btnRecurringTripStartDateMonth.setOnClickListener(this);
        btnRecurringTripStartDateDate.setOnClickListener(this);
        btnRecurringTripStartDateYear.setOnClickListener(this);
        btnRecurringTripTime.setOnClickListener(this);
        btnRecurringTripAMPM.setOnClickListener(this);

        btnReturnTripTime.setOnClickListener(this);
        btnReturnTripAMPM.setOnClickListener(this);

        btnRecurringTripEndDateMonth.setOnClickListener(this);
        btnRecurringTripEndDateDate.setOnClickListener(this);
        btnRecurringTripEndDateYear.setOnClickListener(this);

        // Calendar.MONDAY to Calendar.FRIDAY are 2 to 6, so the weekdays start selected; the
        // change listener does nothing, and onNextClick reads the selection with getSelectedDays.
        List<Integer> selectedDays = Arrays.asList(2, 3, 4, 5, 6);
        materialDayPicker.setSelectedDays(selectedDays);
        materialDayPicker.setOnWeekdaysChangeListener(new OnWeekdaysChangeListener() {
            @Override
            public void onChange(View view, int clickedDayOfWeek, List<Integer> selectedDays) {

            }
        });
    }

    /**
     * Returns, as text, the whole days from the later of strStartDate and today to strEndDate,
     * both in MM/dd/yyyy. Example: a start two days in the past with an end ten days ahead gives
     * "10", counted from today; a start five days ahead with the same end gives "5". onNextClick
     * refuses values of 0 or less and over 84.
     */
    private String getCountOfDays(String strStartDate, String strEndDate) {
        SimpleDateFormat myFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
        int nYear;
        int nMonth;
        int nDay;
        Date startDate = null, endDate = null, date = null;
        try {
            startDate = myFormat.parse(strStartDate);
            endDate = myFormat.parse(strEndDate);
            // Formatting today and parsing it back drops the time of day, so date is today at
            // midnight and compares with the parsed start by day only.
            strStartDate = myFormat.format(new Date());
            date = myFormat.parse(strStartDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // The later of the start and today becomes the first counted day.
        if (startDate.after(date)) {
            Calendar startCal = Calendar.getInstance();
            startCal.setTime(startDate);
            nYear = startCal.get(Calendar.YEAR);
            nMonth = startCal.get(Calendar.MONTH);
            nDay = startCal.get(Calendar.DAY_OF_MONTH);
        } else {
            Calendar startCal = Calendar.getInstance();
            startCal.setTime(date);
            nYear = startCal.get(Calendar.YEAR);
            nMonth = startCal.get(Calendar.MONTH);
            nDay = startCal.get(Calendar.DAY_OF_MONTH);
        }
        Calendar endCal = Calendar.getInstance();
        endCal.setTime(endDate);
        int eYear = endCal.get(Calendar.YEAR);
        int eMonth = endCal.get(Calendar.MONTH);
        int eDay = endCal.get(Calendar.DAY_OF_MONTH);

        Calendar date1 = Calendar.getInstance();
        Calendar date2 = Calendar.getInstance();

        // clear() zeroes the time fields, so both calendars sit at midnight and the difference is
        // in whole days.
        date1.clear();
        date1.set(nYear, nMonth, nDay);
        date2.clear();
        date2.set(eYear, eMonth, eDay);
        // Get the represented date in milliseconds
        long millis1 = date1.getTimeInMillis();
        long millis2 = date2.getTimeInMillis();

        // Calculate difference in milliseconds
        long diff = millis2 - millis1;

        // Calculate difference in days
        int diffDays = (int) (diff / (24 * 60 * 60 * 1000f));
        // The difference is divided by 86,400,000 ms per day and cast to int, which truncates
        // toward zero, so a partial day is dropped.
        String weekValue = "" + diffDays;
        return weekValue;
    }

    /**
     * Moves startCalendar forward to the next Monday and leaves a Monday unchanged. startSunday is
     * the same object as startCalendar, so the caller's calendar is changed.
     */
    public static int getFullWeeks(Calendar startCalendar, Calendar endCalendar) {
        Calendar startSunday = startCalendar;
        // Example: Sunday (1) gets +1; Tuesday (3) gets 7 + 2 - 3 = 6 days; Saturday (7) gets 2.
        // Each case lands on a Monday.
        switch (startSunday.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.SUNDAY:
                startSunday.add(Calendar.DAY_OF_WEEK, 1);
                break;
            case Calendar.MONDAY:
                break;
            default:
                startSunday.add(Calendar.DAY_OF_WEEK, Calendar.SATURDAY + 2 -
                        startSunday.get(Calendar.DAY_OF_WEEK));
        }
        Date startDate = new Date(startSunday.getTimeInMillis());
        Date endDate = new Date(endCalendar.getTimeInMillis());
        return 0;
    }


    /**
     * Opens the system date picker seeded from whichever button group the onClick flags name, or
     * from today, and writes the picked date back to that same group. Days before today are
     * blocked once the dialog is showing.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void DatePickerDialog() {
        // Get Current Date
        mCalendar = Calendar.getInstance();
        int year = mCalendar.get(Calendar.YEAR);
        int month = mCalendar.get(Calendar.MONTH);
        int day = mCalendar.get(Calendar.DAY_OF_MONTH);
        mPreferencesManager.getStringValue(AppUtils.IsSameDayTripBookingAllowed, "");

        // After onClick at most one of the three date flags is true, so at most one branch reads
        // its buttons.
        if (isSingleTripDateClick) {
            try {
                String aDay = btnSingleTripDate.getText().toString().trim();
                String aMonth = btnSingleTripMonth.getText().toString().trim();
                String aYear = btnSingleTripYear.getText().toString().trim();
                day = Integer.parseInt(aDay);
                // getMonthFromName gives the month as a number string, and subtracting one matches
                // DatePickerDialog's zero-based month. Example: a month number of 3 opens the
                // picker at index 2.
                month = Integer.parseInt(AppUtils.getMonthFromName(aMonth)) - 1;
                year = Integer.parseInt(aYear);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (isRecurringTripStartDateClick) {
            try {
                String aDay = btnRecurringTripStartDateDate.getText().toString().trim();
                String aMonth = btnRecurringTripStartDateMonth.getText().toString().trim();
                String aYear = btnRecurringTripStartDateYear.getText().toString().trim();
                day = Integer.parseInt(aDay);
                month = Integer.parseInt(AppUtils.getMonthFromName(aMonth)) - 1;
                year = Integer.parseInt(aYear);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (isRecurringTripEndDateClick) {
            try {
                String aDay = btnRecurringTripEndDateDate.getText().toString().trim();
                String aMonth = btnRecurringTripEndDateMonth.getText().toString().trim();
                String aYear = btnRecurringTripEndDateYear.getText().toString().trim();
                day = Integer.parseInt(aDay);
                month = Integer.parseInt(AppUtils.getMonthFromName(aMonth)) - 1;
                year = Integer.parseInt(aYear);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        DatePickerDialog datePickerDialog = new DatePickerDialog(mContext,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {
                        // Display Selected date in textbox
                        mCalendar = Calendar.getInstance();
                        Calendar aPuDateTime = Calendar.getInstance();
                        aPuDateTime.set(year, monthOfYear, dayOfMonth, mPickedHour, mPickedMinute);

                        // The pick is kept in the mPicked fields for OpenDatePickerDialog and the
                        // time dialog; the month is stored zero-based and raised by one for
                        // getMonthName.
                        mPickedYr = year;
                        mPickedMonth = monthOfYear;
                        mPickedDay = dayOfMonth;
                        if (isSingleTripDateSelected()) {
                            btnSingleTripMonth.setText(AppUtils.getMonthName(mPickedMonth + 1));
                            btnSingleTripDate.setText("" + mPickedDay);
                            btnSingleTripYear.setText(String.valueOf(mPickedYr));
                        } else if (isRecurringTripStartDateClick) {
                            btnRecurringTripStartDateMonth.setText(AppUtils.getMonthName(mPickedMonth + 1));
                            btnRecurringTripStartDateDate.setText("" + mPickedDay);
                            btnRecurringTripStartDateYear.setText(String.valueOf(mPickedYr));
                        } else if (isRecurringTripEndDateClick) {
                            btnRecurringTripEndDateMonth.setText(AppUtils.getMonthName(mPickedMonth + 1));
                            btnRecurringTripEndDateDate.setText("" + mPickedDay);
                            btnRecurringTripEndDateYear.setText(String.valueOf(mPickedYr));
                        }
                    }
                }, year, month, day);

        datePickerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {

            }
        });

        // Before Lollipop the dialog window is given a transparent background.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            datePickerDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        datePickerDialog.show();

        int currentapiVersion = android.os.Build.VERSION.SDK_INT;
        if (currentapiVersion >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            // From Honeycomb on, the minimum date is set on the picker directly, after show(), so
            // days before today cannot be chosen.
            datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
        } else {
            // Older releases have no getDatePicker, so the dialog's mDatePicker field is read by
            // reflection, and a change listener pushes the picker back to the last picked date.
            try {
                Field f[] = datePickerDialog.getClass().getDeclaredFields();
                for (Field field : f) {
                    if (field.getName().equals("mDatePicker")) {
                        field.setAccessible(true);
                        DatePicker datePicker = (DatePicker) field.get(datePickerDialog);
                        datePicker.init(mPickedYr, mPickedMonth, mPickedDay, new DatePicker.OnDateChangedListener() {
                            @Override
                            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                Calendar c1 = Calendar.getInstance();
                                // c1 is the picked day minus one, at the current clock time, so
                                // mCalendar.after(c1) is true for today and for every earlier day.
                                // Example: picking today makes c1 yesterday at this time, which is
                                // before now, so the picker resets.
                                c1.set(year, monthOfYear, dayOfMonth - 1);
                                if (mCalendar.after(c1)) {
                                    view.init(mPickedYr, mPickedMonth, mPickedDay, this);
                                }
                            }

                        });
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Seeds the time dialog from the clicked time buttons, converting to 24 hours. Example:
     * "03:45" with "PM" gives 15:45. The hour 12 counts as 0, so "12:30" gives 0:30 with "AM"
     * and 12:30 with "PM". If no flag is set or parsing fails, the dialog opens at 11:12.
     */
    private void TimePickerDialog() {

        // Refreshing mCalendar here also updates the "now" that OpenDatePickerDialog compares
        // against.
        mCalendar = Calendar.getInstance();
        int mHour = 11;
        int mMinute = 12;

        // Each group uses the same conversion; the flag set by onClick decides which pair of
        // buttons is read.
        if (isSingleTripTimeClick) {
            try {
                String aTime = btnSingleTripTime.getText().toString().trim();
                String aSegArray[] = aTime.split(":");
                mHour = Integer.parseInt(aSegArray[0]) % 12;
                mMinute = Integer.parseInt(aSegArray[1]);
                String ampm = btnSingleTripAMPM.getText().toString().trim();
                if (ampm.equalsIgnoreCase("PM")) {
                    mHour = mHour + 12;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (isRecurringTripTimeClick) {
            try {
                String aTime = btnRecurringTripTime.getText().toString().trim();
                String aSegArray[] = aTime.split(":");
                mHour = Integer.parseInt(aSegArray[0]) % 12;
                mMinute = Integer.parseInt(aSegArray[1]);
                String ampm = btnRecurringTripAMPM.getText().toString().trim();
                if (ampm.equalsIgnoreCase("PM")) {
                    mHour = mHour + 12;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (isReturnTripTimeClick) {
            try {
                String aTime = btnReturnTripTime.getText().toString().trim();
                String aSegArray[] = aTime.split(":");
                mHour = Integer.parseInt(aSegArray[0]) % 12;
                mMinute = Integer.parseInt(aSegArray[1]);
                String ampm = btnReturnTripAMPM.getText().toString().trim();
                if (ampm.equalsIgnoreCase("PM")) {
                    mHour = mHour + 12;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        TimePickerDialog timePickerDialog = new TimePickerDialog(mContext,
                new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay,
                                          int minute) {
                        mCalendar = Calendar.getInstance();
                        Calendar aPuDateTime = Calendar.getInstance();
                        // Only the hour and minute reach the formatted text, so the picked date
                        // fields do not change what is shown.
                        aPuDateTime.set(mPickedYr, mPickedMonth, mPickedDay, hourOfDay, minute);
                        mPickedHour = hourOfDay;
                        mPickedMinute = minute;
                        // Locale.US keeps the marker as AM or PM, which the seeding code compares
                        // with "PM" on the next open. Example: hour 15 and minute 5 format as
                        // "03:05 PM", giving "03:05" and "PM".
                        SimpleDateFormat dateFormatter = new SimpleDateFormat(
                                "hh:mm aa",
                                Locale.US);
                        Date date = new Date(aPuDateTime.getTimeInMillis());
                        mSelectedTime = dateFormatter.format(date);
                        String aTimeSa[] = mSelectedTime.split(" ");
                        // The split must give a clock part and a marker; otherwise no button
                        // changes.
                        if (aTimeSa != null && aTimeSa.length > 1) {
                            if (isSingleTripTimeClick) {
                                btnSingleTripTime.setText(aTimeSa[0].toUpperCase());
                                btnSingleTripAMPM.setText(aTimeSa[1].toUpperCase());
                            } else if (isRecurringTripTimeClick) {
                                btnRecurringTripTime.setText(aTimeSa[0].toUpperCase());
                                btnRecurringTripAMPM.setText(aTimeSa[1].toUpperCase());
                            } else if (isReturnTripTimeClick) {
                                btnReturnTripTime.setText(aTimeSa[0].toUpperCase());
                                btnReturnTripAMPM.setText(aTimeSa[1].toUpperCase());
                            }
                        }
                    }
                }, mHour,
                mMinute, false);

        timePickerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
            }
        });

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            timePickerDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        timePickerDialog.show();
    }

    @Override
    public void onClick(View v) {
        // The return flag is cleared first, so only the clicked group's time flag stays set. The
        // single and recurring time branches also clear each other. Date branches change only date
        // flags, because the date dialog never reads the time flags.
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
        } else if ((v.equals(btnReturnTripTime) || v.equals(btnReturnTripAMPM))) {
            isSingleTripTimeClick = false;
            isRecurringTripTimeClick = false;
            isReturnTripTimeClick = true;
            TimePickerDialog();
        }
    }

    /**
     * Checks the chosen date and time and copies them into AppUtils fields (aTripPuTime,
     * aTripTravelDate and the recurring fields) for later screens. PT1 clients get date rules: no
     * trips today, tomorrow, on holidays or weekends, and a 2 PM floor after a Friday. Other
     * clients get a past-time check and a scheduled-or-immediate decision. A failed rule shows an
     * alert and returns before any navigation.
     */
    @OnClick(R.id.btnNext)
    public void onNextClick() {
        // The holiday list is a single stored string that is searched with contains, not parsed.
        String aConsumerHolidaysDateString = mPreferencesManager.getStringValue(AppUtils.CONSUMERRYDELOGHOLIDAYSDATE, "");
        // The null and length checks let an empty or missing client type fall through to the
        // non-PT1 rules.
        if (aClientType != null && aClientType.length() > 0 && aClientType.equalsIgnoreCase("PT1")) {
            if (AppUtils.isRecurringTrip) {
                String aPuTime = btnRecurringTripTime.getText().toString() + " " + btnRecurringTripAMPM.getText().toString();
                AppUtils.aTripPuTime = aPuTime;
                String aDayTemp = btnRecurringTripStartDateDate.getText().toString();
                // The day is parsed only to test for 1 to 9, and a one-character day gets a
                // leading zero, so "5" becomes "05" and "05" stays as it is. A day that is not a
                // number throws here.
                int aDayNumberTemp = Integer.parseInt(btnRecurringTripStartDateDate.getText().toString());
                if (aDayNumberTemp <= 9) {
                    if (aDayTemp.length() <= 1) {
                        aDayTemp = "0" + btnRecurringTripStartDateDate.getText().toString();
                    }
                }
                String aMonthTemp = btnRecurringTripStartDateMonth.getText().toString();
                // Dates are built as MM/dd/yyyy from the number getMonthFromName returns, which is
                // the format getCountOfDays parses.
                aMonthTemp = AppUtils.getMonthFromName(aMonthTemp);
                String aTravelDate = aMonthTemp + "/" + aDayTemp + "/" + btnRecurringTripStartDateYear.getText().toString();
                AppUtils.aTripTravelDate = aTravelDate;
                // getSelectedWeekDaysPayload turns the weekday picker's selection into the Y/N
                // string stored for the recurring booking.
                List<Integer> selectedDays = materialDayPicker.getSelectedDays();
                String sSelectedDaysPayload = getSelectedWeekDaysPayload(selectedDays);
                AppUtils.aRecurringTripSelectedDays = sSelectedDaysPayload;
                String aStarDateTemp = AppUtils.getMonthFromName(btnRecurringTripStartDateMonth.getText().toString()) + "/" + aDayTemp + "/" + btnRecurringTripStartDateYear.getText().toString();
                AppUtils.aRecurringTripStartDate = aStarDateTemp;

                String aDayTemp1 = btnRecurringTripEndDateDate.getText().toString();
                int aDayNumberTemp1 = Integer.parseInt(btnRecurringTripEndDateDate.getText().toString());
                if (aDayNumberTemp1 <= 9) {
                    if (aDayTemp1.length() <= 1) {
                        aDayTemp1 = "0" + btnRecurringTripEndDateDate.getText().toString();
                    }
                }
                String aEndDateTemp = AppUtils.getMonthFromName(btnRecurringTripEndDateMonth.getText().toString()) + "/" + aDayTemp1 + "/" + btnRecurringTripEndDateYear.getText().toString();
                AppUtils.aRecurringTripEndDate = aEndDateTemp;
                // Whole days from the later of the start and today, to the end date.
                String saStartDay = getCountOfDays(aStarDateTemp, aEndDateTemp);

                double RecurringTrip = Double.parseDouble(saStartDay);
                // Zero or fewer days means the end falls on or before the first counted day.
                if (RecurringTrip <= 0) {
                    AppUtils.showAlertDialog(mContext, "End date should be greater than to start date.");
                    return;
                }
                // When the pickup address alias type is DEST, its date window limits the end date,
                // and the drop-off address is checked only otherwise. If compareDates returns true
                // for the chosen end and the address end date, the booking is refused.
                if (AppUtils.aClientPickupAddress.getAlias_Type().equalsIgnoreCase("DEST")) {
                    String theEndDateValue = AppUtils.aClientPickupAddress.getEnd_Date();
                    boolean isAmendmentAfterDate = AppUtils.compareDates(aEndDateTemp, theEndDateValue);
                    if (isAmendmentAfterDate) {
                        String theStartDateValue = AppUtils.aClientPickupAddress.getStart_Date();
                        AppUtils.showAlertDialog(mContext, "You can't book recurring trip beyond "+theStartDateValue+" to "+theEndDateValue);
                        return;
                    }
                } else {
                    if (AppUtils.aClientDropOffAddress.getAlias_Type().equalsIgnoreCase("DEST")) {
                        String theEndDateValue = AppUtils.aClientDropOffAddress.getEnd_Date();
                        boolean isAmendmentAfterDate = AppUtils.compareDates(aEndDateTemp, theEndDateValue);
                        if (isAmendmentAfterDate) {
                            String theStartDateValue = AppUtils.aClientDropOffAddress.getStart_Date();
                            AppUtils.showAlertDialog(mContext, "You can't book recurring trip beyond "+theStartDateValue+" to "+theEndDateValue);
                            return;
                        }
                    }
                }
                // 12 * 7 = 84 days, so an end 85 days after the first counted day is refused and
                // 84 days is accepted.
                if (RecurringTrip > (12 * 7)) {
                    AppUtils.showAlertDialog(mContext, "Recurring trips can be booked for a maximum 12 weeks.");
                    return;
                }
            } else {
                // aTraveDate keeps the month name for Date(String) and isToday. aTraveDate1 is
                // day-month-year with the day padded to two digits, so day 5 does not match a
                // stored 25th or 15th.
                String aTraveDate = btnSingleTripMonth.getText().toString() + "/" + btnSingleTripDate.getText().toString() + "/" + btnSingleTripYear.getText().toString();
                String aTraveDate1 = (btnSingleTripDate.getText().length() <= 1 ? "0" : "") + btnSingleTripDate.getText().toString() + "-" + btnSingleTripMonth.getText().toString() + "-" + btnSingleTripYear.getText().toString();
                String aDayTemp = btnSingleTripDate.getText().toString();
                if (aDayTemp.length() <= 1) {
                    aDayTemp = "0" + btnSingleTripDate.getText().toString();
                }

                // The stored travel date uses the month number and a two-digit day, so day 5 is
                // sent as 05.
                AppUtils.aTripTravelDate = AppUtils.getMonthFromName(btnSingleTripMonth.getText().toString()) + "/" + aDayTemp + "/" + btnSingleTripYear.getText().toString();
                String aCommunityName = mPreferencesManager.getStringValue(AppUtils.COMMUNITYNAMEKEY, "");
                String aCommunityPhone = mPreferencesManager.getStringValue(AppUtils.COMMUNITYPHONEKEY, "");
                // The phone is formatted only when it is not empty; if formatting throws, the raw
                // value stays.
                if (aCommunityPhone != null) {
                    try {
                        if (aCommunityPhone.length() > 0) {
                            aCommunityPhone = HbssPhoneNumParser.FormatPhoneNum(aCommunityPhone);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                String aMainMessage = "You are not allowed to book a trip for the selected date. To schedule a trip for this selected date, please call the office.";
                // The call-the-office message names the community and its phone only when a phone
                // is stored.
                if (aCommunityPhone.length() > 0) {
                    aMainMessage = "You are not allowed to book a trip for the selected date. To schedule a trip for this selected date, please call " + aCommunityName + " at " + aCommunityPhone;
                }


                // The month-name date string goes to Date(String) for isTomorrow, and as text to
                // isToday.
                Date ReqTransDate = new Date(aTraveDate);
                boolean isToday = AppUtils.isToday(aTraveDate);
                // PT1 clients cannot book a single trip for the same day or the next day; both get
                // the call-the-office message.
                if (isToday == true) {
                    AppUtils.showAlertDialog(mContext, aMainMessage);
                    return;
                }

                boolean isTomorrow = AppUtils.isTomorrow(ReqTransDate);
                if (isTomorrow == true) {
                    AppUtils.showAlertDialog(mContext, aMainMessage);
                    return;
                }


                // contains is case-sensitive, so the month text in aTraveDate1 must match the case
                // used in the holiday list.
                if (aConsumerHolidaysDateString.contains(aTraveDate1)) {
                    AppUtils.showAlertDialog(mContext, "This is a holiday. If you require transportation, please call the office.");
                    return;
                }

                // amm is the weekday short name of the travel date; an empty result skips the
                // weekend check and the Friday day checks that use it.
                String amm = AppUtils.getNameOfDays(AppUtils.aTripTravelDate);
                if (amm.length() > 0) {
                    if (amm.equalsIgnoreCase("SAT") || amm.equalsIgnoreCase("SUN")) {
                        AppUtils.showAlertDialog(mContext, aMainMessage);
                        return;
                    }
                }

                String aPuTime = btnSingleTripTime.getText().toString() + " " + btnSingleTripAMPM.getText().toString();
                AppUtils.aTripPuTime = aPuTime;
                // A result of 0 or less is refused. The pickup minutes are later compared with 14
                // * 60 = 840, which is 2 PM in minutes after midnight.
                int aPuTimeinMin = AppUtils.convertHoursTimeinMinutes(AppUtils.aTripPuTime);
                if (aPuTimeinMin <= 0) {
                    AppUtils.showAlertDialog(mContext, "You can not book a trip with \"12:00 AM\" or \"00:00 AM\"");
                    return;
                }

                /**
                 * On Friday, a trip on the next working day can only be booked for 2 PM or later.
                 */
                String currentDayName = AppUtils.getNameOfDays(AppUtils.getCurrentDateRomanFormate());
                // The Friday rule depends on today's weekday, not on the travel date's.
                if (currentDayName.length() > 0) {
                    if (currentDayName.equalsIgnoreCase("FRI")) {

                        long aExtendedDays = AppUtils.numberOfDayBetweenTwoDates(AppUtils.getCurrentDateRomanFormate(), AppUtils.aTripTravelDate);
                        // Only travel within 5 days of today by numberOfDayBetweenTwoDates is
                        // affected; counted in calendar days from a Friday, the next Monday,
                        // Tuesday and Wednesday are 3, 4 and 5 days ahead.
                        if (aExtendedDays <= 5) {
                            if (amm.length() > 0) {
                                // A Monday trip gets the 2 PM floor with no holiday lookup.
                                // Example, with minutes counted from midnight: 01:30 PM is 810,
                                // under 840, so it is refused; 02:00 PM is 840 and passes.
                                if (amm.equalsIgnoreCase("MON")) {
                                    if (aPuTimeinMin < (14 * 60)) {
                                        AppUtils.showAlertDialog(mContext, "Next working day trip can be booked after 2PM.");
                                        return;
                                    }
                                }
                            }

                            if (amm.length() > 0) {
                                if (amm.equalsIgnoreCase("TUE")) {
                                    // A Tuesday trip gets the 2 PM floor only when the date from
                                    // calculatePreviousDate, converted to the holiday list's form,
                                    // appears in that list in upper or lower case.
                                    String aMondayDateDD_MM_YYYY = AppUtils.calculatePreviousDate(AppUtils.aTripTravelDate);
                                    String aMondayDateMM_DD_YYYY = AppUtils.convertDateToOracleDate(aMondayDateDD_MM_YYYY);
                                    if (aConsumerHolidaysDateString.contains(aMondayDateMM_DD_YYYY.toUpperCase()) || aConsumerHolidaysDateString.contains(aMondayDateMM_DD_YYYY.toLowerCase())) {
                                        if (aPuTimeinMin < (14 * 60)) {
                                            AppUtils.showAlertDialog(mContext, "Next working day trip can be booked after 2PM.");
                                            return;
                                        }

                                    }
                                }
                            }


                            if (amm.length() > 0) {
                                if (amm.equalsIgnoreCase("WED")) {
                                    // A Wednesday trip gets the 2 PM floor only when both dates,
                                    // from calculatePreviousDate and
                                    // calculatePreviousToPreviousDate, appear in the holiday list
                                    // in the same case.
                                    String aTuesdayDateDD_MM_YYYY = AppUtils.calculatePreviousDate(AppUtils.aTripTravelDate);
                                    String aTuesdayDateMM_DD_YYYY = AppUtils.convertDateToOracleDate(aTuesdayDateDD_MM_YYYY);
                                    String aMondayDateDD_MM_YYYY = AppUtils.calculatePreviousToPreviousDate(AppUtils.aTripTravelDate);
                                    String aMondayDateMM_DD_YYYY = AppUtils.convertDateToOracleDate(aMondayDateDD_MM_YYYY);
                                    if ((aConsumerHolidaysDateString.contains(aTuesdayDateMM_DD_YYYY.toUpperCase())
                                            && aConsumerHolidaysDateString.contains(aMondayDateMM_DD_YYYY.toUpperCase()))
                                            || (aConsumerHolidaysDateString.contains(aTuesdayDateMM_DD_YYYY.toLowerCase())
                                            && aConsumerHolidaysDateString.contains(aMondayDateMM_DD_YYYY.toLowerCase()))
                                    ) {
                                        if (aPuTimeinMin < (14 * 60)) {
                                            AppUtils.showAlertDialog(mContext, "Next working day trip can be booked after 2PM.");
                                            return;
                                        }

                                    }
                                }
                            }
                        }

                    }
                }
            }
        } else {
            // Non-PT1 path: copy the chosen values, then decide whether the trip is scheduled or
            // immediate.
            List<Integer> selectedDays = materialDayPicker.getSelectedDays();
            String sSelectedDaysPayload = "";
            // For a single trip the recurring fields are blanked, so values from an earlier
            // recurring booking in the same session are not sent.
            if (!AppUtils.isRecurringTrip) {
                AppUtils.isRecurringTrip = false;
                String aPuTime = btnSingleTripTime.getText().toString() + " " + btnSingleTripAMPM.getText().toString();
                AppUtils.aTripPuTime = aPuTime;
                String aDayTemp = btnSingleTripDate.getText().toString();
                if (aDayTemp.length() <= 1) {
                    aDayTemp = "0" + btnSingleTripDate.getText().toString();
                }
                String aMonthTemp = btnSingleTripMonth.getText().toString();
                aMonthTemp = AppUtils.getMonthFromName(aMonthTemp);
                String aTravelDate = aMonthTemp + "/" + aDayTemp + "/" + btnSingleTripYear.getText().toString();
                AppUtils.aTripTravelDate = aTravelDate;
                AppUtils.aRecurringTripSelectedDays = "";
                AppUtils.aRecurringTripStartDate = "";
                AppUtils.aRecurringTripEndDate = "";
            } else if (AppUtils.isRecurringTrip) {
                AppUtils.isRecurringTrip = true;
                String aPuTime = btnRecurringTripTime.getText().toString() + " " + btnRecurringTripAMPM.getText().toString();
                AppUtils.aTripPuTime = aPuTime;


                String aDayTemp = btnRecurringTripStartDateDate.getText().toString();
                int aDayNumberTemp = Integer.parseInt(btnRecurringTripStartDateDate.getText().toString());
                if (aDayNumberTemp <= 9) {
                    aDayTemp = "0" + btnRecurringTripStartDateDate.getText().toString();
                }
                String aMonthTemp = btnRecurringTripStartDateMonth.getText().toString();
                aMonthTemp = AppUtils.getMonthFromName(aMonthTemp);
                String aTravelDate = aMonthTemp + "/" + aDayTemp + "/" + btnRecurringTripStartDateYear.getText().toString();
                AppUtils.aTripTravelDate = aTravelDate;

                sSelectedDaysPayload = getSelectedWeekDaysPayload(selectedDays);
                AppUtils.aRecurringTripSelectedDays = sSelectedDaysPayload;

                String aStarDateTemp = AppUtils.getMonthFromName(btnRecurringTripStartDateMonth.getText().toString()) + "/" + aDayTemp + "/" + btnRecurringTripStartDateYear.getText().toString();
                AppUtils.aRecurringTripStartDate = aStarDateTemp;

                String aDayTemp1 = btnRecurringTripEndDateDate.getText().toString();
                int aDayNumberTemp1 = Integer.parseInt(btnRecurringTripEndDateDate.getText().toString());
                if (aDayNumberTemp1 <= 9) {
                    aDayTemp1 = "0" + btnRecurringTripEndDateDate.getText().toString();
                }
                String aEndDateTemp = AppUtils.getMonthFromName(btnRecurringTripEndDateMonth.getText().toString()) + "/" + aDayTemp1 + "/" + btnRecurringTripEndDateYear.getText().toString();
                AppUtils.aRecurringTripEndDate = aEndDateTemp;
                // Same day-count limits as the PT1 path, but without the DEST address window
                // check.
                String saStartDay = getCountOfDays(aStarDateTemp, aEndDateTemp);

                double RecurringTrip = Double.parseDouble(saStartDay);
                if (RecurringTrip <= 0) {
                    AppUtils.showAlertDialog(mContext, "End date should be greater than to start date.");
                    return;
                }

                if (RecurringTrip > (12 * 7)) {
                    AppUtils.showAlertDialog(mContext, "Recurring trips can be booked for a maximum 12 weeks.");
                    return;
                }
            }

            // The comparison works in minutes of the day, and only when the travel date is today.
            // Example: now is 600 (10:00 AM); a pickup at 615 gives 15, within 20, so AppUtils'
            // scheduled-trip flag is set false; 630 gives 30 and marks the trip scheduled; 590
            // gives -10 and is refused as a past time.
            int aPuTimeinMin = AppUtils.convertHoursTimeinMinutes(AppUtils.aTripPuTime);
            int aCurrentTimeMin = Integer.parseInt(AppUtils.getCurrentTimeinMinutes());
            // Any travel date other than today's, compared as MM/dd/yyyy text, counts as
            // scheduled.
            if (!AppUtils.aTripTravelDate.equalsIgnoreCase(AppUtils.getCurrentDateMMDDYYYY())) {
                AppUtils.isScheduledLyftTrip = true;
            } else {
                int aValue = aPuTimeinMin - aCurrentTimeMin;
                if (aValue >= 0) {
                    if (aValue <= 20) {
                        AppUtils.isScheduledLyftTrip = false;
                    } else {
                        AppUtils.isScheduledLyftTrip = true;
                    }
                } else {
                    AppUtils.showAlertDialog(mContext, getString(R.string.txt_Trip_booking_not_allowed_in_past));
                    return;
                }
            }

            String aPolygonlist = mPreferencesManager.getStringValue(AppUtils.PolygonRawData, "");
            String aDbCommunity = mPreferencesManager.getStringValue(AppUtils.PREFERREDCOMMUNITY, "");
            if (aPolygonlist != null && aDbCommunity != null && aPolygonlist.length() > 0 && aDbCommunity.length() > 0) {
                aDbCommunity.equalsIgnoreCase("DCTBCOMM");
            }
        }

        // Only PT1 single trips wait for the existing-trips lookup; for them navigation then
        // happens in GetScheduledTrips or scheduledTripsDialog.
        if (aClientType != null && aClientType.length() > 0 && aClientType.equalsIgnoreCase("PT1") && !AppUtils.isRecurringTrip) {
            getPt1ScheduledTrips();
        } else {
            ((BaseActivity) mContext).loadFragment(null, "selectmobility");
        }

    }

    /**
     * Builds the lookup parameter as consumer id, travel date and client type joined by
     * AppUtils.NemtColSep; aTripTravelDate must already be set by onNextClick.
     */
    private void getPt1ScheduledTrips() {
        String aConsumerID = mPreferencesManager.getStringValue(AppUtils.NEMTCLIENTID, "");
        String aTravelDate = AppUtils.aTripTravelDate;
        String aReqParams = aConsumerID + AppUtils.NemtColSep + aTravelDate + AppUtils.NemtColSep + mPreferencesManager.getStringValue(AppUtils.ClientType, "");
        AppUtils.executeAsyncTask(new GetScheduledTrips(), aReqParams);
    }

    /**
     * Builds seven Y/N flags joined by AppUtils.char14, in the order Monday to Friday, then
     * Sunday, then Saturday. Example: the default Monday-to-Friday selection gives Y,Y,Y,Y,Y,N,N
     * with char14 in place of each comma.
     */
    private String getSelectedWeekDaysPayload(List<Integer> selectedDays) {
        String aDaysPayload = "";
        if (selectedDays.contains(Calendar.MONDAY)) {
            aDaysPayload = aDaysPayload + "" + "Y";
        } else {
            aDaysPayload = aDaysPayload + "N";
        }

        aDaysPayload = aDaysPayload + AppUtils.char14;

        if (selectedDays.contains(Calendar.TUESDAY)) {
            aDaysPayload = aDaysPayload + "Y";
        } else {
            aDaysPayload = aDaysPayload + "N";
        }

        aDaysPayload = aDaysPayload + AppUtils.char14;

        if (selectedDays.contains(Calendar.WEDNESDAY)) {
            aDaysPayload = aDaysPayload + "Y";
        } else {
            aDaysPayload = aDaysPayload + "N";
        }

        aDaysPayload = aDaysPayload + AppUtils.char14;

        if (selectedDays.contains(Calendar.THURSDAY)) {
            aDaysPayload = aDaysPayload + "Y";
        } else {
            aDaysPayload = aDaysPayload + "N";
        }

        aDaysPayload = aDaysPayload + AppUtils.char14;

        if (selectedDays.contains(Calendar.FRIDAY)) {
            aDaysPayload = aDaysPayload + "Y";
        } else {
            aDaysPayload = aDaysPayload + "N";
        }
        aDaysPayload = aDaysPayload + AppUtils.char14;

        if (selectedDays.contains(Calendar.SUNDAY)) {
            aDaysPayload = aDaysPayload + "Y";
        } else {
            aDaysPayload = aDaysPayload + "N";
        }
        aDaysPayload = aDaysPayload + AppUtils.char14;

        if (selectedDays.contains(Calendar.SATURDAY)) {
            aDaysPayload = aDaysPayload + "Y";
        } else {
            aDaysPayload = aDaysPayload + "N";
        }
        aDaysPayload = aDaysPayload + AppUtils.char14;

        // Drops the last character, which is the separator added after Saturday when char14 is one
        // character long.
        aDaysPayload = aDaysPayload.substring(0, aDaysPayload.length() - 1);
        return aDaysPayload;
    }

    /**
     * Feeds the list in the scheduled-trips dialog; its count and rows come from the enclosing
     * fragment's theScheduledTripsArrayList.
     */
    public class ScheduledTripsAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        private ScheduledTripsAdapter(Activity context, ArrayList<ScheduledTripItem> m) {
            // Cache the LayoutInflate to avoid asking for a new one each time.
            mInflater = context.getLayoutInflater();
            // Also reassigns the fragment's mPreferencesManager from this context.
            mPreferencesManager = PreferencesManager.getInstance(context);
        }

        @Override
        public int getCount() {
            // Relies on theScheduledTripsArrayList being non-null, which holds once
            // GetScheduledTrips has filled it and scheduledTripsDialog has built this adapter.
            return theScheduledTripsArrayList.size();
        }

        @Override
        public Object getItem(int position) {
            return theScheduledTripsArrayList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A ViewHolder keeps references to children views to avoid unneccessary calls
            // to findViewById() on each row.

            // When convertView is not null, we can reuse it directly, there is no need
            // to re-inflate it. We only inflate a new View when the convertView supplied
            // by ListView is null.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.scheduled_trip_item, null);

                // Creates a ViewHolder and store references to the children views
                // we want to bind data to.
                holder = new ViewHolder(convertView);

                convertView.setTag(holder);
            } else {
                // Get the ViewHolder back to get fast access to the TextViews.
                holder = (ViewHolder) convertView.getTag();
            }
            // The travel date is reformatted with convertDateToEMMM and the details are rendered
            // as HTML; a null item leaves a reused row showing its old text.
            if (theScheduledTripsArrayList.size() > 0) {
                ScheduledTripItem aScheduledTripItem = theScheduledTripsArrayList.get(position);
                if (aScheduledTripItem != null) {
                    holder.tvTravelDate.setText(AppUtils.convertDateToEMMM(aScheduledTripItem.getTravelDate()));
                    holder.tvTripId.setText(aScheduledTripItem.getTripId());
                    holder.tvPuTimeValue.setText(aScheduledTripItem.getPuTime());
                    holder.tvDetails.setText(Html.fromHtml(aScheduledTripItem.getDetailsInHtml()));
                }
            }
            return convertView;
        }

        class ViewHolder {
            @BindView(R.id.tvTravelDate)
            TextView tvTravelDate;
            @BindView(R.id.tvTripId)
            TextView tvTripId;
            @BindView(R.id.tvPuTimeValue)
            TextView tvPuTimeValue;
            @BindView(R.id.tvDetails)
            TextView tvDetails;

            /**
             * ButterKnife.bind fills the four fields through
             * SetTimeDateFragment$ScheduledTripsAdapter$ViewHolder_ViewBinding, which throws if
             * the row layout lacks any of the ids.
             */
            public ViewHolder(View view) {
                ButterKnife.bind(this, view);
            }
        }
    }

    /**
     * Sets up the osmdroid map: MAPNIK tiles and multi-touch, then either a view centred on the
     * GPS fix from HomeScreen.sHomeScreen with a marker or a fixed fallback view, and finally
     * compass and rotation overlays.
     */
    private void initOsmMapView() {
        OsmMap.setTileSource(TileSourceFactory.MAPNIK);
        OsmMap.setMultiTouchControls(true);
        IMapController mapController;
        GeoPoint startPoint;
        String aUserIsoCode = mPreferencesManager.getStringValue(AppUtils.USERISOCODE, "");
        // HomeScreen.sHomeScreen and its mNewGPS must already exist when this fragment's view is
        // created.
        currentLatitude = HomeScreen.sHomeScreen.mNewGPS.getCurrLat();
        currentLongitude = HomeScreen.sHomeScreen.mNewGPS.getCurrLng();
        mapZoomLevel = 17;

        // With no fix (both 0), the map is centred on a fixed point chosen by the stored ISO code,
        // at zoom 8 for "IN" and 12 otherwise, with no marker. If exactly one coordinate is 0,
        // neither branch runs and the map is left uncentred.
        if (currentLatitude == 0 && currentLongitude == 0) {
            mapController = OsmMap.getController();
            if (aUserIsoCode.equalsIgnoreCase("IN")) {
                mapController.setZoom(8.0);
                startPoint = new GeoPoint(21.15245, 79.08056);
                mapController.setCenter(startPoint);
            } else {
                mapController.setZoom(12.0);
                startPoint = new GeoPoint(42.643885, -71.3155549);
                mapController.setCenter(startPoint);
            }

        } else if (currentLatitude != 0 && currentLongitude != 0) {
            // A fix centres the map at zoom 17 and drops the new_marker icon on that point.
            mapController = OsmMap.getController();
            mapController.setZoom(mapZoomLevel);
            startPoint = new GeoPoint(currentLatitude, currentLongitude);
            mapController.setCenter(startPoint);

            Marker startMarker = new Marker(OsmMap);
            startMarker.setPosition(startPoint);
            startMarker.setIcon(getResources().getDrawable(R.drawable.new_marker));
            OsmMap.getOverlays().add(startMarker);
        }

        // The compass reads device orientation through InternalCompassOrientationProvider.
        CompassOverlay aCompassOverlay = new CompassOverlay(mContext, new InternalCompassOrientationProvider(mContext), OsmMap);
        aCompassOverlay.enableCompass();
        OsmMap.getOverlays().add(aCompassOverlay);

        RotationGestureOverlay mRotationGestureOverlay = new RotationGestureOverlay(mContext, OsmMap);
        mRotationGestureOverlay.setEnabled(true);
        OsmMap.setMultiTouchControls(true);
        OsmMap.getOverlays().add(mRotationGestureOverlay);

        // Redraws the map with the new centre and overlays.
        OsmMap.invalidate();
    }

    @OnClick(R.id.ivClose)
    public void onCloseBtnClick() {
        HomeScreen.sHomeScreen.removeCurrentFragment();
    }

    /**
     * Runs a Connection_Universal task against the wsURI_QTIP endpoint with this fragment as the
     * callback; results come back through onRequestFailed or onRequestSuccessful.
     */
    @Override
    public void requestData(String cmddata, String urlparams) {
        AppUtils.executeAsyncTask(new Connection_Universal(mContext, this, true, AppUtils.WebURI.wsURI_QTIP), cmddata, urlparams);
    }

    @Override
    public void onRequestFailed(String commandId, String responseText) {
        AppUtils.showAlertDialog(mContext, getString(R.string.could_not_connect_to_server));
    }

    @Override
    public void onRequestSuccessful(String commandId, String response) {
        switch (commandId) {
            case tripsearchcommand:
                break;

        }
    }

    /**
     * Fetches the rider's existing trips for the chosen date with the getduplicatetrips command. A
     * progress dialog shows during the request, and onPostExecute either lists the trips in
     * scheduledTripsDialog or loads the selectmobility screen.
     */
    private class GetScheduledTrips extends AsyncTask<String, String, String> {
        String nemtParam;
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown on the UI thread before the request starts, and closed in onPostExecute.
            progressDialog = ProgressDialog.show(mContext, "", "");
        }

        @Override
        protected String doInBackground(String... params) {
            String aResponseString = "";
            // The single parameter is the NemtColSep-joined string from getPt1ScheduledTrips.
            nemtParam = params[0];
            try {
                String aBaseUrl = mPreferencesManager.getStringValue(AppUtils.CP_Site_TenantUrl, "");
                // The request data travels in the query string; the POST body is an empty form.
                String aCommandUrl = "NEMT?cmd=" + "getduplicatetrips" + "&userid=" + "hbss-cc" + "&tenantid=" + mPreferencesManager.getStringValue(AppUtils.CP_Site_TenantId, "") + "&nemtparam=" + nemtParam;
                String aURL = aBaseUrl + aCommandUrl;
                Response response = AppUtils.rydeLogPost(aURL, new FormBody.Builder().build());
                String aLogMsg = "rest request ";
                // The request URL and the response body are each logged to both LogHelper and
                // RenreLioLogger.
                mLogHelper.Msg(aLogMsg, aURL);
                RenreLioLogger.log(mContext, aLogMsg, aURL);
                aResponseString = response.body().string();
                aLogMsg = "rest response";
                mLogHelper.Msg(aLogMsg, aResponseString);
                RenreLioLogger.log(mContext, aLogMsg, aResponseString);
            } catch (Exception e) {
                // Any failure while sending or reading leaves the response empty, and
                // onPostExecute then does not navigate.
                e.printStackTrace();
            }
            return aResponseString;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            try {
                // If dismissing throws, selectmobility is loaded and parsing still goes on.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
                ((BaseActivity) mContext).loadFragment(null, "selectmobility");
            }
            try {
                // A response needs the NemtColSep separator to be parsed. The exact no_data_found
                // text also moves on to selectmobility, and any other response keeps the user on
                // this screen.
                if (response != null && response.length() > 0 && response.contains(AppUtils.NemtColSep)) {

                    // split takes a regex, so the separator is escaped with a backslash to match
                    // it literally.
                    String[] aResSA = response.split("\\" + AppUtils.NemtColSep);
                    String aResStatus = aResSA[0];
                    // A first field equal to the nok string skips the list and continues to
                    // selectmobility.
                    if (aResStatus.equalsIgnoreCase(getString(R.string.nok))) {
                        ((BaseActivity) mContext).loadFragment(null, "selectmobility");
                    } else {
                        // Records are separated by "~"; within each, fields 0, 2, 8 and 11 give
                        // the trip id, travel date, pickup minutes and HTML details. A record with
                        // fewer than 12 fields throws and lands in the catch, which loads
                        // selectmobility. Empty records and records without the separator are
                        // skipped.
                        String[] myTrips = response.split("~");
                        theScheduledTripsArrayList = new ArrayList<>();
                        for (int i = 0; i < myTrips.length; i++) {
                            String theRecord = myTrips[i];
                            if (theRecord.length() > 0) {
                                if (theRecord.contains(AppUtils.NemtColSep)) {
                                    String theRecordDetailsArray[] = theRecord.split("\\" + AppUtils.NemtColSep);
                                    if (theRecordDetailsArray != null) {

                                        ScheduledTripItem theNewScheduledTripItem = new ScheduledTripItem();
                                        theNewScheduledTripItem.setTripId(theRecordDetailsArray[0]);
                                        theNewScheduledTripItem.setTravelDate(theRecordDetailsArray[2]);

                                        // An empty pickup field is converted as "0", so every row
                                        // still shows a time.
                                        String puTime = theRecordDetailsArray[8];
                                        if (puTime.length() > 0) {
                                            puTime = AppUtils.convertMinutesToHHMMAA(puTime);
                                        }else{
                                            puTime = AppUtils.convertMinutesToHHMMAA("0");
                                        }

                                        theNewScheduledTripItem.setPuTime(puTime);
                                        theNewScheduledTripItem.setDetailsInHtml(theRecordDetailsArray[11]);

                                        theScheduledTripsArrayList.add(theNewScheduledTripItem);
                                    }
                                }
                            }
                        }
                        // The dialog appears only when at least one record was parsed; otherwise
                        // booking continues to selectmobility.
                        if (theScheduledTripsArrayList.size() > 0) {
                            scheduledTripsDialog();
                        } else {
                            ((BaseActivity) mContext).loadFragment(null, "selectmobility");
                        }
                    }
                } else if (response != null && response.length() > 0 && response.equalsIgnoreCase(getString(R.string.no_data_found))) {
                    ((BaseActivity) mContext).loadFragment(null, "selectmobility");
                }
            } catch (Exception e) {
                e.printStackTrace();
                ((BaseActivity) mContext).loadFragment(null, "selectmobility");
            }
        }
    }

    /**
     * Shows the parsed trips in a list dialog built on the dialog_home_community_list layout.
     * Continue goes on to selectmobility, and Show My Trips loads futuretrips.
     */
    private void scheduledTripsDialog() {
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_home_community_list, null, false);

        ListView lvRequestJoinCommunity = dialogView.findViewById(R.id.lv_request_join_community);

        ScheduledTripsAdapter m = new ScheduledTripsAdapter(mContext, theScheduledTripsArrayList);
        lvRequestJoinCommunity.setAdapter(m);
        AlertDialog.Builder b = new AlertDialog.Builder(mContext);
        b.setTitle("Scheduled Trips");
        b.setView(dialogView);
        b.setCancelable(true);
        // These empty handlers only make the builder create the two buttons; their working
        // listeners are attached after show().
        b.setPositiveButton(getString(R.string.continuetext), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        b.setNegativeButton("Show My Trips", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        tripsDialog = b.create();
        tripsDialog.setCancelable(true);
        tripsDialog.show();

        // Buttons get their own listeners so the dialog is dismissed before switching screens
        Button btnPositive = tripsDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        // getButton returns the buttons only once show() has run, so the listeners can only be
        // attached here.
        btnPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tripsDialog.dismiss();
                ((BaseActivity) mContext).loadFragment(null, "selectmobility");
            }
        });

        Button btnNegative = tripsDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        btnNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tripsDialog.dismiss();
                ((BaseActivity) mContext).loadFragment(null, "futuretrips");
            }
        });
    }

    /**
     * Shows either the community logo or the user's rounded photo in iv_profilePics, chosen by the
     * isShowCommunitySelection resource flag. Both images are base64 strings in preferences, and a
     * default drawable is used when the string is empty, equals the rcNull sentinel, or fails to
     * decode.
     */
    private void setUserAndCommunityImage() {
        Bitmap circlePic = null;
        String userThumbnail = mPreferencesManager.getStringValue(AppUtils.ImageData, "");
        if (getResources().getBoolean(R.bool.isShowCommunitySelection)) {
            String commImage = mPreferencesManager.getStringValue(AppUtils.COMMUNITYIMAGEKEY, "");
            // The community image string is also kept in AppUtils.COMMUNITYIMAGE, even when it is
            // empty.
            AppUtils.COMMUNITYIMAGE = commImage;
            if (commImage != null && commImage.compareTo("") != 0 && !commImage.equalsIgnoreCase(rcNull)) {
                circlePic = AppUtils.decodeBase64(commImage);
                if (circlePic != null)
                    iv_profilePics.setImageBitmap(circlePic);
                else
                    iv_profilePics.setImageResource(R.drawable.img_community_default_logo);
            } else
                iv_profilePics.setImageResource(R.drawable.img_community_default_logo);
        } else {
            if (userThumbnail != null)
                if (userThumbnail.compareTo("") != 0) {
                    circlePic = AppUtils.decodeBase64(userThumbnail);
                    if (circlePic != null) {
                        circlePic = ImageHelper.getRoundedBitmap(circlePic);
                        iv_profilePics.setImageBitmap(circlePic);
                    } else
                        iv_profilePics.setImageResource(R.drawable.emptyprofilepichdpi);
                } else
                    iv_profilePics.setImageResource(R.drawable.emptyprofilepichdpi);
            else
                iv_profilePics.setImageResource(R.drawable.emptyprofilepichdpi);
        }
    }


    /**
     * Opens a date picker at the mPicked date. A pick is kept only if, combined with mPickedHour
     * and mPickedMinute, it is not before mCalendar; otherwise a toast asks for a future time. It
     * writes only to the single-trip buttons, and mCalendar must have been set by DatePickerDialog
     * or TimePickerDialog first.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void OpenDatePickerDialog(final Context context) {

        final DatePickerDialog datePickerDialog = new DatePickerDialog(
                context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year,
                                  int monthOfYear, int dayOfMonth) {
                // Display Selected date in textbox
                Calendar aPuDateTime = Calendar.getInstance();
                aPuDateTime.set(year, monthOfYear, dayOfMonth, mPickedHour, mPickedMinute);
                // Example: with mCalendar at 10:00 today and a picked time of 09:00, today is
                // refused; the same day with 11:00 is kept.
                if (!mCalendar.after(aPuDateTime)) {
                    mPickedYr = year;
                    mPickedMonth = monthOfYear;
                    mPickedDay = dayOfMonth;
                    if (isSingleTripDateSelected()) {
                        btnSingleTripMonth.setText(AppUtils.getMonthName(monthOfYear + 1));
                        btnSingleTripDate.setText(String.valueOf(dayOfMonth));
                        btnSingleTripYear.setText(String.valueOf(year));
                    }
                } else {
                    AppUtils.showToast(context.getResources().getString(R.string.traveltimemustinfuture), context);
                }
            }
        }, mPickedYr, mPickedMonth, mPickedDay);

        datePickerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {

            }
        });

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            datePickerDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        datePickerDialog.show();

        int currentapiVersion = android.os.Build.VERSION.SDK_INT;
        if (currentapiVersion >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
        } else {
            try {
                Field f[] = datePickerDialog.getClass().getDeclaredFields();
                for (Field field : f) {
                    if (field.getName().equals("mDatePicker")) {
                        field.setAccessible(true);
                        DatePicker datePicker = (DatePicker) field.get(datePickerDialog);
                        datePicker.init(mPickedYr, mPickedMonth, mPickedDay, new DatePicker.OnDateChangedListener() {
                            @Override
                            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                Calendar c = Calendar.getInstance();
                                // As in DatePickerDialog, c is the picked day minus one at the
                                // current clock time, so today and every earlier day reset the
                                // picker.
                                c.set(year, monthOfYear, dayOfMonth - 1);
                                if (mCalendar.after(c)) {
                                    view.init(mPickedYr, mPickedMonth, mPickedDay, this);
                                }
                            }

                        });
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Explains that recurring booking goes through support and offers to dial
     * AppUtils.mContactSupportNumber.
     */
    private void showRecurringNotAvailable() {
        Context context = mContext;
        String mContactNumber = AppUtils.mContactSupportNumber;

        // Example: "+11234567890" loses "+1" to become "1234567890", which the pattern below shows
        // as "123-456-7890". A number with fewer than seven digits stays unformatted.
        if (mContactNumber.contains("+1")) {
            mContactNumber = mContactNumber.replace("+1", "");
        }
        String phoneNumber;

        // Formats a US number as xxx-xxx-xxxx
        phoneNumber = mContactNumber.replaceFirst("(\\d{3})(\\d{3})(\\d+)", "$1-$2-$3");

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setTitle(R.string.app_name);
        String t1 = getString(R.string.txt_contact_support_1) + " <b>" + phoneNumber + "</b> " + getString(R.string.txt_contact_support_2);
        alertDialogBuilder
                .setMessage(Html.fromHtml(t1))
                .setCancelable(false)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }


                })
                .setPositiveButton(R.string.call, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dial intent uses the unformatted support number, "+1" included, and
                        // needs at least 10 characters; a shorter number gets a toast instead.
                        if (AppUtils.mContactSupportNumber.length() >= 10) {
                            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + AppUtils.mContactSupportNumber));
                            startActivity(intent);
                        } else {
                            AppUtils.showToast(getString(R.string.txt_cannot_contact_support), mContext);
                        }
                    }
                });
        alertDialogBuilder.show();
    }
}
