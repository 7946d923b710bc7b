/*
 * Turns vertical drags reported by a GestureDispatcher into brightness and volume changes on the
 * full-screen control container, and shows matching center hints. It can also resend the
 * dispatcher's pending touch events to the embedded video view. A drag over the full screen height
 * changes a value by 100 points. Brightness is read from the system setting once, at construction.
 * Volume is re-read from the audio stream each time the volume hint is shown.
 */
package com.velvilix.videoplusbrowser.video;

import android.view.MotionEvent;

import com.velvilix.videoplusbrowser.R;

import java.util.ArrayList;
import java.util.Iterator;

final class BrightnessVolumeGestureListener implements GestureCallback {
	
	final LeoFullScreenVideoControlContainer container;
	private float screenHeight;
	private float brightnessStep;
	private float brightnessPercent;
	private float volumeStep;
	private float volumePercent;
	
	public BrightnessVolumeGestureListener(LeoFullScreenVideoControlContainer container) {
		this.container = container;
		volumeStep = 0;
		volumePercent = 0;
		brightnessStep = 0;
		brightnessPercent = 0;
		
		// heightPixels is read once, so the step is not updated after rotation. Example: at 1920
		// px the step is 100/1920 ≈ 0.052 points per pixel, so a 960 px drag moves a value by 50.
		screenHeight = container.getContext().getResources().getDisplayMetrics().heightPixels;
		brightnessStep = 100.0f / screenHeight;
		volumeStep = 100.0f / screenHeight;
		brightnessPercent = container.getBrightnessPercent();
	}
	
	@Override
	public final void replayBufferedEvents() {
		container.showOnce();
		MotionEvent event;
        // The dispatcher is the one in ControlTouchListener whose callback is this object. A null
        // embedded view, as after the container hides, skips dispatch.
        ArrayList<MotionEvent> embeddedEvents = container.mTouchListener.gestureHandler.getPendingEvents();
        for (Iterator iter = embeddedEvents.iterator(); iter.hasNext();) {
        	event = (MotionEvent) iter.next();
        	if (container.mEmbeddedVideoView != null) {
        		container.mEmbeddedVideoView.dispatchTouchEvent(event);
        	}
        }
	}
	
	@Override
	public final void adjustBrightness(float lastY, float curY) {
		// Only curY - lastY decides the direction. Brightness is clamped to 1..100, so the window
		// is never set to 0. Example: at 50, a -1000 px move at step 0.052 gives -2, which is
		// clamped to 1.
		brightnessPercent += brightnessStep * (curY - lastY);
		if (brightnessPercent < 1) {
			brightnessPercent = 1;
		}
		if (brightnessPercent > 100) {
			brightnessPercent = 100;
		}
		container.setBrightnessPercent((int)brightnessPercent);
		container.updateBrightnessCenterNotify((int) brightnessPercent);
	}

	@Override
	public final void showGestureHint(GestureType gestureType) {
		if (gestureType == GestureType.touch_moveVerticalLeft) {
			container.showCenterNotifyView(R.drawable.vod_player_center_brightness, "", "");
			container.updateBrightnessCenterNotify((int) brightnessPercent);
		} else if (gestureType == GestureType.touch_moveVerticalRight) {
			// The volume is refreshed from the audio stream before a volume drag, so the drag
			// starts from the actual volume rather than a stale field.
			volumePercent = container.getVolPercent();
			container.showCenterNotifyView(R.drawable.vod_player_center_vol, "", "");
			container.updateVolCenterNotify((int) volumePercent);
		}
	}

	@Override
	public final void onGestureBegin() {
		container.showOnce();
	}

	@Override
	public final void adjustVolume(float lastY, float curY) {
		// Volume is clamped to 0..100. Setting the stream, then the center text and icon, then the
		// seek bar keeps all three in step.
		volumePercent += volumeStep * (curY - lastY);
		if (volumePercent < 0) {
			volumePercent = 0;
		}
		if (volumePercent > 100) {
			volumePercent = 100;
		}
		container.setVolByPercent((int)volumePercent);
		container.updateVolCenterNotify((int) volumePercent);
		container.updateVolSeekBar((int) volumePercent);
	}

	@Override
	public final void hideGestureHint() {
		container.hideCenterNotifyView();
	}
}
