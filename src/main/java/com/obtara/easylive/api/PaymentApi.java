package com.obtara.easylive.api;

import com.lzy.okgo.cache.CacheMode;
import com.obtara.easylive.model.GoldCoinPriceAndPayType;
import com.obtara.easylive.model.PaymentInfo;
import com.obtara.easylive.net.callback.ApiResponseListener;
import com.obtara.easylive.net.okhttp.JsonCallback;

import java.util.Map;

public class PaymentApi extends BaseApi {

    /**
     * Built from paymentUrl("getmypaymentinfo") with CacheMode.NO_CACHE. The callback is wrapped
     * in JsonCallback.
     */
    public void getPaymentInfo(Object object, ApiResponseListener<PaymentInfo> callback) {
        ((com.lzy.okgo.e.c) com.lzy.okgo.a_2.a(paymentUrl("getmypaymentinfo")).a(object).a(CacheMode.NO_CACHE))
                .a(new JsonCallback(callback));
    }

    /**
     * V2版本添加是否显示苹果支付判断
     */
    public void getGoldCoinPrice(Object object, ApiResponseListener<GoldCoinPriceAndPayType> callback) {
        ((com.lzy.okgo.e.c) com.lzy.okgo.a_2.a(paymentUrl("getgoldcoinpricewithoutitunesv2")).a(object).a(CacheMode.NO_CACHE))
                .a(new JsonCallback(callback));
    }

    public void request(Object object, String actionName, String payType, Map<String, String> params,
                        ApiResponseListener callback) {
        // Every entry of params is added.
        com.lzy.okgo.e.c request = ((com.lzy.okgo.e.c) com.lzy.okgo.a_2.a(paymentUrl(actionName)).a(object)).a(params, new boolean[0]);
        // The "type" entry is set only when payType is non-null. A null payType leaves it out
        // entirely.
        if (payType != null) {
            request.a("type", payType, new boolean[0]);
        }
        request.b(CacheMode.NO_CACHE);
        request.a(new JsonCallback(callback));
    }
}
