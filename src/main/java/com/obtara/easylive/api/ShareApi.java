/*
 * Requests share content from the server: share text for a session and anchor, share data for a
 * web page, and share text for a video. Each request is an OkGo GET to a path resolved by apiUrl.
 * It is tagged with the caller's tag so it can be cancelled as a group, and its result goes to the
 * listener through a JsonCallback.
 */
package com.obtara.easylive.api;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.request.GetRequest;
import com.obtara.easylive.model.ShareWord;
import com.obtara.easylive.model.WebShareEntity;
import com.obtara.easylive.net.callback.ApiResponseListener;
import com.obtara.easylive.net.okhttp.JsonCallback;

public class ShareApi extends BaseApi {

	public void requestShare(Object tag, int flag, int sessionId, int anchorId, ApiResponseListener<ShareWord> listener) {
		// Sends isroom as 0.
		requestShareWithRoom(tag, flag, sessionId, anchorId, 0, listener);
	}

	public void requestShareWithRoom(Object tag, int flag, int sessionId, int anchorId, int isroom, ApiResponseListener<ShareWord> listener) {
		GetRequest request = OkGo.get(apiUrl("share")).tag(tag).params("flag", flag).params("sessionid", sessionId).params("anchorid", anchorId).params("isroom", isroom).cacheMode(CacheMode.NO_CACHE);
		request.execute(new JsonCallback(listener));
	}

	public void requestWebShare(Object tag, String url, ApiResponseListener<WebShareEntity> listener) {
		GetRequest request = OkGo.get(apiUrl("webviewshare")).tag(tag).params("url", url).cacheMode(CacheMode.NO_CACHE);
		request.execute(new JsonCallback(listener));
	}

	public void requestShareVideo(Object tag, String opusid, int anchorId, int sessionId, String thirdChannel, ApiResponseListener<ShareWord> listener) {
		// The opusid argument is sent under the name videoid, and this request sets no cache mode,
		// unlike the other two.
		GetRequest request = OkGo.get(apiUrl("sharevideo")).tag(tag).params("anchorid", anchorId).params("sessionid",
				sessionId).params("videoid", opusid).params("thirdchannel", thirdChannel);
		request.execute(new JsonCallback(listener));
	}
}
