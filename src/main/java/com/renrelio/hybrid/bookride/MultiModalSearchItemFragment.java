/*
 * A title-only screen for one multimodal search item, using the search-screen title layout. Each
 * view creation stores this fragment in a static field, which HomeScreen reads for the back key.
 * removeChildFragment pops one entry from the fragment's own child back stack.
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

public class MultiModalSearchItemFragment extends BaseFragment {

    /**
     * The screen last opened, for HomeScreen's back key: it pops this screen's own child
     * fragments before leaving the screen.
     */
    public static MultiModalSearchItemFragment mMultiModalSearchItemFragment;

    public static MultiModalSearchItemFragment newInstance(Bundle bundle) {
        MultiModalSearchItemFragment fragment = new MultiModalSearchItemFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_screen_title, container, false);
        // Set on every view creation, so the field always points to the fragment whose view was
        // created last.
        mMultiModalSearchItemFragment = this;
        ((TextView) view.findViewById(R.id.tvScreenTitle)).setText(R.string.txt_multimodal_search_item_title);
        return view;
    }

    /**
     * Pops one entry, and the pop runs asynchronously. With an empty child back stack it does
     * nothing.
     */
    public void removeChildFragment() {
        getChildFragmentManager().popBackStack();
    }
}
