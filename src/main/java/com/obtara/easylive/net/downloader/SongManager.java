/*
 * Keeps song metadata in a memory LRU cache backed by a disk store, and runs the downloads of a
 * song's files as one group. init() loads every stored song once, keeps the first memorySize of
 * them after sorting, and queues deletion of the rest. Later evictions from the cache also queue
 * deletion of the song and its stored metadata. cacheSong() puts a song in memory and saves it on
 * a dispatcher task that calls init() first, so the store is loaded before the write. download()
 * builds one DownloadGroup per song id, registered in downloadGroups while it runs, and
 * cancelDownload() removes that group and pauses it.
 */
package com.obtara.easylive.net.downloader;

import android.support.v4.util.LruCache;
import android.text.TextUtils;

import com.obtara.easylive.model.Song;
import com.obtara.easylive.net.downloader.base.DownloadListeners;
import com.obtara.easylive.net.downloader.base.DownloadRequest;
import com.obtara.easylive.net.downloader.listener.DownloadGroup;
import com.obtara.easylive.net.downloader.listener.SongDownloadListener;
import com.obtara.easylive.net.downloader.listener.TaskProgressListener;
import com.obtara.easylive.net.downloader.task.DeleteSongTask;
import com.obtara.easylive.net.downloader.task.DownloadTask;
import com.obtara.easylive.storage.StoreFactory;
import com.obtara.easylive.taskqueue.ITaskCallback;
import com.obtara.easylive.taskqueue.Task;
import com.obtara.easylive.taskqueue.TaskDispatcher;
import com.obtara.easylive.taskqueue.TaskError;
import com.obtara.easylive.taskqueue.TaskExecutor;
import com.obtara.easylive.utils.EmptyUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 歌曲管理，主要实现歌曲信息缓存，下载
 */
public class SongManager {

    public interface SongCacheCallback<T> extends ITaskCallback {
        void onSuccess(String key, T song, boolean fromDisk);

        void onCancel(String key);
    }

    private static SongManager instance;
    /**
     * Passed with each key to the "song" store for load, save and delete, so all song metadata
     * lives under this one name.
     */
    private String metaStoreName = "songmeta"; // 存储一份歌曲元信息
    /**
     * Maps a song id to its running DownloadGroup. An entry is added when the group starts and
     * removed when it finishes or is cancelled, and while it is present download() starts no
     * second group.
     */
    private ConcurrentMap<Long, DownloadGroup> downloadGroups =
            new ConcurrentHashMap<Long, DownloadGroup>(); // 下载分组
    /**
     * Null until init() runs; before that, cacheSong() only writes to disk.
     */
    LruCache<String, Song> cache = null;
    /**
     * Songs read from disk beyond the cache limit; init() hands all of them to a single
     * DeleteSongTask.
     */
    List<Song> overflowSongs;
    private final Object lock = new Object();
    private AtomicBoolean loading = new AtomicBoolean();
    /**
     * Set at the start of init() so that later calls return at once; the catch in init() resets it
     * when loading fails.
     */
    private boolean initialized = false;

    private SongManager() {
    }

    /**
     * Created lazily on the first call; because the constructor is private, every caller shares
     * this one object.
     */
    public static SongManager getInstance() {
        if(instance == null) {
            instance = new SongManager();
        }
        return instance;
    }

