/*
 * Shows one community from the fragment arguments and lets the user join it with a background
 * POST, then rebuilds the shared joined-community list. onCreateView reads the item, a state code
 * and the full list from the arguments and fills the views. Join passes the item's id, access and
 * name to SendMemberToJoinCommunity, whose reply goes to processMemberRequest20AD. When the access
 * matches the txt_Public string, pressing OK on the success dialog starts GetJoinedCommunityTask.
 * Its reply flows through processLoginPayload20AUC and processCommunityData into static AppUtils
 * fields and preferences. saveCommunity then sends the joined set to the home screen and closes
 * this child fragment.
 */
package com.renrelio.hybrid.community;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.renrelio.hybrid.BaseActivity;
import com.renrelio.hybrid.BaseFragment;
import com.renrelio.hybrid.HomeScreen;
import com.renrelio.hybrid.HomeScreenFragment;
import com.renrelio.hybrid.R;
import com.renrelio.hybrid.community.modal.CommunityItem;
import com.renrelio.hybrid.customwidgets.ProgressDialog;
import com.renrelio.hybrid.heartbeat.PlaceAddress;
import com.renrelio.hybrid.heartbeat.PlaceAutocompleteAdapter;
import com.renrelio.hybrid.sqlite.DataSource;
import com.renrelio.hybrid.utils.AppUtils;
import com.renrelio.hybrid.utils.HbssPhoneNumParser;
import com.renrelio.hybrid.utils.LogHelper;
import com.renrelio.hybrid.utils.PreferencesManager;
import com.renrelio.hybrid.utils.RenreLioLogger;

import java.util.ArrayList;

import okhttp3.FormBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that shows the details of a single community
 * and lets the user join it.
 */

public class JoinMoreCommunity extends BaseFragment {

