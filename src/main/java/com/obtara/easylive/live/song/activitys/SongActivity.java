/*
 * A song picker with three tabs: the song station, the selected songs and the fans' songs. A song
 * comes either straight from a tab fragment through onSongSelected, or from a child activity
 * started with request code 1, 2 or 3, each of which writes its own result key. Every path ends in
 * saveSelectedSong, which returns the song under "SongActivity.params1" with RESULT_OK and
 * finishes. When showBadge is set, a badge is attached to the third tab's title once the tab
 * layout is laid out. Selecting that tab hides the badge and clears
 * LiveAnchorFragment.sessionStarted.
 */
package com.obtara.easylive.live.song.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortavio.live.R;
import com.obtara.easylive.base.EasyliveActivity;
import com.obtara.easylive.live.publisher.fragment.LiveAnchorFragment;
import com.obtara.easylive.live.song.adapters.SongItemAdapter;
import com.obtara.easylive.live.song.fragments.FansSongFragment;
import com.obtara.easylive.live.song.fragments.MySongFragment;
import com.obtara.easylive.live.song.fragments.RecommendSongFragment;
import com.obtara.easylive.live.view.BadgeView;
import com.obtara.easylive.model.Song;
import com.obtara.easylive.ui.widget.tablayout.TabLayout;
import com.obtara.easylive.utils.DeviceUtils;

public class SongActivity extends EasyliveActivity implements SongItemAdapter.SongSelectListener {

    private BadgeView badgeView;
    private ViewPager viewPager;
    private boolean showBadge;
    private int sessionId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.el_activity_song, false);
        isContainFragments = true;
        // Defaults to 0 when the extra is missing, and is handed only to the third tab's fragment.
        this.sessionId = getIntent().getIntExtra("sessionID", 0);
        this.showBadge = getIntent().getBooleanExtra("isShowBadgeView", false);
        initViews();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 启动点歌台时，选中歌曲的处理
        if (requestCode == 1 && resultCode == RESULT_OK) {
            // This child writes the song under the bare key "params1"; each return stops the later
            // request-code checks from running.
            saveSelectedSong(data.<Song>getParcelableExtra("params1"));
            return;
        }

        // 启动歌星点歌页面时，选中歌曲的处理
        if (requestCode == 2 && resultCode == RESULT_OK) {
            saveSelectedSong(data.<Song>getParcelableExtra("StarSongActivity.params1"));
            return;
        }

        // 启动背景音乐点歌页面时，选中歌曲的处理
        if (requestCode == 3 && resultCode == RESULT_OK) {
            // Any other request code, or a result that is not RESULT_OK, falls through and leaves
            // this activity open.
            saveSelectedSong(data.<Song>getParcelableExtra(CategorySongActivity.EXTRA_SONG));
            return;
        }
    }

    @Override
    public void onSongSelected(Song song) {
        // This is the path for fragments; they call here directly instead of going through a
        // result intent.
        saveSelectedSong(song);
    }

    private void initViews() {
        findViewById(R.id.title_btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // FragmentPagerAdapter keeps created fragments in the FragmentManager, so getItem runs
        // only for a page that has no fragment yet.
        FragmentPagerAdapter pagerAdapter = new SongPagerAdapter(getSupportFragmentManager());
        viewPager = (ViewPager) findViewById(R.id.song_activity_container);//将视图分页管理器和布局里的对象关联
        viewPager.setAdapter(pagerAdapter);//设置视图分页管理器的适配器
        final TabLayout tabLayout = (TabLayout) findViewById(R.id.song_activity_tabs);//将选项卡布局和布局中对象关联
        tabLayout.setupWithViewPager(viewPager);//将选项卡布局与视图分页管理器关联
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {//tab选中监听
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int position = tab.getPosition();
                // Index 2 is the fans tab; badgeView stays null when showBadge was false or no
                // title view was found, so nothing is hidden then.
                if (position == 2 && badgeView != null) {
                    badgeView.setVisibility(View.GONE);
                    LiveAnchorFragment.sessionStarted = false;
                }
                viewPager.setCurrentItem(position);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        if (showBadge) {
            ViewTreeObserver vto = tabLayout.getViewTreeObserver();
            // The listener is never removed and fires on every layout pass. updateBadge returns
            // early once badgeView exists, so the badge is built at most once. If the title view
            // is not found, the next layout tries again.
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    updateBadge(tabLayout);
                }
            });
        }
        DeviceUtils.fitStatusBar(this, findViewById(R.id.song_activity_appbar));
    }

    private void saveSelectedSong(Song song) {
        Intent data = new Intent();
        data.putExtra("SongActivity.params1", (Parcelable) song);
        setResult(RESULT_OK, data);
        finish();
    }

    private void updateBadge(TabLayout tabLayout) {
        if (badgeView != null) {
            return;
        }
        // Walks from the tab layout's first child to its third child, and then to that child's
        // second child, which must be a TextView; any missing level leaves targetView null.
        TextView targetView = null;
        // 第三个tab的标题TextView
        if (tabLayout.getChildAt(0) != null && ((LinearLayout) tabLayout.getChildAt(0)).getChildAt(2) != null
                && ((LinearLayout) ((LinearLayout) tabLayout.getChildAt(0)).getChildAt(2)).getChildAt(1) instanceof TextView) {
            targetView = (TextView) ((LinearLayout) ((LinearLayout) tabLayout.getChildAt(0)).getChildAt(2)).getChildAt(1);
        }
        if (targetView == null) {
            return;
        }
        badgeView = new BadgeView(this);
        badgeView.setBadgeCount(-1);
        badgeView.setBadgeMargin(50, 0, 0, 0);
        badgeView.setTargetView(targetView);
        badgeView.setVisibility(View.VISIBLE);
        badgeView.setGravity(Gravity.RIGHT);
    }

    public static void start(Activity context, int requestCode, int sessionId, boolean showBadge) {
        Intent intent = new Intent(context, SongActivity.class);
        intent.putExtra("sessionID", sessionId);
        intent.putExtra("isShowBadgeView", showBadge);
        // The caller gets requestCode back in onActivityResult, with the song under
        // "SongActivity.params1".
        context.startActivityForResult(intent, requestCode);
    }

    private class SongPagerAdapter extends FragmentPagerAdapter {//视图分页管理器的适配器

        SongPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {//获得视图分页里的条目
            // The positions here must match getPageTitle and the index 2 check in onTabSelected;
            // an unknown position returns null.
            switch (position) {
                case 0:
                    RecommendSongFragment recommendSongFragment = RecommendSongFragment.newInstance();
                    recommendSongFragment.setOnSongSelectedListener(SongActivity.this);
                    return recommendSongFragment;
                case 1:
                    MySongFragment mySongFragment = MySongFragment.newInstance();
                    mySongFragment.setOnSongSelectedListener(SongActivity.this);
                    return mySongFragment;
                case 2:
                    FansSongFragment fansSongFragment = FansSongFragment.newInstance(sessionId);
                    fansSongFragment.setOnSongSelectedListener(SongActivity.this);
                    return fansSongFragment;
            }
            return null;
        }

        @Override
        public int getCount() {//获取视图分页管理器中条目的数目
            // Must stay in step with the cases of getItem and getPageTitle.
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {//获取视图分页管理器中条目的标题
            switch (position) {
                case 0:
                    return getString(R.string.select_song_station);
                case 1:
                    return getString(R.string.already_selected_song);
                case 2:
                    return getString(R.string.fans_song);
            }
            return null;
        }
    }

}
