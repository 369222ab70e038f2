/*
 * Wires the action, back, detail, check-in and signature buttons of a job screen to the job's
 * current status, and drives the dialogs and server calls behind each button. Callers construct it
 * with an activity and a job, hand over whichever buttons exist along with optional callbacks and
 * a breakpoint, then call manipulate(). That call sets visibility, text and click listeners from
 * the status and from whether the user is a shipping user. Click handlers read the shared job,
 * status code and breakpoint at click time, open confirmation, zone-choice, signature or mileage
 * dialogs, and send requests through ApiRequester. Results reach the owner through the three
 * nested callback interfaces, or by finishing the activity with the job as its result.
 */
package dev.ralvilin.manager;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import dev.ralvilin.PacJobDetailActivity;
import dev.ralvilin.R;
import dev.ralvilin.api.ApiRequester;
import dev.ralvilin.api.DataUtils;
import dev.ralvilin.api.listener.ResponseAsyncListener;
import dev.ralvilin.api.model.CurrentAddress;
import dev.ralvilin.api.model.ObjectLocation;
import dev.ralvilin.api.model.PacJob;
import dev.ralvilin.api.model.PacJobDirectionList;
import dev.ralvilin.api.model.PacJobZone;
import dev.ralvilin.async.UploadSignatureAsyncTask;
import dev.ralvilin.common.AppConstant;
import dev.ralvilin.common.activity.BaseActivity;
import dev.ralvilin.common.listeners.OnOneClickListener;
import dev.ralvilin.common.util.AppUtils;
import dev.ralvilin.common.util.BeanUtils;
import dev.ralvilin.common.util.DialogUtils;
import dev.ralvilin.data.PacJobStatusCode;
import dev.ralvilin.dialog.CheckedInDialog;
import dev.ralvilin.dialog.InputMileageDialog;
import dev.ralvilin.dialog.LocationChoiceDialog;
import dev.ralvilin.plugin.googlemap.GoogleMapManager;
import dev.ralvilin.plugin.gpstracker.LocationTracker;
import dev.ralvilin.plugin.signature.OnAcceptSignatureListeners;
import dev.ralvilin.plugin.signature.SignatureDialog;

import org.parceler.Parcels;

/**
 * Holds one job and its derived status for a screen; a button left null is skipped, so a screen
 * can supply only the buttons it has.
 */
public class PacJobButtonManager {

    private AppCompatActivity activity;
    private PacJob pacJob;
    /**
     * Derived from the job by DataUtils whenever a job passing BeanUtils.isNotEmpty is set, and
     * null until then; manipulate() switches on it, and switching on a null enum throws
     * NullPointerException.
     */
    private PacJobStatusCode pacJobStatusCode;

    /**
     * manipulate() checks each button for null before touching it.
     */
    private Button btnAction, btnBack, btnDetail, btnCheckIn, btnSignature;

    /**
     * A single instance shared with signatureDialog; its zone field decides whether an accepted
     * signature is uploaded for one zone or for the whole job.
     */
    private OnAcceptPacJobSignatureListeners onAcceptPacJobSignatureListeners;
    /**
     * Created once per manager and reused by every signature flow; only its title and extra bundle
     * change between uses.
     */
    private SignatureDialog signatureDialog;

    /**
     * Handed to UploadSignatureAsyncTask at the moment a signature is accepted, so it must be set
     * before the user signs to receive the result.
     */
    private OnUploadSignatureSuccess onUpdloadSignatureSuccess;
    private OnCheckedInSuccess onCheckedInSuccess;
    private OnJobClosedSuccess onJobClosedSuccess;

    /**
     * Next breakpoint the user can check in at; manipulate() shows the check-in button in
     * WAIT_SHIPPING only when it is non-empty, and the check-in click sends its id and order.
     */
    private PacJobDirectionList breakpointToCheckIn;

    /**
     * Without a job the status code stays null, so setPacJob must be called before manipulate().
     */
    public PacJobButtonManager(AppCompatActivity activity) {
        this(activity, null);
    }

    /**
     * Builds the signature listener and dialog up front so that every flow reuses them; the status
     * is derived only when the job passes the emptiness check.
     */
    public PacJobButtonManager(AppCompatActivity activity, PacJob pacJob) {
        this.activity = activity;
        this.pacJob = pacJob;
        onAcceptPacJobSignatureListeners = new OnAcceptPacJobSignatureListeners();
        if (BeanUtils.isNotEmpty(this.pacJob)) {
            pacJobStatusCode = DataUtils.getPacJobStatusCode(pacJob);
        }

        // The job goes under the "PACJOB" key, the same key the back and detail handlers use, and
        // reaches the signature dialog as extra data.
        Bundle extraBundle = new Bundle();
        extraBundle.putParcelable("PACJOB", Parcels.wrap(this.pacJob));
        signatureDialog = new SignatureDialog(activity, onAcceptPacJobSignatureListeners, extraBundle);
        // Outside taps cannot dismiss the signature pad, and no signer name is shown or required.
        signatureDialog.setCanceledOnTouchOutside(false);
        signatureDialog.setSignatureNameEnabled(false);
        signatureDialog.setSignatureNameRequired(false);

        // Assigned here because its declaration further down has no initializer; manipulate() and
        // onClickAction read it to split shipping-user behaviour.
        userManager = UserManager.getInstance();
    }

