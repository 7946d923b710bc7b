/*
 * Callbacks through which a LeoWebview reports page loading stages, title changes and address bar
 * visibility to its owner. Tab implements them and turns these events into mode switches, history
 * writes and event bus updates.
 */
package com.velvilix.videoplusbrowser.explorer;

import android.webkit.WebView;

/**
 * 统一负责各页面加载的每个阶段回调
 */
public interface WebViewLoadListener {

    /**
     * 回调 webview的onPageFinished
     */
    public void onPageFinished(WebView webview, String url);

    /**
     * 回调 webview的onLoadResource
     */
    public void onLoadResource(WebView webview, String url);

    /**
     * 回调 webview的onPageStarted
     */
    public void onPageStarted(WebView webview, String url);

    /**
     * 回调 webview的onUpdateVisitedHistory
     */
    public void onUpdateVisitedHistory(WebView webview, String url, boolean isReload);

    /**
     * 回调 webview的onReceivedTitle
     */
    public void onReceivedTitle(WebView webview, String title);

    /**
     * Takes no arguments; Tab answers it by sending back and forward availability again.
     */
    public void onRequestUpdate();

    public void onAddressBarVisibilityChanged(WebView webview, boolean isVisible);
}
