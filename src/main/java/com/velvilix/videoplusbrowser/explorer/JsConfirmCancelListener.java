package com.velvilix.videoplusbrowser.explorer;

import android.content.DialogInterface;
import android.webkit.JsResult;

/**
 * The Cancel button, back or an outside touch cancels the JsResult, so the page's confirm() returns false.
 */
final class JsConfirmCancelListener implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {

	JsConfirmCancelListener(LeoWebChromeClient client, JsResult result) {
		this.chromeClient = client;
		this.jsResult = result;
	}

	final LeoWebChromeClient chromeClient;
	final JsResult jsResult;

	public final void onClick(DialogInterface dialog, int which) {
		this.jsResult.cancel();
	}

	public final void onCancel(DialogInterface dialog) {
		this.jsResult.cancel();
	}

}
