/*
 * Lists rewards, each row showing the title, stamp progress and a picture loaded with Picasso.
 * Rows are inflated once and bound through a ViewHolder kept in the view tag. Items are added
 * through the ArrayAdapter methods, since no data setter is defined here.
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
import com.zenderen.FairyBeauty.model.Reward;

public class RewardAdapter extends ArrayAdapter<Reward> {

    private LayoutInflater mInflater;

    public RewardAdapter(Context context) {
        super(context, R.layout.list_item_reward);
        // The inflater is fetched once and reused for every new row.
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View v = convertView;
        ViewHolder holder = new ViewHolder();
        if (convertView == null) {
            v = mInflater.inflate(R.layout.list_item_reward, parent, false);
            holder.name = (TextView) v.findViewById(R.id.reward_name);
            holder.stamps = (TextView) v.findViewById(R.id.reward_stamps);
            holder.image = (ImageView) v.findViewById(R.id.reward_image);

            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }
        Reward reward = getItem(position);
        if (reward != null) {
            // The reward id is put on the row view so click handling can identify the reward.
            v.setId(reward.getId());
            holder.name.setText(reward.getTitle());
            // Progress reads collected over required, e.g. 3 collected of 10 with a stamps label
            // of "Stamps" gives "3/10 stamps"; the label is lowercased in the default locale.
            holder.stamps.setText(reward.getCollected_points()+"/"+reward.getRequired_points()+" "+
                    getContext().getString(R.string.stamps).toLowerCase());

            // An empty picture path makes Picasso throw IllegalArgumentException, and the catch
            // shows the placeholder image instead.
            try {
                Picasso.with(getContext())
                        .load(reward.getPic())
                        .fit()
                        .centerCrop()
                        .placeholder(R.drawable.list_placeholder)
                        .error(R.drawable.list_placeholder)
                        .into(holder.image);
            } catch (IllegalArgumentException e) {
                Log.d("RewardAdapter", "Url is empty at position" + position);
                Picasso.with(getContext())
                        .load(R.drawable.list_placeholder)
                        .into(holder.image);
            }
        }
        return v;
    }

    public static class ViewHolder {
        TextView name, stamps;
        ImageView image;
    }
}
