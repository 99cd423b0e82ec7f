/*
 * Inflates one list row per helper and ties the helper to that row through the view's tag, so a
 * recycled row hands back its helper along with the views it already found. QuickAdapter calls get
 * for each row, and convert then fills the views by id through the chained setters.
 */
package com.sysania.bearcarwash.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holds one row of a QuickAdapter and the views looked up in it.
 */
public class BaseAdapterHelper {

    /**
     * A per-row cache from view id to view, filled on the first lookup of each id.
     */
    private final SparseArray<View> views = new SparseArray<>();
    private final View convertView;
    private int position;

    private BaseAdapterHelper(Context context, ViewGroup parent, int layoutId) {
        convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        // get reads this tag back when the list recycles the row.
        convertView.setTag(this);
    }

    /**
     * Reuses the helper of a recycled row, or inflates a new one.
     */
    static BaseAdapterHelper get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
        // A non-null convertView must come from this helper's layout, since its tag is cast back
        // to a helper.
        BaseAdapterHelper helper = convertView == null
                ? new BaseAdapterHelper(context, parent, layoutId) : (BaseAdapterHelper) convertView.getTag();
        // The position is refreshed on each reuse, because a recycled row shows a different item.
        helper.position = position;
        return helper;
    }

    /**
     * The cast is unchecked, so asking for the wrong view type fails where the result is used.
     */
    public <V extends View> V getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = convertView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (V) view;
    }

    public View getView() {
        return convertView;
    }

    public int getPosition() {
        return position;
    }

    /**
     * Returns the helper so that calls can be chained.
     */
    public BaseAdapterHelper setText(int viewId, String value) {
        TextView view = getView(viewId);
        view.setText(value);
        return this;
    }

    public BaseAdapterHelper setImageResource(int viewId, int imageResId) {
        ImageView view = getView(viewId);
        view.setImageResource(imageResId);
        return this;
    }
}
