/*
 * Runs after the post-animation delay. It commits the target state and records the web view's
 * scroll Y as the new baseline for scroll triggers.
 */
package com.velvilix.videoplusbrowser.home;

final class AddressBarStateRunnable implements Runnable {
    final AddressBarAnimationListener listener;

    AddressBarStateRunnable(AddressBarAnimationListener listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        listener.animation.homeView.mAddrBarState = listener.animation.targetState;
        listener.animation.homeView.mLastTriggerScrollPos = listener.animation.homeView.coo123Web.getScrollY();
    }
}
