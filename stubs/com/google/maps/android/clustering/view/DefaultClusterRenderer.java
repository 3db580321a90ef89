/*
 * Stand-in for marker clustering (com.google.maps.android.clustering), which needs the real Google
 * map: groups items by their distance on screen at the map's zoom and puts one marker per group.
 */
package com.google.maps.android.clustering.view;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Maps each marker it added to its cluster or item, so marker clicks can be resolved back to them.
 * Unlike the library's renderer, it replaces every marker at once with no animation. Cluster
 * markers get no count icon because onBeforeClusterRendered does nothing here.
 */
public class DefaultClusterRenderer<T extends ClusterItem> {
    private static final int MIN_CLUSTER_SIZE = 4;

    private final GoogleMap mMap;
    private final Map<Marker, Cluster<T>> mClusters = new HashMap<>();
    private final Map<Marker, T> mItems = new HashMap<>();

    public DefaultClusterRenderer(Context context, GoogleMap map, ClusterManager<T> clusterManager) {
        mMap = map;
    }

    protected void onBeforeClusterItemRendered(T item, MarkerOptions markerOptions) {
    }

    protected void onBeforeClusterRendered(Cluster<T> cluster, MarkerOptions markerOptions) {
    }

    protected boolean shouldRenderAsCluster(Cluster<T> cluster) {
        return cluster.getSize() > MIN_CLUSTER_SIZE;
    }

    /** Replaces the markers this renderer put on the map with one per cluster, or per item. */
    public void onClustersChanged(Collection<? extends Cluster<T>> clusters) {
        for (Marker marker : mClusters.keySet()) {
            marker.remove();
        }
        for (Marker marker : mItems.keySet()) {
            marker.remove();
        }
        mClusters.clear();
        mItems.clear();
        for (Cluster<T> cluster : clusters) {
            if (shouldRenderAsCluster(cluster)) {
                MarkerOptions options = new MarkerOptions().position(cluster.getPosition());
                onBeforeClusterRendered(cluster, options);
                mClusters.put(mMap.addMarker(options), cluster);
            } else {
                for (T item : cluster.getItems()) {
                    MarkerOptions options = new MarkerOptions().position(item.getPosition());
                    onBeforeClusterItemRendered(item, options);
                    mItems.put(mMap.addMarker(options), item);
                }
            }
        }
    }

    public Cluster<T> getCluster(Marker marker) {
        return mClusters.get(marker);
    }

    public T getClusterItem(Marker marker) {
        return mItems.get(marker);
    }
}
