/*
 * Extends the song list adapter with its own header: view type 0 inflates a recommend header whose
 * three text views each open another screen, while every other view type and every non-header
 * position is passed on to SongItemAdapter. The header's search hint is reset on each bind. Its
 * click handler passes isPlayerMode(), so the search screen opens in the same player or user mode
 * as the list beneath it.
 */
package com.obtara.easylive.live.song.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tortavio.live.R;
import com.obtara.easylive.live.search.activity.SearchActivity;
import com.obtara.easylive.live.song.activitys.CategorySongActivity;
import com.obtara.easylive.live.song.activitys.StarSongActivity;

public class RecommendSongAdapter extends SongItemAdapter {

    public RecommendSongAdapter(Activity activity, SongItemType type) {
        super(activity, type);
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        // Only type 0 is replaced here; song rows are still built by the parent, so they keep its
        // binding and its button and long-press handling.
        switch (viewType) {
            case 0: // header
                View view = LayoutInflater.from(context).inflate(R.layout.el_fragment_song_recommend_header, null);
                return new RecommendHeaderHolder(view);
            default:
                return super.onCreateItemViewHolder(parent, viewType);
        }
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (isHeaderPosition(position)) {
            // The cast relies on header positions receiving the type 0 holder, which the override
            // above creates as RecommendHeaderHolder.
            RecommendHeaderHolder headerHolder = (RecommendHeaderHolder) holder;
            headerHolder.searchText.setText(R.string.search_song_hint);
            return;
        }
        // Song rows go through the parent's binding, which maps the adapter position to an index
        // into its song list.
        super.onBindItemViewHolder(holder, position);
    }

    class RecommendHeaderHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView searchText;
        TextView starSongText;
        TextView accompanimentText;

        public RecommendHeaderHolder(View itemView) {
            super(itemView);
            starSongText = (TextView) itemView.findViewById(R.id.star_song);
            starSongText.setOnClickListener(this);
            accompanimentText = (TextView) itemView.findViewById(R.id.accompaniment_song);
            accompanimentText.setOnClickListener(this);
            searchText = (TextView) itemView.findViewById(R.id.search_text);
            searchText.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // One listener serves all three text views, so the action is chosen by view id; the
            // integer given to each start method is passed on unchanged.
            int id = view.getId();
            if (id == R.id.accompaniment_song) {
                CategorySongActivity.start(context, 3);
            } else if (id == R.id.star_song) {
                StarSongActivity.launch(context, 2);
            } else if (id == R.id.search_text) {
                SearchActivity.startSongSearch(context, 1, isPlayerMode());
            }
        }
    }
}
