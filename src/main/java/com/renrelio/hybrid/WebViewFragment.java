package com.renrelio.hybrid;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renrelio.hybrid.customwidgets.SlideItem;

import java.util.ArrayList;

/**
 * A page of the service ("default" in HomeScreen.loadFragment). It has no view of its own: the
 * page shows in HomeScreen's one web view, which HomeScreen uncovers for hybrid fragments. The
 * arguments give the page ("url"), its title ("title") and, for pages with tabs, the tabs
 * ("tablist") and the selected one ("index").
 */
public class WebViewFragment extends BaseFragment {

    public ArrayList<SlideItem> itemlist;
    private String mUrl;
    private String mTitle;
    private int mIndex;

    public static WebViewFragment newInstance(Bundle bundle) {
        WebViewFragment webViewFragment = new WebViewFragment();
        webViewFragment.setArguments(bundle);
        return webViewFragment;
    }

    @SuppressWarnings("unchecked")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = new View(getActivity());

        if (getArguments() != null) {
            mUrl = getArguments().getString("url");
            mTitle = getArguments().getString("title");
            itemlist = (ArrayList<SlideItem>) getArguments().getSerializable("tablist");
            mIndex = getArguments().getInt("index", 0);
        }
        setRequireActionBar(true);

        if (HomeScreen.sHomeScreen != null) {
            if (mTitle != null) {
                HomeScreen.sHomeScreen.setPageTitle(mTitle);
            }
            // The page is (re)loaded each time this screen is shown, also on the way back to it.
            HomeScreen.sHomeScreen.loadWebViewWithUrl(mUrl);
        }
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (HomeScreen.sHomeScreen != null) {
            // An empty list hides the tab bar.
            HomeScreen.sHomeScreen.setTabs(itemlist);
            if (itemlist != null && itemlist.size() > 0) {
                HomeScreen.sHomeScreen.setTabSelected(mIndex);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (HomeScreen.sHomeScreen != null) {
            HomeScreen.sHomeScreen.setTabs(null);
        }
    }

    @Override
    public boolean isHybrid() {
        return true;
    }
}
