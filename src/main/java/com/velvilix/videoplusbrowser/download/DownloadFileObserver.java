/*
 * Watches a path for file creation or deletion and posts a capacity refresh to the activity's UI
 * thread, because FileObserver events arrive on a background thread.
 */
package com.velvilix.videoplusbrowser.download;

import android.os.FileObserver;

public final class DownloadFileObserver extends FileObserver {

	public DownloadFileObserver(DownloadActivity downloadActivity, String path) {
		super(path);
		this.activity = downloadActivity;
	}

	final DownloadActivity activity;

	@Override
	public final void onEvent(int event, String paths) {
		switch (event) {
			case FileObserver.CREATE:
			case FileObserver.DELETE:
				activity.runOnUiThread(new RefreshRunnable(this));

				break;
		}

	}

}
