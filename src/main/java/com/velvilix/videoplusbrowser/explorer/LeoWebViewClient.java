/*
 * Follows each page load in a LeoWebview and relays its events. Flags record where the current
 * load stands: onPageStarted resets them, while resource loads, history updates and onPageFinished
 * advance them, and an error marks the load failed. A single lazily inflated error view is shared
 * and added to the failing WebView's parent; LeoWebview.loadUrl and reload take it away again.
 * History updates also report page-view and host statistics, and on the home page link loads are
 * handed to BrowserManager instead of loading in place.
 */
package com.velvilix.videoplusbrowser.explorer;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.velvilix.videoplusbrowser.R;
import com.velvilix.videoplusbrowser.app.BrowserManager;
import com.velvilix.videoplusbrowser.home.HomePageManager;
import com.velvilix.videoplusbrowser.home.LeoHomeView;
import com.velvilix.videoplusbrowser.logging.AppLogger;
import com.velvilix.videoplusbrowser.sdk.StatsReporter;

import java.net.MalformedURLException;
import java.net.URL;

public class LeoWebViewClient extends WebViewClient {

	private static final String LOG_TAG = LeoWebViewClient.class
			.getSimpleName();

	/**
	 * False from onPageStarted or an error until onPageFinished, and passed on to
	 * LeoWebview.onPageFinished.
	 */
	private boolean mPageLoaded = true;
	/**
	 * Set by shouldOverrideUrlLoading when there is no hit test result; the next history update is
	 * then not forwarded, and the flag clears.
	 */
	private boolean mSkipHistory = false;
	/**
	 * Makes onStartLoadResource fire once per page, on its first resource.
	 */
	private boolean mResourceLoaded = false;
	/**
	 * Keeps onLoadResource from posting more than one NavigateCompleteTask until a history update,
	 * or a finish on a new URL, clears it.
	 */
	private boolean mReloadPending = false;
	/**
	 * Blocks NavigateCompleteTask posting after an error until the next onPageStarted.
	 */
	private boolean mLoadFailed = false;
	private String mCurrentUrl = "";

	/**
	 * Acts only for the WebView that last showed the error view, and only when the target is not
	 * the home page URL. The view is removed and the WebView cleared only while the view is still
	 * a child of that WebView's parent.
	 */
	public final void removeErrorView(WebView webView, String url) {
		if (this.mErrorView != null && webView == mErrorWebView
				&& !HomePageManager.getInstance(webView.getContext()).isHomePageUrl(url)) {
			ViewGroup parent = (ViewGroup) webView.getParent();
			if (parent != null && -1 != parent.indexOfChild(mErrorView)) {
				parent.removeView(mErrorView);
				mErrorWebView = null;
				webView.clearView();
			}
		}
	}

