/*
 * Turns each system connectivity broadcast into one connected or not connected flag and sends it
 * out through the shared DispatchListenersManager as an event for OnConnectivityChangedListener
 * objects.
 */
package com.ralvavan.utils.connection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ralvavan.events.DispatchEvent;
import com.ralvavan.events.DispatchListenersManager;

/**
 * Turns the system's connectivity broadcasts into OnConnectivityChangedListener events.
 */
public class ConnectivityListener extends BroadcastReceiver {

    /**
     * Told when the device gains or loses its connection.
     */
    public interface OnConnectivityChangedListener {
        void onConnectivityChanged(boolean isCurrentlyConnected);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network gives a null info, which counts as disconnected rather than being
        // dereferenced; the flag is final so the anonymous event can capture it.
        final boolean connected = info != null && info.isConnected();
        // dispatch casts each listener it is handed to OnConnectivityChangedListener, so the class
        // given to DispatchEvent and that cast must name the same type.
        DispatchListenersManager.getInstance().perform(new DispatchEvent<OnConnectivityChangedListener>(OnConnectivityChangedListener.class) {
            @Override
            public void dispatch(Object listener) {
                ((OnConnectivityChangedListener) listener).onConnectivityChanged(connected);
            }
        });
    }
}
