package com.renrelio.hybrid.registration;

import android.content.Context;

import com.renrelio.hybrid.R;

import java.util.ArrayList;

/**
 * A country the user can pick for the phone number and the menu: name, ISO code (e.g. "US") and
 * ISD dialling code (e.g. "1"). The list comes from R.array.reg_countries, one "name|iso|isd"
 * entry each.
 */
public class Country {

    private String name;
    private String isoCode;
    private String isdCode;

    public Country(String name, String isoCode, String isdCode) {
        this.name = name;
        this.isoCode = isoCode;
        this.isdCode = isdCode;
    }

    public String getName() {
        return name;
    }

    public String getIsoCode() {
        return isoCode;
    }

    public String getIsdCode() {
        return isdCode;
    }

    /**
     * Shown by the spinners and lists, e.g. "United States (+1)".
     */
    @Override
    public String toString() {
        return name + " (+" + isdCode + ")";
    }

    public static ArrayList<Country> getCountries(Context context) {
        ArrayList<Country> countries = new ArrayList<>();
        for (String entry : context.getResources().getStringArray(R.array.reg_countries)) {
            String[] fields = entry.split("\\|");
            countries.add(new Country(fields[0], fields[1], fields[2]));
        }
        return countries;
    }

    /**
     * Position of the country with this ISO code (any case) in the list, or -1.
     */
    public static int indexOf(ArrayList<Country> countries, String isoCode) {
        for (int i = 0; i < countries.size(); i++) {
            if (countries.get(i).getIsoCode().equalsIgnoreCase(isoCode)) {
                return i;
            }
        }
        return -1;
    }
}
