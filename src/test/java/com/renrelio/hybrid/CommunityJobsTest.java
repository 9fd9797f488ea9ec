/*
 * Tests community membership against the stub server. The rider switches and leaves the home
 * community from the drawer, browses, filters and searches communities, requests or joins one,
 * accepts the nearest-community offer, and sees the server refuse a join or a leave. The place
 * comes from deviceAt, which gives a fix to the GPS singleton and sets the state the shadowed
 * Geocoder reports; @Before clears that state. Dialogs are read and tapped through ShadowDialog,
 * and the server's view is read through rider() and membership().
 */
package com.renrelio.hybrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;
import com.renrelio.hybrid.community.JoinMoreCommunity;
import com.renrelio.hybrid.community.MoreCommunitiesFragment;
import com.renrelio.hybrid.community.modal.CommunityItem;
import com.renrelio.hybrid.gps.GPS;
import com.renrelio.hybrid.utils.AppUtils;
import com.renrelio.hybrid.utils.PreferencesManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.State;

/** Jobs 11 (community membership), 28 (browse, search and join communities), 29 (join the nearest community). */
@Config(shadows = CommunityJobsTest.DeviceGeocoder.class)
public class CommunityJobsTest extends ServerTestBase {

    /** No place is known yet. */
    @Before
    public void noPlaceYet() {
        // The static field outlives a test, so clearing it makes the geocoder return no address
        // until deviceAt sets a state.
        DeviceGeocoder.state = null;
    }

    @Test
    public void riderSwitchesTheHomeCommunityAndLeavesIt() {
        HomeScreen home = signIn("rider1", "Rider1pass");
        NavigationView nav = home.findViewById(R.id.nav_view);
        // the drawer lists Transit Hub (home) and Easton, then the add row
        waitFor("the joined communities", () -> home.llCommunityPanel.getChildCount() == 3);
        settle();

        // the default community cannot be left
        nav.getMenu().performIdentifierAction(R.id.nav_community_leave, 0);
        // The default community refuses a leave, and rider1 keeps both memberships on the server.
        assertEquals("You can't leave Harborline community.", dialogSaying());
        assertEquals(2, rider().communities.size());

        // tap Easton
        home.llCommunityPanel.getChildAt(1).findViewById(R.id.ll_comm_item).performClick();
        waitFor("Easton as home", () -> "easton".equals(AppUtils.aPreferredCommunityItem.getId()));
        settle();
        // The choice reaches both the server and the stored PREFERREDCOMMUNITY preference.
        assertEquals("easton", rider().preferredCommunity);
        assertEquals("easton", prefs(home).getStringValue(AppUtils.PREFERREDCOMMUNITY, ""));

        nav.getMenu().performIdentifierAction(R.id.nav_community_leave, 0);
        // The membership is already gone on the server while the goodbye dialog is still open.
        assertEquals("We are sorry to see you go.", dialogSaying());
        assertNull(membership("easton"));
        tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        // Leaving drops the drawer to two children, and home falls back to the feonixride
        // community on the app and the server alike.
        waitFor("the drawer without Easton", () -> home.llCommunityPanel.getChildCount() == 2);
        assertEquals("feonixride", AppUtils.aPreferredCommunityItem.getId());
        assertEquals("feonixride", rider().preferredCommunity);
    }

