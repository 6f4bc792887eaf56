/*
 * Shows the artist-tag rows fetched from getArtistTagList in a StarSongAdapter. It also relays a
 * song chosen on a screen started with request code 1 back to its own caller. The launcher logs a
 * stats event and uses the given mode as the request code. The rows load once, from initViews.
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
import com.obtara.easylive.live.song.adapters.StarSongAdapter;
import com.obtara.easylive.model.Song;
import com.obtara.easylive.net.callback.ApiResponseListener;
import com.obtara.easylive.ui.refresh.PullToRefreshView;
import com.obtara.easylive.utils.StatsUtils;

import java.util.List;

/**
 * 歌星点歌页.
 */
public class StarSongActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener{

    private PullToRefreshView refreshView;
    /**
     * Takes the response as a list of string lists through setRows.
     */
    private StarSongAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.el_activity_song_list, true);
        initViews();
    }

    @Override
    public void cancelRequest() {
        RequestManager.cancelAll(getTag());
    }

    private void finishWithSong(Song song) {
        Intent intent = new Intent();
        intent.putExtra("StarSongActivity.params1", (Parcelable) song);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reads the key that StarListActivity puts in its result, then returns the song under this
        // activity's own key.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                Song song = data.getParcelableExtra("StarListActivity.params1");
                finishWithSong(song);
            }
        }
    }

    private void initViews() {
        getTitleBar().setVisibility(View.VISIBLE);
        getTitleBar().setSimpleMode("歌星点歌");
        getTitleBar().setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StarSongActivity.this.finish();
            }
        });
        refreshView = (PullToRefreshView) findViewById(R.id.refresh_view);
        // Swipe is disabled, so although this activity is the refresh listener, the initial load
        // in initViews is the only one in this code.
        refreshView.setSwipeEnable(false);
        refreshView.setEmptyView(R.layout.el_empty_layout_white);
        StarSongLayoutManager layoutManager = new StarSongLayoutManager(this);
        refreshView.setLayoutManager(layoutManager);
        refreshView.setOnRefreshListener(this);
        adapter = new StarSongAdapter(this);
        // No footer, since this screen has no load-more paging.
        adapter.setFooterEnabled(false);
        refreshView.setAdapter(adapter);
        onRefresh();
    }


    @Override
    public void onRefresh() {
        ApiClient.getInstance().getSongApi().getArtistTagList("StarSongActivity",
                new ApiResponseListener<List<List<String>>>() {
            @Override
            public void handleResult(List<List<String>> lists, VolleyError error) {
                // The error is ignored; a null list leaves the rows unchanged and only stops the
                // refresh indicator.
                onSongsLoaded(lists);
            }
        });
    }

    private void onSongsLoaded(List<List<String>> songsRecv) {
        refreshView.setOnRefreshComplete();
        if (songsRecv == null) {
            return;
        }
        adapter.setRows(songsRecv);
    }

    public static void launch(Activity activity, int mode) {
        // The stats event is logged on every launch, before the activity starts.
        StatsUtils.onEvent(activity,"点歌_歌星点歌");
        Intent intent = new Intent(activity, StarSongActivity.class);
        // The mode is used as the request code the caller receives back.
        activity.startActivityForResult(intent, mode);
    }

    /**
     * Adds no behaviour to LinearLayoutManager; it gives a vertical list.
     */
    private class StarSongLayoutManager extends LinearLayoutManager {

        public StarSongLayoutManager(Context context) {
            super(context);
        }

    }

}
