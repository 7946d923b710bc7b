/*
 * Outcomes a DownloadTask can report: none, a general failure, or too little free storage.
 */
package com.velvilix.videoplusbrowser.download;

public enum DownloadError {

	NO_ERROR,
	FAIL,
	NOT_ENOUGH_SPACE
}
