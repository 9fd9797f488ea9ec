package com.renrelio.hybrid.autoride;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The auto ride screen. HomeScreen resets its counter, sAutoCounter, each time it starts.
 */
public class AutoRideActivity extends AppCompatActivity {

    public static int sAutoCounter = 0;
}
