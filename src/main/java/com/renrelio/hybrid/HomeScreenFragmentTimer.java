/*
 * Zero-length countdown that dismisses the home screen fragment's progress dialog when it
 * finishes. If the view is still alive, it also resets the route colours and may reload the
 * routes.
 */
package com.renrelio.hybrid;

import android.os.CountDownTimer;

import com.renrelio.hybrid.customwidgets.ProgressDialog;
import com.renrelio.hybrid.utils.AppUtils;

import java.util.HashMap;

class HomeScreenFragmentTimer extends CountDownTimer {
    /**
     * Must be set before start, since onFinish dereferences it without a null check.
     */
    HomeScreenFragment homeScreenFragment;
    protected HomeScreenFragmentTimer() {
        super(0, 0);
    }

    @Override
    public void onTick(long millisUntilFinished) {

    }

    @Override
    public void onFinish() {

        if(homeScreenFragment.isViewDestroyed){
            if(homeScreenFragment.mProgressDialog!=null){
                homeScreenFragment.mProgressDialog.dismiss();
            }
            return;
        }

        if(homeScreenFragment.mProgressDialog!=null){
            homeScreenFragment.mProgressDialog.dismiss();
        }
        homeScreenFragment.routeColors = new HashMap<>();
        // Routes load only when polygon items exist and a non-empty preferred community is saved.
        if(AppUtils.polygonItems.size() >0 && homeScreenFragment.mPreferencesManager.getStringValue(AppUtils.PREFERREDCOMMUNITY,"").length()>0 ){
            homeScreenFragment.loadRoutes();
        }
    }
}
