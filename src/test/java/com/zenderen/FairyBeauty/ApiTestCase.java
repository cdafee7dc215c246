package com.zenderen.FairyBeauty;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.view.menu.MenuBuilder;
import android.view.Menu;
import android.view.View;
import android.view.Window;

import com.zenderen.FairyBeauty.model.User;
import com.zenderen.FairyBeauty.shared.ChopInkApi;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.concurrent.Callable;

import apistub.ApiServer;

/**
 * Runs each test against the API stand-in, reset to its seed, at the port that the app's
 * api_base_url setting names.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ApiTestCase {
    protected ApiServer server;

    @Before
    public void startServer() throws Exception {
        String base = RuntimeEnvironment.getApplication().getString(R.string.api_base_url);
        server = ApiServer.start(Uri.parse(base).getPort());
    }

    /** Logs in through the app's own API client and saves the account, as the login screen does. */
    protected static void logIn(String email, String password) {
        final boolean[] done = {false};
        ChopInkApi.init(RuntimeEnvironment.getApplication()).emailLogin(email, password)
                .call(new ChopInkApi.JsonResponseListener() {
                    public void onSuccess(JSONObject response) {
                        new User(response).saveUserAccount(RuntimeEnvironment.getApplication());
                        done[0] = true;
                    }

                    public void onFailure(Throwable e, JSONObject response) {
                        fail("login refused");
                    }
                });
        waitFor(() -> done[0]);
    }

    protected static MainActivity startMain() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Launches the app with a saved session, as the launcher does, and gives the MainActivity it opens. */
    protected static MainActivity launchToMain() {
        logIn("amy@example.com", "secret1");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        return Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
    }

    /** Shows the page of that tab and gives its fragment once its view is made. */
    protected static Fragment page(MainActivity activity, int position) {
        MainActivity.setCurrentPage(position);
        final FragmentManager fm = activity.getSupportFragmentManager();
        final String tag = "android:switcher:" + R.id.pager + ":" + position;
        waitFor(() -> fm.findFragmentByTag(tag) != null && fm.findFragmentByTag(tag).getView() != null);
        return fm.findFragmentByTag(tag);
    }

    /** The options menu as Android builds it for the screen as it now is. */
    protected static Menu optionsMenu(Activity activity) {
        Menu menu = new MenuBuilder(activity);
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        return menu;
    }

    /**
     * Draws frames for the given time, as the device's renderer would, each at its frame time, so
     * that view animations run; gives the last frame.
     */
    protected static Bitmap drawFrames(Activity activity, int millis) {
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Object attachInfo = ReflectionHelpers.getField(screen, "mAttachInfo");
        for (int time = 0; time <= millis; time += 50) {
            ReflectionHelpers.setField(attachInfo, "mDrawingTime", SystemClock.uptimeMillis());
            screen.draw(new Canvas(bitmap));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        return bitmap;
    }

    /** Waits for an alert dialog, other than a progress dialog, and gives its message. */
    protected static String dialogMessage() {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return shadowOf(dialog).getMessage().toString();
    }

    /** Runs the main looper, where the app's answers arrive, until the condition holds. */
    protected static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end)
                    fail("timed out");
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
                Thread.sleep(5);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
