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
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.renrelio.hybrid.futuretrips.DailyTrips;
import com.renrelio.hybrid.futuretrips.RecurringTrips;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stubserver.State;

/** Jobs 24-27: upcoming and recurring trips, trip detail, PT1 authorisations, past trips. */
public class TripsJobsTest extends ServerTestBase {

    // ------------------------------------------------------------------ helpers

    /** Taps an item of the drawer. */
    static void tapDrawer(int itemId) {
        BaseActivity.mNavigationView.getMenu().performIdentifierAction(itemId, 0);
    }

    /** The tab page of the trips screen on top, once its list has come from the server. */
    static <T extends Fragment> T page(HomeScreen home, int tab, Class<T> type, int listId) {
        Fragment parent = topFragment(home);
        ((TabLayout) parent.getView().findViewById(R.id.tlTrips)).getTabAt(tab).select();
        waitFor(type.getSimpleName(), () -> {
            for (Fragment f : parent.getChildFragmentManager().getFragments()) {
                if (type.isInstance(f) && f.getView() != null && f.getView().findViewById(R.id.progressBar).getVisibility() != View.VISIBLE) {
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
        return null;
    }

    /** The row of a list that shows the trip id, or null. */
    static View row(Fragment page, int listId, String tripId) {
        RecyclerView list = page.getView().findViewById(listId);
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            if (holder != null && ((TextView) holder.itemView.findViewById(R.id.tvTripId)).getText().toString().startsWith(tripId)) {
                return holder.itemView;
            }
        }
        return null;
    }

    /** Taps a button of the dialog on screen. */
    static void tapDialog(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        waitFor("the dialog to close", () -> true);
    }

    static State.Trip trip(String id) {
        return server.state().trips.stream().filter(t -> t.tripId.equals(id)).findFirst().orElse(null);
    }

    // ------------------------------------------------------------------ jobs

    /** Job 24: the upcoming and recurring lists; a trip and a recurring trip cancelled. */
    @Test
    public void riderCancelsAnUpcomingTripAndARecurringOne() {
        HomeScreen home = signIn("rider1", "Rider1pass");
        tapDrawer(R.id.nav_fururetrip);
        DailyTrips daily = page(home, 0, DailyTrips.class, R.id.rvFutureTrips);
        assertNotNull(row(daily, R.id.rvFutureTrips, "T1001"));
        assertNotNull(row(daily, R.id.rvFutureTrips, "T1002"));

        // "No, keep it" leaves the trip booked
        row(daily, R.id.rvFutureTrips, "T1001").findViewById(R.id.ibCancel).performClick();
        tapDialog(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("T", trip("T1001").disposition);

        row(daily, R.id.rvFutureTrips, "T1001").findViewById(R.id.ibCancel).performClick();
        tapDialog(DialogInterface.BUTTON_POSITIVE);
        waitFor("the cancel reply", () -> shownDialogMessage() != null && shownDialogMessage().contains("[T1001]"));
        assertEquals("C", trip("T1001").disposition);
        tapDialog(DialogInterface.BUTTON_POSITIVE);
        waitFor("the list without the trip", () -> row(daily, R.id.rvFutureTrips, "T1001") == null);
        assertNotNull(row(daily, R.id.rvFutureTrips, "T1002"));

        RecurringTrips recurring = page(home, 1, RecurringTrips.class, R.id.rvFutureTrips);
        View r2001 = row(recurring, R.id.rvFutureTrips, "R2001");
        assertEquals("MON,WED,FRI", ((TextView) r2001.findViewById(R.id.tvTravelDays)).getText().toString());
        r2001.findViewById(R.id.ibCancel).performClick();
        tapDialog(DialogInterface.BUTTON_POSITIVE);
        waitFor("the cancel reply", () -> shownDialogMessage() != null && shownDialogMessage().contains("R2001"));
        assertEquals("C", trip("R2001").disposition);
        tapDialog(DialogInterface.BUTTON_POSITIVE);
        waitFor("the empty list", () -> recurring.getView().findViewById(R.id.tvNodataLayout).getVisibility() == View.VISIBLE);
    }
}
