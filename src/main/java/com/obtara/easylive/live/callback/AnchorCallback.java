package com.obtara.easylive.live.callback;

/**
 * Called whenever the room's current anchor changes.
 */
public interface AnchorCallback {
    void onAnchorChanged();
}
