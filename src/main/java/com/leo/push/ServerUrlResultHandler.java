/*
 * Receives the outcome of the server address lookup that ServerUrlTask starts.
 */
package com.leo.push;

import com.leo.push.utils.Logger;

/**
 * Starts MQTT with the fetched address; a failed fetch connects nowhere.
 */
class ServerUrlResultHandler implements PushServerUrlCallback {

    private static final String TAG = "ServerUrlResultHandler";

    private final PushService service;

    ServerUrlResultHandler(PushService service) {
        this.service = service;
    }

    @Override
    public void onSuccess(String serverUrl) {
        Logger.log(TAG, "server url: " + serverUrl);
        // The address is stored before startMqtt is called, so it is in place when MQTT starts.
        service.serverUri = serverUrl;
        service.startMqtt();
    }

    @Override
    public void onError() {
        // No retry is scheduled here.
        Logger.log(TAG, "fetching the server url failed");
    }
}
