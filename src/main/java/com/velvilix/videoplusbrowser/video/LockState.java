/*
 * Locked makes ControlTouchListener swallow every touch on the controls.
 */
package com.velvilix.videoplusbrowser.video;

enum LockState {
	Locked,
	Unlocked,
}
