/*
 * Confirms the JsResult when the alert dialog's OK button is pressed, which lets the page's
 * waiting alert() call return and the script continue.
 */
package com.velvilix.videoplusbrowser.explorer;

import android.content.DialogInterface;
import android.webkit.JsResult;

final class JsAlertOkListener implements DialogInterface.OnClickListener {
	
	JsAlertOkListener(LeoWebChromeClient client, JsResult result) {
		this.chromeClient = client;
		this.jsResult = result;
	}

	final LeoWebChromeClient chromeClient;
	final JsResult jsResult;

	public final void onClick(DialogInterface dialog, int which) {
		this.jsResult.confirm();
	}

}
