/*
 * Shows a modal dialog with a vehicle's live telemetry, driver, maintenance, expiry-alert and
 * location details, plus two values that arrive from the server after the dialog is open. show()
 * drives the sequence. It inflates a fresh layout and binds every view, opens the dialog, and
 * fills the fields from the Vehicle's RealTimeData. It then starts two asynchronous last-park
 * requests whose callbacks replace placeholder text. Tapping the plate number or the nearby-place
 * text asks for confirmation and then opens map directions from the device's current location.
 * Missing values are generally shown as "-".
 */
package dev.ralvilin.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import dev.ralvilin.R;
import dev.ralvilin.api.ApiRequester;
import dev.ralvilin.api.DataUtils;
import dev.ralvilin.api.http.HttpManager;
import dev.ralvilin.api.listener.ResponseAsyncListener;
import dev.ralvilin.api.model.CurrentAddress;
import dev.ralvilin.api.model.LastPark;
import dev.ralvilin.api.model.RealTimeData;
import dev.ralvilin.api.model.Vehicle;
import dev.ralvilin.common.AppConstant;
import dev.ralvilin.common.Controller;
import dev.ralvilin.common.activity.BaseActivity;
import dev.ralvilin.common.listeners.OnOneClickListener;
import dev.ralvilin.common.util.BeanUtils;
import dev.ralvilin.common.util.DateUtils;
import dev.ralvilin.common.util.DialogUtils;
import dev.ralvilin.plugin.googlemap.GoogleMapManager;
import dev.ralvilin.plugin.gpstracker.LocationTracker;

import java.util.ArrayList;

/**
 * Each call to show() builds a new AlertDialog with newly inflated views, so one instance can be
 * shown again. dismiss and cancel act on the most recently built dialog.
 */
public class VehicleDetailDialog {

    private Activity activity;
    private Vehicle vehicle;
    private AlertDialog alertDialog;
    /**
     * The same gray car drawable is used while the icon loads and when loading fails. The image is
     * scaled to fit inside the view.
     */
    private RequestOptions glideRequestOptions;

    private ImageView objectIcon;
    private TextView objectNumber;
    private TextView objectName;
    private TextView objectSpeed;
    private TextView objectFuel;
    private TextView objectAsset;
    private TextView objectStatus;
    private TextView objectMileage;
    private TextView objectSatellite;
    private TextView objectGsm;
    private TextView objectTemp;
    private TextView objectHeading;
    private TextView objectLastUpdate;
    private TextView objectDriver;
    private TextView objectDriverLicense;
    private TextView objectBattery;
    private TextView objectDriveTime;
    private TextView objectEngineOil;
    private TextView objectTyre;
    private TextView objectLatLng;
    private TextView objectAddress;
    private TextView objectNearby;
    private TextView objectFarFromYou;
    private TextView objectLastParking;
    private TextView objectLastEngineOff;

    /**
     * alertContainer wraps alertListLayout and is shown only when at least one expiry row was
     * generated.
     */
    private LinearLayout alertContainer;
    private LinearLayout alertListLayout;
    private Button btnClose;

    /**
     * Only stores the arguments and prepares the image options; no view exists until show() runs
     * initialDialog.
     */
    public VehicleDetailDialog(Activity activity, Vehicle vehicle) {
        this.activity = activity;
        this.vehicle = vehicle;

        glideRequestOptions = new RequestOptions()
                .placeholder(R.drawable.ic_action_car_dark_gray)
                .error(R.drawable.ic_action_car_dark_gray)
                .centerInside();
    }

