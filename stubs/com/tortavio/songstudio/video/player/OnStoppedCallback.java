// Stand-in for com.tortavio.songstudio.video.player.OnStoppedCallback of the maker's A/V engine: told when a player
// has stopped, with the statistics of the play that ended.
package com.tortavio.songstudio.video.player;

import java.util.List;

public interface OnStoppedCallback {

    void onStopped();

    /**
     * playerId: id of the play; audio/videoPtTime: last presented timestamps (s); secondSinceLoading: time to the
     * first frame (s); duration: played time (s); the lists: per-second receive speeds, extra values and buffer samples.
     */
    void getstaticsData(long playerId, float audioPtTime, float videoPtTime, float secondSinceLoading, int extra,
                        float duration, List<Double> recvSpeeds, List<Double> extraValues, List<Double> samples);
}
