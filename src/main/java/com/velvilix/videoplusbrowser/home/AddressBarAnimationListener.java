/*
 * Marks the address bar as animating while the margin animation runs and as postAnimated when it
 * ends. It then schedules AddressBarStateRunnable after kPostAnimatedDuration (200 ms) to settle
 * on the target state.
 */
package com.velvilix.videoplusbrowser.home;

import android.view.animation.Animation;

final class AddressBarAnimationListener implements Animation.AnimationListener {
    final AddressBarAnimation animation;
	final LeoHomeView homeView;

    AddressBarAnimationListener(AddressBarAnimation animation, LeoHomeView homeView) {
        this.animation = animation;
        this.homeView = homeView;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        // While the state is postAnimated, scroll events cannot start another animation during the
        // settle delay.
        this.animation.homeView.mAddrBarState = AddressBarState.postAnimated;
        this.animation.homeView.mUIHandler.postDelayed(new AddressBarStateRunnable(this), LeoHomeView.kPostAnimatedDuration);
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {}

    @Override
    public final void onAnimationStart(Animation animation) {
       this.animation.homeView.mAddrBarState = AddressBarState.animating;
    }
}
