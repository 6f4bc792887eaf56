/*
 * Plays one video URL through an ExoPlayerSystem onto a TextureView, with a SeekBar for progress
 * and seeking and an optional controls view and time label. bindViews must come first, then
 * setDataSource creates or resets the player. When the surface appears, the player gets it and
 * starts only if the view's activity is the resumed one. When the surface is destroyed, release
 * tears the player down and marks it released, so the next surface rebuilds it from the stored
 * URL. A Handler tick every 200 ms moves the SeekBar and feeds ProgressListener, and video size
 * changes resize the TextureView to fill the screen.
 */
package com.obtara.easylive.pages.player;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tortavio.blankj.utilcode.util.ScreenUtils;
import com.obtara.easylive.activity.ActivityTracker;
import com.obtara.easylive.config.Logger;
import com.obtara.easylive.live.replay.player.base.PlayerBase;
import com.obtara.easylive.live.replay.player.exo.ExoPlayerSystem;
import com.obtara.easylive.pages.main.activitys.MainActivity;
import com.obtara.easylive.ui.widget.ScrollableSeekBar;
import com.obtara.easylive.utils.DateUtils;
import com.obtara.easylive.utils.PrefsUtil;

public class ReplayPlayerView {
    private static final String logTag = "a";

    /**
     * Null before the first preparePlayer and after release.
     */
    private ExoPlayerSystem player;

    private Handler handler = new Handler();
    /**
     * Time of the last progress tick or prepare, used to measure the elapsed time reported to
     * ProgressListener.
     */
    private long lastProgressTime;

    private TextureView textureView;
    /**
     * The URL last passed to setDataSource; preparePlayer compares it with the player's URL to
     * decide whether to reset.
     */
    private String dataSource;
    /**
     * Wraps the TextureView's SurfaceTexture; null until the texture is available and again after
     * it is destroyed.
     */
    private Surface surface;
    private SeekBar progressBar;
    private View controlsView;
    private TextView timeLabel;

    /**
     * Set by release. onSurfaceTextureAvailable rebuilds the player only while this is true.
     */
    private boolean released = false;

    private boolean pendingResume = false;

    /**
     * Chooses which screen height adjustVideoSize fits the video to.
     */
    private boolean navigationBarShown;

    public void bindViews(TextureView textureView, SeekBar progressBar,
                          View controlsView, TextView timeLabel) {
        this.textureView = textureView;
        // Must run before setDataSource creates a player, since preparePlayer takes its Context
        // from textureView.
        this.textureView.setSurfaceTextureListener(surfaceListener);

        this.progressBar = progressBar;
        this.progressBar.setOnSeekBarChangeListener(seekListener);
        this.controlsView = controlsView;
        this.timeLabel = timeLabel;
    }

