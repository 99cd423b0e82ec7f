package com.sysania.bearcarwash.swipebacklayout.app;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.sysania.bearcarwash.swipebacklayout.SwipeBackLayout;

/**
 * Activity whose window can be closed by swiping from the left edge. The layout exists as soon
 * as onCreate has run, so subclasses can configure it there; it wraps the window in onPostCreate,
 * after the subclass has set up its content.
 */
public class SwipeBackActivity extends AppCompatActivity {
    private SwipeBackLayout mSwipeBackLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSwipeBackLayout = new SwipeBackLayout(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        mSwipeBackLayout.attachToActivity(this);
    }

    public SwipeBackLayout getSwipeBackLayout() {
        return mSwipeBackLayout;
    }
}
