/*
 * Reloads the fragment's results when the trip-type selection changes, with public and private
 * swapped: rbPublicTrips loads private results and rbPrivateTrips loads public ones.
 */
package com.renrelio.hybrid.bookride;

import android.widget.RadioGroup;

import com.renrelio.hybrid.R;

 class ReversedTripTypeCheckedListener2 implements RadioGroup.OnCheckedChangeListener {
    /**
     * This must be set before the group fires.
     */
    SearchResultFragment fragment;

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Any other checked id is ignored.
        switch (checkedId) {
            case R.id.rbPublicTrips:
                fragment.loadPrivateSearchResultData();
                break;
            case R.id.rbPrivateTrips:
                fragment.loadPublicSearchResultData();
                break;
            case R.id.rbQuOnTrips:
                fragment.loadQuOnSearchResultData();
                break;
        }
    }
}
