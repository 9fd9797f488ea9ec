package com.renrelio.hybrid;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renrelio.hybrid.customwidgets.RenreLioWebView;

/**
 * Follows the page loads of the home screen's web view: keeps HomeScreen.currentPageUrl and
 * tempWebPageTitle, records the page in the web view's history and lets HomeScreen show the
 * progress bar, the title or the connection failure page.
 */
public class WebClient extends WebViewClient {

    private BaseActivity mActivity;

    public WebClient(BaseActivity activity) {
        this.mActivity = activity;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if (mActivity instanceof HomeScreen) {
            ((HomeScreen) mActivity).handlePageLoad(true, null);
        }
    }

    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        super.doUpdateVisitedHistory(view, url, isReload);
        if (!isReload && view instanceof RenreLioWebView) {
            ((RenreLioWebView) view).addUrlToHistory(url);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        String title = view.getTitle();
        if (url != null && !url.equalsIgnoreCase("about:blank") && !url.startsWith("file:")) {
            HomeScreen.currentPageUrl = url;
        }
        // The tracker page is left with the title of the page it was opened from, so its title
        // is not kept.
        if (url != null && !url.contains("mQAvlTracker") && title != null) {
            HomeScreen.tempWebPageTitle = title;
        }
        if (mActivity instanceof HomeScreen) {
            ((HomeScreen) mActivity).handlePageLoad(false, title);
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        // A page of the service that cannot be loaded shows the connection failure page, as
        // loadWebViewWithUrl does when offline.
        if (mActivity instanceof HomeScreen && failingUrl != null && !failingUrl.startsWith("file:")) {
            ((HomeScreen) mActivity).handlePageLoad(false, mActivity.getString(R.string.webpage_not_found));
        }
    }
}
