/*
 * Fragment that shows the mobility profile title: fragment_screens_title is inflated and
 * tvScreenTitle gets txt_mobility_profile_title. Build it with newInstance, which attaches the
 * bundle as its arguments.
 */
package com.renrelio.hybrid.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.renrelio.hybrid.BaseFragment;
import com.renrelio.hybrid.R;

/**
 * The user's mobility profile (drawer item nav_mobility, tag "mobilityprofile").
 */
public class MobilityProfileFragment extends BaseFragment {

    /**
     * The bundle goes in through setArguments because Android recreates fragments with the
     * no-argument constructor and restores only their arguments.
     */
    public static MobilityProfileFragment newInstance(Bundle bundle) {
        MobilityProfileFragment fragment = new MobilityProfileFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_screens_title, container, false);
        ((TextView) view.findViewById(R.id.tvScreenTitle)).setText(R.string.txt_mobility_profile_title);
        return view;
    }
}
