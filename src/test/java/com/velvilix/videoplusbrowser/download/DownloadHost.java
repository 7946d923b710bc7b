/*
 * Provides the shared host for the download tests. An HttpServer on a free port serves the byte
 * arrays registered per path, with Range support and 404 for unknown paths, and it can stall a
 * path's first response. It also stands in for Android's service lifecycle by feeding
 * DownloadService its started and stopped intents. Tests register files, give the app url(path),
 * then call step or waitFor, which run the services and advance the main looper 250 ms at a time
 * while real server threads send bytes. close releases any stalled response, destroys the service
 * and stops the server, so each test must call it. requests records every request for assertions.
 */
package com.velvilix.videoplusbrowser.download;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.velvilix.videoplusbrowser.database.DatabaseHelper;
import com.velvilix.videoplusbrowser.setting.AppSettings;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The host's part for the download tests: an HTTP server on 127.0.0.1 that honours Range and
 * answers 404 for unknown paths, and Android's part for DownloadService (each started intent goes
 * to the service, a service that stopped is destroyed, the main looper runs its one-second poll).
 */
final class DownloadHost {
    /**
     * A gated response sends 2 × 65536 = 131072 bytes before it stalls.
     */
    static final int BLOCK = 65536;

    private final HttpServer server;
    /**
     * A concurrent map, because handler threads read it while a test adds or drops files.
     */
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /** Paths whose first response stops after two blocks, until close. */
    private final Set<String> gated = ConcurrentHashMap.newKeySet();
    /**
     * Gated paths whose stalled first response has begun; add returns true only once per path, so
     * later requests for it pass straight through.
     */
    private final Set<String> held = ConcurrentHashMap.newKeySet();
    /**
     * Opened once by close, releasing every stalled response together.
     */
    private final CountDownLatch closed = new CountDownLatch(1);
    /** "path Range-header" of every request. */
    final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    /**
     * Null while no service is running; runServices creates and destroys it.
     */
    ServiceController<DownloadService> service;
    private int startId;

    DownloadHost() throws Exception {
        // The fields are private, so they are cleared by reflection.
        for (Field f : new Field[] {DownloadManager.class.getDeclaredField("instance"),
                AppSettings.class.getDeclaredField("instance"), DatabaseHelper.class.getDeclaredField("sInstance")}) {
            // the singletons would keep the previous test's application
            f.setAccessible(true);
            f.set(null, null);
        }
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        // A cached pool gives each request its own thread, so a stalled response blocks no other
        // request; the threads are daemons, so one still waiting cannot keep the JVM alive.
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r);
            t.setDaemon(true);
            return t;
        }));
        server.start();
    }

    String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    byte[] file(String path, int size) {
        byte[] data = new byte[size];
        // Seeding with the size makes the content repeatable: two files of equal size get
        // identical bytes.
        new Random(size).nextBytes(data);
        files.put(path, data);
        return data;
    }

    /** From now on path answers 404. */
    void drop(String path) {
        files.remove(path);
    }

    void gate(String path) {
        gated.add(path);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String range = ex.getRequestHeaders().getFirst("Range");
        requests.add(path + " " + range);
        byte[] data = files.get(path);
        if (data == null) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        // Takes N from "bytes=N-…"; for example, "bytes=131072-" on a 200000-byte file gives a 206
        // response of 68928 bytes with Content-Range bytes 131072-199999/200000.
        int from = range == null ? 0 : Integer.parseInt(range.replaceAll("bytes=(\\d+)-.*", "$1"));
        if (range != null) {
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (data.length - 1) + "/" + data.length);
        }
        ex.sendResponseHeaders(range == null ? 200 : 206, data.length - from);
        try (OutputStream out = ex.getResponseBody()) {
            int at = from;
            // Only the first request for a gated path stalls; a later resume gets the whole
            // remainder at once.
            if (gated.contains(path) && held.add(path)) {
                // two blocks trickle in over more than a second, then the rest waits for the gate
                for (; at < from + 2 * BLOCK; at += 4096) {
                    out.write(data, at, 4096);
                    out.flush();
                    Thread.sleep(50);
                }
                // Waits at most 30 s for close, then sends the rest anyway.
                closed.await(30, TimeUnit.SECONDS);
            }
            out.write(data, at, data.length - at);
        } catch (IOException | InterruptedException e) {
            // the client went away (pause)
        }
    }

    /** Hands started and stopped DownloadService intents to the service, as Android would. */
    void runServices() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Stops are handled before starts, so a stop and a start in the same round give a fresh
        // service.
        for (Intent i; (i = app.getNextStoppedService()) != null; ) {
            if (service != null && isDownloadService(i)) {
                service.destroy();
                service = null;
            }
        }
        for (Intent i; (i = app.getNextStartedService()) != null; ) {
            if (!isDownloadService(i)) {
                continue;
            }
            if (service == null) {
                // as Android does: onCreate, then the command, before the looper runs anything
                service = Robolectric.buildService(DownloadService.class, i);
                service.get().onCreate();
                service.get().onStartCommand(i, 0, ++startId);
            } else {
                // Later intents go to the existing instance, each with a higher startId.
                service.withIntent(i).startCommand(0, ++startId);
            }
        }
    }

    private static boolean isDownloadService(Intent i) {
        return DownloadService.class.getName().equals(i.getComponent().getClassName());
    }

    /** One step: the services' intents, a quarter second of the main looper, a short real pause. */
    void step() {
        runServices();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        // A second pass delivers the intents that the looper's work has just queued, without
        // waiting for the next step.
        runServices();
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    void waitFor(String what, BooleanSupplier done) {
        // Thirty seconds of real time, longer than a gated response can take.
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            step();
        }
    }

    /** A column of the task row for url, or null without one. */
    static String column(String url, String name) {
        // Queries DownloadProvider's rows by their url column and reads only the first match.
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(DownloadProvider.CONTENT_URI,
                new String[] {name}, "url=?", new String[] {url}, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    static long state(String url) {
        String state = column(url, "state");
        // Returns -1 when no task row exists for url.
        return state == null ? -1 : Long.parseLong(state);
    }

    void close() {
        // Releases the stalled responses before the service is destroyed and the server stops.
        closed.countDown();
        if (service != null) {
            service.destroy();
        }
        server.stop(0);
    }
}
