/*
 * Callbacks that BrowserEventBus calls on each registered listener for page progress, title and
 * top-webview state.
 */
package com.velvilix.videoplusbrowser.event;

import com.velvilix.videoplusbrowser.explorer.LeoWebview;

/**
 * 浏览器事件监听器
 */
public interface BrowserEventListener {

	void onProgressChanged(LeoWebview leoWebView, int progress);

	void onReceivedTitle(LeoWebview leoWebView, String title);

	void onWebviewTop(LeoWebview leoWebView, boolean isTop);
}