    /**
     * Replaces the job, but re-derives the status only when the new job passes the emptiness
     * check. Click handlers read the status at click time, while button visibility and text change
     * only when manipulate() runs again.
     */
    public void setPacJob(PacJob pacJob) {
        this.pacJob = pacJob;
        if (BeanUtils.isNotEmpty(pacJob)) {
            pacJobStatusCode = DataUtils.getPacJobStatusCode(pacJob);
        }
    }

    public PacJob getPacJob() {
        return this.pacJob;
    }

    public PacJobStatusCode getPacJobStatusCode() {
        return this.pacJobStatusCode;
    }

    public Button getBtnAction() {
        return btnAction;
    }

    public void setBtnAction(Button btnAction) {
        this.btnAction = btnAction;
    }

    public Button getBtnBack() {
        return btnBack;
    }

    public void setBtnBack(Button btnBack) {
        this.btnBack = btnBack;
    }

    public Button getBtnDetail() {
        return btnDetail;
    }

    public void setBtnDetail(Button btnDetail) {
        this.btnDetail = btnDetail;
    }

    public Button getBtnCheckIn() {
        return btnCheckIn;
    }

    public void setBtnCheckIn(Button btnCheckIn) {
        this.btnCheckIn = btnCheckIn;
    }

    /**
     * Sets the button and the breakpoint together; this matches calling setBtnCheckIn and then
     * setBreakpointToCheckIn.
     */
    public void setBtnCheckIn(Button btnCheckIn, PacJobDirectionList breakPoint) {
        this.btnCheckIn = btnCheckIn;
        this.breakpointToCheckIn = breakPoint;
    }

    public Button getBtnSignature() {
        return btnSignature;
    }

    public void setBtnSignature(Button btnSignature) {
        this.btnSignature = btnSignature;
    }

    /**
     * Sets the button and the upload callback together; the callback is used by whichever
     * signature flow ends in an upload.
     */
    public void setBtnSignature(Button btnSignature, OnUploadSignatureSuccess onSuccess) {
        this.btnSignature = btnSignature;
        onUpdloadSignatureSuccess = onSuccess;
    }

    public void setOnJobClosedSuccess(OnJobClosedSuccess onJobClosedSuccess) {
        this.onJobClosedSuccess = onJobClosedSuccess;
    }

    public OnUploadSignatureSuccess getOnUpdloadSignatureSucess() {
        return onUpdloadSignatureSuccess;
    }

    public void setOnUpdloadSignatureSuccess(OnUploadSignatureSuccess onSuccess) {
        onUpdloadSignatureSuccess = onSuccess;
    }

    public OnCheckedInSuccess getOnCheckedInSuccess() {
        return onCheckedInSuccess;
    }

    public void setOnCheckedInSuccess(OnCheckedInSuccess onCheckedInSuccess) {
        this.onCheckedInSuccess = onCheckedInSuccess;
    }

