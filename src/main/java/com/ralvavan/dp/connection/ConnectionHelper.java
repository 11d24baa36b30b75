package com.ralvavan.dp.connection;

import com.ralvavan.dp.connection.error.ConnectionError;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Requests to the kiosk server, and whether it answered the last one.
 */
public class ConnectionHelper {

    /**
     * Volatile, so other threads see the latest result. It is true before any request has been
     * made.
     */
    private static volatile boolean serverAvailable = true;

    /**
     * @return false when the last request found no server
     */
    public static boolean isServerAvailable() {
        return serverAvailable;
    }

    /**
     * Sends a GET request and returns the body of a successful answer.
     *
     * @throws ConnectionError when the server does not answer (message of the failure) or answers
     *                         with an error (its body as the message)
     */
    public static String request(String url) throws ConnectionError {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Timeouts are in milliseconds: 5 s to connect and 10 s to read.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(10000);
            int code = connection.getResponseCode();
            // Any HTTP answer, even an error code, counts as the server being available.
            serverAvailable = true;
            // The error stream may be null, which gives an empty message.
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            String body = in == null ? "" : read(in);
            if (code >= 400) throw new ConnectionError(body, code);
            return body;
        } catch (IOException e) {
            serverAvailable = false;
            // -1 marks a failure with no HTTP status. A null message becomes "null".
            throw new ConnectionError(String.valueOf(e.getMessage()), -1);
        } finally {
            // Disconnects on every path, including errors.
            if (connection != null) connection.disconnect();
        }
    }

    private static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            // The body is always decoded as UTF-8, whatever charset the response declares.
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
