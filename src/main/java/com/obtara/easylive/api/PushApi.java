/*
 * Sends push requests: registering the device token, the push callback and click reports, and
 * reading or writing the live-start push settings. setPushDeviceToken goes straight through OkGo
 * with caching off. The other calls are built by RequestFactory and queued in RequestManager under
 * the cbparams tag.
 */
package com.obtara.easylive.api;

import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.obtara.easylive.global.RequestManager;
import com.obtara.easylive.model.PushConfig;
import com.obtara.easylive.net.callback.ApiResponseListener;
import com.obtara.easylive.net.callback.RequestFactory;
import com.obtara.easylive.net.okhttp.JsonCallback;

import java.util.Map;

/**
 * 推送接口
 */
public class PushApi extends BaseApi {

    /**
     * 推送Token到服务器
     * @param params   pushdevicetoken
     */
    public void setPushDeviceToken(Object cbparams, Map<String, String> params, ApiResponseListener<String> callback) {
        // The caller's map is sent as-is, and cbparams only tags the request.
        OkGo.get(apiUrl("setpushdevicetoken")).tag(cbparams)
                .params(params).cacheMode(CacheMode.NO_CACHE).execute(new JsonCallback(callback));
    }

    /**
     * 推送回调
     */
    public void pushCallback(Object cbparams, String title, String url, ApiResponseListener<String> callback) {
        String targetUrl = apiUrl("pushcallback");

        // The anonymous TypeToken subclass keeps the generic type at runtime, so the reply can be
        // parsed into the listener's type, here a String.
        RequestManager.addRequest(RequestFactory.getInstance()
                .newRequest(targetUrl, new TypeToken<String>() {
                }.getType(), callback).setParams("title", title).setParams("url", url).buildParams(), cbparams);

    }

    /**
     * 当点击推送消息时调用此接口
     */
    public void pushClick(Object cbparams, String title, ApiResponseListener<String> callback) {
        String targetUrl = apiUrl("pushclick");

        RequestManager.addRequest(RequestFactory.getInstance()
                .newRequest(targetUrl, new TypeToken<String>() {
                }.getType(), callback).setParams("title", title).buildParams(), cbparams);
    }

    /**
     * @param nightpush 仅晚上推送开关
     * @param pushmethod 推送方式
     */
    public void setLiveStartPushConfig(Object cbparams, String nightpush, String pushmethod, ApiResponseListener<String> callback) {
        String targetUrl = apiUrl("setlivestartpushconfig");

        // acceptpush is fixed to "1" on every call; nightpush and pushmethod are passed through as
        // given.
        RequestManager.addRequest(RequestFactory.getInstance()
                .newRequest(targetUrl, new TypeToken<String>() {
        }.getType(), callback).setParams("acceptpush", "1").setParams("ispushnight", nightpush)
                .setParams("pushmethod", pushmethod).buildParams(), cbparams);
    }

    public void getLiveStartPushConfig(Object cbparams, ApiResponseListener<PushConfig> callback) {
        String targetUrl = apiUrl("getlivestartpushconfig");

        // Sends no parameters of its own; the reply is parsed into a PushConfig.
        RequestManager.addRequest(RequestFactory.getInstance()
                .newRequest(targetUrl, new TypeToken<PushConfig>() {
        }.getType(), callback).buildParams(), cbparams);
    }

}
