/*
 * Gives singleton access to bookmark_table through DatabaseHelper, for reading all bookmarks,
 * inserting one entry and deleting by id.
 */
package com.velvilix.videoplusbrowser.bookmarkHistory;

import android.content.ContentValues;
import android.database.Cursor;

import com.velvilix.videoplusbrowser.database.DatabaseHelper;

public final class BookmarkStore {

    private static BookmarkStore sInstance;
    private int count = 0;

    public static synchronized BookmarkStore getInstance() {
        if (null == sInstance) {
            sInstance = new BookmarkStore();
        }
        return sInstance;
    }

    public final Cursor query(String selection, String[] selectionArgs) {//查询数据库
        // Returns every row with the highest _id first, so newer inserts appear at the top.
        Cursor c = DatabaseHelper.getInstance().query("bookmark_table", new String[]{"_id", "url", "title", "mark_date"}, null, null, null, null, "_id desc");
        // count holds the row total of the last query and drops by one on each delete.
        count = c.getCount();
        return c;
    }

    /**
     * Returns the new row id, or -1 on failure.
     */
    public final long insert(BookmarkEntry entry) {//插入
        ContentValues values = new ContentValues();
        values.put("url", entry.getUrl());
        values.put("title", entry.getTitle());
        // mark_date is a TEXT column, so the milliseconds are stored as a string; for example,
        // 12345 becomes "12345".
        values.put("mark_date", entry.getMarkDate() + "");
        return DatabaseHelper.getInstance().insert("bookmark_table", "_id", values);
    }

    public final void delete(long id) {//删除
        // The id is joined into the where clause; for example, 7 gives "_id=7".
        DatabaseHelper.getInstance().delete("bookmark_table", "_id=" + id, null);
        count--;
    }
}
