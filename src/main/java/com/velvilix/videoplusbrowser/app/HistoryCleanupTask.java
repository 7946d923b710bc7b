/*
 * Runnable that trims old browsing history in history_table; the browser activity runs it on its
 * own thread in onCreate.
 */
package com.velvilix.videoplusbrowser.app;

import com.velvilix.videoplusbrowser.database.DatabaseHelper;

final class HistoryCleanupTask implements Runnable {
	final LeoBrowserActivity activity;
	final long timestamp;

	HistoryCleanupTask(LeoBrowserActivity activity, long overTime) {
		this.activity = activity;
		timestamp = overTime;
	}

	@Override
	public final void run() {
		// Of the rows dated before timestamp, the subquery picks the 99 with the highest _id, and
		// only the others are deleted. For example, 150 old rows keeps 99 and removes 51; rows at
		// or after timestamp stay.
		DatabaseHelper.getInstance().execSql(
				"DELETE FROM history_table where _id not in (SELECT _id FROM history_table where mark_date < " + timestamp
						+ " ORDER BY _id DESC limit 0,99) and mark_date < " + timestamp);
	}
}
