/*
 * Collects a client's home address through a form, geocodes it, registers the client with the
 * tenant service, and then saves the returned client id on the app's own server. onCreateView
 * binds the views, findViews reads first name, last name and DOB from the arguments, and
 * setDataOnView starts GetCountyCityTwonData, whose reply is deduplicated and passed to
 * setCityTownListData and setCountyListData to fill two spinners that copy the chosen row into the
 * text fields. The save button runs onRegisterBtnClick, which validates the fields and calls
 * reverseGeoCode. reverseGeoCode writes a char14-joined record to the static
 * AppUtils.mHomeAddressDetails, and callRydeLogRegistration reads that record back and posts it
 * through RegisterClinetData. A client id in that reply goes through saveClientData to
 * SaveClientDataOnRenrelio, which on success stores the id, DOB and trip type in preferences and
 * removes the fragment.
 */
package com.renrelio.hybrid.registration;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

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
import com.renrelio.hybrid.customwidgets.ProgressDialog;
import com.renrelio.hybrid.utils.AppUtils;
import com.renrelio.hybrid.utils.LogHelper;
import com.renrelio.hybrid.utils.PreferencesManager;
import com.renrelio.hybrid.utils.RenreLioLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

import okhttp3.FormBody;
import okhttp3.Response;

import org.osmdroid.util.GeoPoint;

/**
 * Collects the client's home address, geocodes it, and registers the client with the tenant's NEMT
 * service. The returned client id is then saved on the RenreLio server.
 */
public class RegisterRydeLogClient extends BaseFragment implements WebApiCallback {

    public static ProgressDialog mProgressDialog;
    private Activity mActivity;
    @BindView(R.id.bt_save)
    Button btSave;
    @BindView(R.id.etStName)
    EditText etStName;
    @BindView(R.id.etStNumber)
    EditText etStNumber;
    @BindView(R.id.etApartmentName)
    EditText etApartmentName;
    @BindView(R.id.spSelectCityTown)
    Spinner spSelectCityTown;
    @BindView(R.id.etCityTown)
    EditText etCityTown;
    @BindView(R.id.spSelectCounty)
    Spinner spSelectCounty;
    @BindView(R.id.etCounty)
    EditText etCounty;
    @BindView(R.id.etState)
    EditText etState;
    @BindView(R.id.etZip)
    EditText etZip;
    @BindView(R.id.etAddressName)
    EditText etAddressName;
    private PreferencesManager mPreferencesManager;
    private LogHelper mLogHelper;
    private String mFirstName;
    private String mLastName;
    /**
     * City/town records after deduplication and sorting, each char14-joined as county at index 0,
     * city at index 1 and state at index 2, as the selection listener reads them; spinner position
     * p maps to index p - 1 because position 0 is the hint.
     */
    private ArrayList<String> mCityTownArrayList = null;
    /**
     * County records, each char14-joined as county at index 0 and state at index 1; like the city
     * list, spinner position p maps to index p - 1.
     */
    private ArrayList<String> mCountyArrayList = null;
    /**
     * -1 until the user picks a row, then the spinner position, where 0 is the hint row;
     * setCityTownListData uses it to restore the choice when the list is rebuilt.
     */
    private int mCityTownSelectedStatePosition = -1;
    /**
     * Same meaning as the city/town position, for the county spinner.
     */
    private int mCountySelectedStatePosition = -1;
    private String theFnameLnameDob;
    private String mDOB;
    /**
     * Field separator used both for the stored home-address record and for the records in the
     * city/town and county lists.
     */
    private String char14 = AppUtils.char14;
    /**
     * Set as strings by reverseGeoCode from the geocoded point, then set again by
     * callRydeLogRegistration from fields 8 and 9 of the stored record.
     */
    private String mLatitude = "", mLongitude = "";

