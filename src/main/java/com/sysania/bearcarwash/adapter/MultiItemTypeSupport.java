/*
 * Contract letting a list adapter choose a layout and view type for each item.
 */
package com.sysania.bearcarwash.adapter;

public interface MultiItemTypeSupport<T> {

    int getLayoutId(int position, T t);

    int getViewTypeCount();

    int getItemViewType(int postion, T t);
}
