/*
 * Opens the SQLite database downloadtask.db at schema version 1 and, on first creation, builds its
 * single task table. The table's columns hold the values a DownloadTask reports, and its state
 * column defaults to 2, the status a new DownloadTask starts with.
 */
package com.velvilix.videoplusbrowser.download;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

final class DownloadDbHelper extends SQLiteOpenHelper {

    final DownloadProvider provider;

    public DownloadDbHelper(DownloadProvider provider, Context context) {
        super(context, "downloadtask.db", null, 1);
        this.provider = provider;
    }

    @Override
    public final void onCreate(SQLiteDatabase database) {
        try {
            // The UNIQUE constraint on url allows one row per URL, so inserting an existing URL
            // again fails.
            String sql = "CREATE TABLE IF NOT EXISTS task(_id INTEGER PRIMARY KEY,url TEXT UNIQUE NOT NULL,_path TEXT NOT NULL,_size BIGINT,downloaded BIGINT,speed INTEGER,referer TEXT,elapsed INTEGER,state TINYINT DEFAULT 2);";
            database.execSQL(sql);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    @Override
    public final void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
    }
}
