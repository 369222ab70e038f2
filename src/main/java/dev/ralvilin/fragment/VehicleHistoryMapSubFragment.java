package dev.ralvilin.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.firebase.crash.FirebaseCrash;

import dev.ralvilin.R;
import dev.ralvilin.api.model.customresponse.VehicleHistory;
import dev.ralvilin.common.AppConstant;
import dev.ralvilin.common.util.BeanUtils;
import dev.ralvilin.common.util.DialogUtils;

import java.util.HashMap;

/**
 * Map page of the vehicle history pager: the route is drawn as a line through the history points
 * in their order, with a marker for each point.
 */
public class VehicleHistoryMapSubFragment extends Fragment {

    private VehicleHistoryFragment mainFragment;

    private SupportMapFragment mapFragment;
    private GoogleMap map;
    /**
     * Keyed by history point id, so a row of the detail table can find its marker.
     */
    private HashMap<Integer, Marker> markerMapper = new HashMap<>();
    /**
     * The last history given to displayRoute. It is kept so a history that arrives before the map
     * is ready is drawn once it is.
     */
    private VehicleHistory vehicleHistory;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_vehicle_history_map_sub, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            // A missing map fragment fails here. The failure is shown as an alert rather than
            // crashing, and the map then never becomes ready.
            mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.vehicleHistoryMap);
            mapFragment.getMapAsync(onMapReadyCallback);
        } catch (Exception e) {
            e.printStackTrace();
            DialogUtils.showAlertDialog(getActivity(), getString(R.string.title_error), e.getMessage());
        }
    }

    public VehicleHistoryFragment getMainFragment() {
        return mainFragment;
    }

    public void setMainFragment(VehicleHistoryFragment mainFragment) {
        this.mainFragment = mainFragment;
    }

    /**
     * Removes the route, the markers and the kept history.
     */
    public void clearMap() {
        // Dropping the history means a later onMapReady draws nothing.
        vehicleHistory = null;
        clearMarker();
    }

    private void clearMarker() {
        markerMapper.clear();
        if (map != null) {
            map.clear();
        }
    }

    /**
     * Keeps the history and draws it at once when the map is ready; otherwise the map callback
     * draws it.
     */
    public void displayRoute(VehicleHistory history) {
        vehicleHistory = history;
        if (map != null) {
            drawRoute();
        }
    }

    /**
     * Shows the marker of the history point with this id and moves the camera to it. Nothing
     * happens for an id with no marker.
     */
    public void focusMarker(int id) {
        // Also empty before the first draw and after clearMap.
        Marker marker = markerMapper.get(id);
        if (map != null && marker != null) {
            marker.showInfoWindow();
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), AppConstant.MAP_VEHICLE_ZOOM));
        }
    }

    /**
     * Points are read as "lat,lng". A point whose position does not parse gets no marker and is
     * left out of the line. The camera is fitted to the points drawn.
     */
    private void drawRoute() {
        // Clears first so that a redraw does not stack a second line and marker set on the old
        // ones.
        clearMarker();
        // With no history or no points, the map stays cleared and the camera is not moved.
        if (vehicleHistory == null || BeanUtils.isEmpty(vehicleHistory.getHistoryData())) {
            return;
        }

        PolylineOptions polylineOptions = new PolylineOptions()
                .color(getResources().getColor(R.color.colorPrimary))
                .width(5f);
        LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
        int pointCount = 0;

        for (VehicleHistory.History history : vehicleHistory.getHistoryData()) {
            // Null entries and empty positions are skipped silently; only parse failures are
            // reported.
            if (history == null || TextUtils.isEmpty(history.getLatlng())) {
                continue;
            }
            // A position without a comma, or with a non-number, throws here. That point is
            // reported and skipped, and the rest are still drawn.
            try {
                String[] rawPosition = history.getLatlng().split(",");
                LatLng position = new LatLng(Double.parseDouble(rawPosition[0]), Double.parseDouble(rawPosition[1]));

                Marker marker = map.addMarker(new MarkerOptions().position(position)
                        .title(history.getTime())
                        .snippet(history.getStatus())
                        .draggable(false));
                // If two points share an id, the later marker replaces the earlier one here. The
                // earlier one stays on the map but focusMarker can no longer reach it.
                markerMapper.put(history.getId(), marker);

                polylineOptions.add(position);
                boundsBuilder.include(position);
                pointCount++;
            } catch (Exception e) {
                e.printStackTrace();
                FirebaseCrash.report(e);
            }
        }

        // LatLngBounds.Builder.build throws when no point was included, so with no parsed point
        // there is neither a line nor a camera move.
        if (pointCount > 0) {
            map.addPolyline(polylineOptions);
            // 50 is the padding in pixels kept around the fitted points.
            map.moveCamera(CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), 50));
        }
    }

    /**
     * Map event
     */
    private OnMapReadyCallback onMapReadyCallback = new OnMapReadyCallback() {
        @Override
        public void onMapReady(GoogleMap googleMap) {
            // Must be set before drawRoute, which uses map without a null check.
            map = googleMap;
            // The same default camera as the vehicle map, until a route is drawn.
            String[] rawDefPosition = AppConstant.MAP_DEFAULT_INIT_MAP_CENTER.split(",");
            LatLng position = new LatLng(Double.parseDouble(rawDefPosition[0]), Double.parseDouble(rawDefPosition[1]));
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(position, AppConstant.MAP_DEFAULT_ZOOM));

            // Draws a history that displayRoute received before the map was ready.
            if (vehicleHistory != null) {
                drawRoute();
            }
        }
    };
}
