package com.zenderen.FairyBeauty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenderen.FairyBeauty.widget.CustomPagerSlidingTabStrip;

import org.junit.Test;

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

        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
