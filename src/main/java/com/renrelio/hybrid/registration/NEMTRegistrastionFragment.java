package com.renrelio.hybrid.registration;

import android.os.Bundle;

/**
 * "nemtregistration" in HomeScreen: registering the user as a NEMT (RydeLog) client, which is what
 * RegisterRydeLogClient does (bundle "thefnamelnamedob" = first^last^dob).
 */
public class NEMTRegistrastionFragment extends RegisterRydeLogClient {

    public static NEMTRegistrastionFragment newInstance(Bundle args) {
        NEMTRegistrastionFragment fragment = new NEMTRegistrastionFragment();
        fragment.setArguments(args);
        return fragment;
    }
}
