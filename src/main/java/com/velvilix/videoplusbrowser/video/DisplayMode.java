/*
 * The two states LeoFullScreenVideo moves between in setDisplayMode.
 */
package com.velvilix.videoplusbrowser.video;

enum DisplayMode {
	embedded,
	fullScreen
}
