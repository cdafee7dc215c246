/*
 * Receives the GCM library's callbacks. Registration and unregistration are passed to
 * ServerUtilities on the main thread, and errors are only logged. Each message bumps the stored
 * unread count for its type and posts a notification. The message id is both the notification id
 * and the PendingIntent request code, so one id maps to one notification, whose tap opens
 * MainActivity with the type and id as extras.
 */
package com.zenderen.FairyBeauty.gcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.zenderen.FairyBeauty.MainActivity;
import com.zenderen.FairyBeauty.R;
import com.zenderen.FairyBeauty.shared.Common;

/**
 * Handles GCM events: registers the device with the API, and turns each push message (type news,
 * event or reward, an id and a text) into a notification that opens that item in MainActivity.
 */
public class GCMIntentService extends GCMBaseIntentService {

    private static final String TAG = "FairyBeauty.gcm.service";

    public GCMIntentService() {
        super(CommonUtilities.SENDER_ID);
    }

    /**
     * ServerUtilities answers on the looper of the thread that calls it, and this service's worker
     * thread ends with the intent, so the calls go to the main thread.
     */
    private void onMainThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    @Override
    protected void onRegistered(final Context context, final String registrationId) {
        Log.i(TAG, "Device registered: regId = " + registrationId);
        onMainThread(new Runnable() {
            @Override
            public void run() {
                ServerUtilities.register(context, registrationId);
            }
        });
    }

    @Override
    protected void onUnregistered(final Context context, final String registrationId) {
        Log.i(TAG, "Device unregistered");
        onMainThread(new Runnable() {
            @Override
            public void run() {
                ServerUtilities.unregister(context, registrationId);
            }
        });
    }

    @Override
    protected void onError(Context context, String errorId) {
        Log.e(TAG, "Received error: " + errorId);
    }

    @Override
    protected void onMessage(Context context, Intent intent) {
        String type = intent.getStringExtra("type");
        String text = intent.getStringExtra("message");
        // The id arrives as a string extra; a missing or non-numeric one makes parseInt throw
        // before anything is counted or shown.
        int id = Integer.parseInt(intent.getStringExtra("id"));

        Common.AppPreferences prefs = new Common.AppPreferences(context);
        // Only the three known types add to a count; any other type still gets a notification
        // below.
        if ("news".equals(type))
            prefs.saveNewsCount(prefs.getNewsCount() + 1);
        else if ("event".equals(type))
            prefs.saveEventCount(prefs.getEventCount() + 1);
        else if ("reward".equals(type))
            prefs.saveRewardCount(prefs.getRewardCount() + 1);

        // NEW_TASK is needed to start an activity from a service context; CLEAR_TOP brings an
        // existing MainActivity up instead of stacking another.
        Intent open = new Intent(context, MainActivity.class)
                .putExtra("gcm_type", type)
                .putExtra("gcm_id", id)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_UPDATE_CURRENT, with the id as request code, makes a repeated id reuse the pending
        // intent with fresh extras. For example, two news messages with id 42 give one
        // notification and add 2 to the news count.
        PendingIntent pending = PendingIntent.getActivity(context, id, open, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(id, new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.stamp)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(text)
                .setContentIntent(pending)
                .setAutoCancel(true)
                .build());
    }
}
