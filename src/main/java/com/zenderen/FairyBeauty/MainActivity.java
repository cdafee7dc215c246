/*
 * Hosts the five-tab home screen: a ViewPager whose pages come from mFragmentList, shown with an
 * icon tab strip whose tab views MyPagerAdapter builds. onCreate applies the saved language and
 * reads any push-notification extras, then calls initPager, which can preselect a page and pass an
 * id to the news or product list. ViewPagerListener keeps the icon alpha, the count badges, the
 * stored counts and the Up arrow in step with the selected page. Back first pops the current
 * page's child fragment back stack; on a root page it needs a second press within two seconds,
 * which clears any Facebook session and finishes.
 */
package com.zenderen.FairyBeauty;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Session;
import com.google.android.gcm.GCMRegistrar;
import com.zenderen.FairyBeauty.gcm.CommonUtilities;
import com.zenderen.FairyBeauty.shared.Common;
import com.zenderen.FairyBeauty.widget.CustomPagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

/*
 * Main Activity to show Icon Tab Strip
 */
public class MainActivity extends ActionBarActivity {

    private static final String TAG = "FairyBeauty.main";
    private MyPagerAdapter mAdapter;
    private CustomPagerSlidingTabStrip mPagerSlidingTabStrip;
    /**
     * Static so that the static getCurrentPage and setCurrentPage can reach it from fragments;
     * both need onCreate to have run, because until then it is null.
     */
    private static ViewPager mPager;
    private List<Fragment> mFragmentList = new ArrayList<Fragment>();
    /**
     * Holds the tab views the strip builds; child i is the view returned by getPageView(i).
     */
    private LinearLayout mTabs;
    /**
     * True for two seconds after a first Back press on a root page; while it is true, the next
     * Back finishes the activity.
     */
    private boolean mDoubleBackToExit;
    /**
     * Null when the launching intent has no gcm_type extra; initPager only reacts to "news" and
     * "event".
     */
    private String mMsgType;
    /**
     * Id handed to the news or product list when a notification opens the app; 0 when the extra is
     * absent.
     */
    private int mOpenID;
    private Menu mMenu;
    private Common.AppPreferences mPrefs;

