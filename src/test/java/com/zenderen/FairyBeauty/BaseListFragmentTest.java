/*
 * Drives BaseListFragment's paging through onListScroll and onRefreshStart without any view,
 * recording each page it asks loadListItem to load.
 */
package com.zenderen.FairyBeauty;

import static org.junit.Assert.assertEquals;

import android.support.v4.widget.SwipeRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BaseListFragmentTest {

    /** Records the pages that the base class asks to load. */
    public static class Pages extends BaseListFragment {
        final List<Integer> loaded = new ArrayList<>();

        @Override
        protected void loadListItem(boolean isRefresh) {
            // A load made by a refresh is stored as a negative page, so -1 means page 1 reloaded
            // by a refresh.
            loaded.add(isRefresh ? -getPage() : getPage());
        }
    }

    @Test
    public void reachingTheEndLoadsNextPageOnceAndRefreshStartsOver() {
        Pages list = new Pages();
        list.onListScroll(null, 0, 0, 0);       // empty list: nothing to page
        list.onListScroll(null, 0, 5, 10);      // end not reached
        list.onListScroll(null, 5, 5, 10);      // end of page 1
        list.onListScroll(null, 5, 5, 10);      // same end again
        list.onListScroll(null, 15, 5, 20);     // end of page 2
        // Only the two distinct list ends load, page 2 and then page 3; the repeated end at 5 + 5
        // = 10 adds nothing.
        assertEquals(List.of(2, 3), list.loaded);

        list.setSwipeRefreshLayout(new SwipeRefreshLayout(RuntimeEnvironment.getApplication()));
        list.onRefreshStart();
        list.onListScroll(null, 5, 5, 10);
        // The refresh loads page 1 again and starts the count over, so reaching the end of 10 rows
        // loads page 2 a second time.
        assertEquals(List.of(2, 3, -1, 2), list.loaded);
    }

    @Test
    public void withoutPaginationNothingMoreLoads() {
        Pages list = new Pages();
        list.setPagination(false);
        list.onListScroll(null, 5, 5, 10);
        assertEquals(0, list.getPage());
        assertEquals(List.of(), list.loaded);
    }
}
