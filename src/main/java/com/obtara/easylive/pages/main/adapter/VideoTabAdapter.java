/*
 * Serves the video tab fragments to a pager and caches each fragment by position in a SparseArray,
 * creating it only on first request. getCount returns 1, so only the recommended-video tab at
 * position 0 is ever shown, even though getItem can also build the followed-video fragment.
 * restoreState refills the cache from fragments the FragmentManager restored, so getItem returns
 * those instead of making duplicates.
 */
package com.obtara.easylive.pages.main.adapter;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;

import com.obtara.easylive.appunion.R;
import com.obtara.easylive.pages.main.fragments.FollowedVideoFragment;
import com.obtara.easylive.pages.main.fragments.RecommendVideoFragment;

public class VideoTabAdapter extends FragmentStatePagerAdapter {

    private final FragmentManager fragmentManager;
    public SparseArray<Fragment> fragments = new SparseArray<>(1);
    public CharSequence[] titles;

    public VideoTabAdapter(FragmentManager fm, Resources resources) {
        super(fm);
        this.fragmentManager = fm;
        titles = resources.getStringArray(R.array.video_fragment_tab_titles);
    }

    @Override
    public Fragment getItem(int position) {
        // A new fragment is created only when none is cached. Positions other than 0 and 1 return
        // null.
        if (fragments.get(position) == null) {
            switch (position) {
                case 0:
                    fragments.put(0, RecommendVideoFragment.newInstance());
                    break;
                case 1:
                    fragments.put(1, FollowedVideoFragment.newInstance());
                    break;
                default:
                    break;
            }
        }
        return fragments.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }


    @Override
    public int getCount() {
        return 1;
    }


    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        super.restoreState(state, loader);
        if (state != null) {
            Bundle bundle = (Bundle) state;
            bundle.setClassLoader(loader);
            for (String key : bundle.keySet()) {
                // FragmentStatePagerAdapter saves fragments under keys "f" plus their position, so
                // "f0" maps back to index 0. Other keys, such as its "states" entry, are skipped.
                if (key.startsWith("f")) {
                    int index = Integer.parseInt(key.substring(1));
                    Fragment f = fragmentManager.getFragment(bundle, key);
                    if (f != null) {
                        // Restored fragments start with their menus hidden, and the pager makes
                        // the primary item's menu visible when it becomes current.
                        f.setMenuVisibility(false);
                        fragments.put(index, f);
                    }
                }
            }
        }
    }

}
