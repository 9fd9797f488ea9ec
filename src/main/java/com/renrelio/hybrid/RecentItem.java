package com.renrelio.hybrid;

import com.renrelio.hybrid.community.modal.CommunityItem;

/**
 * One favourite page of the recent-items grid (FrequentItemsFragment): its name, its icon (a
 * drawable id) and where it leads: a web page URL, else a community screen, else a screen tag for
 * loadFragment. DataSource keeps it whole as JSON, so its fields are plain values.
 */
public class RecentItem {

    private String name;
    private int icon;
    private String url;
    private CommunityItem communityItem;
    private String fragment;

    public RecentItem(String name, int icon, String url, CommunityItem communityItem, String fragment) {
        this.name = name;
        this.icon = icon;
        this.url = url;
        this.communityItem = communityItem;
        this.fragment = fragment;
    }

    public String getName() {
        return name;
    }

    public int getIcon() {
        return icon;
    }

    public String getUrl() {
        return url;
    }

    public CommunityItem getCommunityItem() {
        return communityItem;
    }

    public String getFragment() {
        return fragment;
    }
}
