/*
 * A single loopback HTTP server per JVM. Its reply map and request log are kept in a map stored in
 * the system properties, so every sandbox's copy of ApiStub reaches the same server. start creates
 * the server the first time and clears both collections on every call. The handler records each
 * request as {method, path, query, body} and answers it from the reply map. Tests register bodies
 * with reply, read the log with requests or awaitRequest, and wait with idleUntil, which pumps the
 * main looper until a condition holds and Volley has no request left. FreshProcess uses reflection
 * to reset the app's statics before each test's Application is created.
 */
package com.jalsaza.universitypie.testutil;

import android.os.Looper;

import com.android.volley.RequestQueue;
import com.hyphenate.chat.EMClient;
import com.igexin.sdk.PushManager;
import com.ipaynow.plugin.PayPlugin;
import com.jalsaza.chart.view.interpolation.Interpolator;
import com.jalsaza.universitypie.activity.CreditActivity;
import com.jalsaza.universitypie.activity.ForecastTestPointQuestionActivity2;
import com.jalsaza.universitypie.activity.MySchoolListActivity;
import com.jalsaza.universitypie.activity.RobotRecommendResultActivity;
import com.jalsaza.universitypie.activity.UserLoginActivity;
import com.jalsaza.universitypie.cache.AlbumFileCache;
import com.jalsaza.universitypie.cache.AppDatabaseHelper;
import com.jalsaza.universitypie.cache.AttentionCache;
import com.jalsaza.universitypie.cache.DownloadDao;
import com.jalsaza.universitypie.cache.MusicDownLoadDao;
import com.jalsaza.universitypie.cache.MusicDownTaskDao;
import com.jalsaza.universitypie.cache.Question5Dao;
import com.jalsaza.universitypie.cache.QuestionDao;
import com.jalsaza.universitypie.cache.QuestionProgressDao;
import com.jalsaza.universitypie.fragment.CommunityHomeFragment;
import com.jalsaza.universitypie.fragment.SchoolListFragment;
import com.jalsaza.universitypie.page.VolunteerFilterPage;
import com.jalsaza.universitypie.receiver.NetWorkStateReceiver;
import com.jalsaza.universitypie.utils.ActivityStack;
import com.jalsaza.universitypie.utils.AppPrefs;
import com.jalsaza.universitypie.utils.CommonUtils;
import com.jalsaza.universitypie.utils.EmotionSpanFactory;
import com.jalsaza.universitypie.utils.PayManager;
import com.jalsaza.universitypie.utils.RequestManager;
import com.jalsaza.universitypie.utils.SelectionStore;
import com.jalsaza.universitypie.utils.ShareHelper;
import com.jalsaza.universitypie.utils.UserMessageApi;
import com.jalsaza.universitypie.utils.VoicePlayer;
import com.jalsaza.universitypie.utils.unread.UnreadCounter;
import com.sun.net.httpserver.HttpServer;

