/*
 * Shows History entries in a list, one row per entry with its reference and a long-form creation
 * date. setData replaces the adapter's contents, and getView fills recycled or newly inflated rows
 * through a ViewHolder cached in each row's tag.
 */
package com.zenderen.FairyBeauty.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zenderen.FairyBeauty.R;
import com.zenderen.FairyBeauty.model.History;
import com.zenderen.FairyBeauty.shared.Common;

import java.util.ArrayList;

public class HistoryAdapter extends ArrayAdapter<History> {
    private final LayoutInflater mInflater;
    /**
     * Kept for the date formatter, which needs a Context.
     */
    private Context mContext;

    public HistoryAdapter(Context context) {
        super(context, R.layout.list_item_location);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContext= context;
    }

    /**
     * Clears first, so each call replaces the list; a null argument leaves it empty.
     */
    public void setData(ArrayList<History> data) {
        clear();
        if (data != null) {
            for (History appEntry : data) {
                add(appEntry);
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        // Check if an existing view is being reused, otherwise inflate the view
        ViewHolder viewHolder; // view lookup cache stored in tag

        // Only a fresh row pays for inflation and findViewById; recycled rows reuse the holder
        // from their tag.
        if (convertView == null) {
            // If there's no view to re-use, inflate a brand new view for row
            convertView = mInflater.inflate(R.layout.list_item_location, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.name = (TextView) convertView.findViewById(R.id.ticket_title);
            viewHolder.date = (TextView) convertView.findViewById(R.id.ticket_date);
            convertView.setTag(viewHolder);
        } else {
            // View is being recycled, retrieve the viewHolder object from tag
            viewHolder = (ViewHolder) convertView.getTag();
        }

        History history = getItem(position);
        if (history != null) {
            // Populate the data from the data object via the viewHolder object
            // Into the template view using the data object
            convertView.setId(history.getId());
            viewHolder.name.setText(history.getRef());
            // The created_on value is formatted by Common.Helpers with null as the third argument.
            viewHolder.date.setText(Common.Helpers.getLongDateString(mContext, history.getCreated_on(), null));
        }
        // Return the completed view to render on screen
        return convertView;
    }

    static class ViewHolder {
        public TextView name;
        public TextView date;
    }
}
