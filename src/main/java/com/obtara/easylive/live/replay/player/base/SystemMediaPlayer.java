/*
 * Wraps android.media.MediaPlayer as a PlayerBase, keeping state in step with the MediaPlayer's
 * lifecycle and forwarding its callbacks to the listeners stored in PlayerBase. The expected order
 * is setDataSource from idle (0 to 1), then prepareAsync, then the prepared callback (2), then
 * start (3), pause (4) and seekTo (6). stop and reset return to 0 so that a new source can be set.
 * Each operation checks state first and returns without effect when the current state does not
 * allow it.
 */
package com.obtara.easylive.live.replay.player.base;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;

import com.obtara.easylive.config.Logger;

import java.io.IOException;

public class SystemMediaPlayer extends PlayerBase {

    /**
     * Holds 2, 3 or 4. After a seek, state itself stays 6; onSeekComplete reports this value to
     * the listener but does not store it.
     */
    int seekResumeState = 3;//拖动完成后要恢复的状态
    /**
     * Created once in the constructor and used for the life of this object; release frees it.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Last percent reported by the buffering callback, returned as is by getBufferedPercentage.
     */
    private int bufferPercent;

    public SystemMediaPlayer(Context c) {
        Logger.debug("mediaplayer_tag", "System player: init.");
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                Logger.debug("mediaplayer_tag", "System player: onPrepared");
                // Set before the listener runs, so a listener that calls start or seekTo passes
                // their state checks.
                state = 2;
                if (preparedListener != null) {
                    preparedListener.onPrepared(mp);
                }

            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                Logger.debug("mediaplayer_tag", "System player: onComplete");
                Logger.debug("mediaplayer_tag", "mOnCompletionListener == null:" + (completionListener == null));
                Logger.debug("mediaplayer_tag", "null != mOnPlayStateChangeListener:" + (playStateListener != null));
                // The completion listener runs before state code 5 is reported, and state itself
                // is left unchanged.
                if (completionListener != null) {
                    completionListener.onCompletion(mp);
                }
                if (playStateListener != null) {
                    playStateListener.onPlayStateChanged(5);
                }
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Logger.error("mediaplayer_tag", "System player: onError, what=" + what + ", extra=" + extra);
                // Set before notifying, so listeners see -1, and later start, pause, stop and
                // isPlaying calls are refused.
                state = -1;
                if (playStateListener != null)
                    playStateListener.onPlayStateChanged(-1);

                // The error listener's answer is handed back to MediaPlayer; without a listener,
                // false is returned.
                if (errorListener != null)
                    return errorListener.onError(mp, what, extra);
                else
                    return false;
            }
        });
        mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                Logger.debug("mediaplayer_tag", "System player: onBufferingUpdate, percent=" + percent);
                bufferPercent = percent;
                if (bufferingListener != null)
                    bufferingListener.onBufferingUpdate(mp, percent);
            }
        });
        mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
                Logger.debug("mediaplayer_tag", "System player: onSeekComplete");
                // For example, a seek made while paused is reported here as 4, and one made while
                // playing as 3.
                if (playStateListener != null && (seekResumeState == 2 || seekResumeState == 3 || seekResumeState == 4)) {
                    playStateListener.onPlayStateChanged(seekResumeState);
                }
            }
        });

        mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                Logger.debug("mediaplayer_tag", "System player: onVideoSizeChanged, arg1=" + width + ", arg2=" + height);
                if (videoSizeListener != null) {
                    videoSizeListener.onVideoSizeChanged(mp, width, height);
                }

            }
        });
    }

    @Override
    public void setDataSource(String uri) {
        // Accepted only from idle, so a second call without reset or stop is ignored. State moves
        // to 1 before MediaPlayer.setDataSource and moves to -1 if that throws.
        if (state != 0)
            return;
        state = 1;
        try {
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            Logger.error("mediaplayer_tag", "System player: The final processed address to play, path=" + uri);
            mediaPlayer.setDataSource(uri);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            Logger.error("mediaplayer_tag", "System player: IllegalArgumentException in setDataSource.");
            state = -1;
        } catch (SecurityException e) {
            e.printStackTrace();
            Logger.error("mediaplayer_tag", "System player: SecurityException in setDataSource.");
            state = -1;
        } catch (IllegalStateException e) {
            e.printStackTrace();
            Logger.error("mediaplayer_tag", "System player: IllegalStateException in setDataSource.");
            state = -1;
        } catch (IOException e) {
            e.printStackTrace();
            Logger.error("mediaplayer_tag", "System player: IOException in setDataSource.");
            state = -1;
        }
    }

    @Override
    public void start() {
        // Refused until preparation completes; state becomes 3 before MediaPlayer.start, and the
        // listener then hears 3.
        if (state == -1 || state == 0 || state == 1)
            return;
        state = 3;
        mediaPlayer.start();
        if (playStateListener != null)
            playStateListener.onPlayStateChanged(3);
    }

    @Override
    public void pause() {
        // Accepted in every state except error and idle.
        if (state == -1 || state == 0)
            return;
        mediaPlayer.pause();
        state = 4;
        if (playStateListener != null)
            playStateListener.onPlayStateChanged(4);
    }

    @Override
    public void prepareAsync() {
        // Needs state 1, which only a setDataSource call that did not throw leaves behind; state
        // stays 1 until the prepared callback sets 2, and listeners hear 1 now.
        if (state != 1)
            return;
        mediaPlayer.prepareAsync();
        if (playStateListener != null)
            playStateListener.onPlayStateChanged(1);
    }

    @Override
    public void stop() {
        if (state == 0 || state == -1)
            return;
        mediaPlayer.stop();
        // Reset after stop returns the MediaPlayer to idle to match state 0, so setDataSource is
        // accepted again.
        mediaPlayer.reset();
        state = 0;
        if (playStateListener != null)
            playStateListener.onPlayStateChanged(0);
    }

    @Override
    public void release() {
        // Marks the player idle without notifying the state listener.
        state = 0;
        mediaPlayer.release();
    }

    @Override
    public void reset() {
        // Unlike stop, accepted in any state.
        mediaPlayer.reset();
        state = 0;
        if (playStateListener != null)
            playStateListener.onPlayStateChanged(0);
    }

    @Override
    public void seekTo(int seekDuration) {
        // Seeks are accepted from prepared, playing, paused or seeking. A seek from 6 keeps
        // the earlier seekResumeState, which starts at 3.
        if (state != 3 && state != 4 && state != 6 && state != 2)
            return;
        if (state == 2 || state == 3 || state == 4) {
            // For example, a seek while paused stores 4, and onSeekComplete reports 4 when the
            // seek finishes.
            seekResumeState = state;
        }
        state = 6;
        mediaPlayer.seekTo(seekDuration);
        if (playStateListener != null) {
            playStateListener.onPlayStateChanged(6);
        }
    }

    @Override
    public int getCurrentPosition() {
        // Outside prepared, playing, paused and seeking, 0 is returned without asking MediaPlayer.
        if (state != 3 && state != 4 && state != 6 && state != 2)
            return 0;
        return mediaPlayer.getCurrentPosition();
    }

    @Override
    public int getDuration() {
        // Uses the same state rule as getCurrentPosition, so a player that is not yet prepared
        // reports a length of 0.
        if (state != 3 && state != 4 && state != 6 && state != 2)
            return 0;
        return mediaPlayer.getDuration();
    }

    @Override
    public int getBufferedPercentage() {
        return bufferPercent;
    }

    @Override
    public void setDisplay(SurfaceHolder sh) {
        try {
            // Exceptions from setDisplay are printed and not rethrown, so the caller gets no
            // signal of failure.
            mediaPlayer.setDisplay(sh);
        } catch (IllegalArgumentException ie) {
            ie.printStackTrace();
        } catch (IllegalStateException is) {
            is.printStackTrace();
        }
    }

    @Override
    public boolean isPlaying() {
        // Idle and error answer false without asking MediaPlayer.
        if (state == 0 || state == -1)
            return false;
        return mediaPlayer.isPlaying();
    }
}
