package com.ralvavan.utils.web.server;

import android.util.Log;

import java.io.IOException;

/**
 * The app's base of small HTTP servers, over NanoHTTPD; {@link ServerRunner} starts and stops them.
 */
public abstract class NanoHTTPD extends fi.iki.elonen.NanoHTTPD {

    public NanoHTTPD(String hostname, int port) {
        super(hostname, port);
    }

    /**
     * Starts and stops servers.
     */
    public static class ServerRunner {

        /**
         * Starts the server in the background; a server that cannot start is logged.
         */
        public static void run(NanoHTTPD server) {
            try {
                // An IOException here, such as a port already in use, is only logged, so the
                // caller is not told that the server failed.
                server.start();
            } catch (IOException e) {
                Log.e("ServerRunner", "cannot start " + server.getClass().getSimpleName(), e);
            }
        }

        public static void stopInstance(NanoHTTPD server) {
            server.stop();
        }
    }
}
