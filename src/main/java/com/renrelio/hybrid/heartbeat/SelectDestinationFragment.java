/*
 * Shows the shared one-title layout with the select-destination title. The bundle passed to
 * newInstance is kept as the fragment's arguments for later reading.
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
 * The screen that picks the destination of a new QBeat (tag "destination", page screen "createqbeat").
 */
public class SelectDestinationFragment extends BaseFragment {

    public static SelectDestinationFragment newInstance(Bundle bundle) {
        SelectDestinationFragment fragment = new SelectDestinationFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The override may return null by its contract, but this one returns the inflated view with
     * its title already set.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_screens_title, container, false);
        ((TextView) view.findViewById(R.id.tvScreenTitle)).setText(R.string.txt_select_destination_title);
        return view;
    }
}
