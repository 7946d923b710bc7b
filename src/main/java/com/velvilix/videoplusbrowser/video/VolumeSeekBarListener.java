/*
 * Connects the volume bar and the volume indicator to the fullscreen control container. Moving the
 * bar sets the volume by percent and shows the centre hint. Clicking the indicator toggles mute on
 * AudioManager's music stream. mMuted and mVolumeBeforeMute keep the toggle state between clicks.
 */
package com.velvilix.videoplusbrowser.video;

import android.content.Context;
import android.media.AudioManager;
import android.view.View;
import android.widget.SeekBar;

import com.velvilix.videoplusbrowser.R;

/**
 * Listens to the volume bar and to clicks on the volume indicator. Progress set by code between
 * beginProgrammaticChange and endProgrammaticChange only moves the bar.
 */
final class VolumeSeekBarListener implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {

	final LeoFullScreenVideoControlContainer container;
	private boolean mProgrammaticChange = false;
	private boolean mMuted = false;
	private int mVolumeBeforeMute = 0;

	private VolumeSeekBarListener(LeoFullScreenVideoControlContainer container) {
		this.container = container;
	}

	/**
	 * The byte argument is ignored.
	 */
	VolumeSeekBarListener(LeoFullScreenVideoControlContainer container, byte unused) {
		this(container);
	}

	final void beginProgrammaticChange() {
		mProgrammaticChange = true;
	}

	final void endProgrammaticChange() {
		mProgrammaticChange = false;
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// The vertical bar reports its touches with fromUser false, so only the guard tells them
		// apart from changes made by code.
		if (mProgrammaticChange) {
			return;
		}
		// Moving the bar ends a mute, so the next click mutes again from the new level instead of
		// restoring the old one.
		mMuted = false;
		container.setVolByPercent(progress);
		container.showCenterNotifyViewOnce(R.drawable.vod_player_center_vol, "", "");
		container.updateVolCenterNotify(progress);
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
	}

	// The first click mutes, the next one gives back the volume from before (the stream's own
	// value: a round trip through percent would lose a step).
	@Override
	public final void onClick(View view) {
		AudioManager audioManager = (AudioManager) view.getContext().getSystemService(Context.AUDIO_SERVICE);
		int volume = 0;
		if (mMuted) {
			volume = mVolumeBeforeMute;
		} else {
			// Muting saves the current stream level; volume stays 0 for the call below.
			mVolumeBeforeMute = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		}
		mMuted = !mMuted;
		// Flag 0 changes the level without showing the system volume panel.
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
		// The bar follows the new level through the container's percent.
		container.updateVolSeekBar(container.getVolPercent());
	}
}
