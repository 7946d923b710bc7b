/*
 * Shows the welcome layout that the browser activity starts on top of itself. Each onResume posts
 * a WelcomeTimeoutTask to run after 1000 ms, and the back key finishes the activity at once with a
 * fade.
 */
package com.velvilix.videoplusbrowser.app;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;

import com.velvilix.videoplusbrowser.R;

public class WelcomeActivity extends Activity {

	private Handler handler = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_welcome);
		
		handler = new Handler();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Posted on every resume, so leaving and returning queues another task.
		handler.postDelayed(new WelcomeTimeoutTask(this), 1000L);
	}
	
}
