package com.alsavio.jalankita;

import android.app.Application;

import com.alsavio.jalankita.util.ConnectivityReceiver;

/**
 * The app's Application: reachable from anywhere, and hands the foreground activity's listener to
 * ConnectivityReceiver.
 */
public class BaseApplication extends Application {
    private static BaseApplication sInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
    }

    public static synchronized BaseApplication getInstance() {
        return sInstance;
    }

    public void setConnectivityListener(ConnectivityReceiver.ConnectivityReceiverListener listener) {
        ConnectivityReceiver.connectivityReceiverListener = listener;
    }
}
