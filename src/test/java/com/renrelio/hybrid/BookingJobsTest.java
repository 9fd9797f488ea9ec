/*
 * Robolectric tests that drive the HomeScreen activity through booking, ride-hailing sign-in,
 * payment and QuOn flows, then check both the screen and the records in the stub server's state.
 * Most tests begin with searchTrip, which signs in, switches community and runs a search; choose
 * then opens a results tab, taps a provider row and presses Next. The tests then press btn_next,
 * wait for a dialog message and inspect the trip that lastTrip or trip finds in server.state().
 * Dialogs are closed through tapDialog, which idles the main looper so the fragment change that
 * follows runs before the next assertion.
 */
package com.renrelio.hybrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.braintreepayments.api.dropin.DropInResult;
import com.braintreepayments.api.models.CardNonce;
import com.renrelio.hybrid.bookride.BookPt1TripConfirmationFragment;
import com.renrelio.hybrid.bookride.BookTripConfirmationFragment;
import com.renrelio.hybrid.bookride.LyftRideSelectFragment;
import com.renrelio.hybrid.bookride.SearchResultFragment;
import com.renrelio.hybrid.bookride.SelectMobilityFragment;
import com.renrelio.hybrid.bookride.SetReturnTimeDateFragment;
import com.renrelio.hybrid.bookride.SetTimeDateFragment;
import com.renrelio.hybrid.community.modal.CommunityItem;
import com.renrelio.hybrid.futuretrips.objects.TripItem;
import com.renrelio.hybrid.heartbeat.PlaceAddress;
import com.renrelio.hybrid.sqlite.DataSource;
import com.renrelio.hybrid.utils.AppUtils;
import com.renrelio.hybrid.utils.PreferencesManager;
import com.uber.sdk.android.core.auth.LoginManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.State;

/** Jobs 20 (confirm and book), 21 (Lyft/Uber ride), 22 (PT1 trip) and 23 (pay for a trip). */
public class BookingJobsTest extends ServerTestBase {

    @Test
    public void riderBooksATripThatThenShowsInTheTripList() {
        // searchTrip leaves the screen on the results for 45 Elm St to Easton Library at 10 AM, so
        // choose can find the provider's row there.
        HomeScreen home = searchTrip("rider1", "Rider1pass", "easton");
        choose(home, R.id.rbPrivateTrips, R.id.rvPrivateSearchResult, "Easton Community Rides");
        // The private Easton provider opens the confirmation, whose Next button reads "Book trip"
        // and whose fare is the one quoted for this route.
        assertEquals("Book trip", ((Button) home.findViewById(R.id.btn_next)).getText().toString());
        assertEquals("$3.93", ((TextView) home.findViewById(R.id.tvFare)).getText().toString());
        // A private booking shows no open-pool text, so the container must have no children at
        // all.
        assertEquals("no open-pool text", 0, ((ViewGroup) home.findViewById(R.id.rlExistingOpenPool)).getChildCount());
        // the pick-up row: the time in its 80dp, the place's name and address line in the rest, each
        // just its text's height (a device fits both in the last row's 50dp)
        View pickUp = ((ViewGroup) home.findViewById(R.id.llQuOnData)).getChildAt(0);
        TextView time = pickUp.findViewById(R.id.tvPuTime);
        TextView street = pickUp.findViewById(R.id.tvPuStreet);
        TextView city = pickUp.findViewById(R.id.tvPuCity);
        // The expected time width is 80dp in pixels: at density 1.0 that is 80, at 2.0 it is 160.
        // The street and city heights must equal their own text layouts' heights, which fails if
        // either view is stretched to fill the row.
        assertEquals(Arrays.asList(Math.round(80 * home.getResources().getDisplayMetrics().density), true, street.getLayout().getHeight(), city.getLayout().getHeight()),
                Arrays.asList(time.getWidth(), street.getWidth() > time.getWidth(), street.getHeight(), city.getHeight()));

        // The trip count is taken before any click so the rejected promo code can be shown to add
        // no trip.
        int trips = server.state().trips.size();
        ((EditText) home.findViewById(R.id.et_PromoCode)).setText("X");
        // A one-character promo code is rejected on the device with a dialog, and no booking
        // reaches the server.
        home.findViewById(R.id.btn_next).performClick();
        assertEquals("Please enter a valid promo code.", shownDialogMessage());
        assertEquals(trips, server.state().trips.size());
        // Closing the error dialog returns the confirmation to a state where Next can be pressed
        // again.
        tapDialog(DialogInterface.BUTTON_POSITIVE);

        ((EditText) home.findViewById(R.id.et_PromoCode)).setText("");
        ((EditText) home.findViewById(R.id.etDriverNotes)).setText("Blue door");
        // An empty promo code passes the check, and the driver notes go with the booking request,
        // as the stored trip's notes show.
        home.findViewById(R.id.btn_next).performClick();
        waitFor("the booking", () -> messageShown("Your trip is booked."));
        // The count grew by exactly one, so the last trip for rider1 in server order is the one
        // just booked.
        State.Trip trip = lastTrip("rider1");
        assertEquals(trips + 1, server.state().trips.size());
        assertEquals("Easton Community Rides", trip.providerName);
        assertEquals("10:00 AM", trip.puTime);
        assertEquals("Blue door", trip.notes);

        // In riderPaysTheBookedTripByCard the positive button leads to payment, so this test takes
        // the negative one and opens the trip list itself.
        tapDialog(DialogInterface.BUTTON_NEGATIVE);
        home.loadFragment(null, "futuretrips");
        // shownTripIds returns ids joined by spaces, so contains matches this id as a substring;
        // waitFor retries until the list has loaded.
        waitFor("the trip list", () -> shownTripIds(home).contains(trip.tripId));
    }

