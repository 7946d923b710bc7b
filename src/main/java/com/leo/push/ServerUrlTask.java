/*
 * The app key is read when the task runs, so it is null unless CloudPushHelper.start has been
 * called.
 */
package com.leo.push;

/**
 * Fetches the push server address on the service's executor.
 */
class ServerUrlTask implements Runnable {

    private final PushService service;

    ServerUrlTask(PushService service) {
        this.service = service;
    }

    @Override
    public void run() {
        PushService.fetchServerUrl(service, CloudPushHelper.appKey);
    }
}
