/*
 * Runs the push service end to end, as Android would. Each test clears the PushManager and
 * CloudPushHelper singletons, starts a Moquette broker on a free port, and starts ResourceServer
 * on port 80, which hands out that broker's address for KEY. startPush calls PushManager.startPush
 * and gives the started intent to a ServiceController. Later intents, from notifications, alarms
 * or debug actions, go to the same service through handNextStartedService. An observer client on
 * the broker publishes to the topic named after the package and queues every JSON ack, which ack()
 * takes in arrival order. waitFor pumps the main looper while Paho's threads run.
 */
package com.leo.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import com.velvilix.videoplusbrowser.R;
import com.velvilix.videoplusbrowser.app.LeoBrowserActivity;
import com.velvilix.videoplusbrowser.stubs.ResourceServer;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;

import java.io.File;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.BooleanSupplier;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * Push library (jobs 17-19): PushService driven as Android would, against an in-JVM broker and the
 * push address stand-in on port 80; a Paho client at the broker watches the ack topic.
 */
@RunWith(RobolectricTestRunner.class)
public class PushServiceTest {

    private static final String KEY = "demo-key";
    /**
     * Going by the assertions: z picks the kind, a is the id echoed in acks, b and c become the
     * notification's title and text, and e is the link a tap opens.
     */
    private static final String MSG = "{\"a\":\"m1\",\"b\":\"Title\",\"c\":\"Text\",\"e\":\"http://video.example/x\",\"z\":\"msg\"}";
    /**
     * For an ad, b is the URL the PushView loads and h is the link a tap opens.
     */
    private static final String AD = "{\"a\":\"ad1\",\"b\":\"http://video.example/ad\",\"d\":\"40\",\"e\":\"40\",\"f\":\"1\","
            + "\"h\":\"http://video.example/target\",\"z\":\"ad\"}";

    private Application app;
    private int port;
    private Server broker;
    private ResourceServer server;
    private MqttClient observer;
    /**
     * A blocking queue because Paho's callback thread adds acks while the test thread polls them.
     */
    private final BlockingQueue<JSONObject> acks = new LinkedBlockingQueue<>();
    /**
     * Set to null by a test that destroys the service itself, so tearDown does not destroy it
     * twice.
     */
    private ServiceController<PushService> controller;

