/*
 * Sends statistics and diagnostic uploads to the server. Most report methods issue an uncached GET
 * to the "uploaddata" action, told apart by a "type" parameter, and only log the reply, because
 * they take no listener. Native crash reports go through RequestFactory and RequestManager instead
 * of OkGo. The file uploads post leak files, debug logs or a webrtc log, and delete a file only
 * from inside the success callback, so a failed upload leaves it for a later call.
 */
package com.obtara.easylive.api;

import android.os.Build;
import android.util.Log;

import com.tortavio.songstudio.Songstudio;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.StringCallback;
import com.obtara.easylive.config.Logger;
import com.obtara.easylive.global.RequestManager;
import com.obtara.easylive.global.UserSession;
import com.obtara.easylive.net.callback.ApiRequest;
import com.obtara.easylive.net.callback.ApiResponseListener;
import com.obtara.easylive.net.callback.RequestFactory;
import com.obtara.easylive.net.okhttp.StringResponseCallback;
import com.obtara.easylive.utils.AppContextHolder;
import com.obtara.easylive.utils.DeviceUtils;
import com.obtara.easylive.utils.EmptyUtils;
import com.obtara.easylive.utils.FileHelper;
import com.obtara.easylive.utils.StatsUtils;
import com.obtara.easylive.utils.StorageUtils;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

public class StatsApi extends BaseApi {

    /**
     * Prepares the reports before the first one is sent: loads the device ids that some of them
     * carry.
     */
    public void init(android.content.Context context) {
        DeviceInfoManager.getInstance().getDeviceIdentifier(context.getApplicationContext(), false);
    }

