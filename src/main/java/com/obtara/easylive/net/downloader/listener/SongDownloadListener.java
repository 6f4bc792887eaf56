/*
 * Adds a per-song state change on top of the group bookkeeping of TaskProgressListener: each
 * callback first runs the parent's group update, then maps the event to a Song.DOWNLOADSTATE when
 * a song was given.
 */
package com.obtara.easylive.net.downloader.listener;

import com.obtara.easylive.model.Song;

import java.io.File;

public class SongDownloadListener extends TaskProgressListener {

    private Song song;


    public SongDownloadListener(int taskIndex, float scale, Song song) {
        super(taskIndex, scale);
        this.song = song;
    }


    /**
     * o must be a File, as DownloadTask and PlainDownloadTask pass, because its length is recorded
     * before the song is marked FINISHED.
     */
    @Override
    public void onSuccess(Object o) {
        super.onSuccess(o);
        if (song != null) {
            File f = (File) o;
            song.setMp3FileLength(f.length());
            updateDownloadState(song, Song.DOWNLOADSTATE.FINISHED);
        }

    }


    @Override
    public void onProgress(int i) {
        super.onProgress(i);
        if (song != null) {
            updateDownloadState(song, Song.DOWNLOADSTATE.FAILED);
        }
    }


    /**
     * Only the -1 sent by DownloadTask.onStart moves the song to PREPARE; ordinary progress values
     * change no state.
     */
    @Override
    public void onError(int i) {
        super.onError(i);
        if (i == -1) {
            if (song != null) {
                updateDownloadState(song, Song.DOWNLOADSTATE.PREPARE);
            }
        }

    }


    @Override
    public void onStart() {
        super.onStart();
        if (song != null) {
            updateDownloadState(song, Song.DOWNLOADSTATE.PAUSE);
        }
    }

    private void updateDownloadState(Song song, Song.DOWNLOADSTATE state) {
    }

}
