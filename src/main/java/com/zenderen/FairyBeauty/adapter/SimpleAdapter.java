/*
 * Shows each Simple in the list by its name rather than its toString().
 */
package com.zenderen.FairyBeauty.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zenderen.FairyBeauty.model.Simple;

import java.util.List;

/**
 * Rows that show each Simple's name in the given one-TextView layout.
 */
public class SimpleAdapter extends ArrayAdapter<Simple> {

    public SimpleAdapter(Context context, int resource, List<Simple> objects) {
        super(context, resource, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The layout passed in must be a lone TextView, since ArrayAdapter treats the row as one
        // and fails otherwise; the text it set is then overwritten with the name.
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setText(getItem(position).getName());
        return view;
    }
}
