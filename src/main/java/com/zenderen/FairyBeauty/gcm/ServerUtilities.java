/*
 * Registers and unregisters this device with the app server through ChopInkApi, pairing a device
 * UUID kept in the app preferences with the GCM registration id. Each call rebuilds the
 * preferences wrapper, sends one request, and lets the response listener record the outcome. On
 * success, register marks the device as registered with GCMRegistrar, stores the id and turns
 * notifications on. On failure, and after a successful unregister, the server flag is cleared and
 * notifications are turned off. Both methods broadcast a message for the user through
 * CommonUtilities.displayMessage.
 */
package com.zenderen.FairyBeauty.gcm;

import android.content.Context;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;
import com.zenderen.FairyBeauty.R;
import com.zenderen.FairyBeauty.shared.ChopInkApi;
import com.zenderen.FairyBeauty.shared.Common;

import org.json.JSONObject;

/**
 * Helper class used to register the device with the app server.
 */
public final class ServerUtilities {

    private static final String TAG = "FairyBeauty.gcm";
    private static final int MAX_ATTEMPTS = 5;

    /**
     * Static and shared by every call; it is written only inside the register listeners and read
     * as the return value of register.
     */
    static boolean isSuccess = false;
    private static Common.AppPreferences _appPrefs;

    /**
     * Register this account/device pair within the server.
     *
     * @return the result of the last completed registration request.
     */
    public static boolean register(final Context context, final String regId) {

        // Reassigned on each register or unregister call, so the listeners use the preferences
        // object of the most recent call.
        _appPrefs = new Common.AppPreferences(context);

        Log.i(TAG, "registering device (regId = " + regId + ")");

        // A UUID is created once and then reused, so the same guid is sent on every later register
        // and unregister.
        if(_appPrefs.getUUID() == null)
            _appPrefs.generateUUID();

        String deviceGUID = _appPrefs.getUUID();

        ChopInkApi.init(context).registerDevice(deviceGUID, regId)
                .call(new ChopInkApi.JsonResponseListener() {
                    @Override
                    public void onSuccess(JSONObject response) {

                        Log.i(TAG, response.toString());

                        // With this flag set, CommonUtilities.registerGCM skips the server step
                        // the next time a stored GCM id already exists.
                        GCMRegistrar.setRegisteredOnServer(context, true);

                        String message = context.getString(R.string.server_registered);
                        CommonUtilities.displayMessage(context, message);

                        _appPrefs.saveRegID(regId);
                        _appPrefs.saveNotification(true);

                        isSuccess = true;

                    }
                    @Override
                    public void onFailure(Throwable e, JSONObject response) {

                        Log.i(TAG, String.valueOf(response));

                        String message = context.getString(R.string.server_register_error, MAX_ATTEMPTS);
                        CommonUtilities.displayMessage(context, message);

                        // With this flag cleared, registerGCM sends the stored id to the server
                        // again the next time it runs.
                        GCMRegistrar.setRegisteredOnServer(context, false);
                        _appPrefs.saveNotification(false);

                        isSuccess = false;

                    }
                });

        return isSuccess;
    }

    /**
     * Issues a unregistration request to the server.
     *
     * @param context application's context.
     * @param regId registration id.
     */
    public static void unregister(final Context context, final String regId) {

        Log.i(TAG, "unregistering device (regId = " + regId + ")");

        _appPrefs = new Common.AppPreferences(context);

        // Only the stored UUID is sent to the server; regId is used here just for logging.
        ChopInkApi.init(context).unregisterDevice(_appPrefs.getUUID())
                .call(new ChopInkApi.JsonResponseListener() {
                    @Override
                    public void onSuccess(JSONObject response) {

                        Log.i(TAG, response.toString());

                        GCMRegistrar.setRegisteredOnServer(context, false);

                        String message = context.getString(R.string.server_unregistered);
                        _appPrefs.saveNotification(false);

                        CommonUtilities.displayMessage(context, message);
                    }

                    @Override
                    public void onFailure(Throwable e, JSONObject response) {

                        Log.i(TAG, String.valueOf(response));

                        String message = context.getString(R.string.server_unregister_error,
                                e.getMessage());
                        CommonUtilities.displayMessage(context, message);
                    }
                });
    }

}
