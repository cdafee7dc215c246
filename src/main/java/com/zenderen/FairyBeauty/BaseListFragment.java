/*
 * Adds page-by-page loading on top of BaseFragment's pull-to-refresh. setListView forwards the
 * list's clicks and scrolls to overridable hooks. onListScroll raises the page counter and calls
 * loadListItem(false) when the last row comes into view, while a pull refresh resets the counter
 * to page 1 and calls loadListItem(true). Subclasses supply loadListItem and read the page number
 * through getPage.
 */
package com.zenderen.FairyBeauty;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

public class BaseListFragment extends BaseFragment {
    private final String TAG = "BaseFragmentList";
    private ListView mListView;
    private boolean mPagination = true;
    /**
     * Current page, starting at 1; zero makes onListScroll stop requesting pages, and
     * setPagination(false) sets it.
     */
    private int mPages = 1;
    /**
     * Total item count at which the last page request fired; it keeps repeated onScroll calls at
     * the same bottom from asking for the same page twice.
     */
    private int mPreLastItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d(TAG, "onActivityCreated");
    }

    /**
     * Replaces any click and scroll listeners already set on the list with ones that call this
     * class's hooks.
     */
    protected void setListView(ListView mListView) {
        this.mListView = mListView;
        this.mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onListItemClick(parent, view, position, id);
            }
        });

        this.mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {}

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                onListScroll(view , firstVisibleItem, visibleItemCount, totalItemCount);
            }
        });
    }

    /**
     * Turning pagination back on leaves mPages at zero; setPage or a refresh must set a page again
     * before scrolling loads more.
     */
    protected void setPagination(boolean pagination) {
        mPagination = pagination;
        if (!pagination) {
            mPages = 0;
        }
    }

    protected void onListScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                int totalItemCount){
        if (mPagination) {
            final int lastItem = firstVisibleItem + visibleItemCount;
            // Example: first 0, visible 10, total 10 gives lastItem 10, so page 2 is requested
            // once; later callbacks with total still 10 are skipped until new rows raise the
            // total.
            if (lastItem == totalItemCount) {
                if (mPages != 0 && mPreLastItem !=lastItem) {
                    mPages++;
                    mPreLastItem = lastItem;
                    loadListItem(false);
                }
            }
        }
    }

    protected void onListItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    protected void onRefreshStart() {
        super.onRefreshStart();
        // Resetting both counters lets the next bottom-of-list scroll ask for page 2 again after
        // the list reloads.
        mPages = 1;
        mPreLastItem = 0;
        loadListItem(true);
    }

    protected void loadListItem(boolean isRefresh) {
    }

    public int getPage() {
        return mPages;
    }
    public void setPage(int mPages) {
        this.mPages = mPages;
    }
}
