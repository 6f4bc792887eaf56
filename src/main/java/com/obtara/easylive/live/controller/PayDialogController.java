/*
 * Runs the one-money gift flow of a live room: show displays a OneMoneyPopup whose send button
 * either starts a recharge order or, once a send request has returned, sends the gift directly.
 * Payment outcomes arrive on three paths. The first is PayHandler messages from OrderUtil and
 * PayDialogHelper, the second is payCallback posting message 150, and the third is a local
 * broadcast receiver registered while the popup is open. Success on these paths re-enables the
 * send button and may call sendOneMoneyGift. Per-user, per-day popup records are kept as one
 * delimited string in preferences. The static checks isHiddenToday and reachedDailyLimit read that
 * string, and saveOneMoneyRecord rewrites it whenever recordAndHide closes the popup.
 */
package com.obtara.easylive.live.controller;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tortavio.blankj.utilcode.util.ActivityUtils;
import com.tortavio.blankj.utilcode.util.TimeUtils;
import com.tortavio.live.R;
import com.obtara.easylive.api.ApiClient;
import com.obtara.easylive.api.ApiObserver2;
import com.obtara.easylive.api.RxTransformers;
import com.obtara.easylive.config.Logger;
import com.obtara.easylive.global.GlobalConfigManager;
import com.obtara.easylive.global.UserSession;
import com.obtara.easylive.golden.PayResultListener;
import com.obtara.easylive.golden.PersonalGoldActivity;
import com.obtara.easylive.golden.adapter.PayTypeAdapter;
import com.obtara.easylive.golden.bean.PayTypeInfo;
import com.obtara.easylive.golden.bean.PayTypeItem;
import com.obtara.easylive.golden.pay.OrderUtil;
import com.obtara.easylive.golden.pay.PayDialogHelper;
import com.obtara.easylive.live.IntermediaryFloatLayerFragment;
import com.obtara.easylive.live.LiveBaseActivity;
import com.obtara.easylive.live.view.OneMoneyPopup;
import com.obtara.easylive.model.OneMoneyInfo;
import com.obtara.easylive.model.SendGiftResult;
import com.obtara.easylive.utils.AppContextHolder;
import com.obtara.easylive.utils.LocalBroadcastUtils;
import com.obtara.easylive.utils.PrefsUtil;
import com.obtara.easylive.utils.ResourceUtils;
import com.obtara.easylive.utils.StatsUtils;
import com.obtara.easylive.utils.ToastUtil;
import com.obtara.easylive.ui.DialogUtils;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 充值页管理类
 */
public class PayDialogController implements View.OnClickListener {
    private static final String TAG = "com.obtara.easylive.live.controller.l";

    /**
     * True only when a record exists under the current user id plus today's yyyyMMdd date and its
     * isHide field is exactly "1".
     */
    public static boolean isHiddenToday() {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        final String curDate = com.tortavio.blankj.utilcode.util.TimeUtils.getNowString(format);
        final Map<String, OneMoneyInfo> oneMoneyRecords = loadOneMoneyRecords();
        final OneMoneyInfo oneMoneyInfo = oneMoneyRecords.get(UserSession.getUserInfo().getUserId() + curDate);
        if (oneMoneyInfo == null) {
            return false;
        }
        if (oneMoneyInfo.showDate.equals(curDate)) {
            return "1".equals(oneMoneyInfo.isHide);
        }
        return false;
    }

    /**
     * The limit is three saves on one day: a count of 3 or more returns true, and no record for
     * today returns false.
     */
    public static boolean reachedDailyLimit() {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        String curDate = com.tortavio.blankj.utilcode.util.TimeUtils.getNowString(format);
        Map<String, OneMoneyInfo> oneMoneyRecords = loadOneMoneyRecords();
        OneMoneyInfo info = oneMoneyRecords.get(UserSession.getUserInfo().getUserId() + curDate);
        return null != info && info.count >= 3;
    }

