/*
 * Lists Place entries, each row showing a name, a two-line address and a distance in kilometres.
 * setData swaps the whole contents, and getView binds each row through a ViewHolder that is built
 * once per inflated view and read back from the tag when rows are recycled.
 */
package com.zenderen.FairyBeauty.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zenderen.FairyBeauty.R;
import com.zenderen.FairyBeauty.model.Place;

import java.util.ArrayList;

public class PlaceAdapter extends ArrayAdapter<Place> {
    private final LayoutInflater mInflater;

    public PlaceAdapter(Context context) {
        super(context, R.layout.list_item_location);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Replaces the contents; a null list leaves the adapter empty.
     */
    public void setData(ArrayList<Place> data) {
        clear();
        if (data != null) {
            for (Place appEntry : data) {
                add(appEntry);
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        // Check if an existing view is being reused, otherwise inflate the view
        ViewHolder viewHolder; // view lookup cache stored in tag

        if (convertView == null) {
            // If there's no view to re-use, inflate a brand new view for row
            convertView = mInflater.inflate(R.layout.list_item_location, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.name = (TextView) convertView.findViewById(R.id.ticket_title);
            // The address goes into the ticket_date view of the shared list_item_location layout.
            viewHolder.address = (TextView) convertView.findViewById(R.id.ticket_date);
            viewHolder.dist = (TextView) convertView.findViewById(R.id.ticket_dist);
            // Setting both the minimum and maximum to two lines fixes the address at exactly two
            // lines, so rows stay one height whether the address is short or long.
            viewHolder.address.setMinLines(2);
            viewHolder.address.setMaxLines(2);
            convertView.setTag(viewHolder);
        } else {
            // View is being recycled, retrieve the viewHolder object from tag
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Place place = getItem(position);
        if (place != null) {
            // Populate the data from the data object via the viewHolder object
            // Into the template view using the data object
            convertView.setId(place.getId());
            viewHolder.name.setText(place.getName());
            viewHolder.address.setText(place.getAddress());
            // The unit is appended here, e.g. a distance string of "1.5" shows as "1.5km" with no
            // space.
            viewHolder.dist.setText(place.getDistString() + "km");
        }
        // Return the completed view to render on screen
        return convertView;
    }

    static class ViewHolder {
        public TextView name;
        public TextView address;
        public TextView dist;
    }
}
