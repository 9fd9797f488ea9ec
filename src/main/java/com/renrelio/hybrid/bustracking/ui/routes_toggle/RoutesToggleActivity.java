/*
 * Lists the routes of the selected transit system as toggles, lets the user enable all, none or
 * single routes and filter them by search text, and refreshes route geometry, stops and ETAs from
 * a REST service into the database. initializeRoutes reads the system and its toggled routes from
 * RealmManager into view models that it shares with RouteToggleAdapter, and the show-all handler
 * then calls getPolyLinesAndStopsWithETA. That method either fetches polylines first with
 * GetRoutePolyline, whose reply flows through onRequestSuccessful to processRoutePolyLines601RP,
 * or reuses the polylines cached in the static AppUtils.aRoutePolyLines. Depending on the
 * IsShowStop preference, the next step is either GetAllStopsWithETAForRoute feeding
 * processStopsAndETA601SE or processWithoutStopsRoutesAndPolylines. On success, each of those two
 * saves the rebuilt route list and sets AppUtilsBusTracker.isRoutesRefreshed. Back, toolbar up and
 * the return button all leave through finishToggleActivity.
 */
package com.renrelio.hybrid.bustracking.ui.routes_toggle;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import butterknife.OnClick;

import com.google.gson.Gson;
import com.renrelio.hybrid.BaseActivity;
import com.renrelio.hybrid.HomeScreen;
import com.renrelio.hybrid.R;
import com.renrelio.hybrid.Api.WebApiCallback;
import com.renrelio.hybrid.Api.WebApiLookup;
import com.renrelio.hybrid.bustracking.AppUtilsBusTracker;
import com.renrelio.hybrid.customwidgets.ProgressDialog;
import com.renrelio.hybrid.bustracking.application.RealmManager;
import com.renrelio.hybrid.bustracking.application.SharedPreferencesManager;
import com.renrelio.hybrid.bustracking.model.Route;
import com.renrelio.hybrid.bustracking.model.RoutePoly;
import com.renrelio.hybrid.bustracking.model.RouteStop;
import com.renrelio.hybrid.bustracking.model.RouteToggle;
import com.renrelio.hybrid.bustracking.model.TransitSystem;
import com.renrelio.hybrid.bustracking.response.RoutesInfoResponse;
import com.renrelio.hybrid.bustracking.response.RoutesPolyLineResponse;
import com.renrelio.hybrid.bustracking.response.RoutesResponse;
import com.renrelio.hybrid.bustracking.response.RoutesStopListResponse;
import com.renrelio.hybrid.bustracking.ui.common.DrawerActivity;
import com.renrelio.hybrid.bustracking.ui.map.MapActivity;
import com.renrelio.hybrid.utils.AppUtils;
import com.renrelio.hybrid.utils.PreferencesManager;
import com.renrelio.hybrid.utils.RenreLioLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements WebApiCallback so that WebApiLookup responses and the results of the two inner tasks
 * both arrive through onRequestSuccessful, keyed by a request code.
 */
public class RoutesToggleActivity extends DrawerActivity implements WebApiCallback {
    /**
     * Public and static, so it holds the most recently created instance; set in onCreate and used
     * as the Context for dialogs, preferences, logging and the inner tasks.
     */
    public static RoutesToggleActivity mActivity;
    private ListView lvRoutes;
    private RouteToggleAdapter lvAdapter;
    TextView showAllLabel;
    TextView showNoneLabel;
    /**
     * Holds the loading dialog from the most recent onRouteToggled and stays null until the first
     * toggle.
     */
    private AlertDialog dialog;
    private RealmManager realmManager = RealmManager.getInstance();
    private SharedPreferencesManager preferencesManager = SharedPreferencesManager.getInstance();
    /**
     * The same list object is passed to RouteToggleAdapter, so the show-all and show-none handlers
     * change its items in place and then call notifyDataSetChanged to redraw the rows.
     */
    ArrayList<RouteToggleViewModel> routeToggleModels;

