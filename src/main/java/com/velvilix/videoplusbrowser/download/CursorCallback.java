/*
 * Receives the cursor of an asynchronous task query once it has loaded.
 */
package com.velvilix.videoplusbrowser.download;

import android.database.Cursor;

/**
 * 游标回调，当游标加载完毕时回调
 * 
 */
public interface CursorCallback {

	void onCursorLoaded(Cursor cursor);
}
