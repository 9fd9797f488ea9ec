/*
 * Clears the saved login state and restarts at the login screen, once the user agrees. getDialog
 * only builds and shows the alert; the clean-up in logout runs only on "Yes", and "No" just
 * dismisses the alert.
 */
package com.renrelio.hybrid;

import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.renrelio.hybrid.registration.LoginActivity;
import com.renrelio.hybrid.utils.AppUtils;
import com.renrelio.hybrid.utils.PreferencesManager;

/**
 * Asks before logging out. "Yes" forgets the stored password and login payload, stops trip
 * monitoring and opens the login screen in a new task; AppUtils.isLogoutTriggered keeps
 * HomeScreen.onDestroy from ending the process.
 */
public class LogoutAppDialog {

    private BaseActivity mContext;

    public LogoutAppDialog(BaseActivity aContext) {
        this.mContext = aContext;
    }

    public void getDialog() {
        new AlertDialog.Builder(mContext)
                .setTitle(R.string.app_name)
                .setMessage(R.string.txt_logout_app)
                .setCancelable(false)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        logout();
                    }
                })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    private void logout() {
        PreferencesManager mPreferencesManager = PreferencesManager.getInstance(mContext);
        // Empty strings overwrite the saved password and login payload, and the device flag is set
        // to "N", so the previous user's values no longer remain in the preferences.
        mPreferencesManager.setValue(AppUtils.USERPASSWORD, "");
        mPreferencesManager.setValue(AppUtils.LOGINPAYLOAD, "");
        mPreferencesManager.setValue("device_registered", "N");

        // The static home screen may be null, so monitoring is stopped only when one exists.
        if (HomeScreen.sHomeScreen != null) {
            HomeScreen.sHomeScreen.stopAllMonitoring();
        }
        // Set before the new task is started and this activity is finished, so the flag is already
        // true when the old activities are destroyed.
        AppUtils.isLogoutTriggered = true;

        Intent intent = new Intent(mContext, LoginActivity.class);
        // NEW_TASK with CLEAR_TASK removes every activity of the current task, so back cannot
        // return to the logged-in screens.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        mContext.startActivity(intent);
        // Ends this activity explicitly as well, in addition to the task being cleared.
        mContext.finish();
    }
}
