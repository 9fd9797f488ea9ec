/*
 * Collects a home address in a fragment and stores it for later use. When the view is created, a
 * background task fetches county, city/town and state records from the server, removes duplicates
 * and fills two spinners; picking an entry copies county, city/town and state into the text
 * fields. Saving, from the button or when the zip field loses focus, checks the fields in a fixed
 * order and geocodes the assembled address with the Android Geocoder on the calling thread. On
 * success it joins the fields and coordinates with char14 into AppUtils.mHomeAddressDetails and
 * removes the fragment. onCreateView must run first, since it sets mActivity, binds the views and
 * creates the preference and log helpers that every other method uses.
 */
package com.renrelio.hybrid.registration;

import android.app.Activity;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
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

public class HomeAddressScreen extends BaseFragment implements WebApiCallback {

    public static ProgressDialog mProgressDialog;
    /**
     * Each list holds char14-joined records backing one spinner: city/town records are county,
     * city/town, state at indexes 0, 1, 2, and county records are county, state. List index i is
     * shown at spinner position i + 1, because position 0 is the placeholder.
     */
    private ArrayList<String> mCityTownArrayList = null, mCountyArrayList = null;
    /**
     * -1 means nothing has been picked yet. The listeners update these, and the list builders read
     * them to restore the selection when a spinner's adapter is rebuilt.
     */
    private int mCityTownSelectedStatePosition = -1, mCountySelectedStatePosition = -1;
    private Activity mActivity;
    @BindView(R.id.spSelectCityTown)
    Spinner spSelectCityTown;
    @BindView(R.id.spSelectCounty)
    Spinner spSelectCounty;
    @BindView(R.id.etCounty)
    EditText etCounty;
    @BindView(R.id.etCityTown)
    EditText etCityTown;
    @BindView(R.id.etState)
    EditText etState;
    @BindView(R.id.etZip)
    EditText etZip;
    @BindView(R.id.etStName)
    EditText etStName;
    @BindView(R.id.etStNumber)
    EditText etStNumber;
    @BindView(R.id.etApartmentName)
    EditText etApartmentName;
    @BindView(R.id.etAddressName)
    EditText etAddressName;
    @BindView(R.id.bt_save)
    Button btSave;
    /**
     * The same separator is used to split server records and to join the saved address fields.
     */
    private String char14 = AppUtils.char14;
    private PreferencesManager mPreferencesManager;
    private LogHelper mLogHelper;
    /**
     * These are filled only after a successful geocode, as the decimal string of each coordinate.
     */
    private String mLatitude = "", mLongitude = "";

