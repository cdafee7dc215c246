/*
 * Makes sure location services are on before offering Facebook or email login, and sends a
 * signed-in user on to MainActivity. onCreate either checks GPS or goes straight to showLogin.
 * showLogin looks for an existing PHPSESSID cookie, opening the main page if it finds one, and
 * then slides the logo up. When that slide ends, its listener anchors the social login container
 * below the logo and fades it in. A provider-change receiver reruns the GPS check for as long as
 * the activity lives. The Facebook UiLifecycleHelper is fed every lifecycle and activity-result
 * call. When a session comes back opened, its token is copied, the session is cleared, and the
 * token is exchanged with the server in facebookLogin.
 */
package com.zenderen.FairyBeauty;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.LoginButton;
import com.zenderen.FairyBeauty.model.User;
import com.zenderen.FairyBeauty.shared.ChopInkApi;
import com.zenderen.FairyBeauty.shared.ChopInkJSON;
import com.zenderen.FairyBeauty.shared.ChopInkRestClient;
import com.zenderen.FairyBeauty.shared.Common;
import com.zenderen.FairyBeauty.shared.GPSManager;

import java.util.Arrays;
import java.util.List;

import org.apache.http.cookie.Cookie;
import org.json.JSONObject;

public class LoginActivity extends Activity {
	private static final String TAG = "FairyBeauty.activity.login";

	private UiLifecycleHelper uiHelper;
	LoginButton authButton;
	RelativeLayout mSwitchEmailLogin;
	Animation animSlideUpLogo;
	Animation animFadeIn;
	private View mSocialContainer;
	private View mLogoContainer;
	private View mLocationServices;
	private String mFacebookToken;

	private GPSManager mGPS;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		Common.Helpers.setupStatusBar(this);

		mGPS = new GPSManager(this);
		// Registered here and unregistered when the main page opens or in onDestroy, so the login
		// and location panels follow provider changes only while this activity is the app's page.
		registerReceiver(mHandleMessageReceiver, new IntentFilter(
				LocationManager.PROVIDERS_CHANGED_ACTION));

		// The helper routes session changes to callback; it must exist before its onCreate and
		// before any of the lifecycle forwards below.
		uiHelper = new UiLifecycleHelper(this, callback);
		uiHelper.onCreate(savedInstanceState);

		mSocialContainer = findViewById(R.id.social_login_container);
		mSwitchEmailLogin = (RelativeLayout) findViewById(R.id.switch_email_login);
		mLocationServices = findViewById(R.id.location_services_container);
		mLogoContainer = findViewById(R.id.logo_container);