    private void preparePlayer() {
        if (player != null) {
            Logger.debug(logTag, "mMediaPlayer != null");
            // An existing player is reused; it is reset and prepared again only when the URL
            // differs, so calling setDataSource twice with the same URL does nothing.
            if (!TextUtils.equals(player.getUrl(), dataSource)) {
                Logger.debug(logTag, "reinit with url:" + dataSource);

                player.reset();
                attachListeners();
            }
        } else {
            try {
                Logger.debug(logTag, "invokeNewPlayer()");
                // If construction throws, the error is only printed and player stays null, so
                // later calls that check for null simply do nothing.
                player = new ExoPlayerSystem(textureView.getContext());
                attachListeners();
                // Before the texture is available there is no surface; onSurfaceTextureAvailable
                // attaches it later.
                if (surface != null) {
                    player.setSurface(surface);
                    player.setPlayWhenReady(true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Only this branch clears released; a reset of an existing player leaves the flag as
            // it was.
            released = false;
        }
    }


    private PlayerBase.ErrorListener playerErrorListener = new PlayerBase.ErrorListener() {
        @Override
        public boolean onError(Object obj, int i, int i1) {
            Logger.debug(logTag, "mp:" + obj + ",what:" + i + ", extra:" + i1);
            return false;
        }
    };

    private PlayerBase.PlayStateListener playerStateListener = new PlayerBase.PlayStateListener() {

        @Override
        public void onPlayStateChanged(int playbackState) {
            // On state 5 the callback is told playback stopped, then the player rewinds to 0 and
            // plays again, so the video loops.
            if (playbackState == 5) {
                if (playbackCallback != null) {
                    playbackCallback.onStop();
                }

                if (player != null) {
                    progressBar.setProgress(0);
                    player.seekTo(0);
                    player.setPlayWhenReady(true);
                }
            }
        }
    };

    /**
     * Requires a non-null player.
     */
    private void attachListeners() {
        // The source and the size, state, completion and prepared listeners are set before
        // prepareAsync, so the prepared callback cannot be missed.
        player.setDataSource(dataSource);
        player.setOnVideoSizeChangedListener(videoSizeListener);
        player.setOnPlayStateChangeListener(playerStateListener);
        player.setOnCompletionListener(completionListener);
        player.setOnPreparedListener(preparedListener);
        player.prepareAsync();
        player.setOnErrorListener(playerErrorListener);
    }

    /**
     * Reschedules itself first, so it keeps ticking every 200 ms even while paused. Only
     * release's removeCallbacksAndMessages stops it.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            handler.postDelayed(progressUpdater, 200);
            if (player != null && player.isPlaying()) {
                // Measured from the previous tick, so it is normally about
                // 200 ms.
                long timeElapsed = SystemClock.elapsedRealtime() - lastProgressTime;
                // The SeekBar max is the duration set in onPrepared, so progress and max share the
                // player's units.
                progressBar.setProgress(player.getCurrentPosition());
                if (progressListener != null) {
                    progressListener.onPlayElapsed(timeElapsed);
                    progressListener.onPlayProgress(player.getCurrentPosition());
                }
            }
            // Updated even on paused ticks, so the first elapsed value after a pause is about 200
            // ms rather than the length of the pause.
            lastProgressTime = SystemClock.elapsedRealtime();
        }
    };

    private PlayerBase.PreparedListener preparedListener = new PlayerBase.PreparedListener() {
        @Override
        public void onPrepared(Object mp) {
            lastProgressTime = SystemClock.elapsedRealtime();
            // playbackCallback is not null-checked here, so setPlaybackCallback must be called
            // before the player finishes preparing.
            playbackCallback.onStart();
            int duration = player.getDuration();
            progressBar.setMax(duration);
            // Starts the self-rescheduling progress tick.
            handler.post(progressUpdater);
            if (progressBar instanceof ScrollableSeekBar) {
                // 是否响应SeekBar拖动
                if (duration < 30000) {  // 30s
                    progressBar.setEnabled(false);
                } else {
                    progressBar.setEnabled(true);
                }
            } else {
                progressBar.setEnabled(true);
            }
        }
    };

    private PlayerBase.CompletionListener completionListener = new PlayerBase.CompletionListener() {
        @Override
        public void onCompletion(Object mp) {
            // Only the bar is reset; the player's position is not changed here.
            progressBar.setProgress(0);
        }
    };

    /**
     * True between the start and end of a user drag; onProgressChanged shows the time label only
     * while it is set.
     */
    private boolean tracking;
    private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only draw time label on users dragging.
            if (tracking && timeLabel != null) {
                timeLabel.setVisibility(View.VISIBLE);
                // Shows the dragged position and the total duration, both formatted by
                // DateUtils.formatMinuteSecond.
                timeLabel.setText(Html.fromHtml(
                        "<font color='#ffffff'>" + DateUtils.formatMinuteSecond(progress) + "</font>"
                                + " / "
                                + "<font color='#eeeeee'>" + DateUtils.formatMinuteSecond(player.getDuration()) + "</font>"));
            } else if (timeLabel != null) {
                timeLabel.setVisibility(View.GONE);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            tracking = true;
            if(player != null && player.isPlaying()){
                // Pausing during the drag stops progress ticks from moving the bar under the
                // user's finger, since the tick updates only while playing.
                player.pause();
            }
        }

        @Override
        @SuppressLint("CheckResult")
        public void onStopTrackingTouch(SeekBar seekBar) {
            Logger.debug(logTag, "seek to :" + seekBar.getProgress());
            tracking = false;
            // Because onStartTrackingTouch paused the player, the else branch is the usual path.
            // It runs only when a player exists.
            if (player != null && player.isPlaying()) {
                player.seekTo(seekBar.getProgress());
            } else if (player != null) {
                player.seekTo(seekBar.getProgress());
                player.start();
            }
            // After a seek the controls overlay and the time label are both hidden.
            if (controlsView != null) {
                controlsView.setVisibility(View.GONE);
            }

            if (timeLabel != null) {
                timeLabel.setVisibility(View.GONE);
            }
        }
    };

    private PlaybackCallback playbackCallback;

    private TextureView.SurfaceTextureListener surfaceListener = new TextureView.SurfaceTextureListener() {

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            Logger.debug(logTag, "onSurfaceTextureAvailable====" + playerInfo());
            // A new Surface is made for each available texture; onSurfaceTextureDestroyed releases
            // it.
            ReplayPlayerView.this.surface = new Surface(surface);

            Activity acitvity = ActivityTracker.getResumedActivity();
            // After release the player is null, so it is rebuilt here from dataSource before the
            // code below uses it.
            if (released) {
                preparePlayer();
            }
            // Activities are compared by class name: playback starts only when the resumed
            // activity is the one hosting this view, and inside MainActivity only on tab index 1;
            // otherwise the player is prepared but held.
            if (textureView.getContext().getClass().getName().equals(acitvity.getClass().getName())) {
                if (acitvity instanceof MainActivity) {
                    if (((MainActivity) acitvity).getCurrentTabIndex() == 1) {
                        player.setPlayWhenReady(true);
                        if (controlsView != null) {
                            controlsView.setVisibility(View.GONE);
                        }
                    } else {
                        player.setPlayWhenReady(false);
                    }
                } else {
                    player.setPlayWhenReady(true);
                    if (controlsView != null) {
                        controlsView.setVisibility(View.GONE);
                    }
                }
            } else {
                player.setPlayWhenReady(false);
            }
            // The surface is attached last, after the play-when-ready choice.
            player.setSurface(ReplayPlayerView.this.surface);
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            // The player is released and detached before the Surface is released, so it never
            // draws into a released Surface.
            release();
            if (ReplayPlayerView.this.surface != null) {
                ReplayPlayerView.this.surface.release();
            }
            ReplayPlayerView.this.surface = null;
            return true;//清空释放
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {

        }
    };

    private Object playerInfo() {
        if (textureView == null) {
            // With no view bound, logs get an empty string instead of a tag.
            return "";
        }
        return textureView.getTag() + ",mp:" + player;
    }

    public void setDataSource(String url) {
        // Stored before preparePlayer, which compares it with the player's current URL.
        this.dataSource = url;
        Logger.debug(logTag, "setDataSource:" + url + "==============" + playerInfo());
        preparePlayer();
    }

    public void start() {
        if (player != null) {
            player.start();
        }
    }

    public void pause() {
        if (player != null) {
            player.pause();
        }
    }

    public void release() {
        Logger.debug(logTag, "release()=========" + playerInfo());

        if (player != null) {
            // Detaching the surface before release stops the player drawing to the view during
            // teardown.
            player.setSurface(null);
        }
        // Makes the next onSurfaceTextureAvailable rebuild the player.
        released = true;
        // Clears every pending post on this handler, which stops the progress tick.
        handler.removeCallbacksAndMessages(null);
        // A second call finds player null and only re-marks released and clears the handler again.
        if (player != null) {
            player.release();
            player = null;
        }
    }

    public boolean isPlaying() {
        // Without a player this reports not playing.
        if (player == null) {
            return false;
        }
        return player != null ? player.isPlaying() : false;
    }

    public void setPlaybackCallback(PlaybackCallback playbackCallback) {
        this.playbackCallback = playbackCallback;
    }

    public void resume() {
        if (player != null) {
            player.play();
        }
    }

    private ProgressListener progressListener;

    /**
     * onPlayProgress gets the same position the SeekBar shows; onPlayElapsed gets the time since
     * the previous tick.
     */
    public interface ProgressListener {
        void onPlayProgress(int progress);

        void onPlayElapsed(long elapsedMillis);
    }

    public void setProgressListener(ProgressListener listener) {
        this.progressListener = listener;
    }

    public interface PlaybackCallback {
        void onStart();

        void onStop();
    }

    public void setNavigationBarShown(boolean mShowNavigationBarFlag) {
        // Only a real change of the flag causes a new layout, and only once a video size is known.
        if (this.navigationBarShown != mShowNavigationBarFlag) {
            this.navigationBarShown = mShowNavigationBarFlag;

            if (videoWidth != 0 && videoHeight != 0) {
                adjustVideoSize();
            }
        }
    }

    private int videoWidth;
    private int videoHeight;

    PlayerBase.VideoSizeListener videoSizeListener = new PlayerBase.VideoSizeListener() {

        @Override
        public void onVideoSizeChanged(Object mp, int width, int height) {
            Logger.info("mediaplayer_tag", logTag + "Media Player onSizeChanged, arg1=" + width + ", arg2=" + height);
            // The size is stored even when a dimension is 0, but layout waits until both are
            // non-zero.
            videoWidth = width;
            videoHeight = height;
            if (videoWidth == 0 || videoHeight == 0) {
                return;
            }
            adjustVideoSize();
        }
    };

    public void adjustVideoSize() {
        // Scale is reset first so a stretch from an earlier size does not add to the new one.
        textureView.setScaleX(1.0f);
        textureView.setScaleY(1.0f);
        final int viewWidth = videoWidth;
        final int viewHeight = videoHeight;
        Logger.debug(logTag, "videoWidth:" + viewWidth + ",videoHeight:" + viewHeight);
        Log.i("clm_gg", "mShowNavigationBarFlag = " + navigationBarShown);
        // With the navigation bar shown, the height comes from the stored "decover_view_height"
        // value, falling back to the screen height; otherwise the real full screen height is used.
        int initialHeight = navigationBarShown ? PrefsUtil.getInt("decover_view_height", ScreenUtils.getScreenHeight()) : ScreenUtils.getRealHeight();
        int maxWidth = ScreenUtils.getScreenWidth(); // 屏幕宽度

        int surfaceHeight;
        int surfaceWidth;

        // A video taller than 4:3 portrait is fitted to the full height. Example: 720x1280 with
        // height 2340 and width 1080 gives 720*2340/1280 = 1316 wide, more than 1080, so scaleX is
        // 1316/1080 ≈ 1.22. For 480x1080 the width is 853, so scaleY is 1080/853 ≈ 1.27 and the
        // width becomes 1080.
        if ((float) viewHeight * 1f / (float) viewWidth > 4 / 3f) {
            surfaceWidth = (int) (viewWidth * initialHeight * 1f / viewHeight);
            if (surfaceWidth > maxWidth) {
                textureView.setScaleX(surfaceWidth * 1f / maxWidth);
            } else {
                textureView.setScaleY(maxWidth * 1f / surfaceWidth);
                surfaceWidth = maxWidth;
            }
            surfaceHeight = initialHeight;
        } else {
            // Otherwise the video is fitted inside the screen by the larger ratio. Example:
            // 540x540 on a 1080-wide, 2340-high screen gives max(0.5, 0.23) = 0.5, so the view is
            // 1080x1080.
            float max = Math.max((float) viewWidth / (float) maxWidth,
                    (float) viewHeight / (float) initialHeight);
            surfaceWidth = (int) Math.ceil((float) viewWidth / max);
            surfaceHeight = (int) Math.ceil((float) viewHeight / max);
        }
        Log.i(logTag, "surfaceHeight = " + initialHeight + "; screen height = " + ScreenUtils.getScreenHeight());
        Log.i(logTag, "surfaceWidth:" + maxWidth + ",surfaceHeight:" + initialHeight);
        // The parent must be a RelativeLayout, since the view is centered with a RelativeLayout
        // rule.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(surfaceWidth,
                surfaceHeight);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        textureView.setLayoutParams(lp);
    }
}
