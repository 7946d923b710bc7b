/*
 * Receives download requests from a LeoWebview. When the network is up and the download hint
 * setting is on, it shows a CheckBoxDialog and leaves the download to DownloadConfirmListener.
 * Otherwise it builds the save path at once and queues the task. Either way, the WebView then
 * steps back if it is on the home page with history behind it.
 */
package com.velvilix.videoplusbrowser.explorer;

import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.widget.Toast;

import com.velvilix.videoplusbrowser.R;
import com.velvilix.videoplusbrowser.dialog.CheckBoxDialog;
import com.velvilix.videoplusbrowser.download.DownloadManager;
import com.velvilix.videoplusbrowser.logging.AppConfig;
import com.velvilix.videoplusbrowser.setting.AppSettings;

final class DownloadStartListener implements DownloadListener {

	DownloadStartListener(LeoWebview webView) {
		this.webView = webView;
	}

	public final void onDownloadStart(String url, String userAgent,
			String contentDisposition, String mimetype, long contentLength) {
		if (AppConfig.isNetworkAvailable(this.webView.mContext)
				&& AppSettings.getInstance().isDownloadHint()) {
			CheckBoxDialog checkDialog = new CheckBoxDialog(
					this.webView.mContext);
			checkDialog.setHeaderText(this.webView.mContext
					.getString(R.string.tips));
			checkDialog.setRightButtonText(this.webView.mContext
					.getString(android.R.string.ok));
			checkDialog.setCheckBoxText(this.webView.mContext
					.getString(R.string.dont_hint));
			checkDialog.setContentText(this.webView.mContext
					.getString(R.string.download_hint));
			checkDialog.setRightClickListener(new DownloadConfirmListener(
					this, url, contentDisposition, mimetype));
			checkDialog.show();
		} else {
			// Reached when the hint is off or no network is reported; the task is still created
			// here.
			String saveFileName = URLUtil.guessFileName(url, contentDisposition,
					mimetype);
			
			
			saveFileName = AppConfig.sanitizeFileName(saveFileName);
			
			// The save path is the storage directory joined directly with the sanitized file name.
			String savePath = AppConfig.getStorageDir() + saveFileName;

			boolean result = DownloadManager.getInstance(
					this.webView.getContext()).createTask(url, savePath, "");
			if (result) {
				Toast.makeText(this.webView.mContext,
						R.string.download_hint_downloading, Toast.LENGTH_LONG)
						.show();
			}
		}

		// This runs right after the dialog is shown, not after the user answers it.
		if (this.webView.canGoBack() && this.webView.mIsOnHome) {
			this.webView.goBack();
		}
	}

	final LeoWebview webView;
}
