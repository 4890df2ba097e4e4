package com.jalsaza.universitypie.testutil;

import android.os.Looper;

import com.android.volley.RequestQueue;
import com.jalsaza.universitypie.utils.RequestManager;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Loopback server for tests, on the port the build points gkp.baseUrl at: answers each path with the body a test
 * registered (404 otherwise) and records every request. Its state lives in the system properties so that every
 * Robolectric sandbox of the run shares one server.
 */
public final class ApiStub {

    public static final class Request {
        public final String method;
        public final String path;
        public final Map<String, String> params = new HashMap<>();

        Request(String[] raw) {
            method = raw[0];
            path = raw[1];
            parse(raw[2]);
            parse(raw[3]);
        }

        private void parse(String form) {
            if (form == null || form.isEmpty()) {
                return;
            }
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                try {
                    params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                            eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    private static final String KEY = "apistub.state";

    private static WeakReference<Object> testApp = new WeakReference<Object>(null);

    private ApiStub() {
    }

    /** Starts the server once per run and forgets the replies and requests of earlier tests. */
    @SuppressWarnings("unchecked")
    public static void start() {
        Map<String, Object> state = (Map<String, Object>) System.getProperties().get(KEY);
        if (state == null) {
            state = new ConcurrentHashMap<>();
            Map<String, String> replies = new ConcurrentHashMap<>();
            List<String[]> requests = new CopyOnWriteArrayList<>();
            state.put("replies", replies);
            state.put("requests", requests);
            try {
                HttpServer server = HttpServer.create(
                        new InetSocketAddress("127.0.0.1", Integer.getInteger("api.port", 18765)), 0);
                server.createContext("/", exchange -> {
                    String path = exchange.getRequestURI().getRawPath().replaceFirst("^/", "");
                    String query = exchange.getRequestURI().getRawQuery();
                    int amp = path.indexOf('&');
                    if (amp >= 0) {
                        // some of the app's paths carry their parameters after '&' instead of '?'
                        query = path.substring(amp + 1) + (query == null ? "" : "&" + query);
                        path = path.substring(0, amp);
                    }
                    String body = read(exchange.getRequestBody());
                    requests.add(new String[]{exchange.getRequestMethod(), path, query, body});
                    String reply = replies.get(path);
                    byte[] bytes = (reply == null ? "" : reply).getBytes(StandardCharsets.UTF_8);
                    exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
                    exchange.sendResponseHeaders(reply == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
                    try (OutputStream out = exchange.getResponseBody()) {
                        out.write(bytes);
                    }
                });
                server.start();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            System.getProperties().put(KEY, state);
        }
        replies().clear();
        rawRequests().clear();
        if (testApp.get() != RuntimeEnvironment.getApplication()) {
            testApp = new WeakReference<Object>(RuntimeEnvironment.getApplication());
            freshRequestQueue();
        }
    }

    /**
     * Volley holds back a GET while an identical one is in flight, and releases it only when the first answer has
     * been delivered on the main looper. An answer an earlier test did not wait for is dropped with that test's
     * looper, which would hold back the same GET in every later test; so each test (each application) gets a queue
     * of its own.
     */
    private static void freshRequestQueue() {
        try {
            Field field = RequestManager.class.getDeclaredField("requestQueue");
            field.setAccessible(true);
            RequestQueue queue = (RequestQueue) field.get(null);
            if (queue != null) {
                queue.stop();
                field.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The body answered for a path, e.g. reply("app-index", "{...}"). */
    public static void reply(String path, String json) {
        replies().put(path, json);
    }

    public static List<Request> requests(String path) {
        List<Request> found = new ArrayList<>();
        for (String[] raw : rawRequests()) {
            if (raw[1].equals(path)) {
                found.add(new Request(raw));
            }
        }
        return found;
    }

    /** Runs the main looper until a request for the path has come in, and returns the newest one. */
    public static Request awaitRequest(String path) {
        idleUntil(() -> !requests(path).isEmpty());
        List<Request> found = requests(path);
        return found.get(found.size() - 1);
    }

    /** Runs the main looper (where the answers are delivered) until the condition holds, for 10 s at most. */
    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    private static Map<String, String> replies() {
        return (Map<String, String>) ((Map<String, Object>) System.getProperties().get(KEY)).get("replies");
    }

    @SuppressWarnings("unchecked")
    private static List<String[]> rawRequests() {
        return (List<String[]>) ((Map<String, Object>) System.getProperties().get(KEY)).get("requests");
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }
}
