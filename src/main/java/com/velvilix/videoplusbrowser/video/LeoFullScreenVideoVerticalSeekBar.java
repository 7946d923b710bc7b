/*
 * SeekBar laid out and drawn vertically. Measuring and size callbacks swap width and height, and
 * the canvas is rotated by -90 degrees. Touches map the y position to progress, so the top is the
 * maximum and the bottom is 0.
 */
package com.velvilix.videoplusbrowser.video;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

public class LeoFullScreenVideoVerticalSeekBar extends SeekBar {
	
	public LeoFullScreenVideoVerticalSeekBar(Context context) {
		super(context);
	}
	
	public LeoFullScreenVideoVerticalSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public LeoFullScreenVideoVerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void onDraw(Canvas c) {
		c.rotate(-90);
		// After the rotation, shifting by -height moves the drawing back inside the view's bounds.
		c.translate(-getHeight(), 0);
		
		super.onDraw(c);
	}
	
	@Override
	protected synchronized void onMeasure(int widthMeasureSpec,
			int heightMeasureSpec) {
		// The specs are swapped so the base class measures a horizontal bar whose length is this
		// view's height. The result is then swapped back.
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// The base class gets the rotated size so it lays out the track along the height.
		super.onSizeChanged(h, w, oldh, oldw);
	}
	
	@Override
	public synchronized void setProgress(int progress) {
		super.setProgress(progress);
		// Calling this with the current size makes the base class reposition the thumb after each
		// progress change.
		onSizeChanged(getWidth(), getHeight(), 0, 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			// Example: with a maximum of 100, height 400 and y 100, progress is 100 - 25 = 75.
			// Values outside the bounds are clamped by setProgress to 0..max.
			setProgress(getMax() - (int) (getMax() * event.getY() / getHeight()));			
			break;			
			
		case MotionEvent.ACTION_CANCEL:			
			break;			
		}
		
		// Consumes every event while enabled, including cancel, so the gesture stays with this
		// bar.
		return true;
	}
}