	@Override
	public void doUpdateVisitedHistory(WebView webView, String url,
			boolean isReload) {
		if (!mSkipHistory) {
			AppLogger.info(LOG_TAG, "doUpdateVisitedHistory url=" + url);
			((LeoWebview) webView).doUpdateVisitedHistory(webView, url,
					isReload);
		}
		mSkipHistory = false;
		String savedUrl = webView.getUrl();
		AppLogger.info(LOG_TAG, "doUpdateVisitedHistory cur Url=" + savedUrl);
		mReloadPending = false;
		mCurrentUrl = savedUrl;
		
		// The page view count is reported on every call, even when history forwarding was skipped.
		StatsReporter.report(webView.getContext(), 1, "pv", "count");

		URL parsedUrl;
		try {
			// A URL that does not parse skips the host report, and a parsed URL with an empty host
			// reports nothing either.
			parsedUrl = new URL(url);
			String host = parsedUrl.getHost();
			if (!TextUtils.isEmpty(host)) {
				StatsReporter.report(webView.getContext(), 1, "top_domain", host);
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		
		super.doUpdateVisitedHistory(webView, url, isReload);
	}

	public void onLoadResource(WebView webview, String url) {
		super.onLoadResource(webview, url);
		if (!mResourceLoaded) {
			((LeoWebview) webview).onStartLoadResource(webview, url);
			mResourceLoaded = true;
		}

		// Example: with mCurrentUrl at page P, a differing resource R posts a task that fires 1000
		// ms later carrying P, not R; later resources post nothing while the flag stays set.
		if (!mReloadPending && !mLoadFailed && !url.equals(mCurrentUrl)) {
			mReloadPending = true;
			webview.postDelayed(new NavigateCompleteTask(this, webview, mCurrentUrl),
					1000L);
		}
	}

	public void onPageFinished(WebView webView, String url) {
		AppLogger.info(LOG_TAG, "onPageFinished url=" + url);
		super.onPageFinished(webView, url);
		((LeoWebview) webView).onPageFinished(webView, url, mPageLoaded);
		mPageLoaded = true;
		// Only a finish on a URL different from mCurrentUrl allows another NavigateCompleteTask to
		// be posted.
		if (!mCurrentUrl.equals(url)) {
			mReloadPending = false;
			mCurrentUrl = url;
		}
	}

	public void onPageStarted(WebView webView, String url, Bitmap favicon) {
		AppLogger.info(LOG_TAG, "onPageStarted url=" + url);
		super.onPageStarted(webView, url, favicon);
		((LeoWebview) webView).onPageStarted(webView, url);
		mPageLoaded = false;
		mResourceLoaded = false;
		mLoadFailed = false;
	}

	@Override
	public void onReceivedError(WebView webView, int errCode, String des,
			String failedUrl) {
		AppLogger.info(LOG_TAG, "onReceivedError errorCode=" + errCode
				+ ", description=" + des + ", failingUrl=" + failedUrl);
		mPageLoaded = false;
		mLoadFailed = true;

		super.onReceivedError(webView, errCode, des, failedUrl);
		// The error view is inflated once and reused for every later error seen by this client.
		if (this.mErrorView == null) {
			this.mErrorView = ((ViewGroup) LayoutInflater.from(
					webView.getContext()).inflate(R.layout.web_error_view,
					null));
		}

		ViewGroup parent = (ViewGroup) webView.getParent();
		mErrorWebView = webView;

		// The view is attached only when not already shown, with layout params matching the
		// parent's type. A parent that is neither a LeoHomeView nor a FrameLayout gets no view,
		// but the WebView is still cleared.
		if (parent != null && -1 == parent.indexOfChild(this.mErrorView)) {
			if (LeoHomeView.class.isInstance(parent)) {
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.MATCH_PARENT);
				params.addRule(RelativeLayout.BELOW, 1);
				params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				parent.addView(this.mErrorView, params);
			} else if (FrameLayout.class.isInstance(parent)) {
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.MATCH_PARENT,
						FrameLayout.LayoutParams.MATCH_PARENT);
				parent.addView(this.mErrorView, params);
			}

			this.mErrorView.findViewById(R.id.refresh_btn).setOnClickListener(
					new ErrorRetryListener(this));
			webView.clearView();
		}
	}

	@Override
	public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
    }
	
	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
		AppLogger.info(LOG_TAG, "onReceivedSslError");
   }
	
	@Override
	public void onTooManyRedirects(WebView webview, Message cancelMsg,
			Message continueMsg) {
		super.onTooManyRedirects(webview, cancelMsg, continueMsg);
	}

	ViewGroup mErrorView = null;
	WebView mErrorWebView = null;

	@Override
	public boolean shouldOverrideUrlLoading(WebView webView, String url) {
		AppLogger.info(LOG_TAG, "shouldOverrideUrlLoading url = " + url);
		// A null hit test result makes the next history update skip forwarding, and also bypasses
		// the home page routing below.
		if (webView.getHitTestResult() == null) {
			mSkipHistory = true;
		}

		// On the home page, a non-empty URL is sent to BrowserManager and true cancels the load in
		// this WebView; returning false lets the WebView load it itself.
		if (((LeoWebview) webView).mIsOnHome && !mSkipHistory) {
			if (!TextUtils.isEmpty(url)) {
				BrowserManager.getInstance().loadUrl(url);
			}
			return true;
		}
		return false;
	}
}
