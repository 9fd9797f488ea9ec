/*
 * Holds a tab's title and page address, fixed at construction, and a selected flag.
 * SlidingTabLayout rewrites that flag on every item each time it marks a tab, so exactly one item
 * is selected afterwards.
 */
package com.renrelio.hybrid.customwidgets;

import java.io.Serializable;

/**
 * One tab of SlidingTabLayout: its title and the page it opens.
 */
public class SlideItem implements Serializable {

    private String title;
    private boolean isSelected;
    private String url;

    public SlideItem(String title, boolean isSelected, String url) {
        this.title = title;
        this.isSelected = isSelected;
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public String getUrl() {
        return url;
    }
}
