/*
 * Tap handler for a row outside edit mode, acting on the state captured at bind time. Running or
 * waiting tasks are paused, failed or paused tasks are resumed, and complete tasks are opened.
 * Each press is reported first, and any exception is printed and the tap dropped.
 */
package com.velvilix.videoplusbrowser.download;

import android.view.View;

import com.velvilix.videoplusbrowser.R;
import com.velvilix.videoplusbrowser.dialog.CheckBoxDialog;
import com.velvilix.videoplusbrowser.logging.AppConfig;
import com.velvilix.videoplusbrowser.sdk.StatsReporter;
import com.velvilix.videoplusbrowser.setting.AppSettings;

final class ItemClickListener implements View.OnClickListener {

	ItemClickListener(DownloadListAdapter adapter, int state, int id, String path) {
		this.adapter = adapter;
		this.state = state;
		this.taskId = id;
		this.path = path;
	}

	final DownloadListAdapter adapter;
	/**
	 * Captured when the row was bound, so it can lag the stored state until the next rebind.
	 */
	final int state;
	final int taskId;
	final String path;

	@Override
	public final void onClick(View v) {
		try {
			if ((state == 2 || state == 0)) {
				StatsReporter.reportEvent(adapter.activity, 1, "download_press", "pause");
				adapter.activity.downloadManager.stopTask(taskId);
			} else if (state == 3 || state == 1) {
				StatsReporter.reportEvent(adapter.activity, 1, "download_press", "continue");
				// On a mobile network with the hint enabled, nothing starts until the dialog is
				// confirmed through ConfirmDialogClickListener.
				if (AppConfig.isMobileNetwork(adapter.activity) && AppSettings.getInstance().isDownloadHint()) {
					CheckBoxDialog cbd = new CheckBoxDialog(adapter.activity);
					cbd.setHeaderText(adapter.activity.getString(R.string.tips));
					cbd.setRightButtonText(adapter.activity.getString(android.R.string.ok));
					cbd.setCheckBoxText(adapter.activity.getString(R.string.dont_hint));
					cbd.setContentText(adapter.activity.getString(R.string.download_hint));
					cbd.setRightClickListener(new ConfirmDialogClickListener(this));
					cbd.show();
				} else {
					adapter.activity.downloadManager.startTask(taskId);
				}
			} else if (state == 4) {
				AppConfig.openFile(adapter.activity, path);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
