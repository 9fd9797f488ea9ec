/*
 * Shows the public driver tracking screen as a bare title view: newInstance keeps the given bundle
 * as arguments, and onCreateView inflates the title layout and sets the tracking title without
 * reading any argument.
 */
package com.renrelio.hybrid.drivertracking;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renrelio.hybrid.BaseFragment;
import com.renrelio.hybrid.R;

/**
 * The public driver tracking screen ("publicdrivertracking"); nothing hands it a trip, so it shows
 * its title.
 */
public class PublicDriverTrackerFragment extends BaseFragment {

    public static PublicDriverTrackerFragment newInstance(Bundle bundle) {
        PublicDriverTrackerFragment fragment = new PublicDriverTrackerFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing false for attachToRoot leaves adding the view to container to the fragment
        // manager.
        View view = inflater.inflate(R.layout.fragment_bus_title, container, false);
        ((TextView) view.findViewById(R.id.fragment_title)).setText(R.string.title_driver_tracking);
        setRequireActionBar(true);
        return view;
    }
}
