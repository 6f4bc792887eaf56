/*
 * Callback contract for in-room song features: adding, selecting, pausing songs and finishing.
 */
package com.obtara.easylive.live.receiver.gift;

import com.obtara.easylive.model.Song;

/**
 * 直播里的歌曲相关（点歌/切歌）等功能
 */
public interface SongCallback {
    void onSongAdded(Song song, int length);

    void onSongSelected(int position);

    void onFinish();

    void onSongPause();
}
