/*
 * Shows a country picker that cannot be dismissed and, once a country is picked, starts
 * HomeScreen. The list comes from Country.getCountries, and the country passed in is pre-checked
 * by its ISO code. Tapping a row saves that country's ISO code under AppUtils.USERTEMPISOCODE in
 * PreferencesManager. It then starts HomeScreen with the stored bundle as extras and finishes the
 * calling activity. Build it with the activity, an optional bundle and an optional country, then
 * call show.
 */
package com.renrelio.hybrid.intermediate;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.renrelio.hybrid.HomeScreen;
import com.renrelio.hybrid.R;
import com.renrelio.hybrid.registration.Country;
import com.renrelio.hybrid.utils.AppUtils;
import com.renrelio.hybrid.utils.PreferencesManager;

import java.util.ArrayList;

/**
 * Shown after login instead of going straight to HomeScreen when R.bool.uselocationDialog is set:
 * the user picks the country whose menu HomeScreen shows (stored as USERTEMPISOCODE, which the
 * silent login sends to the page), then HomeScreen starts with the given extras.
 */
public class CountryForMenuDialog {

    private Activity mActivity;
    private Bundle mBundle;
    private Country mSelectedCountry;

    public CountryForMenuDialog(Activity activity, Bundle bundle, Country selectedCountry) {
        this.mActivity = activity;
        this.mBundle = bundle;
        this.mSelectedCountry = selectedCountry;
    }

    public void show() {
        final ArrayList<Country> countries = Country.getCountries(mActivity);
        String[] names = new String[countries.size()];
        for (int i = 0; i < countries.size(); i++) {
            names[i] = countries.get(i).getName();
        }
        // -1 leaves every row unchecked, both when no country was passed and when indexOf finds no
        // ISO code match in the list.
        int checkedItem = mSelectedCountry == null ? -1 : Country.indexOf(countries, mSelectedCountry.getIsoCode());

        // Because the dialog is not cancelable, back and outside taps do nothing, so picking a
        // country is the only way forward.
        new AlertDialog.Builder(mActivity)
                .setTitle(R.string.reg_select_country)
                .setCancelable(false)
                .setSingleChoiceItems(names, checkedItem, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The preference is written before HomeScreen is started, so the choice is
                        // already stored when that activity comes up.
                        PreferencesManager.getInstance(mActivity).setValue(AppUtils.USERTEMPISOCODE, countries.get(which).getIsoCode());

                        Intent intent = new Intent(mActivity, HomeScreen.class);
                        if (mBundle != null) {
                            intent.putExtras(mBundle);
                        }
                        // With CLEAR_TOP, an existing HomeScreen in the task has the activities
                        // above it removed. The finish call that follows also drops the calling
                        // activity, so back does not return to it.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        mActivity.startActivity(intent);
                        mActivity.finish();
                    }
                }).show();
    }
}
