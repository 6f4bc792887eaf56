/*
 * Video tab host that pages between child video fragments through a ViewPager and a TabLayout with
 * custom text views. The selected tab is enlarged and bolded. Between initData and onDestroyView
 * it listens on EventBus. Events switch pager swiping, buffer short-video play reports that are
 * uploaded in batches, and record a changed video that lazyLoad later hands to a
 * RecommendVideoFragment. selectTab can be called before the views exist, in which case the index
 * waits in pendingTab until setupTabs applies it.
 */
package com.obtara.easylive.pages.main.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tortavio.volley.toolbox.multipart.UrlEncodingHelper;
import com.obtara.easylive.storage.digest.Md5Util;
import com.obtara.easylive.api.ApiClient;
import com.obtara.easylive.api.ApiObserver;
import com.obtara.easylive.api.RxTransformers;
import com.obtara.easylive.appunion.R;
import com.obtara.easylive.base.LazyLoadBaseFragment;
import com.obtara.easylive.model.MessageEvent;
import com.obtara.easylive.model.shortvideo.ReportShortVideoInfo;
import com.obtara.easylive.model.shortvideo.VideoInfoEntity;
import com.obtara.easylive.net.okhttp.GsonUtils;
import com.obtara.easylive.pages.main.adapter.VideoTabAdapter;
import com.obtara.easylive.pages.main.activitys.ShortVideoActivity;
import com.obtara.easylive.ui.widget.NoScrollViewPager;
import com.obtara.easylive.ui.widget.tablayout.TabLayout;
import com.obtara.easylive.utils.ResourceUtils;
import com.obtara.easylive.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 视频fragment
 *
 */

public class ElVideoFragment extends LazyLoadBaseFragment implements TabLayout.OnTabSelectedListener {

    private NoScrollViewPager viewPager;

    //最热 和最新 TabLayout
    private TabLayout tabLayout;
    private VideoTabAdapter pagerAdapter;
    //当前选中的子Fragment
    private Fragment currentFragment;

    public static ElVideoFragment newInstance() {
        return new ElVideoFragment();

    }

