/*
 * Draws a ring centred in the view and sized to its smaller side: first a full circle in the
 * circle colour, then the progress arc over it. Each setter stores its value and calls
 * postInvalidate, so the next onDraw reads the new state. One Paint and one RectF serve every
 * draw.
 */
package com.velvilix.videoplusbrowser.framework.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.velvilix.videoplusbrowser.R;
import com.velvilix.videoplusbrowser.logging.AppConfig;

/**
 * 说明: 圆环进度View. A ring in the circle colour with the progress arc (0-100) drawn over it
 * clockwise from the top in the progress colour.
 */
public class RoundProgressBar extends View {

    private static final int MAX = 100;

    private int mProgress = 0;
    private int mCircleColor = Color.rgb(220, 220, 220);
    private int mCircleProgressColor;
    private float mRingWidth;
    private Paint mPaint = new Paint();
    private RectF mOval = new RectF();

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mCircleProgressColor = context.getResources().getColor(R.color.default_color);
        // The ring width is converted from 3 dp once, at construction: 8 px at density 2.75.
        mRingWidth = AppConfig.dpToPx(3);
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        // The radius is inset by half the stroke so the stroke stays inside the view: a 100 px
        // square with an 8 px ring gives radius 46.
        float radius = size / 2 - mRingWidth / 2;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        mPaint.setStrokeWidth(mRingWidth);

        mPaint.setColor(mCircleColor);
        canvas.drawCircle(cx, cy, radius, mPaint);

        mPaint.setColor(mCircleProgressColor);
        mOval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        // A start angle of -90 is the top, and the sweep is the progress's share of 360 degrees,
        // so progress 25 sweeps 90 degrees clockwise.
        canvas.drawArc(mOval, -90, 360f * mProgress / MAX, false, mPaint);
    }

    /**
     * @param progress 0-100
     */
    public void setProgress(int progress) {
        mProgress = progress;
        postInvalidate();
    }

    public int getProgress() {
        return mProgress;
    }

    public void setCircleProgressColor(int color) {
        mCircleProgressColor = color;
        postInvalidate();
    }

    public void setCircleColor(int color) {
        mCircleColor = color;
        postInvalidate();
    }
}
