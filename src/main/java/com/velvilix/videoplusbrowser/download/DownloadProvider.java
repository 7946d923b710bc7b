/*
 * Content provider that exposes the task table of the download database through a single URI.
 * query, insert, delete and update all act on that table, whatever URI is passed in. Every method
 * catches and logs exceptions and returns null or 0 instead of throwing to the caller.
 */
package com.velvilix.videoplusbrowser.download;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class DownloadProvider extends ContentProvider
{
	public static final Uri CONTENT_URI = Uri.parse("content://com.velvilix.videoplusbrowser.download");

	private DownloadDbHelper dbHelper = null;
	
	@Override
	public boolean onCreate() 
	{
		dbHelper = new DownloadDbHelper(this, getContext());
		return true;
	}

	//外部query会传入需要筛选哪些数据，帮助其简化操作
	@Override
	public Cursor query(Uri uri, String[] projection,
			String selection, String[] selectionArgs, String sortOrder) 
	{
		Cursor c = null;
		try
		{
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			// Projection, selection, arguments and order come straight from the caller; on any
			// failure the method returns null instead of a cursor.
			c = db.query("task", projection, selection,
					selectionArgs, null, null, sortOrder);
		
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		return c;
	}
	

	@Override
	public String getType(Uri uri) 
	{
		return "leo.xplayer.media/download";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) 
	{
		Cursor c = null;
		try
		{
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			String path = values  .getAsString("_path");
			// A row is inserted only when no task already has the same _path, so _path works as a
			// uniqueness key, and a duplicate yields null instead of a URI.
			c = db.query("task", null, "_path=?", new String[] { path }, null, null, null);
			
			if(c == null || c.getCount() <= 0) 
			{
				SQLiteDatabase writedb = dbHelper.getWritableDatabase();
				long rowId = writedb.insert("task", null, values);
				// The new row id is appended to CONTENT_URI, so row id 5 gives a URI ending in /5.
				return ContentUris.withAppendedId(CONTENT_URI, rowId);
			}
			else
			{
				return null;
			}														
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		finally 
		{
			// The lookup cursor is closed on every path, including both early returns above.
			if(c != null)
			{
				c.close();
				c = null;
			}
		}
		
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) 
	{
		int ret = 0;

		try
		{
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			ret = db.delete("task", selection, selectionArgs);
			// Observers registered on CONTENT_URI are notified after every delete, even when no
			// row matched.
			this.getContext().getContentResolver().notifyChange(CONTENT_URI, null);
		}catch(Exception e)
		{
			e.printStackTrace();
		}

		return ret;
	}
	
	@Override
	public int update(Uri uri, ContentValues item, String selection, String[] selectionArgs) 
	{
		int ret = 0;
		try
		{
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			// Returns the number of rows changed, or 0 when the update throws.
			ret = db.update("task", item, selection, selectionArgs);
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return ret;
	}

}