    private LiveBaseActivity activity;
    private List<PayTypeInfo> payTypes;
    private Dialog payDialog;
    private TextView elGoldText, rmbGoldText;
    private RecyclerView payRecycler;
    private int giftId;
    /**
     * Set once any send request returns a response; from then on the popup's send button sends
     * directly instead of starting a payment.
     */
    private boolean giftSent;
    /**
     * Built in the constructor with no explicit looper, so it uses the looper of the thread that
     * creates the controller.
     */
    private PayHandler payHandler;
    /**
     * Non-null while registered, which lets registerPayReceiver skip a second registration when
     * show is called again.
     */
    private BroadcastReceiver payReceiver;

    private OneMoneyPopup payPopup;
    private IntermediaryFloatLayerFragment fragment;

    public PayDialogController(IntermediaryFloatLayerFragment fragment) {
        this.fragment = fragment;
        this.activity = fragment.getLiveActivity();
        payHandler = new PayHandler(activity, this);
    }

    /**
     * 支付结果回调，交给 Handler 处理
     */
    private PayResultListener payCallback = new PayResultListener() {
        @Override
        public void onPayResult(boolean isSuccess, String msg) {
            if (payHandler != null) {
                Message msg2 = payHandler.obtainMessage(150);
                msg2.arg2 = isSuccess ? 1 : 0;
                payHandler.sendMessage(msg2);
            }
        }
    };

