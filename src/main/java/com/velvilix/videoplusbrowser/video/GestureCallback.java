/*
 * GestureDispatcher calls onGestureBegin and then showGestureHint when a drag starts, an adjust
 * method on each move, and hideGestureHint when the drag ends.
 */
package com.velvilix.videoplusbrowser.video;

/**
 * Receives the gestures GestureDispatcher recognises. The y values grow upwards, so curY - lastY
 * is positive while dragging up.
 */
interface GestureCallback {

	void replayBufferedEvents();

	void adjustBrightness(float lastY, float curY);

	void showGestureHint(GestureType gestureType);

	void onGestureBegin();

	void adjustVolume(float lastY, float curY);

	void hideGestureHint();
}