    /**
     * Sets the page title and the listeners of the views
     */
    private void findViews() {

        // Registers this fragment as the callback of the shared WebApiLookup instance, so
        // onRequestFailed and requestData here receive its calls.
        WebApiLookup.getInstance().setWebApiCallback(this);
        ((BaseActivity) mActivity).setPageTitle("Add Home Address");

        // Losing focus on the zip field runs the same field checks and geocode-and-save path as
        // the save button. A geocodable address that passes the checks is stored and the screen
        // closes.
        etZip.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                // Only the loss of focus triggers a save; gaining focus does nothing.
                if (!hasFocus) {
                    onRegisterBtnClick();
                }
            }
        });


        // Hides the keyboard as the spinner is touched. Returning false leaves the event
        // unconsumed, so the spinner still opens its dropdown.
        spSelectCityTown.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                AppUtils.hideActivityKeyboard(mActivity);
                return false;
            }
        });
        spSelectCounty.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                AppUtils.hideActivityKeyboard(mActivity);
                return false;
            }
        });
    }

    /**
     * Shows a progress dialog, asks the Geocoder for up to five matches and uses only the first.
     * Both coordinates pass through AppUtils.geoCodeFormatter. The method returns null when the
     * geocoder returns null, returns an empty list or throws (get(0) on an empty list throws and
     * is caught below). The dialog is dismissed on every path.
     */
    private GeoPoint getLocationFromAddress(String strAddress) {


        com.renrelio.hybrid.customwidgets.ProgressDialog pd = com.renrelio.hybrid.customwidgets.ProgressDialog.show(mActivity, "", "");
        Geocoder coder = new Geocoder(mActivity);
        List<Address> address;
        GeoPoint p1 = null;

        try {
            address = coder.getFromLocationName(strAddress, 5);
            if (address == null) {
                try {
                    if (pd.isShowing()) {
                        pd.dismiss();
                    }

                } catch (Exception e1) {
                    e1.printStackTrace();
                }

                return null;
            }
            // An empty result list makes this throw IndexOutOfBoundsException, which the catch
            // below handles, so p1 stays null.
            Address location = address.get(0);
            double p1_lattitude = AppUtils.geoCodeFormatter(location.getLatitude());
            double p2_longitudet = AppUtils.geoCodeFormatter(location.getLongitude());
            p1 = new GeoPoint(p1_lattitude, p2_longitudet);
        } catch (Exception ex) {
            // p1 is still null here, so the caller shows the correction alert.
            ex.printStackTrace();

            try {
                if (pd.isShowing()) {
                    pd.dismiss();
                }

            } catch (Exception e1) {
                e1.printStackTrace();
            }

        } finally {
            // The finally block also runs after the early return above, so the isShowing check
            // stops a second dismiss on an already closed dialog.
            try {
                if (pd.isShowing()) {
                    pd.dismiss();
                }

            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }

        return p1;

    }

    public static HomeAddressScreen newInstance(Bundle args) {
        HomeAddressScreen fragment = new HomeAddressScreen();
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Validates the address fields and geocodes the address when all of them
     * are filled in correctly
     */
    private void onRegisterBtnClick() {

        // Checks run in order and the first failure shows a toast and stops. For example, a state
        // of "ABCDE" passes the empty check but fails the length check (5 > 4). The apartment and
        // address name fields are never checked and may be empty.
        if (etStNumber.getText().toString().length() == 0) {
            AppUtils.showToast("Please enter street number.", mActivity);
        } else if (etStName.getText().toString().length() == 0) {
            AppUtils.showToast("Please enter St Name/Apt.", mActivity);
        } else if (etCityTown.getText().toString().length() <= 0) {
            AppUtils.showToast("Please select city/town.", mActivity);
        } else if (etCounty.getText().toString().length() <=0) {
            AppUtils.showToast("Please select county.", mActivity);
        } else if (etState.getText().toString().length() <= 0) {
            AppUtils.showToast("Please enter state code.", mActivity);
        } else if (etState.getText().toString().length() >4) {
            AppUtils.showToast("State code should not be more than 4 character.", mActivity);
        } else if (!AppUtils.isAlphabet(etState.getText().toString())) {
            AppUtils.showToast("State code name should be in alphabets only.", mActivity);
        } else if (etZip.getText().toString().length() == 0) {
            AppUtils.showToast("Please enter zip.", mActivity);
        } else {

            reverseGeoCode();
        }

    }

    private void reverseGeoCode() {
        // Builds a query of the form "number name apartment city, state, zip". With an empty
        // apartment this leaves a double space, e.g. "12 Main St  Springfield, IL, 62701". County
        // is not part of the query.
        GeoPoint g = getLocationFromAddress(etStNumber.getText().toString() + " " + etStName.getText().toString() + " " + etApartmentName.getText().toString() + " " + etCityTown.getText().toString() + ", " + etState.getText().toString() + ", " + etZip.getText().toString());
        if (g != null) {
            mLatitude = String.valueOf(g.getLatitude());
            mLongitude = String.valueOf(g.getLongitude());

            String strAddressName;
            // The address-name slot of the saved record is set to AppUtils.rc_null; the text of
            // etAddressName is never read.
            strAddressName = AppUtils.rc_null;


            // Ten fields are joined in a fixed order: number, street name, apartment, city/town,
            // county, state, zip, address name, latitude, longitude. Anything reading the record
            // depends on this order. The fragment is then removed from the activity.
            AppUtils.mHomeAddressDetails = etStNumber.getText().toString() + char14
                    + etStName.getText().toString() + char14
                    + etApartmentName.getText().toString() + char14
                    + etCityTown.getText().toString() + char14
                    + etCounty.getText().toString() + char14
                    + etState.getText().toString() + char14
                    + etZip.getText().toString() + char14
                    + strAddressName + char14
                    + mLatitude + char14
                    + mLongitude;

            ((BaseActivity) mActivity).removeCurrentFragment();

        } else {

            // Reached when the geocoder found no match or failed.
            AppUtils.showAlertDialog(mActivity, "Address details are not correct, Please correct and try again.");

        }

    }

    /**
     * Keeps the first record for each distinct city/town name (field 1), drops records whose
     * city/town is empty and sorts the rest case-insensitively by city/town. For example,
     * "A|X|S1", "B|X|S2" and "C|Y|S1" reduce to "A|X|S1" and "C|Y|S1", so a city found in two
     * counties appears once, with the first county and state. It then builds the spinner with a
     * placeholder at position 0.
     */
    private void setCityTownListData(ArrayList<String> dataArrayList) {

        try {
            ArrayList<String> array_sort = null;
            try {
                array_sort = new ArrayList<String>();

                for (String string : dataArrayList) {

                    // A record without a second field throws here; the inner catch keeps the
                    // records already accepted and sorting continues on them.
                    String itemCountry[] = string.split(char14);

                    boolean isValue = false;
                    for (String selectedTimes : array_sort) {

                        String itemList[] = selectedTimes.split(char14);

                        if (itemList[1].equals(itemCountry[1])) {
                            isValue = true;
                            break;
                        }

                    }

                    if (!isValue) {

                        if (itemCountry[1].length() > 0) {
                            array_sort.add(string);
                        }
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();

            }
            try {
                // A failure while sorting is ignored, which leaves the list unsorted.
                Collections.sort(array_sort, new Comparator<String>() {
                    @Override
                    public int compare(String lhs, String rhs) {

                        String[] first_timezoneParts = lhs.split(char14);
                        String[] second_timezoneParts = rhs.split(char14);

                        return first_timezoneParts[1].compareToIgnoreCase(second_timezoneParts[1]);
                    }
                });
            } catch (Exception e) {

            }

            // From here on mCityTownArrayList is the deduplicated, sorted list, so position p in
            // the spinner maps to index p - 1.
            dataArrayList = array_sort;

            mCityTownArrayList = dataArrayList;
            if (mCityTownArrayList != null && mCityTownArrayList.size() > 0) {
                List<String> list = new ArrayList<String>();
                list.add(mActivity.getString(R.string.txt_select));
                for (int i = 0; i < mCityTownArrayList.size(); i++) {

                    String[] str_array = mCityTownArrayList.get(i).split(char14);
                    list.add(str_array[1]);
                }
                ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(mActivity, R.layout.custom_spinner_item_registration, list) {
                    @Override
                    public View getDropDownView(int position, View convertView,
                                                @NonNull ViewGroup parent) {
                        View mView;
                        // The placeholder is returned as a zero-height, GONE view, so it cannot be
                        // picked from the dropdown but still shows as the label of the closed
                        // spinner.
                        if (position == 0) {

                            TextView tv = new TextView(getContext());
                            tv.setHeight(0);
                            tv.setVisibility(View.GONE);
                            mView = tv;

                        } else {
                            // Passing null instead of convertView makes each row inflate a fresh
                            // view, so the hidden placeholder view is never recycled into a real
                            // row.
                            mView = super.getDropDownView(position, null, parent);

                        }

                        parent.setVerticalScrollBarEnabled(false);
                        return mView;

                    }

                };
                dataAdapter
                        .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spSelectCityTown.setAdapter(dataAdapter);
                AdapterView.OnItemSelectedListener onitemSelectlistner = new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {

                        mCityTownSelectedStatePosition = position;

                        // Position 3, for example, reads record index 2 and copies field 1 to
                        // city/town, field 0 to county and field 2 to state.
                        if (mCityTownSelectedStatePosition > 0) {

                            String str_finaldata = mCityTownArrayList.get(mCityTownSelectedStatePosition - 1);

                            if (str_finaldata != null && str_finaldata.length() > 0 && str_finaldata.contains(char14)) {

                                String[] str = str_finaldata.split(char14);

                                etCityTown.setText(str[1]);
                                etCounty.setText(str[0]);
                                etState.setText(str[2]);
                            }

                        }

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> arg0) {

                    }
                };

                // Restores the earlier selection after a rebuild and fills the fields directly,
                // since the listener is attached only afterwards.
                if (mCityTownSelectedStatePosition > 0) {
                    spSelectCityTown.setSelection(mCityTownSelectedStatePosition);
                    String str_finaldata = mCityTownArrayList.get(mCityTownSelectedStatePosition - 1);

                    if (str_finaldata != null && str_finaldata.length() > 0 && str_finaldata.contains(char14)) {

                        String[] str = str_finaldata.split(char14);

                        etCityTown.setText(str[1]);
                        etCounty.setText(str[0]);
                        etState.setText(str[2]);

                    }
                }

                spSelectCityTown.setOnItemSelectedListener(onitemSelectlistner);

            } else {

                // With no records the spinner shows only the placeholder and gets no selection
                // listener, so the text fields are left as they are.
                List<String> list = new ArrayList<String>();
                list.add(mActivity.getString(R.string.txt_select));

                ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(mActivity, R.layout.custom_spinner_item_registration, list);
                dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spSelectCityTown.setAdapter(dataAdapter);

            }

            // Any exception in this method is swallowed, which can leave the spinner without a new
            // adapter.
            spSelectCityTown.setVisibility(View.VISIBLE);

        } catch (Exception e) {

        }
    }

    /**
     * Builds the county spinner the same way as the city/town one, but does not deduplicate or
     * sort; it relies on the caller for that. Each record holds county at field 0 and state at
     * field 1.
     */
    private void setCountyListData(ArrayList<String> dataArrayList) {

        try {

            mCountyArrayList = dataArrayList;
            if (mCountyArrayList != null && mCountyArrayList.size() > 0) {
                List<String> list = new ArrayList<String>();
                list.add(mActivity.getString(R.string.txt_select));
                for (int i = 0; i < mCountyArrayList.size(); i++) {

                    String[] str_array = mCountyArrayList.get(i).split(char14);
                    list.add(str_array[0]);
                }
                ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(mActivity, R.layout.custom_spinner_item_registration, list) {
                    @Override
                    public View getDropDownView(int position, View convertView,
                                                @NonNull ViewGroup parent) {
                        View mView;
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
                dataAdapter
                        .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spSelectCounty.setAdapter(dataAdapter);
                AdapterView.OnItemSelectedListener onitemSelectlistner = new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {

                        // Picking a county sets county and state only, so a city/town chosen
                        // earlier keeps its text even if it belongs to another county.
                        mCountySelectedStatePosition = position;

                        if (mCountySelectedStatePosition > 0) {

                            String str_finaldata = mCountyArrayList.get(mCountySelectedStatePosition - 1);

                            if (str_finaldata != null && str_finaldata.length() > 0 && str_finaldata.contains(char14)) {

                                String[] str = str_finaldata.split(char14);

                                etCounty.setText(str[0]);
                                etState.setText(str[1]);
                            }

                        }

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> arg0) {

                    }
                };

                if (mCountySelectedStatePosition > 0) {
                    spSelectCounty.setSelection(mCountySelectedStatePosition);
                    String str_finaldata = mCountyArrayList.get(mCountySelectedStatePosition - 1);

                    if (str_finaldata != null && str_finaldata.length() > 0 && str_finaldata.contains(char14)) {

                        String[] str = str_finaldata.split(char14);

                        etCounty.setText(str[0]);
                        etState.setText(str[1]);

                    }
                }

                spSelectCounty.setOnItemSelectedListener(onitemSelectlistner);

            } else {

                List<String> list = new ArrayList<String>();
                list.add(mActivity.getString(R.string.txt_select));

                ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(mActivity, R.layout.custom_spinner_item_registration, list);
                dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spSelectCounty.setAdapter(dataAdapter);

            }

            spSelectCounty.setVisibility(View.VISIBLE);

        } catch (Exception e) {

        }
    }

    private void setDataOnView() {
        // Starts the server fetch that fills both spinners; the result is handled on the main
        // thread in onPostExecute.
        AppUtils.executeAsyncTask(new GetCountyCityTwonData());
    }

    /**
     * Shows a progress dialog before the work, runs the request in doInBackground and parses the
     * result and builds both spinners in onPostExecute.
     */
    private class GetCountyCityTwonData extends AsyncTask<String, String, String> {

        ProgressDialog progressDialog;
        String nemtParam;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = com.renrelio.hybrid.customwidgets.ProgressDialog.show(mActivity, "", "");
        }

        @Override
        protected String doInBackground(String... param) {


            // The base URL comes from preferences; a "{0}" placeholder in it is replaced by the
            // tenant name derived below.
            String pstrURlBaseUrl = mPreferencesManager.getStringValue(AppUtils.CONSUMERRYDELOGBASEURL, "");
            String pstrXUserId = mPreferencesManager.getStringValue(AppUtils.ClientType, "");
            // The third dot-separated segment of this fixed string is used as the tenant id in the
            // URL.
            String[] str_a = "com.RenreLio.FeonixRide".split("\\.");
            String str_na_me = str_a[2];

            if (pstrURlBaseUrl.contains("{0}") && str_na_me.length() > 0) {

                pstrURlBaseUrl = pstrURlBaseUrl.replace("{0}", str_na_me);
            }

            nemtParam = pstrXUserId + "^...";
            // The query names the getaddressddlitems command and carries the tenant id and a
            // parameter built from the stored client type.
            pstrURlBaseUrl = pstrURlBaseUrl + "nemt?" + "cmd=getaddressddlitems&userid=hbss-cc&tenantid=" + str_na_me + "&nemtparam=" + nemtParam;

            mLogHelper.Msg("rest request", pstrURlBaseUrl);
            RenreLioLogger.log(mActivity, "rest request ", pstrURlBaseUrl);

            try {

                FormBody.Builder formBuilder = new FormBody.Builder();
                // Sent as a POST with an empty form body. A null response leaves the result as an
                // empty string.
                Response response = AppUtils.post(pstrURlBaseUrl, formBuilder.build());
                String responceStr = "";
                if (response != null) {
                    responceStr = response.body().string();
                }

                mLogHelper.Msg("rest response", responceStr);
                RenreLioLogger.log(mActivity, "rest response ", responceStr);

                return responceStr;

            } catch (Exception e) {

                // Any failure also returns an empty string, which onPostExecute treats the same as
                // no data.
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

                // An empty result goes to the else branch, which leaves both spinners showing only
                // the placeholder.
                if (result != null && result.length() > 0) {

                    // Only the part before the first '^' is used, and only when it has at least
                    // two characters; otherwise neither spinner is rebuilt.
                    String[] str_data = result.split("\\^");

                    if (str_data[0].length() >= 2) {
                        String str_ret_data = str_data[0];
                        // Records are separated by AppUtils.char15 and fields by char14, each
                        // city/town record being county, city/town, state.
                        String[] timezoneList = str_ret_data.split(AppUtils.char15);
                        mCityTownArrayList = new ArrayList<>();
                        mCityTownArrayList.addAll(Arrays.asList(timezoneList));

                        ArrayList<String> array_sort = null;

                        try {


                            array_sort = new ArrayList<String>();

                            for (String string : mCityTownArrayList) {

                                String itemCountry[] = string.split(char14);

                                boolean isValue = false;
                                for (String selectedTimes : array_sort) {

                                    String itemList[] = selectedTimes.split(char14);
                                    // Drops exact duplicates and records repeating an earlier
                                    // county and city/town pair; setCityTownListData then merges
                                    // further by city/town name alone.
                                    if ((itemList[0].equals(itemCountry[0]) && itemList[1].equals(itemCountry[1])) || selectedTimes.equals(string)) {
                                        isValue = true;
                                        break;
                                    }
                                }
                                if (!isValue) {
                                    array_sort.add(string);
                                }
                            }
                            setCityTownListData(array_sort);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // On an exception, the records accepted so far are still shown.
                            setCityTownListData(array_sort);
                        }


                        ArrayList<String> county_array_sort = new ArrayList<String>();
                        try {

                            mCountyArrayList = new ArrayList<String>();
                            // County records are built from the raw records, not the deduplicated
                            // city/town list, keeping fields 0 and 2 (county and state).
                            for (String string : timezoneList) {

                                String itemCountry[] = string.split(char14);

                                // A record with fewer than three fields throws here, before the
                                // loop below runs, so the catch passes an empty list and the
                                // county spinner shows only the placeholder.
                                string = itemCountry[0] + char14 + itemCountry[2];
                                mCountyArrayList.add(string);
                            }


                            // keep one entry per county
                            for (String string : mCountyArrayList) {

                                String itemCountry[] = string.split(char14);

                                boolean isValue = false;
                                for (String selectedTimes : county_array_sort) {

                                    String itemList[] = selectedTimes.split(char14);
                                    // Because matching uses the county alone, the state of the
                                    // first record seen for a county is the one kept.
                                    if (itemList[0].equals(itemCountry[0]) || selectedTimes.equals(string)) {
                                        isValue = true;
                                        break;
                                    }
                                }
                                if (!isValue) {
                                    county_array_sort.add(string);
                                }
                            }

                            setCountyListData(county_array_sort);
                        } catch (Exception e) {
                            e.printStackTrace();
                            setCountyListData(county_array_sort);
                        }

                    }

                } else {

                    // Both spinners get an empty list and show only the placeholder.
                    mCountyArrayList = new ArrayList<String>();
                    mCityTownArrayList = new ArrayList<>();
                    setCityTownListData(mCityTownArrayList);
                    setCountyListData(mCityTownArrayList);

                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }


    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Hides the soft keyboard once the activity exists; requireNonNull throws if the fragment
        // has no activity or view at this point.
        InputMethodManager imm = (InputMethodManager)Objects.requireNonNull(getActivity()).getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(Objects.requireNonNull(getView()).getWindowToken(), 0);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.layout_add_home_address, container, false);

        // mActivity must be set before binding and before findViews and setDataOnView, which both
        // use it.
        mActivity = getActivity();

        ButterKnife.bind(this, fragmentView);

        mPreferencesManager = PreferencesManager.getInstance(mActivity);
        mLogHelper = LogHelper.getInstance(mActivity);

        findViews();
        // Runs on every view creation, so the lists are fetched again each time the view is
        // rebuilt.
        setDataOnView();

        return fragmentView;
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
     * Do when register button is clicked
     */

    @OnClick(R.id.bt_save)
    void onDoneButtonClick() {

        // Bound to the save button by ButterKnife; it runs the same checks as losing focus on the
        // zip field.
        onRegisterBtnClick();
    }

    @Override
    public void onRequestSuccessful(String request, String responseData) {

    }

    @Override
    public void onRequestFailed(String at, String message) {

        // Any failed request reported to this callback shows the same connection alert.
        AppUtils.showAlertDialog(mActivity, getString(R.string.could_not_connect_to_server));
    }

    @Override
    public void requestData(String requestType, String data) {
        // The request runs only when a connection is present; otherwise the call does nothing and
        // reports nothing.
        if (AppUtils.isConnectedToInternet(mActivity)) {

            AppUtils.executeAsyncTask(
                    new Connection_Universal(mActivity,
                            this, true,
                            AppUtils.WebURI.wsURI_QTIP),
                    requestType, data);

        }
    }
}
