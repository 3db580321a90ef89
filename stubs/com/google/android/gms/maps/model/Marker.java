/*
 * Stand-in for Google Maps (com.google.android.gms.maps), which only draws through the Google Play
 * services app, absent under Robolectric: a plain map that keeps its camera and markers.
 */
package com.google.android.gms.maps.model;

import android.view.View;
import android.view.ViewGroup;

/** A marker shown on the MapView as a plain view with its title. */
public final class Marker {
    private final MarkerOptions mOptions;
    private final View mView;

    public Marker(MarkerOptions options, View view) {
        mOptions = options;
        mView = view;
    }

    public String getTitle() {
        return mOptions.getTitle();
    }

    public LatLng getPosition() {
        return mOptions.getPosition();
    }

    public void remove() {
        ViewGroup parent = (ViewGroup) mView.getParent();
        if (parent != null) {
            parent.removeView(mView);
        }
    }
}
