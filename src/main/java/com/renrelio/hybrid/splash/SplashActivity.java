package com.renrelio.hybrid.splash;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.renrelio.hybrid.ForceUpdateDialog;
import com.renrelio.hybrid.GetConnectionStatus;
import com.renrelio.hybrid.HomeScreen;
import com.renrelio.hybrid.customwidgets.ProgressDialog;
import com.renrelio.hybrid.registration.LoginActivity;
import com.renrelio.hybrid.utils.AppUtils;
import com.renrelio.hybrid.utils.PreferencesManager;

import org.json.JSONObject;

/**
 * Launcher. Shows a progress dialog while GetConnectionStatus checks the server over the
 * WebSocket; when the server answers (or closes) the check, it goes on to HomeScreen with a saved
 * session and to LoginActivity without one, or first asks to update when the server's current
 * version is not this one. Extras it was started with (the push type "pt" and "QuOnId" from a notification) are
 * passed on.
 */
public class SplashActivity extends AppCompatActivity {

    private ProgressDialog mProgressDialog;
    private boolean mUpdatePrompted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mProgressDialog = ProgressDialog.show(this, "", "");
        AppUtils.executeAsyncTask(new GetConnectionStatus(this));
    }

    /**
     * Called by GetConnectionStatus from the WebSocket thread when the server closes the check
     * without a reply, and by setAppSettings after a reply.
     */
    public void cancelProgressDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                // the update prompt goes on itself ("Remind me Later") or leaves the app
                if (!mUpdatePrompted) {
                    navigateToNextView();
                }
            }
        });
    }

    /**
     * Called by GetConnectionStatus with the server's reply to the check, "GetConStatus~" and a JSON
     * object: the login screen's community list and the sign-up's pronouns are kept for them; a
     * current version other than this app's opens the update prompt, unless the rider chose
     * "Remind me Later" for that version and the update is not forced. Then the launcher goes on.
     */
    public void setAppSettings(String reply) {
        try {
            JSONObject settings = new JSONObject(reply.substring(reply.indexOf('~') + 1));
            PreferencesManager preferencesManager = PreferencesManager.getInstance(this);
            preferencesManager.setValue(AppUtils.DdlForMassHealth, settings.getString(AppUtils.DdlForMassHealth));
            preferencesManager.setValue(AppUtils.PronounsData, settings.getString(AppUtils.PronounsData));
            String currentVersion = settings.getString("CurrentVersion");
            String forceUpdate = settings.getString("ForceUpdate");
            String appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            if (!currentVersion.equals(appVersion) && (forceUpdate.equalsIgnoreCase("Y")
                    || !currentVersion.equals(preferencesManager.getStringValue(AppUtils.RemindmeLaterCVersion, "")))) {
                mUpdatePrompted = true;
                new ForceUpdateDialog(this, forceUpdate, currentVersion).getDialog();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        cancelProgressDialog();
    }

    /**
     * A saved session is what a successful login stores: the user id and the login payload that
     * HomeScreen replays for its silent login.
     */
    public void navigateToNextView() {
        PreferencesManager preferencesManager = PreferencesManager.getInstance(this);
        String userId = preferencesManager.getStringValue(AppUtils.USERID, "");
        String loginPayload = preferencesManager.getStringValue(AppUtils.LOGINPAYLOAD, "");

        Intent intent;
        if (userId.length() > 0 && loginPayload.length() > 0) {
            intent = new Intent(this, HomeScreen.class);
        } else {
            intent = new Intent(this, LoginActivity.class);
        }
        if (getIntent().getExtras() != null) {
            intent.putExtras(getIntent().getExtras());
        }
        startActivity(intent);
        finish();
    }
}
