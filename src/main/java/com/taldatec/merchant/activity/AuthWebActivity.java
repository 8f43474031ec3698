/*
 * Loads a page in a full-screen progress web view by appending the auth_url extra to the shared
 * base URL. Any SSL certificate error cancels the load instead of letting it continue.
 */
package com.taldatec.merchant.activity;

import android.net.http.SslError;
import android.os.Bundle;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.taldatec.merchant.BaseActivity;
import com.taldatec.merchant.http.HttpConstant;
import com.taldatec.merchant.view.ProgressWebView;

public class AuthWebActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ProgressWebView webView = new ProgressWebView(this);
        setContentView(webView);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();
            }
        });

        Bundle bundle = getIntent().getExtras();
        // Without extras nothing is loaded and the view stays blank.
        if (bundle != null) {
            String url = bundle.getString("auth_url");
            webView.loadUrl(HttpConstant.baseUrl + url);
        }
    }
}
