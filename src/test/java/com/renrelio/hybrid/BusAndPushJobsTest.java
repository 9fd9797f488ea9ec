/*
 * Drives the signed-in app under Robolectric against the stub server of ServerTestBase and checks
 * the bus map, the route list, announcements, the community tracker and push handling from tap to
 * screen. Static helpers replay the rider's steps. openBusMap passes the empty route list to reach
 * the map. pickSystem chooses the transit system and waits for its routes. chooseRoute and close
 * switch a route on and bring the home screen back, where the map redraws. Each test signs rider1
 * in after any change to the server's state, then moves the main looper with idle, runFor or the
 * inherited waitFor. Push tests build the Firebase listener service, run the GcmMessageHandler it
 * starts and read the one notification posted.
 */
package com.renrelio.hybrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renrelio.hybrid.bustracking.AppUtilsBusTracker;
import com.renrelio.hybrid.bustracking.application.RealmManager;
import com.renrelio.hybrid.bustracking.application.SharedPreferencesManager;
import com.renrelio.hybrid.bustracking.ui.announcements.AnnouncementFragment;
import com.renrelio.hybrid.bustracking.ui.map.MapActivity;
import com.renrelio.hybrid.bustracking.ui.routes_toggle.RoutesToggleActivity;
import com.renrelio.hybrid.bustracking.ui.transit_system.TransitSystemActivity;
import com.renrelio.hybrid.community.modal.CommunityItem;
import com.renrelio.hybrid.communitytracking.BusTrackerMapFragment;
import com.renrelio.hybrid.communitytracking.RoutesToggleFragment;
import com.renrelio.hybrid.futuretrips.FutureTripsParent;
import com.renrelio.hybrid.gcm.GcmMessageHandler;
import com.renrelio.hybrid.gcm.MyFcmListenerService;
import com.renrelio.hybrid.gcm.RegistrationIntentService;
import com.renrelio.hybrid.splash.SplashActivity;
import com.renrelio.hybrid.utils.AppUtils;

import java.io.InputStreamReader;
import java.net.URL;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Polyline;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Jobs 30-36: live bus map, routes, announcements, transit system, community tracker, push. */
public class BusAndPushJobsTest extends ServerTestBase {

    /** What a new process starts with, in the statics these jobs keep (the sandbox keeps them between tests). */
    @Before
    public void newProcessStatics() {
        // This flag starts false because pickSystem waits for it to become true; a true left from
        // an earlier test would end that wait before the routes load.
        AppUtilsBusTracker.isRoutesRefreshed = false;
        AppUtilsBusTracker.routeColors = new HashMap<>();
        AppUtilsBusTracker.routeWeight = new HashMap<>();
        AppUtils.aRoutePolyLines = null;
        AppUtils.AvlDataFrequency = 0;
        AppUtils.aCommunityItemsArrayList = new ArrayList<>();
        AppUtils.aTempCommunityArrayList = new ArrayList<>();
        AppUtils.aPreferredCommunityItem = null;
        AppUtils.mTempCommunityId = "";
        AppUtils.mCommunitySupplierId = "";
        AppUtils.mCommunityServiceId = "";
        AppUtils.mRouteEndTime = new HashMap<>();
    }

