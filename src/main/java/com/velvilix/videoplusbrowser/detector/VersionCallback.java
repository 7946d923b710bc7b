package com.velvilix.videoplusbrowser.detector;

/**
 * The Interface VersionCallback.
 */
public interface VersionCallback {

	/**
	 * On version loaded.
	 * @param hash the hash
	 * @param url the url
	 */
	public void onVersionLoaded(String hash, String url);
}
