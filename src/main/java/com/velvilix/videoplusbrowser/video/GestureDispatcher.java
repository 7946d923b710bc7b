/*
 * Turns the events of one touch into either a vertical drag gesture or a replay. Until the drag
 * passes the touch slop, every event is copied into mPendingEvents. Once it passes, the copies are
 * recycled and the gesture callbacks take over until up or cancel. A touch that never passes the
 * slop is replayed through the callback, which reads getPendingEvents during the call.
 */
package com.velvilix.videoplusbrowser.video;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;

/**
 * Keeps the events of one touch. A vertical drag past the touch slop becomes a brightness (left
 * half) or volume (right half) gesture; a touch that ends without one is handed back through
 * replayBufferedEvents.
 */
final class GestureDispatcher {

	private GestureCallback mCallback;
	private ArrayList<MotionEvent> mPendingEvents = new ArrayList<MotionEvent>();
	private GestureType mGestureType = null;
	private float mDownX;
	private float mDownY;
	private float mLastY;

	final void setGestureCallback(GestureCallback callback) {
		mCallback = callback;
	}

	final ArrayList<MotionEvent> getPendingEvents() {
		return mPendingEvents;
	}

	final boolean onTouch(View view, MotionEvent event) {
		// Measured from the bottom of the view, so dragging up gives growing values.
		float y = view.getHeight() - event.getY();

		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			clearPendingEvents();
			mGestureType = null;
			mDownX = event.getX();
			mDownY = y;
			// obtain copies the event because the system reuses the one passed in; each copy is
			// recycled in clearPendingEvents.
			mPendingEvents.add(MotionEvent.obtain(event));
			break;

		case MotionEvent.ACTION_MOVE:
			if (mGestureType == null) {
				int touchSlop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
				if (Math.abs(y - mDownY) <= touchSlop) {
					mPendingEvents.add(MotionEvent.obtain(event));
					break;
				}
				// The drag starts: the kept events are no longer needed.
				clearPendingEvents();
				// The side is chosen by the down point: on a 1080 px wide view, x 400 lies left of
				// 540, so the gesture is brightness.
				mGestureType = mDownX < view.getWidth() / 2.0f
						? GestureType.touch_moveVerticalLeft : GestureType.touch_moveVerticalRight;
				mLastY = mDownY;
				mCallback.onGestureBegin();
				mCallback.showGestureHint(mGestureType);
			}
			if (mGestureType == GestureType.touch_moveVerticalLeft) {
				mCallback.adjustBrightness(mLastY, y);
			} else {
				mCallback.adjustVolume(mLastY, y);
			}
			mLastY = y;
			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mGestureType != null) {
				mCallback.hideGestureHint();
				mGestureType = null;
			} else {
				mPendingEvents.add(MotionEvent.obtain(event));
				mCallback.replayBufferedEvents();
				// The events are cleared only after the replay, so the callback must not keep them
				// past the call.
				clearPendingEvents();
			}
			break;

		default:
			if (mGestureType == null) {
				mPendingEvents.add(MotionEvent.obtain(event));
			}
			break;
		}

		return true;
	}

	private void clearPendingEvents() {
		for (MotionEvent event : mPendingEvents) {
			event.recycle();
		}
		mPendingEvents.clear();
	}
}
