/*
 * Shows web content in a WebView with an optional close icon drawn in its top-right corner, and
 * reports taps to a PushListener. The view consumes every touch: a press and release both inside
 * the icon close the view, and any other release inside the view counts as a click. The icon is
 * drawn only after setCancelButtonSize gives it a positive size. isPageLoaded is reset to false by
 * loadUrl.
 */
package com.leo.push;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.io.IOException;
import java.io.InputStream;

public class PushView extends WebView {

    private int mDownX;
    private int mDownY;
    private Rect mIconRect;
    private Paint mPaint;
    private Bitmap mCancelIcon;

    /**
     * true, if the close button is shown and tapping it closes the view
     */
    private boolean mCancelable = true;

    /**
     * Icon size in pixels. Both stay 0 until setCancelButtonSize is called, and while either is 0
     * the icon is not drawn and mIconRect stays empty, so a close tap cannot fire.
     */
    private int mIconWidth;
    private int mIconHeight;

    PushListener mListener;

    public PushView (Context context) {
        this(context, null);
    }

    public PushView (Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PushView (Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        WebSettings webSettings = this.getSettings();
        webSettings.setJavaScriptEnabled(false);
        webSettings.setPluginsEnabled(false);
        // 开启 DOM storage API 功能
        webSettings.setDomStorageEnabled(true);
        //开启 database storage API 功能
        webSettings.setDatabaseEnabled(true);
        // 默认缓存模式
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setBlockNetworkImage(false);
        // 开启 Application Caches 功能
        webSettings.setAppCacheEnabled(true);

        setWebViewClient(new PushWebViewClient(this));
        setWebChromeClient(new PushWebChromeClient(this));

        mIconRect = new Rect();
        mPaint = new Paint();
        // The icon is loaded as a classpath resource next to this class, not from Android
        // resources; decodeStream returns null on data it cannot decode, and onDraw checks for
        // that.
        InputStream in = PushView.class.getResourceAsStream("close_btn.png");
        mCancelIcon = BitmapFactory.decodeStream(in);
        try {
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Set to false whenever loadUrl starts a load; nothing in this class sets it to true.
     */
    boolean isPageLoaded = false;
    public boolean isPageLoaded() {
        return isPageLoaded;
    }

    @Override
    public void loadUrl(String url) {
        super.loadUrl(url);
        // Reset after super.loadUrl so a load in progress is never reported as loaded.
        isPageLoaded = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mCancelable && mCancelIcon != null) {
            if (mIconWidth > 0 && mIconHeight > 0) {
                // The rect is recomputed on every draw from the current width, so it follows
                // resizes; for example, width 720 and a 60x60 icon give left 660, top 0, right
                // 720, bottom 60.
                mIconRect.left = getWidth() - mIconWidth;
                mIconRect.top = 0;
                mIconRect.right = getWidth();
                mIconRect.bottom = mIconHeight;
                canvas.drawBitmap(mCancelIcon, null, mIconRect, mPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // ACTION_MASK removes the pointer index bits, so multi-touch events map to their base
        // action.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                mDownX = (int) event.getX();
                mDownY = (int) event.getY();
                break;
            case MotionEvent.ACTION_UP:
                if (mListener != null) {
                    int upX = (int) event.getX();
                    int upY = (int) event.getY();
                    // A close needs both the press and the release inside the icon, so dragging
                    // onto or off the icon does not close; with the rect above, a press at
                    // (700,20) and a release at (690,30) close the view.
                    if (mCancelable && mIconRect.contains(upX, upY) && mIconRect.contains(mDownX, mDownY)) {
                        mListener.onViewClosed(PushView.this);
                    } else if (upX > 0 && upX < getWidth() && upY > 0 && upY < getHeight()) {
                        mListener.onViewClicked(PushView.this);
                    }
                }
                break;
        }
        // Every event is consumed and super.onTouchEvent is never called, so the WebView does no
        // scrolling or link handling of its own.
        return true;
    }

    public void setCancelButtonSize(int width, int height) {
        this.mIconWidth = width;
        this.mIconHeight = height;
        // Redraws so the icon appears or resizes at once.
        invalidate();
    }

    public void setCancelable(boolean cancelable) {
        this.mCancelable = cancelable;
        invalidate();
    }

    public void setOnPushClickListener(PushListener listener) {
        this.mListener = listener;
    }
}