    private ImageButton abHome;
    private PreferencesManager mPreferencesManager;
    /**
     * Comma-separated route ids, kept from the moment getPolyLinesAndStopsWithETA starts the
     * polyline request until processRoutePolyLines601RP starts the stops request.
     */
    private String mRouteIds = "";

    /**
     * Callbacks handed to RouteToggleAdapter for toggles on single rows; onRouteFetched dismisses
     * the dialog that onRouteToggled created, so it depends on onRouteToggled having run first.
     */
    private RouteToggleCallback callback = new RouteToggleCallback() {
        @Override
        public void onRouteToggled() {
            // Show a loading dialog while the routes reload
            dialog = new AlertDialog.Builder(RoutesToggleActivity.this)
                    .setCancelable(false)
                    .setMessage(R.string.loading_routes)
                    .create();
            // setCancelable(false) stops back presses and outside taps from closing it; within
            // this class only onRouteFetched dismisses it.
            dialog.show();
        }

        @Override
        public void onRouteFetched() {
            dialog.dismiss();
        }

        @Override
        public void onError() {
            // Shows a fresh alert with the generic error text on each call and keeps no reference
            // to it.
            new AlertDialog.Builder(RoutesToggleActivity.this)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // This dialog parameter shadows the field, so the tap closes the error
                            // alert itself and leaves the loading dialog alone.
                            dialog.dismiss();
                        }
                    })
                    .setMessage(R.string.error_text)
                    .create().show();
        }


    };
    private WebApiLookup mWebApiLookup;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bustracker_toggle_routes);
        // Must be set before initializeRoutes, which passes mActivity to the adapter and uses it
        // inside the label click handlers.
        mActivity = this;
        TextView tv_title = findViewById(R.id.tv_title);
        tv_title.setText(R.string.title_routes);
        abHome = findViewById(R.id.ab_home);
        abHome.setVisibility(View.INVISIBLE);
        showAllLabel = findViewById(R.id.tv_showall);
        showNoneLabel = findViewById(R.id.tv_show_none);
        // Needed later by processRoutePolyLines601RP and getPolyLinesAndStopsWithETA to read the
        // IsShowStop flag.
        mPreferencesManager = PreferencesManager.getInstance(mActivity);

        // Runs after the two labels are looked up, because it attaches click listeners to
        // showAllLabel and showNoneLabel.
        initializeRoutes();

        // Add event to close button
        ((Button) findViewById(R.id.bt_return)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishToggleActivity();
            }
        });


        // Receive web API responses in this activity
        mWebApiLookup = mWebApiLookup.getInstance();
        // Registers this activity as the lookup's callback; the inner AsyncTasks do not go through
        // the lookup and call onRequestSuccessful directly.
        mWebApiLookup.setWebApiCallback(this);
        mRouteIds = "";


        // setStatusBarColor exists only from API 21; translucency has to be cleared and
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set for the colour to show.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = mActivity.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(mActivity, R.color.darkgrey));
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.tb_toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar can return null; the catch lets onCreate finish without the up
        // arrow, which would otherwise lead to onSupportNavigateUp.
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Single exit used by the return button, by back and by the toolbar up arrow.
     */
    private void finishToggleActivity() {
        // Opened from the drawer, the list closes onto the bus map that shows the chosen routes.
        if (!(AppUtils.getActiveFragment(HomeScreen.sHomeScreen) instanceof MapActivity)) {
            // Skipped when a MapActivity fragment is already active, so an open map is left as it
            // is.
            HomeScreen.sHomeScreen.loadFragment(null, BaseActivity.BUSTRACKERSCREEN);
        }
        finish();
        applySlideRightTransition();
    }

    /**
     * Every route id of the selected system, each followed by a comma, rebuilt by
     * initializeRoutes; for routes 12 and 7 it reads 12,7, and the trailing comma is sent as part
     * of the request data.
     */
    String routeIdsCsv = "";

    /**
     * Builds one view model per route of the selected system and marks it enabled when a stored
     * RouteToggle has the same route id, then wires up the list, the show-all and show-none
     * labels, and the search field.
     */
    private void initializeRoutes() {
        routeIdsCsv = "";
        // Get the transit system
        lvRoutes = (ListView) findViewById(R.id.lv_subscribed);

        // If getTransitSystem returns null, the list stays empty and so does routeIdsCsv, which
        // turns both labels into no-ops.
        String id = preferencesManager.getSelectedSystem(this);
        TransitSystem mTransitSystem = realmManager.getTransitSystem(id);
        List<RouteToggle> mToggledRoutes = realmManager.getToggledRoutes();

        // Add routes to adapter
        routeToggleModels = new ArrayList<>();
        if (mTransitSystem != null) {
            for (Route r : mTransitSystem.getRoutes()) {
                // Each route scans all toggles with an exact equals, so the work is routes times
                // toggles; 30 routes and 10 toggles make up to 300 id comparisons.
                boolean isEnabled = false;

                // Check if route is enabled
                for (RouteToggle toggle : mToggledRoutes) {
                    if (toggle.getRouteId().equals(r.getRouteId())) {
                        isEnabled = true;
                        break;
                    }
                }
                routeIdsCsv += r.getRouteId() + ",";
                RouteToggleViewModel model = new RouteToggleViewModel(r.getRouteName(), r.getRouteId(), isEnabled, r.getExtraInfo());
                routeToggleModels.add(model);
            }
        }

        // The adapter's filter is used by the search watcher below, and the adapter also receives
        // callback for toggles on single rows.
        lvAdapter = new RouteToggleAdapter(this, mActivity, routeToggleModels, callback);
        lvRoutes.setAdapter(lvAdapter);


        showAllLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty routeIdsCsv means no routes were loaded, so the click does nothing at
                // all, not even recolouring the labels.
                if (routeIdsCsv.length() > 0) {
                    showAllLabel.setTextColor(mActivity.getResources().getColor(R.color.colorPrimaryDark));
                    showNoneLabel.setTextColor(mActivity.getResources().getColor(R.color.black));
                    // Each route is enabled both in its view model, for the list, and in the
                    // database through toggleRoute, before any network request starts.
                    for (int i = 0; i < routeToggleModels.size(); i++) {
                        routeToggleModels.get(i).setEnabled(true);
                        realmManager.toggleRoute(routeToggleModels.get(i).getRouteId(), true);
                    }

                    // Requests data for every route of the system, not only for those whose state
                    // changed.
                    getPolyLinesAndStopsWithETA(routeIdsCsv);
                    lvAdapter.notifyDataSetChanged();
                }
            }
        });

        showNoneLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (routeIdsCsv.length() > 0) {
                    showNoneLabel.setTextColor(mActivity.getResources().getColor(R.color.colorPrimaryDark));
                    showAllLabel.setTextColor(mActivity.getResources().getColor(R.color.black));
                    // Disabling needs no download, because only the toggle state changes and no
                    // route data is removed here.
                    for (int i = 0; i < routeToggleModels.size(); i++) {
                        routeToggleModels.get(i).setEnabled(false);
                        realmManager.toggleRoute(routeToggleModels.get(i).getRouteId(), false);
                    }
                    lvAdapter.notifyDataSetChanged();
                }
            }
        });

        // Add text watcher to filter search
        final EditText searchField = (EditText) findViewById(R.id.et_search);
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Filters on every edit, deletions included, using the full current text; clearing
                // the field passes an empty string to the filter.
                lvAdapter.getFilter().filter(searchField.getText().toString());
            }
        });

    }

    @Override
    public void onRequestFailed(String requestPath, String response) {
        // Failures are only printed: no dialog is shown and the routes already saved stay as they
        // are.
        System.out.println("RoutesToggleActivity onRequestFailed :: ");
    }

    @Override
    public void onRequestSuccessful(String requestPath, String response) {
        // Remove function code from the response for further processing
        String[] splitCode = response.split("~", 2);
        // Keeps only the text after the first tilde, so 601RP~{...} becomes {...}; limit 2 keeps
        // any later tildes inside the body, and the inner tasks always add this prefix so that a
        // second part exists.
        response = splitCode[1];

        // Request codes are matched ignoring case, and a code matching none of the three branches
        // is ignored.
        if (requestPath.equalsIgnoreCase("601RR")) {
            // NOK: anywhere in the body marks a server error; every occurrence is removed and the
            // rest is shown as the alert text, so NOK:Route missing shows Route missing.
            if (!response.contains("NOK:")) {
                processRoutePolyAndStops601R(response);
            } else {
                // Response data was incorrect
                String message = response.replace("NOK:", "");
                AppUtilsBusTracker.showAlertDialog(mActivity, message);
            }
        } else if (requestPath.equalsIgnoreCase("601RP")) {
            if (!response.contains("NOK:")) {
                processRoutePolyLines601RP(response);
            } else {
                // Response data was incorrect
                String message = response.replace("NOK:", "");
                AppUtilsBusTracker.showAlertDialog(mActivity, message);
            }
        } else if (requestPath.equalsIgnoreCase("601SE")) {
            if (!response.contains("NOK:")) {
                processStopsAndETA601SE(response);
            } else {
                String message = response.replace("NOK:", "");
                AppUtilsBusTracker.showAlertDialog(mActivity, message);
            }
        }

    }

    @Override
    public void requestData(String requestPath, String response) {
        System.out.println("RoutesToggleActivity requestData :: ");
    }

    /**
     * Parses a Gson RoutesInfoResponse whose route list, stop lists and polyline lists are
     * parallel and matched by index i, turns each route into a Route with stops, scheduled ETAs
     * and points, and saves them with the existing routes; any exception, a missing system
     * included, is printed and nothing is saved.
     */
    public void processRoutePolyAndStops601R(String response) {
        List<RoutesResponse> listRoutes;
        List<Route> routes;

        String id = preferencesManager.getSelectedSystem(mActivity);

        try {
            RoutesInfoResponse res = (new Gson()).fromJson(response, RoutesInfoResponse.class);

            // Get the system
            TransitSystem tSystem = realmManager.getTransitSystem(id);


            // The response names routes rather than giving ids, hence this name-to-id map; when
            // two stored routes share a name the later one wins, and an unknown name gives a null
            // id.
            Map<String, String> existingRoutesMap = new HashMap<String, String>();
            for (Route route : tSystem.getRoutes()) {
                existingRoutesMap.put(route.getRouteName(), route.getRouteId());
            }

            // Get existing routes
            routes = new ArrayList<>();
            routes.addAll(tSystem.getRoutes());

            // Add polyline and stops here
            for (int i = 0; i < res.getRoutes().size(); i++) {
                RoutesResponse r = res.getRoutes().get(i);

                // Get route ID from route name
                String routeName = r.getRouteName();
                String routeId = existingRoutesMap.get(routeName);
                // Index i must also be valid in the stop and polyline lists; a shorter list throws
                // and aborts the whole save.
                List<RoutesStopListResponse> routesStopCollection = res.getRoutesStopList().get(i);
                List<RoutesPolyLineResponse> routesPolyLineCollection = res.getRoutesPolyline().get(i);

                // Convert the stop list into our format
                ArrayList<RouteStop> rStops = new ArrayList<>();
                for (RoutesStopListResponse s0 : routesStopCollection) {
                    RouteStop rs = new RouteStop(s0.getAddress(),
                            s0.getLatitude(),
                            s0.getLongitude());
                    for (String eta : s0.getScheduledEtas()) {
                        rs.addEta(eta);
                    }
                    rStops.add(rs);
                }

                // Convert the polyline list into our format
                ArrayList<RoutePoly> rPolys = new ArrayList<>();
                // All polyline pieces of one route are joined into one flat point list, in
                // response order.
                for (RoutesPolyLineResponse p : routesPolyLineCollection) {
                    for (List<Double> latLong : p.getPolyLine()) {
                        // Elements 0 and 1 of each point go to RoutePoly in that order; a point
                        // with fewer than two values throws.
                        rPolys.add(new RoutePoly(latLong.get(0), latLong.get(1)));
                    }
                }

                // Construct the Route object
                Route tRoute = new Route(routeId,
                        routeName,
                        rStops,
                        rPolys,
                        r.getVehicleIds());

                // Update data model
                routes.add(tRoute);
            }

            // Save data to database
            realmManager.saveTransitSystem(tSystem, routes);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Handles the polyline reply: stores its result array as the shared polyline cache, then
     * chains to either the stops request or the build without stops, depending on the IsShowStop
     * preference.
     */
    public void processRoutePolyLines601RP(String json) {
        try {
            JSONObject obj1 = new JSONObject(json);
            String status = obj1.getString("status");
            // Read before the status check, so a reply without a result array, or the empty string
            // from a failed task, throws JSONException and ends here without any alert.
            JSONArray result = obj1.getJSONArray("result");

            // The status is compared, ignoring case, with the ok string resource.
            if (!status.equalsIgnoreCase(getString(R.string.ok))) {
                AppUtilsBusTracker.showAlertDialog(mActivity, getString(R.string.could_not_process_request));
                return;
            }

            // Static cache: once it is set, getPolyLinesAndStopsWithETA skips the polyline
            // request, and both route builders read their geometry from here.
            AppUtils.aRoutePolyLines = result;
            String IsShowStop = mPreferencesManager.getStringValue(AppUtils.IsShowStop, "");

            // Only Y, in any case, turns stops on; a missing preference falls back to the empty
            // default and takes the else branch.
            if (IsShowStop != null && !IsShowStop.isEmpty() && IsShowStop.equalsIgnoreCase("Y")) {
                // Uses mRouteIds saved by getPolyLinesAndStopsWithETA, since this method receives
                // only the reply text.
                String requestVal = "GetAllStopsWithETAForRoute?data=" + mRouteIds;
                GetAllStopsWithETAForRoute getAllStopsWithETAForRoute = new GetAllStopsWithETAForRoute();
                AppUtils.executeAsyncTask(getAllStopsWithETAForRoute, requestVal);
            } else {
                // Show only routes and polylines without bus stops without ETA
                processWithoutStopsRoutesAndPolylines("ok");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds routes from the cached polylines plus a reply of stops with ETAs: each polyline
     * entry becomes one Route keyed by its segment_id, carrying the stops whose segment_id
     * matches; a non-ok status or an empty cache returns without saving.
     */
    public void processStopsAndETA601SE(String result) {
        List<Route> routes;
        // Get the system
        String id = preferencesManager.getSelectedSystem(mActivity);
        try {
            // Get the system
            TransitSystem tSystem = realmManager.getTransitSystem(id);

            // Maps route id to name; segment ids are looked up in it as route ids to name each
            // segment.
            Map<String, String> allRoutesMap = new HashMap<String, String>();
            for (Route route0 : tSystem.getRoutes()) {
                allRoutesMap.put(route0.getRouteId(), route0.getRouteName());
            }

            // Get existing routes
            routes = new ArrayList<>();
            routes.addAll(tSystem.getRoutes());

            if (result != null && result.length() > 0) {
                JSONObject obj = new JSONObject(result);
                String status = obj.getString("status");
                JSONArray resultRoutPloys = obj.getJSONArray("result");

                // A non-ok status returns quietly here, while the polyline handler shows an alert
                // for the same case.
                if (!status.equalsIgnoreCase(getString(R.string.ok))) {
                    return;
                }
                if (AppUtils.aRoutePolyLines == null || AppUtils.aRoutePolyLines.length() <= 0) {
                    return;
                }
                String segment_id;
                JSONArray aLatLangJSON = null;
                for (int i = 0; i < AppUtils.aRoutePolyLines.length(); i++) {
                    JSONObject obj1 = AppUtils.aRoutePolyLines.getJSONObject(i);
                    // route_id starts as the segment id and is overwritten by the route_id of each
                    // matching stop, so it ends with the value of the last match.
                    String route_id = obj1.getString("segment_id");
                    segment_id = obj1.getString("segment_id");
                    aLatLangJSON = obj1.getJSONArray("polyline_latlng");

                    JSONObject polylineStyle = obj1.getJSONObject("polyline_style");
                    String color = polylineStyle.getString("color");
                    int weight = polylineStyle.getInt("weight");
                    // Colour and weight go into static maps keyed by segment_id, so a later entry
                    // with the same id replaces the earlier style.
                    AppUtilsBusTracker.routeColors.put(segment_id, color);
                    AppUtilsBusTracker.routeWeight.put(segment_id, weight);

                    ArrayList<RoutePoly> rPolys = new ArrayList<>();
                    for (int latLongInd = 0; latLongInd < aLatLangJSON.length(); latLongInd++) {
                        JSONArray aLatLng = aLatLangJSON.getJSONArray(latLongInd);
                        RoutePoly routePoly = new RoutePoly(aLatLng.getDouble(0), aLatLng.getDouble(1));
                        rPolys.add(routePoly);
                    }

                    // Convert the stop list into our format
                    ArrayList<RouteStop> rStops = new ArrayList<>();
                    if (resultRoutPloys != null && resultRoutPloys.length() > 0) {
                        for (int s1 = 0; s1 < resultRoutPloys.length(); s1++) {
                            JSONObject obj2 = resultRoutPloys.getJSONObject(s1);
                            // Read before the segment test, so every stop row must have route_id,
                            // matching or not; a missing key throws and nothing is saved.
                            String stopRouteId = obj2.getString("route_id");

                            // Every stop row is checked against every polyline entry, so 5
                            // segments and 200 stop rows make 1000 comparisons; each match adds a
                            // stop with a single ETA.
                            if (segment_id.equalsIgnoreCase(obj2.getString("segment_id"))) {
                                String stop_name = obj2.getString("stop_name");
                                double lat = obj2.getDouble("lat");
                                double lng = obj2.getDouble("lng");
                                String eta = obj2.getString("eta");

                                RouteStop rs = new RouteStop(stop_name, lat, lng);
                                rs.addEta(eta);
                                rStops.add(rs);
                                route_id = stopRouteId;
                            }
                        }
                    }

                    ArrayList<String> vehicleIds = new ArrayList<String>();
                    String routeName = route_id;

                    // When the system has any routes, the name comes from the id map even if the
                    // map has no entry for this segment, giving null; only an empty map falls back
                    // to route_id.
                    if (allRoutesMap.size() > 0) {
                        routeName = allRoutesMap.get(segment_id);
                    }

                    Route tRoute = new Route(segment_id,
                            routeName,
                            rStops,
                            rPolys,
                            vehicleIds);

                    // Added after the stored routes, with no vehicle ids.
                    routes.add(tRoute);

                }
                // Save data to database
                realmManager.saveTransitSystem(tSystem, routes);
                // Raised only after the save has run.
                AppUtilsBusTracker.isRoutesRefreshed = true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /* Builds the routes from the cached polylines only, without stops or ETAs
    * */
    public void processWithoutStopsRoutesAndPolylines(String result) {

        List<Route> routes;
        // Get the system
        String id = preferencesManager.getSelectedSystem(mActivity);

        try {
            // Get the system
            TransitSystem tSystem = realmManager.getTransitSystem(id);

            Map<String, String> allRoutesMap = new HashMap<String, String>();
            for (Route route0 : tSystem.getRoutes()) {
                // Joins name and extra info with AppUtils.char14 into one map value, so a single
                // lookup yields both; a route named Blue Line with extra info Express maps to Blue
                // Line, char14, Express.
                allRoutesMap.put(route0.getRouteId(), route0.getRouteName() + AppUtils.char14 + route0.getExtraInfo());
            }

            // Get existing routes
            routes = new ArrayList<>();
            routes.addAll(tSystem.getRoutes());

            // result is only tested for being non-empty; the status checked below is fixed to ok
            // and is not read from result.
            if (result != null && result.length() > 0) {
                String status = "ok";
                if (status.equalsIgnoreCase(getString(R.string.ok)) && AppUtils.aRoutePolyLines != null && AppUtils.aRoutePolyLines.length() > 0) {
                    String segment_id;
                    JSONArray aLatLangJSON = null;
                    // Builds one Route per cached polyline whose segment_id is a stored route id,
                    // keeping that route's name and extra info but no stops or vehicles.
                    for (int i = 0; i < AppUtils.aRoutePolyLines.length(); i++) {
                        JSONObject obj1 = AppUtils.aRoutePolyLines.getJSONObject(i);
                        String route_id = obj1.getString("segment_id");
                        segment_id = obj1.getString("segment_id");
                        aLatLangJSON = obj1.getJSONArray("polyline_latlng");

                        JSONObject polylineStyle = obj1.getJSONObject("polyline_style");
                        String color = polylineStyle.getString("color");
                        int weight = polylineStyle.getInt("weight");
                        // Styles are stored before the test for a known route, so skipped segments
                        // still get a colour and weight.
                        AppUtilsBusTracker.routeColors.put(segment_id, color);
                        AppUtilsBusTracker.routeWeight.put(segment_id, weight);

                        String route_name = route_id;
                        String extra_info = "";
                        if (allRoutesMap.size() > 0 && allRoutesMap.get(segment_id) != null) {
                            String routeName_extraInfo = allRoutesMap.get(segment_id);
                            // Keep trailing empty parts so an empty extra info still yields two parts
                            route_name = routeName_extraInfo.split(AppUtils.char14, -1)[0];
                            extra_info = routeName_extraInfo.split(AppUtils.char14, -1)[1];
                        } else {
                            // Segments with no matching stored route are dropped rather than saved
                            // under a raw id.
                            continue;
                        }

                        ArrayList<RoutePoly> rPolys = new ArrayList<>();
                        for (int latLongInd = 0; latLongInd < aLatLangJSON.length(); latLongInd++) {
                            JSONArray aLatLng = aLatLangJSON.getJSONArray(latLongInd);
                            RoutePoly routePoly = new RoutePoly(aLatLng.getDouble(0), aLatLng.getDouble(1));
                            rPolys.add(routePoly);
                        }

                        // No stops are loaded here
                        ArrayList<RouteStop> rStops = new ArrayList<>();

                        // The six-argument constructor carries extra_info, which the builder with
                        // stops does not pass.
                        ArrayList<String> vehicleIds = new ArrayList<String>();
                        Route tRoute = new Route(segment_id,
                                route_name,
                                rStops,
                                rPolys,
                                vehicleIds,
                                extra_info);
                        routes.add(tRoute);
                    }
                    // Save data to database
                    realmManager.saveTransitSystem(tSystem, routes);
                    // Raised only after the save, as in processStopsAndETA601SE.
                    AppUtilsBusTracker.isRoutesRefreshed = true;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes through the same exit as the return button.
        finishToggleActivity();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up reuses the back handling, and returning true marks the navigation as handled.
        onBackPressed();
        return true;
    }

    /**
     * Fetches polylines off the main thread and hands the body to onRequestSuccessful as code
     * 601RP on the main thread; a new instance is created per request, since an AsyncTask can
     * execute only once.
     */
    public class GetRoutePolyline extends AsyncTask<String, String, String> {
        String requestPath;
        ProgressDialog progressDialog;

        @Override
        protected String doInBackground(String... strings) {
            requestPath = strings[0];
            // requestPath already holds the endpoint and the query, for example
            // GetRoutePolyline?data=12,7, which is appended to the base URL.
            String URL_POST = AppUtils.QMapRestUrl + requestPath;
            RenreLioLogger.log(mActivity, "rest request ", URL_POST);
            try {
                // An empty form body is sent, because the route ids travel in the query string.
                FormBody body = new FormBody.Builder()
                        .build();
                Response response = AppUtils.getRL(URL_POST, body);
                String serversResponse = "";
                // A null response or any exception yields an empty string, which then fails JSON
                // parsing in the handler and is only printed.
                if (response != null)
                    serversResponse = response.body().string();
                RenreLioLogger.log(mActivity, "rest response ", serversResponse);
                return serversResponse;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            try {
                // Dismissed before the reply is handled, so the spinner closes even if the
                // handling throws.
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                String response = s;
                // Routed as 601RP, so the reply reaches processRoutePolyLines601RP.
                onRequestSuccessful("601RP", "601RP~" + response);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown on the main thread before doInBackground starts, and dismissed in
            // onPostExecute.
            progressDialog = ProgressDialog
                    .show(mActivity, "", "");
        }
    }

    /**
     * Same request flow as GetRoutePolyline, but its reply is routed as 601SE to
     * processStopsAndETA601SE.
     */
    public class GetAllStopsWithETAForRoute extends AsyncTask<String, String, String> {
        String requestPath;
        ProgressDialog progressDialog;

        @Override
        protected String doInBackground(String... strings) {
            requestPath = strings[0];
            String URL_POST = AppUtils.QMapRestUrl + requestPath;
            RenreLioLogger.log(mActivity, "rest request ", URL_POST);
            try {
                FormBody body = new FormBody.Builder()
                        .build();
                Response response = AppUtils.getRL(URL_POST, body);
                String serversResponse = "";
                if (response != null)
                    serversResponse = response.body().string();
                RenreLioLogger.log(mActivity, "rest response ", serversResponse);
                return serversResponse;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            try {
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                String response = s;
                onRequestSuccessful("601SE", "601SE~" + response);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog
                    .show(mActivity, "", "");

        }
    }

    /**
     * Starts a refresh for the given ids: without cached polylines it fetches them first and lets
     * processRoutePolyLines601RP continue; with a cache it goes straight to the stops request or
     * to the build without stops.
     */
    public void getPolyLinesAndStopsWithETA(String routeIdsCSV) {
        if (AppUtils.aRoutePolyLines == null || AppUtils.aRoutePolyLines.length() <= 0) {
            // mRouteIds keeps the ids for the stops request in processRoutePolyLines601RP.
            mRouteIds = routeIdsCSV;
            String requestVal = "GetRoutePolyline?data=" + routeIdsCSV;
            GetRoutePolyline GetRoutePolyline = new GetRoutePolyline();
            AppUtils.executeAsyncTask(GetRoutePolyline, requestVal);
        } else {
            String IsShowStop = mPreferencesManager.getStringValue(AppUtils.IsShowStop, "");

            if (IsShowStop != null && !IsShowStop.isEmpty() && IsShowStop.equalsIgnoreCase("Y")) {
                // In this branch the ids are used directly and mRouteIds keeps its previous value.
                String requestVal = "GetAllStopsWithETAForRoute?data=" + routeIdsCSV;
                GetAllStopsWithETAForRoute getAllStopsWithETAForRoute = new GetAllStopsWithETAForRoute();
                AppUtils.executeAsyncTask(getAllStopsWithETAForRoute, requestVal);
            } else {
                // Show only routes and polylines without bus stops without ETA
                processWithoutStopsRoutesAndPolylines("ok");
            }
        }
    }

    /**
     * ButterKnife click binding for ab_home: asks HomeScreen to clearFragmentStack(1), remove the
     * current fragment, load the homescreen fragment, load about:blank and check item 0, then
     * finishes without the slide transition used by finishToggleActivity.
     */
    @OnClick(R.id.ab_home)
    public void homeClicked() {
        HomeScreen.sHomeScreen.clearFragmentStack(1);
        HomeScreen.sHomeScreen.removeCurrentFragment();
        HomeScreen.sHomeScreen.loadFragment(null, "homescreen");
        HomeScreen.sHomeScreen.loadWebViewWithUrl("about:blank");
        HomeScreen.sHomeScreen.setHomeScreenCheckedItem(0);
        finish();
    }

    /**
     * Delegates to openDrawer2, inherited from DrawerActivity.
     */
    @OnClick(R.id.ab_hamburg)
    public void hamburgerClicked() {
        openDrawer2();
    }
}
