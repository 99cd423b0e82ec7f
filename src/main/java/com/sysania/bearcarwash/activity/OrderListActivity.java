/*
 * Hosts the user's orders in two swipeable tabs, labelled in progress and completed, backed by
 * OrderListFragment and OrderListFragment2 respectively. The pager is built once, 100 ms after
 * initView, and the TabLayout is then tied to it so tabs and pages stay in step.
 */
package com.sysania.bearcarwash.activity;

import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.sysania.bearcarwash.R;
import com.sysania.bearcarwash.adapter.viewpage.ViewPagerAdapter;
import com.sysania.bearcarwash.fragment.OrderListFragment;
import com.sysania.bearcarwash.fragment.OrderListFragment2;

public class OrderListActivity extends BaseActivity implements View.OnClickListener {

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private ViewPagerAdapter adapter;

    @Override
    protected void initTitle() {
        super.initTitle();
        this.setTitle("我的订单");
        this.getBack().setOnClickListener(this);
    }

    @Override
    protected void initView() {
        super.initView();
        this.setContentView(R.layout.activity_account);
        this.tabLayout = (TabLayout) this.findViewById(R.id.tabLayout);
        this.viewPager = (ViewPager) this.findViewById(R.id.viewpager);
        if (viewPager != null && adapter == null) {
            // Pager setup is posted to the main thread with a 100 ms delay rather than run inline;
            // the null check on adapter keeps it from being built twice.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    setupViewPager(viewPager);
                }
            }, 100);
        }
    }

    private void setupViewPager(ViewPager viewPager) {
        adapter = new ViewPagerAdapter(getSupportFragmentManager(), this);
        adapter.addFragment(new OrderListFragment(), "进行中");
        adapter.addFragment(new OrderListFragment2(), "已完成");
        viewPager.setAdapter(adapter);
        // Called after setAdapter so the tabs are created from the two titles added above.
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_view:
                this.finish();
                break;
        }
    }
}
