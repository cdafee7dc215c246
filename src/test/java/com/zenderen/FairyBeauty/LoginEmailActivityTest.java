/*
 * Logs in through the email form and checks both outcomes. With the right password the activity
 * finishes, opens the main screen, leaves a PHPSESSID cookie in the REST client and saves the
 * account's email and state. With a wrong password the server's message is shown in a dialog.
 */
package com.zenderen.FairyBeauty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.zenderen.FairyBeauty.shared.ChopInkRestClient;
import com.zenderen.FairyBeauty.shared.Common;

import org.apache.http.cookie.Cookie;
import org.junit.Test;
import org.robolectric.Robolectric;

public class LoginEmailActivityTest extends ApiTestCase {

    /**
     * Fills both fields and presses the login menu action; it returns without waiting for the
     * reply, so callers wait or read the dialog themselves.
     */
    private LoginEmailActivity login(String email, String password) {
        final LoginEmailActivity activity = Robolectric.buildActivity(LoginEmailActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.login_email)).setText(email);
        ((EditText) activity.findViewById(R.id.login_password)).setText(password);
        shadowOf(activity).clickMenuItem(R.id.action_login);
        return activity;
    }

    @Test
    public void rightPasswordStoresSessionAndAccountAndOpensMain() {
        final LoginEmailActivity activity = login("amy@example.com", "secret1");
        waitFor(() -> activity.isFinishing());

        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // One cookie named PHPSESSID is enough; |= keeps the flag true once it is found.
        boolean hasSession = false;
        for (Cookie cookie : new ChopInkRestClient(activity).getCookies())
            hasSession |= cookie.getName().equals("PHPSESSID");
        assertTrue(hasSession);
        Common.AppPreferences prefs = new Common.AppPreferences(activity);
        assertEquals("amy@example.com", prefs.getUserEmail());
        assertEquals("Selangor", prefs.getUserState());
    }

    @Test
    public void wrongPasswordShowsServerMessage() {
        login("amy@example.com", "nope");
        assertEquals("Wrong password.", dialogMessage());
    }
}
