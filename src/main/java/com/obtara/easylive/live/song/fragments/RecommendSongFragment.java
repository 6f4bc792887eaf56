/*
 * Shows recommended songs from the song API as a paged list, 20 per request, with pull-to-refresh
 * and load-more. onRefresh clears the collected songs and requests offset 0. onLoadMore requests
 * the next page from the offset equal to the number of songs the adapter holds. Both responses go
 * to showSongs, which appends the page to songs and sets whether more pages remain. Selections
 * come back through onSongSelected and are forwarded to the outer listener with a stats event.
 */
package com.obtara.easylive.live.song.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tortavio.live.R;
import com.tortavio.volley.error.VolleyError;
import com.obtara.easylive.api.ApiClient;
import com.obtara.easylive.base.BaseFragment;
import com.obtara.easylive.live.song.adapters.RecommendSongAdapter;
import com.obtara.easylive.live.song.adapters.SongItemAdapter;
import com.obtara.easylive.model.Song;
import com.obtara.easylive.net.callback.ApiResponseListener;
import com.obtara.easylive.ui.refresh.DividerDecoration;
import com.obtara.easylive.ui.refresh.PullToRefreshView;
import com.obtara.easylive.utils.StatsUtils;

import java.util.ArrayList;
import java.util.List;

public class RecommendSongFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, SongItemAdapter.SongSelectListener, PullToRefreshView.LoadMoreListener {

    private PullToRefreshView refreshView;
    private RecommendSongAdapter songAdapter;
    /**
     * Holds the songs collected across pages. It is created in the constructor so initViews can
     * hand it to the adapter before any response, and onRefresh empties it.
     */
    private List<Song> songs;
    private SongItemAdapter.SongSelectListener songSelectListener;

    public RecommendSongFragment() {
        songs = new ArrayList<>();
    }
    public static RecommendSongFragment newInstance() {
        // No arguments are set, since this fragment takes no parameters.
        return new RecommendSongFragment();
    }
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.el_fragment_song, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onSongSelected(Song song) {
        if(songSelectListener != null) {
            // Logs an event name distinct from the one in the other song lists.
            StatsUtils.onEvent(getContext(), "点歌_推荐");
            songSelectListener.onSongSelected(song);
        }
    }

    public void setOnSongSelectedListener(SongItemAdapter.SongSelectListener songSelectListener) {
        this.songSelectListener = songSelectListener;
    }

    private void initViews(View view) {
        songAdapter = new RecommendSongAdapter(getActivity(), SongItemAdapter.SongItemType.PLAYER);
        // The footer and load-more are on from the start, and showSongs later turns more pages on
        // or off with setHasMore.
        songAdapter.setShowFooter(true);
        songAdapter.setLoadMoreEnabled(true);
        // The collected list is still empty at this point.
        songAdapter.setSongs(songs);
        songAdapter.setSelectListener(this);
        refreshView = (PullToRefreshView) view.findViewById(R.id.song_list);
        // With swiping on and this fragment registered below as refresh listener, a pull gesture
        // calls onRefresh.
        refreshView.setSwipeEnable(true);
        RecommendSongLayoutManager layoutManager = new RecommendSongLayoutManager(getContext());
        refreshView.setLayoutManager(layoutManager);
        DividerDecoration divider = new DividerDecoration.DividerBuilder(getContext())
                .color(getResources().getColor(R.color.el_divider_all_color))
                .sizeResId(R.dimen.divider_all_height).showLastDivider().positionInsideItem()
                .marginResId(R.dimen.user_recommend_item_offset, R.dimen.user_recommend_item_offset).build();
        refreshView.getRecyclerView().addItemDecoration(divider);
        refreshView.setAdapter(songAdapter);
        refreshView.setOnRefreshListener(this);
        refreshView.setLoadMoreListener(this);
        // Sends the first page request.
        onRefresh();
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    private class RecommendSongLayoutManager extends LinearLayoutManager {

        RecommendSongLayoutManager(Context context) {
            super(context);
        }
    }

    private void showSongs(List<Song> songs) {
        // The indicator is stopped before the result is checked, so it also ends on an empty or
        // null page.
        refreshView.setOnRefreshComplete();
        // An empty or null page turns off more pages and leaves the shown list unchanged.
        if(songs == null || songs.size() <= 0) {
            songAdapter.setHasMore(false);
            return;
        }
        // A page shorter than the requested size means there is nothing more to load
        if(songs.size() < 20) {
            songAdapter.setHasMore(false);
        } else {
            songAdapter.setHasMore(true);
        }
        // The page is added to the collected songs, and the whole list is handed back to the
        // adapter.
        this.songs.addAll(songs);
        songAdapter.setSongs(this.songs);
    }

    @Override
    public void onRefresh() {
        // The list is cleared before the request, so the page from offset 0 becomes the start of a
        // new list instead of being appended to the old one.
        songs.clear();
        ApiClient.getInstance().getSongApi().getRecommendSongs("RecommendSongFragment", 0, 20, new ApiResponseListener<List<Song>>() {
            @Override
            public void handleResult(List<Song> data, VolleyError error) {
                showSongs(data);
                // The result is handled first and only then is any error printed, so a failed call
                // still reaches showSongs.
                if(error != null) {
                    error.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onLoadMore() {
        // Example: after two full pages the adapter holds 40 songs, so the next request starts at
        // 40. A null list gives offset 0.
        int offset = songAdapter.getSongs() == null ? 0 : songAdapter.getSongs().size();
        ApiClient.getInstance().getSongApi().getRecommendSongs("RecommendSongFragment", offset, 20, new ApiResponseListener<List<Song>>() {
            @Override
            public void handleResult(List<Song> data, VolleyError error) {
                showSongs(data);
                if(error != null) {
                    error.printStackTrace();
                }
            }
        });
    }

}
