package com.obtara.easylive.ui.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.obtara.easylive.ui.widget.pulltorefresh.base.PullToRefreshBase;

/**
 * A WebView that is refreshed by pulling down from the top of the page.
 */
public class PullToRefreshWebView extends PullToRefreshBase<WebView> {

    public PullToRefreshWebView(Context context) {
        super(context);
    }

    public PullToRefreshWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected WebView createRefreshableView(Context context, AttributeSet attrs) {
        WebView webView = new WebView(context);
        webView.setId(android.R.id.content);
        return webView;
    }
}
