package com.renrelio.hybrid.futuretrips;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

/**
 * The future trips screen: one tab with the upcoming one-off trips (DailyTrips) and one with the
 * recurring trips (RecurringTrips).
 */
public class FutureTripsParent extends TripsParent {

    public static FutureTripsParent newInstance(Bundle bundle) {
        FutureTripsParent fragment = new FutureTripsParent();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected Fragment newTab(int position) {
        return position == 0 ? DailyTrips.newInstance(null) : RecurringTrips.newInstance(null);
    }
}