    /**
     * Must run before displayData and the last-park requests, because it assigns every view field
     * they write to. Touching outside the dialog does not close it; only the close button does.
     */
    private void initialDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_vehicle_detail, null);

        initInstance(view);

        alertDialogBuilder.setView(view);
        alertDialog = alertDialogBuilder.create();
        alertDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Looks up each view in the layout just inflated; an id absent from dialog_vehicle_detail
     * leaves its field null.
     */
    private void initInstance(View view) {
        objectIcon = view.findViewById(R.id.objectIcon);
        objectNumber = view.findViewById(R.id.objectNumber);
        objectName = view.findViewById(R.id.objectName);
        objectSpeed = view.findViewById(R.id.objectSpeed);
        objectFuel = view.findViewById(R.id.objectFuel);
        objectAsset = view.findViewById(R.id.objectAsset);
        objectStatus = view.findViewById(R.id.objectStatus);
        objectMileage = view.findViewById(R.id.objectMileage);
        objectSatellite = view.findViewById(R.id.objectSatellite);
        objectGsm = view.findViewById(R.id.objectGsm);
        objectTemp = view.findViewById(R.id.objectTemp);
        objectHeading = view.findViewById(R.id.objectHeading);
        objectBattery = view.findViewById(R.id.objectBattery);
        objectLastUpdate = view.findViewById(R.id.objectLastUpdate);
        objectDriver = view.findViewById(R.id.objectDriver);
        objectDriverLicense = view.findViewById(R.id.objectDriverLicense);
        objectDriveTime = view.findViewById(R.id.objectDriveTime);
        objectEngineOil = view.findViewById(R.id.objectEngineOil);
        objectTyre = view.findViewById(R.id.objectTyre);
        objectLatLng = view.findViewById(R.id.objectLatLng);
        objectAddress = view.findViewById(R.id.objectAddress);
        objectNearby = view.findViewById(R.id.objectNearby);
        objectFarFromYou = view.findViewById(R.id.objectFarFromYou);
        objectLastParking = view.findViewById(R.id.objectLastParking);
        objectLastEngineOff = view.findViewById(R.id.objectLastEngineOff);

        alertContainer = view.findViewById(R.id.alertContainer);
        alertListLayout = view.findViewById(R.id.alertListLayout);

        btnClose = view.findViewById(R.id.btnClose);
        // The close button dismisses rather than cancels the dialog.
        btnClose.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Fills every field from vehicle.getRealTimeData(); if that is empty, nothing is written and
     * the layout defaults remain. Any exception aborts the remaining steps, such as a non-numeric
     * satellite or GSM string reaching Double.parseDouble. It then shows an error dialog with the
     * exception message, while fields already set keep their values.
     */
    private void displayData() {
        try {
            RealTimeData realTimeData = vehicle.getRealTimeData();
            if (BeanUtils.isNotEmpty(realTimeData)) {
                String imageSrcPath = HttpManager.getInstance().getImageSrcPath();
                // With a server icon name, the icon is loaded from the HttpManager image base path
                // plus that name, with 5 px padding. Otherwise the bundled car drawable is shown
                // without padding.
                if (BeanUtils.isNotEmpty(realTimeData.getObjectIconDefault())) {
                    Glide.with(activity.getApplicationContext())
                            .load(imageSrcPath + realTimeData.getObjectIconDefault())
                            .apply(glideRequestOptions)
                            .into(objectIcon);
                    objectIcon.setPadding(5,5,5,5);
                } else {
                    objectIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_action_car_dark_gray));
                    objectIcon.setPadding(0,0,0,0);
                }
                // Plate and province are joined by a space, each falling back to "-": number
                // "AB123" with no province gives "AB123 -". The text is underlined through
                // Html.fromHtml, and tapping it offers directions to the vehicle.
                String licensePlateNumber = BeanUtils.isNotEmpty(realTimeData.getNumber()) ? realTimeData.getNumber() : "-";
                licensePlateNumber = licensePlateNumber + " "
                        + (BeanUtils.isNotEmpty(realTimeData.getProvince()) ? realTimeData.getProvince() : "-");
                objectNumber.setText(Html.fromHtml("<u>" + licensePlateNumber + "</u>"));
                objectNumber.setOnClickListener(new OnClickVehicleNameListener(realTimeData));
                objectName.setText(BeanUtils.isNotEmpty(realTimeData.getName()) ? realTimeData.getName() : "-");
                // Styling of the status view is left to DataUtils, which receives "-" when the
                // status is missing.
                DataUtils.setVehicleStatusTextViewStyle(objectStatus,
                        BeanUtils.isNotEmpty(realTimeData.getStatus()) ? realTimeData.getStatus() : "-");
                objectLastUpdate.setText(BeanUtils.isNotEmpty(realTimeData.getLastUpdate())
                                ? DateUtils.formatDate(realTimeData.getLastUpdate(), "HH:mm:ss (dd/MM/yyyy)")
                                : "-");
                // A missing address shows the error_address_not_found string instead of "-".
                objectAddress.setText(BeanUtils.isNotEmpty(realTimeData.getAddress()) ? realTimeData.getAddress() : activity.getString(R.string.error_address_not_found));

                // Asset text is the name, then " - " and the sub-name when both exist: "Truck" and
                // "Cold" give "Truck - Cold". With only a sub-name, the "-" placeholder stays and
                // the sub-name is appended directly, giving "-Cold". With neither, the text is
                // "-".
                String assetValueText = "";
                if (!TextUtils.isEmpty(realTimeData.getAssetName())) {
                    assetValueText = realTimeData.getAssetName();
                } else {
                    assetValueText = "-";
                }
                if (!TextUtils.isEmpty(realTimeData.getAssetSubName())) {
                    if (!TextUtils.isEmpty(realTimeData.getAssetName())) {
                        assetValueText = assetValueText + " - ";
                    }
                    assetValueText = assetValueText + realTimeData.getAssetSubName();
                }
                objectAsset.setText(assetValueText);
                // Two odometer readings go side by side, each followed by the km string. MAP is
                // the raw server string, and GPS is the numeric mileage formatted with two
                // decimals by convertNumberToCommaFormat.
                String mileValue = "MAP: "
                        + (!TextUtils.isEmpty(realTimeData.getMile()) ? realTimeData.getMile() : "-")
                        + activity.getString(R.string.km)
                        + " | GPS: "
                        + DataUtils.convertNumberToCommaFormat(realTimeData.getMileage(), 2)
                        + activity.getString(R.string.km);
                objectMileage.setText(mileValue);
                // The satellite string is parsed as a double and formatted with no decimals,
                // followed by the title_disk string.
                objectSatellite.setText(!TextUtils.isEmpty(realTimeData.getSat())
                        ? DataUtils.convertNumberToCommaFormat(Double.parseDouble(realTimeData.getSat()), 0)
                            + " " + activity.getString(R.string.title_disk)
                        : "-");
                // The GSM string is parsed and printed back through Double.toString, so "75" shows
                // as "75.0%".
                objectGsm.setText(!TextUtils.isEmpty(realTimeData.getGsm())
                        ? Double.toString(Double.parseDouble(realTimeData.getGsm())) + "%"
                        : "-");
                objectTemp.setText(!TextUtils.isEmpty(realTimeData.getTemperature())
                        ? realTimeData.getTemperature() + "°C"
                        : "-");
                // Heading and battery are ints with no "-" fallback, so a value of 0 shows as "0°"
                // or "0V.".
                objectHeading.setText(Integer.toString(realTimeData.getCarDirection()).concat("°"));
                objectBattery.setText(Integer.toString(realTimeData.getBatteries()).concat("V."));
                objectDriver.setText(!TextUtils.isEmpty(realTimeData.getDriver()) ? realTimeData.getDriver() : "-");
                objectDriverLicense.setText(!TextUtils.isEmpty(realTimeData.getLicense()) ? realTimeData.getLicense() : "-");
                objectDriveTime.setText(!TextUtils.isEmpty(realTimeData.getDriveTime())
                        ? realTimeData.getDriveTime() + " " + activity.getString(R.string.title_hour)
                        : "-");

                // The oil and tyre rows each need both a positive grade and a non-empty label. A
                // grade of 0 or a missing label shows "-", otherwise the label, the grade with one
                // decimal and the km string.
                if (realTimeData.getOilGrade() > 0 && !TextUtils.isEmpty(realTimeData.getOilGradeText())) {
                    objectEngineOil.setText(realTimeData.getOilGradeText() + " "
                            + DataUtils.convertNumberToCommaFormat(realTimeData.getOilGrade(), 1) + activity.getString(R.string.km));
                } else {
                    objectEngineOil.setText("-");
                }

                if (realTimeData.getTyreGrade() > 0 && !TextUtils.isEmpty(realTimeData.getTyreGradeText())) {
                    objectTyre.setText(realTimeData.getTyreGradeText() + " "
                            + DataUtils.convertNumberToCommaFormat(realTimeData.getTyreGrade(), 1) + activity.getString(R.string.km));
                } else {
                    objectTyre.setText("-");
                }

                objectLatLng.setText(!TextUtils.isEmpty(realTimeData.getLatlng()) ? realTimeData.getLatlng() : "-");

                // A named POI is compared with AppConstant.DISTANCE_NEARBY_AT. At or below that
                // distance, the text is the title_nearby_at string and the underlined name. Above
                // it, the text is title_near_from, the underlined name, and the distance divided
                // by 1000 with two decimals plus km. A named POI also gets a direction click
                // listener; without one, the not-found string is shown and no listener is
                // attached.
                CharSequence nearByText = "";
                if (BeanUtils.isNotEmpty(realTimeData.getNear()) && BeanUtils.isNotEmpty(realTimeData.getNear().getName())) {
                    CurrentAddress.Poi near = realTimeData.getNear();
                    StringBuilder sb = new StringBuilder();
                    if (near.getDistance() <= AppConstant.DISTANCE_NEARBY_AT) {
                        // อยู่ใกล้สถานที่นั้น ๆ ภายใน 200 เมตร
                        sb.append(activity.getString(R.string.title_nearby_at));
                        sb.append(" ");
                        sb.append("<u>");
                        sb.append(near.getName());
                        sb.append("</u>");
                    } else { // มากกว่า 200 เมตร
                        sb.append(activity.getString(R.string.title_near_from));
                        sb.append(" ");
                        sb.append("<u>");
                        sb.append(near.getName());
                        sb.append("</u>");
                        sb.append(" ");
                        sb.append(DataUtils.convertTo2DecimalNumber(near.getDistance() / 1000, 2));
                        sb.append(activity.getString(R.string.km));
                    }
                    if (sb.length() > 0) {
                        objectNearby.setOnClickListener(new OnClickNearByListener(near));
                    }
                    nearByText = sb.length() > 0 ? Html.fromHtml(sb.toString()) : activity.getString(R.string.error_nearby_not_found);
                } else {
                    nearByText = activity.getString(R.string.error_nearby_not_found);
                }
                objectNearby.setText(nearByText);

                // Speed shows one decimal. The box turns red with white text once speed reaches
                // the over-speed limit, and a limit of 0 or less disables the check. Speed 80 with
                // limit 80 is red; with limit 0 it stays gray.
                objectSpeed.setText(DataUtils.convertTo2DecimalNumber(realTimeData.getSpeed(), 1).toString());
                if (realTimeData.getOverSpeed() > 0 && (realTimeData.getSpeed() >= realTimeData.getOverSpeed())) {
                    objectSpeed.setBackground(activity.getResources().getDrawable(R.drawable.background_round_black_border_red));
                    objectSpeed.setTextColor(activity.getResources().getColor(android.R.color.white));
                } else {
                    objectSpeed.setBackground(activity.getResources().getDrawable(R.drawable.background_round_black_border_gray));
                    objectSpeed.setTextColor(activity.getResources().getColor(android.R.color.black));
                }

                // Fuel bands: below 10 percent is red, 10 to 24 is yellow with black text, and 25
                // and above is green. For example, 9 is red, 24 is yellow and 25 is green.
                objectFuel.setText(Integer.toString(realTimeData.getOil()) + "%");
                if (realTimeData.getOil() < 10) {
                    objectFuel.setBackground(activity.getResources().getDrawable(R.drawable.background_round_black_border_red));
                    objectFuel.setTextColor(activity.getResources().getColor(android.R.color.white));
                } else if (realTimeData.getOil() < 25) {
                    objectFuel.setBackground(activity.getResources().getDrawable(R.drawable.background_round_black_border_yellow));
                    objectFuel.setTextColor(activity.getResources().getColor(android.R.color.black));
                } else {
                    objectFuel.setBackground(activity.getResources().getDrawable(R.drawable.background_round_black_border_green));
                    objectFuel.setTextColor(activity.getResources().getColor(android.R.color.white));
                }

                // Distance from the device to the vehicle, or an error string when either position
                // is unknown.
                objectFarFromYou.setText(calculateDistanceFromCurrent(realTimeData.getLatlng()));

                // Expiry alerts are built last and only when realtime data exists, so the
                // container keeps its layout visibility otherwise.
                checkAlertExpired(vehicle);
            }
        } catch (Exception ex) {
            DialogUtils.showAlertDialog(activity, activity.getString(R.string.title_error), ex.getMessage());
            ex.printStackTrace();
        }
    }

    /**
     * Appends one generated row per expiry alert and shows the container, or hides the container
     * when the list is empty. Rows are only ever appended, which relies on show() inflating a new,
     * empty alertListLayout each time.
     */
    private void checkAlertExpired(Vehicle vehicle) {
        ArrayList<LinearLayout> alertList = DataUtils.generateExpiredLayoutListFromVehicleExpire(
                activity, vehicle.getVehicleExpire());
        if (BeanUtils.isNotEmpty(alertList)) {
            for (LinearLayout layout : alertList) {
                alertListLayout.addView(layout);
            }
            alertContainer.setVisibility(View.VISIBLE);
        } else {
            alertContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Order matters. The views are created and the dialog made visible, then the fields are filled
     * synchronously and the two server requests started. Their results arrive later and replace
     * the processing text.
     */
    public void show() {
        initialDialog();
        alertDialog.show();
        displayData();
        calculateLastParking();
        calculateLastEngineOff();
    }

    /**
     * Does nothing if show() has not yet built a dialog.
     */
    public void dismiss() {
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
    }

    /**
     * Does nothing before show(); unlike dismiss, it goes through AlertDialog's cancel path.
     */
    public void cancel() {
        if (alertDialog != null) {
            alertDialog.cancel();
        }
    }

    /**
     * Measures from the location string held by Controller's LocationTracker to the vehicle's
     * latlng string, and both must be non-empty. The float from LocationTracker.calculateDistance
     * is divided by 1000 and formatted with two decimals between title_about and km. For example,
     * 12345 becomes 12.345 before formatting.
     */
    private String calculateDistanceFromCurrent(String latlng) {
        String fromLatLng = Controller.getInstance().getLocationTracker().getLocation();
        String toLatLng = latlng;
        if (!TextUtils.isEmpty(fromLatLng) && !TextUtils.isEmpty(toLatLng)) {
            float distance = LocationTracker.calculateDistance(fromLatLng, toLatLng);
            return activity.getString(R.string.title_about) + " "
                    + DataUtils.convertNumberToCommaFormat(distance / 1000, 2)
                    + " " + activity.getString(R.string.km);
        } else {
            return activity.getString(R.string.error_cannot_find_address);
        }
    }

    /**
     * Asks for the last park record of the vehicle's IMEI with the ENGINE_ON flag and shows
     * title_processing until a callback arrives. Success with a non-empty time difference gives
     * "<time> (<duration>)". An empty record, a missing time difference or an error all give "-".
     */
    private void calculateLastParking() {
        if (objectLastParking != null) {
            objectLastParking.setText(activity.getString(R.string.title_processing));

            ApiRequester.Request(
                    ApiRequester.getService().getLastPark(vehicle.getObjectIMEI(), "ENGINE_ON"),
                    LastPark.class,
                    new ResponseAsyncListener<LastPark>() {
                        @Override
                        public void OnSuccess(LastPark lastPark) {
                            // The field is checked again here because this callback runs later,
                            // after show() has returned.
                            if (objectLastParking != null) {
                                if (BeanUtils.isNotEmpty(lastPark)) {

                                    StringBuilder builder = new StringBuilder();
                                    if (BeanUtils.isNotEmpty(lastPark.getTimeDiff())) {
                                        builder.append(lastPark.getTime())
                                                .append(" (")
                                                .append(DataUtils.getDuration(lastPark.getTimeDiff()))
                                                .append(")");
                                        objectLastParking.setText(builder.toString());
                                    } else {
                                        objectLastParking.setText("-");
                                    }
                                } else {
                                    objectLastParking.setText("-");
                                }
                            }
                        }

                        @Override
                        public void OnError(String error) {
                            if (objectLastParking != null) {
                                objectLastParking.setText("-");
                            }
                        }
                    }
            );
        }
    }

    /**
     * Same flow as calculateLastParking, but with the ENGINE_OFF flag and writing to the
     * last-engine-off row. The two requests are independent and may finish in either order.
     */
    private void calculateLastEngineOff() {
        if (objectLastEngineOff != null) {
            objectLastEngineOff.setText(activity.getString(R.string.title_processing));

            ApiRequester.Request(
                    ApiRequester.getService().getLastPark(vehicle.getObjectIMEI(), "ENGINE_OFF"),
                    LastPark.class,
                    new ResponseAsyncListener<LastPark>() {
                        @Override
                        public void OnSuccess(LastPark lastPark) {
                            if (objectLastEngineOff != null) {
                                if (BeanUtils.isNotEmpty(lastPark)) {

                                    StringBuilder builder = new StringBuilder();
                                    if (BeanUtils.isNotEmpty(lastPark.getTimeDiff())) {
                                        builder.append(lastPark.getTime())
                                                .append(" (")
                                                .append(DataUtils.getDuration(lastPark.getTimeDiff()))
                                                .append(")");
                                        objectLastEngineOff.setText(builder.toString());
                                    } else {
                                        objectLastEngineOff.setText("-");
                                    }
                                } else {
                                    objectLastEngineOff.setText("-");
                                }
                            }
                        }

                        @Override
                        public void OnError(String error) {
                            if (objectLastEngineOff != null) {
                                objectLastEngineOff.setText("-");
                            }
                        }
                    }
            );
        }
    }

    /**
     * Tap handler for the nearby text: confirms with the user, then opens directions from the
     * device to the POI.
     */
    class OnClickNearByListener extends OnOneClickListener {

        private CurrentAddress.Poi nearby;

        public OnClickNearByListener(CurrentAddress.Poi nearby) {
            super();

            this.nearby = nearby;
        }

        @Override
        public void onOneClick(View v) {
            // Uses BaseActivity's tracker rather than the Controller one used for the distance
            // row. With no tracker or no POI, the tap does nothing. The source is read at tap
            // time, not when the dialog was filled.
            LocationTracker locationTracker = BaseActivity.getLocationTracker();
            if (BeanUtils.isNotNull(locationTracker) && BeanUtils.isNotNull(nearby)) {
                final String source = locationTracker.getLocation();
                final String destination = nearby.getLatlng();
                // The prompt names the POI, falling back to its coordinate string when the name is
                // empty.
                String displayName = !TextUtils.isEmpty(nearby.getName()) ? nearby.getName() : nearby.getLatlng();
                String formatMessage = String.format(activity.getString(R.string.confirm_get_nearby_direction), displayName);
                DialogUtils.showConfirmDialog(activity, formatMessage, new DialogUtils.OnOneClickListener() {
                            @Override
                            public void onOneClick(DialogInterface dialog, int which) {
                                // Yes hands both coordinate strings to GoogleMapManager; No only
                                // closes the confirmation, leaving the detail dialog open.
                                GoogleMapManager.launchGoogleMapAppWithDirection(activity, source, destination);
                            }
                        }, new DialogUtils.OnOneClickListener() {
                            @Override
                            public void onOneClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        },

                        activity.getString(R.string.yes),
                        activity.getString(R.string.no));
            }
        }
    }

    /**
     * Tap handler for the plate number: same confirmation flow, with the vehicle's own latlng as
     * the destination.
     */
    class OnClickVehicleNameListener extends OnOneClickListener {

        private RealTimeData realTimeData;

        public OnClickVehicleNameListener(RealTimeData realTimeData) {
            super();

            this.realTimeData = realTimeData;
        }

        @Override
        public void onOneClick(View v) {
            LocationTracker locationTracker = BaseActivity.getLocationTracker();
            if (BeanUtils.isNotNull(locationTracker) && BeanUtils.isNotNull(realTimeData)) {
                final String source = locationTracker.getLocation();
                final String destination = realTimeData.getLatlng();
                // The prompt names the vehicle by plate number, or by its name when the number is
                // empty, reusing the nearby confirmation string.
                String displayName = !TextUtils.isEmpty(realTimeData.getNumber())
                        ? realTimeData.getNumber()
                        : realTimeData.getName();
                String formatMessage = String.format(activity.getString(R.string.confirm_get_nearby_direction), displayName);
                DialogUtils.showConfirmDialog(activity, formatMessage, new DialogUtils.OnOneClickListener() {
                            @Override
                            public void onOneClick(DialogInterface dialog, int which) {
                                GoogleMapManager.launchGoogleMapAppWithDirection(activity, source, destination);
                            }
                        }, new DialogUtils.OnOneClickListener() {
                            @Override
                            public void onOneClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        },

                        activity.getString(R.string.yes),
                        activity.getString(R.string.no));
            }
        }
    }
}
