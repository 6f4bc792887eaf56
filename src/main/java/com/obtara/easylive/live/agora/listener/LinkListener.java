/*
 * Callbacks for linking or unlinking an MCUser, each with a ConnectionListener.
 */
package com.obtara.easylive.live.agora.listener;

import com.obtara.easylive.model.mc.MCUser;

public interface LinkListener {
    void onUserLinked(MCUser to, ConnectionListener listener);

    void onUserUnlinked(MCUser to,ConnectionListener listener);
}
