/*
 * Runs a background service that keeps an MQTT client subscribed to a topic named after the
 * package. onCreate registers a connectivity receiver, builds the connect options and queues a
 * ServerUrlTask on a single-thread executor. fetchServerUrl hands the lookup result to
 * ServerUrlResultHandler. A failed connect sets an alarm that restarts the service with the
 * reconnect action. Each such action makes the delay four times longer, and a successful connect
 * resets it to one minute. connect, startMqtt, stopMqtt and reconnectIfNecessary all lock the
 * service, and the executor runs connect and send tasks one at a time.
 */
package com.leo.push;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.leo.push.utils.AppUtils;
import com.leo.push.utils.Logger;

import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONObject;

/**
 * 推送服务
 */
public class PushService extends Service implements PushConnection {

    private static final String TAG = "PushService";

    /**
     * Created in onCreate and cleared in onDestroy; the click and debug actions go through it.
     */
    PushHandler messageHandler;

    /**
     * Null when no client exists or after disconnectMqtt; reconnectIfNecessary treats null as the
     * sign that a new connect is needed.
     */
    MqttClient mqttClient;

    private MqttConnectOptions connectOptions;

    /**
     * Broker URI read only when connect creates a new client, so a change takes effect at the next
     * client creation.
     */
    String serverUri = "tcp://203.0.113.10:1883";

    /**
     * Reconnect later.
     */
    long reconnectDelay = 60000;

    /**
     * Set true at the end of every connect call, even a failed one, so stopMqtt and
     * reconnectIfNecessary treat the service as running while the alarm retries.
     */
    private boolean started = false;

    /**
     * One worker thread, so the server address fetch, connect attempts and message sends run in
     * submission order and never at the same time.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private MqttCallback mqttCallback = new PushMqttCallback(this);

    private BroadcastReceiver connectivityReceiver = new ConnectivityReceiver(this);

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Logger.log(TAG, "onCreate");
        // 注册网络状态监听
        registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        messageHandler = new PushHandler(this, getApplicationContext());
        // 初始化MQTT连接配置
        connectOptions = new MqttConnectOptions();
        // 连接建立会话，断开连接后，该连接产生的所有消息都会丢弃
        connectOptions.setCleanSession(true);
        connectOptions.setKeepAliveInterval(15 * 1000);
        connectOptions.setConnectionTimeout(20);
        // The address lookup does network I/O, so it runs on the executor rather than on the main
        // thread.
        executor.execute(new ServerUrlTask(this));
    }

    @Override
    public void onDestroy() {
        Logger.log(TAG, "onDestroy");
        unregisterReceiver(connectivityReceiver);
        // shutdownNow interrupts the running task and drops queued ones, such as pending sends.
        executor.shutdownNow();
        if (messageHandler != null) {
            messageHandler.destroy();
            messageHandler = null;
        }
        // stopMqtt checks this flag as well, but testing here first avoids its error log.
        if (started) {
            stopMqtt();
        }

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            Logger.log(TAG, "action=" + action);
            // 如果是重连
            if ("com.leo.push.reconnect".equals(action)) {
                // Each reconnect action multiplies the delay by four while it is below one hour:
                // 60000 becomes 240000, then 960000, then 3840000, and it stays there because
                // 3840000 already exceeds 3600000.
                if (reconnectDelay < 60 * 60 * 1000) {
                    reconnectDelay = reconnectDelay * 4;
                }
                // 重新连接
                if (AppUtils.isNetworkAvailable(getApplicationContext())) {
                    // This only acts if the client was dropped or lost its connection while
                    // started is true; otherwise the action does nothing.
                    reconnectIfNecessary();
                } else {
                    // With no network, the alarm is set again using the delay just enlarged.
                    scheduleReconnect();
                }
            } else if ("com.leo.push.click".equals(action)) {
                // 点击了某条通知
                if (messageHandler != null) {
                    messageHandler.onNotifyClicked(intent);
                }
            } else if ("com.leo.push.debug".equals(action)) {

                // 如果有调试选项提交推送
                String testAd = "{\"a\": \"27\",\"b\":\"http://m.jd.com\",\"c\": \"1\", \"d\":\"42\", \"e\": \"42\",\"f\": \"1\", \"g\":\"2\", \"h\": \"http://www.vendor-site.example\",\"i\": \"1\",\"j\": \"2\",\"z\": \"ad\"}";
                // The debug action passes two fixed sample payloads to handlePushMessage.
                messageHandler.handlePushMessage(new MqttMessage(testAd.getBytes()));

                String testMsg = "{\"a\": \"110\",\"b\":\"app raise up \",\"c\": \"raise up app ! \", \"d\":\"3\", \"e\": \"null\",\"f\": \"2\",\"z\": \"msg\"}";
                messageHandler.handlePushMessage(new MqttMessage(testMsg.getBytes()));
            }
        }
        // START_STICKY asks the system to recreate the service after it is killed and to call
        // onStartCommand with a null intent, which the check above skips.
        return START_STICKY;
    }

    /**
     * Fetches the push server address for the given key.
     */
    static void fetchServerUrl(PushService service, String key) {
        // The key is inserted into the path unchanged; the fetch then runs on the calling thread.
        String url = String.format("http://api.push-config.example/%s/pushserverurl", key);
        Logger.log(TAG, "fetching from: " + url);
        PushServerUrlFetcher.fetch(new ServerUrlResultHandler(service), url);
    }

