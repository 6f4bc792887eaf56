/*
 * Sends the account's real-name and face verification requests. verifyFaceId, getCertInfo and
 * verifyAuthInfo go through OkGo and report to the caller's listener via JsonCallback.
 * uploadCertInfo is built by RequestFactory and queued through RequestManager instead. The first
 * three tag their OkGo request with the caller's object, the key OkGo matches when cancelling by
 * tag; uploadCertInfo hands that object to RequestManager.
 */
package com.obtara.easylive.api;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.request.PostRequest;
import com.obtara.easylive.global.RequestManager;
import com.obtara.easylive.model.auth.CertInfo;
import com.obtara.easylive.model.auth.UploadPhotoResult;
import com.obtara.easylive.model.auth.VerifyAuthResult;
import com.obtara.easylive.net.callback.ApiRequest;
import com.obtara.easylive.net.callback.ApiResponseListener;
import com.obtara.easylive.net.callback.RequestFactory;
import com.obtara.easylive.net.okhttp.JsonCallback;
import com.obtara.easylive.utils.EmptyUtils;

import java.io.File;
import java.util.ArrayList;

public class CertApi extends BaseApi {
    /**
     * 人脸识别认证
     */
    public void verifyFaceId(Object object, String authType, String realName, String phone, String certId,
                             String deltaData, String imagePath, final ApiResponseListener<VerifyAuthResult> listener) {
        // If no file exists at imagePath, the method returns before any request is made, so the
        // listener is never called.
        File imageData = new File(imagePath);
        if (!imageData.exists()) {
            return;
        }
        ArrayList<File> imageFiles = new ArrayList<>();
        imageFiles.add(imageData);

        String url = liveUrl("faceidverify");
        // Sent as a multipart POST because the face image goes up as the image_best file part
        // alongside the text fields.
        PostRequest request = OkGo.post(url);
        request.tag(object)
                .params("type", authType)
                .params("name", realName)
                .params("phone", phone)
                .params("certid", certId)
                .params("delta", deltaData)
                .addFileParams("image_best", imageFiles)
                .execute(new JsonCallback<VerifyAuthResult>(listener));
    }

    /**
     * 获取实名认证信息
     */
    public void getCertInfo(Object object, final ApiResponseListener<CertInfo> listener) {

        String url = liveUrl("getcertinfo");
        OkGo.get(url)
                .tag(object)
                .cacheMode(CacheMode.NO_CACHE)//只请求网络，不读缓存，成功后也不缓存
                .execute(new JsonCallback<CertInfo>(listener));
    }

    /**
     * 认证人脸识别返回的实名制信息
     */
    public void verifyAuthInfo(Object object, String certId, String realName, String phone, final ApiResponseListener<CertInfo> listener) {
        // Unlike verifyFaceId, no image is sent here: certid, realname and phone go as query
        // parameters of a GET.
        String url = liveUrl("verifyauthinfo");
        OkGo.get(url)
                .tag(object)
                .params("certid", certId)
                .params("realname", realName)
                .params("phone", phone)
                .cacheMode(CacheMode.NO_CACHE)//只请求网络，不读缓存，成功后也不缓存
                .execute(new JsonCallback<CertInfo>(listener));
    }

    /**
     * 上传实名认证资料
     */
    public void uploadCertInfo(Object object, String certNumber, String realName, String phone, int certStatus, File file, final ApiResponseListener<UploadPhotoResult> listener) {
        String url = liveUrl("uploadcertinfo");
        // certStatus is boxed before addParam. The request is built first, and the image is
        // attached to the built request afterwards.
        ApiRequest request = RequestFactory.getInstance().newPostRequestWithType(url, UploadPhotoResult.class, listener)
                .addParam("certno", certNumber)
                .addParam("name", realName)
                .addParam("phone", phone)
                .addParam("status", Integer.valueOf(certStatus))
                .build();

        // A null file sends the text fields only, with no imgdata part.
        if (!EmptyUtils.isNull(file)) {
            request.addFile("imgdata", file);
        }
        RequestManager.addRequest(request, object);
    }
}
