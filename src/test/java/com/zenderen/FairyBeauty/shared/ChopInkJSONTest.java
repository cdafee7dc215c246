/*
 * Checks how ChopInkJSON handles a failed login session and replies that lack a message. envelope
 * builds a reply meta block shaped like the API server's, with a status and a subject and body
 * message.
 */
package com.zenderen.FairyBeauty.shared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.zenderen.FairyBeauty.ApiTestCase;
import com.zenderen.FairyBeauty.LoginActivity;
import com.zenderen.FairyBeauty.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class ChopInkJSONTest extends ApiTestCase {

    private static JSONObject envelope(int status, String body) throws Exception {
        return new JSONObject().put("meta", new JSONObject().put("status", status)
                .put("message", new JSONObject().put("subject", "Authentication Error").put("body", body)));
    }

    @Test
    public void expiredSessionSendsScreenBackToLoginWithMessage() {
        logIn("amy@example.com", "secret1");
        // Clearing the server's sessions makes the cookie the app still holds point at no session,
        // so the next call that needs a login gets 401 with the message Please log in again.
        server.reset(); // the server forgets the session
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> main.isFinishing());

        Intent back = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), back.getComponent().getClassName());
        assertTrue(new ChopInkRestClient(main).getCookies().isEmpty());
        // The login screen is built from the very intent the main screen started, so the message
        // has to travel in that intent to show as a dialog.
        Robolectric.buildActivity(LoginActivity.class, back).setup();
        assertEquals("Please log in again.", dialogMessage());
    }

    @Test
    public void noLogOutClearsCookiesButKeepsScreen() throws Exception {
        logIn("amy@example.com", "secret1");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // With noLogOut a 401 still clears the cookies, but no login screen is started.
        ChopInkJSON json = new ChopInkJSON(activity).noLogOut().get(envelope(401, "Please log in again."));
        assertEquals(401, json.getCode());
        assertTrue(new ChopInkRestClient(activity).getCookies().isEmpty());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void responsesWithoutMessageShowNoDialog() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A null reply gives code 0 and an empty message, and showDialog then shows nothing.
        ChopInkJSON json = new ChopInkJSON(activity).get(null).showDialog();
        assertEquals(0, json.getCode());
        assertEquals("", json.getMessage());
        json = new ChopInkJSON(activity).get(new JSONObject("{\"meta\":{\"status\":500}}")).showDialog();
        assertEquals(500, json.getCode());
        // No dialog was shown for either reply, including the 500 whose meta has no message.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
