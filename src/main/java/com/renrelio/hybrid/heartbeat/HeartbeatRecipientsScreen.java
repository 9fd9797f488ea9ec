/*
 * Shows the shared one-title layout with the heartbeat recipients title. The bundle passed to
 * newInstance is kept as the fragment's arguments.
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
 * The recipients of a heartbeat (tag "heartbeatrecipients").
 */
public class HeartbeatRecipientsScreen extends BaseFragment {

    public static HeartbeatRecipientsScreen newInstance(Bundle bundle) {
        HeartbeatRecipientsScreen fragment = new HeartbeatRecipientsScreen();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Inflated with attachToRoot false, because the fragment manager adds the returned view to the
     * container itself.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_screens_title, container, false);
        ((TextView) view.findViewById(R.id.tvScreenTitle)).setText(R.string.txt_heartbeat_recipients_title);
        return view;
    }
}
