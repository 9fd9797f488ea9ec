package com.renrelio.hybrid;
import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.AutocompleteSessionToken;
import com.google.android.libraries.places.api.net.PlacesClient;
import com.google.gson.Gson;
import com.renrelio.hybrid.Api.WebApiCallback;
import com.renrelio.hybrid.Api.WebApiLookup;
import com.renrelio.hybrid.autoride.AutoRideActivity;
import com.renrelio.hybrid.community.modal.CommunityItem;
import com.renrelio.hybrid.community.modal.CommunityService;
import com.renrelio.hybrid.crashreport.MyExceptionHandler;
import com.renrelio.hybrid.customwidgets.RenreLioWebView;
import com.renrelio.hybrid.drivertracking.response.GpsDataResponse;
import com.renrelio.hybrid.drivertracking.response.VehicleGpsDataResponse;
import com.renrelio.hybrid.globalvariable.GlobalVar;
import com.renrelio.hybrid.gps.GPS;
import com.renrelio.hybrid.synccontacts.SyncContactsApiCallback;
import com.renrelio.hybrid.synccontacts.SyncContacts_Invitee;
import com.renrelio.hybrid.utils.AppUtils;
import java.util.ArrayList;
import java.util.List;

// Main activity hosting the hybrid web content, community features and driver tracking.
public class HomeScreen extends BaseActivity implements MyTabClickListener, WebApiCallback, SyncContactsApiCallback {

	/**
	 * Lifecycle hook with no work beyond the superclass; the activity's setup is all in onCreate
	 * and onResume.
	 */
	@Override
	public void onStart() {
		super.onStart();

	}

	/**
	 * Static handle to the running instance, set in onCreate, so other classes can reach it; it
	 * keeps pointing at the last created instance.
	 */
	public static HomeScreen sHomeScreen;

	public boolean mIsCallFromSelectMobility;
	private String mCommId;
	private CommunityItem mCommunityItem;
	private BaseActivity mActivity;
	private RelativeLayout mContainerLinearLayout;
	@BindView(R.id.content_webview)
	RenreLioWebView mContentWebView;
	private GlobalVar mGlobalVar;
	@BindView(R.id.swipe_refresh_layout)
	SwipeRefreshLayout mSwipeRefreshLayout;
	public Tracker mTracker;
	private View mView;
	private WebApiLookup mWebApiLookup;
	public PlacesClient placesClient;
	public AutocompleteSessionToken token;
	private String char15;
	private boolean onLocationServiceFromHome;

	public String agencyId;
	public String stopId;

	@Override
	protected void onStop() {

		super.onStop();
	}

