/*
 * Inflates brand rows, sets each name, and shows a letter header only on the first brand of each
 * group. The grouping only works when the list is ordered by header, since each row is compared
 * with the item just before it.
 */
package com.sysania.bearcarwash.adapter.IndexAdapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.sysania.bearcarwash.R;
import com.sysania.bearcarwash.model.BrandModel;

import java.util.List;

/**
 * Brands sorted by initial; the first brand of each initial shows the letter above it.
 */
public class IndexAdapter extends ArrayAdapter<BrandModel.Brand> {

    private final int resource;

    public IndexAdapter(Context context, int resource, List<BrandModel.Brand> objects) {
        super(context, resource, objects);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when one is given; each call resets both the text and the header's
        // visibility, so a reused row carries nothing over.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(resource, parent, false);
        }
        BrandModel.Brand brand = getItem(position);
        TextView header = (TextView) convertView.findViewById(R.id.textView);
        ((TextView) convertView.findViewById(R.id.people_name)).setText(brand.getName());
        String letter = brand.getHeader();
        // Headers A, A, B give: position 0 shows A, position 1 hides its header, position 2 shows
        // B. TextUtils.equals treats two null headers as equal.
        if (position == 0 || !TextUtils.equals(letter, getItem(position - 1).getHeader())) {
            header.setText(letter);
            header.setVisibility(View.VISIBLE);
        } else {
            header.setVisibility(View.GONE);
        }
        return convertView;
    }
}
