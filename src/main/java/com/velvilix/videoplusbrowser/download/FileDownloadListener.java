/*
 * Observer for one FileDownloader. Each call passes the downloader, so one listener can serve
 * several downloads.
 */
package com.velvilix.videoplusbrowser.download;

/**
 * FileDownloader callbacks. onStateChanged fires on every monitor tick, not only when the state
 * changes.
 */
public interface FileDownloadListener {

	void onStateChanged(FileDownloader filedownloader);

	void onDownloadStarted(FileDownloader filedownloader);

	void onDownloadFinished(FileDownloader filedownloader);

}
