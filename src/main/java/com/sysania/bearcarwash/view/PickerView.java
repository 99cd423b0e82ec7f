package com.sysania.bearcarwash.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical wheel of strings. The selected item sits large in the middle with smaller, fainter
 * neighbours above and below. A drag moves the selection one item per row height and stops at
 * either end of the list; on release it settles on an item and reports it.
 */
public class PickerView extends View {
    /** Rows shown in the view's height. */
    private static final int VISIBLE_ROWS = 5;
    /** Row height used before the view has been laid out, in dp. */
    private static final int DEFAULT_ROW_DP = 40;

    public interface onSelectListener {
        void onSelect(String text);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<String> data = new ArrayList<>();
    private int selected;
    private onSelectListener listener;

    private float downY;
    private int startIndex;
    /** How far the items are drawn away from their resting place during a drag. */
    private float offset;

    public PickerView(Context context) {
        this(context, null);
    }

    public PickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(Color.DKGRAY);
    }

    public void setData(List<String> data) {
        this.data = data == null ? new ArrayList<String>() : new ArrayList<>(data);
        selected = clamp(selected);
        offset = 0;
        invalidate();
    }

    /** Selects the item at index (clamped to the list) without notifying the listener. */
    public void setSelected(int index) {
        selected = clamp(index);
        offset = 0;
        invalidate();
    }

    public void setOnSelectListener(onSelectListener listener) {
        this.listener = listener;
    }

    private int clamp(int index) {
        return Math.max(0, Math.min(data.size() - 1, index));
    }

    private float rowHeight() {
        if (getHeight() > 0) {
            return getHeight() / (float) VISIBLE_ROWS;
        }
        return DEFAULT_ROW_DP * getResources().getDisplayMetrics().density;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                startIndex = selected;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                followDrag(event.getY());
                return true;
            case MotionEvent.ACTION_UP:
                followDrag(event.getY());
                settle();
                return true;
            case MotionEvent.ACTION_CANCEL:
                settle();
                return true;
        }
        return true;
    }

    /** Dragging down brings earlier items to the middle, dragging up later ones. */
    private void followDrag(float y) {
        if (data.isEmpty()) {
            return;
        }
        float row = rowHeight();
        float dy = y - downY;
        selected = clamp(startIndex - Math.round(dy / row));
        offset = dy - (startIndex - selected) * row;
        offset = Math.max(-row / 2, Math.min(row / 2, offset));
        invalidate();
    }

    private void settle() {
        offset = 0;
        invalidate();
        if (listener != null && !data.isEmpty()) {
            listener.onSelect(data.get(selected));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data.isEmpty()) {
            return;
        }
        float row = rowHeight();
        float center = getHeight() / 2f;
        float x = getWidth() / 2f;
        float maxSize = row * 0.55f;
        float minSize = row * 0.3f;
        int reach = VISIBLE_ROWS / 2 + 1;
        for (int i = selected - reach; i <= selected + reach; i++) {
            if (i < 0 || i >= data.size()) {
                continue;
            }
            float y = center + (i - selected) * row + offset;
            float scale = Math.max(0f, 1f - Math.abs(y - center) / (reach * row));
            paint.setTextSize(minSize + (maxSize - minSize) * scale);
            paint.setAlpha((int) (60 + 195 * scale));
            Paint.FontMetrics fm = paint.getFontMetrics();
            canvas.drawText(data.get(i), x, y - (fm.ascent + fm.descent) / 2f, paint);
        }
    }
}
