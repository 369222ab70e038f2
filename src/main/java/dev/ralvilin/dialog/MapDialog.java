/*
 * Shows a vehicle's reported position as a marker with its icon on a map inside a dialog. The
 * dialog is built in the constructor, but the map fragment is looked up and its asynchronous setup
 * started only in show(). When the map is ready, the camera moves to a fixed default point, and
 * setVehicleMarker loads the icon through Glide, either from the server image path or from a
 * bundled drawable. The loaded bitmap arrives in onIconReady, which places the marker, opens its
 * info window and zooms onto it, or shows an error alert when the position is missing.
 */
package dev.ralvilin.dialog;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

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

import dev.ralvilin.R;
import dev.ralvilin.api.http.HttpManager;
import dev.ralvilin.api.model.RealTimeData;
import dev.ralvilin.common.AppConstant;
import dev.ralvilin.common.listeners.OnOneClickListener;
import dev.ralvilin.common.util.BeanUtils;
import dev.ralvilin.common.util.DialogUtils;

/**
 * MAP Dialog
 * <p>
 * Shows a vehicle's real-time position on a Google Map.
 */

public class MapDialog {
    private AppCompatActivity activity;
    private AlertDialog alertDialog;
    private Button btnOk;
    private RequestOptions glideRequestOptions;
    private GoogleMap map;
    private SupportMapFragment mapFragment;

    private RealTimeData realTimeData;
    /**
     * This is read from the HttpManager singleton in initialMap and concatenated directly with the
     * icon name, so any separator has to be part of one of the two strings.
     */
    String imageSrcPath; // base url of the vehicle's icon

    private OnMapReadyCallback onMapReadyCallback = new OnMapReadyCallback() {
        @Override
        public void onMapReady(GoogleMap googleMap) {
            // Until this runs, map stays null; onIconReady uses it without a check, so the icon is
            // asked for only at the end of this callback.
            map = googleMap;

            String zoneLatLng = "14.9082492,101.1026373";

            // adjust Camera position to the default overview point
            String[] zLatLang = zoneLatLng.split(",");
            // The comma-separated string splits into latitude first and longitude second, which is
            // the order LatLng takes.
            LatLng defaultPosition = new LatLng(Double.parseDouble(zLatLang[0]), Double.parseDouble(zLatLang[1]));
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(defaultPosition, AppConstant.MAP_DEFAULT_ZOOM));

            setVehicleMarker();
        }
    };

    /**
     * This Glide target is shared, and each completed icon load adds one more marker to the map.
     */
    private SimpleTarget<Bitmap> onIconReady = new SimpleTarget<Bitmap>() {
        @Override
        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
            // realTimeData was already checked as non-empty in setVehicleMarker before this load
            // started. Only the coordinate strings are checked here, and they are then parsed with
            // Double.parseDouble.
            if (BeanUtils.isNotEmpty(realTimeData.getLat()) && BeanUtils.isNotEmpty(realTimeData.getLng())) {
                LatLng latLng = new LatLng(Double.parseDouble(realTimeData.getLat()), Double.parseDouble(realTimeData.getLng()));
                MarkerOptions pointMarker = new MarkerOptions()
                        .position(latLng)
                        .title(realTimeData.getNumber())
                        .snippet(realTimeData.getStatus())
                        .icon(BitmapDescriptorFactory.fromBitmap(resource))
                        .draggable(false);
                Marker marker = map.addMarker(pointMarker);
                // Opening the info window displays the number as the title and the status as the
                // snippet without needing a tap.
                marker.showInfoWindow();

                // Zoom to level 16
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), AppConstant.MAP_VEHICLE_ZOOM));
            } else {
                DialogUtils.showAlertDialog(activity, activity.getString(R.string.title_error),
                        activity.getString(R.string.error_cannot_find_address));
            }
        }
    };
    public MapDialog(AppCompatActivity activity, RealTimeData realTimeData) {
        this.activity = activity;
        this.realTimeData = realTimeData;
        initialDialog();
    }

    private void initialDialog() {
        AlertDialog.Builder aBuilder = new AlertDialog.Builder(activity);
        View aView = activity.getLayoutInflater().inflate(R.layout.dialog_map, null);
        btnOk = aView.findViewById(R.id.btnOk);
        btnOk.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                dismiss();
            }
        });
        aBuilder.setView(aView);
        alertDialog = aBuilder.create();
        // Taps outside don't close the dialog; btnOk or the back key do.
        alertDialog.setCanceledOnTouchOutside(false);
    }

    private void initialMap() {
        try {
            // Any exception in this block, including a null fragment for that id, is caught and
            // shown as an alert with its message. In that case neither the map callback nor the
            // icon options are set up.
            mapFragment = ((SupportMapFragment) activity.getSupportFragmentManager()
                    .findFragmentById(R.id.dialogVehicleMap));
            mapFragment.getMapAsync(onMapReadyCallback);

            imageSrcPath = HttpManager.getInstance().getImageSrcPath();
            // loading icon configuration
            glideRequestOptions = new RequestOptions()
                    .fitCenter()
                    .format(DecodeFormat.PREFER_ARGB_8888)
                    .override(AppConstant.MAP_DEFAULT_MARKER_SIZE, AppConstant.MAP_DEFAULT_MARKER_SIZE);
        } catch (Exception e) {
            DialogUtils.showAlertDialog(activity, activity.getString(R.string.title_error), e.getMessage());
        }
    }

    public void setVehicleMarker() {
        if (BeanUtils.isNotEmpty(realTimeData)) {
            String vIcon;
            // A vehicle-specific icon name takes priority over the default icon name. If both are
            // empty, a bundled car drawable is loaded instead, so a marker is still drawn.
            if (!TextUtils.isEmpty(realTimeData.getObjectIcon())) vIcon = realTimeData.getObjectIcon();
            else vIcon = realTimeData.getObjectIconDefault();

            if (!TextUtils.isEmpty(vIcon)) {
                Glide.with(activity)
                        .asBitmap()
                        .load(imageSrcPath + vIcon)
                        .apply(glideRequestOptions)
                        .into(onIconReady);
            } else {
                Glide.with(activity)
                        .asBitmap()
                        .load(activity.getResources().getDrawable(R.drawable.ic_action_car_dark_gray))
                        .apply(glideRequestOptions)
                        .into(onIconReady);
            }
        } else {
            // Without data, only an alert is shown, and the map stays at the default point with no
            // marker.
            DialogUtils.showAlertDialog(activity, activity.getString(R.string.title_error),
                    activity.getString(R.string.error_data_not_found));
        }
    }

    /**
     * Order matters: the map and request options must be set up before the icon request, which
     * the map-ready callback makes, and the dialog shown so the fragment can be found.
     */
    public void show() {
        // Every show() repeats the fragment lookup and requests another map callback, which loads
        // the icon again and adds another marker.
        initialMap();
        alertDialog.show();
    }

    public void dismiss() {
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
    }

    public void cancel() {
        if (alertDialog != null) {
            alertDialog.cancel();
        }
    }
}
