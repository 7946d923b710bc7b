/*
 * Once the tap's scale animation ends, calls the home view's EnterAddressCallback.
 * setCallAddressCallback must therefore be called before the first tap.
 */
package com.velvilix.videoplusbrowser.home;

import android.view.animation.Animation;

final class SearchBarAnimationListener implements Animation.AnimationListener {
    final SearchBarClickListener listener;
    SearchBarAnimationListener(SearchBarClickListener listener) {
    	super();
    	this.listener = listener;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
		this.listener.homeView.mEnterAddressCallback.enterAddressBox();
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {}

    @Override
    public final void onAnimationStart(Animation animation) {}
}
