/*
 * Drives the signed-in home screen under Robolectric against the stub server and checks what a
 * rider sees. It covers the drawer header and joined communities, the map centred on a fed
 * location fix, the screen behind each drawer item, back navigation and the exit prompt, the
 * location-settings check before joining a community, and where the device position comes from.
 * Each test starts with the base class's signIn, which returns the started HomeScreen. The helpers
 * act through the static BaseActivity.mNavigationView and idle the main looper after each tap, so
 * the app's posted work has run before anything is asserted.
 */
package com.renrelio.hybrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.renrelio.hybrid.community.MoreCommunitiesFragment;
import com.renrelio.hybrid.community.modal.CommunityItem;
import com.renrelio.hybrid.futuretrips.FutureTripsParent;
import com.renrelio.hybrid.gps.GPS;
import com.renrelio.hybrid.pasttrips.PastTripsParent;
import com.renrelio.hybrid.utils.AppUtils;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Overlay;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import stubserver.State;

/** Home jobs: 7 start-up, 8 drawer navigation, 9 back navigation, 16 location settings check, 37 device location. */
public class HomeJobsTest extends ServerTestBase {

    /**
     * The nearest-community lookups of the home screen and of the communities list retry in the
     * background (up to 101 times without a position): they end before the next test starts.
     */
    @Test
    public void homeShowsTheRiderTheirCommunitiesAndTheMapAtTheirPosition() {
        // The fix is pushed straight into the GPS singleton's listener method, standing in for the
        // provider that cannot deliver one on this host.
        HomeScreen home = signIn("rider1", "Rider1pass");
        // the fix comes within the home map's 3 s wait (deviceLocationComesFromTheFusedProviderOnly
        // tells where it comes from on this host)
        GPS.getInstance(home).onLocationChanged(fix(42.3601, -71.0589));

        // The header of the static navigation view is filled from the signed-in user's profile on
        // the server.
        View header = BaseActivity.mNavigationView.getHeaderView(0);
        assertEquals("Riley Rider", ((TextView) header.findViewById(R.id.tvProfileName)).getText().toString());
        assertEquals("rider1@mail.example", ((TextView) header.findViewById(R.id.tvEmail)).getText().toString());
        // The communities arrive from background requests, so waitFor keeps idling the main looper
        // until the panel lists two, and fails the test after 20 seconds.
        waitFor("the joined communities (20AUC)", () -> joinedCommunities(home).size() == 2);
        // The star marks the selected community, so the first joined one is home, which is why its
        // name also heads the screen.
        assertEquals("[Transit Hub*, Easton Community Rides]", joinedCommunities(home).toString());
        assertEquals("Transit Hub", ((TextView) home.findViewById(R.id.tv_header_community)).getText().toString());

        MapView map = home.findViewById(R.id.osmMap);
        // Moving the looper clock three seconds lets the home map's wait end, so it zooms in to
        // 17.5 on the fix instead of keeping the wide view of zoom 4.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(17.5, map.getZoomLevelDouble(), 0.01);
        assertEquals(42.3601, map.getMapCenter().getLatitude(), 0.001);
        assertEquals(-71.0589, map.getMapCenter().getLongitude(), 0.001);
        // hasMarkerAt accepts any marker within 10 metres of the point.
        assertTrue("a marker at the rider's position", hasMarkerAt(map, 42.3601, -71.0589));
    }

    @Test
    public void aRiderWithoutCommunitiesGetsThePartnerCommunity() {
        // The server is reset before each test, and this edit comes before signIn, so the app's
        // first fetch already sees rider1 with no communities.
        for (State.User user : server.state().users) {
            if (user.userId.equals("rider1")) {
                user.communities.clear();
            }
        }
        HomeScreen home = signIn("rider1", "Rider1pass");
        waitFor("the joined communities (20AUC)", () -> joinedCommunities(home).size() == 1);
        // The one community returned is the partner community, starred because it becomes home.
        assertEquals("[Partnerride*]", joinedCommunities(home).toString());
    }

