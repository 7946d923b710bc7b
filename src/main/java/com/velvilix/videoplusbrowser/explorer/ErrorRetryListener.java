/*
 * Reloads the WebView that last showed the shared error view when its retry button is tapped;
 * LeoWebview.reload removes that view first.
 */
package com.velvilix.videoplusbrowser.explorer;

import android.view.View;

final class ErrorRetryListener implements View.OnClickListener {
	final LeoWebViewClient webViewClient;

	final public void onClick(View v) {
		this.webViewClient.mErrorWebView.reload();

	}

	ErrorRetryListener(LeoWebViewClient client) {
		this.webViewClient = client;
	}
}
