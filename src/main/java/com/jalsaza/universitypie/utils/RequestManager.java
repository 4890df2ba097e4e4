/*
 * Volley request helper. get and post resolve the URL through UrlConstants and clean the
 * parameters, adding uid and gkptoken for relative URLs when a user is logged in. Both wrap the
 * callback in a CallbackRequest and add it to one shared queue. The request reads the generic type
 * argument of the callback's ResponseCallback superclass, returns the raw body when that type is
 * String, and otherwise parses the body with Gson. Parse failures and network errors both reach
 * callback.onError.
 */
package com.jalsaza.universitypie.utils;

import android.net.Uri;
import android.text.TextUtils;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.jalsaza.universitypie.GKApplication;
import com.jalsaza.universitypie.UrlConstants;
import com.jalsaza.universitypie.model.usuallyModel.UserInfoModelNew;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * 网络请求管理（Volley）
 * 相对路径按UrlConstants.baseUrl补全，并补上调用方未传的uid、gkptoken；
 * 返回值用Gson解析成回调声明的类型，在主线程回调；返回的请求可setTag，供cancelAll取消。
 */
public class RequestManager {

    private static RequestManager instance;
    /**
     * Created lazily with the application context and shared by every request, so cancelAll and
     * getCache act on all requests.
     */
    private static RequestQueue requestQueue;
    private final Gson gson = new Gson();

    private RequestManager() {
    }

    public static synchronized RequestManager getInstance() {
        if (instance == null) {
            instance = new RequestManager();
        }
        return instance;
    }

    public static synchronized RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(GKApplication.getInstance());
        }
        return requestQueue;
    }

    /**
     * 网络请求的缓存
     */
    public static Cache getCache() {
        return getRequestQueue().getCache();
    }

    public static Map<String, String> newParams() {
        return new HashMap<String, String>();
    }

    public <T> Request<T> get(String url, ResponseCallback<T> callback) {
        return get(url, null, callback);
    }

    /**
     * Parameters are appended to the query string, and Volley caches GET responses by default.
     */
    public <T> Request<T> get(String url, Map<String, String> params, ResponseCallback<T> callback) {
        StringBuilder builder = new StringBuilder(buildUrl(url));
        for (Map.Entry<String, String> entry : buildParams(url, params).entrySet()) {
            // Uses "&" when the URL already has a query. "a?x=1" plus uid becomes "a?x=1&uid=…".
            // HashMap order makes the parameter order unspecified.
            builder.append(builder.indexOf("?") < 0 ? '?' : '&')
                    .append(Uri.encode(entry.getKey())).append('=').append(Uri.encode(entry.getValue()));
        }
        return getRequestQueue().add(new CallbackRequest<T>(Request.Method.GET, builder.toString(), null, callback));
    }

    public <T> Request<T> post(String url, Map<String, String> params, ResponseCallback<T> callback) {
        CallbackRequest<T> request = new CallbackRequest<T>(Request.Method.POST, buildUrl(url), buildParams(url, params), callback);
        // POST parameters travel in the form body through getParams, and caching is turned off so
        // repeated posts always reach the server.
        request.setShouldCache(false);
        return getRequestQueue().add(request);
    }

    public <T> T fromJson(String json, Class<T> cls) {
        // Empty input and malformed JSON both return null instead of throwing.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return gson.fromJson(json, cls);
        } catch (Exception e) {
            return null;
        }
    }

    public void cancelAll(Object tag) {
        getRequestQueue().cancelAll(tag);
    }

    /**
     * Any URL starting with "http", which includes "https", counts as absolute. A null url throws
     * NullPointerException here.
     */
    private static boolean isRelative(String url) {
        return !url.startsWith("http");
    }

    private static String buildUrl(String url) {
        return UrlConstants.resolveUrl(url);
    }

    private static Map<String, String> buildParams(String url, Map<String, String> params) {
        // Works on a new map, so the caller's map is never modified.
        Map<String, String> result = new HashMap<String, String>();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Entries with a null key or a null value are dropped.
                if (entry.getKey() != null && entry.getValue() != null) {
                    result.put(entry.getKey(), entry.getValue());
                }
            }
        }
        // Login parameters are added only for relative URLs, so absolute URLs never carry the uid
        // or token.
        if (isRelative(url)) {
            UserInfoModelNew user = AppPrefs.getUserInfo();
            if (!TextUtils.isEmpty(user.user_id)) {
                // Values the caller passed win. Each login parameter is filled in only when it is
                // missing.
                if (!result.containsKey("uid")) {
                    result.put("uid", user.user_id);
                }
                if (!result.containsKey("gkptoken")) {
                    result.put("gkptoken", AppUtils.getUserToken(user.user_id));
                }
            }
        }
        return result;
    }

    /**
     * 回调声明的返回类型，ResponseCallback2及未声明时为String
     */
    private static Type responseType(ResponseCallback<?> callback) {
        if (callback != null) {
            Class<?> cls = callback.getClass();
            // Walks up the class chain until a superclass is ResponseCallback parameterized with a
            // type. For new ResponseCallback<Foo>(){…}, that type is Foo.
            while (cls != null && cls != ResponseCallback.class) {
                Type type = cls.getGenericSuperclass();
                if (type instanceof ParameterizedType
                        && ((ParameterizedType) type).getRawType() == ResponseCallback.class) {
                    return ((ParameterizedType) type).getActualTypeArguments()[0];
                }
                cls = cls.getSuperclass();
            }
        }
        // A null callback, or a hierarchy with no such type argument, falls back to String.
        return String.class;
    }

    private class CallbackRequest<T> extends Request<T> {
        private final Map<String, String> params;
        private final ResponseCallback<T> callback;
        private final Type type;

        CallbackRequest(int method, String url, Map<String, String> params, final ResponseCallback<T> callback) {
            // The error listener tolerates a null callback, so network and parse errors are then
            // dropped.
            super(method, url, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (callback != null) {
                        callback.onError(error);
                    }
                }
            });
            this.params = params;
            this.callback = callback;
            // The type is worked out once per request, before any response arrives.
            this.type = responseType(callback);
        }

        @Override
        protected Map<String, String> getParams() {
            return params;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected Response<T> parseNetworkResponse(NetworkResponse response) {
            String body;
            try {
                // Decodes with the charset from the Content-Type header, using UTF-8 when none is
                // given. If that charset is unsupported, it falls back to the platform default.
                body = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                body = new String(response.data);
            }
            // Cache metadata comes from the response headers and is stored along with a successful
            // result.
            Cache.Entry entry = HttpHeaderParser.parseCacheHeaders(response);
            if (type == String.class) {
                // String-typed callbacks get the body without any JSON parsing.
                return Response.success((T) body, entry);
            }
            try {
                return Response.success((T) gson.fromJson(body, type), entry);
            } catch (Exception e) {
                // Invalid JSON for the declared type becomes a ParseError, which reaches onError
                // and never onSuccess.
                return Response.error(new ParseError(e));
            }
        }

        @Override
        protected void deliverResponse(T response) {
            if (callback != null) {
                callback.onSuccess(response);
            }
        }
    }
}
