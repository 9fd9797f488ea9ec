/*
 * Lists the countries from Country.getCountries. When one is tapped, its ISO code is saved in
 * preferences and this screen is popped off the back stack. A new list is built on each
 * onCreateView, and that one list object backs both the adapter and the click handler, so a row's
 * position always indexes the country shown in it.
 */
package com.renrelio.hybrid.registration;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.renrelio.hybrid.BaseActivity;
import com.renrelio.hybrid.BaseFragment;
import com.renrelio.hybrid.R;
import com.renrelio.hybrid.utils.AppUtils;
import com.renrelio.hybrid.utils.PreferencesManager;

import java.util.ArrayList;

/**
 * "selectcountry" in HomeScreen: the country whose menu is shown, as CountryForMenuDialog asks it
 * after login. The choice is stored as USERTEMPISOCODE and the screen closes.
 */
public class SelectCountryScreen extends BaseFragment {

    @BindView(R.id.lv_countries)
    ListView lvCountries;

    public static SelectCountryScreen newInstance(Bundle bundle) {
        SelectCountryScreen fragment = new SelectCountryScreen();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_select_country, container, false);
        ButterKnife.bind(this, view);
        setRequireActionBar(true);

        // Final so the anonymous click listener below can read it. The adapter shows the rows in
        // the list's own order, which is what lets countries.get(position) find the tapped entry.
        final ArrayList<Country> countries = Country.getCountries(getActivity());
        lvCountries.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, countries));
        lvCountries.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The code is saved before removeCurrentFragment pops this screen, so the value is
                // already stored when the previous screen returns. Tapping the same country again
                // just stores the same code.
                PreferencesManager.getInstance(getActivity()).setValue(AppUtils.USERTEMPISOCODE, countries.get(position).getIsoCode());
                ((BaseActivity) getActivity()).removeCurrentFragment();
            }
        });

        ((BaseActivity) getActivity()).setPageTitle(getString(R.string.reg_select_country));
        return view;
    }
}
