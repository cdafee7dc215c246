/*
 * Counts down 15 seconds from the moment the service is created, broadcasting the time left each
 * second. Each broadcast carries the remaining milliseconds in the long extra "countdown" on the
 * action COUNTDOWN_BR, and the last one sends 0. The timer runs from onCreate and is cancelled in
 * onDestroy, and the service cannot be bound.
 */
package com.zenderen.FairyBeauty.shared;

import android.app.Service;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.util.Log;

public class CountDownService extends Service{
    private  static final String TAG = "BroadcastService";
    public static final String COUNTDOWN_BR = "com.zenderen.FairyBeauty.shared";
    /**
     * One intent is reused for every broadcast, with its "countdown" extra overwritten each time.
     */
    Intent mCountdownIntent = new Intent(COUNTDOWN_BR);
    CountDownTimer mCountDownTimer = null;

    @Override
    public void onCreate() {

        super.onCreate();
        Log.i(TAG, "Starting timer...");

        // 15000 ms total with 1000 ms ticks; the onTick log shows whole seconds, e.g. 14500 ms
        // logs 14.
        mCountDownTimer = new CountDownTimer(15000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                Log.i(TAG, "Countdown seconds remaining: " + millisUntilFinished / 1000);
                mCountdownIntent.putExtra("countdown", millisUntilFinished);
                sendBroadcast(mCountdownIntent);
            }

            @Override
            public void onFinish() {
                mCountdownIntent.putExtra("countdown", 0L);
                sendBroadcast(mCountdownIntent);
                Log.i(TAG, "Timer finished");
            }
        };

        mCountDownTimer.start();
    }


    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onDestroy() {

        // Cancelling stops further ticks, so no broadcasts go out after the service is destroyed.
        mCountDownTimer.cancel();
        Log.i(TAG, "Timer cancelled");
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }
}
