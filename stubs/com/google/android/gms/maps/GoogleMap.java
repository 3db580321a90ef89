/*
 * Stand-in for Google Maps (com.google.android.gms.maps), which only draws through the Google Play
 * services app, absent under Robolectric: a plain map that keeps its camera and markers.
 */
package com.google.android.gms.maps;

import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public final class GoogleMap {
    private final MapView mMapView;
    private CameraPosition mCameraPosition = new CameraPosition(new LatLng(0, 0), 2);
    private boolean mMyLocationEnabled;
    private OnMapClickListener mOnMapClickListener;
    private OnCameraChangeListener mOnCameraChangeListener;
    private OnMarkerClickListener mOnMarkerClickListener;
    private OnInfoWindowClickListener mOnInfoWindowClickListener;
    private InfoWindowAdapter mInfoWindowAdapter;

    GoogleMap(MapView mapView) {
        mMapView = mapView;
    }

    public void moveCamera(CameraUpdate update) {
        mCameraPosition = update.mPosition;
        if (mOnCameraChangeListener != null) {
            mOnCameraChangeListener.onCameraChange(mCameraPosition);
        }
    }

    public CameraPosition getCameraPosition() {
        return mCameraPosition;
    }

    /** Shows the marker as a view with its title; a tap goes to the marker listener, then the info window's. */
    public Marker addMarker(MarkerOptions options) {
        TextView view = new TextView(mMapView.getContext());
        view.setText(options.getTitle());
        final Marker marker = new Marker(options, view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap goes to the info-window listener whenever the marker listener is missing
                // or returns false; in Google Maps that listener fires only when a shown info
                // window is tapped.
                boolean consumed = mOnMarkerClickListener != null && mOnMarkerClickListener.onMarkerClick(marker);
                if (!consumed && mOnInfoWindowClickListener != null) {
                    mOnInfoWindowClickListener.onInfoWindowClick(marker);
                }
            }
        });
        mMapView.addView(view);
        return marker;
    }

    public void clear() {
        mMapView.removeAllViews();
    }

    public void setMyLocationEnabled(boolean enabled) {
        // Only stores the flag; Google Maps throws SecurityException when location permission is
        // missing.
        mMyLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return mMyLocationEnabled;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mOnMapClickListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        mOnCameraChangeListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mOnMarkerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        mOnInfoWindowClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        mInfoWindowAdapter = adapter;
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }
}
