/*
 * Hosts the home screen's tab bar and pager. Tab definitions come first from a JSON copy in shared
 * preferences, or from a built-in list that is saved at once. They are replaced by the server's
 * list whenever it differs. On each change the follow and hot positions are looked up by tab id,
 * the pager adapter gets the list, and setupTabs rebuilds every tab's custom view and picks a
 * page. After each successful tab response the follow-living check runs; a true answer puts a red
 * dot on the follow tab, and selecting that tab hides it again.
 */
package com.obtara.easylive.pages.main.fragments;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tortavio.blankj.utilcode.util.SPUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.cache.CacheMode;
import com.obtara.easylive.api.ApiClient;
import com.obtara.easylive.api.ApiObserver;
import com.obtara.easylive.api.RxTransformers;
import com.obtara.easylive.appunion.R;
import com.obtara.easylive.base.LazyLoadBaseFragment;
import com.obtara.easylive.live.view.BadgeView;
import com.obtara.easylive.model.HomePageTabInfo;
import com.obtara.easylive.pages.main.adapter.HomePageTabsAdapter;
import com.obtara.easylive.ui.widget.tablayout.TabLayout;
import com.obtara.easylive.utils.CommonUtil;
import com.obtara.easylive.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 主页
 */

public class HomePageFragment extends LazyLoadBaseFragment implements TabLayout.OnTabSelectedListener {

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private HomePageTabsAdapter pagerAdapter;
    private List<HomePageTabInfo> tabInfos;
    /**
     * Position of the tab with id 2; it stays 1 if no tab has that id, and it is selected when
     * nothing valid is pending.
     */
    private int hotTabIndex = 1;
    /**
     * Position of the tab with id 1, default 0; the red dot attaches here, and selecting this tab
     * hides the dot.
     */
    private int followTabIndex = 0;
    /**
     * Tab asked for by setCurrentTab before the pager could show it; -1 means none.
     */
    private int pendingIndex = -1;
    /**
     * Created on the first show, and afterwards only switched between visible and gone.
     */
    private BadgeView badgeView;
    /**
     * Set in onAttach; showBadge does nothing while it is null.
     */
    private Activity activity;

    public static HomePageFragment newInstance() {
        return new HomePageFragment();
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.el_fragment_home_page, container, false);