    /**
     * Must run after the buttons, breakpoint and close callback are set, because it reads them
     * only here; later changes need another call. Back, detail and check-in get their listeners
     * whenever they are present, and the status then decides what the action, signature and
     * check-in buttons show.
     */
    public void manipulate() {

        if (btnBack != null) btnBack.setOnClickListener(onClickBackListeners);
        if (btnDetail != null) btnDetail.setOnClickListener(onClickDetailListeners);
        if (btnCheckIn != null) btnCheckIn.setOnClickListener(onCLickCheckIn);

        // For example, a non-shipping user with a single-destination job in WAIT_SHIPPING gets an
        // action button for going to the shipping location and a receiver-signature button. The
        // check-in button appears only if a breakpoint was provided.
        switch (pacJobStatusCode) {
            case WAIT_CONFIRM:
                if (btnAction != null) {
                    btnAction.setOnClickListener(onClickAction);
                    btnAction.setVisibility(View.VISIBLE);
                    // Shipping users get a vehicle-location button instead of job confirmation;
                    // onClickAction makes the same split when the button is clicked.
                    if (userManager.isShipping()) {
                        btnAction.setText(activity.getString(R.string.title_watch_vehicle_location));
                    } else {
                        btnAction.setText(activity.getString(R.string.confirm_job));
                    }
                }
                if (btnSignature != null) {
                    btnSignature.setVisibility(View.GONE);
                }
                if (btnCheckIn != null) {
                    btnCheckIn.setVisibility(View.GONE);
                }
                break;
            // Both waiting states share one branch, and the status is checked again inside it to
            // pick the receive or shipping texts.
            case WAIT_RECEIVE:
            case WAIT_SHIPPING:
                if (btnAction != null) {
                    btnAction.setVisibility(View.VISIBLE);
                    if (userManager.isShipping()) {
                        btnAction.setOnClickListener(onClickAction);
                        btnAction.setText(activity.getString(R.string.title_watch_vehicle_location));
                    } else {
                        // A multi-destination job has no single target, so the button opens a zone
                        // choice and navigates to the zone picked.
                        if (pacJob.isMultiDest()) {
                            btnAction.setOnClickListener(OnClickActionForMultiDest);
                            btnAction.setText(activity.getString(R.string.navigator));
                        } else {
                            btnAction.setOnClickListener(onClickAction);
                            if (pacJobStatusCode == PacJobStatusCode.WAIT_RECEIVE) {
                                btnAction.setText(activity.getString(R.string.title_go_to_location_receive));
                            } else {
                                btnAction.setText(activity.getString(R.string.title_go_to_location_shipping));
                            }
                        }
                    }
                }
                if (btnSignature != null) {
                    // Shipping users never sign; other users sign per chosen zone for a
                    // multi-destination job, or as sender or receiver depending on the status.
                    if (userManager.isShipping()) {
                        btnSignature.setVisibility(View.GONE);
                    } else {
                        btnSignature.setVisibility(View.VISIBLE);
                        if (pacJob.isMultiDest()) {
                            btnSignature.setOnClickListener(onClickSignatureForMultiDest);
                            btnSignature.setText(activity.getString(R.string.title_fill_signature));
                        } else {
                            btnSignature.setOnClickListener(onClickSignature);
                            if (pacJobStatusCode == PacJobStatusCode.WAIT_RECEIVE) {
                                btnSignature.setText(activity.getString(R.string.title_signature_sender));
                            } else {
                                btnSignature.setText(activity.getString(R.string.title_signature_receiver));
                            }
                        }
                    }
                }
                if (btnCheckIn != null) {
                    if (userManager.isShipping()) {
                        btnCheckIn.setVisibility(View.GONE);
                    } else {
                        // Check-in applies only while shipping and only when a breakpoint is
                        // known; in WAIT_RECEIVE the button is hidden.
                        if (pacJobStatusCode == PacJobStatusCode.WAIT_SHIPPING) {
                            if (BeanUtils.isNotEmpty(breakpointToCheckIn)) {
                                btnCheckIn.setVisibility(View.VISIBLE);
                            } else {
                                btnCheckIn.setVisibility(View.GONE);
                            }
                        } else {
                            btnCheckIn.setVisibility(View.GONE);
                        }
                    }
                }
                break;
            case FINISHED:
                if (btnAction != null) {
                    btnAction.setText(activity.getString(R.string.title_pacjob_close));
                    // The close button is offered only to non-shipping users who have a close
                    // callback, with a non-empty job and no check-out mileage recorded yet.
                    // Otherwise it is hidden and any listener set by an earlier call is removed.
                    if (onJobClosedSuccess != null &&
                            !UserManager.getInstance().isShipping() &&
                            BeanUtils.isNotEmpty(pacJob) &&
                            TextUtils.isEmpty(pacJob.getMileageCheckOut())) {
                        btnAction.setVisibility(View.VISIBLE);
                        btnAction.setOnClickListener(onCLickPacJobClose);
                    } else {
                        btnAction.setVisibility(View.GONE);
                        btnAction.setOnClickListener(null);
                    }
                }
                if (btnSignature != null) {
                    btnSignature.setVisibility(View.GONE);
                }
                if (btnCheckIn != null) {
                    btnCheckIn.setVisibility(View.GONE);
                }
                break;
            // Closed and cancelled jobs offer no status actions; back and detail keep the
            // listeners set above.
            case CLOSED:
            case CANCELLED:
                if (btnAction != null) {
                    btnAction.setText(null);
                    btnAction.setVisibility(View.GONE);
                }
                if (btnSignature != null) {
                    btnSignature.setVisibility(View.GONE);
                }
                if (btnCheckIn != null) {
                    btnCheckIn.setVisibility(View.GONE);
                }
                break;
            // Any other status hides every status button and also the detail button, while back
            // stays as it was.
            default:
                if (btnAction != null)
                    btnAction.setVisibility(View.GONE);
                if (btnSignature != null)
                    btnSignature.setVisibility(View.GONE);
                if (btnCheckIn != null)
                    btnCheckIn.setVisibility(View.GONE);
                if (btnDetail != null) {
                    btnDetail.setVisibility(View.GONE);
                }
                break;
        }
    }

