/*
 * Reports a payment result and notifies the listener through SDKPaymentUtil.notifyPayResult.
 * Failures show a toast, report 155 for error 185 and 154 otherwise, then collapse the code to
 * -4004 or -4000. Success reports 153, with the account type ordinal when one is found, and 3103,
 * then passes 0.
 */
package com.xiaomi.gamecenter.sdk;

import com.wali.gamecenter.report.ReportType;
import com.xiaomi.gamecenter.sdk.pay.PayResultCallback;
import com.xiaomi.gamecenter.sdk.utils.AccountType;
import com.xiaomi.gamecenter.sdk.utils.PackgeInfoHelper;
import com.xiaomi.gamecenter.sdk.utils.ReporterUtils;
import com.xiaomi.gamecenter.sdk.utils.ToastUtil;

final class PayCallbackWithCode implements PayResultCallback {
    final String packageName;
    final OnPayProcessListener listener;

    PayCallbackWithCode(String str, OnPayProcessListener onPayProcessListener) {
        this.packageName = str;
        this.listener = onPayProcessListener;
    }

    @Override
    public final void onFailure(int errorCode, String errorStr) {
        ToastUtil.showToast(errorCode, errorStr);
        // Error 185 is reported separately but still maps to -4000 below, like any code other than
        // 713 and 606.
        if (errorCode == 185) {
            ReporterUtils.getInstance().report(155);
            ReporterUtils.getInstance().xmsdkReport(155, ReportType.PAY);
        } else {
            ReporterUtils.getInstance().report(154);
            ReporterUtils.getInstance().xmsdkReport(154, ReportType.PAY);
        }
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
        accountType = PackgeInfoHelper.getAccountType(this.packageName);
        if (accountType != null) {
            ReporterUtils.getInstance().report(153, String.valueOf(accountType.ordinal()));
        } else {
            ReporterUtils.getInstance().report(153);
        }
        // Unlike PayCallback, success sends 153 only through report, and 3103 takes the place of
        // 3090.
        ReporterUtils.getInstance().xmsdkReport(3103, ReportType.PAY);
        ReporterUtils.getInstance().report(3103);
        SDKPaymentUtil.notifyPayResult(0, this.listener);
    }
}
