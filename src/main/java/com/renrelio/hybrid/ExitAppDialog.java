/*
 * Builds and shows a new yes/no alert on every getDialog call; only the activity is kept between
 * calls.
 */
package com.renrelio.hybrid;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

/**
 * Asks before the app is left from its last screen; "Yes" closes the home screen.
 */
public class ExitAppDialog {

    private BaseActivity mContext;

    public ExitAppDialog(BaseActivity aContext) {
        this.mContext = aContext;
    }

    /**
     * Not cancelable, so neither back nor an outside tap can dismiss it; the user must pick an
     * answer.
     */
    public void getDialog() {
        new AlertDialog.Builder(mContext)
                .setTitle(R.string.app_name)
                .setMessage(R.string.txt_exit_app)
                .setCancelable(false)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // finish() ends only the held activity; other activities in the task are
                        // not touched here.
                        mContext.finish();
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
}
