/*
 * Hosts a two-page ViewPager tied to a TabLayout, with page titles taken from string resources.
 * Selecting a tab records a stats event with the page title, moves the pager, and calls start on
 * that page's fragment when it implements Lifecycle. Unselecting a tab calls stop on its fragment
 * in the same way. Every page change clears the in-memory image cache through ImageManager, and
 * tapping the message icon finishes the activity.
 */
package com.obtara.easylive.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;

import com.tortavio.live.R;
import com.obtara.easylive.base.EasyliveActivity;
import com.obtara.easylive.net.manager.ImageManager;
import com.obtara.easylive.ui.widget.tablayout.TabLayout;
import com.obtara.easylive.utils.StatsUtils;
import com.obtara.easylive.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

public class HXMainActivity extends EasyliveActivity implements
        View.OnClickListener, TabLayout.OnTabSelectedListener {

    private static final String TAG = HXMainActivity.class.getSimpleName();
    private MainPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    /**
     * Starts at page 1; it is shown by selectTab in initViews and then updated on every tab
     * selection.
     */
    private int currentTab = 1;
    private long lastTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.el_activity_hx_main, false);
        initViews();
        ToastUtil.showShortToast("test");
    }

    /**
     * Unlike onTabSelected, this casts without an instanceof check, so the item at index must
     * implement Lifecycle.
     */
    private void selectTab(int index) {
        viewPager.setCurrentItem(index);
        ((Lifecycle) pagerAdapter.getItem(index)).start();
    }

    private void initViews() {
        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager());
        viewPager = (ViewPager) findViewById(R.id.container);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Runs on every page change, whether it comes from a swipe or from a tab tap.
                ImageManager.clearMemory(HXMainActivity.this.getApplicationContext());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Runs before the TabLayout is attached and before its listener is set, so showing the
        // first page records no stats event.
        selectTab(currentTab);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        // The listener is set after setupWithViewPager, so any selection made during setup does
        // not reach onTabSelected.
        tabLayout.setOnTabSelectedListener(this);
        findViewById(R.id.main_action_icon_message).setOnClickListener(this);

    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Updated first, because the stats map, the pager move and the fragment lookup below all
        // read it.
        currentTab = tab.getPosition();
        Map<String, String> map = new HashMap<>();
        map.put("tab", pagerAdapter.getPageTitle(currentTab).toString());
        // The event name is a fixed escaped string, and the map carries the title of the selected
        // page under "tab".
        StatsUtils.onEventWithMap(this, "\u9996\u9875TAB", map);
        // The second argument requests a smooth scroll to the page.
        viewPager.setCurrentItem(currentTab, true);
        Fragment fragment = pagerAdapter.getItem(currentTab);
        Log.d(TAG, fragment.toString());
        if (fragment instanceof Lifecycle) {

            ((Lifecycle) fragment).start();
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

        int pos = tab.getPosition();
        // Looks up the fragment of the tab being left so it can be stopped.
        Fragment fragment = pagerAdapter.getItem(pos);
        if (fragment instanceof Lifecycle) {

            ((Lifecycle) fragment).stop();
        }
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    @Override
    public void onClick(View v) {
        // Only the message icon is handled, and it closes the screen.
        if (R.id.main_action_icon_message == v.getId()) {
            finish();
        }
    }

    /**
     * Reports a fixed count of two pages, with titles from string resources by position and null
     * for any position outside 0 to 2.
     */
    public class MainPagerAdapter extends FragmentStatePagerAdapter {
        private SparseArray<Fragment> fragments = new SparseArray<>(3);

        public MainPagerAdapter(FragmentManager fm) {
            super(fm);
        }


        @Override
        public Fragment getItem(int position) {
            return null;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return getString(R.string.main_activity_follow);
                case 1:
                    return getString(R.string.main_activity_hot);
                case 2:
                    return getString(R.string.main_activity_short_video);
            }
            return null;
        }
    }

}
