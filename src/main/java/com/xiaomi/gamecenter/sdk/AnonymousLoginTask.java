/*
 * Runs an anonymous login in two network steps: an anonymous login request yields an open id,
 * session and fuid, then a service token is requested for that fuid under the "app" account type.
 * A null response or a return code other than 200 at either step clears both cached account
 * tokens, reports event 2402 and finishes with -3000 and no account. On success the token is
 * cached and saved, the app account type is recorded, success events are reported, and the account
 * is stored on the platform before the listener gets 0.
 */
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;

import cn.com.evteria.basetool.log.Logger;

import com.android.volley.VolleyLog;
import com.wali.gamecenter.report.ReportType;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppEntry;
import com.xiaomi.gamecenter.sdk.protocol.MessageFactory;
import com.xiaomi.gamecenter.sdk.protocol.ServiceToken;
import com.xiaomi.gamecenter.sdk.utils.AccountType;
import com.xiaomi.gamecenter.sdk.utils.PackgeInfoHelper;
import com.xiaomi.gamecenter.sdk.utils.ReporterUtils;
import com.xiaomi.gamecenter.sdk.utils.TokenUtils;

import org.xiaomi.gamecenter.milink.msg.LoginProto;

final class AnonymousLoginTask implements Runnable {
    final Activity activity;
    final String appKey;
    final MiAppEntry entry;
    final OnLoginProcessListener listener;

    AnonymousLoginTask(Activity activity, String str, MiAppEntry miAppEntry, OnLoginProcessListener onLoginProcessListener) {
        this.activity = activity;
        this.appKey = str;
        this.entry = miAppEntry;
        this.listener = onLoginProcessListener;
    }

    @Override
    public final void run() {
        int retCode;
        LoginProto.AnonymousLoginV2Rsp res = MessageFactory.anonymousLogin(this.activity, this.appKey, this.entry);
        // The touch flag is cleared right after the first request returns, before any outcome
        // branch, so every path resets it.
        MiCommplatform.getInstance().setTouch(false);
        if (res == null) {
            ServiceToken.clear(AccountType.AccountType_App);
            ServiceToken.clear(AccountType.AccountType_MI);

            listener.finishLoginProcess(-3000, null);
            ReporterUtils.getInstance().xmsdkReport(2402, ReportType.LOGIN);
        } else if (res.getRetCode() != 200) {
            ServiceToken.clear(AccountType.AccountType_App);
            ServiceToken.clear(AccountType.AccountType_MI);

            listener.finishLoginProcess(-3000, null);
            // A non-200 reply reports its return code as text, whereas a null reply reports only
            // the LOGIN type.
            ReporterUtils.getInstance().xmsdkReport(2402, String.valueOf(res.getRetCode()), true);
        } else {
            PackgeInfoHelper.getInstance().setAppEntry(this.entry);
            // Built from the login reply's open id and session; it reaches the listener only if
            // the token step below also succeeds.
            MiAccountInfo miAccountInfo = new MiAccountInfo(res.getOpenId(), res.getSession(), null, null);
            LoginProto.GetServiceTokenRsp tokenRes = MessageFactory.getServiceToken(this.activity, res.getFuid(), "app", this.entry);
            if (tokenRes == null) {
                ServiceToken.clear(AccountType.AccountType_App);
                ServiceToken.clear(AccountType.AccountType_MI);

                ReporterUtils.getInstance().xmsdkReport(2402, ReportType.LOGIN);
                listener.finishLoginProcess(-3000, null);
                return;
            }
            retCode = tokenRes.getRetCode();
            if (200 != retCode) {
                ServiceToken.clear(AccountType.AccountType_App);
                ServiceToken.clear(AccountType.AccountType_MI);

                this.listener.finishLoginProcess(-3000, null);
                ReporterUtils.getInstance().xmsdkReport(2402, String.valueOf(retCode), true);
                return;
            }
            String token = tokenRes.getServiceToken();
            Logger.log(VolleyLog.TAG, "GetServiceToken " + (token == null ? "null" : "<redacted>"));
            // Old app-type and saved tokens are cleared before the new token is created and saved
            // under the open id.
            ServiceToken.clear(AccountType.AccountType_App);
            ServiceToken serviceToken = ServiceToken.create(token, AccountType.AccountType_App);
            GeneralStatInfo.setFuid(res.getFuid());
            TokenUtils.clearToken(this.activity);
            TokenUtils.saveToken(this.activity, serviceToken, String.valueOf(res.getOpenId()));
            PackgeInfoHelper.getInstance().setAccountType(this.entry.getNewAppId(), AccountType.AccountType_App);
            int ordinal = AccountType.AccountType_App.ordinal();
            // Event 20 is reported twice, once with the uid and once with the ordinal of the app
            // account type, then 2401 marks login success.
            ReporterUtils.FastXmsdkReport(this.activity, 20, miAccountInfo.getUid(), true);
            ReporterUtils.getInstance().xmsdkReport(20, String.valueOf(ordinal), true);
            ReporterUtils.getInstance().xmsdkReport(2401, ReportType.LOGIN);
            ReporterUtils.getInstance().xmsdkReportOpenId(miAccountInfo.getUid());
            // The account is set on the platform before the listener is called, so code reacting
            // to result 0 can read it there.
            MiCommplatform.getInstance().getMiAppInfo().setAccount(miAccountInfo);
            this.listener.finishLoginProcess(0, miAccountInfo);
        }
    }
}
