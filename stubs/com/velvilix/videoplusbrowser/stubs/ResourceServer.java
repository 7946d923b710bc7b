// Stand-in for the app's resource server (rule and home page versions and zips) and the push address server.
package com.velvilix.videoplusbrowser.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * GET /scripts/getInfo and /html/version answer {"hash","url"} for the zip of stubs/rules/ and
 * stubs/homepage/ (files at the zip's root, as the app unpacks into r/ and homepage/);
 * GET /scripts/rules.zip and /html/homepage.zip serve those zips, built per request;
 * POST /&lt;key&gt;/pushserverurl answers the broker address for known keys, {"code":1} otherwise.
 */
public final class ResourceServer {

    private final HttpServer server;

    private ResourceServer(HttpServer server) {
        this.server = server;
    }

    public static ResourceServer start(int port, File stubsDir, String brokerUri, String... knownKeys) throws IOException {
        final File rulesDir = new File(stubsDir, "rules");
        final File homeDir = new File(stubsDir, "homepage");
        final List<String> keys = Arrays.asList(knownKeys);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            try {
                String path = exchange.getRequestURI().getPath();
                if (path.equals("/scripts/getInfo")) {
                    sendVersion(exchange, rulesDir, "/scripts/rules.zip");
                } else if (path.equals("/scripts/rules.zip")) {
                    send(exchange, HttpURLConnection.HTTP_OK, "application/zip", zip(rulesDir));
                } else if (path.equals("/html/version")) {
                    sendVersion(exchange, homeDir, "/html/homepage.zip");
                } else if (path.equals("/html/homepage.zip")) {
                    send(exchange, HttpURLConnection.HTTP_OK, "application/zip", zip(homeDir));
                } else if (path.matches("/[^/]+/pushserverurl")) {
                    String key = path.substring(1, path.indexOf('/', 1));
                    String body = keys.contains(key)
                            ? "{\"code\":0,\"data\":{\"url_push\":\"" + brokerUri + "\"}}"
                            : "{\"code\":1}";
                    send(exchange, HttpURLConnection.HTTP_OK, "application/json", body.getBytes(StandardCharsets.UTF_8));
                } else {
                    send(exchange, HttpURLConnection.HTTP_NOT_FOUND, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                }
            } finally {
                exchange.close();
            }
        });
        server.start();
        return new ResourceServer(server);
    }

    public void stop() {
        server.stop(0);
    }

    /** {"hash": MD5 hex of the zip, "url": the zip's URL on the host the client asked for}. */
    private static void sendVersion(HttpExchange exchange, File dir, String zipPath) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host");
        String body = "{\"hash\":\"" + md5Hex(zip(dir)) + "\",\"url\":\"http://" + host + zipPath + "\"}";
        send(exchange, HttpURLConnection.HTTP_OK, "application/json", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /** Zips the folder's files (no directory entries) in name order with a fixed time, so equal folders give equal bytes. */
    static byte[] zip(File dir) throws IOException {
        List<String> names = new ArrayList<>();
        collect(dir, "", names);
        Collections.sort(names);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (String name : names) {
                ZipEntry entry = new ZipEntry(name);
                entry.setTime(315576000000L); // 1980-01-01, the earliest zip time
                zip.putNextEntry(entry);
                zip.write(Files.readAllBytes(new File(dir, name).toPath()));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    private static void collect(File dir, String prefix, List<String> names) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                collect(f, prefix + f.getName() + "/", names);
            } else {
                names.add(prefix + f.getName());
            }
        }
    }

    static String md5Hex(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Args: port, stubs dir, broker uri, known app keys...; runs until killed. */
    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), new File(args[1]), args[2], Arrays.copyOfRange(args, 3, args.length));
        System.out.println("ResourceServer listening on 127.0.0.1:" + args[0]);
    }
}
