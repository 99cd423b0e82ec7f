/*
 * Shows one fixed article page in a WebView, at ConfigValue.HTTP_IP plus an article path, with the
 * title-bar back button closing the screen.
 */
package com.sysania.bearcarwash.activity;

import android.view.View;
import android.webkit.WebView;

import com.sysania.bearcarwash.R;
import com.sysania.bearcarwash.config.ConfigValue;

public class ServeCarActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void initTitle() {
        super.initTitle();
        setTitle("服务车型");
        getBack().setOnClickListener(this);
    }

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.activity_webview);
        ((WebView) findViewById(R.id.webview)).loadUrl(ConfigValue.HTTP_IP + "Account/ShowArticle/2");
    }

    @Override
    public void onClick(View v) {
        // Only the back view is registered, so any click lands here.
        finish();
    }
}