		mSwitchEmailLogin.setOnClickListener(new SwitchLoginClickListener());
		authButton = (LoginButton) findViewById(R.id.authButton);
		// Asks Facebook only for the email read permission.
		authButton.setReadPermissions(Arrays.asList("email"));
		animSlideUpLogo = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.slide_up_logo);
		animFadeIn = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.fade_in);

		// A caller passes false to skip the location check; without the extra the check runs.
		boolean checkGPS = getIntent().getBooleanExtra(Common.INTENT_CHECK_GPS, true);
		boolean authentication = getIntent().getBooleanExtra(
				ChopInkJSON.INTENT_AUTHORIZATION_FAILED, false);
		// When a caller flags a failed authentication, its message extra is shown in a dialog, and
		// login then continues as usual.
		if (authentication) {
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
			alertDialog.setTitle("Authentication Error");
			alertDialog.setMessage(getIntent().getStringExtra(
					ChopInkJSON.INTENT_AUTHORIZATION_FAILED_MSG));
			alertDialog.setPositiveButton("Ok", null);
			alertDialog.show();
		}

		// Set before checkGPS or showLogin runs, because showLogin starts this animation and the
		// container placement depends on its end callback.
		animSlideUpLogo.setAnimationListener(new SlideLogoAnimationListener());
		if (checkGPS) {
			checkGPS();
		} else {
			showLogin();
		}
	}

	private void startMainPage() {
		Intent i = new Intent(LoginActivity.this, MainActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		setResult(RESULT_OK);
		unregisterReceiver(mHandleMessageReceiver);
		// RC_LOGIN is matched in onActivityResult, which finishes this activity once
		// MainActivity returns.
		startActivityForResult(i, Common.RC_LOGIN);
		overridePendingTransition(android.R.anim.fade_in,
				android.R.anim.fade_out);
	}
	
	private class SlideLogoAnimationListener implements Animation.AnimationListener {

		@Override
		public void onAnimationEnd(Animation animation) {
			// The container's layout params are changed only after the logo has moved, so the
			// fade-in starts from its final position below the logo.
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mSocialContainer
					.getLayoutParams();
			params.addRule(RelativeLayout.BELOW, mLogoContainer.getId());
			mSocialContainer.setLayoutParams(params);
			mSocialContainer.startAnimation(animFadeIn);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}
	}

	/*
	 * Check if GPS has been turned on, otherwise show the settings alert
	 */
	private boolean checkGPS() {
		// When GPS is on, this shows login and returns true; otherwise it swaps in the location
		// panel, opens the settings prompt and returns false.
		if (mGPS.checkGPS()) {
			showLogin();
			return true;
		} else {
			hideLogin();
			mGPS.showSettingsAlert();
			return false;
		}
	}

	private void showLogin() {
		mLocationServices.setVisibility(View.GONE);
		// INVISIBLE, unlike the GONE used in hideLogin, keeps the container in the layout so the
		// slide listener can reposition it.
		mSocialContainer.setVisibility(View.INVISIBLE);
		checkAuthentication();
	}

	private void hideLogin() {
		mSocialContainer.setVisibility(View.GONE);
		mLocationServices.setVisibility(View.VISIBLE);
	}

	/*
	 * Check if user already logged in
	 */
	private void checkAuthentication() {
		ChopInkRestClient client = new ChopInkRestClient(this);
		List<Cookie> cookies = client.getCookies();
		// A PHPSESSID cookie held by the REST client counts as a live server session. In that case
		// the main page opens without asking for login, and the logo animation still runs
		// afterwards.
		for (Cookie cookie : cookies) {
			if (cookie.getName().equals("PHPSESSID")) {
				startMainPage();
			}
		}
		mLogoContainer.startAnimation(animSlideUpLogo);
	}

	@Override
	public void onBackPressed() {
		// Finishes directly instead of using the default back handling.
		finish();
	}

	private class SwitchLoginClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getApplicationContext(),
					LoginEmailActivity.class);
			// RC_LOGIN_EMAIL: onActivityResult passes on RESULT_OK and closes this screen when
			// email login succeeds.
			startActivityForResult(intent, Common.RC_LOGIN_EMAIL);
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
		}
	}

	/**
	 * On success, the account returned by the server is saved and the main page opens. On failure,
	 * the cookies are cleared so that checkAuthentication will not mistake a stale session for a
	 * login, and the server's error is shown in a dialog without logging out.
	 */
	public void facebookLogin(String accessToken) {
		ChopInkApi.init(this).facebookLogin(accessToken)
				.call(new ChopInkApi.DialogResponseListener() {
					@Override
					public void onSuccess(JSONObject data) {
						User userInfo = new User(data);
						userInfo.saveUserAccount(LoginActivity.this);
						startMainPage();
					}

					@Override
					public void onFailure(Throwable error, JSONObject baseResponse) {
						new ChopInkRestClient(LoginActivity.this).clearCookies();
						new ChopInkJSON(LoginActivity.this)
							.noLogOut()
							.get(baseResponse)
							.showDialog();
					}
				});
	}

	private Session.StatusCallback callback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state,
				Exception exception) {
			onSessionStateChange(session, state, exception);
		}
	};

	private void onSessionStateChange(Session session, SessionState state,
			Exception exception) {
		if (state.isOpened()) {
			mFacebookToken = session.getAccessToken();
			Log.i(TAG, "Facebook session opened...");
		} else if (state.isClosed()) {
			Log.i(TAG, "Facebook Logged out...");
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		uiHelper.onResume();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwarded before the session check so the Facebook SDK can finish a pending login from
		// this result.
		uiHelper.onActivityResult(requestCode, resultCode, data);
		Log.i(TAG, "Request Code : " + requestCode + "/ Result Code : "
				+ resultCode);

		// When MainActivity closes, this activity finishes too; the rest of the method still runs
		// afterwards.
		if (requestCode == Common.RC_LOGIN) {
			Log.i(TAG, "Close App");
			finish();
		}

		Session session = Session.getActiveSession();
		if (session.isOpened()) {
			// save access token
			mFacebookToken = session.getAccessToken();
			Log.i(TAG, "facebook session is opened...");
			// clear the facebook session and log in to the server with the token
			session.closeAndClearTokenInformation();
			facebookLogin(mFacebookToken);
		} else if (requestCode == Common.RC_GPS) {
			Log.i(TAG, "Location settings return true");
		} else if (requestCode == Common.RC_LOGIN_EMAIL && resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		uiHelper.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		uiHelper.onDestroy();
		mGPS.stopUsingGPS();
		// Unregistering a receiver that is not registered (the main page was opened) throws
		// IllegalArgumentException, so the exception is caught and logged here.
		try {
			unregisterReceiver(mHandleMessageReceiver);
		} catch (IllegalArgumentException e) {
			Log.e(TAG, "IllegalArgumentException : Receiver not registered!");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		uiHelper.onSaveInstanceState(savedInstanceState);
	}

	/*
	 * Manipulate GPS status changes
	 */
	private final GpsLocationReceiver mHandleMessageReceiver = new GpsLocationReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (mGPS.checkGPS()) {
				showLogin();
			} else {
				hideLogin();
				mGPS.showSettingsAlert();
			}
		}
	};

}
