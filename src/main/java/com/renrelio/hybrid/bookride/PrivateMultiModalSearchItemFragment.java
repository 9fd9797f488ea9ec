/*
 * A title-only screen for a private multimodal search item. It inflates the search-screen title
 * layout and sets the private item title. Any arguments from newInstance are not read.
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

public class PrivateMultiModalSearchItemFragment extends BaseFragment {

    public static PrivateMultiModalSearchItemFragment newInstance(Bundle bundle) {
        PrivateMultiModalSearchItemFragment fragment = new PrivateMultiModalSearchItemFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This layout is shared with MultiModalSearchItemFragment, and only the title string
        // differs.
        View view = inflater.inflate(R.layout.fragment_search_screen_title, container, false);
        ((TextView) view.findViewById(R.id.tvScreenTitle)).setText(R.string.txt_private_multimodal_search_item_title);
        return view;
    }
}
