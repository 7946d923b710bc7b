/*
 * Replaces the stored title of history rows for one url once a real page title is known; it runs
 * on HistoryStore's single writer thread.
 */
package com.velvilix.videoplusbrowser.bookmarkHistory;

import android.content.ContentValues;

import com.velvilix.videoplusbrowser.database.DatabaseHelper;

final class UpdateTitleRunnable implements Runnable {
    final HistoryStore store;
    final String url;
    final String title;

    UpdateTitleRunnable(HistoryStore store, String url, String title) {
        this.store = store;
        this.url = url;
        this.title = title;
    }

    @Override
    public final void run() {
        ContentValues contentValues = new ContentValues();
        String[] whereArgs = new String[]{this.url};
        contentValues.put("title", this.title);
        // Only rows whose title still contains "http", matched by SQLite LIKE without regard to
        // ASCII case, are changed, so a title set earlier is kept; the url is bound as an
        // argument.
        DatabaseHelper.getInstance().update("history_table", contentValues, "title Like '%http%' and url= ?", whereArgs);
    }
}
