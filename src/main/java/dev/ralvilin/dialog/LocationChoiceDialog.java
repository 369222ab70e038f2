/*
 * Lists the zones of a job in a dialog and reports the one the user taps. Nothing is inflated
 * until the first show(), which builds the dialog and keeps it. Because of this, the zone list is
 * read from the job at that moment and isn't refreshed on later shows. When onlyNotSignatured is
 * set through the four-argument constructor, only zones with no signature date are offered.
 */
package dev.ralvilin.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import dev.ralvilin.R;
import dev.ralvilin.adapter.LocationChoiceAdapter;
import dev.ralvilin.api.model.PacJob;
import dev.ralvilin.api.model.PacJobZone;
import dev.ralvilin.common.util.BeanUtils;
import dev.ralvilin.common.util.DialogUtils;

import java.util.ArrayList;
import java.util.List;

public class LocationChoiceDialog {
    private Activity activity;
    private AlertDialog alertDialog;
    private PacJob pacJob;
    private OnLocationSelected onLocationSelected;
    /**
     * When true, zones that already have a signature date are left out of the list.
     */
    private boolean onlyNotSignatured = false;

    private ListView choiceList;
    private LocationChoiceAdapter locationChoiceAdapter;

    public LocationChoiceDialog(Activity activity, PacJob pacJob, OnLocationSelected onLocationSelected) {
        this.activity = activity;
        this.pacJob = pacJob;
        this.pacJob = pacJob;
        this.onLocationSelected = onLocationSelected;
        this.onlyNotSignatured = false;
    }

    public LocationChoiceDialog(Activity activity, PacJob pacJob, OnLocationSelected onLocationSelected, boolean onlyNotSignatured) {
        this.activity = activity;
        this.pacJob = pacJob;
        this.pacJob = pacJob;
        this.onLocationSelected = onLocationSelected;
        this.onlyNotSignatured = onlyNotSignatured;
    }

    private void initialDialog() {
        AlertDialog.Builder aBuilder = new AlertDialog.Builder(activity);
        View aView = activity.getLayoutInflater().inflate(R.layout.dialog_choice_list, null);
        initInstance(aView);
        aBuilder.setView(aView);
        // The positive button only cancels; picking a row is the other way the dialog closes.
        aBuilder.setPositiveButton(activity.getString(R.string.close), new DialogUtils.OnOneClickListener() {
            @Override
            public void onOneClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });
        alertDialog = aBuilder.create();
        alertDialog.setTitle(activity.getString(R.string.title_select_location));
    }

    private void initInstance(View aView) {
        choiceList = aView.<ListView>findViewById(R.id.choiceList);

        List<PacJobZone> pacJobZones = new ArrayList<>();
        // A null job or a null or empty zone list leaves the adapter with an empty list.
        if (BeanUtils.isNotEmpty(pacJob) && BeanUtils.isNotEmpty(pacJob.getPacjobZone())
                && pacJob.getPacjobZone().size() > 0) {
            if(onlyNotSignatured) { // load only not signatured zone
                for (PacJobZone pacJobZone : pacJob.getPacjobZone()) {
                    if(BeanUtils.isNull(pacJobZone.getZoneSignatureDate()))
                        pacJobZones.add(pacJobZone);
                }
            } else
                pacJobZones = pacJob.getPacjobZone();
        }

        locationChoiceAdapter = new LocationChoiceAdapter(activity, pacJobZones);
        choiceList.setAdapter(locationChoiceAdapter);
        choiceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The callback receives the zone at the tapped position of the adapter's list,
                // which is the filtered list when filtering is on; the dialog then closes.
                if (onLocationSelected != null)
                    onLocationSelected.onSelected(locationChoiceAdapter.getItem(position));
                if (alertDialog != null) alertDialog.dismiss();
            }
        });
    }

    public void show() {
        // The first call inflates and wires the view, and later calls reuse the same dialog.
        if (alertDialog == null) {
            initialDialog();
        }
        alertDialog.show();
    }

    public void dismiss() {
        if (alertDialog != null) alertDialog.dismiss();
    }

    public void cancel() {
        if (alertDialog != null) alertDialog.cancel();
    }

    public interface OnLocationSelected {
        void onSelected(PacJobZone pacJobZone);
    }
}
