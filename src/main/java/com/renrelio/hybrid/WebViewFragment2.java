package com.renrelio.hybrid;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A page of the service shown in a web view of its own, inside the fragment container
 * ("communityqcards": a community's Q-cards), from the "url" argument.
 */
public class WebViewFragment2 extends BaseFragment {

    public static WebViewFragment2 newInstance(Bundle bundle) {
        WebViewFragment2 webViewFragment2 = new WebViewFragment2();
        webViewFragment2.setArguments(bundle);
        return webViewFragment2;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView mWebView = new WebView(getActivity());
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.setWebViewClient(new WebViewClient());
        setRequireActionBar(true);

        if (getArguments() != null && getArguments().getString("url") != null) {
            mWebView.loadUrl(getArguments().getString("url"));
        }
        return mWebView;
    }
}
