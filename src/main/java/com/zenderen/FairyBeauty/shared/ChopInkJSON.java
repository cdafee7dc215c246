/*
 * Wraps a server JSON reply shaped as meta.status plus meta.message.subject and body, and keeps
 * those three values for display. Callers set options through the chainable setters, then call
 * get, then optionally showDialog or toast. A 401 status inside get clears cookies and, unless
 * noLogOut was called first, opens the login screen and finishes the current activity.
 */
package com.zenderen.FairyBeauty.shared;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.zenderen.FairyBeauty.LoginActivity;

import org.json.JSONObject;

public class ChopInkJSON
{
	private static final String TAG                     = "FairyBeauty.shared.json";
	public static final String INTENT_AUTHORIZATION_FAILED   = "FairyBeauty.chopink.failed";
	public static final String INTENT_AUTHORIZATION_FAILED_MSG  = "FairyBeauty.chopink.failed.msg";
	/**
	 * Passed as the request code when the login screen is started after a 401.
	 */
	private int     resultCode      = Common.RC_LOGIN;
	private boolean checkGPS        = true;
	/**
	 * This is read only by handle401Error, which get calls, so noLogOut must come before get to
	 * take effect.
	 */
	private boolean logout          = true;

	private int code;
	private String body;
	private String         subject;
	private Context context;

	public ChopInkJSON(Context c)
	{
		this.context = c;
	}

	public int getCode()
	{
		return this.code;
	}

	public String getMessage()
	{
		return body;
	}

	/**
	 * The fields are set in order, so a failure part way leaves the earlier ones set: with meta
	 * {"status":500} and no message, code becomes 500 while subject and body keep their previous
	 * values.
	 */
	public ChopInkJSON get(JSONObject json)
	{
		try
		{
			Log.d(TAG, json.toString());
			try
			{
				
				JSONObject meta = json.getJSONObject("meta");
				this.code = meta.getInt("status");
				meta = meta.getJSONObject("message");
				this.subject = meta.getString("subject");
				this.body = meta.getString("body");

			}
			catch (Exception exception)
			{
				Log.e(TAG, "Error converting JSON", exception);
			}
			// Runs once the status is read, even when the message block is missing or malformed.
			// The context must be an Activity here, because handle401Error casts it.
			if (this.code == 401 && this.context != null)
				handle401Error();
		}
		catch (NullPointerException exception)
		{
			// Reached when json itself is null, because toString throws before the inner try; the
			// reply is then treated as empty with code 0.
			Log.d(TAG, "JSON response return NULL");
			this.body = "";
			this.code = 0;
		}
		return this;
	}

	public void handle401Error()
	{
		// Cookies are cleared even when noLogOut has turned off the redirect.
		new ChopInkRestClient(context).clearCookies();

		if (this.logout)
		{
			Intent intent = new Intent(context, LoginActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// The extras mark the failed authorization and carry the server's body text to the
			// login activity.
			intent.putExtra(INTENT_AUTHORIZATION_FAILED, true);
			intent.putExtra(INTENT_AUTHORIZATION_FAILED_MSG, this.body);
			((Activity) context).setResult(Activity.RESULT_OK);
			((Activity) context).startActivityForResult(intent, this.resultCode);
			((Activity) context).finish();
		}
	}

	/**
	 * The context passed to the constructor must be an Activity, or this cast fails.
	 */
	public void finish()
	{
		((Activity) this.context).finish();
	}

	public ChopInkJSON resultCode(int resultCode)
	{
		this.resultCode = resultCode;
		return this;
	}

	public ChopInkJSON checkGPS(boolean checkGPS)
	{
		this.checkGPS = checkGPS;
		return this;
	}

	public ChopInkJSON noLogOut()
	{
		this.logout = false;
		return this;
	}

	public ChopInkJSON showDialog()
	{
		// Skips the dialog for code 0, which is also the value before any get call, and for a
		// missing or empty body.
		if (code > 0 && this.body != null && !this.body.equals(""))
		{
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this.context);
			alertDialog.setTitle(this.subject);
			alertDialog.setMessage(this.body);
			// The listener is empty, so the button only closes the dialog.
			alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener()
			{

				@Override
				public void onClick(DialogInterface dialog, int which)
				{
				}
			});
			alertDialog.show();
		}
		return this;
	}

	public ChopInkJSON toast()
	{
		// Unlike showDialog, this shows the body whatever the code is.
		Toast.makeText(this.context, this.body, Toast.LENGTH_SHORT).show();
		return this;
	}

	public ChopInkJSON toast(int duration)
	{
		Toast.makeText(this.context, this.body, duration).show();
		return this;
	}
}
