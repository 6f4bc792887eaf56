/*
 * Hosts the angel Weex page for one anchor and turns purchase events from that page into a gift
 * request. onCreate reads anchorid and sessionid from the intent and sets the remote bundle URL
 * from the server config, with "angel.js" as the asset fallback. It passes anchorid to the page as
 * params and then renders. The activity closes itself on an "ANCHOR_LEAVE" local broadcast and
 * subscribes to EventBus for AngelEvent and WeexReloadEvent; onDestroy undoes both registrations.
 * A successful gift sends a "BECOME_AN_ANGEL" local broadcast and closes the screen.
 */
package com.obtara.easylive.weex.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortavio.live.R;
import com.tortavio.volley.error.VolleyError;
import com.tortavio.weex.models.WeexReloadEvent;
import com.tortavio.weex.util.WeexUtil;
import com.google.gson.JsonObject;
import com.obtara.easylive.api.ApiClient;
import com.obtara.easylive.config.Logger;
import com.obtara.easylive.global.GlobalConfigManager;
import com.obtara.easylive.golden.PersonalGoldActivity;
import com.obtara.easylive.model.AngelEvent;
import com.obtara.easylive.model.WeexResource;
import com.obtara.easylive.net.callback.ApiResponseListener;
import com.obtara.easylive.ui.DialogUtils;
import com.obtara.easylive.utils.DeviceUtils;
import com.obtara.easylive.utils.ToastUtil;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@SuppressWarnings("ConstantConditions")
public class WXELAngelActivity extends WXELBaseActivity {

    /**
     * Both ids stay 0 when the intent has no extras; anchorId is sent as the anchor and as the
     * receiver in giveGift.
     */
    private int anchorId;
    private int sessionId;

    /**
     * While canSendGift is false, sendAngelGift shows disabledMessage as a toast and sends no
     * request.
     */
    private boolean canSendGift = true;
    private String disabledMessage = "";