    /** The home screen comes to the front again, as when a screen it opened closes. */
    private static void backTo(Activity activity) {
        // performPause and then performResume with the reason "back" replay what the activity goes
        // through when one above it finishes, so its resume code runs; the idle then runs whatever
        // that code posted to the main looper.
        ReflectionHelpers.callInstanceMethod(activity, "performPause");
        ReflectionHelpers.callInstanceMethod(activity, "performResume", ClassParameter.from(boolean.class, false),
                ClassParameter.from(String.class, "back"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Drawer, Bus tracker: the route list (empty before a system is picked) closes onto the map. */
    private static MapActivity openBusMap(HomeScreen home) {
        // The drawer item starts RoutesToggleActivity, and startNext returns the activity it
        // started.
        home.onNavigationItemSelected(home.nav_Menu.findItem(R.id.nav_bustracker));
        RoutesToggleActivity routes = startNext(RoutesToggleActivity.class);
        // In a fresh process no transit system is stored, so the subscribed list has 0 rows.
        assertEquals(0, ((ListView) routes.findViewById(R.id.lv_subscribed)).getAdapter().getCount());
        routes.findViewById(R.id.bt_return).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // MapActivity is held as a fragment of home: getActiveFragment returns it, and the tests
        // reach its views through getView().
        return (MapActivity) AppUtils.getActiveFragment(home);
    }

    /**
     * Runs right after openBusMap, whose map starts the system picker. It first types the caller's
     * filter and waits for 0 rows, then types "cc" and waits for exactly 1 row.
     */
    private static void pickSystem(HomeScreen home, String filter) {
        TransitSystemActivity systems = startNext(TransitSystemActivity.class);
        ListView list = systems.findViewById(R.id.lv_transit_systems);
        ((EditText) systems.findViewById(R.id.et_search)).setText(filter);
        // Callers pass "xyz", which must match no system, so the empty list shows that filtering
        // works.
        waitFor("the filtered systems", () -> list.getAdapter().getCount() == 0);
        ((EditText) systems.findViewById(R.id.et_search)).setText("cc");
        waitFor("the system", () -> list.getAdapter().getCount() == 1);
        // Tapping the single row stores the system and finishes the picker. backTo then resumes
        // home, which loads the system's routes until isRoutesRefreshed turns true.
        list.getAdapter().getView(0, null, list).performClick();
        assertTrue(systems.isFinishing());
        backTo(home);
        waitFor("the system's routes", () -> AppUtilsBusTracker.isRoutesRefreshed);
    }

    /** The map's route icon, a route switched on, the list closed. */
    private static RoutesToggleActivity chooseRoute(HomeScreen home, MapActivity map, int row) {
        // The route icon on the map opens the route list. Checking a row's box is what switches
        // that route on. The list is left open and returned, so a caller can wait for the route's
        // stops before calling close.
        map.getView().findViewById(R.id.ivSelectRoute).performClick();
        RoutesToggleActivity routes = startNext(RoutesToggleActivity.class);
        ListView list = routes.findViewById(R.id.lv_subscribed);
        ((CheckBox) list.getAdapter().getView(row, null, list).findViewById(R.id.cb_route_toggle)).setChecked(true);
        return routes;
    }

    private static void close(HomeScreen home, RoutesToggleActivity routes) {
        // The return button finishes the list, and backTo resumes home; that is when the map draws
        // the routes that are switched on.
        routes.findViewById(R.id.bt_return).performClick();
        backTo(home);
    }

    /**
     * Keeps the map's overlays of the given class in drawing order. The tests use it to count
     * route lines (Polyline) and stop or bus markers (Marker).
     */
    private static <T> List<T> overlays(MapView map, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Object o : map.getOverlays()) {
            if (type.isInstance(o)) {
                found.add(type.cast(o));
            }
        }
        return found;
    }

    /** Runs the app's clock (and its network calls) for the given time. */
    private static void runFor(Duration time) {
        // Steps in half-second ticks: each tick moves the looper clock 500 ms and runs the work
        // that is due. The 10 ms real sleep gives network threads time to answer. For 70 s that is
        // 140 ticks, about 1.4 s of real sleep.
        for (long ms = 0; ms < time.toMillis(); ms += 500) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Rethrown as an AssertionError so that an interrupt fails the test.
                throw new AssertionError(e);
            }
        }
    }

