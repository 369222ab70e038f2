/*
 * Shows vehicles as markers on a Google map, with one spinner for the map type and one for picking
 * a vehicle. onActivityCreated wires both spinners, asks for the map asynchronously and builds the
 * shared Glide options. Once onMapReady has stored the map, each setVehicleMarker batch records
 * its vehicles, fills the vehicle spinner and starts one icon load per vehicle. Each load's
 * VehicleTarget calls setMapMarker when a bitmap arrives, and that method places the marker. Two
 * lookups tie markers to data: dataMapper maps IMEI to the current marker, and markerDataMapper
 * maps marker id to vehicle; the info-window and spinner listeners read them, while clearMarker
 * and removeMarkerByVehicle empty them.
 */
package dev.ralvilin.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatSpinner;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.firebase.crash.FirebaseCrash;

import dev.ralvilin.R;
import dev.ralvilin.adapter.VehicleSpinnerAdapter;
import dev.ralvilin.api.http.HttpManager;
import dev.ralvilin.api.model.RealTimeData;
import dev.ralvilin.api.model.Vehicle;
import dev.ralvilin.common.AppConstant;
import dev.ralvilin.common.util.AppUtils;
import dev.ralvilin.common.util.BeanUtils;
import dev.ralvilin.common.util.DialogUtils;
import dev.ralvilin.dialog.VehicleDetailDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Vehicle map fragment
 */

public class VehicleMapFragment extends Fragment {

    private SupportMapFragment mapFragment;
    /**
     * Null until onMapReadyCallback runs; setVehicleMarker and the spinner listeners check it, so
     * data arriving earlier is dropped rather than queued.
     */
    private GoogleMap map;
    /**
     * Set when a vehicle is picked in the spinner so that picking the select-all entry can hide
     * that marker's info window.
     */
    private Marker lastShownInfoWindowMarker;
    /**
     * Keyed by marker id and filled in setMapMarker; the info-window click listener uses it to
     * find the vehicle behind a tapped marker.
     */
    private HashMap<String, Vehicle> markerDataMapper = new HashMap<>();
    /**
     * Keyed by IMEI. A key with a null value means the vehicle is known but has no marker yet,
     * because its icon is still loading or it has no position.
     */
    private HashMap<String, Marker> dataMapper = new HashMap<>();
    /**
     * Prefix joined directly to each icon name to form the URL Glide loads.
     */
    String imageSrcPath;
    private Spinner mapModeSpinner;
    private AppCompatSpinner vehicleSpinner;
    private VehicleSpinnerAdapter vehicleSpinnerAdapter;
    /**
     * Keyed by object id. The same map is passed to the spinner adapter's constructor, and
     * toggleVehicle uses it to decide whether a vehicle can be selected.
     */
    private Map<Integer, Vehicle> vehicleList = new HashMap<>();
    /**
     * Built once in onActivityCreated; its error drawable is what VehicleTarget.onLoadFailed turns
     * into a marker.
     */
    private RequestOptions glideRequestOptions;

