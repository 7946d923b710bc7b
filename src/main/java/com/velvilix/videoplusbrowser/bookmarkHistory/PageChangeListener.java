/*
 * Keeps the activity in step with the pager. On each page switch it restyles the tabs, leaves edit
 * mode on both fragments with their selections cleared, and enables the edit button only if the
 * newly shown list has rows.
 */
package com.velvilix.videoplusbrowser.bookmarkHistory;

import android.support.v4.view.ViewPager;

import com.velvilix.videoplusbrowser.R;

final class PageChangeListener implements ViewPager.OnPageChangeListener {
    final BookmarkHistoryActivity activity;

    private PageChangeListener(BookmarkHistoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPageScrollStateChanged(int state) {}

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

    @Override
    public final void onPageSelected(int position) {
        activity.selectTab(position);
        // Both selections are cleared on a switch, so choices made on one page do not carry to the
        // other.
        if (activity.editMode) {
            activity.editMode = false;
            activity.titleBar.setOptionImage(R.drawable.edit_btn);
            activity.historyFragment.setEditMode(activity.editMode);
            activity.historyFragment.clearSelection();
            activity.bookmarkFragment.setEditMode(activity.editMode);
            activity.bookmarkFragment.clearSelection();
        }
        if (position == BookmarkHistoryActivity.TAB_MARK) {
            // Example: switching to bookmarks with 0 rows disables the button; with 3 rows it is
            // enabled.
            if (activity.bookmarkFragment.getItemCount() > 0) {
                activity.titleBar.setOptionImageEnable(true);
            } else {
                activity.titleBar.setOptionImageEnable(false);
            }
        } else if (position == BookmarkHistoryActivity.TAB_HISTORY) {
            if (activity.historyFragment.getItemCount() > 0) {
                activity.titleBar.setOptionImageEnable(true);
            } else {
                activity.titleBar.setOptionImageEnable(false);
            }
        }
    }

    /**
     * The byte argument is ignored; this gives the activity a non-private constructor to call.
     */
    PageChangeListener(BookmarkHistoryActivity activity, byte b) {
        this(activity);
    }
}
