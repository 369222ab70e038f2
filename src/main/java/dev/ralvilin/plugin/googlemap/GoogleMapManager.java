/*
 * Builds Google Maps URLs for directions, navigation, place search and Street View, and opens each
 * with an ACTION_VIEW intent from the given activity; blank input opens nothing. It also parses
 * two "lat,lng" strings and returns the spherical distance between them in metres, sending parse
 * failures to crash reporting and falling back to zero.
 */
package dev.ralvilin.plugin.googlemap;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.crash.FirebaseCrash;
import com.google.maps.android.SphericalUtil;

public class GoogleMapManager {

    /**
     * Base for both direction methods; later parameters are appended with "&", so each base
     * already holds "?api=1".
     */
    public static final String GOOGLE_MAP_DIRECTION_URI = "https://www.google.com/maps/dir/?api=1&travelmode=driving";
    public static final String GOOGLE_MAP_LOCATION_URI = "https://www.google.com/maps/search/?api=1";
    public static final String GOOGLE_MAP_STREET_VIEW_URI = "https://www.google.com/maps/@?api=1&map_action=pano";

    /**
     * Adds dir_action=navigate so the map app starts guidance. Example: origin "1.5,2.5" and
     * destination "3,4" give
     * ".../dir/?api=1&travelmode=driving&dir_action=navigate&origin=1.5,2.5&destination=3,4".
     */
    public static void launchGoogleMapAppWithNavigation(Activity activity, String origin, String destination) {
        if (!TextUtils.isEmpty(origin) && !TextUtils.isEmpty(destination)) {
            String navigation = "&dir_action=navigate";
            String uri = GOOGLE_MAP_DIRECTION_URI + navigation + "&origin=" + origin;
            uri += "&destination=" + destination;
            Intent gmIntentNavigation = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            activity.startActivity(gmIntentNavigation);
        }
    }

    public static void launchGoogleMapAppWithDirection(Activity activity, String origin, String destination) {
        if (!TextUtils.isEmpty(origin) && !TextUtils.isEmpty(destination)) {
            // Origin and destination are appended as given, without the encoding the search query
            // below gets; both must be non-empty or nothing opens.
            String uri = GOOGLE_MAP_DIRECTION_URI + "&origin=" + origin;
            uri += "&destination=" + destination;
            Intent gmIntentDIRECTION = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            activity.startActivity(gmIntentDIRECTION);
        }
    }

    /**
     * latLng is passed as the search query, so an address string works as well as "lat,lng". It is
     * encoded, so "&", "#" or "+" in an address stay part of the query.
     */
    public static void launchGoogleMapAppWithLocation(Activity activity, String latLng) {
        if (!TextUtils.isEmpty(latLng)) {
            String uri;
            Intent gmIntentSearch;
            uri = GOOGLE_MAP_LOCATION_URI + "&query=" + Uri.encode(latLng, ",");
            gmIntentSearch = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            activity.startActivity(gmIntentSearch);
        }
    }

    public static void launchGoogleStreetView(Activity activity, String latLng) {
        launchGoogleStreetView(activity, latLng, 0);
    }

    /**
     * Opens a Street View panorama at latLng facing heading, which the one-argument overload sets
     * to 0.
     */
    public static void launchGoogleStreetView(Activity activity, String latLng, int heading) {
        if (!TextUtils.isEmpty(latLng)) {
            String uri;
            Intent gmIntentSearch;
            uri = GOOGLE_MAP_STREET_VIEW_URI + "&viewpoint=" + latLng;
            uri += "&heading=" + heading;
            gmIntentSearch = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            activity.startActivity(gmIntentSearch);
        }
    }

    /**
     * Returns metres on the sphere, or 0 when either string is empty, does not split into exactly
     * two parts, or holds a number that fails to parse, so 0 stands for both failure and identical
     * points. Example: "1,2,3" splits into three parts and returns 0.
     */
    public static double calculateDistanceBetween(String startLatLng, String destinationLatLng) {
        if (!TextUtils.isEmpty(startLatLng) && !TextUtils.isEmpty(destinationLatLng)) {
            try {
                String[] splitStartLatLng = startLatLng.split(",");
                String[] splitDestinationLatLng = destinationLatLng.split(",");
                if (splitStartLatLng.length == 2 && splitDestinationLatLng.length == 2) {
                    return SphericalUtil.computeDistanceBetween(
                            new LatLng(
                                    Double.parseDouble(splitStartLatLng[0]),
                                    Double.parseDouble(splitStartLatLng[1])
                            ),
                            new LatLng(
                                    Double.parseDouble(splitDestinationLatLng[0]),
                                    Double.parseDouble(splitDestinationLatLng[1])
                            )
                    );
                }
            } catch (Exception e) {
                // Parse errors are logged and sent to crash reporting, then the method falls
                // through to 0.
                e.printStackTrace();
                FirebaseCrash.report(e);
            }
        }
        return 0;
    }
}
