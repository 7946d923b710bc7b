/*
 * When the address bar's show animation ends, moves the shared page container from the parent's
 * top to just below the bar; start and repeat do nothing. The container is read from the
 * BrowserManager singleton at that moment, and a null container leaves the layout as it is.
 */
package com.velvilix.videoplusbrowser.framework.ui;

import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import com.velvilix.videoplusbrowser.app.BrowserManager;
import com.velvilix.videoplusbrowser.explorer.LeoWebview;

/**
 * When the bar has slid in, the page container is put below it.
 */
final class WebviewShowAnimationListener implements Animation.AnimationListener {
    final AddressBarView addressBar;

    // The page at its top needs no scroll change here, so only the bar is kept.
    WebviewShowAnimationListener(AddressBarView addressBar, LeoWebview webview) {
        this.addressBar = addressBar;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        ViewGroup container = BrowserManager.getInstance().getWindowManager().getContainer();
        if (null != container) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) container.getLayoutParams();
            // Writing 0 into the rules array drops ALIGN_PARENT_TOP, which would otherwise still
            // pin the container under the bar.
            params.getRules()[RelativeLayout.ALIGN_PARENT_TOP] = 0;
            params.addRule(RelativeLayout.BELOW, addressBar.getId());
            // Setting the params back requests a new layout with the changed rules.
            container.setLayoutParams(params);
        }
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }
}
