/*
 * Inflates the title_bar layout into itself and keeps its four child views, looked up once in the
 * constructor; every setter only forwards to one of them. The back view does nothing until
 * openBackView shows it and wires its click. The image and text options are shown or hidden
 * separately, so the caller picks which one is visible.
 */
package com.velvilix.videoplusbrowser.framework.ui;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvilix.videoplusbrowser.R;

/**
 * Screen title bar: a back view, a title and an option shown either as an image
 * (tv_option_image) or as a text (tv_option_text).
 */
public class TitleBar extends RelativeLayout {

    private ImageView mBackView;
    private TextView mTitleView;
    private ImageView mOptionImage;
    private TextView mOptionText;

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // With attachToRoot true, the layout's views are added to this bar, so the findViewById
        // calls below find them.
        LayoutInflater.from(context).inflate(R.layout.title_bar, this, true);
        mBackView = (ImageView) findViewById(R.id.title_bar_back);
        mTitleView = (TextView) findViewById(R.id.title_bar_title);
        mOptionImage = (ImageView) findViewById(R.id.tv_option_image);
        mOptionText = (TextView) findViewById(R.id.tv_option_text);
    }

    public void setTitle(int resId) {
        mTitleView.setText(resId);
    }

    public void setTitle(String title) {
        mTitleView.setText(title);
    }

    /**
     * Shows the back view; tapping it finishes the activity that holds the bar.
     */
    public void openBackView() {
        mBackView.setVisibility(View.VISIBLE);
        // The click casts the bar's context to Activity, so the bar must be inflated with an
        // Activity context.
        mBackView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity) getContext()).finish();
            }
        });
    }

    public void setOptionImage(int resId) {
        mOptionImage.setImageResource(resId);
    }

    public void setOptionText(String text) {
        mOptionText.setText(text);
    }

    public void setOptionImageVisibility(int visibility) {
        mOptionImage.setVisibility(visibility);
    }

    public void setOptionTextVisibility(int visibility) {
        mOptionText.setVisibility(visibility);
    }

    /**
     * A disabled image stays visible, but its taps no longer reach the option listener.
     */
    public void setOptionImageEnable(boolean enable) {
        mOptionImage.setEnabled(enable);
    }

    /**
     * The same listener serves both option views; it tells them apart by id.
     */
    public void setOptionListener(OnClickListener listener) {
        mOptionImage.setOnClickListener(listener);
        mOptionText.setOnClickListener(listener);
    }
}
