/*
 * Shows the auto ride request screen as a title only. It inflates the shared screen-title layout
 * and sets its text to the request title string. The arguments attached by newInstance are never
 * read by the view.
 */
package com.renrelio.hybrid.autoride;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.renrelio.hybrid.BaseFragment;
import com.renrelio.hybrid.R;

/**
 * The auto ride request screen (tag "AutoRideRequest").
 */
public class AutoRideRequestFragment extends BaseFragment {

    public static AutoRideRequestFragment newInstance(Bundle bundle) {
        AutoRideRequestFragment fragment = new AutoRideRequestFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is not attached here, because the fragment manager adds the returned view to
        // the container itself.
        View view = inflater.inflate(R.layout.fragment_screens_title, container, false);
        ((TextView) view.findViewById(R.id.tvScreenTitle)).setText(R.string.txt_auto_ride_request_title);
        return view;
    }
}
