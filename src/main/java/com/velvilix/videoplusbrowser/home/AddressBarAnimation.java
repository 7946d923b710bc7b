/*
 * Animates the search bar's top margin over 300 ms, moving it from its current value to the margin
 * for a target address bar state. The constructor reads the start margin and gets the target
 * margin from LeoHomeView. Each frame interpolates between the two. AddressBarAnimationListener
 * updates the home view's state when the animation starts and ends.
 */
package com.velvilix.videoplusbrowser.home;

import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;

final class AddressBarAnimation extends Animation {
    AddressBarState targetState;
    private int startMargin;
    private int targetMargin;
    final LeoHomeView homeView;

    public AddressBarAnimation(LeoHomeView homeView, AddressBarState state) {
        super ();
		this.homeView = homeView;
        this.targetState = state;
        // Only mini, full and hidden set a target. For any other state the target stays 0, which
        // is the same as the full margin.
        if (targetState == AddressBarState.mini) {
            targetMargin = homeView.getMiniTopMargin();
        } else if (targetState == AddressBarState.full) {
            targetMargin = homeView.getFullTopMargin();
        } else if (targetState == AddressBarState.hidden) {
            targetMargin = homeView.getHiddenTopMargin();
        }
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) homeView.mSearchBarLayout.getLayoutParams();
        startMargin = lp.topMargin;
        setDuration(300);
        setAnimationListener(new AddressBarAnimationListener(this, homeView));
    }

    @Override
    protected final void applyTransformation(float interpolatedTime, Transformation t) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) homeView.mSearchBarLayout.getLayoutParams();
        // Linear interpolation: with a start of 0, a target of -72 and interpolatedTime 0.5, the
        // margin becomes -36.
        lp.topMargin = (int) (startMargin + (targetMargin - startMargin) * interpolatedTime);
        homeView.mSearchBarLayout.setLayoutParams(lp);
    }
}
