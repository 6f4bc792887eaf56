/*
 * Supplies the home page's tab fragments to a ViewPager from a list of tab descriptions.
 * setTabInfos replaces the list and the fragment cache, then asks the pager to refresh. Because
 * getItemPosition always returns POSITION_NONE, the pager drops its existing pages and requests
 * them again through getItem, which builds each one on first use. restoreState refills the cache
 * with fragments the framework restored, so getItem returns those instead of new copies.
 */
package com.obtara.easylive.pages.main.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;

import com.obtara.easylive.model.HomePageTabInfo;
import com.obtara.easylive.pages.main.fragments.HomePageCommonFragment;
import com.obtara.easylive.pages.main.fragments.HomePageFollowFragment;
import com.obtara.easylive.pages.main.fragments.HomePageHotFragment;

import java.util.List;

/**
 * 主页动态tabs fragment adapter
 */
public class HomePageTabsAdapter extends FragmentStatePagerAdapter {
    private final FragmentManager fragmentManager;
    private SparseArray<Fragment> fragmentCache;
    private List<HomePageTabInfo> tabInfos;
    private Context context;

    public HomePageTabsAdapter(Context context, FragmentManager fm) {
        super(fm);
        this.fragmentManager = fm;
        this.context = context;
    }

    public void setTabInfos(List<HomePageTabInfo> tabInfos) {
        this.tabInfos = tabInfos;
        if (this.fragmentCache != null) {
            this.fragmentCache = null;
        }
        // Expects a non-null list; because the cache is new and sized to that list, no fragment
        // from the old tabs is returned.
        this.fragmentCache = new SparseArray<>(tabInfos.size());
        this.notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = fragmentCache.get(position);
        if (fragment == null) {
            HomePageTabInfo tabInfo = tabInfos.get(position);
            int tabid = tabInfo.getTabid();
            Bundle args = new Bundle();
            // The whole tab description is handed to the fragment as the "pagetype" argument.
            args.putSerializable("pagetype", tabInfo);
            // Tab id 1 opens the follow page, 2 opens the hot page, and any other id opens the
            // common page.
            if (tabid == 1) {
                fragment = Fragment.instantiate(context, HomePageFollowFragment.class.getName(), args);
            } else if (tabid == 2) {
                fragment = Fragment.instantiate(context, HomePageHotFragment.class.getName(), args);
            } else {
                fragment = Fragment.instantiate(context, HomePageCommonFragment.class.getName(), args);
            }
            fragmentCache.put(position, fragment);
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return tabInfos == null ? 0 : tabInfos.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabInfos == null ? null : tabInfos.get(position).getName();
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        super.restoreState(state, loader);
        if (state != null) {
            Bundle bundle = (Bundle) state;
            bundle.setClassLoader(loader);
            for (String key : bundle.keySet()) {
                // FragmentStatePagerAdapter saves each fragment under the key "f" plus its
                // position, e.g. "f2" for position 2; the number after the prefix becomes the
                // cache key.
                if (key.startsWith("f")) {
                    int position = Integer.parseInt(key.substring(1));
                    Fragment fragment = fragmentManager.getFragment(bundle, key);
                    if (fragment != null) {
                        // Restored fragments start with their options menu hidden until the pager
                        // makes one current.
                        fragment.setMenuVisibility(false);
                        fragmentCache.put(position, fragment);
                    }
                }
            }
        }
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }
}
