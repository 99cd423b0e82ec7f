/*
 * Generic web page screen. It loads the "url" extra with JavaScript enabled, sets the title from
 * the "activity" int extra, and closes on back.
 */
package com.sysania.bearcarwash.activity;

import android.view.View;
import android.webkit.WebView;

import com.sysania.bearcarwash.R;

public class WebViewActivity extends BaseActivity implements View.OnClickListener {
    private WebView webView;
    private String url;
    private int type=1;
    @Override
    protected void initTitle() {
        super.initTitle();
        // A missing "activity" extra defaults to 1. Values other than 1 to 3 leave the title unset
        // by this switch.
        type=getIntent().getIntExtra("activity",1);
        url=getIntent().getStringExtra("url");
        switch (type){
            case 1:
                setTitle("常见问题");
                break;
            case 2:
                setTitle("服务车型");
                break;
            case 3:
                setTitle("关于我们");
                break;
        }
        getBack().setOnClickListener(this);
    }

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.activity_webview);
        webView= (WebView)findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(url);
    }

    @Override
    public void onClick(View v) {
        // Only the back view has this listener, so every click closes the page.
        finish();
    }
}
