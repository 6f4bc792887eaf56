/*
 * Queues gift animation directories and plays them one at a time through a transparent player
 * drawn into a TextureView. bindView creates the player, hands it the view's surface once
 * available, and starts a background thread that every 800 ms, under the instance lock, starts the
 * head of pendingPaths if the previous playback has ended and playback is not stopped. playGift
 * names a cache directory from the URL's MD5 and enqueues it once per repeat, downloading it first
 * when the directory is absent. The end listener marks playback finished only for the id of the
 * most recently started file. stop and release call the player, so bindView must run first.
 */
package com.obtara.easylive.live.controller;

import android.graphics.SurfaceTexture;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import com.tortavio.songstudio.newplayer.TransparentPlayer;
import com.obtara.easylive.config.Logger;
import com.obtara.easylive.storage.digest.Md5Util;
import com.obtara.easylive.utils.CommonUtil;
import com.obtara.easylive.utils.EmptyUtils;
import com.obtara.easylive.utils.RxDownloader;
import com.obtara.easylive.utils.SerializableUtils;
import com.obtara.easylive.utils.StorageUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GiftVideoPlayer {

    /**
     * Created in bindView and null before it.
     */
    private TransparentPlayer player;
    private Surface surface;
    /**
     * Directories waiting to play, guarded by the instance lock; a gift repeated three times
     * appears as three entries.
     */
    private List<String> pendingPaths = new ArrayList<>();
    /**
     * Gate for the loop: it is cleared when a file is started and set again by the end listener or
     * by stop.
     */
    private volatile boolean playFinished = true;
    /**
     * Id returned by player.play for the latest file, written on the SerializableUtils thread and
     * compared in the end listener.
     */
    private volatile int playId;
    /**
     * Cleared only by release; the loop then exits after its current sleep.
     */
    private volatile boolean running = true;
    /**
     * While set, the loop leaves the queue alone; stop sets it, and enqueue or resume clear it.
     */
    private volatile boolean stopped = false;

    private Runnable playbackLoop = new Runnable() {
        @Override
        public void run() {
            // Polling rather than waiting, so a newly queued gift starts up to about 800 ms later.
            while (running) {
                try {
                    // Any exception from the sleep is swallowed and the loop just checks again.
                    Thread.sleep(800);
                } catch (Exception e) {
                }
                if (stopped) {
                    continue;
                }
                synchronized (GiftVideoPlayer.this) {
                    if (!playFinished) {
                        // 正在播放...
                    } else if (EmptyUtils.isNotEmpty(pendingPaths)) {
                        String path = pendingPaths.get(0);
                        // Set before posting the play, so the next tick cannot start a second
                        // file before playback has begun.
                        playFinished = false;
                        // playFile only posts the call, so playId is updated later on another
                        // thread.
                        playFile(path);
                        // Removal happens inside the same lock as enqueue, so the head taken above
                        // is the one dropped.
                        pendingPaths.remove(0);
                    } else {
                        // 直接忽略
                    }
                }
            }
        }
    };

    public void bindView(TextureView textureView) {
        Log.i("clm_gg", "ThreadId = " + Thread.currentThread().getId());
            player = new TransparentPlayer();
        player.init();
        textureView.setVisibility(View.VISIBLE);
        textureView.setOpaque(false);
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int i, int i1) {
                // The player has no surface until the texture exists, so the wrapper is created
                // here.
                surface = new Surface(surfaceTexture);
                player.setSurface(surface);
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int i, int i1) {

            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
                if (surface != null) {
                    surface.release();
                    surface = null;
                }
                // Returning true lets TextureView release the SurfaceTexture itself; only the
                // Surface wrapper is released above.
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

            }
        });
        player.setPlayOnEndListener(new TransparentPlayer.OnPlayEndListerer() {
            @Override
            public void onPlayEnd(int id) {
                // An end for an older id sets the flag false rather than true; with playId 4,
                // onPlayEnd(3) leaves the loop waiting and onPlayEnd(4) lets it continue.
                playFinished = playId == id;
            }
        });
            // This thread runs the polling loop until release clears running.
            new Thread(playbackLoop).start();
    }

    public void playGift(String downloadUrl, int repeats) {
        // Null or empty URLs and zero repeats are ignored; a negative count passes this check but
        // then enqueues nothing.
        if (CommonUtil.isEmpty(downloadUrl) || repeats == 0) {
            return;
        }
        // The first 8 hex digits of the URL's MD5 name the cache directory, so the same URL always
        // maps to the same place.
        String md5 = Md5Util.md5Hex(downloadUrl);
        String fileName = md5.substring(0, 8);

        File directory = new File(StorageUtils.getMovieGiftDir(), fileName);
        // The directory existing is taken as the file being cached; nothing else about it is
        // checked.
        if (directory.exists()) {
            for (int i = 0; i < repeats; i++) {
                enqueue(directory.getAbsolutePath());
            }
            return;
        } else {
            downloadAndPlay(downloadUrl, directory.getAbsolutePath(), repeats);
        }
    }

    private void downloadAndPlay(String downloadUrl, final String giftDir, final int repeats) {
        // The observer is subscribed without an explicit scheduler, so its callbacks run wherever
        // downloadFile emits them.
        RxDownloader.downloadFile(downloadUrl, giftDir)
                .subscribe(new Observer<Integer>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(Integer progress) {
                        onProgress(progress);
                    }

                    protected void onProgress(Integer progress) {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed download is only logged; nothing is queued for it.
                        Logger.error("movie gift", "download failed:" + (e != null ? e.getMessage() : "unknown"));
                    }

                    @Override
                    public void onComplete() {
                        // Entries are queued only after the whole download completes, one per
                        // repeat.
                        for (int i = 0; i < repeats; i++) {
                            enqueue(giftDir);
                        }
                    }
                });
    }

    public synchronized void enqueue(String giftDir) {
        // Queuing lifts an earlier stop so the loop picks the new entry up.
        resume();
        pendingPaths.add(giftDir);
    }

    private void playFile(final String giftDir) {
        // Playback starts on the SerializableUtils thread, not on the polling thread that holds
        // the lock.
        SerializableUtils.post(new Runnable() {
            @Override
            public void run() {
                playId = player.play(giftDir);
            }
        });
    }

    public void resume() {
        stopped = false;
    }

    public void stop(boolean clearCache) {
        // The current file is halted; queued entries survive unless clearCache is true.
        player.stop();
        if (clearCache) {
            synchronized (this) {
                pendingPaths.clear();
            }
        }
        // Marked finished so that after resume the loop can start the next entry without waiting
        // for an end event.
        playFinished = true;
        stopped = true;
    }

    public void release() {
        synchronized (this) {
            pendingPaths.clear();
        }
        // The loop thread ends on its next tick, while the player is destroyed at once.
        running = false;
        player.destroy();
    }
}
