/*
 * Finishes an ExpandToggleListener animation: once it ends, the view gets its final visibility and
 * its layout height is set back to the full cached height, so later layouts do not keep the last
 * animated height.
 */
package com.velvilix.videoplusbrowser.bookmarkHistory;

import android.animation.Animator;
import android.view.View;

/**
 * The type field holds the animation type from ExpandToggleListener (0 expand, 1 collapse),
 * not a View visibility constant.
 */
final class VisibilityAnimatorListener implements Animator.AnimatorListener {
    final ExpandToggleListener toggle;
    final int type;
    final View view;
    final int height;

    VisibilityAnimatorListener(ExpandToggleListener toggle, int type, View view, int height) {
        this.toggle = toggle;
        this.type = type;
        this.view = view;
        this.height = height;
    }

    @Override
    public final void onAnimationCancel(Animator animator) {
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        // An expanded view stays visible and a collapsed one becomes GONE, so its space is freed.
        if (this.type == 0) {
            this.view.setVisibility(View.VISIBLE);
        } else {
            this.view.setVisibility(View.GONE);
        }

        // The full height is written straight into the params object, so a collapsed view that is
        // expanded again starts from its real size.
        this.view.getLayoutParams().height = this.height;
    }

    @Override
    public final void onAnimationRepeat(Animator animator) {
    }

    @Override
    public final void onAnimationStart(Animator animator) {
    }
}
