/*
 * Fragment whose view is just a title. It inflates the shared fragment_screens_title layout and
 * puts txt_payments_title into tvScreenTitle. Create it through newInstance so the bundle becomes
 * its arguments.
 */
package com.renrelio.hybrid.payment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.renrelio.hybrid.BaseFragment;
import com.renrelio.hybrid.R;

/**
 * The payments screen (drawer item nav_payment, tag "payments").
 */
public class Payments extends BaseFragment {

    /**
     * Passing the bundle through setArguments keeps it when the system recreates the fragment; a
     * constructor argument would be lost.
     */
    public static Payments newInstance(Bundle bundle) {
        Payments fragment = new Payments();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_screens_title, container, false);
        ((TextView) view.findViewById(R.id.tvScreenTitle)).setText(R.string.txt_payments_title);
        return view;
    }
}
