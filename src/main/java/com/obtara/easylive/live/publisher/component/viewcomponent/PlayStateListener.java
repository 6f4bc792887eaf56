/*
 * Callback passed to dispatchPlayCommand; MiniPlayerLayout switches its play button icon from it.
 */
package com.obtara.easylive.live.publisher.component.viewcomponent;

public interface PlayStateListener {

    void onPlayStateChanged();

}
