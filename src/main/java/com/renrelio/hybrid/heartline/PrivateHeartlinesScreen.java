/*
 * Shows the shared one-title layout with the private heartlines title. newInstance keeps its
 * bundle as the fragment's arguments.
 */
package com.renrelio.hybrid.heartline;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.renrelio.hybrid.BaseFragment;
import com.renrelio.hybrid.R;

/**
 * The private heartlines (tag "heartlines", page call showHeartlineScreen).
 */
public class PrivateHeartlinesScreen extends BaseFragment {

    public static PrivateHeartlinesScreen newInstance(Bundle bundle) {
        PrivateHeartlinesScreen fragment = new PrivateHeartlinesScreen();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container. Attaching it here as well would give the view a parent twice and fail.
        View view = inflater.inflate(R.layout.fragment_screens_title, container, false);
        ((TextView) view.findViewById(R.id.tvScreenTitle)).setText(R.string.txt_private_heartlines_title);
        return view;
    }
}