    /**
     * Attaches the bundle as arguments; onCreateView looks for the keys communityitem, statecode
     * and communitylist in it.
     */
    public static JoinMoreCommunity newInstance(Bundle bundle) {
        JoinMoreCommunity fragment = new JoinMoreCommunity();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The bound fields below are assigned directly by JoinMoreCommunity_ViewBinding when
     * ButterKnife.bind runs in onCreateView, so they cannot be private.
     */
    @BindView(R.id.ibCross)
    ImageButton ibCross;
    @BindView(R.id.tvSubtitle)
    TextView tvSubtitle;
    @BindView(R.id.tv_community_name)
    TextView tvCommunityName;
    @BindView(R.id.tv_community_address)
    TextView tvCommunityAddress;
    @BindView(R.id.tv_community_url)
    TextView tvCommunityUrl;
    @BindView(R.id.tv_community_phone)
    TextView tvCommunityPhone;
    @BindView(R.id.tv_community_description)
    TextView tvCommunityDescription;
    @BindView(R.id.iv_community)
    ImageView ivCommunity;
    private PlaceAutocompleteAdapter mAdapter;
    private PlaceAddress mSelectedAddress;
    /**
     * its the instance of the class which manages the log of the application.
     */
    private LogHelper mLogHelper;

    private String defaultLabel = "";
    /**
     * App DataSource Class Instance.
     */
    private DataSource mDataSource;
    private PreferencesManager mPreferencesManager;
    /**
     * BaseActivity Class Instance.
     */
    private BaseActivity mActivity;
    /**
     * Community shown on screen, read from the arguments and used by setCommData and onJoinClick.
     */
    private CommunityItem mCommunityItem;
    private String currentStateName;
    /**
     * Passed through unchanged to the next fragment by onMoreClick.
     */
    private ArrayList<CommunityItem> theCommunityArrayList;
    /**
     * Field separator used both to join request fields and to split server replies.
     */
    private String char14 = AppUtils.char14;

    /**
     * Android recreates fragments through a public no-argument constructor, so data must come
     * through newInstance and the arguments bundle rather than constructor parameters.
     */
    public JoinMoreCommunity() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_joinmore_community, container, false);
        ButterKnife.bind(this, view);
        // The close button asks the parent to remove this child, so this fragment must be hosted
        // inside a HomeScreenFragment or the cast fails.
        ibCross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((HomeScreenFragment) getParentFragment()).removeChildFragment();
            }
        });
        // The activity and helper singletons are kept in fields because the tasks and click
        // handlers use them after this method returns.
        mActivity = (BaseActivity) getActivity();
        mLogHelper = LogHelper.getInstance(mActivity);
        mDataSource = DataSource.getInstance(mActivity);
        mPreferencesManager = PreferencesManager.getInstance(mActivity);
        // If a cast throws, the exception is printed and every field after the failing one stays
        // unset.
        try {
            if (getArguments() != null) {
                mCommunityItem = (CommunityItem) getArguments().getSerializable("communityitem");
                currentStateName = getArguments().getString("statecode");
                theCommunityArrayList = (ArrayList<CommunityItem>) getArguments().getSerializable("communitylist");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        setCommData();
        tvSubtitle.setText(getResources().getString(R.string.join_community));

        return view;
    }

    /**
     * Copies the community fields into the views. Name, address, URL and phone fall back to N/A
     * when they are null, empty or equal to AppUtils.rc_null ignoring case. The description falls
     * back to an empty string instead, so its view shows nothing.
     */
    private void setCommData() {
        String name = mCommunityItem.getName();
        String description = mCommunityItem.getDescriptions();
        String address = mCommunityItem.getAddress();
        String phone = mCommunityItem.getPhoneNumber();
        String commURL = mCommunityItem.getWeburl();

        if (name == null || name.length() <= 0 || name.equalsIgnoreCase(AppUtils.rc_null)) {
            name = "N/A";
        }
        tvCommunityName.setText(name);

        if (address == null || address.length() <= 0 || address.equalsIgnoreCase(AppUtils.rc_null)) {
            address = "N/A";
        }
        tvCommunityAddress.setText(address);

        if (commURL == null || commURL.length() <= 0 || commURL.equalsIgnoreCase(AppUtils.rc_null)) {
            commURL = "N/A";
        }
        tvCommunityUrl.setText(commURL);

        if (phone == null || phone.length() <= 0 || phone.equalsIgnoreCase(AppUtils.rc_null)) {
            phone = "N/A";
        }
        // Formatting runs after the fallback, so the text N/A is also passed through the phone
        // formatter.
        phone = HbssPhoneNumParser.FormatPhoneNum(phone);
        tvCommunityPhone.setText(phone);

        if (description == null || description.length() <= 0 || description.equalsIgnoreCase(AppUtils.rc_null)) {
            description = "";
        }
        tvCommunityDescription.setText(description);
        // The image URL field holds base64 image data here, which setImage decodes.
        String imageData = mCommunityItem.getImageUrl();
        setImage(imageData);
    }

    /**
     * Starts the join request; the order id, access, name must match how doInBackground reads
     * params[0], params[1] and params[2].
     */
    @OnClick(R.id.btJoin)
    public void onJoinClick() {
        String accessKey = mCommunityItem.getId();
        String commAccess = mCommunityItem.getCommAccess();
        String communityName = mCommunityItem.getName();
        String[] params = {accessKey, commAccess, communityName};
        AppUtils.executeAsyncTask(new SendMemberToJoinCommunity(), params);
    }

    /**
     * Opens the fragment registered as requestmorecommunity, handing on the same list and state
     * code this fragment received.
     */
    @OnClick(R.id.btMore)
    public void onMoreClick() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("communitylist", theCommunityArrayList);
        bundle.putString("statecode", currentStateName);
        mActivity.loadFragment(bundle, "requestmorecommunity");
    }

    /** sets the image to the image view from base64 string */
    private void setImage(String data) {
        // Decoding errors are swallowed and a null bitmap is ignored, so the image view keeps
        // whatever it showed before.
        try {
            Bitmap bitmap = AppUtils.decodeBase64(data);
            if (bitmap != null) {
                ivCommunity.setImageBitmap(bitmap);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Handles the joined community list response from the server.
     */
    private void processLoginPayload20AUC(String payLoad, final String selectedCommunityId) {
        // A payload that is null, empty, or the text null, NOK or NO_DATA_FOUND (ignoring case) is
        // dropped. The shared list and preferences then stay unchanged and saveCommunity does not
        // run.
        if (payLoad == null || payLoad.length() <= 0
                || payLoad.equalsIgnoreCase("null")
                || payLoad.equalsIgnoreCase("NOK")
                || payLoad.equalsIgnoreCase("NO_DATA_FOUND")) {
            return;
        }
        processCommunityData(payLoad, selectedCommunityId);
    }

    /**
     * Rebuilds AppUtils.aCommunityItemsArrayList from the CommunityInfo array and records the
     * chosen community. An item is selected when its CommunityId equals selectedCommunityId
     * ignoring case. If selectedCommunityId is empty, items with pref_comm Y are selected instead.
     * For a selected item, its id, result_combo, logo, name and Phone are written to preferences
     * and, where present, to the static AppUtils fields.
     */
    private void processCommunityData(String communityData, String selectedCommunityId) {
        if (communityData != null && communityData.length() > 0 && !communityData.equalsIgnoreCase(AppUtils.rc_null)) {

            // The list is replaced before parsing. A JSONException part-way through leaves it
            // holding only the items parsed so far, and saveCommunity still runs on that partial
            // list.
            AppUtils.aCommunityItemsArrayList = new ArrayList<>();
            try {
                JSONObject dataObj = new JSONObject(communityData);
                boolean isGlobalCommName = false;
                JSONArray communityArray = dataObj.getJSONArray("CommunityInfo");
                for (int i = 0; i < communityArray.length(); i++) {
                    CommunityItem communityItem = new CommunityItem();
                    JSONObject jo = communityArray.getJSONObject(i);
                    // getString throws when a key is missing, and the catch below then ends
                    // parsing for this item and every later one.
                    String communityId = jo.getString("CommunityId");
                    String communityName = jo.getString("CommunityName");
                    String prefComm = jo.getString("pref_comm");
                    String resultCombo = jo.getString("result_combo");
                    String address = jo.getString("address");
                    String homeUrl = jo.getString("homeurl");
                    String commAccess = jo.getString("comm_access");
                    String requestType = jo.getString("request_type");
                    String phone = jo.getString("Phone");
                    String email = jo.getString("email");
                    String logo = jo.getString("logo");
                    String desc = jo.getString("description");
                    communityItem.setId(communityId);
                    communityItem.setName(communityName);
                    if (selectedCommunityId.length() > 0) {
                        if (selectedCommunityId.equalsIgnoreCase(communityId)) {
                            communityItem.setSelected(true);
                            mPreferencesManager.setValue(AppUtils.PREFERREDCOMMUNITY, communityId);
                            mPreferencesManager.setValue(AppUtils.RESULTCOMBO, resultCombo);
                            AppUtils.COMMUNITYIMAGE = logo;
                            mPreferencesManager.setValue(AppUtils.COMMUNITYIMAGEKEY, AppUtils.COMMUNITYIMAGE);
                            AppUtils.COMMUNITYNAME = communityName;
                            mPreferencesManager.setValue(AppUtils.COMMUNITYNAMEKEY, AppUtils.COMMUNITYNAME);
                            mPreferencesManager.setValue(AppUtils.COMMUNITYPHONEKEY, phone);
                        } else {

                            communityItem.setSelected(false);

                        }
                    } else {
                        if (selectedCommunityId.length() > 0) {
                            communityItem.setSelected(false);
                        } else {
                            if (prefComm.equalsIgnoreCase("Y")) // preferred community
                            {
                                communityItem.setSelected(true);

                                mPreferencesManager.setValue(AppUtils.PREFERREDCOMMUNITY, communityId);
                                mPreferencesManager.setValue(AppUtils.RESULTCOMBO, resultCombo);

                                AppUtils.COMMUNITYIMAGE = logo;
                                mPreferencesManager.setValue(AppUtils.COMMUNITYIMAGEKEY, AppUtils.COMMUNITYIMAGE);

                                AppUtils.COMMUNITYNAME = communityName;
                                mPreferencesManager.setValue(AppUtils.COMMUNITYNAMEKEY, AppUtils.COMMUNITYNAME);
                                mPreferencesManager.setValue(AppUtils.COMMUNITYPHONEKEY, phone);
                            } else {
                                communityItem.setSelected(false);

                            }
                        }
                    }
                    // Every parsed item is marked joined, so saveCommunity includes each of them
                    // in its payload.
                    communityItem.setJoinedCommunity(true);
                    communityItem.setResultCombo(resultCombo);
                    communityItem.setAddress(address);
                    communityItem.setWeburl(homeUrl);
                    communityItem.setCommAccess(commAccess);
                    communityItem.setStatus(requestType);
                    communityItem.setPhoneNumber(phone);
                    communityItem.setEmail(email);
                    communityItem.setImageUrl(logo);
                    communityItem.setDescriptions(desc);


                    // Records whether the server list already contains the feonixride entry, so
                    // the fixed entry below is appended at most once.
                    if (communityItem.getId().equalsIgnoreCase("feonixride")) {
                        isGlobalCommName = true;
                    }
                    AppUtils.aCommunityItemsArrayList.add(communityItem);

                }

                // When feonixride is absent, a fixed entry with that id is appended and marked
                // selected. PREFERREDCOMMUNITY is pointed at it, overwriting any server choice
                // stored in the loop, while an item selected there also stays selected.
                if (!isGlobalCommName) {
                    CommunityItem item = new CommunityItem();
                    item.setId("feonixride");
                    item.setName("Lakeside");

                    item.setSelected(true);
                    mPreferencesManager.setValue(AppUtils.PREFERREDCOMMUNITY, "feonixride");

                    item.setJoinedCommunity(true);
                    item.setResultCombo("L,D,G");
                    item.setAddress("1 Sample St, Springfield, USA");
                    item.setWeburl("lakeside.example");
                    item.setCommAccess("PUBLIC");
                    item.setStatus("CA");
                    AppUtils.aCommunityItemsArrayList.add(item);


                    AppUtils.COMMUNITYNAME = "Lakeside Community";

                    mPreferencesManager.setValue(AppUtils.COMMUNITYNAMEKEY, AppUtils.COMMUNITYNAME);
                    mPreferencesManager.setValue(AppUtils.COMMUNITYPHONEKEY, item.getPhoneNumber());
                }
                // With exactly one item, that item becomes selected and its values overwrite the
                // stored preferences. For example, an empty CommunityInfo array yields only the
                // fixed feonixride item, which is then stored again here.
                if (AppUtils.aCommunityItemsArrayList != null) {
                    if (AppUtils.aCommunityItemsArrayList.size() == 1) {
                        mPreferencesManager.setValue(AppUtils.PREFERREDCOMMUNITY,
                                AppUtils.aCommunityItemsArrayList.get(0).getId());
                        mPreferencesManager.setValue(AppUtils.RESULTCOMBO,
                                AppUtils.aCommunityItemsArrayList.get(0).getResultCombo());
                        AppUtils.aCommunityItemsArrayList.get(0).setSelected(true);
                        AppUtils.COMMUNITYIMAGE = AppUtils.aCommunityItemsArrayList.get(0).getImageUrl();
                        mPreferencesManager.setValue(AppUtils.COMMUNITYIMAGEKEY, AppUtils.COMMUNITYIMAGE);
                        AppUtils.COMMUNITYNAME = AppUtils.aCommunityItemsArrayList.get(0).getName();
                        mPreferencesManager.setValue(AppUtils.COMMUNITYNAMEKEY, AppUtils.COMMUNITYNAME);
                        mPreferencesManager.setValue(AppUtils.COMMUNITYPHONEKEY, AppUtils.aCommunityItemsArrayList.get(0).getPhoneNumber());
                    }
                }
                System.out.println("communityItems :: " + AppUtils.aCommunityItemsArrayList.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // Data that is empty or rc_null yields a list holding just the fixed feonixride item.
            // Its result combo is L,D,G,U, and no name, image or phone preference is written on
            // this path.
            AppUtils.aCommunityItemsArrayList = new ArrayList<>();
            try {
                CommunityItem item = new CommunityItem();
                item.setId("feonixride");
                item.setName("Lakeside");

                item.setSelected(true);
                mPreferencesManager.setValue(AppUtils.PREFERREDCOMMUNITY, "feonixride");

                item.setJoinedCommunity(true);
                item.setResultCombo("L,D,G,U");
                item.setAddress("1 Sample St, Springfield, USA");
                item.setWeburl("lakeside.example");
                item.setCommAccess("PUBLIC");
                item.setStatus("CA");
                AppUtils.aCommunityItemsArrayList.add(item);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Runs after both branches, including after a parse error, so the home screen always
        // receives whatever list was built.
        saveCommunity();
    }

    /**
     * Reads the join reply, which is expected to be a prefix and a status separated by a tilde;
     * only the part after the first tilde is used. If that part's first char14 field matches the
     * nok or fail strings, the generic error is shown. Otherwise the whole part must equal NOK or
     * OK. A reply with no tilde, or one like x~ (String.split drops the trailing empty field,
     * leaving one element), shows the generic could_not_process_request toast.
     */
    private void processMemberRequest20AD(String payload, String access, String communityName, final String commId) {
        String message = "";
        BaseActivity toastContext = mActivity;
        try {
            if (payload.length() > 0) {
                String[] responseArry = payload.split("~");
                if (responseArry.length > 1) {
                    String[] messageArry = responseArry[1].split(char14);
                    if (messageArry[0].equalsIgnoreCase(getString(R.string.nok))
                            || messageArry[0].equalsIgnoreCase(getString(R.string.fail))) {
                        message = getString(R.string.could_not_process_request);
                    } else {
                        if (responseArry[1].equalsIgnoreCase("NOK")) {
                            message = getString(R.string.verifycommunity_invalidCommunityID);
                        } else if (responseArry[1].equalsIgnoreCase("OK")) {
                            // A successful join sets the IsRydeLogVerifyed preference to N.
                            mPreferencesManager.setValue(AppUtils.IsRydeLogVerifyed, "N");


                            message = "Congrats ! You are now a member of " + communityName + ".";
                            // Access equal to private, ignoring case, replaces the text with a
                            // pending-request notice.
                            if (access != null && access.length() > 0) {
                                if (access.equalsIgnoreCase("private")) {
                                    message =
                                            "Your membership request has been sent to " + communityName
                                                    + ". You will be notified once your membership is accepted";
                                }
                            }

                            // The dialog cannot be cancelled, so the list refresh can only start
                            // from OK. It starts only when the access matches the txt_Public
                            // string; any other access refreshes nothing.
                            final String finalAccess = access;
                            new AlertDialog.Builder(mActivity).setTitle(R.string.app_name).setMessage(message)
                                    .setCancelable(false)
                                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            if (finalAccess != null
                                                    && finalAccess.equalsIgnoreCase(getString(R.string.txt_Public))) {
                                                requestJoinedCommunityList(false, commId);
                                            }
                                        }
                                    }).show();
                            // Returns early because the dialog already carries the message, which
                            // skips the toast.
                            return;
                        } else {
                            message = getString(R.string.could_not_process_request);
                        }
                    }
                } else {
                    message = getString(R.string.could_not_process_request);
                }
            } else {
                message = getString(R.string.could_not_process_request);
            }
            // Each non-success path that does not throw ends here with a single toast.
            AppUtils.showToast(message, toastContext);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the join request off the main thread. doInBackground copies the id, access and name
     * into the fields so that onPostExecute, which runs afterwards on the main thread, can pass
     * them on.
     */
    private class SendMemberToJoinCommunity extends AsyncTask<String, String, String> {
        String communityId = "";
        String commAccess = "";
        String communityName = "";
        private ProgressDialog senMemberJoinPD = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress dialog appears before the request and is dismissed in onPostExecute on
            // both the normal path and the exception path.
            senMemberJoinPD = ProgressDialog.show(mActivity, "", "");
        }

        @Override
        protected String doInBackground(String... params) {
            String output = "";
            communityId = params[0];
            commAccess = params[1];
            communityName = params[2];

            String rest = "";
            String restapi = "20AD";

            // Fields joined by char14: user id, "renrelio", community id, "CA", rc_null, "Y".
            String data = mPreferencesManager.getStringValue(AppUtils.USERID, "") + char14 + "renrelio" + char14
                    + communityId + char14 + "CA" + char14 + AppUtils.rc_null + char14 + "Y";

            FormBody formBody = null;

            try {
                // The URL is the prefix stored under resturi_QTIP followed by 20AD; with no prefix
                // stored, the URL is just 20AD.
                String aRestEntryUrlPrefx = mPreferencesManager.getStringValue(AppUtils.resturi_QTIP, "");
                rest = aRestEntryUrlPrefx + restapi;
                formBody = new FormBody.Builder().add("data", data).build();
                mLogHelper.Msg("rest request ", rest + " :: " + data);
                RenreLioLogger.log(mActivity, "rest request ", rest + " :: " + data);
                
                Response response = AppUtils.post(rest, formBody);
                // A null response leaves output empty, which processMemberRequest20AD turns into
                // the generic error toast.
                if (response != null) {
                    output = response.body().string();
                }
                mLogHelper.Msg("rest response", output);
                RenreLioLogger.log(mActivity, "rest request ", output);
            } catch (Exception e) {

                // Errors are printed, and whatever output holds at that point is still returned.
                e.printStackTrace();
            }
            return output;
        }

        @Override
        protected void onPostExecute(String payLoad) {
            super.onPostExecute(payLoad);
            try {
                // The dialog is dismissed first so it closes before any result dialog or toast
                // appears; the catch dismisses it again if handling throws.
                senMemberJoinPD.dismiss();
                processMemberRequest20AD(payLoad, commAccess, communityName, communityId);
            } catch (Exception e) {
                e.printStackTrace();
                senMemberJoinPD.dismiss();
            }
        }
    }

    /**
     * Posts the data field to the 20AUC endpoint and hands the reply to processLoginPayload20AUC.
     * As built by requestJoinedCommunityList, params[0] is the user id and params[1] is the
     * community to mark selected.
     */
    private class GetJoinedCommunityTask extends AsyncTask<String, String, String> {
        String selectedCommunityId;
        private ProgressDialog progressGJC = null;

        @Override
        protected String doInBackground(String... params) {
            String output = "";
            String data = params[0];
            selectedCommunityId = params[1];
            String rest = "";
            String restapi = "20AUC";

            FormBody formBody = null;

            try {
                // Uses the same URL scheme as the join task, with 20AUC as the suffix.
                String aRestEntryUrlPrefx = mPreferencesManager.getStringValue(AppUtils.resturi_QTIP, "");
                rest = aRestEntryUrlPrefx + restapi;
                formBody = new FormBody.Builder().add("data", data).build();
                mLogHelper.Msg("rest request ", rest + " :: " + data);
                RenreLioLogger.log(mActivity, "rest request ", rest + " :: " + data);
                
                Response responseObj = AppUtils.post(rest, formBody);
                if (responseObj != null) {
                    output = responseObj.body().string();
                }
                mLogHelper.Msg("rest response", output);
                RenreLioLogger.log(mActivity, "rest request ", output);
            } catch (Exception e) {

                e.printStackTrace();
            }
            return output;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressGJC = ProgressDialog.show(mActivity, "", "");
        }

        @Override
        protected void onPostExecute(String payLoad) {
            super.onPostExecute(payLoad);
            try {
                progressGJC.dismiss();
                // Only the part after the first tilde is processed. A reply without a tilde throws
                // on arrayStr[1] and is caught, so nothing is updated and saveCommunity does not
                // run.
                String[] arrayStr = payLoad.split("~");
                processLoginPayload20AUC(arrayStr[1], selectedCommunityId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Starts the list request only when HomeScreen.sHomeScreen exists and reports an available
     * network; otherwise nothing happens and no message is shown.
     */
    private void requestJoinedCommunityList(boolean b, String selectedCommunityId) {
        String userId = mPreferencesManager.getStringValue(AppUtils.USERID, "");
        
        if (HomeScreen.sHomeScreen != null && HomeScreen.sHomeScreen.networkChangeReceiver
                .isNetworkAvailable(mActivity)) {
            AppUtils.executeAsyncTask(new GetJoinedCommunityTask(), new String[]{userId, selectedCommunityId});
        }
    }

    /**
     * Builds one record per joined item from user id, community id, Y or N for selection, and
     * access, joined by char14, with char15 after each record. For user u with a selected PUBLIC
     * item a and an unselected PRIVATE item b, this gives u a Y PUBLIC, then u b N PRIVATE. It
     * also collects those items into AppUtils.aTempCommunityArrayList and stores the selected
     * item's image.
     */
    private void saveCommunity() {
        String userId = mPreferencesManager.getStringValue(AppUtils.USERID, "");
        // A null or empty list sends nothing and leaves this fragment open.
        if (AppUtils.aCommunityItemsArrayList != null && AppUtils.aCommunityItemsArrayList.size() > 0) {
            AppUtils.aTempCommunityArrayList = new ArrayList<>();
            StringBuilder sb = new StringBuilder();
            for (CommunityItem item : AppUtils.aCommunityItemsArrayList) {
                if (item.isJoinedCommunity()) {
                    sb.append(userId);
                    sb.append(char14);
                    sb.append(item.getId());
                    sb.append(char14);
                    if (item.isSelected()) {
                        sb.append("Y");
                        AppUtils.COMMUNITYIMAGE = mPreferencesManager.getStringValue(AppUtils.COMMUNITYIMAGEKEY, "");
                        AppUtils.COMMUNITYIMAGE = item.getImageUrl();
                        mPreferencesManager.setValue(AppUtils.COMMUNITYIMAGEKEY, AppUtils.COMMUNITYIMAGE);
                    } else {
                        sb.append("N");
                    }
                    sb.append(char14).append(item.getCommAccess()).append(AppUtils.char15);
                    AppUtils.aTempCommunityArrayList.add(item);
                }
            }
            if (sb.length() > 0) {
                // Drops the last character, the end of the trailing char15, then sends the payload
                // to the home screen and closes this fragment through its parent.
                String payload = sb.toString().substring(0, sb.length() - 1);
                HomeScreen.sHomeScreen.sendHomeCommunityData(payload);
                ((HomeScreenFragment) getParentFragment()).removeChildFragment();
            }
        }
    }
}
