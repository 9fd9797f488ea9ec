/*
 * Shows a fragment that lists the user's upcoming trips and, when formateMultiModalData is called,
 * a multi-leg itinerary panel. Trips come from one of two background requests, chosen by a stored
 * client type. Each request returns a delimited string whose records are parsed into TripItem
 * objects in mTripItems, filtered, and handed to DailyTripsAdapter; when the list is empty a
 * no-data layout is shown instead. The itinerary runs as a chain: formateMultiModalData parses a
 * JSON leg list plus booked-leg records, reverseGeoCodeLatLng resolves every pickup and drop in
 * the background, and its callback calls loadItineraryData to inflate one row per leg. A static
 * instance reference and a viewDestroyed flag let outside code reach the live fragment and stop
 * that chain once the view is gone.
 */
package com.renrelio.hybrid.futuretrips;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.renrelio.hybrid.Api.GetMultiplePlaceAddressDetails;
import com.renrelio.hybrid.Api.WebApiLookup;
import com.renrelio.hybrid.BaseActivity;
import com.renrelio.hybrid.BaseFragment;
import com.renrelio.hybrid.HomeScreen;
import com.renrelio.hybrid.R;
import com.renrelio.hybrid.bookride.objects.MultiModalItem;
import com.renrelio.hybrid.bookride.objects.MultiModalItemList;
import com.renrelio.hybrid.customwidgets.ProgressDialog;
import com.renrelio.hybrid.futuretrips.objects.TripItem;
import com.renrelio.hybrid.heartbeat.PlaceAddress;
import com.renrelio.hybrid.utils.AppUtils;
import com.renrelio.hybrid.utils.LogHelper;
import com.renrelio.hybrid.utils.PreferencesManager;
import com.renrelio.hybrid.utils.RenreLioLogger;

import java.util.ArrayList;

import okhttp3.FormBody;
import okhttp3.Response;

/**
 * The trip list outlives view recreation, because mTripItems is created with the instance and is
 * only cleared or replaced when a response is processed.
 */
public class DailyTrips extends BaseFragment {
	
	private PreferencesManager mPreferencesManager;
	private BaseActivity mActivity;
	private Bundle args;
	/**
	 * Points at this fragment while its view exists. It is set in onCreateView and cleared in
	 * onDestroyView, so callers must check for null.
	 */
	public static DailyTrips sDailyTrips;
	private WebApiLookup mWebApiLookup;
    private LogHelper mLogHelper;
    /**
     * Shared by both parsers and the adapter. onCreateView reuses it when already filled, so a
     * recreated view shows the old trips without a new request.
     */
    private ArrayList<TripItem> mTripItems = new ArrayList<>();
    /**
     * Legs parsed from the first itinerary segment. reverseGeoCodeLatLng's callback writes
     * resolved address parts into these same objects before loadItineraryData reads them.
     */
    private MultiModalItemList mMultiModalItemList;
    /**
     * Booked legs from the remaining itinerary segments, matched to legs by their booked-index
     * field in loadItineraryData.
     */
    private ArrayList<TripItem> itineraryTripItems;
    private DailyTripsAdapter mDailyTripsAdapter;
    
    @BindView(R.id.swiperefresh)
    SwipeRefreshLayout mSwipeRefreshLayout;
    
    @BindView(R.id.progressBar)
    ContentLoadingProgressBar mProgressBar;

    @BindView(R.id.rvFutureTrips)
    RecyclerView rvFutureTrips;

    @BindView(R.id.tvNodataLayout)
    ConstraintLayout tvNodataLayout;
    
    @BindView(R.id.fragment_index)
    TextView tvFragmentIndex;

    @BindView(R.id.fragment_title)
    TextView tvFragmentTitle;
    
    @BindView(R.id.llItineraryData)
    LinearLayout llItineraryData;
    
    @BindView(R.id.ivClose)
    ImageView ivClose;
    
    @BindView(R.id.rl_itinerary_parent)
    RelativeLayout rlItineraryParent;
    
    /**
     * Each place that shows a dialog first dismisses any dialog still showing, so this handle
     * holds at most one live dialog.
     */
    public ProgressDialog progressd;
    
    /**
     * Set in onDestroyView and checked at each step of the itinerary chain, since reverse
     * geocoding can finish after the view is gone.
     */
    boolean viewDestroyed=false;

	/**
	 * Joins the multi-modal data of every item whose group id matches (ignoring case), each
	 * followed by AppUtils.char15, then drops the last character. At least one item must match:
	 * with none, the string is empty and substring receives an end index of -1, which throws.
	 */
	private String getLegTrips(ArrayList<TripItem> tripItems, String groupId) {
		String legTrips = "";
		for (TripItem tripItem : tripItems) {
			if (tripItem.getGroupId().equalsIgnoreCase(groupId)) {
				legTrips = legTrips + tripItem.getMultiModalData() + AppUtils.char15;
			}
		}
		return legTrips.substring(0, legTrips.length() - 1);
	}

