/*
 * Shows three rank lists as swipeable pages under tabs. createContentView reads the anchor id and
 * rank code from the arguments before it builds the pager adapter. The adapter's constructor
 * creates all three RankFragment pages at once, and each page's arguments are built from those two
 * fields. Page i takes its rank type and tab title from RankFragment.RANK_TYPES[i] and
 * RANK_STR[i].
 */
package com.obtara.easylive.live.publisher.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tortavio.live.R;
import com.obtara.easylive.base.BaseFragment;
import com.obtara.easylive.main.RankFragment;
import com.obtara.easylive.ui.widget.tablayout.TabLayout;
import com.obtara.easylive.utils.EmptyUtils;

import java.util.ArrayList;
import java.util.List;

public class RankAssembleFragment extends BaseFragment {

    private String rankAc;
    private int anchorId;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.el_liveroom_rank_action_sheet, parent, false);
        // These reads must happen before the adapter is created below, because createArguments
        // copies both fields. getArguments() must be non-null; missing keys give 0 and null.
        anchorId = getArguments().getInt("anchorid");
        rankAc = getArguments().getString("rank_ac");
        final ViewPager viewPager = (ViewPager) view.findViewById(R.id.rank_activity_rank_viewpager);
        viewPager.setAdapter(new RankPagerAdapter(getChildFragmentManager()));
        // With three pages, a limit of 3 keeps every page alive while the user switches tabs.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setCurrentItem(0);
        TabLayout tabLayout = (TabLayout) view.findViewById(R.id.rank_activity_rank_tabs);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        return view;
    }

    @Override
    public void initData(Bundle data) {
    }

    private class RankPagerAdapter extends FragmentStatePagerAdapter {
        List<Fragment> fragments = new ArrayList<>();

        public RankPagerAdapter(FragmentManager fm) {
            super(fm);
            // The count of 3 must not exceed the lengths of RANK_TYPES and RANK_STR, or
            // createArguments and getPageTitle throw ArrayIndexOutOfBoundsException.
            for (int i = 0; i < 3; i++) {
                fragments.add(Fragment.instantiate(getActivity(), RankFragment.class.getName(), createArguments(i)));
            }
        }

        @Override
        public Fragment getItem(int i) {
            // Returns the instance built in the constructor; a position past the count yields
            // null.
            return i < getCount() ? fragments.get(i) : null;
        }

        @Override
        public int getCount() {
            return EmptyUtils.isEmpty(fragments) ? 0 : fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getRankTitle(position);
        }
    }

    /**
     * Builds one page's arguments: an empty title, the rank code, the type for this index and the
     * anchor id as the ranked user. For example, index 1 gets RANK_TYPES[1].
     */
    private Bundle createArguments(int index) {
        Bundle data = new Bundle();
        data.putString("ranklistTitle", "");
        data.putString("rankAC", rankAc);
        data.putInt("rankType", getRankType(index));
        data.putInt("rankUserid", anchorId);
        return data;
    }

    private int getRankType(int index) {
        return RankFragment.RANK_TYPES[index];
    }

    private String getRankTitle(int index) {
        return RankFragment.RANK_STR[index];
    }

}
