/*
 * Process-wide holder of the detector's shared HTTP client, user agent and content-length cache,
 * which the package's AsyncTasks read through their manager field; it also starts the remote
 * version fetch.
 */
package com.velvilix.videoplusbrowser.detector;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;

public final class DetectorManager {

	/** The instance. */
	private static DetectorManager instance;
	
	/** HttpClient */
	HttpClient httpClient;
	
	/** user agent  */
	String userAgent;
	
	/** content length cache */
	Map lengthCache;
	
	/**
	 * Instantiates a new detector manager.
	 */
	private DetectorManager() {
		this.httpClient = new DefaultHttpClient();
		this.lengthCache = new HashMap();
	}
	
	/**
	 * Gets the single instance of DetectorManager.
	 * @return single instance of DetectorManager
	 */
	public static DetectorManager getInstance() {
		// Lazy creation with no locking: the first call builds the client and cache, and every
		// later call returns that same object.
		if (instance == null) {
			instance = new DetectorManager();
		}
		return instance;
	}
	
	/**
	 * Fetch version.
	 */
	public final void fetchVersion(VersionCallback callback) {
		VersionFetchTask t = new VersionFetchTask(this);
		t.callback = callback;
		t.url = "http://res1.vendor.example/html/version";
		t.execute();
	}

	/**
	 * Sets the user agent.
	 * @param userAgent the user agent
	 */
	public final void setUserAgent(String userAgent) {
		this.userAgent = userAgent;
	}
}
