/*
 * Mic seat and room requests for a live session, built on BaseApi's URL helpers. The first six
 * methods build a request through RequestFactory, add query parameters and register it with
 * RequestManager under the caller's tag. The last three go straight through OkGo, with a
 * JsonCallback that forwards the parsed result to the listener. None of the methods return
 * anything; results arrive later through the ApiResponseListener.
 */
package com.obtara.easylive.api;

import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.obtara.easylive.global.RequestManager;
import com.obtara.easylive.model.BaseUserInfo;
import com.obtara.easylive.model.QiniuSign;
import com.obtara.easylive.net.callback.ApiResponseListener;
import com.obtara.easylive.net.callback.RequestFactory;
import com.obtara.easylive.net.okhttp.JsonCallback;

import java.util.List;

public class MicApi extends BaseApi {

    public static final String TAG = "y";

    /**
     * @param listener
     */
    public void controlMic(Object tag, int sessionId, int anchorId,
                           ApiResponseListener<String> listener) {
        String url = roomUrl("controlmic");

        // The anonymous TypeToken subclass keeps the generic type at runtime so the reply can be
        // parsed as a String; setInvalidTokenHandler attaches the inherited invalidTokenHandler to
        // this request.
        RequestManager.addRequest(RequestFactory.getInstance()
                .newRequest(url, new TypeToken<String>() {
                }.getType(), listener)
                .addParam("sessionid", sessionId)
                .addParam("anchorid", anchorId)
                .setInvalidTokenHandler(invalidTokenHandler)
                .build(), tag);
    }

    /**
     * 用户上麦或者换麦后通知结果
     *
     * @param listener
     */
    public void finishMic(Object tag, int sessionId, int anchorId, int micId,
                          ApiResponseListener<String> listener) {
        String url = roomUrl("finishmic");

        // Same pattern as controlMic, with micid added, to report the mic slot after a user joins
        // or switches mic.
        RequestManager.addRequest(RequestFactory.getInstance()
                .newRequest(url, new TypeToken<String>() {
                }.getType(), listener)
                .addParam("sessionid", sessionId)
                .addParam("anchorid", anchorId)
                .addParam("micid", micId)
                .setInvalidTokenHandler(invalidTokenHandler)
                .build(), tag);
    }

    /**
     * 用户点击麦位
     *
     * @param listener
     */
    public void readyMyMic(Object tag, int sessionId, int anchorId,
                           ApiResponseListener<String> listener) {
        String url = roomUrl("readymymic");

        // Sends only sessionid and anchorid; no mic slot is named.
        RequestManager.addRequest(RequestFactory.getInstance()
                .newRequest(url, new TypeToken<String>() {
                }.getType(), listener)
                .addParam("sessionid", sessionId)
                .addParam("anchorid", anchorId)
                .setInvalidTokenHandler(invalidTokenHandler)
                .build(), tag);
    }

    /**
     * 放弃麦位
     */
    public void giveUpMic(Object tag, int sessionId, int anchorId, int micId,
                          ApiResponseListener<String> listener) {
        String url = roomUrl("giveupmic");

        // giveUpMic and cancelMic send identical parameters and differ only in the endpoint name.
        RequestManager.addRequest(RequestFactory.getInstance()
                .newRequest(url, new TypeToken<String>() {
                }.getType(), listener)
                .addParam("sessionid", sessionId)
                .addParam("anchorid", anchorId)
                .addParam("micid", micId)
                .setInvalidTokenHandler(invalidTokenHandler)
                .build(), tag);
    }

    /**
     * 取消麦位
     */
    public void cancelMic(Object tag, int sessionId, int anchorId, int micId,
                          ApiResponseListener<String> listener) {
        String url = roomUrl("cancelmic");

        RequestManager.addRequest(RequestFactory.getInstance()
                .newRequest(url, new TypeToken<String>() {
                }.getType(), listener)
                .addParam("sessionid", sessionId)
                .addParam("anchorid", anchorId)
                .addParam("micid", micId)
                .setInvalidTokenHandler(invalidTokenHandler)
                .build(), tag);
    }

    /**
     * 获取上麦用户列表
     */
    public void getMicInfoList(Object tag, int sessionId,
                               ApiResponseListener<List<BaseUserInfo>> listener) {
        String url = roomUrl("getmicinfolist");

        // start is fixed at 0 and no count is sent, so every call asks for the list from its first
        // entry.
        RequestManager.addRequest(RequestFactory.getInstance()
                .newRequest(url, new TypeToken<List<BaseUserInfo>>() {
                }.getType(), listener)
                .addParam("sessionid", sessionId)
                .addParam("start", 0)
                .build(), tag);
    }

    public void getUploadSignature(Object tag, int anchorId, int sessionId, ApiResponseListener<QiniuSign> listener) {
        // Uses apiUrl rather than roomUrl and bypasses RequestManager: OkGo sends the GET
        // directly, tagged with the caller's tag, and JsonCallback parses the reply into a
        // QiniuSign for the listener.
        OkGo.get(apiUrl("getuploadsignature"))
                .tag(tag)
                .params("anchorid", anchorId)
                .params("sessionid", sessionId)
                .execute(new JsonCallback<>(listener));
    }

    public void getSummonFansInfo(Object tag, int sessionId, int anchorId,ApiResponseListener<String> listener) {
        // NO_CACHE makes OkGo always go to the network and skip its cache, so the fan info always
        // comes from the network.
        OkGo.get(roomUrl("getsummonfansinfo"))
                .tag(tag)
                .cacheMode(CacheMode.NO_CACHE)
                .params("sessionid", sessionId)
                .params("anchorid", anchorId)
                .execute(new JsonCallback<>(listener));
    }

    public void summonFans(Object tag, int sessionId, int anchorId,String content, ApiResponseListener<String> listener) {
        // content is sent as a query parameter on a GET, so it is URL-encoded into the address
        // rather than sent in a body.
        OkGo.get(roomUrl("summonfans"))
                .tag(tag)
                .cacheMode(CacheMode.NO_CACHE)
                .params("sessionid", sessionId)
                .params("anchorid", anchorId)
                .params("content",content)
                .execute(new JsonCallback<>(listener));
    }
}
