/*
 * Cancels the JsPromptResult when the prompt dialog is dismissed by back or an outside touch, so
 * the page's prompt() still resolves, with null.
 */
package com.velvilix.videoplusbrowser.explorer;

import android.content.DialogInterface;
import android.webkit.JsPromptResult;

final class JsPromptCancelListener implements DialogInterface.OnCancelListener {
	

	JsPromptCancelListener(LeoWebChromeClient client, JsPromptResult result) {
		this.chromeClient = client;
		this.jsPromptResult = result;
	}

	final LeoWebChromeClient chromeClient;
	final JsPromptResult jsPromptResult;

	public final void onCancel(DialogInterface dialog) {
		this.jsPromptResult.cancel();
	}

}