    /**
     * Builds the registration parameter from the stored address record, not from the form, so it
     * needs reverseGeoCode to have written all ten fields first. String.split drops only trailing
     * empty strings, so an empty apartment still sits at index 2; the last two fields are the
     * coordinates, which reverseGeoCode always fills from doubles.
     */
    private void callRydeLogRegistration() {
        String homeAddress = "";
        if (AppUtils.mHomeAddressDetails.length() > 0) {
            homeAddress = AppUtils.mHomeAddressDetails;
        }
        // With no stored record, or a record without the separator, nothing is sent and the method
        // returns silently.
        if (homeAddress.length() > 0 && homeAddress.contains(char14)) {
            String[] array = homeAddress.split(char14);
            String stNumber = array[0];
            String stName = array[1];
            String apartment = array[2];
            String city = array[3];
            String county = array[4];
            String state = array[5];
            String zip = array[6];
            String addressExtra = array[7];
            mLatitude = array[8];
            mLongitude = array[9];
            // An empty apartment or extra-address value is sent as a single space instead of an
            // empty slot.
            if (apartment.length() <= 0) {
                apartment = " ";
            }
            if (addressExtra.length() <= 0) {
                addressExtra = " ";
            }
            // For street number 12, street Main St and an empty apartment this gives "12, Main St,
            // "; city, state and zip become e.g. "Springfield, IL, 62701", and latLong becomes
            // e.g. "39.78, -89.65".
            String address = stNumber + ", " + stName + ", " + apartment;
            String cityStateZip = city + ", " + state + ", " + zip;
            String latLong = mLatitude + ", " + mLongitude;
            String userPhone = mPreferencesManager.getStringValue(AppUtils.USERPHONE, "");
            String userEmail = mPreferencesManager.getStringValue(AppUtils.EMAILID, "");
            // When no phone is stored, a fixed ten-digit value is sent in its place.
            if (userPhone.length() <= 0) {
                userPhone = "1231231234";
            }
            String EligCode = mPreferencesManager.getStringValue(AppUtils.EligCode, "");
            String EligName = mPreferencesManager.getStringValue(AppUtils.EligName, "");
            // The effective date is always today's date, as formatted by
            // AppUtils.getCurrentDateMMDDYYYY.
            String EffectiveDate = AppUtils.getCurrentDateMMDDYYYY();
            String EligEndDate = mPreferencesManager.getStringValue(AppUtils.EligEndDate, "");
            String EligStatus = mPreferencesManager.getStringValue(AppUtils.EligStatus, "");
            // Sixteen caret-separated fields in a fixed order, with first and last name
            // upper-cased. This needs findViews to have parsed mFirstName and mLastName from the
            // arguments, because toUpperCase on a null name throws. Because caret is the
            // separator, a caret inside any field would shift the positions after it.
            String data = mFirstName.toUpperCase()
                    + "^" + mLastName.toUpperCase()
                    + "^" + mDOB
                    + "^" + address
                    + "^" + cityStateZip
                    + "^" + latLong
                    + "^" + county
                    + "^" + addressExtra
                    + "^" + userPhone
                    + "^" + userEmail
                    + "^" + "..."
                    + "^" + EligCode
                    + "^" + EligName
                    + "^" + EffectiveDate
                    + "^" + EligEndDate
                    + "^" + EligStatus;
            String[] arrData = new String[]{data};
            // RegisterClinetData gets the whole parameter as its single argument; its
            // onPostExecute decides between showing a message and calling saveClientData.
            AppUtils.executeAsyncTask(new RegisterClinetData(), arrData);
        }
    }

