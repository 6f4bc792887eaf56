/*
 * Hosts several RankFragment pages in a ViewPager with a TabLayout, under a title bar that has a
 * guide link. A DiscoverSubtitle extra is read directly and the views are built at once. Otherwise
 * the "rank_type", "rank_name" and "official_rank_content_type" extras lead to a fetch of
 * sub-ranks, and the views are built in rankCallback. rankName, rankType, rankUserId and subtitles
 * are shared state read by setupViews, the pager adapter and buildFragmentArgs, so they must be
 * set before setupViews runs. Tab titles and per-page rank types come from subtitles and fall back
 * to RankFragment's static arrays.
 */
package com.obtara.easylive.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.tortavio.live.R;
import com.lzy.okgo.cache.CacheMode;
import com.obtara.easylive.api.ApiClient;
import com.obtara.easylive.api.ApiObserver;
import com.obtara.easylive.api.RxTransformers;
import com.obtara.easylive.base.BaseActivity;
import com.obtara.easylive.global.RequestManager;
import com.obtara.easylive.model.DiscoverSubtitle;
import com.obtara.easylive.model.OfficialRankContentLinkResult;
import com.obtara.easylive.model.RanklistSubtitle;
import com.obtara.easylive.ui.widget.tablayout.TabLayout;
import com.obtara.easylive.utils.EmptyUtils;
import com.obtara.easylive.utils.SchemeRouter;
import com.obtara.easylive.utils.StatsUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 排行榜容器，包含多个排行榜Fragment
 */
public class RankActivity extends BaseActivity {

    private String rankName;
    private String rankType;
    /**
     * Stays 0 unless the activity was started with "rankuserid".
     */
    private int rankUserId;
    private List<RanklistSubtitle> subtitles;

