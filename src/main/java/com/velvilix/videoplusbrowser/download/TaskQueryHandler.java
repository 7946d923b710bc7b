/*
 * Delivers asynchronous query results. A CursorCallback cookie receives the cursor and takes
 * charge of it; otherwise the cursor is closed here.
 */
package com.velvilix.videoplusbrowser.download;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;

final class TaskQueryHandler extends AsyncQueryHandler {

	public TaskQueryHandler(ContentResolver cr) {
		super(cr);
	}

	@Override
	protected final void onQueryComplete(int token, Object cookie, Cursor cursor) {
		if (cookie != null && cookie instanceof CursorCallback) {
			((CursorCallback) cookie).onCursorLoaded(cursor);
		} else if (cursor != null) {
			cursor.close();
		}
	}

}