    /**
     *
     * 上报推流CDN节点的Quality质量数据
     * @param keepPushTime :　明细持续时间
     */
    public void reportPublishCdn(Object tag, String cdnParam, int keepPushTime, int sessionId, int policy){
        // Every "uploaddata" report differs only in its "type" value and fields; cdnParam is sent
        // as given, so the caller must format it.
        OkGo.get(apiUrl("uploaddata"))
                .tag(tag)
                .params("type", "publishcdnreport")
                .params("sessionid", sessionId)
                .params("cdndata", cdnParam)
                .params("policy", policy)
                .params("keeppushtime", keepPushTime)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new StringResponseCallback() {


                    // The reply is only logged; no listener is taken, so the caller never learns
                    // whether the report arrived.
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        Logger.debug("StatsAPI", "publishcdnreport :" + s);
                    }

                });
    }

    /**
     * 上报推流码率数据
     */
    public void reportBitrateMonitor(Object tag, String bitrateParam, int sessionId, int policy){
        OkGo.get(apiUrl("uploaddata"))
                .tag(tag)
                .params("type", "bitratemonitor")
                .params("bitratedata", bitrateParam)
                .params("sessionid", sessionId)
                .params("policy", policy)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new StringResponseCallback() {


                    // The reply is ignored entirely.
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                    }
                });
    }

    /**
     * 拉流cdn节点的质量信息
     */
    public void reportSubscribeCdn(Object tag, int sessionId, int keepSubTime, String cdnParam){
        // The argument order differs from reportPublishCdn: sessionId and keepSubTime come before
        // cdnParam, so calls to the two methods must not be written alike.
        OkGo.get(apiUrl("uploaddata"))
                .tag(tag)
                .params("type", "subcdnreport")
                .params("sessionid", sessionId)
                .params("keepsubtime", keepSubTime)
                .params("cdndata", cdnParam)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new StringResponseCallback() {


                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        Logger.debug("StatsAPI", "subcdnreport : " + s);
                    }

                });
    }

    /**
     * 上传native crash
     */
    public void reportNativeCrash(Object tag, File crashFile,String tombstoneVersion, ApiResponseListener listener){
        String url = apiUrl("androidnativecrashreport");

        // The listener receives the result through RequestFactory; the request stays open to
        // addFile after build(), which the file step below relies on.
        ApiRequest request = RequestFactory.getInstance().newPostRequest(url, listener)
                .addParam("tombstagversion",tombstoneVersion)
                .build();

        // The file part is optional; with a null crashFile only the version parameter is posted.
        if (crashFile != null){
            request.addFile("crashfile", crashFile);
        }
        // Instead of executing directly, the request is handed to RequestManager under the given
        // tag.
        RequestManager.addRequest(request, tag);
    }

    /**
     *  上报推流失败
     */
    public void reportPublishFailure(Object tag, int userId, int sessionId, String cdnIp, String cdnName){
        OkGo.get(apiUrl("uploaddata"))
                .tag(tag)
                .params("userid",userId)
                .params("sessionid",sessionId)
                .params("cdnip",cdnIp)
                .params("cdnname",cdnName)
                .params("type","pubfailreport")
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new StringResponseCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        Logger.debug("publishErrorReport : " + s);
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        // The event label is a fixed prefix joined with the exception's toString,
                        // for example
                        // "ConnectRTMPServerFailedReport_java.net.SocketTimeoutException"; a null
                        // e yields the suffix "null".
                        StatsUtils.onEventWithLabel(AppContextHolder.getContext(), "推流上报解析出错", "ConnectRTMPServerFailedReport_" + e);
                    }
                });
    }

    /**
     * 拉流失败上报
     */
    public void reportSubscribeFailure(Object tag, int userId, int sessionId, String cdnIp, String cdnName){
        OkGo.get(apiUrl("uploaddata"))
                .tag(tag)
                .params("userid",userId)
                .params("sessionid",sessionId)
                .params("cdnip",cdnIp)
                .params("cdnname",cdnName)
                .params("type","subfailreport")
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new StringResponseCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        Logger.debug("StatsAPI", "subscribeErrorReport : " + s);
                    }
                });
    }

    /*
    * 推流超时上报
    * */
    public void reportPublishTimeout(Object tag, int userId, int sessionId, String cdnIp, String cdnName,ApiResponseListener listener){
        // Same fields as the failure reports, but with type "pubtimeout"; the position of
        // cacheMode among the params calls has no effect on the request.
        OkGo.get(apiUrl("uploaddata"))
                .tag(tag)
                .params("userid",userId)
                .params("sessionid",sessionId)
                .params("cdnip",cdnIp)
                .params("cdnname",cdnName)
                .cacheMode(CacheMode.NO_CACHE)
                .params("type","pubtimeout")
                .execute(new StringResponseCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        Logger.debug("StatsAPI", "publishTimeoutReport : " + s);
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        StatsUtils.onEventWithLabel(AppContextHolder.getContext(), "推流上报解析出错", "TimeoutReport_" + e);
                    }
                });
    }

    /**
     * 推流自适应码率上报
     * @param userId
     * @param sessionId
     * @param cdnIp
     * @param cdnName
     */
    public void reportPublishAdaptiveBitrate(Object tag, int userId, int sessionId, String cdnIp, String cdnName){
        OkGo.get(apiUrl("uploaddata"))
                .tag(tag)
                .params("userid", userId)
                .params("sessionid", sessionId)
                .params("cdnip", cdnIp)
                .params("cdnname",cdnName)
                .cacheMode(CacheMode.NO_CACHE)
                .params("type", "pubadaptivebitrate")
                .execute(new StringResponseCallback() {

                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        Logger.debug("StatsAPI", "pubAdaptiveBitrateReport : " + s);
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        // Here a null exception records no stats event at all.
                        if (e != null) {
                            StatsUtils.onEventWithLabel(AppContextHolder.getContext(), "推流上报解析出错", "AdaptiveBitrateReport_" + e);
                        }
                    }
                });
    }
    /**
     * 上传用户使用过程中的leak文件
     */
    public void uploadLeakFiles(Object tag) {
        // There is nothing to do when the leak directory is unavailable, or when listFiles returns
        // null because the path is not a readable directory.
        final File rootDir = StorageUtils.getJniLeaksDir();
        if (rootDir == null) {
            return;
        }
        File[] files = rootDir.listFiles();
        if (files == null) {
            return;
        }
        // The base URL ends in "?ac=jnileak", so every later field is appended with a leading "&".
        UrlBuilder urlBuilder = new UrlBuilder().setHost("http://report.liveapp.example").setPath("/android_upload_core.php").setAction("jnileak");
        StringBuilder url = urlBuilder.build();

        try
        {
            // Brand and model are joined with "_" and URL-encoded, for example brand "B" and model
            // "M 2" give "B_M+2".
            url.append("&");
            url.append("device_model=");
            url.append(URLEncoder.encode(
                    Build.BRAND
                            + "_"
                            + Build.MODEL,
                    "UTF-8"));
            url.append("&device_version=");
            // The release string is appended without encoding.
            url.append(android.os.Build.VERSION.RELEASE);
        }
        catch (Exception e)
        {
            // If encoding throws, device_version is skipped as well because it sits in the same
            // try block, but the rest of the URL is still built.
            e.printStackTrace();
        }
        url.append("&app_version=");
        url.append(DeviceUtils.getVersionName());
        url.append("&so_version=");
        url.append(Songstudio.getInstance().getCommitVersion());
        // A logged-out user is sent as user_id=0.
        if (UserSession.isLoggedIn()) {
            url.append("&");
            url.append("user_id=");
            url.append(UserSession.getUserInfo().getUserId());
        } else {
            url.append("&");
            url.append("user_id=");
            url.append(0);
        }
        url.append("&");
        url.append("app_name=");
        url.append("easylive_android");

        // 每次最多上传3个文件
        final ArrayList<File> finalFiles = new ArrayList<>();
        // Takes the first three non-null entries in listFiles order, which File does not
        // guarantee. Subdirectories are not filtered out. Files beyond the three stay for a later
        // call, since only the uploaded ones get deleted.
        for (File file : files) {
            if (file == null) {
                continue;
            }

            finalFiles.add(file);
            if (finalFiles.size() >= 3) break;
        }

        // An empty directory sends no request.
        if (finalFiles.size() > 0) {
            OkGo.post(url.toString())
                    .tag(tag)
                    .addFileParams("leakfiles[]", finalFiles)
                    .execute(new StringCallback() {

                        @Override
                        public void onSuccess(String s, Call call, Response response) {
                            try
                            {
                                Log.d("kal", s);
                                JSONObject object = new JSONObject(s);
                                String errorcode = object.getString("errorcode");
                                // Files are deleted only when the JSON "errorcode" field equals
                                // "ok". A body that is not JSON, or lacks the field, throws and is
                                // caught below, which keeps the files.
                                if ("ok".equals(errorcode)) {
                                    for (File f : finalFiles) {
                                        // exists() guards against a file already removed; each
                                        // successful delete is logged by name.
                                        if (f != null && f.exists() && f.delete()) {
                                            Log.d("StatsAPI", f.getName() + " is deleted.");
                                        }
                                    }
                                }
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }

                        }

                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            // Errors are only logged, and the files remain for the next call.
                            Logger.info("kal", "error:" + (e == null ? "" : e.getMessage()));
                        }

                    });
        }
    }

    /**
     * 上传debug log
     */
    public void uploadDebugLogFiles(Object tag, final int debugType, List<File> files) {
        String url;
        // A null list sends nothing; the URL is computed once and shared by every post.
        if (files == null) return;
        url = apiUrl("uploaddebuglogfile");

        Logger.info("StatsAPI", "uploadDebugFile");
        for (final File file : files) {
            Logger.info("StatsAPI", "url:" + url + "   file:" + file.getName());
            // One separate POST per file, all started without waiting on each other; each callback
            // can delete only its own file.
            OkGo.post(url)
                    .tag(tag)
                    .params("type", debugType)
                    .params("file", file)
                    .execute(new StringResponseCallback() {
                        @Override
                        public void onSuccess(String s, Call e, Response response) {
                            Logger.info("StatsAPI", "OkGo.post result:" + s);
                            // An empty reply is ignored and the file is kept.
                            if (EmptyUtils.isNotEmpty(s)) {
                                try {
                                    JSONObject object = new JSONObject(s);
                                    if (object != null) {
                                        String result = object.getString("result");
                                        // The file is removed recursively only when "result"
                                        // equals "1"; a missing key throws JSONException, which is
                                        // caught below and keeps the file.
                                        if ("1".equals(result)) {
                                            Logger.info("StatsAPI", "debug file del");
                                            FileHelper.deleteRecursively(file);
                                        }
                                    }
                                } catch (Exception ex) {
                                    Logger.error("StatsAPI", "getUploadDebugFile error:" + ex.getMessage());
                                    ex.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onError(Call call, Response response, Exception e) {
                        }
                    });

        }

    }

    /**
     * 上传webrtc日志文件
     */
    public void uploadWebrtcLogFile(Object tag, final File file) {
        if (file == null) return;

        String url = apiUrl("uploaddebuglogfile");
        StringBuilder urlBuilder = new StringBuilder(url);
        // Unlike uploadDebugLogFiles, the encoded common auth and device parameters, each
        // beginning with "&", are appended to the URL text; "type" is fixed at 2.
        urlBuilder.append(CommonParams.encodeParams(CommonParams.getAllParams()));
        OkGo.post(urlBuilder.toString())
                .tag(tag)
                .params("type", 2)
                .params("file", file)
                .execute(new StringResponseCallback() {
                    @Override
                    public void onSuccess(String s, Call e, Response response) {
                        Logger.debug("StatsAPI", "uploadWebrtcLogFile success:" + file.getAbsolutePath());
                        // Deletes on any success callback without reading the reply body, and
                        // ignores the result of delete().
                        file.delete();
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                    }
                });
    }

    /**
     * 主播/用户 停留时长上报
     */
    public void reportRoomStayTime(Object tag, int sessionId,int roomType,int liveKeepTime,int bgKeepTime,int anchorId) {
        // Sent as type "roomstaytimereport"; all five values are passed through as ints, and the
        // reply is only logged.
        OkGo.get(apiUrl("uploaddata"))
                .tag(tag)
                .params("type", "roomstaytimereport")
                .params("sessionid", sessionId)
                .params("roomtype", roomType)
                .params("livekeeptime", liveKeepTime)
                .params("bgkeeptime", bgKeepTime)
                .params("anchorid", anchorId)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new StringResponseCallback() {


                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        Logger.debug("StatsAPI", "roomstaytimereport : " + s);
                    }

                });
    }
}
