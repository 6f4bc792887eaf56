package com.obtara.easylive.live.callback;

/**
 * Called on back press (LiveBaseActivity.onBackPressed) and when a PK interrupt is confirmed.
 */
public interface AnchorCallback {
    void onCloseRequested();
}
