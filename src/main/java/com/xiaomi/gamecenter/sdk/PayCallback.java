/*
 * Turns a payment result into reports and a listener notification: failure shows a toast, reports
 * 154 and collapses the error code, while success reports 153 (with the account type ordinal when
 * one is found) and 3090. Both paths finish through SDKPaymentUtil.notifyPayResult.
 */
package com.xiaomi.gamecenter.sdk;

import com.wali.gamecenter.report.ReportType;
import com.xiaomi.gamecenter.sdk.pay.PayResultCallback;
import com.xiaomi.gamecenter.sdk.utils.AccountType;
import com.xiaomi.gamecenter.sdk.utils.PackgeInfoHelper;
import com.xiaomi.gamecenter.sdk.utils.ReporterUtils;
import com.xiaomi.gamecenter.sdk.utils.ToastUtil;

final class PayCallback implements PayResultCallback {
    final String packageName;
    final OnPayProcessListener listener;

    PayCallback(String str, OnPayProcessListener onPayProcessListener) {
        this.packageName = str;
        this.listener = onPayProcessListener;
    }

    @Override
    public final void onFailure(int errorCode, String errorStr) {
        ToastUtil.showToast(errorCode, errorStr);
        ReporterUtils.getInstance().report(154);
        ReporterUtils.getInstance().xmsdkReport(154, ReportType.PAY);
        // Errors 713 and 606 become -4004; every other code becomes -4000, so for example 185
        // gives -4000.
        if (errorCode == 713 || errorCode == 606) {
            errorCode = -4004;
        } else {
            errorCode = -4000;
        }
        SDKPaymentUtil.notifyPayResult(errorCode, this.listener);
    }

    @Override
    public final void onSuccess() {
        AccountType accountType = null;
        PackgeInfoHelper.getInstance();
        // Looked up by the package name given at construction; a null result sends 153 without the
        // ordinal.
        accountType = PackgeInfoHelper.getAccountType(this.packageName);
        if (accountType != null) {
            ReporterUtils.getInstance().report(153, String.valueOf(accountType.ordinal()));
        } else {
            ReporterUtils.getInstance().report(153);
        }
        ReporterUtils.getInstance().xmsdkReport(153, ReportType.PAY);
        ReporterUtils.getInstance().report(3090);
        ReporterUtils.getInstance().xmsdkReport(3090, ReportType.PAY);
        SDKPaymentUtil.notifyPayResult(0, this.listener);
    }
}
