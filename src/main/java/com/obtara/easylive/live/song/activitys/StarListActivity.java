/*
 * Lists the artists that a tag search returns, grouped into index sections, and passes along a
 * song chosen further down the chain. The title from the Intent is both the search tag and the
 * screen title. The response is sorted on an AsyncTask, with hot artists first and then the rest,
 * each group ordered by ArtistComparator. The sorted list then replaces the empty view. Tapping an
 * artist searches its songs and opens SongListActivity in keyword mode with request code 1. The
 * song that screen returns is re-sent to the caller under this activity's own result key.
 */
package com.obtara.easylive.live.song.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;

import com.tortavio.live.R;
import com.tortavio.volley.error.VolleyError;
import com.obtara.easylive.api.ApiClient;
import com.obtara.easylive.base.EasyliveActivity;
import com.obtara.easylive.live.song.util.ArtistComparator;
import com.obtara.easylive.live.song.adapters.SimpleListAdapter;
import com.obtara.easylive.model.ArtistAndTag;
import com.obtara.easylive.model.ArtistAndTagList;
import com.obtara.easylive.model.Song;
import com.obtara.easylive.net.callback.ApiResponseListener;
import com.obtara.easylive.ui.widget.indexlistview.IndexableListView;
import com.obtara.easylive.ui.widget.indexlistview.SectionIndexAdapter;
import com.obtara.easylive.ui.widget.indexlistview.SectionNameProvider;
import com.obtara.easylive.utils.CommonUtil;
import com.obtara.easylive.utils.EmptyUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 歌手索引列表页.
 */
