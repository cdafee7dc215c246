/*
 * A broadcast receiver whose onReceive ignores every intent it is given.
 */
package com.zenderen.FairyBeauty;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GpsLocationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
