/*
 * Opens the app's SQLite database "browser.db" at version 1 through one shared instance and wraps
 * inserts, updates, deletes and raw statements in transactions. If a write throws, the transaction
 * ends without being marked successful, so the change rolls back. In that case update, delete and
 * insert return -1. The query methods return the open cursor directly. onCreate makes the
 * bookmark, history, homepage and feedback tables when the file is first created.
 */
package com.velvilix.videoplusbrowser.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.velvilix.videoplusbrowser.app.LeoApplication;

/**
 * 数据库帮助类,单例模式
 */
public final class DatabaseHelper extends SQLiteOpenHelper {

    private static DatabaseHelper sInstance;
    private DatabaseHelper() {
        // Built on the context from LeoApplication.getInstance(); with version 1, SQLiteOpenHelper
        // calls onCreate only for a new file.
        super(LeoApplication.getInstance(), "browser.db", null, 1);
    }

    /**
     * synchronized so that two threads, such as the UI thread and a task's background thread,
     * cannot each create a helper.
     */
    public static synchronized DatabaseHelper getInstance() {
        if (sInstance == null) {
            sInstance = new DatabaseHelper();
        }
        return sInstance;
    }

    public final int update(String table, ContentValues values, String where, String[] whereArgs) {//更新
        // Stays -1 if update throws; otherwise it holds the number of rows changed.
        int row = -1;
        SQLiteDatabase db = getWritableDatabase();
        try {
            db.beginTransaction();
            row = db.update(table, values, where, whereArgs);
            // Reached only without an exception; without this call, endTransaction rolls the
            // change back.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            // The finally block still runs and ends the transaction before -1 is returned.
            return row;
        } finally {
            db.endTransaction();
        }
        return row;
    }

    public final int delete(String table, String where, String[] whereArgs) {//删除
        int row = -1;
        SQLiteDatabase db = getWritableDatabase();
        try {
            db.beginTransaction();
            // Example: "_id=7" with one matching row gives 1, and no match gives 0.
            row = db.delete(table, where, whereArgs);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            return row;
        } finally {
            db.endTransaction();
        }
        return row;
    }

    public final long insert(String table, String nullColumnHack, ContentValues values) {//插入
        long rowId = -1;
        SQLiteDatabase db = getWritableDatabase();
        // beginTransaction sits outside the try, so a failure here propagates instead of returning
        // -1.
        db.beginTransaction();
        try {
            // SQLiteDatabase.insert itself returns -1 on a failed insert without throwing, so -1
            // can arrive either way.
            rowId = db.insert(table, nullColumnHack, values);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            return rowId;
        } finally {
            db.endTransaction();
        }
        return rowId;
    }

    public final Cursor query(
            String table, String[] columns, String selection, String[] selectionArgs,
            String groupBy, String having, String orderBy) {//查询
        // A writable handle is used even for reads; getWritableDatabase creates or opens the file
        // on first use.
        SQLiteDatabase db = getWritableDatabase();
        return db.query(table, columns, selection, selectionArgs, null, null, orderBy);
    }

    public final Cursor queryDistinct(
            boolean distinct,String table, String[] columns, String selection, String[] selectionArgs,
            String groupBy, String having, String orderBy) {//去重查询
        SQLiteDatabase db = getWritableDatabase();
        return db.query(distinct, table, columns, selection, selectionArgs, groupBy, null, orderBy, null);
    }

    public final void execSql(String sql) {//执行sql语句
        SQLiteDatabase db = getWritableDatabase();
        try {
            db.beginTransaction();
            db.execSQL(sql);
            db.setTransactionSuccessful();
    
        }catch(Exception e) {
            // Errors are swallowed, and the statement rolls back when finally ends the
            // transaction.
            return;
    
        }finally{
            db.endTransaction();
        }
    }

    /**
     * Runs only when the database file is first created; IF NOT EXISTS lets each statement run
     * again without error.
     */
    @Override
    public final void onCreate(final SQLiteDatabase db) {
        // bookmarks
        db.execSQL("CREATE TABLE IF NOT EXISTS bookmark_table (" +
                "_id INTEGER PRIMARY KEY," +
                "url TEXT," +
                "title TEXT," +
                "mark_date TEXT" +
                ");");

        // history
        db.execSQL("CREATE TABLE IF NOT EXISTS history_table (" +
                "_id INTEGER PRIMARY KEY," +
                "url TEXT," +
                "title TEXT," +
                "mark_date TEXT" +
                ");");

        // homepage drag sort
        db.execSQL("CREATE TABLE IF NOT EXISTS home_drag_table (" +
                "_id INTEGER PRIMARY KEY," +
                "url TEXT," +
                "title TEXT," +
                "icon TEXT," +
                "pos INTEGER" +
                ");");

        // feedback
        db.execSQL("CREATE TABLE IF NOT EXISTS feedback (" +
                "_id INTEGER PRIMARY KEY," +
                "email TEXT," +
                "content TEXT," +
                "submit_date TEXT" +
                ");");
    }

    @Override
    public final void onUpgrade(final SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
