/*
 * The list calls it for each on-screen row view of a group that collapses or expands.
 */
package com.velvilix.videoplusbrowser.framework.ui.expandableStickyList;

import android.view.View;

/**
 * Shows or hides one row of a group: type 0 expands it, type 1 collapses it.
 */
public interface ViewAnimationExecutor {

    void executeAnimation(View view, int type);
}
