/*
 * Provides the four fixed fragments of the main screen's tabs to a ViewPager, with titles taken
 * from a string-array resource. createFragment builds the fragment for a position on first request
 * and keeps it in a cache that is locked during the lookup. getItem and restoreState both fill
 * this same cache, so a fragment the framework restores is reused rather than created again.
 * Position 3 is a Weex page whose parameters carry the current user id.
 */
package com.obtara.easylive.pages.main.adapter;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.text.TextUtils;
import android.util.SparseArray;

import com.obtara.easylive.appunion.R;
import com.obtara.easylive.global.GlobalConfigManager;
import com.obtara.easylive.global.UserSession;
import com.obtara.easylive.net.okhttp.GsonUtils;
import com.obtara.easylive.pages.main.fragments.ElVideoFragment;
import com.obtara.easylive.pages.main.fragments.HomePageFragment;
import com.obtara.easylive.pages.main.fragments.MainMessageFragment;
import com.obtara.easylive.utils.SchemeRouter;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 主界面多个tab Adapter
 * <p>
 * Implementation of {@link android.support.v4.app.FragmentStatePagerAdapter} that
 * returns a fragment corresponding to
 * one of the sections/tabs/pages.
 */
public class MainTabsAdapter extends FragmentStatePagerAdapter {
    private final FragmentManager fragmentManager;
    /**
     * Keyed by tab position 0 to 3; it also serves as the lock in createFragment.
     */
    private final SparseArray<Fragment> fragmentCache = new SparseArray<>(4);

    public CharSequence[] tabTitles;

    public MainTabsAdapter(FragmentManager fm, Resources res) {
        super(fm);
        this.fragmentManager = fm;
        // getPageTitle indexes this array by position, so it needs an entry for each of the four
        // tabs.
        tabTitles = res.getStringArray(R.array.main_activity_tab_titles);
    }

    /**
     * 创建Fragment
     */
    public Fragment createFragment(int position) {
        // Lookup and insert happen under one lock, so concurrent calls for the same position
        // create at most one fragment.
        synchronized (fragmentCache) {
            Fragment fragment = fragmentCache.get(position);
            if (fragment == null) {
                switch (position) {
                    case 0:
                        fragmentCache.put(0, HomePageFragment.newInstance());
                        break;
                    case 1:
                        fragmentCache.put(1, ElVideoFragment.newInstance());
                        break;
                    case 2:
                        fragmentCache.put(2, MainMessageFragment.newInstance());
                        break;
                    case 3:
                        try {
                            // A map holding only the user id is serialised with GsonUtils and
                            // URL-encoded in UTF-8, then appended as the params query part.
                            Map<String, Object> params = new HashMap<>();
                            params.put("userid", UserSession.getUserInfo().userId);
                            String paramsEncode = URLEncoder.encode(GsonUtils.toJson(params), "utf-8");
                            try {
                                String path = GlobalConfigManager.getInstance().getServerConfig().getWeexResource().elMyLive;
                                // An empty configured path and a failure while reading the config
                                // both fall back to an empty path with the same page name and
                                // params.
                                if (TextUtils.isEmpty(path)) {
                                    fragmentCache.put(3, SchemeRouter.createWeexFragment("", "elMyLive", "&params=" + paramsEncode));
                                } else {
                                    fragmentCache.put(3, SchemeRouter.createWeexFragment(path, "elMyLive", "&params=" + paramsEncode));
                                }
                            } catch (Exception e) {
                                fragmentCache.put(3, SchemeRouter.createWeexFragment("", "elMyLive", "&params=" + paramsEncode));
                                e.printStackTrace();
                            }

                        } catch (Exception e) {
                            // If building the params fails, nothing is cached and null is
                            // returned, so getItem substitutes a blank fragment.
                            e.printStackTrace();
                        }
                        break;
                    // Positions outside 0 to 3 leave the cache empty and return null.
                    default:
                        break;
                }
            }
            return fragmentCache.get(position);
        }
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = createFragment(position);
        // The pager needs a fragment; an empty one stands in, uncached, so a later call tries again.
        return fragment != null ? fragment : new Fragment();
    }

    @Override
    public int getCount() {
        // Fixed at four tabs, matching the cases in createFragment.
        return 4;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabTitles[position];
    }


    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        super.restoreState(state, loader);
        if (state != null) {
            Bundle bundle = (Bundle) state;
            bundle.setClassLoader(loader);
            for (String key : bundle.keySet()) {
                // Keys made of "f" plus a position are the ones FragmentStatePagerAdapter uses for
                // saved fragments; the position after the prefix becomes the cache key.
                if (key.startsWith("f")) {
                    int position = Integer.parseInt(key.substring(1));
                    Fragment fragment = fragmentManager.getFragment(bundle, key);
                    if (fragment != null) {
                        fragment.setMenuVisibility(false);
                        fragmentCache.put(position, fragment);
                    }
                }
            }
        }
    }
}
