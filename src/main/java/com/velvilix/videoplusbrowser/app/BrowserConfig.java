/*
 * Two mutable static settings, false and 6 by default.
 */
package com.velvilix.videoplusbrowser.app;

public final class BrowserConfig {
	public static boolean enabled = false;
	public static int maxWindowCount = 6;
}
