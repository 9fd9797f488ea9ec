/*
 * Shows a screen whose only content is a title, set from a string resource on the shared title
 * layout.
 */
package com.renrelio.hybrid;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

/**
 * The screen that pays through the payments screen (tag "payviapayments").
 */
public class PayViaPayments extends BaseFragment {

    /**
     * The bundle is kept as the fragment's arguments, which the framework restores with the
     * fragment; the view built here does not read them.
     */
    public static PayViaPayments newInstance(Bundle bundle) {
        PayViaPayments fragment = new PayViaPayments();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_screens_title, container, false);
        ((TextView) view.findViewById(R.id.tvScreenTitle)).setText(R.string.txt_pay_via_payments_title);
        return view;
    }
}
