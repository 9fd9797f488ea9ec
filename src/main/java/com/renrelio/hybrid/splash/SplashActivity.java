package com.renrelio.hybrid.splash;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.renrelio.hybrid.GetConnectionStatus;
import com.renrelio.hybrid.HomeScreen;
import com.renrelio.hybrid.customwidgets.ProgressDialog;
import com.renrelio.hybrid.registration.LoginActivity;
import com.renrelio.hybrid.utils.AppUtils;
import com.renrelio.hybrid.utils.PreferencesManager;

/**
 * Launcher. Shows a progress dialog while GetConnectionStatus checks the server over the
 * WebSocket; when the server closes the check, it goes on to HomeScreen with a saved session and
 * to LoginActivity without one. Extras it was started with (the push type "pt" and "QuOnId" from
 * a notification) are passed on.
 */
public class SplashActivity extends AppCompatActivity {

    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mProgressDialog = ProgressDialog.show(this, "", "");
        AppUtils.executeAsyncTask(new GetConnectionStatus(this));
    }

    /**
     * Called by GetConnectionStatus from the WebSocket thread when the server closes the check.
     */
    public void cancelProgressDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                navigateToNextView();
            }
        });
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