	Handler messageHandler;
	public Handler driveretahandler;
	public Runnable driveretarunnable;
	public NetworkChangeReceiver networkChangeReceiver;

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// Push data is handled only when the "hsv" extra equals "Y", ignoring case; a missing
		// bundle or extra is ignored.
		Bundle extras = intent.getExtras();
		if (extras != null && extras.getString("hsv") != null
				&& extras.getString("hsv").equalsIgnoreCase("Y")) {
			handlePushData(extras);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The receiver is registered in onCreate, so it is unregistered once here; the null check
		// covers a destroy before registration.
		if (networkChangeReceiver != null) {
			unregisterReceiver(networkChangeReceiver);
		}
		mSwipeRefreshLayout.setRefreshing(false);
		HomeScreen.setIsAppVisible(false);
		cancelTimer();
		mDataSource.setAllmonitoringFalse();
		mDataSource.setAllSendingMsgStatus_toOUT();
		mDataSource.removePicturesFromQRydes();

		NotificationManager nMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		nMgr.cancel((int) -12);
		/** Removing Notifications **/
		nMgr.cancelAll();

		// Marks monitoring as stopped before location updates and the monitoring service are shut
		// down.
		mGlobalVar.setMonitoringStopped(true);
		// A failure to stop location updates is logged and does not stop the rest of the teardown.
		try {
			GPS.getInstance(mActivity).stopLocationUpdates();
		} catch (Exception e) {
			e.printStackTrace();
		}
		stopMonitoringService();

		List<ApplicationInfo> packages;
		PackageManager pm;
		pm = getPackageManager();
		packages = pm.getInstalledApplications(0);
		ActivityManager mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		for (ApplicationInfo packageInfo : packages) {
			// FLAG_SYSTEM is bit 0, so this test skips system apps; of the rest, only this app's
			// own package is passed to killBackgroundProcesses.
			if ((packageInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 1)
				continue;
			if (packageInfo.packageName.equals("com.renrelio.hybrid"))
				mActivityManager.killBackgroundProcesses(packageInfo.packageName);
		}
		mDataSource.close();
		finish();

		// Unless a logout set the flag, the process is ended right after finish(); during logout
		// it stays alive so the next screen can run.
		if (!AppUtils.isLogoutTriggered) {
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(0);
		}

	}

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		mView = getLayoutInflater().inflate(R.layout.activity_homescreen, null);
		// Views are bound against the inflated layout before it is attached to rlContainer.
		ButterKnife.bind(this, mView);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

		mContainerLinearLayout = (RelativeLayout) findViewById(R.id.rlContainer);
		mContainerLinearLayout.addView(mView);

		mActivity = HomeScreen.this;
		sHomeScreen = HomeScreen.this;

		// Reset on every create, so a later destroy ends the process unless a logout sets the flag
		// again.
		AppUtils.isLogoutTriggered = false;
		onLocationServiceFromHome = false;
		Thread.setDefaultUncaughtExceptionHandler(new MyExceptionHandler(HomeScreen.this,
				HomeScreen.class));

		// Both environments build the base URL from the stored website URL and version.
		ServerUrl.baseUrl = getResources().getBoolean(R.bool.isEnvironmentMobile)
				? mPreferencesManager.getStringValue(AppUtils.url_website, "")
				+ mPreferencesManager.getStringValue(AppUtils.website_version, "")
				: mPreferencesManager.getStringValue(AppUtils.url_website, "")
				+ mPreferencesManager.getStringValue(AppUtils.website_version, "");
		ServerUrl.nemtBaseUrl = ServerUrl.nemtBaseUrl
				+ mPreferencesManager.getStringValue(AppUtils.nemt_version, "");

		AppUtils.MAPS_KEY = mPreferencesManager.getStringValue(AppUtils.MAPS_API_KEY, "");
		// Falls back to the built-in key when no maps key is stored, e.g. an empty stored value.
		if (AppUtils.MAPS_KEY != null && AppUtils.MAPS_KEY.length() > 0)
			Places.initialize(getApplicationContext(), AppUtils.MAPS_KEY);
		else
			Places.initialize(getApplicationContext(), AppUtils.MAPS_KEY_TEMP);
		placesClient = Places.createClient(getApplicationContext());
		token = AutocompleteSessionToken.newInstance();

		initIds();
		setupWebView();

		Bundle extras = getIntent().getExtras();
		mTracker = ((RenreLio) getApplication()).getDefaultTracker();
		if (getResources().getBoolean(R.bool.isSendAnalytics)) {
			mTracker.setScreenName("HomeScreen");
			mTracker.send(new HitBuilders.ScreenViewBuilder().build());
		}
		AutoRideActivity.sAutoCounter = 0;

		// Only user type 1 loads the home fragment here; a "pt" extra from the launch intent is
		// forwarded to it.
		if (mUserType == 1) {
			clearFragmentStack(0);
			Bundle bundle = null;

			if (extras != null && extras.getString("pt") != null) {
				bundle = new Bundle();
				bundle.putString("pt", extras.getString("pt"));
			}
			loadFragment(bundle, "homescreen");
		}

		IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		networkChangeReceiver = new NetworkChangeReceiver();
		registerReceiver(networkChangeReceiver, filter);

		getBrainTreeToken();
		requestJoinedCommunityList("");
	}

