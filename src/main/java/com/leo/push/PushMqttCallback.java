/*
 * MQTT callbacks for one PushService. Incoming messages go to the service's current PushHandler
 * and are skipped when there is none. A lost connection first drops the client, then asks the
 * service to reconnect. Delivery confirmations are ignored.
 */
package com.leo.push;

import com.leo.push.utils.Logger;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttMessage;

class PushMqttCallback implements MqttCallback {

    private static final String TAG = "PushMqttCallback";

    private final PushService service;

    PushMqttCallback(PushService service) {
        this.service = service;
    }

    @Override
    public void connectionLost(Throwable cause) {
        Logger.log(TAG, "connection lost");
        // drop the client, then connect again on the service's executor
        service.disconnectMqtt();
        service.reconnectIfNecessary();
    }

    @Override
    public void messageArrived(String topic, MqttMessage message) throws Exception {
        Logger.log(TAG, "message arrived: " + topic);
        // The handler is read into a local, so the null check and the call use the same reference.
        PushHandler handler = service.messageHandler;
        if (handler != null) {
            handler.handlePushMessage(message);
        }
    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {
    }
}
