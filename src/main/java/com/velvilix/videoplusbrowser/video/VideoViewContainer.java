/*
 * Black full-window FrameLayout attached to the activity's window root when it is built. It stacks
 * two layers: one for the web video view and one above it for the inflated control overlay. show
 * moves the given video view into the lower layer, forces sensor landscape, sets the fullscreen
 * and keep-screen-on flags and low-profile system UI, then unlocks and briefly shows the controls.
 * hide undoes these steps and returns to portrait. The container stays attached and only switches
 * between VISIBLE and INVISIBLE. The context must be an Activity.
 */
package com.velvilix.videoplusbrowser.video;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.velvilix.videoplusbrowser.R;

class VideoViewContainer extends FrameLayout {
	
	private FrameLayout mEmbeddedVideoViewContainer = null;
	private FrameLayout mControlViewContainer = null;
	private FrameLayout mEmbeddedVideoView;
	private Activity mActivity;
	
	LeoFullScreenVideoControlContainer mControlView;

	public VideoViewContainer(Context context) {
		super(context);
		setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		setBackgroundColor(Color.BLACK);
		// Starts invisible until show is called.
		setVisibility(View.INVISIBLE);

		mActivity = (Activity) context;
		
		// Added two levels above the content frame, so it covers the content view. bringToFront
		// moves it to the top among its siblings.
		getRootViewOfActivity().addView(this);
		bringToFront();

		mEmbeddedVideoViewContainer = new FrameLayout(getActivity());
		mControlViewContainer = new FrameLayout(getActivity());
		addView(mEmbeddedVideoViewContainer, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		// Added after the video layer, so the controls draw on top.
		addView(mControlViewContainer, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		// Inflated with no parent, so the layout's root params are dropped and supplied on
		// addView. The layout root must be a LeoFullScreenVideoControlContainer, or this cast
		// fails.
		mControlView = (LeoFullScreenVideoControlContainer) LayoutInflater.from(
				getActivity()).inflate(R.layout.full_screen_video_control_view, null);

		mControlViewContainer.addView(mControlView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	private Activity getActivity() {
		return mActivity;
	}

	private ViewGroup getRootViewOfActivity() {
		return (ViewGroup) getActivity().getWindow().getDecorView()
				.findViewById(android.R.id.content).getParent().getParent();
	}
	
	private Window getActivityWindow() {
		return getActivity().getWindow();
	}
	
	public void hide() {
		mEmbeddedVideoViewContainer.removeView(mEmbeddedVideoView);
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		mEmbeddedVideoView = null;
		
		// Clears the control view's reference too, so gesture replays stop reaching the removed
		// video.
		mControlView.setEmbeddedVideoView(null);
		
		WindowManager.LayoutParams attrs = getActivityWindow().getAttributes();
		// Only these two flags are cleared; other window flags are kept.
		attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
		attrs.flags &= (~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getActivityWindow().setAttributes(attrs);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {//SystemUiVisibility API 14以下是不能使用的
			getActivityWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
		}

		// Stays attached while hidden, ready for the next show.
		setVisibility(View.INVISIBLE);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Consumes every touch while visible, so views underneath don't receive them.
		return true;
	}

	public void show(FrameLayout videoView) {
		mEmbeddedVideoView = videoView;
		View focusedChild = mEmbeddedVideoView.getFocusedChild();
		// Only the focused child is checked. Keeping that surface off the top lets the control
		// overlay draw above the video.
		if (null != focusedChild && SurfaceView.class.isInstance(focusedChild)) {
			((SurfaceView)focusedChild).setZOrderOnTop(false);
		}
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		// addView throws IllegalStateException if the video view still has another parent.
		mEmbeddedVideoViewContainer.addView(mEmbeddedVideoView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		setVisibility(View.VISIBLE);
		
		WindowManager.LayoutParams attrs = getActivityWindow().getAttributes();
		attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
		attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		getActivityWindow().setAttributes(attrs);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {//SystemUiVisibility API 14以下是不能使用的
			getActivityWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
		}
		
		mControlView.setEmbeddedVideoView(mEmbeddedVideoView);
		// Raises the control view within its layer.
		mControlViewContainer.bringChildToFront(mControlView);
		
		// Each entry into full screen starts unlocked and shows the controls for 3 s.
		mControlView.enterLockState(LockState.Unlocked);
		mControlView.showOnce();
	}
}
