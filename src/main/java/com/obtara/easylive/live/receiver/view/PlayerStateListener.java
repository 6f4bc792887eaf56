/*
 * Callback interface through which a player reports an integer state change or a reset.
 */
package com.obtara.easylive.live.receiver.view;

public interface PlayerStateListener {

    void onStateChanged(int newState);

    void onReset();
}
