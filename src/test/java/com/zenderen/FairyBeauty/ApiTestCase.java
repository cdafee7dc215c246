package com.zenderen.FairyBeauty;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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

    /** Runs the main looper, where the app's answers arrive, until the condition holds. */
    protected static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end)
                    fail("timed out");
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
