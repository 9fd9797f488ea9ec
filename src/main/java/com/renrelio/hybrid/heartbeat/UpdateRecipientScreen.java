/*
 * Shows the shared one-title layout with the update-recipient title. newInstance stores its bundle
 * as the fragment's arguments.
 */
package com.renrelio.hybrid.heartbeat;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.renrelio.hybrid.BaseFragment;
import com.renrelio.hybrid.R;

/**
 * The screen that changes a heartbeat's recipient (tag "updaterecipient").
 */
public class UpdateRecipientScreen extends BaseFragment {

    public static UpdateRecipientScreen newInstance(Bundle bundle) {
        UpdateRecipientScreen fragment = new UpdateRecipientScreen();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses the same one-title layout as the other heartbeat screens; only the title string
        // differs.
        View view = inflater.inflate(R.layout.fragment_screens_title, container, false);
        ((TextView) view.findViewById(R.id.tvScreenTitle)).setText(R.string.txt_update_recipient_title);
        return view;
    }
}
