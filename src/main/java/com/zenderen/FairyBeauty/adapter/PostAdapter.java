/*
 * Feeds a list of posts, each row showing a title, a short date, a description and a picture
 * loaded by Picasso. setData replaces the contents while addData appends, so a caller can add
 * further batches onto what is already shown. getView recycles rows through a ViewHolder kept in
 * the row tag and falls back to a placeholder image when the picture address is rejected.
 */
package com.zenderen.FairyBeauty.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.zenderen.FairyBeauty.R;
import com.zenderen.FairyBeauty.model.Post;
import com.zenderen.FairyBeauty.shared.Common;

import java.util.ArrayList;

/**
 * Handles the data for each list_item
 *
 * @see Common.Helpers
 */
public class PostAdapter extends ArrayAdapter<Post> {

    private final LayoutInflater inflater;
    private final Context context;

    public PostAdapter(Context context) {
        super(context, R.layout.list_item_product);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
    }


    /**
     * Sets new data in the adapter
     *
     * @param data the posts to show, or null to leave the adapter empty
     */
    public void setData(ArrayList<Post> data) {
        clear();
        if (data != null) {
            for (Post appEntry : data) {
                add(appEntry);
            }
        }
    }

    /**
     * Unlike setData it does not clear, so existing posts stay and the new ones follow them; a
     * null argument adds nothing.
     */
    public void addData(ArrayList<Post> data) {
        if (data != null) {
            for (Post appEntry : data) {
                add(appEntry);
            }
        }
    }

    /**
     * Item ids are list positions, not post ids; the post id is carried on the row view instead.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }


    /**
     * Initializes the objects for each item in the list
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder; // view lookup cache stored in tag

        if (convertView == null) {
            // If there's no view to re-use, inflate a brand new view for row
            convertView = inflater.inflate(R.layout.list_item_news, parent, false);
            viewHolder = new ViewHolder();

            // These lookups happen only when a row is first inflated.
            viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.list_title);
            viewHolder.tvDate = (TextView) convertView.findViewById(R.id.list_date);
            viewHolder.tvDesc = (TextView) convertView.findViewById(R.id.list_desc);
            viewHolder.ivPic = (ImageView) convertView.findViewById(R.id.list_image);
            convertView.setTag(viewHolder);

        } else {
            // View is being recycled, retrieve the viewHolder object from tag
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Get the data item for this position
        Post item = getItem(position);
        // Populate the data from the data object via the viewHolder object
        // Into the template view using the data object


        convertView.setId(item.getId());
        // Picasso rejects an empty path with IllegalArgumentException; the catch then loads the
        // placeholder drawable directly, so a recycled image view does not keep the previous row's
        // picture.
        try {
            Picasso.with(context).load(item.getPic())
                    .fit()
                    .centerCrop()
                    .placeholder(R.drawable.list_placeholder)
                    .error(R.drawable.list_placeholder)
                    .into(viewHolder.ivPic);
        } catch (IllegalArgumentException e) {
            Log.d("EventAdapter", "Url is empty at position" + position);
            Picasso.with(context)
                    .load(R.drawable.list_placeholder)
                    .into(viewHolder.ivPic);
        }

        // The published date uses the short format, unlike the long date in the history list.
        viewHolder.tvDate.setText(Common.Helpers.getShortDateString(context,item.getPublished_on()));
        viewHolder.tvTitle.setText(item.getTitle());
        viewHolder.tvDesc.setText(item.getDesc());

        // Return the completed view to render on screen
        return convertView;
    }

    static class ViewHolder {
        TextView tvDate, tvTitle, tvDesc;
        public ImageView ivPic;
    }


}
