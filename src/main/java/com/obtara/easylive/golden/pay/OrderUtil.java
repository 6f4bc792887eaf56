/*
 * Creates a payment order on the server for a chosen payment type and hands the server's reply to
 * that type's payment SDK. requestOrder picks the service name for the type and sends the
 * parameters through the payment API. In the reply callback it builds a PayProcess from the same
 * OrderType, which passes WEIXIN fields to EasyLiveManager, starts Alipay through startAlipay or
 * starts the Xiaomi SDK through startXiaomiPay. Alipay results return as a Handler message and
 * Xiaomi results through the PayResultListener.
 */
package com.obtara.easylive.golden.pay;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;

import com.alipay.sdk.app.PayTask;
import com.tortavio.live.R;
import com.tortavio.volley.error.VolleyError;
import com.google.gson.JsonObject;
import com.obtara.easylive.EasyLiveManager;
import com.obtara.easylive.api.ApiClient;
import com.obtara.easylive.config.Logger;
import com.obtara.easylive.golden.PayResultListener;
import com.obtara.easylive.net.callback.ApiResponseListener;
import com.obtara.easylive.utils.EmptyUtils;
import com.obtara.easylive.utils.ToastUtil;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import java.util.Map;

public class OrderUtil {

    /**
     * Per-type handler for the order reply; generatePayProcess is the only code here that creates
     * one.
     */
    private interface PayProcess {
        void onPayResult(JsonObject result, PayResultListener resultListener);
    }

    public enum OrderType {
        NONE(5000, R.drawable.el_pay_ali, R.string.personal_gold_tip, 7099),
        ALIPAY_EXPRESS(5001, R.drawable.el_pay_ali, R.string.personal_gold_dialog_alipay, 7100),
        WEIXIN(5002, R.drawable.el_pay_weixin, R.string.personal_gold_dialog_weixinpay, 7101),
        MI(5003, R.drawable.el_pay_weixin, R.string.personal_gold_dialog_mipay, 7102);

        OrderType(int typeId, @DrawableRes int iconResId, @StringRes int title, int orderResultCode) {
            this.typeId = typeId;
            this.iconResId = iconResId;
            this.title = title;
            this.orderResultCode = orderResultCode;
        }

        public int typeId;
        @DrawableRes
        public int iconResId;
        @StringRes
        public int title;

        public int orderResultCode;

        /**
         * Linear scan over values(). An id that matches no constant, such as 4999, yields NONE
         * rather than null, so callers can switch on the result without a null check.
         */
        public static OrderType getTypeById(int typeId) {
            for (OrderType type : OrderType.values()) {
                if (typeId == type.typeId) {
                    return type;
                }
            }
            return OrderType.NONE;
        }


        /**
         * The returned PayProcess keeps the activity and handler for when the reply arrives. NONE
         * matches no case in the switch, so its PayProcess does nothing.
         */
        public PayProcess generatePayProcess(final Activity activity, final Handler handler) {
            return new PayProcess() {
                @Override
                public void onPayResult(JsonObject result, PayResultListener resultListener) {
                    // When EmptyUtils.isNull reports the reply, no SDK is started and
                    // resultListener is never called.
                    if (EmptyUtils.isNull(result)) {
                        return;
                    }
                    switch (OrderType.getTypeById(typeId)) {
                        case WEIXIN:
                            try {
                                // If any field is missing, get returns null and the getAsString
                                // call throws. The catch below turns that into the same failure
                                // toast that a nonzero retcode gets.
                                if (result.get("retcode").getAsInt() == 0) {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("partnerid", result.get("partnerid").getAsString());
                                    bundle.putString("prepayid", result.get("prepayid").getAsString());
                                    bundle.putString("noncestr", result.get("noncestr").getAsString());
                                    bundle.putString("timestamp", result.get("timestamp").getAsString());
                                    bundle.putString("package", result.get("package").getAsString());
                                    bundle.putString("sign", result.get("sign").getAsString());
                                    EasyLiveManager.getInstance().onActivityResult(activity, bundle);
                                    Logger.d("wxpay", "正常调起支付");
                                } else {
                                    Logger.e("wxpay", "返回错误" + result.get("retmsg").getAsString());
                                    ToastUtil.showLongToast("支付失败，请重新尝试");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                ToastUtil.showLongToast("支付失败，请重新尝试。");
                            }
                            break;
                        case ALIPAY_EXPRESS:
                            // Without orderStr the reply is dropped and no result is reported
                            // anywhere.
                            if (result.has("orderStr")) {
                                String orderStr = result.get("orderStr").getAsString();
                                OrderUtil.startAlipay(activity, orderStr, handler);
                            }
                            break;
                        case MI:
                            // Missing fields fall back to empty strings and an amount of 0, so the
                            // Xiaomi SDK is still called when the reply is incomplete.
                            String cpOrderId = "", cpUserInfo = "";
                            int amount = 0;
                            if (result.has("cpOrderId")) {
                                cpOrderId = result.get("cpOrderId").getAsString();
                            }
                            if (result.has("cpUserInfo")) {
                                cpUserInfo = result.get("cpUserInfo").getAsString();
                            }
                            if (result.has("amount")) {
                                amount = result.get("amount").getAsInt();
                            }
                            OrderUtil.startXiaomiPay(activity, cpOrderId, amount, cpUserInfo, resultListener);
                            break;
                    }
                }
            };
        }
    }

