/*
 * Handler bound to the given looper that, for a message whose what is 1, sends login event 2020, a
 * live report and a key-path report; all other messages are ignored.
 */
package com.xiaomi.gamecenter.sdk;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.wali.gamecenter.report.ReportType;
import com.xiaomi.gamecenter.sdk.utils.ReporterUtils;

final class LoginReportHandler extends Handler {
    final MiCommplatform platform;

    LoginReportHandler(MiCommplatform miCommplatform, Looper looper) {
        super(looper);
        platform = miCommplatform;
    }

    @Override
    public final void dispatchMessage(Message msg) {
        // Overriding dispatchMessage bypasses handleMessage and any message callback, so posted
        // Runnables are not run here.
        if (msg.what == 1) {
            ReporterUtils.getInstance().xmsdkReport(2020, ReportType.LOGIN);
            ReporterUtils.getInstance().reportLive();
            MiCommplatform.reportKeyPath("11983_20190919195926_77569ab704ed232e9180a80fed1808c03fd2e429");
        }
    }
}
