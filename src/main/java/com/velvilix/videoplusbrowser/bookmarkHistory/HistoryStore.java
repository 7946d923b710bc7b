/*
 * Reads and writes rows of history_table through DatabaseHelper, held as a lazily created
 * singleton. addRecord trims the table and inserts a row on the caller's thread, while updateTitle
 * queues its change on the single writer thread. Both queries return _id, url, title and
 * mark_date, newest _id first.
 */
package com.velvilix.videoplusbrowser.bookmarkHistory;

import android.content.ContentValues;
import android.database.Cursor;

import com.velvilix.videoplusbrowser.database.DatabaseHelper;
import com.velvilix.videoplusbrowser.logging.AppConfig;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class HistoryStore {
    private static HistoryStore instance;
    /**
     * History writes run here one after another, so a visit's title update follows its save
     */
    public final ExecutorService writer = Executors.newSingleThreadExecutor();

    /**
     * 查询数据库
     */
    public static Cursor queryHistory(String selection, String[] selectionArgs) {
        // Callers pass a selection string; the selectionArgs parameter is not passed on, so any
        // values must already be written into the selection.
        return DatabaseHelper.getInstance().query(
                "history_table",
                new String[]{"_id", "url", "title", "mark_date"}, selection,
                null, null, null, "_id desc");
    }

    /**
     * 得到HistoryStore单例
     */
    public synchronized static HistoryStore getInstance() {
        if (instance == null) {
            instance = new HistoryStore();
        }
        return instance;
    }

    /**
     * 修改数据库中的默认值
     */
    public final void updateTitle(String url, String title) {
        writer.execute(new UpdateTitleRunnable(this, url, title));
    }

    /**
     * 向数据库中插入相应的数据
     */
    public final boolean addRecord(BookmarkEntry entry) {
        boolean added = false;
        // Only rows newer than this cutoff count toward the limit and survive the trim below.
        long cutoffTime = AppConfig.getHistoryCutoffTime();
        Cursor cursor = this.queryHistory("mark_date>" + cutoffTime, null);
        int firstCount = cursor.getCount();
        cursor.close();
        // The count used for trimming is the number of rows with mark_date above the cutoff.
        cursor = this.queryHistory("mark_date>" + cutoffTime, null);
        int count = cursor.getCount();
        cursor.close();
        // keep only the newest 99 records after the cutoff
        if (count > 99) {
            // Any row not among the 99 highest ids after the cutoff is deleted, older rows
            // included; with 120 recent rows and 30 older ones, 99 remain, and the insert below
            // brings the total to 100.
            DatabaseHelper.getInstance().execSql("DELETE FROM history_table where _id not in (SELECT _id FROM history_table where mark_date > " + cutoffTime + " ORDER BY _id DESC limit 0,99)");
        }

        try {
            ContentValues values = new ContentValues();
            values.put("url", entry.getUrl());
            values.put("title", entry.getTitle());
            // mark_date is stored as the decimal text of the entry's time value.
            values.put("mark_date", entry.getMarkDate() + "");
            long rowId = DatabaseHelper.getInstance().insert("history_table", "_id", values);
            // A row id above -1 counts as a successful insert; an exception during the insert
            // leaves the result false.
            if (rowId > -1L) {
                added = true;
            }
        } catch (Exception e) {
        }

        return added;
    }
}
