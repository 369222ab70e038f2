// Stand-in for com.google.android.gms.location.LocationRequest: what a caller asks of the position
// updates.
package com.google.android.gms.location;

public class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;

    /**
     * Zero unless set; the real default follows the interval.
     */
    long fastestInterval;

    private LocationRequest() {
    }

    public static LocationRequest create() {
        return new LocationRequest();
    }

    /** Only the GPS provider backs this stand-in, which is what high accuracy asks for. */
    public LocationRequest setPriority(int priority) {
        return this;
    }

    /** The platform takes a single interval, the fastest one, so this one is not used. */
    public LocationRequest setInterval(long millis) {
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        fastestInterval = millis;
        return this;
    }
}