    /**
     * Registers the receiver on every call but builds the popup and its listeners only once; the
     * popup's dismiss listener unregisters the receiver.
     */
    public void show(int giftId) {
        this.giftId = giftId;
        registerPayReceiver();
        if (payPopup == null) {
            payPopup = new OneMoneyPopup(activity);
            payPopup.setListener(new OneMoneyPopup.OneMoneyListener() {
                @Override
                public void onSend() {
                    // Until a send has gone through, the send button pays first, and the server
                    // config flag picks between the MI order and the pay-type dialog.
                    if (!giftSent) {
                        // 直接支付
                        if (GlobalConfigManager.getInstance().getServerConfig().enablexiaomipay()) {
                            payWithXiaomi();
                        } else {
                            showPayDialog();
                        }
                    } else {
                        // 直接打赏
                        sendOneMoneyGift();
                    }
                }

                @Override
                public void onHide(boolean isHide) {
                    recordAndHide(isHide);
                }
            });
            payPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    unregisterPayReceiver();
                }
            });
        }
        showPopup(true);
    }

    private void payWithXiaomi() {
        startOrder("小米", OrderUtil.OrderType.MI);
    }

    private void showPayDialog() {
        // Returns with a toast when float windows are not enabled, before anything is built.
        if(!activity.isFloatWindowEnabled()){
            ToastUtil.showLongToast(activity.getResources().getString(R.string.el_one_money_fail_toast));
            return;
        }
        // The dialog and its two pay-type rows are built once and reused; later calls only refresh
        // the texts and show it.
        if (payDialog == null) {
            payTypes = new ArrayList<>();
            PayTypeInfo info;
            info = new PayTypeInfo();
            info.id = 8001;
            info.desc = "";
            payTypes.add(info);
            info = new PayTypeInfo();
            info.id = 9000;
            info.desc = "";
            payTypes.add(info);
            View dialogView = activity.getLayoutInflater().inflate(R.layout.el_dialog_pay, null);
            payRecycler = (RecyclerView) dialogView.findViewById(R.id.gold_dialog_pay_recy);
            payRecycler.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
            DividerItemDecoration decoration = new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL);
            decoration.setDrawable(ResourceUtils.getDrawable(R.drawable.el_pay_1px_height_divider));
            payRecycler.addItemDecoration(decoration);
            ArrayList<PayTypeItem> payTypeInfos = new ArrayList<>(3);

            for (PayTypeInfo payType : payTypes) {
                if (payType == null) {
                    continue;
                }
                // Ids other than 9000 and 8001 are ignored, so the list holds at most the two
                // entries built above.
                switch (payType.id) {
                    case 9000://wechat
                        payTypeInfos.add(new PayTypeItem(OrderUtil.OrderType.WEIXIN, payType));
                        break;
                    case 8001://alipay
                        payTypeInfos.add(new PayTypeItem(OrderUtil.OrderType.ALIPAY_EXPRESS, payType));
                        break;
                }
            }
            // This controller is the row click listener; onClick reads the OrderType from the
            // clicked view's tag.
            payRecycler.setAdapter(new PayTypeAdapter(AppContextHolder.getContext(), payTypeInfos, this));
            dialogView.findViewById(R.id.gold_dialog_close_iv)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dismissPayDialog();
                        }
                    });
            payDialog = DialogUtils.createDialog(activity, dialogView);
            elGoldText = (TextView) dialogView.findViewById(R.id.gold_dialog_el_gold);
            rmbGoldText = (TextView) dialogView.findViewById(R.id.gold_dialog_rmb_gold);
            // Any way of closing the dialog re-enables the popup's send button.
            payDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (payPopup != null) {
                        payPopup.setSendClickable(true);
                    }
                }
            });
        }
        // The texts are fixed: 100 in the gold format string and 1 in the price field, matching
        // the goldcoin value of 100 that startOrder sends.
        elGoldText.setText(ResourceUtils.getString(R.string.personal_gold_dialog_el, 100));
        rmbGoldText.setText("1");
        payDialog.show();
    }

    private void sendOneMoneyGift() {
        // Returns early when the activity is not valid or float windows are disabled, without
        // sending anything.
        if(!ActivityUtils.isActivityValid(activity)){
            return;
        }
        if(!activity.isFloatWindowEnabled()){
            ToastUtil.showLongToast(activity.getResources().getString(R.string.el_one_money_fail_toast));
            return;
        }
        try {
            // The request is bound to the fragment's lifecycle through the compose step.
            ApiClient.getInstance().getGiftApi()
                    .sendGift(activity.getSessionInfo().getSessionid(), 20321, 1, 0, 0L, giftId, 0, 0, 0)
                    .compose(RxTransformers.bindLifecycle(fragment))
                    .subscribe(new ApiObserver2<SendGiftResult>() {

                        @Override
                        public void onSuccess(SendGiftResult sendGiftResult) {
                            if (payPopup != null) {
                                payPopup.setSendClickable(true);
                            }
                            // Set before the activity check and for every result code, so later
                            // send clicks go straight to sendOneMoneyGift.
                            giftSent = true;
                            if (activity == null || activity.isFinishing()) {
                                return;
                            }
                            try {
                                // Code 0 saves a record with isHide false and closes the popup,
                                // code 2 offers the recharge page, and any other code shows the
                                // server message or a default error.
                                switch (sendGiftResult.code) {
                                    case 0:
                                        recordAndHide(false);
                                        break;
                                    case 2:
                                        showCoinShortage();
                                        break;
                                    default:
                                        ToastUtil.showShortToast(TextUtils.isEmpty(sendGiftResult.msg) ?
                                                ResourceUtils.getString(R.string.gift_send_error) : sendGiftResult.msg);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(Throwable e) {
                            super.onFailure(e);
                            ToastUtil.showShortToast(ResourceUtils.getString(R.string.el_one_money_again_toast));
                            if (payPopup != null) {
                                payPopup.setSendClickable(true);
                            }
                        }
                    }.setShowErrorToast(true));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showPopup(boolean isShow) {
        if (payPopup != null) {
            if (isShow) {
                payPopup.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
            } else {
                payPopup.dismiss();
            }
        }
    }

    /**
     * Saves today's record before dismissing the popup.
     */
    public void recordAndHide(boolean isHide) {
        saveOneMoneyRecord(isHide);
        showPopup(false);
    }

    /**
     * Parses records of the form userId@showDate@isHide@count, separated by semicolons, into a map
     * keyed by userId + showDate; a later record with the same key replaces an earlier one.
     */
    private static Map<String, OneMoneyInfo> loadOneMoneyRecords() {
        Map<String, OneMoneyInfo> records = new HashMap<>();
        /*
         * 存储格式：userId@showDate@isHide@count;
         */
        String recordsStr = PrefsUtil.getString("one_money", new String[]{""});
        String[] recordsArray = recordsStr.split(";");
        for (int i = 0; i < recordsArray.length; i++) {
            String recordStr = recordsArray[i].trim();
            if (TextUtils.isEmpty(recordStr)) {
                continue;
            }
            // A record with fewer than four fields throws ArrayIndexOutOfBoundsException, and a
            // non-numeric count throws NumberFormatException.
            String[] fileds = recordStr.split("@");
            OneMoneyInfo oneMoneyInfo = new OneMoneyInfo();
            oneMoneyInfo.userId = fileds[0];
            oneMoneyInfo.showDate = fileds[1];
            oneMoneyInfo.isHide = fileds[2];
            oneMoneyInfo.count = Integer.parseInt(TextUtils.isEmpty(fileds[3]) ? "0" : fileds[3]);
            records.put(fileds[0] + fileds[1], oneMoneyInfo);
        }
        return records;
    }

    /**
     * Reads all records, updates or adds today's record for the current user, then writes every
     * record back as one string, keeping records from earlier days.
     */
    private void saveOneMoneyRecord(boolean isHide) {
        Map<String, OneMoneyInfo> records = loadOneMoneyRecords();
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        String curDate = com.tortavio.blankj.utilcode.util.TimeUtils.getNowString(format);
        if (records.containsKey(UserSession.getUserInfo().getUserId() + curDate)) {
            OneMoneyInfo oneMoneyInfo = records.get(UserSession.getUserInfo().getUserId() + curDate);
            oneMoneyInfo.showDate = curDate;
            // The stored flag is "0" when isHide is true and "1" when it is false; isHiddenToday
            // returns true only for "1".
            oneMoneyInfo.isHide = isHide ? "0" : "1";
            oneMoneyInfo.count += 1;
        } else {
            OneMoneyInfo oneMoneyInfo = new OneMoneyInfo();
            oneMoneyInfo.userId = String.valueOf(UserSession.getUserInfo().getUserId());
            oneMoneyInfo.showDate = curDate;
            oneMoneyInfo.isHide = isHide ? "0" : "1";
            // A new record starts from a count of zero, so the first save stores 1 and the third
            // save on one day makes reachedDailyLimit true.
            oneMoneyInfo.count += 1;
            records.put(UserSession.getUserInfo().getUserId() + curDate, oneMoneyInfo);
        }
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, OneMoneyInfo> entry : records.entrySet()) {
            builder.append(entry.getValue().userId)
                    .append("@")
                    .append(entry.getValue().showDate)
                    .append("@")
                    .append(entry.getValue().isHide)
                    .append("@")
                    .append(entry.getValue().count)
                    .append(";");
        }
        // Replaces the whole stored string with the rebuilt list.
        PrefsUtil.putStringAsync("one_money", builder.toString());
    }

    @Override
    public void onClick(View view) {
        // A null tag makes the switch throw NullPointerException and a non-OrderType tag throws
        // ClassCastException; both are caught and logged, and other order types start no order.
        try {
            OrderUtil.OrderType orderType = (OrderUtil.OrderType) view.getTag();
            switch (orderType) {
                case ALIPAY_EXPRESS:
                    startOrder("支付宝", OrderUtil.OrderType.ALIPAY_EXPRESS);
                    break;
                case WEIXIN:
                    startOrder("微信", OrderUtil.OrderType.WEIXIN);
                    break;
            }
        } catch (Exception e) {
            Logger.e(e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Closes the pay dialog, then requests an order for a fixed 100 gold coins; the result returns
     * through payHandler messages or payCallback.
     */
    private void startOrder(String name, OrderUtil.OrderType orderType) {
        Logger.log(TAG, name);
        dismissPayDialog();
        Map<String, String> params = new HashMap<>();
        params.put("goldcoin", String.valueOf(100));
        OrderUtil.requestOrder(activity,
                payHandler, orderType, params, payCallback);
    }

    /**
     * Re-enables the send button for any state, but sends the gift only when the server flag is on
     * and state is 1.
     */
    private void onPayResult(int state) {
        if (payPopup != null) {
            payPopup.setSendClickable(true);
        }
        if (GlobalConfigManager.getInstance().getServerConfig().enablexiaomipay()) {
            if (state == 1) {
                sendOneMoneyGift();
            }
        }
    }

    /**
     * Holds the activity weakly and drops every message once that activity is gone or invalid; the
     * controller itself is held strongly.
     */
    static class PayHandler extends Handler {
        WeakReference<LiveBaseActivity> activityRef;
        PayDialogController controller;

        PayHandler(LiveBaseActivity activity, PayDialogController controller) {
            activityRef = new WeakReference<>(activity);
            this.controller = controller;
        }

        @Override
        public void handleMessage(Message msg) {
            if (activityRef == null) {
                return;
            }
            LiveBaseActivity act = activityRef.get();
            if (!ActivityUtils.isActivityValid(act)) {
                return;
            }
            switch (msg.what) {
                // Message 1 goes to PayDialogHelper.handlePayResult, and a true result shows a
                // toast, re-enables the button and sends the gift.
                case 1:
                    if (PayDialogHelper.handlePayResult(act, msg)) {
                        ToastUtil.showShortToast("您已成功充值1元");
                        if (controller.payPopup != null) {
                            controller.payPopup.setSendClickable(true);
                        }
                        controller.sendOneMoneyGift();
                    }
                    break;
                // Message 41012 carries a string in obj that is passed to PayDialogHelper.startPay
                // along with this handler.
                case 41012:
                    if (null != msg.obj) {
                        PayDialogHelper.startPay(act, this, msg.obj.toString());
                    }
                    break;
                case 150:
                    // 支付结果回调
                    controller.onPayResult(msg.arg2);
            }
        }
    }

    /**
     * 关闭充值页弹窗
     */
    private void dismissPayDialog() {
        if (payDialog != null && payDialog.isShowing()) {
            payDialog.dismiss();
        }
    }

    /**
     * As an inner class it acts on the controller that registered it, re-enabling its popup and
     * sending its gift.
     */
    class WeChatPayReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.obtara.easylive.broadcastweixin_pay_success".equals(intent.getAction())) {
                ToastUtil.showShortToast("您已成功充值1元");
                if (payPopup != null) {
                    payPopup.setSendClickable(true);
                }
                sendOneMoneyGift();
            }
        }
    }

    /**
     * The filter is built on every call but used only when no receiver is registered yet.
     */
    private void registerPayReceiver() {
        IntentFilter weIntentFilter = new IntentFilter("com.obtara.easylive.broadcastweixin_pay_success");
        if (payReceiver == null) {
            payReceiver = new WeChatPayReceiver();
            LocalBroadcastUtils.registerReceiver(payReceiver, weIntentFilter);
        }
    }

    private void unregisterPayReceiver() {
        LocalBroadcastUtils.unregisterReceiver(payReceiver);
        // Clearing the field lets the next show register a fresh receiver.
        payReceiver = null;
    }

    /**
     * The confirm button logs a stats event and opens the recharge page; neither dialog nor page
     * opens if the activity is finishing.
     */
    private void showCoinShortage() {
        if (activity != null && !activity.isFinishing()) {
            DialogUtils.showAlertDialog(activity, "火星币不足", "", null, "取消", "去充值", false,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }

                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            StatsUtils.onEvent(activity, "live_charge");
                            dialog.dismiss();
                            openRechargePage();
                        }
                    });
        }
    }

    private void openRechargePage() {
        if (activity != null && !activity.isFinishing()) {
            PersonalGoldActivity.start(activity);
        }
    }
}
