/*
 * Fills a grid of stamp cells, one per Stamp, numbering each cell from 1 and showing a stamp image
 * only for entries whose pic value is 1. setData replaces the contents. getView inflates a cell
 * once, sets the font for its number and caches the views in a ViewHolder on the cell tag for
 * reuse.
 */
package com.zenderen.FairyBeauty.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.zenderen.FairyBeauty.R;
import com.zenderen.FairyBeauty.model.Stamp;

import java.util.ArrayList;

/**
 * Handles the data for each list_item
 */
public class StampAdapter extends ArrayAdapter<Stamp> {
    /**
     * Used for loading the font asset and for Picasso.
     */
    private Context mContext;
    private final LayoutInflater mInflater;


    public StampAdapter(Context context) {
        super(context, R.layout.grid_item_stamp);
        mContext= context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Clears before adding, so each call replaces the grid; a null argument leaves it empty.
     */
    public void setData(ArrayList<Stamp> data) {
        clear();
        if (data != null) {
            for (Stamp appEntry : data) {
                add(appEntry);
            }
        }
    }

    /**
     * Initializes the objects for each item in the list
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder; // view lookup cache stored in tag

        if (convertView == null) {
            // If there's no view to re-use, inflate a brand new view for row
            convertView = mInflater.inflate(R.layout.grid_item_stamp, parent, false);
            viewHolder = new ViewHolder();

            viewHolder.image = (ImageView) convertView.findViewById(R.id.stamp_chop);
            viewHolder.text = (TextView) convertView.findViewById(R.id.stamp_no);
            // The Georgia font is loaded from assets once per newly inflated cell and applied in
            // italics; recycled cells keep it.
            Typeface tf = Typeface.createFromAsset(mContext.getAssets(), "fonts/Georgia.ttf");
            viewHolder.text.setTypeface(tf, Typeface.ITALIC);
            convertView.setTag(viewHolder);

        } else {
            // View is being recycled, retrieve the viewHolder object from tag
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Get the data item for this position
        Stamp stamp = getItem(position);
        if (stamp != null) {
            // Populate the data from the data object via the viewHolder object
            // Into the template view using the data object
            viewHolder.text.setText(String.valueOf(position+1));
            // The number is the position plus one, so the first cell reads 1. The stamp image is
            // loaded only when getPic returns 1; any other value clears what a recycled cell showed.
            if(stamp.getPic()==1)
                Picasso.with(mContext).load(R.drawable.stamp)
                        .fit()
                        .centerCrop()
                        .into(viewHolder.image);
            else {
                Picasso.with(mContext).cancelRequest(viewHolder.image);
                viewHolder.image.setImageDrawable(null);
            }
        }
        // Return the completed view to render on screen
        return convertView;
    }

    static class ViewHolder {
        public ImageView image;
        public TextView text;
    }
}
