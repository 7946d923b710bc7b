/*
 * Runs on the UI thread to refresh the activity's capacity display after a file event.
 */
package com.velvilix.videoplusbrowser.download;

final class RefreshRunnable implements Runnable {

	RefreshRunnable(DownloadFileObserver observer) {
		this.observer = observer;
	}

	final DownloadFileObserver observer;

	@Override
	public final void run() {
		observer.activity.updateCapacity();
	}

}
