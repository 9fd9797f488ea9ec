package com.renrelio.hybrid;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

/**
 * The payment of a trip that a web page asks for (page call loadPayment, tag "paytm"). The bundle
 * carries the trip id ("tripid") and the amount ("amount"); the screen shows both.
 */
public class PayWithPaytm extends BaseFragment {

    public static PayWithPaytm newInstance(Bundle bundle) {
        PayWithPaytm fragment = new PayWithPaytm();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pay_with_paytm, container, false);
        ((TextView) view.findViewById(R.id.tvScreenTitle)).setText(R.string.txt_pay_with_paytm_title);

        String tripId = "";
        String amount = "";
        if (getArguments() != null) {
            tripId = getArguments().getString("tripid", "");
            amount = getArguments().getString("amount", "");
        }
        ((TextView) view.findViewById(R.id.tvPaytmTripId)).setText(getString(R.string.txt_paytm_trip_id, tripId));
        ((TextView) view.findViewById(R.id.tvPaytmAmount)).setText(getString(R.string.txt_paytm_amount, amount));
        return view;
    }
}
