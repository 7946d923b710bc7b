package com.velvilix.videoplusbrowser.app;

/** Ends the welcome screen with the fade transition, as its back key does. */
final class WelcomeTimeoutTask implements Runnable {
	final WelcomeActivity activity;

	WelcomeTimeoutTask(WelcomeActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.finish();
		// Called right after finish, so the fade replaces the default exit animation for this
		// close.
		activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}
}
