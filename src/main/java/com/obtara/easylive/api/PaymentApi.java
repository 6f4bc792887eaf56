/*
 * Issues payment requests through OkGo against addresses built by paymentUrl. Caching is turned
 * off, and each reply is parsed by JsonCallback into the caller's listener. The tag object groups
 * requests so OkGo can cancel them together.
 */
package com.obtara.easylive.api;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.request.GetRequest;
import com.obtara.easylive.model.GoldCoinPriceAndPayType;
import com.obtara.easylive.model.PaymentInfo;
import com.obtara.easylive.net.callback.ApiResponseListener;
import com.obtara.easylive.net.okhttp.JsonCallback;

import java.util.Map;

public class PaymentApi extends BaseApi {

    public void getPaymentInfo(Object object, ApiResponseListener<PaymentInfo> callback) {
        OkGo.get(paymentUrl("getmypaymentinfo")).tag(object).cacheMode(CacheMode.NO_CACHE)
                .execute(new JsonCallback(callback));
    }

    /**
     * V2版本添加是否显示苹果支付判断
     */
    public void getGoldCoinPrice(Object object, ApiResponseListener<GoldCoinPriceAndPayType> callback) {
        OkGo.get(paymentUrl("getgoldcoinpricewithoutitunesv2")).tag(object).cacheMode(CacheMode.NO_CACHE)
                .execute(new JsonCallback(callback));
    }

    public void request(Object object, String actionName, String payType, Map<String, String> params,
                        ApiResponseListener callback) {
        GetRequest request = OkGo.get(paymentUrl(actionName)).tag(object).params(params);
        // The pay type is added as a "type" parameter only when it is given; with a null payType
        // only the caller's map is sent.
        if (payType != null) {
            request.params("type", payType);
        }
        request.cacheMode(CacheMode.NO_CACHE);
        request.execute(new JsonCallback(callback));
    }
}
