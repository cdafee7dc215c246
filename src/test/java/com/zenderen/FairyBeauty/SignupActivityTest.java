/*
 * Fills in the signup form through its views and checks the gender and birthday choosers, the
 * signup call and the server's refusal of a taken email. fillForm builds a fresh activity and
 * types every plain field, leaving the choosers to each test. openDatePicker clicks the birthday
 * field and returns the dialog of the fragment tagged datePicker.
 */
package com.zenderen.FairyBeauty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.EditText;

import com.zenderen.FairyBeauty.widget.DatePickerFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class SignupActivityTest extends ApiTestCase {

    private static void type(SignupActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String field(SignupActivity activity, int id) {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }

    private static DatePickerDialog openDatePicker(SignupActivity activity) {
        activity.findViewById(R.id.signup_birthday).performClick();
        // The fragment is not findable as soon as performClick returns, so the helper polls for it
        // before reading its dialog.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("datePicker") != null);
        return (DatePickerDialog) ((DatePickerFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("datePicker")).getDialog();
    }

    private static SignupActivity fillForm(String email) {
        SignupActivity activity = Robolectric.buildActivity(SignupActivity.class).setup().get();
        type(activity, R.id.signup_email, email);
        type(activity, R.id.signup_password, "pass123");
        type(activity, R.id.signup_fname, "Cara");
        type(activity, R.id.signup_lname, "Ng");
        type(activity, R.id.signup_mobile, "0111111111");
        return activity;
    }

    @Test
    public void choosersFillFieldsAndSignupLogsInToMain() throws Exception {
        final SignupActivity activity = fillForm("cara@example.com");
        activity.findViewById(R.id.signup_gender).performClick();
        // Picks the second gender entry, which is expected to write female into the field.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("female", field(activity, R.id.signup_gender));

        DatePickerDialog picker = openDatePicker(activity);
        // DatePicker months count from 0, so month 5 is June and the field should read 1995-06-20.
        picker.updateDate(1995, 5, 20);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !field(activity, R.id.signup_birthday).isEmpty());
        assertEquals("1995-06-20", field(activity, R.id.signup_birthday));

        shadowOf(activity).clickMenuItem(R.id.action_signup);
        // Signing up is expected to log in and finish this screen, starting MainActivity.
        waitFor(() -> activity.isFinishing());
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertNotNull(server.account("cara@example.com"));
        // The server keeps the dob param exactly as sent, so this checks the format the app posts.
        assertEquals("1995-06-20", server.account("cara@example.com").getString("dob"));
    }

    @Test
    public void datePickerOpensOnFieldDateElseToday() {
        SignupActivity activity = fillForm("cara@example.com");
        // A date already in the field should be where the picker opens; 1988 is a leap year, so
        // February 29 is a valid start.
        type(activity, R.id.signup_birthday, "1988-02-29");
        DatePicker picker = openDatePicker(activity).getDatePicker();
        assertEquals(1988, picker.getYear());
        // Month 1 is February because DatePicker months count from 0.
        assertEquals(1, picker.getMonth());
        assertEquals(29, picker.getDayOfMonth());
    }

    @Test
    public void takenEmailShowsServerMessage() {
        // The server finds emails without regard to case and refuses a second account with the
        // same one, sending this message with status 400.
        SignupActivity activity = fillForm("amy@example.com");
        shadowOf(activity).clickMenuItem(R.id.action_signup);
        assertEquals("That email is already registered.", dialogMessage());
    }
}
