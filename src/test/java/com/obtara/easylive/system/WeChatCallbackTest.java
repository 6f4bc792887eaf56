package com.obtara.easylive.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.obtara.easylive.AppDriver;
import com.obtara.easylive.WithServer;
import com.obtara.easylive.appunion.wxapi.WXEntryActivity;
import com.obtara.easylive.appunion.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;

import com.obtara.easylive.HXShareType;
import com.obtara.easylive.social.share.ShareManager;
import com.obtara.easylive.social.share.activitys.WBShareCallBackActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;

import server.BackendServer;

/**
 * WeChat and Weibo answer the app through its callback screens. The test plays WeChat: it sends
 * the answer with the WeChat SDK's own messenger, and the screen WeChat opens is started.
 */
@RunWith(WithServer.class)
public class WeChatCallbackTest {

    private final AppDriver driver = new AppDriver();
    private final List<Intent> heard = new ArrayList<>();

    @Test
    public void onlyASuccessfulPaymentIsAnnouncedToTheRechargeScreens() {
        listen("com.obtara.easylive.broadcastweixin_pay_success");

        weChatAnswers(".wxapi.WXPayEntryActivity", payResult(BaseResp.ErrCode.ERR_USER_CANCEL));
        assertTrue(heard.isEmpty());
        weChatAnswers(".wxapi.WXPayEntryActivity", payResult(BaseResp.ErrCode.ERR_COMM));
        assertTrue(heard.isEmpty());

        Activity screen = weChatAnswers(".wxapi.WXPayEntryActivity", payResult(BaseResp.ErrCode.ERR_OK));
        assertTrue(screen instanceof WXPayEntryActivity);
        assertEquals(1, heard.size());
        assertNull(driver.current()); // the screen closed itself
    }

    @Test
    public void signInWithWeChatHandsTheCodeToTheApp() {
        listen("com.obtara.easylive.broadcastweixin_authrize");
        SendAuth.Resp auth = new SendAuth.Resp();
        auth.errCode = BaseResp.ErrCode.ERR_OK;
        auth.code = "wx-code-1";
        Bundle b = new Bundle();
        auth.toBundle(b);

        assertTrue(weChatAnswers(".wxapi.WXEntryActivity", b) instanceof WXEntryActivity);
        assertEquals(1, heard.size());
        assertEquals("wx-code-1", heard.get(0).getStringExtra("code"));
    }

    /** Weibo answers a share through the screen that started it; a cancelled share ends unreported. */
    @Test
    public void aWeiboShareEndsWhenWeiboAnswers() {
        List<HXShareType> cancelled = new ArrayList<>();
        Bundle content = new Bundle();
        content.putString("title", "Watch me live");
        content.putString("targetUrl", "http://127.0.0.1/room");
        ShareManager.start(HXShareType.SINAWEIBO, driver.launch(), content, new Bundle(), new ShareManager.ShareCallback() {
            public void onShareSuccess(HXShareType type) {
            }

            public void onShareCancel(HXShareType type) {
                cancelled.add(type);
            }
        });
        driver.settle(1);

        assertTrue(driver.newScreens().stream().anyMatch(a -> a instanceof WBShareCallBackActivity && a.isFinishing()));
        assertEquals(Collections.singletonList(HXShareType.SINAWEIBO), cancelled);
        assertFalse(BackendServer.state().wasCalled("sharereport"));
    }

    private static Bundle payResult(int errCode) {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        resp.prepayId = "prepay-1";
        Bundle b = new Bundle();
        resp.toBundle(b);
        return b;
    }

    private void listen(String action) {
        LocalBroadcastManager.getInstance(driver.app()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent);
            }
        }, new IntentFilter(action));
    }

    /** WeChat opens the app's callback screen with its answer; returns the screen reached. */
    private Activity weChatAnswers(String screen, Bundle answer) {
        answer.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = driver.app().getPackageName();
        args.targetClassName = driver.app().getPackageName() + screen;
        args.content = "weixin://sendresp?appid=WX_APP_ID_PLACEHOLDER";
        args.bundle = answer;
        MMessageActV2.send(driver.app(), args);
        driver.settle(0.5);
        List<Activity> reached = driver.newScreens();
        return reached.isEmpty() ? null : reached.get(reached.size() - 1);
    }
}
