/*
 * Covers the upcoming, recurring and past trip screens, trip detail with its map, and PT1
 * authorisations against the test server. A test may first add or change trips in the server's
 * state, mostly as copies of seed trips made by addTrip. It then signs a rider in and opens a
 * screen from the drawer. page selects a tab and waits for its list to load, row scrolls that list
 * to find a trip, and tapDialog answers the dialog on top. Assertions read the rows, the dialogs'
 * messages and the server's trips, whose disposition, rating and complaints show what the app
 * sent.
 */
package com.renrelio.hybrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.renrelio.hybrid.drivertracking.DriverTrackerFragment;
import com.renrelio.hybrid.futuretrips.DailyTrips;
import com.renrelio.hybrid.futuretrips.FutureTripDetailNew;
import com.renrelio.hybrid.futuretrips.FutureTripsParent;
import com.renrelio.hybrid.futuretrips.PT1sAddressFragment;
import com.renrelio.hybrid.futuretrips.RecurringTrips;
import com.renrelio.hybrid.pasttrips.PastDailyTrips;
import com.renrelio.hybrid.pasttrips.PastRecurringTrips;
import com.renrelio.hybrid.pasttrips.PastTripDetail;
import com.renrelio.hybrid.pasttrips.PastTripsParent;
import com.renrelio.hybrid.utils.AppUtils;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import org.junit.Test;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.Polyline;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stubserver.State;

