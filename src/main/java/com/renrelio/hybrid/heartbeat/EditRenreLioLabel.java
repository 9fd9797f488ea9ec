/*
 * Shows the shared one-title layout with the edit-label title. The bundle given to newInstance is
 * stored as the fragment's arguments, and the view shows only that title.
 */
package com.renrelio.hybrid.heartbeat;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.renrelio.hybrid.BaseFragment;
import com.renrelio.hybrid.R;

/**
 * The screen that edits a QBeat's label (tag "edit_qbeat").
 */
public class EditRenreLioLabel extends BaseFragment {

    /**
     * Passing data through setArguments lets it survive when the system recreates the fragment,
     * which constructor parameters would not.
     */
    public static EditRenreLioLabel newInstance(Bundle bundle) {
        EditRenreLioLabel fragment = new EditRenreLioLabel();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_screens_title, container, false);
        ((TextView) view.findViewById(R.id.tvScreenTitle)).setText(R.string.txt_edit_label_title);
        return view;
    }
}
