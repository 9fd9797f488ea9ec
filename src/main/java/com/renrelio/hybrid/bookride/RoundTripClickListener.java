/*
 * Switches the booking to a round trip. It sets the shared flags AppUtils.isRoundTrip true and
 * isRecurringTrip false, checks and highlights rbRecurring while greying rbSingleTrip, shows the
 * return-time row, and keeps the single-trip date panel visible with the recurring panel hidden.
 */
package com.renrelio.hybrid.bookride;

import android.view.View;

import androidx.core.content.ContextCompat;

import com.renrelio.hybrid.R;
import com.renrelio.hybrid.utils.AppUtils;

class RoundTripClickListener implements View.OnClickListener {
    /**
     * Assigned by the caller before the click; every view touched in onClick is read through it.
     */
    SetTimeDateFragment fragment;

    @Override
    public void onClick(View v) {
        AppUtils.isRecurringTrip = false;
        AppUtils.isRoundTrip = true;
        fragment.rbRecurring.setChecked(true);
        fragment.rbSingleTrip.setBackgroundColor(ContextCompat.getColor(fragment.mContext, R.color.transparent));
        fragment.rbSingleTrip.setTextColor(fragment.getResources().getColor(R.color.semidarkgrey));
        fragment.rbRecurring.setTextColor(fragment.getResources().getColor(R.color.white));
        fragment.rbRecurring.setBackground(fragment.getResources().getDrawable(R.drawable.rounded_blue_checkbox_button));
        fragment.llReturnTime.setVisibility(View.VISIBLE);
        // Copying the outbound time means the return time picker opens at that time, since
        // TimePickerDialog seeds itself from the return buttons' text.
        fragment.btnReturnTripTime.setText(fragment.btnSingleTripTime.getText().toString());
        fragment.btnReturnTripAMPM.setText(fragment.btnSingleTripAMPM.getText().toString());
        fragment.llSingleTripDateTime.setVisibility(View.VISIBLE);
        fragment.llRecurringTripDateTime.setVisibility(View.GONE);
    }
}
