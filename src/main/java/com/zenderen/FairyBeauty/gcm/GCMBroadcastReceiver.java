package com.zenderen.FairyBeauty.gcm;

import android.content.Context;

/**
 * Implementation of GCMBroadcastReceiver that hard-codes the intent service to
 * be used to handle GCM events.
 */
public class GCMBroadcastReceiver extends com.google.android.gcm.GCMBroadcastReceiver {

    /**
     * The parent receiver starts the service named here, so this string must match the service
     * class's full name.
     */
    @Override
    protected String getGCMIntentServiceClassName(Context context) {
        return "com.zenderen.FairyBeauty.gcm.GCMIntentService";
    }

}
