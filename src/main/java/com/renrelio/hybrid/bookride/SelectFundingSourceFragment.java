/*
 * Builds a screen that shows only a title: newInstance attaches the given bundle as the fragment's
 * arguments, and onCreateView inflates the shared layout fragment_search_screen_title and puts the
 * funding-source title into its tvScreenTitle view.
 */
package com.renrelio.hybrid.bookride;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.renrelio.hybrid.BaseFragment;
import com.renrelio.hybrid.R;

public class SelectFundingSourceFragment extends BaseFragment {

    public static SelectFundingSourceFragment newInstance(Bundle bundle) {
        SelectFundingSourceFragment fragment = new SelectFundingSourceFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the returned view to container
        // itself.
        View view = inflater.inflate(R.layout.fragment_search_screen_title, container, false);
        ((TextView) view.findViewById(R.id.tvScreenTitle)).setText(R.string.txt_select_funding_source_title);
        return view;
    }
}
