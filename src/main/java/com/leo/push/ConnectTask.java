/*
 * A Runnable that calls PushService.connect, so the connect can be handed to an executor or a
 * thread.
 */
package com.leo.push;

class ConnectTask implements Runnable {

    private final PushService service;

    ConnectTask(PushService service) {
        this.service = service;
    }

    @Override
    public void run() {
        service.connect();
    }
}
