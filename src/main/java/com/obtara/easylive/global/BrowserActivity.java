/*
 * Hosts a pull-to-refresh WebView that opens the URL passed in the intent extras, sends app-scheme
 * and .apk links to SchemeRouter, and adds Android query parameters for two domains. WebView
 * callbacks post numbered messages to a BrowserHandler, which shows or hides the loading view, the
 * error layout and a warning dialog on the main thread. The hasLoadError flag is set by load
 * errors and cleared before each load, and it decides what message 631 shows. The title bar is
 * rebuilt whenever the page title changes, with a share action unless currentUrl contains an entry
 * of shareBlockedUrls. A local auth broadcast reloads the page, and finishing routes to an
 * optional ad URL.
 */
package com.obtara.easylive.global;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.tortavio.blankj.utilcode.util.ScreenUtils;
import com.tortavio.live.R;
import com.tortavio.volley.error.VolleyError;
import com.obtara.easylive.HXShareType;
import com.obtara.easylive.api.ApiClient;
import com.obtara.easylive.api.CommonParams;
import com.obtara.easylive.base.EasyliveActivity;
import com.obtara.easylive.EasyLiveManager;
import com.obtara.easylive.ResultCallback;
import com.obtara.easylive.config.Logger;
import com.obtara.easylive.model.ActionItem;
import com.obtara.easylive.model.ElExtraData;
import com.obtara.easylive.model.WebShareEntity;
import com.obtara.easylive.net.UrlUtils;
import com.obtara.easylive.net.callback.ApiResponseListener;
import com.obtara.easylive.ui.DialogUtils;
import com.obtara.easylive.ui.widget.MyTitleBar;
import com.obtara.easylive.ui.widget.pulltorefresh.PullToRefreshWebView;
import com.obtara.easylive.ui.widget.pulltorefresh.base.PullToRefreshBase;
import com.obtara.easylive.utils.AppContextHolder;
import com.obtara.easylive.utils.Base64Utils;
import com.obtara.easylive.utils.CommonUtil;
import com.obtara.easylive.utils.DeviceUtils;
import com.obtara.easylive.utils.EmptyUtils;
import com.obtara.easylive.utils.SchemeRouter;
import com.obtara.easylive.utils.StorageUtils;
import com.obtara.easylive.utils.ToastUtil;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class BrowserActivity extends EasyliveActivity {
    private static final String TAG = "BrowserActivity";

    private String pageTitle;
    /**
     * Set by onReceivedError and read by handler message 631 to choose the error layout over the
     * page. It is cleared before every load or reload.
     */
    private boolean hasLoadError = false;

    private PullToRefreshWebView pullRefreshView;
    private WebView webView;
    private View loadMoreView = null;
    private View emptyLayout = null;
    private Dialog alertDialog;
    /**
     * Created while the activity is constructed, so it is bound to the main looper. Every WebView
     * callback reports to it by message code.
     */
    private Handler handler = new BrowserHandler(this);

    /**
     * Substrings that hide the share action when found anywhere in currentUrl. The static block
     * fills it once from string resources plus a literal query flag.
     */
    static Set<String> shareBlockedUrls = new HashSet<>();

    /**
     * The last http URL passed to openUrl, without the added Android params. Sharing and canShare
     * both read it.
     */
    String currentUrl;
    /**
     * Routed through SchemeRouter in finish when not empty.
     */
    String adUrl;
    /**
     * Stays true in this class, so eligible host URLs get the params in openUrl.
     */
    boolean addAndroidParams = true;

    static {
        // Runs at class load, so AppContextHolder must already hold a context before this class is
        // first used.
        shareBlockedUrls.add("sharedisable=1");
        shareBlockedUrls.add(AppContextHolder.getContext().getString(R.string.personal_about_agreement_url));
        shareBlockedUrls.add(AppContextHolder.getContext().getString(R.string.personal_user_prifit_url));
        shareBlockedUrls.add(AppContextHolder.getContext().getString(R.string.personal_user_exchange_url));
        shareBlockedUrls.add(AppContextHolder.getContext().getString(R.string.personal_profit_agreement_url));
        shareBlockedUrls.add(AppContextHolder.getContext().getString(R.string.privacy_url));
        shareBlockedUrls.add(AppContextHolder.getContext().getString(R.string.personal_user_agreement_url));
        shareBlockedUrls.add(AppContextHolder.getContext().getString(R.string.check_in_url));
    }

    @Override
    @SuppressLint({"SetJavaScriptEnabled", "NewApi"})
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.el_activity_browser, true);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // With no extras there is no URL, and returning here skips view, WebView and receiver
        // setup.
        if (EmptyUtils.isNull(getIntent().getExtras())) {
            return;
        }
        currentUrl = getIntent().getStringExtra("intenturl");
        adUrl = getIntent().getStringExtra("bundle_extra_ad");

        // currentUrl must be read before initViews, which checks it for the scratch case.
        // initViews must also run before initWebView, because webView comes from the
        // pull-to-refresh wrapper. openUrl then needs the configured WebView.
        initViews();
        initWebView();
        openUrl(currentUrl);
        registerAuthReceiver();
    }

    /**
     * Reached through handler message 634 after an auth broadcast. It clears the error flag first,
     * so the following 631 hides the error layout.
     */
    private void reloadPage() {
        if (webView != null) {
            hasLoadError = false;
            webView.reload();
        }
    }

    @SuppressLint({"SetJavaScriptEnabled", "NewApi"})
    @SuppressWarnings("deprecation")
    private void initWebView() {
        WebSettings webSetting = webView.getSettings();
        webSetting.setAllowFileAccessFromFileURLs(false);
        webSetting.setAllowUniversalAccessFromFileURLs(false);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        if (webSetting != null) {
            webSetting.setJavaScriptEnabled(true);
            webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
            webSetting.setBuiltInZoomControls(false);
            webSetting.setSupportMultipleWindows(false);
            webSetting.setSupportZoom(false);
            String UA = webSetting.getUserAgentString();
            // Keeps the default agent string and appends a token carrying the app version from
            // DeviceUtils.
            webSetting.setUserAgentString(UA + " EasyLive/" + DeviceUtils.getAppVersion());
            webSetting.setDomStorageEnabled(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                webSetting.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            }
        }
        webView.requestFocus(View.FOCUS_DOWN);
        webView.clearView();

        // Selects LOAD_DEFAULT caching. The other branch of setCacheEnabled clears caches instead.
        setCacheEnabled(true);

        webView.setWebViewClient(new WebViewClient() {

            // Every in-page navigation goes through openUrl, which either loads the URL here or
            // hands it to SchemeRouter. Returning true stops the WebView from loading the URL by
            // itself.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                openUrl(url);
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                // Only DNS failures get a toast. Every error then hides the loading view through
                // 631. The flag is set after the message is posted, but the handler runs later on
                // the same thread, so 631 already sees it as true.
                if (errorCode == WebViewClient.ERROR_HOST_LOOKUP) {
                    ToastUtil.showShortToast(R.string.web_net_error);
                }
                handler.sendMessage(handler.obtainMessage(631, description));
                hasLoadError = true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                updateTitle(webView.getTitle(), false);
                // Calls setShareUrlParams in the page and passes its result to
                // window.jsobj.getContent. Both names must exist in the page for this to do
                // anything.
                view.loadUrl("javascript:window.jsobj.getContent(setShareUrlParams())");
                handler.sendMessage(handler.obtainMessage(631, url));
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // A load starting at the hard-coded host is stopped and message 633 shows a
                // warning dialog. Every other load shows the loading view through 630.
                if (url != null && url.contains("apk.7816480.com")) {
                    view.stopLoading();
                    handler.sendEmptyMessage(633);
                } else {
                    handler.sendEmptyMessage(630);
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancels any load that hits an SSL error instead of proceeding.
                handler.cancel();
            }

            @Override
            public void onLoadResource(WebView view, String s) {
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                updateTitle(title, false);
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult jsResult) {
                // Shows the page alert as a non-cancelable app dialog. jsResult is confirmed only
                // when the button is pressed, so the page script waits until then. The dialog is
                // stored so onDestroy can dismiss it.
                alertDialog = DialogUtils.showAlertDialog(BrowserActivity.this, message, "", getString(R.string.understand),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                jsResult.confirm();
                            }
                        });
                alertDialog.setCancelable(false);
                return true;
            }

            @Override
            public void onReachedMaxAppCacheSize(long requiredStorage, long quota, WebStorage.QuotaUpdater quotaUpdater) {
                // Grants double the requested size, so a 5 MB request gets a 10 MB quota.
                quotaUpdater.updateQuota(requiredStorage * 2);
            }
        });

    }

    /**
     * Ignores empty URLs. The xiaochangmars prefix and every other non-http URL go to
     * SchemeRouter. URLs ending in .apk are base64-encoded into an otherapp route. Only http URLs
     * update currentUrl and load here.
     */
    private void openUrl(String url) {
        if (CommonUtil.isEmpty(url)) {
            return;
        }
        hasLoadError = false;
        if (url.startsWith("xiaochangmars")) {
            SchemeRouter.handleUri(this, url);
        } else if (url.endsWith(".apk")) {
            SchemeRouter.handleUri(this, "xiaochangmars://?ac=otherapp&otherapp=" + StorageUtils.base64Encode(url));
        } else if (url.startsWith("http")) {
            currentUrl = url;
            // The cheap contains check filters first. The parsed host must then equal one of the
            // domains or be a subdomain of it, so a URL that only names a domain in its path or
            // query is skipped.
            if (addAndroidParams && (url.contains("live.example") || url.contains("site.example"))) {
                Uri uri = Uri.parse(url);
                String host = "";
                if (uri != null) {
                    host = uri.getHost();
                }
                if (host != null && (isHostOf(host, "live.example") || isHostOf(host, "site.example"))) {
                    // Skipped if the marker is already present, so an already tagged URL is not
                    // tagged twice.
                    if (!url.contains("ac=android")) {
                        StringBuilder sb = new StringBuilder(url);
                        sb.append(sb.indexOf("?") == -1 && sb.indexOf("&") == -1 ? "?" : "&");
                        sb.append("ac=android");
                        sb.append(CommonParams.getEncodedParams());
                        url = sb.toString();
                    }
                }
            }
            // Loads the tagged URL, while currentUrl keeps the untagged form set above.
            webView.loadUrl(url);

        } else {
            SchemeRouter.handleUri(this, url);
        }
    }

    /**
     * A case-insensitive match on a dot boundary. 'm.live.example' and 'LIVE.example' match
     * 'live.example', but 'evillive.example' does not.
     */
    private static boolean isHostOf(String host, String domain) {
        String h = host.toLowerCase(Locale.US);
        return h.equals(domain) || h.endsWith("." + domain);
    }

    /**
     * Without force, empty or unchanged titles are dropped, so the title bar is not rebuilt for
     * repeated titles from onPageFinished and onReceivedTitle. A forced empty title keeps the
     * previous pageTitle.
     */
    private void updateTitle(final String title, boolean force) {
        if (!force && (TextUtils.isEmpty(title)
                || title.equals(pageTitle))) {
            return;
        }
        if (!TextUtils.isEmpty(title)) {
            pageTitle = title;
        }
        // Posted to the handler so the rebuild runs on the main thread. canShare checks currentUrl
        // as it stands when the runnable executes.
        handler.post(new Runnable() {
            @Override
            public void run() {
                MyTitleBar titleBar = getTitleBar();
                titleBar.getTitle().setSingleLine();
                // Caps the title at 80% of the screen width, e.g. 864 px on a 1080 px screen, and
                // cuts off the end with an ellipsis.
                titleBar.getTitle().setMaxWidth(ScreenUtils.getScreenWidth() * 8 / 10);
                titleBar.getTitle().setEllipsize(TextUtils.TruncateAt.END);
                if (canShare()) {
                    titleBar.setSimpleMode(pageTitle, new ActionItem(R.drawable.el_share_black, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showLoadingDialog();
                            // Requests share data for currentUrl. Both outcomes end by hiding the
                            // loading dialog shown just before.
                            ApiClient.getInstance().getShareApi().requestWebShare(
                                    BrowserActivity.this, currentUrl,
                                    new ApiResponseListener<WebShareEntity>() {
                                        @Override
                                        public void handleResult(WebShareEntity shareData, VolleyError volleyError) {
                                            if (volleyError == null && shareData != null) {
                                                Logger.log(TAG, "url:" + currentUrl
                                                        + " " + shareData.shorturl + " "
                                                        + shareData.icon + " "
                                                        + shareData.pic + " "
                                                        + shareData.content);
                                                shareContent(shareData.shorturl,
                                                        shareData.shorturl2,
                                                        shareData.icon,
                                                        shareData.pic,
                                                        shareData.content, shareData.cbItemIcon);
                                            } else {
                                                // On an error or missing data, falls back to the
                                                // page URL, its base64 form, two fixed images and a
                                                // default text resource.
                                                shareContent(currentUrl,
                                                        StorageUtils.base64Encode(currentUrl),
                                                        "http://v2.cdn.example/-/89a922932ee5f51a/logo_200_200.jpg",
                                                        "http://v2.cdn.example/-/dd97c13c8a537602/marsshare.jpg",
                                                        getString(R.string.url_share_content), "");
                                            }
                                            hideLoadingDialog();
                                        }
                                    });
                        }
                    }));
                } else {
                    titleBar.setSimpleMode(pageTitle);
                }
                // The title bar's back arrow closes the activity outright, unlike the back key,
                // which first walks WebView history.
                titleBar.getLeftView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
            }
        });

    }

    /**
     * A substring match, so 'sharedisable=1' anywhere in the URL, or a blocked URL inside a longer
     * one, disables sharing.
     */
    private boolean canShare() {
        for (String url : shareBlockedUrls) {
            if (currentUrl.contains(url)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Any exception from the settings or cache calls is only printed, and the method returns
     * normally.
     */
    public void setCacheEnabled(boolean enable) {
        try {
            if (enable) {
                webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            } else {
                webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                webView.clearCache(true);
                UrlUtils.clearCache(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills empty image, target and Weibo image arguments with fixed defaults and currentUrl, then
     * builds the bundle passed to EasyLiveManager.share.
     */
    private void shareContent(String url, final String hxshareUrl, String imageUrl,
                              String weiboImageUrl, String content, String cbItemIcon) {
        if (TextUtils.isEmpty(imageUrl)) {
            imageUrl = "http://v2.cdn.example/-/89a922932ee5f51a/logo_200_200.jpg";
        }
        if (TextUtils.isEmpty(url)) {
            url = currentUrl;
        }
        if (TextUtils.isEmpty(weiboImageUrl)) {
            weiboImageUrl = "http://v2.cdn.example/-/dd97c13c8a537602/marsshare.jpg";
        }
        Bundle bundle = new Bundle();
        bundle.putString("title", pageTitle);
        bundle.putString("imageUrl", imageUrl);
        bundle.putString("tortavio_target_url", hxshareUrl);
        bundle.putString("targetUrl", url);
        bundle.putString("summary", content);
        // The in-app target wraps the base64 of url in the scheme's webview action.
        bundle.putString("tortavio_target_url",
                "tortavio://?ac=webview&customurl=" +
                        Base64Utils.encode(url.getBytes()));
        bundle.putString("tortavio_content", content);
        bundle.putString("weiboimgurl", weiboImageUrl);
        ElExtraData data = new ElExtraData(cbItemIcon);
        bundle.putString("easyliveextradata", data.toJson());
        data = new ElExtraData("");
        bundle.putString("easyliveextradata", data.toJson());
        bundle.putString("umeng_event", "网页分享");
        // Both callbacks are empty, so the share outcome is not acted on here.
        EasyLiveManager.getInstance().share(this, bundle, new ResultCallback<HXShareType>() {
            @Override
            public void onFailure(int errorCode, String desc) {

            }

            @Override
            public void onSuccess(HXShareType hxShareType) {

            }
        });

    }

    private void goBackInWebView() {
        if (webView.canGoBack()) {
            webView.goBack();
        }
    }

    /**
     * 初始化页面元素
     */
    private void initViews() {
        // webView stays null until this line runs, because it is the wrapper's refreshable view.
        pullRefreshView = (PullToRefreshWebView) findViewById(R.id.webpageView);
        pullRefreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        webView = pullRefreshView.getRefreshableView();
        loadMoreView = findViewById(R.id.loadmore);
        emptyLayout = findViewById(R.id.empty_layout);
        emptyLayout.setBackgroundColor(getResources().getColor(R.color.el_base_txt_white3));

        // Pulling from the top clears the error flag and reloads. The reload's callbacks then send
        // 630 and 631, and 631 ends the refresh animation.
        pullRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<WebView>() {
            @Override
            public void onRefresh(PullToRefreshBase<WebView> refreshView, PullToRefreshBase.Mode refreshMode) {
                if (refreshMode == PullToRefreshBase.Mode.PULL_FROM_START) {
                    hasLoadError = false;
                    refreshView.getRefreshableView().reload();
                }
            }
        });

        // Pull-to-refresh is turned off when 'wScratch' appears after the first character of the
        // URL. A match at index 0 leaves it on.
        if (CommonUtil.isNotEmpty(currentUrl) && currentUrl.indexOf("wScratch") > 0) {
            pullRefreshView.setMode(PullToRefreshBase.Mode.DISABLED);
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterAuthReceiver();
        if (alertDialog != null) {
            if (alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
            alertDialog = null;
        }
        // Stops loading, blanks the page, drops both clients, removes the view from its parent and
        // only then destroys it. Nulling webView makes reloadPage skip it afterwards.
        if (webView != null) {
            webView.stopLoading();
            webView.loadData("", "text/html", "utf-8");
            webView.reload();
            webView.setWebChromeClient(null);
            webView.setWebViewClient(null);
            ViewGroup parent = (ViewGroup) webView.getParent();
            if (parent != null) {
                parent.removeView(webView);
            }
            webView.destroy();
            webView = null;
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through WebView history while it can, then closes the activity. Other keys
        // return false without calling super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack()) {
                goBackInWebView();
                return true;
            } else {
                finish();
                return true;
            }
        }
        return false;
    }


    @Override
    public void finish() {
        // The ad route runs after super.finish, for both the back key and the title bar's back
        // arrow.
        super.finish();
        if (!TextUtils.isEmpty(adUrl)) {
            SchemeRouter.handleUri(this, adUrl);
        }
    }

    /**
     * An empty URL shows a toast and launches nothing. startWithAd does not make this check.
     */
    public static void start(Context context, String url) {
        if (CommonUtil.isEmpty(url)) {
            ToastUtil.showLongToast(R.string.invalidate_link);
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString("intenturl", url);
        launch(context, bundle);
    }

    public static void startWithAd(Context context, String url, String adUrl) {
        Bundle bundle = new Bundle();
        bundle.putString("intenturl", url);
        bundle.putString("bundle_extra_ad", adUrl);
        launch(context, bundle);
    }

    /**
     * A null context skips the launch without any message.
     */
    private static void launch(Context context, Bundle extras) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, BrowserActivity.class);
        intent.putExtras(extras);
        context.startActivity(intent);
    }

    /**
     * Holds the activity weakly and drops messages once it is gone or finishing.
     */
    static class BrowserHandler extends Handler {
        WeakReference<BrowserActivity> activityRef;

        BrowserHandler(BrowserActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        boolean isActivityGone() {
            return activityRef == null ||
                    activityRef.get() == null ||
                    activityRef.get().isFinishing();
        }

        @Override
        public void handleMessage(Message msg) {
            final BrowserActivity activity = activityRef.get();
            if (isActivityGone()) {
                return;
            }
            switch (msg.what) {
                // 630 is sent when a page starts loading and brings the loading view to the front.
                case 630:
                    activity.loadMoreView.setVisibility(View.VISIBLE);
                    activity.loadMoreView.bringToFront();
                    break;
                // 631 is sent when a page finishes or fails. It hides the loading view and shows
                // the error layout or the page depending on hasLoadError.
                case 631:
                    activity.loadMoreView.setVisibility(View.GONE);
                    if (activity.hasLoadError) {
                        activity.emptyLayout.setBackgroundColor(
                                activity.getResources().getColor(R.color.el_base_txt_white3));
                        activity.emptyLayout.setVisibility(View.VISIBLE);
                        TextView textView = (TextView) (activity.emptyLayout
                                .findViewById(R.id.empty_tips));
                        textView.setText(activity.getString(R.string.error_network_simple));
                        textView.setVisibility(View.VISIBLE);
                        activity.emptyLayout.bringToFront();
                    } else {
                        if (activity.emptyLayout != null) {
                            activity.emptyLayout.setVisibility(View.GONE);
                        }
                    }
                    activity.pullRefreshView.onRefreshComplete();
                    // Scrolls the page back to the top 30 ms after the refresh completes.
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            activity.pullRefreshView.getRefreshableView().scrollTo(0, 0);
                        }
                    }, 30);
                    break;
                // 633 shows a warning dialog with a dismiss-only button after a load to the
                // hard-coded host is stopped.
                case 633:
                    DialogUtils.showMessageDialog(
                            activity,
                            "火星检测到你的请求已被恶意网址劫持，网址是http://apk.7816480.com。建议你切换到其他网络试试。\n如经常出现类似情况，请向工信部投诉举报。\n投诉电话：010-12300\n投诉地址：http://www.chinatcc.gov.cn/",
                            "加载网页失败", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();

                                }
                            });
                    break;
                // 634 is the reload requested by authReceiver.
                case 634:
                    activity.reloadPage();
                    break;
            }

        }
    }

    /**
     * Any local broadcast with the auth action reloads the current page through message 634.
     */
    private BroadcastReceiver authReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (handler != null) {
                handler.sendEmptyMessage(634);
            }
        }
    };

    /**
     * The action string must match the sender's spelling exactly. Registration happens only when
     * onCreate got past its extras check.
     */
    private void registerAuthReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("AUTH_SUCCESS_BRAODCAST");
        LocalBroadcastManager.getInstance(this).registerReceiver(authReceiver, intentFilter);
    }

    private void unregisterAuthReceiver() {
        if (authReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(authReceiver);
        }
    }
}
