/*
 * Called with a group's header id when its header view is tapped.
 */
package com.velvilix.videoplusbrowser.framework.ui.expandableStickyList;

public interface OnHeaderClickListener {

    void onHeaderClick(long headerId);
}
