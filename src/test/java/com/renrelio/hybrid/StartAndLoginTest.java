/*
 * Launches the app from its splash screen against the stub server and checks start-up and login.
 * The tests cover the update prompt when the server reports a newer version, going straight to
 * home with a saved session, a PT1 member login chosen through the site spinner, a rider's full
 * sign-in that stores their id and name, and a wrong password. They rely on the base class helpers
 * openLogin, typeLogin, signIn and startNext, and each test starts with the server reset.
 */
package com.renrelio.hybrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import com.renrelio.hybrid.registration.LoginActivity;
import com.renrelio.hybrid.registration.LoginFragment;
import com.renrelio.hybrid.registration.SmsVerification;
import com.renrelio.hybrid.splash.SplashActivity;
import com.renrelio.hybrid.utils.AppUtils;
import com.renrelio.hybrid.utils.PreferencesManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 1 (start) and 2 (log in). */
public class StartAndLoginTest extends ServerTestBase {

    @Test
    public void aNewerVersionIsOfferedAndRemindMeLaterGoesOnToLogin() {
        // The server reports 1.1 as the current version, which the app treats as newer than its
        // own and so prompts.
        server.state().app.currentVersion = "1.1";
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor("the update prompt", () -> "New version found. Do you like to update?".equals(shownDialogMessage()));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // Remind me Later
        // After the deferral, the splash screen finishes and its next started activity must be the
        // login screen.
        waitFor("the launcher to go on", splash::isFinishing);
        assertNotNull(startNext(LoginActivity.class));
        // deferred for this version: the next start goes on at once
        assertTrue(topFragment(openLogin()) instanceof LoginFragment);
    }

    @Test
    public void launcherOpensHomeWithASavedSession() {
        // Finishing the home screen leaves the session saved by signIn in place, so a new splash
        // launch finds it and opens home directly.
        signIn("rider1", "Rider1pass").finish();

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor("the connection check", splash::isFinishing);
        assertNotNull(startNext(HomeScreen.class));
    }

    @Test
    public void riderLogsInAndLandsOnHome() {
        // a MassHealth (PT1) member picks the site and logs in with the MMIS id
        LoginActivity pt1 = openLogin();
        ((Spinner) pt1.findViewById(R.id.spSelectedCommunity)).setSelection(1);
        // Idling lets the spinner's selection listener switch the form to the PT1 site before the
        // login is typed.
        shadowOf(Looper.getMainLooper()).idle();
        typeLogin(pt1, "MA7654321", "Ptrider123");
        waitFor("the phone verification", () -> topFragment(pt1) instanceof SmsVerification);
        // The server resolves the MMIS id to the user id ptrider1, which the app keeps until
        // verification.
        assertEquals("ptrider1", AppUtils.getTemporaryUserId());

        // A fresh sign-in as rider1 is run, since the PT1 login was never verified.
        HomeScreen home = signIn("rider1", "Rider1pass");
        PreferencesManager prefs = PreferencesManager.getInstance(home);
        assertEquals("rider1", prefs.getStringValue(AppUtils.USERID, ""));
        assertEquals("Riley Rider", prefs.getStringValue(AppUtils.USERNAME, ""));
        assertFalse(home.isFinishing());
    }

    @Test
    public void wrongPasswordShowsTheErrorAndStaysOnLogin() {
        LoginActivity login = openLogin();
        typeLogin(login, "rider1", "not-the-password");
        // The error comes back from a background request, so the test waits until a dialog message
        // shows.
        waitFor("the error", () -> shownDialogMessage() != null);
        assertEquals("The user id or password is incorrect.", shownDialogMessage());
        assertTrue(topFragment(login) instanceof LoginFragment);
        assertFalse(login.isFinishing());
    }
}
