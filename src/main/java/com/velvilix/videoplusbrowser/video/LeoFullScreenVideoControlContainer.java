/*
 * Control overlay for full-screen video, holding a lock button, a vertical volume seek bar, a
 * volume indicator and a center hint panel. Touches go through ControlTouchListener, and the lock
 * button toggles mLockState through LockClickListener. showOnce shows the controls and restarts a
 * single 3 s hide timer on mHandler. The center hint keeps a show count: each show adds one and
 * each hide removes one, so an earlier delayed hide cannot remove a newer hint. Brightness is
 * changed only for the activity window; volume is applied to STREAM_MUSIC. Views are bound in
 * onFinishInflate, so the class must be inflated from a layout with those ids.
 */
package com.velvilix.videoplusbrowser.video;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.velvilix.videoplusbrowser.R;

public class LeoFullScreenVideoControlContainer extends RelativeLayout {
	
	private ImageButton mLockBtn;
	private LeoFullScreenVideoVerticalSeekBar mVolSeekBar;
	ImageView mVolIndicatorBtn;
	LeoFullScreenVideoCenterNotifyView mCenterNotifyView;
	ViewGroup mEmbeddedVideoView = null;
	/**
	 * Field initializers run after the super constructor, so getContext() is already usable when
	 * BrightnessVolumeGestureListener reads display metrics and brightness.
	 */
	ControlTouchListener mTouchListener = new ControlTouchListener(this);
	/**
	 * Bound to the looper of the thread that builds the view, which is where the delayed hide
	 * tasks run.
	 */
	private Handler mHandler = new Handler();
	private Runnable mHideTask = new HideTask();
	private VolumeSeekBarListener mVolSeekBarListener = new VolumeSeekBarListener(this, (byte) 0);
	/**
	 * Number of show calls not yet matched by a hide. It is kept at 0 or above.
	 */
	private int mCenterNotifyShowCount = 0;
	
	LockState mLockState = LockState.Unlocked;

	/**
	 * Milliseconds that the controls and a one-off hint stay visible.
	 */
	private static final int kShowTime = 3000;
	
	public LeoFullScreenVideoControlContainer(Context context) {
		super(context);
	}
	
	public LeoFullScreenVideoControlContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public LeoFullScreenVideoControlContainer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	final int getBrightnessPercent() {
		// Falls back to 130 on the 0..255 scale when the setting is missing, which gives
		// (int)(130/255*100) = 50.
		int curBrightness = 130;
		try {
			curBrightness = Settings.System.getInt(getContext().getContentResolver(),
												   Settings.System.SCREEN_BRIGHTNESS);
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}
		// Truncates: 255 gives 100, and 128 gives 50.
		return (int) (curBrightness / 255.0f * 100);
	}
	
	final int getVolPercent() {
		AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
		if (audioManager != null) {
			int curVolum = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			int maxVolum = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			// A zero maximum would divide by zero, so the method returns 0 instead. Example: 7 of
			// 15 gives (int)46.67 = 46.
			if (curVolum >= 0 && maxVolum > 0) {
				return (int) ((float) curVolum / maxVolum * 100);
			}
		}
		return 0;
	}
	
	final void hideCenterNotifyView() {
		mCenterNotifyShowCount--;
		// Extra hide calls clamp the count to 0 instead of going negative.
		if (mCenterNotifyShowCount <= 0) {
			mCenterNotifyShowCount = 0;
			mCenterNotifyView.setVisibility(View.GONE);
		}
	}
	
	private void initUI() {
		updateVolSeekBar(getVolPercent());
	}
	
	final void setBrightnessPercent(int percent) {
		WindowManager.LayoutParams lp = ((Activity) getContext()).getWindow().
				getAttributes(); 
		// Overrides brightness for this window only, on a 0.0..1.0 scale, and leaves the system
		// setting unchanged. For example, 50 becomes 0.5.
		lp.screenBrightness = (float) percent / 100;
		((Activity) getContext()).getWindow().setAttributes(lp);
	}
	
