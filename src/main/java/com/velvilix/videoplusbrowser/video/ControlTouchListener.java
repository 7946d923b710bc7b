/*
 * Touch listener on the control container. While the controls are locked, it swallows every touch
 * and shows a lock hint with the controls. Otherwise it passes each event to a GestureDispatcher
 * whose callback is a BrightnessVolumeGestureListener.
 */
package com.velvilix.videoplusbrowser.video;

import android.view.MotionEvent;
import android.view.View;

import com.velvilix.videoplusbrowser.R;

final class ControlTouchListener implements View.OnTouchListener {

	final LeoFullScreenVideoControlContainer container;
	GestureDispatcher gestureHandler;
	
	public ControlTouchListener(LeoFullScreenVideoControlContainer container) {
		this.container = container;
		gestureHandler = new GestureDispatcher();
		// BrightnessVolumeGestureListener later reaches this dispatcher through the container to
		// read its pending events.
		gestureHandler.setGestureCallback(new BrightnessVolumeGestureListener(container));
	}
	
	@Override
	public final boolean onTouch(View view, MotionEvent event) {
		boolean response = false;
		
        if (container.mLockState == LockState.Locked) {
            // Each locked touch shows the hint again and posts one more delayed hide. The hint
            // stays until every posted hide has run.
            container.showCenterNotifyViewOnce(R.drawable.vod_player_toast_lock, "", "");        	
            // The hint says to tap the lock button, so the button is shown too.
            container.showOnce();
        	// The text is set after the show call because that call clears both lines to empty
        	// strings.
        	container.mCenterNotifyView.
        	setText(container.getContext().getString(R.string.vod_toast_play_lock));
        	container.mCenterNotifyView.
        	setSubText(container.getContext().getString(R.string.vod_toast_play_unlock_tips));
        	// Returning true consumes the touch, so no gesture runs while locked.
        	response = true;        	
        } else {
           	response = gestureHandler.onTouch(view, event);
        }
        
		return response;
	}

}
