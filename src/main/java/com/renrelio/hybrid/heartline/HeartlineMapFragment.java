/*
 * Shows the shared one-title layout with the heartline map title. The bundle given to newInstance
 * is kept as the fragment's arguments.
 */
package com.renrelio.hybrid.heartline;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.renrelio.hybrid.BaseFragment;
import com.renrelio.hybrid.R;

/**
 * The map of a heartline (tag "heartline_map").
 */
public class HeartlineMapFragment extends BaseFragment {

    /**
     * The factory stores data as arguments so that a recreated fragment gets them back. The system
     * recreates it through the default no-argument constructor.
     */
    public static HeartlineMapFragment newInstance(Bundle bundle) {
        HeartlineMapFragment fragment = new HeartlineMapFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_screens_title, container, false);
        ((TextView) view.findViewById(R.id.tvScreenTitle)).setText(R.string.txt_heartline_map_title);
        return view;
    }
}
