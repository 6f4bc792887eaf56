/*
 * Shows background-music categories in a pull-to-refresh list and hands a chosen song back to its
 * caller. onRefresh runs on every onStart and on every pull. Its network callback posts the list
 * through CategoryHandler to showCategories on the handler's thread. When a child started with
 * request code 1 returns RESULT_OK, the song from its "SongListActivity.params1" extra is re-sent
 * under EXTRA_SONG and this activity finishes with RESULT_OK.
 */
package com.obtara.easylive.live.song.activitys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.tortavio.live.R;
import com.tortavio.volley.error.VolleyError;
import com.obtara.easylive.api.ApiClient;
import com.obtara.easylive.base.BaseActivity;
import com.obtara.easylive.global.RequestManager;
import com.obtara.easylive.live.song.adapters.SongCategoryAdapter;
import com.obtara.easylive.model.MusicCategory;
import com.obtara.easylive.model.Song;
import com.obtara.easylive.net.callback.ApiResponseListener;
import com.obtara.easylive.ui.refresh.DividerDecoration;
import com.obtara.easylive.ui.refresh.PullToRefreshView;
import com.obtara.easylive.utils.StatsUtils;

import java.lang.ref.WeakReference;
import java.util.List;

public class CategorySongActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {
    public static final String TAG = CategorySongActivity.class.getSimpleName();
    /**
     * The resolved value is "CategorySongActivity.params1"; SongActivity reads this key for its
     * request code 3.
     */
    public static final String EXTRA_SONG = TAG + ".params1"; // intent获取选择歌曲时用的key.

    private PullToRefreshView refreshView;
    private SongCategoryAdapter adapter;
    private CategoryHandler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.el_activity_song_list, true);

        initViews();
        // Created in onCreate, before onStart triggers the first refresh, so the handler exists
        // before any callback can post to it.
        handler = new CategoryHandler(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The list reloads every time the activity comes back to the foreground, not only on first
        // creation.
        onRefresh();
    }

    @Override
    public void cancelRequest() {
        RequestManager.cancelAll(getTag());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_OK) {
            // The child's result key differs from EXTRA_SONG, so the song is re-wrapped before
            // being passed up.
            onSongSelected(data.<Song>getParcelableExtra("SongListActivity.params1"));
        }
    }

    @Override
    public void onRefresh() {
        ApiClient.getInstance().getSongApi().getBackgroundMusicTypeList(TAG, new ApiResponseListener<List<MusicCategory>>() {
            @Override
            public void handleResult(List<MusicCategory> data, VolleyError error) {
                // Posts whether or not error is set; the handler was created on the main thread,
                // so showCategories runs there, and the weak reference lets a destroyed activity
                // be skipped.
                handler.obtainMessage(0, data).sendToTarget();
            }
        });
    }

    private void initViews() {
        getTitleBar().setVisibility(View.VISIBLE);
        getTitleBar().setSimpleMode(getString(R.string.accompaniment_song));
        getTitleBar().setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        refreshView = (PullToRefreshView) findViewById(R.id.refresh_view);
        refreshView.setSwipeEnable(true);
        refreshView.setEmptyView(R.layout.el_empty_layout_white);
        // CategoryLayoutManager adds nothing to LinearLayoutManager, so this is a plain vertical
        // list.
        final LinearLayoutManager layout = new CategoryLayoutManager(this);
        refreshView.setOnRefreshListener(this);
        DividerDecoration divider = new DividerDecoration.DividerBuilder(this)
                .setColor(getResources().getColor(R.color.el_divider_all_color))
                .setHeight(R.dimen.divider_all_height)
                .applyDefaults()
                .setMargins(R.dimen.user_recommend_item_offset, R.dimen.user_recommend_item_offset)
                .build();
        refreshView.getRecyclerView().addItemDecoration(divider);
        adapter = new SongCategoryAdapter(this);
        refreshView.setAdapter(adapter);
        refreshView.setLayoutManager(layout);
    }

    private void onSongSelected(Song song) {
        Intent data = new Intent();
        // The cast selects the Parcelable overload of putExtra, which the getParcelableExtra
        // readers of this key rely on.
        data.putExtra(EXTRA_SONG, (Parcelable) song);
        setResult(RESULT_OK, data);
        finish();
    }

    private void showCategories(List<MusicCategory> data) {
        // Called before the null check, so the refresh indicator stops even when the load failed,
        // and the previous list stays in place.
        refreshView.setOnRefreshComplete();
        if (data == null) {
            return;
        }
        adapter.setCategories(data);
    }

    public static void start(Activity context, int code) {
        StatsUtils.onEvent(context, "点歌_背景音乐");
        Intent intent = new Intent(context, CategorySongActivity.class);
        // code comes back as requestCode in the caller's onActivityResult, with the song under
        // EXTRA_SONG.
        context.startActivityForResult(intent, code);
    }

    /**
     * Static, holding only a weak reference, so queued messages do not keep a finished activity
     * alive.
     */
    private static class CategoryHandler extends Handler {
        private WeakReference<CategorySongActivity> activityRef;

        public CategoryHandler(CategorySongActivity activity) {
            activityRef = new WeakReference<CategorySongActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 0 is the only message code sent; other codes are ignored.
            if (msg.what == 0) {
                CategorySongActivity activity = activityRef.get();
                if (activity != null) {
                    // obj may be null after a failed request; showCategories handles that case.
                    activity.showCategories((List<MusicCategory>) msg.obj);
                }
            }
        }
    }

    private class CategoryLayoutManager extends LinearLayoutManager {

        public CategoryLayoutManager(Context context) {
            super(context);
        }
    }
}
