package com.obtara.easylive.live.replay.player.callback;

import com.obtara.easylive.live.replay.player.base.PlayerBase;

/**
 * Everything a playback controller hears from the player view: preparation, completion, errors,
 * buffering, state changes, switches and video size.
 */
public interface PlaybackCallback extends PlayerBase.PreparedListener, PlayerBase.CompletionListener,
        PlayerBase.ErrorListener, PlayerBase.BufferingListener, PlayerBase.PlayStateListener,
        PlayerBase.PlaySwitchListener, PlayerBase.VideoSizeListener {
}
