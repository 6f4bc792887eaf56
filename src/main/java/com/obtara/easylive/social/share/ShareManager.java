/*
 * Runs one share at a time through static state. start() records the type, the report extras and
 * the callback, releases the previous channel, and builds the channel for the type. It then passes
 * the content bundle to that channel and calls share(). When the platform result arrives,
 * complete() or abort() is expected to be called. complete() sends a GET report to "sharereport"
 * and calls onShareSuccess. abort() calls onShareCancel. Both clear the recorded state.
 */
package com.obtara.easylive.social.share;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.obtara.easylive.HXShareType;
import com.obtara.easylive.api.BaseApi;
import com.obtara.easylive.net.okhttp.StringResponseCallback;

import okhttp3.Response;
import okhttp3.Call;

public class ShareManager extends BaseApi {

    public interface ShareCallback {

        void onShareSuccess(HXShareType type);

        void onShareCancel(HXShareType type);
    }

    /**
     * At most one channel is held. Each new start() releases the previous one.
     */
    private static ShareChannel currentChannel;

    /**
     * This flag is true from start() until complete() or abort(). It makes a second complete or
     * abort call do nothing.
     */
    private static boolean sharing;
    private static HXShareType currentType;
    private static Bundle currentExtras;
    private static ShareCallback currentCallback;

    /**
     * bundle is the content the platform shares. extras is used only for the report sent on
     * completion. A new start() replaces the state of any share still in progress.
     */
    public static void start(HXShareType type, Activity activity,
                             Bundle bundle, Bundle extras, ShareCallback callback) {
        sharing = true;
        currentType = type;
        currentExtras = extras;
        currentCallback = callback;
        // For a type with no branch below, such as DELETE_VIDEO, currentChannel stays null after
        // this call. Nothing is shared, but sharing stays true.
        releaseCurrent();

        if (HXShareType.TORTAVIO == type) {
            currentChannel = new TortavioShareChannel(activity);
        }
        if (HXShareType.WEIXIN == type) {
            currentChannel = new WeixinShareChannel(activity);
        }
        if (HXShareType.WEIXIN_SNS == type) {
            currentChannel = new WeixinSnsShareChannel(activity);
        }
        if (HXShareType.QQ == type) {
            currentChannel = new QqShareChannel(activity);
        }
        if (HXShareType.QZONE == type) {
            currentChannel = new QzoneShareChannel(activity);
        }
        if (HXShareType.SINAWEIBO == type) {
            currentChannel = new SinaWeiboShareChannel(activity);
        }
        if (currentChannel != null) {
            currentChannel.setExtras(bundle);
            currentChannel.share();
        }
    }

    public static synchronized void complete() {
        if (sharing) {
            // A new instance is needed because reportShare and postReport are instance methods
            // built on BaseApi.apiUrl.
            ShareManager shareApi = new ShareManager();
            shareApi.reportShare();
            // The success callback runs right after the report request is queued. It does not wait
            // for the server's reply.
            if (currentCallback!=null) {
                currentCallback.onShareSuccess(currentType);
            }
            sharing = false;
            currentType = null;
            currentExtras = null;
            currentCallback = null;

            releaseCurrent();
        }
    }

    public static synchronized void abort() {
        if (sharing) {
            if (currentCallback!=null) {
                currentCallback.onShareCancel(currentType);
            }
            sharing = false;
            currentType = null;
            currentExtras = null;
            currentCallback = null;

            releaseCurrent();
        }
    }

    /**
     * Nothing is reported when start() got null extras. Missing int keys read as 0 and missing
     * strings as null, so a partial bundle still sends every parameter.
     */
    private void reportShare() {
        if (currentExtras == null) {
            return;
        }
        int sessionId = currentExtras.getInt("sessionid");
        String type = currentExtras.getString("type");
        int shareType = currentExtras.getInt("sharetype");
        int anchorId = currentExtras.getInt("anchorid");
        String videoId = currentExtras.getString("videoid");

        postReport(currentExtras, ShareChannel.getTypeName(currentType), sessionId, type, shareType, anchorId, videoId);
    }

    public static void releaseCurrent() {
        if (currentChannel != null) {
            currentChannel.release();
            currentChannel = null;
        }
    }

    /**
     * The request skips the cache so each share sends its own report. Only the success body is
     * logged.
     */
    private void postReport(Object tag, String hxChannel, int sessionId, String type, int shareType, int anchorId , String videoId) {
        OkGo.get(apiUrl("sharereport"))
                .params("thirdchannel", hxChannel)
                .params("sessionid", sessionId)
                .params("type", type)
                .params("sharetype", shareType)
                .params("anchorid", anchorId)
                .params("videoid", videoId)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new StringResponseCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        Log.d("ShareApi", "onSuccess:" + s);
                    }
                });
    }
}
