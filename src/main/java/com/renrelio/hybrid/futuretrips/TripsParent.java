package com.renrelio.hybrid.futuretrips;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.tabs.TabLayout;
import com.renrelio.hybrid.BaseFragment;
import com.renrelio.hybrid.R;

/**
 * A trips screen with two tabs, the one-off trips and the recurring trips; each child loads its
 * own list. FutureTripsParent and PastTripsParent give the children.
 */
public abstract class TripsParent extends BaseFragment {

    @BindView(R.id.tlTrips)
    TabLayout tlTrips;

    @BindView(R.id.vpTrips)
    ViewPager vpTrips;

    /** The child of a tab: 0 the one-off trips, 1 the recurring trips. */
    protected abstract Fragment newTab(int position);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_trips_parent, null);
        ButterKnife.bind(this, view);
        setRequireActionBar(true);

        vpTrips.setAdapter(new FragmentPagerAdapter(getChildFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public Fragment getItem(int position) {
                return newTab(position);
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(position == 0 ? R.string.trips_tab_daily : R.string.trips_tab_recurring);
            }
        });
        tlTrips.setupWithViewPager(vpTrips);
        return view;
    }
}