    /**
     * Arguments go through setArguments so the framework can restore them when it recreates the
     * fragment.
     */
    public static DailyTrips newInstance(Bundle args) {
        DailyTrips f = new DailyTrips();
        f.setArguments(args);
        return f;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public android.view.View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout root's own layout parameters are not applied;
        // the fragment manager attaches the returned view.
        View rootView = inflater.inflate(R.layout.fragment_future_trips, null);
        // Binding must happen before any @BindView field is touched below.
        ButterKnife.bind(this,rootView);

        mActivity = (BaseActivity) getActivity();

        // These singletons are fetched only here, so requestTripsData and both background tasks
        // depend on onCreateView having run first.
        mPreferencesManager = PreferencesManager.getInstance(mActivity);
        mWebApiLookup = WebApiLookup.getInstance();
		mWebApiLookup.setWebApiCallback(this);
        mLogHelper = LogHelper.getInstance(mActivity);
        
        setRequireActionBar(true);

        // Reset because the same instance can get a new view after onDestroyView has set the flag.
        viewDestroyed=false;
        sDailyTrips = this;
        tvFragmentTitle.setText(R.string.future_trips);
        tvFragmentIndex.setText("1/2");

        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);
        rvFutureTrips.setLayoutManager(layoutManager);
        // Pull-to-refresh fetches without the progress bar, since the swipe spinner is already
        // visible. When offline it just stops both indicators.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                if (HomeScreen.sHomeScreen!=null && HomeScreen.sHomeScreen.networkChangeReceiver.isNetworkAvailable(mActivity)) {
                    requestTripsData(false);
                }else {
                    mProgressBar.setVisibility(View.GONE);
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }
        });
        // When offline at creation, nothing is requested or loaded. When online, an existing list
        // is reused, and an empty one triggers a fetch with the progress bar.
        if (HomeScreen.sHomeScreen!=null && HomeScreen.sHomeScreen.networkChangeReceiver.isNetworkAvailable(mActivity)) {
            if (mTripItems!=null && mTripItems.size()>0) {
                loadData();
            }else {
                mTripItems = new ArrayList<TripItem>();
                requestTripsData(true);
            }
        }
        
        // The itinerary panel stays hidden until loadItineraryData fills it; the close icon hides
        // it again.
        rlItineraryParent.setVisibility(View.GONE);
        
        ivClose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				rlItineraryParent.setVisibility(View.GONE);
			}
		});
        return rootView;
    }

    /**
     * Does nothing when the home screen is gone or the network is down. The ride parameter joins
     * the stored user id with two literal tokens using AppUtils.char14. Client type PT1 (ignoring
     * case) routes to GetCP_Trips, which ignores that parameter; any other value, including an
     * empty one, routes to GetDailyTrips.
     */
    public void requestTripsData(boolean showProgress) {
        if (HomeScreen.sHomeScreen!=null && HomeScreen.sHomeScreen.networkChangeReceiver.isNetworkAvailable(mActivity)) {
            String userId = mPreferencesManager.getStringValue(AppUtils.USERID, "");
            String rideParm1 = userId + AppUtils.char14 + "QR" + AppUtils.char14 + "ALL";

            // showProgress only controls the progress bar; both response handlers hide it again.
            if (showProgress)
                mProgressBar.setVisibility(View.VISIBLE);
            
            String ClientType = mPreferencesManager.getStringValue(AppUtils.ClientType, "");
			if (ClientType.length() > 0 && ClientType.equalsIgnoreCase("PT1")) {
				AppUtils.executeAsyncTask(new GetCP_Trips());
				
			}
			else{
				 AppUtils.executeAsyncTask(new GetDailyTrips(), rideParm1);
			}
        }
    }
    /**
     * Posts the ride parameter as form field data to the stored base URL with 7GM appended, then
     * hands the body text to process7GM on the main thread. Any exception is printed and turned
     * into an empty string rather than passed on.
     */
    private class GetDailyTrips extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            String data = "";
            String rideParm1 = params[0];
            try {
                String requestUrl = mPreferencesManager.getStringValue(AppUtils.resturi_QTIP, "") + "7GM";

                FormBody requestBody = new FormBody.Builder()
                        .add("data", rideParm1)
                        .build();

                mLogHelper.Msg("rest request ", requestUrl + " :: " + rideParm1);
                RenreLioLogger.log(mActivity,"rest request " , requestUrl + " :: " + rideParm1);
                Response response = AppUtils.post(requestUrl,requestBody);

                // A null response leaves data empty; process7GM then finds no second token and
                // only stops the spinners.
                if (response != null)
                    data = response.body().string();

                mLogHelper.Msg("rest response", data);
                RenreLioLogger.log(mActivity,"rest response " , data);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return data;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            process7GM(response);
        }
    }

	/**
	 * The body is split on '~' and the records are taken from the second token; anything after a
	 * further '~' is ignored. Example: an empty response gives one token, so data stays empty,
	 * only the refresh and progress indicators stop, and the shown list is left untouched. Records
	 * are split on AppUtils.char15 and fields on AppUtils.char14, and each field position maps to
	 * one TripItem setter.
	 */
	private void process7GM(String response) {
		try {
			String[] tokens= response.split("~");
			mSwipeRefreshLayout.setRefreshing(false);
			mProgressBar.setVisibility(View.GONE);
			String data= "";
			
			if (tokens.length > 1)
				data= tokens[1];
			
			if (data!=null && data.length()>0){
				// The old list is cleared before the NO_DATA_FOUND check, so that reply leaves
				// mTripItems empty and shows the no-data layout.
				if (mTripItems!=null && mTripItems.size()>0){
					mTripItems.clear();
				}
              	if (data != null && !data.equalsIgnoreCase("NO_DATA_FOUND")) {
              		try {
              			String[] segments;
              			segments = data.split(AppUtils.char15);
              			for (String segment : segments) {
    						TripItem mTripItem = new TripItem();
    						String[] fields;
    						fields = segment.split(AppUtils.char14);
    						// Positions not listed in the switch are skipped, and a record shorter
    						// than a position leaves that property unset. Positions are visited in
    						// order, so a later one can override an earlier one.
    						for (int j = 0; j < fields.length; j++) {
    							switch (j) {
    							case 0:
    								mTripItem.setTravelDate(fields[j]);
    								break;
    							case 1:
    								mTripItem.setPuTime(fields[j]);
    								break;
    							case 2:
    								mTripItem.setPuAddress(fields[j]);
                                    break;
    							case 3:
    								mTripItem.setDoAddress(fields[j]);
                                    break;
    							// Sets the provider name first; position 35 replaces it only when
    							// non-empty.
    							case 5:
    								mTripItem.setTripFare(fields[j]);
    								break;
    							case 8:
                                    mTripItem.setProviderName(fields[j]);
                                    break;
    							case 9:
                                    mTripItem.setPaymentFlag(fields[j]);
                                    break;
    							case 10:
                                    mTripItem.setEstOperId(fields[j]);
                                    break;
    							case 11:
                                    mTripItem.setOperId(fields[j]);
                                    break;
                                case 12:
                                    mTripItem.setCollectedFare(fields[j]);
                                    break;
                                case 13:
                                    mTripItem.setTripId(fields[j]);
                                    break;
                                case 14:
                                    mTripItem.setDriverId(fields[j]);
                                    break;
                                case 15:
                                    mTripItem.setOperOnlinePayment(fields[j]);
                                    break;
                                case 17:
                                    mTripItem.setDisposition(fields[j]);
                                    break;
                                case 20:
                                    mTripItem.setNotes(fields[j]);
                                    break;
                                case 21:
                                    mTripItem.setCommunity(fields[j]);
                                    break;
                                case 22:
                                    mTripItem.setDoTime(fields[j]);
                                    break;
                                case 24:
                                    mTripItem.setMobilities(fields[j]);
                                    break;
                                case 25:
                                	mTripItem.setSoDetails(fields[j]);
                                    break;
                                case 29:
                                    mTripItem.setTripType(fields[j]);
                                    break;
                                case 30:
                                	mTripItem.setPayUpFront(fields[j]);
                                	break;
                                case 31:
                                    mTripItem.setOperatorPhone(fields[j]);
                                    break;
                                case 32:
                                    mTripItem.setPuLatLng(fields[j]);
                                    break;
    							case 33:
                                    mTripItem.setDoLatLng(fields[j]);
                                    break;
    							case 34:
                                    mTripItem.setDriverSupplierId(fields[j]);
                                    break;
    							case 35:
    								if(fields[j]!=null&&fields[j].length()>0){
    									mTripItem.setProviderName(fields[j]);
    								
    								}
                                    break;
    							// An empty driver field stores the localized not-assigned text
    							// instead of a blank.
    							case 36:
    								if(fields[j]!=null&&fields[j].length()>0)
    									mTripItem.setDriverName(fields[j]);
    								else
    									mTripItem.setDriverName(getString(R.string.driver_not_assign));
                                    break;
    							case 40:
    								mTripItem.setRating(fields[j]);
    								break;
    							case 41:
                                    mTripItem.setRideStatus(fields[j]);
                                    break;
    							case 42:
    								mTripItem.setLyftTrackingUrl(fields[j]);
                                    break;
    							// Counts are stored with a suffix; for example "12" becomes "12
    							// Trips".
    							case 43:
                                    mTripItem.setVendorTakenTrips(fields[j]+" Trips");
                                    break;
    							case 44:
                                    mTripItem.setDriverTakenTrips(fields[j]+" Trips");
                                    break;
    							case 45:
                                    mTripItem.setRydelogTripId(fields[j]);
                                    break;
    							case 46:

                                    mTripItem.setGroupId(fields[j]);
                                    break;
                                case 47:
                                	mTripItem.setIsTicket(fields[j]);
                                	break;
    							// Replaces the notes from position 20 only when the stored default
    							// app language is ES, ignoring case.
    							case 48:
    								String ClientLangauge = mPreferencesManager.getStringValue(AppUtils.APPDEFAULTLANGUAGE, "");
    								if(ClientLangauge.equalsIgnoreCase("ES"))
    									mTripItem.setNotes(fields[j]);
                                    break;
                                case 49:
                                	mTripItem.setRydelogMobilityCode(fields[j]);
                                    break;
    							}
    						}

    						// Records with fewer than 30 fields are parsed but never added to the
    						// list.
    						if(fields.length>=30){
    							
    							
    							
    							String fare="";
    							String notes=" "+getString(R.string.txt_UNPAID);
    							// A non-numeric collected fare throws here, and the surrounding
    							// catch then skips the remaining records.
    							if(mTripItem.getCollectedFare()!=null && Double.parseDouble(mTripItem.getCollectedFare())>0.0)
    								notes=getString(R.string.txt_PAID);
    							
    							if(mTripItem.getOperId()!=null&&mTripItem.getOperId()!=AppUtils.rc_null&&
    									mTripItem.getDisposition().equalsIgnoreCase("t")) {
    								if(mTripItem.getPayUpFront().equalsIgnoreCase("y") && !(mTripItem.getOperOnlinePayment().equalsIgnoreCase("y")&&mTripItem.getCollectedFare().equalsIgnoreCase("0")) && !(mTripItem.getOperOnlinePayment().equalsIgnoreCase("y")&&Double.parseDouble(mTripItem.getCollectedFare())>0.0))//Pay Upfront
    									notes=getString(R.string.txt_Pay_on_Board);
    								if(mTripItem.getPayUpFront().equalsIgnoreCase("n"))//POB
    									notes=getString(R.string.txt_Pay_on_Board);
    								
    							}
    							if(mTripItem.getRideStatus()!=null && mTripItem.getRideStatus().length()>0){
    								String rideStatusArr[]=mTripItem.getRideStatus().split("\\|");
    								if(rideStatusArr[0].equalsIgnoreCase(AppUtils.rc_null) && !rideStatusArr[1].equalsIgnoreCase(AppUtils.rc_null))
    									fare=rideStatusArr[1];
    								else if (!rideStatusArr[1].equalsIgnoreCase(AppUtils.rc_null))
    									fare=rideStatusArr[1];
    							}
    							// Trips whose id starts with R are left out. Each kept trip stores
    							// its raw record as its multi-modal data.
    							if (mTripItem.getTripId()==null ||  !mTripItem.getTripId().startsWith("R")) {
    								mTripItem.setMultiModalData(segment);
    								mTripItems.add(mTripItem);
    							}
    						}

              			}
              			// Called on both the normal path and the catch path, so records parsed
              			// before a failure are still displayed.
              			processData();
              		} catch (Exception e) {
              			e.printStackTrace();
              			processData();
              		}
              	} else {
                	tvNodataLayout.setVisibility(View.VISIBLE);
                	rvFutureTrips.setVisibility(View.GONE);
                }
            }
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Splits data on AppUtils.char15. The first segment is a JSON MultiModalItemList, and each
	 * later segment is one booked leg split on AppUtils.char14 and read at positions 2, 5, 16, 20
	 * and 21, so every leg segment needs at least 22 fields. An empty or rc_null first segment
	 * shows an alert and stops. Only JSON syntax errors are caught here; other exceptions reach
	 * the caller.
	 */
	public void formateMultiModalData(String data) {
		if (viewDestroyed) {
			return;
		}
		String multiMdalData = data;
		String[] segments = multiMdalData.split(AppUtils.char15);
		try {

			if (segments.length > 0) {
				if (segments[0].length() > 0 && !segments[0].equalsIgnoreCase(AppUtils.rc_null))
					mMultiModalItemList = new Gson().fromJson(segments[0], MultiModalItemList.class);
				else {
					AppUtils.showAlertDialog(mActivity, getString(R.string.txt_itinerary_not_available));
					return;
				}
			}
			// Rebuilt on every call so booked legs from an earlier itinerary do not carry over.
			itineraryTripItems = new ArrayList<TripItem>();
			for (int i = 1; i < segments.length; i++) {
				TripItem mTripItem = new TripItem();
				String[] items = segments[i].split(AppUtils.char14);
				mTripItem.setProviderName(items[2]);
				mTripItem.setTripFare(items[5]);
				mTripItem.setProviderImage(items[20]);
				mTripItem.setMultilegBookedIndex(items[21]);
				mTripItem.setDisposition(items[16]);
				
				itineraryTripItems.add(mTripItem);
			}
			
			
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
			return;
		}
		
		
		try {
			if (progressd != null && progressd.isShowing()) {
				progressd.dismiss();
			}
			// This dialog stays up during background geocoding and is replaced again before the
			// rows are built.
			progressd = ProgressDialog.show(mActivity, "", "");
			ArrayList<PlaceAddress> locations = new ArrayList<>();
			
			// Locations alternate pickup then drop for each leg, so leg k's pickup sits at 2k and
			// its drop at 2k+1; three legs give six entries.
			for (int i = 0; i < mMultiModalItemList.getMultiModalItem().size(); i++) {
				MultiModalItem multiModalItem = mMultiModalItemList.getMultiModalItem().get(i);
				PlaceAddress pick = new PlaceAddress();
				pick.setLat(String.valueOf(multiModalItem.getPustoplat()));
				pick.setLng(String.valueOf(multiModalItem.getPustoplong()));
				pick.setAddressLocation(multiModalItem.getPustopname());
				locations.add(pick);
				
				PlaceAddress drop = new PlaceAddress();
				drop.setLat(String.valueOf(multiModalItem.getDostoplat()));
				drop.setLng(String.valueOf(multiModalItem.getDostoplong()));
				drop.setAddressLocation(multiModalItem.getDostopname());
				locations.add(drop);
				
			}
			
			reverseGeoCodeLatLng(locations);
		}catch (Exception e){
			// On any failure while collecting locations, the trip list adapter is rebuilt instead
			// and the itinerary is not shown.
			loadData();
		}
		
	}
	/**
	 * Replaces the adapter with a new one over mTripItems and passes this fragment to it. An empty
	 * or null list leaves the current adapter as it is.
	 */
	public void loadData() {
       if (mTripItems!=null && mTripItems.size()>0){
           mDailyTripsAdapter = new DailyTripsAdapter(mActivity, mTripItems,this);
           rvFutureTrips.setAdapter(mDailyTripsAdapter);
       }
    }
    ///////////////////       CP Trips     //////////////////
    private class GetCP_Trips extends AsyncTask<String, String, String> {
        /**
         * Sends an empty form POST through AppUtils.rydeLogPost to the stored tenant URL. The
         * query string carries the tenant id and a parameter joining the NEMT client id and client
         * type with AppUtils.NemtColSep. A null response throws when the body is read and, like
         * any other error, leaves an empty string for processCPTrips.
         */
        @Override
        protected String doInBackground(String... params) {
            String data = "";
			String nemtId = mPreferencesManager.getStringValue(AppUtils.NEMTCLIENTID, "");
			String clientType = mPreferencesManager.getStringValue(AppUtils.ClientType, "");
			try {
				String requestUrl = mPreferencesManager
						.getStringValue(AppUtils.CP_Site_TenantUrl, "")
						+ "NEMT?cmd=getcpclienttrips&userid=API_USER_ID&tenantid="
						+ mPreferencesManager.getStringValue(
								AppUtils.CP_Site_TenantId, "")+ "&nemtparam="+ nemtId+AppUtils.NemtColSep+clientType;
			
				
            	// The request is sent before the log lines run, so a failed call is never logged.
            	Response response = AppUtils.rydeLogPost(requestUrl,new FormBody.Builder().build());
            	
            	mLogHelper.Msg("rest request ", requestUrl);
            	RenreLioLogger.log(mActivity, "rest request ", requestUrl);
				data = response.body().string();

				mLogHelper.Msg("rest response", data);
				RenreLioLogger.log(mActivity, "rest request ", data);
			} catch (Exception e) {
				e.printStackTrace();
			}
            return data;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            processCPTrips(response);
        }
    }
    ///////////////////       CP Trips Ends  //////////////////
	
	private void processCPTrips(String data) {
		// Both indicators are stopped first. The body must contain AppUtils.NemtColSep somewhere;
		// otherwise, including the empty string from a failed request, the list is replaced with
		// an empty one and the no-data layout is shown. When the first column equals the localized
		// nok string, the no-data layout is shown but mTripItems is left as it was.
		try {
			
			String mCommunity = mPreferencesManager.getStringValue(AppUtils.PREFERREDCOMMUNITY, "");
			mSwipeRefreshLayout.setRefreshing(false);
	         mProgressBar.setVisibility(View.GONE);
			if (data.length() > 0 && data.contains(AppUtils.NemtColSep)) {
				// split takes a regular expression, so the separator is prefixed with a backslash
				// so that a one-character separator matches literally.
				String rc=data.split("\\"+AppUtils.NemtColSep)[0];
				if (rc.equalsIgnoreCase(getString(R.string.nok))) {
					rvFutureTrips.setVisibility(View.GONE);
					tvNodataLayout.setVisibility(View.VISIBLE);
				}else {
					

					try {

						if (mTripItems!=null && mTripItems.size()>0){
			                mTripItems.clear();
			            }
						// Each '~'-separated record is split into columns, and positions not
						// listed in the switch are skipped.
						for (String segment : data.split("~")) {
	    						TripItem mTripItem = new TripItem();
	    						String[] items = segment.split("\\"+AppUtils.NemtColSep);
	    						for (int j = 0; j < items.length; j++) {
	    							switch (j) {
	    							case 0:
	    								mTripItem.setTravelDate(items[j]);
	    								break;
	    							case 1:

										mTripItem.setDoTime(items[j]);
	    								break;
	    							case 5:
	    								mTripItem.setPuAddress(items[j]);
	                                    break;
	    							case 6:
	    								mTripItem.setDoAddress(items[j]);
	                                    break;
	    							case 7:
	                                    mTripItem.setTripId(items[j]);
	                                    break;
	    							case 8:
	                                    mTripItem.setRydelogTripId(items[j]);
	                                    break;
	    							case 9:
	                                    mTripItem.setNotes(items[j]);
	                                    break;
	    							case 10:
	                                    mTripItem.setMobilities(items[j]);
	                                    break;
                                    case 11:
                                        mTripItem.setOperId(items[j]);
                                        break;
	    							case 12:
	    								mTripItem.setCollectedFare(items[j]);
	                                    break;
	    							case 14:
	    								mTripItem.setDisposition(items[j]);
	                                    break;
	    							case 15:
	    								mTripItem.setPuTime(items[j]);
	                                    break;
	    							// Runs after position 11, so it overrides the operator id
	    							// whenever the record is long enough.
	    							case 16:
                                        mTripItem.setOperId(items[j]);
                                        break;

	    							case 17:
                                        mTripItem.setOperatorPhone(items[j]);
                                        break;
	    							case 20:
                                        mTripItem.setPuLatLng(items[j]);
                                        break;
	    							case 21:
                                        mTripItem.setDoLatLng(items[j]);
                                        break;
	    							case 22:
                                        mTripItem.setServiceId(items[j]);
                                        break;
	    							case 23:
                                        mTripItem.setDriverId(items[j]);
                                        break;
	    							case 24:
                                        mTripItem.setDriverName(items[j].trim());
                                        break;
	    							case 25:
	    								mTripItem.setDriverSupplierId(items[j]);
                                        break;
	    							}
	    						}

                                // Keeps trips whose id does not start with R and whose travel date
                                // AppUtils.isTripPastDatedNew does not report as past. Each kept
                                // trip is stamped with the stored preferred community.
                                if ((mTripItem.getTripId() == null || !mTripItem.getTripId().startsWith("R")) && !AppUtils.isTripPastDatedNew(mTripItem.getTravelDate())) {
                                    mTripItem.setCommunity(mCommunity);
                                    mTripItems.add(mTripItem);
                                }
	    						
	    					
	    				}
						processData();
	              		} catch (Exception e) {
	              			// Because processData is skipped here, a failure leaves the list and
	              			// no-data visibility as they were, even though the list may already be
	              			// cleared.
	              			e.printStackTrace(); 
	              		}}
				
				
			} else {
				mTripItems=new ArrayList<TripItem>();
				processData();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The one place that switches between the list and the no-data layout based on the size of
	 * mTripItems, rebuilding the adapter only when there is something to show.
	 */
	private void processData() {
        mProgressBar.setVisibility(View.GONE);
        if (mTripItems!=null && mTripItems.size()>0){
            rvFutureTrips.setVisibility(View.VISIBLE);
            tvNodataLayout.setVisibility(View.GONE);
            loadData();
        }else {
            tvNodataLayout.setVisibility(View.VISIBLE);
            rvFutureTrips.setVisibility(View.GONE);
        }
    }
	@Override 
	public void onDestroyView() { 
		// Clears the static reference and marks the view gone so pending itinerary steps return
		// early; mTripItems is kept for the next view.
		super.onDestroyView();
		sDailyTrips = null;
		viewDestroyed=true;
	}
	  /**
	   * Runs GetMultiplePlaceAddressDetails over the locations. Its callback copies each resolved
	   * address's name, city, state, zip and county onto the leg at the same index, pickups and
	   * drops each by their own list position. When offline, it only dismisses the dialog and the
	   * itinerary is never shown.
	   */
	  private void reverseGeoCodeLatLng(ArrayList<PlaceAddress> locations) {
		  if (viewDestroyed) {
			return;
		}
			GetMultiplePlaceAddressDetails addressDetails = new GetMultiplePlaceAddressDetails(mActivity, new GetMultiplePlaceAddressDetails.onResponse() {
				
				@Override
				public void addressFetched(ArrayList<PlaceAddress> pickups, ArrayList<PlaceAddress> drops) {
					try {
						// Entries are matched to legs by position, so an entry past the last leg
						// throws; the catch still renders the itinerary with the fields filled so
						// far.
						for (int i = 0; i < pickups.size(); i++) {
							PlaceAddress pickupLocation = pickups.get(i);
							mMultiModalItemList.getMultiModalItem().get(i).setApustopname(pickupLocation.getAddressName());
							mMultiModalItemList.getMultiModalItem().get(i).setApustopcity(pickupLocation.getCity());
							mMultiModalItemList.getMultiModalItem().get(i).setApustopstate(pickupLocation.getState());
							mMultiModalItemList.getMultiModalItem().get(i).setApustopzip(pickupLocation.getZipcode());
							mMultiModalItemList.getMultiModalItem().get(i).setApustopcounty(pickupLocation.getCounty());
							
						}

						for (int i = 0; i < drops.size(); i++) {
							PlaceAddress dropLocation = drops.get(i);
							mMultiModalItemList.getMultiModalItem().get(i).setAdostopname(dropLocation.getAddressName());
							mMultiModalItemList.getMultiModalItem().get(i).setAdostopcity(dropLocation.getCity());
							mMultiModalItemList.getMultiModalItem().get(i).setAdostopstate(dropLocation.getState());
							mMultiModalItemList.getMultiModalItem().get(i).setAdostopzip(dropLocation.getZipcode());
							mMultiModalItemList.getMultiModalItem().get(i).setAdostopcounty(dropLocation.getCounty());
							
						}
						if (progressd != null && progressd.isShowing()) {
							progressd.dismiss();
						}
						// loadItineraryData dismisses this dialog on entry and shows its own.
						progressd = ProgressDialog.show(mActivity, "", "");
						loadItineraryData();
						
					} catch (Exception e) {
						e.printStackTrace();
						loadItineraryData();
					}
					
					
				}
			});
			// Copied into an array because the task is started with varargs parameters.
			PlaceAddress arr[] = new PlaceAddress[locations.size()];
			for (int i = 0; i < locations.size(); i++) {
				arr[i] = locations.get(i);
			}
			if(HomeScreen.sHomeScreen!=null && HomeScreen.sHomeScreen.networkChangeReceiver.isNetworkAvailable(mActivity)) {
				AppUtils.executeAsyncTask(addressDetails, arr);
			} else if (progressd != null && progressd.isShowing()) {
				progressd.dismiss();
			}   
	  }
	 
	 /**
	  * Builds one row per leg of mMultiModalItemList into llItineraryData, then shows the
	  * itinerary panel. A failure partway stops adding rows, but the panel still appears with the
	  * rows built so far and the dialog is dismissed. It also publishes the first usable pickup
	  * county and drop city of the legs through AppUtils static fields.
	  */
	 private void loadItineraryData() {
    	 
    	 if (viewDestroyed) {
			return;
		}
         
			if (progressd != null && progressd.isShowing()) {
				progressd.dismiss();
			}
			progressd = ProgressDialog.show(mActivity, "", "");
        try {
     		// Cleared first so a second itinerary does not append to the previous one's rows.
     		llItineraryData.removeAllViews();
     		LayoutInflater mInflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
     		// Reset before the loop because each is set only while still rc_null, so the first leg
     		// with a usable value wins.
     		AppUtils.mSegmentName=AppUtils.rc_null;
     		AppUtils.mServiceId=AppUtils.rc_null;
     		AppUtils.isOneLegSelected=false;

     		for (int i = 0; i < mMultiModalItemList.getMultiModalItem().size(); i++) {
     			final MultiModalItem multiModalItem = mMultiModalItemList.getMultiModalItem().get(i);

     			final View mContainer = mInflater.inflate(R.layout.layout_multimodal_item_new, null);
     			TextView puTimeTextView = (TextView) mContainer.findViewById(R.id.tvPuTime);
     			TextView doTimeTextView = (TextView) mContainer.findViewById(R.id.tvDoTime);

     			String mLegTravelTime = AppUtils.getTravelTimeInMinute(multiModalItem.getTraveltime());
     			// The leg's drop time comes from its displayed pickup time plus the travel minutes
     			// and is stored back on the leg. A non-numeric minute value throws here and ends
     			// the loop through the outer catch.
     			String mLegDoTime = AppUtils.getDoTime(multiModalItem.getBoxdisptime(), Integer.parseInt(mLegTravelTime));
     			mMultiModalItemList.getMultiModalItem().get(i).setLegDoTime(mLegDoTime);
     			puTimeTextView.setText(multiModalItem.getBoxdisptime());
     			doTimeTextView.setText(mLegDoTime);

     			TextView puAddressTextView = (TextView) mContainer.findViewById(R.id.tvPuAddress);
     			puAddressTextView.setText(multiModalItem.getPustopname());
     			final ImageView transportModeParent = (ImageView) mContainer.findViewById(R.id.ivTransportMode);
     			TextView transportModeTime = (TextView) mContainer.findViewById(R.id.tvTransportModeTime);
     			TextView doAddressTextView = (TextView) mContainer.findViewById(R.id.tvDoAddress);
     			Button btBookRidePass = (Button) mContainer.findViewById(R.id.btBookRidePass);
     			ImageView btnEdit = (ImageView) mContainer.findViewById(R.id.btn_edit);
     			ImageView btnRemove = (ImageView) mContainer.findViewById(R.id.btn_remove);
     			final ImageView serviceIcon = (ImageView) mContainer.findViewById(R.id.serviceIcon);
     			final TextView tvSelectedSupplierName = (TextView) mContainer.findViewById(R.id.tvSelectedSupplierName);
     			final TextView tvAfterTransportModeTime = (TextView) mContainer.findViewById(R.id.tvAfterTransportModeTime);
     			final LinearLayout ll_BeforeSelecttion = (LinearLayout) mContainer.findViewById(R.id.llBeforeSelecttion);
     			final LinearLayout ll_AfterSelecttion = (LinearLayout) mContainer.findViewById(R.id.llAfterSelecttion);
     			
     			btnRemove.setVisibility(View.GONE);
     			
     			// Booked trip for this leg, if any
     			TripItem selTripItem = null;
     			// Leg indices are zero-based: a booked index of "1" matches the second leg, and
     			// the first matching trip wins.
     			for ( int j = 0; j < itineraryTripItems.size(); j++) {
     				final TripItem mTripItem = itineraryTripItems.get(j);
     				if (mTripItem.getMultilegBookedIndex().equalsIgnoreCase(String.valueOf(i))) {
     					selTripItem = mTripItem;
     					break;
     				}
     			}

     			// Transport names are compared ignoring case, except the circulator check, which
     			// matches only the two spellings it tests. Car, taxi, bus and walk legs show the
     			// booked panel when their trip has disposition T; the other modes only set an
     			// icon.
     			if (multiModalItem.getTransport().equalsIgnoreCase("car")||
     					multiModalItem.getTransport().equalsIgnoreCase("Taxi")) {
     				transportModeParent.setImageResource(R.drawable.multimodal_taxi);
     				if (selTripItem != null && selTripItem.getDisposition().equalsIgnoreCase("T")) {
     					ll_BeforeSelecttion.setVisibility(View.GONE);
     					ll_AfterSelecttion.setVisibility(View.VISIBLE);
     					tvSelectedSupplierName.setText(selTripItem.getProviderName());
     					tvAfterTransportModeTime.setText("$"+selTripItem.getTripFare());
     					
     					final String companyImage = selTripItem.getProviderImage();
     					// An empty or rc_null image keeps the layout's default icon; an image that
     					// fails to decode falls back to the system gallery icon.
     					if (companyImage != null && companyImage.compareTo("") != 0 && !companyImage.equalsIgnoreCase(AppUtils.rc_null)) {
     						Bitmap image = AppUtils.decodeBase64(companyImage);
     						if (image != null)
     							serviceIcon.setImageBitmap(image);
     						else
     							serviceIcon.setImageResource(android.R.drawable.ic_menu_gallery);
     					}
     				} else {
     					 btnEdit.setVisibility(View.GONE);
     			     	 btnRemove.setVisibility(View.GONE);
     			     	transportModeParent.setVisibility(View.VISIBLE);
     			         btBookRidePass.setVisibility(View.INVISIBLE);
     			        
     			         ll_BeforeSelecttion.setVisibility(View.VISIBLE);
     					ll_AfterSelecttion.setVisibility(View.GONE);
     				}

     			}else if (multiModalItem.getTransport().equalsIgnoreCase("bus")) {
     				transportModeParent.setImageResource(R.drawable.multimodal_bus);
     				if (selTripItem != null && selTripItem.getDisposition().equalsIgnoreCase("T")) {
     					ll_BeforeSelecttion.setVisibility(View.GONE);
     					ll_AfterSelecttion.setVisibility(View.VISIBLE);
     					// A booked bus leg shows the full-day pass text instead of the provider
     					// name.
     					tvSelectedSupplierName.setText(getString(R.string.txt_full_day_pass));
     					tvAfterTransportModeTime.setText("$"+selTripItem.getTripFare());
     					
     					final String companyImage = selTripItem.getProviderImage();
     					if (companyImage != null && companyImage.compareTo("") != 0 && !companyImage.equalsIgnoreCase(AppUtils.rc_null)) {
     						Bitmap image = AppUtils.decodeBase64(companyImage);
     						if (image != null)
     							serviceIcon.setImageBitmap(image);
     						else
     							serviceIcon.setImageResource(android.R.drawable.ic_menu_gallery);
     						
     					}
     				} else {
     					 btnEdit.setVisibility(View.GONE);
     			     	 btnRemove.setVisibility(View.GONE);
     			     	transportModeParent.setVisibility(View.VISIBLE);
     			         btBookRidePass.setVisibility(View.INVISIBLE);
     			        
     			         ll_BeforeSelecttion.setVisibility(View.VISIBLE);
     					ll_AfterSelecttion.setVisibility(View.GONE);
     				}
     			}
     				else if (multiModalItem.getTransport().equalsIgnoreCase("plane")) {
     					transportModeParent.setImageResource(R.drawable.img_multimodal_plane);
     					btBookRidePass.setVisibility(View.INVISIBLE);
     			}
     			else if (multiModalItem.getTransport().equalsIgnoreCase("train")) {
     					transportModeParent.setImageResource(R.drawable.multimodal_train);
     					btBookRidePass.setVisibility(View.INVISIBLE);
     			}
     			else if (multiModalItem.getTransport().equalsIgnoreCase("walk")) {
     					transportModeParent.setImageResource(R.drawable.multimodal_walk);
     					
					// A booked walk leg is drawn with the taxi icon and the booked provider's name
					// and fare.
					if (selTripItem != null && selTripItem.getDisposition().equalsIgnoreCase("T")) {
						transportModeParent.setImageResource(R.drawable.multimodal_taxi);
						
						ll_BeforeSelecttion.setVisibility(View.GONE);
						ll_AfterSelecttion.setVisibility(View.VISIBLE);
						tvSelectedSupplierName.setText(selTripItem.getProviderName());
						tvAfterTransportModeTime.setText("$" + selTripItem.getTripFare());

						final String companyImage = selTripItem.getProviderImage();

						if (companyImage != null && companyImage.compareTo("") != 0 && !companyImage.equalsIgnoreCase(AppUtils.rc_null)) {
							Bitmap image = AppUtils.decodeBase64(companyImage);
							if (image != null)
								serviceIcon.setImageBitmap(image);
							else
								serviceIcon.setImageResource(android.R.drawable.ic_menu_gallery);
						}
					} else {
						btnEdit.setVisibility(View.GONE);
						btnRemove.setVisibility(View.GONE);
						transportModeParent.setVisibility(View.VISIBLE);
						btBookRidePass.setVisibility(View.INVISIBLE);
						ll_BeforeSelecttion.setVisibility(View.VISIBLE);
						ll_AfterSelecttion.setVisibility(View.GONE);
					}
     					
     			} else if (multiModalItem.getTransport().equalsIgnoreCase("Subway")) {
					transportModeParent.setImageResource(R.drawable.multimodal_train);
					btBookRidePass.setVisibility(View.INVISIBLE);
				}
     			
     			else if (multiModalItem.getTransport().contains("Circulator") || multiModalItem.getTransport().contains("circulator")) {
					transportModeParent.setImageResource(R.drawable.multimodal_bus);
					btBookRidePass.setVisibility(View.INVISIBLE);
				}
     			
     			else {
					// Any mode not listed above gets the taxi icon.
					transportModeParent.setImageResource(R.drawable.multimodal_taxi);
					btBookRidePass.setVisibility(View.INVISIBLE);
				}
     			// Both branches format the same way; the only difference is that 60 or more
     			// minutes are first passed through AppUtils.convertMinutesToHoursAndMinutes, still
     			// followed by " min". A leg with a selected service fare shows that fare above the
     			// time; otherwise the localized bus or walk label, or the raw transport name, sits
     			// two lines above it. Example: a 45-minute bus leg with no fare shows the bus
     			// label, a blank line, then 45 min.
     			try {
    				int travelTime = Integer.parseInt(mLegTravelTime);
    				
    				if (travelTime >= 60) {
    					mLegTravelTime = AppUtils.convertMinutesToHoursAndMinutes(mLegTravelTime);
    					if (multiModalItem.getSelectedServiceNameFare() != null && multiModalItem.getSelectedServiceNameFare().length() > 0) {
    						transportModeTime.setText("$"+multiModalItem.getSelectedServiceFare()+"\n"+mLegTravelTime+" min");
    					} else {
    						String trasndportMode = multiModalItem.getTransport();
    						if (trasndportMode.equalsIgnoreCase("bus"))
    							trasndportMode = getString(R.string.txt_bus);
    						else if (trasndportMode.equalsIgnoreCase("walk"))
    							trasndportMode = getString(R.string.txt_walk);
    						transportModeTime.setText(trasndportMode + "\n\n" + mLegTravelTime+" min");
    					}
    				}

    				else {

    					if (multiModalItem.getSelectedServiceNameFare() != null && multiModalItem.getSelectedServiceNameFare().length() > 0) {
    						transportModeTime.setText("$"+multiModalItem.getSelectedServiceFare()+"\n"+mLegTravelTime+" min");
    					} else {
    						String trasndportMode = multiModalItem.getTransport();
    						if (trasndportMode.equalsIgnoreCase("bus"))
    							trasndportMode = getString(R.string.txt_bus);
    						else if (trasndportMode.equalsIgnoreCase("walk"))
    							trasndportMode = getString(R.string.txt_walk);
    						transportModeTime.setText(trasndportMode + "\n\n" + mLegTravelTime+" min");
    					}
    				}

    				
    			} catch (Exception e) {
    				e.printStackTrace();
     }
     			
     			
     			doAddressTextView.setText(multiModalItem.getDostopname());
     			
     			// Example: pickup counties of empty, X and Y across three legs leave X in
     			// AppUtils.mSegmentName.
     			String mSegmentName = multiModalItem.getPustopcounty();
     			if (mSegmentName != null && mSegmentName.length() > 0 && !mSegmentName.equalsIgnoreCase(AppUtils.rc_null) && AppUtils.mSegmentName.equalsIgnoreCase(AppUtils.rc_null)) {
     				AppUtils.mSegmentName = mSegmentName;
     			}

     			String dostopcity = multiModalItem.getDostopcity();
  				if (dostopcity != null && dostopcity.length() > 0 && !dostopcity.equalsIgnoreCase(AppUtils.rc_null)
  						&& AppUtils.mServiceId.equalsIgnoreCase(AppUtils.rc_null)) {
  					AppUtils.mServiceId = dostopcity;
  				}
     			
                
     			// runOnUiThread adds the row at once when already on the main thread and otherwise
     			// posts it; posts run in order, so rows keep leg order either way.
     			final View item = mContainer;
     			mActivity.runOnUiThread(new Runnable() {

     				@Override
     				public void run() {
     					llItineraryData.addView(item);
     				}
     			});
     		}
     	} catch (Exception e) {
     		e.printStackTrace();
     		
     		if (progressd != null && progressd.isShowing()) {
    			progressd.dismiss();
    		}
     	}
        
        // Outside the try, so the panel appears even after a failure partway through the legs.
        rlItineraryParent.setVisibility(View.VISIBLE);
	if (progressd != null && progressd.isShowing()) {
		progressd.dismiss();
	}
     }
}
