/*
 * Builds the three result tabs from the search lists held in AppUtils and passes the chosen option
 * on to booking. onCreateView first moves QUON records from the private list to the open QuOn
 * list, then parses every record into a PublicSearchItem. It copies plain private rides into the
 * QuOn tab, binds one adapter per tab, starts fare threads for some private rows and checks a
 * starting tab. All three adapters share one selection, set through setRowSelection. Next copies
 * that selection and its trip type into AppUtils and opens the next screen.
 * getRLFareCalculationPayload builds the fare request text for one private option from the trip
 * globals.
 */
package com.renrelio.hybrid.bookride;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renrelio.hybrid.BaseActivity;
import com.renrelio.hybrid.BaseFragment;
import com.renrelio.hybrid.HomeScreen;
import com.renrelio.hybrid.R;
import com.renrelio.hybrid.bookride.objects.LyftRide;
import com.renrelio.hybrid.bookride.objects.MultiModalItemList;
import com.renrelio.hybrid.bookride.objects.PublicSearchItem;
import com.renrelio.hybrid.heartbeat.PlaceAddress;
import com.renrelio.hybrid.utils.AppUtils;
import com.renrelio.hybrid.utils.ImageHelper;
import com.renrelio.hybrid.utils.LogHelper;
import com.renrelio.hybrid.utils.PreferencesManager;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Shows the options of the last search (2G) in three tabs: public (AppUtils.mPublicTravelOptions),
 * private (AppUtils.mPrivateTravelOptions; the marketplace among them is posted there) and QuOns:
 * the open QuOns to join (AppUtils.mOpenQuOnList, the private records of fare model QUON) and the
 * private rides a new QuOn can be made of. All are records of the layout below. A tapped row is
 * selected; Next opens the booking confirmation for it.
 *
 * A search record is char14-separated, as AppUtils.Get6UPayload reads it: 0 type ("3" public, "0"
 * private), 1 fare model, 2 distance in miles, 3 travel time in minutes, 4 fare, 5 supplier user
 * id, 6 supplier id, 7 service id, 8 provider name, then 9 auto accept Y/N, 10 accept payment Y/N,
 * 11 can book trip Y/N, 12 ride type; public records add 13 stops and 14 the legs as a
 * MultiModalItemList in JSON. Records that do not read so are left out.
 */
public class SearchResultFragment extends BaseFragment {
    @BindView(R.id.rvPublicSearchResult)
    RecyclerView rvPublicSearchResult;
    @BindView(R.id.rvPrivateSearchResult)
    RecyclerView rvPrivateSearchResult;
    @BindView(R.id.rvQuOnSearchResult)
    RecyclerView rvQuOnSearchResult;
    @BindView(R.id.tvNoDataSearchResult)
    TextView tvNoDataSearchResult;
    /**
     * Shows either the community logo or the rounded user photo, as chosen by
     * setUserAndCommunityImage.
     */
    @BindView(R.id.iv_profilePics)
    ImageView iv_profilePics;
    @BindView(R.id.rgTravelOptions)
    RadioGroup rgTravelOptions;
    @BindView(R.id.rbPublicTrips)
    RadioButton rbPublicTrips;
    @BindView(R.id.rbPrivateTrips)
    RadioButton rbPrivateTrips;
    @BindView(R.id.rbQuOnTrips)
    RadioButton rbQuOnTrips;
    @BindView(R.id.btn_next)
    Button btn_next;

