package com.jalveza.android.ui.onboarding_experience;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalveza.android.R;
import com.jalveza.android.cloud_communication.UrlConfig;
import com.jalveza.android.ui.BaseActivity;

/**
 * Shows the cloud's forgot-password page in a WebView; the page's own form sends the recovery
 * request. LoginActivity opens it only when online.
 */
public class RecoverPassActivity extends BaseActivity {

    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.recover_pass_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mWebView = new WebView(this);
        setContentView(mWebView);

        // The form needs scripts, and its submit must stay inside this screen.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.loadUrl(UrlConfig.getRecoverPassUrl());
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