    @Test
    public void riderSignsInToUberAndBooksAnUberRide() {
        HomeScreen home = searchTrip("rider1", "Rider1pass", "easton");
        choose(home, R.id.rbPrivateTrips, R.id.rvPrivateSearchResult, "Uber Ride");
        // Choosing the Uber row opens the ride-type list rather than the confirmation; its second
        // row is UberXL, and tapping the first row moves on.
        assertTrue(topFragment(home) instanceof LyftRideSelectFragment);
        LinearLayout rides = home.findViewById(R.id.llLyftRides);
        assertEquals("UberXL", ((TextView) rides.getChildAt(1).findViewById(R.id.tvRideName)).getText().toString());
        rides.getChildAt(0).performClick();
        waitFor("the confirmation", () -> topFragment(home) instanceof BookTripConfirmationFragment);
        // The Uber confirmation shows a fare range, not the fixed fare a community provider
        // quotes.
        assertEquals("$4-6", ((TextView) home.findViewById(R.id.tvFare)).getText().toString());

        // Installing a package named com.ubercab in the shadow package manager makes the app send
        // its sign-in intent to that package, which the assertion below checks.
        PackageInfo uberApp = new PackageInfo();
        uberApp.packageName = "com.ubercab";
        shadowOf(home.getPackageManager()).installPackage(uberApp);
        home.findViewById(R.id.btn_next).performClick();
        assertEquals("Please sign in to Uber to let RenreLio book rides for you.", shownDialogMessage());
        tapDialog(DialogInterface.BUTTON_POSITIVE);
        // startedForResult waits for the sign-in activity that the app starts for a result once
        // the dialog's positive button is tapped.
        ShadowActivity.IntentForResult signIn = startedForResult(home);
        assertEquals("com.ubercab", signIn.intent.getPackage());
        // A cancelled sign-in shows the connection error and leaves the server's user
        // unauthorised.
        shadowOf(home).receiveResult(signIn.intent, Activity.RESULT_CANCELED, null);
        assertEquals("Could not connect to Uber sign-in. Please try again later.", shownDialogMessage());
        tapDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(false, user("rider1").uberAuthorised);

        // Two seconds of main-looper time pass, so delayed work posted by the failed attempt runs
        // before Next is pressed again.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        home.findViewById(R.id.btn_next).performClick();
        tapDialog(DialogInterface.BUTTON_POSITIVE);
        signIn = startedForResult(home);
        // The OK result carries the token extras that LoginManager defines; the app then stores
        // the token on the server, sets ISAUTHORISEDTOUBER to Y in preferences and books the ride.
        shadowOf(home).receiveResult(signIn.intent, Activity.RESULT_OK, new Intent()
                .putExtra(LoginManager.EXTRA_ACCESS_TOKEN, "uber-token-1").putExtra(LoginManager.EXTRA_REFRESH_TOKEN, "uber-refresh-1")
                .putExtra(LoginManager.EXTRA_TOKEN_TYPE, "Bearer").putExtra(LoginManager.EXTRA_EXPIRES_IN, 3600L));
        waitFor("the booking", () -> messageShown("Your trip is booked."));
        assertEquals("uber-token-1", user("rider1").uberToken);
        assertEquals("Y", PreferencesManager.getInstance(home).getStringValue(AppUtils.ISAUTHORISEDTOUBER, ""));
        State.Trip trip = lastTrip("rider1");
        assertEquals("Uber", trip.providerName);
        // The stored fare is a single figure inside the $4-6 range that the confirmation showed.
        assertEquals("4.83", trip.fare);
    }

