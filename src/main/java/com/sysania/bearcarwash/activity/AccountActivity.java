/*
 * Account screen with two tabs, balance and coupons, held in a ViewPager that is linked to a
 * TabLayout. The starting tab comes from the "viewpage" intent extra, which is read in initTitle
 * because BaseActivity runs initTitle before initView. The pager is filled by a Runnable posted
 * 100 ms after the layout is inflated, so the tabs appear slightly after the screen does.
 */
package com.sysania.bearcarwash.activity;

import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.sysania.bearcarwash.R;
import com.sysania.bearcarwash.adapter.viewpage.ViewPagerAdapter;
import com.sysania.bearcarwash.fragment.BalanceFragment;
import com.sysania.bearcarwash.fragment.CouponFragment;
import com.sysania.bearcarwash.util.AppManager;

/**
 * 我的账户
 */
public class AccountActivity extends BaseActivity implements View.OnClickListener {

	private TabLayout tabLayout;
	private ViewPager viewPager;

	private ViewPagerAdapter adapter;
	private int page = 0;

	@Override
	protected void initTitle() {
		super.initTitle();
		setTitle("我的账户");
		getBack().setOnClickListener(this);
		// Defaults to 0, the balance tab; 1 selects the coupon tab, because setupViewPager adds
		// balance first and coupon second.
		page = getIntent().getIntExtra("viewpage",0);
	}

	@Override
	protected void initView() {
		super.initView();
		setContentView(R.layout.activity_account);
		AppManager.getAppManager().addActivity(this);

		tabLayout = (TabLayout) findViewById(R.id.tabLayout);
		viewPager = (ViewPager) findViewById(R.id.viewpager);

		// adapter stays null until the posted setupViewPager runs, so this check only skips
		// posting once setup has already happened.
		if (viewPager != null && adapter == null) {
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					setupViewPager(viewPager);
				}
			}, 100);

		}
	}

	private void setupViewPager(ViewPager viewPager) {

		// Fragments are added in tab order, so each index passed to setCurrentItem maps to the tab
		// at that position.
		adapter = new ViewPagerAdapter(getSupportFragmentManager(),
				AccountActivity.this);
		adapter.addFragment(new BalanceFragment(), "余额");
		adapter.addFragment(new CouponFragment(), "优惠券");
		viewPager.setAdapter(adapter);
		tabLayout.setupWithViewPager(viewPager);
		// Runs after setAdapter so that the stored index refers to an existing page.
		viewPager.setCurrentItem(page);
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
