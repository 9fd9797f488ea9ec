/*
 * Shows a titled placeholder layout and keeps no state of its own. Server replies fall to
 * BaseFragment's empty defaults.
 */
package com.renrelio.hybrid;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

/**
 * The ride feedback screen (tag "ridefeedback").
 */
public class FeedbackFragment extends BaseFragment {

    /**
     * The bundle becomes the fragment's arguments, so it survives re-creation by the fragment
     * manager.
     */
    public static FeedbackFragment newInstance(Bundle bundle) {
        FeedbackFragment fragment = new FeedbackFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the view to the container
        // itself.
        View view = inflater.inflate(R.layout.fragment_screens_title, container, false);
        ((TextView) view.findViewById(R.id.tvScreenTitle)).setText(R.string.txt_ride_feedback_title);
        return view;
    }
}
