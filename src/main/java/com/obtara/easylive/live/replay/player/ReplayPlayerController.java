/*
 * Plays a replay made of several video segments as one timeline on a shared
 * DefaultVideoPlayerSurfaceView instance. startPlayback prepares the segments from the last back
 * to the first to collect each one's length into durations, then starts the first segment.
 * getCurrentPosition, getDuration, getBufferedProgress and seek use those lengths to convert
 * between the joined timeline and a position inside the loaded segment. attachListeners registers
 * this object for every player callback, while startPlayback and seek swap in their own prepared
 * listeners for a single preparation. Player state codes from onPlayStateChanged drive the
 * ReplayOptionLayout and the PlaybackStateListener.
 */
package com.obtara.easylive.live.replay.player;

import android.content.Context;
import android.util.Log;

import com.obtara.easylive.config.Logger;
import com.obtara.easylive.live.replay.player.base.PlayerBase;
import com.obtara.easylive.live.replay.player.callback.PlaybackCallback;
import com.obtara.easylive.live.replay.player.view.ReplayOptionLayout;
import com.obtara.easylive.utils.EmptyUtils;
import com.obtara.easylive.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 回看播放器的逻辑控制器
 */
public class ReplayPlayerController implements PlaybackCallback {
    private Context context;
    private List<String> playList;
    /**
     * Holds the player state codes listed in PlayerBase; resume refuses to act while it is 1.
     */
    private int playState = 0;//播放器当前状态
    private ReplayOptionLayout layout;
    private PlaybackStateListener listener;
    private boolean ready;//播放器是否就绪

    /**
     * Index into playList of the segment loaded in the player; setPlayList sets it to the last
     * index and sequencePreparedListener walks it down to 0.
     */
    private int currentIndex;
    /**
     * One entry per segment in playList order, filled only by sequencePreparedListener, which
     * prepends so that preparing from last to first leaves the entries in order.
     */
    private List<Integer> durations = new ArrayList<>();
    private int totalDuration;//总时长，整个视频的时长
    /**
     * Written by seek and read by seekPreparedListener once the target segment has been prepared.
     */
    private int seekOffset;//拖动偏移，最终定位到目标视频的时长位置

    public ReplayPlayerController(Context context) {
        this.context = context;
    }

    public void setLayout(ReplayOptionLayout layout) {
        this.layout = layout;
    }

    public void setPlayList(List<String> playList) {
        this.playList = playList;
        // Starts from the last segment because startPlayback prepares segments backwards; an empty
        // list leaves the index at -1.
        currentIndex = playList.size() - 1;
    }

    public void startPlayback() {
        // Zero marks the cached total as stale, so getDuration and getBufferedProgress recompute
        // it from durations.
        totalDuration = 0;
        // After setPlayList this loads the last segment; sequencePreparedListener then steps
        // toward the first.
        DefaultVideoPlayerSurfaceView.getInstance(context).setVideoURI(playList.get(currentIndex));
        DefaultVideoPlayerSurfaceView.getInstance(context).setOnPreparedListener(sequencePreparedListener);
    }

    /**
     * 加载视频，设置视频地址，以及，子视频播放完成事件监听
     */
    public void load() {
        // Registers this controller as the prepared listener, so onPrepared starts playback once
        // the URI set below is prepared.
        attachListeners();

        if (EmptyUtils.isNotEmpty(playList)) {
            Logger.debug("mediaplayer_tag", "ELRePlayPlayerController: " + "Audio userwork, set uri");
            DefaultVideoPlayerSurfaceView.getInstance(context).setVideoURI(playList.get(currentIndex));
        }
    }

    private boolean hasMultipleEpisodes() {
        return playList.size() > 1;
    }

    private boolean hasPrevious() {
        return currentIndex > 0;
    }

    private void playNext() {
        Logger.debug("mediaplayer_tag", "pre mCurPlayIndex:" + currentIndex);
        // Does nothing when the current segment is already the last one.
        if (playList.size() > currentIndex + 1) {
            currentIndex = currentIndex + 1;
            Logger.debug("mediaplayer_tag", "pre mCurPlayIndex:" + currentIndex);
            DefaultVideoPlayerSurfaceView.getInstance(context).setVideoURI(playList.get(currentIndex));
            // load re-registers this controller's listeners, replacing any prepared listener left
            // by startPlayback or seek, and sets the same URI again.
            load();
        }
    }

    public void pause() {
        DefaultVideoPlayerSurfaceView.getInstance(context).pause();
    }

    public void resume() {
        //准备中时不恢复播放
        if (playState == 1) return;

        DefaultVideoPlayerSurfaceView.getInstance(context).resume();
    }

    public int getCurrentPosition() {
        // Adds the lengths of all segments before currentIndex to the position inside the current
        // one; with durations [60000, 90000, 30000], currentIndex 2 and a player position of 5000,
        // the result is 155000.
        int preDuration = 0;
        for (int i = 0; i < durations.size(); i++) {
            if (i == currentIndex) {
                break;
            }
            preDuration += durations.get(i);
        }
        Logger.debug("mediaplayer_tag", "ELRePlayPlayerController: " + "getCurrentPosition + preDuration:" + preDuration + "      mCurPlayIndex:" + currentIndex);
        return preDuration + DefaultVideoPlayerSurfaceView.getInstance(context).getCurrentPosition();
    }

