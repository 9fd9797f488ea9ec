/*
 * Shows the auto ride information screen as a title only. It inflates the shared screen-title
 * layout and sets its text to the info title string. newInstance attaches the bundle as arguments,
 * but nothing reads them.
 */
package com.renrelio.hybrid.autoride;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.renrelio.hybrid.BaseFragment;
import com.renrelio.hybrid.R;

/**
 * The auto ride information screen (tag "autorideinfo").
 */
public class AutorideInfoFragment extends BaseFragment {

    public static AutorideInfoFragment newInstance(Bundle bundle) {
        AutorideInfoFragment fragment = new AutorideInfoFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is shared with the request screen, so only the title string tells the two
        // screens apart.
        View view = inflater.inflate(R.layout.fragment_screens_title, container, false);
        ((TextView) view.findViewById(R.id.tvScreenTitle)).setText(R.string.txt_auto_ride_info_title);
        return view;
    }
}
