/*
 * Holds the child views of one history row; HistoryAdapter keeps it in the row's tag so recycled
 * rows skip the view lookups.
 */
package com.velvilix.videoplusbrowser.bookmarkHistory;

import android.widget.ImageView;
import android.widget.TextView;

final class ItemHolder {
    final HistoryFragment fragment;
    ImageView iconView;
    TextView urlView;
    TextView titleView;
    ImageView selectView;

    private ItemHolder(HistoryFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * The byte argument is not read; this constructor only forwards to the private one.
     */
    ItemHolder(HistoryFragment fragment, byte unused) {
        this(fragment);
    }
}
