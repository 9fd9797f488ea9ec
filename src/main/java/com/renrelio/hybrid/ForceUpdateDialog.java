/*
 * Shows a non-cancelable update prompt on the given activity and acts on the user's choice. A flag
 * of "Y" (any case) makes it a forced update that offers only the store page or exit, and both
 * finish the activity. Any other flag gives an optional update whose "Remind me Later" choice
 * saves the current time and version to preferences and moves the splash screen on. Call getDialog
 * to build and show it.
 */
package com.renrelio.hybrid;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.renrelio.hybrid.splash.SplashActivity;
import com.renrelio.hybrid.utils.AppUtils;
import com.renrelio.hybrid.utils.PreferencesManager;

import java.util.Calendar;

public class ForceUpdateDialog {
    private Activity mActivity;
    private String forceUpdate;
    private String currentVersion;
    private PreferencesManager mPreferencesManager ;

    /**
     * flag must be non-null, since getDialog calls equalsIgnoreCase on it; currentVersion is what
     * a later remind-me choice records.
     */
    public ForceUpdateDialog(Activity activity,String flag,String currentVersion) {
        this.mActivity = activity;
        this.forceUpdate = flag;
        this.currentVersion = currentVersion;
        mPreferencesManager = PreferencesManager.getInstance(mActivity);

    }

    public void getDialog() {

        boolean cancelFlag = false;
        if(forceUpdate.equalsIgnoreCase("Y")){
            cancelFlag = true;
        }

        // setCancelable(false) leaves the buttons as the only way out, so back or an outside tap
        // cannot skip a forced update.
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity)

                // Message
                .setTitle(R.string.app_name)
                .setMessage("New version found. Do you like to update?")
                .setCancelable(false);

        if(cancelFlag){

            // Forced update: update or exit
            builder.setPositiveButton("Yes",forceUpdateListener)
                    .setNegativeButton(R.string.exit,forceUpdateListener).show();
        }
        else{

            // Optional update: update now or remind later
            builder.setPositiveButton("Remind me Later",remindLaterListener)
                    .setNegativeButton("Yes",remindLaterListener).show();
        }

    }

    DialogInterface.OnClickListener forceUpdateListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {

            switch (which){
                case DialogInterface.BUTTON_POSITIVE:

                    AppUtils.openGooglePlay(mActivity, "com.RenreLio.FeonixRide");
                    if(mActivity != null) {
                        mActivity.finish();
                    }
                    break;

                case DialogInterface.BUTTON_NEGATIVE:

                    if(mActivity != null) {
                        mActivity.finish();
                    }
                    break;
            }

        }
    };

    /**
     * In the optional case the positive slot holds "Remind me Later" and the negative slot holds
     * "Yes", so the cases below follow the slots, not the labels.
     */
    DialogInterface.OnClickListener remindLaterListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {

            switch (which){
                case DialogInterface.BUTTON_POSITIVE:

                    // The same timestamp goes under the RemindmeLaterCDate key through both
                    // setValue and setLongValue. The cast to SplashActivity means this path needs
                    // the dialog to be shown from that activity.
                    long time = Calendar.getInstance().getTimeInMillis();
                    mPreferencesManager.setValue(AppUtils.RemindmeLaterCDate, time);
                    mPreferencesManager.setLongValue(AppUtils.RemindmeLaterCDate,time);
                    mPreferencesManager.setValue(AppUtils.RemindmeLaterCVersion, currentVersion);
                    ((SplashActivity)mActivity).navigateToNextView();
                    break;

                case DialogInterface.BUTTON_NEGATIVE:

                    AppUtils.openGooglePlay(mActivity, "com.RenreLio.FeonixRide");
                    if(mActivity != null) {
                        mActivity.finish();
                    }
                    break;
            }

        }
    };
}
