/*
 * Lists the zones of one PacJob as RecyclerView rows, each showing the zone's order number, a
 * receive/send tag, its name, its date and a completed or pending icon. Tapping a row opens a
 * choice list. The choices are map directions to the zone, a vehicle weight picture dialog, and,
 * only when the zone has a signature date, the signature image fetched from the server. The job
 * given to the constructor supplies both the zone list and the job passed to the weight dialog.
 * The dismiss callback set through setOnWeightPhotoDialogDismiss is read only when that option is
 * picked, so it can be set at any time before then.
 */
package dev.ralvilin.adapter;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import dev.ralvilin.R;
import dev.ralvilin.api.ApiRequester;
import dev.ralvilin.api.http.HttpManager;
import dev.ralvilin.api.listener.ResponseAsyncListener;
import dev.ralvilin.api.model.PacJob;
import dev.ralvilin.api.model.PacJobZone;
import dev.ralvilin.api.model.SignaturePath;
import dev.ralvilin.common.activity.BaseActivity;
import dev.ralvilin.common.listeners.OnOneClickListener;
import dev.ralvilin.common.util.BeanUtils;
import dev.ralvilin.common.util.DateUtils;
import dev.ralvilin.common.util.DialogUtils;
import dev.ralvilin.dialog.VehicleWeightPictureDialog;
import dev.ralvilin.dialog.ViewImageDialog;
import dev.ralvilin.plugin.googlemap.GoogleMapManager;
import dev.ralvilin.plugin.gpstracker.LocationTracker;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;

public class LocationAdapter extends RecyclerView.Adapter<LocationAdapter.LocationViewHolder> {
    private AppCompatActivity activity;
    private List<PacJobZone> pacJobZoneList = new ArrayList<>();
    private VehicleWeightPictureDialog.onDialogDismiss onWeightPhotoDialogDismiss;
    private PacJob pacJob;

    public LocationAdapter(AppCompatActivity activity, PacJob pacJob) {
        this.activity = activity;
        this.pacJob = pacJob;
        // The adapter uses the job's zone list directly, and getItemCount calls size() on it, so
        // the job must have a non-null zone list.
        this.pacJobZoneList = pacJob.getPacjobZone();
    }

    class LocationViewHolder extends RecyclerView.ViewHolder {
        TextView locationOrder;
        TextView locationType;
        TextView locationName;
        TextView locationDate;
        ImageView locationIcon;
        View parentView;

        public LocationViewHolder(View itemView) {
            super(itemView);
            itemView.setClickable(true);

            parentView = itemView;
            locationOrder = (TextView) itemView.findViewById(R.id.locationOrder);
            locationType = (TextView) itemView.findViewById(R.id.locationType);
            locationName = (TextView) itemView.findViewById(R.id.locationName);
            locationDate = (TextView) itemView.findViewById(R.id.locationDate);
            locationIcon = (ImageView) itemView.findViewById(R.id.locationIcon);
        }
    }

    @Override
    public int getItemCount() {
        return pacJobZoneList.size();
    }

    public PacJobZone getItem(int position) {
        return pacJobZoneList.get(position);
    }

