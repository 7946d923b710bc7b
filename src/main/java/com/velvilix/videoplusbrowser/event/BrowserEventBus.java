/*
 * Singleton that fans browser page events out to registered BrowserEventListener objects.
 * Progress, title and top-webview changes each call the matching callback on every listener, in
 * registration order. Each post holds the bus's monitor while it loops, and the instance is
 * created lazily on the first getInstance.
 */
package com.velvilix.videoplusbrowser.event;

import com.velvilix.videoplusbrowser.explorer.LeoWebview;

import java.util.ArrayList;

public final class BrowserEventBus extends ListenerRegistry{
	
	static BrowserEventBus instance;
	
	public static BrowserEventBus getInstance() {
		if(instance == null) {
			instance = new BrowserEventBus();
		}
		
		return instance;
	}
	
	/**
	 * Overloads the inherited register(Object) with a listener-typed entry; the null and duplicate
	 * checks come from the parent.
	 */
	public final void register(BrowserEventListener listener) {
		super.register(listener);
	}
	
	public final void postProgress(LeoWebview webview, int progress) {
		synchronized (this) {
			for (BrowserEventListener listener: (ArrayList<BrowserEventListener>)listeners) {
				listener.onProgressChanged(webview, progress);
			}
		}
	}
	
	public final void updateTitle(LeoWebview webview, String title) {
		synchronized (this) {
			for (BrowserEventListener listener: (ArrayList<BrowserEventListener>)listeners) {
				listener.onReceivedTitle(webview, title);
			}
		}
	}
	
	public final void setAddressBarVisible(LeoWebview webview, boolean hasTopWebView) {
		synchronized (this) {
			for (BrowserEventListener listener: (ArrayList<BrowserEventListener>)listeners) {
				listener.onWebviewTop(webview, hasTopWebView);
			}
		}
	}
}
