/*
 * Shows a searchable list of communities the user can join and handles joining, including the
 * follow-up reload of the user's joined communities. When the fragment becomes visible,
 * setDataOnView shows a list passed in the arguments. Without one, it requests the list for a
 * known state code, or it first reverse-geocodes the GPS position to find the state and then calls
 * itself again. The AsyncTask classes each post a form field named data to the stored QTIP base
 * URI plus a command code, and parse the second "~"-separated part of the reply. That part holds
 * records split by AppUtils.char15 and fields split by AppUtils.char14, or JSON for 20AUC. A Join
 * or Request tap posts 20AD. After a public join, 20AUC reloads the joined list, stores the
 * preferred community in preferences and AppUtils statics, sends a summary to HomeScreen and
 * removes this fragment.
 */
package com.renrelio.hybrid.community;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.renrelio.hybrid.Api.WebApiCallback;
import com.renrelio.hybrid.Api.WebApiLookup;
import com.renrelio.hybrid.BaseFragment;
import com.renrelio.hybrid.Connection_Universal;
import com.renrelio.hybrid.HomeScreen;
import com.renrelio.hybrid.R;
import com.renrelio.hybrid.community.modal.CommunityItem;
import com.renrelio.hybrid.community.modal.CommunityState;
import com.renrelio.hybrid.community.tasks.LeaveCommunity_20DM;
import com.renrelio.hybrid.customwidgets.ProgressDialog;
import com.renrelio.hybrid.heartbeat.PlaceAddress;
import com.renrelio.hybrid.registration.Country;
import com.renrelio.hybrid.sqlite.DataSource;
import com.renrelio.hybrid.utils.AppUtils;
import com.renrelio.hybrid.utils.HbssPhoneNumParser;
import com.renrelio.hybrid.utils.LogHelper;
import com.renrelio.hybrid.utils.PreferencesManager;
import com.renrelio.hybrid.utils.RenreLioLogger;

import java.util.ArrayList;
import java.util.Locale;

import okhttp3.FormBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Join with community view and api implemented
 * cmd used 20SC, 20AD, 20AUC
 */

public class MoreCommunitiesFragment extends BaseFragment implements WebApiCallback {
    /*
     * State list data
     * */
    public static ArrayList<CommunityState> mStateArrayList = null;
    /**
     * Set in onActivityCreated to the newest instance so it can be reached statically; nothing in
     * this class ever clears it.
     */
    public static MoreCommunitiesFragment sJoinCommunitiesFragment;
    public LogHelper mLogHelper;
    /**
     * Replaced by each setCommunityData call that has items. The TextWatcher reads it and skips
     * filtering while it is still null.
     */
    public CommunitylistAdapter mAdapter;
    @BindView(R.id.tv_nodata)
    TextView mNodataTextView;
    @BindView(R.id.fragment_title)
    TextView tvFragmentTitle;
    @BindView(R.id.et_searchcommunity)
    EditText etSearchCommunity;
    @BindView(R.id.btSearchCommunity)
    Button btSearchCommunity;
    @BindView(R.id.lv_request_join_community)
    ListView lvRequestJoinCommunity;
    /**
     * List that setDataOnView shows. onCreateView replaces it with the list from the arguments,
     * which may be null.
     */
    public ArrayList<CommunityItem> theCommunityArrayList;
    /**
     * List read from the communitylist argument; onCreateView hands it on as
     * theCommunityArrayList.
     */
    public ArrayList<CommunityItem> mTempCommunityArrayList;
    private Activity mActivity;
    private DataSource mDataSource;
    private WebApiLookup mWebApiLookup;
    /**
     * Position of the chosen state, which requestStateCommunities reads as one-based against
     * mStateArrayList; it starts at -1.
     */
    private int mSelectedStatePosition = -1;
    private int mSelectedStatePositionInitial = -1;
    private PreferencesManager mPreferencesManager;
    private String isocode;
    /**
     * Field separator for request payloads, copied from AppUtils.char14 when the instance is
     * created.
     */
    private String char14 = AppUtils.char14;
    private String stateId = "";
    public String aplicationId = "com.RenreLio.FeonixRide";
    public Country country = null;

    /**
     * Retry counter for GetCurrentAddress. It is -1 before the first lookup and rises by one after
     * each failed lookup; retries stop once it reaches 50. The progress dialog is shown only while
     * it is 0.
     */
    private int callGetLocation100Times = -1;

    // for location on onCreateView
    private boolean isLocationEnable;
    /**
     * State code sent with 20SC. It comes from the statecode argument or, failing that, from the
     * state that GetCurrentAddress resolves.
     */
    private String currentStateName;

    public MoreCommunitiesFragment() {
    }

