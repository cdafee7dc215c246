/*
 * Starts CountDownService, steps the main looper one second at a time and records the countdown
 * extra of each broadcast. The run should start near 15000 ms, fall by about 1000 a second, and
 * end on exactly 0.
 */
package com.zenderen.FairyBeauty.shared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CountDownServiceTest {

    @Test
    public void broadcastsCountdownEachSecondThenZero() {
        final List<Long> seen = new ArrayList<>();
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                seen.add(intent.getLongExtra("countdown", -1));
            }
        }, new IntentFilter(CountDownService.COUNTDOWN_BR));

        Robolectric.buildService(CountDownService.class).create().startCommand(0, 1);
        // 16 one-second steps cover a countdown from 15000 to 0, which is 16 broadcasts if every
        // tick lands; the test asks for at least 14.
        for (int second = 0; second < 16; second++)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertTrue(seen.size() >= 14);
        assertEquals(15000, seen.get(0), 1000);
        // The loop stops before the last pair, so the step down to 0 may be shorter than a second.
        for (int i = 1; i < seen.size() - 1; i++)
            assertEquals(1000, seen.get(i - 1) - seen.get(i), 100);
        assertEquals(0L, (long) seen.get(seen.size() - 1));
    }
}