    private int defaultTab = 0;
    /**
     * -1 means nothing is pending. setupTabs applies only values above 0, since 0 is already the
     * default tab.
     */
    private int pendingTab = -1;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.el_fragment_video, container, false);
        viewPager = (NoScrollViewPager) rootView.findViewById(R.id.discovery_container);
        // Swiping starts enabled, and afterwards only EventBus messages toggle it.
        viewPager.setNoScroll(false);
        tabLayout = (TabLayout) rootView.findViewById(R.id.discovery_tabs);
        DeviceUtils.adaptTabLayout(getContext(), tabLayout);
        isLoaded();
        return rootView;
    }

    private List<ReportShortVideoInfo> reportBuffer = new ArrayList<>();

    private void isLoaded() {
        pagerAdapter = new VideoTabAdapter(getChildFragmentManager(), getResources());
        viewPager.setAdapter(pagerAdapter);
        // Two pages are kept off screen on each side, so neighbouring child fragments stay alive
        // while switching.
        viewPager.setOffscreenPageLimit(2);
        // setupWithViewPager creates the tabs from the adapter, so setupTabs must run after it to
        // find each tab by index.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.addOnTabSelectedListener(this);
        setupTabs();
    }

    private void setupTabs() {
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            //给TabLayout初始化View
            View tabView = LayoutInflater.from(getContext())
                    .inflate(R.layout.el_activity_main_tab_item, null);
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            tabLayout.setSelectedTabIndicatorColor(ResourceUtils
                    .getColor(R.color.el_transparent));
            if (tab != null) {
                TextView tabText = (TextView) tabView.findViewById(R.id.tab_text);
                // The custom view copies the tab's title. The 20 sp bold and 16 sp plain styles
                // here must match updateTabStyle.
                tabText.setText(tab.getText());
                tabText.setTextColor(getResources().getColor(R.color.el_white));
                //初始化显示默认值
                if (i == defaultTab) {
                    tabText.setTextSize(20);
                    tabText.setTypeface(Typeface.DEFAULT_BOLD);
                } else {
                    tabText.setTextSize(16);
                }
                tab.setCustomView(tabView);
            }
        }
        // Example: selectTab(1) before the view exists stores 1, and it is selected here when the
        // adapter has at least two pages. A stored 5 with two pages falls back to defaultTab.
        if (pendingTab > 0 && pendingTab < pagerAdapter.getCount()) {
            viewPager.setCurrentItem(pendingTab);
        } else {
            viewPager.setCurrentItem(defaultTab);
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        updateTabStyle(true, tab);
        // Keeps currentFragment in step with the chosen tab, looking it up by position in the
        // adapter's fragment list.
        currentFragment = pagerAdapter.fragments.get(tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        updateTabStyle(false, tab);
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    private void updateTabStyle(boolean selected, TabLayout.Tab tab) {
        if (tab.getCustomView() != null) {
            TextView tabText = (TextView) tab.getCustomView().findViewById(R.id.tab_text);
            tabText.setTypeface(selected ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            tabText.setTextSize(selected ? 20 : 16);
        }
    }

    //页面未创建时先记下要选中的tab
    public void selectTab(int tab) {
        // Compares against the adapter count. Any index not below it is stored until setupTabs
        // runs.
        if (viewPager != null && pagerAdapter != null && pagerAdapter.getCount() > tab) {
            viewPager.setCurrentItem(tab);
        } else {
            pendingTab = tab;
        }
    }

    @Override
    public void initData(Bundle bundle) {
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the entity means a change recorded before the view was destroyed is never
        // applied, because lazyLoad needs a non-null entity.
        recommendVideoEntity = null;
        EventBus.getDefault().unregister(this);
    }

    private boolean needsRecommendRefresh;

    private VideoInfoEntity recommendVideoEntity;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MessageEvent event) {
        // Only this event name is compared ignoring case; the others must match exactly.
        if ("noScrollableViewPager".equalsIgnoreCase(event.getEvent())) {
            viewPager.setNoScroll(true);
        } else if ("canScrollableViewPager".equals(event.getEvent())) {
            viewPager.setNoScroll(false);
        } else if ("reportShortVideo".equals(event.getEvent())) {
            ReportShortVideoInfo info = (ReportShortVideoInfo) event.getObj();
            //此处收集信息进行上报
            addReportInfo(info);
        } else if ("commendChangeEvent".equals(event.getEvent()) || "followChangeEvent".equals(event.getEvent())) {
            //判断是否处于小视频的界面
            if (!(getActivity() instanceof ShortVideoActivity)) {
                // Changes are recorded only when the host is not ShortVideoActivity. The flag and
                // entity then wait for lazyLoad.
                needsRecommendRefresh = true;
                recommendVideoEntity = (VideoInfoEntity) event.getObj();

            }

        }
    }


    /**
     * 添加短视频相关信息 到列表中 定义一个缓存数据 满了就上传
     *
     * @param info
     */
    private synchronized void addReportInfo(ReportShortVideoInfo info) {
        // The buffer is uploaded once it holds 10 entries and is emptied only when the upload
        // succeeds. After a failure, each later report triggers another upload carrying every
        // buffered entry.
        reportBuffer.add(info);
        if (reportBuffer.size() >= 10) {
            uploadReportInfos();
        }
    }

    private synchronized void clearReportInfos() {
        reportBuffer.clear();
    }

    /**
     * 把缓存的信息全部上传到服务器
     */
    private void uploadReportInfos() {
        // The whole buffer is serialised to JSON and URL-encoded as UTF-8. The signature is the
        // MD5 hex of a fixed prefix joined to that encoded text, and both are sent together.
        String uploadString = GsonUtils.toJson(reportBuffer);
        String result = UrlEncodingHelper.encode(uploadString, "utf-8");
        String sign = Md5Util.md5Hex("<SHORT_VIDEO_SIGN_SALT>" + result).toString();
        ApiClient.getInstance().getLiveApiService().reportPlayVideo(result, sign).compose(RxTransformers.bindToLifecycle
                (this)).subscribe(new ApiObserver<Object>() {

            @Override
            public void onSuccess(Object o) {
                clearReportInfos();
            }

        });

    }

    @Override
    public void lazyLoad() {
        super.lazyLoad();
        // Reads the fragment for the selected tab. The recorded entity is handed over only if that
        // fragment is a RecommendVideoFragment; otherwise the flag stays set until a later
        // lazyLoad finds one current.
        currentFragment = pagerAdapter.fragments.get(tabLayout.getSelectedTabPosition());
        if (needsRecommendRefresh && recommendVideoEntity != null) {
            if (currentFragment instanceof RecommendVideoFragment) {
                ((RecommendVideoFragment) currentFragment).updateVideoEntity(recommendVideoEntity);
                needsRecommendRefresh = false;
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }
}
