/*
 * Keeps one process-wide SurfaceView that hosts a PlayerBase kernel, sizes itself to the video and
 * wraps the kernel's playback calls. getInstance builds the view and registers the surface
 * callback; surfaceCreated then runs initPlayer, which creates the kernel and wires the internal
 * listeners that record size and prepared state before forwarding to the listeners set by callers.
 * setVideoURI stops the old medium and calls prepareAndPlay, which retries every 200 ms through
 * the handler until the surface exists, then hands the path through an AsyncTask back to the main
 * thread for setDataSource and prepareAsync. Audio focus is taken on play and resume and given up
 * on stop and release; releasePlayer also drops the shared instance.
 */
package com.obtara.easylive.live.replay.player;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tortavio.blankj.utilcode.util.ScreenUtils;
import com.tortavio.live.R;
import com.obtara.easylive.config.Logger;
import com.obtara.easylive.live.replay.player.base.PlayerBase;
import com.obtara.easylive.utils.EmptyUtils;
import com.obtara.easylive.utils.CommonUtil;
import com.obtara.easylive.utils.PrefsUtil;
import com.obtara.easylive.utils.AppContextHolder;

import java.lang.ref.WeakReference;

/**
 * 默认视频播放视图：SurfaceView
 */
public class DefaultVideoPlayerSurfaceView extends SurfaceView {

    /**
     * The single shared view; resetInstance sets it back to null so the next getInstance call
     * builds a new view with a new surface callback.
     */
    private static DefaultVideoPlayerSurfaceView instance = null;

    /**
     * Parent size read in adjustLayout; stays -1 until a prepared callback arrives while the
     * surface exists and the video size is non-zero.
     */
    private int parentWidth = -1;

    private int parentHeight = -1;

    /**
     * Video size from onPrepared or onVideoSizeChanged; -1 means unknown, and onMeasure then falls
     * back to a 9:16 ratio.
     */
    private int videoWidth = -1;

    private int videoHeight = -1;

    private int preparedListenerHash = -1;

    /**
     * Static, so the kernel type outlives the instance: initialize overwrites it, the one-argument
     * getInstance reuses the last value (1 if never set), and initPlayer reads it when it creates
     * the kernel.
     */
    private static int type = 1;

    private DefaultVideoPlayerSurfaceView(Context context) {
        super(context);
    }

    /**
     * 获取播放器的实例
     * @param context
     * @param type 播放器内核类型
     * @return
     */
    public static DefaultVideoPlayerSurfaceView getInstance(Context context, int type) {
        // Only the call that creates the view applies the type; while an instance exists the
        // argument is ignored. The application context is used, so the shared view holds no
        // Activity context.
        if (instance == null) {
            instance = new DefaultVideoPlayerSurfaceView(context.getApplicationContext());
            instance.initialize(type);
        }
        return instance;
    }

    /**
     * 获取播放器的实例
     * @param context
     * @return
     */
    public static DefaultVideoPlayerSurfaceView getInstance(Context context) {
        // Creates the view with whatever type was stored last, starting at 1.
        if (instance == null) {
            instance = new DefaultVideoPlayerSurfaceView(context.getApplicationContext());
            instance.initialize(type);
        }
        return instance;
    }

    /**
     * Same view as {@link #getInstance(Context, int)}: created with the given kernel type on first
     * use, shared afterwards.
     */
    public static DefaultVideoPlayerSurfaceView create(Context context, int type) {
        return getInstance(context, type);
    }

    private void initialize(int type) {
        // Writing the static field here means every later kernel created by initPlayer uses this
        // type.
        DefaultVideoPlayerSurfaceView.type = type;
        // Without this callback, initPlayer never runs on surface creation and surfaceCreated
        // stays false, so prepareAndPlay would keep waiting.
        this.getHolder().addCallback(surfaceCallback); // 持有者回调
        this.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    /**
     * 清除mSurfaceHolder
     */
    public void clearDisplay() {
        // Detaches the kernel from the surface while keeping the stored holder, so setDisplay can
        // reattach it later.
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(null);
        }
    }

    /**
     * 设置mSurfaceHolder
     */
    public void setDisplay() {
        if (mediaPlayer != null) {
            // surfaceHolder is whatever the surface callback stored last; it is null before the
            // first surface exists.
            mediaPlayer.setDisplay(surfaceHolder);
        }
    }

