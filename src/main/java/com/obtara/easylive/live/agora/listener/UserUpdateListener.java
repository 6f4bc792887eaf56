/*
 * Callback that delivers an MCUser whose details were updated.
 */
package com.obtara.easylive.live.agora.listener;

import com.obtara.easylive.model.mc.MCUser;

public interface UserUpdateListener {
    void onUserUpdated(MCUser user);
}