    private void findViews() {
        // Registers this fragment as the WebApiLookup callback, which makes requestData,
        // onRequestFailed and onRequestSuccessful below its receivers.
        WebApiLookup.getInstance().setWebApiCallback(this);
        ((BaseActivity) mActivity).setPageTitle("Enter address details");
        try {
            if (getArguments() != null) {
                theFnameLnameDob = getArguments().getString("thefnamelnamedob");
                // The argument is "first^last^dob". A value with fewer than three parts throws
                // ArrayIndexOutOfBoundsException on the missing index, which the catch prints,
                // leaving the missing name or DOB fields null.
                String[] detailsArray = theFnameLnameDob.split("\\^");
                if (detailsArray.length > 0) {
                    mFirstName = detailsArray[0];
                    mLastName = detailsArray[1];
                    mDOB = detailsArray[2];
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        etZip.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });

        // Returning false leaves the touch unconsumed, so the spinner still opens its drop-down
        // after the keyboard is hidden.
        spSelectCityTown.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //Hide the keyboard when touch on spinner
                AppUtils.hideActivityKeyboard(mActivity);
                return false;
            }

        });
        // Same keyboard handling as the city/town spinner.
        spSelectCounty.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //Hide the keyboard when touch on spinner
                AppUtils.hideActivityKeyboard(mActivity);
                return false;
            }

        });

    }

    /**
     * Shows a progress dialog, asks the platform Geocoder for up to five matches, and builds a
     * GeoPoint from the first match after passing each coordinate through
     * AppUtils.geoCodeFormatter. It returns null when the geocoder returns null, returns an empty
     * list or throws. Every exit dismisses the dialog. The call is synchronous, and here it runs
     * on whatever thread calls it, which is the click handler's thread.
     */
    private GeoPoint getLocationFromAddress(String strAddress) {
        GeoPoint resultGeoPoint = null;
        Dialog dialog = ProgressDialog.show(mActivity, "", "");
        Geocoder coder = new Geocoder(mActivity);
        List<Address> address;
        try {
            // getFromLocationName can throw, for example an IOException when the geocoding service
            // can't be reached; the outer catch handles this and the method returns null.
            address = coder.getFromLocationName(strAddress, 5);
            if (address == null) {
                try {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
            // An empty result list makes get(0) throw IndexOutOfBoundsException, which the outer
            // catch turns into a null return.
            Address location = address.get(0);
            double loclatitude = AppUtils.geoCodeFormatter(location.getLatitude());
            double loclongitude = AppUtils.geoCodeFormatter(location.getLongitude());

            resultGeoPoint = new GeoPoint(loclatitude, loclongitude);
            try {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return resultGeoPoint;
        } catch (Exception e) {
            e.printStackTrace();
            try {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        // Reached only through the outer catch, where resultGeoPoint is still null.
        return resultGeoPoint;
    }

    /**
     * The arguments should carry "thefnamelnamedob", which findViews reads.
     */
    public static RegisterRydeLogClient newInstance(Bundle args) {
        RegisterRydeLogClient fragment = new RegisterRydeLogClient();
        fragment.setArguments(args);
        return fragment;
    }

    private void onRegisterBtnClick() {
        // Checks run in order and only the first failure is shown. The apartment field is
        // optional. The state must be one to four characters that pass AppUtils.isAlphabet: "IL"
        // passes, "ABCDE" fails the length check and "I1" fails the alphabet check.
        if ((etStNumber.getText().toString().length() == 0)) {
            AppUtils.showToast("Please enter street number.", mActivity);
        } else if ((etStName.getText().toString().length() == 0)) {
            AppUtils.showToast("Please enter St Name/Apt.", mActivity);
        } else if ((etCityTown.getText().toString().length() <= 0)) {
            AppUtils.showToast("Please select city/town.", mActivity);
        } else if ((etCounty.getText().toString().length() <= 0)) {
            AppUtils.showToast("Please select county.", mActivity);
        } else if ((etState.getText().toString().length() <= 0)) {
            AppUtils.showToast("Please enter state code.", mActivity);
        } else if ((etState.getText().toString().length() > 4)) {
            AppUtils.showToast("State code should not be more than 4 character.", mActivity);
        } else if (!AppUtils.isAlphabet(etState.getText().toString())) {
            AppUtils.showToast("State code name should be in alphabets only.", mActivity);
        } else if ((etZip.getText().toString().length() == 0)) {
            AppUtils.showToast("Please enter zip.", mActivity);
        } else {
            // Geocoding, storing the record and registration happen only when every check passes.
            reverseGeoCode();
        }
    }

    private void reverseGeoCode() {
        // Builds a one-line geocoder query such as "12 Main St  Springfield, IL, 62701"; an empty
        // apartment leaves the double space. The county field is not part of the query.
        String add = etStNumber.getText().toString() + " " + etStName.getText().toString()
                + " " + etApartmentName.getText().toString()
                + " " + etCityTown.getText().toString() + ", " + etState.getText().toString()
                + ", " + etZip.getText().toString();
        GeoPoint GP = getLocationFromAddress(add);
        if (GP != null) {
            double latitude = GP.getLatitude();
            double longitude = GP.getLongitude();
            mLatitude = String.valueOf(latitude);
            mLongitude = String.valueOf(longitude);
            String stNumber = etStNumber.getText().toString();
            String stName = etStName.getText().toString();
            String apartment = etApartmentName.getText().toString();
            String city = etCityTown.getText().toString();
            String county = etCounty.getText().toString();
            String state = etState.getText().toString();
            String zip = etZip.getText().toString();
            String addressExtra = AppUtils.rc_null;
            // The record has ten char14-separated fields in the order callRydeLogRegistration
            // reads them back: number, street, apartment, city, county, state, zip, extra,
            // latitude, longitude. AppUtils.rc_null fills the extra slot.
            // AppUtils.mHomeAddressDetails is static, so the record outlives this fragment.
            AppUtils.mHomeAddressDetails = stNumber + char14 + stName + char14 + apartment
                    + char14 + city + char14 + county + char14 + state + char14 + zip + char14 + addressExtra
                    + char14 + mLatitude + char14 + mLongitude;
            callRydeLogRegistration();
        } else {
            // When geocoding fails nothing is stored, and the user stays on the form to correct
            // the address.
            String message = "Address details are not correct, Please correct and try again.";
            AppUtils.showAlertDialog(mActivity, message);
        }
    }

    /**
     * If AppUtils.parseDateToYYYYMMDD throws, the DOB is kept in the form it arrived in. The trip
     * type is read only for client type NONPT1 (case-insensitive); otherwise it is sent empty. The
     * data string has eleven char14-separated fields: user id, user name, email, phone, rc_null,
     * DOB, trip type, client id, client type, preferred community, rc_null.
     */
    private void saveClientData(String NemtClientId, String dob) {
        try {
            dob = AppUtils.parseDateToYYYYMMDD(dob);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String tripType = "";
        String clientType = mPreferencesManager.getStringValue(AppUtils.ClientType, "");
        if (clientType.equalsIgnoreCase("NONPT1")) {
            tripType = mPreferencesManager.getStringValue(AppUtils.TripType, "");
        }
        String data = mPreferencesManager.getStringValue(AppUtils.USERID, "")
                + AppUtils.char14 + mPreferencesManager.getStringValue(AppUtils.USERNAME, "")
                + AppUtils.char14 + mPreferencesManager.getStringValue(AppUtils.EMAILID, "")
                + AppUtils.char14 + mPreferencesManager.getStringValue(AppUtils.USERPHONE, "")
                + AppUtils.char14 + AppUtils.rc_null
                + AppUtils.char14 + dob
                + AppUtils.char14 + tripType
                + AppUtils.char14 + NemtClientId
                + AppUtils.char14 + mPreferencesManager.getStringValue(AppUtils.ClientType, "")
                + AppUtils.char14 + mPreferencesManager.getStringValue(AppUtils.PREFERREDCOMMUNITY, "")
                + AppUtils.char14 + AppUtils.rc_null;

        // Order must match SaveClientDataOnRenrelio.doInBackground: data, client id, DOB, trip type.
        String[] arrData = new String[]{data, NemtClientId, dob, tripType};
        // The client id, converted DOB and trip type go along with the data so
        // SaveClientDataOnRenrelio can store them in preferences once the server reports success.
        AppUtils.executeAsyncTask(new SaveClientDataOnRenrelio(), arrData);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Hides the soft keyboard once the fragment is created; requireNonNull throws if the
        // fragment has no activity or view at this point.
        InputMethodManager inputMethodManager = (InputMethodManager) Objects.requireNonNull(getActivity()).getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(Objects.requireNonNull(getView()).getWindowToken(), 0);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order matters. The views must be bound before findViews attaches listeners to them,
        // and the preferences and log helper must exist before setDataOnView starts a task that
        // reads them.
        View view = inflater.inflate(R.layout.layout_rydelog_register, container, false);
        mActivity = getActivity();
        ButterKnife.bind(this, view);
        mPreferencesManager = PreferencesManager.getInstance(mActivity);
        mLogHelper = LogHelper.getInstance(mActivity);
        findViews();
        setDataOnView();
        return view;
    }

    private void setDataOnView() {
        String[] params = new String[]{};
        // Starts the city/town and county lookup with no parameters, because the task builds its
        // request from stored preferences.
        AppUtils.executeAsyncTask(new GetCountyCityTwonData(), params);
    }

    @OnClick(R.id.bt_save)
    void onDoneButtonClick() {
        // ButterKnife wires this method to the save button during bind.
        onRegisterBtnClick();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**************** Server call ********************/
    @Override
    public void requestData(String strUrlParam, String strParam) {
        // Sends only when a connection is available; offline, the call does nothing and neither
        // callback runs. Connection_Universal receives this fragment as its listener, the
        // wsURI_QTIP base URL and the two parameters.
        if (AppUtils.isConnectedToInternet(mActivity)) {
            String cloudServiceURL = AppUtils.WebURI.wsURI_QTIP;

            AppUtils.executeAsyncTask(
                    new Connection_Universal(mActivity, this, true, cloudServiceURL),
                    new String[]{strUrlParam, strParam});
        }
    }

    @Override
    public void onRequestFailed(String strUrl, String result) {
        // Any failed request through requestData ends in the same could-not-connect alert.
        AppUtils.showAlertDialog(mActivity, getString(R.string.could_not_connect_to_server));
    }

    @Override
    public void onRequestSuccessful(String strUrl, String strResult) {

    }

    /**
     * Posts the registration parameter to the tenant's nemt endpoint. onPreExecute shows a dialog
     * on the UI thread, doInBackground does the network call, and onPostExecute dismisses the
     * dialog and reads the caret-separated status.
     */
    private class RegisterClinetData extends AsyncTask<String, String, String> {
        ProgressDialog progressDialog;
        String nemtParam = "";

        @Override
        protected String doInBackground(String... param) {
            // The parameter is URL-encoded and appended to the URL, and the request itself is a
            // POST with an empty form.
            nemtParam = param[0];
            String tenantUrl = mPreferencesManager.getStringValue(AppUtils.CP_Site_TenantUrl, "");
            String tenantId = mPreferencesManager.getStringValue(AppUtils.CP_Site_TenantId, "");
            // The stored tenant URL is used as a prefix with "nemt?..." appended directly.
            // Uri.encode escapes the carets, commas and spaces in the parameter, so "A^B" is sent
            // as "A%5EB".
            String url = tenantUrl + "nemt?cmd=clientregistration&userid=hbss-cc&tenantid=" + tenantId + "&nemtparam=" + Uri.encode(nemtParam);
            mLogHelper.Msg("rest request", url);
            RenreLioLogger.log(mActivity, "rest request ", url);
            String responseBody = "";
            try {
                FormBody formbody = new FormBody.Builder().build();
                Response response = AppUtils.post(url, formbody);
                // A null response leaves the body empty, and any exception also returns an empty
                // string; onPostExecute treats both as failures.
                if (response != null) {
                    responseBody = response.body().string();
                }
                mLogHelper.Msg("rest response", responseBody);
                RenreLioLogger.log(mActivity, "rest response ", responseBody);
                return responseBody;
            } catch (Exception e) {
                return "";
            }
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
                String message = "";
                if (result != null && result.length() > 0) {
                    // The reply is "STATUS^value". For example, "OK^12345" sends client id 12345
                    // to saveClientData with mDOB and returns before any toast.
                    // "NOK^NO_DATA_FOUND", "NOK^false", "OK^false" and unknown statuses show the
                    // generic message, while any other NOK text is shown as it is. A reply with no
                    // caret throws on index 1, and the catch prints it, so no message appears.
                    String[] responseArray = result.split("\\^");
                    if (responseArray[0].equalsIgnoreCase("NOK")) {
                        if (responseArray[1].equalsIgnoreCase("NO_DATA_FOUND")) {
                            message = getString(R.string.could_not_process_request);
                        } else if (responseArray[1].equalsIgnoreCase("false")) {
                            message = getString(R.string.could_not_process_request);
                        } else {
                            message = responseArray[1];
                        }
                    } else if (responseArray[0].equalsIgnoreCase("OK")) {
                        if (responseArray[1].equalsIgnoreCase("false")) {
                            message = getString(R.string.could_not_process_request);
                        } else if (responseArray[1].length() > 0) {
                            String responseData = responseArray[1];
                            saveClientData(responseData, mDOB);
                            return;
                        } else {
                            message = getString(R.string.could_not_process_request);
                        }
                    } else {
                        message = getString(R.string.could_not_process_request);
                    }
                } else {
                    message = getString(R.string.could_not_process_request);
                }
                AppUtils.showToast(message, mActivity);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(mActivity, "", "");
        }
    }

    /**
     * Fetches the address drop-down items for the stored client type from the tenant's nemt
     * endpoint and turns the reply into the two spinner lists.
     */
    private class GetCountyCityTwonData extends AsyncTask<String, String, String> {
        ProgressDialog progressDialog;
        String nemtParam = "";

        @Override
        protected String doInBackground(String... param) {

            String cpClientType = mPreferencesManager.getStringValue(AppUtils.ClientType, "");

            String tenantUrl = mPreferencesManager.getStringValue(AppUtils.CP_Site_TenantUrl, "");
            String tenantId = mPreferencesManager.getStringValue(AppUtils.CP_Site_TenantId, "");
            nemtParam = cpClientType + "^" + "...";
            // Unlike registration, nemtparam is appended here without Uri.encode, so the caret
            // goes into the URL as it is.
            String url = tenantUrl + "nemt?cmd=getaddressddlitems&userid=hbss-cc&tenantid=" + tenantId + "&nemtparam=" + nemtParam;
            mLogHelper.Msg("rest request", url);
            RenreLioLogger.log(mActivity, "rest request ", url);
            String responseBody = "";
            try {
                FormBody formbody = new FormBody.Builder().build();
                // A null response from AppUtils.rydeLogPost throws when body() is called; the
                // catch prints it and returns an empty string, which onPostExecute treats like an
                // empty reply.
                responseBody = AppUtils.rydeLogPost(url, formbody).body().string();
                mLogHelper.Msg("rest response", responseBody);
                RenreLioLogger.log(mActivity, "rest response ", responseBody);
                return responseBody;
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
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
                // The first caret field holds char15-separated records, each char14-joined as
                // county, city and state. If that field is shorter than two characters, nothing
                // happens and the spinners keep their current adapters.
                if (result != null && result.length() > 0) {
                    String[] arrayResponse = result.split("\\^");
                    if (arrayResponse[0].length() >= 2) {
                        String[] cityTownArray = arrayResponse[0].split(AppUtils.char15);
                        // A first record equal to the nok string resource means no items, so both
                        // spinners end up with only the hint row.
                        if (cityTownArray.length > 0 && cityTownArray[0].equalsIgnoreCase(getString(R.string.nok))) {
                            mCountyArrayList = new ArrayList<>();
                            mCityTownArrayList = new ArrayList<>();
                            setCityTownListData(mCityTownArrayList);
                            setCountyListData(mCityTownArrayList);
                        } else {
                            mCityTownArrayList = new ArrayList<>();
                            mCityTownArrayList.addAll(Arrays.asList(cityTownArray));
                            ArrayList<String> tempCityTownArrayList = new ArrayList<>();
                            try {
                                // First pass over the city/town records: a record is dropped if an
                                // earlier kept record has the same county and city, or is
                                // identical to it. setCityTownListData then deduplicates again by
                                // city alone and sorts.
                                for (String s : mCityTownArrayList) {
                                    String[] arrElement = s.split(char14);
                                    boolean ctContainsFlag = false;
                                    for (String element : tempCityTownArrayList) {
                                        String[] arrayElement = element.split(char14);
                                        if ((arrayElement[0].equals(arrElement[0]) && arrayElement[1].equals(arrElement[1]))
                                                || element.equals(s)) {
                                            ctContainsFlag = true;
                                            break;
                                        }
                                    }
                                    if (!ctContainsFlag) {
                                        tempCityTownArrayList.add(s);
                                    }
                                }
                                setCityTownListData(tempCityTownArrayList);
                            } catch (Exception e) {
                                e.printStackTrace();
                                // A record with fewer than two fields throws here; the records
                                // kept up to that point are still shown.
                                setCityTownListData(tempCityTownArrayList);
                            }

                            ArrayList<String> tempCountyArrayList = new ArrayList<>();
                            try {
                                mCountyArrayList = new ArrayList<>();
                                // Each record is reduced to county and state (fields 0 and 2). A
                                // record with fewer than three fields throws before the
                                // deduplication loop, so the county spinner falls back to the hint
                                // row alone.
                                for (String aCityTownArray : cityTownArray) {
                                    String[] strings = aCityTownArray.split(char14);
                                    String aCountyCodeName = strings[0] + char14 + strings[2];
                                    mCountyArrayList.add(aCountyCodeName);
                                }
                                // Counties are deduplicated by name alone, and the first one wins.
                                // Records (Kings, Brooklyn, NY) and (Kings, Coney Island, NY) give
                                // a single county entry (Kings, NY).
                                for (String s : mCountyArrayList) {
                                    String[] arrElement = s.split(char14);
                                    boolean ctContainsFlag = false;
                                    for (String element : tempCountyArrayList) {
                                        String[] arrayElement = element.split(char14);
                                        if (arrayElement[0].equals(arrElement[0]) || element.equals(s)) {
                                            ctContainsFlag = true;
                                            break;
                                        }
                                    }
                                    if (!ctContainsFlag) {
                                        tempCountyArrayList.add(s);
                                    }
                                }
                                setCountyListData(tempCountyArrayList);
                            } catch (Exception e) {
                                e.printStackTrace();
                                setCountyListData(tempCountyArrayList);
                            }
                        }
                    }
                } else {
                    // An empty reply, including one caused by a failed request, leaves both
                    // spinners with only the hint row.
                    mCountyArrayList = new ArrayList<>();
                    mCityTownArrayList = new ArrayList<>();
                    setCityTownListData(mCityTownArrayList);
                    setCountyListData(mCityTownArrayList);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(mActivity, "", "");
        }
    }

    /*
     * Saves the registered client's details on the RenreLio server.
     */
    private class SaveClientDataOnRenrelio extends AsyncTask<String, String, String> {
        /**
         * These fields hold the task parameters, so onPostExecute can store the client id, DOB and
         * trip type after a successful save.
         */
        ProgressDialog progressDialog;
        String NemtClientId = "";
        String dob = "";
        String nTripType = "";
        String data = "";

        @Override
        protected String doInBackground(String... param) {
            String responseBody = "";
            data = param[0];
            NemtClientId = param[1];
            dob = param[2];
            nTripType = param[3];

            try {
                // The target is the stored resturi_QTIP base plus "100VC", and the record is sent
                // as the form field "data". A null response throws inside the try, so an empty
                // body is returned.
                String uri = mPreferencesManager.getStringValue(AppUtils.resturi_QTIP, "")
                        + "100VC";

                FormBody requestBody = new FormBody.Builder()
                        .add("data", data)
                        .build();
                mLogHelper.Msg("rest request ", uri + " :: " + data);
                RenreLioLogger.log(mActivity, "rest request ", uri + " :: " + data);
                responseBody = AppUtils.post(uri, requestBody).body().string();
                mLogHelper.Msg("rest response", responseBody);
                RenreLioLogger.log(mActivity, "rest request ", responseBody);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return responseBody;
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
                    // The status is the second "~" field, e.g. "prefix~OK". OK marks the client as
                    // verified, stores the client id, the converted DOB and the trip type (under
                    // NEMTREGIONID), refreshes the client-id label and removes this fragment. NOK
                    // shows the generic message, and a status containing char14 shows its second
                    // part. Any other status shows nothing, and a reply without "~" throws inside
                    // the try, so nothing is shown either.
                    String[] responseArray = result.split("~");
                    if (responseArray[1].equalsIgnoreCase("OK")) {
                        mPreferencesManager.setValue(AppUtils.IsRydeLogVerifyed, "Y");
                        mPreferencesManager.setValue(AppUtils.NEMTCLIENTID, NemtClientId);
                        mPreferencesManager.setValue(AppUtils.DOB, dob);
                        mPreferencesManager.setValue(AppUtils.NEMTREGIONID, nTripType);
                        ((BaseActivity) mActivity).setTvClientId();
                        HomeScreen.sHomeScreen.removeCurrentFragment();
                    } else if (responseArray[1].equalsIgnoreCase("NOK")) {
                        String message = getString(R.string.could_not_process_request);
                        AppUtils.showToast(message, mActivity);
                    } else if (responseArray[1].contains(AppUtils.char14)) {
                        String message = responseArray[1].split(AppUtils.char14)[1];
                        AppUtils.showToast(message, mActivity);
                    }
                } else {
                    AppUtils.showToast(getString(R.string.could_not_process_request), mActivity);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(mActivity, "", "");
        }
    }

    /**
     * Keeps the first record for each city name (index 1) and drops records whose city is empty.
     * It then sorts case-insensitively by city, so "brooklyn" and "Albany" become Albany,
     * brooklyn, and shows the cities after a hint row at position 0.
     */
    private void setCityTownListData(ArrayList<String> cityTownArrayList) {
        try {
            ArrayList<String> tempCityTownArrayList = new ArrayList<>();
            try {
                for (String s : cityTownArrayList) {
                    String[] arrElement = s.split(char14);
                    boolean ctContainsFlag = false;
                    for (String element : tempCityTownArrayList) {
                        String[] arrayElement = element.split(char14);
                        if (arrayElement[1].equals(arrElement[1])) {
                            ctContainsFlag = true;
                            break;
                        }
                    }
                    // A record without the separator splits to one element, so arrElement[1]
                    // throws; the catch stops the loop there, and the records kept so far are
                    // still used.
                    if (!ctContainsFlag && arrElement.length > 0 && arrElement[1].length() > 0) {
                        tempCityTownArrayList.add(s);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // If a record breaks the comparator, the exception is ignored and the list stays
                // in its deduplicated order.
                Collections.sort(tempCityTownArrayList, new Comparator<String>() {
                    @Override
                    public int compare(String lhs, String rhs) {
                        String[] arraylhs = lhs.split(char14);
                        String[] arrayrhs = rhs.split(char14);
                        return arraylhs[1].compareToIgnoreCase(arrayrhs[1]);
                    }
                });
            } catch (Exception e) {
            }

            // The field is replaced by the cleaned list, so the selection listener's index p - 1
            // refers to exactly the rows shown in the spinner.
            mCityTownArrayList = tempCityTownArrayList;
            if (mCityTownArrayList.size() > 0) {
                List<String> CityTownList = new ArrayList<>();
                CityTownList.add(mActivity.getString(R.string.txt_select));
                for (String s1 : mCityTownArrayList) {
                    String[] array = s1.split(char14);
                    CityTownList.add(array[1]);
                }
                ArrayAdapter<String> adapterState = new ArrayAdapter<String>(mActivity
                        , R.layout.custom_spinner_item_registration, CityTownList) {
                    @Override
                    public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
                        View mView;
                        // The hint gets a zero-height, GONE row, so it can't be picked from the
                        // open list but still shows as the closed spinner's label. Real rows are
                        // built with a null convertView, so the hidden hint view is never recycled
                        // into a visible row.
                        if (position == 0) {
                            // Hide the hint entry
                            TextView tv = new TextView(getContext());
                            mView = tv;
                            tv.setHeight(0);
                            tv.setVisibility(View.GONE);
                        } else {
                            mView = super.getDropDownView(position, null, parent);
                        }
                        parent.setVerticalScrollBarEnabled(false);
                        return mView;
                    }
                };
                adapterState.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spSelectCityTown.setAdapter(adapterState);
                AdapterView.OnItemSelectedListener selectionStateListener = new AdapterView.OnItemSelectedListener() {
                    // Picking a city fills the city, county and state fields from the matching
                    // record; picking position 0 leaves them unchanged.
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        mCityTownSelectedStatePosition = position;
                        if (mCityTownSelectedStatePosition > 0) {
                            String mCityTown = mCityTownArrayList.get(mCityTownSelectedStatePosition - 1);
                            if (mCityTown != null && mCityTown.length() > 0 && mCityTown.contains(char14)) {
                                String[] strings = mCityTown.split(char14);
                                etCityTown.setText(strings[1]);
                                etCounty.setText(strings[0]);
                                etState.setText(strings[2]);
                            }
                        }
                    }

                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                };
                // Restores an earlier choice when the list is rebuilt. The fields are filled
                // directly here because the listener is attached only afterwards. The stored
                // position refers to the previous list, so it may point at a different city after
                // the reply changes.
                if (mCityTownSelectedStatePosition != -1) {
                    spSelectCityTown.setSelection(mCityTownSelectedStatePosition);
                    String mCityTown = mCityTownArrayList.get(mCityTownSelectedStatePosition - 1);
                    if (mCityTown != null && mCityTown.length() > 0 && mCityTown.contains(char14)) {
                        String[] strings = mCityTown.split(char14);
                        etCityTown.setText(strings[1]);
                        etCounty.setText(strings[0]);
                        etState.setText(strings[2]);
                    }
                }
                spSelectCityTown.setOnItemSelectedListener(selectionStateListener);
            } else {
                // With no usable records, the spinner shows only the hint row.
                List<String> CityTownList = new ArrayList<>();
                CityTownList.add(mActivity.getString(R.string.txt_select));
                ArrayAdapter<String> adapterState = new ArrayAdapter<>(mActivity, R.layout.custom_spinner_item_registration, CityTownList);
                adapterState.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spSelectCityTown.setAdapter(adapterState);
            }
            spSelectCityTown.setVisibility(View.VISIBLE);
        } catch (Exception e) {
        }
    }

    /**
     * The parameter has the same name as the field, so "this." is needed for the field. No
     * deduplication or sorting happens here; the caller has already deduplicated the counties by
     * name.
     */
    private void setCountyListData(ArrayList<String> mCountyArrayList) {
        try {
            this.mCountyArrayList = mCountyArrayList;
            if (mCountyArrayList != null && mCountyArrayList.size() > 0) {
                List<String> CountyList = new ArrayList<>();
                CountyList.add(mActivity.getString(R.string.txt_select));
                for (String s1 : this.mCountyArrayList) {
                    String[] array = s1.split(char14);
                    CountyList.add(array[0]);
                }
                ArrayAdapter<String> adapterState = new ArrayAdapter<String>(mActivity
                        , R.layout.custom_spinner_item_registration, CountyList) {
                    @Override
                    public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
                        View mView;
                        if (position == 0) {
                            // Hide the hint entry
                            TextView tv = new TextView(getContext());
                            mView = tv;
                            tv.setHeight(0);
                            tv.setVisibility(View.GONE);
                        } else {
                            mView = super.getDropDownView(position, null, parent);
                        }
                        parent.setVerticalScrollBarEnabled(false);
                        return mView;
                    }
                };
                adapterState.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spSelectCounty.setAdapter(adapterState);
                AdapterView.OnItemSelectedListener selectionStateListener = new AdapterView.OnItemSelectedListener() {
                    // Picking a county sets only the county and state fields (record indexes 0 and
                    // 1) and leaves the city field as it is. It reads the field rather than the
                    // parameter, so it always uses the list most recently assigned.
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        mCountySelectedStatePosition = position;
                        if (mCountySelectedStatePosition > 0) {
                            String mCounty = RegisterRydeLogClient.this.mCountyArrayList.get(mCountySelectedStatePosition - 1);
                            if (mCounty != null && mCounty.length() > 0 && mCounty.contains(char14)) {
                                String[] strings = mCounty.split(char14);
                                etCounty.setText(strings[0]);
                                etState.setText(strings[1]);
                            }
                        }
                    }

                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                };
                // Restores the previous county choice in the same way as the city/town spinner,
                // before the listener is attached.
                if (mCountySelectedStatePosition != -1) {
                    spSelectCounty.setSelection(mCountySelectedStatePosition);
                    String mCounty = this.mCountyArrayList.get(mCountySelectedStatePosition - 1);
                    if (mCounty != null && mCounty.length() > 0 && mCounty.contains(char14)) {
                        String[] strings = mCounty.split(char14);
                        etCounty.setText(strings[0]);
                        etState.setText(strings[1]);
                    }
                }
                spSelectCounty.setOnItemSelectedListener(selectionStateListener);
            } else {
                // With no county records, the spinner shows only the hint row.
                List<String> CountyList = new ArrayList<>();
                CountyList.add(mActivity.getString(R.string.txt_select));
                ArrayAdapter<String> adapterState = new ArrayAdapter<>(
                        mActivity, R.layout.custom_spinner_item_registration, CountyList);
                adapterState.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spSelectCounty.setAdapter(adapterState);
            }
            spSelectCounty.setVisibility(View.VISIBLE);
        } catch (Exception e) {
        }
    }

}
