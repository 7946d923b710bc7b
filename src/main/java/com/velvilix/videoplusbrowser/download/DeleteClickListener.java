/*
 * Delete button handler for one list row. It reports a delete press and asks the download manager
 * to delete the task whose id was captured when the row was bound.
 */
package com.velvilix.videoplusbrowser.download;

import android.view.View;

import com.velvilix.videoplusbrowser.sdk.StatsReporter;

final class DeleteClickListener implements View.OnClickListener {

	DeleteClickListener(DownloadListAdapter adapter, int id) {
		this.adapter = adapter;
		this.taskId = id;
	}

	final DownloadListAdapter adapter;
	final int taskId;

	@Override
	public final void onClick(View v) {
		StatsReporter.reportEvent(adapter.activity, 1, "download_press", "delete");
		adapter.activity.downloadManager.deleteTask(taskId);
	}

}