    AdapterView.OnItemSelectedListener onSelectedMapType = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Positions follow the order of the items added in setupMapTypeSpinner: 0 is terrain,
            // 1 is satellite. The null checks cover a selection that fires before the map is
            // ready.
            switch (position) {
                case 0 :
                    if(map != null){
                        map.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                    }
                    break;
                case 1 :
                    if(map != null){
                        map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                    }
                    break;
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_map, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Any failure here shows an error dialog instead of crashing, but every field after the
        // failing step stays null.
        try {
            // Both spinners live in the activity's layout, not in this fragment's view, so they
            // are looked up through the activity.
            vehicleSpinner = getActivity().findViewById(R.id.vehicleListSpinner);
            vehicleSpinnerAdapter = new VehicleSpinnerAdapter(getActivity(), vehicleList, true);
            mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.vehicleMap);
            // The map is delivered later to onMapReadyCallback, not returned here.
            mapFragment.getMapAsync(onMapReadyCallback);
            imageSrcPath = HttpManager.getInstance().getImageSrcPath();
            // fitCenter plus a square override scales every icon to the same marker size, whatever
            // the source image's size.
            glideRequestOptions = new RequestOptions()
                    .fitCenter()
                    .format(DecodeFormat.PREFER_ARGB_8888)
                    .error(R.drawable.ic_action_car_dark_gray)
                    .override(AppConstant.MAP_DEFAULT_MARKER_SIZE, AppConstant.MAP_DEFAULT_MARKER_SIZE);
            setupMapTypeSpinner();
        } catch (Exception e) {
            e.printStackTrace();
            DialogUtils.showAlertDialog(getActivity(), getString(R.string.title_error), e.getMessage());
        }
    }

    private void setupMapTypeSpinner(){
        mapModeSpinner = getActivity().findViewById(R.id.mapModeSpinner);
        // The vehicle spinner gets its listener here but no adapter; the adapter is only attached
        // by the first setVehicleMarker batch.
        vehicleSpinner.setOnItemSelectedListener(onVehicleSpinnerSelected);
        vehicleSpinner.setVisibility(View.VISIBLE);
        List<String> items = new ArrayList();
        items.add(getString(R.string.map_type_terrain));
        items.add(getString(R.string.map_type_satellite));
        // The item order defines the positions that onSelectedMapType switches on.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_map_type, items);
        mapModeSpinner.setAdapter(adapter);
        mapModeSpinner.setOnItemSelectedListener(onSelectedMapType);
    }

    public void setVehicleMarker(List<Vehicle> data, boolean isLoadNewData) {
        if (BeanUtils.isNotEmpty(data) && map != null && BeanUtils.isNotEmpty(getActivity())) {
            for (Vehicle vehicle : data) {
                if (BeanUtils.isNotEmpty(vehicle)) {
                    vehicleList.put(vehicle.getObjectId(), vehicle);
                    vehicleSpinnerAdapter.addItem(vehicle);
                    // Three cases: an IMEI not yet seen gets a null placeholder, a null entry is
                    // left alone, and an existing marker is taken off the map while its entry
                    // stays until setMapMarker replaces it.
                    if (!BeanUtils.isNotEmpty(dataMapper.get(vehicle.getObjectIMEI()))) {
                        if (!this.dataMapper.containsKey(vehicle.getObjectIMEI())) {
                            dataMapper.put(vehicle.getObjectIMEI(), null);
                        }
                    } else {
                        dataMapper.get(vehicle.getObjectIMEI()).remove();
                    }

                    // Icon choice: the real-time icon, else the real-time default icon, else the
                    // category icon. When real-time data exists, the category icon is never used,
                    // even if both real-time names are empty.
                    String defIcon = vehicle.getCategoriesIcon();
                    if (BeanUtils.isNotEmpty(vehicle.getRealTimeData())) {
                        if (!TextUtils.isEmpty(vehicle.getRealTimeData().getObjectIcon())) {
                            defIcon = vehicle.getRealTimeData().getObjectIcon();
                        } else {
                            defIcon = vehicle.getRealTimeData().getObjectIconDefault();
                        }
                    }

                    if (!TextUtils.isEmpty(defIcon)) {
                        // Each load has its own VehicleTarget holding the vehicle, so results can
                        // arrive in any order and still reach the right vehicle.
                        Glide.with(getActivity()).asBitmap().load(imageSrcPath + defIcon).apply(glideRequestOptions).into(new VehicleTarget(getActivity(), vehicle));
                    } else {
                        // With no icon name, the bundled car drawable goes through the same
                        // options so its size matches the other markers.
                        Glide.with(getActivity()).asBitmap().load(getResources().getDrawable(R.drawable.ic_action_car_dark_gray)).apply(glideRequestOptions).into(new VehicleTarget(getActivity(), vehicle));
                    }

                }
            }
            vehicleSpinnerAdapter.notifyDataSetChanged();
            // The adapter is set on the first batch only; setting it again would reset the
            // selection to the "select all" entry. The notify above redraws later batches.
            if (vehicleSpinner.getAdapter() != vehicleSpinnerAdapter) {
                vehicleSpinner.setAdapter(vehicleSpinnerAdapter);
            }
        }
    }

    public void removeMarkerByVehicle(Vehicle vehicle) {
        // Vehicles whose marker is still null (icon pending or no position) are removed from
        // vehicleList and the spinner as well; only a placed marker is taken off the map.
        if (BeanUtils.isNotEmpty(this.dataMapper.get(vehicle.getObjectIMEI()))) {
            this.dataMapper.get(vehicle.getObjectIMEI()).remove();
        }
        // Once the entry is gone, a later setVehicleMarker treats this IMEI as new again.
        this.dataMapper.remove(vehicle.getObjectIMEI());
        if (vehicleList.containsKey(vehicle.getObjectId())) {
            vehicleList.remove(vehicle.getObjectId());
            vehicleSpinnerAdapter.removeItem(vehicle.getObjectId());
            vehicleSpinnerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Selecting the vehicle's spinner row triggers onVehicleSpinnerSelected, which moves the
     * camera to its marker. Vehicles not in vehicleList are ignored.
     */
    public void toggleVehicle(Vehicle vehicle) {
        if (BeanUtils.isNotEmpty(vehicle) && vehicleList.size() > 0 && vehicleSpinner != null) {
            if (vehicleList.containsKey(vehicle.getObjectId())) {
                try {
                    // Any failure in the lookup or selection is shown as a toast and reported
                    // instead of being thrown.
                    int position = vehicleSpinnerAdapter.getItemPositionByKey(vehicle.getObjectId());
                    vehicleSpinner.setSelection(position);
                } catch (Exception e) {
                    AppUtils.showToast(getContext(), e.getMessage());
                    e.printStackTrace();
                    FirebaseCrash.report(e);
                }
            }
        }
    }

    /**
     * Both maps are cleared, so no reference to a marker that map.clear() removed is kept.
     */
    public void clearMarker() {
        // Nothing is cleared while the map is still null. vehicleList and the spinner keep their
        // entries either way.
        if (map != null) {
            map.clear();
            markerDataMapper.clear();
            dataMapper.clear();
        }
    }

    /**
     * Glide target bound to one vehicle; a successful load and a failed load both end in
     * setMapMarker.
     */
    class VehicleTarget extends SimpleTarget<Bitmap> {

        Activity activity;
        Vehicle data;

        public VehicleTarget(Activity activity, Vehicle vehicle) {
            this.activity = activity;
            this.data = vehicle;
        }

        @Override
        public void onLoadFailed(Drawable errorDrawable) {
            super.onLoadFailed(errorDrawable);
            // A marker comes from the error drawable only when it is a BitmapDrawable. Any other
            // type throws ClassCastException, which is caught, so that vehicle gets no marker.
            if (BeanUtils.isNotNull(errorDrawable)) {
                try {
                    BitmapDrawable drawable = (BitmapDrawable) errorDrawable;
                    if (drawable != null) {
                        setMapMarker(drawable.getBitmap(), data);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
            // The bitmap has already been sized by glideRequestOptions.
            setMapMarker(resource, data);
        }
    }

    private void setMapMarker(Bitmap resource, Vehicle data) {
        try {
            // Inside the try: a fragment detached before the icon arrived throws here.
            String fullAddress = getString(R.string.loading);
            LatLng position = null;
            // With real-time data, only its lat and lng are used; if either is empty, there is no
            // fallback to the last position and no marker is placed.
            if (BeanUtils.isNotEmpty(data.getRealTimeData())) {
                RealTimeData real = data.getRealTimeData();
                if (BeanUtils.isNotEmpty(real.getLat()) && BeanUtils.isNotEmpty(real.getLng())) {
                    position = new LatLng(Double.parseDouble(real.getLat()), Double.parseDouble(real.getLng()));
                    fullAddress = real.getStatus();
                }
            } else {
                if (!TextUtils.isEmpty(data.getObjectLastPosition())) {
                    // The last position is a "lat,lng" string. For example, "13.75,100.5" gives
                    // LatLng(13.75, 100.5). A value without a comma or with a non-number throws,
                    // and the outer catch skips the marker.
                    String[] rawPosition = data.getObjectLastPosition().split(",");
                    position = new LatLng(Double.parseDouble(rawPosition[0]), Double.parseDouble(rawPosition[1]));
                }
                fullAddress = getString(R.string.loading);
            }

            if (position != null) {
                // A vehicle without a number gets "-" as its marker title.
                String objectNumber = ("-");
                if (BeanUtils.isNotEmpty(data.getObjectNumber())) {
                    objectNumber = data.getObjectNumber();
                }

                Marker lastMarker = map.addMarker(new MarkerOptions().position(position)
                        .title(objectNumber)
                        .snippet(fullAddress)
                        .icon(BitmapDescriptorFactory.fromBitmap(resource))
                        .draggable(false));
                // This entry lets the info-window click listener map the tapped marker back to
                // this vehicle.
                markerDataMapper.put(lastMarker.getId(), data);
                // A marker from an earlier load for the same vehicle is taken off the map.
                Marker oldMarker = dataMapper.put(data.getObjectIMEI(), lastMarker);
                if (oldMarker != null) {
                    oldMarker.remove();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrash.report(e);
        }
    }

    /**
     * Map event
     */
    OnMapReadyCallback onMapReadyCallback = new OnMapReadyCallback() {
        @Override
        public void onMapReady(GoogleMap googleMap) {
            // When map is loaded
            map = googleMap;
            // The same fixed start position string appears again in the select-all branch of the
            // vehicle spinner, so both places must change together.
            String defPosition = "14.9082492,101.1026373";
            String[] rawDefPosition = defPosition.split(",");
            LatLng position = new LatLng(Double.parseDouble(rawDefPosition[0]), Double.parseDouble(rawDefPosition[1]));
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(position, AppConstant.MAP_DEFAULT_ZOOM));
            // Info-window clicks can only be handled once the map exists, so the listener is
            // attached here.
            map.setOnInfoWindowClickListener(onInfoWindowClickListener);
            map.getUiSettings().setRotateGesturesEnabled(true);
        }
    };

    private GoogleMap.OnInfoWindowClickListener onInfoWindowClickListener = new GoogleMap.OnInfoWindowClickListener() {
        @Override
        public void onInfoWindowClick(Marker marker) {
            // Finds the vehicle through the marker id recorded in setMapMarker.
            Vehicle data = markerDataMapper.get(marker.getId());
            // The detail dialog needs real-time data. Vehicles placed only from their last
            // position show the loading text instead.
            if (BeanUtils.isNotEmpty(data.getRealTimeData())) {
                new VehicleDetailDialog(getActivity(), data).show();
            } else {
                AppUtils.showToast(getActivity(), getString(R.string.loading));
            }
        }
    };

    private AdapterView.OnItemSelectedListener onVehicleSpinnerSelected = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            Vehicle data = vehicleSpinnerAdapter.getItem(position);
            if (BeanUtils.isNotEmpty(data)) {
                if (map != null) {
                    // The select-all entry is recognised by this IMEI value. It returns the camera
                    // to the default start view and hides the info window left open by the last
                    // picked vehicle.
                    if (data.getObjectIMEI().equals("ADAPTER_SELECT_ALL")) {
                        String defPosition = "14.9082492,101.1026373";
                        String[] rawDefPosition = defPosition.split(",");
                        LatLng defaultPosition = new LatLng(Double.parseDouble(rawDefPosition[0]), Double.parseDouble(rawDefPosition[1]));
                        if (lastShownInfoWindowMarker != null) {
                            lastShownInfoWindowMarker.hideInfoWindow();
                        }

                        map.moveCamera(CameraUpdateFactory.newLatLngZoom(defaultPosition, AppConstant.MAP_DEFAULT_ZOOM));
                    } else {
                        // A vehicle whose dataMapper entry is still null has no marker yet, so
                        // selecting it leaves the camera where it is.
                        Marker marker = dataMapper.get(data.getObjectIMEI());
                        if (marker != null) {
                            marker.showInfoWindow();
                            lastShownInfoWindowMarker = marker;
                            // Zooms in to the vehicle level, closer than the default zoom used for
                            // the start view.
                            map.moveCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), AppConstant.MAP_VEHICLE_ZOOM));
                        }
                    }
                }
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

}
