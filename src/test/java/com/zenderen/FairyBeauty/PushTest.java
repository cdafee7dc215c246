/*
 * Checks the push path: starting the main screen registers the device, and an incoming news
 * message posts a notification, badges the News tab and opens the post. The tests wait until a
 * service start has been recorded and then call runGcmService, which runs each queued
 * GCMIntentService intent in turn. The API's device record is then read back through server and
 * compared with the token and UUID saved in preferences.
 */
package com.zenderen.FairyBeauty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.zenderen.FairyBeauty.gcm.GCMIntentService;
import com.zenderen.FairyBeauty.shared.Common;
import com.zenderen.FairyBeauty.widget.CustomPagerSlidingTabStrip;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class PushTest extends ApiTestCase {

    /** Android runs the intent service that the GCM receiver starts. */
    static void runGcmService() {
        Application app = RuntimeEnvironment.getApplication();
        Intent started;
        // Keeps going until no started service is left, so starts queued while an intent is
        // handled are run as well; a start for any other service fails the assertion.
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            assertEquals(GCMIntentService.class.getName(), started.getComponent().getClassName());
            // Creates the service and hands it the intent directly on this thread.
            Robolectric.buildIntentService(GCMIntentService.class, started).create().handleIntent();
        }
    }

    @Test
    public void startingMainRegistersDeviceWithPushServiceAndApi() throws Exception {
        logIn("amy@example.com", "secret1");
        startMain();
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        runGcmService();

        final Common.AppPreferences prefs = new Common.AppPreferences(RuntimeEnvironment.getApplication());
        // Registration counts as done once a registration id is saved; the device is then looked
        // up by the app's UUID.
        waitFor(() -> !prefs.getRegID().isEmpty());
        JSONObject device = server.device(prefs.getUUID());
        assertNotNull(device);
        assertEquals(prefs.getRegID(), device.getString("token"));
        // The registered device must be tied to account 1.
        assertEquals(1, device.getInt("account"));
    }

    @Test
    public void newsMessageNotifiesBadgesNewsTabAndOpensPost() {
        logIn("amy@example.com", "secret1");
        Application app = RuntimeEnvironment.getApplication();
        // A C2DM RECEIVE broadcast with the app's package as category, carrying type news, id 3
        // and the message text.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .addCategory(app.getPackageName())
                .putExtra("type", "news").putExtra("id", "3").putExtra("message", "Chinese New Year hours"));
        waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        runGcmService();

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is stored under the post id, 3.
        Notification notification = shadowOf(manager).getNotification(3);
        assertEquals("Chinese New Year hours", shadowOf(notification).getContentText().toString());

        MainActivity main = startMain();
        View newsTab = ((CustomPagerSlidingTabStrip) main.findViewById(R.id.tabs)).getTabContainer().getChildAt(0);
        TextView count = (TextView) newsTab.findViewById(R.id.tab_count);
        assertEquals(View.VISIBLE, count.getVisibility());
        // One unread news message gives a badge of 1.
        assertEquals("1", count.getText().toString());

        // The notification's saved intent is used to build a fresh main screen, which must open on
        // the News tab and show post 3.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        final MainActivity opened = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        assertEquals(0, ((ViewPager) opened.findViewById(R.id.pager)).getCurrentItem());
        waitFor(() -> {
            TextView title = (TextView) opened.findViewById(R.id.news_title);
            return title != null && title.getText().toString().equals("Chinese New Year hours");
        });
    }
}
