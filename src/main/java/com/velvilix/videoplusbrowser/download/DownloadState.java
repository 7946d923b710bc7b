/*
 * Lifecycle states that FileDownloader sets and DownloadTask maps onto its numeric status.
 */
package com.velvilix.videoplusbrowser.download;

public enum DownloadState {

	NONE,
	STOPPED,
	DOWNLOADING,
	COMPLETED,
	ERROR,
	Log
}
