/*
 * Shows the title of the phone number change screen. It uses the same fragment_screens_title
 * layout as the other settings screens and only fills tvScreenTitle with
 * txt_update_phone_number_title.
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
 * The screen that changes the phone number (tag "updatephonefragment").
 */
public class UpdatePhoneNumberFragment extends BaseFragment {

    public static UpdatePhoneNumberFragment newInstance(Bundle bundle) {
        UpdatePhoneNumberFragment fragment = new UpdatePhoneNumberFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, since the fragment manager places the returned view in the
        // container.
        View view = inflater.inflate(R.layout.fragment_screens_title, container, false);
        ((TextView) view.findViewById(R.id.tvScreenTitle)).setText(R.string.txt_update_phone_number_title);
        return view;
    }
}