        viewPager = rootView.findViewById(R.id.home_page_container);
        tabLayout = rootView.findViewById(R.id.home_page_tabs);
        DeviceUtils.adaptTopView(getContext(), tabLayout);
        // Starts from the stored tabs so the pager can be built at once; the server list from
        // loadTabs may replace them later.
        tabInfos = getTabList();
        findFollowTabIndex(tabInfos);
        findHotTabIndex(tabInfos);
        // Starts the request whose handler writes to pagerAdapter, which isLoaded creates right
        // after.
        loadTabs();
        isLoaded();
        return rootView;
    }

    private void isLoaded() {
        // 初始化 TbaPager
        pagerAdapter = new HomePageTabsAdapter(getContext(), getChildFragmentManager());
        pagerAdapter.setTabInfos(tabInfos);
        viewPager.setAdapter(pagerAdapter);
        // Keeps up to six pages on each side of the current one, so with the seven default tabs no
        // page is dropped while swiping.
        viewPager.setOffscreenPageLimit(6);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.addOnTabSelectedListener(this);
        // setupTabs reads tabs by index with getTabAt, so it runs after the pager is attached to
        // the tab bar.
        setupTabs();
    }

    private void setupTabs() {
        // The pending index wins only when it is above 0 and in range; e.g. pendingIndex 3 with 7
        // pages selects 3, while -1, 0 or 9 fall back to hotTabIndex.
        int selectedIndex = (this.pendingIndex > 0 && pendingIndex < pagerAdapter.getCount()) ? pendingIndex : hotTabIndex;
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            // Each call inflates a new custom view for every tab, so a rebuild after a server
            // update replaces the old views and their styles.
            View tabItem = LayoutInflater.from(getContext()).inflate(R.layout.el_activity_main_tab_item, null);
            TabLayout.Tab tabAt = tabLayout.getTabAt(i);
            if (tabAt != null) {
                TextView textView = tabItem.findViewById(R.id.tab_text);
                textView.setText(pagerAdapter.getPageTitle(i));
                textView.setTextColor(getResources().getColor(R.color.el_light_black));
                // The tab that is about to become the current page gets the selected style up
                // front.
                if (i == selectedIndex) {
                    textView.setTextSize(20);
                    textView.setTypeface(Typeface.DEFAULT_BOLD);
                } else {
                    textView.setTextSize(18);
                }
                tabAt.setCustomView(tabItem);
            }
        }
        viewPager.setCurrentItem(selectedIndex);
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Selecting styles the tab bold at size 20 and, for the follow tab, hides the red dot.
        updateTabStyle(true, tab);
        if (tab.getPosition() == followTabIndex) {
            hideBadge();
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        updateTabStyle(false, tab);
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    /**
     * 在tab选中和未选中的时候更新tab的样式
     *
     * @param isSelect
     * @param tab
     */
    private void updateTabStyle(boolean isSelect, TabLayout.Tab tab) {
        // Tabs that have no custom view yet, before setupTabs has run, are left unstyled.
        if (tab.getCustomView() != null) {
            View customView = tab.getCustomView();
            TextView text = customView.findViewById(R.id.tab_text);
            if (isSelect) {
                text.setTypeface(Typeface.DEFAULT_BOLD);
                text.setTextSize(20);
            } else {
                text.setTypeface(Typeface.DEFAULT);
                text.setTextSize(18);
            }
        }
    }

    public void setCurrentTab(int tabindex) {
        // Switches at once only when the pager has an adapter with more than tabindex pages;
        // otherwise the index waits in pendingIndex for the next setupTabs.
        if (viewPager != null && viewPager.getAdapter() != null && viewPager.getAdapter().getCount() > tabindex) {
            viewPager.setCurrentItem(tabindex);
        } else {
            pendingIndex = tabindex;
        }
    }

    private void loadTabs() {
        ApiClient.getInstance().getLiveApiService().getClassifiedCatagories(CacheMode.NO_CACHE.name())
                .compose(RxTransformers.bindLifecycle(this))
                .subscribe(new ApiObserver<List<HomePageTabInfo>>() {
                    @Override
                    public void onSuccess(List<HomePageTabInfo> homePageTabInfos) {
                        // The current list is compared with the server's by List.equals. Only a
                        // different list leads to re-indexing, rebuilding the tabs and saving, so
                        // an unchanged answer keeps the current page.
                        if (!tabInfos.equals(homePageTabInfos)) {
                            // Refilled in place, so the field keeps the same list object.
                            tabInfos.clear();
                            tabInfos.addAll(homePageTabInfos);
                            findFollowTabIndex(tabInfos);
                            findHotTabIndex(tabInfos);
                            pagerAdapter.setTabInfos(homePageTabInfos);
                            setupTabs();
                            saveTabs(homePageTabInfos);
                        }
                        // The badge check runs after every successful tab load, whether or not the
                        // list changed.
                        refreshBadge();
                    }
                });
    }

    private List<HomePageTabInfo> getTabList() {
        // A missing key yields null, which sends getTabList to the default tabs.
        String json = SPUtils.getInstance().getString("main_tab_titles", null);
        if (CommonUtil.isEmpty(json)) {
            return defaultTabs();
        } else {
            Gson gson = new GsonBuilder().create();
            List<HomePageTabInfo> infos = gson.fromJson(json, new TypeToken<List<HomePageTabInfo>>() {
            }.getType());
            return infos;
        }

    }

    private void saveTabs(List<HomePageTabInfo> infos) {
        Gson gson = new GsonBuilder().create();
        // Saved under the same key getTabList reads, so the next start begins from the last list.
        String json = gson.toJson(infos);
        SPUtils.getInstance().put("main_tab_titles", json);
    }

    private List<HomePageTabInfo> defaultTabs() {
        List<HomePageTabInfo> infos = new ArrayList<>();
        // Ids 1 and 2 here are the ones findFollowTabIndex and findHotTabIndex look for.
        infos.add(new HomePageTabInfo("关注", "关注页", 1, "follow"));
        infos.add(new HomePageTabInfo("热门", "视频热门页", 2, "hot"));
        infos.add(new HomePageTabInfo("电台", "电台热门页", 3, "audio"));
        infos.add(new HomePageTabInfo("颜值", "颜值是女主笔", 4, "beautify"));
        infos.add(new HomePageTabInfo("男神", "男神是男主播", 5, "malegod"));
        infos.add(new HomePageTabInfo("才艺", "才艺分类", 6, "talent"));
        infos.add(new HomePageTabInfo("PK", "PK数据", 7, "pk"));
        // 保存下
        saveTabs(infos);
        return infos;
    }

    private void findHotTabIndex(List<HomePageTabInfo> tabInfos) {
        // The first tab with id 2 wins; if none matches, the previous index is kept rather than
        // reset.
        for (int i = 0; i < tabInfos.size(); i++) {
            HomePageTabInfo info = tabInfos.get(i);
            if (info.getTabid() == 2) {
                hotTabIndex = i;
                break;
            }
        }
    }

    private void findFollowTabIndex(List<HomePageTabInfo> tabInfos) {
        // The first tab with id 1 wins; with no match, followTabIndex keeps its value.
        for (int i = 0; i < tabInfos.size(); i++) {
            HomePageTabInfo info = tabInfos.get(i);
            if (info.getTabid() == 1) {
                followTabIndex = i;
                break;
            }
        }
    }

    /**
     * 隐藏小红点
     */
    private void hideBadge() {
        if (badgeView != null) {
            badgeView.setVisibility(View.GONE);
        }
    }

    /**
     * 显示小红点
     *
     * @param tabLayout
     */
    private void showBadge(TabLayout tabLayout) {
        if (tabLayout != null) {
            if (activity == null) {
                return;
            }
            if (badgeView == null) {
                // The dot attaches to the follow tab's custom view, so setupTabs must already have
                // built that tab.
                View tabView = tabLayout.getTabAt(followTabIndex).getCustomView();
                badgeView = new BadgeView(activity);
                badgeView.setBadgeCount(-1);
                badgeView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.el_badge_piont_circle_8, 0, 0);
                badgeView.setBadgeGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
                badgeView.setBadgeMargin(17, 2, 0, 0);
                badgeView.setTargetView(tabView);
            } else {
                badgeView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 更新小红点状态(仅被关注tab显示小红点)
     */
    private void refreshBadge() {
        ApiClient.getInstance().getLiveApiService().isFollowAnchorLiving(CacheMode.NO_CACHE.name())
                .compose(RxTransformers.bindLifecycle(this))
                .subscribe(new ApiObserver<Boolean>() {
                    @Override
                    public void onSuccess(Boolean show) {
                        // A false answer leaves an existing dot as it is; only selecting the
                        // follow tab hides it.
                        if (show) {
                            showBadge(tabLayout);
                        }
                    }
                });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept as the context for creating the badge view.
        this.activity = activity;
    }

    @Override
    protected void initData(Bundle bundle) {

    }
}
