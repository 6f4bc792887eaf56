/*
 * Receives Huawei push broadcasts and routes them into the HuaweiPushManager singleton. Message
 * payloads are decoded and handed to deliverMessage() with the "huawei" tag, and tokens from the
 * two-argument onToken go to updateToken(). The other callbacks only log or defer to the base
 * receiver.
 */
package com.obtara.easylive.push.huawei;

import android.content.Context;
import android.os.Bundle;

import com.huawei.hms.support.api.push.PushReceiver;
import com.obtara.easylive.config.Logger;

public class HuaWeiPushReceiver extends PushReceiver {

    @Override
    public void onEvent(Context context, Event event, Bundle extras) {
        Logger.e("HuaWeiPushReceiver onEvent:" + event.name() + " bundle:" + extras);
    }

    @Override
    public void onToken(Context context, String token, Bundle extras) {
        Logger.e("HuaWeiPushReceiver onToken bundle " + extras);
        Logger.e("HuaWeiPushReceiver onToken token " + token);
        super.onToken(context, token, extras);
    }

    @Override
    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        // The payload bytes are decoded with the platform default charset, and returning true
        // marks the message as handled.
        HuaweiPushManager.getValidTokens().deliverMessage(context, new String(msg), "huawei");
        return true;
    }

    @Override
    public void onPushMsg(Context context, byte[] msg, String token) {
        HuaweiPushManager.getValidTokens().deliverMessage(context, new String(msg), "huawei");
        super.onPushMsg(context, msg, token);
    }

    @Override
    public void onPushState(Context context, boolean pushState) {
        super.onPushState(context, pushState);
    }

    @Override
    public void onToken(Context context, String token) {
        HuaweiPushManager.getValidTokens().updateToken(token);
    }

}