    /**
     * Returns without any request or callback when parameters is null or empty. The error passed
     * to handleResult is not examined; the reply object alone decides what happens next.
     */
    public static void requestOrder(final Activity activity, final Handler handler,
                                    final OrderType orderType, Map<String, String> parameters, final PayResultListener listener) {
        String channel = null, service = null;
        if (parameters == null || parameters.isEmpty()) {
            return;
        }
        // Only ALIPAY_EXPRESS sets a channel, so WEIXIN and MI send channel as null. NONE leaves
        // both service and channel null.
        switch (orderType) {
            case WEIXIN:
                service = "createweixinorder";
                break;
            case ALIPAY_EXPRESS:
                channel = "alipaysdk";
                service = "createalipayorder";
                break;
            case MI:
                service = "createxiaomiorder";
                break;
        }
        ApiClient.getInstance().getPaymentApi().request(
                activity, service, channel, parameters, new ApiResponseListener<JsonObject>() {

                    @Override
                    public void handleResult(JsonObject result, VolleyError error) {
                        // A new PayProcess is made for each reply and bound to the activity and
                        // handler captured by this call.
                        PayProcess payProcess = orderType.generatePayProcess(activity, handler);
                        payProcess.onPayResult(result, listener);
                    }
                }.enableErrorToast());
    }

    /**
     * payV2 runs on a new thread, and its result map is posted to handler with what set to 1,
     * which is the message PayDialogHelper.handlePayResult reads. The method returns as soon as
     * the thread starts, before payment finishes. If handler is null, the result is discarded.
     */
    public static boolean startAlipay(final Activity activity, final String orderStr, final Handler handler) {
        try {
            Thread payThread = new Thread() {
                @Override
                public void run() {
                    PayTask alipay = new PayTask(activity);
                    Map<String, String> result = alipay.payV2(orderStr, true);
                    if (handler != null) {
                        Message msg2 = new Message();
                        msg2.what = 1;
                        msg2.obj = result;
                        handler.sendMessage(msg2);
                    }
                }
            };
            payThread.start();
            return true;
        } catch (Exception e) {
            ToastUtil.showShortToast(R.string.remote_call_failed);
        }
        return true;
    }

    /**
     * The fee value is amount times 100, so a reply with amount 6 sets 600. Each listed SDK code
     * calls onPayResult with false and a short reason, 0 calls it with true and an empty message,
     * and any other code produces no callback.
     */
    private static void startXiaomiPay(final Activity activity, String cpOrderId, int amount, String cpUserInfo, final PayResultListener listener) {
        MiBuyInfo mBuyInfo = new MiBuyInfo();
        mBuyInfo.setCpOrderId(cpOrderId);//订单id
        mBuyInfo.setCpUserInfo(cpUserInfo);
        mBuyInfo.setFeeValue(amount * 100);
        MiCommplatform.getInstance().miUniPay(activity, mBuyInfo, new OnPayProcessListener() {
            @Override
            public void finishPayProcess(int code, @Nullable String message) {
                // 小米支付回调结果码
                switch (code) {
                    case -4004:
                        listener.onPayResult(false, "重复支付");
                        break;
                    case -4003:
                        listener.onPayResult(false, "已经购买");
                        break;
                    case -4000:
                        listener.onPayResult(false, "失败");
                        break;
                    case -4002:
                        listener.onPayResult(false, "参数错误");
                        break;
                    case -1001:
                        listener.onPayResult(false, "正在支付");
                        break;
                    case -4001:
                        listener.onPayResult(false, "请重新登录");
                        break;
                    case 0:
                        listener.onPayResult(true, "");
                        break;
                    default:
                        break;
                }
            }
        });
    }
}