    /**
     * Stays 1 unless a subtitle is flagged as the default.
     */
    private int defaultTabIndex = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.el_activity_rank, true);
        isContainFragments = true;
        // Picks the start-up path: a direct subtitle, or arguments followed by a network fetch.
        if (getIntent().hasExtra("discoversubtitle")) {
            readDiscoverSubtitle();
        } else {
            readRankArguments();
        }
    }

    /**
     * The first flagged subtitle wins: flags false, true, true give 1, and true first gives 0.
     * With no flags, or an empty list, the index stays 1.
     */
    private void findDefaultTab() {
        if (EmptyUtils.isNotEmpty(subtitles)) {
            for (int i = 0; i < subtitles.size(); i++) {
                if (subtitles.get(i).isDefaultShow()) {
                    defaultTabIndex = i;
                    return;
                }
            }
        }
    }

    private void setupViews() {
        findDefaultTab();
        getTitleBar().setSimpleMode(rankName);
        getTitleBar().getTitle().setVisibility(View.VISIBLE);
        getTitleBar().getTitle().setTypeface(Typeface.DEFAULT_BOLD);
        getTitleBar().setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        getTitleBar().setRightText(getString(R.string.rank_guide));
        getTitleBar().setRightTextColor(getResources().getColor(R.color.el_rank_strategy_title));
        getTitleBar().setRightTextSize(14);
        getTitleBar().setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SchemeRouter.handleUri(RankActivity.this, getString(R.string.activity_rank_strategy_url));
            }
        });
        final ViewPager viewPager = (ViewPager) findViewById(R.id.activity_rank_viewpager);
        // The adapter builds its fragments in its constructor, so rankType and subtitles must
        // already be set at this point.
        viewPager.setAdapter(new RankPagerAdapter(getSupportFragmentManager()));
        // Keeps up to three pages on each side of the current one alive.
        viewPager.setOffscreenPageLimit(3);
        // Set before the TabLayout is attached, so the tabs start on the default page.
        viewPager.setCurrentItem(defaultTabIndex);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.activity_rank_tabs);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Logs a stats event labeled with the rank name and the tab text.
                StatsUtils.onEventWithLabel(RankActivity.this, rankName, tab.getText().toString());
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    private void readDiscoverSubtitle() {
        rankUserId = getIntent().getIntExtra("rankuserid", 0);
        DiscoverSubtitle subtitle = (DiscoverSubtitle) getIntent().getSerializableExtra("discoversubtitle");
        // With a null subtitle, rankType and subtitles stay null, so the adapter creates zero
        // pages.
        if (subtitle != null) {
            rankName = subtitle.getName();
            rankType = subtitle.getRanktype();
            subtitles = subtitle.getRanklistSubtitleList();
        }
        setupViews();
    }

    private void readRankArguments() {
        Bundle args = getIntent().getExtras();
        // Without "rank_type", nothing is loaded and setupViews never runs, so the pager gets no
        // adapter.
        if (args != null && args.containsKey("rank_type")) {
            rankType = args.getString("rank_type");
            rankName = args.getString("rank_name");
            // getInt returns 0 when "official_rank_content_type" is absent.
            loadRankList(args.getInt("official_rank_content_type"));
        }
    }

    private void loadRankList(int type) {
        ApiClient.getInstance().getLiveApiService().getOfficialRankContentLink(type, CacheMode.NO_CACHE.name())
                .compose(RxTransformers.applySchedulers(this)).subscribe(rankCallback);
    }

    protected ApiObserver<OfficialRankContentLinkResult> rankCallback = new ApiObserver<OfficialRankContentLinkResult>() {
        @Override
        public void onSuccess(OfficialRankContentLinkResult response) {
            // A null response leaves the views unbuilt.
            if (response != null) {
                subtitles = response.getSubrank();
                setupViews();
            }
        }
    };

    /**
     * Each page gets the rank name, rankType under "rankAC", the per-position type under
     * "rankType", and the user id under "rankUserid".
     */
    private Bundle buildFragmentArgs(int position) {
        Bundle args = new Bundle();
        args.putString("ranklistTitle", rankName);
        args.putString("rankAC", rankType);
        args.putInt("rankType", rankTypeAt(position));
        args.putInt("rankUserid", rankUserId);
        return args;
    }

    /**
     * Uses the subtitle's type when the list has an entry at the position; otherwise
     * RANK_TYPES[position]. For example, the contributors path with null subtitles reads
     * RANK_TYPES[0] through [2].
     */
    private int rankTypeAt(int position) {
        if (EmptyUtils.isNotEmpty(subtitles) && subtitles.size() > position) {
            return subtitles.get(position).getType();
        } else {
            return RankFragment.RANK_TYPES[position];
        }
    }

    /**
     * Follows the same rule as rankTypeAt, but returns the title for the tab.
     */
    private String rankTitleAt(int position) {
        if (EmptyUtils.isNotEmpty(subtitles) && subtitles.size() > position) {
            return subtitles.get(position).getName();
        } else {
            return RankFragment.RANK_STR[position];
        }
    }

    @Override
    public void cancelRequest() {
        RequestManager.cancelAll(getTag());
    }


    /**
     * Creates every fragment up front: three for "getcontributorsrank", otherwise one per
     * subtitle, or none when there are no subtitles.
     */
    private class RankPagerAdapter extends FragmentPagerAdapter {
        List<Fragment> fragments;

        public RankPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
            fragments = new ArrayList<>();
            int size = 0;
            if ("getcontributorsrank".equals(rankType)) {
                size = 3;
            } else {
                if (EmptyUtils.isNotEmpty(subtitles)) {
                    size = subtitles.size();
                }
            }
            for (int i = 0; i < size; i++) {
                fragments.add(Fragment.instantiate(RankActivity.this,
                        RankFragment.class.getName(),
                        buildFragmentArgs(i)));
            }
        }

        @Override
        public Fragment getItem(int position) {
            // Returns null for a position past the number of created fragments.
            return position < getCount() ? fragments.get(position) : null;
        }

        @Override
        public int getCount() {
            return EmptyUtils.isEmpty(fragments) ? 0 : fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return rankTitleAt(position);
        }
    }

    /**
     * The DiscoverSubtitle is stored as a serializable extra and read back by
     * readDiscoverSubtitle.
     */
    public static void startWithSubtitle(Activity activity, DiscoverSubtitle item, int userId) {
        Intent intent = new Intent(activity, RankActivity.class);
        intent.putExtra("discoversubtitle", item);
        intent.putExtra("rankuserid", userId);
        activity.startActivity(intent);
    }

    public static void startContributeRank(Activity activity, int userId) {
        // The rank type "getcontributorsrank" makes the pager adapter create exactly three pages.
        DiscoverSubtitle subtitle = new DiscoverSubtitle(activity.getString(R.string.contribute_rank_title), "getcontributorsrank", "", null);
        startWithSubtitle(activity, subtitle, userId);
    }
}
