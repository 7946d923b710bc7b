/*
 * Confirms the JsPromptResult with the text the user typed when the prompt dialog's OK button is
 * pressed.
 */
package com.velvilix.videoplusbrowser.explorer;

import android.content.DialogInterface;
import android.view.View;
import android.webkit.JsPromptResult;
import android.widget.EditText;

import com.velvilix.videoplusbrowser.R;

final class JsPromptOkListener implements DialogInterface.OnClickListener {

	JsPromptOkListener(LeoWebChromeClient client, View view,
			JsPromptResult result) {
		this.chromeClient = client;
		this.dialogView = view;
		this.jsPromptResult = result;
	}

	final LeoWebChromeClient chromeClient;
	final View dialogView;
	final JsPromptResult jsPromptResult;

	public final void onClick(DialogInterface dialog, int which) {
		// Reads the EditText from the same inflated view that onJsPrompt filled with the default
		// value, so a field the user left alone sends that default back unchanged.
		String promptValue = ((EditText) this.dialogView.findViewById(
				R.id.JavaScriptPromptInput)).getText().toString();
		this.jsPromptResult.confirm(promptValue);
	}
}