    /** Where the server says route 12's bus is now. */
    private static GeoPoint serverBusPosition() throws Exception {
        // Asks the stub server over HTTP for the same AVL reply the app gets, then takes
        // result[0].avl_data[0] and its lat and lng.
        try (InputStreamReader in = new InputStreamReader(new URL(server.httpBase() + "qmap/GetAvlData?data=12").openStream())) {
            JsonObject fix = JsonParser.parseReader(in).getAsJsonObject().getAsJsonArray("result").get(0).getAsJsonObject()
                    .getAsJsonArray("avl_data").get(0).getAsJsonObject();
            return new GeoPoint(fix.get("lat").getAsDouble(), fix.get("lng").getAsDouble());
        }
    }

    private static stubserver.State.Route serverRoute(String id) {
        // get() throws NoSuchElementException, failing the test, when the server has no route with
        // this id.
        return server.state().routes.stream().filter(r -> r.id.equals(id)).findFirst().get();
    }

    /** Taps the home community's row in the drawer. */
    private static void switchCommunity(HomeScreen home, String communityId) {
        // Each community row carries its CommunityItem as the tag under R.string.communityItem;
        // children without one are skipped. The loop does not stop at a match, so every row with
        // that id is clicked.
        LinearLayout panel = home.llCommunityPanel;
        for (int i = 0; i < panel.getChildCount(); i++) {
            View row = panel.getChildAt(i).findViewById(R.id.ll_comm_item);
            Object item = row.getTag(R.string.communityItem);
            if (item != null && ((CommunityItem) item).getId().equals(communityId)) {
                row.performClick();
            }
        }
        // The switch completes later, so the method waits until the app's preferred community has
        // the given id.
        waitFor("the drawer to mark the community", () -> AppUtils.aPreferredCommunityItem != null
                && AppUtils.aPreferredCommunityItem.getId().equals(communityId));
    }

    private static Notification onlyNotification() {
        // Robolectric's shadow of NotificationManager lists what the app posted; the method fails
        // unless there is exactly one.
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        assertEquals(1, posted.size());
        return posted.get(0);
    }

    /** A push message as the host delivers it, handed on to GcmMessageHandler; the notification it posts. */
    private static Notification deliverPush(String alert, String pushType, String quOnId) {
        MyFcmListenerService fcm = Robolectric.buildService(MyFcmListenerService.class).create().get();
        // "pt" carries the push type, and "QuOnId" is added only when the caller passes one.
        RemoteMessage.Builder message = new RemoteMessage.Builder("rider1@fcm").addData("alert", alert).addData("pt", pushType);
        if (quOnId != null) {
            message.addData("QuOnId", quOnId);
        }
        fcm.onMessageReceived(message.build());
        // onMessageReceived does not post the notification itself: it starts a service, and that
        // intent is run through GcmMessageHandler with flags 0 and start id 1.
        Intent handler = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(GcmMessageHandler.class, handler).create().startCommand(0, 1);
        return onlyNotification();
    }

