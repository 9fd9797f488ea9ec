/*
 * Loads the fragment's public, private or QuOn result list to match the radio button just checked
 * in the trip-type group. Any other checked id does nothing.
 */
package com.renrelio.hybrid.bookride;

import android.widget.RadioGroup;

import com.renrelio.hybrid.R;

class TripTypeCheckedListener implements RadioGroup.OnCheckedChangeListener {
    /**
     * This is set by the creator before the listener is attached; a null value would throw on the
     * first change.
     */
    SearchResultFragment fragment;

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.rbPublicTrips:
                fragment.loadPublicSearchResultData();
                break;
            case R.id.rbPrivateTrips:
                fragment.loadPrivateSearchResultData();
                break;
            case R.id.rbQuOnTrips:
                fragment.loadQuOnSearchResultData();
                break;
        }
    }
}
