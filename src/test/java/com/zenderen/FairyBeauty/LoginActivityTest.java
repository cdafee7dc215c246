/*
 * Checks what LoginActivity shows and starts at launch, depending on the location setting and on a
 * saved login, and checks the Facebook sign-in path. Each test builds the activity through
 * launch() and then reads view visibility, the dialog text, or the next activity Robolectric
 * recorded as started. Because startedActivity consumes the recorded intent, a second call only
 * sees activities started after the first call.
 */
package com.zenderen.FairyBeauty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;
import android.widget.RelativeLayout;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.Session;
import com.zenderen.FairyBeauty.shared.Common;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Date;

public class LoginActivityTest extends ApiTestCase {

    private static LoginActivity launch() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /**
     * Returns the class name of the next started activity, or null when none was started, and
     * removes that intent from the recorded queue.
     */
    private static String startedActivity(Activity activity) {
        Intent started = shadowOf(activity).getNextStartedActivity();
        return started == null ? null : started.getComponent().getClassName();
    }

    @Test
    public void launchWithLocationOffShowsNoteAndSettingsDialog() {
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        // Set before launch so the activity is created with location already off.
        shadowOf(locationManager).setLocationEnabled(false);
        LoginActivity activity = launch();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.location_services_container).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.social_login_container).getVisibility());
        assertEquals(activity.getString(R.string.location_off), dialogMessage());
    }

    @Test
    public void launchWithLocationOnShowsLoginPanelAndNoMain() {
        LoginActivity activity = launch();
        // Two seconds of frames let the logo animation finish before the layout rules are read.
        drawFrames(activity, 2000);
        assertEquals(View.GONE, activity.findViewById(R.id.location_services_container).getVisibility());
        assertNotEquals(View.GONE, activity.findViewById(R.id.social_login_container).getVisibility());
        // Once the logo has slid up, the panel sits below it and fades in.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)
                activity.findViewById(R.id.social_login_container).getLayoutParams();
        assertEquals(R.id.logo_container, params.getRules()[RelativeLayout.BELOW]);
        // With location on but no saved login, nothing is started.
        assertNull(startedActivity(activity));
    }

    @Test
    public void launchWithSavedSessionGoesToMainOnce() {
        logIn("amy@example.com", "secret1");
        LoginActivity activity = launch();
        assertEquals(MainActivity.class.getName(), startedActivity(activity));

        // Location settings changed while the main page is in front.
        activity.sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
        // An always-true condition, so this call only gives the broadcast a chance to be handled
        // before checking that it started no second main screen.
        waitFor(() -> true);
        assertNull(startedActivity(activity));
    }

    @Test
    public void facebookTokenIsExchangedWithApiAndMainOpens() {
        final LoginActivity activity = launch();
        // Facebook's own login screen hands back an opened session with the user's token.
        Session.openActiveSessionWithAccessToken(activity, AccessToken.createFromExistingAccessToken("fb-token-amy",
                new Date(System.currentTimeMillis() + 3600000), new Date(), AccessTokenSource.FACEBOOK_APPLICATION_WEB,
                Arrays.asList("email")), null);
        // Hands the Facebook result back as if its login screen had returned; the request code
        // must be the session's authorize code.
        activity.onActivityResult(Session.DEFAULT_AUTHORIZE_ACTIVITY_CODE, Activity.RESULT_OK, new Intent());
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), startedActivity(activity));
        // The saved email comes from the API's answer to the token exchange.
        assertEquals("amy@example.com", new Common.AppPreferences(activity).getUserEmail());
    }
}
