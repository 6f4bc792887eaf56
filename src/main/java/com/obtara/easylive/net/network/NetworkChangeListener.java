/*
 * Callback that receives the new and the previous network type codes after a change.
 */
package com.obtara.easylive.net.network;

public interface NetworkChangeListener {
    void onNetworkChanged(int newNetworkType, int oldNetworkType);
}
