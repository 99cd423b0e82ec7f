/*
 * Inflates a list of eight fixed colour names into a focusable popup as wide as the screen, and
 * passes each tap on a row to the caller's listener.
 */
package com.sysania.bearcarwash.popupwindow;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.sysania.bearcarwash.R;

/**
 * A window at the bottom of the screen listing colour names; a tap hands the name to the caller.
 */
public class EditColorWindow extends PopupWindow {

    /**
     * The listener gets the row position; COLORS[position], or the list's item at that position,
     * is the chosen name.
     */
    private static final String[] COLORS = {"白色", "黑色", "银色", "灰色", "红色", "蓝色", "金色", "其他"};

    public EditColorWindow(Context context, AdapterView.OnItemClickListener onItemClickListener) {
        // Passing true makes the window focusable, so it takes key input such as Back.
        super(LayoutInflater.from(context).inflate(R.layout.popup_edit_color, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        ListView listView = (ListView) getContentView().findViewById(R.id.listview);
        listView.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, COLORS));
        listView.setOnItemClickListener(onItemClickListener);
        // An opaque white background; on older platform versions a PopupWindow without a
        // background does not dismiss on a tap outside it.
        setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
    }
}