import cn.sharesdk.framework.ShareSDK;
import de.greenrobot.event.EventBus;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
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

    /**
     * Params merge the query string and the form body. The body is parsed second, so a body field
     * replaces a query field of the same name.
     */
    public static final class Request {
        public final String method;
        public final String path;
        public final Map<String, String> params = new HashMap<>();

        /**
         * raw is laid out {method, path, query, body}; the query is null when the request had
         * none.
         */
        Request(String[] raw) {
            method = raw[0];
            path = raw[1];
            parse(raw[2]);
            parse(raw[3]);
        }

        /**
         * Pairs are split on '&' and decoded. A pair without '=' maps to "", and a repeated key
         * keeps its last value. For example, "a=1&b&a=3" gives a→"3" and b→"".
         */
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

    /**
     * The map under this key holds "replies" (path to body) and "requests" (raw arrays). Both
     * collections are concurrent because the server's threads write while the test thread reads.
     */
    private static final String KEY = "apistub.state";

    private ApiStub() {
    }

    /** Starts the server once per run and forgets the replies and requests of earlier tests (or steps). */
    @SuppressWarnings("unchecked")
    public static void start() {
        // The map is null only on the first call in the JVM. Every later call, from any sandbox,
        // reuses the running server.
        Map<String, Object> state = (Map<String, Object>) System.getProperties().get(KEY);
        if (state == null) {
            state = new ConcurrentHashMap<>();
            Map<String, String> replies = new ConcurrentHashMap<>();
            // Copy-on-write lets requests() iterate while the server thread appends, without a
            // ConcurrentModificationException.
            List<String[]> requests = new CopyOnWriteArrayList<>();
            state.put("replies", replies);
            state.put("requests", requests);
            try {
                // The server binds to loopback only, on the port in the api.port system property
                // (default 18765); a backlog of 0 takes the system default. If the port is taken,
                // the IOException becomes an IllegalStateException.
                HttpServer server = HttpServer.create(
                        new InetSocketAddress("127.0.0.1", Integer.getInteger("api.port", 18765)), 0);
                server.createContext("/", exchange -> {
                    // The leading slash is dropped so that paths match reply keys written like
                    // "fm/ep21.mp3".
                    String path = exchange.getRequestURI().getRawPath().replaceFirst("^/", "");
                    String query = exchange.getRequestURI().getRawQuery();
                    // For example, a raw path "/app-index&uid=1" with the query "x=2" becomes the
                    // path "app-index" and the query "uid=1&x=2".
                    int amp = path.indexOf('&');
                    if (amp >= 0) {
                        // some of the app's paths carry their parameters after '&' instead of '?'
                        query = path.substring(amp + 1) + (query == null ? "" : "&" + query);
                        path = path.substring(0, amp);
                    }
                    String body = read(exchange.getRequestBody());
                    // The request is logged before the reply lookup, so requests that got a 404
                    // still show up in requests().
                    requests.add(new String[]{exchange.getRequestMethod(), path, query, body});
                    String reply = replies.get(path);
                    byte[] bytes = (reply == null ? "" : reply).getBytes(StandardCharsets.UTF_8);
                    exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
                    // A length of -1 tells HttpServer to send no body, which is used for an empty
                    // reply; 0 would mean a chunked body.
                    exchange.sendResponseHeaders(reply == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
                    try (OutputStream out = exchange.getResponseBody()) {
                        out.write(bytes);
                    }
                });
                server.start();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            // The state is published only after the server has started, so a failed start leaves
            // nothing behind and the next call tries again.
            System.getProperties().put(KEY, state);
        }
        // Clearing on every call means replies and requests never carry over from an earlier test.
        replies().clear();
        rawRequests().clear();
    }

    /**
     * Each test gets a new Application, but within one Robolectric sandbox the app's classes stay loaded, so
     * their statics keep what earlier tests left: the prefs, user and database of an earlier application,
     * screens still subscribed to the event bus, requests still in flight, the chat login, half-played
     * audio... A fresh process has none of that. Robolectric calls this plugin (named in
     * META-INF/services/org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin) in the sandbox before it
     * creates each test's Application, so every test, whether it uses the stub or not, starts the app as a new
     * process would.
     */
    public static final class FreshProcess implements TestEnvironmentLifecyclePlugin {
        @Override
        public void onSetupApplicationState() {
            freshProcess();
        }
    }

    /**
     * The request queue goes first, so no answer meant for the earlier application arrives while
     * the statics below are being reset.
     */
    private static void freshProcess() {
        freshRequestQueue();
        setStatic(EventBus.class, "defaultInstance", null);
        setStatic(AppPrefs.class, "prefs", null);
        setStatic(AppPrefs.class, "currentUser", null);
        // The earlier application's database is closed before its singleton is dropped, so its
        // open connection does not stay behind.
        AppDatabaseHelper database = (AppDatabaseHelper) getStatic(AppDatabaseHelper.class, "instance");
        if (database != null) {
            database.close();
        }
        // Each class listed keeps its singleton in a static named "instance". If a class lacks
        // that field, setStatic throws IllegalStateException and every test fails at setup.
        for (Class<?> singleton : new Class<?>[]{AppDatabaseHelper.class, MusicDownLoadDao.class,
                QuestionProgressDao.class, DownloadDao.class, QuestionDao.class, MusicDownTaskDao.class,
                AlbumFileCache.class, Question5Dao.class, AttentionCache.class, UnreadCounter.class,
                ShareHelper.class, UserMessageApi.class, PayManager.class, ActivityStack.class,
                EmotionSpanFactory.class, VoicePlayer.class, com.jalsaza.universitypie.utils.AudioPlayer.class,
                com.jalsaza.audio.AudioPlayer.class}) {
            setStatic(singleton, "instance", null);
        }
        // Each value written from here on is what the field holds when its class first loads in a
        // new process.
        setStatic(VoicePlayer.class, "isPlaying", false);
        setStatic(VoicePlayer.class, "currentMsgId", null);
        setStatic(CommonUtils.class, "inputMethodManager", null);
        setStatic(SelectionStore.class, "selectedItems", new ArrayList<String>());
        setStatic(SelectionStore.class, "cachedItems", new ArrayList<String>());
        setStatic(NetWorkStateReceiver.class, "connected", true);
        setStatic(Interpolator.class, "mode", 0);
        setStatic(CreditActivity.class, "userAgent", null);
        setStatic(CreditActivity.class, "activityStack", null);
        setStatic(CreditActivity.class, "reloadOnResume", false);
        setStatic(CreditActivity.class, "listener", null);
        setStatic(ForecastTestPointQuestionActivity2.class, "totalCount", null);
        setStatic(ForecastTestPointQuestionActivity2.class, "pageDataMap", null);
        setStatic(ForecastTestPointQuestionActivity2.class, "commitDataList", null);
        setStatic(ForecastTestPointQuestionActivity2.class, "questionList", null);
        setStatic(ForecastTestPointQuestionActivity2.class, "elapsedSeconds", 0);
        setStatic(UserLoginActivity.class, "pendingCallback", null);
        setStatic(RobotRecommendResultActivity.class, "lastYear", "15");
        setStatic(MySchoolListActivity.class, "editMode", false);
        setStatic(SchoolListFragment.class, "editMode", false);
        setStatic(CommunityHomeFragment.class, "recommendSelected", true);
        setStatic(VolunteerFilterPage.class, "filterValues", null);
        // the stand-ins of the outside SDKs
        EMClient.getInstance().logout(false);
        ((Map<?, ?>) getField(EMClient.getInstance().chatManager(), "conversations")).clear();
        ((List<?>) getField(EMClient.getInstance().chatManager(), "listeners")).clear();
        // These fields are looked up on the instance's runtime class, so they must be declared on
        // that exact class.
        setField(PushManager.getInstance(), "context", null);
        setField(PushManager.getInstance(), "intentServiceClass", null);
        ((Map<?, ?>) getStatic(ShareSDK.class, "platforms")).clear();
        setStatic(PayPlugin.class, "nextPaid", false);
    }

    /**
     * getDeclaredField looks only at cls itself, so a field declared in a superclass throws
     * NoSuchFieldException. setAccessible lets private fields be read and written.
     */
    private static Field field(Class<?> cls, String name) throws NoSuchFieldException {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /**
     * cls holds the static field, so null is passed as the target. Every reflection failure is
     * rethrown unchecked so that setup fails at once.
     */
    private static Object getStatic(Class<?> cls, String name) {
        try {
            return field(cls, name).get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void setStatic(Class<?> cls, String name, Object value) {
        try {
            field(cls, name).set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object getField(Object target, String name) {
        try {
            return field(target.getClass(), name).get(target);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void setField(Object target, String name, Object value) {
        try {
            field(target.getClass(), name).set(target, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Volley holds back a GET while an identical one is in flight, and releases it only when the first answer has
     * been delivered on the main looper. An answer an earlier test did not wait for is dropped with that test's
     * looper, which would hold back the same GET in every later test; so each test (each application) gets a queue
     * of its own. The earlier queue's requests are cancelled, so that no answer reaches a later test's looper, and
     * its threads are let finish first, so that no request of theirs reaches the server during a later test.
     */
    private static void freshRequestQueue() {
        // A null queue means the app has made no request since the last reset, so there is nothing
        // to cancel or wait for.
        RequestQueue queue = (RequestQueue) getStatic(RequestManager.class, "requestQueue");
        if (queue == null) {
            return;
        }
        // The filter accepts every request, so every pending request is cancelled.
        queue.cancelAll(request -> true);
        queue.stop();
        // mDispatchers and mCacheDispatcher are Volley's private fields for its network and cache
        // threads. This code depends on those names.
        List<Thread> threads = new ArrayList<>(Arrays.asList((Thread[]) getField(queue, "mDispatchers")));
        threads.add((Thread) getField(queue, "mCacheDispatcher"));
        for (Thread thread : threads) {
            try {
                // Each thread gets at most 30 s. A thread still running after that is no longer
                // waited for, and the queue is dropped anyway.
                thread.join(30000);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        // Clearing the field means the next test does not reach the stopped queue through
        // RequestManager.
        setStatic(RequestManager.class, "requestQueue", null);
    }

    /** Whether every request the app has sent has been answered and the answer delivered (or dropped). */
    private static boolean answered() {
        // With no queue, nothing has been sent, so everything counts as answered.
        RequestQueue queue = (RequestQueue) getStatic(RequestManager.class, "requestQueue");
        if (queue == null) {
            return true;
        }
        // Volley locks this set itself when it adds and finishes requests, so it is read under the
        // same lock.
        Set<?> current = (Set<?>) getField(queue, "mCurrentRequests");
        synchronized (current) {
            return current.isEmpty();
        }
    }

    /** The body answered for a path, e.g. reply("app-index", "{...}"). */
    public static void reply(String path, String json) {
        replies().put(path, json);
    }

    /**
     * Matching is exact on the stored path, with the query left out. Results come in arrival
     * order, and each call builds new Request objects.
     */
    public static List<Request> requests(String path) {
        List<Request> found = new ArrayList<>();
        for (String[] raw : rawRequests()) {
            if (raw[1].equals(path)) {
                found.add(new Request(raw));
            }
        }
        return found;
    }

    /** Runs the main looper until a request for the path has come in (see idleUntil), and returns the newest one. */
    public static Request awaitRequest(String path) {
        // The condition reads the log afresh on every step, so once it holds, found cannot be
        // empty.
        idleUntil(() -> !requests(path).isEmpty());
        List<Request> found = requests(path);
        return found.get(found.size() - 1);
    }

    /**
     * Runs the main looper (where the answers are delivered) until the condition holds, and then on until every
     * request the app has sent has been answered and the answer delivered, for 10 s at most: so the test goes on
     * from a screen that has settled, not from one that may or may not have had an answer yet.
     */
    public static void idleUntil(BooleanSupplier condition) {
        // One deadline covers both loops, so the whole wait is limited to 10 s of wall time, not
        // 10 s per loop.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            step(end);
        }
        // The looper is idled once even when the condition held from the start, so answered() sees
        // the state after any delivered callbacks.
        shadowOf(Looper.getMainLooper()).idle();
        while (!answered()) {
            step(end);
        }
    }

    /**
     * Idling, then sleeping 10 ms and idling again gives the server and Volley threads time to
     * deliver, and runs whatever they posted. Past the deadline, an AssertionError fails the test.
     */
    private static void step(long end) {
        if (System.currentTimeMillis() > end) {
            throw new AssertionError("timed out waiting");
        }
        shadowOf(Looper.getMainLooper()).idle();
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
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
        // The loop stops when read returns -1 at the end of the stream. The collected bytes are
        // then decoded as UTF-8.
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }
}