    @Test
    public void riderPaysTheBookedTripByCard() throws Exception {
        HomeScreen home = searchTrip("rider1", "Rider1pass", "easton");
        choose(home, R.id.rbPrivateTrips, R.id.rvPrivateSearchResult, "Easton Community Rides");
        home.findViewById(R.id.btn_next).performClick();
        // When the fare is due, the booking message names it; messageShown matches this text as a
        // prefix of the full message.
        waitFor("the booking", () -> messageShown("Your trip is booked. Please pay the fare of 3.93."));
        State.Trip trip = lastTrip("rider1");
        // The positive button of the booked dialog opens PaymentFromBooking for the new trip.
        tapDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(topFragment(home) instanceof PaymentFromBooking);
        RadioGroup sources = home.findViewById(R.id.radioGroup);
        // The two fund-source radio buttons appear only after the sources load from the server,
        // hence the wait.
        waitFor("the fund sources", () -> sources.getChildCount() == 2);
        assertEquals("Total fare: $3.93", ((TextView) home.findViewById(R.id.tvPayableAmount)).getText().toString());
        assertEquals("Pay with credit card $3.93", ((TextView) home.findViewById(R.id.cbPayViaCC)).getText().toString());

        // btPayMethods starts the card screen for a result; a cancelled result must leave the
        // button clickable and the collected fare at "0".
        home.findViewById(R.id.btPayMethods).performClick();
        ShadowActivity.IntentForResult dropIn = startedForResult(home);
        shadowOf(home).receiveResult(dropIn.intent, Activity.RESULT_CANCELED, null);
        assertTrue(home.findViewById(R.id.btPayMethods).isClickable());
        assertEquals("0", trip.collectedFare);

        home.findViewById(R.id.btPayMethods).performClick();
        dropIn = startedForResult(home);
        // Fields are written in the order DropInResult.CREATOR reads them back, and
        // setDataPosition(0) rewinds the parcel so createFromParcel starts at the first field.
        Parcel parcel = Parcel.obtain();
        parcel.writeInt(-1);
        // CardNonce.fromJson parses a credit-card list, so the result carries a Visa nonce whose
        // value the server receives as the card payment.
        parcel.writeParcelable(CardNonce.fromJson("{\"creditCards\":[{\"type\":\"CreditCard\",\"nonce\":\"card-nonce-1\","
                + "\"description\":\"ending in 11\",\"details\":{\"cardType\":\"Visa\",\"lastTwo\":\"11\",\"lastFour\":\"1111\"}}]}"), 0);
        parcel.writeString("");
        parcel.setDataPosition(0);
        shadowOf(home).receiveResult(dropIn.intent, Activity.RESULT_OK,
                new Intent().putExtra(DropInResult.EXTRA_DROP_IN_RESULT, DropInResult.CREATOR.createFromParcel(parcel)));
        waitFor("the payment", () -> messageShown("The payment is complete."));
        assertEquals("3.93", trip.collectedFare);
        assertEquals("Y", trip.paymentFlag);
        // With no fund source chosen, the card covers the whole 3.93 and both funds and on board
        // stay at 0.00.
        assertEquals("[funds 0.00, card 3.93, on board 0.00]", trip.payments.toString());
    }

