package com.renrelio.hybrid.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.text.Html;
import android.text.Spanned;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.common.GoogleApiAvailability;
import com.renrelio.hybrid.BaseFragment;
import com.renrelio.hybrid.R;
import com.renrelio.hybrid.RenreLio;
import com.renrelio.hybrid.ServerUrl;
import com.renrelio.hybrid.bookride.objects.PTOneAddressItem;
import com.renrelio.hybrid.bookride.objects.PublicSearchItem;
import com.renrelio.hybrid.community.modal.CommunityItem;
import com.renrelio.hybrid.heartbeat.ContactBean;
import com.renrelio.hybrid.heartbeat.PlaceAddress;
import com.renrelio.hybrid.objects.PolygonItem;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The app's shared constants, preference keys, booking and community state, and helpers (dialogs,
 * dates and times, images, HTTP, geocoding).
 * <p>
 * Formats used across the app: a trip date is "MM/dd/yyyy", a clock time "hh:mm AM", a time of
 * day in minutes counts from midnight, an Oracle date is "dd-MMM-yyyy" (e.g. "05-JAN-2025"), and
 * a date on the date buttons is "MMM-dd-yyyy" (month name, day, year).
 */
public class AppUtils {

    /**
     * Server addresses of the WebSocket commands; RenreLio sets them from the settings resource.
     */
    public static class WebURI {
        public static String wsURI_QTIP = "";
        public static String wsURI_QTAP = "";
    }

    // ---------------------------------------------------------------- separators and markers

    /** Ends a leg record of a multi-leg booking. */
    public static final String char12 = Character.toString((char) 12);
    /** Separates the fields of a record. */
    public static final String char14 = Character.toString((char) 14);
    /** Separates the records of a message. */
    public static final String char15 = Character.toString((char) 15);
    /** Stands for "no value" in a field. */
    public static final String rc_null = "rc_null";
    /** Separates the columns of the tenant (NEMT) API. */
    public static final String NemtColSep = "^";
    /** Separates the fields of a NEMT client record. */
    public static final String nemtChar14 = "^";
    /** Separates the status from the record in a NEMT reply. */
    public static final String nemtChar15 = "~";
    /** Result combination used when no community gives one. */
    public static final String RESULTCOMBODEFAULT = "D,G";

    // ---------------------------------------------------------------- service keys

    /** Places key used when the server gives none. */
    public static final String MAPS_KEY_TEMP = "AIzaSyPlacesKeyNotConfigured00000000000";
    public static final String Uber_Client_Id_Renrelio = "renrelio-uber-client-id";
    public static final String Uber_Secret_Id_Renrelio = "renrelio-uber-client-secret";
    public static final String Uber_Redirect_Uri_Renrelio = "com.renrelio.hybrid.uberauth://redirect";
    public static final String Uber_Redirect_Uri_Feonix = "com.renrelio.hybrid.uberauth://redirect";

    // ---------------------------------------------------------------- preference keys

