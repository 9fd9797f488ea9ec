/*
 * Drives the app under Robolectric from launch to the home screen as a single rider. start grants
 * permissions, builds the splash activity, and moves to the next activity once the current one
 * finishes. It fills the login screen's fields and the one-time code, and waits on the top
 * fragment before each step. save draws an activity's window into a bitmap once the main looper
 * has run its pending work.
 */
package com.renrelio.hybrid;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.renrelio.hybrid.registration.LoginActivity;
import com.renrelio.hybrid.registration.SmsVerification;
import com.renrelio.hybrid.utils.AppUtils;
import com.renrelio.hybrid.splash.SplashActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start under Robolectric (mvn -q test -Pstart; not part of the test run): the launcher,
 * the connection check against the server replacement, the login screen, and a user of the
 * server's data logging in to the home screen. A PNG of each screen goes to target/screens/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends ServerTestBase {

    @Test
    public void start() throws Exception {
        // the rider accepts what the app asks for
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(GRANTED);
        // setup() takes the activity through create, start and resume, so its views exist before
        // the first picture.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        save(splash, "1-splash");
        // The splash finishing is the sign that its check is done and the next activity can be
        // taken.
        waitFor("the connection check", splash::isFinishing);

        LoginActivity login = startNext(LoginActivity.class);
        save(login, "2-login");

        ((EditText) login.findViewById(R.id.userid)).setText("rider1");
        ((EditText) login.findViewById(R.id.password)).setText("Rider1pass");
        login.findViewById(R.id.userid_sign_in_button).performClick();
        waitFor("the phone verification screen", () -> topFragment(login) instanceof SmsVerification);
        save(login, "3-phone-verification");

        login.findViewById(R.id.bt_sms_send).performClick();
        waitFor("the code entry", () -> login.findViewById(R.id.et_otp) != null);
        save(login, "4-enter-code");
        ((EditText) login.findViewById(R.id.et_otp)).setText(AppUtils.smsotpValue);
        // The code typed above is read from AppUtils.smsotpValue, so it matches the one the app
        // compares.
        login.findViewById(R.id.bt_verify_otp).performClick();
        waitFor("the device registration", login::isFinishing);

        HomeScreen home = startNext(HomeScreen.class);
        waitFor("the home screen", () -> topFragment(home) instanceof HomeScreenFragment);
        save(home, "5-home");
    }

    static void save(Activity activity, String name) throws Exception {
        // Idling first runs the main looper's queued layout and posted work, so the picture shows
        // the settled screen.
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        // createBitmap rejects a zero width or height, so the decor view must already have been
        // laid out.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the process's working directory, and mkdirs creates the folder
        // when it is missing.
        File out = new File("target/screens/" + name + ".png");
        out.getParentFile().mkdirs();
        try (FileOutputStream os = new FileOutputStream(out)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("screen: " + out);
    }
}
