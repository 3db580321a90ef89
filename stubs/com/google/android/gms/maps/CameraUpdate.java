/*
 * Stand-in for Google Maps (com.google.android.gms.maps), which only draws through the Google Play
 * services app, absent under Robolectric: a plain map that keeps its camera and markers.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {
    final CameraPosition mPosition;

    CameraUpdate(CameraPosition position) {
        mPosition = position;
    }
}
