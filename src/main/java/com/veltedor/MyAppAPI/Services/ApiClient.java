/*
 * Runs every request on a cached thread pool and posts each result back through a main-looper
 * Handler. call builds the URL from ApiUtilities.getApiBaseUrl and the path, adds the stored
 * access token as a bearer header, writes the body as JSON and parses the answer with the shared
 * Gson. callForList, getCachedThenFresh and every manager build on call. getBytes downloads raw
 * bytes without the token.
 */
package com.veltedor.MyAppAPI.Services;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallback;
import com.veltedor.MyAppAPI.Interfaces.ApiServiceCollectionCallback;
import com.veltedor.MyAppAPI.Managers.LocalCacheManager;
import com.veltedor.MyAppAPI.Models.ApiServiceErrorInfo;
import com.veltedor.MyAppAPI.Utilities.ApiUtilities;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

/**
 * The one way to call the server: JSON over HTTP to the API base URL, with the member's access
 * token, off the main thread. Every callback runs on the main thread; a failure (no answer, status
 * >= 400, bad JSON) delivers null data and an ApiServiceErrorInfo.
 */
public class ApiClient {
    /**
     * Dates are written and parsed as ISO-8601 text with a numeric offset (XXX, for example
     * +01:00, or Z for UTC).
     */
    public static final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX").create();

    /**
     * The cached pool starts a thread for each concurrent request and reuses idle ones, so calls
     * run in parallel and may finish in any order.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * Bound to the main looper, so deliver always hands results to the UI thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static <T> void call(String method, String path, Object body, Type type, ApiServiceCallback<T> callback) {
        // The URL and the token are read on the calling thread when the request is queued, so a
        // later token change does not affect requests already queued.
        String url = ApiUtilities.getApiBaseUrl() + path;
        String token = LocalCacheManager.getAccessToken();
        executor.execute(() -> {
            T data = null;
            ApiServiceErrorInfo error = null;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestMethod(method);
                // With no stored token, where the default is "", the request goes without an
                // Authorization header, as for login and sign-up.
                if (!token.isEmpty()) connection.setRequestProperty("Authorization", "Bearer " + token);
                // A null body means no request body is written, as for GET and the DELETE calls.
                if (body != null) {
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json");
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(gson.toJson(body).getBytes(StandardCharsets.UTF_8));
                    }
                }
                int status = connection.getResponseCode();
                // Error statuses carry their body on the error stream, which can be null; read
                // turns null into an empty body.
                String text = new String(read(status >= 400 ? connection.getErrorStream() : connection.getInputStream()), StandardCharsets.UTF_8);
                if (status >= 400) {
                    // An error body is parsed only when it looks like a JSON object, and its
                    // errorMessage is used when present. Otherwise status 404, for example, gives
                    // "The server answered 404."
                    ApiServiceErrorInfo info = text.startsWith("{") ? gson.fromJson(text, ApiServiceErrorInfo.class) : null;
                    error = new ApiServiceErrorInfo(info != null && info.errorMessage != null ? info.errorMessage : "The server answered " + status + ".");
                } else {
                    // type is either a plain class or the parameterized List type built by
                    // callForList.
                    data = gson.fromJson(text, type);
                    // An empty success body parses to null and is reported as an error.
                    if (data == null) error = new ApiServiceErrorInfo("The server sent no data.");
                }
            } catch (Exception e) {
                // Network failures, malformed JSON and any other exception, including one from
                // parsing an error body, end up here with the exception's message.
                error = new ApiServiceErrorInfo("The server could not be reached or sent a bad answer: " + e.getMessage());
            }
            // Runs once per request, whichever way it ended.
            deliver(callback, data, error);
        });
    }

    public static <T> void callForList(String method, String path, Object body, Class<T> itemType, ApiServiceCollectionCallback<T> callback) {
        // The List type token makes Gson build a list of T instead of generic maps. The wrapper
        // passes the single-value result on to the collection callback.
        call(method, path, body, TypeToken.getParameterized(List.class, itemType).getType(), new ApiServiceCallback<List<T>>() {
            @Override
            public void result(List<T> list, ApiServiceErrorInfo error) {
                callback.result(list, error);
            }
        });
    }

    /**
     * The two-callback contract: cached gets the cached copy, or with none the fetched one, which
     * then becomes the cache (store); with refresh, the fetched copy also goes to fresh, when given.
     */
    public static <T> void getCachedThenFresh(T cache, boolean refresh, String path, Class<T> type, Consumer<T> store, ApiServiceCallback<T> cached, ApiServiceCallback<T> fresh) {
        if (cache != null) {
            // This is delivered synchronously on the caller's thread before any network work,
            // unlike fetched results, which arrive through the main handler.
            cached.result(cache, null);
            // With a cache and no refresh there is one callback and no request. With a cache,
            // refresh and a fresh callback, cached is called now and fresh later.
            if (!refresh || fresh == null) return;
        }
        call("GET", path, null, type, new ApiServiceCallback<T>() {
            @Override
            public void result(T data, ApiServiceErrorInfo error) {
                // cache is the value captured when the call was made; when it was present, the
                // fetched copy goes only to fresh and store is skipped.
                if (cache == null) {
                    // On failure data is null, so the stored cache stays empty and the next call
                    // fetches again.
                    store.accept(data);
                    cached.result(data, error);
                }
                if (refresh && fresh != null) fresh.result(data, error);
            }
        });
    }

    /**
     * A JSON object body from alternating keys and values.
     */
    public static Map<String, Object> body(Object... keysAndValues) {
        Map<String, Object> body = new LinkedHashMap<>();
        // Expects an even count with a String at each even index. LinkedHashMap keeps the given
        // key order in the JSON; for example, body("a", 1, "b", 2) maps a to 1 and then b to 2.
        for (int i = 0; i < keysAndValues.length; i += 2) body.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return body;
    }

    /**
     * Downloads the bytes at url (an image, say).
     */
    public static void getBytes(String url, ApiServiceCallback<byte[]> callback) {
        // No Authorization header is sent, so the url must be reachable without the access token.
        executor.execute(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                // The status is checked first, because getInputStream throws for error statuses.
                if (connection.getResponseCode() >= 400) throw new IOException("The server answered " + connection.getResponseCode() + ".");
                deliver(callback, read(connection.getInputStream()), null);
            } catch (Exception e) {
                deliver(callback, null, new ApiServiceErrorInfo("The download failed: " + e.getMessage()));
            }
        });
    }

    private static <T> void deliver(ApiServiceCallback<T> callback, T data, ApiServiceErrorInfo error) {
        // Posting to the main handler makes every callback run on the UI thread, even though the
        // work ran on a pool thread.
        mainHandler.post(() -> callback.result(data, error));
    }

    private static byte[] read(InputStream in) throws IOException {
        // A missing stream, such as an absent error body, counts as an empty body.
        if (in == null) return new byte[0];
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Reads 8 KB chunks until read returns -1; try-with-resources closes the stream even
            // if reading throws.
            for (int n; (n = stream.read(buffer)) > 0; ) out.write(buffer, 0, n);
            return out.toByteArray();
        }
    }
}
