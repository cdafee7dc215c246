/*
 * Shared base for fragments that turn on their options menu and use a SwipeRefreshLayout. A
 * subclass passes its layout to setSwipeRefreshLayout, which colors the spinner and sends each
 * pull gesture to onRefreshStart. Subclasses override that hook to start loading; the base version
 * only keeps the spinner showing.
 */
package com.zenderen.FairyBeauty;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;

public class BaseFragment extends Fragment {
    private final String TAG = "BaseFragment";
    /**
     * Null until setSwipeRefreshLayout runs, and onRefreshStart dereferences it, so the layout
     * must be set before any refresh can fire.
     */
    protected SwipeRefreshLayout mSwipeRefreshLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d(TAG, "onActivityCreated");
    }

    /**
     * The cast assumes the host activity is an ActionBarActivity; any other host throws
     * ClassCastException here.
     */
    protected ActionBar getSupportActionBar() {
        ActionBarActivity activity = (ActionBarActivity) getActivity();
        return activity.getSupportActionBar();
    }

    public void setSwipeRefreshLayout(SwipeRefreshLayout mSwipeRefreshLayout) {
        this.mSwipeRefreshLayout = mSwipeRefreshLayout;
        this.mSwipeRefreshLayout.setColorSchemeResources(
                R.color.tab_underline,
                android.R.color.white,
                R.color.tab_underline,
                android.R.color.white
        );

        // Every pull gesture goes through onRefreshStart, so a subclass override decides what a
        // refresh loads.
        this.mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                onRefreshStart();
            }
        });
    }

    protected void onRefreshStart(){
        mSwipeRefreshLayout.setRefreshing(true);
    }
}
