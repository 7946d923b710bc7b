/*
 * Draws a pill-shaped capacity bar: a dark grey full-width track with a filled part in the app's
 * default color whose width is mPercent of the view. Callers set the fraction through
 * setCapacityPercent, which schedules a redraw.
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

/**
 * 说明: 进度显示View
 */
public class CapacityView extends View {

    /**
     * A fraction from 0 to 1 of the width to fill, used directly as a multiplier; it defaults to
     * half.
     */
    private float mPercent = 0.5f;
    private Context mContext;

    public CapacityView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    /**
     * 函数功能说明：画绘进度视图
     *
     * @param canvas 画布
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Alpha 0 makes this fill fully transparent.
        canvas.drawColor(Color.argb(0, 50, 50, 50));

        Paint paint = new Paint();
        paint.setAntiAlias(true);

        RectF allUnit = new RectF(0, 0, getWidth(), getHeight());

        // Fill width is width × percent, so 200 px at 0.25 fills 50 px.
        RectF currentUnit = new RectF(0, 0, getWidth() * mPercent, getHeight());

        paint.setColor(Color.rgb(50, 50, 50));
        // A corner radius of half the height (integer division) gives round ends on both the track
        // and the fill.
        canvas.drawRoundRect(allUnit, getHeight() / 2, getHeight() / 2, paint);

        paint.setColor(mContext.getResources().getColor(R.color.default_color));
        canvas.drawRoundRect(currentUnit, getHeight() / 2, getHeight() / 2, paint);

    }

    /**
     * 函数功能说明：设置进度
     *
     * @param percent 进度百分比
     */
    public void setCapacityPercent(float percent) {
        // postInvalidate lets this be called from a non-UI thread.
        mPercent = percent;
        postInvalidate();
    }

}
