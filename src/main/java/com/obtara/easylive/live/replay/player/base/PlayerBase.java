/*
 * Base for player engines: it holds one slot per listener kind plus an integer state code that
 * subclasses update and report, and create picks the concrete engine by type. Subclasses fire the
 * stored listeners from their own engine callbacks, so whichever object registered last for a kind
 * receives each event.
 */
package com.obtara.easylive.live.replay.player.base;

import android.content.Context;

import com.obtara.easylive.live.replay.player.callback.PlayerCallback;
import com.obtara.easylive.live.replay.player.exo.ExoPlayerSystem;

public abstract class PlayerBase implements PlayerCallback {

    //基本监听成员变量，创建的播放器子类通过继承此类，然后监听相关方法
    protected PreparedListener preparedListener;
    protected CompletionListener completionListener;
    protected ErrorListener errorListener;
    protected BufferingListener bufferingListener;
    protected PlayStateListener playStateListener;
    protected PlaySwitchListener switchListener;
    protected VideoSizeListener videoSizeListener;
    //播放状态：-1 错误，0 空闲，1 准备中，2 已准备，3 播放中，4 暂停，6 拖动中
    protected int state = 0;

    /**
     * 播放器创建，0 为系统播放器，其他为 ExoPlayerSystem
     */
    public static PlayerBase create(Context context, int playerType) {
        switch (playerType) {
            case 0:
                return new SystemMediaPlayer(context);
            case 1:
                return new ExoPlayerSystem(context);
            default:
                return new ExoPlayerSystem(context);
        }
    }

    public int getState() {
        return state;
    }

    public void setState(int s) {
        // Writes the code without notifying playStateListener.
        this.state = s;
    }

    public void setOnPreparedListener(PreparedListener listener) {
        // One listener per kind: a new call replaces the previous one, and null clears it.
        this.preparedListener = listener;
    }

    public void setOnCompletionListener(CompletionListener listener) {
        this.completionListener = listener;
    }

    public void setOnErrorListener(ErrorListener listener) {
        this.errorListener = listener;
    }

    public void setOnBufferingUpdateListener(BufferingListener listener) {
        this.bufferingListener = listener;
    }

    public void setOnPlayStateChangeListener(PlayStateListener listener) {
        this.playStateListener = listener;
    }

    public void setOnPlaySwitchListener(PlaySwitchListener listener) {
        this.switchListener = listener;
    }

    public void setOnVideoSizeChangedListener(VideoSizeListener listener) {
        this.videoSizeListener = listener;
    }

    /**
     * 准备监听
     */
    public interface PreparedListener {
        /**
         * Receives the engine's own player object typed as Object, such as the MediaPlayer passed
         * by SystemMediaPlayer.
         */
        void onPrepared(Object mp);
    }

    /**
     * 用于监听播放状态改变的事件 如播放状态，缓冲状态 记得在不用的时候移除
     */
    public interface PlayStateListener {
        void onPlayStateChanged(int state);
    }

    /**
     * 播放加载监听
     */
    public interface BufferingListener {
        void onBufferingUpdate(Object mp, int percent);
    }

    /**
     * 播放完成监听
     */
    public interface CompletionListener {
        void onCompletion(Object mp);
    }

    /**
     * 播放错误监听
     */
    public interface ErrorListener {
        boolean onError(Object mp, int what, int extra);
    }

    /**
     * 播放切换监听
     */
    public interface PlaySwitchListener {

    }

    /**
     * 视频大小改变监听
     */
    public interface VideoSizeListener {
        void onVideoSizeChanged(Object mp, int width, int height);
    }

}
