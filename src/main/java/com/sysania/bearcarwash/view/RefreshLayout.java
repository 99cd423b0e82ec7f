package com.sysania.bearcarwash.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * SwipeRefreshLayout that also reports a pull-up at the end of its list: when the last row is
 * showing and the finger moves upward by more than the touch slop, it calls onLoad once and stays
 * loading until setLoading(false).
 */
public class RefreshLayout extends SwipeRefreshLayout implements AbsListView.OnScrollListener {

    public interface OnLoadListener {
        void onLoad();
    }

    private final int touchSlop;
    private ListView listView;
    private OnLoadListener onLoadListener;
    private boolean loading;
    private float downY;
    private float lastY;

    public RefreshLayout(Context context) {
        this(context, null);
    }

    public RefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** The list to watch; this layout becomes its scroll listener. */
    public void setChildView(ListView listView) {
        this.listView = listView;
        listView.setOnScrollListener(this);
    }

    public void setOnLoadListener(OnLoadListener onLoadListener) {
        this.onLoadListener = onLoadListener;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                lastY = downY;
                break;
            case MotionEvent.ACTION_MOVE:
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                lastY = event.getY();
                if (canLoad()) {
                    load();
                }
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    private boolean canLoad() {
        return !loading && onLoadListener != null && isPullUp() && isAtBottom();
    }

    private boolean isPullUp() {
        return downY - lastY > touchSlop;
    }

    private boolean isAtBottom() {
        if (listView == null || listView.getAdapter() == null) {
            return false;
        }
        int count = listView.getCount();
        return count > 0 && listView.getLastVisiblePosition() == count - 1;
    }

    private void load() {
        setLoading(true);
        // The pull is used up; a later scroll to the bottom needs a new one.
        downY = 0;
        lastY = 0;
        onLoadListener.onLoad();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        if (canLoad()) {
            load();
        }
    }
}
