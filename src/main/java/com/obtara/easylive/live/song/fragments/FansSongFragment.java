/*
 * Shows a list of songs for one target user, fetched from the song API and displayed in a list
 * with swipe-to-refresh turned off. newInstance stores the user id in the arguments.
 * createContentView reads the id back, then initViews builds the list and adapter and starts the
 * request through onRefresh. The response reaches showSongs, which stops the refresh indicator and
 * fills the adapter. Songs picked in the adapter come back through onSongSelected, which logs a
 * stats event and passes them on to the outer listener.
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
import com.obtara.easylive.live.song.adapters.SongItemAdapter;
import com.obtara.easylive.model.Song;
import com.obtara.easylive.net.callback.ApiResponseListener;
import com.obtara.easylive.ui.refresh.DividerDecoration;
import com.obtara.easylive.ui.refresh.PullToRefreshView;
import com.obtara.easylive.utils.StatsUtils;

import java.util.List;

public class FansSongFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, SongItemAdapter.SongSelectListener {

    /**
     * User id sent with the song list request. It stays 0 when there are no arguments or the
     * "params1" key is absent.
     */
    private int targetUserId;
    private SongItemAdapter songAdapter;
    private PullToRefreshView songListView;
    /**
     * Outer receiver of selections. While it is null, selections are dropped and no stats event is
     * logged.
     */
    private SongItemAdapter.SongSelectListener songSelectListener;

    public static FansSongFragment newInstance(int targetUserId) {
        FansSongFragment fragment = new FansSongFragment();
        Bundle bundle = new Bundle();
        // The key must match the one createContentView reads, or the id falls back to 0.
        bundle.putInt("params1", targetUserId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The id is read before initViews, because initViews ends by sending the request that uses
        // targetUserId.
        if(getArguments() != null) {
            targetUserId = getArguments().getInt("params1", 0);
        }
        View view = inflater.inflate(R.layout.el_fragment_song, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onSongSelected(Song song) {
        if(songSelectListener != null) {
            // The event is logged only when there is a listener to take the song.
            StatsUtils.onEvent(getContext(), "点歌_已点列表");
            songSelectListener.onSongSelected(song);
        }
    }

    public void setOnSongSelectedListener(SongItemAdapter.SongSelectListener songSelectListener) {
        this.songSelectListener = songSelectListener;
    }

    private void initViews(View view) {
        songListView = (PullToRefreshView) view.findViewById(R.id.song_list);
        // With swiping off, the list is loaded by the direct onRefresh call at the end of this
        // method and not by a pull gesture.
        songListView.setSwipeEnable(false);
        FansSongLayoutManager layoutManager = new FansSongLayoutManager(getContext());
        songListView.setLayoutManager(layoutManager);
        DividerDecoration divider = new DividerDecoration.DividerBuilder(getContext())
                .color(getResources().getColor(R.color.el_divider_all_color))
                .sizeResId(R.dimen.divider_all_height).showLastDivider().marginResId(R.dimen.user_recommend_item_offset, R.dimen.user_recommend_item_offset).build();
        songListView.getRecyclerView().addItemDecoration(divider);
        // In PLAYER_SONGLIST mode, the adapter reports each picked song back to this fragment
        // through setSelectListener(this).
        songAdapter = new SongItemAdapter(getActivity(), SongItemAdapter.SongItemType.PLAYER_SONGLIST);
        songAdapter.setEditable(true);
        songAdapter.setSelectListener(this);
        songListView.setAdapter(songAdapter);
        // This must come after songListView and songAdapter are assigned, because the response
        // callback uses both.
        onRefresh();
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    /**
     * A plain vertical LinearLayoutManager that adds only the context constructor.
     */
    private class FansSongLayoutManager extends LinearLayoutManager {

        FansSongLayoutManager(Context context) {
            super(context);
        }
    }

    @Override
    public void onRefresh() {
        // The error argument is not used here; showSongs decides from data alone.
        ApiClient.getInstance().getSongApi().getSongListByAudience("FansSongFragment", targetUserId, new ApiResponseListener<List<Song>>() {
            @Override
            public void handleResult(List<Song> data, VolleyError error) {
                showSongs(data);
            }
        });
    }


    private void showSongs(List<Song> songs) {
        // The indicator is stopped before the null check, so it ends even when no list came back.
        songListView.setOnRefreshComplete();
        if(songs == null) {
            return;
        }
        // A non-null response replaces the adapter's songs with this result.
        songAdapter.setSongs(songs);
    }

}
