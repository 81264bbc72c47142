/*
 * Makes one blocking GET to the catalog with fixed timeouts. get reads the body from the normal
 * stream or the error stream depending on the status, disconnects, and only then calls back.
 * Network failures end in a log entry rather than an exception or a callback.
 */
package util;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking HTTP client for the catalog server. Call it off the main thread.
 */
public class ApiClient {
    public static final String BASE_URL = "http://catalog.example/";
    /**
     * Used for both connecting and reading, so a stalled server ends the call after about 15 s at
     * each stage.
     */
    private static final int TIMEOUT_MS = 15000;

    public interface Callback {
        void onResponse(int code, String body);
    }

    /**
     * GETs BASE_URL + path on the calling thread and hands the status code and body to the
     * callback. When the server gives no answer the failure is logged and the callback is not
     * called.
     */
    public static void get(String path, Callback callback) {
        int code;
        String body;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(BASE_URL + path).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            code = connection.getResponseCode();
            // Statuses of 400 and above keep their body in the error stream; that stream can be
            // null, and the body is then "".
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            body = in == null ? "" : readAll(in);
        } catch (IOException e) {
            Log.e("ApiClient", "No answer for " + path, e);
            // Returning here skips the callback; the finally block still disconnects.
            return;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        // Runs after the finally block, so the connection is already closed, and an exception
        // thrown by the callback is not caught as a network failure.
        callback.onResponse(code, body);
    }

    private static String readAll(InputStream in) throws IOException {
        // The stream is closed whether or not reading succeeds.
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = stream.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            // Bytes are gathered first and decoded as UTF-8 in one pass, so a multi-byte character
            // split across reads decodes correctly.
            return out.toString("UTF-8");
        }
    }
}
