/*
 * Stand-in for Google Maps (com.google.android.gms.maps), which only draws through the Google Play
 * services app, absent under Robolectric: a plain map that keeps its camera and markers.
 */
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {

    private MapsInitializer() {
    }

    /** Nothing to load for the plain map: always succeeds (0). */
    public static int initialize(Context context) {
        return 0;
    }
}
