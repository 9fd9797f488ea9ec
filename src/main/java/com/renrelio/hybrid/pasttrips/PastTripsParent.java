package com.renrelio.hybrid.pasttrips;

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
 * The past trips screen: one tab with the past one-off trips (PastDailyTrips) and one with the
 * past recurring trips (PastRecurringTrips). Each child loads its own list.
 */
public class PastTripsParent extends BaseFragment {

    @BindView(R.id.tlTrips)
    TabLayout tlTrips;

    @BindView(R.id.vpTrips)
    ViewPager vpTrips;

    public static PastTripsParent newInstance(Bundle bundle) {
        PastTripsParent fragment = new PastTripsParent();
        fragment.setArguments(bundle);
        return fragment;
    }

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
                if (position == 0) {
                    return PastDailyTrips.newInstance(null);
                }
                return PastRecurringTrips.newInstance(null);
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