    /**
     * One static instance is shared by every activity instance and only logs the message extra;
     * onDestroy unregisters it.
     */
    public final static BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String newMessage = intent.getExtras().getString(CommonUtilities.EXTRA_MESSAGE);
            Log.e(TAG, newMessage);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before the window's content is made, which restored
        // fragments that reach the action bar already do in super.onCreate; this enables the
        // spinner that fragments toggle with setSupportProgressBarIndeterminateVisibility.
        supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);
        Common.AppPreferences preferences = new Common.AppPreferences(this);
        // The locale is switched before the layout is inflated, so views and tab titles resolve
        // their strings in the saved language.
        Common.Helpers.changeLocale(this, preferences.getLanguageCode());

        setTitle("");
        setContentView(R.layout.activity_main);
        Common.Helpers.setupStatusBar(this);

        mMsgType = getIntent().getStringExtra("gcm_type");
        mOpenID = getIntent().getIntExtra("gcm_id", 0);

        mPrefs = new Common.AppPreferences(this);
        // Registers the device for push messages: with the push service, then with the API.
        CommonUtilities.registerGCM(this, mHandleMessageReceiver);
        mPagerSlidingTabStrip = (CustomPagerSlidingTabStrip) findViewById(R.id.tabs);
        mPager = (ViewPager) findViewById(R.id.pager);

        // The adapter must exist before initPager sets it on the pager; it reads its pages from
        // mFragmentList, which initPager fills.
        mAdapter = new MyPagerAdapter(getSupportFragmentManager(), this);
        mTabs = mPagerSlidingTabStrip.getTabContainer();
        
        mPagerSlidingTabStrip.setOnPageChangeListener(new ViewPagerListener());

        Common.Helpers.logKeyHash(this);
        // Each launch starts with no Facebook session left over from a previous run.
        clearFacebookSession();

        //Load up the view pager
        initPager();
    }

    /**
     * NewsDetailFragment uses this to show its share action only while page 0 is on screen.
     */
    public static int getCurrentPage() {
        return mPager.getCurrentItem();
    }

    public static void setCurrentPage(int page) {
        mPager.setCurrentItem(page);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Kept so that a page change can collapse an expanded search view.
        mMenu = menu;
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Builds the pages in tab order (news, products, CardFragment for rewards, locations,
     * settings); this order must match ICONS and TITLES in MyPagerAdapter.
     */
    private void initPager() {
        NewsListFragment newsFragment = new NewsListFragment();
        ProductListFragment eventFragment = new ProductListFragment();
        CardFragment cardFragment = new CardFragment();
        LocationListFragment locationFragment = new LocationListFragment();
        SettingFragment settingFragment = new SettingFragment();

        // Page 1 is the default. Example: gcm_type "news" with gcm_id 42 opens page 0 with
        // NewsListFragment.newInstance(42); "event" keeps page 1 but passes the id to
        // ProductListFragment; any other type keeps the plain fragments.
        int page = 1;
        // With no gcm_type extra, mMsgType is null, so equals throws and the catch keeps the
        // defaults.
        try {
            if (mMsgType.equals("news")) {
                newsFragment = NewsListFragment.newInstance(mOpenID);
                page = 0;
            } else if (mMsgType.equals("event")){
                eventFragment = ProductListFragment.newInstance(mOpenID);
            }
        } catch (NullPointerException e) {
        }

        mFragmentList.add(newsFragment);
        mFragmentList.add(eventFragment);
        mFragmentList.add(cardFragment);
        mFragmentList.add(locationFragment);
        mFragmentList.add(settingFragment);

        // Adapter first, then the start page, then setViewPager so the strip builds its tabs from
        // the adapter; the start page's icon is then raised to full alpha directly rather than
        // through ViewPagerListener.
        mPager.setAdapter(mAdapter);
        mPager.setCurrentItem(page);
        mPagerSlidingTabStrip.setViewPager(mPager);
        ((ImageView) mTabs.getChildAt(page).findViewById(R.id.tab_icon)).setAlpha(255);

        // Touching the tab of the page already shown pops that page's child back stack; onTouch
        // returns false, so the strip still treats the touch as a normal tab click.
        for (int i = 0; i < mFragmentList.size(); i++) {
            try {
                final int currentIndex = i;
                View tab = mTabs.getChildAt(i);
                if (tab != null) {
                    tab.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View view, MotionEvent motionEvent) {
                            // currentIndex is captured per tab, and the pager's page is read at
                            // touch time, so touching any other tab only switches pages.
                            if (currentIndex == mPager.getCurrentItem()) {
                                popAllChildBackStack();
                            }
                            return false;
                        }
                    });
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * getCount comes from TITLES while getItem indexes mFragmentList, so both must hold five
     * entries in the same order.
     */
    public class MyPagerAdapter extends FragmentPagerAdapter implements CustomPagerSlidingTabStrip.IconTextProvider {

        private final int[] ICONS = new int[] {
                R.drawable.icon_news, R.drawable.icon_product, R.drawable.icon_rewards, R.drawable.icon_location, 
                R.drawable.icon_setting
        };

        private final int[] TITLES = new int[] {
                 R.string.news, R.string.products, R.string.rewards, R.string.locations, R.string.settings
        };

        /**
         * Badge views in creation order; getTabCountView(position) assumes getPageView ran once
         * per position from 0 upward, so that list index equals tab position.
         */
        private List<TextView> mTabCountList;
        private Context context;

        public MyPagerAdapter(FragmentManager fm, Context context) {
            super(fm);
            this.context = context;
            mTabCountList = new ArrayList<TextView>();
        }

        @Override
        public View getPageView(int position) {
            return createTab(position, ICONS[position], TITLES[position]);
        }

        @Override
        public int getCount() {
            return TITLES.length;
        }

        public TextView getTabCountView(int position) {
            return mTabCountList.get(position);
        }

        @Override
        public Fragment getItem(int i) {
            return mFragmentList.get(i);
        }

        public View createTab(int position, int img, int title) {
            View view = getLayoutInflater().inflate(R.layout.tab_item, null);

            TextView tabTitle = (TextView) view.findViewById(R.id.tab_title);
            tabTitle.setText(title);

            ImageView imageView = (ImageView) view.findViewById(R.id.tab_icon);
            imageView.setImageResource(img);
            // 128 is the dimmed state; ViewPagerListener sets 255 on the selected tab and 128 on
            // the others.
            imageView.setAlpha(128);

            TextView tabCount = (TextView) view.findViewById(R.id.tab_count);
            mTabCountList.add(tabCount);

            // Set tab count view
            Common.AppPreferences preferences = new Common.AppPreferences(context);
            // Tab 0 shows the stored news count, tab 1 the event (products) count and tab 2 the
            // reward count, and onPageSelected clears the same pairs. Example: a news count of 3
            // shows "3" on tab 0 until tab 0 is selected, which hides the badge and saves 0; a
            // count of 0 leaves the layout's visibility.
            if (position == 0 && preferences.getNewsCount() != 0) {
                tabCount.setText(String.valueOf(preferences.getNewsCount()));
                tabCount.setVisibility(View.VISIBLE);

            } else if (position == 1 && preferences.getEventCount() != 0) {
                tabCount.setText(String.valueOf(preferences.getEventCount()));
                tabCount.setVisibility(View.VISIBLE);

            } else if (position == 2 && preferences.getRewardCount() != 0) {
                tabCount.setText(String.valueOf(preferences.getRewardCount()));
                tabCount.setVisibility(View.VISIBLE);

            }
            return view;
        }
    }

    public class ViewPagerListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            Common.Helpers.hideSoftKeyboard(MainActivity.this);

            // Remove tab count on every tab selected
            mAdapter.getTabCountView(position).setVisibility(View.GONE);

            // Saving 0 keeps the badge hidden the next time tabs are built, since createTab shows
            // a badge only for a non-zero count.
            if (position == 0)
                mPrefs.saveNewsCount(0);

            else if (position == 1)
                mPrefs.saveEventCount(0);

            else if (position == 2)
                mPrefs.saveRewardCount(0);

            // Up is shown only when the selected page has child fragments stacked above its root.
            if (!backStackHasChild(position)) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(false);

            } else {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }

            // The bound of 5 matches the five tabs built in initPager.
            for (int i = 0; i < 5; i++) {
                ImageView tab = (ImageView) mTabs.getChildAt(i).findViewById(R.id.tab_icon);
                if (tab != null) {
                    if (position == i) {
                        tab.setAlpha(255);

                    } else {
                        tab.setAlpha(128);
                    }
                }
            }

            if (mMenu != null) {
                MenuItem itemSearch = mMenu.findItem(R.id.action_search);
                if (itemSearch != null && (MenuItemCompat.isActionViewExpanded(itemSearch))) {
                    MenuItemCompat.collapseActionView(itemSearch);
                }
            }

        }

        @Override
        public void onPageScrollStateChanged(int i) {
        }
    }

    @Override
    public void onBackPressed() {

        if (!mDoubleBackToExit) {

            Log.i(TAG, "backPressed");
            final FragmentManager fm = getSupportFragmentManager();
            // FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>", so
            // this finds the current page's fragment.
            Fragment currFragment = fm.findFragmentByTag("android:switcher:" + R.id.pager + ":" + mPager.getCurrentItem());

            // The labeled break stops after the first match, so at most one fragment is handled
            // per press.
            list:
            for (Fragment fragment : fm.getFragments()) {
                if (fragment.isVisible() && currFragment == fragment) {

                    FragmentManager childFm = fragment.getChildFragmentManager();
                    if (childFm.getBackStackEntryCount() > 0) {
                        // popBackStack is asynchronous, so the count read just after it is still
                        // the count before the pop; a count of 1 means the last child is leaving
                        // and the page returns to its root, so Up is turned off.
                        childFm.popBackStack();

                        if (childFm.getBackStackEntryCount() == 1) {
                            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                        }
                    } else {

                        mDoubleBackToExit = true;
                        Toast.makeText(this, "Press Back key again to exit", Toast.LENGTH_SHORT).show();

                        // The Handler posts on the main thread and clears the flag after 2000 ms,
                        // so only a second press within that window reaches finish.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mDoubleBackToExit = false;
                            }
                        }, 2000L);
                    }
                    break list;

                }
            }
        } else {
            // On the second press, the session is cleared before the activity closes.
            clearFacebookSession();
            finish();
        }
    }

    /**
     * Uses the same lookup as onBackPressed but has no exit path; it pops one entry per call and
     * does nothing when the stack is empty.
     */
    public void popAllChildBackStack() {
        final FragmentManager fm = getSupportFragmentManager();
        Fragment currFragment = fm.findFragmentByTag("android:switcher:" + R.id.pager + ":" + mPager.getCurrentItem());

        for (Fragment fragment : fm.getFragments()) {
            if (fragment.isVisible() && currFragment == fragment) {

                FragmentManager childFm = fragment.getChildFragmentManager();
                if (childFm.getBackStackEntryCount() > 0) {
                    childFm.popBackStack();

                    if (childFm.getBackStackEntryCount() == 1) {
                        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                    }
                }
            }
        }
    }

    /**
     * Looks up the fragment by the given position and does not require it to be visible, because
     * it runs for a page that was just selected; returns false when that page has no fragment yet
     * or no child entries.
     */
    public Boolean backStackHasChild(int position) {

        final FragmentManager fm = getSupportFragmentManager();
        Fragment currFragment = fm.findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
        List<Fragment> fragments = fm.getFragments();

        if (fragments.size() > 0) {
            list:
            for (Fragment fragment : fragments) {
                if (currFragment == fragment) {

                    FragmentManager childFm = fragment.getChildFragmentManager();
                    if (childFm.getBackStackEntryCount() > 0)
                        return true;

                    break list;
                }
            }
        }
        return false;
    }

    public void clearFacebookSession() {
        // Closes the active session and clears its cached token; does nothing when no session is
        // active.
        Session session = Session.getActiveSession();
        if (session != null) {
            session.closeAndClearTokenInformation();
            Log.d(TAG, "Clear Facebook Session.");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards activity results to the active Facebook session so that its login flow can
        // complete.
        Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered
        // with this context; GCMRegistrar.onDestroy is then skipped and only the log line runs.
        try {
            unregisterReceiver(mHandleMessageReceiver);
            GCMRegistrar.onDestroy(this);
        }
        catch (IllegalArgumentException e){
            Log.e(TAG, "IllegalArgumentException : Receiver not registered!");
        }
        super.onDestroy();
    }
}
