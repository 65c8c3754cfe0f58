/*
 * Shows a web page in a WebView under a title, with a back button that closes the screen.
 * BaseActivity runs initView before initData, so web_view is already found when the page loads.
 */
package com.tm.face.ui.activity;

import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.tm.face.R;
import com.tm.face.ui.activity.base.BaseActivity;

/**
 * Shows the page of the "url" extra under the "title" extra.
 */
public class WebActivity extends BaseActivity {
    private WebView web_view;

    @Override
    protected int getLayout() {
        return R.layout.activity_web;
    }

    @Override
    protected void initView() {
        web_view = findViewById(R.id.web_view);
    }

    @Override
    protected void initData() {
        ((TextView) findViewById(R.id.title)).setText(getIntent().getStringExtra("title"));
        // A plain WebViewClient keeps link navigation inside this WebView instead of passing it to
        // another app.
        web_view.setWebViewClient(new WebViewClient());
        web_view.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    protected void setListener() {
        findViewById(R.id.return_btn).setOnClickListener(v -> finish());
    }
}
