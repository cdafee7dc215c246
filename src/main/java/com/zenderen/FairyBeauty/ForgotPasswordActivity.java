/*
 * A standalone screen where the user types an email address and asks the server to reset that
 * account's password. The Done action hides the keyboard and calls requestPassword, which sends
 * the email through ChopInkApi and shows the server's answer in a dialog. The REST client's
 * cookies are cleared on both outcomes. Leaving the screen by either the Up button or the back key
 * plays a slide-to-the-right animation.
 */
package com.zenderen.FairyBeauty;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.zenderen.FairyBeauty.shared.ChopInkApi;
import com.zenderen.FairyBeauty.shared.ChopInkJSON;
import com.zenderen.FairyBeauty.shared.ChopInkRestClient;
import com.zenderen.FairyBeauty.shared.Common;

import org.json.JSONObject;

public class ForgotPasswordActivity extends ActionBarActivity {

    private EditText mEmail;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgot_pass);
        Common.Helpers.setupStatusBar(this);

		mEmail = (EditText) findViewById(R.id.forgot_email);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.forgot_pass, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Starts as true so the two handled cases need not set it; only the default branch takes
		// the superclass's answer.
		boolean returnResult = true;
		
		switch (item.getItemId()) {
			case android.R.id.home:
				// The Up button goes through onBackPressed, so it gets the same exit animation as
				// the back key.
				onBackPressed();
				break;
			case R.id.action_done:
				Common.Helpers.hideSoftKeyboard(this);
				requestPassword();
				break;
			default:
				returnResult = super.onOptionsItemSelected(item);
		}
		
		return returnResult;
	}

	public void requestPassword() {
        ChopInkApi.init(this)
                .resetPassword(mEmail.getText().toString())
                .call(new ChopInkApi.DialogResponseListener() {

                    @Override
                    public void onSuccess(JSONObject response) {
                        new ChopInkJSON(ForgotPasswordActivity.this)
                                .get(response).showDialog();
                        // clearCookies runs in both callbacks, so the cleanup happens whatever the
                        // result. It runs after the dialog here and before it on failure.
                        new ChopInkRestClient(getApplicationContext()).clearCookies();
                    }

                    @Override
                    public void onFailure(Throwable e, JSONObject response) {
                        new ChopInkRestClient(getApplicationContext()).clearCookies();
                        new ChopInkJSON(ForgotPasswordActivity.this)
                                .noLogOut().get(response).showDialog();
                    }
        });
	}

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super.onBackPressed has finished the activity, replacing the default exit
        // animation with the slide-out.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
    }
}
