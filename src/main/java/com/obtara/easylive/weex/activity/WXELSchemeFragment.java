/*
 * Renders a Weex page in a fragment from its arguments: either "weexUrl" directly, or "weexKey"
 * looked up in the server config's weex resource map once the config is ready; "endStr" is
 * appended in both cases. loadUrl parses the URL and then, in order, sets the bundle URL, a
 * fallback script name, extra params from the JSON "params" query, and container sizing from
 * "showmode", "width" and "height", before rendering a local or remote page. The fragment is on
 * EventBus from view creation until view destruction and forwards map payloads to the page.
 * Tapping around a bottom or center panel finishes the activity.
 */
package com.obtara.easylive.weex.activity;

import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.tortavio.blankj.utilcode.util.AppUtils;
import com.tortavio.blankj.utilcode.util.ScreenUtils;
import com.tortavio.live.R;
import com.tortavio.weex.util.WeexUtil;
import com.google.gson.reflect.TypeToken;
import com.obtara.easylive.config.Logger;
import com.obtara.easylive.global.GlobalConfigManager;
import com.obtara.easylive.model.MessageEvent;
import com.obtara.easylive.utils.DeviceUtils;
import com.obtara.easylive.utils.EmptyUtils;
import com.obtara.easylive.utils.ParseUtils;
import com.obtara.easylive.utils.SerializableUtils;
import com.obtara.easylive.utils.SizeUtils;

