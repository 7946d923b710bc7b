/*
 * Handles the OK button of the download hint dialog that DownloadStartListener builds. It
 * dismisses the dialog and turns the hint off for good when the box is ticked. It then starts the
 * same download the direct path would, using the URL, content disposition and MIME type captured
 * when the dialog was made.
 */
package com.velvilix.videoplusbrowser.explorer;

import android.content.DialogInterface;
import android.webkit.URLUtil;
import android.widget.Toast;

import com.velvilix.videoplusbrowser.R;
import com.velvilix.videoplusbrowser.dialog.CheckBoxDialog;
import com.velvilix.videoplusbrowser.download.DownloadManager;
import com.velvilix.videoplusbrowser.logging.AppConfig;
import com.velvilix.videoplusbrowser.setting.AppSettings;

final class DownloadConfirmListener implements DialogInterface.OnClickListener {
	
	DownloadConfirmListener(DownloadStartListener downloadListener,
			String url, String contentDisposition, String mimetype) {
		this.downloadListener = downloadListener;
		this.url = url;
		this.contentDisposition = contentDisposition;
		this.mimetype = mimetype;
	}

	final DownloadStartListener downloadListener;
	final String url;
	final String contentDisposition;
	final String mimetype;

	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		// The cast holds only while this listener is attached to a CheckBoxDialog, as
		// DownloadStartListener does.
		if (((CheckBoxDialog) dialog).isChecked()) {
			AppSettings.getInstance().setDownloadHint(false);
		}

		// guessFileName prefers a name from the Content-Disposition header and falls back to the
		// URL path; a URL ending in /clip.mp4 with no header yields clip.mp4.
		String saveFileName = URLUtil.guessFileName(this.url, this.contentDisposition,
				this.mimetype);
		
		saveFileName = AppConfig.sanitizeFileName(saveFileName);
		
		String savePath = AppConfig.getStorageDir() + saveFileName;
		boolean result = DownloadManager.getInstance(
				(this.downloadListener.webView.getContext())).createTask(
				this.url, savePath, "");

		// The toast shows only when the download manager accepted the task.
		if (result) {
			Toast.makeText(this.downloadListener.webView.mContext,
					R.string.download_hint_downloading, Toast.LENGTH_LONG)
					.show();
		}
	}
}
