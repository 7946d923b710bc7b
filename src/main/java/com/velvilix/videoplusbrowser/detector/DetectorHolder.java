/*
 * Plain holder pairing a DetectorActivity with one item's url, MIME type, referer and title; it
 * has no behaviour, and callers set the fields directly.
 */
package com.velvilix.videoplusbrowser.detector;

final class DetectorHolder {

	/** The enclosing instance. */
	final DetectorActivity activity;
	
	/** url. */
	public String url;
	
	/** mime type. */
	public String mimeType;
	
	/** referer. */
	public String referer;
	
	/** title. */
	public String title;
	
	/**
	 * Instantiates a new detector holder.
	 *
	 * @param activity the activity
	 */
	DetectorHolder(DetectorActivity activity) {
		this.activity = activity;
	}
}
