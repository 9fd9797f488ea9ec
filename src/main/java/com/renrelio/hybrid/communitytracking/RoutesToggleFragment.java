package com.renrelio.hybrid.communitytracking;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renrelio.hybrid.BaseFragment;
import com.renrelio.hybrid.R;

/**
 * The community route list screen ("communityroutelist"); nothing hands it routes, so it shows
 * its title.
 */
public class RoutesToggleFragment extends BaseFragment {

    public static RoutesToggleFragment newInstance() {
        return new RoutesToggleFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bus_title, container, false);
        ((TextView) view.findViewById(R.id.fragment_title)).setText(R.string.title_routes);
        setRequireActionBar(true);
        return view;
    }
}
