/*
 * Runs the interactive login: it starts a LOGIN action transfer carrying the login type and upload
 * index, blocks the running thread until ActionResultCallback fills the shared DataAction, then
 * maps the result. A missing account, result code -1000 and any other non-zero code each clear
 * both cached account tokens and report 2047, 10 or 2046 respectively. Code 0 with an account
 * reports success and stores the account on the platform. Whatever the outcome, the touch flag is
 * cleared and the listener gets the raw result code and account.
 */
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.util.Log;

import com.wali.gamecenter.report.ReportType;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.protocol.ServiceToken;
import com.xiaomi.gamecenter.sdk.ui.ActionTransfor;
import com.xiaomi.gamecenter.sdk.ui.MiClassKey;
import com.xiaomi.gamecenter.sdk.utils.AccountType;
import com.xiaomi.gamecenter.sdk.utils.ReporterUtils;

final class MiLoginTask implements Runnable {
    final int loginType;
    final Activity activity;
    final OnLoginProcessListener listener;

    MiLoginTask(int loginType, Activity activity, OnLoginProcessListener listener) {
        this.loginType = loginType;
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public final void run() {
        // Empty array used only as a monitor shared with the callback.
        final byte[] lock = new byte[0];
        ActionTransfor.DataAction action = new ActionTransfor.DataAction();
        action.bundle.putInt("miLoginType", loginType);
        action.bundle.putString("uploadindex", SDKAccountUtil.uploadIndex);
        ActionResultCallback callback = new ActionResultCallback(this, action, lock);
        ActionTransfor.transfer(activity, MiClassKey.LOGIN, action, callback);
        // 等待回调返回结果
        synchronized (lock) {
            try {
                // Released by ActionResultCallback.onAction, which may already have run. Any
                // exception, interruption included, is swallowed and the result is read as it stands.
                while (!callback.done) {
                    lock.wait();
                }
            } catch (Exception e) {
            }
        }
        // With a null callback result the bundle is empty, so account is null and accountType
        // reads 0, taking the no-account branch.
        MiAccountInfo account = action.bundle.getParcelable("account");
        int accountType = action.bundle.getInt("accountType");
        if (account == null) {
            //没有账号 清空两种账号的缓存
            ServiceToken.clear(AccountType.AccountType_App);
            ServiceToken.clear(AccountType.AccountType_MI);

            ReporterUtils.getInstance().xmsdkReport(2047,
                    ReportType.LOGIN);
        } else if (action.resultCode == 0) {
            try {
                Log.e("MiGameSDK", "pkgName:" + activity.getPackageName() + ",code:" + action.resultCode);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            ReporterUtils.FastXmsdkReport(activity, 20,
                    account.getUid(),true);
            ReporterUtils.getInstance().xmsdkReport(20,  String.valueOf(accountType),true);
            ReporterUtils.getInstance().xmsdkReport(2045,
                    ReportType.LOGIN);
            ReporterUtils.getInstance().xmsdkReportOpenId(account.getUid());
            MiCommplatform.getInstance().getMiAppInfo().setAccount(account);
        } else if (action.resultCode == -1000) {
            //清空两种账号的缓存
            ServiceToken.clear(AccountType.AccountType_App);
            ServiceToken.clear(AccountType.AccountType_MI);

            ReporterUtils.getInstance().xmsdkReport(10,
                    ReportType.LOGIN);
        } else {
            //记录登录失败 清空两种账号的缓存
            ServiceToken.clear(AccountType.AccountType_App);
            ServiceToken.clear(AccountType.AccountType_MI);

            ReporterUtils.getInstance().xmsdkReport(2046,
                    ReportType.LOGIN);
        }
        MiCommplatform.getInstance().setTouch(false);
        Log.e("MIO-LoginInfo", account == null ? "Login failed: MiAccountInfo is null" : "Login success");
        // The result code is passed through unchanged, so the listener may see -1 from a null
        // callback result as well as -1000 or any other code set by the transfer.
        listener.finishLoginProcess(action.resultCode , account);
    }
}