import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class WXELSchemeFragment extends WXELBaseFragment implements View.OnClickListener {

    /**
     * Static, so it is shared by every instance. It is read only in resolveDebugUrl, and only
     * together with a debug build.
     */
    public static boolean debugMode = false;

    @Override
    public void initData(Bundle bundle) {

    }

    /**
     * Lets the size adjustment in applyLayout run at most once per fragment. It turns false on the
     * first layout in which the container has a nonzero height.
     */
    private boolean layoutPending = true;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.el_activity_weex_layout, container, false);

        ViewGroup weexContainer = (ViewGroup)rootView.findViewById(R.id.angel_weex_container);

        // This has to be set before any loadUrl call, because applyLayout sizes whatever
        // getContainer returns.
        setContainer(weexContainer);

        // Paired with the unregister in onDestroyView, so each created view holds exactly one
        // registration.
        EventBus.getDefault().register(this);

        if (getArguments() != null && getActivity() != null) {

            final String endStr = getArguments().getString("endStr");
            // Without a weexUrl the URL comes from the server config by "weexKey". If neither is
            // given, nothing is loaded and the empty layout is returned.
            if (getArguments() == null || TextUtils.isEmpty(getArguments().getString("weexUrl"))) {
                if(getArguments() != null && getArguments().getString("weexKey") != null){
                    final String weexKey = getArguments().getString("weexKey");
                    GlobalConfigManager.getInstance().onConfigReady(new Callable() {
                        @Override
                        public Void call() {
                            // The config callback can arrive after the fragment has been detached.
                            // Skipping it then avoids loading into a fragment that has no
                            // activity.
                            if (!isAdded()) {
                                return null;
                            }
                            // The value found for the key is joined with endStr as plain text,
                            // e.g. "pay.weex.js" and "?showmode=showBottom" give
                            // "pay.weex.js?showmode=showBottom".
                            loadUrl(GlobalConfigManager.getInstance().getServerConfig().getWeexResourceMap().get(weexKey) + endStr);
                            return null;
                        }
                    });
                }
                return rootView;
            }
            loadUrl(getArguments().getString("weexUrl") + endStr);
            getActivity().getWindow().setFormat(PixelFormat.TRANSLUCENT);
        }
        return rootView;
    }

    private void loadUrl(String tempWeexUrl) {
        Uri weexUri;
        try {
            weexUri = Uri.parse(tempWeexUrl);
        } catch (Exception e) {
            Logger.e("该路由存在问题:" + tempWeexUrl);
            return;
        }

        // The order matters: loadSubUrl reads getBundleUrl, so resolveDebugUrl must set the bundle
        // URL first.
        resolveDebugUrl(weexUri);
        loadSubUrl(weexUri);
        applyParams(weexUri);
        applyLayout(weexUri, getContainer());
        if (WeexUtil.USE_LOCAL_WEEX_PAGE) {
            renderLocalPage();
        } else {
            renderRemotePage();
        }
    }

    private void applyLayout(Uri weexUri, final ViewGroup container) {
        String showmode = weexUri.getQueryParameter("showmode");
        if (showmode == null) {
            showmode = "";
        }
        final String effectShowmode = showmode;
        // A width or height of 0 is later read as the full screen size.
        int width = ParseUtils.parseIntOrZero(weexUri.getQueryParameter("width"));
        String heightStr = weexUri.getQueryParameter("height");
        final int height = ParseUtils.parseIntOrZero(heightStr);
        final int effectWidth = width;

        // The listener waits for a layout pass in which the container has been measured. The first
        // such pass removes the listener and applies the size.
        container.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                // Layout passes with zero height leave the listener in place, so sizing is put off
                // until the container has real dimensions.
                if (container.getHeight() == 0) {
                    return;
                }
                // 只执行 一次
                container.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                if (!layoutPending) {
                    return;
                }

                layoutPending = false;

                // The cast requires the container's parent in this layout to be a RelativeLayout.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) container.getLayoutParams();

                // Sizes are given in dp, e.g. width=300 becomes SizeUtils.dip2px(300) pixels; an
                // absent width uses the whole screen width.
                int realWidth = effectWidth == 0 ? ScreenUtils.getScreenWidth() : SizeUtils.dip2px(effectWidth);
                int realHeight = height == 0 ? ScreenUtils.getScreenHeight() : SizeUtils.dip2px(height);
                // Only "showBottom" and "showCenter" change the params, and these names are
                // case-sensitive, unlike push/present. Every other mode keeps the container's
                // existing params, which are set back unchanged.
                if (effectShowmode.equals("showBottom")) {

                    layoutParams.width = realWidth;
                    layoutParams.height = realHeight;
                    // A tap on the parent outside the panel reaches onClick and finishes the
                    // activity. A clickable container consumes taps inside the panel, so they
                    // never reach the parent.
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                    ((View) container.getParent()).setOnClickListener(WXELSchemeFragment.this);
                    container.setClickable(true);

                } else if (effectShowmode.equals("showCenter")) {
                    layoutParams.width = realWidth;
                    layoutParams.height = realHeight;
                    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                    // 点击空白处关闭容器
                    ((View) container.getParent()).setOnClickListener(WXELSchemeFragment.this);
                    container.setClickable(true);
                }

                container.setLayoutParams(layoutParams);
            }
        });

        // Every mode except push/present gets a translucent window, so the page behind shows
        // around the panel; those two use the activity's full-screen theme instead.
        if (!effectShowmode.equalsIgnoreCase("push") && !effectShowmode.equalsIgnoreCase("present")) {
            getActivity().getWindow().setFormat(PixelFormat.TRANSLUCENT);
        }
    }

    @SuppressWarnings("unchecked")
    private void applyParams(Uri weexUri) {
        String paramsStr = weexUri.getQueryParameter("params");
        if (EmptyUtils.isNotNull(paramsStr)) {
            try {
                // The query value is URL-decoded once more and then read as a JSON object into a
                // map for addParams. A decode or parse failure is logged and the params are
                // skipped.
                paramsStr = URLDecoder.decode(paramsStr, "UTF-8");
                Map<String, Object> head = WeexUtil.getGson().fromJson(paramsStr, new TypeToken<HashMap<String, Object>>() {
                }.getType());
                addParams(head);
            } catch (Exception e) {
                Logger.e("params 参数解析失败:" + paramsStr + " " + e);
            }
        }
    }


    /**
     * 子 url，如：bar.weex.js ,pay.weex.js .etc
     */
    private void loadSubUrl(Uri weexUri) {
        String subUrlWeex4Test = weexUri.getQueryParameter("suburl");
        // With no suburl, the fallback comes from the last path segment of the bundle URL, e.g.
        // "pay.weex.js" becomes "pay.js". If the bundle URL is null or has no dot, the exception
        // is caught and logged.
        if (EmptyUtils.isBlank(subUrlWeex4Test)) {
            try {
                String index = getBundleUrl().substring(getBundleUrl().lastIndexOf("/") + 1);
                setFallbackUrl(index.substring(0, index.indexOf(".")) + ".js");
            } catch (Exception e) {
                Logger.e("没有找到该url对应的页面，并且本地也没有对应的地址");
            }
        } else {
            setFallbackUrl(subUrlWeex4Test);
        }
    }

    private void resolveDebugUrl(Uri weexUri) {
        String weexUrl = weexUri.getQueryParameter("url");
        Logger.e(AppUtils.isAppDebug() + "weexUrl1 " + weexUrl);
        // Only a debug build with debugMode on swaps the url. pk_rank pages go to one fixed
        // development address, and other pages go to a development host under the same base name,
        // e.g. "bar.weex.js" becomes "bar.js".
        if (AppUtils.isAppDebug() && debugMode && weexUrl != null) {
            String endStr = weexUrl.substring(weexUrl.lastIndexOf("/") + 1);
            if (endStr.contains("pk_rank")) {
                weexUrl = "http://192.168.63.33:8081/dist/src/pk/pk_rank.weex.js";
            } else {
                weexUrl = "http://192.168.1.115:8000/" + endStr.substring(0, endStr.indexOf(".")) + ".js";
            }
        }

        Logger.e("weexUrl2 " + weexUrl);

        // The bundle URL is set even when the query has no "url", leaving it null.
        setBundleUrl(weexUrl);
    }

    @Override
    public void onResume() {
        super.onResume();
        // 低于 Android 5.0 时，隐藏 decorView 中高度等于导航栏高度的子视图
        SerializableUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    if (getActivity() != null) {

                        try {
                            View decorView = getActivity().getWindow().getDecorView();
                            Class clazz = Class.forName("android.view.ViewGroup");

                            Field field = clazz.getDeclaredField("mChildren");
                            field.setAccessible(true);

                            View[] views = (View[]) field.get(decorView);
                            if (!(views[1] instanceof LinearLayout) && views[1].getHeight() == DeviceUtils.getNavigationBarHeight(getActivity())) {
                                views[1].setVisibility(View.GONE);
                            }
                        } catch (Throwable e) {
                            // ignore
                        }
                    }
                }
            }
        }, 300);
        // The page gets an "onResume" event with an empty map on every resume.
        EventTracker.fireEvent("onResume", new HashMap<String, Object>());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(MessageEvent event) {
        if (event == null) {
            return;
        }

        // Only payloads that are a Map are forwarded, under the event's own name; anything else is
        // dropped.
        if (event.getObj() instanceof Map) {
            EventTracker.fireEvent(event.getEvent(), (Map<String, Object>) event.getObj());
        }
    }

    @Override
    public void onClick(View v) {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }
}
