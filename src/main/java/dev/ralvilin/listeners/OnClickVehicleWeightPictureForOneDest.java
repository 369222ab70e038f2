/*
 * Opens a vehicle weight picture dialog for one job and zone when the view is clicked. The job and
 * zone given at construction are wrapped with Parceler into the dialog's arguments. The optional
 * dismiss callback is handed over on each click, so a callback set later through the setter
 * applies to every dialog shown after that.
 */
package dev.ralvilin.listeners;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import dev.ralvilin.api.model.PacJob;
import dev.ralvilin.api.model.PacJobZone;
import dev.ralvilin.common.listeners.OnOneClickListener;
import dev.ralvilin.dialog.VehicleWeightPictureDialog;

import org.parceler.Parcels;

public class OnClickVehicleWeightPictureForOneDest extends OnOneClickListener {

    private AppCompatActivity activity;
    private PacJob pacJob;
    private PacJobZone pacJobZone;
    private VehicleWeightPictureDialog.onDialogDismiss onDialogDismiss;

    public OnClickVehicleWeightPictureForOneDest(AppCompatActivity activity, PacJob pacJob, PacJobZone pacJobZone) {
        // The three-argument form leaves the dismiss callback null until setOnDialogDismiss is
        // called.
        this(activity, pacJob, pacJobZone, null);
    }

    public OnClickVehicleWeightPictureForOneDest(AppCompatActivity activity, PacJob pacJob, PacJobZone pacJobZone, VehicleWeightPictureDialog.onDialogDismiss onDialogDismiss) {
        this.activity = activity;
        this.pacJob = pacJob;
        this.pacJobZone = pacJobZone;
        this.onDialogDismiss = onDialogDismiss;
    }

    public void setOnDialogDismiss(VehicleWeightPictureDialog.onDialogDismiss onDialogDismiss) {
        this.onDialogDismiss = onDialogDismiss;
    }

    @Override
    public void onOneClick(View view) {
        final Bundle intentBundle = new Bundle();
        // The keys "PACJOB" and "PACJOB_ZONE" are what the dialog side has to use to unwrap these
        // values.
        intentBundle.putParcelable("PACJOB", Parcels.wrap(pacJob));
        intentBundle.putParcelable("PACJOB_ZONE", Parcels.wrap(pacJobZone));
        VehicleWeightPictureDialog dialog = new VehicleWeightPictureDialog();
        dialog.setArguments(intentBundle);
        dialog.setOnDialogDismiss(onDialogDismiss);
        // A new dialog is built on every click, and its fragment tag is this listener's simple
        // class name.
        dialog.show(activity.getSupportFragmentManager(), this.getClass().getSimpleName());
    }
}
