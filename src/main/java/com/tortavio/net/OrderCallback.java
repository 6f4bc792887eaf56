/*
 * Handles the reply to an order-creation request and runs the payment that follows. When the
 * reply's errno is 0, it builds a JSON transaction from PayConfig, signs it with RSA and starts
 * IAppPay's payment on the UI thread, and the inner PayResultCallback receives the result. A
 * successful result has its signature verified with payPKey. After that, the order status goes to
 * the server on a background thread, the amount is recorded with UMGameAgent and the
 * PaymentListener is told. Errors reach the listener through onError, and all fields are fixed at
 * construction and shared by both classes.
 */
package com.tortavio.net;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.tortavio.aidl.AccessToken;
import com.tortavio.callback.PaymentListener;
import com.tortavio.entity.PayConfig;
import com.tortavio.util.SignCodeUtil;
import com.iapppay.interfaces.callback.IPayResultCallback;
import com.iapppay.sdk.main.IAppPay;
import com.iapppay.utils.RSAHelper;
import com.umeng.analytics.game.UMGameAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderCallback implements Callback {
    /**
     * The inner class logs under the same literal text, so one log filter catches both.
     */
    private static final String TAG = "SSOClient";

    private final Activity activity;
    private final String uid;
    private final String appid;
    private final String consumerKey;
    private final String consumerSecret;
    private final PayConfig payConfig;
    private final AccessToken accessToken;
    private final PaymentListener paymentListener;

    public OrderCallback(Activity activity, String uid, String appid, AccessToken accessToken, String consumerKey, String consumerSecret, PayConfig payConfig, PaymentListener paymentListener) {
        this.activity = activity;
        this.uid = uid;
        this.appid = appid;
        this.payConfig = payConfig;
        this.accessToken = accessToken;
        this.consumerKey = consumerKey;
        this.consumerSecret = consumerSecret;
        this.paymentListener = paymentListener;
    }

    @Override // com.tortavio.net.Callback
    public void onSuccess(String content) {
        String sign;
        try {
            Log.d(TAG, "order response:" + content);
            // Malformed or non-object content, or a missing errno, throws JSONException, which the
            // catch below turns into a listener error.
            JSONObject resultJsonObj = new JSONObject(content);
            int errno = resultJsonObj.getInt("errno");
            if (errno == 0) {
                // The order id comes from payConfig, not from the response.
                String orderId = this.payConfig.cporderid;
                // payId fills the appid field. The empty notify URL makes genUrl leave that key
                // out.
                sign = genUrl(this.payConfig.payId, this.uid, this.payConfig.waresId, this.payConfig.waresName, this.payConfig.price, orderId, "", this.payConfig.payVKey, this.payConfig.cpprivateinfo);
                startPay(this.activity, sign, orderId);
            } else {
                // A missing errmsg also throws JSONException, so the listener still gets an error.
                String errMsg = resultJsonObj.getString("errmsg");
                this.paymentListener.onError(errMsg);
            }
        } catch (JSONException e) {
            this.paymentListener.onError("parse json schema error " + e.getMessage());
        }
    }

    private String genUrl(String appid, String userid, int waresid, String appwaresname, double price, String cporderid, String notifyurl, String cppk, String cpPrivateinfo) {
        // If building or signing throws, the exception is printed and the empty value is used in
        // the result string.
        String jsonString = "";
        String signdata = "";
        try {
            JSONObject json = new JSONObject();
            json.put("appid", appid);
            json.put("waresid", waresid);
            json.put("cporderid", cporderid);
            json.put("appuserid", userid);
            json.put("price", price);
            json.put("currency", "RMB");
            json.put("waresname", appwaresname);
            // Optional keys are added only when non-empty.
            if (!TextUtils.isEmpty(cpPrivateinfo)) {
                json.put("cpprivateinfo", cpPrivateinfo);
            }
            if (!TextUtils.isEmpty(notifyurl)) {
                json.put("notifyurl", notifyurl);
            }
            jsonString = json.toString();
            Log.d(TAG, "iapppay json:" + jsonString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Signs with the private key passed as cppk, which is payConfig.payVKey.
            signdata = RSAHelper.signForPKCS1(jsonString, cppk);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        // Produces transdata=<encoded JSON>&sign=<encoded signature>&signtype=RSA. The returned
        // signvalue uses the same shape, and signCpPaySuccessInfo parses it.
        String result = "transdata=" + URLEncoder.encode(jsonString) + "&sign=" + URLEncoder.encode(signdata) + "&signtype=RSA";
        Log.d(TAG, "iapppay:" + result);
        return result;
    }

    public void startPay(final Activity activity, final String payUrl, final String orderid) {
        // Posts the call to the activity's UI thread, so IAppPay.startPay runs there whichever
        // thread onSuccess was called on.
        activity.runOnUiThread(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                // Each payment gets its own callback carrying its order id for the status report.
                IAppPay.startPay(activity, payUrl, new PayResultCallback(activity, orderid));
            }
        });
    }

    private class PayResultCallback implements IPayResultCallback {

        private final Activity activity;
        private final String orderId;

        PayResultCallback(Activity activity, String orderId) {
            this.activity = activity;
            this.orderId = orderId;
        }

        @Override // com.iapppay.interfaces.callback.IPayResultCallback
        public void onPayResult(int resultCode, String signvalue, String resultInfo) {
            // Code 0 goes to verification, and code 4 only shows a toast without telling the
            // listener or reporting a status. Every other code is handled as an error.
            switch (resultCode) {
                case 0:
                    dealPaySuccess(signvalue);
                    break;
                case 4:
                    Toast.makeText(activity, "成功下单", 1).show();
                    break;
                default:
                    dealPayError(resultCode, resultInfo);
                    break;
            }
            Log.d("SSOClient", "requestCode:" + resultCode + ",signvalue:" + signvalue + ",resultInfo:" + resultInfo);
        }

        private void dealPaySuccess(String signvalue) {
            Log.i("SSOClient", "sign = " + signvalue);
            boolean verifyResult = false;
            // An empty result is reported as an error before any parsing.
            if (TextUtils.isEmpty(signvalue)) {
                Log.e("SSOClient", "pay success,but it's signValue is null");
                OrderCallback.this.paymentListener.onError("pay success, but sign value is null");
                return;
            }
            // Any exception here, such as a missing "&sign=" making substring fail, leaves
            // verifyResult false, so the result is treated as a signature error.
            try {
                verifyResult = signCpPaySuccessInfo(signvalue);
            } catch (Exception e) {
            }
            if (verifyResult) {
                // The status is posted only for a non-empty order id. It is "0" after a verified
                // success and "10101" after a failed verification.
                if (this.orderId != null && !this.orderId.equals("")) {
                    OrderCallback.this.paiedResult(this.orderId, "0");
                }
                // payType stays 0 if getPayType throws.
                int payType = 0;
                try {
                    payType = getPayType(signvalue);
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
                // The recorded amount is payConfig.price, not a value read from the signed
                // transdata.
                UMGameAgent.pay(OrderCallback.this.payConfig.price, 0.0d, payType);
                Log.i("SSOClient", "pay success UMGameAgent price" + OrderCallback.this.payConfig.price);
                OrderCallback.this.paymentListener.onSuccess();
                return;
            }
            if (this.orderId != null && !this.orderId.equals("")) {
                OrderCallback.this.paiedResult(this.orderId, "10101");
            }
            OrderCallback.this.paymentListener.onError("pay success, sign error");
        }

        // Verifies the RSA signature of the "transdata=...&sign=...&signtype=..." result
        private boolean signCpPaySuccessInfo(String signvalue) throws Exception {
            // Example: for "transdata=%7B%7D&sign=ab&signtype=RSA", transdata is the decoded text
            // from index 10 up to "&sign=", which gives "{}". sign is "ab", and returnType is
            // "RSA". The leading "transdata=" is skipped by its length and never checked.
            int p2 = signvalue.indexOf("&sign=");
            String result = signvalue.substring("transdata=".length(), p2);
            String transdata = URLDecoder.decode(result);
            int q2 = signvalue.indexOf("&signtype=");
            String result2 = signvalue.substring(p2 + "&sign=".length(), q2);
            String sign = URLDecoder.decode(result2);
            String returnType = signvalue.substring(q2 + "&signtype=".length());
            // The signature must check against the public key payConfig.payPKey.
            if (returnType.equals("RSA") && RSAHelper.verify(transdata, OrderCallback.this.payConfig.payPKey, sign)) {
                return true;
            }
            Log.e("SSOClient", "wrong type ");
            return false;
        }

        // Maps the pay type reported in transdata to the source code passed to UMGameAgent.pay
        private int getPayType(String signvalue) throws Exception {
            int p2 = signvalue.indexOf("&sign=");
            String result = signvalue.substring("transdata=".length(), p2);
            String transdata = URLDecoder.decode(result);
            // optString gives "" when paytype is absent. parseInt then throws, and dealPaySuccess
            // catches that and keeps payType 0.
            String type = new JSONObject(transdata).optString("paytype");
            Log.d("SSOClient", "signCpPaySuccessInfo PAYTYPE=" + type);
            // Example: paytype "5" or "6" returns 23, "401" returns 2, and an unlisted value such
            // as "3" returns 0.
            switch (Integer.parseInt(type)) {
                case 1:
                    return 25;
                case 2:
                    return 26;
                case 4:
                    return 24;
                case 5:
                case 6:
                    return 23;
                case 16:
                    return 21;
                case 30:
                    return 5;
                case 31:
                    return 6;
                case 32:
                    return 7;
                case 401:
                case 501:
                    return 2;
                case 402:
                case 502:
                    return 4;
                case 403:
                    return 22;
                default:
                    return 0;
            }
        }

        private void dealPayError(int requestCode, String resultInfo) {
            // The raw result code becomes the status string, for example code 2 posts "2".
            if (this.orderId != null && !this.orderId.equals("")) {
                OrderCallback.this.paiedResult(this.orderId, String.valueOf(requestCode));
            }
            Log.e("SSOClient", "failure pay, callback cp errorinfo : " + requestCode + "," + resultInfo);
            // Falls back to fixed text when the SDK gives no info.
            String info = TextUtils.isEmpty(resultInfo) ? "unkown error" : resultInfo;
            OrderCallback.this.paymentListener.onError("payfail:[resultCode:" + requestCode + "," + info + "]");
        }
    }

    public void paiedResult(String orderid, String paystatus) {
        StringBuilder urlSB = new StringBuilder("https://openapi.example/gamepayment/updategameorderstatus.php?");
        Map<String, String> parameters = new HashMap<>();
        parameters.put("ver", "1.0");
        parameters.put("format", "json");
        try {
            // Each value is URL-encoded before being handed to the signer. UTF-8 is always
            // available in Java, so the catch below is not reached in practice.
            parameters.put("id", URLEncoder.encode(this.consumerKey, "UTF-8"));
            parameters.put("accesstoken", URLEncoder.encode(this.accessToken.getAccess_token(), "UTF-8"));
            parameters.put("orderid", URLEncoder.encode(orderid, "UTF-8"));
            parameters.put("paystatus", URLEncoder.encode(paystatus, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The signer builds the query from these parameters and consumerSecret, and its output is
        // appended directly after the "?".
        String signcode = SignCodeUtil.getSignCode(parameters, this.consumerSecret);
        String payResultUrl = urlSB.append(signcode).toString();
        final String str = payResultUrl;
        // The reply is only logged, and failure and network errors are ignored, so status
        // reporting never reaches the PaymentListener.
        Callback callback = new Callback() {
            @Override // com.tortavio.net.Callback
            public void onSuccess(String content) {
                Log.d(OrderCallback.TAG, "pay result content=" + content);
            }

            @Override // com.tortavio.net.Callback
            public void onFail() {
            }

            @Override // com.tortavio.net.Callback
            public void onNetworkError() {
            }
        };
        // Runs the request on a new thread instead of the calling one; nothing waits for it to
        // finish.
        new Thread() {
            @Override // java.lang.Thread, java.lang.Runnable
            public void run() {
                new HttpExecutor(str).execute(callback);
            }
        }.start();
    }

    @Override // com.tortavio.net.Callback
    public void onFail() {
        // The order request itself failed, so no payment is started.
        this.paymentListener.onError("order request failed");
    }

    @Override // com.tortavio.net.Callback
    public void onNetworkError() {
        // A network error on the order request ends the flow here with an error to the listener.
        this.paymentListener.onError("network error");
    }
}