    @Test
    public void eachDrawerItemOpensItsScreen() {
        HomeScreen home = signIn("rider1", "Rider1pass");
        waitFor("the joined communities (20AUC)", () -> joinedCommunities(home).size() == 2);
        StringBuilder screens = new StringBuilder();
        // Hidden items are skipped, so the expected text below lists only the items the rider can
        // see.
        for (int i = 0; i < BaseActivity.mNavigationView.getMenu().size(); i++) {
            MenuItem item = BaseActivity.mNavigationView.getMenu().getItem(i);
            if (item.isVisible()) {
                // Each line reads as the item's title, then what screenAfterTapping found on
                // screen after the tap.
                screens.append(item.getTitle()).append(": ").append(screenAfterTapping(home, item.getItemId())).append('\n');
                // A dialog left open would be reported again for the next item, and the tap back
                // to home keeps every item starting from the same screen.
                if (ShadowDialog.getLatestDialog() != null) {
                    ShadowDialog.getLatestDialog().dismiss();
                }
                tapDrawer(R.id.nav_home);
            }
        }
        assertEquals("Home: HomeScreenFragment\n"
                + "Medicaid trips: NEMTRegistrastionFragment\n"
                + "Upcoming trips: FutureTripsParent\n"
                + "Past trips: PastTripsParent\n"
                + "Mobility profile: MobilityProfileFragment\n"
                // Payment is not offered once the community's configuration applies (BaseActivity.showHidePt1sMenuOptions)
                + "Transactions: PaymentsParent\n"
                + "Bus tracker: activity RoutesToggleActivity\n"
                + "Announcements: AnnouncementFragment\n"
                // the app has no screen for its "community" tags (HomeScreen.loadFragment): home stays
                + "My communities: HomeScreenFragment\n"
                + "Join a community: MoreCommunitiesFragment\n"
                + "Leave community: dialog You can't leave Harborline community.\n"
                + "Contact us: WebViewFragment http://127.0.0.1:18766/web/v2/mContactUs.html\n"
                + "Log out: dialog Do you want to log out?\n", screens.toString());
        // The Home button's gradient fill is compared with the toolbar's solid colour, so the
        // button cannot blend into the bar.
        assertNotEquals("the toolbar's Home button stands out", ((ColorDrawable) home.findViewById(R.id.toolbar).getBackground()).getColor(),
                ((GradientDrawable) ((ImageButton) home.findViewById(R.id.ib_home)).getDrawable()).getColor().getDefaultColor());
        // with no trip opened, a page's driver tracking finds no driver
        ((WebAppInterface) shadowOf(home.mContentWebView).getJavascriptInterface("Android")).openDriverTracking("", "");
        assertEquals("Driver not assigned to this trip.", shownDialogMessage());
    }

    @Test
    public void backReturnsToTheScreenBeforeAndOnHomeAsksToExit() {
        HomeScreen home = signIn("rider1", "Rider1pass");
        // Two drawer taps stack Upcoming trips and then Past trips over home, giving three levels
        // for back to unwind.
        tapDrawer(R.id.nav_fururetrip);
        tapDrawer(R.id.nav_tripshistory);

        // Passing false opens the drawer at once, without an animation.
        home.mDrawerLayout.openDrawer(GravityCompat.START, false);
        // This first back press must close the drawer rather than pop a screen.
        pressBack(home);
        for (int frame = 0; frame < 10; frame++) { // Robolectric draws no frames: the drawer's slide is run here
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            home.mDrawerLayout.computeScroll();
        }
        assertFalse("back closes the open drawer first", home.mDrawerLayout.isDrawerOpen(GravityCompat.START));
        assertTrue(topFragment(home) instanceof PastTripsParent);
        // Each later back press pops one fragment, in the reverse order of the taps.
        pressBack(home);
        assertTrue(topFragment(home) instanceof FutureTripsParent);
        pressBack(home);
        assertTrue(topFragment(home) instanceof HomeScreenFragment);

        // On home, back asks before leaving.
        pressBack(home);
        assertEquals("Do you want to exit the app?", shownDialogMessage());
        // The negative answer keeps the activity running, and the positive answer after a second
        // back press finishes it.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(home.isFinishing());
        pressBack(home);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(home.isFinishing());
    }

    @Test
    public void withLocationOffAddingACommunityAsksForTheLocationSettingsFirst() {
        HomeScreen home = signIn("rider1", "Rider1pass");
        waitFor("the joined communities (20AUC)", () -> joinedCommunities(home).size() == 2);
        LocationManager locationManager = (LocationManager) home.getSystemService(Context.LOCATION_SERVICE);
        // Turning off both GPS and network providers makes the device report location as off.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        AppUtils.isLocationSettingOpen = false; // not asked yet (the flag outlives a test, as it would a screen)

        // The "+" is the last row of the panel. With location off, the app stays on home and asks
        // for the settings check instead of opening the list.
        tapAddCommunity(home);
        assertTrue("no list while location is off", topFragment(home) instanceof HomeScreenFragment);
        assertTrue("the settings check was asked for", AppUtils.isLocationSettingOpen);

        // Robolectric has no Play services to answer the check: its answer that the rider can turn
        // location on is handed to the app's callback, which shows the system's dialog
        Intent settingsDialog = new Intent("com.google.android.gms.location.settings.CHECK_SETTINGS");
        // The status carries RESOLUTION_REQUIRED and a PendingIntent for the system dialog. The
        // app is expected to start that intent for a result, with request code 1.
        home.onResult(new LocationSettingsResult(new Status(LocationSettingsStatusCodes.RESOLUTION_REQUIRED, null,
                PendingIntent.getActivity(home, 0, settingsDialog, PendingIntent.FLAG_IMMUTABLE)), null));
        assertEquals(1, shadowOf(home).getNextStartedActivityForResult().requestCode);
        // GPS is switched back on before the result arrives, so the second tap below finds
        // location on.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Delivering RESULT_OK to the pending request makes the app log the rider's agreement
        // under the tag checked here.
        shadowOf(home).receiveResult(settingsDialog, Activity.RESULT_OK, null);
        assertTrue(ShadowLog.getLogsForTag("RenreLio").stream()
                .anyMatch(log -> log.msg.contains("User agreed to make required location settings changes.")));

        tapAddCommunity(home);
        assertTrue(topFragment(home) instanceof MoreCommunitiesFragment);
    }