	@Override
	public void onRequestSuccessful(String requestCode, String response) {

		if (requestCode.equalsIgnoreCase("106MC")) {
			processCommunityPayload(response);
		} else if (requestCode.equalsIgnoreCase("48SF")) {
			// These responses carry their payload after the first "~", e.g. "48SF~data" gives
			// "data"; a response without "~" throws here.
			String[] stopLists = response.split("~");
			if (!stopLists[1].equalsIgnoreCase("NO_DATA_FOUND")) {
				sHomeScreen.stopsPayload = stopLists[1];
				Bundle bundle = new Bundle();
				bundle.putString("url", ServerUrl.baseUrl + "mBookRideIndia.html");
				sHomeScreen.loadFragment(bundle, "default");
			} else {
				AppUtils.showAlertDialog(mActivity, "No routes available for this Agency");
			}
		} else if (requestCode.equalsIgnoreCase("11PL")) {
			processPayload_11PL(response);
		} else if (requestCode.equalsIgnoreCase("8BTC")) {
			String responses[] = response.split("~");
			processPayload_8BTC(responses[1]);
		} else if (requestCode.equalsIgnoreCase("20AC")) {
			System.out.println("20AC :: on HOME SCREEN :: " + response);
			String respData[] = response.split("~");
			processStateCommunityList_20AC(respData[1]);
		}else{
			// Unhandled request codes go to every attached BaseFragment; an exception in one
			// fragment is logged and the rest still receive it.
			List<Fragment> fgList = getSupportFragmentManager().getFragments();
			if (fgList != null) {
				for (Fragment fg : fgList) {
					try {
						if (fg instanceof BaseFragment)
							((BaseFragment) fg).onRequestSuccessful(requestCode, response);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	public void redirectToHomeScreen() {
		clearFragmentStack(1);
		// Clearing the fragment stack alone leaves the old page visible, so the web view is also
		// blanked.
		loadWebViewWithUrl("about:blank");
	}

	public void refreshTripsData() {
		// Posted to the web view so the script call runs on its thread.
		mContentWebView.post(new Runnable() {
			@Override
			public void run() {
				mContentWebView.loadUrl("javascript:GetQRTrips()");
			}
		});
	}

	/**
	 * The actual work for codes 360, 353, 359 and 362 is done by messageHandler, which must be set
	 * before these methods are called.
	 */
	public void reloadCurrentPage() {
		Message message = new Message();
		message.what = 360;
		messageHandler.sendMessage(message);
	}

	@Override
	public void removeCurrentFragment() {
		try {
			getSupportFragmentManager().popBackStackImmediate();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void openHybridPage(final String pageUrl) {
		if (getResources().getBoolean(R.bool.isSendAnalytics)) {
			if (pageUrl.equalsIgnoreCase("myqrydes"))
				mTracker.send(new HitBuilders.EventBuilder().setCategory("Action").setAction("TripBooked-" + "SUCCESS").build());
			else if (pageUrl.equalsIgnoreCase("transactions"))
				mTracker.send(new HitBuilders.EventBuilder().setCategory("Action").setAction("Transaction-" + "SUCCESS").build());
		}

		Message message = new Message();
		message.what = 353;

		Bundle bundle = new Bundle();
		bundle.putString("message", pageUrl);
		message.obj = bundle;

		messageHandler.sendMessage(message);

	}

	public void openDriverTracking(final String pickupLatLng, final String dropoffLatLng) {
		if (AppUtils.driverTrackingSupplirId.equalsIgnoreCase(AppUtils.rc_null) == false
				&& AppUtils.driverTrackingSupplirId.equalsIgnoreCase(AppUtils.rc_null) == false) {
			// Pending ETA updates are cancelled before the tracking screen is opened.
			driveretahandler.removeCallbacks(driveretarunnable);
			Message message = new Message();
			message.what = 362;

			Bundle bundle = new Bundle();
			bundle.putString("thePuLatLng", pickupLatLng);
			bundle.putString("theDuLatLng", dropoffLatLng);
			message.obj = bundle;

			messageHandler.sendMessage(message);
		} else {
			AppUtils.showAlertDialog(this, "Driver not assigned to this trip.");
		}
	}

	public void openQuonChatPage(final String pageUrl) {
		sendRequestToWeb("QuonChat", mPreferencesManager.getStringValue(AppUtils.USERID, "") + char15 + pageUrl);

	}

	public void pageTitleRequest(final String pageTitle) {
		Message message = new Message();
		message.what = 359;

		Bundle bundle = new Bundle();
		bundle.putString("message", pageTitle);
		message.obj = bundle;

		messageHandler.sendMessage(message);
	}


	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);


		switch (requestCode) {
			case 34:
				// The contact sync starts only once: not when already recorded as synced, and only
				// if carpool is enabled.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
						&& !(mPreferencesManager.getBooleanValue(AppUtils.CONTACT_SYNCED, false)) && mActivity.getResources().getBoolean(R.bool.isCarpoolAvailable)) {
					AppUtils.executeAsyncTask(new SyncContacts_Invitee(this));
					// Set so that onResume does not start a second sync in the same process.
					AppUtils.isContactSynced=true;
				}
				// falls through: the result is also passed on to the fragments
			default:
				List<Fragment> fgList = getSupportFragmentManager().getFragments();
				if (fgList != null) {
					for (Fragment fg : fgList) {
						try {
							fg.onRequestPermissionsResult(requestCode, permissions, grantResults);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				break;
			case 35:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					dealGPS();
				}
				break;
			case 36:
				// Each permission in a combined request is handled on its own; location grants
				// start GPS and contact grants may start the sync.
				for (int i = 0; i < permissions.length; i++) {
					if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
						Log.d("Permissions", "Permission Granted: " + permissions[i]);
						if (permissions[i].equals(Manifest.permission.ACCESS_COARSE_LOCATION)) {
							dealGPS();
						} else if (permissions[i].equals(Manifest.permission.READ_CONTACTS)) {
							if (!(mPreferencesManager.getBooleanValue(AppUtils.CONTACT_SYNCED, false)) && mActivity.getResources().getBoolean(R.bool.isCarpoolAvailable)) {
								AppUtils.executeAsyncTask(new SyncContacts_Invitee(this,false));
								AppUtils.isContactSynced=true;
							}
						}
					} else if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
						Log.d("Permissions", "Permission Denied: " + permissions[i]);
					}
				}
				break;
		}
	}


	public void openCommunityRoutes() {
		ArrayList<CommunityService> communityServiceArrayList = mCommunityItem.getCommunityServiceArrayList();
		Bundle bundle;
		// This local shadows the field of the same name and is assigned from it before use.
		BaseActivity mActivity;
		String tag;

		// Several services open the service list; exactly one goes straight to its routes with
		// lower-cased ids; none is allowed only for the two listed community ids.
		if (communityServiceArrayList != null && communityServiceArrayList.size() > 0) {
			if (communityServiceArrayList.size() > 1) {
				AppUtils.mTempCommunityId = AppUtils.rc_null;
				bundle = new Bundle();
				bundle.putSerializable("community", mCommunityItem);
				bundle.putSerializable("isShowFavorite", false);
				mActivity = this.mActivity;
				tag = "communityservices";
			} else {
				String mCommunitySupplierId = communityServiceArrayList.get(0).getSupplierName();
				String mCommunityServiceId = communityServiceArrayList.get(0).getId();
				AppUtils.mTempCommunityId = AppUtils.rc_null;

				AppUtils.mCommunityTrackerUrl=mCommunityItem.getTrackingUrl();
				getAllRoutes(mCommunitySupplierId.toLowerCase(), mCommunityServiceId.toLowerCase());
				return;
			}


		}
		else if ((mCommId.equalsIgnoreCase("GuCo")) || (mCommId.toLowerCase().equalsIgnoreCase("dtucomm")))
		{
			AppUtils.mTempCommunityId = mCommId.toLowerCase();
			AppUtils.mCommunityTrackerUrl ="http://203.0.113.50:7400/CallCenter/TripLogApi.ashx";
			bundle = new Bundle();
			bundle.putSerializable("community", mCommunityItem);
			mActivity = this.mActivity;
			tag = "communitymaptraker";
		} else {
			AppUtils.mTempCommunityId = AppUtils.rc_null;
			AppUtils.showAlertDialog(this.mActivity, "No Service available for this community.");
				return;
		}

		mActivity.loadFragment(bundle, tag);

	}

	public void openCommunitySettingScreen() {
		checkLoactionForCommunityList();
	}

	public void processLoginPayload20AUC(String accCode, String payLoad) {

		if (accCode == null || accCode.length() <= 0 || accCode.equalsIgnoreCase("null") || accCode.equalsIgnoreCase("NOK") || accCode.equalsIgnoreCase("NO_DATA_FOUND")) {

			ArrayList<CommunityItem> communityItemArrayList = new ArrayList<>();
		}

		processCommunityData(accCode, payLoad);
	}

	public void processData_601SD(String dataJSON) {
		Gson gson = new Gson();
		GpsDataResponse gpsDataResponseObj = gson.fromJson(dataJSON, GpsDataResponse.class);
		// Stops at the first entry without a vehicle; later entries are not processed.
		for (VehicleGpsDataResponse vehicleGpsDataResponse : gpsDataResponseObj.getGpsDataResponses()) {
			if (vehicleGpsDataResponse.getVehicle() == null) {
				break;
			}

			double lat = vehicleGpsDataResponse.getLatitude();
			double lng = vehicleGpsDataResponse.getLongitude();

			// One ETA task is started per vehicle position.
			AppUtils.executeAsyncTask(new GetEta(), lat, lng);
		}

	}


	@Override
	protected void onResume() {
		super.onResume();

		destroyPushNotifications();
		HomeScreen.setIsAppVisible(true);
		// The shared lookup's callback is pointed back at this activity on every resume.
		mWebApiLookup.setWebApiCallback(this);
		setIndexOfSelectedActivity();

		try {
			AppUtils.deleteCache(this);
			AppUtils.freeMemory();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Contact sync runs at most once per process through the static flag, even across resumes.
		if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED && mActivity.getResources().getBoolean(R.bool.isCarpoolAvailable)) {
			if (!AppUtils.isContactSynced) {
				AppUtils.executeAsyncTask(new SyncContacts_Invitee(this,false));
				AppUtils.isContactSynced=true;
			}
		}
	}

	public void provideAccessLocationExplanationForCommunity() {

		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setTitle(R.string.app_name);
		builder.setMessage(getString(R.string.read_location_permission_explanation_for_community));

		builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				try {
					// Unlike the join variant, this marks the location check as coming from
					// mobility selection.
					mIsCallFromSelectMobility = true;
					checkLocationSettings();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
		builder.show();
	}


	public void provideAccessLocationExplanationForJoinCommunity() {

		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setTitle(R.string.app_name);
		builder.setMessage(getString(R.string.read_location_permission_explanation_for_community));

		builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				try {
					checkLocationSettings();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
		builder.show();
	}

	public void requestStops(String agencyIdList) {

		// The input is "agency^stop"; "^" is escaped because split takes a regex. Input without
		// "^" throws.
		String[] data = agencyIdList.split("\\^");
		agencyId = data[0];
		stopId = data[1];

		Connection_Universal connection = new Connection_Universal(HomeScreen.this, this, true, AppUtils.WebURI.wsURI_QTIP);
		String[] obj = {"48SF", agencyId + AppUtils.char14 + stopId};
		// When no network is available the request is dropped without notice.
		if (networkChangeReceiver.isNetworkAvailable(mActivity)) {
			AppUtils.executeAsyncTask(connection, obj);
		}
	}


	@Override
	protected void onSaveInstanceState(Bundle outState) {
		String workaroundForBug19917Key = "WORKAROUND_FOR_BUG_19917_KEY";
		// Adds a fixed entry before the superclass writes into it, so the saved state is never
		// empty.
		outState.putString(workaroundForBug19917Key, "WORKAROUND_FOR_BUG_19917_VALUE");
		super.onSaveInstanceState(outState);
	}

	@Override
	public void requestData(String type, String message) {

	}

	@Override
	public void onRequestFailed(String requestCode, String error) {

	}

	@Override
	public void onTabClick(View view, int index) {

	}

}
