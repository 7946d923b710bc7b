/*
 * Publishes one MqttMessage to the upstream topic through whichever MQTT client the service holds
 * when the task runs, not when it was created. If there is no client or it is not connected, the
 * message is logged and discarded rather than kept for later. A publish failure is also only
 * logged.
 */
package com.leo.push;

import com.leo.push.utils.Logger;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttMessage;

/**
 * Publishes a message on the upstream topic while the client is connected.
 */
class AckTask implements Runnable {

    private static final String TAG = "AckTask";

    private final PushService service;
    private final MqttMessage message;

    AckTask(PushService service, MqttMessage message) {
        this.service = service;
        this.message = message;
    }

    @Override
    public void run() {
        // The client is read once into a local, so the null check, the connection check and the
        // publish all use the same reference even if the field changes in between.
        MqttClient client = service.mqttClient;
        if (client == null || !client.isConnected()) {
            Logger.log(TAG, "not connected, message dropped");
            return;
        }
        try {
            client.publish(CloudPushHelper.ACK_TOPIC, message);
        } catch (Exception e) {
            Logger.log(TAG, "publish err: " + e.getMessage());
        }
    }
}
