package com.renrelio.hybrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.navigation.NavigationView;
import com.renrelio.hybrid.registration.LoginActivity;
import com.renrelio.hybrid.utils.AppUtils;
import com.renrelio.hybrid.utils.PreferencesManager;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/**
 * Jobs 10 (web pages and the page bridge), 12 (profile picture) and 13 (contact support and
 * language). The web view runs no script here: a test calls the "Android" object as a page would and
 * reads the javascript: URL the app loads back into the page.
 */
public class WebJobsTest extends ServerTestBase {

    private static final String C14 = AppUtils.char14;
    private static final String C15 = AppUtils.char15;

    @Test
    public void pageGetsAgencyStopsAndTheRidersAnswer() {
        HomeScreen home = home("rider1", "Rider1pass");
        ShadowWebView web = shadowOf(home.mContentWebView);
        WebAppInterface page = (WebAppInterface) web.getJavascriptInterface("Android");

        page.requestStops("nobus^E1");
        waitFor("the answer on no stops", () -> shownDialogMessage() != null);
        assertEquals("No routes available for this Agency", shownDialogMessage());
        ShadowDialog.getLatestDialog().dismiss();

        page.requestStops("eastonbus^E1");
        waitFor("the booking page", () -> topFragment(home) instanceof WebViewFragment);
        idle();
        assertEquals(ServerUrl.baseUrl + "mBookRideIndia.html", web.getLastLoadedUrl());
        page.setStops();
        idle();
        assertTrue(web.getLastLoadedUrl(), web.getLastLoadedUrl().startsWith(
                "javascript:mBindSourceDestination('E1','E2\\u000ePine St\\u000e42\\u002e0301"));
        assertTrue(web.getLastLoadedUrl().endsWith("Easton Loop','eastonbus')"));

        page.handleShowAlertStatus("Confirm", "r7" + C15 + "Book this ride?");
        assertEquals("Book this ride?", shownDialogMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("javascript:getRequestFromApp('Confirm','r7\\u000fY')", web.getLastLoadedUrl());
    }

    @Test
    public void silentLoginUsesTheSavedSessionOrTheCredentials() {
        HomeScreen home = home("rider1", "Rider1pass");
        ShadowWebView web = shadowOf(home.mContentWebView);
        WebAppInterface page = (WebAppInterface) web.getJavascriptInterface("Android");

        // The session saved at login: the page gets it and the rider's country
        page.doSilentLogin();
        idle();
        assertEquals("javascript:setCountryCode('US')", web.getLastLoadedUrl());

        // No saved session: the stored credentials; a page's internal error logs in again and
        // reloads the page that was shown
        PreferencesManager.getInstance(home).setValue(AppUtils.LOGINPAYLOAD, "");
        web.performSuccessfulPageLoadClientCallbacks();
        home.loadWebViewWithUrl(ServerUrl.baseUrl + "mAccount.html");
        idle();
        web.performNoPageLoadClientCallbacks();
        page.handleShowAlertStatus("status", "Internal error, try again");
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertEquals(ServerUrl.baseUrl + "mAccount.html", web.getLastLoadedUrl());
        idle();
        assertEquals("javascript:DoMobileUserLogin('rider1','Rider1pass')", web.getLastLoadedUrl());
        assertNull(shownDialogMessage());

        page.cancelTimer();
        page.loginFailed(false);
        idle();
        assertEquals("Incorrect user ID or password.", shownDialogMessage());
    }

    @Test
    public void tenantClientBooksMedicalTripsOnTheNemtPages() {
        HomeScreen home = home("medrider", "Medrider9");
        ShadowWebView web = shadowOf(home.mContentWebView);
        WebAppInterface page = (WebAppInterface) web.getJavascriptInterface("Android");

        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.medicaid_home, 0);
        idle();
        assertEquals(ServerUrl.nemtBaseUrl + "mNemtBookRide.html", web.getLastLoadedUrl());
        assertEquals(3, ((WebViewFragment) topFragment(home)).itemlist.size());
        page.setMMISandTenantId();
        idle();
        assertTrue(web.getLastLoadedUrl(), web.getLastLoadedUrl().endsWith(
                "\\u000emedrider\\u000eMA1234567\\u000eEASTON\\u000eC100101\\u000eR1\\u000e07\\u002f04\\u002f1955')"));
        page.setDateControl("apptDate", "date:appointment");
        idle();
        assertEquals("javascript:SetNativeDate('apptDate','appointment')", web.getLastLoadedUrl());
        page.setTimeControl("9", "05", "time:return");
        idle();
        assertTrue(web.getLastLoadedUrl(), web.getLastLoadedUrl().startsWith("javascript:SetSmsTime('9','05','return','"));

        // A trip with a return time gets its return leg; Manage Trips lists them by date, then time
        page.createNEMTTrip("1 Home St" + C14 + "Clinic 'A'" + C14 + "10:30" + C14 + "07/02/2026" + C14 + "WC"
                + C14 + "1" + C14 + "5555550199" + C14 + "14:00");
        page.createNEMTTrip("2 Oak St" + C14 + "Lab" + C14 + "09:00" + C14 + "07/01/2026");
        page.handleShowAlertStatus("NemtTripStatus", "Your trip is booked.");
        clickOk();
        assertEquals(ServerUrl.nemtBaseUrl + "mNemtManageRide.html?type=trips", web.getLastLoadedUrl());
        page.getNEMTTrips();
        idle();
        assertEquals("javascript:mSetNemtTripsData('"
                + "T1002\\u000e2 Oak St\\u000eLab\\u000e09:00\\u000e07/01/2026\\u000enull\\u000enull\\u000enull\\u000enull\\u000f"
                + "T1000\\u000e1 Home St\\u000eClinic \\'A\\'\\u000e10:30\\u000e07/02/2026\\u000eWC\\u000e1\\u000e5555550199\\u000enull\\u000f"
                + "T1001\\u000eClinic \\'A\\'\\u000e1 Home St\\u000e14:00\\u000e07/02/2026\\u000eWC\\u000e1\\u000e5555550199\\u000enull')",
                web.getLastLoadedUrl());
        page.setTripTypeonUrl("past');alert('x");
        idle();
        assertEquals("javascript:openMobileMyTrips('past\\u0027\\u0029\\u003balert\\u0028\\u0027x')", web.getLastLoadedUrl());

        // logged out and in again, the NEMT pages are where they were
        String bookRide = ServerUrl.nemtBaseUrl + "mNemtBookRide.html";
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_logout, 0);
        clickOk();
        LoginActivity login = startNext(LoginActivity.class);
        typeLogin(login, "medrider", "Medrider9");
        waitFor("the home screen", login::isFinishing);
        HomeScreen again = startNext(HomeScreen.class);
        waitFor("the joined communities", () -> AppUtils.aPreferredCommunityItem != null);
        ((NavigationView) again.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.medicaid_home, 0);
        idle();
        assertEquals(bookRide, shadowOf(again.mContentWebView).getLastLoadedUrl());
    }

    @Test
    public void pickupFailureIsMailedToSupport() {
        HomeScreen home = home("rider1", "Rider1pass");
        WebAppInterface page = (WebAppInterface) shadowOf(home.mContentWebView).getJavascriptInterface("Android");

        // Any other text is only shown
        page.handleShowAlertStatus("SendEmailToTechSupport", "Try later" + C14 + "T9");
        clickOk();
        page.handleShowAlertStatus("SendEmailToTechSupport", "Your pickup message could not be delivered"
                + C14 + "T42" + C14 + "rider1" + C14 + "5555550111" + C14 + "07/01/2026 09:00" + C14 + "Easton");
        clickOk();
        waitFor("the answer of support", () -> "Your message has been sent to technical support.".equals(shownDialogMessage()));
        assertEquals(1, server.state().outbox.size());
        assertEquals("T42 | rider1 | 5555550111 | 07/01/2026 09:00 | Easton", server.state().outbox.get(0));
    }

    @Test
    public void riderPicksAProfilePictureFromTheGallery() {
        HomeScreen home = home("rider1", "Rider1pass");
        ShadowActivity screen = shadowOf(home);
        while (screen.getNextStartedActivityForResult() != null) {
            // what the start-up asked for (location settings)
        }
        ImageView picture = ((NavigationView) home.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.imageView);
        Drawable placeholder = picture.getDrawable();

        // Cancel in the chooser, then the gallery
        picture.performClick();
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(2);
        idle();
        assertNull(screen.getNextStartedActivityForResult());
        picture.performClick();
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(1);
        idle();
        ShadowActivity.IntentForResult gallery = screen.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, gallery.intent.getAction());

        // A photo in the phone's gallery
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, "riley.jpg");
        Uri photo = home.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        screen.receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(photo));
        ShadowActivity.IntentForResult crop = screen.getNextStartedActivityForResult();
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        screen.receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());

        PreferencesManager prefs = PreferencesManager.getInstance(home);
        waitFor("the saved picture", () -> !prefs.getStringValue(AppUtils.ImageData, "rc_null").equals("rc_null"));
        assertNotSame(placeholder, picture.getDrawable());
        Bitmap shown = ((BitmapDrawable) picture.getDrawable()).getBitmap();
        Bitmap saved = AppUtils.decodeBase64(prefs.getStringValue(AppUtils.ImageData, ""));
        assertNotNull(saved);
        assertEquals(shown.getWidth(), saved.getWidth());
    }

    @Test
    public void riderCallsSupportAndOpensContactUs() {
        HomeScreen home = home("rider1", "Rider1pass");

        home.findViewById(R.id.llContactSupport).performClick();
        Intent dial = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:5555550123", dial.getDataString());

        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_help, 0);
        idle();
        assertTrue(topFragment(home) instanceof WebViewFragment);
        String url = shadowOf(home.mContentWebView).getLastLoadedUrl();
        assertEquals(ServerUrl.baseUrl + "mContactUs.html", url);
        assertEquals("EN", PreferencesManager.getInstance(home).getStringValue(AppUtils.APPDEFAULTLANGUAGE, ""));

        // A community without a support number
        AppUtils.mContactSupportNumber = "555";
        home.findViewById(R.id.llContactSupport).performClick();
        assertNull(shadowOf(home).getNextStartedActivity());
        assertEquals("Can not contact support right now. Please try again later.", ShadowToast.getTextOfLatestToast());

        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_home, 0);
        settle();
        assertOwnTexts(home, "Request a ride", "Where to?", "Call support", "Log out", "Do you want to log out?", "Sign in");
    }

    @Test
    @Config(qualifiers = "es")
    public void spanishDeviceShowsTheAppsOwnTextsInSpanish() {
        assertOwnTexts(home("rider1", "Rider1pass"), "Solicitar un viaje", "¿A dónde va?", "Llamar a soporte", "Cerrar sesión",
                "¿Desea cerrar sesión?", "Iniciar sesión");
    }

    @Test
    @Config(qualifiers = "es")
    public void spanishDeviceGetsTheSpanishContactPage() {
        HomeScreen home = home("rider1", "Rider1pass");
        assertEquals("es", home.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals("ES", PreferencesManager.getInstance(home).getStringValue(AppUtils.APPDEFAULTLANGUAGE, ""));

        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_help, 0);
        idle();
        String url = shadowOf(home.mContentWebView).getLastLoadedUrl();
        assertEquals(ServerUrl.baseUrl + "mContactUsEs.html", url);
    }

    /**
     * The app's own texts as a rider sees them: the home screen, the drawer, the log-out prompt and,
     * once the rider says yes, the login screen.
     */
    private static void assertOwnTexts(HomeScreen home, String request, String whereTo, String callSupport,
                                       String logOut, String prompt, String signIn) {
        assertEquals(request, ((TextView) home.findViewById(R.id.tvRequestlabel)).getText().toString());
        assertEquals(whereTo, ((TextView) home.findViewById(R.id.search_destination)).getHint().toString());
        ViewGroup support = home.findViewById(R.id.llContactSupport);
        assertEquals(callSupport, ((TextView) support.getChildAt(0)).getText().toString());
        Menu drawer = ((NavigationView) home.findViewById(R.id.nav_view)).getMenu();
        assertEquals(logOut, drawer.findItem(R.id.nav_logout).getTitle().toString());
        drawer.performIdentifierAction(R.id.nav_logout, 0);
        assertEquals(prompt, shownDialogMessage());
        clickOk();
        LoginActivity login = startNext(LoginActivity.class);
        assertEquals(signIn, ((TextView) login.findViewById(R.id.userid_sign_in_button)).getText().toString());
    }

    /** Signs in and waits, as a rider does, until the home screen's start-up calls are done. */
    private static HomeScreen home(String userId, String password) {
        HomeScreen home = signIn(userId, password);
        waitFor("the joined communities", () -> AppUtils.aPreferredCommunityItem != null);
        settle();
        return home;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void clickOk() {
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }
}
