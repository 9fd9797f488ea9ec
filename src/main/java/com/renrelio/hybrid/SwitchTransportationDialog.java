/*
 * Asks for confirmation in a dialog that only its two buttons can close. On Yes it resets the home
 * screen to its first item with a blank web page and the app name as title; on No it just closes.
 */
package com.renrelio.hybrid;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

/**
 * Shown by the home button on the tabbed Medicaid (NEMT) pages: asks before leaving them for the
 * home screen; "Yes" goes home as the home button does elsewhere.
 */
public class SwitchTransportationDialog {

    private BaseActivity mContext;

    public SwitchTransportationDialog(BaseActivity aContext) {
        this.mContext = aContext;
    }

    public void getDialog() {
        new AlertDialog.Builder(mContext)
                .setTitle(R.string.app_name)
                .setMessage(R.string.txt_switch_transportation)
                .setCancelable(false)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Without a live home screen, Yes does nothing beyond the dialog closing.
                        if (HomeScreen.sHomeScreen == null) {
                            return;
                        }
                        HomeScreen.sHomeScreen.mContentWebView.clearRecentHistory();
                        HomeScreen.sHomeScreen.clearFragmentStack(1);
                        HomeScreen.sHomeScreen.removeCurrentFragment();
                        HomeScreen.sHomeScreen.loadFragment(null, BaseActivity.HOMESCREEN);
                        // The blank page replaces the Medicaid page in the web view, and WebClient
                        // does not store about:blank as currentPageUrl, so that field still names
                        // the last real page.
                        HomeScreen.sHomeScreen.loadWebViewWithUrl("about:blank");
                        HomeScreen.sHomeScreen.setHomeScreenCheckedItem(0);
                        mContext.setPageTitle(mContext.getString(R.string.app_name));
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
