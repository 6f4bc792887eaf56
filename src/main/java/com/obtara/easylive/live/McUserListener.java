/*
 * Callbacks for a new current MCUser with tab visibility, a mic close flag, and show, hide, pause,
 * resume, reset and close events.
 */
package com.obtara.easylive.live;

import com.obtara.easylive.model.mc.MCUser;

public interface McUserListener {
    void onReset();
    void onMcUserChanged(MCUser currentUser, boolean showTab);
    void onMicStateChanged(boolean close);
    void onShow();
    void onHide();
    void onPause();
    void onResume();
    void onClose();
}
