/*
 * On each connectivity broadcast, reads the current network type and updates the type
 * DownloadService remembers. Only Wi-Fi and mobile networks are handled.
 */
package com.velvilix.videoplusbrowser.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

/**
 * Connectivity changes for DownloadService: going from Wi-Fi to mobile pauses the running and
 * waiting tasks unless the user started them on the mobile network; back on Wi-Fi that is reset.
 */
final class NetworkReceiver extends BroadcastReceiver {

	final DownloadService service;

	NetworkReceiver(DownloadService service) {
		this.service = service;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		int type = DownloadService.getNetworkType(context);
		if (type == ConnectivityManager.TYPE_WIFI) {
			DownloadService.setWifiNetworkType(service, type);
			DownloadService.resetStartingCellTasks(service, false);
		} else if (type == ConnectivityManager.TYPE_MOBILE) {
			if (service.networkType == ConnectivityManager.TYPE_WIFI && !service.startingCellTasks) {
				// Checks each queued id against every task and pauses the matches. For example, 3
				// queued ids over 10 tasks take 30 comparisons.
				for (Long id : DownloadService.getQueuedTaskIds(service)) {
					for (DownloadTask task : service.tasks) {
						if (task.getId() == id) {
							task.pause();
						}
					}
				}
				// Writes the rows whose status changed.
				DownloadService.updateAllTasks(service, null);
			}
			// Stored after the check, so further mobile broadcasts do not pause again. Types that
			// are neither Wi-Fi nor mobile leave the stored type as it was.
			service.networkType = type;
		}
	}
}
