package com.sysania.bearcarwash.swipebacklayout;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Wraps an activity's window content. A drag that starts near an enabled edge slides the content
 * along with the finger; letting go past 30% of the width closes the activity, letting go
 * earlier puts the content back.
 */
public class SwipeBackLayout extends FrameLayout {
    /** Tracks drags that start at the left edge. */
    public static final int EDGE_LEFT = 1;

    /** Width of the touch zone along the edge, in dp. */
    private static final int EDGE_SIZE_DP = 20;
    /** Share of the width the content must be dragged before the activity closes. */
    private static final float CLOSE_THRESHOLD = 0.3f;

    private Activity activity;
    private View contentView;
    private int edgeFlags = EDGE_LEFT;
    private final int edgeSize;
    private final int touchSlop;

    private boolean edgeTouched;
    private float downX, downY;

    public SwipeBackLayout(Context context) {
        this(context, null);
    }

    public SwipeBackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        edgeSize = (int) (EDGE_SIZE_DP * context.getResources().getDisplayMetrics().density + 0.5f);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Chooses which edges start a swipe. Only {@link #EDGE_LEFT} is supported; 0 turns it off.
     */
    public void setEdgeTrackingEnabled(int edgeFlags) {
        this.edgeFlags = edgeFlags;
    }

    /**
     * Moves the decor view's child into this layout and puts this layout in its place, so
     * everything inside the window, android.R.id.content included, now lives under it.
     */
    public void attachToActivity(Activity activity) {
        this.activity = activity;
        if (getParent() != null) {
            return;
        }
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View decorChild = decor.getChildAt(0);
        if (decorChild != null) {
            decor.removeView(decorChild);
            addView(decorChild);
        }
        contentView = decorChild;
        decor.addView(this, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTouch(ev);
                return false;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                float dy = ev.getY() - downY;
                if (edgeTouched && dx > touchSlop && dx > Math.abs(dy)) {
                    return true;
                }
                return false;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                reset();
                return false;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // No child took the touch: keep the gesture only if it began at an enabled edge.
                startTouch(ev);
                return edgeTouched;
            case MotionEvent.ACTION_MOVE:
                if (edgeTouched) {
                    moveContent(offsetOf(ev));
                }
                return edgeTouched;
            case MotionEvent.ACTION_UP:
                boolean close = edgeTouched && offsetOf(ev) > CLOSE_THRESHOLD * trackWidth();
                boolean handled = edgeTouched;
                reset();
                if (close && activity != null) {
                    activity.finish();
                }
                return handled;
            case MotionEvent.ACTION_CANCEL:
                handled = edgeTouched;
                reset();
                return handled;
        }
        return edgeTouched;
    }

    private void startTouch(MotionEvent ev) {
        downX = ev.getX();
        downY = ev.getY();
        edgeTouched = (edgeFlags & EDGE_LEFT) != 0 && downX <= edgeSize;
    }

    /** Puts the content back and forgets the current gesture. */
    private void reset() {
        edgeTouched = false;
        moveContent(0);
    }

    private float offsetOf(MotionEvent ev) {
        return Math.max(0, ev.getX() - downX);
    }

    private void moveContent(float offset) {
        View target = contentView != null ? contentView : getChildAt(0);
        if (target != null) {
            target.setTranslationX(offset);
        }
    }

    private int trackWidth() {
        int width = getWidth();
        return width > 0 ? width : getResources().getDisplayMetrics().widthPixels;
    }
}
