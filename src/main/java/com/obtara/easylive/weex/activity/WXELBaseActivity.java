/*
 * Base activity that owns one WXSDKInstance, forwards lifecycle, permission and activity-result
 * callbacks to it, and renders a Weex bundle into a container supplied by a subclass. A subclass
 * calls setContainer, setBundleUrl, setFallbackUrl and addParams, then renderRemotePage or
 * renderLocalPage. renderPage builds the options map and leaves the choice of source to
 * WeexBundleLoader. When a render fails outside asset mode, onException posts a reload event,
 * passes the bundle URL to deleteCachedBundle and falls back to the asset bundle. A failure during
 * an asset render is only logged.
 */
package com.obtara.easylive.weex.activity;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.tortavio.weex.models.WeexReloadEvent;
import com.taobao.weex.IWXRenderListener;
import com.taobao.weex.WXSDKInstance;
import com.obtara.easylive.base.BaseActivity;
import com.obtara.easylive.config.Logger;
import com.obtara.easylive.global.RequestManager;
import com.obtara.easylive.utils.DeviceUtils;
import com.obtara.easylive.utils.SizeUtils;
import com.obtara.easylive.weex.WeexBundleLoader;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class WXELBaseActivity extends BaseActivity implements IWXRenderListener {

    protected ViewGroup container;
    /**
     * Package-private so that subclasses in this package, such as WXELAngelActivity, can use the
     * same loader.
     */
    WeexBundleLoader weexLoader;
    WXSDKInstance weexInstance;
    private String bundleUrl;
    private String fallbackUrl;
    /**
     * Set by each renderPage call, and true only for asset renders; onException reads it so that a
     * failing asset render does not start a new fallback.
     */
    private boolean renderingLocal;

    /**
     * Shared by every render. addParams merges maps into it, so a later value replaces an earlier
     * one for the same key.
     */
    private Map<String, Object> params = new HashMap<>();

    public void addParams(Map<String, Object> extraParams) {
        params.putAll(extraParams);
    }

    protected final void setContainer(ViewGroup container) {
        this.container = container;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subclasses call super.onCreate first, so the loader and the instance exist before they
        // set the container and render.
        weexLoader = new WeexBundleLoader();

        createInstance();
        weexInstance.onActivityCreate();
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Lifecycle calls are not forwarded once the activity is finishing; onDestroy then tears
        // the instance down.
        if (weexInstance != null && !isFinishing()) {
            weexInstance.onActivityResume();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (weexInstance != null && !isFinishing()) {
            weexInstance.onActivityStop();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (weexInstance != null && !isFinishing()) {
            weexInstance.onActivityPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Requests tagged with this activity are cancelled after the Weex instance is destroyed.
        destroyInstance();
        RequestManager.cancelAll(this);
    }

    protected void destroyInstance() {
        if (weexInstance != null) {
            weexInstance.onActivityDestroy();
            // This activity is removed as render listener before the instance is destroyed. The
            // field is then nulled, so a later renderPage creates a fresh instance.
            weexInstance.registerRenderListener((IWXRenderListener) null);
            weexInstance.destroy();
            weexInstance = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (weexInstance != null) {
            weexInstance.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        weexInstance.onActivityResult(requestCode, resultCode, intent);
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void cancelRequest() {
    }

    /**
     * Sets the URL of the Weex bundle.
     *
     * @param bundleUrl the URL of the bundle
     */
    public void setBundleUrl(String bundleUrl) {
        this.bundleUrl = bundleUrl;
    }

    /**
     * Sets the bundle rendered by the local page, loaded from the assets directory.
     *
     * @param rebackUrl the asset file name of the bundle
     */
    public void setFallbackUrl(String rebackUrl) {
        this.fallbackUrl = rebackUrl;
    }

    /**
     * Renders the specific page using remote url.
     */
    public void renderRemotePage() {
        renderPage(true);
    }

    /**
     * Renders the specific page using the local asset bundle.
     */
    public void renderLocalPage() {
        renderPage(false);
    }

    private void createInstance(){
        weexInstance = new WXSDKInstance(this);
        weexInstance.registerRenderListener((IWXRenderListener) this);
    }

    protected void renderPage(boolean remote) {
        String jsonInitData = null;
        // Rendering needs a container, and asset renders also need a non-empty fallbackUrl. When
        // either is missing, the method only logs the container message.
        if (container != null && (remote || !TextUtils.isEmpty(fallbackUrl))) {
            if (weexInstance == null) {
                createInstance();
            }
            Map<String, Object> options = new HashMap<>();
            options.put("bundleUrl", bundleUrl);
            // The status bar height is converted from pixels to dp before it is passed to the
            // page.
            options.put("statusBarHeight", SizeUtils.px2dp(DeviceUtils.getStatusBarHeight(this)));
            if (params != null && params.size() > 0) {
                options.put("params", params);
            }

            renderingLocal = !remote;
            // With remote true the loader gets (bundleUrl, ""), so it uses the cache or the
            // network. With remote false it gets ("", fallbackUrl), so the cache file is null and
            // the asset is rendered. bundleUrl is always the page name.
            weexLoader.renderBundle(remote ? bundleUrl : "", remote ? "" : fallbackUrl, weexInstance, bundleUrl, jsonInitData, options);
        } else {
            Logger.e("Can't render page, container is null");
        }
    }

    @Override
    public void onViewCreated(WXSDKInstance instance, View view) {
        Logger.info("render onViewCreated..." + this);
        // The root view that Weex creates is attached only when a container is set.
        if (container != null) {
            container.addView(view);
        }
    }

    @Override
    public void onRenderSuccess(WXSDKInstance instance, int width, int height) {
        Logger.info("onRenderSuccess..." + this);
    }

    @Override
    public void onRefreshSuccess(WXSDKInstance instance, int width, int height) {
        Logger.info("onRefreshSuccess..." + this);
    }

    @Override
    public void onException(WXSDKInstance instance, String errCode, String msg) {
        Logger.e("renderException: " + errCode + " msg:" + msg);
        // Returning early on an asset render prevents an endless loop in which a failing fallback
        // triggers another fallback.
        if (renderingLocal) {
            return;
        }
        // The reload event carries an empty cache path; its handlers run before the fallback
        // render below.
        WeexReloadEvent event = new WeexReloadEvent("reload_angel_event", "");
        EventBus.getDefault().post(event);

        weexLoader.deleteCachedBundle(bundleUrl);
        renderLocalPage();
    }
}
