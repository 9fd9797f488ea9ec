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
import com.renrelio.hybrid.utils.AppUtils;

/**
 * The recipients of a QuOn that a web page hands over (page call updateQuonRecipients, tag
 * "updatequonrequest"). The bundle's "message" holds the recipients, records split by
 * AppUtils.char15, each "name" + AppUtils.char14 + "phone"; the screen lists them. HomeScreen
 * closes mProgressDialog when the page reports the QuOn's update.
 */
public class UpdateRecipientsQuonWeb extends BaseFragment {

    public static Dialog mProgressDialog;

    public static UpdateRecipientsQuonWeb newInstance(Bundle bundle) {
        UpdateRecipientsQuonWeb fragment = new UpdateRecipientsQuonWeb();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_update_recipients_quon, container, false);
        ((TextView) view.findViewById(R.id.tvScreenTitle)).setText(R.string.txt_update_quon_recipients_title);

        String message = getArguments() != null ? getArguments().getString("message", "") : "";
        StringBuilder recipients = new StringBuilder();
        for (String record : message.split(AppUtils.char15)) {
            if (record.length() == 0) {
                continue;
            }
            String[] values = record.split(AppUtils.char14);
            if (recipients.length() > 0) {
                recipients.append("\n");
            }
            recipients.append(values[0]);
            if (values.length > 1) {
                recipients.append("  ").append(values[1]);
            }
        }
        ((TextView) view.findViewById(R.id.tvQuonRecipients)).setText(recipients.toString());
        return view;
    }
}
