/*
 * Frequently-asked-questions screen that sets its title and closes on back; initView adds nothing
 * beyond what BaseActivity does.
 */
package com.sysania.bearcarwash.activity;

import android.view.View;

public class QuestionActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void initTitle() {
        super.initTitle();
        this.setTitle("常见问题");
        this.getBack().setOnClickListener(this);
    }

    @Override
    protected void initView() {
        super.initView();
    }

    @Override
    public void onClick(View v) {
        this.finish();
    }
}
