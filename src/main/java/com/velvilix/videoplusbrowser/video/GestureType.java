/*
 * Chosen once per drag, from where the touch went down.
 */
package com.velvilix.videoplusbrowser.video;

/**
 * A vertical drag on the left half (brightness) or the right half (volume) of the video.
 */
enum GestureType {
	touch_moveVerticalLeft,
	touch_moveVerticalRight,
}
