/*
 * Lists songs under a search header for several screens. The SongItemType fixed at construction
 * decides what each row's three text fields show, what its button says, and whether pressing the
 * button records the song with the server and saves it through MySongStore. Every button press
 * then notifies the SongSelectListener if one is set. The setters for headerText, hideIcon and
 * editable only change fields read at the next bind or click, so rows that are already bound need
 * a refresh to reflect them. In editable mode a long press asks for confirmation and then removes
 * the song from both this list and MySongStore.
 */
package com.obtara.easylive.live.song.adapters;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortavio.live.R;
import com.tortavio.volley.error.VolleyError;
import com.obtara.easylive.api.ApiClient;
import com.obtara.easylive.live.search.activity.SearchActivity;
import com.obtara.easylive.live.song.util.MySongStore;
import com.obtara.easylive.model.Song;
import com.obtara.easylive.net.callback.ApiResponseListener;
import com.obtara.easylive.net.manager.ImageManager;
import com.obtara.easylive.ui.DialogUtils;
import com.obtara.easylive.ui.refresh.BaseRecyclerAdapter;
import com.obtara.easylive.utils.CommonUtil;
import com.obtara.easylive.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class SongItemAdapter extends BaseRecyclerAdapter {

    /**
     * Read by isPlayerMode, by bind to choose what a row shows, and by the button click to decide
     * whether to record the song.
     */
    private SongItemType type;
    /**
     * The adapter keeps this list object. setSongs copies into it, and getSongs returns the same
     * list, so changes made through that reference appear after the next refresh.
     */
    private List<Song> songs = new ArrayList<>();
    private boolean editable;
    private boolean hideIcon;
    private SongSelectListener selectListener;

    /**
     * Null or empty hides the header's subtitle. When it equals the frequently-sung subtitle
     * string, USER rows use the anchor-sung count format instead.
     */
    private String headerText;

    public interface SongSelectListener {
        void onSongSelected(Song song);
    }

    /**
     * PLAYER, PLAYER_SONGLIST and PLAYER_PLAY count as player mode, and USER is the only other
     * type.
     */
    public enum SongItemType {
        PLAYER(0),
        USER(1),
        PLAYER_SONGLIST(2),
        PLAYER_PLAY(3);
        int value;

        SongItemType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public SongItemAdapter(Activity activity, SongItemType type) {
        super(activity);
        this.type = type;
        // Turning the header on makes header and data positions differ, which is why rows are
        // mapped through toDataPosition before indexing songs.
        setShowHeader(true);
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 0: // header
                View view = LayoutInflater.from(context).inflate(R.layout.el_widget_song_search_header, null);
                return new SearchHeaderHolder(view);
            case 2: // song item
                View view2 = LayoutInflater.from(context).inflate(R.layout.el_fragment_song_item, null);
                return new SongItemHolder(view2);
            default:
                // Only types 0 and 2 are built here; RecommendSongAdapter replaces type 0 and
                // hands the other types back to this method.
                return null;
        }
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (isHeaderPosition(position)) {
            SearchHeaderHolder headerHolder = (SearchHeaderHolder) holder;
            headerHolder.searchText.setText(R.string.search_song_hint);
            // The subtitle view is hidden rather than left blank, so a recycled header never shows
            // an older subtitle.
            if (TextUtils.isEmpty(headerText)) {
                headerHolder.songHeaderText.setVisibility(View.GONE);
            } else {
                headerHolder.songHeaderText.setVisibility(View.VISIBLE);
                headerHolder.songHeaderText.setText(headerText);
            }
            return;
        }
        if (songs == null) {
            return;
        }
        SongItemHolder itemHolder = (SongItemHolder) holder;
        int dataPosition = toDataPosition(position);
        itemHolder.bind(songs.get(dataPosition));
    }

    @Override
    public int getDataCount() {
        return songs != null ? songs.size() : 0;
    }

    public void setSongs(List<Song> listData) {
        // A null list is ignored and keeps the current songs, while an empty list clears them.
        if (listData == null) {
            return;
        }
        songs.clear();
        songs.addAll(listData);
        notifyDataSetChanged();
    }

    public List<Song> getSongs() {
        return songs;
    }

    public boolean isPlayerMode() {
        // For example, USER returns false so search opens in user mode, and each of the other
        // three types returns true.
        switch (type) {
            case PLAYER:
            case PLAYER_SONGLIST:
            case PLAYER_PLAY:
                return true;
            default:
                return false;
        }
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void setSelectListener(SongSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    class SearchHeaderHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView searchText;
        TextView songHeaderText;

        public SearchHeaderHolder(View itemView) {
            super(itemView);
            searchText = (TextView) itemView.findViewById(R.id.search_text);
            songHeaderText = (TextView) itemView.findViewById(R.id.song_header_tv);
            searchText.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            SearchActivity.startSongSearch(context, 1, isPlayerMode());
        }
    }

    class SongItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        TextView songName;
        TextView starName;
        TextView flagView;
        TextView extraInfoText;
        TextView selectButton;
        ImageView icon;
        Song song;

        public SongItemHolder(View itemView) {
            super(itemView);
            songName = (TextView) itemView.findViewById(R.id.song_name);
            extraInfoText = (TextView) itemView.findViewById(R.id.extra_info_text);
            starName = (TextView) itemView.findViewById(R.id.star_name);
            selectButton = (TextView) itemView.findViewById(R.id.select_song);
            flagView = (TextView) itemView.findViewById(R.id.song_flag);
            icon = (ImageView) itemView.findViewById(R.id.song_icon);
            selectButton.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        private void bind(final Song song) {
            if (song == null) {
                return;
            }
            this.song = song;
            // A flag of 1 shows the marker and any other value hides it, which also resets a
            // recycled row.
            flagView.setVisibility(this.song.getFlag() == 1 ? View.VISIBLE : View.GONE);
            // With hideIcon set, the icon is hidden and no image is loaded. Otherwise el_song_icon
            // is passed as the default drawable for the image load.
            if (hideIcon) {
                icon.setVisibility(View.GONE);
            } else {
                icon.setVisibility(View.VISIBLE);
                ImageManager.loadUrlWithFade(context, icon, this.song.getIcon(), R.drawable.el_song_icon, ImageManager.ImageType.TINY);
            }
            switch (type) {
                case PLAYER:
                    songName.setText(song.getName());
                    // The size is formatted to one decimal place with an M suffix; for example,
                    // 3.456 shows as 3.5M.
                    extraInfoText.setText(String.format("%.1fM", song.getSize()));
                    starName.setText(song.getArtist());
                    selectButton.setText(context.getText(R.string.select_song));
                    break;
                case PLAYER_SONGLIST:
                    songName.setText(song.getName());
                    extraInfoText.setText(song.getArtist());
                    // In song-list mode the artist moves to the middle field, and the third field
                    // shows the count formatted through gift_song_count.
                    starName.setText(String.format(context.getString(R.string.gift_song_count), song.getCount()));
                    selectButton.setText(context.getText(R.string.sing_a_song));
                    break;
                case USER:
                    songName.setText(song.getName());
                    extraInfoText.setText(song.getArtist());
                    // The anchor-sung count format is used only when headerText equals the
                    // frequently-sung subtitle resource text. Any other header, or none, gets the
                    // plain count format.
                    if(CommonUtil.isNotEmpty(headerText) && context.getString(R.string.song_sub_title_frequently).equals(headerText)){
                        starName.setText(String.format(context.getString(R.string.gift_song_anchor_singed_count), song.getCount()));
                    }else {
                        starName.setText(String.format(context.getString(R.string.gift_song_count), song.getCount()));
                    }
                    selectButton.setText(context.getText(R.string.select_song));
                    break;
                case PLAYER_PLAY:
                    songName.setText(song.getName());
                    extraInfoText.setText(String.format("%.1fM", song.getSize()));
                    starName.setText(song.getArtist());
                    selectButton.setText(context.getText(R.string.play_song));
                    break;
            }
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.fragment_song_item_parent) {
                ToastUtil.showShortToast("点击歌曲:" + song.getName());
            } else if (id == R.id.select_song) {
                // Only the three player types record the song with the server and save it locally.
                // USER skips both steps but still reaches the listener below.
                switch (type) {
                    case PLAYER_SONGLIST:
                    case PLAYER_PLAY:
                    case PLAYER:
                        // The request is not awaited. Its result is only logged, and the song is
                        // saved and the listener called straight away.
                        ApiClient.getInstance().getSongApi().recordSingSong("SongItemAdapter", song.getSongId(), new ApiResponseListener<String>() {
                            @Override
                            public void handleResult(String s, VolleyError error) {
                                if (s != null) {
                                    Log.d("SongItemAdapter", "播放成功");
                                } else if (error != null) {
                                    Log.e("SongItemAdapter", "recordSingSong", error);
                                }
                            }
                        });
                        MySongStore.saveSong(song);
                        break;
                }
                // The listener is optional, so with none set a press in USER mode does nothing
                // more in this adapter.
                if (selectListener != null) {
                    selectListener.onSongSelected(this.song);
                }
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // When the adapter is not editable, returning false leaves the long press unconsumed.
            if (editable) {
                DialogUtils.showConfirmDialog(context, "", context.getString(R.string.song_confirm_to_delete),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // The song is removed by equality from the in-memory list and from
                                // MySongStore, and then the whole list is refreshed rather than a
                                // single row.
                                songs.remove(song);
                                MySongStore.removeSong(song);
                                notifyDataSetChanged();
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                return true;
            }
            return false;
        }
    }

    public void setHideIcon(boolean hideIcon) {
        this.hideIcon = hideIcon;
    }

    public void setHeaderText(String headerText) {
        this.headerText = headerText;
    }
}
