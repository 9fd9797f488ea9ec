package com.renrelio.hybrid.quon;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.renrelio.hybrid.BaseFragment;
import com.renrelio.hybrid.R;

/**
 * The screen that invites friends to a QuOn (tag "invitefriends": page call loadInviteFriendsQuon,
 * page screen "invitefriends", a QuOn booked without invitees). HomeScreen closes mProgressDialog
 * when the page reports the QuOn's creation or update.
 */
public class InviteFriendsScreen extends BaseFragment {

    public static Dialog mProgressDialog;

    public static InviteFriendsScreen newInstance(Bundle bundle) {
        InviteFriendsScreen fragment = new InviteFriendsScreen();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_screens_title, container, false);
        ((TextView) view.findViewById(R.id.tvScreenTitle)).setText(R.string.txt_invite_friends_title);
        return view;
    }
}
