/*
 * Cancels the JsPromptResult when the prompt dialog's Cancel button is pressed, so the page's
 * prompt() call returns null, as JsPromptCancelListener does for other dismissals.
 */
package com.velvilix.videoplusbrowser.explorer;

import android.content.DialogInterface;
import android.webkit.JsPromptResult;

final class JsPromptCancelButtonListener implements DialogInterface.OnClickListener {

	JsPromptCancelButtonListener(LeoWebChromeClient client, JsPromptResult result) {
		this.chromeClient = client;
		this.jsPromptResult = result;
	}

	final LeoWebChromeClient chromeClient;
	final JsPromptResult jsPromptResult;

	public final void onClick(DialogInterface dialog, int which) {
		this.jsPromptResult.cancel();
	}

}
