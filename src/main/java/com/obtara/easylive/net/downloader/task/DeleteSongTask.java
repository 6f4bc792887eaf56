/*
 * Removes the local files of one or more songs: for each song it deletes the music, zrc, mel and
 * mp3 files, plus a sibling of each with ".cache" appended to its path. After the loop submit
 * reads the task's callback, keeps it for start, and reports the song list and task id to it.
 */
package com.obtara.easylive.net.downloader.task;

import com.obtara.easylive.config.Logger;
import com.obtara.easylive.model.Song;
import com.obtara.easylive.taskqueue.Task;
import com.obtara.easylive.taskqueue.TaskError;
import com.obtara.easylive.taskqueue.TaskExecutor;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;

public class DeleteSongTask implements TaskExecutor {
    private List<Song> songs;
    private DeleteCallback callback;


    public DeleteSongTask(Song song) {
        songs = new ArrayList<>();
        if (song != null) {
            songs.add(song);
        }
    }

    /**
     * The caller's list is stored by reference; a null list leaves songs null, and submit then
     * deletes nothing.
     */
    public DeleteSongTask(List<Song> songs) {
        if (songs != null) {
            this.songs = songs;
        }
    }


    @Override
    public void submit(Task task) throws TaskError {
        Logger.debug("DeleteSongTask","perform-"+task.getId());
        // deleteQuietly ignores missing files, but a null File from any getter throws at
        // getAbsolutePath, and the catch below then skips the remaining songs and the callback.
        try {
            if (songs != null) {
                for (Song song : songs) {
                    File lyricmp3 = song.getLocalMusicFile();
                    FileUtils.deleteQuietly(lyricmp3);
                    FileUtils.deleteQuietly(new File(lyricmp3.getAbsolutePath() + ".cache"));

                    File zrc = song.getLocalZrcFile();
                    FileUtils.deleteQuietly(zrc);
                    FileUtils.deleteQuietly(new File(zrc.getAbsolutePath() + ".cache"));

                    File mel = song.getLocalMelFile();
                    FileUtils.deleteQuietly(mel);
                    FileUtils.deleteQuietly(new File(mel.getAbsolutePath() + ".cache"));

                    File mp3 = song.getLocalMp3File();
                    FileUtils.deleteQuietly(mp3);
                    FileUtils.deleteQuietly(new File(mp3.getAbsolutePath() + ".cache"));

                }
            }
            // The callback must be a DeleteCallback; any other type throws ClassCastException,
            // which the catch also swallows.
            callback = (DeleteCallback) task.getCallback();
            if (callback != null) {
                callback.onSuccess(songs, task.getId());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * onCancel is called only after submit has stored a callback.
     */
    @Override
    public void start() {
        if (callback != null) {
            callback.onCancel();
        }
    }


}
