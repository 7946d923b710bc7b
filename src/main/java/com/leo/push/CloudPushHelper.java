/*
 * Static settings that other push classes read directly: topic, package name, app key, icon and
 * log level. A singleton starts and stops PushService with the application context. Call
 * getInstance before anything reads packageName. start stores the app key before it starts the
 * service, so the service's tasks can read the key.
 */
package com.leo.push;

import android.content.Context;
import android.content.Intent;

/**
 * Keeps the push settings and starts or stops PushService.
 */
public class CloudPushHelper {

    /**
     * Upstream topic: device reports and acks are published here.
     */
    static final String ACK_TOPIC = "push/ack";

    private static CloudPushHelper instance;

    /**
     * The app's package, also the MQTT topic subscribed to.
     */
    static String packageName;

    static String appKey;

    /**
     * 0 means no icon was set, and PushHandler then uses the application's own icon.
     */
    static int smallIconId;

    /**
     * Log level: 0 writes nothing.
     */
    public static int debugLevel;

    private Context context;

    private CloudPushHelper(Context context) {
        // The singleton is static and lives as long as the process, so it holds the application
        // context rather than the caller's context, such as an Activity.
        this.context = context.getApplicationContext();
    }

    public static CloudPushHelper getInstance(Context context) {
        if (instance == null) {
            instance = new CloudPushHelper(context);
        }
        // This runs on every call, not only when the instance is created, so packageName is set
        // after any call to getInstance.
        packageName = instance.context.getPackageName();
        return instance;
    }

    public void start(String appKey) {
        CloudPushHelper.appKey = appKey;
        context.startService(new Intent(context, PushService.class));
    }

    public void stop() {
        context.stopService(new Intent(context, PushService.class));
    }

    public static void setSmallIconId(int iconId) {
        smallIconId = iconId;
    }

    public static void setDebugLevel(int level) {
        debugLevel = level;
    }
}
