package com.renrelio.hybrid.pasttrips;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.renrelio.hybrid.futuretrips.TripsParent;

/**
 * The past trips screen: one tab with the past one-off trips (PastDailyTrips) and one with the
 * past recurring trips (PastRecurringTrips).
 */
public class PastTripsParent extends TripsParent {

    public static PastTripsParent newInstance(Bundle bundle) {
        PastTripsParent fragment = new PastTripsParent();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected Fragment newTab(int position) {
        return position == 0 ? PastDailyTrips.newInstance(null) : PastRecurringTrips.newInstance(null);
    }
}
