/*
 * Base screen that wraps each subclass layout under a shared title bar and enables swipe-back from
 * the left edge. onCreate builds a vertical LinearLayout in the content frame, inflates the title
 * layout into it, then calls initTitle and initView in that order. The overridden setContentView
 * appends a layout below the title instead of replacing the content, which is why subclasses call
 * it from initView. Title widgets are looked up once in initTitle and exposed through getters.
 */
package com.sysania.bearcarwash.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sysania.bearcarwash.R;
import com.sysania.bearcarwash.swipebacklayout.SwipeBackLayout;
import com.sysania.bearcarwash.swipebacklayout.app.SwipeBackActivity;

/**
 * 基础方法
 *
 */
public class BaseActivity extends SwipeBackActivity {
	private LinearLayout parentLinearLayout;
	private SwipeBackLayout mSwipeBackLayout;
	/** 返回按钮 */
	private LinearLayout backView;
	/** 右键 */
	private LinearLayout rightView;

	/** 左图片 */
	private ImageView imgLeft;

	/** 右图标 */
	private ImageView imgRight;

	/** 左文字 */
	TextView txtLeft;

	/** 标题 */
	TextView txtTitle;

	/** 右操作 */
	TextView txtRight;


	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before initTitle, because the title views can only be found after this
		// inflation.
		initContentView(R.layout.title_view);
		mSwipeBackLayout = getSwipeBackLayout();
		mSwipeBackLayout.setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);
		initTitle();
		initView();
	}

	private void initContentView(int layoutResID) {
		ViewGroup view = (ViewGroup) findViewById(android.R.id.content);
		// Clears the frame's existing children so the new vertical container is its only root.
		view.removeAllViews();
		parentLinearLayout = new LinearLayout(this);
		parentLinearLayout.setOrientation(LinearLayout.VERTICAL);
		view.addView(parentLinearLayout);
		LayoutInflater.from(this).inflate(layoutResID, parentLinearLayout, true);
	}

	public void setContentView(int layoutResID) {
		// Appends below the title bar instead of replacing it; parentLinearLayout is null until
		// onCreate has built it, so this works only from initView onward.
		LayoutInflater.from(BaseActivity.this).inflate(layoutResID, parentLinearLayout, true);
	}

	/**
	 * Subclasses override this and call super first, because getBack, setTitle and the other
	 * getters use fields that stay null until this lookup runs.
	 */
	protected void initTitle() {

		txtLeft = (TextView) findViewById(R.id.title_left_text);
		txtTitle = (TextView)findViewById(R.id.title_text);
		txtRight = (TextView) findViewById(R.id.title_right_text);
		imgLeft = (ImageView) findViewById(R.id.title_left_img);
		imgRight = (ImageView) findViewById(R.id.title_right_img);
		backView = (LinearLayout) findViewById(R.id.title_left_view);
		rightView = (LinearLayout) findViewById(R.id.title_rigth_view);

	}

	public LinearLayout getBack() {
		return backView;
	}
	public LinearLayout getRightView() {
		return rightView;
	}

	public void setTitle(String title) {
		txtTitle.setText(title);
	}

	public ImageView getImgLeft() {
		return imgLeft;
	}

	/**
	 * 获取左侧文字对象
	 * @return
	 */
	public TextView getLeft() {
		return txtLeft;
	}

	/**
	 * 获取右侧文字对象
	 * @return
	 */
	public TextView getRight() {
		return txtRight;
	}

	public ImageView getImgRight() {
		return imgRight;
	}

	protected void initView() {

	}

	public void goLogin(Context context) {
		// The passed context only builds the Intent; the launch itself is started from this
		// activity.
		Intent intent = new Intent(context,LoginActivity.class);
		startActivity(intent);
	}

}
