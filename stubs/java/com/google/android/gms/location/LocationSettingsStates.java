// Stand-in for com.google.android.gms.location.LocationSettingsStates. The app reads nothing from
// it; the settings answer is in the result's Status.
package com.google.android.gms.location;

public final class LocationSettingsStates {

    LocationSettingsStates() {
    }
}
