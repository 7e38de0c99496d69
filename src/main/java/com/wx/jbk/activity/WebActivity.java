/*
 * Shows a full-screen WebView that loads the URL from the EXTRA_URL string extra, which
 * PageRouter.openWebPage puts on the intent.
 */
package com.wx.jbk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

public class WebActivity extends Activity {
    public static final String EXTRA_URL = "url";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }
}
