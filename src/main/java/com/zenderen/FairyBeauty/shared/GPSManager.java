/*
 * Listens to the GPS and network providers and keeps the latest fix, which callers read through
 * getLatitude and getLongitude. The constructor seeds the fix with the newest last-known location
 * and registers for updates; stopUsingGPS detaches the listener again. checkGPS and
 * showSettingsAlert let a screen ask the user to turn location on.
 */
package com.zenderen.FairyBeauty.shared;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;

import com.zenderen.FairyBeauty.R;

/**
 * Reads the device's location from the GPS and network providers: the last known fix first, then
 * updates until stopUsingGPS. Latitude and longitude are 0 while there is no fix.
 */
public class GPSManager implements LocationListener {
    /**
     * Hints passed to requestLocationUpdates: 60 000 ms between updates and 10 metres of movement.
     */
    private static final long MIN_TIME = 60 * 1000;
    private static final float MIN_DISTANCE = 10;
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private final Context mContext;
    private final LocationManager mLocationManager;
    private Location mLocation;

    public GPSManager(Context context) {
        mContext = context;
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Only providers enabled at construction are registered; onProviderEnabled does nothing,
        // so if neither is on the position stays 0, 0 for this instance.
        for (String provider : PROVIDERS) {
            if (mLocationManager.isProviderEnabled(provider)) {
                // requestLocationUpdates without a Looper argument delivers on the calling
                // thread's Looper, so this must be built on such a thread, e.g. the main thread.
                mLocationManager.requestLocationUpdates(provider, MIN_TIME, MIN_DISTANCE, this);
                Location last = mLocationManager.getLastKnownLocation(provider);
                // Keeps the newer of the last fixes by time; e.g. a GPS fix at 1000 ms and a
                // network fix at 2000 ms leave the network one.
                if (last != null && (mLocation == null || last.getTime() > mLocation.getTime()))
                    mLocation = last;
            }
        }
    }

    /**
     * True when either provider is on.
     */
    public boolean checkGPS() {
        for (String provider : PROVIDERS) {
            if (mLocationManager.isProviderEnabled(provider))
                return true;
        }
        return false;
    }

    /**
     * Offers the location settings; the result comes back to the activity as Common.RC_GPS.
     */
    public void showSettingsAlert() {
        new AlertDialog.Builder(mContext)
                .setTitle(R.string.gps_title)
                .setMessage(R.string.location_off)
                .setPositiveButton(R.string.settings, new DialogInterface.OnClickListener() {
                    // mContext must be an Activity here, or the cast throws when the button is
                    // tapped.
                    public void onClick(DialogInterface dialog, int which) {
                        ((Activity) mContext).startActivityForResult(
                                new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), Common.RC_GPS);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    public double getLatitude() {
        return mLocation == null ? 0 : mLocation.getLatitude();
    }

    public double getLongitude() {
        return mLocation == null ? 0 : mLocation.getLongitude();
    }

    public void stopUsingGPS() {
        mLocationManager.removeUpdates(this);
    }

    @Override
    public void onLocationChanged(Location location) {
        // Any update from either provider replaces the fix, with no check of accuracy or age.
        mLocation = location;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
