/*
 * Tracks the current and previous network type codes from NetworkType in static fields, and tells
 * weakly held listeners when the code changes. checkNetworkChanged() reads the mode, and
 * updateNetworkType() swaps in the new value only if it differs. A change is logged and then
 * dispatched on a cached pool thread. The is... queries call checkNetworkChanged() first, so each
 * answer comes from a fresh read.
 */
package com.obtara.easylive.net.network;

import com.obtara.easylive.config.Logger;
import com.obtara.easylive.utils.AppContextHolder;
import com.obtara.easylive.utils.ThreadPoolUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class NetworkMonitor {
    /**
     * Both fields start at -1, the code NetworkType treats as no network, so the first read of any
     * other mode counts as a change.
     */
    private static int networkType = -1;
    private static int lastNetworkType = -1;
    /**
     * Weak references let listeners be garbage-collected; cleared entries are skipped but stay in
     * the list.
     */
    private static final List<WeakReference<NetworkChangeListener>> listeners = new ArrayList<WeakReference<NetworkChangeListener>>();

    /**
     * 检查网络状态，若与上一次不同则通知监听者
     */

    public static final boolean checkNetworkChanged() {
        synchronized (NetworkMonitor.class) {
            boolean networkChanged = updateNetworkType(NetworkType.getNetworkMode(AppContextHolder.getContext()));
            if (networkChanged) {
                Logger.info("NetworkMonitor", "network : state from " + NetworkMonitor.getLastNetworkType() + " to " + NetworkMonitor.getNetworkType());
                notifyListeners();
            }
            return networkChanged;
        }
    }

    /**
     * Moves the old value into lastNetworkType only when the new value differs; an unchanged
     * reading leaves both fields as they were.
     */
    private static boolean updateNetworkType(int networkType) {
        synchronized (NetworkMonitor.class) {
            if (NetworkMonitor.networkType == networkType) {
                return false;
            }
            NetworkMonitor.lastNetworkType = NetworkMonitor.networkType;
            NetworkMonitor.networkType = networkType;
            return NetworkMonitor.networkType != NetworkMonitor.lastNetworkType;
        }
    }


    private static void notifyListeners() {
        // Listeners are called off the calling thread while the list is locked, and they are given
        // the static fields as read when the task runs.
        ThreadPoolUtil.runOnCachedThread(new Runnable() {
            @Override
            public void run() {
                synchronized (listeners) {
                    for (Iterator<WeakReference<NetworkChangeListener>> i = listeners.iterator(); i.hasNext(); ) {
                        WeakReference<NetworkChangeListener> ref = i.next();
                        NetworkChangeListener listener = ref.get();
                        if (listener != null) {
                            listener.onNetworkChanged(NetworkMonitor.getNetworkType(), NetworkMonitor.getLastNetworkType());
                        }
                    }
                }
            }
        });
    }

    public static int getNetworkType() {
        return networkType;
    }

    protected static int getLastNetworkType() {
        return lastNetworkType;
    }

    public static boolean isNetworkAvailable() {
        checkNetworkChanged();
        return !NetworkType.isNoNetwork(getNetworkType());
    }

    public static boolean isWifiConnected() {
        checkNetworkChanged();
        return NetworkType.isWifi(getNetworkType());
    }
    /**
     * True for any code that isMobileNetwork accepts, including the fallback 10; false for -1 and
     * for wifi's 1.
     */
    public static boolean isNetworkConnected() {
        checkNetworkChanged();
        return NetworkType.isMobileNetwork(getNetworkType());
    }

}