	final void setVolByPercent(int percent) {
		AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
		if (audioManager != null) {
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 
				(int)(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * (percent / 100.0f)), 0);
		}
	}
	
	final void showCenterNotifyView(int imageId, String text, String subText) {
		mCenterNotifyView.setVisibility(View.VISIBLE);
		mCenterNotifyView.setImageResource(imageId);
		mCenterNotifyView.setText(text);
		mCenterNotifyView.setSubText(subText);
		mCenterNotifyShowCount++;
	}
	
	final void showCenterNotifyViewOnce(int imageId, String text, String subText) {
		showCenterNotifyView(imageId, text, subText);
		// A new task is posted on each call and is never cancelled, so each call brings exactly
		// one later decrement.
		mHandler.postDelayed(new HideNotifyTask(this), kShowTime);
	}
	
	final void updateBrightnessCenterNotify(int percent) {
		// Example: 42 is shown as "42 %".
		mCenterNotifyView.setText(String.format("%d %%", percent));
	}
	
	final void updateVolCenterNotify(int percent) {
		mCenterNotifyView.setText(String.format("%d %%", percent));
		// At 0 the icon switches to the silence image.
		if (percent > 0) {
			mCenterNotifyView.setImageResource(R.drawable.vod_player_center_vol);
		} else {
			mCenterNotifyView.setImageResource(R.drawable.vod_player_center_vol_silence);
		}
	}
	
	final void updateVolSeekBar(int percent) {
		// the progress is set from code here, not by the user
		mVolSeekBarListener.beginProgrammaticChange();
		// setProgress must stay between the begin and end calls.
		mVolSeekBar.setProgress(percent);
		mVolSeekBarListener.endProgrammaticChange();
	}
	
	public void enterLockState(LockState lockState) {
		// Setting the current state again does nothing. Unlocking also shows the controls; locking
		// leaves their visibility unchanged.
		if (mLockState != lockState) {
			if (lockState == LockState.Unlocked) {
				mLockBtn.setImageResource(R.drawable.vod_player_btn_lock);
				showOnce();
			} else if (lockState == LockState.Locked) {
				mLockBtn.setImageResource(R.drawable.vod_player_btn_lock_open);
			}
			mLockState = lockState;
		}
	}
	
	public void hide() {
		// INVISIBLE keeps the layout space. The center hint is not touched here.
		mLockBtn.setVisibility(View.INVISIBLE);
		mVolSeekBar.setVisibility(View.INVISIBLE);
		mVolIndicatorBtn.setVisibility(View.INVISIBLE);
	}
	
	@Override
	protected void onFinishInflate() {
		mLockBtn = (ImageButton) findViewById(R.id.vod_player_btn_lock);
		// The byte argument selects LockClickListener's package-visible constructor.
		mLockBtn.setOnClickListener(new LockClickListener(this, (byte) 0));
		mVolSeekBar = (LeoFullScreenVideoVerticalSeekBar) findViewById(R.id.vod_player_volume_seekbar);
		mVolSeekBar.setOnSeekBarChangeListener(mVolSeekBarListener);
		mVolIndicatorBtn = (ImageView) findViewById(R.id.vod_player_volume_indicator);
		mVolIndicatorBtn.setOnClickListener(mVolSeekBarListener);
		mCenterNotifyView = (LeoFullScreenVideoCenterNotifyView) findViewById(R.id.vod_player_center_notify);
		
		setOnTouchListener(mTouchListener);
		
		// Runs after the seek bar is bound, because updateVolSeekBar needs mVolSeekBar.
		initUI();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean bEventHandled = true;

        // Switches on the event's key code rather than the keyCode parameter.
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN: {
                AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
                if (audioManager != null) {
                    int curVolum = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    int maxVolum = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                    if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN) {
                    	// The step is maximum/12 in integer division: a maximum of 15 gives 1, and
                    	// a maximum below 12 gives 0. Only the seek bar is updated;
                    	// setStreamVolume is not called in this branch.
                    	curVolum -= maxVolum / 12;
                    } else if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP) {
                    	curVolum += maxVolum / 12;
                    }
                    if (curVolum > maxVolum) {
                    	curVolum = maxVolum;
                    }
                    if (curVolum < 0) {
                    	curVolum = 0;
                    }
                    // After clamping curVolum is never negative, so this checks that maxVolum > 0
                    // before dividing.
                    if (curVolum >= 0 && maxVolum > 0) {
                    	updateVolSeekBar((int) ((float) curVolum / maxVolum * 100));
                    }
                }
            }
            break;

            default:
                bEventHandled = super.onKeyDown(keyCode, event);
            break;
        }
        
        return bEventHandled;
	}
	
	public void setEmbeddedVideoView(ViewGroup container) {
		// Set to null when VideoViewContainer hides. BrightnessVolumeGestureListener checks for
		// null before replaying events.
		mEmbeddedVideoView = container;
	}

	public void show() {
		mLockBtn.setVisibility(View.VISIBLE);
		mVolSeekBar.setVisibility(View.VISIBLE);
		mVolIndicatorBtn.setVisibility(View.VISIBLE);
	}

	/**
	 * Shows the controls; they hide kShowTime ms after the last call.
	 */
	public void showOnce() {
		show();
		mHandler.removeCallbacks(mHideTask);
		mHandler.postDelayed(mHideTask, kShowTime);
	}

	/**
	 * Hides only the three controls, not the center hint.
	 */
	private class HideTask implements Runnable {
		@Override
		public final void run() {
			hide();
		}
	}
}