    @Test
    public void riderChoosesRoutesAndTheMapDrawsThem() {
        HomeScreen home = signIn("rider1", "Rider1pass");
        MapActivity map = openBusMap(home);
        // The route count stored in Realm for CCRTA must equal the server's, so every route was
        // saved.
        pickSystem(home, "xyz");
        assertEquals("CCRTA", SharedPreferencesManager.getInstance().getSelectedSystem(home));
        assertEquals(server.state().routes.size(), RealmManager.getInstance().getTransitSystem("CCRTA").getRoutes().size());
        map.getView().findViewById(R.id.ivSelectRoute).performClick();
        RoutesToggleActivity routes = startNext(RoutesToggleActivity.class);
        ListView list = routes.findViewById(R.id.lv_subscribed);
        assertEquals(3, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Easton Loop", ((TextView) row.findViewById(R.id.tv_route_name)).getText().toString());
        // The info line joins the service hours, stop count, driver and vehicle with middle dots.
        assertEquals("06:00 AM-09:00 PM · 5 stops · driver D501 · vehicle V101", ((TextView) row.findViewById(R.id.tv_route_info)).getText().toString());
        ((EditText) routes.findViewById(R.id.et_search)).setText("Brock");
        // "Brock" leaves one route, which the later checks show is route 7.
        waitFor("the filtered routes", () -> list.getAdapter().getCount() == 1);
        ((CheckBox) list.getAdapter().getView(0, null, list).findViewById(R.id.cb_route_toggle)).setChecked(true);
        // Switching the route on fetches its stops into Realm; the test waits for them before
        // closing the list.
        waitFor("the stops", () -> !RealmManager.getInstance().getRoute("7").getStops().isEmpty());
        close(home, routes);

        assertEquals("7", RealmManager.getInstance().getToggledRoutes().get(0).getRouteId());
        MapView osm = map.getView().findViewById(R.id.osmMap);
        waitFor("the route's line", () -> !overlays(osm, Polyline.class).isEmpty());
        List<Polyline> lines = overlays(osm, Polyline.class);
        assertEquals(1, lines.size());
        // The drawn line has one point for each point of the server's route 7.
        assertEquals(serverRoute("7").points.size(), lines.get(0).getActualPoints().size());
    }

    @Test
    public void busMovesOnTheMapWithTheServersClock() throws Exception {
        // Fixing the server clock at 10:00 today fixes the bus report and the time in the snippet.
        server.setTime(LocalDate.now().atTime(LocalTime.of(10, 0)));
        HomeScreen home = signIn("rider1", "Rider1pass");
        MapActivity map = openBusMap(home);
        pickSystem(home, "xyz");
        close(home, chooseRoute(home, map, 0));
        MapView osm = map.getView().findViewById(R.id.osmMap);
        // the bus's marker among the stops'
        waitFor("the bus", () -> overlays(osm, Marker.class).stream().anyMatch(m -> "Easton Loop (12)".equals(m.getTitle())));
        Marker bus = overlays(osm, Marker.class).stream().filter(m -> "Easton Loop (12)".equals(m.getTitle())).findFirst().get();
        // 24 km/h divided by 1.609 is about 14.9, shown as 15 MPH.
        assertEquals("@ 10:00 AM  |  15 MPH", bus.getSnippet()); // the route's 24 km/h
        assertEquals(serverBusPosition(), new GeoPoint(bus.getPosition().getLatitude(), bus.getPosition().getLongitude()));

        // One server minute later the bus has moved. The 70 s of app clock (140 ticks) let the
        // app's timed refresh fetch the new position.
        server.setTime(LocalDate.now().atTime(LocalTime.of(10, 1)));
        runFor(Duration.ofSeconds(70));
        // the moved bus is named by the street it is on (the device's geocoder)
        assertEquals("10 Oak Rd\nEaston, Massachusetts, United States, 02356", bus.getSnippet());
        // Compared within 1e-9, unlike the exact GeoPoint equality at 10:00.
        assertEquals(serverBusPosition().getLatitude(), bus.getPosition().getLatitude(), 1e-9);
        assertEquals(serverBusPosition().getLongitude(), bus.getPosition().getLongitude(), 1e-9);
    }

    @Test
    public void stopsShowWithTheirNextArrivalWhenTheCommunityShowsStops() {
        server.setTime(LocalDate.now().atTime(LocalTime.of(10, 0)));
        HomeScreen home = signIn("rider1", "Rider1pass");
        // once the home community's site configuration (which shows stops) applies
        waitFor("the joined communities", () -> home.llCommunityPanel.getChildCount() == 3);
        MapActivity map = openBusMap(home);
        pickSystem(home, "xyz");
        RoutesToggleActivity routes = chooseRoute(home, map, 0);
        waitFor("the stops", () -> !RealmManager.getInstance().getRoute("12").getStops().isEmpty());
        close(home, routes);
        MapView osm = map.getView().findViewById(R.id.osmMap);
        waitFor("the route's line", () -> !overlays(osm, Polyline.class).isEmpty());
        assertEquals(1, overlays(osm, Polyline.class).size());
        Marker townHall = overlays(osm, Marker.class).stream().filter(m -> "Easton Town Hall".equals(m.getTitle())).findFirst().orElse(null);
        assertEquals("Easton Town Hall", townHall.getTitle());
        // The next arrival at this stop is 10:03, three minutes after the server's 10:00.
        assertEquals("ETA: 10:03 AM", townHall.getSnippet());
        // Five stop markers plus one more marker, the bus's, which shares the overlays with the
        // stops.
        assertEquals(5, overlays(osm, Marker.class).size() - 1);
    }

    @Test
    public void announcementsListTheServersNotices() {
        // Making the second notice GREEN lets the test check that its text colour differs from the
        // first notice's.
        server.state().announcements.get(1).color = "GREEN";
        HomeScreen home = signIn("rider1", "Rider1pass");
        home.onNavigationItemSelected(home.nav_Menu.findItem(R.id.nav_announcements));
        waitFor("the announcements", () -> home.findViewById(R.id.rvAnnouncement) != null
                && ((RecyclerView) home.findViewById(R.id.rvAnnouncement)).getAdapter() != null);
        RecyclerView list = home.findViewById(R.id.rvAnnouncement);
        assertTrue(AppUtils.getActiveFragment(home) instanceof AnnouncementFragment);
        assertEquals(server.state().announcements.size(), list.getAdapter().getItemCount());
        // A RecyclerView creates child views only after measure and layout; 1000 by 2000 px leaves
        // room for the two rows that are read.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        View first = list.getChildAt(0);
        assertEquals("The Easton Loop runs every 20 minutes from 6 AM.", ((TextView) first.findViewById(R.id.tvAnnouncement)).getText().toString());
        assertEquals("eastonbus", ((TextView) first.findViewById(R.id.tvName)).getText().toString());
        assertNotEquals("GREEN is not drawn as BLUE", ((TextView) first.findViewById(R.id.tvAnnouncement)).getCurrentTextColor(),
                ((TextView) list.getChildAt(1).findViewById(R.id.tvAnnouncement)).getCurrentTextColor());
    }

    @Test
    public void noAnnouncementsShowTheEmptyNotice() {
        // With no notices, the reply must show the no-data layout, hide the progress bar and leave
        // the list gone.
        server.state().announcements.clear();
        HomeScreen home = signIn("rider1", "Rider1pass");
        home.onNavigationItemSelected(home.nav_Menu.findItem(R.id.nav_announcements));
        waitFor("the reply", () -> home.findViewById(R.id.tvNodataLayout).getVisibility() == View.VISIBLE
                && home.findViewById(R.id.progressBarAn).getVisibility() == View.GONE);
        assertEquals(View.GONE, home.findViewById(R.id.rvAnnouncement).getVisibility());
    }

    @Test
    public void communityTrackerShowsTheRoutesTheRiderTracks() {
        HomeScreen home = signIn("rider1", "Rider1pass");
        // The community is switched first, so the tracker item opens BusTrackerMapFragment, which
        // has no lines while no route is tracked.
        switchCommunity(home, "easton");
        home.onNavigationItemSelected(home.nav_Menu.findItem(R.id.nav_bustracker));
        waitFor("the tracker", () -> AppUtils.getActiveFragment(home) instanceof BusTrackerMapFragment);
        assertTrue(overlays(home.findViewById(R.id.osmBusTrackerMap), Polyline.class).isEmpty());

        home.findViewById(R.id.bt_community_routes).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AppUtils.getActiveFragment(home) instanceof RoutesToggleFragment);
        ListView list = home.findViewById(R.id.lv_community_routes);
        // Two routes are listed, and the adapter's items are the route names as plain Strings.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Easton Loop", list.getAdapter().getItem(0));
        // Clicking the first row tracks route 12 and saves its stops in the SQLite DataSource; the
        // wait ends when its stop list is non-null.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        waitFor("the route's stops", () -> com.renrelio.hybrid.sqlite.DataSource.getInstance(home).getBustrackerPolyStopList("12") != null);
        home.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(AppUtils.getActiveFragment(home) instanceof BusTrackerMapFragment);
        MapView map = home.findViewById(R.id.osmBusTrackerMap);
        assertEquals(1, overlays(map, Polyline.class).size());
        // One marker for each of the server's stops on route 12, with Easton Town Hall drawn
        // first.
        assertEquals(serverRoute("12").stops.size(), overlays(map, Marker.class).size());
        assertEquals("Easton Town Hall", overlays(map, Marker.class).get(0).getTitle());
    }

