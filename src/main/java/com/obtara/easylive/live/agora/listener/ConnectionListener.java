/*
 * Callbacks for when a connection is established or dropped.
 */
package com.obtara.easylive.live.agora.listener;

public interface ConnectionListener {

    void onConnected();

    void onDisconnected();
}
