/*
 * Passes every window count change to the CountButton with id multi_window_button. The button is
 * looked up on each call, so the layout must contain it.
 */
package com.velvilix.videoplusbrowser.framework.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.velvilix.videoplusbrowser.R;
import com.velvilix.videoplusbrowser.framework.WindowCountListener;

/**
 * 说明: 底部工具栏, 多窗口按钮上显示窗口数
 */
public class ToolbarView extends LinearLayout implements WindowCountListener {

    public ToolbarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void windowCountChange(int count) {
        ((CountButton) findViewById(R.id.multi_window_button)).setCount(count);
    }
}
