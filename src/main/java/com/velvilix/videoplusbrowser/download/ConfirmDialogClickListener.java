/*
 * Handles the confirm button of the mobile-network download hint. It closes the dialog and turns
 * the hint off when the box is ticked, then starts the owning row's task.
 */
package com.velvilix.videoplusbrowser.download;

import android.content.DialogInterface;

import com.velvilix.videoplusbrowser.dialog.CheckBoxDialog;
import com.velvilix.videoplusbrowser.setting.AppSettings;

final class ConfirmDialogClickListener implements DialogInterface.OnClickListener {

	ConfirmDialogClickListener(ItemClickListener l) {
		owner = l;
	}

	final ItemClickListener owner;

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		CheckBoxDialog cb = (CheckBoxDialog) dialog;
		if (cb.isChecked()) {
			AppSettings.getInstance().setDownloadHint(false);
		}
		owner.adapter.activity.downloadManager.startTask(owner.taskId);

	}

}
