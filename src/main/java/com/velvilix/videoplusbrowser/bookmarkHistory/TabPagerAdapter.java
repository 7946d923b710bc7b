/*
 * Supplies the pager's pages from the activity's fragments list, so page positions equal list
 * indexes and the TAB constants.
 */
package com.velvilix.videoplusbrowser.bookmarkHistory;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public final class TabPagerAdapter extends FragmentPagerAdapter {
    final BookmarkHistoryActivity activity;

    public TabPagerAdapter(BookmarkHistoryActivity activity, FragmentManager fm) {
        super(fm);
        this.activity = activity;
    }

    @Override
    public final int getCount() {
        // Gives two pages once onCreate has filled the list.
        return activity.fragments.size();
    }

    @Override
    public final Fragment getItem(int position) {
        return (Fragment) activity.fragments.get(position);
    }
}
