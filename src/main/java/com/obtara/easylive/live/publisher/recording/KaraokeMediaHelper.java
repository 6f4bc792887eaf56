/*
 * Common contract the factory's device helpers implement: open, set volume, close.
 */
package com.obtara.easylive.live.publisher.recording;

public interface KaraokeMediaHelper {

    void openDevice();

    void setVolume(float volume);

    void closeDevice();
}