    /**
     * The total is computed on first use and kept until startPlayback clears it. Until durations
     * holds every segment the sum is 0, so it is computed again on the next call.
     */
    public int getDuration() {
        totalDuration = totalDuration != 0 ? totalDuration : sumDurations();
        return hasMultipleEpisodes() ? totalDuration : DefaultVideoPlayerSurfaceView.getInstance(context).getDuration();//多段视频时返回总时长，否则返回当前视频的时长
    }

    private int sumDurations() {
        // A missing length would make the sum meaningless, so 0 is returned until every segment
        // has been prepared once.
        if (durations.size() < playList.size()) return 0;
        int sum = 0;
        for (Integer d : durations) {
            sum += d;
        }
        return sum;
    }

    public int getBufferedProgress() {
        if (durations.size() <= currentIndex) return 0;//当前索引没有对应的时长，则返回0

        // Finished segments count in full and the current one by its buffered share; with
        // durations [60000, 90000, 50000], currentIndex 1 and a current buffered value of 40, the
        // result is 60000*100/200000 = 30 plus 90000*40/200000 = 18, giving 48.
        int prePercent = 0;
        for (int i = 0; i < durations.size(); i++) {
            if (i < currentIndex) {
                prePercent += durations.get(i);
            }
        }

        // Reuses the cached total and recomputes it while it is 0; a total of 0 makes the result
        // 0.
        totalDuration = totalDuration != 0 ? totalDuration : sumDurations();
        // Long arithmetic with truncating division per term; the result is a percentage and
        // fits in int.
        return totalDuration != 0 ? (int) ((long) prePercent * 100 / totalDuration + (long) durations.get(currentIndex) * DefaultVideoPlayerSurfaceView.getInstance(context).getBufferedProgress() / totalDuration) : 0;
    }

    public void seek(int progress) {
        if (hasMultipleEpisodes()) {
            int percent = 0;
            // Finds the first segment whose cumulative end passes progress and seeks relative to
            // that segment's start; with durations [60000, 90000, 30000] and progress 100000, the
            // loop stops at index 1 with seekOffset 40000. A progress at or past the summed total
            // matches no segment, and nothing happens.
            for (int i = 0; i < durations.size(); i++) {
                percent += durations.get(i);
                if (percent > progress) {//如果当前总时长已经大于拖拽的总时间，说明要拖拽的时间点在当前限制范围内
                    int newIndex = i;
                    seekOffset = (newIndex != 0) ? (progress - (percent - durations.get(i))) : progress;
                    // When the target is the loaded segment, a plain seek inside it is enough.
                    if (newIndex == currentIndex) {
                        Log.e("mediaplayer_tag", "newIndex==oldIndex:" + currentIndex);
                        DefaultVideoPlayerSurfaceView.getInstance(context).seekTo(seekOffset);
                        return;
                    }
                    currentIndex = newIndex;
                    Log.e("mediaplayer_tag", "newIndex:" + currentIndex);
                    notifyLoadingChanged(true);
                    notifyPlayingChanged(true);

                    // Switching segments stops and resets the player so a new URI can be set;
                    // seekPreparedListener then applies seekOffset once the new segment is
                    // prepared.
                    DefaultVideoPlayerSurfaceView.getInstance(context).stopPlayback();

                    DefaultVideoPlayerSurfaceView.getInstance(context).resetPlayer();
                    if (playList.size() > currentIndex) {
                        DefaultVideoPlayerSurfaceView.getInstance(context).setVideoURI(playList.get(currentIndex));
                        DefaultVideoPlayerSurfaceView.getInstance(context).setOnPreparedListener(seekPreparedListener);
                    }
                    return;
                }
            }
        } else {
            // With a single segment the timeline equals the player's own, so progress is passed
            // through unchanged.
            DefaultVideoPlayerSurfaceView.getInstance(context).seekTo(progress);
        }
    }

    public void stop() {
        DefaultVideoPlayerSurfaceView.getInstance(context).stop();
    }

    public void reset() {
        DefaultVideoPlayerSurfaceView.getInstance(context).reset();
    }

    public boolean isPlaying() {
        return DefaultVideoPlayerSurfaceView.getInstance(context).isPlaying();
    }

    public boolean isPrepared() {
        return DefaultVideoPlayerSurfaceView.getInstance(context).isPrepared();
    }

