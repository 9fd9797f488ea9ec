/*
 * Exercises the booking flow on the home screen against the test server and a fixed list of
 * places: destination search, pickup, date and time, mobility needs and search results. Each test
 * signs a rider in and drives the screens by tapping views and confirming picker dialogs. It waits
 * for the top fragment to change before checking fields and the static AppUtils values the screens
 * fill in. The lower helpers are shared: toDateTime and toMobility chain into each other to reach
 * a screen, and tapSuggestion, pickDate, pickTime and refusal each do one of the rider's actions.
 * The places are set before every test and cleared after it.
 */
package com.renrelio.hybrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.net.PlacesClient;
import com.renrelio.hybrid.bookride.AddFavoritePlace;
import com.renrelio.hybrid.bookride.BookTripConfirmationFragment;
import com.renrelio.hybrid.bookride.FavoritePlaces;
import com.renrelio.hybrid.bookride.SearchResultFragment;
import com.renrelio.hybrid.bookride.SelectMobilityFragment;
import com.renrelio.hybrid.bookride.SetLocationFragment;
import com.renrelio.hybrid.bookride.SetTimeDateFragment;
import com.renrelio.hybrid.bookride.objects.PTOneAddressItem;
import com.renrelio.hybrid.bookride.objects.PublicSearchItem;
import com.renrelio.hybrid.utils.AppUtils;
import com.renrelio.hybrid.utils.PreferencesManager;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTimePickerDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Jobs 14 (destination search), 15 (favourite places, recent items), 17 (mobility needs and trip
 * search), 18 (trip date and time, return time) and 19 (search results), and the date and time
 * rules they rest on. The places service answers from the places below, as the host gives them.
 */
public class TripSearchJobsTest extends ServerTestBase {

    /**
     * Three places the places service can offer. The first two lie close together in Easton, and
     * the third is far from both, so a search to it returns no options.
     */
    static final Place TOWN_HALL = new Place("p-townhall", "Easton Town Hall", new LatLng(42.0245, -71.1287), "136 Elm St, Easton, MA");
    static final Place STONEHILL = new Place("p-stonehill", "Stonehill College", new LatLng(42.029, -71.0901), "320 Washington St, Easton, MA");
    static final Place FAR_AWAY = new Place("p-far", "Far Farm", new LatLng(44.5, -69.0), "1 Farm Rd, Far, ME");

    @Before
    public void givePlaces() {
        // The host list is set through a static call, so it holds for every screen the test opens.
        PlacesClient.setHostPlaces(Arrays.asList(TOWN_HALL, STONEHILL, FAR_AWAY));
    }

    @After
    public void forgetPlaces() {
        // Clearing the list after each test keeps it from reaching other test classes that run in
        // the same process.
        PlacesClient.setHostPlaces(null);
    }