    /**
     * Receives the bitmap from signatureDialog. pacJobZone is set by the zone-choice flow and
     * reset to null by the single-destination flow before the pad opens.
     */
    private class OnAcceptPacJobSignatureListeners implements OnAcceptSignatureListeners {

        private PacJobZone pacJobZone;

        public OnAcceptPacJobSignatureListeners() {
        }

        public PacJobZone getPacJobZone() {
            return pacJobZone;
        }

        public void setPacJobZone(PacJobZone pacJobZone) {
            this.pacJobZone = pacJobZone;
        }

        @Override
        public void onAccept(Bitmap bitmap, String description, Bundle extra) {
            // A per-zone upload needs a multi-destination job, a status other than WAIT_CONFIRM
            // and a chosen zone; confirming a multi-destination job in WAIT_CONFIRM still uploads
            // for the whole job. Both tasks run on AsyncTask's thread pool executor rather than
            // the default serial one.
            if (pacJob.isMultiDest() && pacJobStatusCode != PacJobStatusCode.WAIT_CONFIRM && BeanUtils.isNotEmpty(pacJobZone)) {
                new UploadSignatureAsyncTask(activity, pacJob, pacJobZone, bitmap, onUpdloadSignatureSuccess).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                new UploadSignatureAsyncTask(activity, pacJob, bitmap, onUpdloadSignatureSuccess).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }

    /**
     * Returns the current job, including any check-in marked locally, to the caller as RESULT_OK,
     * then finishes the activity.
     */
    private OnOneClickListener onClickBackListeners = new OnOneClickListener() {
        @Override
        public void onOneClick(View view) {
            Intent i = new Intent();
            i.putExtra("PACJOB", Parcels.wrap(pacJob));
            activity.setResult(Activity.RESULT_OK, i);
            activity.finish();
        }
    };

    /**
     * Opens the detail screen with REQUEST_CODE_DETAIL, so its result arrives in the host
     * activity's onActivityResult and not here.
     */
    private OnOneClickListener onClickDetailListeners = new OnOneClickListener() {
        @Override
        public void onOneClick(View view) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("PACJOB", Parcels.wrap(pacJob));
            AppUtils.startNewActivityWithResult(activity, PacJobDetailActivity.class, bundle, AppConstant.REQUEST_CODE_DETAIL);
        }
    };

    /**
     * Handles the zone picked for a multi-destination signature. The zone is stored in the
     * signature listener and added to the dialog's extras before any dialog opens, so both the
     * upload and the dialog see it.
     */
    private LocationChoiceDialog.OnLocationSelected onLocationSelectedForSignature = new LocationChoiceDialog.OnLocationSelected() {
        @Override
        public void onSelected(PacJobZone pacJobZone) {
            if (BeanUtils.isNotEmpty(pacJobZone)) {
                onAcceptPacJobSignatureListeners.setPacJobZone(pacJobZone);

                Bundle b = new Bundle();
                b.putParcelable("PACJOB_ZONE", Parcels.wrap(pacJobZone));
                signatureDialog.putExtraBundle(b);

                // Zone type 1 gives a receiver title and any other type a sender title, matching
                // the single-destination titles for WAIT_SHIPPING and WAIT_RECEIVE.
                signatureDialog.setSignatureTitle(activity.getString(R.string.signature_dialog_title)
                        + (pacJobZone.getZoneType() == 1 ? activity.getString(R.string.receiver) : activity.getString(R.string.sender)));

                // A zone without a point skips the distance check entirely.
                final String targetLocation = pacJobZone.getZonePoint();
                if (!TextUtils.isEmpty(targetLocation)) {
                    float distance = LocationTracker.calculateDistance(BaseActivity.getLocationTracker().getLocation(), targetLocation);
                    // The distance is compared against DEFAULT_DISTANCE_FOR_SIGNATURE (300) and divided by
                    // 1000 for display, so it is taken to be in metres; for example 1234.5 is
                    // shown as "1.23" with two decimals. Within that range, or when the zone has
                    // no point, the signature dialog opens without a warning.
                    if (distance > AppConstant.DEFAULT_DISTANCE_FOR_SIGNATURE) {
                        // The place is named by the zone name, or by the zone detail when the name
                        // is empty.
                        String preMsg = String.format(activity.getString(R.string.confirm_signature_when_far_from_location),
                                (!TextUtils.isEmpty(pacJobZone.getZoneName()) ? pacJobZone.getZoneName() : pacJobZone.getZoneDetail()),
                                DataUtils.convertNumberToCommaFormat(distance / 1000, 2));
                        DialogUtils.showConfirmDialog(
                                activity,
                                activity.getString(R.string.title_caution) + "\n\n" + preMsg,
                                new DialogUtils.OnOneClickListener() {
                                    @Override
                                    public void onOneClick(DialogInterface dialogInterface, int i) {

                                        // Confirming lets the user sign despite the distance;
                                        // cancelling ends the flow without opening the pad.
                                        showSignatureDialog();
                                    }
                                },
                                new DialogUtils.OnOneClickListener() {
                                    @Override
                                    public void onOneClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.cancel();
                                    }
                                },
                                activity.getString(R.string.confirm),
                                activity.getString(R.string.cancel));
                    } else {
                        showSignatureDialog();
                    }
                } else {
                    showSignatureDialog();
                }
            }
        }
    };

