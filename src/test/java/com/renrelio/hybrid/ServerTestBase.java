package com.renrelio.hybrid;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Looper;

import android.provider.Settings;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.renrelio.hybrid.community.modal.CommunityItem;
import com.renrelio.hybrid.registration.LoginActivity;
import com.renrelio.hybrid.registration.SmsVerification;
import com.renrelio.hybrid.splash.SplashActivity;
import com.renrelio.hybrid.utils.AppUtils;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import stubserver.StubServer;

/** Runs the app under Robolectric against the server replacement on 127.0.0.1 (the settings' ports). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ServerTestBase.DeviceGeocoder.class)
public abstract class ServerTestBase {

    protected static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // the last test class's server may still be letting its ports go
        for (int attempt = 1; ; attempt++) {
            try {
                server = StubServer.start(StubServer.DEFAULT_WS_PORT, StubServer.DEFAULT_HTTP_PORT);
                return;
            } catch (IOException e) {
                if (attempt == 10) {
                    throw e;
                }
                Thread.sleep(500);
            }
        }
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void resetServer() {
        server.reset();
    }

    /** A device has an Android id (Robolectric's has none; the app registers the device under it). */
    @Before
    public void giveTheDeviceAnId() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID,
                "5f2a9c31d07e4b68");
    }

    /**
     * Stand-in for the device's geocoding service (Robolectric's waits for a provider that is not
     * there): a place name is found in Easton, MA, and every position is at an address there.
     */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        @Implementation
        protected List<Address> getFromLocationName(String locationName, int maxResults) {
            Address found = new Address(Locale.US);
            found.setAddressLine(0, locationName);
            found.setLatitude(42.0245);
            found.setLongitude(-71.1287);
            return Collections.singletonList(found);
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address found = getFromLocationName("10 Oak Rd, Easton, MA 02356", maxResults).get(0);
            found.setLatitude(latitude);
            found.setLongitude(longitude);
            found.setSubThoroughfare("10");
            found.setThoroughfare("Oak Rd");
            found.setLocality("Easton");
            found.setSubAdminArea("Bristol County");
            found.setAdminArea("Massachusetts");
            found.setPostalCode("02356");
            found.setCountryName("United States");
            found.setCountryCode("US");
            return Collections.singletonList(found);
        }
    }

    /**
     * Each test is a new start of the app: after a test, once the app's background tasks (retries,
     * polls) have ended, the singletons and screen references that the app keeps in static fields
     * of their own class (a process keeps them; a new one has none) are dropped, before the next
     * test's application starts.
     */
    @After
    public void endTheAppsRun() throws Exception {
        // retries come back through the main looper, some after a delay: the clock moves on while
        // a task runs or something is due (periodic timers are left to stop with the app)
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            if (tasks.getCompletedTaskCount() == tasks.getTaskCount() && shadowOf(Looper.getMainLooper()).isIdle()) {
                break;
            }
            Thread.sleep(20);
        }
        Path classes = Paths.get("target/classes");
        try (Stream<Path> files = Files.walk(classes.resolve("com/renrelio/hybrid"))) {
            for (Path file : (Iterable<Path>) files::iterator) {
                String name = classes.relativize(file).toString();
                if (!name.endsWith(".class")) {
                    continue;
                }
                Class<?> type = Class.forName(name.substring(0, name.length() - 6).replace('/', '.'), false,
                        getClass().getClassLoader());
                for (Field field : type.getDeclaredFields()) {
                    int mods = field.getModifiers();
                    if (Modifier.isStatic(mods) && !Modifier.isFinal(mods) && field.getType() == type) {
                        field.setAccessible(true);
                        field.set(null, null);
                    }
                }
            }
        }
    }

    /** What a rider lets the app do when it asks. */
    protected static final String[] GRANTED = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA, Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.SEND_SMS};

    /** The login screen, as the launcher opens it on a device with no saved session. */
    protected static LoginActivity openLogin() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(GRANTED);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor("the connection check", splash::isFinishing);
        return startNext(LoginActivity.class);
    }

    /** Types the user id and password into the login screen and taps sign in. */
    protected static void typeLogin(LoginActivity login, String userId, String password) {
        ((EditText) login.findViewById(R.id.userid)).setText(userId);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.userid_sign_in_button).performClick();
    }

    /**
     * Logs a user of the server's data in on a new device, as a rider does: the login, the phone
     * verification with the code sent by SMS, the device registration; returns the home screen.
     */
    protected static HomeScreen signIn(String userId, String password) {
        LoginActivity login = openLogin();
        typeLogin(login, userId, password);
        waitFor("the phone verification screen", () -> topFragment(login) instanceof SmsVerification);
        login.findViewById(R.id.bt_sms_send).performClick();
        waitFor("the code entry", () -> login.findViewById(R.id.et_otp) != null);
        ((EditText) login.findViewById(R.id.et_otp)).setText(AppUtils.smsotpValue);
        login.findViewById(R.id.bt_verify_otp).performClick();
        waitFor("the device registration", login::isFinishing);
        HomeScreen home = startNext(HomeScreen.class);
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    /**
     * Makes a joined community home by tapping it in the drawer (the home start makes the default
     * community home) and waits until the home screen has it, with its site configuration.
     */
    protected static void makeHome(HomeScreen home, String communityId) {
        View[] row = {null};
        waitFor("the drawer's communities", () -> {
            for (int i = 0; i < home.llCommunityPanel.getChildCount(); i++) {
                View item = home.llCommunityPanel.getChildAt(i).findViewById(R.id.ll_comm_item);
                if (item != null && item.getTag(R.string.communityItem) instanceof CommunityItem
                        && ((CommunityItem) item.getTag(R.string.communityItem)).getId().equals(communityId)) {
                    row[0] = item;
                }
            }
            return row[0] != null;
        });
        row[0].performClick();
        waitFor(communityId + " as home", () -> AppUtils.aPreferredCommunityItem != null
                && communityId.equals(AppUtils.aPreferredCommunityItem.getId()));
    }

    /** The message of the dialog on screen (AppUtils.showAlertDialog and the like), or null (none, or a spinner). */
    protected static String shownDialogMessage() {
        shadowOf(Looper.getMainLooper()).idle();
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        android.widget.TextView message = dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    /** Starts the activity that the app asked for last (as the system would) and returns it. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T startNext(Class<T> expected) {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue("no activity was started", next != null);
        assertTrue("started " + next.getComponent() + ", not " + expected.getSimpleName(),
                next.getComponent().getClassName().equals(expected.getName()));
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    /** The fragment on top of the activity's back stack (the screen that shows). */
    protected static Fragment topFragment(FragmentActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        java.util.List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        return fragments.isEmpty() ? null : fragments.get(fragments.size() - 1);
    }

    /** Lets the app's running requests come back (a rider reads what shows meanwhile): no task for a while. */
    protected static void settle() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        int[] quiet = {0};
        waitFor("the app's requests", () -> (quiet[0] = pool.getActiveCount() == 0 && pool.getQueue().isEmpty() ? quiet[0] + 1 : 0) > 10);
    }

    /** Runs the main looper until the condition holds; the app's network calls run on real threads. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
