/*
 * Bottom-sheet dialog with tabbed pages: a contributor ranking, plus a gift record page only when
 * the anchor id belongs to the current user. onCreateView styles the dialog window, builds the tab
 * titles, inflates the layout and calls initViews. initViews wires the pager to the tabs, then
 * loadPages builds the page list and sets showGifts. Only after that is the tab bar shown or
 * hidden. The dialog needs an "anchorid" int in its arguments.
 */
package com.obtara.easylive.live.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.tortavio.blankj.utilcode.util.ScreenUtils;
import com.tortavio.live.R;
import com.obtara.easylive.base.BaseDialogFragment;
import com.obtara.easylive.global.UserSession;
import com.obtara.easylive.live.publisher.view.RankAssembleFragment;
import com.obtara.easylive.ui.widget.tablayout.TabLayout;
import com.obtara.easylive.utils.EmptyUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 人气值选择
 */
public class PopularFragment extends BaseDialogFragment {

    /**
     * Filled only while empty, so if the view is recreated on the same fragment instance the pages
     * are not added twice.
     */
    List<Fragment> fragments = new ArrayList<>();

    private PopularPagerAdapter pagerAdapter;
    private String[] tabTitles;

    /**
     * Set in loadPages. initViews reads it only after loadPages has run.
     */
    private boolean showGifts;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.pop_animation);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        applyWindowStyle();
        initTitles();
        View rootView = inflater.inflate(R.layout.el_live_popular_sheet, container ,false);
        initViews(rootView);
        return rootView;
    }
    private void applyWindowStyle() {
        // getDialog() is only available once the dialog exists, which is why this runs from
        // onCreateView.
        Window window = getDialog().getWindow();
        //调整属性，很重要.
        WindowManager.LayoutParams lps = window.getAttributes();
        // 防止布局外被padding了
        window.getDecorView().setPadding(0, 0, 0, 0);
        lps.x=0;
        lps.gravity = Gravity.BOTTOM;
        lps.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // Two-thirds of the screen height; for example, 1920 gives 1280 pixels.
        lps.height = ScreenUtils.getScreenHeight()*2/3;
        // 重新设置属性
        window.setAttributes(lps);
        getDialog().getWindow().setBackgroundDrawable(
                getResources().getDrawable(R.color.el_transparent));
        getDialog().setCanceledOnTouchOutside(true);
        getDialog().getWindow()
                .setWindowAnimations(R.style.ActionSheetAnimation);
    }

    private void initTitles() {
        // getPageTitle indexes this array by position. There are never more than two pages, so
        // both positions are covered.
        tabTitles = new String[] {getString(R.string.contribute_rank_title), getString(R.string.el_live_gift_record)};
    }

    private void initViews(View rootView) {
        final ViewPager viewPager = (ViewPager)rootView.findViewById(R.id.popular_viewpager);
        TabLayout tabLayout = (TabLayout)rootView.findViewById(R.id.popular_tabs);
        pagerAdapter = new PopularPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        // A tab selection moves the pager to the matching page.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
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
        // Must run before the next line, which shows the tab bar only when the gift page exists.
        // Other viewers see the ranking page with no tabs.
        loadPages();
        rootView.findViewById(R.id.popular_appbar).setVisibility(showGifts ? View.VISIBLE : View.GONE);
    }


    private void loadPages() {
        // Reads the "anchorid" int argument. showGifts is recomputed from it each time the view is
        // built.
        int anchorId = getArguments().getInt("anchorid");
        showGifts = UserSession.isCurrentUser(anchorId);
        if (EmptyUtils.isEmpty(fragments)) {
            Bundle bundle = new Bundle();
            // Passes "getcontributorsrank" as "rank_ac", together with the anchor id, to
            // RankAssembleFragment.
            bundle.putString("rank_ac", "getcontributorsrank");
            bundle.putInt("anchorid", anchorId);
            fragments.add(Fragment.instantiate(getActivity(), RankAssembleFragment.class.getName(), bundle));
            if (showGifts) {
                fragments.add(Fragment.instantiate(getActivity(), GiftRecordFragment.class.getName()));
            }
        }
        // pagerAdapter is created in initViews before loadPages runs, so this call reaches a live
        // adapter.
        pagerAdapter.notifyDataSetChanged();
    }





    private class PopularPagerAdapter extends FragmentStatePagerAdapter {

        public PopularPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Positions past the page count return null.
            return position < getCount() ? fragments.get(position) : null;
        }

        @Override
        public int getCount() {
            return EmptyUtils.isEmpty(fragments) ? 0 : fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }

    }
}