    /**
     * 主要从SD卡读取歌曲数据，和一些初始化的工作
     */
    public synchronized void init() {
        synchronized (lock) {
            if (initialized) {
                return;
            }
            initialized = true;
            // A tenth of the maximum heap in bytes, but sizeOf gives each song a weight of 1, so
            // the limit counts songs: a 256 MB heap (268435456 bytes) leaves room for 26843545
            // songs.
            final int memorySize = (int) (Runtime.getRuntime().maxMemory() / 10); // 作为内存缓存
            cache = new LruCache<String, Song>(memorySize) {

                @Override
                protected void entryRemoved(boolean evicted, String key, Song oldValue, Song newValue) {
                    this.persistEvicted(evicted, key, oldValue, newValue);
                }

                @Override
                protected int sizeOf(String key, Song value) {
                    return this.songSize(key, value);
                }

                // Acts only on evictions (evicted true), not on replaced or explicitly removed
                // entries. The task deletes the key's stored metadata before calling
                // DeleteSongTask's own submit.
                protected void persistEvicted(boolean evicted, final String key, final Song oldValue, Song newValue) {
                    if(oldValue != null && evicted) { // 加入到删除list
                        TaskDispatcher.getInstance().submit(new DeleteSongTask(oldValue) {
                            @Override
                            public void submit(Task task) throws TaskError {
                                try {
                                    StoreFactory.open("song").delete(key, metaStoreName);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                super.submit(task);
                            }

                            @Override
                            public void start() {}
                        }, null, 2, 1);
                    }
                }

                protected int songSize(String key, Song song) {
                    return 1;
                }
            };

            // 从sd卡读取song
            overflowSongs = new ArrayList<Song>();
            try {
                loading.set(true);
                List<Song> songs = StoreFactory.open("song").loadAll(metaStoreName, Song.class);
                // 仅仅恢复默认内存大小作为缓存，其余的做删除
                try {
                    // Set before sorting. Any IllegalArgumentException from the sort is only
                    // printed, so the loop below still runs over the list in whatever order it is
                    // left.
                    System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
                    Collections.sort(songs);
                } catch (IllegalArgumentException ex) {
                    ex.printStackTrace();
                }
                // index counts songs in sorted order: the first memorySize go into the cache under
                // their disk key and the rest into overflowSongs. For example, with room for 3 and
                // 5 stored songs, songs 4 and 5 are queued for deletion.
                int index = 0;
                for(Song song : songs) {
                    if(index < memorySize) {
                        cache.put(song.getKeyForDisk(), song);
                    } else {
                        overflowSongs.add(song);
                    }
                    index ++;
                }
                // One task deletes all the overflow songs together; nothing is submitted when
                // every song fits.
                if(overflowSongs != null && !overflowSongs.isEmpty()) {
                    TaskDispatcher.getInstance().submit(new DeleteSongTask(overflowSongs),
                            null, 2, 1);
                }
                // Clears loading and wakes threads waiting on lock. On an exception the catch
                // below does the same and lets a later init() try again.
                loading.set(false);
                lock.notifyAll();
            } catch (Exception e) {
                e.printStackTrace();
                initialized = false;
                loading.set(false);
                lock.notifyAll();
            }
        }

    }

    /**
     * 缓存歌曲信息到内存，并异步写入磁盘
     */
    public boolean cacheSong(final String songKey, final Song song){
        // An empty key, a null song or a song id of -1 returns false without touching the cache or
        // the disk.
        if (TextUtils.isEmpty(songKey) || EmptyUtils.isNull(song)){
            return false;
        }
        if(song.getSongId() == -1) {
            return false;
        }
        // Stamped with the current time on every accepted call, before both the memory put and the
        // async save.
        song.setFinishTime(System.currentTimeMillis());
        if(cache != null) {
            cache.put(songKey, song);
        }
        // The save runs on the dispatcher. init() there does nothing after a first success, and
        // otherwise loads the store before this song is written. An IOException is only printed,
        // and true has already been returned by then.
        TaskDispatcher.getInstance().submit(new TaskExecutor() {

            @Override
            public void submit(Task task) throws TaskError {
                try {
                    init();
                    StoreFactory.open("song").save(songKey, metaStoreName, song);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void start() {}

        }, null, 2, 1);
        return true;
    }

    /**
     * Adds up to four DownloadRequests, one for each file the server reports, and starts them as
     * one group. A song whose id is already in downloadGroups gets nothing new, and a group is
     * only registered once it reports its start.
     */
    public void download(final Song song, DownloadListeners.Listener serviceListener) {
        final DownloadGroup.GroupListener groupListener = new DownloadGroup.GroupListener() {

            @Override
            public void onGroupStart(DownloadGroup group) {
                // Registering here, and saving the song's metadata under its disk key, ties both
                // to a group that has actually started.
                downloadGroups.put(song.getSongId(), group);
                getInstance().cacheSong(song.getKeyForDisk(), song);
            }

            @Override
            public void onGroupFinish(DownloadGroup group) {
                downloadGroups.remove(song.getSongId());
            }
        };
        final DownloadGroup group = new DownloadGroup(serviceListener, groupListener);
        if (!downloadGroups.containsKey(song.getSongId())) {
            // loadProgress sums the fractions given to the earlier requests, and the music request
            // gets the remainder. With zrc, mel and mp3 all present it is 0.05 + 0.05 + 0.45 =
            // 0.55, leaving 0.45; with only mp3 present it is 0.45, leaving 0.55.
            float loadProgress = 0;
            if (song.isServerZrcExist()) {// 下载zrc
                group.add(new DownloadRequest(DownloadTask.class, song.getZrc(), song.getLocalZrcFile().getAbsolutePath(),
                        new TaskProgressListener(101, 0.05f)));
                loadProgress = 0.05f;
            }

            if (song.isServerMelExist()) {//下载mel
                loadProgress += 0.05f;
                group.add(new DownloadRequest(DownloadTask.class, song.getServerMel(), song.getLocalMelFile().getAbsolutePath(),
                        new TaskProgressListener(102, 0.05f)));
            }

            if (song.isServerMp3Exist()) {//下载MP3
                loadProgress += 0.45f;
                group.add(new DownloadRequest(DownloadTask.class, song.getMp3(), song.getLocalMp3File().getAbsolutePath(),
                        new TaskProgressListener(104, 0.45f)));
            }

            // Only this last request gets a SongDownloadListener, which is built with the song
            // itself.
            if (song.isServerMusicExist()) {//下载Music
                group.add(new DownloadRequest(DownloadTask.class, song.getMusic(), song.getLocalMusicFile().getAbsolutePath(),
                        new SongDownloadListener(103, 1 - loadProgress, song)));
            }
            group.start();
        }
    }

    /**
     * Does nothing for null, or for an id with no running group. Otherwise it removes the group
     * first, so a later download() can start a new one, and then pauses it.
     */
    public void cancelDownload(Song song) {
        if (song == null) {
            return;
        }
        long songId = song.getSongId();
        if (downloadGroups.containsKey(songId)) {
            DownloadGroup group = downloadGroups.remove(songId);
            if (group != null) {
                group.pause();
            }
        }
    }
}