    @SuppressWarnings("ConstantConditions")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.el_angel_weex_layout, false);
        findViewById(R.id.angel_weex_container).setVisibility(View.VISIBLE);
        // The container must be set before rendering, because renderPage skips rendering and only
        // logs while the container is null.
        setContainer((ViewGroup) findViewById(R.id.angel_weex_container));

        RelativeLayout titleBarLayout = (RelativeLayout) findViewById(R.id.angel_weex_title_rl);
        ImageView backImageView = (ImageView) findViewById(R.id.angel_weex_back_iv);
        TextView titleTextView = (TextView) findViewById(R.id.angel_weex_title_tv);
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        DeviceUtils.adjustTitleBar(this, titleBarLayout.getLayoutParams(), titleBarLayout);
        DeviceUtils.adjustTitleBarChild(this, backImageView);
        DeviceUtils.adjustTitleBarChild(this, titleTextView);
        if (getIntent().getExtras() != null) {
            anchorId = getIntent().getExtras().getInt("anchorid");
            sessionId = getIntent().getExtras().getInt("sessionid");
        }

        // A missing WeexResource yields an empty bundle URL, which is passed on as it is.
        WeexResource weexResource = GlobalConfigManager.getInstance().getServerConfig().getWeexResource();
        String url = weexResource == null ? "" : weexResource.getAngel();
        setBundleUrl(url);
        setFallbackUrl("angel.js");
        // anchorId is set above, before params are added, so the page receives the id from the
        // intent; the map is sent to Weex under the "params" option.
        HashMap<String, Object> params = new HashMap<>();
        params.put("anchorid", anchorId);
        addParams(params);

        // USE_LOCAL_WEEX_PAGE switches the first render to the "angel.js" asset instead of the
        // remote bundle.
        if (WeexUtil.USE_LOCAL_WEEX_PAGE) {
            renderLocalPage();
        } else {
            renderRemotePage();
        }

        // Both registrations follow the first render and are undone in onDestroy, after
        // super.onDestroy has destroyed the Weex instance.
        LocalBroadcastManager.getInstance(this).registerReceiver(finishReceiver, new IntentFilter("ANCHOR_LEAVE"));
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        LocalBroadcastManager.getInstance(this).unregisterReceiver(finishReceiver);
        EventBus.getDefault().unregister(this);
    }

    /**
     * Any non-null intent delivered for the "ANCHOR_LEAVE" action closes the activity.
     */
    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            finish();
        }
    };

    /**
     * An empty URL makes startAngelWithUrl add no "bundleUrl" extra.
     */
    public static void startAngel(Context context, int anchorId, int sessionId) {
        startAngelWithUrl(context,"",anchorId,sessionId);
    }

    public static void startAngelWithUrl(Context context,String bundleUrl,int anchorId, int sessionId){
        Intent intent = new Intent(context, WXELAngelActivity.class);
        if (!TextUtils.isEmpty(bundleUrl)) {
            intent.putExtra("bundleUrl",bundleUrl);
        }
        intent.putExtra("anchorid", anchorId);
        intent.putExtra("sessionid", sessionId);
        context.startActivity(intent);
    }

    /**
     * An empty item id is ignored.
     */
    private void sendAngelGift(String itemId) {
        if (TextUtils.isEmpty(itemId) ) {
            return;
        }

        if (!canSendGift) {
            ToastUtil.showShortToast(disabledMessage);
            return;
        }

        // The numeric arguments are passed as they stand. The callback handles only a non-null
        // result with no VolleyError, and it branches on the "code" field of the result.
        ApiClient.getInstance().getLiveApi().giveGift(getTag(), anchorId, sessionId, 20101,
                itemId, 1, 0, anchorId,
                new ApiResponseListener<JsonObject>() {
                    @Override
                    public void handleResult(JsonObject result, VolleyError e) {

                        if (result != null && e == null) {
                            try {
                                // A missing "code" or "msg" field throws inside the try block; the
                                // catch logs the error, and no toast or dialog is shown.
                                int retcode = result.get("code").getAsInt();
                                if (retcode == 0) {
                                    Logger.e("WXELBaseActivity", "sendAngelGift succ");
                                    sendBecomeAngelBroadcast();
                                    finish();
                                } else if (retcode == 2) {
                                    Logger.e("WXELBaseActivity", "sendAngelGift error:showRechargeDialog");
                                    showRechargeDialog();
                                } else {

                                    String retMessage = result.get("msg").getAsString();
                                    if (!TextUtils.isEmpty(retMessage)) {
                                        Logger.e("WXELBaseActivity", "sendAngelGift error:" + retMessage);
                                        ToastUtil.showLongToast(retMessage);
                                    }
                                }
                            } catch (Exception ex) {
                                Logger.e("WXELBaseActivity", "sendAngelGift error:" + ex.getMessage());
                                ex.printStackTrace();
                            }

                        }
                    }
                }.enableErrorToast());
    }

    /**
     * Both buttons dismiss the dialog; the positive button also opens PersonalGoldActivity. The
     * dialog is built with false as the flag after the button texts.
     */
    private void showRechargeDialog(){
        DialogUtils.showConfirmDialog(this, "火星币不足", "", null, "取消", "去充值", false, (dialog, which) -> dialog.dismiss(),
                (dialog, which) -> {
                    dialog.dismiss();
                    PersonalGoldActivity.start(WXELAngelActivity.this);
                });
    }

    /**
     * The broadcast is local, so only receivers registered with LocalBroadcastManager inside this
     * app get it.
     */
    private void sendBecomeAngelBroadcast()
    {
        //发送广播
        Intent backAngelIntent = new Intent("BECOME_AN_ANGEL");
        LocalBroadcastManager.getInstance(this).sendBroadcast(backAngelIntent);
    }

    /**
     * 接受天使事件
     */
    @Subscribe
    public void onAngelEvent(AngelEvent event) {
        if (event == null) {
            return;
        }

        if ("kAngelPurchaseEvent".equals(event.getmEvent())) {
            // The item id comes from the "itemid" extra of the intent carried by the event; events
            // without extras are ignored.
            Bundle extras = event.getmIntent().getExtras();
            if (extras != null) {
                String itemId = extras.getString("itemid");
                sendAngelGift(itemId);
            }
        }
    }

    /**
     * 接受weex reload事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWeexReloadEvent(WeexReloadEvent event) {
        if (event == null) {
            return;
        }

        if ("reload_angel_event".equals(event.getmEvent())) {
            weexLoader.deleteCachedBundle(event.getmCacheFile());
            renderLocalPage();
        }
    }

}
