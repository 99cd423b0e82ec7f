/*
 * Confirms a finished payment. The right title view is hidden, and the confirm button just closes
 * the screen.
 */
package com.sysania.bearcarwash.activity;

import android.view.View;

import com.sysania.bearcarwash.R;

public class SucceedActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void initTitle() {
        super.initTitle();
        setTitle("支付");
        getRightView().setVisibility(View.GONE);
    }

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.activity_succeed);
        findViewById(R.id.sure).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        finish();
    }
}
