/*
 * Rebroadcasts connectivity changes with a real reachability check. On each broadcast it reads the
 * active network's state and probes a host over TCP only when that network reports connected. It
 * then sends both results as an "InternetConnectionState" broadcast with "state" and
 * "isInternetAvailable" extras, which ParentActivity listens for. The static isOnline probe is
 * also called directly from activities.
 */
package com.selvivio.util.connection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.StrictMode;

import java.net.InetSocketAddress;
import java.net.Socket;

public class InternetConnectionStatesReceiver extends BroadcastReceiver {

    /**
     * Returns true when a TCP connect completes within 2000 ms. Any exception, such as an unknown
     * host, a timeout or a refusal, gives false, and try-with-resources closes the socket in every
     * case. The relaxed StrictMode policy stays in force on the thread afterwards.
     */
    public static boolean hostAvailable(String host, int port) {
        // allow the blocking socket check on the calling thread
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        try (Socket socket = new Socket()) {
            InetSocketAddress socketAddress = new InetSocketAddress(host, port);
            socket.connect(socketAddress, 2000);
            return true;
        } catch (Exception e) {
            System.out.println(e);
            return false;
        }
    }

    public static boolean isOnline() {
        // Only opens a TCP connection; no HTTP request is made. The settings selvivio.probeHost
        // and selvivio.probePort choose the host (default www.google.com, port 80).
        return hostAvailable(System.getProperty("selvivio.probeHost", "www.google.com"),
                Integer.getInteger("selvivio.probePort", 80));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent serviceIntent = new Intent("InternetConnectionState");
        NetworkInfo.State state = isConnectingToInternet(context);
        boolean isInternetAvailable = false;
        // Without a connected active network the probe is skipped, and isInternetAvailable stays
        // false.
        if (isConnectedToInternet(context)) {
            isInternetAvailable = isOnline();
        }
        serviceIntent.putExtra("state", state);
        serviceIntent.putExtra("isInternetAvailable", isInternetAvailable);
        context.sendBroadcast(serviceIntent);
    }

    /**
     * Returns the active network's state, which may be CONNECTING, SUSPENDED and so on, or
     * DISCONNECTED when there is no active network.
     */
    public NetworkInfo.State isConnectingToInternet(Context context) {
        ConnectivityManager connMgr = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeInfo = connMgr.getActiveNetworkInfo();
        if (activeInfo != null) {
            return activeInfo.getState();
        } else
            return NetworkInfo.State.DISCONNECTED;
    }

    /**
     * True only when the service exists and an active network reports itself connected.
     */
    private boolean isConnectedToInternet(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (cm != null) {
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            if (activeNetwork != null) {
                return activeNetwork.isConnected();
            }
        }
        return false;
    }
}
