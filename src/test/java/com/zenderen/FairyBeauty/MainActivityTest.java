/*
 * Checks the main screen's five tabs, back-button handling, and how stored unread counts badge
 * tabs. The first test switches to News, pushes a detail onto that page's child back stack, and
 * shows that back first pops the detail, after which two more presses are needed to finish. The
 * second test saves a news count of 3 and a reward count of 2 before the screen starts, then shows
 * that selecting a tab hides only its own badge and resets its stored count.
 */
package com.zenderen.FairyBeauty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenderen.FairyBeauty.shared.Common;
import com.zenderen.FairyBeauty.widget.CustomPagerSlidingTabStrip;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class MainActivityTest extends ApiTestCase {

    @Test
    public void fiveTabsSwitchPagesAndBackPopsChildThenNeedsSecondPress() {
        logIn("amy@example.com", "secret1");
        MainActivity activity = startMain();
        LinearLayout tabs = ((CustomPagerSlidingTabStrip) activity.findViewById(R.id.tabs)).getTabContainer();
        String[] titles = {"News", "Products", "Rewards", "Locations", "Settings"};
        assertEquals(5, tabs.getChildCount());
        for (int i = 0; i < 5; i++)
            assertEquals(titles[i], ((TextView) tabs.getChildAt(i).findViewById(R.id.tab_title)).getText().toString());

        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        // The pager opens on Products at index 1, not on the first tab.
        assertEquals(1, pager.getCurrentItem());
        tabs.getChildAt(0).performClick();
        assertEquals(0, pager.getCurrentItem());

        // A news detail on the page's child back stack is popped first.
        final NewsListFragment news = (NewsListFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":0");
        waitFor(() -> news.getView() != null);
        news.openNewsDetail(12);
        waitFor(() -> news.getChildFragmentManager().getBackStackEntryCount() == 1);
        activity.onBackPressed();
        waitFor(() -> news.getChildFragmentManager().getBackStackEntryCount() == 0);
        assertFalse(activity.isFinishing());

        // With the child stack empty, one press still leaves the activity running; only the next
        // press finishes it.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void storedCountsBadgeTheirOwnTabsUntilSelected() {
        logIn("amy@example.com", "secret1");
        Common.AppPreferences prefs = new Common.AppPreferences(RuntimeEnvironment.getApplication());
        prefs.saveNewsCount(3);
        prefs.saveRewardCount(2);
        LinearLayout tabs = ((CustomPagerSlidingTabStrip) startMain().findViewById(R.id.tabs)).getTabContainer();
        TextView[] badges = new TextView[5];
        for (int i = 0; i < 5; i++)
            badges[i] = (TextView) tabs.getChildAt(i).findViewById(R.id.tab_count);
        assertEquals("3", badges[0].getText().toString());
        assertEquals("2", badges[2].getText().toString());
        assertEquals(View.VISIBLE, badges[2].getVisibility());
        assertEquals(View.GONE, badges[3].getVisibility());

        // Selecting Rewards hides its badge and zeroes the stored reward count, while the News
        // badge stays visible.
        tabs.getChildAt(2).performClick();
        assertEquals(View.GONE, badges[2].getVisibility());
        assertEquals(0, prefs.getRewardCount());
        assertEquals(View.VISIBLE, badges[0].getVisibility());
    }
}