    /**
     * onCreateView reads three arguments: the boolean isLocationEnable, the String statecode (sent
     * as the 20SC state code) and the serializable communitylist.
     */
    public static MoreCommunitiesFragment newInstance(Bundle bundle) {
        MoreCommunitiesFragment joinCommunitiesFragment = new MoreCommunitiesFragment();
        joinCommunitiesFragment.setArguments(bundle);
        return joinCommunitiesFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout parameters are not resolved against
        // container.
        View mView = inflater.inflate(R.layout.fragment_more_communities, null);
        ButterKnife.bind(this, mView);

        mActivity = getActivity();

        // singleton class for logging
        mLogHelper = LogHelper.getInstance(mActivity);
        mWebApiLookup = WebApiLookup.getInstance();
        // Routes WebApiLookup callbacks, including 20SC replies to requestData, to this fragment
        // until onDestroyView gives them back to HomeScreen.
        mWebApiLookup.setWebApiCallback(MoreCommunitiesFragment.this);
        // singleton class for database work
        mDataSource = DataSource.getInstance(mActivity);
        //singleton class for store and get data from sharedPreference
        mPreferencesManager = PreferencesManager.getInstance(mActivity);

        // Reset on each new view so geocoding retries count from the start again.
        callGetLocation100Times = -1;

        // read the arguments passed to this fragment
        try {
            if (getArguments() != null) {
                isLocationEnable = getArguments().getBoolean("isLocationEnable");
                currentStateName = getArguments().getString("statecode");
                // Unchecked cast. If the bundle holds another type, the error is only logged and
                // the earlier list value stays.
                mTempCommunityArrayList = (ArrayList<CommunityItem>) getArguments().getSerializable("communitylist");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        stateId = "";

        tvFragmentTitle.setText(R.string.community_text);
        setRequireActionBar(true);

        etSearchCommunity.addTextChangedListener(mSearchCommunity);

        // Example: with a right edge of 1000 and a 60 px wide icon, a release at raw X 940 or more
        // starts speech input and consumes the event. Any other touch returns false, so normal
        // editing goes on.
        etSearchCommunity.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // index 2 is the right compound drawable (microphone)
                    if (event.getRawX() >= (etSearchCommunity.getRight() -
                            etSearchCommunity.getCompoundDrawables()[2]
                                    .getBounds().width())) {

                        promptSpeechInput();
                        return true;
                    }
                }
                return false;
            }
        });
        // A list kept from an earlier view is emptied before the argument list replaces it, but
        // only when the two are different objects and the new list has items.
        if (theCommunityArrayList != null && theCommunityArrayList != mTempCommunityArrayList
                && mTempCommunityArrayList.size() > 0) {
            theCommunityArrayList.clear();
        }
        theCommunityArrayList = mTempCommunityArrayList;
        return mView;
    }

    /**
     * Filters only what the adapter already holds; typing never sends a request.
     */
    private TextWatcher mSearchCommunity = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // A lone space is erased. Setting the empty text fires this callback again, and that
            // call resets the filter to the full list.
            if (s.toString().equals(" ")) {
                etSearchCommunity.setText("");
                return;
            }
            if (mAdapter != null) {
                // Lowercased here because performFiltering compares the query against lowercased
                // name, address and phone.
                mAdapter.getFilter().filter(s.toString().toLowerCase());
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Published once the host activity exists, not at construction.
        sJoinCommunitiesFragment = this;
    }

    @Override
    public void onFragmentVisible() {
        super.onFragmentVisible();
        // Each call rebuilds the adapter or sends a new request, depending on what setDataOnView
        // finds.
        setDataOnView();
    }

    /**
     * Picks one of three sources. A list already held is shown. Otherwise the empty state is
     * shown, then either a 20SC request goes out for currentStateName, or, when there is no state,
     * GetCurrentAddress resolves one from GPS and calls back here.
     */
    private void setDataOnView() {
        if (theCommunityArrayList != null && theCommunityArrayList.size() > 0) {

            setCommunityData(theCommunityArrayList);
        } else {
            // Shows the no-data message while the request below is pending.
            setCommunityData(new ArrayList<CommunityItem>());

            if (currentStateName != null && currentStateName.length() > 0) {

                String stateCode = currentStateName;

                // The 20SC payload is the state code, then AppUtils.char14, then the stored user
                // id (empty if none is stored).
                String sbData = stateCode
                        + AppUtils.char14
                        + mPreferencesManager.getStringValue(AppUtils.USERID,
                        "");
                AppUtils.executeAsyncTask(new GetStateCommunityListTask(), sbData);


            } else if (HomeScreen.sHomeScreen != null && HomeScreen.sHomeScreen.mNewGPS != null) {
                // Reached only when HomeScreen and its GPS helper both exist; otherwise nothing is
                // requested and the no-data message stays.
                double latitude = HomeScreen.sHomeScreen.mNewGPS.getCurrLat();
                double longitude = HomeScreen.sHomeScreen.mNewGPS.getCurrLng();

                AppUtils.executeAsyncTask(new GetCurrentAddress(), latitude, longitude);


            }

        }
    }

    /**
     * Request code that onActivityResult uses to recognize the speech result.
     */
    private final int REQ_CODE_SPEECH_INPUT = 100;

    /**
     * Showing google speech input dialog
     */
    private void promptSpeechInput() {
        // Asks for free-form recognition in the device's default language. If no app can handle
        // the intent, ActivityNotFoundException is caught and an alert is shown instead.
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT,
                getString(R.string.speech_prompt));
        try {
            startActivityForResult(intent, REQ_CODE_SPEECH_INPUT);
        } catch (ActivityNotFoundException a) {
            AppUtils.showAlertDialog(mActivity,
                    getString(R.string.speech_not_supported));
        }
    }

    /**
     * Receiving speech input
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A recognizer that was cancelled or failed may return no Intent, and then nothing is
        // read.
        if (data == null) {
            return;
        }

        switch (requestCode) {
            case REQ_CODE_SPEECH_INPUT: {
                if (resultCode == mActivity.RESULT_OK && null != data) {

                    // Only the first entry is used; recognizer results are ordered with the most
                    // likely first.
                    final ArrayList<String> result = data
                            .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);

                    if (result.get(0) != null && result.get(0).length() > 0) {
                        // The text is set now and set again after 500 ms. Each set fires the
                        // TextWatcher, so the list is filtered by the spoken words.
                        etSearchCommunity.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                etSearchCommunity.setText(result.get(0));
                            }
                        }, 500);

                        etSearchCommunity.setText(result.get(0));
                    }
                }
                break;
            }
            default: {
                break;
            }

        }

    }

    /**
     * Sends a command through Connection_Universal to the QTIP web URI when HomeScreen reports a
     * network. If HomeScreen is missing or there is no network, the request is dropped without any
     * message.
     */
    @Override
    public void requestData(String requestCode, String userData) {
        if (HomeScreen.sHomeScreen != null && HomeScreen.sHomeScreen.networkChangeReceiver.isNetworkAvailable(mActivity)) {
            AppUtils.executeAsyncTask(new Connection_Universal(mActivity, this, true, AppUtils.WebURI.wsURI_QTIP),
                    requestCode, userData);
        }
    }

    // Service retrun response after success
    @Override
    public void onRequestSuccessful(String code, String result) {
        // Only 20SC is handled. The reply is split on "~" and the second part parsed, so a reply
        // without "~" shows the empty state.
        if (code.equalsIgnoreCase("20SC")) {
            String[] mSplitMessage = result.split("~");
            String responseMsg = "";
            if (mSplitMessage.length > 1) {
                responseMsg = mSplitMessage[1];
            }
            processStateCommunityList_20SC(responseMsg);
        }
    }

    @OnClick(R.id.btSearchCommunity)
    public void onSearchCommunityClick() {
        String searchedValue = etSearchCommunity.getText().toString();

        // Example: "ab" is searched, while "a" only shows a toast. The text is not trimmed, so "a
        // " passes.
        if (searchedValue.length() > 1) {
            searchCommunities(searchedValue);
        } else {
            AppUtils.showToast("Require minimum 2 char to perform search", mActivity);
        }
    }

    /**
     * Searches communities by the entered text (20SCL)
     */
    private void searchCommunities(String searchedValue) {
        // The 20SCL payload is the stored ISO code, the user id and the typed text, joined by
        // char14. The reply goes through the 20SC parser and gets a new adapter, which drops any
        // in-memory filter.
        String sbData = mPreferencesManager.getStringValue(AppUtils.USERISOCODE, "") + char14
                + mPreferencesManager.getStringValue(AppUtils.USERID, "") + char14 + searchedValue;
        AppUtils.executeAsyncTask(new SearchStateCommunityListTask(), sbData);
    }

    /**
     * This class is used to display the
     * Communities list
     */
    public class CommunitylistAdapter extends BaseAdapter {
        private Activity mActivity;
        private LayoutInflater mInflater;
        private ArrayList<CommunityItem> mCommunityArrayList;
        private ArrayList<CommunityItem> mOrgCommunityArrayList;
        private PreferencesManager mPreferencesManager;

        /**
         * Both list fields point to the passed list, not a copy. mPreferencesManager supplies the
         * user id for the leave payload.
         */
        private CommunitylistAdapter(Activity pActivity, ArrayList<CommunityItem> pCommunityArrayList) {
            this.mActivity = pActivity;
            this.mCommunityArrayList = pCommunityArrayList;
            mOrgCommunityArrayList = mCommunityArrayList;
            mInflater = pActivity.getLayoutInflater();
            mPreferencesManager = PreferencesManager.getInstance(mActivity);
        }

        @Override
        public int getCount() {
            // Counts the filtered list, so rows hidden by the filter are not drawn.
            return mCommunityArrayList.size();
        }

        @Override
        public Object getItem(int position) {
            return mCommunityArrayList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so ids cannot tell rows apart.
            return 0;
        }

        /**
         * Rows are recycled through the ViewHolder kept in the view's tag. Every listener is set
         * again on each call, so a recycled row acts on its current item and not on the one it
         * showed before.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;

            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.layout_join_communities_item, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            if (mCommunityArrayList.size() > 0) {

                final CommunityItem item = mCommunityArrayList.get(position);

                if (item != null) {

                    holder.tvCommunityName.setText(item.getName());

                    String imageStr = item.getImageUrl();
                    // The logo is Base64 image data. An empty value, rc_null, or data that fails
                    // to decode shows the default logo.
                    if (imageStr != null && imageStr.compareTo("") != 0 && (!imageStr.equalsIgnoreCase(AppUtils.rc_null))) {
                        Bitmap imageBitmap = AppUtils.decodeBase64(imageStr);

                        if (imageBitmap != null) {
                            holder.ivJoinedCommunity.setImageBitmap(imageBitmap);
                        } else {
                            holder.ivJoinedCommunity.setImageResource(R.drawable.img_community_default_logo);
                        }

                    } else {
                        holder.ivJoinedCommunity.setImageResource(R.drawable.img_community_default_logo);
                    }

                    // Public items get the join label, private ones the request label, and any
                    // other access value gets join. The click handler below decides what to do
                    // from this label text.
                    if (item.getCommAccess().equals(mActivity.getString(R.string.txt_Public))) {

                        holder.btJoin.setText(mActivity.getString(R.string.join));
                    } else if (item.getCommAccess().equals(mActivity.getString(R.string.txt_Private))) {
                        holder.btJoin.setText(mActivity.getString(R.string.request));

                    } else {
                        holder.btJoin.setText(mActivity.getString(R.string.join));
                    }
                    holder.btJoin.setEnabled(true);

                    String phone = item.getPhoneNumber();

                    // A missing phone shows N/A, which still passes through the phone formatter.
                    if (phone != null && phone.length() > 0) {

                    } else {
                        phone = "N/A";
                    }

                    phone = HbssPhoneNumParser.FormatPhoneNum(phone);
                    holder.tvCommunityPhone.setText(phone);
                    holder.tvCommunityDescription.setText(item.getDescriptions());


                    // Each row switches between two states: collapsed, with tvTapForDetails shown
                    // and rlDetails hidden, or expanded, the reverse. The description, the details
                    // panel and the up arrow collapse the row; the tap-for-details text, the logo
                    // and the whole row expand it.
                    final ViewHolder finalHolder = holder;
                    holder.tvCommunityDescription.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finalHolder.tvTapForDetails.setVisibility(View.VISIBLE);
                            finalHolder.rlDetails.setVisibility(View.GONE);
                        }
                    });

                    holder.tvTapForDetails.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finalHolder.tvTapForDetails.setVisibility(View.GONE);
                            finalHolder.rlDetails.setVisibility(View.VISIBLE);
                        }
                    });


                    holder.rlDetails.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finalHolder.tvTapForDetails.setVisibility(View.VISIBLE);
                            finalHolder.rlDetails.setVisibility(View.GONE);
                        }
                    });


                    holder.ivUpArrow.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finalHolder.rlDetails.setVisibility(View.GONE);
                            finalHolder.tvTapForDetails.setVisibility(View.VISIBLE);
                        }
                    });


                    holder.tvCommunityAddress.setText(item.getAddress());

                    String webURL = item.getWeburl();
                    // Cleared rather than left unset when the URL is missing or rc_null, so a
                    // recycled row does not show the previous item's URL.
                    if (webURL != null && webURL.length() > 0 && !webURL.equalsIgnoreCase(AppUtils.rc_null)) {
                        holder.tvCommunityUrl.setText(webURL);
                    } else {
                        holder.tvCommunityUrl.setText("");
                    }

                    // The request and join labels both post 20AD with id, access and name, in the
                    // order SendMemberToJoinCommunity reads them. The leave label asks for
                    // confirmation first.
                    holder.btJoin.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            String mText = finalHolder.btJoin.getText().toString();
                            if (mText.equalsIgnoreCase(mActivity.getString(R.string.request))) {
                                String[] mStringIntent = new String[]{item.getId(), item.getCommAccess(), item.getName()};
                                AppUtils.executeAsyncTask(new SendMemberToJoinCommunity(), mStringIntent);
                            } else if (mText.equalsIgnoreCase(mActivity.getString(R.string.join))) {
                                String[] mStringIntent = new String[]{item.getId(), item.getCommAccess(), item.getName()};
                                AppUtils.executeAsyncTask(new SendMemberToJoinCommunity(), mStringIntent);
                            } else if (mText.equalsIgnoreCase(mActivity.getString(R.string.leave))) {
                                String mMsg = mActivity.getString(R.string.doyoureallywanttoleave) + " " + item.getName() + " " + mActivity.getString(R.string.community);
                                new AlertDialog.Builder(mActivity)
                                        .setTitle(R.string.app_name).setMessage(mMsg).setCancelable(false)
                                        .setPositiveButton(R.string.yes,
                                                new android.content.DialogInterface.OnClickListener() {

                                                    @Override
                                                    public void onClick(
                                                            android.content.DialogInterface dialogInterface,
                                                            int i) {
                                                        String separator = AppUtils.char14;
                                                        if (AppUtils
                                                                .isConnectedToInternet(mActivity)) {
                                                            // After confirmation with a connection,
                                                            // LeaveCommunity_20DM receives the row position and
                                                            // a payload of user id, user id again and community
                                                            // id, separated by char14. Without a connection an
                                                            // alert is shown instead.
                                                            LeaveCommunity_20DM leaveCommunity_20DM = new LeaveCommunity_20DM(
                                                                    mActivity, position);
                                                            String communityId = item.getId();
                                                            String userId = mPreferencesManager
                                                                    .getStringValue(
                                                                            AppUtils.USERID,
                                                                            "");
                                                            StringBuilder _sbData = new StringBuilder();
                                                            _sbData
                                                                    .append(userId)
                                                                    .append(separator)
                                                                    .append(userId)
                                                                    .append(separator)
                                                                    .append(communityId);
                                                            String userData = _sbData.toString();
                                                            leaveCommunity_20DM
                                                                    .requestData(userData);
                                                        } else {

                                                            AppUtils
                                                                    .showInternetFailureDialog(mActivity);
                                                        }
                                                    }
                                                })
                                        .setNegativeButton(R.string.no,
                                                new android.content.DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(android.content.DialogInterface dialogInterface, int i) {

                                                    }
                                                })
                                        .show();
                            }
                        }
                    });

                    holder.ivJoinedCommunity.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finalHolder.tvTapForDetails.setVisibility(View.GONE);
                            finalHolder.rlDetails.setVisibility(View.VISIBLE);
                        }
                    });

                    holder.mParentRelativeLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finalHolder.tvTapForDetails.setVisibility(View.GONE);
                            finalHolder.rlDetails.setVisibility(View.VISIBLE);
                        }
                    });

                }
            }
            return convertView;
        }


        /**
         * Each call returns a new Filter. Filtering reads mOrgCommunityArrayList, so a longer
         * query searches the full list, not just the previous results.
         */
        public Filter getFilter() {
            Filter filter = new Filter() {
                //this method is used to filter and display list data
                @SuppressWarnings("unchecked")
                @Override
                protected void publishResults(CharSequence charSequence,
                                              Filter.FilterResults filterResults) {
                    // Runs on the UI thread and swaps only the shown list; the original list is
                    // left untouched.
                    mCommunityArrayList = (ArrayList<CommunityItem>) filterResults.values;
                    notifyDataSetChanged();
                }

                @Override
                protected Filter.FilterResults performFiltering(
                        CharSequence charSequence) {
                    Filter.FilterResults results = new Filter.FilterResults();
                    ArrayList<CommunityItem> FilteredItems = new ArrayList<CommunityItem>();
                    // An empty query restores the full original list.
                    if (charSequence == null || charSequence.length() == 0) {
                        results.count = mOrgCommunityArrayList.size();
                        results.values = mOrgCommunityArrayList;
                    } else {
                        charSequence = charSequence.toString();
                        for (int i = 0; i < mOrgCommunityArrayList.size(); i++) {
                            CommunityItem pc = mOrgCommunityArrayList.get(i);
                            // Substring match on lowercased name, address or phone; the query
                            // arrives lowercased from the TextWatcher. Example: "park" matches a
                            // name "Oak Park Riders" or an address containing "Parkway".
                            if (pc.getName().toLowerCase().contains(charSequence.toString()) ||
                                    pc.getAddress().toLowerCase().contains(charSequence.toString()) ||
                                    pc.getPhoneNumber().toLowerCase().contains(charSequence.toString())) {
                                FilteredItems.add(pc);
                            }
                        }
                        results.count = FilteredItems.size();
                        results.values = FilteredItems;
                    }
                    return results;
                }
            };
            return filter;
        }

        /**
         * The generated MoreCommunitiesFragment$CommunitylistAdapter$ViewHolder_ViewBinding fills
         * these fields when the constructor binds the row view.
         */
        class ViewHolder {
            @BindView(R.id.ll_parent)
            RelativeLayout mParentRelativeLayout;
            @BindView(R.id.iv_community)
            ImageView ivJoinedCommunity;
            @BindView(R.id.tv_community_name)
            TextView tvCommunityName;
            @BindView(R.id.tv_community_phone)
            TextView tvCommunityPhone;
            @BindView(R.id.tv_community_description)
            TextView tvCommunityDescription;
            @BindView(R.id.tv_community_url)
            TextView tvCommunityUrl;
            @BindView(R.id.tv_community_address)
            TextView tvCommunityAddress;
            @BindView(R.id.iv_uparrow)
            ImageView ivUpArrow;
            @BindView(R.id.tv_tapfor_detail)
            TextView tvTapForDetails;
            @BindView(R.id.rlDetails)
            RelativeLayout rlDetails;
            @BindView(R.id.btJoin)
            Button btJoin;

            public ViewHolder(View holderView) {
                ButterKnife.bind(this, holderView);
            }
        }
    }

    /**
     * Here we call community join,request api (20AD)
     */
    private class SendMemberToJoinCommunity extends AsyncTask<String, String, String> {
        /**
         * Shown in onPreExecute and dismissed in onPostExecute, both on success and after an
         * error.
         */
        private ProgressDialog senMemberJoinPD = null;
        String communityId = "";
        String communityAccess = "";
        String communityName = "";

        @Override
        protected String doInBackground(String... params) {

            String response = "";

            // Params are community id, access and name, in the order the row's click handler
            // passes them. They are kept in fields so onPostExecute can use them.
            communityId = params[0];
            communityAccess = params[1];
            communityName = params[2];

            // 20AD payload: user id, "renrelio", community id, "CA", AppUtils.rc_null and "Y",
            // separated by AppUtils.char14.
            String sbData = mPreferencesManager.getStringValue(AppUtils.USERID, "")
                    + char14 + "renrelio" + char14 + communityId + char14 + "CA" + char14
                    + AppUtils.rc_null + AppUtils.char14 + "Y";

            try {
                String mInitialURL = mPreferencesManager.getStringValue(AppUtils.resturi_QTIP, "");
                // The endpoint is the stored QTIP base URI with 20AD appended.
                String mURL = mInitialURL + "20AD";

                String mUserData = sbData;

                FormBody formDataBodyTest = new FormBody.Builder()
                        .add("data", mUserData)
                        .build();

                mLogHelper.Msg("rest request ", mURL + " :: " + mUserData);
                RenreLioLogger.log(mActivity, "rest request ", mURL + " :: " + mUserData);

                // A null reply or any exception leaves response empty, and
                // processMemberRequest20AD reports an empty response as could-not-process.
                Response post = AppUtils.post(mURL, formDataBodyTest);
                if (post != null) {
                    response = post.body().string();
                }

                mLogHelper.Msg("rest response", response);
                RenreLioLogger.log(mActivity, "rest request ", "" + response);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                senMemberJoinPD.dismiss();

                processMemberRequest20AD(result, communityAccess, communityName, communityId);

            } catch (Exception ex) {
                ex.printStackTrace();
                // If handling the reply throws, an empty 20AD payload is sent through WebApiLookup
                // to whichever callback is registered.
                mWebApiLookup.sendResponsePayload("20AD", "");
                senMemberJoinPD.dismiss();
            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown with an empty title and message before the request starts.
            senMemberJoinPD = ProgressDialog.show(mActivity, "", "");
        }
    }


    /**
     * Process community join,request response
     * display messages to user
     *
     * @param result
     * @param Iscommunityaccess
     * @param Mcommunityname
     */
    private void processMemberRequest20AD(String result, final String Iscommunityaccess,
                                          final String Mcommunityname, final String communityid) {
        // The second "~"-separated part of the reply is either char14 fields starting with a
        // status, or a bare OK or NOK. Every other shape, including an empty reply or one without
        // "~", shows the could-not-process toast.
        try {
            String messageDialog = null;

            if (result.length() > 0) {
                String[] response = result.split("~");
                if (response.length > 1) {

                    String[] apiresponse = response[1].split(AppUtils.char14);

                    // The first char14 field is compared to the localized nok and fail strings;
                    // the later checks compare the whole second part.
                    if (apiresponse[0].equalsIgnoreCase(getString(R.string.nok))
                            || apiresponse[0].equalsIgnoreCase(getString(R.string.fail))) {
                        messageDialog = getString(R.string.could_not_process_request);
                        AppUtils.showToast(messageDialog, mActivity);
                    } else if (response[1].equalsIgnoreCase("NOK")) {
                        messageDialog = getString(R.string.verifycommunity_invalidCommunityID);

                        AppUtils.showToast(messageDialog, mActivity);
                    } else if (response[1].equalsIgnoreCase("OK")) {

                        // Any OK reply sets the stored IsRydeLogVerifyed flag to N.
                        mPreferencesManager.setValue(AppUtils.IsRydeLogVerifyed, "N");

                        // Null or empty access reads as immediate membership, "private" in any
                        // case as a pending request, and anything else as membership.
                        if (Iscommunityaccess == null
                                || Iscommunityaccess.length() <= 0) {
                            messageDialog = "Congrats ! You are now a member of "
                                    + Mcommunityname + ".";
                        } else if (Iscommunityaccess.equalsIgnoreCase("private")) {
                            messageDialog = "Your membership request has been sent to "
                                    + Mcommunityname
                                    + ". You will be notified once your membership is accepted";
                        } else {

                            messageDialog = "Congrats ! You are now a member of "
                                    + Mcommunityname + ".";
                        }

                        new AlertDialog.Builder(mActivity)
                                .setTitle(R.string.app_name).setMessage(messageDialog).setCancelable(false)
                                .setPositiveButton(R.string.ok,
                                        new android.content.DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(android.content.DialogInterface dialogInterface, int i) {
                                                // Only a public community (compared to txt_Public,
                                                // ignoring case) reloads the joined list. The reload
                                                // passes this community's id so it becomes the
                                                // selected one.
                                                if (Iscommunityaccess != null) {
                                                    if (Iscommunityaccess.equalsIgnoreCase(getString(R.string.txt_Public))) {
                                                        // if publics selected to join then refresh community
                                                        requestJoinedCommunityList(false, communityid);
                                                    }
                                                }

                                            }
                                        }).show();

                    } else {
                        messageDialog = getString(R.string.could_not_process_request);
                        AppUtils.showToast(messageDialog, mActivity);
                    }
                } else {
                    messageDialog = getString(R.string.could_not_process_request);
                    AppUtils.showToast(messageDialog, mActivity);
                }

            } else {
                messageDialog = getString(R.string.could_not_process_request);
                AppUtils.showToast(messageDialog, mActivity);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Fetches the communities joined by the user (20AUC)
     */
    private class GetJoinedCommunityTask extends AsyncTask<String, String, String> {

        private ProgressDialog progressGJC = null;
        String selectedCommunityId;

        @Override
        protected String doInBackground(String... params) {
            String response = "";
            // Params are the payload, which is the user id, and the community id to select, both
            // from requestJoinedCommunityList.
            String sbData = params[0];
            selectedCommunityId = params[1];

            try {
                String mInitialURL = mPreferencesManager.getStringValue(AppUtils.resturi_QTIP, "");

                String mURL = mInitialURL + "20AUC";
                String mUserData = sbData;

                FormBody formDataBodyTest = new FormBody.Builder()
                        .add("data", mUserData)
                        .build();

                mLogHelper.Msg("rest request ", mURL + " :: " + mUserData);
                RenreLioLogger.log(mActivity, "rest request ", mURL + " :: " + mUserData);

                Response post = AppUtils.post(mURL, formDataBodyTest);
                if (post != null) {
                    response = post.body().string();
                }

                mLogHelper.Msg("rest response", response);
                RenreLioLogger.log(mActivity, "rest request ", "" + response);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                progressGJC.dismiss();

                // A reply without "~" throws on index 1 and is reported under 20AUC as no data
                // found; the dialog has already been dismissed by then.
                String[] _dataArray = result.split("~");
                processLoginPayload20AUC(_dataArray[1], selectedCommunityId);
            } catch (Exception ex) {
                ex.printStackTrace();
                mWebApiLookup.sendResponsePayload("20AUC", mActivity.getString(R.string.no_data_found));
            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressGJC = ProgressDialog.show(mActivity, "", "");
        }
    }


    /*
     * Process community joined, response for 20AUC
     * Store community as preferred and joined
     */
    public void processLoginPayload20AUC(String pPayload, String selectedID) {
        if (pPayload == null || pPayload.length() <= 0 || pPayload.equalsIgnoreCase("null")
                || pPayload.equalsIgnoreCase("NOK") || pPayload.equalsIgnoreCase("NO_DATA_FOUND")) {
            new ArrayList<CommunityItem>();
        }

        // Every payload reaches processCommunityData, including empty, NOK and NO_DATA_FOUND ones,
        // and its own checks decide between parsing and the fallback list. Example: "NOK" is not
        // JSON, so parsing fails, the joined list stays empty and saveCommunity sends nothing.
        processCommunityData(pPayload, selectedID);
    }

    /**
     * Rebuilds AppUtils.aCommunityItemsArrayList from the 20AUC JSON, marks the selected community
     * and stores it as preferred, then calls saveCommunity. Every parsed item is flagged as
     * joined.
     */
    private void processCommunityData(String payload, String selectedID) {
        boolean isFeonixRideExists = false;

        // only worked when payload have data
        if (payload != null && payload.length() > 0 && !payload.equalsIgnoreCase(AppUtils.rc_null)) {

            // A new list object is assigned rather than the old one cleared, so anyone holding the
            // old list keeps its items.
            AppUtils.aCommunityItemsArrayList = new ArrayList<>();

            try {
                JSONObject jsonObject = new JSONObject(payload);
                JSONArray communityInfoArray = jsonObject.getJSONArray("CommunityInfo");
                for (int i = 0; i < communityInfoArray.length(); i++) {
                    CommunityItem mCommunityItem = new CommunityItem();

                    JSONObject _info = communityInfoArray.getJSONObject(i);
                    // getString throws JSONException when a key is missing. The catch then keeps
                    // the items parsed so far and skips the fallback and single-item steps.
                    String mCommunityId = _info.getString("CommunityId");
                    String mCommunityName = _info.getString("CommunityName");
                    String mIsPreferredCommunity = _info.getString("pref_comm");
                    String mResultCombo = _info.getString("result_combo");
                    String mAddress = _info.getString("address");
                    String mWeburl = _info.getString("homeurl");
                    String mCommAccess = _info.getString("comm_access");
                    String mStatus = _info.getString("request_type");
                    String mPhoneNumber = _info.getString("Phone");
                    String mEmail = _info.getString("email");

                    String mImageUrl = _info.getString("logo");

                    String mDescriptions = _info.getString("description");

                    mCommunityItem.setId(mCommunityId);
                    mCommunityItem.setName(mCommunityName);

                    // A non-empty selectedID selects only the matching id, ignoring case. An empty
                    // one selects every item whose pref_comm is Y, and the last such item's values
                    // end up in preferences.
                    if (selectedID.length() > 0 && selectedID.equalsIgnoreCase(mCommunityId)) {

                        mCommunityItem.setSelected(true);
                        mPreferencesManager.setValue(AppUtils.PREFERREDCOMMUNITY, mCommunityId);
                        mPreferencesManager.setValue(AppUtils.RESULTCOMBO, mResultCombo);
                        AppUtils.COMMUNITYIMAGE = mImageUrl;
                        mPreferencesManager.setValue(AppUtils.COMMUNITYIMAGEKEY, AppUtils.COMMUNITYIMAGE);
                        AppUtils.COMMUNITYNAME = mCommunityName;
                        mPreferencesManager.setValue(AppUtils.COMMUNITYNAMEKEY, AppUtils.COMMUNITYNAME);
                        mPreferencesManager.setValue(AppUtils.COMMUNITYPHONEKEY, mPhoneNumber);

                    } else {
                        if (selectedID.length() > 0) {
                            mCommunityItem.setSelected(false);
                        } else if (mIsPreferredCommunity.equalsIgnoreCase("Y")) {

                            mCommunityItem.setSelected(true);
                            mPreferencesManager.setValue(AppUtils.PREFERREDCOMMUNITY, mCommunityId);
                            mPreferencesManager.setValue(AppUtils.RESULTCOMBO, mResultCombo);
                            AppUtils.COMMUNITYIMAGE = mImageUrl;
                            mPreferencesManager.setValue(AppUtils.COMMUNITYIMAGEKEY, AppUtils.COMMUNITYIMAGE);
                            AppUtils.COMMUNITYNAME = mCommunityName;
                            mPreferencesManager.setValue(AppUtils.COMMUNITYNAMEKEY, AppUtils.COMMUNITYNAME);
                            mPreferencesManager.setValue(AppUtils.COMMUNITYPHONEKEY, mPhoneNumber);

                        } else {
                            mCommunityItem.setSelected(false);
                        }
                    }
                    mCommunityItem.setJoinedCommunity(true);

                    mCommunityItem.setResultCombo(mResultCombo);
                    mCommunityItem.setAddress(mAddress);
                    mCommunityItem.setWeburl(mWeburl);
                    mCommunityItem.setCommAccess(mCommAccess);
                    mCommunityItem.setStatus(mStatus);
                    mCommunityItem.setPhoneNumber(mPhoneNumber);
                    mCommunityItem.setEmail(mEmail);
                    mCommunityItem.setImageUrl(mImageUrl);
                    mCommunityItem.setDescriptions(mDescriptions);

                    // Id compared without case to detect the built-in fallback community.
                    if (mCommunityItem.getId().equalsIgnoreCase("feonixride")) {
                        isFeonixRideExists = true;
                    }
                    AppUtils.aCommunityItemsArrayList.add(mCommunityItem);
                }

                // When the reply lacks the fallback community, it is appended, selected and stored
                // as preferred, overriding the preferred id chosen in the loop. Its stored name
                // becomes Default Ride Community.
                if (!isFeonixRideExists) {

                    CommunityItem mCommunityItem = new CommunityItem();
                    mCommunityItem.setId("feonixride");
                    mCommunityItem.setName("Default Ride");
                    mCommunityItem.setSelected(true);
                    mPreferencesManager.setValue(AppUtils.PREFERREDCOMMUNITY, "feonixride");
                    mCommunityItem.setJoinedCommunity(true);
                    mCommunityItem.setResultCombo("L,D,G");
                    mCommunityItem.setAddress("1 Sample Road, Springfield, USA");
                    mCommunityItem.setWeburl("community.example");
                    mCommunityItem.setCommAccess("PUBLIC");
                    mCommunityItem.setStatus("CA");

                    AppUtils.aCommunityItemsArrayList.add(mCommunityItem);

                    AppUtils.COMMUNITYNAME = "Default Ride Community";
                    mPreferencesManager.setValue(AppUtils.COMMUNITYNAMEKEY, AppUtils.COMMUNITYNAME);
                    mPreferencesManager.setValue(AppUtils.COMMUNITYPHONEKEY, mCommunityItem.getPhoneNumber());

                }

                // A single entry always becomes the preferred one. Example: an empty CommunityInfo
                // array leaves only the appended fallback, so its id and the L,D,G combo are
                // stored again, and the stored name becomes its item name, Default Ride.
                if (AppUtils.aCommunityItemsArrayList != null && AppUtils.aCommunityItemsArrayList.size() == 1) {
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


                System.out.println("communityItems :: " + AppUtils.aCommunityItemsArrayList.toString());

            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            // For an empty, null or rc_null payload, the list holds only the fallback community,
            // with result combo L,D,G,U, and saveCommunity still runs.
            AppUtils.aCommunityItemsArrayList = new ArrayList<>();

            try {

                CommunityItem mCommunityItem = new CommunityItem();
                mCommunityItem.setId("feonixride");
                mCommunityItem.setName("Default Ride");
                mCommunityItem.setSelected(true);
                mPreferencesManager.setValue(AppUtils.PREFERREDCOMMUNITY, "feonixride");
                mCommunityItem.setJoinedCommunity(true);
                mCommunityItem.setResultCombo("L,D,G,U");
                mCommunityItem.setAddress("1 Sample Road, Springfield, USA");
                mCommunityItem.setWeburl("community.example");
                mCommunityItem.setCommAccess("PUBLIC");
                mCommunityItem.setStatus("CA");
                AppUtils.aCommunityItemsArrayList.add(mCommunityItem);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Runs after both branches and after a JSON error; an empty list makes it do nothing.
        saveCommunity();

    }

    /**
     * Sends the joined communities and the preferred one
     * to the home screen
     */
    private void saveCommunity() {
        String userId = mPreferencesManager.getStringValue(AppUtils.USERID, "");

        if (AppUtils.aCommunityItemsArrayList != null && AppUtils.aCommunityItemsArrayList.size() > 0) {
            // Rebuilt to hold only the joined items.
            AppUtils.aTempCommunityArrayList = new ArrayList<CommunityItem>();
            StringBuilder _sbData = new StringBuilder();
            for (CommunityItem mCommunityItem : AppUtils.aCommunityItemsArrayList) {

                if (mCommunityItem.isJoinedCommunity()) {

                    // Each joined item adds user id, char14, community id, char14, Y if selected
                    // or N, char14, access, and then AppUtils.char15. Example: for user u with
                    // items A (selected, PUBLIC) and B (PRIVATE), the records read u A Y PUBLIC
                    // and u B N PRIVATE.
                    _sbData.append(userId).append(char14).append(mCommunityItem.getId()).append(char14);

                    if (mCommunityItem.isSelected()) {
                        _sbData.append("Y");
                        AppUtils.COMMUNITYIMAGE = mPreferencesManager.getStringValue(AppUtils.COMMUNITYIMAGEKEY, "");
                        // The selected item's logo replaces the stored community image. If several
                        // items are selected, the last one wins.
                        AppUtils.COMMUNITYIMAGE = mCommunityItem.getImageUrl();
                        mPreferencesManager.setValue(AppUtils.COMMUNITYIMAGEKEY, AppUtils.COMMUNITYIMAGE);
                    } else {
                        _sbData.append("N");
                    }

                    _sbData.append(char14).append(mCommunityItem.getCommAccess()).append(AppUtils.char15);

                    AppUtils.aTempCommunityArrayList.add(mCommunityItem);
                }
            }

            if (_sbData.length() > 0) {
                // Removes one trailing character, from the separator appended after the last
                // record, before HomeScreen receives the string. This fragment is then removed.
                String commuinityData = _sbData.toString().substring(0, _sbData.length() - 1);
                HomeScreen.sHomeScreen.sendHomeCommunityData(commuinityData);
                removeFragment();
            }

        }
    }

    /**
     * Removes this fragment from the home screen
     */
    private void removeFragment() {
        HomeScreen.sHomeScreen.removeCurrentFragment();
    }

    /**
     * Starts 20AUC with the user id and the community to select. Without HomeScreen or a network
     * nothing is sent and the fragment stays open.
     */
    private void requestJoinedCommunityList(boolean isProgressDialog, String communityID) {

        String userId = mPreferencesManager.getStringValue(AppUtils.USERID, "");

        if (HomeScreen.sHomeScreen != null && HomeScreen.sHomeScreen.networkChangeReceiver.isNetworkAvailable(mActivity)) {

            AppUtils.executeAsyncTask(new GetJoinedCommunityTask(), userId, communityID);
        }
    }


    private void requestStateCommunities(boolean isProgressDialog) {
        // The position is one-based against mStateArrayList: position 3 reads index 2.
        int stateSelectedPosition = mSelectedStatePosition - 1;
        String stateCode = mStateArrayList.get(stateSelectedPosition).getId();

        StringBuilder _sbData = new StringBuilder();
        _sbData.append(stateCode)
                .append(AppUtils.char14)
                .append(mPreferencesManager.getStringValue(AppUtils.USERID,
                        ""));

        AppUtils.executeAsyncTask(new GetStateCommunityListTask(), _sbData.toString());

    }

    private class GetStateCommunityListTask extends
            AsyncTask<String, String, String> {
        private ProgressDialog getStateCommunityListPD = null;

        @Override
        protected String doInBackground(String... params) {

            String response = "";
            String sbData = params[0];

            try {
                String mInitialURL = mPreferencesManager.getStringValue(
                        AppUtils.resturi_QTIP, "");

                String mURL = mInitialURL + "20SC";
                String mUserData = sbData;
                FormBody formDataBodyTest = new FormBody.Builder()
                        .add("data", mUserData)
                        .build();

                mLogHelper.Msg("rest request ", mURL + " :: " + mUserData);
                RenreLioLogger.log(mActivity, "rest request ", mURL + " :: " + mUserData);

                // A null reply throws here and is caught, leaving response empty. onPostExecute
                // then turns "" into the no-data view.
                response = AppUtils.post(mURL, formDataBodyTest).body().string();

                mLogHelper.Msg("rest response", response);
                RenreLioLogger.log(mActivity, "rest request ", "" + response);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            try {
                getStateCommunityListPD.dismiss();

                String[] resultStr = result.split("~");

                if (resultStr.length > 1) {
                    processStateCommunityList_20SC(resultStr[1]);

                } else {
                    processStateCommunityList_20SC("");
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                getStateCommunityListPD.dismiss();

                // Any parsing error, such as a record with fewer than nine fields, ends up here
                // and is reported as an empty 20SC payload through WebApiLookup.
                mWebApiLookup.sendResponsePayload("20SC", "");
            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            getStateCommunityListPD = ProgressDialog.show(mActivity, "", "");
        }
    }


    /**
     * Same flow as GetStateCommunityListTask, but it posts the search payload to 20SCL. Replies go
     * through the 20SC parser, and errors are reported under 20SC.
     */
    private class SearchStateCommunityListTask extends
            AsyncTask<String, String, String> {
        private ProgressDialog getStateCommunityListPD = null;

        @Override
        protected String doInBackground(String... params) {

            String response = "";
            String sbData = params[0];

            try {
                String mInitialURL = mPreferencesManager.getStringValue(
                        AppUtils.resturi_QTIP, "");

                String mURL = mInitialURL + "20SCL";
                String mUserData = sbData;
                FormBody formDataBodyTest = new FormBody.Builder()
                        .add("data", mUserData)
                        .build();

                mLogHelper.Msg("rest request ", mURL + " :: " + mUserData);
                RenreLioLogger.log(mActivity, "rest request ", mURL + " :: " + mUserData);

                response = AppUtils.post(mURL, formDataBodyTest).body().string();

                mLogHelper.Msg("rest response", response);
                RenreLioLogger.log(mActivity, "rest request ", "" + response);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            try {
                getStateCommunityListPD.dismiss();

                String[] resultStr = result.split("~");

                if (resultStr.length > 1) {
                    processStateCommunityList_20SC(resultStr[1]);

                } else {
                    processStateCommunityList_20SC("");
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                getStateCommunityListPD.dismiss();

                mWebApiLookup.sendResponsePayload("20SC", "");
            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            getStateCommunityListPD = ProgressDialog.show(mActivity, "", "");
        }
    }


    /**
     * Process community data and print on view
     *
     * @param message
     */
    private void processStateCommunityList_20SC(String message) {

        ArrayList<CommunityItem> communityItems = null;

        // A null, empty, NOK or NO_DATA_FOUND message produces an empty list, which
        // setCommunityData shows as the no-data message.
        if ((message != null) && (message.length() > 0)) {
            if (message.equalsIgnoreCase("NOK") || message.equalsIgnoreCase("NO_DATA_FOUND")) {

                communityItems = new ArrayList<>();
            } else {
                // Records are split on AppUtils.char15 and fields on AppUtils.char14. Fields 0 to
                // 8 are required, in this order: id, name, result combo, address, web URL, access,
                // status, logo data, phone. Fields are split with a negative limit, so trailing
                // empty fields are kept; the length checks below cover records sent with fewer
                // fields.
                String[] payload = message.split(AppUtils.char15);

                communityItems = new ArrayList<>();
                CommunityItem communityItem;

                for (String item : payload) {
                    String[] values = item.split(AppUtils.char14, -1);
                    communityItem = new CommunityItem();
                    communityItem.setId(values[0]);
                    communityItem.setName(values[1]);
                    communityItem.setResultCombo(values[2]);
                    communityItem.setAddress(values[3]);
                    communityItem.setWeburl(values[4]);
                    communityItem.setCommAccess(values[5]);
                    communityItem.setStatus(values[6]);
                    communityItem.setImageUrl(values[7]);
                    communityItem.setPhoneNumber(values[8]);
                    // Field 9 is the email when present. Field 10 is the description, with empty
                    // and rc_null both stored as "". Example: a record of exactly 10 fields gets
                    // an email and an empty description.
                    if (values.length > 9)
                        communityItem.setEmail(values[9]);

                    if (values.length > 10 && values[10] != null && values[10].length() > 0 && !values[10].equalsIgnoreCase(AppUtils.rc_null)) {
                        communityItem.setDescriptions(values[10]);
                    } else {
                        communityItem.setDescriptions("");
                    }
                    communityItems.add(communityItem);
                }

            }
        } else {

            communityItems = new ArrayList<>();

        }

        setCommunityData(communityItems);
    }

    /**
     * A non-empty list gets a new adapter, which resets any text filter. A null or empty list
     * hides the list view and shows the no-communities message. Exceptions here are caught and
     * ignored.
     */
    public void setCommunityData(ArrayList<CommunityItem> communityItems) {

        try {
            if (communityItems == null || communityItems.size() == 0) {
                lvRequestJoinCommunity.setVisibility(View.GONE);
                mNodataTextView.setVisibility(View.VISIBLE);
                mNodataTextView.setText(mActivity.getString(R.string.no_communites_available_for_state));

            } else {
                // The adapter keeps a reference to this list, not a copy.
                mAdapter = new CommunitylistAdapter(mActivity, communityItems);
                lvRequestJoinCommunity.setAdapter(mAdapter);
                lvRequestJoinCommunity.setVisibility(View.VISIBLE);
                mNodataTextView.setVisibility(View.GONE);
            }
        } catch (Exception ex) {

        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Gives WebApiLookup callbacks back to HomeScreen, undoing the registration made in
        // onCreateView.
        mWebApiLookup.setWebApiCallback(HomeScreen.sHomeScreen);
    }

    /**
     * Finds the state for a position using the reverse-geocoding API first, then
     * AppUtils.ConvertPointToLocation if that returns null.
     */
    private class GetCurrentAddress extends AsyncTask<Double, Double, PlaceAddress> {
        private ProgressDialog getCurrentAddressPD = null;
        double latitude;
        double longitude;
        PlaceAddress placeAddress;

        @Override
        protected PlaceAddress doInBackground(Double... params) {

            latitude = params[0];
            longitude = params[1];

            // Coordinates are passed as decimal strings.
            placeAddress = AppUtils.ReverseGeocodeApi(String.valueOf(latitude), String.valueOf(longitude), null);
            if (placeAddress == null) {
                placeAddress = AppUtils.ConvertPointToLocation(mActivity, latitude, longitude);
            }

            return placeAddress;
        }

        @Override
        protected void onPostExecute(PlaceAddress result) {
            super.onPostExecute(result);
            try {

                if (getCurrentAddressPD != null) {
                    getCurrentAddressPD.dismiss();
                }

                // Once a state is found it is stored and setDataOnView runs again, this time
                // taking the 20SC branch.
                if (result != null && result.getState() != null) {

                    currentStateName = result.getState();

                    setDataOnView();

                } else {

                    // Otherwise location updates are restarted and the lookup is retried. Trace:
                    // the counter starts at -1 and each failure raises it by one; a failure that
                    // finds it at 50 stops, so at most 51 retries follow the first lookup.
                    HomeScreen.sHomeScreen.mNewGPS.startLocationUpdates();

                    int countGetLocation100Times = callGetLocation100Times;

                    if (countGetLocation100Times >= 50) {
                        return;

                    } else {
                        countGetLocation100Times = 1 + countGetLocation100Times;
                        callGetLocation100Times = countGetLocation100Times;
                    }

                    setDataOnView();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                getCurrentAddressPD.dismiss();
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {

            // The dialog appears only for the first retry, when the counter is 0. The first lookup
            // (counter -1) and all later retries run without a dialog.
            if (callGetLocation100Times == 0) {

                getCurrentAddressPD = ProgressDialog.show(mActivity, "", "");
            }
        }
    }
}
