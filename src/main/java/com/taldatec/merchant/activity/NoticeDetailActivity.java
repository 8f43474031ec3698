/*
 * Loads the page at the Intent's "url" extra, which NoticeActivity takes from the notice detail
 * reply, into a WebView with JavaScript enabled.
 */
package com.taldatec.merchant.activity;

import android.os.Bundle;
import android.webkit.WebView;

import com.taldatec.merchant.BaseActivity;
import com.taldatec.merchant.R;

public class NoticeDetailActivity extends BaseActivity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle("公告详情");
        setContentView(R.layout.activity_notice_detail);
        String url = getIntent().getStringExtra("url");
        webView = (WebView) findViewById(R.id.notice_detail_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(url);
    }
}
