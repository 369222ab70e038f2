/*
 * Wraps a Google Play services client for fused location: construction connects it, and once
 * connected with fine-location permission it reads the last location and subscribes to periodic
 * updates. Every location it receives is stored as a "lat,lng" string under one shared preference
 * key, so other code can read the latest value without the tracker. checkLocationEnabled runs a
 * settings check whose answer arrives in onResult, which either reads the location or, with an
 * activity set, shows the system resolution dialog. A static helper measures the distance between
 * two "lat,lng" strings.
 */
package dev.ralvilin.plugin.gpstracker;

import android.Manifest;
import android.content.Context;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;

import dev.ralvilin.common.util.SharedPreferenceUtils;

public class LocationTracker implements ResultCallback<LocationSettingsResult>, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener {

    private static final String TAG = "LocationTracker";
    /**
     * Updates are asked for every 60000 ms; FASTEST_INTERVAL lets them arrive as often as every
     * 20000 ms when other requests supply them.
     */
    private static final int REQUEST_INTERVAL = 60 * 1000;
    private static final int FASTEST_INTERVAL = 20 * 1000;

    private Context context;
    private AppCompatActivity activity;

    private LocationRequest locationRequest;
    private GoogleApiClient googleApiClient;
    private LocationSettingsRequest locationSettingsRequest;
    private PendingResult<LocationSettingsResult> pendingResult;

    public LocationTracker(AppCompatActivity activity) {
        this.activity = activity;
        // The activity is kept separately so a settings resolution dialog can be shown; a
        // context-only tracker cannot show it. The client takes the application context, so it
        // does not hold the screen after the tracker has moved on.
        this.context = activity.getApplicationContext();
        init();
    }

    public LocationTracker(Context context) {
        this.context = context;
        init();
    }

    /**
     * Gives a context-only tracker a screen for the resolution dialog; with a null activity,
     * RESOLUTION_REQUIRED does nothing.
     */
    public void setActivity(AppCompatActivity activity) {
        this.activity = activity;
    }

    public AppCompatActivity getActivity() {
        return activity;
    }

    /**
     * The new context is used only for later permission checks; the client keeps the context it
     * was built with in init.
     */
    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Builds the client with this tracker as its connection and failure callback, starts
     * connecting, and prepares a high-accuracy request plus a settings request built from it that
     * asks for the settings dialog to always be shown.
     */
    private void init() {
        googleApiClient = new GoogleApiClient.Builder(context)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        googleApiClient.connect();

        locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(REQUEST_INTERVAL);
        locationRequest.setFastestInterval(FASTEST_INTERVAL);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(locationRequest).setAlwaysShow(true);
        locationSettingsRequest = builder.build();
    }

    /**
     * Connects the client again after disconnect; while it is connected this does nothing.
     */
    public void connect() {
        googleApiClient.connect();
    }

    /**
     * Stops the location updates and disconnects the client, until connect is called.
     */
    public void disconnect() {
        // removeLocationUpdates needs a connected client, so it runs only while connected;
        // disconnect is called either way.
        if (googleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
        }
        googleApiClient.disconnect();
    }

    /**
     * Asks Play services whether the device settings satisfy locationRequest; the answer comes
     * back asynchronously in onResult on this tracker, and the PendingResult is kept in a field.
     */
    public void checkLocationEnabled() {
        if (googleApiClient != null && locationRequest != null) {
            pendingResult = LocationServices.SettingsApi.checkLocationSettings(googleApiClient, locationSettingsRequest);
            pendingResult.setResultCallback(this);
        }
    }

    /**
     * Checking the locationSetting whether settings were successful.
     */
    @Override
    public void onResult(LocationSettingsResult locationSettingsResult) {
        final Status status = locationSettingsResult.getStatus();
        switch (status.getStatusCode()) {
            case LocationSettingsStatusCodes.SUCCESS:
                getLocation();
                break;

            // The dialog's outcome, under request code 1000, goes to the activity's
            // onActivityResult, not to this tracker; without an activity no dialog is shown, and a
            // failure to send the intent is ignored.
            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                try {
                    if (this.activity != null) {
                        // Show the dialog by calling startResolutionForResult().
                        status.startResolutionForResult(this.activity, 1000);
                    }
                } catch (IntentSender.SendIntentException e) {
                    //ignore the error.
                }
                break;

            // The settings cannot be fixed from here, so no location is read.
            case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                break;
        }
    }

    /**
     * Runs after connect succeeds; without fine-location permission neither the last location nor
     * updates are requested, and nothing retries until the client connects again.
     */
    @Override
    public void onConnected(Bundle bundle) {
        if (ContextCompat.checkSelfPermission(this.context, Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED) {
            getLocation();
            LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
        }
    }

    /**
     * Returns the last fused location as "lat,lng", for example "10.5,106.25", after storing it in
     * preferences; returns null without a client, without permission, when no location is known
     * yet, or when a call throws.
     */
    public String getLocation() {
        if (googleApiClient != null) {
            try {
                if (ContextCompat.checkSelfPermission(this.context, Manifest.permission.ACCESS_FINE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED) {
                    Location location = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
                    if (location != null) {
                        String latLng = location.getLatitude() + "," + location.getLongitude();
                        SharedPreferenceUtils.getInstance().setStringPreferences("dev.ralvilin.LAST_LOCATION", latLng);
                        Log.d(TAG, " LAST LOCATION : " + latLng);
                        return latLng;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Each update overwrites the same preference key that getLocation writes, so the key holds the
     * newest fix.
     */
    @Override
    public void onLocationChanged(Location location) {
        String strlocation = location.getLatitude() + "," + location.getLongitude();
        SharedPreferenceUtils.getInstance().setStringPreferences("dev.ralvilin.LAST_LOCATION", strlocation);
        Log.d(TAG, " LAST LOCATION : " + strlocation);
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    /**
     * Returns metres from Location.distanceTo, or -1 when either string is empty, unlike the 0
     * from GoogleMapManager. Both strings must hold "lat,lng" with parsable numbers. Example:
     * "0,0" to "0,1" is about 111 km. The provider names "A" and "B" do not affect the result.
     */
    public static float calculateDistance(String knownLatLng, String unknownLatLng) {
        if (!TextUtils.isEmpty(knownLatLng) && !TextUtils.isEmpty(unknownLatLng)) {
            String[] splitKnownLatLng = knownLatLng.split(",");
            String[] splitUnknownLatLng = unknownLatLng.split(",");
            Location locationClocking = new Location("A");
            locationClocking.setLatitude(Double.parseDouble(splitKnownLatLng[0]));
            locationClocking.setLongitude(Double.parseDouble(splitKnownLatLng[1]));
            Location locationCurrent = new Location("B");
            locationCurrent.setLatitude(Double.parseDouble(splitUnknownLatLng[0]));
            locationCurrent.setLongitude(Double.parseDouble(splitUnknownLatLng[1]));
            return locationClocking.distanceTo(locationCurrent);
        }
        return -1;
    }
}
