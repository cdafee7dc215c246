/*
 * Queries the package manager once, when built, for every activity that accepts an image/jpeg
 * ACTION_SEND; each row shows that app's label, and getPackageName gives the row's package.
 */
package com.zenderen.FairyBeauty.adapter;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * The installed apps that take a shared picture (ACTION_SEND, image/jpeg, as SocialNetwork sends
 * it), one row each with the app's label.
 */
public class ShareAdapter extends ArrayAdapter<ResolveInfo> {

    private final PackageManager mPackageManager;

    public ShareAdapter(Activity activity) {
        super(activity, android.R.layout.simple_list_item_1);
        mPackageManager = activity.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_SEND).setType("image/jpeg");
        addAll(mPackageManager.queryIntentActivities(intent, 0));
    }

    public String getPackageName(int position) {
        return getItem(position).activityInfo.packageName;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // ArrayAdapter would show ResolveInfo.toString(), so the row's TextView is reused and its
        // text is replaced by the label the package manager loads.
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setText(getItem(position).loadLabel(mPackageManager));
        return view;
    }
}