    public boolean isReady() {
        return ready;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    private void notifyPlayingChanged(boolean playing) {
        if (listener != null) listener.onPlayingChanged(playing);
    }

    private void updatePauseUi() {
        if (layout != null) {
            layout.showPausedState();
        }
    }

    private void notifyLoadingChanged(boolean isLoading) {
        if (listener != null) listener.onLoadingChanged(isLoading);
    }

    public void attachListeners() {
        // Each set call replaces the player's earlier listener of that kind, including a prepared
        // listener installed by startPlayback or seek.
        DefaultVideoPlayerSurfaceView.getInstance(context).setOnPreparedListener(this);
        DefaultVideoPlayerSurfaceView.getInstance(context).setOnErrorListener(this);
        DefaultVideoPlayerSurfaceView.getInstance(context).setOnCompletionListener(this);
        DefaultVideoPlayerSurfaceView.getInstance(context).setOnBufferingUpdateListener(this);
        DefaultVideoPlayerSurfaceView.getInstance(context).setOnPlayStateChangeListener(this);
        DefaultVideoPlayerSurfaceView.getInstance(context).setOnPlaySwitchListener(this);

        //同步播放器的当前状态
        if (DefaultVideoPlayerSurfaceView.getInstance(context).getMediaPlayer() != null) {
            playState = DefaultVideoPlayerSurfaceView.getInstance(context).getMediaPlayer().getState();
        }
    }

    @Override
    public void onPrepared(Object mp) {
        // Runs only while this object is the registered prepared listener, as after load;
        // startPlayback and seek install their own prepared listeners instead.
        DefaultVideoPlayerSurfaceView.getInstance(context).start();
    }

    @Override
    public void onCompletion(Object mp) {
        // Moves on while a later segment exists. At the last segment playback is finished and
        // resume() is called.
        if (currentIndex + 1 < playList.size()) {
            playNext();
        } else {
            DefaultVideoPlayerSurfaceView.getInstance(context).finishPlayback();
            this.resume();
        }
    }

    @Override
    public boolean onError(Object mp, int what, int extra) {
        // Only shows the error view; false reports the error as unhandled to the caller.
        if (layout != null) {
            layout.showError();
        }
        return false;
    }

    @Override
    public void onBufferingUpdate(Object mp, int percent) {
    }

    @Override
    public void onPlayStateChanged(int state) {
        this.playState = state;
        Logger.debug("mediaplayer_tag", "ELRePlayPlayerController: " + "onPlayStateChange:state=" + state + ".");
        // Codes follow PlayerBase's list; 5 and 7 are also handled here, and 5 runs the same
        // segment-advance logic as onCompletion.
        switch (state) {
            case -1:
                //播放器出错时提示
                ToastUtil.showShortToast("播放器错误");
                break;
            case 1://准备中
                notifyPlayingChanged(true);
                break;
            case 3://开始播放
                notifyPlayingChanged(false);
                notifyLoadingChanged(false);
                if (layout != null) {
                    layout.showPlayingState();
                    layout.startProgressUpdate();
                }
                break;
            case 4://暂停
                updatePauseUi();
                if (layout != null) {
                    layout.stopProgressUpdate();
                }
                break;
            case 5://播放完成
                onCompletion(null);
                break;
            case 6://拖动中
                if (layout != null) {
                    layout.stopProgressUpdate();
                }
                break;
            case 7:
                resume();
                break;
            default:
                break;
        }
    }

    @Override
    public void onVideoSizeChanged(Object mp, int width, int height) {

    }

    public void setListener(PlaybackStateListener listener) {
        this.listener = listener;
    }

    /**
     * 播放序列监听，依次准备各段视频并记录各段的时长
     */
    private PlayerBase.PreparedListener sequencePreparedListener = new PlayerBase.PreparedListener() {
        @Override
        public void onPrepared(Object mp) {
            // Prepending collects lengths in playList order because segments are prepared from
            // last to first; with three segments the calls come for indexes 2, 1, 0.
            durations.add(0, DefaultVideoPlayerSurfaceView.getInstance(context).getDuration());
            // Re-registering this listener for the next URI keeps the chain going until index 0.
            if (hasPrevious()) {
                currentIndex -= 1;
                DefaultVideoPlayerSurfaceView.getInstance(context).setVideoURI(playList.get(currentIndex));
                DefaultVideoPlayerSurfaceView.getInstance(context).setOnPreparedListener(sequencePreparedListener);
            } else {
                currentIndex = 0;
                // Clearing the listener keeps later preparations from adding lengths again, and
                // the first segment is then started.
                DefaultVideoPlayerSurfaceView.getInstance(context).setOnPreparedListener(null);
                DefaultVideoPlayerSurfaceView.getInstance(context).start();
            }
        }
    };

    /**
     * 拖拽播放器后，播放器所对应的播放监听
     */
    private PlayerBase.PreparedListener seekPreparedListener = new PlayerBase.PreparedListener() {
        @Override
        public void onPrepared(Object mp) {
            // Cleared first so that a later preparation does not seek again.
            DefaultVideoPlayerSurfaceView.getInstance(context).setOnPreparedListener(null);
            // seekOffset is measured from the start of the segment that seek chose.
            DefaultVideoPlayerSurfaceView.getInstance(context).seekTo(seekOffset);
            notifyPlayingChanged(true);
            DefaultVideoPlayerSurfaceView.getInstance(context).setDisplay();
            DefaultVideoPlayerSurfaceView.getInstance(context).start();
        }
    };

    /**
     * Receives loading and playing flags from seek and from player state codes 1 and 3.
     */
    public interface PlaybackStateListener {
        void onPlayingChanged(boolean isPlaying);

        void onLoadingChanged(boolean isLoading);
    }

}
