/*
 * Holds the header TextView of one sticky section header; HistoryAdapter stores it in the header
 * view's tag for reuse.
 */
package com.velvilix.videoplusbrowser.bookmarkHistory;

import android.widget.TextView;

final class HeaderHolder {

    final HistoryFragment fragment;
    TextView headerText;

    HeaderHolder(HistoryFragment fragment) {
        this.fragment = fragment;
    }
}
