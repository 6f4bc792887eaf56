/*
 * Shows network toasts for short video playback when connectivity broadcasts arrive. The enabled
 * flag lets the owner silence the receiver without unregistering it.
 */
package com.obtara.easylive.recivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obtara.easylive.net.network.NetworkMonitor;
import com.obtara.easylive.utils.PrefsUtil;
import com.obtara.easylive.utils.ToastUtil;

public class ShortVideoNetWorkChangeReceiver extends BroadcastReceiver {


    private boolean enabled;

    public ShortVideoNetWorkChangeReceiver(boolean enabled) {
        this.enabled = enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }


    @Override
    public void onReceive(Context context, Intent intent) {

        if (!enabled) {
            return;
        }

        if (NetworkMonitor.isNetworkAvailable()) {//联网了

            if (NetworkMonitor.isNetworkConnected()) {

                // The hint preference defaults to true and is set to false after the first toast,
                // so this toast shows only once until the preference is reset.
                boolean noate = PrefsUtil.getBoolean("short_video_mobile_network_hint", true);
                if (noate) {
                    ToastUtil.showLongToast("非wifi网络观看");
                    PrefsUtil.putBoolean("short_video_mobile_network_hint", false); // 使用流量 只提醒一次
                }
            }

        } else {
            // The no-connection toast has no such limit and shows on every broadcast while
            // offline.
            ToastUtil.showLongToast("网络无连接");
        }
    }
}
