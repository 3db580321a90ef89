/*
 * Stand-in for SimpleLocationTracker's LocationTracker (fr.quentinklein.slt), which no registry
 * serves. It works through android.location.LocationManager: startListening asks the providers
 * that the settings enable for updates, each fix goes to onLocationFound, a disabled provider to
 * onProviderDisabled, and no fix within the timeout to onTimeout.
 */
package fr.quentinklein.slt;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * Calls requestLocationUpdates for each provider that the settings choose and that is enabled, and
 * reports the other chosen providers through onProviderDisabled. It also sets a main-looper
 * timeout, which the first fix or stopListening cancels. A second startListening call before
 * stopListening does nothing.
 */
public abstract class LocationTracker implements LocationListener {
    private final LocationManager mLocationManager;
    private final TrackerSettings mSettings;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mListening;

    private final Runnable mTimeout = new Runnable() {
        @Override
        public void run() {
            onTimeout();
        }
    };

    public LocationTracker(@NonNull Context context, @NonNull TrackerSettings settings) {
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        mSettings = settings;
    }

    public abstract void onLocationFound(@NonNull Location location);

    public abstract void onTimeout();

    @Override
    public void onProviderDisabled(@NonNull String provider) {
    }

    /** Needs ACCESS_FINE_LOCATION; the caller asks for it first. */
    @SuppressWarnings("MissingPermission")
    public void startListening() {
        if (mListening) {
            return;
        }
        mListening = true;
        for (String provider : providers()) {
            if (mLocationManager.isProviderEnabled(provider)) {
                mLocationManager.requestLocationUpdates(provider, mSettings.getTimeBetweenUpdates(),
                        mSettings.getMetersBetweenUpdates(), this, Looper.getMainLooper());
            } else {
                onProviderDisabled(provider);
            }
        }
        if (mListening && mSettings.getTimeout() > 0) {
            mHandler.postDelayed(mTimeout, mSettings.getTimeout());
        }
    }

    public void stopListening() {
        mListening = false;
        mLocationManager.removeUpdates(this);
        mHandler.removeCallbacks(mTimeout);
    }

    @Override
    public void onLocationChanged(@NonNull Location location) {
        mHandler.removeCallbacks(mTimeout);
        onLocationFound(location);
    }

    private List<String> providers() {
        List<String> providers = new ArrayList<>();
        if (mSettings.shouldUseGPS()) providers.add(LocationManager.GPS_PROVIDER);
        if (mSettings.shouldUseNetwork()) providers.add(LocationManager.NETWORK_PROVIDER);
        if (mSettings.shouldUsePassive()) providers.add(LocationManager.PASSIVE_PROVIDER);
        return providers;
    }
}
