/*
 * Polls once a second on the service's handler, updating and refreshing the service's tasks. It
 * stops the service once no tasks remain and otherwise posts itself again.
 */
package com.velvilix.videoplusbrowser.download;

import android.content.Intent;

final class IdleServiceStopper implements Runnable {

    final DownloadService service;

    IdleServiceStopper(DownloadService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        DownloadService.updateAllTasks(service, null);
        service.refreshTasks();
        if (service.tasks.isEmpty()) {
            service.stopService(new Intent(service, DownloadService.class));
        } else {
            service.handler.postDelayed(this, 1000L);
        }
    }
}
