/*
 * When a history group's header is tapped, expands the group if it is collapsed and collapses it
 * otherwise, using the header id passed in.
 */
package com.velvilix.videoplusbrowser.bookmarkHistory;

import com.velvilix.videoplusbrowser.framework.ui.expandableStickyList.OnHeaderClickListener;

final class HistoryHeaderClickListener implements OnHeaderClickListener {//头部点击监听器
    final HistoryFragment fragment;

    HistoryHeaderClickListener(HistoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onHeaderClick(long headerId) {
        if (fragment.listView.isHeaderCollapsed(headerId)) {
            fragment.listView.expand(headerId);
        } else {
            fragment.listView.collapse(headerId);
        }
    }
}
