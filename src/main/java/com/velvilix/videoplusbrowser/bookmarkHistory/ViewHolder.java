/*
 * Caches the child views of one bookmark row; newView fills it and stores it as the row's tag, and
 * urlView's tag carries the row id.
 */
package com.velvilix.videoplusbrowser.bookmarkHistory;

import android.widget.ImageView;
import android.widget.TextView;

final class ViewHolder {
        TextView urlView;
        TextView titleView;
        ImageView icon;
        ImageView checkBox;
        final BookmarkFragment fragment;

        private ViewHolder(BookmarkFragment fragment) {
            this.fragment = fragment;
        }

        /**
         * The byte is ignored; this is the constructor that code in this package calls.
         */
        ViewHolder(BookmarkFragment fragment, byte b) {
            this(fragment);
        }
}
