/*
 * Exercises the settings page of the main screen against the API server, then checks what the
 * server stored and what the app saved to its preferences. Each test opens the page through
 * openSettings, which also keeps the activity in mMain so later steps can click menu items, read
 * its shadow and build preferences from it. Steps whose effect is not immediate are followed by a
 * waitFor poll, and the server's reply is read back through dialogMessage.
 */
package com.zenderen.FairyBeauty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.zenderen.FairyBeauty.shared.ChopInkRestClient;
import com.zenderen.FairyBeauty.shared.Common;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayInputStream;

public class SettingTest extends ApiTestCase {

    private MainActivity mMain;

    /**
     * Keeps the launched activity in mMain before returning the view of page 4, because menu
     * clicks, started intents and preferences are all read from that activity later.
     */
    private View openSettings() {
        mMain = launchToMain();
        return page(mMain, 4).getView();
    }

    private static String field(View root, int id) {
        return ((EditText) root.findViewById(id)).getText().toString();
    }

    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    @Test
    public void profileShowsAccountAndSavesEditsAndPicture() throws Exception {
        final View root = openSettings();
        assertEquals("amy@example.com", field(root, R.id.edt_email));
        assertEquals("Amy", field(root, R.id.edt_fname));
        assertEquals("46000", field(root, R.id.edt_postcode));
        // The state field is not filled at the same time as the other fields, so the test polls
        // until it reads Selangor instead of asserting at once.
        waitFor(() -> field(root, R.id.edt_state).equals("Selangor"));
        assertEquals("Malaysia", field(root, R.id.edt_country));

        type(root, R.id.edt_fname, "Amelia");
        type(root, R.id.edt_address, "3 Orchard Road");
        root.findViewById(R.id.edt_country).performClick();
        // Picks the second entry of the country dialog; the state field is then expected to change
        // from Selangor to Singapore.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        waitFor(() -> field(root, R.id.edt_state).equals("Singapore"));

        // The gallery hands back a picture.
        Uri picture = Uri.parse("content://media/external/images/media/7");
        // Registering the stream lets the content resolver hand these four bytes to the app when
        // it opens the picture uri.
        shadowOf(mMain.getContentResolver()).registerInputStream(picture,
                new ByteArrayInputStream(new byte[]{1, 2, 3, 4}));
        root.findViewById(R.id.profile_image).performClick();
        // Takes the intent the profile image click started and answers it with RESULT_OK and the
        // picture uri, as a gallery app would.
        Intent pick = shadowOf(mMain).getNextStartedActivity();
        shadowOf(mMain).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));

        shadowOf(mMain).clickMenuItem(R.id.action_profile_save);
        assertEquals("Your profile has been saved.", dialogMessage());
        JSONObject account = server.account("amy@example.com");
        assertEquals("Amelia", account.getString("first_name"));
        // The server stores country and state as plain ids, so the dialog choice is expected to
        // have sent country 2 and state 4.
        assertEquals(2, account.getInt("country"));
        assertEquals(4, account.getInt("state"));
        // The server gives pic a /pics/upload/ address only when a multipart part named picture
        // with a filename arrives, so this proves the picture was uploaded as a file.
        assertTrue(account.getString("pic").contains("/pics/upload/"));
        Common.AppPreferences prefs = new Common.AppPreferences(mMain);
        assertEquals("Amelia", prefs.getUserFname());
        assertEquals("3 Orchard Road", prefs.getUserAddress());
        assertEquals("Singapore", prefs.getUserCountry());
        // The saved preference must equal the address the server returned, not the local content
        // uri.
        assertEquals(account.getString("pic"), prefs.getUserPic());
    }

    @Test
    public void countryWithoutStatesSavesNoState() throws Exception {
        final View root = openSettings();
        waitFor(() -> field(root, R.id.edt_state).equals("Selangor"));
        root.findViewById(R.id.edt_country).performClick();
        // Picks the third country, which is expected to have no states, so the state field clears.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        waitFor(() -> field(root, R.id.edt_state).isEmpty());
        shadowOf(mMain).clickMenuItem(R.id.action_profile_save);
        assertEquals("Your profile has been saved.", dialogMessage());
        // The server's intParam turns a missing or non-numeric state into 0, so this holds whether
        // the app sends 0 or omits the field.
        assertEquals(0, server.account("amy@example.com").getInt("state"));
    }

    private void changePassword(View root, String current, String password) {
        root.findViewById(R.id.change_pass).performClick();
        // The password form is not there right after the click, so its fields are looked up only
        // once current_password exists.
        waitFor(() -> root.findViewById(R.id.current_password) != null);
        type(root, R.id.current_password, current);
        type(root, R.id.new_password, password);
        // Typing the same text into both new fields lets the server's match check pass, so only
        // the current password decides the outcome.
        type(root, R.id.new_password_again, password);
        shadowOf(mMain).clickMenuItem(R.id.action_password_save);
    }

    @Test
    public void changedPasswordWorksForNextLogin() {
        // secret1 is the current password the seed account logs in with elsewhere in these tests.
        changePassword(openSettings(), "secret1", "newSecret");
        assertEquals("Your password has been changed.", dialogMessage());
        // Logging in with the new password proves the server kept the change, not just the dialog
        // text.
        logIn("amy@example.com", "newSecret");
    }

    @Test
    public void wrongCurrentPasswordShowsServerMessage() {
        // The server compares the current password before the new ones, so this message appears
        // even though both new fields match.
        changePassword(openSettings(), "guess", "newSecret");
        assertEquals("The current password is wrong.", dialogMessage());
    }

    @Test
    public void companyPageLoadsServerHtml() {
        final View root = openSettings();
        root.findViewById(R.id.company).performClick();
        // Polls until the web view exists and has been given data, since the company page fetches
        // its HTML from the server first.
        waitFor(() -> root.findViewById(R.id.company_webview) != null
                && shadowOf((WebView) root.findViewById(R.id.company_webview)).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf((WebView) root.findViewById(R.id.company_webview)).getLastLoadDataWithBaseURL().data
                .contains("<h2>About FairyBeauty</h2>"));
    }

    @Test
    public void logoutEndsSessionClearsAccountAndOpensLogin() {
        View root = openSettings();
        // Exactly one live session is expected here, the one opened by launchToMain.
        assertEquals(1, server.sessionCount());
        root.findViewById(R.id.logout).performClick();
        waitFor(() -> mMain.isFinishing());
        // The log out call removes the session on the server, so the count drops back to 0.
        assertEquals(0, server.sessionCount());
        assertTrue(new ChopInkRestClient(mMain).getCookies().isEmpty());
        // A null postcode shows the stored account was removed, the same check UserTest makes
        // after removeUserAccount.
        assertEquals(null, new Common.AppPreferences(mMain).getUserPostcode());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(mMain).getNextStartedActivity().getComponent().getClassName());
    }
}
