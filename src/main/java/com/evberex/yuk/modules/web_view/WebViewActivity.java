/*
 * Loads the address passed in the intent's URL extra into the layout's WebView, and closes the
 * screen when the back text is tapped.
 */
package com.evberex.yuk.modules.web_view;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evberex.yuk.R;
import com.evberex.yuk.utils.Constants;
import com.evberex.yuk.widgets.BaseActivity;

/**
 * Shows the page given in the "URL" extra. Links on it open in the same view.
 */
public class WebViewActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        findViewById(R.id.web_view_txt_back).setOnClickListener(this);

        WebView webView = findViewById(R.id.web_view_wv);
        // With no WebViewClient set, a WebView hands link clicks to another app. A plain client
        // keeps those pages in this view.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra(Constants.URL));
    }

    @Override
    public void onClick(View view) {
        // The back text is the only view that uses this activity as its click listener.
        switch (view.getId()) {
            case R.id.web_view_txt_back:
                finish();
                break;
        }
    }
}
