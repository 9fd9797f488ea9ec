package com.renrelio.hybrid;

import android.view.View;

/**
 * Tap on a tab of the sliding tab strip.
 */
public interface MyTabClickListener {

    void onTabClick(View view, int index);
}