    /** A fund source that covers the fare pays it all, with nothing left for the card. */
    @Test
    public void aFundSourcePaysTheWholeFare() {
        // No search is needed: the payment fragment is loaded directly with a TripItem for trip
        // T1001, which already exists in the server state and supplies the travel date.
        HomeScreen home = signIn("rider1", "Rider1pass");
        TripItem booked = new TripItem();
        booked.setTripId("T1001");
        booked.setTripFare("4.13");
        booked.setTravelDate(trip("T1001").travelDate);
        booked.setIsMultiLegTrips("N");
        Bundle arguments = new Bundle();
        arguments.putSerializable("tripItem", booked);
        // Idling the looper runs the fragment transaction, so radioGroup exists before the wait
        // below reads it.
        home.loadFragment(arguments, "payviapaymentsatbook");
        shadowOf(Looper.getMainLooper()).idle();
        RadioGroup sources = home.findViewById(R.id.radioGroup);
        waitFor("the fund sources", () -> sources.getChildCount() == 2);
        assertEquals("Wallet: $25.00", ((TextView) sources.getChildAt(0)).getText().toString());

        // Choosing the $25.00 wallet applies funds up to the fare, so all 4.13 comes from funds
        // and 0.00 is left for the card.
        sources.getChildAt(0).performClick();
        assertEquals("Pay with available funds $4.13", ((TextView) home.findViewById(R.id.cbPayViaAvailableFunds)).getText().toString());
        assertEquals("Pay with credit card $0.00", ((TextView) home.findViewById(R.id.cbPayViaCC)).getText().toString());
        home.findViewById(R.id.btPayMethods).performClick();
        waitFor("the payment", () -> messageShown("The payment is complete."));
        // The wallet drops by the fare: 25.00 - 4.13 = 20.87.
        assertEquals("20.87", user("rider1").funds.get(0).amount);
        State.Trip trip = trip("T1001");
        assertEquals("4.13", trip.collectedFare);
        assertEquals("[funds 4.13, card 0.00, on board 0.00]", trip.payments.toString());
    }

    /**
     * The confirmation of a new QuOn (a ride of the QuOn tab) closes back to the results; the bus
     * option books its leg (6MR), paid on board.
     */
    @Test
    public void riderClosesTheConfirmationAndBooksTheBusLeg() {
        HomeScreen home = searchTrip("rider1", "Rider1pass", "easton");
        choose(home, R.id.rbQuOnTrips, R.id.rvQuOnSearchResult, "Easton Community Rides");
        // On the QuOn tab the same provider starts a new QuOn, so Next reads "Invite Friends"
        // instead of "Book trip".
        assertEquals("Invite Friends", ((Button) home.findViewById(R.id.btn_next)).getText().toString());
        home.findViewById(R.id.btnClose).performClick();
        // The close button needs 300 ms of looper time before the results fragment is back on top.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        assertTrue(topFragment(home) instanceof SearchResultFragment);

        choose(home, R.id.rbPublicTrips, R.id.rvPublicSearchResult, "Easton Loop Bus");
        // Choosing a row on the public tab sets the static AppUtils.isPublicTripOrPrivate flag
        // that the booking reads.
        assertEquals("public", AppUtils.isPublicTripOrPrivate);
        home.findViewById(R.id.btn_next).performClick();
        // A bus leg is booked as a MultiLeg trip with a ticket, so the message offers paying later
        // instead of asking for payment now.
        waitFor("the booking", () -> messageShown("Your trip is booked. You can pay later."));
        State.Trip leg = lastTrip("rider1");
        assertEquals("MultiLeg", leg.tripType);
        assertEquals("Easton Loop", leg.providerName);
        assertEquals("Easton Town Hall", leg.pu.name);
        assertEquals("Easton Library", leg.dropOff.name);
        assertEquals("Y", leg.isTicket);
    }

