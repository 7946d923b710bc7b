/*
 * A MaterialButton that draws a small count badge near its top-right corner over the normal
 * button. setCount limits the number to 1–99 or clears it, and onDraw paints the badge bitmap with
 * the centered number only when text is set.
 */
package com.velvilix.videoplusbrowser.framework.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.velvilix.videoplusbrowser.R;
import com.velvilix.videoplusbrowser.logging.AppConfig;

/**
 * 说明: 数字按钮
 */
public class CountButton extends MaterialButton {

    private String mCountText = "";
    BitmapDrawable mDrawable;
    Paint mPaint = new Paint();
    Rect mSrc;
    private int mtextColor = Color.WHITE;

    public CountButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextSize(AppConfig.dpToPx(10));
        mPaint.setColor(mtextColor);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setAntiAlias(true);
        // Only this region of the task_count_bg bitmap, in bitmap pixels, is scaled into the badge
        // rectangle.
        mSrc = new Rect(0, 0, 42, 33);
        mDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.task_count_bg);
    }

    /**
     * 函数功能说明：画绘界面
     *
     * @param canvas 画布
     */
    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!TextUtils.isEmpty(mCountText)) {
            // The badge spans from 30 dp to 16 dp left of the right edge and from 5 dp to 16 dp
            // down.
            Rect dst = new Rect(getWidth() - AppConfig.dpToPx(30), AppConfig.dpToPx(5),
                    getWidth() - AppConfig.dpToPx(16), AppConfig.dpToPx(16));
            canvas.drawBitmap(mDrawable.getBitmap(), mSrc, dst, mPaint);
            // With CENTER alignment, x = width − 23 dp is the badge's horizontal middle, (30 + 16)
            // / 2; the text baseline is at 14 dp.
            canvas.drawText(mCountText, getWidth() - AppConfig.dpToPx(23), AppConfig.dpToPx(14), mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Redraws on every touch so the badge is painted again over the button's pressed state.
        postInvalidate();
        return super.onTouchEvent(event);
    }

    /**
     * 函数功能说明：设置按钮数字
     *
     * @param count 数字
     */
    public void setCount(int count) {
        // 150 shows as "99"; zero or negative clears the text, so onDraw draws no badge.
        if (count > 99)
            count = 99;
        if (count <= 0)
            mCountText = "";
        else
            mCountText = String.valueOf(count);
        postInvalidate();
    }

}
