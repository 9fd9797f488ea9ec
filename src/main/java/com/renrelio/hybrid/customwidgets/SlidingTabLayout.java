/*
 * Builds one equal-width text tab per item in setItemList and keeps the items in a list whose
 * order matches the child views, so index i names both. markSelected is where selection changes.
 * It sets each item's flag, shows the chosen tab bold and fully opaque and fades the rest to 60%.
 * A tap marks the tab, then notifies the context if it is a MyTabClickListener and loads the
 * item's address if it is HomeScreen.
 */
package com.renrelio.hybrid.customwidgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.renrelio.hybrid.HomeScreen;
import com.renrelio.hybrid.MyTabClickListener;
import com.renrelio.hybrid.R;

import java.util.ArrayList;

/**
 * A row of tabs over the web view, one per SlideItem. Tapping a tab selects it, tells the hosting
 * activity (MyTabClickListener) and opens the tab's page in the home screen's web view.
 */
public class SlidingTabLayout extends LinearLayout {

    /**
     * Kept in the same order as the child views; markSelected relies on this to pair item i with
     * child i.
     */
    private ArrayList<SlideItem> mItemList = new ArrayList<>();

    public SlidingTabLayout(Context context) {
        super(context);
        init();
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        // White tab titles on the app colour.
        setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
    }

    public void clearItemList() {
        mItemList.clear();
        removeAllViews();
    }

    /**
     * Clears first, so calling this again replaces the tabs instead of adding to them.
     */
    public void setItemList(ArrayList<SlideItem> itemList) {
        clearItemList();
        mItemList.addAll(itemList);
        for (int i = 0; i < mItemList.size(); i++) {
            // A final copy of i for the click listener to capture.
            final int index = i;
            TextView tab = new TextView(getContext());
            tab.setText(mItemList.get(i).getTitle());
            tab.setGravity(Gravity.CENTER);
            tab.setTextColor(Color.WHITE);
            tab.setPadding(8, 16, 8, 16);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    onTabClicked(view, index);
                }
            });
            // Width 0 with weight 1 shares the row equally among all tabs.
            addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
        // If several items arrive selected the last one wins; if none does, the first tab is
        // selected.
        int selected = 0;
        for (int i = 0; i < mItemList.size(); i++) {
            if (mItemList.get(i).isSelected()) {
                selected = i;
            }
        }
        markSelected(selected);
    }

    /**
     * Marks a tab as selected without opening its page (the page is already showing).
     */
    public void setTabSelectedManually(int index) {
        markSelected(index);
    }

    private void onTabClicked(View view, int index) {
        markSelected(index);
        if (getContext() instanceof MyTabClickListener) {
            ((MyTabClickListener) getContext()).onTabClick(view, index);
        }
        if (getContext() instanceof HomeScreen) {
            ((HomeScreen) getContext()).loadWebViewWithUrl(mItemList.get(index).getUrl());
        }
    }

    private void markSelected(int index) {
        // An out-of-range index, such as 0 on an empty list, leaves every tab and flag unchanged.
        if (index < 0 || index >= mItemList.size()) {
            return;
        }
        for (int i = 0; i < mItemList.size(); i++) {
            mItemList.get(i).setSelected(i == index);
            TextView tab = (TextView) getChildAt(i);
            if (tab != null) {
                tab.setTypeface(null, i == index ? Typeface.BOLD : Typeface.NORMAL);
                tab.setAlpha(i == index ? 1f : 0.6f);
            }
        }
    }
}
