package com.ralvavan.dp.reader.layoutelements.webview.server;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.ralvavan.utils.web.server.NanoHTTPD;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The quiz server on this device: it serves the quiz page the quiz's files, fetched from the quiz
 * back end (the end point) with the reader's credentials, on loopback while the quiz is shown.
 */
public class QuizzWebServer extends NanoHTTPD {

    /** The port the quiz page is told to use. */
    public static final int PORT = 8766;

    /**
     * The reader, told when a quiz server starts and stops so that none outlives it.
     */
    public interface WebServerControllerListener {
        void onWebServerStarted(QuizzWebServer server);

        void onWebServerStopped(QuizzWebServer server);
    }

    private WebServerControllerListener webServerControllerListener;
    private String endPoint;
    private String userName;
    private String password;

    public QuizzWebServer(Context context) {
        // Bound to loopback, so only this device reaches it; the context is not kept.
        super("127.0.0.1", PORT);
    }

    public void setWebServerControllerListener(WebServerControllerListener listener) {
        webServerControllerListener = listener;
    }

    public void setEndPoint(String endPoint) {
        this.endPoint = endPoint;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    @Override
    public void start() throws IOException {
        super.start();
        // The listener hears only once the server has started; a start that throws tells no one.
        if (webServerControllerListener != null) webServerControllerListener.onWebServerStarted(this);
    }

    @Override
    public void stop() {
        super.stop();
        // The listener is told after the server has stopped.
        if (webServerControllerListener != null) webServerControllerListener.onWebServerStopped(this);
    }

    /**
     * Forwards each request to the end point and passes back the status, content type and body; a
     * failure becomes a plain-text 400.
     */
    @Override
    public Response serve(IHTTPSession session) {
        Response response;
        try {
            // The leading slash of the path is dropped, so the end point needs a trailing one:
            // "/a.json" on "E/" asks for "E/a.json".
            HttpURLConnection connection = (HttpURLConnection) new URL(endPoint + session.getUri().replaceFirst("^/", "")).openConnection();
            // A missing user name or password is sent as empty, so the Authorization header is
            // always there.
            String credentials = (userName == null ? "" : userName) + ":" + (password == null ? "" : password);
            connection.setRequestProperty("Authorization", "Basic " + Base64.encodeToString(credentials.getBytes("UTF-8"), Base64.NO_WRAP));
            int status = connection.getResponseCode();
            // HttpURLConnection throws from getInputStream at status 400 or above, so error bodies
            // come from the error stream, which may be null.
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // The whole body is buffered so that its length is known for the fixed-length
            // response.
            for (int read; in != null && (read = in.read(buffer)) > 0; ) body.write(buffer, 0, read);
            if (in != null) in.close();
            response = newFixedLengthResponse(Response.Status.lookup(status), connection.getContentType(), new java.io.ByteArrayInputStream(body.toByteArray()), body.size());
        } catch (IOException e) {
            Log.w("QuizzWebServer", "quiz back end not reached: " + e);
            // Any I/O failure, an unreachable back end included, ends here.
            response = newFixedLengthResponse(Response.Status.BAD_REQUEST, MIME_PLAINTEXT, "Quiz back end not reached");
        }
        // the quiz page is a local file
        response.addHeader("Access-Control-Allow-Origin", "*");
        return response;
    }
}
