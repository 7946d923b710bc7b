/*
 * On a tap, scales the search field to 110% around its centre over 200 ms and attaches
 * SearchBarAnimationListener, which calls the address callback when the animation ends. Taps are
 * ignored while clicked is true.
 */
package com.velvilix.videoplusbrowser.home;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

final class SearchBarClickListener implements View.OnClickListener {
    final LeoHomeView homeView;
    boolean clicked;

    SearchBarClickListener(LeoHomeView homeView) {
        this.homeView = homeView;
        clicked = false;
    }

    @Override
    public final void onClick(View view) {
        if (!clicked) {
        	ScaleAnimation anim = new ScaleAnimation(1.0f, 1.1f, 1.0f, 1.1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        	anim.setDuration(200);
        	SearchBarAnimationListener animListener = new SearchBarAnimationListener(this);
        	anim.setAnimationListener(animListener);
        	homeView.mSearchBar.startAnimation(anim);
        }
    }
}
