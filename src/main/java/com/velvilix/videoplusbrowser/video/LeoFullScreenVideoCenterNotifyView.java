/*
 * Center hint panel over the full-screen video, holding one image and two text lines. The child
 * views are looked up in onFinishInflate, so the setters work only on an instance inflated from a
 * layout that contains those ids.
 */
package com.velvilix.videoplusbrowser.video;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvilix.videoplusbrowser.R;

public class LeoFullScreenVideoCenterNotifyView extends LinearLayout {

	private ImageView mImageView = null;
	private TextView mTextView = null;
	private TextView mSubTextView = null;
	
	public LeoFullScreenVideoCenterNotifyView(Context context) {
		super(context);
	}
	
	public LeoFullScreenVideoCenterNotifyView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public LeoFullScreenVideoCenterNotifyView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void onFinishInflate() {
		mImageView = (ImageView) findViewById(R.id.vod_center_progress_img);
		mTextView = (TextView) findViewById(R.id.vod_center_progress_text);
		mSubTextView = (TextView) findViewById(R.id.vod_center_progress_sub_text);
	}
	
	public void setImageResource(int resource) {
		// Sets the image as the background, so it is drawn to the ImageView's bounds.
		mImageView.setBackgroundResource(resource);
	}
	
	public void setSubText(String string) {
		mSubTextView.setText(string);
	}
	
	public void setText(String string) {
		mTextView.setText(string);
	}
}
