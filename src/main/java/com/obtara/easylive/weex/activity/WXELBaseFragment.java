/*
 * Fragment form of the Weex host. It owns one WXSDKInstance, which is recreated in each
 * onCreateView and destroyed in onDestroyView. Lifecycle, permission and activity-result callbacks
 * are forwarded to the instance, and the visibility hint maps to resume and pause. The render path
 * matches the activity: renderPage hands bundleUrl, fallbackUrl and the params to
 * WeexBundleLoader, and onException falls back to the asset bundle once. The static cacheEnabled
 * flag controls both whether the loader uses a cached file and whether a fresh copy is downloaded
 * after the view is created in release builds.
 */
package com.obtara.easylive.weex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tortavio.blankj.utilcode.util.AppUtils;
import com.tortavio.weex.models.WeexReloadEvent;
import com.taobao.weex.IWXRenderListener;
import com.taobao.weex.WXSDKInstance;
import com.umeng.analytics.MobclickAgent;
import com.obtara.easylive.base.BaseFragment;
import com.obtara.easylive.config.Logger;
import com.obtara.easylive.global.RequestManager;
import com.obtara.easylive.global.UserSession;
import com.obtara.easylive.utils.DeviceUtils;
import com.obtara.easylive.utils.SizeUtils;
import com.obtara.easylive.weex.WeexBundleLoader;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public abstract class WXELBaseFragment extends BaseFragment implements IWXRenderListener {
    /**
     * Static, so one value applies to all fragments, and WeexBundleLoader.renderBundle reads it
     * too. While it stays false, the cache is never read or filled.
     */
    public static boolean cacheEnabled = false;
    protected WXSDKInstance weexInstance;
    private WeexBundleLoader weexLoader;
    protected ViewGroup container;
    private String bundleUrl;
    private String fallbackUrl;
    /**
     * Set by each renderPage call and true only for asset renders; onException uses it to stop a
     * failing asset render from falling back again.
     */
    private boolean localRender;

    private Map<String, Object> params = new HashMap<>();

    public void addParams(Map<String, Object> extraParams) {
        params.putAll(extraParams);
    }

    protected final void setContainer(ViewGroup container) {
        this.container = container;
    }

    public ViewGroup getContainer() {
        return container;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        weexLoader = new WeexBundleLoader();

        // A view that is created again first destroys any instance left from before, so each view
        // has exactly one instance, with this fragment as its listener.
        destroyInstance();
        createInstance();
        weexInstance.onActivityCreate();

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Lifecycle calls are forwarded only while the fragment is attached to an activity.
        if (weexInstance != null && isAdded()) {
            weexInstance.onActivityResume();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (weexInstance != null && isAdded()) {
            weexInstance.onActivityStop();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (weexInstance != null && isAdded()) {
            weexInstance.onActivityPause();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The instance is destroyed with the view, not with the fragment; the next onCreateView
        // builds a new one.
        destroyInstance();
        RequestManager.cancelAll(this);
    }

    protected void destroyInstance() {
        if (weexInstance != null) {
            weexInstance.onActivityDestroy();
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
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Null after onDestroyView, so the result is only forwarded while a view exists.
        if (weexInstance != null) {
            weexInstance.onActivityResult(requestCode, resultCode, intent);
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    public String getBundleUrl() {
        return bundleUrl;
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
        // The instance is bound to the hosting activity, so getActivity() must be non-null when it
        // is created.
        weexInstance = new WXSDKInstance(getActivity());
        weexInstance.registerRenderListener(this);
    }

    private void renderPage(boolean remote) {
        String jsonInitData = null;
        // Rendering needs a container, and asset renders also need a non-empty fallbackUrl;
        // otherwise the method only logs.
        if (container != null && (remote || !TextUtils.isEmpty(fallbackUrl))) {
            if (weexInstance == null) {
                createInstance();
            }
            Map<String, Object> options = new HashMap<>();
            options.put("bundleUrl", bundleUrl);
            options.put("statusBarHeight", SizeUtils.px2dp(DeviceUtils.getStatusBarHeight(getActivity())));
            if (params != null && params.size() > 0) {
                options.put("params", params);
            }
            localRender = !remote;
            // With remote true the loader gets (bundleUrl, ""), which means the cache or the
            // network. With remote false it gets ("", fallbackUrl), which means the asset bundle.
            // bundleUrl is always the page name.
            weexLoader.renderBundle(remote ? bundleUrl : "", remote ? "" : fallbackUrl, weexInstance, bundleUrl, jsonInitData, options);
        } else {
            Logger.e("Can't render page, container is null");
        }
    }

    @Override
    public void onViewCreated(WXSDKInstance instance, View view) {
        Logger.info("render onViewCreated..." + this);

        if (container != null) {
            container.addView(view);
            // Once a view is shown, release builds with the cache on download bundleUrl into the
            // MD5-named file, and a later renderBundle picks that file up. This happens on every
            // view creation, including renders from the asset or from the cache. Debug builds
            // never fill the cache.
            if (!AppUtils.isAppDebug() && cacheEnabled) {
                weexLoader.downloadBundle(bundleUrl);
            }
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

        // Each render exception is reported to MobclickAgent with the current user's id before the
        // fallback check.
        MobclickAgent.reportError(instance.getContext(), "userid:" + UserSession.getUserInfo().getUserId() + " -- renderException: errCode： " + errCode + " msg:" + msg);

        if (localRender) {
            return;
        }

        // The reload event carries an empty cache path; then the cache lookup for bundleUrl is
        // attempted and the asset bundle is rendered.
        WeexReloadEvent event = new WeexReloadEvent("reload_angel_event", "");
        EventBus.getDefault().post(event);

        weexLoader.deleteCachedBundle(bundleUrl);
        renderLocalPage();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Can run before onCreateView or after onDestroyView, when there is no instance.
        if (weexInstance == null) {
            return;
        }

        // Visibility maps to Weex resume or pause, so a page that is hidden but still attached is
        // paused.
        if (isVisibleToUser) {
            weexInstance.onActivityResume();
        } else {
            weexInstance.onActivityPause();
        }

    }
}
