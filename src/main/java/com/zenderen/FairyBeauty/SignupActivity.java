/*
 * Collects sign-up details, registers the account through ChopInkApi and, once registration
 * succeeds, logs in with the same email and password before opening MainActivity. The signup menu
 * action drives signUp, whose success callback calls emailLogin, and both calls share one progress
 * dialog held in mProgressDialog. On either failure, cookies are cleared and the server error is
 * shown in a dialog. The gender and birthday fields are filled by a chooser dialog and a date
 * picker rather than by typing.
 */
package com.zenderen.FairyBeauty;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.zenderen.FairyBeauty.model.User;
import com.zenderen.FairyBeauty.shared.ChopInkApi;
import com.zenderen.FairyBeauty.shared.ChopInkJSON;
import com.zenderen.FairyBeauty.shared.ChopInkRestClient;
import com.zenderen.FairyBeauty.shared.Common;
import com.zenderen.FairyBeauty.widget.DatePickerFragment;

import java.util.Locale;

import org.json.JSONObject;

public class SignupActivity extends ActionBarActivity {

    private static final String TAG = "FairyBeauty.signup";
    private EditText mEmail, mPassword, mFirstName, mLastName, mGender, mBirthday, mMobile;
    private TextView mTnC;
    private String[] mGenderList;
    private ArrayAdapter<String> mGenderAdapter;
    /**
     * Progress dialog shared by registration and the login that follows; signUp sets it and
     * emailLogin passes it on.
     */
    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);

        Common.Helpers.setupStatusBar(this);

        mEmail = (EditText) findViewById(R.id.signup_email);
        mPassword = (EditText) findViewById(R.id.signup_password);
        mFirstName = (EditText) findViewById(R.id.signup_fname);
        mLastName = (EditText) findViewById(R.id.signup_lname);
        mGender = (EditText) findViewById(R.id.signup_gender);
        mBirthday = (EditText) findViewById(R.id.signup_birthday);
        mMobile = (EditText) findViewById(R.id.signup_mobile);
        mTnC = (TextView) findViewById(R.id.signup_tnc);

        // Gives the password field the default typeface, since Android otherwise shows password
        // inputs in a monospace font.
        mPassword.setTypeface(Typeface.DEFAULT);
        // Without a LinkMovementMethod, links in the terms text would not respond to taps.
        mTnC.setMovementMethod(LinkMovementMethod.getInstance());
        mGenderList = getResources().getStringArray(R.array.gender);
        mGenderAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_dropdown_item,
                mGenderList);

        mGender.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                AlertDialog.Builder genderBuilder = new AlertDialog.Builder(SignupActivity.this);
                genderBuilder.setTitle(getResources().getString(R.string.gender));
                // An initial checked index of -1 means no gender is preselected; tapping one
                // writes its label lowercased in the default locale, e.g. "Female" becomes
                // "female", into the field and closes the dialog.
                genderBuilder.setSingleChoiceItems(mGenderAdapter, -1, new AlertDialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String gender = mGenderList[which].toLowerCase(Locale.getDefault());
                        mGender.setText(gender);
                        dialog.cancel();
                    }
                });
                AlertDialog genderAlert = genderBuilder.create();
                genderAlert.show();
            }
        });

        mBirthday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                DatePickerFragment newFragment = new DatePickerFragment();
                newFragment.setEditText(mBirthday);
                newFragment.show(getSupportFragmentManager(), "datePicker");
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.signup, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Starts as handled; only unknown items fall through to the superclass, whose answer is
        // returned instead.
        boolean ret = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up navigation goes through onBackPressed so it plays the same slide animation as
                // the back key.
                onBackPressed();
                break;
            case R.id.action_signup:
                // The keyboard is hidden first, before the request and any dialog it brings up.
                Common.Helpers.hideSoftKeyboard(SignupActivity.this);
                signUp();
                break;
            default:
                ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }

    private void signUp() {
        // The dialog returned by getProgressDialog after keepProgressDialog is stored so that
        // emailLogin can hand the same dialog to the login call.
        mProgressDialog = ChopInkApi.init(this)
                .registerAccount(mEmail.getText().toString(),
                        mPassword.getText().toString(),
                        mFirstName.getText().toString(),
                        mLastName.getText().toString(),
                        mGender.getText().toString(),
                        mBirthday.getText().toString(),
                        mMobile.getText().toString()
                ).keepProgressDialog()
                .call(new ChopInkApi.DialogResponseListener() {

                    @Override
                    public void onSuccess(JSONObject result) {
                        // A successful registration leads straight into a login with the same
                        // email and password.
                        emailLogin();

                    }

                    @Override
                    public void onFailure(Throwable e, JSONObject error) {
                        // On failure, stored cookies are cleared and the error JSON is shown in a
                        // dialog, with noLogOut set on the parser before it reads the error.
                        new ChopInkRestClient(SignupActivity.this).clearCookies();
                        new ChopInkJSON(SignupActivity.this)
                                .noLogOut()
                                .get(error)
                                .showDialog();

                    }
                }).getProgressDialog();


    }

    /**
     * Logs in with the entered email and password, reusing the dialog from signUp; because it
     * reads mProgressDialog, it expects signUp to have set it.
     */
    public void emailLogin() {
        // make api call
        ChopInkApi.init(this)
                .emailLogin(mEmail.getText().toString(),
                        mPassword.getText().toString())
                .setProgressDialog(mProgressDialog)
                .call(new ChopInkApi.DialogResponseListener() {

                    @Override
                    public void onSuccess(JSONObject result) {

                        // The login response is turned into a User and saved before MainActivity
                        // starts.
                        User userInfo = new User(result);
                        userInfo.saveUserAccount(SignupActivity.this);

                        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                        // RESULT_OK is set before finish so the activity that opened sign-up
                        // receives success.
                        setResult(RESULT_OK);
                        startActivityForResult(intent, Common.RC_LOGIN);
                        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                        // Finishing takes sign-up off the back stack, so pressing back from
                        // MainActivity does not return here.
                        finish();
                    }

                    @Override
                    public void onFailure(Throwable e, JSONObject error) {
                        // Same failure handling as registration: cookies cleared, error dialog
                        // shown.
                        new ChopInkRestClient(SignupActivity.this).clearCookies();
                        new ChopInkJSON(SignupActivity.this)
                                .noLogOut()
                                .get(error)
                                .showDialog();

                    }
                });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Comes after super.onBackPressed so the slide animation applies to the closing
        // transition.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
    }
}
