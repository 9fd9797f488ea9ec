/*
 * Switches the booking to arrive-by: clears the shared AppUtils.isCpTripDepartBy flag and restyles
 * the fragment's two toggles, greying depart-by and giving arrive-by white text on the rounded
 * blue background.
 */
package com.renrelio.hybrid.bookride;

import android.view.View;

import androidx.core.content.ContextCompat;

import com.renrelio.hybrid.R;
import com.renrelio.hybrid.utils.AppUtils;

class ArriveBySelectedListener implements View.OnClickListener {
    /**
     * Must be assigned before the first click, since onClick reaches every view and the context
     * through it.
     */
    SetTimeDateFragment fragment;

    @Override
    public void onClick(View v) {
        AppUtils.isCpTripDepartBy = false;
        fragment.rbDepartBy.setBackgroundColor(ContextCompat.getColor(fragment.mContext, R.color.transparent));
        fragment.rbDepartBy.setTextColor(fragment.getResources().getColor(R.color.semidarkgrey));
        fragment.rbArriveBy.setTextColor(fragment.getResources().getColor(R.color.white));
        fragment.rbArriveBy.setBackground(fragment.getResources().getDrawable(R.drawable.rounded_blue_checkbox_button));
    }
}
