/*
 * Handler on the given looper that turns every message into a toast: what 1001 shows the
 * network-settings message under code 1001, and anything else shows the generic retry message
 * under code 1000.
 */
package com.xiaomi.gamecenter.sdk;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.xiaomi.gamecenter.sdk.utils.ToastUtil;

final class ToastErrorHandler extends Handler {
    final MiCommplatform platform;

    ToastErrorHandler(MiCommplatform miCommplatform, Looper looper) {
        super(looper);
        platform = miCommplatform;
    }

    @Override
    public final void dispatchMessage(Message msg) {
        if (msg.what != 1001) {
            ToastUtil.showToast(1000, "未知错误,请重试");
        } else {
            ToastUtil.showToast(1001, "没有网络错误，请检查网络设置");
        }
    }
}
