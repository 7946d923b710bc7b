package com.velvilix.videoplusbrowser.app;

import com.velvilix.videoplusbrowser.framework.TabManager;
import com.velvilix.videoplusbrowser.home.LeoHomeView;

public final class BrowserManager {
	
	private static BrowserManager instance;
	private TabManager windowManager;
	
	public static synchronized BrowserManager getInstance() {
		if(instance == null) {
			instance = new BrowserManager();
		}
		
		return instance;
	}
	
	public final void setWindowManager(TabManager manager) {
		windowManager = manager;
	}
	
	public final void loadUrl(String url) {
		windowManager.loadUrl(url);
	}
	
	public final TabManager getWindowManager() {
		return windowManager;
	}
	
	/**
	 * 浏览器暂停
	 */
	public final void pause() {
		windowManager.pauseCurrent();
	}

	/**
	 * 浏览器恢复
	 */
	public final void resume() {
		windowManager.resumeCurrent();
	}

	/** Return true if back available; otherwise return false. */
	public final boolean canGoBack() {
		return windowManager.canGoBack();
	}

	/** Press back in webpage. */
	public final void goBack() {
		windowManager.goBack();
	}

	/** Return true if forward available; otherwise return false. */
	public final boolean canGoForward() {
		return windowManager.canGoForward();
	}

	/** Press forward in webpage. */
	public final void goForward() {
		windowManager.goForward();
	}
	
	public final boolean isHomeShowing() {
		return windowManager.getCurrentTab().getActiveView() instanceof LeoHomeView;
	}
}
