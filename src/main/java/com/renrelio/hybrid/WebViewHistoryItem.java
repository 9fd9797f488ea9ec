package com.renrelio.hybrid;

/**
 * One page in RenreLioWebView's own history.
 */
public class WebViewHistoryItem {

    private String url;

    public WebViewHistoryItem(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