    @Test
    public void communityWithoutABusServiceSaysSo() {
        // With no service left for the community, the tracker item shows a dialog instead of the
        // map.
        server.state().services.removeIf(s -> s.communityId.equals("easton"));
        HomeScreen home = signIn("rider1", "Rider1pass");
        switchCommunity(home, "easton");
        home.onNavigationItemSelected(home.nav_Menu.findItem(R.id.nav_bustracker));
        waitFor("the answer", () -> shownDialogMessage() != null);
        assertEquals("No services available for this community", shownDialogMessage());
        assertFalse(AppUtils.getActiveFragment(home) instanceof BusTrackerMapFragment);
    }

    @Test
    public void pushMessageNotifiesAndOpensAnnouncements() {
        HomeScreen home = signIn("rider1", "Rider1pass");
        Notification notification = deliverPush("Route 12 detour on Main St", "AN", null);
        assertEquals("Route 12 detour on Main St", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // getSavedIntent reads the intent inside the PendingIntent; while the app is visible it
        // targets HomeScreen.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(HomeScreen.class.getName(), open.getComponent().getClassName());
        // onNewIntent is called by reflection, as when the notification reopens the running
        // HomeScreen.
        ReflectionHelpers.callInstanceMethod(home, "onNewIntent", ClassParameter.from(Intent.class, open));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AppUtils.getActiveFragment(home) instanceof AnnouncementFragment);
    }

