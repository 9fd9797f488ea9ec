/*
 * Shows one row per ride type of a search item and hands the chosen ride to the booking
 * confirmation. The item comes in as the serialized "searchItem" argument and also gives the page
 * title. Its ride list fills the rows. A tap writes that ride's fare and estimate onto the item
 * before both are packed into the next screen's arguments.
 */
package com.renrelio.hybrid.bookride;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.renrelio.hybrid.BaseActivity;
import com.renrelio.hybrid.BaseFragment;
import com.renrelio.hybrid.R;
import com.renrelio.hybrid.bookride.objects.LyftRide;
import com.renrelio.hybrid.bookride.objects.PublicSearchItem;

import java.util.Locale;

import butterknife.BindView;
import butterknife.ButterKnife;

/**
 * Lists the ride types (LyftRides) of a Lyft or Uber search item. Tapping one that can be
 * requested opens the booking confirmation with the item and that ride, under "searchItem" and
 * "lyftride"; the item then carries the chosen ride's fare.
 */
public class LyftRideSelectFragment extends BaseFragment {

    @BindView(R.id.llLyftRides)
    LinearLayout llLyftRides;

    /**
     * The activity, taken in onCreateView and used both for the page title and for the navigation
     * in the row listeners.
     */
    private FragmentActivity mContext;
    private PublicSearchItem mPublicSearchItem;

    public static LyftRideSelectFragment newInstance(Bundle bundle) {
        LyftRideSelectFragment fragment = new LyftRideSelectFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_lyftride_select, container, false);
        mContext = getActivity();
        ButterKnife.bind(this, view);
        setRequireActionBar(true);

        // The "searchItem" argument is required. Without arguments or without that key, the cast
        // or the getProvider call that follows fails.
        mPublicSearchItem = (PublicSearchItem) getArguments().getSerializable("searchItem");
        ((BaseActivity) mContext).setPageTitle(mPublicSearchItem.getProvider());
        loadLyftRides(inflater);
        return view;
    }

    /**
     * One row per ride: its name and fare (Uber shows the estimate, as the confirmation does).
     */
    private void loadLyftRides(LayoutInflater inflater) {
        // The container is emptied first, so rebuilding the view does not add a second set of
        // rows.
        llLyftRides.removeAllViews();
        // A null ride list leaves the screen with no rows.
        if (mPublicSearchItem.getLyftRides() == null) {
            return;
        }
        for (final LyftRide ride : mPublicSearchItem.getLyftRides()) {
            View row = inflater.inflate(R.layout.layout_lyftride_item, llLyftRides, false);
            ((TextView) row.findViewById(R.id.tvRideName)).setText(ride.getDisplayName());
            // One provider name, compared ignoring case, shows the estimate text as given. Every
            // other provider's fare is parsed as a number and shown with two decimals: "7.5" shows
            // "$7.50". A fare that is not numeric throws NumberFormatException here.
            if (mPublicSearchItem.getProvider().equalsIgnoreCase("Uber Ride")) {
                ((TextView) row.findViewById(R.id.tvRideFare)).setText(ride.getEstimateFare());
            } else {
                ((TextView) row.findViewById(R.id.tvRideFare)).setText(String.format(Locale.US, "$%.2f", Double.parseDouble(ride.getFare())));
            }
            // A disabled row gets no taps, and it is drawn at 40% opacity so it reads as
            // unavailable.
            row.setEnabled(ride.isCanRequestRide());
            row.setAlpha(ride.isCanRequestRide() ? 1f : 0.4f);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The shared search item is changed in place, so it keeps the fare of the last
                    // ride tapped.
                    mPublicSearchItem.setFare(ride.getFare());
                    mPublicSearchItem.setEstimateFare(ride.getEstimateFare());
                    Bundle data = new Bundle();
                    data.putSerializable("searchItem", mPublicSearchItem);
                    // The ride is passed on its own as well, so the confirmation has the ride type
                    // and not only its fare.
                    data.putSerializable("lyftride", ride);
                    ((BaseActivity) mContext).loadFragment(data, "booktripconfirmation");
                }
            });
            llLyftRides.addView(row);
        }
    }
}