    private PlayerBase mediaPlayer;

    private AudioManager audioManager;

    private boolean surfaceCreated;

    private SurfaceHolder surfaceHolder;

    /** Surface的回调 */
    private SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            Logger.d("mediaplayer_tag", "Surface changed, width=" + width + ", height=" + height);
            // Keeping the holder lets setDisplay rebind the kernel after clearDisplay without
            // waiting for another surface callback.
            surfaceHolder = holder;
            if (mediaPlayer != null) {
                mediaPlayer.setDisplay(holder);
            }
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            Logger.d("mediaplayer_tag", "Surface created.");
            surfaceHolder = holder;
            // This flag is read by prepareAndPlay's retry test, playResolved's abort test and
            // adjustLayout.
            surfaceCreated = true;
            // Creates the kernel only if none exists yet, and re-registers the internal listeners
            // each time.
            initPlayer();
            if (mediaPlayer != null) {
                mediaPlayer.setDisplay(holder);
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            Logger.d("mediaplayer_tag", "Surface destoryed.");
            // Clearing the flag makes pending retries in prepareAndPlay keep waiting and makes
            // playResolved drop a result that arrives after the surface is gone.
            surfaceCreated = false;
            if (mediaPlayer != null) {
                mediaPlayer.setDisplay(null);
            }
        }
    };

    /**
     * 当前的播放器准备好状态.
     */
    private boolean prepared;

    /**
     * Safe to call repeatedly: an existing kernel is reused, the listeners are set again (undoing
     * clearListeners), and a handler is created again after stop() set it to null.
     */
    private void initPlayer() {
        Logger.d("mediaplayer_tag", "DefaultVideoPlayerSurfaceView: " +
                "Media Player init.");
        this.setVisibility(View.VISIBLE);
        if (mediaPlayer == null) {
            mediaPlayer = PlayerBase.create(AppContextHolder.getContext(), type);
        }

        audioManager = (AudioManager) AppContextHolder.getContext().getSystemService(Context.AUDIO_SERVICE);
        mediaPlayer.setOnVideoSizeChangedListener(internalVideoSizeListener);
        mediaPlayer.setOnPreparedListener(internalPreparedListener);
        mediaPlayer.setOnCompletionListener(internalCompletionListener);
        mediaPlayer.setOnBufferingUpdateListener(internalBufferingListener);
        mediaPlayer.setOnErrorListener(internalErrorListener);
        mediaPlayer.setOnPlayStateChangeListener(internalPlayStateListener);
        mediaPlayer.setOnPlaySwitchListener(internalSwitchListener);
        // prepareAndPlay only schedules its retry when the handler exists, so this has to run
        // after any stop() that cleared it.
        if(null == handler) {
            handler = new PlayHandler(this);
        }
    }

    /**
     * 长宽模式
     */
    int aspectMode = 0;

    /**
     * requestLayout reruns onMeasure, which reads aspectMode; 1 fits the whole video on screen,
     * any other value fills the screen and crops.
     */
    public void setAspectMode(int aspectMode) {
        this.aspectMode = aspectMode;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the measure specs and sizes against the full screen width and a stored height,
        // or the screen height if none is stored.
        int winWidth = ScreenUtils.getScreenWidth();
        int winHeight = PrefsUtil.getInt("decover_view_height", ScreenUtils.getScreenHeight());
        int newWidth = winWidth;
        int newHeight = winHeight;
        float videoWidth = (this.videoWidth > 0) ? this.videoWidth : 9;
        float videoHeight = (this.videoHeight > 0) ? this.videoHeight : 16;
        int topMargin = 0;
        int leftMargin = 0;

        // Example with a 1080x1920 window and a 1920x1080 video: newHeight = 1080*1080/1920 = 607,
        // which fits, so the view is 1080x607 with topMargin (1920-607)/2 = 656 and leftMargin 0.
        if (aspectMode == 1) {
            /*
            1, 按比例完整显示在屏幕内
             */
            newWidth = winWidth;
            newHeight = (int) (winWidth * videoHeight / videoWidth);
            /*
            超出高度,计算视频宽度
             */
            if (winHeight <= newHeight) {
                newHeight = winHeight;
                newWidth = (int) (winHeight * videoWidth / videoHeight);
            }
            topMargin = (int) ((winHeight - newHeight) / 2d);
            leftMargin = (int) ((winWidth - newWidth) / 2d);
        } else {

            // Same 1080x1920 window and 1920x1080 video: 607 is shorter than 1920, so the height
            // becomes 1920 and the width 1920*1920/1080 = 3413, giving leftMargin (1080-3413)/2 =
            // -1166 after truncation, which centres the cropped video.
            newWidth = winWidth;
            newHeight = (int) (winWidth * videoHeight / videoWidth);
            /*
            高度不足,按屏幕高度计算视频宽度
             */
            if (winHeight > newHeight) {
                newHeight = winHeight;
                newWidth = (int) (winHeight * videoWidth / videoHeight);
            }
            topMargin = (int) ((winHeight - newHeight) / 2d);
            leftMargin = (int) ((winWidth - newWidth) / 2d);

        }
        /*
        设置高度,宽度,top,left
         */
        ViewGroup.LayoutParams layoutParams = new FrameLayout.LayoutParams(newWidth, newHeight);
        ((FrameLayout.LayoutParams) layoutParams).leftMargin = leftMargin;
        ((FrameLayout.LayoutParams) layoutParams).topMargin = topMargin;
        // Replaces whatever layout params the parent gave with FrameLayout params on every measure
        // pass, so sizes set elsewhere, such as in adjustLayout, are overwritten here.
        this.setLayoutParams(layoutParams);

        setMeasuredDimension(View.MeasureSpec.makeMeasureSpec(newWidth, View.MeasureSpec.EXACTLY),

                View.MeasureSpec.makeMeasureSpec(newHeight, View.MeasureSpec.EXACTLY));

    }

    /**
     * <pre>
     *      Adjust the size of video.
     * </pre>
     *
     * @param videoWidth The original width of video.
     * @param videoHeight The original height of video.
     */
    private void adjustLayout(int videoWidth, int videoHeight) {
        // Runs only after the surface is created and both sizes are non-zero. Example: for a
        // 1080x1920 parent and a 1920x1080 video, 1080 < 1920 holds, so the view takes the
        // parent's full size; a smaller video keeps its own size.
        if (surfaceCreated && videoWidth != 0 && videoHeight != 0) {
            parentWidth = ((ViewGroup) getParent()).getWidth();
            parentHeight = ((ViewGroup) getParent()).getHeight();

            ViewGroup.LayoutParams layoutParams = this.getLayoutParams();

            if (parentHeight < videoHeight || parentWidth < videoWidth) {
                layoutParams.height = parentHeight;
                layoutParams.width = parentWidth;
            } else {
                // Excludes the -1 sizes that remain when the kernel is not an android MediaPlayer
                // and no size change has been reported.
                if (videoWidth > 0 && videoHeight > 0) {
                    layoutParams.height = videoHeight;
                    layoutParams.width = videoWidth;
                }
            }
            this.setLayoutParams(layoutParams);
        }
        // Runs whether or not the sizes were applied, so onMeasure recomputes the layout from the
        // latest video size.
        if (getParent() != null) {
            ((ViewGroup) getParent()).requestLayout();
        }
        requestLayout();
    }

    /**
     * Cleared by resetStatus and by play(), so it lasts only until the next playback or reset.
     */
    private boolean preLoad;

    /**
     * 预加载地址.
     */
    private String preloadUrl = "";

    /**
     * 当前的地址.
     */
    private String currentUrl = "";

    public void setVideoURI(String mPath) {
        Logger.d("mediaplayer_tag", "DefaultVideoPlayerSurfaceView: set play uri, uri = " + mPath);

        if (CommonUtil.isEmpty(mPath)) {
            Logger.i("mediaplayer_tag", "DefaultVideoPlayerSurfaceView: Path is empty.");
            return;
        }
        // stop() clears the handler and currentUrl; initPlayer must come after it so a handler
        // exists for prepareAndPlay's retry and so a kernel exists for its state check.
        stop();
        initPlayer();
        if (!TextUtils.isEmpty(mPath) && mPath.equals(currentUrl) && !prepared) {
            Logger.d("mediaplayer_tag", "DefaultVideoPlayerSurfaceView: " +
                    "Play address error or not prepared.");
            return;
        }
        if (preLoad) {
            if (preloadUrl.equals(mPath)) {
                Logger.d("mediaplayer_tag", "DefaultVideoPlayerSurfaceView: Preload video.");
                if (prepared) {
                    setPreLoadVideo(false);
                    mediaPlayer.play();
                }
                return;
            }
        }
        // Set before preparing so that playResolved accepts this path; any later setVideoURI call
        // replaces it and makes this load's result be discarded.
        currentUrl = mPath;
        prepareAndPlay(mPath);
    }

    public void setPreLoadVideo(boolean isPreLoad) {
        this.preLoad = isPreLoad;
    }

    /** 通过pause()暂停时置为true，开始或停止播放时置为false. */
    private boolean paused;

    private PlayHandler handler;

    /**
     * Unlike play(), this neither needs prepared nor requests audio focus; it only calls the
     * kernel when it is not already playing.
     */
    public void start() {
        if (mediaPlayer == null) {
            return;
        }
        if (!mediaPlayer.isPlaying()) {
            paused = false;
            mediaPlayer.play();
        }
    }

    public void play() {
        Logger.d("mediaplayer_tag", "DefaultVideoPlayerSurfaceView: " +
                "Start play operation.");
        // Does nothing until onPrepared or play state 2 has set prepared.
        if (mediaPlayer == null || !prepared) {
            return;
        }
        requestAudioFocus();
        mediaPlayer.play();
        // Playback has started, so any pending preload is forgotten.
        setPreLoadVideo(false);
    }

    public void pause() {
        Logger.d("mediaplayer_tag", "DefaultVideoPlayerSurfaceView: " +
                "Pause play operation.");
        if (mediaPlayer == null) {
            return;
        }
        // Sets paused only when playback was actually running, so isPaused reports a user or focus
        // pause, not an idle player.
        if (mediaPlayer.isPlaying()) {
            paused = true;
            mediaPlayer.pause();
        }
    }

    public void stop() {
        Logger.d("mediaplayer_tag", "DefaultVideoPlayerSurfaceView: Stop play operation.");
        // With no current URL this returns before resetting the kernel, clearing the flags, giving
        // up audio focus or cancelling the handler.
        if (TextUtils.isEmpty(currentUrl)) {
            return;
        }
        currentUrl = "";
        if (mediaPlayer != null && prepared) {
            paused = false;
            // The kernel is stopped only when prepared, but reset runs for any existing kernel.
            mediaPlayer.stop();
        }
        if (mediaPlayer != null) {
            mediaPlayer.reset();
        }
        resetStatus();
        releaseAudioFocus();
        if(null != handler) {
            // Removes pending prepareAndPlay retries, so a stopped URL is not loaded 200 ms later.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

    }

    /**
     * <pre>
     *      Resets player and the player will be in idle state thereafter.
     * </pre>
     */
    public void reset() {
        // Unlike resetPlayer, this leaves prepared and preLoad as they were.
        if (mediaPlayer != null) {
            mediaPlayer.reset();
        }
    }

    /**
     * <pre>
     *      Releases the player.
     * </pre>
     */
    public void releasePlayer() {
        releaseAudioFocus();
        if (null != handler) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (mediaPlayer != null) {
            // The kernel is released and set to null; a later initPlayer creates a new one.
            mediaPlayer.release();
            mediaPlayer = null;
        }
        resetStatus();
        // The next getInstance call builds a new view instead of returning this one.
        resetInstance();
    }

    public void seekTo(int milliseconds) {
        Logger.d("mediaplayer_tag", "DefaultVideoPlayerSurfaceView: Seek to play: milliseconds=" + milliseconds);
        // 判断播放器是否准备好, 没准备好直接return.
        if (mediaPlayer == null || !prepared) {
            return;
        }
        // The seek is passed on only when the kernel reports state 3, 4 or 6; in any other state
        // it is dropped with no error.
        if(mediaPlayer.getState() == 3
                || mediaPlayer.getState() == 6
                || mediaPlayer.getState() == 4
                ) {
            Logger.i("mediaplayer_tag", "DefaultVideoPlayerSurfaceView: Real seek: milliseconds=" + milliseconds);
            mediaPlayer.seekTo(milliseconds);
        }
    }

    public void clearListeners() {
        Logger.d("mediaplayer_tag", "clear all listeners");
        // Detaches the internal listeners, so size, prepared and play-state updates stop reaching
        // this view until initPlayer sets them again.
        if (mediaPlayer != null) {
            mediaPlayer.setOnVideoSizeChangedListener(null);
            mediaPlayer.setOnPreparedListener(null);
            mediaPlayer.setOnCompletionListener(null);
            mediaPlayer.setOnBufferingUpdateListener(null);
            mediaPlayer.setOnErrorListener(null);
            mediaPlayer.setOnPlayStateChangeListener(null);
            mediaPlayer.setOnPlaySwitchListener(null);
        }

    }

    /**
     * <pre>
     *      resets the status.
     * </pre>
     */
    public void resetStatus() {
        Logger.d("mediaplayer_tag", "DefaultVideoPlayerSurfaceView: Reset play status operation");
        // paused is left as it is; stop() and stopPlayback clear it themselves.
        prepared = false;
        preLoad = false;
    }


    public void resetInstance() {
        Logger.d("mediaplayer_tag", "DefaultVideoPlayerSurfaceView: Reset video view operation");
        // Only the static reference is cleared; this object's kernel and listeners are not
        // touched.
        if (instance != null) {
            instance = null;
        }

    }

    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    public boolean isPaused() {
        return paused;
    }

    public boolean isPrepared() {
        return prepared;
    }

    /**
     * Resumes playback through the kernel's start(), which also re-prepares a source that failed.
     */
    public void resume() {
        if (mediaPlayer == null) {
            return;
        }
        paused = false;
        requestAudioFocus();
        mediaPlayer.start();
    }

    /**
     * Stops the current medium only; the URL, listeners and handler stay.
     */
    public void stopPlayback() {
        if (mediaPlayer != null && prepared) {
            paused = false;
            mediaPlayer.stop();
        }
    }

    /**
     * Resets the kernel to idle and forgets the prepared state.
     */
    public void resetPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.reset();
        }
        // Unlike reset(), this also clears prepared, so play, seekTo and the getters act as if
        // nothing were loaded.
        resetStatus();
    }

    /**
     * The last medium has played to its end: rewind it so a later resume plays it again.
     */
    public void finishPlayback() {
        paused = false;
        if (mediaPlayer != null && prepared) {
            // Calls the kernel directly and so skips the state check that seekTo applies.
            mediaPlayer.seekTo(0);
        }
    }

    /** 当前播放器的类型 */
    public int getType() {
        return type;
    }

    /**
     * @return The current media position in milliseconds.
     */
    public int getCurrentPosition() {
        // Returns 0 until prepared, and also when no kernel exists.
        int currPos = 0;
        if (mediaPlayer != null && prepared) {
            currPos = mediaPlayer.getCurrentPosition();
            Logger.i("mediaplayer_tag", "DefaultVideoPlayerSurfaceView: Get current play Position form native=" + currPos);
        }
        return currPos;
    }

    /**
     * @return Duration in milliseconds that has been get.
     */
    public int getDuration() {
        Logger.i("mediaplayer_tag", "DefaultVideoPlayerSurfaceView: Get duration.");
        int dur = 0;
        if (mediaPlayer != null && prepared) {
            dur = mediaPlayer.getDuration();
            Logger.i("mediaplayer_tag", "DefaultVideoPlayerSurfaceView: dur=" + dur);
        }
        return dur;
    }

    public int getBufferedProgress() {
        Logger.i("mediaplayer_tag", "DefaultVideoPlayerSurfaceView: Get Buffer progress.");
        int progress = 0;
        if (mediaPlayer != null && prepared) {
            // Also 0 until prepared; the value is whatever the kernel reports.
            progress = mediaPlayer.getBufferedProgress();
        }
        Logger.i("mediaplayer_tag", "DefaultVideoPlayerSurfaceView: progress=" + progress);
        return progress;
    }

    public PlayerBase getMediaPlayer() {
        // May be null before the first surface or after releasePlayer.
        return mediaPlayer;
    }

    private void prepareAndPlay(final  String path) {
        Logger.d("mediaplayer_tag", "DefaultVideoPlayerSurfaceView: Pre execute before playing.");
        // Surface未创建或播放器处于空闲状态时, 稍后重试.
        if( (!surfaceCreated || mediaPlayer.getState() == 1)
                && handler != null) {
            Logger.i("mediaplayer_tag", "DefaultVideoPlayerSurfaceView: " +
                    ", is surface created:" + surfaceCreated
                    + ", play state = " + mediaPlayer.getState()
                    +  ", handler = " + handler);
            // While the surface is missing or the kernel reports state 1, the same path is retried
            // every 200 ms until both conditions clear; stop() removes these posts. With no
            // handler the wait is skipped and playResolved then rejects the load.
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    Logger.i("mediaplayer_tag", "DefaultVideoPlayerSurfaceView: Not ready, wait 200 miliseconds and try again.");
                    prepareAndPlay(path);

                }
            }, 200);
            return;
        }
        try {

            //判断路径是否是以m3u8结尾的直播地址
            String type = path.substring(path.lastIndexOf(".") + 1);
            // Only logged; an m3u8 address is prepared the same way as any other. A path with no
            // dot yields the whole path here, since lastIndexOf returns -1.
            if ("m3u8".equals(type)) {
                Logger.d("mediaplayer_tag", "DefaultVideoPlayerSurfaceView: The address is m3u8.");
            }

            // doInBackground returns the path unchanged, and onPostExecute runs playResolved back
            // on the main thread, so the kernel is configured from the main thread.
            AsyncTask<String, Integer, String> at = new AsyncTask<String, Integer, String>() {
                String mPath = "";//请求的播放地址

                @Override
                protected String doInBackground(String... params) {
                    return resolvePath(params);
                }

                @Override
                protected void onPostExecute(String playUrl) {
                    playResolved(playUrl);
                }

                protected String resolvePath(String... params) {
                    // Kept in mPath so playResolved can compare the requested path with the
                    // current URL.
                    mPath = params[0];
                    return mPath;
                }

                protected void playResolved(String playUrl) {
                    super.onPostExecute(playUrl);
                    // 当前的视频播放的页面已经销毁掉, 不进行视频的资源加载操作,同时不进行视频的视频等资源配置工作.
                    if (mediaPlayer == null || !surfaceCreated
                            || mediaPlayer.getState() == 1
                            || TextUtils.isEmpty(mPath) || !mPath.equals(currentUrl)
                    ) {
                        // Example: setVideoURI("A") followed by setVideoURI("B") before A's task
                        // finishes leaves currentUrl as "B", so A's result stops here without
                        // touching the kernel.
                        Logger.i("mediaplayer_tag", "DefaultVideoPlayerSurfaceView: Exit before setDataSource for invalid status.");
                        Logger.log("DefaultVideoPlayerSurfaceView: "
                                + "mMediaPlayer=" + mediaPlayer
                                + "mMediaPlayer.getPlayState()="
                                + (EmptyUtils.isNull(mediaPlayer) ? "" : mediaPlayer.getState())
                                + "mPath=" + mPath + "mCurrentUrl=" + currentUrl
                        );
                        return;
                    }
                    // 当获取到有效的播放地址的时候,进行播放操作.
                    mediaPlayer.setDataSource(playUrl);
                    // 进行视频资源的准备操作并去进行播放.
                    try {
                        // Preparation is asynchronous; prepared is set later by
                        // internalPreparedListener or by play state 2.
                        mediaPlayer.prepareAsync();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                        Logger.e("mediaplayer_tag", "DefaultVideoPlayerSurfaceView: Illeagal state exceptiom when prepareAsync.");
                        // On failure the kernel is put in state -1.
                        mediaPlayer.setState(-1);
                    } catch (Exception e) {
                        Logger.e("mediaplayer_tag", "DefaultVideoPlayerSurfaceView: Exception before playing.");
                        e.printStackTrace();
                        mediaPlayer.setState(-1);
                    }

                }
            };
            // The path passes through the task unchanged; the task exists only to move the final
            // setup to onPostExecute.
            at.execute(path);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e("mediaplayer_tag", "DefaultVideoPlayerSurfaceView: Exception when preprocessing." + e.getMessage());
            mediaPlayer.setState(-1);
        }
    }

    /**
     * Listener that called when the media player is prepared.
     */
    PlayerBase.PreparedListener preparedListener;

    public void setOnPreparedListener(PlayerBase.PreparedListener listener) {
        this.preparedListener = listener;
        if (listener != null) {
            // Kept alongside the listener, with -1 when none is set.
            preparedListenerHash = listener.hashCode();
        } else {
            preparedListenerHash = -1;
        }
    }

    /**
     * Listener that called when the media player has completed.
     */
    PlayerBase.CompletionListener completionListener;

    public void setOnCompletionListener(PlayerBase.CompletionListener listener) {
        completionListener = listener;
    }

    /**
     * Listener that called when error occurs.
     */
    PlayerBase.ErrorListener errorListener;


    public void setOnErrorListener(PlayerBase.ErrorListener listener) {
        this.errorListener = listener;
    }

    /**
     * Listener that called when buffer is updated.
     */
    PlayerBase.BufferingListener bufferingListener;

    /**
     * Sets the <code>BufferingListener</code>.
     *
     * @param listener the <code>BufferingListener</code>
     */
    public void setOnBufferingUpdateListener(PlayerBase.BufferingListener listener) {
        bufferingListener = listener;
    }

    /**
     * Listener that called when the play state changes.
     */
    PlayerBase.PlayStateListener playStateListener;

    public void setOnPlayStateChangeListener(PlayerBase.PlayStateListener listener) {
        playStateListener = listener;
    }

    /**
     * Listener for play switching.
     */
    PlayerBase.PlaySwitchListener playSwitchListener;

    public void setOnPlaySwitchListener(PlayerBase.PlaySwitchListener listener) {
        playSwitchListener = listener;
    }

    /**
     * Size is read from the prepared player only when it is an android MediaPlayer; other kernels
     * rely on onVideoSizeChanged having set the size.
     */
    PlayerBase.PreparedListener internalPreparedListener = new PlayerBase.PreparedListener() {

        @Override
        public void onPrepared(Object mp) {
            Logger.i("mediaplayer_tag", "DefaultVideoPlayerSurfaceView: Media Player onPrepared.");

            if (mp instanceof MediaPlayer) {
                videoWidth = ((MediaPlayer) mp).getVideoWidth();
                videoHeight = ((MediaPlayer) mp).getVideoHeight();
            }

            // Resizes before prepared becomes true and before the caller's listener runs.
            adjustLayout(videoWidth, videoHeight);
            prepared = true;
            if (preparedListener != null) {
                preparedListener.onPrepared(mp);
            }
        }
    };

    PlayerBase.CompletionListener internalCompletionListener = new PlayerBase.CompletionListener() {

        @Override
        public void onCompletion(Object mp) {
            Logger.d("mediaplayer_tag", "DefaultVideoPlayerSurfaceView: Media Player onCompletion.");

            if (completionListener != null) {
                completionListener.onCompletion(mp);
            }
        }
    };

    PlayerBase.VideoSizeListener internalVideoSizeListener = new PlayerBase.VideoSizeListener() {

        @Override
        public void onVideoSizeChanged(Object mp, int width, int height) {
            Logger.i("mediaplayer_tag", "DefaultVideoPlayerSurfaceView: Media Player onSizeChanged, arg1="
                    + width + ", arg2=" + height);
            videoWidth = width;
            videoHeight = height;
            // The view turns transparent once any video size is reported, even a zero one.
            setBackgroundColor(getResources().getColor(R.color.el_transparent));

            // A 0 size is stored but does not trigger a new layout; onMeasure treats non-positive
            // sizes as the 9:16 default.
            if (videoWidth != 0 && videoHeight != 0) {
                requestLayout();
            }
        }
    };

    PlayerBase.ErrorListener internalErrorListener = new PlayerBase.ErrorListener() {

        @Override
        public boolean onError(Object mp, int what, int extra) {
            Logger.e("mediaplayer_tag", "DefaultVideoPlayerSurfaceView: Media Player onError, what=" +
                    what + ", extra=" + extra);
            if (errorListener != null) {
                // The caller's result is returned to the kernel; with no caller listener the error
                // is reported as not handled.
                return errorListener.onError(mp, what, extra);
            }
            return false;
        }
    };

    PlayerBase.BufferingListener internalBufferingListener = new PlayerBase.BufferingListener() {

        @Override
        public void onBufferingUpdate(Object mp, int percent) {
            Logger.i("mediaplayer_tag", "DefaultVideoPlayerSurfaceView: Media Player buffer updated, percent=" + percent);
            if (bufferingListener != null) {
                bufferingListener.onBufferingUpdate(mp, percent);
            }
        }
    };

    PlayerBase.PlayStateListener internalPlayStateListener = new PlayerBase.PlayStateListener() {

        @Override
        public void onPlayStateChanged(int playState) {
            Logger.i("mediaplayer_tag", "DefaultVideoPlayerSurfaceView: Media Player state changed, playState=" + playState);
            // State 2 sets the same prepared flag as onPrepared, so play, seekTo and the getters
            // work for kernels that report preparation this way.
            if (playState == 2) {
                prepared = true;
            }
            if (playStateListener != null) {
                playStateListener.onPlayStateChanged(playState);
            }

        }
    };

    PlayerBase.PlaySwitchListener internalSwitchListener = new PlayerBase.PlaySwitchListener() {
    };

    /**
     * Whether to resume playback when audio focus is gained, if it has been paused due to loss of
     * audio focus.
     */
    private boolean resumeOnFocusGain = false;

    /**
     * The {@link android.media.AudioManager.OnAudioFocusChangeListener} used to respond to changes in audio focus.
     */
    private AudioManager.OnAudioFocusChangeListener audioFocusListener =
            new AudioManager.OnAudioFocusChangeListener() {
                @Override
                public void onAudioFocusChange(int focusChange) {
                    switch (focusChange) {
                        case AudioManager.AUDIOFOCUS_GAIN:
                            Logger.i("mediaplayer_tag", "Audio focus gain.");
                            // Resumes only after a transient loss paused playback; play() still
                            // needs prepared.
                            if (!isPlaying() && resumeOnFocusGain) {
                                resumeOnFocusGain = false;
                                play();
                            }
                            break;
                        // A permanent loss pauses without arming a resume, so focus returning
                        // later does not restart playback.
                        case AudioManager.AUDIOFOCUS_LOSS:
                            Logger.i("mediaplayer_tag", "Audio focus loss.");
                            if (isPlaying()) {
                                resumeOnFocusGain = false;
                                pause();
                            }
                            break;
                        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                            Logger.i("mediaplayer_tag", "Audio focus loss transient.");
                            if (isPlaying()) {
                                resumeOnFocusGain = true;
                                pause();
                            }
                            break;
                        // Pauses instead of lowering the volume, and arms a resume like a
                        // transient loss.
                        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                            Logger.i("mediaplayer_tag", "Audio focus can duck.");
                            if (isPlaying()) {
                                resumeOnFocusGain = true;
                                pause();
                            }
                            break;
                    }
                }
            };

    private void requestAudioFocus() {
        Logger.i("mediaplayer_tag", "DefaultVideoPlayerSurfaceView: Request audio focus.");
        // audioManager is set in initPlayer, so before the first initPlayer no focus is requested.
        if (audioManager != null) {
            audioManager.requestAudioFocus(
                    audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }
    }

    private void releaseAudioFocus() {
        Logger.i("mediaplayer_tag", "DefaultVideoPlayerSurfaceView: Release audio focus.");
        if (audioManager != null) {
            audioManager.abandonAudioFocus(audioFocusListener);
        }
    }

    /**
     * Holds the view weakly, so queued messages do not keep a released view alive; a message with
     * what 65537 carries a URL in its bundle that is passed to setVideoURI.
     */
    private static class PlayHandler extends Handler{

        WeakReference<DefaultVideoPlayerSurfaceView> view;

        public PlayHandler(DefaultVideoPlayerSurfaceView view) {
            this.view = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            DefaultVideoPlayerSurfaceView videoView = view.get();
            if (null != videoView) {
                switch (msg.what) {
                    case 65537:
                        String url = msg.getData().getString("avaliable_url_key");
                        videoView.setVideoURI(url);
                        break;
                    default:
                        break;
                }
            } else {
                Logger.e("mediaplayer_tag", "DefaultVideoPlayerSurfaceView: TortavioPlayer WeakReference is null.");

            }

        }
    }
}
