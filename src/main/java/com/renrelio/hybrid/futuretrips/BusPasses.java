/*
 * Shows the drawer's bus passes screen as a title view: onCreateView inflates the shared trips
 * title layout and sets the bus passes title, and the bundle given to newInstance is kept as
 * arguments but not read.
 */
package com.renrelio.hybrid.futuretrips;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renrelio.hybrid.BaseFragment;
import com.renrelio.hybrid.R;

/**
 * The bus passes screen of the drawer. It shows its title.
 */
public class BusPasses extends BaseFragment {

    public static BusPasses newInstance(Bundle bundle) {
        BusPasses fragment = new BusPasses();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the container argument is not used.
        View view = inflater.inflate(R.layout.fragment_trips_title, null);
        setRequireActionBar(true);
        ((TextView) view.findViewById(R.id.fragment_title)).setText(R.string.trips_title_bus_passes);
        return view;
    }
}
