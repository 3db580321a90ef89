/*
 * Stand-in for marker clustering (com.google.maps.android.clustering), which needs the real Google
 * map: groups items by their distance on screen at the map's zoom and puts one marker per group.
 */
package com.google.maps.android.clustering;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Keeps added items in a synchronized list; cluster() greedily groups them by on-screen distance
 * at the current zoom into groups placed at their members' mean position, then passes those groups
 * to the renderer. The renderer's marker maps turn clicks on markers and info windows into calls
 * to the cluster or item listeners.
 */
public class ClusterManager<T extends ClusterItem> implements GoogleMap.OnCameraChangeListener,
        GoogleMap.OnMarkerClickListener, GoogleMap.OnInfoWindowClickListener {
    /** Items closer than this many pixels at the current zoom share one group. */
    private static final double MAX_DISTANCE_PX = 100;

    private final GoogleMap mMap;
    private final MarkerManager mMarkerManager = new MarkerManager();
    private final List<T> mItems = Collections.synchronizedList(new ArrayList<T>());
    private DefaultClusterRenderer<T> mRenderer;
    private float mClusteredZoom = -1;
    private OnClusterClickListener<T> mOnClusterClickListener;
    private OnClusterInfoWindowClickListener<T> mOnClusterInfoWindowClickListener;
    private OnClusterItemClickListener<T> mOnClusterItemClickListener;
    private OnClusterItemInfoWindowClickListener<T> mOnClusterItemInfoWindowClickListener;

    public ClusterManager(Context context, GoogleMap map) {
        mMap = map;
        mRenderer = new DefaultClusterRenderer<>(context, map, this);
    }

    public void setRenderer(DefaultClusterRenderer<T> renderer) {
        mRenderer = renderer;
    }

    public MarkerManager getMarkerManager() {
        return mMarkerManager;
    }

    public void addItem(T item) {
        mItems.add(item);
    }

    public void clearItems() {
        mItems.clear();
    }

    /** Groups the items at the map's current zoom and hands the groups to the renderer. */
    public void cluster() {
        // Clusters synchronously on the calling thread, unlike the library's ClusterManager, which
        // runs the algorithm and the rendering in a background task.
        float zoom = mMap.getCameraPosition().zoom;
        mClusteredZoom = zoom;
        List<T> left;
        synchronized (mItems) {
            left = new ArrayList<>(mItems);
        }
        List<Cluster<T>> clusters = new ArrayList<>();
        while (!left.isEmpty()) {
            T seed = left.remove(0);
            double[] seedPoint = toPoint(seed.getPosition(), zoom);
            List<T> members = new ArrayList<>();
            members.add(seed);
            for (int i = left.size() - 1; i >= 0; i--) {
                double[] point = toPoint(left.get(i).getPosition(), zoom);
                if (Math.hypot(point[0] - seedPoint[0], point[1] - seedPoint[1]) <= MAX_DISTANCE_PX) {
                    members.add(left.remove(i));
                }
            }
            clusters.add(new ItemGroup<>(members));
        }
        mRenderer.onClustersChanged(clusters);
    }

    /** Web Mercator pixel coordinates of a position at a zoom, 256 pixels a tile. */
    private static double[] toPoint(LatLng latLng, float zoom) {
        double size = 256 * Math.pow(2, zoom);
        double x = (latLng.longitude + 180) / 360 * size;
        double sin = Math.sin(Math.toRadians(latLng.latitude));
        double y = (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * size;
        return new double[]{x, y};
    }

    @Override
    public void onCameraChange(CameraPosition position) {
        // Re-clusters only after cluster() has run once and the zoom has changed; the library's
        // manager also clusters on the first camera change.
        if (position.zoom != mClusteredZoom && mClusteredZoom >= 0) {
            cluster();
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        Cluster<T> cluster = mRenderer.getCluster(marker);
        if (cluster != null) {
            return mOnClusterClickListener != null && mOnClusterClickListener.onClusterClick(cluster);
        }
        T item = mRenderer.getClusterItem(marker);
        return item != null && mOnClusterItemClickListener != null
                && mOnClusterItemClickListener.onClusterItemClick(item);
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        Cluster<T> cluster = mRenderer.getCluster(marker);
        if (cluster != null) {
            if (mOnClusterInfoWindowClickListener != null) {
                mOnClusterInfoWindowClickListener.onClusterInfoWindowClick(cluster);
            }
            return;
        }
        T item = mRenderer.getClusterItem(marker);
        if (item != null && mOnClusterItemInfoWindowClickListener != null) {
            mOnClusterItemInfoWindowClickListener.onClusterItemInfoWindowClick(item);
        }
    }

    public void setOnClusterClickListener(OnClusterClickListener<T> listener) {
        mOnClusterClickListener = listener;
    }

    public void setOnClusterInfoWindowClickListener(OnClusterInfoWindowClickListener<T> listener) {
        mOnClusterInfoWindowClickListener = listener;
    }

    public void setOnClusterItemClickListener(OnClusterItemClickListener<T> listener) {
        mOnClusterItemClickListener = listener;
    }

    public void setOnClusterItemInfoWindowClickListener(OnClusterItemInfoWindowClickListener<T> listener) {
        mOnClusterItemInfoWindowClickListener = listener;
    }

    public interface OnClusterClickListener<T extends ClusterItem> {
        boolean onClusterClick(Cluster<T> cluster);
    }

    public interface OnClusterInfoWindowClickListener<T extends ClusterItem> {
        void onClusterInfoWindowClick(Cluster<T> cluster);
    }

    public interface OnClusterItemClickListener<T extends ClusterItem> {
        boolean onClusterItemClick(T item);
    }

    public interface OnClusterItemInfoWindowClickListener<T extends ClusterItem> {
        void onClusterItemInfoWindowClick(T item);
    }

    /** A group of items, placed at their mean position. */
    private static class ItemGroup<T extends ClusterItem> implements Cluster<T> {
        private final List<T> mMembers;

        ItemGroup(List<T> members) {
            mMembers = members;
        }

        @Override
        public LatLng getPosition() {
            double latitude = 0;
            double longitude = 0;
            for (T item : mMembers) {
                latitude += item.getPosition().latitude;
                longitude += item.getPosition().longitude;
            }
            return new LatLng(latitude / mMembers.size(), longitude / mMembers.size());
        }

        @Override
        public Collection<T> getItems() {
            return mMembers;
        }

        @Override
        public int getSize() {
            return mMembers.size();
        }
    }
}
