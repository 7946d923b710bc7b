/*
 * A progress bar whose default style is fixed in its constructor.
 */
package com.velvilix.videoplusbrowser.framework.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * 说明: 网页加载进度条 (0-100)
 */
public class LeoProgressBar extends ProgressBar {

    public LeoProgressBar(Context context, AttributeSet attrs) {
        // The default style attribute is always the horizontal one, so layout XML need not set it
        // and the bar draws as a line, not a spinner.
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }
}
