/*
 * Email and password login screen, opened from LoginActivity with RC_LOGIN_EMAIL. The action-bar
 * login item hides the keyboard and calls emailLogin, which sends the typed credentials through
 * ChopInkApi. On success it saves the user, opens MainActivity and finishes with RESULT_OK, so
 * LoginActivity closes as well. Links open password recovery and signup. A signup that returns
 * RESULT_OK finishes this screen with RESULT_OK in the same way.
 */
package com.zenderen.FairyBeauty;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zenderen.FairyBeauty.model.User;
import com.zenderen.FairyBeauty.shared.ChopInkApi;
import com.zenderen.FairyBeauty.shared.ChopInkJSON;
import com.zenderen.FairyBeauty.shared.ChopInkRestClient;
import com.zenderen.FairyBeauty.shared.Common;

import org.json.JSONObject;

public class LoginEmailActivity extends ActionBarActivity {
	private static final String TAG = "FairyBeauty.login.email";
	private EditText mEmail;
	private EditText mPassword;
	TextView mOpenSignup;
	TextView mForgotPasswod;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_email);
		Common.Helpers.setupStatusBar(this);
		
		mOpenSignup = (TextView) findViewById(R.id.open_signup);
		mForgotPasswod = (TextView) findViewById(R.id.forgot_password);
		mEmail = (EditText) findViewById(R.id.login_email);
		mPassword = (EditText) findViewById(R.id.login_password);
		
		mOpenSignup.setOnClickListener(new OpenSignupClickListener());
		mForgotPasswod.setOnClickListener(new OpenForgotPasswordClickListener());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.login, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				// The home arrow goes through onBackPressed so the reverse slide animation plays.
				onBackPressed();
			break;
			case R.id.action_login:
				Common.Helpers.hideSoftKeyboard(this);
				emailLogin();
			break;
			 // Handled items fall through to return true; anything else is left to the superclass.
			 default: return super.onOptionsItemSelected(item);
		}
		return true;
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The right-hand slide mirrors the left-hand slide used when the screen was opened.
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
	}
	
	private class OpenForgotPasswordClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getApplicationContext(), ForgotPasswordActivity.class);
			// Started without a request code, since the forgot-password result does not change
			// this screen.
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
		}
	}
	
	private class OpenSignupClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getApplicationContext(), SignupActivity.class);
			// RC_SIGN_UP is matched in onActivityResult to treat a finished signup as a login.
			startActivityForResult(intent, Common.RC_SIGN_UP);
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
		}
	}
	
	public void emailLogin() {
		// The fields are read exactly as typed, with no checks here, so empty text is sent as
		// empty strings.
		ChopInkApi.init(this).emailLogin(mEmail.getText().toString(), mPassword.getText().toString())
			.call(new ChopInkApi.DialogResponseListener() {
				@Override
				public void onSuccess(JSONObject data) {
					User userInfo = new User(data);
					userInfo.saveUserAccount(LoginEmailActivity.this);
					Intent i = new Intent(LoginEmailActivity.this, MainActivity.class);
					// RESULT_OK is set before finish so that LoginActivity, waiting on
					// RC_LOGIN_EMAIL, closes too. onActivityResult here acts only on RC_SIGN_UP, so
					// RC_LOGIN gets no handling in this class.
					LoginEmailActivity.this.setResult(RESULT_OK);
					LoginEmailActivity.this.startActivityForResult(i, Common.RC_LOGIN);
					LoginEmailActivity.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
					LoginEmailActivity.this.finish();
				}
				
				@Override
				public void onFailure(Throwable error, JSONObject baseResponse) {
					// Cookies are cleared on failure so LoginActivity's PHPSESSID check will not
					// treat a leftover session as a login.
					new ChopInkRestClient(LoginEmailActivity.this).clearCookies();
					new ChopInkJSON(LoginEmailActivity.this)
						.noLogOut()
						.get(baseResponse)
						.showDialog();
				}
				
			});
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.i(TAG, "Request Code : " + requestCode + "/ Result Code : "
				+ resultCode);

		// A successful signup ends the same way as a login: RESULT_OK goes up to LoginActivity and
		// this screen closes.
		if (requestCode == Common.RC_SIGN_UP && resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	}

}