public class StarListActivity extends EasyliveActivity implements SwipeRefreshLayout.OnRefreshListener, AdapterView
        .OnItemClickListener {
    private SimpleListAdapter adapter;
    private IndexableListView listView;
    private View emptyView;
    /**
     * One list backs both the plain adapter and the section adapter. onItemClick indexes into it
     * after mapping list rows to data positions.
     */
    private ArrayList<ArtistAndTag> artists;
    private SectionIndexAdapter<ArtistAndTag> sectionAdapter;
    /**
     * Holds the most recent sort task so onBackPressed can cancel it; each refresh replaces it.
     */
    private ArtistLoadTask loadTask;
    private String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.el_activity_star_song_list, true);
        if (savedInstanceState != null) {
            // Uses the saved title when present and falls back to the Intent extra when the bundle
            // lacks the key.
            title = savedInstanceState.getString("StarListActivity.params2", getIntent().getStringExtra("StarListActivity.params2"));
        } else {
            title = getIntent().getStringExtra("StarListActivity.params2");
        }
        initViews();
        onRefresh();
    }

    @Override
    public void onBackPressed() {
        // cancel(false) lets a running sort finish but, by AsyncTask's contract, skips
        // onPostExecute, so a finishing activity does not rebuild its list.
        super.onBackPressed();
        if (loadTask != null) {
            loadTask.cancel(false);
        }
    }

    /**
     * 刷新
     */
    @Override
    public void onRefresh() {
        ApiClient.getInstance().getSongApi().searchArtistByTag("StarListActivity", title,
                new ApiResponseListener<ArtistAndTagList>() {
            @Override
            public void handleResult(ArtistAndTagList artistAndTagList, VolleyError error) {
                // The error is ignored and the response, possibly empty, goes straight to the
                // background sort.
                loadTask = new ArtistLoadTask();
                loadTask.execute(artistAndTagList);
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                Song song = data.getParcelableExtra("SongListActivity.params1");
                finishWithSong(song);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (sectionAdapter == null || artists == null) {
            return;
        }
        // Section header rows occupy list positions, so the tapped position is mapped back to an
        // index in artists before lookup.
        final ArtistAndTag tag = artists.get(sectionAdapter.getDataPosition(position));
        ApiClient.getInstance().getSongApi().searchSongsByArtist("StarListActivity", 0, 20, tag.getName(),
                new ApiResponseListener<List<Song>>() {
                    @Override
                    public void handleResult(List<Song> list, VolleyError volleyError) {
                        // Uses request code 1, which is what onActivityResult checks. The artist
                        // name becomes the keyword SongListActivity searches by.
                        SongListActivity.startWithKeyword(StarListActivity.this, 1, tag.getName(), list, true);
                    }
                });
    }

    private void initViews() {
        getTitleBar().setVisibility(View.VISIBLE);
        getTitleBar().setSimpleMode(title);
        getTitleBar().setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StarListActivity.this.finish();
            }
        });

        emptyView = findViewById(R.id.empty_view);
        listView = (IndexableListView) findViewById(R.id.indexablelistview);
        listView.setFastScrollEnabled(true);
        listView.setOnItemClickListener(this);
        // The empty view stays up until the first sorted result arrives, even if that result has
        // no artists.
        emptyView.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
    }

    private void finishWithSong(Song song) {
        Intent intent = new Intent();
        // The same song is returned under this activity's own key, which is the key
        // StarSongActivity reads.
        intent.putExtra("StarListActivity.params1", (Parcelable) song);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Swaps the views unconditionally, so an empty result shows an empty list rather than the
     * empty view.
     */
    private void onArtistsLoaded(ArrayList<ArtistAndTag> artists) {
        emptyView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        this.artists = artists;
        adapter = new SimpleListAdapter(this, this.artists);
        SectionNameProvider sectionNameProvider = new SectionNameProvider<ArtistAndTag>() {
            @Override
            public String getSectionName(ArtistAndTag object) {
                String pinyin = object.getPinyin();
                // The hot check comes first, so a hot artist is filed under the hot heading even
                // when it has a pinyin. Otherwise "zhou" gives section "Z", and a missing pinyin
                // gives "#".
                if (object.isHot()) {
                    return getString(R.string.hot_artist);
                } else if (!CommonUtil.isEmpty(pinyin)) {
                    return pinyin.toUpperCase().substring(0, 1);
                } else {
                    return "#";
                }
            }
        };
        sectionAdapter = new SectionIndexAdapter(this, adapter, R.layout.el_common_section_layout, R.id
                .section_title, sectionNameProvider, this.artists);
        listView.setAdapter(sectionAdapter);
    }

    public static void startWithTitle(Activity activity, int requestCode, String title, boolean allowSelection) {
        Intent intent = new Intent(activity, StarListActivity.class);
        // The title is stored under params2, the key onCreate reads; params1 carries the selection
        // flag.
        intent.putExtra("StarListActivity.params1", allowSelection);
        intent.putExtra("StarListActivity.params2", title);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * An inner class, so onPostExecute can reach the activity's onArtistsLoaded and views on the
     * main thread.
     */
    class ArtistLoadTask extends AsyncTask<ArtistAndTagList, Integer, ArrayList<ArtistAndTag>> {

        @Override
        protected ArrayList<ArtistAndTag> doInBackground(ArtistAndTagList... params) {
            return loadInBackground(params);
        }

        protected ArrayList<ArtistAndTag> loadInBackground(ArtistAndTagList... data) {
            // Only the first argument is used; the task is always started with a single response.
            return sortArtists(data[0]);
        }

        @Override
        protected void onPostExecute(ArrayList<ArtistAndTag> artists) {
            publishResult(artists);
        }

        protected void publishResult(ArrayList<ArtistAndTag> artists) {
            onArtistsLoaded(artists);
        }

        private ArrayList sortArtists(ArtistAndTagList data) {
            ArrayList<ArtistAndTag> sortedArtists = new ArrayList<ArtistAndTag>();
            // When the response counts as empty by EmptyUtils, an empty list is returned and the
            // screen shows no rows.
            if (!EmptyUtils.isNotEmpty(data)) {
                return sortedArtists;
            }
            List<ArtistAndTag> hotArtistList = data.getHot();
            if (EmptyUtils.isNotEmpty(hotArtistList)) {
                for (ArtistAndTag tags : hotArtistList) {
                    // Marks every hot item so the section provider files it under the hot heading,
                    // then sorts the hot list in place.
                    tags.setHot(true);
                }
                Collections.sort(hotArtistList, new ArtistComparator());
                sortedArtists.addAll(hotArtistList);
            }
            List<ArtistAndTag> normal = data.getNormal();
            // The normal list is sorted without a presence check, so it must be non-null whenever
            // the response is non-empty; Collections.sort throws on null.
            Collections.sort(normal, new ArtistComparator());
            sortedArtists.addAll(normal);
            return sortedArtists;
        }
    }


}