    /**
     * Handles multi-destination navigation. Zone type 1 uses the shipping prompt and any other
     * type the receive prompt; confirming launches map navigation from the tracker's location to
     * the zone point.
     */
    private LocationChoiceDialog.OnLocationSelected onLocationSelectedForNavigator = new LocationChoiceDialog.OnLocationSelected() {
        @Override
        public void onSelected(final PacJobZone pacJobZone) {
            if (BeanUtils.isNotEmpty(pacJobZone)) {
                String targetToShow = (!TextUtils.isEmpty(pacJobZone.getZoneName()) ? pacJobZone.getZoneName() : pacJobZone.getZoneDetail());
                String text = null;
                if (pacJobZone.getZoneType() == 1) {
                    text = String.format(activity.getString(R.string.confirm_navigate_to_location_shipping_2), targetToShow);
                } else {
                    text = String.format(activity.getString(R.string.confirm_navigate_to_location_receive_2), targetToShow);
                }
                DialogUtils.showConfirmDialog(
                        activity,
                        text,
                        new DialogUtils.OnOneClickListener() {
                            @Override
                            public void onOneClick(DialogInterface dialogInterface, int i) {
                                // The current location is read when the user confirms, not when
                                // the zone was picked.
                                String myLocation = BaseActivity.getLocationTracker().getLocation();
                                String targetLocation = pacJobZone.getZonePoint();
                                if (!TextUtils.isEmpty(targetLocation)) {
                                    GoogleMapManager.launchGoogleMapAppWithNavigation(activity, myLocation, targetLocation);
                                } else {
                                    DialogUtils.showAlertDialog(activity, activity.getString(R.string.title_error),
                                            activity.getString(R.string.error_cannot_get_target_location));
                                }
                            }
                        },
                        new DialogUtils.OnOneClickListener() {
                            @Override
                            public void onOneClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        },
                        activity.getString(R.string.yes),
                        activity.getString(R.string.no));
            }
        }
    };

