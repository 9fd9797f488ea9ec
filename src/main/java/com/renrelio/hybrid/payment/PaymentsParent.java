/*
 * Fragment showing only the transactions title. It inflates fragment_screens_title and sets
 * txt_transactions_title into tvScreenTitle. newInstance stores the bundle as arguments, which the
 * shown view never reads.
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
 * The transactions screen (drawer item nav_transactions, tag "transactions").
 */
public class PaymentsParent extends BaseFragment {

    /**
     * Arguments set here are restored with the fragment after recreation, which is why a factory
     * method is used instead of a constructor.
     */
    public static PaymentsParent newInstance(Bundle bundle) {
        PaymentsParent fragment = new PaymentsParent();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_screens_title, container, false);
        ((TextView) view.findViewById(R.id.tvScreenTitle)).setText(R.string.txt_transactions_title);
        return view;
    }
}
