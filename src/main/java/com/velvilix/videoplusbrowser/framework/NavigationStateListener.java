/*
 * Receives whether the current tab can go back and forward.
 */
package com.velvilix.videoplusbrowser.framework;

public interface NavigationStateListener {

    /**
     * on browse to next page or pre page
     */
    void onNavigationStateChanged(boolean prePage, boolean nextPage);

}
