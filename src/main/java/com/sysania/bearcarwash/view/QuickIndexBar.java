/*
 * Draws 27 index letters, A to Z then #, in equal cells down the bar and turns a touch into a jump
 * in the list. Each down or move event finds the cell under the finger and highlights it. It then
 * searches the attached ListView's adapter for the first BrandModel.Brand whose header is that
 * letter. Lifting or cancelling the touch clears the highlight.
 */
package com.sysania.bearcarwash.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;

import com.sysania.bearcarwash.model.BrandModel;

/**
 * Vertical strip of index letters. Touching a letter scrolls the attached list to the first brand
 * filed under that letter.
 */
public class QuickIndexBar extends View {
    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J",
            "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};
    /** Cell height used before the bar has been laid out, in dp. */
    private static final int DEFAULT_CELL_DP = 20;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Set through setListView; while it or its adapter is null, touches only highlight letters.
     */
    private ListView listView;
    /** Letter under the finger, or -1. */
    private int touchedIndex = -1;

    public QuickIndexBar(Context context) {
        this(context, null);
    }

    public QuickIndexBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics()));
    }

    public void setListView(ListView listView) {
        this.listView = listView;
    }

    private float cellHeight() {
        if (getHeight() > 0) {
            // Cells split the whole height evenly; for example, 540 px over 27 letters gives 20 px
            // cells.
            return getHeight() / (float) LETTERS.length;
        }
        return DEFAULT_CELL_DP * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cell = cellHeight();
        float x = getWidth() / 2f;
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Shifts the baseline by half of ascent plus descent so each letter is centred vertically
        // in its cell.
        float baseline = cell / 2f - (fm.ascent + fm.descent) / 2f;
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == touchedIndex ? Color.BLUE : Color.DKGRAY);
            paint.setFakeBoldText(i == touchedIndex);
            canvas.drawText(LETTERS[i], x, i * cell + baseline, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Truncation picks the cell: with 20 px cells, y = 45 gives index 2, "C". The
                // clamp keeps a finger above or below the bar on A or #.
                int index = (int) (event.getY() / cellHeight());
                index = Math.max(0, Math.min(LETTERS.length - 1, index));
                // Redraws only when the finger enters a new cell, but the list is searched again
                // on every event.
                if (index != touchedIndex) {
                    touchedIndex = index;
                    invalidate();
                }
                scrollListTo(LETTERS[index]);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchedIndex = -1;
                invalidate();
                // Returning true for every action keeps the whole gesture on the bar, so move
                // events keep arriving after the down.
                return true;
        }
        return true;
    }

    /** Selects the first list row whose brand header equals the letter; no match, no change. */
    private void scrollListTo(String letter) {
        if (listView == null || listView.getAdapter() == null) {
            return;
        }
        Adapter adapter = listView.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof BrandModel.Brand
                    && letter.equals(((BrandModel.Brand) item).getHeader())) {
                listView.setSelection(i);
                return;
            }
        }
    }
}
