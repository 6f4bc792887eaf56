/*
 * Shows a paged song list for either a music category or an artist keyword search, and returns the
 * song the user picks to the caller. The static launchers set the list mode and put the category
 * or keyword in the Intent. readArguments then restores mode, keyword or category before initViews
 * builds the title and adapter. Each onStart reloads the first page. onLoadMore asks for the next
 * 20 rows, starting at the current list size. Both paths feed onSongsLoaded, which appends to the
 * one songs list the adapter holds.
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
import com.obtara.easylive.model.MusicCategory;
import com.obtara.easylive.model.Song;
import com.obtara.easylive.net.callback.ApiResponseListener;
import com.obtara.easylive.ui.refresh.DividerDecoration;
import com.obtara.easylive.ui.refresh.PullToRefreshView;
import com.obtara.easylive.utils.EmptyUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 点歌排行页 , 搜索歌曲结果页.
 */
public class SongListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
        SongItemAdapter.SongSelectListener, PullToRefreshView.LoadMoreListener {

    private PullToRefreshView refreshView;
    private SongItemAdapter adapter;
    /**
     * Shared with the adapter through setSongs and only ever appended to or cleared, so its size
     * doubles as the offset of the next page.
     */
    private List<Song> songs = new ArrayList();
    private String keyword;
    private MusicCategory category;
    /**
     * Not carried in the Intent. startWithKeyword and startWithCategory set it just before
     * launching, and readArguments and every request read it. Being static, it is shared by all
     * instances, so saved state keeps it for a restore in a freshly started process.
     */
    private static int listType; //0 category, 1 keyword
    /**
     * True in category mode; passed to adapter.setHideIcon, so category lists hide the icon and
     * keyword lists show it.
     */
    private boolean isCategoryMode = false;
    public boolean allowSelect;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initViews, which reads listType, category and keyword to pick the title
        // and the adapter's icon mode.
        readArguments(savedInstanceState);
        setContentView(R.layout.el_activity_song_list, true);
        initViews();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including a return from another screen, so the list is reloaded
        // from offset 0 each time the activity becomes visible.
        onRefresh();
    }

    @Override
    public void cancelRequest() {
        RequestManager.cancelAll(getTag());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The params2 key holds a String in keyword mode and a Serializable category in category
        // mode, matching what readArguments reads back for each listType.
        outState.putBoolean("SongListActivity.params1", allowSelect);
        outState.putInt("SongListActivity.params3", listType);
        if (listType == 1) {
            outState.putString("SongListActivity.params2", keyword);
        } else if (listType == 0) {
            outState.putSerializable("SongListActivity.params2", category);
        }
    }

    @Override
    public void onRefresh() {
        // On error, only the refresh indicator is stopped and the rows already shown stay.
        // enableErrorToast makes this listener show a toast on failure.
        ApiResponseListener<List<Song>> firstPage = new ApiResponseListener<List<Song>>() {
            @Override
            public void handleResult(List<Song> list, VolleyError volleyError) {
                if (volleyError != null) {
                    refreshView.setOnRefreshComplete();
                    return;
                }
                // Cleared once the first page arrives. onSongsLoaded appends, so without this a
                // refresh would stack the first page on top of the old rows.
                songs.clear();
                onSongsLoaded(list);
            }
        }.enableErrorToast();
        // Any listType other than 0 or 1 sends no request and leaves the list as it is.
        switch (listType) {
            case 0:
                // First page: offset 0, 20 rows, the same page size onSongsLoaded uses to tell
                // whether more pages exist.
                ApiClient.getInstance().getSongApi().getSongListByType("SongListActivity", 0, 20, category, firstPage);
                break;
            case 1:
                ApiClient.getInstance().getSongApi().searchSongsByArtist("SongListActivity", 0, 20, keyword, firstPage);
                break;
        }
    }

    @Override
    public void onLoadMore() {
        switch (listType) {
            case 0:
                // Offset is the count of rows already loaded; after two full pages it is 40, so
                // the server returns rows 40 to 59.
                int startOffset0 = songs == null ? 0 : songs.size();
                ApiClient.getInstance().getSongApi().getSongListByType("SongListActivity", startOffset0, 20,
                        category, new ApiResponseListener<List<Song>>() {
                            @Override
                            public void handleResult(List<Song> list, VolleyError volleyError) {
                                // The error argument is ignored here; a null or empty list makes
                                // onSongsLoaded turn paging off without touching the rows.
                                onSongsLoaded(list);
                            }
                        });
                break;
            case 1:
                int startOffset1 = songs == null ? 0 : songs.size();
                ApiClient.getInstance().getSongApi().searchSongsByArtist("SongListActivity", startOffset1, 20, keyword,
                        new ApiResponseListener<List<Song>>() {
                            @Override
                            public void handleResult(List<Song> list, VolleyError volleyError) {
                                onSongsLoaded(list);
                            }
                        });
                break;
        }
    }

    private void initViews() {
        switch (listType) {
            case 0:
                // Falls back to an empty title when no category was passed in.
                getTitleBar().setSimpleMode(EmptyUtils.isEmpty(category) ? "" : category.getName());
                break;
            case 1:
                getTitleBar().setSimpleMode(keyword);
                break;
        }
        getTitleBar().setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SongListActivity.this.finish();
            }
        });

        refreshView = (PullToRefreshView) findViewById(R.id.refresh_view);
        // Pull-down refresh is off; reloads come only from onStart, and more rows only from the
        // load-more listener.
        refreshView.setSwipeEnable(false);
        refreshView.setEmptyView(R.layout.el_empty_layout_white);
        SongListLayoutManager layoutManager = new SongListLayoutManager(this);
        refreshView.setLayoutManager(layoutManager);
        refreshView.setLoadMoreListener(this);
        refreshView.getRecyclerView().addItemDecoration
                (new DividerDecoration.DividerBuilder(this).color(getResources().getColor(R.color.el_divider_all_color))
                        .sizeResId(R.dimen.divider_all_height).marginResId(R.dimen.user_recommend_item_offset,
                                R.dimen.user_recommend_item_offset).showLastDivider().build());
        refreshView.getRecyclerView().setScrollBarStyle(View.SCROLLBARS_INSIDE_INSET);
        adapter = new SongItemAdapter(this, SongItemAdapter.SongItemType.PLAYER);
        adapter.setLoadMoreEnabled(true);
        // Hands the adapter the same list instance that onSongsLoaded appends to.
        adapter.setSongs(songs);
        adapter.setSelectListener(this);
        adapter.setHideIcon(isCategoryMode);
        refreshView.setAdapter(adapter);
    }

    /**
     * Saved state takes priority over the Intent. In the saved-state branch, getInt falls back to
     * the current static listType when the key is absent. In the Intent branch, any listType other
     * than 1 is treated as category mode.
     */
    private void readArguments(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            allowSelect = savedInstanceState.getBoolean("SongListActivity.params1");
            listType = savedInstanceState.getInt("SongListActivity.params3", listType);
            if (listType == 1) {
                keyword = savedInstanceState.getString("SongListActivity.params2");
                isCategoryMode = false;
            } else if (listType == 0) {
                category = (MusicCategory) savedInstanceState.getSerializable("SongListActivity.params2");
                isCategoryMode = true;
            }
        } else {
            allowSelect = getIntent().getBooleanExtra("SongListActivity.params1", false);
            if (listType == 1) {
                keyword = getIntent().getStringExtra("SongListActivity.params2");
                isCategoryMode = false;
            } else {
                category = (MusicCategory) getIntent().getSerializableExtra("SongListActivity.params2");
                isCategoryMode = true;
            }
        }
    }

    @Override
    public void onSongSelected(Song song) {
        finishWithSong(song);
    }

    private void finishWithSong(Song song) {
        Intent intent = new Intent();
        // The Parcelable cast only succeeds if Song implements Parcelable; otherwise it throws
        // ClassCastException.
        intent.putExtra("SongListActivity.params1", (Parcelable) song);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void onSongsLoaded(List<Song> songsRecv) {
        refreshView.setOnRefreshComplete();
        // A null or empty page means the end of the data: paging stops and the rows already shown
        // stay.
        if (songsRecv == null || songsRecv.size() <= 0) {
            adapter.setHasMore(false);
            return;
        }
        // A short page is the last one. For example, 13 rows sets hasMore to false, while exactly
        // 20 keeps it true, and the next empty page then turns it off.
        if (songsRecv.size() < 20) {
            adapter.setHasMore(false);
        } else {
            adapter.setHasMore(true);
        }
        songs.addAll(songsRecv);
        adapter.setSongs(songs);
    }

    /**
     * Sets listType to 1 before the start so the new instance reads the keyword. allowSelect and
     * keyword travel in the Intent under params1 and params2.
     */
    public static void startWithKeyword(Activity activity, int requestCode, String keyword, List<Song> songs,
                                        boolean allowSelect) {
        listType = 1;
        Intent intent = new Intent(activity, SongListActivity.class);
        intent.putExtra("SongListActivity.params1", allowSelect);
        intent.putExtra("SongListActivity.params2", keyword);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Category launches always pass true for the params1 selection flag.
     */
    public static void startWithCategory(Activity activity, int requestCode, MusicCategory category) {
        listType = 0;
        Intent intent = new Intent(activity, SongListActivity.class);
        intent.putExtra("SongListActivity.params1", true);
        intent.putExtra("SongListActivity.params2", category);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Adds no behaviour to LinearLayoutManager; it gives a vertical list.
     */
    private class SongListLayoutManager extends LinearLayoutManager {

        public SongListLayoutManager(Context context) {
            super(context);
        }

    }

}
