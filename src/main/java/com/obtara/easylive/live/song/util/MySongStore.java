/*
 * Keeps the user's picked songs in the "my_song_list" store, in group "my_song_list_group". Each
 * song is saved under "my_song_list_key" plus its song id, the same key removeSong uses. Every
 * save stamps the current time, so loadSongs returns the songs newest first. Each method prints
 * and swallows exceptions.
 */
package com.obtara.easylive.live.song.util;

import com.obtara.easylive.model.Song;
import com.obtara.easylive.storage.StoreFactory;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MySongStore {

    public static List<Song> loadSongs() {
        try {
            List<Song> cachedMusics = StoreFactory.open("my_song_list").getGroup("my_song_list_group", Song.class);
            Collections.sort(cachedMusics, new Comparator<Song>() {
                @Override
                public int compare(Song lhs, Song rhs) {
                    // Newest first. The timestamps are compared directly, so large gaps keep their
                    // order.
                    return Long.compare(rhs.getTimestamp(), lhs.getTimestamp());
                }
            });
            return cachedMusics;
        } catch (Exception e) {
            e.printStackTrace();
            // null stands for any failure, whether in opening, reading or sorting, so callers must
            // check for it.
            return null;
        }
    }

    public static void saveSong(Song song) {
        try {
            // The timestamp is set before put so the stored copy carries it; saving a song again
            // moves it to the front of loadSongs.
            song.setTimestamp(System.currentTimeMillis());
            StoreFactory.open("my_song_list").put("my_song_list_key" + song.getSongId(), "my_song_list_group", song);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void removeSong(Song song){
        try {
            StoreFactory.open("my_song_list").remove("my_song_list_key" + song.getSongId(), "my_song_list_group");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