    public static final String AddtionalPassengerDetails = "AddtionalPassengerDetails";
    public static final String APPDEFAULTLANGUAGE = "APPDEFAULTLANGUAGE";
    public static final String AppIndex = "AppIndex";
    public static final String BRAINTREETOCKENID = "BRAINTREETOCKENID";
    public static final String BROKERAGE = "BROKERAGE";
    public static final String BROKERAGELIST = "BROKERAGELIST";
    public static final String CALL_FOR_DETAIL_COMMUNITY = "CALL_FOR_DETAIL_COMMUNITY";
    public static final String ClientType = "ClientType";
    public static final String CommId = "CommId";
    public static final String CommName = "CommName";
    public static final String COMMUNITYIMAGEKEY = "COMMUNITYIMAGEKEY";
    public static final String COMMUNITYNAMEKEY = "COMMUNITYNAMEKEY";
    public static final String COMMUNITYPHONEKEY = "COMMUNITYPHONEKEY";
    public static final String ComplainCategory = "ComplainCategory";
    public static final String ConsumerAppCode = "ConsumerAppCode";
    public static final String ConsumerAppType = "ConsumerAppType";
    public static final String CONSUMERRYDELOGBASEURL = "CONSUMERRYDELOGBASEURL";
    public static final String CONSUMERRYDELOGBOOKINGDAY_MON_FRI = "CONSUMERRYDELOGBOOKINGDAY_MON_FRI";
    public static final String CONSUMERRYDELOGBOOKINGDAY_SAT = "CONSUMERRYDELOGBOOKINGDAY_SAT";
    public static final String CONSUMERRYDELOGBOOKINGDAY_SUN = "CONSUMERRYDELOGBOOKINGDAY_SUN";
    public static final String CONSUMERRYDELOGBOOKINGDAYTIME = "CONSUMERRYDELOGBOOKINGDAYTIME";
    public static final String CONSUMERRYDELOGHOLIDAYSDATE = "CONSUMERRYDELOGHOLIDAYSDATE";
    public static final String CONTACT_SYNCED = "CONTACT_SYNCED";
    public static final String CovidQuestion = "CovidQuestion";
    public static final String CP_Site_TenantId = "CP_Site_TenantId";
    public static final String CP_Site_TenantUrl = "CP_Site_TenantUrl";
    public static final String CP_SiteConfig = "CP_SiteConfig";
    public static final String CpOperator = "CpOperator";
    public static final String CURRENTDATE = "CURRENTDATE";
    public static final String DdlForMassHealth = "DdlForMassHealth";
    public static final String DEVICE_REGISTERED = "DEVICE_REGISTERED";
    public static final String DOB = "DOB";
    public static final String DriverRydelogUrl = "DriverRydelogUrl";
    public static final String EligCode = "EligCode";
    public static final String EligEndDate = "EligEndDate";
    public static final String EligName = "EligName";
    public static final String EligStartDate = "EligStartDate";
    public static final String EligStatus = "EligStatus";
    public static final String EMAILID = "EMAILID";
    public static final String GCM_COUNT = "GCM_COUNT";
    public static final String HEARTBEAT_FREQUENCTY = "HEARTBEAT_FREQUENCTY";
    public static final String HOMESCREENTYPE = "HOMESCREENTYPE";
    public static final String ImageData = "ImageData";
    public static final String ImageVer = "ImageVer";
    public static final String IsAddtionalPassengerDetailRequired = "IsAddtionalPassengerDetailRequired";
    public static final String ISAUTHORISEDTOUBER = "ISAUTHORISEDTOUBER";
    public static final String IscaregiverEnabled = "IscaregiverEnabled";
    public static final String IsCashOnTheVehicle = "IsCashOnTheVehicle";
    public static final String IsCOVIDWaiverAccepted = "IsCOVIDWaiverAccepted";
    public static final String IsFundingSourceRequired = "IsFundingSourceRequired";
    public static final String IsMobilityReadOnly = "IsMobilityReadOnly";
    public static final String IsQRTRIPTYPE = "IsQRTRIPTYPE";
    public static final String IsRequiredToCallFareCalculationApi = "IsRequiredToCallFareCalculationApi";
    public static final String IsRydelogMobilityRequired = "IsRydelogMobilityRequired";
    public static final String IsRydelogRegistrationEnabled = "IsRydelogRegistrationEnabled";
    public static final String IsRydelogRegistrationRequireWC = "IsRydelogRegistrationRequireWC";
    public static final String IsRydelogVerificationEnabled = "IsRydelogVerificationEnabled";
    public static final String IsRydeLogVerifyed = "IsRydeLogVerifyed";
    public static final String IsSameDayTripBookingAllowed = "IsSameDayTripBookingAllowed";
    public static final String IsShowPublicTransit = "IsShowPublicTransit";
    public static final String IsShowStop = "IsShowStop";
    public static final String IsTripPurposeRequired = "IsTripPurposeRequired";
    public static final String IsTypeAheadRequired = "IsTypeAheadRequired";
    public static final String LOGINPAYLOAD = "LOGINPAYLOAD";
    public static final String LYFT_OVERHEAD_PER = "LYFT_OVERHEAD_PER";
    public static final String MAPS_API_KEY = "MAPS_API_KEY";
    public static final String MEDICAID = "MEDICAID";
    public static final String nemt_version = "nemt_version";
    public static final String NEMTCLIENTHOMEADDRESS = "NEMTCLIENTHOMEADDRESS";
    public static final String NEMTCLIENTID = "NEMTCLIENTID";
    public static final String NEMTCLIENTNAME = "NEMTCLIENTNAME";
    public static final String NEMTPORTALID = "NEMTPORTALID";
    public static final String NEMTREGIONID = "NEMTREGIONID";
    public static final String NEMTURL = "NEMTURL";
    public static final String PolygonRawData = "PolygonRawData";
    public static final String PREFERREDCOMMUNITY = "PREFERREDCOMMUNITY";
    public static final String PronounsData = "PronounsData";
    public static final String reg_id = "reg_id";
    public static final String RemindmeLaterCDate = "RemindmeLaterCDate";
    public static final String RemindmeLaterCVersion = "RemindmeLaterCVersion";
    public static final String RenrelioTripType = "RenrelioTripType";
    public static final String resturi_QTIP = "resturi_QTIP";
    public static final String RESULTCOMBO = "RESULTCOMBO";
    public static final String RTAContactNumber = "RTAContactNumber";
    public static final String RydelogMobilityCodeWithName = "RydelogMobilityCodeWithName";
    public static final String SetSelectedPronouns = "SetSelectedPronouns";
    public static final String SMSVERIFIED = "SMSVERIFIED";
    public static final String SourceDestinationOnlyOneInZone = "SourceDestinationOnlyOneInZone";
    public static final String SUPPLIERADDRESS = "SUPPLIERADDRESS";
    public static final String SUPPLIERID = "SUPPLIERID";
    public static final String TENANTID = "TENANTID";
    public static final String TimeDifferenceForBookingKey = "TimeDifferenceForBookingKey";
    public static final String TimeLimitNotAllowDomainsKey = "TimeLimitNotAllowDomainsKey";
    public static final String TrackerAvlDataFrequency = "TrackerAvlDataFrequency";
    public static final String TripType = "TripType";
    public static final String url_website = "url_website";
    public static final String user_device_id = "user_device_id";
    public static final String USERAFFILIATION = "USERAFFILIATION";
    public static final String USERFSID = "USERFSID";
    public static final String USERID = "USERID";
    public static final String USERISOCODE = "USERISOCODE";
    public static final String USERNAME = "USERNAME";
    public static final String USERPASSWORD = "USERPASSWORD";
    public static final String USERPHONE = "USERPHONE";
    public static final String USERTEMPISOCODE = "USERTEMPISOCODE";
    public static final String USERTENANT = "USERTENANT";
    public static final String USERTYPE = "USERTYPE";
    public static final String website_version = "website_version";

