/*
 * Starts an Alipay payment behind a progress dialog and reads the result message that startAlipay
 * posts back. One static ProgressDialog is shared: startPay replaces it, while handlePayResult and
 * dismissDialog close it. The handler that receives what 1 is expected to pass the message to
 * handlePayResult.
 */
package com.obtara.easylive.golden.pay;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.tortavio.live.R;
import com.obtara.easylive.utils.StorageUtils;
import com.obtara.easylive.utils.ToastUtil;

import java.util.Map;

public class PayDialogHelper {
    private static ProgressDialog progressDialog;

    public static void startPay(Activity activity, Handler handler, String orderStr) {
        try {
            // Any earlier dialog is dismissed first, so the static field never loses track of a
            // dialog that is still showing.
            if (OrderUtil.startAlipay(activity, orderStr, handler)) {
                dismissDialog();
                progressDialog = StorageUtils.showProgressDialog(activity, activity.getString(R.string.paying));
            }
        } catch (Exception e) {
            ToastUtil.showShortToast(R.string.remote_call_failed);
        }
    }


    public static boolean handlePayResult(Activity activity, android.os.Message msg) {
        dismissDialog();
        // msg.obj must be the Map posted by startAlipay; an object of another type makes this cast
        // throw.
        PayResult payResult = new PayResult((Map<String, String>) msg.obj);
        payResult.getResult();
        String resultStatus = payResult.getResultStatus();
        // Only a resultStatus of "9000" counts as success, which sets activity result 102 and
        // returns true. Any other value, null included, shows a failure toast and returns false.
        if (TextUtils.equals(resultStatus, "9000")) {
            activity.setResult(102);
            return true;
        } else {
            ToastUtil.showLongToast(activity.getString(R.string.pay_failed_ali, payResult));
        }
        return false;
    }

    public static void dismissDialog() {
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
