/*
 * Click handler for the lock button that toggles the container's lock state. Unlocking also shows
 * a 3 s unlock hint. Outside the class it is built through the byte-argument constructor, which
 * ignores that byte.
 */
package com.velvilix.videoplusbrowser.video;

import android.view.View;

import com.velvilix.videoplusbrowser.R;

final class LockClickListener implements View.OnClickListener {
	
	final LeoFullScreenVideoControlContainer container;
	
	private LockClickListener(LeoFullScreenVideoControlContainer container) {
		this.container = container;
	}
	
	LockClickListener(LeoFullScreenVideoControlContainer container, byte unused) {
		this(container);
	}
	
	@Override
	public final void onClick(View view) {
		if (container.mLockState == LockState.Locked) {
			container.enterLockState(LockState.Unlocked);
			container.showCenterNotifyViewOnce(R.drawable.vod_player_toast_unlock,
					      container.getContext().getString(R.string.vod_toast_play_unlock), "");
		} else if (container.mLockState == LockState.Unlocked) {
			container.enterLockState(LockState.Locked);
		}
	}

}