    FragmentActivity mActivity;
    PreferencesManager mPreferencesManager;
    LogHelper mLogHelper;
    /**
     * The three tab lists. A private ride that can start a QuOn is the same object in
     * mPrivateSearchItems and in mQuOnSearchItems, so its selection highlight shows in both tabs.
     */
    List<PublicSearchItem> mPublicSearchItems;
    List<PublicSearchItem> mPrivateSearchItems;
    List<PublicSearchItem> mQuOnSearchItems;
    PublicSearchResultAdapter mPublicSearchResultAdapter;
    PrivateSearchResultAdapter mPrivateSearchResultAdapter;
    QuOnSearchResultAdapter mQuOnSearchResultAdapter;
    /**
     * One selection across all three tabs. It is compared by reference in setRowSelection, and it
     * is null until a row is tapped and again after every view rebuild.
     */
    private PublicSearchItem mSelectedSearchItem;
    /**
     * The AppUtils.isPublicTripOrPrivate value of the selected row: "public", "private",
     * "PostToMarketPlace", "joinpool" or "createquon".
     */
    private String mSelectedTripType;
    /**
     * Bound to the main looper, so the fare threads can get work back onto the UI thread through
     * it.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Used in place of missing address parts, and treated as no image for the community logo.
     */
    private String rcNull = AppUtils.rc_null;

    public SearchResultFragment() {
    }

    public static SearchResultFragment newInstance(Bundle bundle) {
        SearchResultFragment searchResultFragment = new SearchResultFragment();
        searchResultFragment.setArguments(bundle);
        return searchResultFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_result, container, false);
        mActivity = getActivity();
        ButterKnife.bind(this, view);
        mPreferencesManager = PreferencesManager.getInstance(mActivity);
        mLogHelper = LogHelper.getInstance(mActivity);
        setRequireActionBar(false);
        // This call must follow the mPreferencesManager assignment, because it reads the stored
        // images through it.
        setUserAndCommunityImage();

        // Rebuilt whenever the view is, also on the way back from the booking screen.
        mPublicSearchItems = new ArrayList<>();
        mPrivateSearchItems = new ArrayList<>();
        mQuOnSearchItems = new ArrayList<>();
        mSelectedSearchItem = null;
        if (AppUtils.mPublicTravelOptions != null) {
            for (String record : AppUtils.mPublicTravelOptions) {
                addSearchItem(mPublicSearchItems, record);
            }
        }
        if (AppUtils.mPrivateTravelOptions != null) {
            // Open QuOns come with the search among the private records; they are the open QuOn list.
            for (String record : new ArrayList<>(AppUtils.mPrivateTravelOptions)) {
                if (fareModel(record).equals("QUON")) {
                    // Removing inside the loop works only because the loop walks a copy. Walking
                    // the list itself would throw ConcurrentModificationException. The shared
                    // lists are changed in place, so a later rebuild finds the QUON records
                    // already moved and does not add them twice.
                    AppUtils.mPrivateTravelOptions.remove(record);
                    AppUtils.mOpenQuOnList.add(record);
                }
            }
            for (String record : AppUtils.mPrivateTravelOptions) {
                addSearchItem(mPrivateSearchItems, record);
            }
        }
        // Filled from the open QuOn list, which by now also holds the QUON records moved out of
        // the private list just above.
        if (AppUtils.mOpenQuOnList != null) {
            for (String record : AppUtils.mOpenQuOnList) {
                addSearchItem(mQuOnSearchItems, record);
            }
        }
        // A provider's ride may also start a new QuOn.
        for (PublicSearchItem item : mPrivateSearchItems) {
            // Rides flagged isLyftRide and records whose fare model is MARKETPLACE are left out of
            // the QuOn tab. Every other private item is added as the same object, not as a copy.
            if (!item.isLyftRide() && !fareModel(item.getTheAllData()).equals("MARKETPLACE")) {
                mQuOnSearchItems.add(item);
            }
        }

        mPublicSearchResultAdapter = new PublicSearchResultAdapter();
        mPrivateSearchResultAdapter = new PrivateSearchResultAdapter();
        mQuOnSearchResultAdapter = new QuOnSearchResultAdapter();
        rvPublicSearchResult.setLayoutManager(new LinearLayoutManager(mActivity));
        rvPrivateSearchResult.setLayoutManager(new LinearLayoutManager(mActivity));
        rvQuOnSearchResult.setLayoutManager(new LinearLayoutManager(mActivity));
        rvPublicSearchResult.setAdapter(mPublicSearchResultAdapter);
        rvPrivateSearchResult.setAdapter(mPrivateSearchResultAdapter);
        rvQuOnSearchResult.setAdapter(mQuOnSearchResultAdapter);

