/*
 * Sends one HTTP request per call on a new thread and delivers the outcome to an HttpCallback
 * through the main looper. get and post share request, and a non-null json body is what turns the
 * request into a POST. Each request calls exactly one of onSuccess or onFailure, and only after
 * the worker thread has finished. The callback therefore always arrives after get or post has
 * returned.
 */
package cn.norrovia.idcheck.utils;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * HTTP requests run off the main thread; the callback is called on the main thread.
 */
public class HttpUtils {

    /**
     * Applied to both the connect and each read. A timeout ends in the catch and becomes
     * onFailure.
     */
    private static final int TIMEOUT_MS = 10000;

    public interface HttpCallback {
        void onSuccess(String response);

        void onFailure(String error);
    }

    public static void get(String url, HttpCallback callback) {
        request(url, null, callback);
    }

    public static void post(String url, String json, HttpCallback callback) {
        request(url, json, callback);
    }

    private static void request(final String url, final String json, final HttpCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String response = null;
                String error = null;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(TIMEOUT_MS);
                    conn.setReadTimeout(TIMEOUT_MS);
                    // A null body leaves the connection on its default GET method and sends no
                    // Content-Type.
                    if (json != null) {
                        conn.setRequestMethod("POST");
                        conn.setDoOutput(true);
                        conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                        OutputStream out = conn.getOutputStream();
                        out.write(json.getBytes(StandardCharsets.UTF_8));
                        out.close();
                    }
                    int code = conn.getResponseCode();
                    // Only 200 counts as success, so any other status, other 2xx codes included,
                    // skips the body and fails with "http " plus the code; for example 404 gives
                    // "http 404".
                    if (code == HttpURLConnection.HTTP_OK) {
                        InputStream in = conn.getInputStream();
                        ByteArrayOutputStream body = new ByteArrayOutputStream();
                        byte[] buf = new byte[4096];
                        for (int n; (n = in.read(buf)) > 0; ) {
                            body.write(buf, 0, n);
                        }
                        in.close();
                        // Bytes are collected first and decoded once, so a multi-byte UTF-8
                        // character split across two 4096-byte reads stays whole.
                        response = body.toString("UTF-8");
                    } else {
                        error = "http " + code;
                    }
                    conn.disconnect();
                } catch (Exception e) {
                    // Any exception, such as a malformed URL or a timeout, becomes its toString
                    // text as the failure, replacing any earlier value.
                    error = e.toString();
                }
                // Copied into final locals because the anonymous Runnable can only capture
                // effectively final values. A null failure is what selects the success path.
                final String result = response;
                final String failure = error;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (failure == null) {
                            // On success result holds the decoded body, which is an empty string
                            // for an empty 200 response.
                            callback.onSuccess(result);
                        } else {
                            callback.onFailure(failure);
                        }
                    }
                });
            }
        }).start();
    }
}
