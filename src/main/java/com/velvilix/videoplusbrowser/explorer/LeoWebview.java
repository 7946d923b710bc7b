/*
 * WebView subclass that sets up settings, caching and downloads, installs its own LeoWebViewClient
 * and LeoWebChromeClient, and forwards their callbacks to one WebViewLoadListener supplied by its
 * owner. The constructor must store the context before initWebview reads resources from it. The
 * title lives in mWebTitle, which is reset at page start and filled on the first resource load.
 * Home page mode from setOnhome changes link handling and what follows a download, while a home
 * view given by setHomeView receives scroll and overscroll events.
 */
package com.velvilix.videoplusbrowser.explorer;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.velvilix.videoplusbrowser.R;
import com.velvilix.videoplusbrowser.event.BrowserEventBus;
import com.velvilix.videoplusbrowser.framework.ui.LongPressHandler;
import com.velvilix.videoplusbrowser.home.HomePageManager;
import com.velvilix.videoplusbrowser.home.LeoHomeView;
import com.velvilix.videoplusbrowser.logging.AppConfig;
import com.velvilix.videoplusbrowser.setting.AppSettings;
import com.velvilix.videoplusbrowser.video.LeoFullScreenVideo;

public class LeoWebview extends WebView {
	LeoWebViewClient mWebViewClient;
	Context mContext;
	WebViewLoadListener mWebViewLoadListener;

	/**
	 * Read from the address bar dimension resource in initWebview.
	 */
	int mAddressBarHeight;
	/**
	 * Progress is posted to the event bus only while this is true.
	 */
	private boolean mIsForeGround = false;

	private LeoHomeView mHomeView;
	public String mWebTitle = "";
	/**
	 * Read by LeoWebViewClient and DownloadStartListener to route link loads and to step back
	 * after a download.
	 */
	public boolean mIsOnHome = false;

	private LeoFullScreenVideo mFullScreenVideo;

	public LeoWebview(Context context) {
		super(context);

		this.mContext = context;
		// Settings run first; initWebview then installs the clients, the touch listener and the
		// full-screen helper.
		initializeOptions();
		initWebview();
	}

	private void initWebview() {

		mWebViewClient = new LeoWebViewClient();
		setWebViewClient(mWebViewClient);

		LeoWebChromeClient leoChromeClient = new LeoWebChromeClient();
		setWebChromeClient(leoChromeClient);

		mAddressBarHeight = (int) mContext.getResources().getDimension(
				R.dimen.address_bar_hight);
		setOnTouchListener(new WebViewTouchListener(this));

		mFullScreenVideo = new LeoFullScreenVideo();
		// The helper is reset to embedded mode before the chrome client receives it.
		mFullScreenVideo.resetToEmbedded();
		leoChromeClient.attachFullScreenVideo(mFullScreenVideo);
	}

	private void initializeOptions() {

		final WebSettings webSettings = getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setLoadsImagesAutomatically(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(false);
		webSettings.setSaveFormData(AppSettings.getInstance().isSaveForm());
		webSettings.setSavePassword(AppSettings.getInstance().isSavePassword());
		webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);

		webSettings.setBuiltInZoomControls(true);
		webSettings.setDisplayZoomControls(false);

		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		webSettings.setUserAgentString("");

		// Cookies are accepted only when the allow-save setting is on.
		CookieManager.getInstance().setAcceptCookie(
				AppSettings.getInstance().isAllowSave());

		// Plugin state is set only on platform versions above ECLAIR_MR1.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
			webSettings.setPluginState(WebSettings.PluginState.valueOf(WebSettings.PluginState.ON_DEMAND
					.toString()));
		}

		webSettings.setSupportZoom(true);
		this.setLongClickable(true);
		this.setScrollbarFadingEnabled(true);
		this.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		this.setDrawingCacheEnabled(true);

		webSettings.setAppCacheEnabled(true);
		webSettings.setAppCacheMaxSize(CACHE_SIZE);
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		webSettings.setDatabaseEnabled(true);

		webSettings.setDomStorageEnabled(true);

