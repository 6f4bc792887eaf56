/*
 * Shows the songs a given audience user has received and falls back to the broadcaster's
 * frequently played songs when that list comes back empty. The header text tells the two sources
 * apart. The mode, userId and subType arrive in the Intent or saved state. They select the
 * requests, and mode also serves as the request code the caller sees. A pick, made here or relayed
 * back from a child screen, is returned with the launch's targetid, but only in modes 2 and 3.
 */
package com.obtara.easylive.live.song.activitys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.tortavio.live.R;
import com.tortavio.volley.error.VolleyError;
import com.obtara.easylive.api.ApiClient;
import com.obtara.easylive.base.BaseActivity;
import com.obtara.easylive.global.RequestManager;
import com.obtara.easylive.live.song.adapters.SongItemAdapter;
import com.obtara.easylive.model.Song;
import com.obtara.easylive.net.callback.ApiResponseListener;
import com.obtara.easylive.ui.refresh.DividerDecoration;
import com.obtara.easylive.ui.refresh.PullToRefreshView;
import com.obtara.easylive.utils.EmptyUtils;
import com.obtara.easylive.utils.StatsUtils;

import java.util.List;

/**
 * 收到的歌曲 / 常听歌曲列表页.
 */
public class SongedListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
        SongItemAdapter.SongSelectListener {
    private PullToRefreshView refreshView;
    private SongItemAdapter adapter;
    /**
     * Null until the first response arrives. Each load replaces it entirely rather than appending.
     */
    private List<Song> songs;
    private int userId;
    /**
     * Defaults to 2 when the Intent lacks it. Only modes 2 and 3 let finishWithSong return a
     * result.
     */
    private int mode;
    /**
     * Not read by the received-songs request; it is passed only to the frequently-played fallback
     * request.
     */
    private int subType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restored values win over the Intent, so a recreated activity keeps the same mode, user
        // and subtype.
        if (savedInstanceState != null) {
            mode = savedInstanceState.getInt("SongListActivity.params1");
            userId = savedInstanceState.getInt("SongListActivity.params2");
            subType = savedInstanceState.getInt("SongListActivity.params3");
        } else {
            mode = getIntent().getIntExtra("SongListActivity.params1", 2);
            userId = getIntent().getIntExtra("SongListActivity.params2", 0);
            subType = getIntent().getIntExtra("SongListActivity.params3", 0);
        }
        setContentView(R.layout.el_activity_song_list, true);
        initViews();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("SongListActivity.params1", mode);
        outState.putInt("SongListActivity.params2", userId);
        outState.putInt("SongListActivity.params3", subType);
    }

    @Override
    public void cancelRequest() {
        RequestManager.cancelAll(getTag());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles a child screen started with request code 1. The song is read under the plain
        // "params1" key and passed on through the same mode check as a direct pick.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                Song song = data.getParcelableExtra("params1");
                finishWithSong(song);
            }
        }
    }

    @Override
    public void onRefresh() {
        // The first request asks for songs received by userId; any error is ignored and only the
        // returned list decides the branch.
        ApiClient.getInstance().getSongApi().getSongListByAudience("SongListActivity", userId,
                new ApiResponseListener<List<Song>>() {
            @Override
            public void handleResult(List<Song> list, VolleyError error) {
                //赠送歌为空时加载常听歌曲
                if (EmptyUtils.isEmpty(list)) {
                    // An empty received list chains to the second request, so the screen shows one
                    // source or the other, never both.
                    loadFrequentSongs();
                } else {
                    adapter.setHeaderText(getString(R.string.song_sub_title_receive));
                    onSongsLoaded(list);
                }
            }
        });
    }


    /**
     * Sets the "frequently played" header even if the list comes back null, in which case
     * onSongsLoaded leaves the previous rows in place.
     */
    public void loadFrequentSongs() {
        ApiClient.getInstance().getSongApi().getSongListByBroadcaster("SongListActivity", subType,
                new ApiResponseListener<List<Song>>() {
            @Override
            public void handleResult(List<Song> list, VolleyError error) {
                adapter.setHeaderText(getString(R.string.song_sub_title_frequently));
                onSongsLoaded(list);
            }
        });
    }

    @Override
    public void onSongSelected(Song song) {
        finishWithSong(song);
    }

    private void initViews() {
        getTitleBar().setSimpleMode(getString(R.string.collect_song));
        getTitleBar().setVisibility(View.VISIBLE);
        getTitleBar().setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SongedListActivity.this.finish();
            }
        });

        refreshView = (PullToRefreshView) findViewById(R.id.refresh_view);
        // Swipe is disabled and no refresh listener is registered, so onRefresh runs only from
        // initViews, once per onCreate.
        refreshView.setSwipeEnable(false);
        refreshView.setEmptyView(R.layout.el_empty_layout_white);
        SongedListLayoutManager layoutManager = new SongedListLayoutManager(this);
        refreshView.setLayoutManager(layoutManager);
        refreshView.getRecyclerView().addItemDecoration
                (new DividerDecoration.DividerBuilder(this).color(getResources().getColor(R.color.el_divider_all_color))
                        .sizeResId(R.dimen.divider_all_height).marginResId(R.dimen.user_recommend_item_offset,
                                R.dimen.user_recommend_item_offset).showLastDivider().build());
        refreshView.getRecyclerView().setScrollBarStyle(View.SCROLLBARS_INSIDE_INSET);
        adapter = new SongItemAdapter(this, SongItemAdapter.SongItemType.USER);
        // songs is still null here, so the adapter starts empty until the first response.
        adapter.setFooterEnabled(true);
        adapter.setSongs(songs);
        adapter.setSelectListener(this);
        refreshView.setAdapter(adapter);
        // Called last, after the adapter exists, because both response callbacks write to the
        // adapter.
        onRefresh();
    }

    private void finishWithSong(Song song) {
        // In any mode other than 2 or 3, selecting a song does nothing and the activity stays
        // open.
        switch (mode) {
            case 2:
            case 3:
                StatsUtils.onEvent(this, "点歌_歌单里");
                Intent intent = new Intent();
                intent.putExtra("SongListActivity.params1", (Parcelable) song);
                // Passes back the targetid given at launch; it is 0 when the caller used launch
                // rather than launchWithTarget.
                intent.putExtra("targetid", getIntent().getIntExtra("targetid", 0));
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }

    private void onSongsLoaded(List<Song> songsRecv) {
        refreshView.setOnRefreshComplete();
        // A null response keeps the current list, but the refresh indicator is still stopped.
        if (songsRecv == null) {
            return;
        }
        songs = songsRecv;
        adapter.setSongs(songs);
    }

    public static void launch(Activity activity, int mode, int userId, int subType) {
        launchWithTarget(activity, mode, userId, subType, 0);
    }

    public static void launchWithTarget(Activity activity, int mode, int userId, int subType, int targeId) {
        Intent intent = new Intent(activity, SongedListActivity.class);
        intent.putExtra("SongListActivity.params1", mode);
        intent.putExtra("SongListActivity.params2", userId);
        intent.putExtra("SongListActivity.params3", subType);
        intent.putExtra("targetid", targeId);
        // The mode is used as the request code, so the caller's onActivityResult receives the mode
        // as requestCode.
        activity.startActivityForResult(intent, mode);
    }

    /**
     * Adds no behaviour to LinearLayoutManager; it gives a vertical list.
     */
    private class SongedListLayoutManager extends LinearLayoutManager {

        public SongedListLayoutManager(Context context) {
            super(context);
        }
    }

}
