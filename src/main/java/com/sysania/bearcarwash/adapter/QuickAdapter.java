/*
 * Keeps its own item list and builds each row through BaseAdapterHelper, so a subclass only fills
 * the views in convert. addAll and clear change the list and refresh the view at once.
 */
package com.sysania.bearcarwash.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter of one row layout; subclasses fill a row in convert.
 */
public abstract class QuickAdapter<T> extends BaseAdapter {

    private final Context context;
    private final int layoutResId;
    private final List<T> data = new ArrayList<>();

    public QuickAdapter(Context context, int layoutResId) {
        this.context = context;
        this.layoutResId = layoutResId;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public T getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids do not stay stable across data changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Gets or reuses the row's helper, lets the subclass fill it, and returns the row view.
        BaseAdapterHelper helper = BaseAdapterHelper.get(context, convertView, parent, layoutResId, position);
        convert(helper, getItem(position));
        return helper.getView();
    }

    protected abstract void convert(BaseAdapterHelper helper, T item);

    /**
     * Appends to what is already held; call clear first to replace the contents.
     */
    public void addAll(List<T> elements) {
        data.addAll(elements);
        notifyDataSetChanged();
    }

    public void clear() {
        data.clear();
        notifyDataSetChanged();
    }
}
