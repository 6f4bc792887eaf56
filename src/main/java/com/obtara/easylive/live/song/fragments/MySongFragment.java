/*
 * Shows the songs held by MySongStore instead of a network result, in a list with swiping off.
 * initViews sets up the adapter in PLAYER_PLAY mode once, when the view is created. Each onStart
 * reloads the stored songs on a worker thread and hands them to the adapter. Selections come back
 * through onSongSelected, which logs a stats event and forwards them to the outer listener when
 * one is set.
 */
package com.obtara.easylive.live.song.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tortavio.live.R;
import com.obtara.easylive.base.BaseFragment;
import com.obtara.easylive.live.song.util.MySongStore;
import com.obtara.easylive.live.song.adapters.SongItemAdapter;
import com.obtara.easylive.model.Song;
import com.obtara.easylive.ui.refresh.DividerDecoration;
import com.obtara.easylive.ui.refresh.PullToRefreshView;
import com.obtara.easylive.utils.SerializableUtils;
import com.obtara.easylive.utils.StatsUtils;

import java.util.List;

public class MySongFragment extends BaseFragment implements SongItemAdapter.SongSelectListener {

    private SongItemAdapter songAdapter;
    /**
     * Written on the worker thread in onStart and read by the runnable that the worker posts.
     */
    private List<Song> songs;
    private SongItemAdapter.SongSelectListener songSelectListener;

    public static MySongFragment newInstance() {
        MySongFragment fragment = new MySongFragment();
        // An empty Bundle, since this fragment takes no parameters.
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.el_fragment_song, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Load the stored songs off the main thread, then hand them to the adapter on the main thread
        new Thread(new Runnable() {
            @Override
            public void run() {
                // This runs again on every onStart, so changes made to the store while the
                // fragment was stopped show up when it starts again.
                songs = MySongStore.loadSongs();
                SerializableUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        // Each load replaces the adapter's whole list with the one just read from
                        // the store.
                        songAdapter.setSongs(songs);
                    }
                });
            }
        }).start();
    }

    @Override
    public void onSongSelected(Song song) {
        if(songSelectListener != null) {
            // Uses the same event name as the fans song list.
            StatsUtils.onEvent(getContext(), "点歌_已点列表");
            songSelectListener.onSongSelected(song);
        }
    }

    public void setOnSongSelectedListener(SongItemAdapter.SongSelectListener songSelectListener) {
        this.songSelectListener = songSelectListener;
    }

    private void initViews(View view) {
        PullToRefreshView songListView = (PullToRefreshView) view.findViewById(R.id.song_list);
        // No refresh listener is registered, so the content changes only through the load in
        // onStart.
        songListView.setSwipeEnable(false);
        MySongLayoutManager layoutManager = new MySongLayoutManager(getContext());
        songListView.setLayoutManager(layoutManager);
        DividerDecoration divider = new DividerDecoration.DividerBuilder(getContext())
                .color(getResources().getColor(R.color.el_divider_all_color))
                .sizeResId(R.dimen.divider_all_height).showLastDivider().marginResId(R.dimen.user_recommend_item_offset, R.dimen.user_recommend_item_offset).build();
        songListView.getRecyclerView().addItemDecoration(divider);
        // PLAYER_PLAY is the item type used here, unlike the other two song lists.
        songAdapter = new SongItemAdapter(getActivity(), SongItemAdapter.SongItemType.PLAYER_PLAY);
        songAdapter.setEditable(true);
        songAdapter.setSelectListener(this);
        songListView.setAdapter(songAdapter);
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    private class MySongLayoutManager extends LinearLayoutManager {

        MySongLayoutManager(Context context) {
            super(context);
        }

    }
}
