/*
 * Builds each product row and fills it from the Product at that position. A recycled row is reused
 * along with the child views cached in its tag. The row view takes the product id, the description
 * is stripped of markup, and Picasso loads the picture, showing a placeholder while loading or on
 * failure.
 */
package com.zenderen.FairyBeauty.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.zenderen.FairyBeauty.R;
import com.zenderen.FairyBeauty.model.Product;

/**
 * The product list's rows: name, a line of the description and the picture. Each row's view id is
 * the product id, which ProductListFragment opens.
 */
public class ProductAdapter extends ArrayAdapter<Product> {

    private final LayoutInflater inflater;

    public ProductAdapter(Context context) {
        super(context, R.layout.list_item_product);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A row is inflated only when the list has none to recycle; its three children are looked
        // up once and kept in a ViewHolder tag, so a recycled row skips findViewById.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_product, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.list_title);
            viewHolder.tvDesc = (TextView) convertView.findViewById(R.id.list_desc);
            viewHolder.ivPic = (ImageView) convertView.findViewById(R.id.list_image);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        Product item = getItem(position);
        convertView.setId(item.getId());
        viewHolder.tvTitle.setText(item.getName());
        // Html.fromHtml drops the tags, and trim removes the blank lines a closing paragraph
        // leaves, e.g. "<p>Soft gel</p>" shows as "Soft gel".
        viewHolder.tvDesc.setText(Html.fromHtml(item.getDesc()).toString().trim());
        // An empty picture path makes Picasso throw, so the placeholder is loaded instead.
        try {
            Picasso.with(getContext()).load(item.getPic()).fit().centerCrop()
                    .placeholder(R.drawable.list_placeholder)
                    .error(R.drawable.list_placeholder)
                    .into(viewHolder.ivPic);
        } catch (IllegalArgumentException e) {
            Picasso.with(getContext()).load(R.drawable.list_placeholder).into(viewHolder.ivPic);
        }
        return convertView;
    }

    static class ViewHolder {
        TextView tvTitle, tvDesc;
        ImageView ivPic;
    }
}
