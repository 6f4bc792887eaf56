/*
 * Receives callbacks from the WeChat open SDK for both login authorization and sharing. onCreate
 * and onNewIntent hand each incoming intent to the IWXAPI instance, which calls back onReq or
 * onResp on this activity. Authorization results go out as a synchronous local broadcast carrying
 * the code and error fields. Share results go to ShareManager as either complete or abort. Both
 * response paths then close the activity.
 */
package com.obtara.easylive.appunion.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.obtara.easylive.appunion.R;
import com.obtara.easylive.social.share.ShareManager;
import com.obtara.easylive.utils.LocalBroadcastUtils;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI wxApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.el_my_work_layout);

        // The final false argument turns off the SDK's app signature check.
        wxApi = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER", false);
        // This call reads the launching intent and calls back onReq or onResp on this activity.
        wxApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent keeps later getIntent() calls returning the newest WeChat
        // intent instead of the one that first launched the activity.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {

        // A message sent from WeChat goes to handleGetMessage, and a show-message request has its
        // app-extend payload read out. Any other request type is ignored.
        switch (baseReq.getType()) {
            case ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX:
                handleGetMessage();
                break;
            case ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX:
                ShowMessageFromWX.Req req = (ShowMessageFromWX.Req) baseReq;
                WXMediaMessage wxMsg = req.message;
                WXAppExtendObject obj = (WXAppExtendObject) wxMsg.mediaObject;
                break;
            default:
                break;
        }
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // 微信授权,分享 回调消息
        if (baseResp instanceof SendAuth.Resp) {
            // An auth response is re-broadcast locally with the code, errCode and errMsg extras.
            // The synchronous send means receivers run before finish() closes this activity.
            final SendAuth.Resp authResp = (SendAuth.Resp) baseResp;
            final String code = authResp.code;
            Intent intent = new Intent("com.obtara.easylive.broadcastweixin_authrize");
            intent.putExtra("code", code);
            intent.putExtra("errCode", baseResp.errCode);
            intent.putExtra("errMsg", baseResp.errStr);
            LocalBroadcastUtils.sendBroadcastSync(intent);
            finish();
        } else {
            // Only ERR_OK counts as a finished share. Denied, cancelled and every other error code
            // all abort it.
            switch (baseResp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    ShareManager.complete();
                    break;
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    ShareManager.abort();
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    ShareManager.abort();
                    break;
                default:
                    ShareManager.abort();
                    break;
            }
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void handleGetMessage() {
    }
}
