/*
 * Inflates a plate field and a confirm button into a focusable popup as wide as the screen; the
 * caller reads the typed plate through getPlate when its listener fires.
 */
package com.sysania.bearcarwash.popupwindow;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.sysania.bearcarwash.R;

/**
 * A window at the bottom of the screen to type a plate; the caller's listener is its confirm button.
 */
public class EditPlateWindow extends PopupWindow {

    private EditText plate;

    public EditPlateWindow(Context context, View.OnClickListener onClickListener) {
        super(LayoutInflater.from(context).inflate(R.layout.popup_edit_plate, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        plate = (EditText) getContentView().findViewById(R.id.plate_et);
        // The listener receives the button view, not the text, so it must call getPlate.
        getContentView().findViewById(R.id.ensure).setOnClickListener(onClickListener);
        setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
    }

    public String getPlate() {
        // Trimmed, so "  AB123 " gives "AB123" and a blank field gives an empty string.
        return plate.getText().toString().trim();
    }
}