    // ---------------------------------------------------------------- addresses read at start

    /** Bus-tracking REST address; RenreLio sets it from the settings resource. */
    public static String QMapRestUrl = "";
    /** Google Maps key of the session: the stored MAPS_API_KEY. */
    public static String MAPS_KEY = "";

    // ---------------------------------------------------------------- community state

    public static ArrayList<CommunityItem> aCommunityItemsArrayList = new ArrayList<>();
    public static ArrayList<CommunityItem> aTempCommunityArrayList = new ArrayList<>();
    public static CommunityItem aPreferredCommunityItem;
    public static String COMMUNITYNAME = "";
    public static String COMMUNITYIMAGE = "";
    public static String COMMUNITYADDRESS = "";
    public static String mTempCommunityId = "";
    public static String mContactSupportNumber = "";
    public static String mCommunitySupplierId = "";
    public static String mCommunityServiceId = "";
    public static String mCommunityTrackerUrl = "";
    /** Earliest end time (minutes) of the tracked routes, by route header. */
    public static Map<String, String> mRouteEndTime = new HashMap<>();
    public static boolean isOpeNewTabForCommunity = false;

    // ---------------------------------------------------------------- booking state

    public static PlaceAddress aPickupAddress;
    public static PlaceAddress aDestinationAddress;
    public static PTOneAddressItem aClientPickupAddress;
    public static PTOneAddressItem aClientDropOffAddress;
    public static ArrayList<PTOneAddressItem> aClientPickupAddresses = new ArrayList<>();
    public static ArrayList<PTOneAddressItem> aClientDropOffAddresses = new ArrayList<>();
    public static PublicSearchItem aPublicSearchItem;
    /** "MM/dd/yyyy" */
    public static String aTripTravelDate = "";
    /** "hh:mm AM" */
    public static String aTripPuTime = "";
    /** "hh:mm AM" */
    public static String aRoundTripTime = "";
    /** "D" depart by, "A" arrive by. */
    public static String aTripTimeType = "D";
    public static String aRecurringTripStartDate = "";
    public static String aRecurringTripEndDate = "";
    /** Y/N for Monday to Sunday, joined by char14. */
    public static String aRecurringTripSelectedDays = "";
    public static String aIsWheelChair = "N";
    public static String aIsWheelChairToBlockLyft = "N";
    public static String aIsPCA = "N";
    public static String aWalker = "N";
    public static String aOtherMobilities = "";
    public static String mobilityNames = "";
    /** "private", "public", "createquon", "joinpool", "PostToMarketPlace" or "pt1trips". */
    public static String isPublicTripOrPrivate = "";
    public static String bookingcommunity = "";
    public static String mCareGiverRiderJsonString = "";
    public static String mRydeLogClientEscCount = "";
    public static String mSelectedTripPurpose = "";
    public static String mSelectedFundingSource = "";
    public static String CONSUMERPORTALTRIPPURPOSE = "";
    public static String CONSUMERPORTALFUNDINGSOURCE = "";
    public static String mCallForDetailLabel = "Call for Details";
    public static String mCallForDetailFare = "0";
    public static String mQuOnType = "";
    public static String mSegmentName = "";
    public static String mServiceId = "";
    public static String purchasedCardName = "";
    public static String purchasedCardServiceImage = "";
    public static String mTimeLimitNotAllowDomains = "";
    /** Lead time of same-day bookings, in minutes. */
    public static int mTimeDifferenceForBooking = 0;
    public static JSONObject CpTripTypeObject;
    public static ArrayList<String> mPublicTravelOptions = new ArrayList<>();
    public static ArrayList<String> mPrivateTravelOptions = new ArrayList<>();
    public static ArrayList<String> mOpenQuOnList = new ArrayList<>();
    public static boolean aGetOpenQuOnList = false;
    public static boolean isRecurringTrip = false;
    public static boolean isRoundTrip = false;
    public static boolean isCpTripDepartBy = false;
    public static boolean isScheduleTrips = false;
    public static boolean isScheduledLyftTrip = false;
    public static boolean isShowUberForScheduleTrips = false;
    public static boolean isAlreadyPassPurchased = false;
    public static boolean isOneLegSelected = false;

    // ---------------------------------------------------------------- tracking state

