/*
 * Native side of a JavaScript bridge built on WebViewClient. After every finished page load it
 * injects a bridge script read once from assets. The page signals queued messages by loading a
 * wvjbscheme URL. That load is intercepted, and native evaluates _fetchQueue and hands the
 * returned JSON array to handleQueue. Each message goes to a handler found by name, or the default
 * one when no name is given, along with a responder that answers by callbackId. Native-to-page
 * calls go through callbackData, and all script evaluation is posted to the main thread.
 */
package com.jalsaza.universitypie.base;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 网页与原生互相调用的桥。
 * 页面通过assets中的js_bridge.js提供的WebViewJavascriptBridge.callHandler(name, data, callback)调用原生，
 * 消息先进入页面队列，再以wvjbscheme://地址通知原生来取；原生通过callbackData(name, data)调用页面注册的处理方法。
 */
public class BridgeWebViewClient extends WebViewClient {

    private static final String TAG = "BridgeWebViewClient";
    private static final String SCHEME = "wvjbscheme";
    private static final String QUEUE_HAS_MESSAGE = "__WVJB_QUEUE_MESSAGE__";
    private static final String BRIDGE_ASSET = "js_bridge.js";

    /**
     * WebView calls must run on the main thread, so every evaluation is posted through this
     * handler.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final WebView webView;
    private final DefaultJsHandler defaultHandler;
    private final Map<String, DefaultJsHandler> handlers = new HashMap<String, DefaultJsHandler>();
    private boolean logging;

    public BridgeWebViewClient(WebView webView, DefaultJsHandler defaultHandler) {
        this.webView = webView;
        this.defaultHandler = defaultHandler;
    }

    /**
     * 原生处理页面调用
     */
    public interface DefaultJsHandler {
        void handle(Object data, JsResponder function);
    }

    /**
     * 把处理结果回传给页面的回调
     */
    public interface JsResponder {
        void respond(Object data);
    }

    public void enableLogging() {
        logging = true;
    }

    /**
     * Null names or handlers are ignored; a second registration under the same name replaces the
     * first.
     */
    public void registerHandler(String handlerName, DefaultJsHandler handler) {
        if (handlerName != null && handler != null) {
            handlers.put(handlerName, handler);
        }
    }

    /**
     * 调用页面用WebViewJavascriptBridge.registerHandler(handlerName, ...)注册的方法
     */
    public void callbackData(String handlerName, Object data) {
        // No callbackId is added, so the page is not asked to reply. A JSONException while
        // building drops the call.
        JSONObject message = new JSONObject();
        try {
            message.put("handlerName", handlerName);
            if (data != null) {
                message.put("data", data);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        dispatchToJs(message);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // Injected after every finished load, since each new page starts without the bridge.
        String script = loadBridgeScript(view);
        if (script != null) {
            evaluate(script, null);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Bridge URLs return true so the WebView never navigates to them; unknown bridge URLs are
        // only logged.
        if (url != null && url.startsWith(SCHEME + "://")) {
            if (url.contains(QUEUE_HAS_MESSAGE)) {
                fetchQueue();
            } else {
                log("unknown bridge url: " + url);
            }
            return true;
        }
        return super.shouldOverrideUrlLoading(view, url);
    }

    private void fetchQueue() {
        evaluate("WebViewJavascriptBridge._fetchQueue();", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                handleQueue(value);
            }
        });
    }

    private void handleQueue(String queueJson) {
        // An empty queue can come back as the text null, which is skipped like an empty or missing
        // result. Unparseable JSON is logged and dropped.
        if (queueJson == null || queueJson.length() == 0 || "null".equals(queueJson)) {
            return;
        }
        JSONArray messages;
        try {
            messages = new JSONArray(queueJson);
        } catch (JSONException e) {
            log("bad queue: " + queueJson);
            return;
        }
        for (int i = 0; i < messages.length(); i++) {
            JSONObject message = messages.optJSONObject(i);
            if (message == null) {
                continue;
            }
            log("receive: " + message);
            // Messages carrying responseId are replies to native calls; since callbackData never
            // sends a callbackId, they are skipped.
            if (message.has("responseId")) {
                continue;
            }
            final String callbackId = message.optString("callbackId", null);
            JsResponder responder = new JsResponder() {
                @Override
                public void respond(Object data) {
                    // Without a callbackId the page expects no answer, so respond does nothing.
                    if (callbackId == null) {
                        return;
                    }
                    JSONObject response = new JSONObject();
                    try {
                        response.put("responseId", callbackId);
                        // A null result is sent as JSON null so responseData is always present.
                        response.put("responseData", data == null ? JSONObject.NULL : data);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return;
                    }
                    dispatchToJs(response);
                }
            };
            String handlerName = message.optString("handlerName", null);
            // A named message whose name is not registered is dropped; it does not fall back to
            // the default handler.
            DefaultJsHandler handler = handlerName == null ? defaultHandler : handlers.get(handlerName);
            if (handler == null) {
                log("no handler for " + handlerName);
                continue;
            }
            Object data = message.opt("data");
            // Both an absent data field and JSON null reach the handler as an empty string.
            if (data == JSONObject.NULL) {
                data = null;
            }
            handler.handle(data == null ? "" : data, responder);
        }
    }

    private void dispatchToJs(JSONObject message) {
        log("send: " + message);
        // U+2028 and U+2029 are valid inside JSON but end lines in older JavaScript source, so
        // they are escaped before the JSON is pasted into a script.
        String json = message.toString().replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
        evaluate("WebViewJavascriptBridge._handleMessageFromNative(" + json + ");", null);
    }

    private void evaluate(final String script, final ValueCallback<String> callback) {
        if (webView == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                webView.evaluateJavascript(script, callback);
            }
        });
    }

    /**
     * Shared by all instances. It stays null after a failed read, so loading is retried on the
     * next finished page.
     */
    private static String bridgeScript;

    /**
     * Synchronized so concurrent first loads read the asset only once; later calls return the
     * cached text.
     */
    private static synchronized String loadBridgeScript(WebView view) {
        if (bridgeScript == null) {
            InputStream in = null;
            try {
                in = view.getContext().getAssets().open(BRIDGE_ASSET);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
                bridgeScript = out.toString("UTF-8");
            } catch (IOException e) {
                Log.e(TAG, "bridge script missing", e);
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }
        return bridgeScript;
    }

    /**
     * Silent unless enableLogging was called.
     */
    private void log(String msg) {
        if (logging) {
            Log.d(TAG, msg);
        }
    }
}