    @Test
    public void riderSpeaksTheDestinationAndGoesOnToThePickup() {
        HomeScreen home = signIn("rider1", "Rider1pass");
        AutoCompleteTextView destination = home.findViewById(R.id.search_destination);
        destination.setText(" ");
        // The field turns a lone space back into empty text.
        assertEquals("", destination.getText().toString());

        home.findViewById(R.id.ivSpeechToText).performClick();
        // peek reads the intent the click started for a result without removing it, so the same
        // intent can be handed back to receiveResult.
        Intent speech = shadowOf(home).peekNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, speech.getAction());
        Intent heard = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
                new ArrayList<>(Arrays.asList("stonehill", "stone hill")));
        // Both heard phrases are returned, and the field takes the first one, "stonehill".
        shadowOf(home).receiveResult(speech, Activity.RESULT_OK, heard);
        // Advancing the main looper's clock by 500 ms lets any work posted with a delay up to that
        // span run before the text is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("stonehill", destination.getText().toString());
        tapSuggestion(destination);

        waitFor("the pickup step", () -> topFragment(home) instanceof SetLocationFragment);
        // The destination line joins the place name and address with a comma and a space, and the
        // coordinates below are STONEHILL's LatLng as strings.
        assertEquals("Stonehill College, 320 Washington St, Easton, MA", text(home, R.id.tvDestinationAddress));
        assertEquals("42.029", AppUtils.aDestinationAddress.getLat());
        assertEquals("-71.0901", AppUtils.aDestinationAddress.getLng());

        // a pick-up typed over after choosing one is no longer the pick-up
        AutoCompleteTextView pickup = home.findViewById(R.id.search_pickup);
        pickup.setText("Town Hall");
        tapSuggestion(pickup);
        waitFor("the pickup place", () -> AppUtils.aPickupAddress != null);
        pickup.setText("Far Farm");
        // Next checks the pickup and shows a toast instead of moving on; the fragment check below
        // shows that no step was taken.
        home.findViewById(R.id.btSetLocationNext).performClick();
        assertEquals("Please choose a pickup place.", ShadowToast.getTextOfLatestToast());
        assertTrue(topFragment(home) instanceof SetLocationFragment);
    }

    @Test
    public void riderSavesAFavouritePlaceAndBooksToIt() {
        HomeScreen home = signIn("rider1", "Rider1pass");
        home.findViewById(R.id.ib_favorite).performClick(); // the page's favourite button (kept hidden by BaseActivity)
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the dialog's positive action finish before the favourites icon is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.iv_favourite).performClick();
        waitFor("the favourites panel", () -> home.findViewById(R.id.tvNoFavoritePlaces) != null);
        // Before any place is saved, the empty note shows, yet the grid already counts one entry.
        assertEquals(View.VISIBLE, home.findViewById(R.id.tvNoFavoritePlaces).getVisibility());
        assertEquals(1, ((GridView) home.findViewById(R.id.gridView)).getCount());

        home.findViewById(R.id.ibAddFavorite).performClick();
        waitFor("the place search", () -> home.findViewById(R.id.search_favorite_place) != null);
        AutoCompleteTextView place = home.findViewById(R.id.search_favorite_place);
        place.setText("Stonehill");
        // Choosing the suggestion saves the place, and the list then holds its name and address
        // joined as on the pickup step.
        tapSuggestion(place);

        waitFor("the saved place in the list", () -> home.findViewById(R.id.lvFavoritePlaces) != null
                && ((ListView) home.findViewById(R.id.lvFavoritePlaces)).getCount() == 1);
        ListView places = home.findViewById(R.id.lvFavoritePlaces);
        assertEquals("Stonehill College, 320 Washington St, Easton, MA", places.getAdapter().getItem(0));
        assertEquals(View.GONE, home.findViewById(R.id.tvNoFavoritePlaces).getVisibility());
        // FavoritePlaces returns the same single entry, read through the activity rather than the
        // view.
        assertEquals(1, FavoritePlaces.getFavoritePlaces(home).size());

        // performItemClick needs a row view, so the adapter builds one for position 0 with no
        // recycled view. The click acts like a tap on the saved place and makes it the
        // destination.
        places.performItemClick(places.getAdapter().getView(0, null, places), 0, 0);
        waitFor("the pickup step", () -> topFragment(home) instanceof SetLocationFragment);
        assertEquals("Stonehill College, 320 Washington St, Easton, MA", text(home, R.id.tvDestinationAddress));
    }

    @Test
    public void riderPicksDateAndTimeAfterAPastTimeIsRefused() {
        HomeScreen home = toDateTime();
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        // The month button starts on tomorrow's month as an upper-case US abbreviation; a run on
        // 31 January, for example, expects "FEB".
        assertEquals(new SimpleDateFormat("MMM", Locale.US).format(tomorrow.getTime()).toUpperCase(Locale.US), text(home, R.id.btnSingleTripMonth));

        // Today at midnight lies in the past for any run, so Next shows the refusal dialog and the
        // date and time screen stays.
        pickDate(home, Calendar.getInstance());
        pickTime(home, 0, 0);
        home.findViewById(R.id.btnNext).performClick();
        assertEquals("A trip cannot be booked in the past.", shownDialogMessage());
        assertTrue(topFragment(home) instanceof SetTimeDateFragment);
        // Dismissing the refusal leaves the next picker as the latest dialog.
        ShadowDialog.getLatestDialog().dismiss();

        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 3);
        pickDate(home, day);
        pickTime(home, 14, 5);
        // The buttons show 12-hour time, so hour 14 becomes "02" with "PM".
        assertEquals("02:05", text(home, R.id.btnSingleTripTime));
        assertEquals("PM", text(home, R.id.btnSingleTripAMPM));
        // Arrive by becomes "A" in aTripTimeType, which is checked after Next.
        home.findViewById(R.id.rbArriveBy).performClick();
        home.findViewById(R.id.btnNext).performClick();
        waitFor("the mobility screen", () -> topFragment(home) instanceof SelectMobilityFragment);
        // The day is stored as MM/dd/yyyy, and the time as the two buttons' texts joined by a
        // space.
        assertEquals(new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(day.getTime()), AppUtils.aTripTravelDate);
        assertEquals("02:05 PM", AppUtils.aTripPuTime);
        assertEquals("A", AppUtils.aTripTimeType); // arrive by, the search's field 16
        assertTrue(AppUtils.isScheduledLyftTrip);
    }

    @Test
    public void riderNeedsAWheelchairAndFindsOnlyTheBusThatCarriesOne() {
        // toMobility returns only once the vehicle list holds more than two entries, so the
        // defaults below are read from a filled spinner.
        HomeScreen home = toMobility();
        Spinner specialized = home.findViewById(R.id.spSpecializedService);
        Spinner vehicle = home.findViewById(R.id.spVehicleRequirement);
        assertEquals("Door-to-door assistance", specialized.getSelectedItem());
        assertEquals("Sedan", vehicle.getSelectedItem());

        // Position 2 of the specialised list is Wheelchair. Spinner selection callbacks are
        // posted, so the idle below delivers them before Next.
        specialized.setSelection(2);
        ((CheckBox) home.findViewById(R.id.cbSenior)).setChecked(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Wheelchair", specialized.getSelectedItem());
        home.findViewById(R.id.btn_next).performClick();

        waitFor("the search results", () -> topFragment(home) instanceof SearchResultFragment);
        // Each mobility code is followed by a comma, so three codes end with a trailing comma.
        assertEquals("24,40,62,", AppUtils.aOtherMobilities);
        assertEquals("Y", AppUtils.aIsWheelChair);
        // With a wheelchair required, no private option is left and one public row is listed.
        assertEquals(0, AppUtils.mPrivateTravelOptions.size());
        assertEquals(1, rows(home, R.id.rvPublicSearchResult).getAdapter().getItemCount());
        // Going home through the drawer must bring back the home fragment from the results.
        HomeJobsTest.tapDrawer(R.id.nav_home);
        assertTrue(topFragment(home) instanceof HomeScreenFragment);
    }

    /** A tenant's editable client mobilities: the row the client unticks and the escort he drops stay off the trip. */
    @Test
    public void tenantClientLeavesOutAMobilityAndAnEscort() {
        // Server state changes before sign-in, so the app reads these values: two escorts allowed,
        // and mobility both required and editable.
        server.state().tenant.clients.get(0).maxEscorts = "2";
        for (stubserver.State.Community community : server.state().communities) {
            // Communities without a site configuration are skipped, since there is nothing to add
            // the properties to.
            if (community.siteConfig != null) {
                community.siteConfig.addProperty("IsRydelogMobilityRequired", "Y");
                community.siteConfig.addProperty("IsMobilityReadOnly", "N");
            }
        }
        HomeScreen home = signIn("medrider", "Medrider9");
        AutoCompleteTextView destination = home.findViewById(R.id.search_destination);
        destination.setText("Stonehill");
        tapSuggestion(destination);
        toDateTime(home);
        pickTime(home, 10, 30);
        home.findViewById(R.id.btnNext).performClick();
        waitFor("the mobility screen", () -> topFragment(home) instanceof SelectMobilityFragment);
        LinearLayout rows = home.findViewById(R.id.ll_RydeLogMobilityAddView);
        // Three rows are waited for: the row at index 1 is Wheelchair and the one at index 2
        // carries the escort count.
        waitFor("the client's mobilities and escorts", () -> rows.getChildCount() == 3);
        assertEquals("Wheelchair", ((TextView) rows.getChildAt(1).findViewById(R.id.tvMobilityName)).getText().toString());
        // Unticking the wheelchair and taking one escort off leave AMB as the only mobility and an
        // escort count of "1".
        rows.getChildAt(1).findViewById(R.id.cbMobilityCheckBox).performClick();
        rows.getChildAt(2).findViewById(R.id.btMinusCount).performClick();
        home.findViewById(R.id.btn_next).performClick();
        waitFor("the search results", () -> topFragment(home) instanceof SearchResultFragment);
        assertEquals("AMB,", AppUtils.aOtherMobilities);
        assertEquals("1", AppUtils.mRydeLogClientEscCount);
    }

    @Test
    public void riderComparesTheOptionsAndChoosesTheCab() {
        HomeScreen home = toMobility();
        home.findViewById(R.id.btn_next).performClick();
        waitFor("the search results", () -> topFragment(home) instanceof SearchResultFragment);

        View bus = row(home, R.id.rvPublicSearchResult);
        // The single public row shows the bus option's mode, its fare with a dollar sign and its
        // stop count.
        assertEquals("Easton Loop Bus", text(bus, R.id.tvTrasitMode));
        assertEquals("$1.50", text(bus, R.id.tvFare));
        assertEquals("2", text(bus, R.id.tvStops));

        // The private radio button swaps which of the two result lists is visible.
        home.findViewById(R.id.rbPrivateTrips).performClick();
        assertEquals(View.VISIBLE, home.findViewById(R.id.rvPrivateSearchResult).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.rvPublicSearchResult).getVisibility());
        View cab = row(home, R.id.rvPrivateSearchResult);
        assertEquals("Hub Cab", text(cab, R.id.tvTrasitMode));
        assertEquals("$12.01", text(cab, R.id.tvFare));
        assertEquals("2.01 miles", text(cab, R.id.tvDistance));

        // Next with no row chosen shows a toast and stays on the results.
        home.findViewById(R.id.btn_next).performClick();
        assertEquals("Please select a trip.", ShadowToast.getTextOfLatestToast());
        assertTrue(topFragment(home) instanceof SearchResultFragment);

        // Tapping the row's data area selects the cab. The following Next opens the confirmation
        // with the cab in aPublicSearchItem and the trip marked private.
        cab.findViewById(R.id.rlData).performClick();
        home.findViewById(R.id.btn_next).performClick();
        waitFor("the confirmation screen", () -> topFragment(home) instanceof BookTripConfirmationFragment);
        assertEquals("private", AppUtils.isPublicTripOrPrivate);
        assertEquals("Hub Cab", AppUtils.aPublicSearchItem.getProvider());
        assertEquals("hubcab", AppUtils.aPublicSearchItem.getSupplierId());
    }

    @Test
    public void aSearchWithNothingOnOfferShowsNoResults() {
        HomeScreen home = signIn("rider1", "Rider1pass");
        AutoCompleteTextView destination = home.findViewById(R.id.search_destination);
        // Far Farm lies far from Easton, and the checks after the search expect no public or
        // private options for it.
        destination.setText("Far Farm");
        tapSuggestion(destination);
        toDateTime(home);
        toMobility(home);
        home.findViewById(R.id.btn_next).performClick();

        waitFor("the search results", () -> topFragment(home) instanceof SearchResultFragment);
        assertEquals(0, AppUtils.mPublicTravelOptions.size() + AppUtils.mPrivateTravelOptions.size());
        // The no-data note shows on the public tab and stays on the private one.
        assertEquals(View.VISIBLE, home.findViewById(R.id.tvNoDataSearchResult).getVisibility());
        home.findViewById(R.id.rbPrivateTrips).performClick();
        assertEquals(View.VISIBLE, home.findViewById(R.id.tvNoDataSearchResult).getVisibility());
    }

    /** The pickers open at the time and date chosen before: 12 o'clock, midnight, the month. */
    @Test
    public void pickersOpenAtTheChosenTimeAndDate() {
        HomeScreen home = toDateTime();
        pickTime(home, 12, 30);
        // 12:30 reads as "12:30 PM" and reopens the picker at hour 12. Further down, 0:15 reads as
        // "12:15 AM" and reopens at hour 0, so the 12-hour display converts back correctly at both
        // ends.
        assertEquals("12:30 PM", text(home, R.id.btnSingleTripTime) + " " + text(home, R.id.btnSingleTripAMPM));
        home.findViewById(R.id.btnSingleTripTime).performClick();
        ShadowTimePickerDialog noon = shadowOf((TimePickerDialog) ShadowDialog.getLatestDialog());
        assertEquals(12, noon.getHourOfDay());
        assertEquals(30, noon.getMinute());
        ShadowDialog.getLatestDialog().dismiss();

        pickTime(home, 0, 15);
        assertEquals("12:15 AM", text(home, R.id.btnSingleTripTime) + " " + text(home, R.id.btnSingleTripAMPM));
        home.findViewById(R.id.btnSingleTripTime).performClick();
        assertEquals(0, shadowOf((TimePickerDialog) ShadowDialog.getLatestDialog()).getHourOfDay());
        ShadowDialog.getLatestDialog().dismiss();

        Calendar day = Calendar.getInstance();
        // Calendar's month is zero-based like DatePicker's, so the two compare directly.
        day.add(Calendar.MONTH, 2);
        day.set(Calendar.DAY_OF_MONTH, 5);
        pickDate(home, day);
        home.findViewById(R.id.btnSingleTripMonth).performClick();
        android.widget.DatePicker picker = ((DatePickerDialog) ShadowDialog.getLatestDialog()).getDatePicker();
        assertEquals(day.get(Calendar.YEAR), picker.getYear());
        assertEquals(day.get(Calendar.MONTH), picker.getMonth());
        assertEquals(5, picker.getDayOfMonth());
    }

    /**
     * A PT1 client (as the tenant's configuration marks one) books from the day after tomorrow on
     * working days that are not holidays (the tenant's list), and not at 12:00 AM.
     */
    @Test
    public void pt1TripsKeepToWorkingDaysAndTheTenantsHolidays() {
        // The holiday is chosen as a working day before it is added. It goes into the tenant's
        // list before sign-in because toPt1DateTime waits for the holidays the app reads.
        Calendar holiday = workingDayAfter(3);
        server.state().tenant.holidays.add(new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(holiday.getTime()));
        HomeScreen home = toPt1DateTime();
        PreferencesManager prefs = PreferencesManager.getInstance(home);
        // The refusal names the community stored in preferences, so the expected text is built
        // from the same value.
        String callTheOffice = "You are not allowed to book a trip for the selected date. To schedule a trip for this selected date, please call "
                + prefs.getStringValue(AppUtils.COMMUNITYNAMEKEY, "") + " at (555) 555-0190";

        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        // Tomorrow is too soon for a PT1 client, even on a working day.
        assertEquals(callTheOffice, refusal(home, tomorrow, 10, 0));
        // Starting from the first working day at least two days ahead and stepping forward reaches
        // a Saturday past the too-soon window.
        Calendar saturday = workingDayAfter(2);
        while (saturday.get(Calendar.DAY_OF_WEEK) != Calendar.SATURDAY) {
            saturday.add(Calendar.DAY_OF_MONTH, 1);
        }
        assertEquals(callTheOffice, refusal(home, saturday, 10, 0));
        assertEquals("This is a holiday. If you require transportation, please call the office.", refusal(home, holiday, 15, 0));
        // workingDayAfter skips the holiday that is now in the list, so this day is refused only
        // for its midnight time.
        Calendar workingDay = workingDayAfter(10);
        assertEquals("You can not book a trip with \"12:00 AM\" or \"00:00 AM\"", refusal(home, workingDay, 0, 0));
    }

    /** The return of a round trip: not at 12:00 AM, after the pickup and at least 15 minutes later. */
    @Test
    public void returnTimeComesAtLeastAQuarterHourAfterThePickup() {
        HomeScreen home = signIn("ptrider1", "Ptrider123");
        // The date, pickup time and both addresses are set directly in AppUtils rather than
        // through the earlier screens. The return screen starts from them, as its date buttons
        // show.
        AppUtils.aTripTravelDate = "03/09/2027";
        AppUtils.aTripPuTime = "10:30 AM";
        AppUtils.aClientPickupAddress = new PTOneAddressItem();
        AppUtils.aClientPickupAddress.setAddress("12 Home St, Easton, MA");
        AppUtils.aClientDropOffAddress = new PTOneAddressItem();
        AppUtils.aClientDropOffAddress.setAddress("5 Clinic Rd, Easton, MA");
        android.os.Bundle args = new android.os.Bundle();
        PublicSearchItem trip = new PublicSearchItem();
        trip.setProvider("Easton");
        trip.setTransport(AppUtils.rc_null);
        trip.setTime("0 minutes");
        trip.setFare("0.0");
        trip.setTheAllData("");
        trip.setDistance("0");
        trip.setPuTime(AppUtils.aTripPuTime);
        trip.setDoTime("00:00 AM");
        args.putSerializable("searchItem", trip);
        args.putString("singletripbooking", "booking");
        // The fragment is loaded by its key, with the search item and the booking flag in its
        // arguments.
        home.loadFragment(args, "setreturntriptime");
        waitFor("the return time screen", () -> text(home, R.id.tvScreenTitle).equals("Return Time"));
        // 03/09/2027 shows as month "MAR" and day "09".
        assertEquals("MAR", text(home, R.id.btnSingleTripMonth));
        assertEquals("09", text(home, R.id.btnSingleTripDate));

        pickTime(home, 0, 0);
        // The rules are checked in turn against the 10:30 AM pickup: midnight is refused, 10:00
        // comes before the pickup, and 10:40 is only 10 minutes after it.
        assertEquals("You can not book return trip with \"12:00 AM\" or \"00:00 AM\"", refusal(home));
        pickTime(home, 10, 0);
        assertEquals("Return time should be greater than pickup time.", refusal(home));
        pickTime(home, 10, 40);
        assertEquals("There should be of minimum of 15 minutes time difference between Round Trip.", refusal(home));
        // 12:45 PM is 135 minutes after the pickup, so Next goes on and stores it in
        // aRoundTripTime.
        pickTime(home, 12, 45);
        home.findViewById(R.id.btnNext).performClick();
        // The confirmation fragment is matched by its simple class name.
        waitFor("the round trip confirmation", () -> "12:45 PM".equals(AppUtils.aRoundTripTime)
                && topFragment(home).getClass().getSimpleName().equals("BookPt1TripConfirmationFragment"));
    }

    // ---------------------------------------------------------------- the way to each screen

    /** Signs rider1 in, searches Stonehill College from Easton Town Hall: the date and time screen. */
    static HomeScreen toDateTime() {
        HomeScreen home = signIn("rider1", "Rider1pass");
        AutoCompleteTextView destination = home.findViewById(R.id.search_destination);
        destination.setText("Stonehill");
        tapSuggestion(destination);
        toDateTime(home);
        return home;
    }

    static void toDateTime(HomeScreen home) {
        // The destination chosen earlier leads to the pickup step. The wait for aPickupAddress
        // makes sure Next has a chosen place.
        waitFor("the pickup step", () -> topFragment(home) instanceof SetLocationFragment);
        AutoCompleteTextView pickup = home.findViewById(R.id.search_pickup);
        pickup.setText("Town Hall");
        tapSuggestion(pickup);
        waitFor("the pickup place", () -> AppUtils.aPickupAddress != null);
        home.findViewById(R.id.btSetLocationNext).performClick();
        waitFor("the date and time screen", () -> topFragment(home) instanceof SetTimeDateFragment);
    }

    /**
     * Signs ptrider1 in, makes his PT1 community home (its configuration makes its riders PT1
     * clients) and goes from the home's pickers (home to the authorised destination) and the
     * screening questions to the date and time screen, once the tenant's holidays are in.
     */
    static HomeScreen toPt1DateTime() {
        HomeScreen home = signIn("ptrider1", "Ptrider123");
        // makeHome with "eastonmt" sets the community whose configuration makes this rider a PT1
        // client.
        makeHome(home, "eastonmt");
        PreferencesManager prefs = PreferencesManager.getInstance(home);
        // Both the drop-off choices and the stored holidays must be in before Next, because the
        // date rules use the holidays.
        waitFor("the client's addresses and the holidays", () -> ((Spinner) home.findViewById(R.id.spSelectDOAddress)).getCount() > 0
                && !prefs.getStringValue(AppUtils.CONSUMERRYDELOGHOLIDAYSDATE, "").isEmpty());
        // Idling lets the spinner lay out the selected view that getSelectedView returns.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Taunton Adult Day Health", ((TextView) ((Spinner) home.findViewById(R.id.spSelectDOAddress)).getSelectedView()).getText().toString());
        home.findViewById(R.id.btn_next).performClick();
        waitFor("the screening questions", () -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);
        // "ok" (in the negative slot) with none of the questions switched on
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor("the date and time screen", () -> topFragment(home) instanceof SetTimeDateFragment);
        return home;
    }

    /** On to the mobility screen for tomorrow at 10:30 AM, once the mobility catalogue is in. */
    static HomeScreen toMobility() {
        HomeScreen home = toDateTime();
        toMobility(home);
        return home;
    }

    static void toMobility(HomeScreen home) {
        pickTime(home, 10, 30);
        home.findViewById(R.id.btnNext).performClick();
        waitFor("the mobility screen", () -> topFragment(home) instanceof SelectMobilityFragment);
        Spinner vehicle = home.findViewById(R.id.spVehicleRequirement);
        // More than two entries in the vehicle spinner is taken as the sign that the catalogue has
        // arrived.
        waitFor("the mobility catalogue", () -> vehicle.getAdapter() != null && vehicle.getAdapter().getCount() > 2);
    }

    // ---------------------------------------------------------------- what the rider does

    /** Waits for the suggestions of what was typed and taps the first one in the drop-down. */
    static void tapSuggestion(AutoCompleteTextView field) {
        // The adapter counts suggestions only once filtering has answered.
        waitFor("the suggestions", () -> field.getAdapter() != null && field.getAdapter().getCount() > 0);
        // showDropDown builds the popup and its list; getListView has nothing to return while the
        // popup is not showing.
        field.showDropDown();
        try {
            // mPopup is AutoCompleteTextView's private popup field. It is read by reflection
            // because the list has no public getter.
            Field popup = AutoCompleteTextView.class.getDeclaredField("mPopup");
            popup.setAccessible(true);
            ListView list = ((ListPopupWindow) popup.get(field)).getListView();
            // Clicking with the first item's view, position 0 and its id runs the field's item
            // listener just as a tap would.
            list.performItemClick(list.getAdapter().getView(0, null, list), 0, list.getAdapter().getItemId(0));
        } catch (ReflectiveOperationException e) {
            // A missing or inaccessible field fails the test as an assertion rather than as a
            // checked exception.
            throw new AssertionError(e);
        }
    }

    /** Taps the time button and sets the clock of the picker. */
    static void pickTime(HomeScreen home, int hourOfDay, int minute) {
        home.findViewById(R.id.btnSingleTripTime).performClick();
        // The latest dialog must be the time picker the button just opened, or the cast fails.
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // updateTime sets the clock, the positive button reports it, and idling runs whatever the
        // screen posts in response.
        dialog.updateTime(hourOfDay, minute);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the date and picks the day in the calendar. */
    static void pickDate(HomeScreen home, Calendar day) {
        home.findViewById(R.id.btnSingleTripDate).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar's zero-based month goes straight to updateDate, which takes the same range.
        dialog.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks the day and time, taps Next and returns the refusal shown (closed again). */
    static String refusal(HomeScreen home, Calendar day, int hourOfDay, int minute) {
        pickDate(home, day);
        pickTime(home, hourOfDay, minute);
        return refusal(home);
    }

    static String refusal(HomeScreen home) {
        home.findViewById(R.id.btnNext).performClick();
        // The message is read before dismissing, and dismissing keeps the next picker as the
        // latest dialog.
        String message = shownDialogMessage();
        ShadowDialog.getLatestDialog().dismiss();
        return message;
    }

    /** A Monday to Friday at least the given number of days ahead, not one of the tenant's holidays. */
    static Calendar workingDayAfter(int days) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, days);
        // Holidays are stored as MM/dd/yyyy, so each day is formatted the same way before the
        // check. For example, if today plus 3 is a Sunday, the loop moves to Monday, or to Tuesday
        // if Monday is in the list.
        while (day.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || day.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY
                || server.state().tenant.holidays.contains(new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(day.getTime()))) {
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        return day;
    }

    static RecyclerView rows(HomeScreen home, int list) {
        // Idling first lets the adapter's updates reach the list.
        shadowOf(Looper.getMainLooper()).idle();
        return home.findViewById(list);
    }

    static View row(HomeScreen home, int list) {
        RecyclerView rows = rows(home, list);
        // Measuring and laying out at a fixed pixel size makes the RecyclerView bind its first
        // rows. Without it there is no view holder and the lookup returns null.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 1920);
        return rows.findViewHolderForAdapterPosition(0).itemView;
    }

    /**
     * The cast fails if the id does not name a TextView.
     */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Reads inside a row view rather than the whole activity, with the same cast.
     */
    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
