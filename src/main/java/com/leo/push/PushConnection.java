/*
 * The outgoing side of the push link; PushHandler sends its acks through it.
 */
package com.leo.push;

import org.eclipse.paho.client.mqttv3.MqttMessage;

/**
 * Sends messages to the push server.
 */
public interface PushConnection {
    public void publish(MqttMessage message);
}
