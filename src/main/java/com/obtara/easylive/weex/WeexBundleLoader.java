/*
 * Chooses, fetches and removes the JavaScript bundle that a Weex instance renders. downloadBundle
 * saves a remote bundle under the Weex storage directory, in a file named by the MD5 hex of its
 * URL. renderBundle looks for a file with that same name, so both must derive the name the same
 * way for a download to be used later. renderBundle prefers a non-empty cached file, and only
 * while WXELBaseFragment.cacheEnabled is true; it then tries an asset file name and last the
 * remote URL. deleteCachedBundle removes a cached file given a file URI that contains "weex/".
 */
package com.obtara.easylive.weex;

import android.net.Uri;

import com.tortavio.volley.Response;
import com.tortavio.volley.error.VolleyError;
import com.tortavio.volley.request.FileRequest;
import com.tortavio.weex.util.WeexUtil;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.common.WXRenderStrategy;
import com.obtara.easylive.config.Logger;
import com.obtara.easylive.global.RequestManager;
import com.obtara.easylive.storage.digest.Md5Util;
import com.obtara.easylive.utils.AppContextHolder;
import com.obtara.easylive.utils.CommonUtil;
import com.obtara.easylive.utils.EmptyUtils;
import com.obtara.easylive.utils.StorageUtils;
import com.obtara.easylive.weex.activity.WXELBaseFragment;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class WeexBundleLoader {

    public void downloadBundle(String url) {
        if (CommonUtil.isEmpty(url)) {
            return;
        }
        // The MD5 hex of the URL is both the cache file name and the request tag given to
        // RequestManager, so repeated downloads of one URL write to the same file.
        String tag = Md5Util.md5Hex(url);
        final String outPutFile = StorageUtils.getWeexDir() + "/" + tag;
        Response.Listener listener = new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                onSuccess((String) response);
            }

            public void onSuccess(String response) {
                Logger.info("loadEntryWeexUrl", "success...");
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error != null && error.getMessage() != null) {
                    Logger.e("loadEntryWeexUrl", "error:" + error.getMessage());
                }
                // Deleting on error keeps a partly written file out of renderBundle, which accepts
                // any existing file of non-zero length.
                new File(outPutFile).delete();
            }
        };
        FileRequest fileRequest = new FileRequest(url, outPutFile, listener, errorListener);
        RequestManager.addRequest(fileRequest, tag);
    }

    public void deleteCachedBundle(String assetsUri) {

        if (!CommonUtil.isEmpty(assetsUri) && assetsUri.startsWith("file:///") && assetsUri.contains("weex/")) {
            String subUri = assetsUri.split("weex/")[1];
            File file = new File(StorageUtils.getWeexDir(), subUri);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * pageName is passed to Weex as the page name. options may be null; a non-null map is written
     * into, so the caller's map gains the bundleUrl and codeCachePath keys.
     */
    public void renderBundle(String remoteUrl, String assetFallback, WXSDKInstance weexInstance, String pageName,String jsonInitData, Map<String, Object> options) {
        if (weexInstance == null) {
            return;
        }
        File cacheFile = null;
        if (!CommonUtil.isEmpty(remoteUrl)) {
            String name =  Md5Util.md5Hex(remoteUrl);
            cacheFile = new File(StorageUtils.getWeexDir(), name);
        }
        if (EmptyUtils.isNull(options)) {
            options = new HashMap<>();
        }
        // Source order: first a cache file for remoteUrl that exists, is non-empty, and is used
        // only while cacheEnabled is set; then the asset bundle; then the network. Callers pass an
        // empty remoteUrl for asset renders, which leaves cacheFile null.
        if (cacheFile != null && cacheFile.exists() && cacheFile.length() != 0 && WXELBaseFragment.cacheEnabled) {
            Uri uri = Uri.fromFile(cacheFile);
            options.put("bundleUrl", uri.toString());
            options.put("codeCachePath", uri.toString());
            weexInstance.renderByUrl(pageName, uri.toString(), options, jsonInitData, WXRenderStrategy.APPEND_ASYNC);
            Logger.info("加载weex缓存js");
        } else if (!CommonUtil.isEmpty(assetFallback)) {
            options.put("bundleUrl", assetFallback);
            options.put("codeCachePath", assetFallback);
            // render from assets directory as fallback
            weexInstance.render(pageName, WeexUtil.loadAsset(assetFallback, AppContextHolder.getContext()), options, jsonInitData, WXRenderStrategy.APPEND_ASYNC);
            Logger.info("加载weex本地js");
        } else {
            // The network branch sets no codeCachePath and is also reached when both remoteUrl and
            // assetFallback are empty.
            options.put("bundleUrl", remoteUrl);
            weexInstance.renderByUrl(pageName, remoteUrl, options, jsonInitData, WXRenderStrategy.APPEND_ASYNC);
            Logger.info("加载weex网络js");
        }
    }
}
