package com.obtara.easylive.api;

import com.obtara.easylive.EasyLiveManager;
import com.obtara.easylive.model.PaymentInfo;

import io.reactivex.Observable;

import retrofit2.http.GET;

public interface PaymentApi2 {

    /**
     * Same pattern as the other APIs, but the non-credential branch goes to the payment host.
     * Fixed once when the interface is loaded.
     */
    String baseUrl = new StringBuilder()
            .append(EasyLiveManager.getInstance().hasAppCredentials() ? BaseApi.apiHost + "/api_openapi.php" : BaseApi.paymentHost + "/payment/paymentapi.php")
            .append("/")
            .toString();

    @GET("getmypaymentinfo")
    Observable<RetrofitResponse<PaymentInfo>> getMyPaymentInfo();
}