    /**
     * Every signature flow passes through here. When the job asks for remark confirmation
     * (getRemarkConfirm() == 1) and has a remark, the user must accept that remark before the
     * signature pad opens; otherwise the pad opens directly.
     */
    private void showSignatureDialog() {
        if (pacJob != null && pacJob.getRemarkConfirm() == 1 && !TextUtils.isEmpty(pacJob.getRemark())) {
            DialogUtils.showConfirmDialog(activity,
                    activity.getString(R.string.title_pacjob_remark),
                    pacJob.getRemark(),
                    new DialogUtils.OnOneClickListener() {
                        @Override
                        public void onOneClick(DialogInterface dialogInterface, int i) {
                            signatureDialog.show();
                        }
                    },
                    new DialogUtils.OnOneClickListener() {
                        @Override
                        public void onOneClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.cancel();
                        }
                    },
                    activity.getString(R.string.gesture_signature),
                    activity.getString(R.string.cancel));
        } else {
            signatureDialog.show();
        }
    }

    /**
     * A multi-destination signature starts by choosing a zone; onLocationSelectedForSignature
     * continues the flow with that zone.
     */
    private OnOneClickListener onClickSignatureForMultiDest = new OnOneClickListener() {
        @Override
        public void onOneClick(View view) {
            new LocationChoiceDialog(activity, pacJob, onLocationSelectedForSignature, true).show();
        }
    };

    private OnOneClickListener onClickSignature = new OnOneClickListener() {
        @Override
        public void onOneClick(View view) {
            // Clearing the zone makes onAccept take the whole-job upload, even if an earlier
            // multi-destination choice left a zone set.
            onAcceptPacJobSignatureListeners.setPacJobZone(null);
            // Other statuses do nothing here; manipulate() shows this button only in WAIT_RECEIVE
            // and WAIT_SHIPPING.
            switch (pacJobStatusCode) {
                case WAIT_RECEIVE:
                    signatureDialog.setSignatureTitle(activity.getString(R.string.signature_dialog_title)
                            + activity.getString(R.string.sender));
                    showSignatureDialog();
                    break;
                case WAIT_SHIPPING:
                    signatureDialog.setSignatureTitle(activity.getString(R.string.signature_dialog_title)
                            + activity.getString(R.string.receiver));
                    showSignatureDialog();
                    break;
            }
        }
    };

    /**
     * Uses the status read at click time: navigation for the two waiting states, confirmation by
     * signature for WAIT_CONFIRM, and nothing for any other status. Shipping users see the
     * vehicle's location instead.
     */
    private OnOneClickListener onClickAction = new OnOneClickListener() {
        @Override
        public void onOneClick(View view) {

            if (userManager.isShipping()) {
                if (BeanUtils.isNotEmpty(pacJob))
                    showVehicleCurrentLocation(pacJob.getObjectId());
            } else {
                switch (pacJobStatusCode) {
                    case WAIT_RECEIVE:
                        showConfirmNavigation();
                        break;
                    case WAIT_SHIPPING:
                        showConfirmNavigation();
                        break;
                    case WAIT_CONFIRM:
                        signatureDialog.setSignatureTitle(activity.getString(R.string.signature_dialog_title)
                                + activity.getString(R.string.job_confirmer));
                        showSignatureDialog();
                        break;
                }
            }


        }
    };

    private OnOneClickListener OnClickActionForMultiDest = new OnOneClickListener() {
        @Override
        public void onOneClick(View view) {
            new LocationChoiceDialog(activity, pacJob, onLocationSelectedForNavigator).show();
        }
    };

    /**
     * Takes as target the first non-null zone whose type matches the status: type 1 for
     * WAIT_SHIPPING, type 0 for WAIT_RECEIVE. For example, zones [type 0 at A, type 1 at B] in
     * WAIT_SHIPPING navigate to B.
     */
    private void showConfirmNavigation() {
        String text = pacJobStatusCode == PacJobStatusCode.WAIT_SHIPPING ?
                activity.getString(R.string.confirm_navigate_to_location_shipping) : activity.getString(R.string.confirm_navigate_to_location_receive);
        DialogUtils.showConfirmDialog(
                activity,
                text,
                new DialogUtils.OnOneClickListener() {
                    @Override
                    public void onOneClick(DialogInterface dialogInterface, int i) {
                        String myLocation = BaseActivity.getLocationTracker().getLocation();
                        String targetLocation = "";
                        if (BeanUtils.isNotNull(pacJob.getPacjobZone()) && pacJob.getPacjobZone().size() > 0) {
                            for (PacJobZone pacJobZone : pacJob.getPacjobZone()) {
                                if (BeanUtils.isNotNull(pacJobZone)) {
                                    if ((pacJobZone.getZoneType() == 1 &&
                                            pacJobStatusCode == PacJobStatusCode.WAIT_SHIPPING) ||
                                            (pacJobZone.getZoneType() == 0 &&
                                                    pacJobStatusCode == PacJobStatusCode.WAIT_RECEIVE)) {
                                        targetLocation = pacJobZone.getZonePoint();
                                        break;
                                    }
                                }
                            }
                        }
                        // With no matching zone, or a matching zone with an empty point, the
                        // target stays empty and an error dialog replaces navigation.
                        if (!TextUtils.isEmpty(targetLocation)) {
                            GoogleMapManager.launchGoogleMapAppWithNavigation(activity, myLocation, targetLocation);
                        } else {
                            DialogUtils.showAlertDialog(activity, activity.getString(R.string.title_error),
                                    activity.getString(R.string.error_cannot_get_target_location));
                        }
                    }
                },
                new DialogUtils.OnOneClickListener() {
                    @Override
                    public void onOneClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                },
                activity.getString(R.string.yes),
                activity.getString(R.string.no));
    }

    /**
     * Check-in needs both a known breakpoint and a current user location, and each missing piece
     * gets its own alert.
     */
    private OnOneClickListener onCLickCheckIn = new OnOneClickListener() {
        @Override
        public void onOneClick(View view) {

            if (BeanUtils.isNotNull(breakpointToCheckIn)) {

                // Captured once here and reused in the request and in the checked-in dialog, so
                // both refer to the same reading.
                final String userLocation = BaseActivity.getLocationTracker().getLocation();
                if (BeanUtils.isNotNull(userLocation)) {
                    LocationTracker.calculateDistance(userLocation, breakpointToCheckIn.getDirectionLatLng());
                    String targetLocationName = (!TextUtils.isEmpty(breakpointToCheckIn.getDirectionAddress()) ? breakpointToCheckIn.getDirectionAddress() : breakpointToCheckIn.getDirectionLatLng());
                    String text = String.format(activity.getString(R.string.confirm_check_in), targetLocationName);
                    DialogUtils.showConfirmDialog(
                            activity,
                            text,
                            new DialogUtils.OnOneClickListener() {
                                @Override
                                public void onOneClick(DialogInterface dialogInterface, int i) {
                                    DialogUtils.showProgressDialog(activity, null, activity.getString(R.string.checking_in), false);
                                    // Sends the breakpoint's direction id and list order with the
                                    // raw user location; the address in the reply is used only for
                                    // display.
                                    ApiRequester.Request(ApiRequester.getService().checkInBreakPoint(
                                                    breakpointToCheckIn.getDirectionId(), breakpointToCheckIn.getDirectionListOrder(), userLocation),
                                            CurrentAddress.Address.class,
                                            new ResponseAsyncListener<CurrentAddress.Address>() {
                                                @Override
                                                public void OnSuccess(CurrentAddress.Address response) {
                                                    // Mark the matching breakpoint of the first direction as checked in
                                                    if (BeanUtils.isNotNull(pacJob.getPacjobDirection()) &&
                                                            BeanUtils.isNotNull(pacJob.getPacjobDirection().get(0)) &&
                                                            BeanUtils.isNotNull(pacJob.getPacjobDirection().get(0).getDirectionList())) {
                                                        // A match needs both the id and the list order, and
                                                        // the loop stops at the first hit. If nothing
                                                        // matches, the job is left unchanged but the
                                                        // callback still fires.
                                                        for (int i = 0; i < pacJob.getPacjobDirection().get(0).getDirectionList().size(); i++) {
                                                            if (pacJob.getPacjobDirection().get(0).getDirectionList().get(i).getDirectionId() ==
                                                                    breakpointToCheckIn.getDirectionId() &&
                                                                    pacJob.getPacjobDirection().get(0).getDirectionList().get(i).getDirectionListOrder() ==
                                                                            breakpointToCheckIn.getDirectionListOrder()) {
                                                                pacJob.getPacjobDirection().get(0).getDirectionList().get(i).setDirectionCheckIn(1);
                                                                break;
                                                            }
                                                        }
                                                    }
                                                    // The callback receives the locally updated job, not
                                                    // a job from the server.
                                                    if (onCheckedInSuccess != null) {
                                                        onCheckedInSuccess.checkedIn(pacJob);
                                                    }
                                                    DialogUtils.dismissProgressDialog();
                                                    // The dialog shows where the user was, preferring
                                                    // the server's short address over the raw location,
                                                    // next to the breakpoint's address or, without one,
                                                    // its coordinates.
                                                    CheckedInDialog dialog = new CheckedInDialog(activity, (BeanUtils.isNotEmpty(response)
                                                            ? response.getShortAddress() : userLocation),
                                                            (BeanUtils.isNotEmpty(breakpointToCheckIn.getDirectionAddress())
                                                                    ? breakpointToCheckIn.getDirectionAddress() : breakpointToCheckIn.getDirectionLatLng()));
                                                    dialog.show();
                                                }

                                                @Override
                                                public void OnError(String errorMsg) {
                                                    // A failure leaves the job unmarked and does not
                                                    // call onCheckedInSuccess.
                                                    DialogUtils.dismissProgressDialog();
                                                    DialogUtils.showAlertDialog(activity, activity.getString(R.string.title_error), errorMsg);
                                                }
                                            }
                                    );
                                }
                            },
                            new DialogUtils.OnOneClickListener() {
                                @Override
                                public void onOneClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            },
                            activity.getString(R.string.confirm),
                            activity.getString(R.string.cancel));
                } else
                    DialogUtils.showAlertDialog(activity, null, activity.getString(R.string.error_cannot_check_in_user_location_not_found));
            } else {
                DialogUtils.showAlertDialog(activity, activity.getString(R.string.title_error), activity.getString(R.string.error_cannot_check_in_next_breakpoint_not_found));
            }
        }
    };

    /**
     * Closing first tries a plain checkout. If the server answers LOG_NOT_FOUND or
     * OBJECT_NOT_FOUND (compared ignoring case), the mileage dialog collects a value and
     * inputCloseJobMileageCallback retries with it. Both successful paths hand the server's job to
     * onJobClosedSuccess.
     */
    private OnOneClickListener onCLickPacJobClose = new OnOneClickListener() {
        @Override
        public void onOneClick(View view) {
            if (pacJob != null) {
                String txt = String.format(activity.getString(R.string.confirm_close_job), pacJob.getTransportOrderNo());
                DialogUtils.showConfirmDialog(
                        activity,
                        txt,
                        new DialogUtils.OnOneClickListener() {
                            @Override
                            public void onOneClick(DialogInterface dialogInterface, int i) {
                                DialogUtils.showProgressDialog(activity, null, activity.getString(R.string.closing_job), false);
                                // The first attempt sends only the job id, with no mileage or
                                // location.
                                ApiRequester.Request(ApiRequester.getService().checkoutJob(pacJob.getPacId()),
                                        PacJob.class,
                                        new ResponseAsyncListener<PacJob>() {
                                            @Override
                                            public void OnSuccess(PacJob response) {
                                                // Dismissed first on both outcomes, so the progress
                                                // dialog never outlives the request.
                                                DialogUtils.dismissProgressDialog();
                                                if (onJobClosedSuccess != null) {
                                                    onJobClosedSuccess.jobClosed(response);
                                                }
                                            }

                                            @Override
                                            public void OnError(String errorMsg) {
                                                DialogUtils.dismissProgressDialog();
                                                // A null message falls through to a plain error
                                                // alert rather than the mileage prompt.
                                                if (errorMsg != null && (errorMsg.equalsIgnoreCase("LOG_NOT_FOUND") || errorMsg.equalsIgnoreCase("OBJECT_NOT_FOUND"))) {
                                                    new InputMileageDialog(activity, inputCloseJobMileageCallback).show();
                                                } else {
                                                    DialogUtils.showAlertDialog(activity, activity.getString(R.string.title_error), errorMsg);
                                                }
                                            }
                                        });
                            }
                        },
                        new DialogUtils.OnOneClickListener() {
                            @Override
                            public void onOneClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        },
                        activity.getString(R.string.confirm),
                        activity.getString(R.string.cancel));
            }

        }
    };

    /**
     * Second closing attempt: sends the entered mileage and the tracker's current location along
     * with the job id.
     */
    private InputMileageDialog.InputMileageCallback inputCloseJobMileageCallback = new InputMileageDialog.InputMileageCallback() {
        @Override
        public void onConfirm(int mileage) {
            DialogUtils.showProgressDialog(activity, null, activity.getString(R.string.closing_job), false);
            String location = BaseActivity.getLocationTracker().getLocation();
            ApiRequester.Request(ApiRequester.getService().saveMileageAndCheckOutJob(pacJob.getPacId(), mileage, location),
                    PacJob.class,
                    new ResponseAsyncListener<PacJob>() {
                        @Override
                        public void OnSuccess(PacJob response) {
                            DialogUtils.dismissProgressDialog();
                            if (onJobClosedSuccess != null) {
                                onJobClosedSuccess.jobClosed(response);
                            }
                        }

                        @Override
                        public void OnError(String errorMsg) {
                            // A failure here ends the flow; the mileage dialog is not shown again.
                            DialogUtils.dismissProgressDialog();
                            DialogUtils.showAlertDialog(activity, activity.getString(R.string.title_error), errorMsg);
                        }
                    });
        }
    };

    /**
     * Set in the constructor and read wherever shipping users get different behaviour.
     */
    private UserManager userManager;

    /**
     * Receives the server's job after a signature upload; it is passed through to
     * UploadSignatureAsyncTask.
     */
    public interface OnUploadSignatureSuccess {
        void uploadSuccess(PacJob response);
    }

    /**
     * Receives the same job instance, with the checked-in breakpoint marked.
     */
    public interface OnCheckedInSuccess {
        void checkedIn(PacJob pacJob);
    }

    /**
     * Receives the job returned by either closing request.
     */
    public interface OnJobClosedSuccess {
        void jobClosed(PacJob pacJob);
    }

    public PacJobDirectionList getBreakpointToCheckIn() {
        return breakpointToCheckIn;
    }

    /**
     * The check-in click handler reads this at click time, but button visibility follows it only
     * after manipulate() runs again.
     */
    public void setBreakpointToCheckIn(PacJobDirectionList breakpointToCheckIn) {
        this.breakpointToCheckIn = breakpointToCheckIn;
    }

    /**
     * Takes the place of navigation for shipping users. It fetches the object's current location
     * and opens it on the map, or shows an error when the response or its location is empty; the
     * progress dialog is dismissed in every outcome.
     */
    private void showVehicleCurrentLocation(int objectId) {
        DialogUtils.showProgressDialog(activity, null, activity.getString(R.string.title_loading_vehicle_location), false);
        ApiRequester.Request(ApiRequester.getService().getCurrentLocationByObject(objectId),
                ObjectLocation.class,
                new ResponseAsyncListener<ObjectLocation>() {
                    @Override
                    public void OnSuccess(ObjectLocation response) {
                        DialogUtils.dismissProgressDialog();
                        if (BeanUtils.isNotEmpty(response) && BeanUtils.isNotEmpty(response.getLocation())) {
                            GoogleMapManager.launchGoogleMapAppWithLocation(activity, response.getLocation());
                        } else {
                            DialogUtils.showAlertDialog(activity, activity.getString(R.string.title_error),
                                    activity.getString(R.string.error_current_location_not_found));
                        }
                    }

                    @Override
                    public void OnError(String errorMsg) {
                        DialogUtils.dismissProgressDialog();
                        DialogUtils.showAlertDialog(activity, activity.getString(R.string.title_error), errorMsg);
                    }
                });
    }

}