        // Suppliers with a trip type of their own get their fare from their tenant, one task per
        // row; each task updates its row when the fare arrives.
        for (int i = 0; i < mPrivateSearchItems.size(); i++) {
            PublicSearchItem item = mPrivateSearchItems.get(i);
            // Only suppliers whose id, field 6, is a key of CpTripTypeObject get a task. For them,
            // the trip type lookup in getRLFareCalculationPayload finds a value.
            if (AppUtils.CpTripTypeObject != null && AppUtils.CpTripTypeObject.has(item.getSupplierId())) {
                FareCalculationTask fareCalculationTask = new FareCalculationTask();
                fareCalculationTask.fragment = this;
                fareCalculationTask.item = item;
                fareCalculationTask.handler = mHandler;
                // i is the item's index in mPrivateSearchItems, which is also its row in the
                // private adapter.
                fareCalculationTask.position = i;
                // One plain thread per matching row. The tasks are independent, and their order of
                // completion is not fixed.
                new Thread(fareCalculationTask).start();
            }
        }

        TripTypeCheckedListener tripTypeCheckedListener = new TripTypeCheckedListener();
        tripTypeCheckedListener.fragment = this;
        // The listener is set before any tab is checked, because RadioGroup.check notifies it of
        // the change and the first check has to reach it.
        rgTravelOptions.setOnCheckedChangeListener(tripTypeCheckedListener);
        // Opens on the first tab that has results.
        if (mPublicSearchItems.size() == 0 && mPrivateSearchItems.size() > 0) {
            rgTravelOptions.check(R.id.rbPrivateTrips);
        } else if (mPublicSearchItems.size() == 0 && mQuOnSearchItems.size() > 0) {
            rgTravelOptions.check(R.id.rbQuOnTrips);
        } else {
            rgTravelOptions.check(R.id.rbPublicTrips);
        }
        return view;
    }

    /**
     * The item is added only after every field has been read, so a record that fails leaves no
     * partial item. A private record needs fields 0 to 12. A public record needs fields up to 14.
     * A QUON record needs fields up to 25.
     */
    private void addSearchItem(List<PublicSearchItem> searchItems, String record) {
        try {
            String[] data = record.split(AppUtils.char14);
            PublicSearchItem searchItem = new PublicSearchItem();
            searchItem.setTheAllData(record);
            // Fields are copied as text. Only field 3 must also parse as an integer, and "12.5"
            // there throws, so the record is skipped.
            searchItem.setDistance(data[2]);
            // A record with 25 in field 3 shows "25" followed by the minutes label.
            searchItem.setTime(data[3] + " " + getString(R.string.txt_minutes));
            searchItem.setFare(data[4]);
            searchItem.setSupplierId(data[6]);
            searchItem.setServiceId(data[7]);
            searchItem.setProvider(data[8]);
            // The provider name also serves as the transport label shown in the public rows.
            searchItem.setTransport(data[8]);
            searchItem.setAutoAcceptTrip(data[9].equalsIgnoreCase("Y"));
            searchItem.setAcceptPayment(data[10].equalsIgnoreCase("Y"));
            searchItem.setCanBookTrip(data[11]);
            searchItem.setRideType(data[12]);
            // Lyft and Uber options carry their ride types, chosen on the "lyftride" screen.
            searchItem.setLyftRide(data[8].equalsIgnoreCase("Lyft Ride") || data[8].equalsIgnoreCase("Uber Ride"));
            if (searchItem.isLyftRide()) {
                // For these options field 14 holds a JSON array of ride types, which the ride
                // selection screen lists.
                searchItem.setLyftRides(new ArrayList<>(Arrays.asList(new Gson().fromJson(data[14], LyftRide[].class))));
            }
            // These defaults come from the trip being searched. If the pickup or destination
            // address is null, the record throws here and is skipped.
            searchItem.setPuTime(AppUtils.aTripPuTime);
            // The drop-off time comes from AppUtils.getDoTime, given the trip's pickup time and
            // the travel minutes in field 3.
            searchItem.setDoTime(AppUtils.getDoTime(AppUtils.aTripPuTime, Integer.parseInt(data[3])));
            searchItem.setTravelDate(AppUtils.aTripTravelDate);
            searchItem.setPickUpAddress(AppUtils.aPickupAddress.getAddressName());
            searchItem.setDropOffAddress(AppUtils.aDestinationAddress.getAddressName());
            // Type "3" marks a public record. For it, field 14 is read as the leg list, not as
            // ride types.
            if (data[0].equalsIgnoreCase("3")) {
                searchItem.setStops(data[13]);
                searchItem.setTheMultiModalData(new Gson().fromJson(data[14], MultiModalItemList.class));
            }
            // An open QuOn: 14 its stops, 15-17 its times and date, 21/22 its ends, 24 the group,
            // 25 the members' phones.
            if (data[1].equals("QUON")) {
                // For a QUON record field 14 is a list of string maps. The values set below
                // replace the trip defaults with the QuOn's own times, date and addresses.
                searchItem.setQuOnAddressData(new Gson().fromJson(data[14], new TypeToken<ArrayList<HashMap<String, String>>>() {
                }.getType()));
                searchItem.setPuTime(data[15]);
                searchItem.setDoTime(data[16]);
                searchItem.setTravelDate(data[17]);
                searchItem.setPickUpAddress(data[21]);
                searchItem.setDropOffAddress(data[22]);
                searchItem.setQuOnGroupId(data[24]);
                searchItem.setRecipientList(data[25]);
            }
            searchItems.add(searchItem);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Field 1 of a search record, its fare model ("" for a record without one). */
    private static String fareModel(String record) {
        String[] data = record.split(AppUtils.char14);
        // A record with no separator splits into one element and gives "". For example, "abc" has
        // no fare model.
        return data.length > 1 ? data[1] : "";
    }

    void loadPublicSearchResultData() {
        showSearchResult(rvPublicSearchResult, mPublicSearchItems);
    }

    void loadPrivateSearchResultData() {
        showSearchResult(rvPrivateSearchResult, mPrivateSearchItems);
    }

    void loadQuOnSearchResultData() {
        showSearchResult(rvQuOnSearchResult, mQuOnSearchItems);
    }

    /**
     * All three lists are hidden and then the chosen one is shown. The no-data text follows the
     * size of the chosen list only.
     */
    private void showSearchResult(RecyclerView recyclerView, List<PublicSearchItem> searchItems) {
        rvPublicSearchResult.setVisibility(View.GONE);
        rvPrivateSearchResult.setVisibility(View.GONE);
        rvQuOnSearchResult.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        tvNoDataSearchResult.setVisibility(searchItems.size() > 0 ? View.GONE : View.VISIBLE);
    }

    @OnClick(R.id.btn_next)
    public void onNextClick() {
        // Next does nothing but warn until a row has been tapped.
        if (mSelectedSearchItem == null) {
            AppUtils.showToast(getString(R.string.txt_select_search_result), mActivity);
            return;
        }
        // The selection goes into AppUtils globals, where the later booking screens read it, as
        // well as into the arguments.
        AppUtils.isPublicTripOrPrivate = mSelectedTripType;
        AppUtils.aPublicSearchItem = mSelectedSearchItem;
        Bundle data = new Bundle();
        // Options flagged isLyftRide first go to ride-type selection, which sets the fare. All
        // others go straight to the confirmation.
        data.putSerializable("searchItem", mSelectedSearchItem);
        ((BaseActivity) mActivity).loadFragment(data, mSelectedSearchItem.isLyftRide() ? "lyftride" : "booktripconfirmation");
    }

    @OnClick(R.id.ivClose)
    public void onCloseBtnClick() {
        AppUtils.hideActivityKeyboard(mActivity);
        // A single 200 ms countdown. onFinish removes the screen once, after the keyboard hide
        // call, and onTick does nothing.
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
     * The getcalculaculatedfare parameter for one private option, NemtColSep-separated in the
     * layout SelectMobilityFragment sends: client id, trip type of the option's supplier, fare model
     * (field 1), operator, pickup minutes, travel date, pickup and drop-off "number, street",
     * "city, state, zip", "lat,lng" and county, then no extra passengers, no attendant, "N", "N",
     * "" and twelve zero passenger counts.
     */
    String getRLFareCalculationPayload(PublicSearchItem item) {
        // Left empty if the supplier id is not a key of CpTripTypeObject, because getString then
        // throws JSONException, which is caught here.
        String tripType = "";
        try {
            tripType = AppUtils.CpTripTypeObject.getString(item.getSupplierId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        StringBuilder parameterForCal = new StringBuilder();
        parameterForCal.append(mPreferencesManager.getStringValue(AppUtils.NEMTCLIENTID, ""));
        parameterForCal.append(AppUtils.NemtColSep).append(tripType);
        // Field 1 of the record, the fare model.
        parameterForCal.append(AppUtils.NemtColSep).append(item.getTheAllData().split(AppUtils.char14)[1]);
        parameterForCal.append(AppUtils.NemtColSep).append(mPreferencesManager.getStringValue(AppUtils.CpOperator, ""));
        // The pickup time is sent in minutes, as converted by AppUtils.convertHoursTimeinMinutes.
        parameterForCal.append(AppUtils.NemtColSep).append(AppUtils.convertHoursTimeinMinutes(AppUtils.aTripPuTime));
        parameterForCal.append(AppUtils.NemtColSep).append(AppUtils.aTripTravelDate);
        appendAddress(parameterForCal, AppUtils.aPickupAddress);
        appendAddress(parameterForCal, AppUtils.aDestinationAddress);
        parameterForCal.append(AppUtils.NemtColSep).append(0);
        parameterForCal.append(AppUtils.NemtColSep).append("N");
        parameterForCal.append(AppUtils.NemtColSep).append("N");
        parameterForCal.append(AppUtils.NemtColSep).append("N");
        parameterForCal.append(AppUtils.NemtColSep).append("");
        // With these twelve, the payload has 31 values: 6 trip values, 4 per address, 5 fixed
        // values and 12 counts.
        for (int i = 0; i < 12; i++) {
            parameterForCal.append(AppUtils.NemtColSep).append(0);
        }
        return parameterForCal.toString();
    }

    /**
     * Appends "number, street", "city, state, zip", "lat,lng" and county. Only the part of the
     * address name before the first comma is used, split at its first space: "12 Main St, Town"
     * gives "12, Main St".
     */
    private void appendAddress(StringBuilder parameterForCal, PlaceAddress address) {
        // Other cases: "Springfield, IL" gives "Springfield, " with an empty suffix, and a name
        // with no comma, such as "Airport", is kept whole as "Airport, ". A null name is appended
        // as "null, ".
        String addressName = address.getAddressName();
        String suffix = "";
        if (addressName != null && addressName.contains(",")) {
            String datatemp = addressName.split(",")[0];
            if (datatemp.length() > 0 && datatemp.contains(" ")) {
                addressName = datatemp.substring(0, datatemp.indexOf(' '));
                suffix = datatemp.substring(datatemp.indexOf(' ') + 1);
            } else {
                addressName = datatemp;
            }
        }
        // Missing parts are sent as rc_null, so each address always fills its four values.
        String city = address.getCity() == null ? rcNull : address.getCity();
        String state = address.getState() == null ? rcNull : address.getState();
        String zip = address.getZipcode() == null ? rcNull : address.getZipcode();
        String county = address.getCounty() == null ? rcNull : address.getCounty();
        parameterForCal.append(AppUtils.NemtColSep).append(addressName).append(", ").append(suffix);
        parameterForCal.append(AppUtils.NemtColSep).append(city).append(", ").append(state).append(", ").append(zip);
        parameterForCal.append(AppUtils.NemtColSep).append(address.getLat()).append(",").append(address.getLng());
        parameterForCal.append(AppUtils.NemtColSep).append(county);
    }

    /**
     * As on the booking screen: a fare of zero or less shows the call-for-detail label, otherwise
     * 12.5 shows "$12.50".
     */
    private String getFareText(String fare) {
        try {
            // The zero test runs on the value after AppUtils.round, not on the raw fare.
            double fareValue = AppUtils.round(Double.parseDouble(fare), 2);
            if (fareValue <= 0) {
                return AppUtils.mCallForDetailLabel;
            }
            return "$" + String.format(Locale.US, "%.2f", fareValue);
        } catch (Exception e) {
            // Text that does not parse is shown as received, so "N/A" stays "N/A".
            return fare;
        }
    }

    /**
     * Marks the selected row and makes a tap select this row's option.
     */
    private void setRowSelection(View row, final PublicSearchItem item, final String tripType) {
        // Called on every bind, so the highlight always follows the current selection by
        // reference.
        row.setBackgroundColor(ContextCompat.getColor(mActivity, item == mSelectedSearchItem ? R.color.lightgrey : R.color.transparent));
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSelectedSearchItem = item;
                mSelectedTripType = tripType;
                // All three adapters redraw, because the previous selection may be in another tab,
                // and a shared item appears in two tabs.
                mPublicSearchResultAdapter.notifyDataSetChanged();
                mPrivateSearchResultAdapter.notifyDataSetChanged();
                mQuOnSearchResultAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * With community selection on, the community logo is shown. Otherwise the rounded user photo
     * is shown. Empty, rc_null or undecodable Base64 falls back to a default drawable.
     */
    private void setUserAndCommunityImage() {
        Bitmap circlePic;
        String userThumbnail = mPreferencesManager.getStringValue(AppUtils.ImageData, "");
        if (getResources().getBoolean(R.bool.isShowCommunitySelection)) {
            String commImage = mPreferencesManager.getStringValue(AppUtils.COMMUNITYIMAGEKEY, "");
            // The stored logo is copied into AppUtils.COMMUNITYIMAGE even when it is empty.
            AppUtils.COMMUNITYIMAGE = commImage;
            // A stored value that is empty or equals rc_null is treated as no logo.
            if (commImage != null && commImage.compareTo("") != 0 && !commImage.equalsIgnoreCase(rcNull)) {
                circlePic = AppUtils.decodeBase64(commImage);
                if (circlePic != null)
                    iv_profilePics.setImageBitmap(circlePic);
                else
                    iv_profilePics.setImageResource(R.drawable.img_community_default_logo);
            } else
                iv_profilePics.setImageResource(R.drawable.img_community_default_logo);
        } else {
            if (userThumbnail != null && userThumbnail.compareTo("") != 0) {
                circlePic = AppUtils.decodeBase64(userThumbnail);
                if (circlePic != null) {
                    circlePic = ImageHelper.getRoundedBitmap(circlePic);
                    iv_profilePics.setImageBitmap(circlePic);
                } else
                    iv_profilePics.setImageResource(R.drawable.emptyprofilepichdpi);
            } else
                iv_profilePics.setImageResource(R.drawable.emptyprofilepichdpi);
        }
    }

    /**
     * Reads mPublicSearchItems directly, so the count and the rows follow whatever that list holds
     * when the adapter binds.
     */
    class PublicSearchResultAdapter extends RecyclerView.Adapter<PublicSearchResultAdapter.ViewHolder> {

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_public_search_result_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            PublicSearchItem item = mPublicSearchItems.get(position);
            // Every public row shows the same bus icon, whatever its transport.
            holder.ivTransitMode.setImageResource(R.drawable.multimodal_bus);
            holder.tvTrasitMode.setText(item.getTransport());
            holder.tvTime.setText(item.getTime());
            holder.tvFare.setText(getFareText(item.getFare()));
            holder.tvMiles.setText(item.getDistance() + " " + getString(R.string.txt_miles));
            // A right arrow is drawn before the stops text of field 13.
            holder.tvStopsArrow.setText("\u2192");
            holder.tvStops.setText(item.getStops());
            setRowSelection(holder.rlData, item, "public");
        }

        @Override
        public int getItemCount() {
            return mPublicSearchItems.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            @BindView(R.id.ivTransitMode)
            ImageView ivTransitMode;
            @BindView(R.id.tvTrasitMode)
            TextView tvTrasitMode;
            @BindView(R.id.tvTime)
            TextView tvTime;
            @BindView(R.id.tvFare)
            TextView tvFare;
            @BindView(R.id.tvMiles)
            TextView tvMiles;
            @BindView(R.id.tvStops)
            TextView tvStops;
            @BindView(R.id.tvStopsArrow)
            TextView tvStopsArrow;
            @BindView(R.id.rlData)
            RelativeLayout rlData;

            ViewHolder(View view) {
                super(view);
                ButterKnife.bind(this, view);
            }
        }
    }

    class PrivateSearchResultAdapter extends RecyclerView.Adapter<PrivateSearchResultAdapter.ViewHolder> {

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_private_search_result_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            PublicSearchItem item = mPrivateSearchItems.get(position);
            holder.ivTransitMode.setImageResource(R.drawable.multimodal_taxi);
            holder.tvTrasitMode.setText(item.getProvider());
            holder.tvTime.setText(item.getTime());
            holder.tvFare.setText(getFareText(item.getFare()));
            holder.tvDistance.setText(item.getDistance() + " " + getString(R.string.txt_miles));
            // Marketplace rows select as "PostToMarketPlace", and every other private row selects
            // as "private".
            setRowSelection(holder.rlData, item, fareModel(item.getTheAllData()).equals("MARKETPLACE") ? "PostToMarketPlace" : "private");
        }

        @Override
        public int getItemCount() {
            return mPrivateSearchItems.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            @BindView(R.id.ivTransitMode)
            ImageView ivTransitMode;
            @BindView(R.id.tvTrasitMode)
            TextView tvTrasitMode;
            @BindView(R.id.tvTime)
            TextView tvTime;
            @BindView(R.id.tvFare)
            TextView tvFare;
            @BindView(R.id.tvDistance)
            TextView tvDistance;
            @BindView(R.id.rlData)
            RelativeLayout rlData;

            ViewHolder(View view) {
                super(view);
                ButterKnife.bind(this, view);
            }
        }
    }

    class QuOnSearchResultAdapter extends RecyclerView.Adapter<QuOnSearchResultAdapter.ViewHolder> {

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_quon_search_result_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            PublicSearchItem item = mQuOnSearchItems.get(position);
            holder.ivTransitMode.setImageResource(R.drawable.multimodal_taxi);
            holder.ivTransitModeQuOn.setImageResource(R.drawable.addrecipienthdpi);
            holder.tvTrasitMode.setText(item.getProvider());
            holder.tvTime.setText(item.getTime());
            holder.tvFare.setText(getFareText(item.getFare()));
            holder.tvDistance.setText(item.getDistance() + " " + getString(R.string.txt_miles));
            // Only QUON records get a group id from addSearchItem. A row with one joins that QuOn,
            // and a row whose group id is null is offered as a new QuOn.
            String tripType = item.getQuOnGroupId() != null ? "joinpool" : "createquon";
            setRowSelection(holder.rlData, item, tripType);
            // Both areas of the row are coloured and take taps, so a tap on either one selects the
            // same option.
            setRowSelection(holder.rlDataQuOn, item, tripType);
        }

        @Override
        public int getItemCount() {
            return mQuOnSearchItems.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            @BindView(R.id.ivTransitMode)
            ImageView ivTransitMode;
            @BindView(R.id.ivTransitModeQuOn)
            ImageView ivTransitModeQuOn;
            @BindView(R.id.tvTrasitMode)
            TextView tvTrasitMode;
            @BindView(R.id.tvTime)
            TextView tvTime;
            @BindView(R.id.tvFare)
            TextView tvFare;
            @BindView(R.id.tvDistance)
            TextView tvDistance;
            @BindView(R.id.rlData)
            RelativeLayout rlData;
            @BindView(R.id.rlDataQuOn)
            RelativeLayout rlDataQuOn;

            ViewHolder(View view) {
                super(view);
                ButterKnife.bind(this, view);
            }
        }
    }
}