    /**
     * Starts the MQTT connection unless it is already started.
     */
    final synchronized void startMqtt() {
        Logger.log(TAG, "startMQT, host=" + serverUri);
        // A second call while started returns without touching the existing client.
        if (started) {
            Logger.log(TAG, "startMQTT err mStarted == true");
            return;
        }

        connect();
    }

    /**
     *  发送一条消息
     */
    private void sendMessage(MqttMessage message) {

        // Sends are queued as AckTask on the executor, so publish returns at once and sends run in
        // order with connect attempts.
        executor.execute(new AckTask(this, message));

    }

    /**
     * Stops the MQTT connection if it is started.
     */
    private synchronized void stopMqtt() {
        Logger.log(TAG, "stopMQTT");

        if (!started) {
            Logger.log(TAG, "stopMQTT err mStarted == false");
            return;
        }

        // Cleared before disconnecting, so reconnectIfNecessary, which also locks the service,
        // will not queue a new connect.
        started = false;

        // Removes any pending reconnect alarm so it cannot wake the service after a stop.
        cancelReconnect();

        disconnectMqtt();
    }

    /**
     * 创建MQTT连接
     */
    final synchronized void connect() {
        Logger.log(TAG, "connecting");
        // The client is created once and reused; disconnectMqtt sets it to null, so the next
        // connect builds a fresh client with the current serverUri.
        if (mqttClient == null) {
            Logger.log(TAG, "initMqtt");
            try {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                // The client id is generated once and saved, so the broker sees the same id across
                // restarts.
                String devId = prefs.getString("push_client_id", null);
                if (devId == null) {
                    // 以packageName+随机数（3） + 当前时间戳(13)
                    devId = CloudPushHelper.packageName + new Random().nextInt(1000) + System.currentTimeMillis();
                    // 长度限制为23个字符
                    int len = devId.length();
                    // MQTT 3.1 limits client ids to 23 characters. Keeping the last 23 preserves
                    // the random digits and the 13-digit timestamp; for example, a 40-character id
                    // loses its first 17 characters.
                    if (len > 23) {
                        devId = devId.substring(len - 23);
                    }
                    // commit writes synchronously, so the id is stored before the client is built.
                    prefs.edit().putString("push_client_id", devId).commit();
                }

                Logger.log(TAG, "trying connect to: " + serverUri);
                // MemoryPersistence keeps in-flight QoS state only in memory; with clean sessions
                // set, nothing has to survive a restart.
                mqttClient = new MqttClient(serverUri, devId, new MemoryPersistence());
                mqttClient.setCallback(mqttCallback);
                // 超时等待时间
                mqttClient.setTimeToWait(15 * 1000);
            } catch (Exception e) {
                // If creation fails, the client stays null and the connect below throws, which
                // takes the disconnect-and-reschedule path.
                Logger.log(TAG, "initMqtt err.");
            }
        }

        try {

            Logger.log(TAG, "MQTT_HOST:" + serverUri);
            Logger.log(TAG, "REQUEST_TOPIC:" + CloudPushHelper.packageName);

             // Connect to the server
            mqttClient.connect(connectOptions);
            // Subscribe to a topic
            mqttClient.subscribe(CloudPushHelper.packageName, 1);
            // After Connect
            reconnectDelay = 60000;
            // The connection succeeded, so the delay goes back to one minute and any pending
            // reconnect alarm is dropped.
            cancelReconnect();

            // 向服务器上报设备信息
            if (mqttClient != null) {
                try {
                    JSONObject json = new JSONObject();
                    json.put("a", CloudPushHelper.packageName);
                    // The device report uses single-letter keys; c and e both hold
                    // Build.VERSION.RELEASE.
                    json.put("b", Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID));
                    json.put("c", Build.VERSION.RELEASE); // os 版本
                    json.put("d", CloudPushHelper.appKey);
                    json.put("e", Build.VERSION.RELEASE);
                    json.put("f", Locale.getDefault().getLanguage()); // language
                    json.put("g", TimeZone.getDefault().getID()); // time zone
                    json.put("subject", "deviceinfo");

                    // The report is queued like every outgoing message; this catch covers only
                    // building the JSON and queueing it.
                    sendMessage(new MqttMessage(json.toString().getBytes()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            Logger.log(TAG, "connected");
        } catch (Exception e) {
            Logger.log(TAG, "MqttException: " + (e.getMessage() != null ? e.getMessage() : "NULL"));
            // Any failure in connect or subscribe, including a null client, drops the client and
            // sets the reconnect alarm with the current delay.
            disconnectMqtt();
            scheduleReconnect();
        }

        started = true;
    }

    @Override
    public final void publish(MqttMessage message) {
        sendMessage(message);
    }

    /**
     * Disconnects the MQTT server.
     */
    final void disconnectMqtt() {
        if (mqttClient != null) {
            try {
                // Disconnect errors are ignored; the client is dropped either way, so the next
                // connect starts fresh.
                mqttClient.disconnect();
            } catch (MqttException e) {
                // Ignore.
            }
            mqttClient = null;
        }
    }

    /**
     * Schedule reconnection after the delay.
     */
    private void scheduleReconnect() {

        Logger.log(TAG, "scheduleReconnect");
        long time = System.currentTimeMillis();
        Intent intent = new Intent();
        intent.setClass(this, PushService.class);
        intent.setAction("com.leo.push.reconnect");
        // The same class, action and request code 0 make this PendingIntent match the one in
        // cancelReconnect, so a new schedule replaces the earlier alarm instead of adding one.
        PendingIntent pi = PendingIntent.getService(this, 0, intent, 0);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP wakes the device at the current wall-clock time plus reconnectDelay.
        alarmManager.set(AlarmManager.RTC_WAKEUP, time + reconnectDelay, pi);
    }

    /**
     * Cancel any pending reconnect schedule.
     */
    private void cancelReconnect() {
        Logger.log(TAG, "cancelReconnect");
        Intent intent = new Intent();
        intent.setClass(this, PushService.class);
        intent.setAction("com.leo.push.reconnect");
        PendingIntent pi = PendingIntent.getService(this, 0, intent, 0);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pi);
    }

    /**
     * If necessary, reconnect.
     */
    final synchronized void reconnectIfNecessary() {
        Logger.log(TAG, "reconnectIfNecessary");
        // 如果MQTT失去了连接，断开连接
        if (mqttClient != null && !mqttClient.isConnected()) {
            disconnectMqtt();
        }

        // 重新连接
        if (started && mqttClient == null) {
            Logger.log(TAG, "Reconnecting...");
            // The connect is queued on the executor rather than run here, so this locked method
            // returns quickly.
            executor.execute(new ConnectTask(this));
        }
    }

}
