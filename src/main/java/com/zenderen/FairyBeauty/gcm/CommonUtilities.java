package com.zenderen.FairyBeauty.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;
import com.zenderen.FairyBeauty.R;

/**
 * Shared GCM constants and helpers.
 */
public final class CommonUtilities {
	/**
	 * Base URL of the server.
	 */
	public static final String SERVER_URL = null;

	/**
	 * Google API project id registered to use GCM.
	 */
	public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

	/**
	 * Tag used on log messages.
	 */
	public static final String TAG = "FairyBeautyGCM";

	/**
	 * Intent used to display a message in the screen.
	 */
	public static final String DISPLAY_MESSAGE_ACTION =
			"com.google.android.gcm.demo.app.DISPLAY_MESSAGE";

	/**
	 * Intent's extra that contains the message to be displayed.
	 */
	public static final String EXTRA_MESSAGE = "com.google.android.gcm.demo.app.EXTRA_MESSAGE";

	/**
	 * Value sent nowhere in these files; only the string itself is fixed here.
	 */
	public static final String GCM_TOKEN = "android";

	/**
	 * Notifies UI to display a message.
	 *
	 * @param context application's context.
	 * @param message message to be displayed.
	 */
	public static void displayMessage(Context context, String message) {
		Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
		intent.putExtra(EXTRA_MESSAGE, message);
		context.sendBroadcast(intent);
	}

	/**
	 * Call order matters: the receiver is registered before any GCM registration starts, so
	 * messages broadcast while registering reach the UI.
	 */
	public static void registerGCM(Context context, BroadcastReceiver broadcastReceiver) {
		// Only rejects null; the placeholder sender id passes this check unchanged.
		CommonUtilities.checkNotNull(context, CommonUtilities.SENDER_ID, "SENDER_ID");

		// Make sure the device has the proper dependencies.
		GCMRegistrar.checkDevice(context);

		// Make sure the manifest was properly set.
		GCMRegistrar.checkManifest(context);

		// The caller owns the receiver and must unregister it with the same context.
		context.registerReceiver(broadcastReceiver, new IntentFilter(CommonUtilities.DISPLAY_MESSAGE_ACTION));
		final String regId = GCMRegistrar.getRegistrationId(context);
		Log.i(CommonUtilities.TAG, "RegId : " + regId);
		// An empty id means the device has no GCM registration yet; a non-empty one may still be
		// unknown to the app server.
		if (regId.equals("")) {
			// Automatically registers application on startup.
			GCMRegistrar.register(context, CommonUtilities.SENDER_ID);
		} else {
			// Device is already registered on GCM, check server.
			if (GCMRegistrar.isRegisteredOnServer(context)) {
				// Skips registration.
				Log.i(CommonUtilities.TAG, context.getString(R.string.already_registered));
			} else {
				// Register the existing id with the app server.
				ServerUtilities.register(context, regId);
			}
		}

	}

	/**
	 * Check whether an object (param) is null.
	 *
	 * @param context Context
	 * @param param Object
	 * @param configName String
	 * @throws NullPointerException when param is null
	 */
	private static void checkNotNull(Context context, Object param, String configName) {
		// The message names the missing setting by configName, read from the error_config string
		// resource.
		if (param == null) {
			throw new NullPointerException(context.getString(R.string.error_config, configName));
		}
	}

}
