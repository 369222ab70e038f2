/*
 * Reacts to location provider broadcasts by checking whether GPS is on and passing the change to
 * the shared location tracker. When GPS is off and the app is visible, the tracker runs its
 * settings check, which can prompt the user; when GPS is on, it refreshes the stored last
 * location. Exceptions inside the handler are caught and dropped.
 */
package dev.ralvilin.plugin.gpstracker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.util.Log;

import dev.ralvilin.common.Controller;
import dev.ralvilin.common.util.AppUtils;

public class GpsReceiver extends BroadcastReceiver {

    public static final String PROVIDERS_CHANGED = "android.location.PROVIDERS_CHANGED";

    @Override
    public void onReceive(final Context context, Intent intent) {
        try {
            String action = intent.getAction();
            if (action.matches(PROVIDERS_CHANGED)) {
                LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                LocationTracker locationTracker = Controller.getInstance().getLocationTracker();
                if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    Log.i("[GPSReceiver]", " GPS TOGGLE DISABLED");
                    // The prompt is skipped while the app is not visible or when no tracker
                    // exists.
                    if (AppUtils.isAppVisible(context) && locationTracker != null) {
                        locationTracker.checkLocationEnabled();
                    }
                } else {
                    Log.i("[GPSReceiver]", " GPS TOGGLE ENABLED");
                    locationTracker.getLocation();
                }
            }
        } catch (Exception e) {
        }
    }
}
