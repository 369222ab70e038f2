// Stand-in for com.google.android.gms.maps.GoogleMap: keeps its markers, lines, map type, camera
// and listeners in memory and draws nothing. A click on the map's view while a marker's info
// window is shown is a click on that info window.
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public class GoogleMap {

    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    /** The marker whose info window is shown; only one is at a time. */
    private final AtomicReference<Marker> shownInfoWindow = new AtomicReference<>();
    private final UiSettings uiSettings = new UiSettings();
    private int nextMarkerId;
    private int mapType = 1; // normal
    private LatLng cameraTarget = new LatLng(0, 0);
    private float cameraZoom;
    private OnInfoWindowClickListener onInfoWindowClickListener;
    private View view;

    GoogleMap() {
    }

    void setView(View view) {
        this.view = view;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Marker marker = shownInfoWindow.get();
                if (marker != null && onInfoWindowClickListener != null) {
                    onInfoWindowClickListener.onInfoWindowClick(marker);
                }
            }
        });
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(markers, shownInfoWindow, "m" + nextMarkerId++, options);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options);
        polylines.add(polyline);
        return polyline;
    }

    /** Removes every marker and line. */
    public void clear() {
        markers.clear();
        polylines.clear();
        shownInfoWindow.set(null);
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        onInfoWindowClickListener = listener;
    }

    public void moveCamera(CameraUpdate update) {
        if (update.bounds == null) {
            cameraTarget = update.target;
            cameraZoom = update.zoom;
            return;
        }
        LatLng southwest = update.bounds.southwest;
        LatLng northeast = update.bounds.northeast;
        cameraTarget = new LatLng((southwest.latitude + northeast.latitude) / 2,
                (southwest.longitude + northeast.longitude) / 2);
        // The zoom at which the bounds fill the view less the padding; the world is 256 pixels
        // wide at zoom 0 and twice as wide at each level. Without a laid-out view the zoom stays.
        int width = view != null ? view.getWidth() - 2 * update.padding : 0;
        int height = view != null ? view.getHeight() - 2 * update.padding : 0;
        // Without a laid-out view the real GoogleMap throws IllegalStateException for this update
        // instead of keeping the zoom.
        if (width > 0 && height > 0) {
            double lngFraction = (northeast.longitude - southwest.longitude) / 360;
            double latFraction = (mercator(northeast.latitude) - mercator(southwest.latitude)) / (2 * Math.PI);
            double scale = Math.min(width / (256 * lngFraction), height / (256 * latFraction));
            cameraZoom = (float) Math.min(21, Math.log(scale) / Math.log(2));
        }
    }

    private static double mercator(double latitude) {
        return Math.log(Math.tan(Math.PI / 4 + Math.toRadians(latitude) / 2));
    }
}
