/*
 * Declares a single callback that hands a Location to its implementer.
 */
package dev.ralvilin.plugin.gpstracker;

import android.location.Location;

public interface OnKnownLocationListeners {

    void onKnownLocation(Location location);

}