		// The database and the application cache both use the same storage directory that
		// downloads are saved to.
		webSettings.setDatabasePath(AppConfig.getStorageDir());
		webSettings.setAppCachePath(AppConfig.getStorageDir());
		// Downloads started by pages go to DownloadStartListener, which may show a hint dialog
		// first.
		setDownloadListener(new DownloadStartListener(this));
	}

	/**
	 * 8 × 1024 × 1024 = 8,388,608 bytes, the application cache limit set in initializeOptions.
	 */
	private final int CACHE_SIZE = 8 * 1024 * 1024;
	
	/**
	 * Only a long press on a link (SRC_ANCHOR_TYPE) is handled, by a LongPressHandler built from
	 * the hit result's extra and shown at the touch point; a null result or any other type does
	 * nothing.
	 */
	final void longPressAction(int x, int y) {
		HitTestResult result = getHitTestResult();
		if (result == null) {
			return;
		}

		int hitType = result.getType();
		String hitMessage = "hitType = " + hitType;
		switch (hitType) {
		case HitTestResult.SRC_ANCHOR_TYPE:
			LongPressHandler longPressHandler = new LongPressHandler(
					result.getExtra());
			longPressHandler.handle(getContext(), this, x, y);
			break;
		default:
			break;
		}
	}

	public void doUpdateVisitedHistory(WebView webView, String url,
			boolean isReload) {
		if (mWebViewLoadListener != null) {
			mWebViewLoadListener.onUpdateVisitedHistory(webView, url, isReload);
		}
	}

	public LeoFullScreenVideo getFullScreenVideo() {
		return mFullScreenVideo;
	}

	@Override
	public void goBack() {
		// History moves back only when the full-screen helper's onBackPressed returns true.
		if (mFullScreenVideo.onBackPressed()) {
			super.goBack();
		}
	}

	@Override
	public void loadUrl(String url) {
		// An error view left from a failed load is removed before loading, so it does not cover
		// the new page.
		mWebViewClient.removeErrorView(this, url);
		super.loadUrl(url);
	}

	/**
	 * Called by NavigateCompleteTask about a second after a resource differing from the current
	 * URL starts loading, carrying the page URL captured at that time.
	 */
	public void onNavigateComplete(WebView webView, String url) {

		if (mWebViewLoadListener != null) {
			mWebViewLoadListener.onLoadResource(webView, url);
		}
	}

	public void onPageFinished(WebView webView, String url, boolean pageLoaded) {

		if (mWebViewLoadListener != null) {
			mWebViewLoadListener.onPageStarted(webView, url);
		}
	}

	/**
	 * Clearing the title lets onStartLoadResource choose a fresh one; the address bar is shown for
	 * any URL other than the home page.
	 */
	public void onPageStarted(WebView webView, String url) {
		mWebTitle = "";
		if (mWebViewLoadListener != null) {
			mWebViewLoadListener.onPageFinished(webView, url);

			if (!HomePageManager.getInstance(getContext()).isHomePageUrl(url)) {
				mWebViewLoadListener.onAddressBarVisibilityChanged(this, true);
			}
		}
	}

	@Override
	public void onScrollChanged(int scrollLeft, int scrollTop,
			int oldscrollLeft, int oldScrollTop) {

		super.onScrollChanged(scrollLeft, scrollTop, oldscrollLeft,
				oldScrollTop);
		if (mHomeView != null) {
			mHomeView.onWebViewScrollChanged(scrollLeft, scrollTop,
					oldscrollLeft, oldScrollTop);
		}
	}

	public void onStartLoadResource(WebView webView, String url) {

		String message = "onStartLoadResource url = " + url;

		// The title is chosen once per page: when the page title is still empty or is a home page
		// segment, the URL stands in; otherwise the page title is used, and later titles arrive
		// through onReceivedTitle.
		if (TextUtils.isEmpty(mWebTitle)) {
			if (TextUtils.isEmpty(webView.getTitle())
					|| HomePageManager.isHomePageUrlSegment(webView.getTitle())) {
				mWebTitle = url;
			} else {
				mWebTitle = webView.getTitle();
			}
		}
		updateAddressBarTitle(webView, mWebTitle);

		if (mWebViewLoadListener != null) {
			mWebViewLoadListener.onRequestUpdate();
		}
	}

	@Override
	protected boolean overScrollBy(int deltaX, int deltaY, int scrollX,
			int scrollY, int scrollRangeX, int scrollRangeY,
			int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {

		if (mHomeView == null) { // not on homeview
		} else {
			// Only touch-driven overscroll at the very top, where scrollY is 0, is reported to the
			// home view.
			if (isTouchEvent && scrollY == 0) {
				mHomeView.onWebViewOverScroll(deltaX, deltaY);
			}
		}
		return super.overScrollBy(deltaX, deltaY, scrollX, scrollY,
				scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY,
				isTouchEvent);
	}

	@Override
	public void reload() {
		// The error view is removed for the current URL before reloading; this is also the path
		// the error view's retry button takes.
		mWebViewClient.removeErrorView(this, getUrl());
		super.reload();
	}

	public void setForeGround(boolean isForeGround) {
		mIsForeGround = isForeGround;
	}

	public void setHomeView(LeoHomeView homeView) {
		mHomeView = homeView;
	}

	public void setOnhome(boolean isOnHome) {
		mIsOnHome = isOnHome;
	}

	public void setWebViewLoadListener(WebViewLoadListener listener) {
		mWebViewLoadListener = listener;
	}

	public void updateAddressBarTitle(WebView webView, String title) {

		mWebTitle = title;
		if (mWebViewLoadListener != null) {
			mWebViewLoadListener.onReceivedTitle(webView, mWebTitle);
		}
	}

	/**
	 * Called from LeoWebChromeClient.onProgressChanged; a view not in the foreground posts
	 * nothing.
	 */
	public void updateProgress(int progress) {
		if (mIsForeGround) {
			BrowserEventBus.getInstance().postProgress(this, progress);
		}
	}
}