    @Override
    public LocationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View rootView = inflater.inflate(R.layout.adapter_location_list, parent, false);
        LocationViewHolder viewHolder = new LocationViewHolder(rootView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(LocationViewHolder holder, int position) {
        PacJobZone pacJobZone = pacJobZoneList.get(position);

        // Shows the zone's own order field, not its position, so rows keep the numbering the
        // server assigned.
        holder.locationOrder.setText(Integer.toString(pacJobZone.getZoneListOrder()));

        // Type 0 is receive (white text on the receive color) and type 1 is send (black text on
        // the shipping color). Any other value shows "-" in black on white.
        switch (pacJobZone.getZoneType()) {
            case 0:
                holder.locationType.setText(activity.getString(R.string.title_receive));
                holder.locationType.setBackgroundColor(activity.getResources().getColor(R.color.pacjob_status_wait_receive));
                holder.locationType.setTextColor(activity.getResources().getColor(android.R.color.white));
                break;
            case 1:
                holder.locationType.setText(activity.getString(R.string.title_send));
                holder.locationType.setBackgroundColor(activity.getResources().getColor(R.color.pacjob_status_wait_shipping));
                holder.locationType.setTextColor(activity.getResources().getColor(android.R.color.black));
                break;
            default:
                holder.locationType.setText("-");
                holder.locationType.setBackgroundColor(activity.getResources().getColor(android.R.color.white));
                holder.locationType.setTextColor(activity.getResources().getColor(android.R.color.black));
                break;
        }

        holder.locationName.setText(BeanUtils.isNotEmpty(pacJobZone.getZoneName()) ? pacJobZone.getZoneName() : "-");
        // The date is shown as day/month/year with a 24-hour time, or "-" when
        // BeanUtils.isNotEmpty rejects it.
        holder.locationDate.setText(BeanUtils.isNotEmpty(pacJobZone.getZoneDate()) ?
                DateUtils.formatDate(pacJobZone.getZoneDate(), "dd/MM/yyyy HH:mm") : "-");

        // A signature date marks the zone as done with the green check; without one the row shows
        // the gray clock.
        if (BeanUtils.isNotEmpty(pacJobZone.getZoneSignatureDate()))
            holder.locationIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_action_circle_check_green));
        else
            holder.locationIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_action_clock_gray));

        // A new listener is created on every bind, and its constructor builds the choice dialog at
        // once, so each bind creates a dialog even if the row is never tapped.
        holder.parentView.setOnClickListener(new OnClickLocationRow(activity, pacJobZone));
    }

    public void setOnWeightPhotoDialogDismiss(VehicleWeightPictureDialog.onDialogDismiss onWeightPhotoDialogDismiss) {
        this.onWeightPhotoDialogDismiss = onWeightPhotoDialogDismiss;
    }

    /**
     * Listener for one zone row. It prepares the choice dialog when it is created and shows it on
     * each tap; picking an entry dismisses the list and then runs the matching action.
     */
    class OnClickLocationRow extends OnOneClickListener {
        private PacJobZone pacJobZone;
        private AppCompatActivity activity;
        private AlertDialog choiceDialog;
        /**
         * The order of entries matters because onItemClickListener switches on their index: 0 for
         * directions, 1 for the weight picture, 2 for the signature.
         */
        List<String> items = new ArrayList<>();

        /**
         * Init construction
         */
        public OnClickLocationRow(AppCompatActivity activity, PacJobZone pacJobZone) {
            this.pacJobZone = pacJobZone;
            this.activity = activity;

            items.add(activity.getString(R.string.title_watch_direction));
            items.add(activity.getString(R.string.title_vehicle_weight_picture));

            // The signature entry is added only when a signature date exists, so index 2 can be
            // picked only in that case.
            if(BeanUtils.isNotEmpty(pacJobZone.getZoneSignatureDate()))
                items.add(activity.getString(R.string.signature_dialog_title));

            AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AppAlertDialog);
            // onItemClickListener is a field initializer, and those run before the constructor
            // body, so the reference passed here is already set.
            builder.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, items)
                    , onItemClickListener);

            choiceDialog = builder.create();
        }

        @Override
        public void onOneClick(View target) {
            choiceDialog.show();
        }

        private DialogInterface.OnClickListener onItemClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int index) {
                // The choice list is closed first so that it does not stay open under the dialog
                // or map screen opened next.
                dialogInterface.dismiss();

                switch (index) {
                    case 0:
                        // Directions need a tracker, a zone and a non-empty zone point; if any is
                        // missing, an alert reports that the target location cannot be found.
                        LocationTracker tracker = BaseActivity.getLocationTracker();
                        if (BeanUtils.isNotNull(tracker)
                                && BeanUtils.isNotNull(pacJobZone)
                                && BeanUtils.isNotEmpty(pacJobZone.getZonePoint())) {
                            GoogleMapManager.launchGoogleMapAppWithDirection(activity,
                                    tracker.getLocation(),
                                    pacJobZone.getZonePoint());
                        } else {
                            DialogUtils.showAlertDialog(activity, null,
                                    activity.getString(R.string.error_cannot_get_target_location));
                        }
                        break;
                    case 1:
                        Bundle bundle = new Bundle();
                        // The job and zone are wrapped with Parcels and stored under the keys
                        // "PACJOB" and "PACJOB_ZONE" in the dialog's arguments.
                        bundle.putParcelable("PACJOB", Parcels.wrap(pacJob));
                        bundle.putParcelable("PACJOB_ZONE", Parcels.wrap(pacJobZone));
                        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
                        VehicleWeightPictureDialog dialog = new VehicleWeightPictureDialog();
                        dialog.setArguments(bundle);
                        // This reads the outer adapter's current callback when the option is
                        // picked, not when the row was bound, so a later
                        // setOnWeightPhotoDialogDismiss still takes effect.
                        dialog.setOnDialogDismiss(onWeightPhotoDialogDismiss);
                        dialog.show(ft, getClass().getSimpleName());
                        break;
                    case 2:
                        // The signature date is checked again before the request, so nothing is
                        // fetched for a zone without one.
                        if (BeanUtils.isNotEmpty(pacJobZone.getZoneSignatureDate())) {
                            // The progress dialog is shown before the request starts and is
                            // dismissed in both the success and error callbacks.
                            DialogUtils.showProgressDialog(activity, null,
                                    activity.getString(R.string.loading), false);

                            ApiRequester.Request(ApiRequester.getService().getSignaturePathByZoneId(pacJobZone.getPacId(),
                                    pacJobZone.getZoneId()), SignaturePath.class,
                                    new ResponseAsyncListener<SignaturePath>() {
                                        @Override
                                        public void OnSuccess(SignaturePath signaturePath) {
                                            DialogUtils.dismissProgressDialog();
                                            if (BeanUtils.isNotNull(signaturePath) && !TextUtils.isEmpty(signaturePath.getPath())) {
                                                String path = signaturePath.getPath();
                                                // The image address is the server value followed
                                                // directly by the returned path, with no separator
                                                // added between them.
                                                String image = HttpManager.getInstance().getServer() + path;
                                                // The title combines the signature-time label with
                                                // the signature date, formatted as day/month/year
                                                // and 24-hour time.
                                                String title = activity.getString(R.string.title_signature_time) + ": "
                                                        + DateUtils.formatDate(pacJobZone.getZoneSignatureDate(),
                                                        "dd/MM/yyyy HH:mm");

                                                ViewImageDialog dialog = new ViewImageDialog(activity, image, title);
                                                dialog.show();
                                            } else {
                                                // A response that is null or has an empty path is
                                                // treated as a failure and shows the retry alert.
                                                DialogUtils.showAlertDialog(activity,
                                                        activity.getString(R.string.title_error),
                                                        activity.getString(R.string.error_cannot_get_image_please_try_again));
                                            }
                                        }

                                        @Override
                                        public void OnError(String message) {
                                            DialogUtils.dismissProgressDialog();
                                            // The server's error message is shown as it was
                                            // received, under the error title.
                                            DialogUtils.showAlertDialog(activity,
                                                    activity.getString(R.string.title_error),
                                                    message);
                                        }
                                    });
                        }
                        break;
                }
            }
        };
    }
}
