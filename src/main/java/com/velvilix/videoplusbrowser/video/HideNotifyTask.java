/*
 * Delayed task that undoes one showCenterNotifyView call; the view hides once the show count
 * reaches zero.
 */
package com.velvilix.videoplusbrowser.video;

final class HideNotifyTask implements Runnable {

	final LeoFullScreenVideoControlContainer container;
	
	HideNotifyTask(LeoFullScreenVideoControlContainer container) {
		this.container = container;
	}
	
	@Override
	public final void run() {
		container.hideCenterNotifyView();
	}
}
