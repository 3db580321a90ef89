/*
 * onReceive works out whether the active network is connected or connecting and passes that to the
 * one static listener, if set; the public isConnected() answers the same question from the
 * application context. isNetworkAvailable goes further, making a real HTTP request on a new thread
 * and reporting the outcome to a Handler as the message's what.
 */
package com.alsavio.jalankita.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

import com.alsavio.jalankita.BaseApplication;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Tells the registered listener of every connectivity change, and checks whether a server
 * answers.
 */
public class ConnectivityReceiver extends BroadcastReceiver {

    /**
     * Static and single: setting it replaces any earlier listener, and broadcasts are ignored
     * while it is null.
     */
    public static ConnectivityReceiverListener connectivityReceiverListener;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (connectivityReceiverListener != null) {
            connectivityReceiverListener.onNetworkConnectionChanged(isConnected(context));
        }
    }

    public static boolean isConnected() {
        return isConnected(BaseApplication.getInstance().getApplicationContext());
    }

    private static boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // No active network gives null, counted as disconnected; a network that is still
        // connecting counts as connected.
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }

    /**
     * Off the main thread, asks url; the handler then gets what = 1 when it answered within
     * timeout milliseconds, else 0.
     */
    public static void isNetworkAvailable(final Handler handler, final int timeout, final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int answered = 0;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(timeout);
                    connection.setReadTimeout(timeout);
                    // Any response code, including an error status, counts as an answer; only an
                    // exception such as a timeout or an unknown host leaves answered at 0.
                    connection.getResponseCode();
                    connection.disconnect();
                    answered = 1;
                } catch (Exception e) {
                    answered = 0;
                }
                // Sent from the worker thread; the Handler delivers it on its own looper, so the
                // caller can touch the UI there.
                handler.sendEmptyMessage(answered);
            }
        }).start();
    }

    public interface ConnectivityReceiverListener {
        void onNetworkConnectionChanged(boolean isConnected);
    }
}
