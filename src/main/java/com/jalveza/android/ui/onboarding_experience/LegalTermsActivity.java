package com.jalveza.android.ui.onboarding_experience;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalveza.android.R;
import com.jalveza.android.cloud_communication.UrlConfig;
import com.jalveza.android.ui.BaseActivity;

/**
 * Shows the legal terms page in a WebView. LoginActivity opens it only when online.
 */
public class LegalTermsActivity extends BaseActivity {

    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.legal_terms_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mWebView = new WebView(this);
        setContentView(mWebView);

        // Links open inside this screen rather than in a browser.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.loadUrl(UrlConfig.getLegalTermsUrl());
    }

    @Override
    public void onBackPressed() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
