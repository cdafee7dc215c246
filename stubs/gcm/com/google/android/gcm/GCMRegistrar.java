/*
 * Stand-in for Google's GCM client library (com.google.android.gcm), which no registry serves, and
 * for Google's push service, which can't be reached here. Only what the app calls is here.
 * register() answers as the push service would: a new registration id reaches the app's receiver
 * as a com.google.android.c2dm.intent.REGISTRATION broadcast.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public final class GCMRegistrar {
    static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    static final String ACTION_MESSAGE = "com.google.android.c2dm.intent.RECEIVE";
    static final String EXTRA_REGISTRATION_ID = "registration_id";
    static final String EXTRA_UNREGISTERED = "unregistered";
    static final String EXTRA_ERROR = "error";

    private static final String PREFS = "com.google.android.gcm";
    private static final String PROPERTY_REG_ID = "regId";
    private static final String PROPERTY_ON_SERVER = "onServer";
    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    private GCMRegistrar() {
    }

    /** Every device here can receive pushes. */
    public static void checkDevice(Context context) {
    }

    /** The manifest is checked by the build. */
    public static void checkManifest(Context context) {
    }

    /**
     * Hands a new registration id to the app's receiver, after the call returns, as the push
     * service does.
     */
    public static void register(Context context, String... senderIds) {
        final Context app = context.getApplicationContext();
        final Intent intent = new Intent(ACTION_REGISTRATION)
                .setPackage(app.getPackageName())
                .addCategory(app.getPackageName())
                .putExtra(EXTRA_REGISTRATION_ID, "reg-" + UUID.randomUUID());
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                app.sendBroadcast(intent);
            }
        });
    }

    /** Drops a registration answer that register has not delivered yet. */
    public static void onDestroy(Context context) {
        sHandler.removeCallbacksAndMessages(null);
    }

    public static String getRegistrationId(Context context) {
        return prefs(context).getString(PROPERTY_REG_ID, "");
    }

    static void setRegistrationId(Context context, String regId) {
        prefs(context).edit().putString(PROPERTY_REG_ID, regId).commit();
    }

    public static boolean isRegisteredOnServer(Context context) {
        return prefs(context).getBoolean(PROPERTY_ON_SERVER, false);
    }

    public static void setRegisteredOnServer(Context context, boolean flag) {
        prefs(context).edit().putBoolean(PROPERTY_ON_SERVER, flag).commit();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