    /**
     * Robolectric's device has no Google Play services: the real fused-location client that GPS
     * builds cannot connect, so the app has no position and the home map keeps the country's view.
     * A fix reaches GPS through its location listener, as the fused provider hands it over.
     */
    @Test
    public void deviceLocationComesFromTheFusedProviderOnly() {
        HomeScreen home = signIn("rider1", "Rider1pass");
        MapView map = home.findViewById(R.id.osmMap);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // "n" is what getCurrLatLng returns while no position has been received.
        assertEquals("n", GPS.getInstance(home).getCurrLatLng());
        // With no position, the map stays at zoom 4 near 37.09, -95.71, within half a degree. No
        // marker is placed at that centre.
        assertEquals(4, map.getZoomLevelDouble(), 0.01);
        assertEquals(37.09, map.getMapCenter().getLatitude(), 0.5);
        assertEquals(-95.71, map.getMapCenter().getLongitude(), 0.5);
        assertFalse(hasMarkerAt(map, 37.09024, -95.712891));

        // The position is reported to six decimal places: 42.36012345 becomes 42.360123, and
        // -71.05894321 becomes -71.058943.
        GPS.getInstance(home).onLocationChanged(fix(42.36012345, -71.05894321));
        assertEquals("42.360123,-71.058943", GPS.getInstance(home).getCurrLatLng());
    }

    // ------------------------------------------------------------------ helpers

    static Location fix(double lat, double lng) {
        // The provider name "fused" matches the provider these fixes are meant to come from. Only
        // latitude and longitude are set.
        Location location = new Location("fused");
        location.setLatitude(lat);
        location.setLongitude(lng);
        return location;
    }

    /** The communities of the drawer's panel, the home one marked with a star. */
    static List<String> joinedCommunities(HomeScreen home) {
        LinearLayout panel = home.findViewById(R.id.ll_community_panel);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < panel.getChildCount(); i++) {
            // Each community row keeps its CommunityItem as a tag on ll_comm_item under
            // R.string.communityItem. Rows with no such tag are left out of the list.
            CommunityItem item = (CommunityItem) panel.getChildAt(i).findViewById(R.id.ll_comm_item).getTag(R.string.communityItem);
            if (item != null) {
                names.add(item.getName() + (item.isSelected() ? "*" : ""));
            }
        }
        return names;
    }

    static boolean hasMarkerAt(MapView map, double lat, double lng) {
        for (Overlay overlay : map.getOverlays()) {
            // distanceToAsDouble gives metres, so 10 allows for small rounding of the position.
            // Overlays that are not markers are skipped.
            if (overlay instanceof Marker && ((Marker) overlay).getPosition().distanceToAsDouble(new GeoPoint(lat, lng)) < 10) {
                return true;
            }
        }
        return false;
    }

    static void tapDrawer(int itemId) {
        // performIdentifierAction runs the item's handler as a tap would, without opening the
        // drawer. Idling then lets the fragment change happen.
        BaseActivity.mNavigationView.getMenu().performIdentifierAction(itemId, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What shows after the drawer item is tapped: a started activity, a dialog, or the top fragment. */
    static String screenAfterTapping(HomeScreen home, int itemId) {
        // Clearing the dialog record first means a dialog from an earlier item cannot be reported
        // for this one.
        ShadowDialog.reset();
        tapDrawer(itemId);
        // Reading the next started activity also removes it from the queue, so it is not reported
        // again for a later item.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        String dialog = shownDialogMessage();
        String top = topFragment(home).getClass().getSimpleName();
        // An activity wins over a dialog, and a dialog wins over the top fragment. The regex keeps
        // only the text after the last dot, so a class "a.b.RoutesToggleActivity" becomes
        // "RoutesToggleActivity". A WebViewFragment is reported with the URL it loaded.
        return started != null ? "activity " + started.getComponent().getClassName().replaceAll(".*\\.", "")
                : dialog != null ? "dialog " + dialog
                : top.equals("WebViewFragment") ? top + " " + shadowOf(home.mContentWebView).getLastLoadedUrl()
                : top;
    }

    /** The "+" at the end of the drawer's community panel. */
    static void tapAddCommunity(HomeScreen home) {
        LinearLayout panel = home.findViewById(R.id.ll_community_panel);
        // The panel's last child is taken to be the row holding the "+" button.
        panel.getChildAt(panel.getChildCount() - 1).findViewById(R.id.iv_add_comm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The device's back key (the app handles it in onKeyUp). */
    static void pressBack(Activity activity) {
        // Both key down and key up are sent, because the app acts on the key-up event.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Idling lets the dialog's click handler and any finish or dismissal take effect before
        // the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
