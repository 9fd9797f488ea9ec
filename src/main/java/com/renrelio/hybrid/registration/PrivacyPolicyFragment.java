/*
 * Loads the service's legal page from the server into a WebView and opens it at the section the
 * caller asks for. The address is the web_uri string resource, then the page name, then the
 * optional anchor, and the page title is set once the view exists.
 */
package com.renrelio.hybrid.registration;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.renrelio.hybrid.BaseActivity;
import com.renrelio.hybrid.BaseFragment;
import com.renrelio.hybrid.R;

/**
 * "privacypolicy": the service's legal page (terms and privacy policy) in a WebView, scrolled to
 * the section given by "scrollto" ("#LegalTerm" or "#Privacy-Policy").
 */
public class PrivacyPolicyFragment extends BaseFragment {

    @BindView(R.id.wv_privacy_policy)
    WebView wvPrivacyPolicy;

    public static PrivacyPolicyFragment newInstance(Bundle bundle) {
        PrivacyPolicyFragment fragment = new PrivacyPolicyFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_privacy_policy, container, false);
        ButterKnife.bind(this, view);
        setRequireActionBar(true);

        // Starts empty, so with no arguments or no "scrollto" key nothing is appended and the page
        // opens at its top.
        String scrollTo = "";
        if (getArguments() != null && getArguments().getString("scrollto") != null) {
            scrollTo = getArguments().getString("scrollto");
        }

        wvPrivacyPolicy.setWebViewClient(new WebViewClient());
        // The anchor becomes the URL fragment: "#Privacy-Policy" gives web_uri +
        // "RenreLioLegal.html#Privacy-Policy", and the WebView scrolls to that section. The plain
        // WebViewClient set above keeps link clicks inside this WebView instead of passing them to
        // a browser app.
        wvPrivacyPolicy.loadUrl(getString(R.string.web_uri) + "RenreLioLegal.html" + scrollTo);

        ((BaseActivity) getActivity()).setPageTitle(getString(R.string.reg_privacy_policy));
        return view;
    }
}
