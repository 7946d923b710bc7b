/*
 * Task that Tab queues on HistoryStore's writer; it adds one visited page entry to the stored
 * history.
 */
package com.velvilix.videoplusbrowser.framework;

import com.velvilix.videoplusbrowser.bookmarkHistory.BookmarkEntry;
import com.velvilix.videoplusbrowser.bookmarkHistory.HistoryStore;

final class HistorySaveTask implements Runnable {
    final Tab tab;
    final BookmarkEntry entry;

    HistorySaveTask(Tab tab, BookmarkEntry entry) {
        this.tab = tab;
        this.entry = entry;
    }

    public final void run() {
        HistoryStore.getInstance().addRecord(entry);
    }
}