    @Test
    public void pushWhileTheAppIsClosedOpensItsPageThroughTheLauncher() {
        signIn("rider1", "Rider1pass").finish();
        // Closed, as HomeScreen.onDestroy leaves it (it then ends the process, which a test cannot).
        HomeScreen.setIsAppVisible(false);
        // Push type "XX" with a QuOnId, delivered while the app counts as closed.
        Notification notification = deliverPush("Your ride is confirmed", "XX", "Q77");

        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), open.getComponent().getClassName());
        // The launch intent carries "CP", not the "XX" the message had, and goes to SplashActivity
        // instead of HomeScreen.
        assertEquals("CP", open.getStringExtra("pt"));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, open).setup().get();
        // The splash finishes after its connection check and starts HomeScreen, which must then
        // open the upcoming trips page.
        waitFor("the connection check", splash::isFinishing);
        HomeScreen home = startNext(HomeScreen.class);
        waitFor("the upcoming trips", () -> AppUtils.getActiveFragment(home) instanceof FutureTripsParent);
    }

    @Test
    public void newPushTokenIsRegisteredWithTheServer() {
        signIn("rider1", "Rider1pass");
        // onNewToken starts RegistrationIntentService. Its intent is run with handleIntent, and
        // the test waits until the server stores the token for rider1.
        Robolectric.buildService(MyFcmListenerService.class).create().get().onNewToken("fcm-token-42");
        Intent registration = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildIntentService(RegistrationIntentService.class, registration).create().handleIntent();
        waitFor("the token on the server", () -> server.state().users.stream()
                .anyMatch(u -> u.userId.equals("rider1") && u.pushToken.equals("fcm-token-42")));
    }
}
