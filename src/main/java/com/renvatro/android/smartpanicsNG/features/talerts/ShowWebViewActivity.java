/*
 * Loads the URL passed in EXTRA_URL into a WebView through WebViewBase, and closes at once when
 * the extra is missing or empty.
 */
package com.renvatro.android.smartpanicsNG.features.talerts;

import android.os.Bundle;
import android.webkit.WebView;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.features.base.RenvaTroActivity;
import com.renvatro.android.smartpanicsNG.features.webview.WebViewBase;

/**
 * Shows the page of extra EXTRA_URL. Back goes back in the page history first.
 */
public class ShowWebViewActivity extends RenvaTroActivity {

    public static final String EXTRA_URL = "EXTRA_URL";

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_web_view);
        // Views are bound before the URL check, so webView is already set on the path that
        // finishes right away.
        findAndInitViews();
        String url = getIntent().getStringExtra(EXTRA_URL);
        if (url == null || url.isEmpty()) {
            // With no URL there is nothing to load, so the activity closes and onCreate stops
            // here.
            finish();
            return;
        }
        new WebViewBase(webView).loadUrl(url);
    }

    @Override
    protected void findAndInitViews() {
        webView = findViewById(R.id.web_view);
    }

    @Override
    public void onBackPressed() {
        // Back walks the page history first, and closes the activity only from the first page.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