    @Test
    public void riderBrowsesTheStateSearchesRequestsAndJoins() {
        deviceAt(42.0245, -71.1287, "Massachusetts");
        HomeScreen home = signIn("rider1", "Rider1pass");
        // The last drawer child is the add row; its icon opens MoreCommunitiesFragment.
        home.llCommunityPanel.getChildAt(home.llCommunityPanel.getChildCount() - 1).findViewById(R.id.iv_add_comm).performClick();
        waitFor("the community list", () -> topFragment(home) instanceof MoreCommunitiesFragment);
        View screen = topFragment(home).getView();
        ListView list = screen.findViewById(R.id.lv_request_join_community);
        waitFor("the state's communities", () -> list.getAdapter() != null);
        // The list holds the communities of the state the geocoder reports, in the server's order.
        assertEquals(Arrays.asList("Transit Hub", "Easton Community Rides", "Senior Care Shuttle", "Easton Medical Transport"), rowNames(list));

        // typing filters the rows (name, address or phone)
        EditText search = screen.findViewById(R.id.et_searchcommunity);
        search.setText("brockton");
        waitFor("the filtered rows", () -> list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        // A community that needs approval offers "Request", and tapping it records status RQ on
        // the server.
        assertEquals("Request", ((TextView) row.findViewById(R.id.btJoin)).getText().toString());
        row.findViewById(R.id.btJoin).performClick();
        assertEquals("Your membership request has been sent to Senior Care Shuttle. You will be notified once your membership is accepted",
                dialogSaying());
        assertEquals("RQ", membership("seniorcare").status);
        tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        // Dismissing the dialog leaves the list open.
        assertTrue(topFragment(home) instanceof MoreCommunitiesFragment);

        // a search needs two characters; then it asks the server (other states too)
        search.setText("l");
        screen.findViewById(R.id.btSearchCommunity).performClick();
        // A single character is rejected with a toast and sends nothing to the server.
        assertEquals("Require minimum 2 char to perform search", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idle(); // the button takes one tap per frame
        search.setText("lake");
        screen.findViewById(R.id.btSearchCommunity).performClick();
        // The typed search reaches communities in other states; only Lakeview matches "lake".
        waitFor("the search result", () -> rowNames(list).equals(Collections.singletonList("Lakeview Transit")));
        list.getAdapter().getView(0, null, list).findViewById(R.id.btJoin).performClick();
        // Here the join takes effect at once: status CA, Lakeview becomes home and the app returns
        // to HomeScreenFragment.
        assertEquals("Congrats ! You are now a member of Lakeview Transit.", dialogSaying());
        tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitFor("home with Lakeview", () -> "lakeview".equals(rider().preferredCommunity));
        waitFor("the home screen", () -> topFragment(home) instanceof HomeScreenFragment);
        assertEquals("CA", membership("lakeview").status);
        assertEquals("lakeview", prefs(home).getStringValue(AppUtils.PREFERREDCOMMUNITY, ""));
        // The drawer grows to four children: three communities and the add row.
        waitFor("the drawer with Lakeview", () -> home.llCommunityPanel.getChildCount() == 4);
    }

    @Test
    public void riderJoinsTheNearestCommunityOffered() {
        // A fix with "New Hampshire" as the state makes the home map offer Lakeview.
        deviceAt(43.2081, -71.5376, "New Hampshire");
        HomeScreen home = signIn("rider1", "Rider1pass");
        Fragment offer = waitForOffer(home);
        assertEquals("Lakeview Transit", ((TextView) offer.getView().findViewById(R.id.tv_community_name)).getText().toString());

        offer.getView().findViewById(R.id.btJoin).performClick();
        assertEquals("Congrats ! You are now a member of Lakeview Transit.", dialogSaying());
        assertEquals("CA", membership("lakeview").status);
        tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitFor("Lakeview as home", () -> "lakeview".equals(rider().preferredCommunity));
        waitFor("Lakeview in the drawer", () -> "lakeview".equals(AppUtils.aPreferredCommunityItem.getId()));
        // the offer closed and is not made again for the joined community
        assertTrue(topFragment(home).getChildFragmentManager().getFragments().isEmpty());
    }

    @Test
    public void refusalsOfTheServerAreShownAndChangeNothing() {
        // the community closed after the offer was shown: the join is refused
        deviceAt(42.0834, -71.0184, "Massachusetts");
        HomeScreen home = signIn("rider1", "Rider1pass");
        Fragment offer = waitForOffer(home);
        // The community is removed from the server only after the offer is on screen.
        server.state().communities.removeIf(c -> c.id.equals("seniorcare"));
        offer.getView().findViewById(R.id.btJoin).performClick();
        waitFor("the refusal", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(home.getString(R.string.could_not_process_request), ShadowToast.getTextOfLatestToast());
        assertNull(membership("seniorcare"));
        // After the refusal the offer is still the home fragment's child.
        assertTrue(topFragment(home).getChildFragmentManager().getFragments().get(0) instanceof JoinMoreCommunity);

        // Easton was already left on another device: leaving it here is refused
        home.llCommunityPanel.getChildAt(1).findViewById(R.id.ll_comm_item).performClick();
        waitFor("Easton as home", () -> "easton".equals(AppUtils.aPreferredCommunityItem.getId()));
        settle();
        // Only the server loses the membership; the app still lists Easton.
        rider().communities.remove(membership("easton"));
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_community_leave, 0);
        assertEquals("Couldn't proecess your request.Please try after some time.", dialogSaying());
        // The drawer keeps its three children, and the stored home community stays easton.
        assertEquals(3, home.llCommunityPanel.getChildCount());
        assertEquals("easton", prefs(home).getStringValue(AppUtils.PREFERREDCOMMUNITY, ""));
    }

    // ---------------------------------------------------------------- helpers

    /** The server's record of rider1. */
    private static State.User rider() {
        // get() throws, failing the test, if the server has no rider1.
        return server.state().users.stream().filter(u -> u.userId.equals("rider1")).findFirst().get();
    }

    /** rider1's membership of the community on the server, or null. */
    private static State.Membership membership(String communityId) {
        return rider().communities.stream().filter(m -> m.communityId.equals(communityId)).findFirst().orElse(null);
    }

    private static PreferencesManager prefs(HomeScreen home) {
        return PreferencesManager.getInstance(home);
    }

    /** The nearest-community offer on the home map (the home fragment's child). */
    private static Fragment waitForOffer(HomeScreen home) {
        // The offer counts as shown once HomeScreenFragment is on top and has at least one child
        // fragment; settle then lets it finish before it is returned.
        waitFor("the nearest-community offer", () -> topFragment(home) instanceof HomeScreenFragment
                && !topFragment(home).getChildFragmentManager().getFragments().isEmpty());
        settle();
        return topFragment(home).getChildFragmentManager().getFragments().get(0);
    }

    private static List<String> rowNames(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // The list's items are CommunityItem objects, so names come from getName().
            names.add(((CommunityItem) list.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    /** Waits for a dialog with a message on screen and returns the message. */
    private static String dialogSaying() {
        waitFor("a message", () -> shownDialogMessage() != null);
        return shownDialogMessage();
    }

    /** Taps a button of the dialog on screen. */
    private static void tapDialogButton(int which) {
        // The latest dialog may be an AndroidX or a platform AlertDialog, and each is cast to its
        // own type to reach getButton(which).
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof androidx.appcompat.app.AlertDialog) {
            ((androidx.appcompat.app.AlertDialog) dialog).getButton(which).performClick();
        } else {
            ((android.app.AlertDialog) dialog).getButton(which).performClick();
        }
        // Idling runs what the button's click posted, such as a server call or a screen change.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The device's location fix (as the fused location provider hands it on) and the state its geocoder names there. */
    private static void deviceAt(double lat, double lng, String state) {
        Location fix = new Location("fused");
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        // The fix goes straight to the GPS singleton's onLocationChanged, as a location update
        // would.
        GPS.getInstance(RuntimeEnvironment.getApplication()).onLocationChanged(fix);
        DeviceGeocoder.state = state;
    }

    /** The device's geocoder: names the state it was told, for any point. */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        /**
         * Set by deviceAt and cleared before each test; a null value means no place is known.
         */
        static String state;

        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            // With no state set, an empty list is returned, as when a geocoder finds nothing.
            if (state == null) {
                return Collections.emptyList();
            }
            // The address carries only the state, country code US and the point that was asked
            // about.
            Address address = new Address(Locale.US);
            address.setAdminArea(state);
            address.setCountryCode("US");
            address.setLatitude(lat);
            address.setLongitude(lng);
            return Collections.singletonList(address);
        }
    }
}
