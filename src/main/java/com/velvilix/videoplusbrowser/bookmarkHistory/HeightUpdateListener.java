/*
 * Per animation frame, writes the animator's current value into a view's layout height so the row
 * visibly grows or shrinks.
 */
package com.velvilix.videoplusbrowser.bookmarkHistory;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

final class HeightUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final ExpandToggleListener toggle;
    final ViewGroup.LayoutParams params;
    final View view;

    HeightUpdateListener(ExpandToggleListener toggle, ViewGroup.LayoutParams params, View view) {
        this.toggle = toggle;
        this.params = params;
        this.view = view;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animator) {
        float heightValue = (float) animator.getAnimatedValue();
        // The float value is truncated to int, so a value such as 57.9 gives a height of 57
        // pixels.
        this.params.height = (int) heightValue;
        this.view.setLayoutParams(this.params);
        this.view.requestLayout();
    }
}
