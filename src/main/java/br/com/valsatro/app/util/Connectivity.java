/*
 * BroadcastReceiver that checks the active network on each broadcast it receives. It then calls
 * networkAvailable or networkUnavailable on every registered listener. statusConnection also works
 * on its own as a one-off check from any Context.
 */
package br.com.valsatro.app.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Receiver for android.net.conn.CONNECTIVITY_CHANGE that tells its listeners whether the device is
 * online now.
 */
public class Connectivity extends BroadcastReceiver {

    public interface NetworkStateReceiverListener {
        void networkAvailable();

        void networkUnavailable();
    }

    private final List<NetworkStateReceiverListener> listeners = new ArrayList<>();

    public static boolean statusConnection(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // A missing ConnectivityManager, or no active network, counts as offline.
        return info != null && info.isConnected();
    }

    public void addListener(NetworkStateReceiverListener listener) {
        // The same listener is added once at most, so it is told once per broadcast.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean online = statusConnection(context);
        // Iterates over a copy, so a listener may call addListener during its callback without
        // breaking the loop.
        for (NetworkStateReceiverListener listener : new ArrayList<>(listeners)) {
            if (online) {
                listener.networkAvailable();
            } else {
                listener.networkUnavailable();
            }
        }
    }
}
