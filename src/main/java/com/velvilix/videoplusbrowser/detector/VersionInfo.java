/*
 * Value object holding the hash and url parsed by VersionFetchTask, plus the manager it came from.
 */
package com.velvilix.videoplusbrowser.detector;

final class VersionInfo {

	/** The manager. */
	final DetectorManager manager;
	
	String hash;
	
	String url;
	
	/**
	 * Instantiates a new version info.
	 */
	VersionInfo(DetectorManager manager) {
		this.manager = manager;
	}
}
