/*
 * Attached to the address bar's hide animation; only its end is acted on.
 */
package com.velvilix.videoplusbrowser.framework.ui;

import android.view.View;
import android.view.animation.Animation;

/**
 * When the bar has slid out, it is gone.
 */
final class HideAnimationListener implements Animation.AnimationListener {
    final AddressBarView addressBar;

    HideAnimationListener(AddressBarView addressBar) {
        this.addressBar = addressBar;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        // GONE is set at the end, not at the start, so the slide plays while the bar is still
        // drawn.
        addressBar.setVisibility(View.GONE);
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }
}
