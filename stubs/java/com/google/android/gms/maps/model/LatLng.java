// Stand-in for com.google.android.gms.maps.model.LatLng: a position in degrees. The fields are read
// by the android-maps-utils library (SphericalUtil) as well as by the map.
package com.google.android.gms.maps.model;

public final class LatLng {

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        // Kept as given, unlike the real LatLng, which clamps latitude to -90..90 and wraps
        // longitude.
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
