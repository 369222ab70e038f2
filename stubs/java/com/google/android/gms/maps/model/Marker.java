// Stand-in for com.google.android.gms.maps.model.Marker: a marker kept by a GoogleMap.
package com.google.android.gms.maps.model;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public final class Marker {

    private final List<Marker> markers;
    private final AtomicReference<Marker> shownInfoWindow;
    private final String id;
    private final MarkerOptions options;

    /** Made by GoogleMap.addMarker, with the map's markers and its shown info window. */
    public Marker(List<Marker> markers, AtomicReference<Marker> shownInfoWindow, String id, MarkerOptions options) {
        this.markers = markers;
        this.shownInfoWindow = shownInfoWindow;
        this.id = id;
        this.options = options;
    }

    public String getId() {
        return id;
    }

    public LatLng getPosition() {
        return options.position;
    }

    /** Shows this marker's info window, and hides any other; nothing happens once it is removed. */
    public void showInfoWindow() {
        if (markers.contains(this)) {
            shownInfoWindow.set(this);
        }
    }

    public void hideInfoWindow() {
        shownInfoWindow.compareAndSet(this, null);
    }

    public void remove() {
        markers.remove(this);
        hideInfoWindow();
    }
}
