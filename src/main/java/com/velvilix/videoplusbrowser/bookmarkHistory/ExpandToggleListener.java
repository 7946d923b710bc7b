/*
 * Animates a row's height open or closed for the expandable list, using the fragment's
 * cachedHeights map to remember each view's full height. HeightUpdateListener writes the animated
 * height into the layout params each frame, and VisibilityAnimatorListener sets the final
 * visibility and restores the full height when the animation ends.
 */
package com.velvilix.videoplusbrowser.bookmarkHistory;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

import com.velvilix.videoplusbrowser.framework.ui.expandableStickyList.ViewAnimationExecutor;

final class ExpandToggleListener implements ViewAnimationExecutor {
    final HistoryFragment fragment;

    ExpandToggleListener(HistoryFragment fragment) {
        this.fragment = fragment;
    }

    // type 0 expands the view, type 1 collapses it; nothing happens if it is already in that state
    @Override
    public final void executeAnimation(View view, int type) {
        if (!(type == 0 && view.getVisibility() == View.VISIBLE) && !(1 == type && view.getVisibility() != View.VISIBLE)) {
            // A view's full height is cached the first time it is animated and then reused for
            // later expands and collapses.
            if (this.fragment.cachedHeights.get(view) == null) {
                // A row bound while its group was collapsed was never laid out: measure it.
                if (view.getHeight() == 0) {
                    // Measuring at the parent's exact width with unspecified height yields the
                    // height the row needs when wrapped to that width.
                    view.measure(View.MeasureSpec.makeMeasureSpec(((View) view.getParent()).getWidth(), View.MeasureSpec.EXACTLY),
                            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                }
                // A laid-out view uses its real height; otherwise the measured height from the
                // step above is stored.
                this.fragment.cachedHeights.put(view, view.getHeight() != 0 ? view.getHeight() : view.getMeasuredHeight());
            }

            int height = (Integer) this.fragment.cachedHeights.get(view);
            float startHeight = 0.0F;
            float endHeight = 0.0F;
            // Expanding runs from 0 to the cached height; collapsing runs from the cached height
            // down to 0.
            if (type == 0) {
                startHeight = 0.0F;
                endHeight = height;
            } else {
                startHeight = height;
            }

            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            ValueAnimator animator = ValueAnimator.ofFloat(startHeight, endHeight);
            animator.setDuration(200L);
            // The view is made visible before the animation starts so that a collapsing row stays
            // drawn while it shrinks.
            view.setVisibility(View.VISIBLE);
            animator.addListener(new VisibilityAnimatorListener(this, type, view, height));
            animator.addUpdateListener(new HeightUpdateListener(this, layoutParams, view));
            animator.start();
        }
    }
}
