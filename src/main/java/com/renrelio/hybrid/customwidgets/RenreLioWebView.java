package com.renrelio.hybrid.customwidgets;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebBackForwardList;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.renrelio.hybrid.WebViewHistoryItem;

import java.util.ArrayList;

/**
 * The app's one web view. Besides the web view's own history it keeps its own list of the pages
 * shown since it was last cleared (javascript: calls and about:blank are not pages), so the back
 * handling can tell which page lies below the current one.
 */
public class RenreLioWebView extends WebView {

    public enum TabType {
        QRydes
    }

    private ArrayList<WebViewHistoryItem> mRecentHistory = new ArrayList<>();

    public RenreLioWebView(Context context) {
        super(context);
        init();
    }

    public RenreLioWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RenreLioWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * The pages are scripts that talk to the app through the "Android" object and keep their
     * state in local storage.
     */
    private void init() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
    }

    @Override
    public void loadUrl(String url) {
        addUrlToHistory(url);
        super.loadUrl(url);
    }

    /**
     * Shows the page now on top of the history; callers remove the current page first with
     * removeUrlFromHistory.
     */
    @Override
    public void goBack() {
        WebViewHistoryItem item = getHistoryItem();
        if (item == null) {
            super.goBack();
            return;
        }
        WebBackForwardList list = copyBackForwardList();
        int index = list != null ? list.getCurrentIndex() : -1;
        if (index > 0 && list.getItemAtIndex(index - 1) != null
                && item.getUrl().equals(list.getItemAtIndex(index - 1).getUrl())) {
            super.goBack();
        } else {
            super.loadUrl(item.getUrl());
        }
    }

    /**
     * Records a page; called for every load, including the page's own navigation (WebClient).
     * A page equal to the current top is not recorded twice.
     */
    public void addUrlToHistory(String url) {
        if (url == null || url.length() == 0 || url.startsWith("javascript:") || url.equalsIgnoreCase("about:blank")) {
            return;
        }
        WebViewHistoryItem top = getHistoryItem();
        if (top != null && top.getUrl().equals(url)) {
            return;
        }
        mRecentHistory.add(new WebViewHistoryItem(url));
    }

    public void clearRecentHistory() {
        mRecentHistory.clear();
    }

    /**
     * Keeps only the first page of the history.
     */
    public void clearRecentHistoryUptoFirstUrl() {
        while (mRecentHistory.size() > 1) {
            mRecentHistory.remove(mRecentHistory.size() - 1);
        }
    }

    /**
     * The page shown now (the top of the history), or null.
     */
    public WebViewHistoryItem getHistoryItem() {
        if (mRecentHistory.size() > 0) {
            return mRecentHistory.get(mRecentHistory.size() - 1);
        }
        return null;
    }

    /**
     * The page below the current one, which going back would show, or null.
     */
    public WebViewHistoryItem getRecentHistoryItem() {
        if (mRecentHistory.size() > 1) {
            return mRecentHistory.get(mRecentHistory.size() - 2);
        }
        return null;
    }

    public int getRecentHistoryCount() {
        return mRecentHistory.size();
    }

    /**
     * Removes the current page from the history.
     */
    public void removeUrlFromHistory() {
        if (mRecentHistory.size() > 0) {
            mRecentHistory.remove(mRecentHistory.size() - 1);
        }
    }
}