    @Before
    public void setUp() throws Exception {
        // the singletons would keep the previous test's Application
        for (Class<?> c : new Class<?>[] {PushManager.class, CloudPushHelper.class}) {
            // Clears the private static instance field through reflection, so getInstance builds a
            // new object for this test's Application.
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        app = RuntimeEnvironment.getApplication();
        // Binding port 0 and closing the socket at once yields a free port number, which the
        // broker binds next.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        startBroker();
        server = ResourceServer.start(80, new File("stubs"), "tcp://127.0.0.1:" + port, KEY);
    }

    @After
    public void tearDown() throws Exception {
        if (controller != null) {
            controller.destroy();
        }
        // Tests that stop the broker set observer to null, and the isConnected check skips a
        // client whose connection died.
        if (observer != null && observer.isConnected()) {
            observer.disconnect();
        }
        server.stop();
        broker.stopServer();
    }

    /** Job 17: an unknown key connects nowhere; a known one connects, subscribes to the app's topic and reports the device. */
    @Test
    public void startPushConnectsSubscribesAndReports() throws Exception {
        PushManager push = PushManager.getInstance(app);
        // At level 1 the service logs, as the last test shows for onDestroy; the wait below looks
        // for the "failed" line.
        push.setDebugLevel(1);
        startPush(push, "unknown-key");
        waitFor(() -> ShadowLog.getLogsForTag("ServerUrlResultHandler").stream()
                .anyMatch(l -> l.msg.contains("failed")));
        assertNull(controller.get().mqttClient); // connect() never ran: no client, no retry alarm
        assertNull(alarms().peekNextScheduledAlarm());
        // Destroyed here so the second startPush builds a new service.
        controller.destroy();

        startPush(push, KEY);
        // The device report is the first ack after connecting: a holds the package name and d the
        // key.
        JSONObject report = ack("deviceinfo");
        assertEquals(app.getPackageName(), report.getString("a"));
        assertEquals(KEY, report.getString("d"));
        assertEquals("tcp://127.0.0.1:" + port, controller.get().serverUri);
        // A message carrying only an id and a kind is still acknowledged as shown.
        publish("{\"a\":\"s1\",\"z\":\"msg\"}");
        assertEquals("s1", ack("show").getString("a"));
    }

    /** Job 18: a msg and an ad show, their taps open the targets, all acknowledged; the debug action shows two messages. */
    @Test
    public void messagesShowAndTapsOpenTargets() throws Exception {
        PushManager push = PushManager.getInstance(app);
        push.setIcon(R.drawable.ask_icon);
        startPush(push, KEY);
        // The device report is taken off the queue first, so the later ack() calls meet show and
        // click in order.
        ack("deviceinfo");

        publish(MSG);
        waitFor(() -> notifications().size() == 1);
        Notification n = notifications().get(0);
        assertEquals("Title", shadowOf(n).getContentTitle());
        assertEquals("Text", shadowOf(n).getContentText());
        assertEquals(R.drawable.ask_icon, n.getSmallIcon().getResId());
        assertEquals("m1", ack("show").getString("a"));
        // The content intent starts PushService again; once that intent reaches the service, it
        // opens the link and sends the click ack.
        n.contentIntent.send();
        handNextStartedService();
        assertEquals("http://video.example/x", shadowOf(app).getNextStartedActivity().getDataString());
        assertEquals("m1", ack("click").getString("a"));

        publish(AD);
        // An ad appears as a view added to the window manager, not as a notification.
        waitFor(() -> views().size() == 1);
        PushView ad = (PushView) views().get(0);
        assertEquals("http://video.example/ad", shadowOf(ad).getLastLoadedUrl());
        assertEquals("ad1", ack("show").getString("a"));
        // Sized and drawn first so the close button is placed; the tap at 200,400 lies away from
        // the top-right corner, so it counts as a click, opens h and removes the view.
        PushRulesTest.layOut(ad);
        PushRulesTest.tap(ad, 200, 400);
        assertEquals("http://video.example/target", shadowOf(app).getNextStartedActivity().getDataString());
        assertEquals("ad1", ack("click").getString("a"));
        assertTrue(views().isEmpty());

        controller.withIntent(new Intent(app, PushService.class).setAction("com.leo.push.debug")).startCommand(0, 3);
        // The debug action shows one ad and one message, whose show acks arrive with ids "27" and
        // then "110".
        waitFor(() -> views().size() == 1 && notifications().size() == 2);
        assertEquals("27", ack("show").getString("a"));
        assertEquals("110", ack("show").getString("a"));
        PushView debugAd = (PushView) views().get(0);
        PushRulesTest.layOut(debugAd);
        // With the right edge at 480, x 470 and y 10 fall inside a 42-pixel square at the top
        // right.
        PushRulesTest.tap(debugAd, 470, 10); // its 42x42 close button
        assertTrue(views().isEmpty());
        // The debug message is found by its title, trailing space included.
        Notification debugMsg = notifications().stream()
                .filter(x -> "app raise up ".equals(shadowOf(x).getContentTitle().toString())).findFirst().get();
        debugMsg.contentIntent.send();
        handNextStartedService();
        // link "null": the app is launched
        assertEquals(LeoBrowserActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals("110", ack("click").getString("a"));
    }

    /** Job 19: the broker restarts and the reconnect alarm reconnects; stopPush disconnects; setDebugLevel sets the log output. */
    @Test
    public void reconnectsAfterBrokerRestartAndStopPushDisconnects() throws Exception {
        PushManager push = PushManager.getInstance(app);
        // At level 0 the service writes no log at all, which the check below relies on.
        push.setDebugLevel(0);
        startPush(push, KEY);
        ack("deviceinfo");
        assertTrue(ShadowLog.getLogsForTag("PushService").isEmpty());

        // Stopping the broker drops the service's connection, and the service schedules a
        // reconnect alarm; observer is cleared because its connection dies too.
        broker.stopServer();
        observer = null;
        ShadowAlarmManager.ScheduledAlarm alarm = nextAlarm();
        startBroker();
        // Firing the alarm's PendingIntent starts PushService, and handing that intent over
        // reconnects; a new device report proves it.
        alarm.operation.send();
        handNextStartedService();
        ack("deviceinfo");
        // A message after the reconnect shows the subscription works again.
        publish(MSG);
        waitFor(() -> notifications().size() == 1);

        push.setDebugLevel(1);
        // stopPush stops the service through the context; destroy then runs onDestroy, as Android
        // would after a stop.
        push.stopPush();
        assertEquals(PushService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        controller.destroy();
        controller = null;
        waitFor(() -> broker.listConnectedClients().size() == 1); // the observer only
        // No notification is left once the service has stopped.
        assertTrue(notifications().isEmpty());
        assertTrue(ShadowLog.getLogsForTag("PushService").stream().anyMatch(l -> l.msg.equals("onDestroy")));
    }

    /** Reconnect delays grow 4x up to past an hour; a network change reconnects and the delay starts over. */
    @Test
    public void reconnectDelayGrowsAndNetworkChangeReconnects() throws Exception {
        // The broker is down from the start, so every connect attempt fails.
        broker.stopServer();
        startPush(PushManager.getInstance(app), KEY);
        // Each failure multiplies the delay by 4 (60,000 to 240,000 to 960,000 to 3,840,000 ms),
        // and the delay then stays at 3,840,000, just over an hour; the 5-second margin covers
        // time spent between scheduling and checking.
        for (long delay : new long[] {60_000, 240_000, 960_000, 3_840_000, 3_840_000}) {
            ShadowAlarmManager.ScheduledAlarm alarm = nextAlarm();
            assertEquals(delay, alarm.triggerAtTime - System.currentTimeMillis(), 5000);
            alarm.operation.send();
            handNextStartedService();
        }
        // The pending alarm is taken off the queue, so the final nextAlarm can only see one
        // scheduled later.
        nextAlarm();
        startBroker();
        // A connectivity broadcast reconnects at once, without waiting for the alarm.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ack("deviceinfo");
        broker.stopServer();
        observer = null;
        // After a successful connect, the next loss starts again at 60,000 ms.
        assertEquals(60_000, nextAlarm().triggerAtTime - System.currentTimeMillis(), 5000);
    }

    /**
     * Builds a new in-memory broker with no persistence that accepts anonymous clients, then a new
     * observer, since the old one dies with the old broker.
     */
    private void startBroker() throws Exception {
        Properties p = new Properties();
        p.setProperty("host", "127.0.0.1");
        p.setProperty("port", String.valueOf(port));
        p.setProperty("persistence_enabled", "false");
        p.setProperty("telemetry_enabled", "false");
        p.setProperty("allow_anonymous", "true");
        broker = new Server();
        broker.startServer(new MemoryConfig(p));
        observer = new MqttClient("tcp://127.0.0.1:" + port, "observer", new MemoryPersistence());
        observer.connect();
        // QoS 1; every ack payload is parsed into JSON and queued.
        observer.subscribe(CloudPushHelper.ACK_TOPIC, 1, (t, m) -> acks.add(new JSONObject(new String(m.getPayload()))));
    }

    /** The caller's startPush, then the host's part: the started intent handed to a new PushService. */
    private void startPush(PushManager push, String key) {
        push.startPush(key);
        // getNextStartedService takes the intent that startPush sent; create and then startCommand
        // with start id 1 mirror Android's start of a service.
        controller = Robolectric.buildService(PushService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
    }

    private void handNextStartedService() {
        Intent intent = shadowOf(app).getNextStartedService();
        assertNotNull(intent);
        // Handed to the same service instance, so its connection and state carry over.
        controller.withIntent(intent).startCommand(0, 2);
    }

    private void publish(String json) throws Exception {
        // The service subscribes to the package name, as the first test shows, so this is the
        // topic it receives.
        observer.publish(app.getPackageName(), new MqttMessage(json.getBytes()));
    }

    private JSONObject ack(String subject) throws Exception {
        // Acks are consumed one per call in arrival order; an ack with another subject at the head
        // fails the check.
        waitFor(() -> !acks.isEmpty());
        JSONObject ack = acks.poll();
        assertEquals(subject, ack.getString("subject"));
        return ack;
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    private ShadowAlarmManager.ScheduledAlarm nextAlarm() throws Exception {
        // getNextScheduledAlarm removes the alarm, so each call moves on to the next one.
        waitFor(() -> alarms().peekNextScheduledAlarm() != null);
        return alarms().getNextScheduledAlarm();
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private List<View> views() {
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    /** Runs the main looper until the condition holds (Paho and the service's executor run on real threads). */
    private static void waitFor(BooleanSupplier condition) throws Exception {
        // Ten-second deadline; past it the assertion fails with "timed out".
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // idle runs the tasks queued on the main looper so far, and the sleep gives the real
            // threads time to post more.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
