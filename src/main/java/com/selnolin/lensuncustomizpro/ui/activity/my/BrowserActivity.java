/*
 * Shows a web page inside the app. initView builds a WebView with JavaScript and DOM storage on,
 * and initData reads the extras, sets the title and loads the url. initData uses webView, so
 * initView must have run first.
 */
package com.selnolin.lensuncustomizpro.ui.activity.my;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.selnolin.lensuncustomizpro.R;
import com.selnolin.lensuncustomizpro.base.BaseActivity;

/**
 * In-app browser for scanned links and banner links. Takes the String extras "url" and "title".
 */
public class BrowserActivity extends BaseActivity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser);
    }

    @Override
    public void initView() {
        hideControlLayout();
        webView = (WebView) findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Links open inside this WebView rather than in an outside browser.
        webView.setWebViewClient(new WebViewClient());
    }

    @Override
    public void initData() {
        String title = getIntent().getStringExtra("title");
        // A missing title shows as blank rather than passing null on.
        changeTitle(title == null ? "" : title);
        String url = getIntent().getStringExtra("url");
        // A null or empty url leaves the page blank.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onClick(View v) {
    }
}
