/*
 * Keeps one binding per service class to the rendering service and forwards page render requests
 * to it. When the service is connected, renderPage calls it directly on the caller's thread.
 * Otherwise it rebinds and stores a single pending callback, which onServiceConnected runs on a
 * single-thread executor. On each connection the current InputStreamFactory key and document path
 * are pushed to the service before the pending request runs, so it can open the document's
 * streams. release unbinds every connector and clears the shared static state.
 */
package com.ralvavan.dp.reader.services.rendering;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.ralvavan.utils.crypto.InputStreamFactory;
import com.ralvavan.utils.os.SingleThreadExecutor;
import com.ralvavan.utils.os.Task;

import java.util.HashMap;
import java.util.Iterator;

/**
 * One instance per service class.
 */
public class RendererConnector {

    /**
     * One connector per service class; the map is set to null by release, and getInstance after
     * release makes a new one.
     */
    private static HashMap<Class<?>, RendererConnector> instances = new HashMap<Class<?>, RendererConnector>();


    /**
     * Stores the InputStreamFactory key / document path for subsequent bindings.
     */
    private static String cachedKey;
    private static String cachedDocumentPath;
    /**
     * Static, so it holds the class passed to the most recently created connector, and
     * bindToService binds to that class.
     */
    private static Class<?> serviceClass;


    /**
     * Holds at most one waiting request. Each renderPage call clears it first, so a newer request
     * made while disconnected replaces an older one, whose callback is then never called.
     */
    ServiceCallback pendingCallback;

    SingleThreadExecutor executor;

    private RendererConnector(Context c, Class<?> clss) {

        // Binding goes through the application context so the connection is not tied to the
        // caller's lifecycle.
        appContext = c.getApplicationContext();

        executor = new SingleThreadExecutor();

        serviceClass = clss;

        bindToService();
    }


    public static RendererConnector getInstance(Context c, Class clss) {

        // release() drops the map; a later reader gets a new one
        if (instances == null) instances = new HashMap<Class<?>, RendererConnector>();
        RendererConnector connector = instances.get(clss);
        if (connector == null) {

            connector = new RendererConnector(c, clss);
            instances.put(clss, connector);

        }
        return connector;
    }


    public static RendererConnector getInstance(Context c) {
        return getInstance(c, PdfRendererService.class);
    }


    @SuppressWarnings("ResourceType")
    private void bindToService() {
        Intent intent = new Intent(appContext, serviceClass);
        // BIND_AUTO_CREATE starts the service if needed; the result arrives later through
        // serviceConnection.
        appContext.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }


    private void unbindFromService() {
        appContext.unbindService(serviceConnection);
    }


    PdfRenderer service = null;

    ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {

            // Passing a null service to the pending callback makes it report onPageRendered(null).
            service = null;

            if (pendingCallback != null) {

                pendingCallback.onServiceAvailable(service);
                pendingCallback = null;

            }

        }


        /**
         * Re-initializes the service's streams from the current InputStreamFactory,
         * then runs the pending callback, if any.
         * @param name
         * @param service
         */
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

            RendererConnector.this.service = PdfRenderer.Stub.asInterface(service);


            if (InputStreamFactory.getInstance() != null) {

                cachedKey = InputStreamFactory.getInstance().getKey();
                cachedDocumentPath = InputStreamFactory.getInstance().getDocumentPath();


                // TextUtils.isEmpty is true for null or empty, so both values must be non-empty to
                // be sent.
                if (!TextUtils.isEmpty(cachedKey) && !TextUtils.isEmpty(cachedDocumentPath)) {

                    try {

                        RendererConnector.this.service.initStreams(cachedKey, cachedDocumentPath);

                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }


            if (pendingCallback != null) {

                // The callback runs on the executor's thread, not on the thread delivering the
                // connection, and is skipped if the service is null by then.
                Task<ServiceCallback, Object> t = new Task<ServiceCallback, Object>(pendingCallback) {
                    @Override
                    public Object doInBackground() {


                        if (RendererConnector.this.service != null) {

                            _data.onServiceAvailable(RendererConnector.this.service);
                        }


                        return null;

                    }

                    @Override
                    public void postExecute(Object o) {

                    }
                };

                t.executeOnExecutor(executor);

                pendingCallback = null;
            }


        }
    };

    interface ServiceCallback {

        public void onServiceAvailable(PdfRenderer service);

    }


    /**
     * Arguments are forwarded to the service's renderPage(key, output, page, width, height).
     */
    public synchronized void renderPage(final String key, final String outputPath, final int page, final int width, final int height, final RenderCallback callback) {


        pendingCallback = null;

        if (service != null) {

            try {

                // Blocks until the service returns. Success is reported whenever no
                // RemoteException is thrown, since the service swallows its own errors.
                service.renderPage(key, outputPath, page, width, height);

                callback.onPageRendered(outputPath);

            } catch (RemoteException e) {
                e.printStackTrace();

                callback.onRenderFailed(e);
            }

        } else {

            // Calls bindService again each time a request finds no service.
            bindToService();

            pendingCallback = new ServiceCallback() {

                @Override
                public void onServiceAvailable(PdfRenderer service) {

                    // When run from onServiceConnected, the argument and the field are the same
                    // object. onServiceDisconnected passes null, which is reported as a null
                    // output path.
                    if (service != null) {

                        try {

                            RendererConnector.this.service.renderPage(key, outputPath, page, width, height);

                            callback.onPageRendered(outputPath);


                        } catch (RemoteException e) {
                            e.printStackTrace();


                            callback.onRenderFailed(e);


                        }

                    } else {

                        callback.onPageRendered(null);


                    }
                }


            };

        }




    }


    Context appContext;


    /**
     * Unbinds every connector, then clears the map and the cached key and path.
     */
    public static void release() {

        if (instances != null) {

            Iterator<RendererConnector> iterator = instances.values().iterator();
            while (iterator.hasNext()) {

                RendererConnector connector = iterator.next();
                connector.unbindFromService();
            }

            instances.clear();

        }
        instances = null;



        cachedKey = null;
        cachedDocumentPath = null;

    }
}
