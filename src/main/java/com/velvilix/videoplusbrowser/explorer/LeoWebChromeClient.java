/*
 * Chrome client installed by LeoWebview. It replaces the page's JavaScript alert, confirm and
 * prompt with app dialogs whose button listeners resolve the pending result. It forwards load
 * progress and page titles to the LeoWebview that owns it, and hands HTML5 full-screen views to a
 * LeoFullScreenVideo. The full-screen helper must be attached before the page asks to enter or
 * leave full screen.
 */
package com.velvilix.videoplusbrowser.explorer;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.velvilix.videoplusbrowser.R;
import com.velvilix.videoplusbrowser.video.LeoFullScreenVideo;

public class LeoWebChromeClient extends WebChromeClient {

	private LeoFullScreenVideo fullScreenVideo;

	/**
	 * Called from LeoWebview.initWebview after the helper was reset to embedded mode; it stores
	 * the helper, then calls its release.
	 */
	final void attachFullScreenVideo(LeoFullScreenVideo video) {
		this.fullScreenVideo = video;
		this.fullScreenVideo.release();
	}

	public void onHideCustomView() {
		this.fullScreenVideo.detach();
		super.onHideCustomView();
	}

	/**
	 * Returning true tells the WebView this client will resolve jsResult. Because the dialog is
	 * not cancelable, back and outside touches do nothing, and the script waits until OK is
	 * pressed.
	 */
	public boolean onJsAlert(WebView webView, String url, String message,
			JsResult jsResult) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				webView.getContext());
		alertDialogBuilder.setTitle(R.string.tips).setMessage(message)
				.setPositiveButton(android.R.string.ok, new JsAlertOkListener(this, jsResult))
				.setCancelable(false).create().show();
		return true;
	}

	public boolean onJsConfirm(WebView webView, String url, String message,
			JsResult jsResult) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				webView.getContext());
		// OK confirms; Cancel, back or an outside touch cancels the JsResult, which sets what the
		// page's confirm() returns.
		alertDialogBuilder.setTitle(R.string.tips).setMessage(message)
				.setPositiveButton(android.R.string.ok,
						new JsConfirmOkListener(this, jsResult))
				.setNegativeButton(android.R.string.cancel,
						new JsConfirmCancelListener(this, jsResult))
				.setOnCancelListener(new JsConfirmCancelListener(this, jsResult)).create()
				.show();
		return true;
	}

	public boolean onJsPrompt(WebView webView, String url, String message,
			String defaultValue, JsPromptResult jsPromptResult) {
		Context context = webView.getContext();

		// Inflated with no parent so the dialog can take it as its content view. The same
		// promptViews goes to JsPromptOkListener, which reads the input from this very layout.
		View promptViews = LayoutInflater.from(context).inflate(
				R.layout.javascript_prompt_dialog, null);
		TextView messageTextView = (TextView) promptViews
				.findViewById(R.id.JavaScriptPromptMessage);
		messageTextView.setText(message);
		EditText editText = (EditText) promptViews
				.findViewById(R.id.JavaScriptPromptInput);
		editText.setText(defaultValue);

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				webView.getContext());
		// OK confirms with the typed text, while the Cancel button and a back press or outside
		// touch both cancel the result.
		alertDialogBuilder
				.setTitle(R.string.tips)
				.setView(promptViews)
				.setPositiveButton(android.R.string.ok,
						new JsPromptOkListener(this, promptViews, jsPromptResult))
				.setNegativeButton(android.R.string.cancel,
						new JsPromptCancelButtonListener(this, jsPromptResult))
				.setOnCancelListener(new JsPromptCancelListener(this, jsPromptResult))
				.show();

		return true;
	}

	/**
	 * The cast requires this client to sit on a LeoWebview, as initWebview arranges; the view then
	 * posts progress only while it is in the foreground.
	 */
	public void onProgressChanged(WebView webview, int newProgress) {
		super.onProgressChanged(webview, newProgress);
		((LeoWebview) webview).updateProgress(newProgress);
	}

	public void onReceivedIcon(WebView webView, Bitmap bitmap) {
		super.onReceivedIcon(webView, bitmap);
	}

	public void onReceivedTitle(WebView webView, String title) {
		super.onReceivedTitle(webView, title);
		((LeoWebview) webView).updateAddressBarTitle(webView, title);
	}

	/**
	 * The superclass runs first, then the helper takes the view and callback and shows them full
	 * screen.
	 */
	public void onShowCustomView(View view, CustomViewCallback callback) {
		super.onShowCustomView(view, callback);
		this.fullScreenVideo.enterFullScreen(view, callback);
	}

	
}
