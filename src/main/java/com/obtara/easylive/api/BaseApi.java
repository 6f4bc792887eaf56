/*
 * Builds endpoint URLs for the API subclasses and supplies a handler for rejected access tokens.
 * Each URL helper asks EasyLiveManager whether app credentials are present. If they are, every
 * helper targets the same apiHost "/api_openapi.php" entry point; otherwise each picks its own
 * host and script. The handler turns an error whose message is ACCESS_TOKEN_INVALID into an
 * EventBus message naming the action of the failed request.
 */
package com.obtara.easylive.api;

import android.text.TextUtils;

import com.tortavio.volley.error.VolleyError;
import com.obtara.easylive.EasyLiveManager;
import com.obtara.easylive.model.MessageEvent;
import com.obtara.easylive.net.callback.ApiRequest;
import com.obtara.easylive.net.callback.RequestHandler;

import org.greenrobot.eventbus.EventBus;

public class BaseApi {
    public static String apiHost = "http://api.service.example";
    public static String apisHost = "https://apis.service.example";
    public static String paymentHost = "https://payment.service.example";
    public long timeout = 20000;

    /**
     * Without credentials, this is the only helper that uses apisHost rather than apiHost.
     */
    protected static String liveUrl(String action) {
        if (EasyLiveManager.getInstance().hasAppCredentials()) {
            return UrlBuilder.buildUrl(apiHost, "/api_openapi.php", action);
        } else {
            return UrlBuilder.buildUrl(apisHost, "/apis.php", action);
        }
    }

    protected static String apiUrl(String action) {
        if (EasyLiveManager.getInstance().hasAppCredentials()) {
            return UrlBuilder.buildUrl(apiHost, "/api_openapi.php", action);
        } else {
            return UrlBuilder.buildUrl(apiHost, "/api.php", action);
        }
    }

    protected static String paymentUrl(String action) { //支付
        if (EasyLiveManager.getInstance().hasAppCredentials()) {
            return UrlBuilder.buildUrl(apiHost, "/api_openapi.php", action);
        } else {
            return UrlBuilder.buildUrl(paymentHost, "/payment/paymentapi.php", action);
        }
    }

    public static String roomUrl(String actionUrl) {
        if (EasyLiveManager.getInstance().hasAppCredentials()) {
            return UrlBuilder.buildUrl(apiHost, "/api_openapi.php", actionUrl);
        } else {
            return UrlBuilder.buildUrl(apiHost, "/api_room.php", actionUrl);
        }
    }

    /**
     * Unlike the static helpers, this instance method can be overridden by a subclass.
     */
    protected String getLiveUrl(String action) {
        return liveUrl(action);
    }

    private final class InvalidTokenHandler implements RequestHandler {

        @Override
        public boolean shouldRetry(VolleyError error) {
            // The whole error message is compared case-insensitively; any other message, including
            // a null one, gives false.
            String errorCode = error.getMessage();
            return "ACCESS_TOKEN_INVALID".equalsIgnoreCase(errorCode);
        }

        @Override
        public void dispatch(ApiRequest request) {
            String url = request.getUrl();
            String ac = null;
            if (!TextUtils.isEmpty(url)) {
                // Takes the text between the first "ac=" and the next '&', or to the end of the
                // URL. For example, ".../api.php?ac=getcertinfo&x=1" gives "getcertinfo". If the
                // URL is empty or has no "ac=", ac stays null and the event carries "ac=null".
                int sacIndex = url.indexOf("ac=");
                if (sacIndex >= 0) {
                    sacIndex += 3;
                    int eacIndex = url.indexOf('&', sacIndex);
                    ac = eacIndex < 0 ? url.substring(sacIndex) : url.substring(sacIndex, eacIndex);
                }
            }
            EventBus.getDefault().post(new MessageEvent("com.obtara.easylive.InvalidToken", "ac=" + ac));
        }
    }

    protected final InvalidTokenHandler invalidTokenHandler = new InvalidTokenHandler();

}