    /**
     * The QuOns: a new one (26C) with a contact of the phone invited; an open QuOn going the same
     * way is joined (26JP). The marketplace takes the trip for any provider (6U without one), with
     * the caregiver and invite options.
     */
    @Test
    public void riderStartsAQuOnJoinsAnOpenOneAndPostsATripToTheMarketplace() {
        // A RoboCursor registered for Phone.CONTENT_URI answers the app's contacts query with
        // these three rows.
        RoboCursor contacts = new RoboCursor();
        contacts.setColumnNames(Arrays.asList(Phone.DISPLAY_NAME, Phone.NUMBER));
        contacts.setResults(new Object[][]{{"Sam Neighbour", "(555) 555-0177"}, {"Alex Colleague", "555-555-0188"}, {"Robin Cousin", "+44 20 7946 0958"}});
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).setCursor(Phone.CONTENT_URI, contacts);
        HomeScreen home = searchTrip("rider1", "Rider1pass", "easton");
        choose(home, R.id.rbQuOnTrips, R.id.rvQuOnSearchResult, "Easton Community Rides");
        home.findViewById(R.id.cbInviteFriends).performClick();
        RecyclerView invitees = home.findViewById(R.id.invitees_list);
        waitFor("the phone's contacts", () -> invitees.getAdapter() != null && invitees.getAdapter().getItemCount() == 3);
        // Only the third number is written in international form, and the stored ISO number must
        // keep its country rather than being read as a local number.
        assertTrue("a number in international form keeps its country", DataSource.getInstance(home).getAllContacts().stream()
                .anyMatch(c -> "GB.2079460958".equals(c.getIsoPhoneNo())));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // After 100 ms the list lays out all three rows and keeps a fixed 200dp height, so it
        // scrolls inside the page instead of growing with its rows.
        assertEquals("the three contacts at once, in a list that scrolls inside the page", Arrays.asList(3, Math.round(200 * home.getResources().getDisplayMetrics().density)),
                Arrays.asList(invitees.getChildCount(), invitees.getHeight()));
        EditText inviteeName = home.findViewById(R.id.et_inviteeName);
        // Typing part of a name filters the list down to the single matching contact.
        inviteeName.setText("Neigh");
        waitFor("the contact found by name", () -> invitees.getAdapter().getItemCount() == 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Only the row showing Sam Neighbour is ticked; every other row stays unticked.
        for (int i = 0; i < invitees.getChildCount(); i++) {
            TextView contact = invitees.getChildAt(i).findViewById(R.id.cbQuonContact);
            if (contact.getText().toString().equals("Sam Neighbour")) {
                contact.performClick();
            }
        }
        // An ACTION_UP four pixels inside the field's right edge and four below its top hits the
        // cross that clears the name.
        int[] at = new int[2];
        inviteeName.getLocationOnScreen(at);
        inviteeName.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, at[0] + inviteeName.getWidth() - 4, at[1] + 4, 0));
        assertEquals("the cross clears the name", "", inviteeName.getText().toString());
        // Clearing the filter brings back all three contacts, and the tick on Sam Neighbour still
        // goes with the new QuOn.
        waitFor("all the contacts again", () -> invitees.getAdapter().getItemCount() == 3);
        home.findViewById(R.id.btn_next).performClick();
        waitFor("the new QuOn", () -> messageShown("Quon has been created successfully."));
        // The invitee is sent as digits only, so "(555) 555-0177" becomes "5555550177".
        assertEquals(Arrays.asList("5555550177"), lastTrip("rider1").invitees);
        tapDialog(DialogInterface.BUTTON_POSITIVE);

        // The results must be searched again: the open QuOn Q3001 on the QuOn tab offers "Join
        // Pool" rather than a new QuOn.
        search(home);
        choose(home, R.id.rbQuOnTrips, R.id.rvQuOnSearchResult, "QuOn Q3001");
        assertEquals("Join Pool", ((Button) home.findViewById(R.id.btn_next)).getText().toString());
        home.findViewById(R.id.btn_next).performClick();
        waitFor("the joining", () -> messageShown("You have joined ride Q3001."));
        // Joining links the rider's new trip to the pool through groupId Q3001.
        assertEquals("Q3001", lastTrip("rider1").groupId);
        tapDialog(DialogInterface.BUTTON_POSITIVE);

        search(home);
        choose(home, R.id.rbPrivateTrips, R.id.rvPrivateSearchResult, "Marketplace");
        assertEquals("Post To MarketPlace", ((Button) home.findViewById(R.id.btn_next)).getText().toString());
        // The Marketplace row keeps the caregiver and invite options visible on its confirmation.
        assertEquals(View.VISIBLE, home.findViewById(R.id.cbBookAsCareGiver).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.cbInviteFriends).getVisibility());
        home.findViewById(R.id.btn_next).performClick();
        waitFor("the posting", () -> messageShown("Your trip is booked."));
        assertEquals("Marketplace", lastTrip("rider1").tripType);
    }

    /**
     * A PT1 client of the tenant (as its configuration marks one) books a round trip between two
     * of the addresses the home screen offers, on a working day a week ahead.
     */
    @Test
    public void pt1ClientBooksARoundTrip() {
        // toPt1DateTime leaves the PT1 client on the date and time screen, and the date picked is
        // a working day at least seven days ahead.
        HomeScreen home = TripSearchJobsTest.toPt1DateTime();
        TripSearchJobsTest.pickDate(home, TripSearchJobsTest.workingDayAfter(7));
        TripSearchJobsTest.pickTime(home, 9, 0);
        home.findViewById(R.id.btnNext).performClick();
        waitFor("the mobility screen", () -> topFragment(home) instanceof SelectMobilityFragment);
        EditText escorts = home.findViewById(R.id.etPtOneEscortCount);
        // With the field emptied, the plus button treats the empty count as zero and shows "1".
        escorts.setText("");
        home.findViewById(R.id.btPt1EsPlusCount).performClick();
        assertEquals("1", escorts.getText().toString());

        ((EditText) home.findViewById(R.id.et_AltMobileNumber)).setText("55501");
        // A five-digit alternate number is rejected with a toast and no navigation; an empty field
        // is accepted on the next try.
        home.findViewById(R.id.btn_next).performClick();
        assertEquals("Please enter a valid phone number.", ShadowToast.getTextOfLatestToast());
        ((EditText) home.findViewById(R.id.et_AltMobileNumber)).setText("");
        // Idling the looper lets the cleared text settle before Next is pressed again.
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.btn_next).performClick();
        waitFor("the confirmation", () -> topFragment(home) instanceof BookTripConfirmationFragment);
        assertEquals("8 Birch Ln", ((TextView) home.findViewById(R.id.tvPuStreet)).getText().toString());
        assertEquals("09:00 AM", ((TextView) home.findViewById(R.id.tvPuTime)).getText().toString());

        home.findViewById(R.id.btn_next).performClick();
        // On the PT1 confirmation, Next first asks about a return trip; the positive answer opens
        // the return time screen.
        assertEquals("Do you want to book a return trip?", shownDialogMessage());
        tapDialog(DialogInterface.BUTTON_POSITIVE);
        waitFor("the return time screen", () -> topFragment(home) instanceof SetReturnTimeDateFragment);
        TripSearchJobsTest.pickTime(home, 12, 45);
        home.findViewById(R.id.btnNext).performClick();
        waitFor("the round trip", () -> topFragment(home) instanceof BookPt1TripConfirmationFragment);
        home.findViewById(R.id.btn_next).performClick();
        // The booked message for a round trip begins with this prefix, followed by the trip ids.
        waitFor("the booking", () -> messageShown("Your trip is booked. Trip ID:"));

        // Only the client's trips on the travel date the app stored in AppUtils are kept, in
        // server order, so the outbound leg comes before the return.
        List<State.Trip> trips = new ArrayList<>();
        for (State.Trip t : server.state().trips) {
            if (t.userId.equals("ptrider1") && t.travelDate.equals(AppUtils.aTripTravelDate)) {
                trips.add(t);
            }
        }
        assertEquals(2, trips.size());
        assertEquals("8 Birch Ln", trips.get(0).pu.name);
        assertEquals("09:00 AM", trips.get(0).puTime);
        assertEquals("60 School St", trips.get(1).pu.name);
        assertEquals("12:45 PM", trips.get(1).puTime);
        // The authorisation number is checked on the outbound trip.
        assertEquals("AU55001", trips.get(0).authNum);
        // The dialog lists both ids joined by a comma, outbound first, in the same order as the
        // server's list.
        assertTrue(shownDialogMessage().contains(trips.get(0).tripId + "," + trips.get(1).tripId));
    }

    // ---------------------------------------------------------------- helpers

    /**
     * Signs in, picks the community in the drawer, and searches a trip from 45 Elm St to Easton
     * Library tomorrow at 10 AM (the places the pickers give) through the pick-up, time and
     * mobility screens; returns home on the search results.
     */
    private static HomeScreen searchTrip(String user, String password, String community) {
        // The community switch is complete only when both the local preference and the server's
        // preferredCommunity match it, so the search below runs for that community.
        HomeScreen home = signIn(user, password);
        waitFor("the drawer's communities", () -> communityRow(home, community) != null);
        communityRow(home, community).performClick();
        PreferencesManager prefs = PreferencesManager.getInstance(home);
        waitFor("the community switch", () -> community.equals(prefs.getStringValue(AppUtils.PREFERREDCOMMUNITY, ""))
                && community.equals(user(user).preferredCommunity));
        search(home);
        return home;
    }

    /** Searches the trip from 45 Elm St to Easton Library tomorrow at 10 AM; on the search results. */
    private static void search(HomeScreen home) {
        // The static pick-up and destination addresses are set before setlocation loads, so its
        // Next button finds both places filled.
        AppUtils.aDestinationAddress = place("Easton Library", "42.012", "-71.108");
        AppUtils.aPickupAddress = place("45 Elm St", "42.0262", "-71.1195");
        home.loadFragment(null, "setlocation");
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.btSetLocationNext).performClick();
        waitFor("the time screen", () -> topFragment(home) instanceof SetTimeDateFragment);
        ((Button) home.findViewById(R.id.btnSingleTripTime)).setText("10:00");
        ((Button) home.findViewById(R.id.btnSingleTripAMPM)).setText("AM");
        home.findViewById(R.id.btnNext).performClick();
        waitFor("the mobility screen", () -> topFragment(home) instanceof SelectMobilityFragment);
        Spinner specialised = home.findViewById(R.id.spSpecializedService);
        // More than two spinner entries means the mobility lists have arrived from the server, and
        // only then is Next pressed.
        waitFor("the mobility lists", () -> specialised.getAdapter() != null && specialised.getAdapter().getCount() > 2);
        home.findViewById(R.id.btn_next).performClick();
        waitFor("the search results", () -> topFragment(home) instanceof SearchResultFragment);
    }

    /**
     * Linear scan of the server's trips; returns null when no trip has this id.
     */
    private static State.Trip trip(String tripId) {
        for (State.Trip t : server.state().trips) {
            if (t.tripId.equals(tripId)) {
                return t;
            }
        }
        return null;
    }

    /**
     * Linear scan of the server's users; returns null when the id is unknown.
     */
    private static State.User user(String userId) {
        for (State.User u : server.state().users) {
            if (u.userId.equals(userId)) {
                return u;
            }
        }
        return null;
    }

    /**
     * The panel may not exist before the drawer inflates, so a missing panel returns null and
     * waitFor keeps polling. A row matches when its tag is a CommunityItem whose id equals the
     * community in any case, so "easton" matches either case.
     */
    private static View communityRow(HomeScreen home, String community) {
        LinearLayout panel = home.findViewById(R.id.ll_community_panel);
        for (int i = 0; panel != null && i < panel.getChildCount(); i++) {
            View row = panel.getChildAt(i).findViewById(R.id.ll_comm_item);
            Object item = row == null ? null : row.getTag(R.string.communityItem);
            if (item instanceof CommunityItem && ((CommunityItem) item).getId().equalsIgnoreCase(community)) {
                return row;
            }
        }
        return null;
    }

    /**
     * Every place is in Easton, MA; only the name and coordinates differ between places.
     */
    private static PlaceAddress place(String name, String lat, String lng) {
        PlaceAddress p = new PlaceAddress();
        p.setAddressName(name + ", Easton, MA 02356, USA");
        p.setCity("Easton");
        p.setState("MA");
        p.setCounty("Bristol");
        p.setZipcode("02356");
        p.setCountry("USA");
        p.setCountryCode("US");
        p.setLat(lat);
        p.setLng(lng);
        return p;
    }

    /** On the results, opens the tab, taps the row of this provider and Next. */
    private static void choose(HomeScreen home, int tab, int list, String provider) {
        home.findViewById(tab).performClick();
        RecyclerView rows = home.findViewById(list);
        // Measuring and laying out the list in a 1080 by 4000 box makes it create its row views;
        // without this, getChildCount could be 0 and no row would be tapped.
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 4000);
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView name = rows.getChildAt(i).findViewById(R.id.tvTrasitMode);
            // Each row whose provider name matches is tapped before Next is pressed.
            if (name.getText().toString().equals(provider)) {
                rows.getChildAt(i).findViewById(R.id.rlData).performClick();
            }
        }
        home.findViewById(R.id.btn_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the activity that the screen starts for a result (the one the host answers). */
    private static ShadowActivity.IntentForResult startedForResult(HomeScreen home) {
        // A one-element array lets the lambda keep the result, since it cannot assign a local
        // variable.
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        waitFor("an activity started for a result", () -> {
            // The queue is drained on each poll; entries with a negative request code are skipped,
            // and the last entry with a code of zero or more wins. Drained entries are gone, so a
            // later call sees only activities started after this one.
            for (ShadowActivity.IntentForResult next = shadowOf(home).getNextStartedActivityForResult(); next != null;
                 next = shadowOf(home).getNextStartedActivityForResult()) {
                started[0] = next.requestCode >= 0 ? next : started[0];
            }
            return started[0] != null;
        });
        return started[0];
    }

    /**
     * A null message counts as not shown; otherwise the message only has to start with the given
     * text.
     */
    private static boolean messageShown(String start) {
        String message = shownDialogMessage();
        return message != null && message.startsWith(start);
    }

    private static void tapDialog(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Keeps overwriting with each match, so it returns the user's last trip in server order, and
     * the test fails if the user has none.
     */
    private static State.Trip lastTrip(String user) {
        State.Trip last = null;
        for (State.Trip t : server.state().trips) {
            if (t.userId.equals(user)) {
                last = t;
            }
        }
        assertNotNull(last);
        return last;
    }

    /** The trip ids that the rows of the upcoming trips list show. */
    private static String shownTripIds(HomeScreen home) {
        // When the trip list isn't on screen yet, an empty string is returned so the caller's wait
        // keeps polling; the 20000-pixel layout lets every row be created.
        StringBuilder ids = new StringBuilder();
        RecyclerView rows = home.findViewById(R.id.rvFutureTrips);
        if (rows != null) {
            rows.measure(0, 0);
            rows.layout(0, 0, 1080, 20000);
            for (int i = 0; i < rows.getChildCount(); i++) {
                ids.append(((TextView) rows.getChildAt(i).findViewById(R.id.tvTripId)).getText()).append(' ');
            }
        }
        return ids.toString();
    }
}
