/*
 * Retrofit service that fetches the current user's payment info; its base URL uses the openapi
 * script when app credentials exist, and the payment script on paymentHost otherwise.
 */
package com.obtara.easylive.api;

import com.obtara.easylive.EasyLiveManager;
import com.obtara.easylive.model.PaymentInfo;

import io.reactivex.Observable;

import retrofit2.http.GET;

public interface PaymentService {

    String baseUrl = (EasyLiveManager.getInstance().hasAppCredentials() ? BaseApi.apiHost + "/api_openapi.php" : BaseApi.paymentHost + "/payment/paymentapi.php") + "/";

    @GET("getmypaymentinfo")
    Observable<RetrofitResponse<PaymentInfo>> getMyPaymentInfo();
}
