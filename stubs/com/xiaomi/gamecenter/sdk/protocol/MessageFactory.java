// Stand-in for the missing part of the Mi game-center SDK (not served by any registry): offline, sign-in answers not logged in, pay answers failed.
package com.xiaomi.gamecenter.sdk.protocol;

import android.app.Activity;

import com.xiaomi.gamecenter.sdk.entry.MiAppEntry;

import org.xiaomi.gamecenter.milink.msg.LoginProto;

public class MessageFactory {
    /** No login service is reachable: null, which the caller reads as a failed login. */
    public static LoginProto.AnonymousLoginV2Rsp anonymousLogin(Activity activity, String appKey, MiAppEntry entry) {
        return null;
    }

    public static LoginProto.GetServiceTokenRsp getServiceToken(Activity activity, long fuid, String type, MiAppEntry entry) {
        return null;
    }
}
