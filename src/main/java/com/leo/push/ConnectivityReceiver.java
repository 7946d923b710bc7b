/*
 * A receiver tied to one PushService. On each broadcast it checks for an active, connected
 * network, and only then asks the service to reconnect if needed. A lost network is logged and
 * nothing else happens.
 */
package com.leo.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.leo.push.utils.AppUtils;
import com.leo.push.utils.Logger;

/**
 * Reconnects when the network comes back.
 */
class ConnectivityReceiver extends BroadcastReceiver {

    private static final String TAG = "ConnectivityReceiver";

    private final PushService service;

    ConnectivityReceiver(PushService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean available = AppUtils.isNetworkAvailable(context);
        Logger.log(TAG, "connectivity changed, network=" + available);
        if (available) {
            service.reconnectIfNecessary();
        }
    }
}
