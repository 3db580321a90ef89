/*
 * Stand-in for marker clustering (com.google.maps.android.clustering), which needs the real Google
 * map: groups items by their distance on screen at the map's zoom and puts one marker per group.
 */
package com.google.maps.android.clustering;

import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

/** Info windows of cluster and item markers: the map's default, which shows the marker's title. */
public class MarkerManager implements GoogleMap.InfoWindowAdapter {

    @Override
    public View getInfoWindow(Marker marker) {
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }
}
