/*
 * Builds a single WebView screen in code from two intent extras, with no layout file.
 */
package com.albelio.launcher.app;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.albelio.libraries.base.BaseActivity;

/**
 * Shows the web page named by the KEY_URL extra under an action bar titled by KEY_TITLE.
 */
public class WebActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before the base class styles the action bar title.
        setTitle(getIntent().getStringExtra("KEY_TITLE"));
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        // Below the action bar under the translucent status bar.
        webView.setFitsSystemWindows(true);
        // Links open in this view instead of a browser.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        // Loading starts only after the view is the content and its client is set, so the first
        // page already stays in this view.
        webView.loadUrl(getIntent().getStringExtra("KEY_URL"));
    }
}
