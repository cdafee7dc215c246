/*
 * Shows a full-screen camera scanner, and the first code it reads is passed with the current GPS
 * latitude and longitude to ChopInkApi.scanQRCode. A handled reply, whether success or failure, is
 * vibrated, broadcast under SCANNER_BR with the reply as a JSON string and a success flag, and the
 * activity then finishes. The camera runs only between onResume and onPause, and the GPS manager
 * made in onCreate is stopped in onDestroy.
 */
package com.zenderen.FairyBeauty;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;

import com.google.zxing.Result;
import com.zenderen.FairyBeauty.shared.ChopInkApi;
import com.zenderen.FairyBeauty.shared.Common;
import com.zenderen.FairyBeauty.shared.GPSManager;
import com.zenderen.FairyBeauty.widget.CustomScannerView;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import org.json.JSONObject;

/**
 * This activity opens a camera preview. If the camera captures a barcode,
 * it is sent to the server and the result is broadcast.
 */
public class ScannerActivity extends ActionBarActivity implements ZXingScannerView.ResultHandler {

    /**
     * Broadcast action for scan results; each intent carries "response" (the JSON text) and
     * "success" (a boolean).
     */
    public static final String SCANNER_BR = "com.zenderen.FairyBeauty.scanner";
    private CustomScannerView mScannerView;
    private GPSManager mGpsManager;

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
    	Common.Helpers.setupStatusBar(this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mGpsManager = new GPSManager(this);

        //init the scan view
        //it will fill the whole screen
        mScannerView = new CustomScannerView(this);
        setContentView(mScannerView);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The handler is set before the camera starts so that the first decoded frame already has
        // somewhere to go.
        mScannerView.setResultHandler(this);
        mScannerView.startCamera();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stopping in onPause releases the camera while the activity is hidden; onResume starts it
        // again.
        mScannerView.stopCamera();
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

    @Override
    public void handleResult(Result rawResult) {
        //handle the scanner response
        //get the original string
        final Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        //setup the response handler
        ChopInkApi.init(this).scanQRCode(rawResult.getText(),mGpsManager.getLatitude(),mGpsManager.getLongitude())
                .call(new ChopInkApi.JsonResponseListener() {
            @Override
            public void onSuccess(JSONObject response) {
                vibrator.vibrate(500); // Vibrate for 500 milliseconds
                Intent broadcastIntent = new Intent(SCANNER_BR);
                broadcastIntent.putExtra("response",response.toString());
                broadcastIntent.putExtra("success",true);
                sendBroadcast(broadcastIntent);
                finish();
            }

            @Override
            public void onFailure(Throwable e, JSONObject response) {
                //without a response, restart the camera and scan again
                try {
                    Intent broadcastIntent = new Intent(SCANNER_BR);
                    // If the failure has no JSON, toString throws here before any broadcast is
                    // sent; the catch below then restarts the camera, and the activity stays open
                    // for another scan.
                    broadcastIntent.putExtra("response", response.toString());
                    broadcastIntent.putExtra("success", false);
                    vibrator.vibrate(500);// Vibrate for 500 milliseconds
                    sendBroadcast(broadcastIntent);
                    finish();
                } catch (NullPointerException ex) {
                    ex.printStackTrace();
                    mScannerView.startCamera();
                }
            }
        });
    }

	@Override
	public void onDestroy() {
		super.onDestroy();
        // Pairs with the GPSManager created in onCreate, so location updates stop when the
        // activity is destroyed.
        mGpsManager.stopUsingGPS();
	}
}
