/*
 * Checks that submitting a known email from the forgot-password screen shows the server's reply,
 * which names that same address, in a dialog.
 */
package com.zenderen.FairyBeauty;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ForgotPasswordActivityTest extends ApiTestCase {

    @Test
    public void knownEmailGetsServerMessage() {
        ForgotPasswordActivity activity = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.forgot_email)).setText("amy@example.com");
        // Tapping the done menu action is what submits the form, so the address must be typed
        // first.
        shadowOf(activity).clickMenuItem(R.id.action_done);
        assertEquals("We have sent an email to amy@example.com with a link to set a new password.", dialogMessage());
    }
}
