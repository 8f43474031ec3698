/*
 * Shows a message detail page by loading the URL passed in the "url" intent extra into a WebView
 * with JavaScript enabled.
 */
package com.taldatec.merchant.activity;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.taldatec.merchant.BaseActivity;
import com.taldatec.merchant.R;

public class PushDetailActivity extends BaseActivity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setToolbarTitle("消息详细");

        setContentView(R.layout.activity_notice_detail);

        // Null if the starting intent lacks a "url" extra.
        String url = getIntent().getStringExtra("url");

        webView = (WebView) findViewById(R.id.notice_detail_webview);

        final WebSettings settings = webView.getSettings();
        // Must be set before loadUrl so scripts on the page run.
        settings.setJavaScriptEnabled(true);

        webView.loadUrl(url);
    }
}