    public static String driverTrackingSupplirId = rc_null;
    public static String driverTrackingDriverId = rc_null;
    public static String driverTrackingServiceId = rc_null;
    /** "lat,lng" of the tracked trip's pick-up. */
    public static String tripPickUpLatLng = "";
    public static String tripTrackBtnId = "";
    /** Route polylines of the last bus-tracking reply ("result" array). */
    public static JSONArray aRoutePolyLines;
    /** Polling interval of the bus positions in ms; 0 means the map's own interval. */
    public static int AvlDataFrequency = 0;
    public static ArrayList<PolygonItem> polygonItems = new ArrayList<>();

    // ---------------------------------------------------------------- account and session state

    public static String mUserFsid = "";
    public static String mHomeAddressDetails = "";
    public static String mCpRegistrationDateOfBirth = "";
    public static String smsotpValue = "";
    public static String prvotpValue = "";
    public static boolean isContactSynced = false;
    public static boolean isAcknownledgeNow = false;
    public static boolean isLocationSettingOpen = false;
    public static boolean isLogoutTriggered = false;

    private static String sTemporaryUserId = "";

    private static final String DATE_FORMAT = "MM/dd/yyyy";
    private static final String TIME_FORMAT = "hh:mm a";
    private static final String BUTTON_DATE_FORMAT = "MMM-dd-yyyy";
    private static final String ORACLE_DATE_FORMAT = "dd-MMM-yyyy";
    private static final String[] DATE_FORMATS = {"MM/dd/yyyy", "MMM/dd/yyyy", "yyyy-MM-dd", "dd-MMM-yyyy", "MM-dd-yyyy", "MMM-dd-yyyy"};

    private static OkHttpClient sOkHttpClient;

    // ---------------------------------------------------------------- tasks and screens

