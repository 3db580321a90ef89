/*
 * Stand-in for SimpleLocationTracker's TrackerSettings (fr.quentinklein.slt), which no registry
 * serves: which providers a LocationTracker listens to, how long it waits for a fix, and how
 * often updates come.
 */
package fr.quentinklein.slt;

public class TrackerSettings {
    private boolean mUseGPS = true;
    private boolean mUseNetwork = true;
    private boolean mUsePassive = true;
    private long mTimeout = -1;
    private long mTimeBetweenUpdates = 5 * 60 * 1000;
    private float mMetersBetweenUpdates = 100;

    public TrackerSettings setUseGPS(boolean useGPS) {
        mUseGPS = useGPS;
        return this;
    }

    public TrackerSettings setUseNetwork(boolean useNetwork) {
        mUseNetwork = useNetwork;
        return this;
    }

    public TrackerSettings setUsePassive(boolean usePassive) {
        mUsePassive = usePassive;
        return this;
    }

    /** Milliseconds to wait for a fix; -1 waits for ever. */
    public TrackerSettings setTimeout(long timeout) {
        mTimeout = timeout;
        return this;
    }

    public TrackerSettings setTimeBetweenUpdates(long timeBetweenUpdates) {
        mTimeBetweenUpdates = timeBetweenUpdates;
        return this;
    }

    public TrackerSettings setMetersBetweenUpdates(float metersBetweenUpdates) {
        mMetersBetweenUpdates = metersBetweenUpdates;
        return this;
    }

    boolean shouldUseGPS() {
        return mUseGPS;
    }

    boolean shouldUseNetwork() {
        return mUseNetwork;
    }

    boolean shouldUsePassive() {
        return mUsePassive;
    }

    long getTimeout() {
        return mTimeout;
    }

    long getTimeBetweenUpdates() {
        return mTimeBetweenUpdates;
    }

    float getMetersBetweenUpdates() {
        return mMetersBetweenUpdates;
    }
}
