/*
 * Plugs a plain WebView into the pull-to-refresh base. It can be pulled when the WebView is
 * scrolled to its top, and it detects its bottom by comparing scroll position plus height with the
 * page's content height in pixels. It can also switch the WebView's cache mode.
 */
package com.pg.view.pullrefreshview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * 可下拉刷新的WebView
 */
public class PullToRefreshWebView extends PullToRefreshBase<WebView> {

    public PullToRefreshWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected WebView createRefreshableView(Context context, AttributeSet attrs) {
        // The attributes (id, size) belong to this wrapper, so the WebView is made without them.
        return new WebView(context);
    }

    @Override
    protected boolean isReadyForPullDown() {
        return getRefreshableView().getScrollY() <= 0;
    }

    @Override
    protected boolean isReadyForPullUp() {
        WebView webView = getRefreshableView();
        // getContentHeight is in CSS pixels, so it is scaled by the screen density to compare with
        // view pixels: 1000 at density 2 becomes 2000.
        float contentHeight = webView.getContentHeight() * getResources().getDisplayMetrics().density;
        return webView.getScrollY() + webView.getHeight() >= (int) contentHeight;
    }

    /** 设置WebView是否使用缓存 **/
    public void setWebViewCacheEnabled(boolean enabled) {
        WebSettings settings = getRefreshableView().getSettings();
        // LOAD_DEFAULT uses cached responses under normal HTTP caching rules, while LOAD_NO_CACHE
        // always loads from the network.
        settings.setCacheMode(enabled ? WebSettings.LOAD_DEFAULT : WebSettings.LOAD_NO_CACHE);
    }
}
