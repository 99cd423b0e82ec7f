/*
 * Shows a fixed server article page in a WebView under the shared title bar, and the back area
 * closes the screen.
 */
package com.sysania.bearcarwash.activity;

import android.view.View;
import android.webkit.WebView;

import com.sysania.bearcarwash.R;
import com.sysania.bearcarwash.config.ConfigValue;

/**
 * 关于我们
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void initTitle() {
        super.initTitle();
        setTitle("关于我们");
        getBack().setOnClickListener(this);
    }

    @Override
    protected void initView() {
        super.initView();
        // The layout must be inflated before the WebView lookup on the next line, or findViewById
        // returns null and the cast call fails.
        setContentView(R.layout.activity_webview);
        ((WebView) findViewById(R.id.webview)).loadUrl(ConfigValue.HTTP_IP + "Account/ShowArticle/3");
    }

    @Override
    public void onClick(View v) {
        finish();
    }
}
