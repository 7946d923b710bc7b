/*
 * Confirms the JsResult from the OK button of the confirm dialog, so the page's confirm() call
 * returns true.
 */
package com.velvilix.videoplusbrowser.explorer;

import android.content.DialogInterface;
import android.webkit.JsResult;

final class JsConfirmOkListener implements DialogInterface.OnClickListener {

	JsConfirmOkListener(LeoWebChromeClient client, JsResult result) {
		this.chromeClient = client;
		this.jsResult = result;
	}

	final LeoWebChromeClient chromeClient;
	final JsResult jsResult;

	public final void onClick(DialogInterface dialog, int which) {
		this.jsResult.confirm();
	}
}
