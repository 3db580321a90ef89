/*
 * Stand-in for marker clustering (com.google.maps.android.clustering), which needs the real Google
 * map: groups items by their distance on screen at the map's zoom and puts one marker per group.
 */
package com.google.maps.android.clustering;

import com.google.android.gms.maps.model.LatLng;

import java.util.Collection;

public interface Cluster<T extends ClusterItem> {
    LatLng getPosition();

    Collection<T> getItems();

    int getSize();
}
