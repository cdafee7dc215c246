/*
 * Mirrors a ViewPager's pages as equal-width tabs. setViewPager asks the pager's adapter for one
 * view per page and wires each view to select its page. It also forwards the page-change listener
 * to the pager.
 */
package com.zenderen.FairyBeauty.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * A row of tabs, one per page of a ViewPager, built from the adapter's IconTextProvider. A click on
 * a tab selects its page.
 */
public class CustomPagerSlidingTabStrip extends FrameLayout {

    /**
     * The pager's adapter must implement this, because setViewPager casts it; getPageView gives
     * the view shown as that page's tab.
     */
    public interface IconTextProvider {
        View getPageView(int position);
    }

    private final LinearLayout mTabContainer;
    private ViewPager mPager;
    private ViewPager.OnPageChangeListener mListener;

    public CustomPagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTabContainer = new LinearLayout(context);
        mTabContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(mTabContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public LinearLayout getTabContainer() {
        return mTabContainer;
    }

    /**
     * The listener receives the pager's page changes, whether it is set before or after the pager.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
        if (mPager != null)
            mPager.setOnPageChangeListener(listener);
    }

    public void setViewPager(ViewPager pager) {
        mPager = pager;
        if (mListener != null)
            pager.setOnPageChangeListener(mListener);

        IconTextProvider provider = (IconTextProvider) pager.getAdapter();
        // Old tabs are removed first, so calling this again for a new pager or a changed page
        // count rebuilds the row instead of appending to it.
        mTabContainer.removeAllViews();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            final int position = i;
            View tab = provider.getPageView(position);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // mPager is read at click time, so after a later setViewPager each tab drives
                    // the newest pager.
                    mPager.setCurrentItem(position);
                }
            });
            // Width 0 with weight 1 splits the row evenly; e.g. 4 pages give each tab a quarter.
            mTabContainer.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
    }
}
