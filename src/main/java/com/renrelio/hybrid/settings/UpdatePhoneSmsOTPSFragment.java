/*
 * Shows the title of the screen for the SMS code of a new phone number. It reuses
 * fragment_screens_title and writes txt_update_phone_sms_otp_title into its tvScreenTitle view,
 * binding nothing else.
 */
package com.renrelio.hybrid.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.renrelio.hybrid.BaseFragment;
import com.renrelio.hybrid.R;

/**
 * The screen that takes the SMS code for a new phone number (tag "UpdatePhoneSmsOTPSFragment").
 */
public class UpdatePhoneSmsOTPSFragment extends BaseFragment {

    public static UpdatePhoneSmsOTPSFragment newInstance(Bundle bundle) {
        UpdatePhoneSmsOTPSFragment fragment = new UpdatePhoneSmsOTPSFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is not attached here; the fragment manager adds what onCreateView returns to
        // the container.
        View view = inflater.inflate(R.layout.fragment_screens_title, container, false);
        ((TextView) view.findViewById(R.id.tvScreenTitle)).setText(R.string.txt_update_phone_sms_otp_title);
        return view;
    }
}
