/*
 * Callbacks for when the microphone is opened or closed.
 */
package com.obtara.easylive.live.agora.listener;

public interface MicListener {

    void onMicOpen();

    void onMicClose();
}