    @SafeVarargs
    public static <T> void executeAsyncTask(AsyncTask<T, ?, ?> task, T... params) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }

    /**
     * The screen on top of the activity's back stack, or null when the stack is empty.
     */
    public static BaseFragment getActiveFragment(Activity activity) {
        FragmentManager fragmentManager = ((FragmentActivity) activity).getSupportFragmentManager();
        if (fragmentManager.getBackStackEntryCount() == 0) {
            return null;
        }
        String tag = fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1).getName();
        return (BaseFragment) fragmentManager.findFragmentByTag(tag);
    }

    public static void setTemporaryUserId(String userId) {
        sTemporaryUserId = userId;
    }

    public static String getTemporaryUserId() {
        return sTemporaryUserId;
    }

    // ---------------------------------------------------------------- dialogs and messages

    public static void showAlertDialog(Context context, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.app_name)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        builder.show();
    }

    public static void showToast(String message, Context context) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public static void showInternetFailureDialog(Context context) {
        showAlertDialog(context, context.getString(R.string.no_internet));
    }

    public static void showPlaySerivesNotAvailableDialog(Activity activity) {
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = googleApiAvailability.isGooglePlayServicesAvailable(activity);
        Dialog dialog = googleApiAvailability.getErrorDialog(activity, resultCode, 0);
        if (dialog != null) {
            dialog.show();
        }
    }

    public static Spanned getSpannedText(String text) {
        return Html.fromHtml(text);
    }

    // ---------------------------------------------------------------- device

    public static boolean isConnectedToInternet(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    public static void hideActivityKeyboard(Context context) {
        if (!(context instanceof Activity)) {
            return;
        }
        View view = ((Activity) context).getCurrentFocus();
        if (view != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void makeStatusBarTranslucent(Activity activity, int color) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }

    public static int getColor(Context context, int colorId) {
        return ContextCompat.getColor(context, colorId);
    }

    public static int getDisplayHeight(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return displayMetrics.heightPixels;
    }

    /**
     * The device's id as the server knows it (the Android id).
     */
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static void deleteCache(Context context) {
        deleteDir(context.getCacheDir());
    }

    private static boolean deleteDir(File dir) {
        if (dir == null) {
            return false;
        }
        if (dir.isDirectory()) {
            String[] children = dir.list();
            if (children != null) {
                for (String child : children) {
                    deleteDir(new File(dir, child));
                }
            }
        }
        return dir.delete();
    }

    public static void freeMemory() {
        System.runFinalization();
        Runtime.getRuntime().gc();
        System.gc();
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Opens the app's page in the Play store, or on the web when no store app is there.
     */
    public static void openGooglePlay(Context context, String packageName) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    /**
     * Adds the contact (name and phone number) to the phone book.
     */
    public static void addContactToPhone(Context context, ContactBean contactBean) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        operations.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
                .build());
        operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, contactBean.getName())
                .build());
        operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, contactBean.getPhoneNo())
                .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
                .build());
        try {
            context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, operations);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ---------------------------------------------------------------- images

    public static Bitmap decodeBase64(String input) {
        try {
            byte[] decodedBytes = Base64.decode(input, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
        } catch (Exception e) {
            return null;
        }
    }

    public static String encodeTobase64(Bitmap image) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
        return Base64.encodeToString(outputStream.toByteArray(), Base64.DEFAULT);
    }

    /**
     * A contact picture is kept smaller than a profile picture.
     */
    public static String encodeContactImageTobase64(Bitmap image) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 60, outputStream);
        return Base64.encodeToString(outputStream.toByteArray(), Base64.DEFAULT);
    }

    // ---------------------------------------------------------------- text checks

    public static boolean stringContainsItemFromList(String inputString, String[] items) {
        for (String item : items) {
            if (inputString.contains(item)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isNumeric(String text) {
        try {
            Double.parseDouble(text);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Letters and spaces only. */
    public static boolean isAlphabet(String text) {
        return text != null && text.matches("[a-zA-Z ]+");
    }

    /** Letters and digits only. */
    public static boolean isAlphaNumeric(String text) {
        return text != null && text.matches("[a-zA-Z0-9]+");
    }

    public static boolean isValidEmail(String email) {
        return email != null && android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    // ---------------------------------------------------------------- numbers

    public static double round(double value, int places) {
        return new BigDecimal(value).setScale(places, RoundingMode.HALF_UP).doubleValue();
    }

    /** A coordinate to six decimals. */
    public static double geoCodeFormatter(double coordinate) {
        return round(coordinate, 6);
    }

    // ---------------------------------------------------------------- dates

    private static Date parseDate(String date) throws ParseException {
        for (String format : DATE_FORMATS) {
            SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.US);
            dateFormat.setLenient(false);
            try {
                return dateFormat.parse(date.trim());
            } catch (ParseException e) {
                // next format
            }
        }
        throw new ParseException("Unparseable date: " + date, 0);
    }

    private static String format(Date date, String format) {
        return new SimpleDateFormat(format, Locale.US).format(date);
    }

    private static Calendar startOfDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    private static String addDays(String date, int days) {
        try {
            Calendar calendar = startOfDay(parseDate(date));
            calendar.add(Calendar.DAY_OF_MONTH, days);
            return format(calendar.getTime(), DATE_FORMAT);
        } catch (ParseException e) {
            e.printStackTrace();
            return date;
        }
    }

    /** Today, "MM/dd/yyyy". */
    public static String today() {
        return format(new Date(), DATE_FORMAT);
    }

    /** Today, "dd-MMM-yyyy". */
    public static String todayOracle() {
        return format(new Date(), ORACLE_DATE_FORMAT).toUpperCase(Locale.US);
    }

    public static String getCurrentDateMMDDYYYY() {
        return format(new Date(), DATE_FORMAT);
    }

    public static String getCurrentDateRomanFormate() {
        return format(new Date(), DATE_FORMAT);
    }

    /** Now, "HH:mm:ss". */
    public static String getCurrentTime() {
        return format(new Date(), "HH:mm:ss");
    }

    /** Now, "hh:mm AM". */
    public static String getCurrentTimeInAMPM() {
        return format(new Date(), TIME_FORMAT).toUpperCase(Locale.US);
    }

    /** Now, in minutes since midnight. */
    public static String getCurrentTimeinMinutes() {
        Calendar calendar = Calendar.getInstance();
        return String.valueOf(calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE));
    }

    /** Tomorrow, "MMM-dd-yyyy", for the date buttons. */
    public static String getNextDayDateAndCurrent() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        return format(calendar.getTime(), BUTTON_DATE_FORMAT);
    }

    /** Tomorrow, "MMM-dd-yyyy": the first day of a recurring trip. */
    public static String getNextDayDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        return format(calendar.getTime(), BUTTON_DATE_FORMAT);
    }

    /** A month after tomorrow, "MMM-dd-yyyy": the last day of a recurring trip. */
    public static String getDefaultRecurringEndDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        calendar.add(Calendar.MONTH, 1);
        return format(calendar.getTime(), BUTTON_DATE_FORMAT);
    }

    /** 1 gives "JAN", in upper case as the date screens show a month. */
    public static String getMonthName(int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.MONTH, month - 1);
        return format(calendar.getTime(), "MMM").toUpperCase(Locale.US);
    }

    /** "Jan", "JAN" or "January" give "01". */
    public static String getMonthFromName(String monthName) {
        String[] months = {"JAN", "FEB", "MAR", "APR", "MAY", "JUN", "JUL", "AUG", "SEP", "OCT", "NOV", "DEC"};
        String name = monthName.trim().toUpperCase(Locale.US);
        for (int i = 0; i < months.length; i++) {
            if (name.startsWith(months[i])) {
                return String.format(Locale.US, "%02d", i + 1);
            }
        }
        return monthName;
    }

    /** "SAT" for a Saturday; empty when the date cannot be read. */
    public static String getNameOfDays(String date) {
        try {
            return format(parseDate(date), "EEE").toUpperCase(Locale.US);
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }
    }

    /** Days from the first date to the second. */
    public static long numberOfDayBetweenTwoDates(String fromDate, String toDate) {
        try {
            long from = startOfDay(parseDate(fromDate)).getTimeInMillis();
            long to = startOfDay(parseDate(toDate)).getTimeInMillis();
            return Math.round((to - from) / (double) TimeUnit.DAYS.toMillis(1));
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /** The day before, "MM/dd/yyyy". */
    public static String calculatePreviousDate(String date) {
        return addDays(date, -1);
    }

    /** Two days before, "MM/dd/yyyy". */
    public static String calculatePreviousToPreviousDate(String date) {
        return addDays(date, -2);
    }

    /** True when the first date is after the second. */
    public static boolean compareDates(String date, String limitDate) {
        try {
            return parseDate(date).after(parseDate(limitDate));
        } catch (ParseException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean isToday(String date) {
        try {
            return startOfDay(parseDate(date)).equals(startOfDay(new Date()));
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isTomorrow(Date date) {
        Calendar tomorrow = startOfDay(new Date());
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        return startOfDay(date).equals(tomorrow);
    }

    /**
     * True when the trip's date lies past today, i.e. a future trip: the trip list lets such
     * trips be cancelled at any time.
     */
    public static boolean isTripPastDated(String travelDate) {
        try {
            return startOfDay(parseDate(travelDate)).after(startOfDay(new Date()));
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * True when the trip's date is before today: the trip is over.
     */
    public static boolean isTripPastDatedNew(String travelDate) {
        try {
            return startOfDay(parseDate(travelDate)).before(startOfDay(new Date()));
        } catch (Exception e) {
            return false;
        }
    }

    /** "MM/dd/yyyy" gives "Mon, Jan 05". */
    public static String convertDateToEMMM(String date) {
        try {
            return format(parseDate(date), "EEE, MMM dd");
        } catch (ParseException e) {
            e.printStackTrace();
            return date;
        }
    }

    /** "MM/dd/yyyy" gives "05 Jan 2025". */
    public static String convertDateToDMMM(String date) {
        try {
            return format(parseDate(date), "dd MMM yyyy");
        } catch (ParseException e) {
            e.printStackTrace();
            return date;
        }
    }

    /** "MM/dd/yyyy" gives "05-JAN-2025". */
    public static String convertDateToOracleDate(String date) {
        try {
            return format(parseDate(date), ORACLE_DATE_FORMAT).toUpperCase(Locale.US);
        } catch (ParseException e) {
            e.printStackTrace();
            return date;
        }
    }

    /** "MM/dd/yyyy" gives "yyyy-MM-dd". */
    public static String parseDateToYYYYMMDD(String date) throws ParseException {
        return format(parseDate(date), "yyyy-MM-dd");
    }

    private static Date parseDateTime(String date, String time) throws ParseException {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(parseDate(date));
        int minutes = convertHoursTimeinMinutes(time);
        calendar.set(Calendar.HOUR_OF_DAY, minutes / 60);
        calendar.set(Calendar.MINUTE, minutes % 60);
        return calendar.getTime();
    }

    /** The trip's date and clock time as Unix seconds. */
    public static String convertDateAndTime24ToUnix(String date, String time) {
        try {
            return String.valueOf(parseDateTime(date, time).getTime() / 1000);
        } catch (ParseException e) {
            e.printStackTrace();
            return String.valueOf(System.currentTimeMillis() / 1000);
        }
    }

    /** The trip's local date and clock time as an instant; null when they cannot be read. */
    public static Date localToGMT(String date, String time) {
        try {
            return parseDateTime(date, time);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    // ---------------------------------------------------------------- times

    /**
     * "hh:mm AM" in minutes since midnight ("12:00 AM" is 0). A value that is already minutes is
     * returned as it is; text that is neither gives 0.
     */
    public static int convertHoursTimeinMinutes(String time) {
        if (time == null) {
            return 0;
        }
        String text = time.trim().toUpperCase(Locale.US);
        if (!text.contains(":")) {
            try {
                return Integer.parseInt(text);
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        try {
            String[] parts = text.split(" ");
            String[] hourMinute = parts[0].split(":");
            int hour = Integer.parseInt(hourMinute[0]);
            int minute = Integer.parseInt(hourMinute[1]);
            if (parts.length > 1) {
                hour = hour % 12;
                if (parts[1].startsWith("P")) {
                    hour += 12;
                }
            }
            return hour * 60 + minute;
        } catch (Exception e) {
            return 0;
        }
    }

    /** Minutes since midnight as "hh:mm AM". */
    public static String convertMinutesToAP(int minutes) {
        int minuteOfDay = ((minutes % 1440) + 1440) % 1440;
        int hour = minuteOfDay / 60;
        int minute = minuteOfDay % 60;
        String marker = hour < 12 ? "AM" : "PM";
        int hour12 = hour % 12 == 0 ? 12 : hour % 12;
        return String.format(Locale.US, "%02d:%02d %s", hour12, minute, marker);
    }

    /** Minutes since midnight (text) as "hh:mm AM". */
    public static String convertMinutesToHHMMAA(String minutes) {
        return convertMinutesToAP(Integer.parseInt(minutes.trim()));
    }

    /** Milliseconds since midnight as "hh:mm AM". */
    public static String convertMillisecondsToTime(int milliseconds) {
        return convertMinutesToAP(milliseconds / 60000);
    }

    /** A duration in minutes as "1 hr 15". */
    public static String convertMinutesToHoursAndMinutes(String minutes) {
        int total = Integer.parseInt(minutes.trim());
        return (total / 60) + " hr " + (total % 60);
    }

    /**
     * A travel time such as "1 hour 15 mins", "15 mins", "1:15" or "75" in minutes ("75").
     */
    public static String getTravelTimeInMinute(String travelTime) {
        String text = travelTime.trim().toLowerCase(Locale.US);
        if (text.matches("\\d+")) {
            return text;
        }
        if (text.matches("\\d+:\\d+")) {
            String[] parts = text.split(":");
            return String.valueOf(Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]));
        }
        int minutes = 0;
        Matcher hours = Pattern.compile("(\\d+)\\s*(h|hr|hrs|hour|hours)\\b").matcher(text);
        if (hours.find()) {
            minutes += Integer.parseInt(hours.group(1)) * 60;
        }
        Matcher mins = Pattern.compile("(\\d+)\\s*(m|min|mins|minute|minutes)\\b").matcher(text);
        if (mins.find()) {
            minutes += Integer.parseInt(mins.group(1));
        }
        return String.valueOf(minutes);
    }

    /** The drop-off time: "hh:mm AM" plus the minutes. */
    public static String getDoTime(String puTime, int minutes) {
        return convertMinutesToAP(convertHoursTimeinMinutes(puTime) + minutes);
    }

    /** The pick-up time: "hh:mm AM" plus the minutes (negative to go back). */
    public static String getPuTime(String time, int minutes) {
        return convertMinutesToAP(convertHoursTimeinMinutes(time) + minutes);
    }

    /** True when the first time is not after the second. */
    public static boolean compareTimings(String time, String otherTime) {
        return convertHoursTimeinMinutes(time) <= convertHoursTimeinMinutes(otherTime);
    }

    /** The selected days (Y/N from Monday to Sunday, char14-joined) as "Mon, Wed". */
    public static String getSelectedDaysOfWeek(String selectedDays) {
        String[] names = {"Mon", "Tue", "Wed", "Thu", "Fri", "Sat", "Sun"};
        String[] flags = selectedDays.split(char14);
        StringBuilder days = new StringBuilder();
        for (int i = 0; i < flags.length && i < names.length; i++) {
            if (flags[i].equalsIgnoreCase("Y")) {
                if (days.length() > 0) {
                    days.append(", ");
                }
                days.append(names[i]);
            }
        }
        return days.toString();
    }

    /** The unit of an authorisation's trip count: "W" gives "week". */
    public static String getFrequency(String periodUnit) {
        String unit = periodUnit == null ? "" : periodUnit.trim().toUpperCase(Locale.US);
        if (unit.startsWith("D")) {
            return "day";
        } else if (unit.startsWith("W")) {
            return "week";
        } else if (unit.startsWith("M")) {
            return "month";
        } else if (unit.startsWith("Y")) {
            return "year";
        }
        return unit.toLowerCase(Locale.US);
    }

    // ---------------------------------------------------------------- HTTP

    private static synchronized OkHttpClient getOkHttpClient() {
        if (sOkHttpClient == null) {
            sOkHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(40, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .build();
        }
        return sOkHttpClient;
    }

    private static Response postRequest(String url, RequestBody body) {
        try {
            Request request = new Request.Builder().url(url).post(body).build();
            return getOkHttpClient().newCall(request).execute();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** POST to the app's REST server (resturi_QTIP + command, form field data); null on failure. */
    public static Response post(String url, RequestBody body) {
        return postRequest(url, body);
    }

    /** POST to the tenant (NEMT) API; null on failure. */
    public static Response rydeLogPost(String url, RequestBody body) {
        return postRequest(url, body);
    }

    /** POST to the bus-tracking REST API (QMapRestUrl + path); null on failure. */
    public static Response getRL(String url, RequestBody body) {
        return postRequest(url, body);
    }

    // ---------------------------------------------------------------- geocoding

    /**
     * The address at the coordinates (as text) from the platform's geocoder, through the given
     * context or, when it is null, the application's; null when there is none.
     */
    public static PlaceAddress ReverseGeocodeApi(String lat, String lng, Context context) {
        try {
            return ConvertPointToLocation(context != null ? context : RenreLio.getInstance(), Double.parseDouble(lat), Double.parseDouble(lng));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The address at the coordinates from the device's geocoder; null when it has none.
     */
    public static PlaceAddress ConvertPointToLocation(Context context, double latitude, double longitude) {
        try {
            Geocoder geocoder = new Geocoder(context, Locale.getDefault());
            List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
            if (addresses == null || addresses.isEmpty()) {
                return null;
            }
            Address address = addresses.get(0);
            PlaceAddress placeAddress = new PlaceAddress();
            placeAddress.setLat(String.valueOf(latitude));
            placeAddress.setLng(String.valueOf(longitude));
            String addressName = ((address.getSubThoroughfare() != null ? address.getSubThoroughfare() + " " : "")
                    + (address.getThoroughfare() != null ? address.getThoroughfare() : "")).trim();
            placeAddress.setAddressName(addressName.length() > 0 ? addressName : address.getAddressLine(0));
            placeAddress.setAddressLocation(address.getAddressLine(0));
            placeAddress.setCity(address.getLocality());
            placeAddress.setCounty(address.getSubAdminArea());
            placeAddress.setState(address.getAdminArea());
            placeAddress.setCountry(address.getCountryName());
            placeAddress.setCountryCode(address.getCountryCode());
            placeAddress.setZipcode(address.getPostalCode());
            return placeAddress;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // ---------------------------------------------------------------- booking payloads

    private static String field(String[] data, int index) {
        if (data != null && index < data.length && data[index] != null && data[index].length() > 0) {
            return data[index];
        }
        return rc_null;
    }

    private static String valueOrNull(String value) {
        return value == null ? rc_null : value;
    }

    /**
     * The 6U booking of a private trip (42 fields joined by char14, the layout of the
     * marketplace booking) for the chosen option of the 2G search. The option record
     * ({@code allData}) gives 0 distance, 1 travel time, 2 fare, 3 supplier user id, 4 supplier id,
     * 5 service id, 6 provider name and 7 fare model from its fields 2, 3, 4, 5, 6, 7, 8 and 1;
     * the addresses, date, time, rider and mobility come from the booking state. Driver notes
     * (23, 37) are rc_null and the community (27) is empty until GetUpdatedData6U sets them.
     */
    public static StringBuilder Get6UPayload(String[] allData, String tripType) {
        PreferencesManager preferencesManager = PreferencesManager.getInstance(RenreLio.getInstance());
        String riderPhone = preferencesManager.getStringValue(USERPHONE, "");
        if (mCareGiverRiderJsonString.length() > 0) {
            riderPhone = riderPhone + "|" + mCareGiverRiderJsonString;
        }
        String userId = preferencesManager.getStringValue(USERID, "");

        String[] fields = {
                field(allData, 2), field(allData, 3), field(allData, 4), field(allData, 5),
                field(allData, 6), field(allData, 7), field(allData, 8), field(allData, 1),
                valueOrNull(aPickupAddress.getAddressName()), valueOrNull(aPickupAddress.getCity()),
                valueOrNull(aPickupAddress.getState()), valueOrNull(aPickupAddress.getCounty()),
                valueOrNull(aPickupAddress.getZipcode()), aPickupAddress.getLat() + "," + aPickupAddress.getLng(),
                valueOrNull(aDestinationAddress.getAddressName()), valueOrNull(aDestinationAddress.getCity()),
                valueOrNull(aDestinationAddress.getState()), valueOrNull(aDestinationAddress.getCounty()),
                valueOrNull(aDestinationAddress.getZipcode()), aDestinationAddress.getLat() + "," + aDestinationAddress.getLng(),
                riderPhone, aTripPuTime, aTripTravelDate, rc_null,
                userId, ServerUrl.baseUrl, userId, "",
                "1", rc_null, valueOrNull(aPickupAddress.getCountryCode()), valueOrNull(aDestinationAddress.getCountryCode()),
                rc_null, "T", aOtherMobilities, " ",
                "0", rc_null, "0", " ",
                " ", "D"};

        StringBuilder payload = new StringBuilder();
        for (int i = 0; i < fields.length; i++) {
            if (i > 0) {
                payload.append(char14);
            }
            payload.append(fields[i]);
        }
        return payload;
    }

    /**
     * The 6U booking with the rider's choices: the community (27) and the driver notes (23, and
     * 37 as in the marketplace booking); recipients, when there are any, take field 35.
     */
    public static StringBuilder GetUpdatedData6U(String[] payload6U, String tripType, String[] allData, String community, String driverNote, String recipients) {
        String[] fields = payload6U.clone();
        fields[23] = driverNote;
        fields[27] = community;
        fields[37] = driverNote;
        if (recipients != null && recipients.length() > 0) {
            fields[35] = recipients;
        }
        StringBuilder payload = new StringBuilder();
        for (int i = 0; i < fields.length; i++) {
            if (i > 0) {
                payload.append(char14);
            }
            payload.append(fields[i]);
        }
        return payload;
    }

    /**
     * The 27C booking of a recurring trip: the 6U fields of the chosen option with the community,
     * then the first day, the last day and the week days (Y/N from Monday, comma-separated).
     */
    public static StringBuilder Get27CPayload(String[] allData, PublicSearchItem publicSearchItem) {
        String community = PreferencesManager.getInstance(RenreLio.getInstance()).getStringValue(PREFERREDCOMMUNITY, "");
        StringBuilder payload = GetUpdatedData6U(Get6UPayload(allData, "Recurring").toString().split(char14), "Recurring", allData, community, rc_null, "");
        payload.append(char14).append(aRecurringTripStartDate);
        payload.append(char14).append(aRecurringTripEndDate);
        payload.append(char14).append(aRecurringTripSelectedDays.replace(char14, ","));
        return payload;
    }
}
