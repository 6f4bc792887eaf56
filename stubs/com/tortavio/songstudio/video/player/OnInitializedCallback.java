// Stand-in for com.tortavio.songstudio.video.player.OnInitializedCallback of the maker's A/V engine: the outcome of
// opening a live stream.
package com.tortavio.songstudio.video.player;

public interface OnInitializedCallback {

    enum OnInitialStatus {
        CONNECT_SUCESS,
        CONNECT_FAILED
    }

    void onInitialized(OnInitialStatus status);
}