/**
 * Jobs 24-27: upcoming and recurring trips, trip detail, PT1 authorisations, past trips. On a
 * phone's screen (as the start runner's): the trip map (200 dp high) fits its route with a 150 px
 * border, which osmdroid cannot do on a smaller map (it loops for ever).
 */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TripsJobsTest extends ServerTestBase {

    // ------------------------------------------------------------------ helpers

    /** Taps an item of the drawer. */
    static void tapDrawer(int itemId) {
        // performIdentifierAction runs the item's selection as a tap would, on the drawer view
        // held statically by BaseActivity.
        BaseActivity.mNavigationView.getMenu().performIdentifierAction(itemId, 0);
    }

    /** The tab page of the trips screen on top, once its list has come from the server. */
    static <T extends Fragment> T page(HomeScreen home, int tab, Class<T> type) {
        // The parent is taken before the tab changes, and its pages are searched in its own child
        // fragment manager.
        Fragment parent = topFragment(home);
        ((TabLayout) parent.getView().findViewById(R.id.tlTrips)).getTabAt(tab).select();
        waitFor(type.getSimpleName(), () -> {
            for (Fragment f : parent.getChildFragmentManager().getFragments()) {
                // A page counts only when it has a view and its list has loaded, so the caller
                // gets rows to read.
                if (type.isInstance(f) && f.getView() != null && loaded(f)) {
                    return true;
                }
            }
            return false;
        });
        for (Fragment f : parent.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        // Reached only when no page of the type exists after the wait.
        return null;
    }

    /** True once the screen's list came: rows, or the "no data" note. */
    static boolean loaded(Fragment page) {
        RecyclerView list = page.getView().findViewById(R.id.rvFutureTrips);
        // && binds before ||, so either a non-empty adapter or a visible no-data note means the
        // list has loaded. An empty list with the note hidden counts as still loading.
        return list.getAdapter() != null && list.getAdapter().getItemCount() > 0
                || page.getView().findViewById(R.id.tvNodataLayout).getVisibility() == View.VISIBLE;
    }

    /** The row of a list that shows the trip id, or null. */
    static View row(Fragment page, String tripId) {
        RecyclerView list = page.getView().findViewById(R.id.rvFutureTrips);
        // Each position is scrolled to and the looper idled so that its holder is laid out; rows
        // off screen have none.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            // startsWith allows text after the id, as on cancelled past trips that carry a mark in
            // the same view.
            if (holder != null && ((TextView) holder.itemView.findViewById(R.id.tvTripId)).getText().toString().startsWith(tripId)) {
                return holder.itemView;
            }
        }
        // null means no row shows the id, which tests use to see a trip leave the list.
        return null;
    }

    /** Taps a button of the dialog on screen. */
    static void tapDialog(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        // Idling runs the button's posted work before the next check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A copy of a seed trip under another id, date and times, added to the server's trips. */
    static State.Trip addTrip(String seedId, String id, LocalDate date, String puTime, String doTime) {
        // A Gson round trip gives a deep copy, so the changes below leave the seed trip untouched.
        // The seed id must exist, because a null trip yields no copy to change.
        State.Trip t = new Gson().fromJson(new Gson().toJson(trip(seedId)), State.Trip.class);
        t.tripId = id;
        // Dates use the server's MM/dd/yyyy form.
        t.travelDate = date.format(DateTimeFormatter.ofPattern("MM/dd/yyyy"));
        t.puTime = puTime;
        t.doTime = doTime;
        server.state().trips.add(t);
        return t;
    }

    static State.Trip trip(String id) {
        // Returns the first trip with the id, or null.
        return server.state().trips.stream().filter(t -> t.tripId.equals(id)).findFirst().orElse(null);
    }

    // ------------------------------------------------------------------ jobs

    /** Job 24: the upcoming and recurring lists; a trip and a recurring trip cancelled. */
    @Test
    public void riderCancelsAnUpcomingTripAndARecurringOne() {
        HomeScreen home = signIn("rider1", "Rider1pass");
        tapDrawer(R.id.nav_fururetrip);
        DailyTrips daily = page(home, 0, DailyTrips.class);
        assertNotNull(row(daily, "T1001"));
        assertNotNull(row(daily, "T1002"));

        // "No, keep it" leaves the trip booked
        row(daily, "T1001").findViewById(R.id.ibCancel).performClick();
        tapDialog(DialogInterface.BUTTON_NEGATIVE);
        // "T" is the booked disposition, and the negative answer leaves it unchanged.
        assertEquals("T", trip("T1001").disposition);

        row(daily, "T1001").findViewById(R.id.ibCancel).performClick();
        tapDialog(DialogInterface.BUTTON_POSITIVE);
        // The reply names the trip in brackets, and the server has by then marked it "C".
        waitFor("the cancel reply", () -> shownDialogMessage() != null && shownDialogMessage().contains("[T1001]"));
        assertEquals("C", trip("T1001").disposition);
        tapDialog(DialogInterface.BUTTON_POSITIVE);
        // Once the reply is closed the list comes back without T1001, while T1002 stays.
        waitFor("the list without the trip", () -> row(daily, "T1001") == null);
        assertNotNull(row(daily, "T1002"));

        View r2001 = row(page(home, 1, RecurringTrips.class), "R2001");
        assertEquals("MON,WED,FRI", ((TextView) r2001.findViewById(R.id.tvTravelDays)).getText().toString());
        assertEquals("Elm St", ((TextView) r2001.findViewById(R.id.tvPuStreet)).getText().toString());
        r2001.findViewById(R.id.rlData).performClick();
        waitFor("the recurring trip's detail", () -> topFragment(home) instanceof FutureTripDetailNew);
        // The detail joins the start and end dates, each formatted by convertDateToDMMM, with a
        // dash.
        assertEquals(AppUtils.convertDateToDMMM(trip("R2001").travelDate) + "-" + AppUtils.convertDateToDMMM(trip("R2001").endDate),
                ((TextView) topFragment(home).getView().findViewById(R.id.tvTravelDate)).getText().toString());
        home.onBackPressed();
        waitFor("the trips", () -> topFragment(home) instanceof FutureTripsParent);
        // The page is looked up again after going back rather than reusing the earlier reference.
        RecurringTrips recurring = page(home, 1, RecurringTrips.class);
        r2001 = row(recurring, "R2001");
        r2001.findViewById(R.id.ibCancel).performClick();
        tapDialog(DialogInterface.BUTTON_POSITIVE);
        waitFor("the cancel reply", () -> shownDialogMessage() != null && shownDialogMessage().contains("R2001"));
        assertEquals("C", trip("R2001").disposition);
        tapDialog(DialogInterface.BUTTON_POSITIVE);
        // R2001 was the rider's only recurring trip, so cancelling it leaves the no-data note.
        waitFor("the empty list", () -> recurring.getView().findViewById(R.id.tvNodataLayout).getVisibility() == View.VISIBLE);
    }

    /** A recurring trip the operator cancelled ("Y") has no cancel button; rows recycled from it have theirs. */
    @Test
    public void rowsRecycledFromACancelledRecurringTripCanCancelTheirTrip() {
        LocalDate start = LocalDate.now().minusDays(7);
        // One copy marked "Y" and seven normal ones on the same start date make a list long enough
        // that row views are reused while row scrolls.
        addTrip("R2001", "R2002", start, "08:00 AM", "08:15 AM").disposition = "Y";
        for (int i = 3; i <= 9; i++) {
            addTrip("R2001", "R200" + i, start, "08:00 AM", "08:15 AM");
        }
        HomeScreen home = signIn("rider1", "Rider1pass");
        tapDrawer(R.id.nav_fururetrip);
        RecurringTrips recurring = page(home, 1, RecurringTrips.class);
        // The cancel button of the operator-cancelled trip is hidden but keeps its space.
        assertEquals(View.INVISIBLE, row(recurring, "R2002").findViewById(R.id.ibCancel).getVisibility());
        for (int i = 3; i <= 9; i++) {
            // Each later row must show its cancel button again, even if its view was bound to
            // R2002 before.
            assertEquals("R200" + i, View.VISIBLE, row(recurring, "R200" + i).findViewById(R.id.ibCancel).getVisibility());
        }
    }

    /**
     * Job 25: today's trip in detail: the driver on the map moves with the server's clock; the
     * rider rates the trip, files a complaint and opens the payment.
     */
    @Test
    public void riderFollowsTheDriverRatesComplainsAndPays() {
        // The server's clock is set to 10:00 today and T1003 picks up at 10:10, so the trip is
        // today and still ahead.
        LocalDateTime now = LocalDate.now().atTime(10, 0);
        server.setTime(now);
        addTrip("T1001", "T1003", LocalDate.now(), "10:10 AM", "10:25 AM");

        HomeScreen home = signIn("rider1", "Rider1pass");
        tapDrawer(R.id.nav_fururetrip);
        // T1002 has no driver, which both the detail and the tracking call report.
        row(page(home, 0, DailyTrips.class), "T1002").findViewById(R.id.rlData).performClick();
        waitFor("the detail of a trip with no driver", () -> topFragment(home) instanceof FutureTripDetailNew);
        assertEquals("Driver not assigned yet", ((TextView) topFragment(home).getView().findViewById(R.id.tvDriverName)).getText().toString());
        ((WebAppInterface) shadowOf(home.mContentWebView).getJavascriptInterface("Android")).openDriverTracking("", "");
        // The call above goes through the web page's "Android" interface as the page's script
        // would, with empty arguments.
        waitFor("no driver to track", () -> "Driver not assigned to this trip.".equals(shownDialogMessage()));
        tapDialog(DialogInterface.BUTTON_POSITIVE);
        home.onBackPressed();
        waitFor("the trips", () -> topFragment(home) instanceof FutureTripsParent);
        row(page(home, 0, DailyTrips.class), "T1003").findViewById(R.id.rlData).performClick();
        waitFor("the trip detail", () -> topFragment(home) instanceof FutureTripDetailNew);
        View detail = topFragment(home).getView();
        assertEquals("Jamie", ((TextView) detail.findViewById(R.id.tvDriverName)).getText().toString());
        assertEquals("Easton Community Rides", ((TextView) detail.findViewById(R.id.tvProviderName)).getText().toString());

        // the driver waits at the provider's base, then reaches the pick-up at the pick-up time
        MapView map = detail.findViewById(R.id.osmMap);
        waitFor("the driver on the map", () -> driver(map) != null);
        // Before the pick-up time, the driver's marker sits at latitude 42.0245.
        assertEquals(42.0245, driver(map).getPosition().getLatitude(), 1e-4);
        // Moving the server's clock to the pick-up time and running six seconds of the looper let
        // the detail ask again. The marker then comes within 0.001 of latitude 42.0262.
        server.setTime(now.plusMinutes(10));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        waitFor("the driver at the pick-up", () -> Math.abs(driver(map).getPosition().getLatitude() - 42.0262) < 1e-3);
        assertTrue("the trip's route line", map.getOverlays().stream().anyMatch(o -> o instanceof Polyline));

        // rating
        detail.findViewById(R.id.rlRating).performClick();
        Dialog rate = ShadowDialog.getLatestDialog();
        ((RatingBar) rate.findViewById(R.id.rbFeedbackRating)).setRating(4);
        ((EditText) rate.findViewById(R.id.etFeedbackComments)).setText("Friendly driver");
        tapDialog(DialogInterface.BUTTON_POSITIVE);
        waitFor("the feedback reply", () -> "Thank you. Your feedback has been submitted.".equals(shownDialogMessage()));
        // The rating reaches the server as the string "4".
        assertEquals("4", trip("T1003").rating);
        tapDialog(DialogInterface.BUTTON_POSITIVE);

        // complaint
        detail.findViewById(R.id.tvComplaint).performClick();
        Dialog complaint = ShadowDialog.getLatestDialog();
        ((EditText) complaint.findViewById(R.id.send_feedback)).setText("Driver was late");
        tapDialog(DialogInterface.BUTTON_POSITIVE);
        // The reply carries a complaint number containing "CMP", and the text is stored as the
        // trip's first complaint.
        waitFor("the complaint reply", () -> shownDialogMessage() != null && shownDialogMessage().contains("CMP"));
        assertTrue(trip("T1003").complaints.get(0).contains("Driver was late"));
        tapDialog(DialogInterface.BUTTON_POSITIVE);

        detail.findViewById(R.id.btPayNow).performClick();
        waitFor("the payment", () -> topFragment(home) instanceof PaymentFromBooking);
        // Home pops the detail too; its late driver-info reply is not handed on
        tapDrawer(R.id.nav_home);
        settle();
        assertTrue(topFragment(home) instanceof HomeScreenFragment);

        // the trip's page opens the driver tracker: the driver is on its map
        ((WebAppInterface) shadowOf(home.mContentWebView).getJavascriptInterface("Android")).openDriverTracking("", "");
        waitFor("the driver tracker", () -> topFragment(home) instanceof DriverTrackerFragment);
        MapView tracker = topFragment(home).getView().findViewById(R.id.osmDriverTrackerMap);
        // The tracker is ready once a marker titled "Driver (V601)" is on its map.
        waitFor("the driver on the tracker", () -> tracker.getOverlays().stream()
                .anyMatch(o -> o instanceof Marker && "Driver (V601)".equals(((Marker) o).getTitle())));
    }

    /**
     * Job 26: a PT1 client's authorisations, from the drawer item PT1 clients get once their PT1
     * community is home (its site configuration makes them PT1 clients).
     */
    @Test
    public void pt1ClientSeesTheAuthorisations() {
        HomeScreen home = signIn("ptrider1", "Ptrider123");
        makeHome(home, "eastonmt");
        // The PT1 drawer item is visible once the community is home.
        assertTrue(home.nav_Menu.findItem(R.id.nav_pt1s).isVisible());
        tapDrawer(R.id.nav_pt1s);
        waitFor("the authorisations", () -> topFragment(home) instanceof PT1sAddressFragment && loaded(topFragment(home)));
        RecyclerView list = topFragment(home).getView().findViewById(R.id.rvFutureTrips);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        // The authorisation number is shown in parentheses.
        assertEquals("(PT1-3301)", ((TextView) row.findViewById(R.id.tvPtOneNumberValue)).getText().toString());
        assertEquals("12/31/2026", ((TextView) row.findViewById(R.id.tvEndDateValue)).getText().toString());
        assertEquals("Taunton Adult Day Health", ((TextView) row.findViewById(R.id.tvFacilityNameValue)).getText().toString());
        assertEquals("3 trips per week", ((TextView) row.findViewById(R.id.tvFrequencyValue)).getText().toString());
        assertEquals("60 School St, Taunton, MA 02780", ((TextView) row.findViewById(R.id.tvAddressValue)).getText().toString());
    }

    /**
     * Job 27: past trips: a past trip's detail with feedback and a complaint, and a past recurring
     * trip's detail.
     */
    @Test
    public void riderReviewsPastTrips() {
        // R1901 ran from six weeks ago to two weeks ago, so it is past. Its soDetails join the
        // start and end dates, the travel days and rc_null with the separators the detail shows.
        State.Trip ended = addTrip("R2001", "R1901", LocalDate.now().minusWeeks(6), "08:00 AM", "08:15 AM");
        ended.endDate = LocalDate.now().minusWeeks(2).format(DateTimeFormatter.ofPattern("MM/dd/yyyy"));
        ended.soDetails = ended.travelDate + "," + ended.endDate + "|MON,WED,FRI|" + AppUtils.rc_null;

        HomeScreen home = signIn("rider1", "Rider1pass");
        tapDrawer(R.id.nav_tripshistory);
        waitFor("the past trips", () -> topFragment(home) instanceof PastTripsParent);
        PastDailyTrips daily = page(home, 0, PastDailyTrips.class);
        // The cancelled past trip's id text also carries "Cancelled", which row's prefix match
        // allows.
        assertTrue(((TextView) row(daily, "T0902").findViewById(R.id.tvTripId)).getText().toString().contains("Cancelled"));
        row(daily, "T0901").findViewById(R.id.rlData).performClick();
        waitFor("the trip detail", () -> topFragment(home) instanceof PastTripDetail);
        View detail = topFragment(home).getView();
        assertEquals("45 Elm St", ((TextView) detail.findViewById(R.id.tvDoStreet)).getText().toString());

        detail.findViewById(R.id.rlRating).performClick();
        Dialog rate = ShadowDialog.getLatestDialog();
        ((RatingBar) rate.findViewById(R.id.rbFeedbackRating)).setRating(5);
        tapDialog(DialogInterface.BUTTON_POSITIVE);
        waitFor("the feedback reply", () -> "Thank you. Your feedback has been submitted.".equals(shownDialogMessage()));
        assertEquals("5", trip("T0901").rating);
        tapDialog(DialogInterface.BUTTON_POSITIVE);

        detail.findViewById(R.id.tvComplaint).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.send_feedback)).setText("Left me waiting");
        tapDialog(DialogInterface.BUTTON_POSITIVE);
        waitFor("the complaint reply", () -> shownDialogMessage() != null && shownDialogMessage().contains("CMP"));
        assertTrue(trip("T0901").complaints.get(0).contains("Left me waiting"));
        tapDialog(DialogInterface.BUTTON_POSITIVE);

        home.onBackPressed();
        waitFor("the past trips", () -> topFragment(home) instanceof PastTripsParent);
        PastRecurringTrips recurring = page(home, 1, PastRecurringTrips.class);
        // R2001 is still running, so it is not among the past recurring trips.
        assertNull(row(recurring, "R2001"));
        row(recurring, "R1901").findViewById(R.id.rlData).performClick();
        waitFor("the recurring trip detail", () -> topFragment(home) instanceof PastTripDetail);
        detail = topFragment(home).getView();
        assertEquals("MON,WED,FRI", ((TextView) detail.findViewById(R.id.tvTravelDays)).getText().toString());
        assertEquals("Elm St", ((TextView) detail.findViewById(R.id.tvPuStreet)).getText().toString());
    }

    // ------------------------------------------------------------------ rules and error paths

    /**
     * Today's trips can be cancelled only until their pick-up time; a trip the service has
     * cancelled meanwhile is refused and leaves the list.
     */
    @Test
    public void cancelIsOfferedUntilThePickUpAndRefusedForACancelledTrip() {
        // T1004 picks up at 12:00 AM today, so its cancel button is hidden. T1005 at 11:59 PM is
        // still ahead and keeps its button.
        addTrip("T1001", "T1004", LocalDate.now(), "12:00 AM", "11:59 PM");
        addTrip("T1001", "T1005", LocalDate.now(), "11:59 PM", "11:59 PM");
        HomeScreen home = signIn("rider1", "Rider1pass");
        tapDrawer(R.id.nav_fururetrip);
        DailyTrips daily = page(home, 0, DailyTrips.class);
        assertEquals(View.INVISIBLE, row(daily, "T1004").findViewById(R.id.ibCancel).getVisibility());
        View cancelToday = row(daily, "T1005").findViewById(R.id.ibCancel);
        assertEquals(View.VISIBLE, cancelToday.getVisibility());
        cancelToday.performClick();
        // A trip of today asks for a stronger confirmation, and No keeps it booked.
        assertEquals("This trip is today. Are you sure you want to cancel it?", shownDialogMessage());
        tapDialog(DialogInterface.BUTTON_NEGATIVE);

        // The server marks T1001 cancelled after the list has loaded, so the app still offers
        // cancel and the server's refusal comes back.
        trip("T1001").disposition = "C";
        row(daily, "T1001").findViewById(R.id.ibCancel).performClick();
        tapDialog(DialogInterface.BUTTON_POSITIVE);
        waitFor("the refusal", () -> "This trip cannot be cancelled at this time.".equals(shownDialogMessage()));
        waitFor("the list without the trip", () -> row(daily, "T1001") == null);
    }

    /** A tenant client's trip of today is followed through the tenant's tracking (601S). */
    @Test
    public void tenantTripOfTodayIsTrackedThroughTheTenant() {
        // At 9:00, with a pick-up at 11:30, the tenant client's trip is today and still ahead.
        server.setTime(LocalDate.now().atTime(9, 0));
        addTrip("T0951", "T0953", LocalDate.now(), "11:30 AM", "11:50 AM");
        HomeScreen home = signIn("medrider", "Medrider9");
        tapDrawer(R.id.nav_fururetrip);
        row(page(home, 0, DailyTrips.class), "T0953").findViewById(R.id.rlData).performClick();
        waitFor("the trip detail", () -> topFragment(home) instanceof FutureTripDetailNew);
        MapView map = topFragment(home).getView().findViewById(R.id.osmMap);
        waitFor("the driver on the map", () -> driver(map) != null);
        assertEquals(42.0245, driver(map).getPosition().getLatitude(), 1e-4);
        assertEquals("Jamie", ((TextView) topFragment(home).getView().findViewById(R.id.tvDriverName)).getText().toString());
    }

    /** A trip of a multi-leg booking, upcoming or past, shows the itinerary of its legs (7MT). */
    @Test
    public void groupedTripShowsTheItineraryOfItsLegs() {
        for (int past = 0; past < 2; past++) {
            // Pass 0 makes a booking three days ahead (T1201 and T1202 in group G0), and pass 1
            // makes one three days back (T1211 and T1212 in group G1).
            LocalDate date = LocalDate.now().plusDays(past == 0 ? 3 : -3);
            State.Trip first = addTrip("T1001", "T12" + past + "1", date, "09:00 AM", "09:20 AM");
            State.Trip second = addTrip("T1001", "T12" + past + "2", date, "09:30 AM", "09:50 AM");
            // The second leg takes T1002's drop-off, and legIndex 1 marks it as the later leg.
            second.dropOff = trip("T1002").dropOff;
            first.groupId = "G" + past;
            second.groupId = "G" + past;
            second.legIndex = 1;
        }
        HomeScreen home = signIn("rider1", "Rider1pass");
        tapDrawer(R.id.nav_fururetrip);
        assertItinerary(page(home, 0, DailyTrips.class), "T1201");
        tapDrawer(R.id.nav_tripshistory);
        waitFor("the past trips", () -> topFragment(home) instanceof PastTripsParent);
        assertItinerary(page(home, 0, PastDailyTrips.class), "T1211");
    }

    static void assertItinerary(Fragment list, String tripId) {
        // The itinerary button shows the panel with one child per leg. The second leg's times are
        // joined by " - " and its drop-off reads Westgate Mall.
        row(list, tripId).findViewById(R.id.btItinerary).performClick();
        waitFor("the itinerary", () -> list.getView().findViewById(R.id.rl_itinerary_parent).getVisibility() == View.VISIBLE);
        ViewGroup legs = list.getView().findViewById(R.id.llItineraryData);
        assertEquals(2, legs.getChildCount());
        assertEquals("09:30 AM - 09:50 AM", ((TextView) legs.getChildAt(1).findViewById(R.id.tvPuTime)).getText().toString());
        assertEquals("Westgate Mall", ((TextView) legs.getChildAt(1).findViewById(R.id.tvDoAddress)).getText().toString());
    }

    /** A PT1 client's trips come from the tenant (getcpclienttrips) and are cancelled there. */
    @Test
    public void pt1ClientsTripIsListedAndCancelledAtTheTenant() {
        State.Trip t = addTrip("T0951", "T0961", LocalDate.now().plusDays(2), "08:30 AM", "08:50 AM");
        // The copy is reassigned to ptrider1 and that client's id, so it is listed among the
        // tenant's client trips.
        t.userId = "ptrider1";
        t.clientId = "C100102";
        HomeScreen home = signIn("ptrider1", "Ptrider123");
        makeHome(home, "eastonmt");
        tapDrawer(R.id.nav_fururetrip);
        DailyTrips daily = page(home, 0, DailyTrips.class);
        assertEquals("08:30 AM", ((TextView) row(daily, "T0961").findViewById(R.id.tvPuTime)).getText().toString());
        row(daily, "T0961").findViewById(R.id.ibCancel).performClick();
        tapDialog(DialogInterface.BUTTON_POSITIVE);
        waitFor("the cancel reply", () -> shownDialogMessage() != null && shownDialogMessage().contains("[T0961]"));
        // The cancel reaches the server's copy of the trip.
        assertEquals("C", trip("T0961").disposition);
    }

    /** The driver's marker on the trip map (the one with the driver's info window). */
    static Marker driver(MapView map) {
        for (Overlay o : map.getOverlays()) {
            // The driver's marker is told apart by its info window type. The first such overlay is
            // returned, and null comes back while none is on the map.
            if (o instanceof Marker && ((Marker) o).getInfoWindow() instanceof FutureTripDetailNew.MyInfoWindow) {
                return (Marker) o;
            }
        }
        return null;
    }
}
