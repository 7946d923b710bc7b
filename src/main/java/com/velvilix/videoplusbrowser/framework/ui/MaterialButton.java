package com.velvilix.videoplusbrowser.framework.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * 说明: 工具栏的图片按钮
 */
public class MaterialButton extends ImageButton {

    public MaterialButton(Context context, AttributeSet attrs) {
        // Only the XML-inflation constructor exists, so the button cannot be built in code from a
        // Context alone.
        super(context, attrs);
    }
}
