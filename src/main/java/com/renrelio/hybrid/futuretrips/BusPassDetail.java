/*
 * Shows the bus pass detail screen as a title view: newInstance keeps the bundle as arguments,
 * which onCreateView never reads, and onCreateView inflates the shared trips title layout and sets
 * the pass detail title.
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
 * The detail screen of a bus pass (tag "buspassesdetails"). It shows its title.
 */
public class BusPassDetail extends BaseFragment {

    public static BusPassDetail newInstance(Bundle bundle) {
        BusPassDetail fragment = new BusPassDetail();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the container passed in is not used.
        View view = inflater.inflate(R.layout.fragment_trips_title, null);
        setRequireActionBar(true);
        ((TextView) view.findViewById(R.id.fragment_title)).setText(R.string.trips_title_bus_pass_detail);
        return view;
    }
}
