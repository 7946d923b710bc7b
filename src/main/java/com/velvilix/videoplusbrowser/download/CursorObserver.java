/*
 * Keeps the download screen in step with the task table. Any content change triggers a fresh query
 * sorted newest first, and the loaded cursor feeds the speed display, the capacity view and the
 * list adapter.
 */
package com.velvilix.videoplusbrowser.download;

import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;

final class CursorObserver extends ContentObserver implements CursorCallback {

	final DownloadActivity activity;

	public CursorObserver(DownloadActivity activity) {
		super(new Handler());
		this.activity = activity;
	}

	@Override
	public final void onCursorLoaded(Cursor cursor) {
		if (cursor != null) {
			// Sums the speed column over rows in state 0; e.g. two downloading rows at 100 and 50
			// give 150.
			int totalSpeed = 0;
			try {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					int state = cursor.getInt(cursor.getColumnIndex("state"));
					if (state == 0) {
						int speed = cursor.getInt(cursor.getColumnIndex("speed"));
						totalSpeed += speed;
					}
					cursor.moveToNext();
				}
			} catch (Exception e) {

			}

			DownloadActivity.showSpeed(activity, totalSpeed);
			activity.updateCapacity();
			activity.adapter.changeCursor(cursor);
		}

	}

	@Override
	public final boolean deliverSelfNotifications() {
		return true;
	}

	@Override
	public final void onChange(boolean selfChange) {
		activity.downloadManager.queryTasks(0, null, null, null, "_id desc", this);


	}

}
