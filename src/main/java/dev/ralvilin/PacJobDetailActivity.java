/*
 * Shows the full detail of one pac job and lets the user act on it: take and delete photos, view
 * signatures, sign, check in, close, open the job document and call the contact. The job arrives
 * in one of two ways. A normal open passes it parceled in the intent. A notification open passes
 * only an id, which loadPacJob fetches from the server. Either way displayData binds the job to
 * the views that initInstance looked up, so initInstance has to run first. The reload, upload,
 * check-in, close and weight-photo callbacks each recompute pacJobStatusCode from the job they
 * receive and then call displayData again, so the whole screen is rebuilt from that job.
 */
package dev.ralvilin;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.frosquivel.magicalcamera.MagicalCamera;
import com.google.android.flexbox.FlexboxLayout;
import com.google.firebase.crash.FirebaseCrash;

import dev.ralvilin.adapter.BreakPointAdapter;
import dev.ralvilin.adapter.LocationAdapter;
import dev.ralvilin.api.ApiRequester;
import dev.ralvilin.api.DataUtils;
import dev.ralvilin.api.http.HttpManager;
import dev.ralvilin.api.listener.ResponseAsyncListener;
import dev.ralvilin.api.model.PacJob;
import dev.ralvilin.api.model.PacJobAttach;
import dev.ralvilin.api.model.PacJobCustomer;
import dev.ralvilin.api.model.PacJobDirection;
import dev.ralvilin.api.model.PacJobDirectionList;
import dev.ralvilin.api.model.PacJobZone;
import dev.ralvilin.api.model.SignaturePath;
import dev.ralvilin.async.UploadPacJobPhotoAsyncTask;
import dev.ralvilin.async.UploadSignatureAsyncTask;
import dev.ralvilin.common.AppConstant;
import dev.ralvilin.common.activity.InitialActivity;
import dev.ralvilin.common.listeners.OnOneClickListener;
import dev.ralvilin.common.util.AppUtils;
import dev.ralvilin.common.util.BeanUtils;
import dev.ralvilin.common.util.DateUtils;
import dev.ralvilin.common.util.DialogUtils;
import dev.ralvilin.common.util.FilesUtils;
import dev.ralvilin.common.util.ImageUtils;
import dev.ralvilin.data.PacJobAttachType;
import dev.ralvilin.data.PacJobStatusCode;
import dev.ralvilin.data.SignatureType;
import dev.ralvilin.dialog.VehicleWeightPictureDialog;
import dev.ralvilin.dialog.ViewImageDialog;
import dev.ralvilin.fragment.PacJobAttachSliderDialogFragment;
import dev.ralvilin.listeners.OnClickVehicleWeightPictureForOneDest;
import dev.ralvilin.manager.CameraManager;
import dev.ralvilin.manager.DbQueriesManager;
import dev.ralvilin.manager.PacJobButtonManager;
import dev.ralvilin.manager.UserManager;
import dev.ralvilin.plugin.googlemap.GoogleMapManager;
import dev.ralvilin.plugin.signature.SignatureFullScreenActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.parceler.Parcels;

/**
 * Pacjob detail
 */
public class PacJobDetailActivity extends InitialActivity {

    /**
     * True only when the extras carry FROM_NOTIFICATION equal to "Y". It decides whether the job
     * is fetched by id or unwrapped from the intent, and whether back returns the job as a result.
     */
    private boolean isFromNotification = false;

    /**
     * Role checks on this instance decide what is shown. isShipping and isPacJobUser hide or show
     * the driver block, the add-photo button and the delete choice on a photo.
     */
    private UserManager userManager;

    private TextView pacjobTransportOrderNo;
    private TextView pacjobShipmentNo;
    private TextView pacjobWorkName;
    private TextView pacjobStatus;
    private TextView pacjobLocationReceive;
    private TextView pacjobLocationShipping;
    private TextView pacjobAddressReceive;
    private TextView pacjobAddressShipping;
    private TextView pacjobTimeReceive;
    private TextView pacjobTimeShipping;
    private TextView pacjobTime;
    private TextView pacjobCustomer;
    private TextView pacjobContract;
    private TextView pacjobTel;
    private TextView pacjobPacJobProductList;
    private TextView pacjobQuantitySize;
    private TextView pacjobVehicle;
    private TextView pacjobDriver;
    /**
     * Holds the distance from the vehicle's last position to the receive or shipping zone. It is
     * filled only while the status is WAIT_RECEIVE or WAIT_SHIPPING.
     */
    private TextView pacjobDriverDistanceRemain;
    /**
     * The three signature date views become underlined and clickable when their date exists; a
     * click fetches that signature's image. Otherwise they show "-".
     */
    private TextView pacjobSigNatureSenderDate;
    private TextView pacjobSigNatureReceiverDate;
    private TextView pacjobSigNatureDriverDate;

    /**
     * Lists the break points of the job's first direction. Its layout manager and adapter are set
     * in displayData, and only when there are points to show.
     */
    private RecyclerView pacJobBreakPointsList;
    /**
     * Used only for multi-destination jobs, through LocationAdapter. Its layout manager is set
     * once in initInstance.
     */
    private RecyclerView pacJobLocationList;
    private ImageView pacjobIcon;
    private ImageButton btnWeightPacJobLocationReceive;
    private ImageButton btnWeightPacJobLocationShipping;

    private LinearLayout shippingInfoContainer;
    private LinearLayout driverDistanceRemainContainer;
    private LinearLayout locationContainerForMultiDest;
    private LinearLayout locationContainerForOneDest;
    private LinearLayout senderSignatureContainer;
    private LinearLayout receiverSignatureContainer;
    /**
     * Child 0 of this layout is the add-photo button. addPhotoToContainer keeps it and replaces
     * every child after it.
     */
    private FlexboxLayout photoContainer;
    private ImageButton btnAddPhoto;
    private ImageButton btnPacJobGoToVehicleLocation;

    private Button btnPacjobActivity;
    private Button btnPacJobBack;
    private Button btnPacJobSignature;
    private Button btnPacJobCheckIn;

    /**
     * The job currently on screen. Each displayData call replaces it, and onBackPressed returns it
     * to the opener when the screen was not opened from a notification.
     */
    private PacJob pacJob;
    /**
     * Derived from pacJob by DataUtils.getPacJobStatusCode. Callers set it before calling
     * displayData, which reads it to choose visible sections and buttons. On the notification path
     * it stays null until the fetch succeeds.
     */
    private PacJobStatusCode pacJobStatusCode;
    /**
     * Drives taking a photo, receives the camera and permission results, and later hands back the
     * taken photo as a bitmap for saving.
     */
    private CameraManager cameraManager;

    private BreakPointAdapter breakPointAdapter;

    /**
     * Shows the loading dialog before anything else. onPostCreate dismisses it for a normal open;
     * for a notification open the loadPacJob callbacks dismiss it.
     */
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pac_job_detail);

        DialogUtils.showProgressDialog(this, null, getString(R.string.loading), false);

        /* Get information from Intent Bundle Extras */
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // A missing key defaults to "N", so any value other than "Y" counts as a normal open.
            isFromNotification = "Y".equals(bundle.getString("FROM_NOTIFICATION", "N"));
            if (isFromNotification) {
                try {
                    // A notification carries only the id, as text. Any exception in this block,
                    // including one from parseInt on non-numeric text, is only printed and opening
                    // continues.
                    String pacJobId = bundle.getString("PACJOB_ID");
                    if (!TextUtils.isEmpty(pacJobId)) {
                        pacJob = new PacJob();
                        pacJob.setPacId(Integer.parseInt(pacJobId));
                    }
                    // Marks the stored notification for this message as opened, then refreshes the
                    // badge count.
                    String messageId = bundle.getString("google.message_id");
                    if (!TextUtils.isEmpty(messageId)) {
                        DbQueriesManager.getInstance().updateNotificationOpenedByMessageId(messageId, true);
                    }
                    DataUtils.updateBadgeCount();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // On a normal open the caller sends the whole job parceled under PACJOB, so the status can
        // be computed at once. When unwrap gives null the status stays null, and displayData later
        // shows the loading error.
        if (!isFromNotification) {
            pacJob = Parcels.unwrap(getIntent().getParcelableExtra("PACJOB"));
            if (BeanUtils.isNotNull(pacJob)) {
                pacJobStatusCode = DataUtils.getPacJobStatusCode(pacJob);
            }
        }

        userManager = UserManager.getInstance();
        cameraManager = new CameraManager(this, 60);

        // Shared by every thumbnail load in addPhotoToContainer: the image is fitted inside the
        // view, a placeholder shows while it loads and an error drawable replaces it on failure.
        // It is built here so it exists before any thumbnail is added.
        glideRequestOptions = new RequestOptions()
                .centerInside()
                .placeholder(R.drawable.ic_action_three_dot_gray)
                .error(R.drawable.ic_action_explanation_red);

        // initInstance has to run before onPostCreate calls displayData, which writes into the
        // views it finds.
        initToolbar();
        initInstance();
    }

    @Override protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // A notification open holds only a pac id, so the full job is fetched. The progress dialog
        // shown in onCreate is dismissed by the request callbacks. A notification without a job
        // id takes the other branch, where displayData shows the loading error.
        if (isFromNotification && BeanUtils.isNotNull(pacJob)) {
            /* When open from notification */
            loadPacJob();
        } else {
            /* When normal open */
            displayData(pacJob);
            DialogUtils.dismissProgressDialog();
        }
    }

    /**
     * Returns the job as it now stands, including any uploads, check-ins or closing done here, so
     * the opener can refresh its copy. A notification open skips the result and uses the default
     * back behavior.
     */
    @Override public void onBackPressed() {
        if (!isFromNotification) {
            Intent intent = new Intent();
            intent.putExtra("PACJOB", Parcels.wrap(pacJob));
            setResult(RESULT_OK, intent);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Only successful results are handled; a cancelled camera or signature screen changes nothing.
     */
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 0:
                    // The camera result has to reach cameraManager before savePhotoAndUpload,
                    // which reads the bitmap from it. Photos taken here are uploaded as NORMAL
                    // attachments with point 0.
                    cameraManager.resultTakePhoto(requestCode, resultCode, data);
                    savePhotoAndUpload(PacJobAttachType.NORMAL.getValue(), 0);
                    break;
                case SignatureFullScreenActivity.REQUEST_CODE_SIGNATURE_DIALOG_FULL_SCREEN:
                    // The extras carry the updated job, the signature file path and, for
                    // multi-destination jobs, the chosen zone.
                    processSignatureDataFromActivityResult(data.getExtras());
                    break;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Every permission result is passed to cameraManager; this activity handles none itself.
        cameraManager.resultPermissionRequest(requestCode, permissions, grantResults);
    }

    /**
     * Apply toolbar menu and listener
     */
    private void initToolbar() {
        // The three toolbar buttons map to back (same as the system back), reload from the server,
        // and open the job document.
        ImageButton btnToolbarBack = findViewById(R.id.btnToolbarBack);
        ImageButton btnToolbarRefresh = findViewById(R.id.btnToolbarRefresh);
        ImageButton btnToolbarViewDoc = findViewById(R.id.btnToolbarViewDoc);

        btnToolbarBack.setOnClickListener(onClickMenuBackListeners);
        btnToolbarRefresh.setOnClickListener(onClickMenuRefreshListeners);
        btnToolbarViewDoc.setOnClickListener(onClickMenuViewDocListeners);
    }

    /**
     * Apply instance to UI
     */
    private void initInstance() {
        // Only looks up views and styles them; no job data is bound here, so the views show layout
        // defaults until displayData runs.
        pacjobTransportOrderNo = findViewById(R.id.pacjobTransportOrderNo);
        pacjobShipmentNo = findViewById(R.id.pacjobShipmentNo);
        pacjobWorkName = findViewById(R.id.pacjobWorkName);
        pacjobStatus = findViewById(R.id.pacjobStatus);
        pacjobLocationReceive = findViewById(R.id.pacjobLocationReceive);
        pacjobLocationShipping = findViewById(R.id.pacjobLocationShipping);
        pacjobAddressReceive = findViewById(R.id.pacjobAddressReceive);
        pacjobAddressShipping = findViewById(R.id.pacjobAddressShipping);
        pacjobTimeReceive = findViewById(R.id.pacjobTimeReceive);
        pacjobTimeShipping = findViewById(R.id.pacjobTimeShipping);
        pacjobTime = findViewById(R.id.pacjobTime);
        pacjobCustomer = findViewById(R.id.pacjobCustomer);
        pacjobContract = findViewById(R.id.pacjobContract);
        pacjobTel = findViewById(R.id.pacjobTel);
        pacjobPacJobProductList = findViewById(R.id.pacjobPacJobProductList);
        pacjobQuantitySize = findViewById(R.id.pacjobQuantitySize);
        pacJobBreakPointsList = findViewById(R.id.pacJobBreakPointsList);

        btnPacjobActivity = findViewById(R.id.btnPacjobActivity);
        btnPacJobBack = findViewById(R.id.btnPacJobBack);
        btnPacJobSignature = findViewById(R.id.btnPacJobSignature);
        btnPacJobCheckIn = findViewById(R.id.btnPacJobCheckIn);

        pacjobVehicle = findViewById(R.id.pacjobVehicle);
        pacjobDriver = findViewById(R.id.pacjobDriver);
        pacjobSigNatureDriverDate = findViewById(R.id.pacjobSigNatureDriverDate);
        pacjobSigNatureSenderDate = findViewById(R.id.pacjobSigNatureSenderDate);
        pacjobSigNatureReceiverDate = findViewById(R.id.pacjobSigNatureReceiverDate);
        pacjobDriverDistanceRemain = findViewById(R.id.pacjobDriverDistanceRemain);

        shippingInfoContainer = findViewById(R.id.shippingInfoContainer);
        driverDistanceRemainContainer = findViewById(R.id.driverDistanceRemainContainer);
        photoContainer = findViewById(R.id.photoContainer);
        btnAddPhoto = findViewById(R.id.btnAddPhoto);
        btnPacJobGoToVehicleLocation = findViewById(R.id.btnPacJobGoToVehicleLocation);

        locationContainerForOneDest = findViewById(R.id.locationContainerForOneDest);
        locationContainerForMultiDest = findViewById(R.id.locationContainerForMultiDest);
        receiverSignatureContainer = findViewById(R.id.receiverSignatureContainer);
        senderSignatureContainer = findViewById(R.id.senderSignatureContainer);

        pacJobLocationList = findViewById(R.id.pacJobLocationList);
        pacjobIcon = findViewById(R.id.pacjobIcon);
        btnWeightPacJobLocationReceive = findViewById(R.id.btnWeightPacJobLocationReceive);
        btnWeightPacJobLocationShipping = findViewById(R.id.btnWeightPacJobLocationShipping);

        // SRC_IN keeps the icon's shape and replaces its color with the primary color.
        pacjobIcon.setColorFilter(getResources().getColor(R.color.colorPrimary), android.graphics.PorterDuff.Mode.SRC_IN);

        // Tints the four action button drawables to the theme's primary color.
        DataUtils.applyDrawableToThemeColorPrimary(this, btnWeightPacJobLocationReceive.getDrawable());
        DataUtils.applyDrawableToThemeColorPrimary(this, btnWeightPacJobLocationShipping.getDrawable());
        DataUtils.applyDrawableToThemeColorPrimary(this, btnAddPhoto.getDrawable());
        DataUtils.applyDrawableToThemeColorPrimary(this, btnPacJobGoToVehicleLocation.getDrawable());

        // Only the location list gets its layout manager here; the break point list gets one in
        // displayData.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        pacJobLocationList.setLayoutManager(layoutManager);
    }

    /**
     * Display pacJob data to UI
     *
     * @param pacJob pacJob object
     */
    private void displayData(PacJob pacJob) {
        // Stored first, even when null, so the listeners built below and the later callbacks all
        // work on the job being shown.
        this.pacJob = pacJob;
        // A missing job falls to the else branch: an error alert whose OK button finishes the
        // activity.
        if (BeanUtils.isNotEmpty(pacJob)) {
            // Every text field falls back to "-" when its value is empty.
            pacjobTransportOrderNo.setText(BeanUtils.isNotEmpty(pacJob.getTransportOrderNo()) ? pacJob.getTransportOrderNo() : "-");
            pacjobShipmentNo.setText(BeanUtils.isNotEmpty(pacJob.getShipmentNo()) ? pacJob.getShipmentNo() : "-");
            pacjobWorkName.setText(BeanUtils.isNotEmpty(pacJob.getWorkName()) ? pacJob.getWorkName() : "-");

            DataUtils.setPacJobStatusTextViewStyle(pacjobStatus, pacJob);

            // The same date pattern is used for all dates on this screen except the driver's last
            // update, which adds seconds.
            pacjobTime.setText(BeanUtils.isNotEmpty(pacJob.getPacjobAddDate()) ? DateUtils.formatDate(pacJob.getPacjobAddDate(), "dd/MM/yyyy HH:mm") : "-");

            // Zone points gathered in the one-destination branch feed the distance calculation
            // further down. In the multi-destination branch they stay null.
            String zonePointReceive = null;
            String zonePointShipping = null;
            // Multi-destination jobs swap the fixed receive and shipping block and the sender and
            // receiver signature rows for the location list. That list handles weight photos
            // through the same dismiss callback.
            if (pacJob.isMultiDest()) {
                pacjobIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_markers_2_dark_gray));
                locationContainerForOneDest.setVisibility(View.GONE);
                senderSignatureContainer.setVisibility(View.GONE);
                receiverSignatureContainer.setVisibility(View.GONE);
                locationContainerForMultiDest.setVisibility(View.VISIBLE);
                LocationAdapter locationAdapter = new LocationAdapter(this, pacJob);
                locationAdapter.setOnWeightPhotoDialogDismiss(onWeightPhotoDialogDismiss);
                pacJobLocationList.setAdapter(locationAdapter);
            } else {
                pacjobIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_marker_dark_gray));
                locationContainerForOneDest.setVisibility(View.VISIBLE);
                senderSignatureContainer.setVisibility(View.VISIBLE);
                receiverSignatureContainer.setVisibility(View.VISIBLE);
                locationContainerForMultiDest.setVisibility(View.GONE);
                // Zones are matched by type, not by position. If several zones share a type, the
                // last one decides the texts, the zone point and the weight button listener.
                if (BeanUtils.isNotEmpty(pacJob.getPacjobZone())) {
                    for (PacJobZone pacJobZone : pacJob.getPacjobZone()) {
                        if (BeanUtils.isNotEmpty(pacJobZone)) {
                            // Zone types other than 0 and 1 are ignored.
                            if (pacJobZone.getZoneType() == 0) {
                                /* ZoneType 0 = Receive */
                                pacjobLocationReceive.setText(BeanUtils.isNotEmpty(pacJobZone.getZoneName()) ? pacJobZone.getZoneName() : "-");
                                pacjobTimeReceive.setText(BeanUtils.isNotEmpty(pacJobZone.getZoneDate()) ? DateUtils.formatDate(pacJobZone.getZoneDate(), "dd/MM/yyyy HH:mm") : "-");
                                pacjobAddressReceive.setText(BeanUtils.isNotEmpty(pacJobZone.getZoneDetail()) ? pacJobZone.getZoneDetail() : "-");
                                zonePointReceive = pacJobZone.getZonePoint();
                                // Each weight button gets a listener bound to its own zone. When
                                // the weight dialog closes it hands back a job that is
                                // redisplayed.
                                btnWeightPacJobLocationReceive.setOnClickListener(new OnClickVehicleWeightPictureForOneDest(this, pacJob, pacJobZone, onWeightPhotoDialogDismiss));
                            } else if (pacJobZone.getZoneType() == 1) {
                                /* ZoneType 1 = Deliver */
                                pacjobLocationShipping.setText(BeanUtils.isNotEmpty(pacJobZone.getZoneName()) ? pacJobZone.getZoneName() : "-");
                                pacjobTimeShipping.setText(BeanUtils.isNotEmpty(pacJobZone.getZoneDate()) ? DateUtils.formatDate(pacJobZone.getZoneDate(), "dd/MM/yyyy HH:mm") : "-");
                                pacjobAddressShipping.setText(BeanUtils.isNotEmpty(pacJobZone.getZoneDetail()) ? pacJobZone.getZoneDetail() : "-");
                                zonePointShipping = pacJobZone.getZonePoint();
                                btnWeightPacJobLocationShipping.setOnClickListener(new OnClickVehicleWeightPictureForOneDest(this, pacJob, pacJobZone, onWeightPhotoDialogDismiss));
                            }
                        }
                    }
                }
            }

            // Pac job users who are not shipping never see the vehicle, driver and distance block;
            // every other role sees it.
            if (!userManager.isShipping() && userManager.isPacJobUser()) {
                shippingInfoContainer.setVisibility(View.GONE);
            } else {
                pacjobVehicle.setText(BeanUtils.isNotEmpty(pacJob.getObjectName()) ? pacJob.getObjectName() : "-");
                pacjobDriver.setText(BeanUtils.isNotEmpty(pacJob.getObjectDriverName()) ? pacJob.getObjectDriverName() : "-");
                shippingInfoContainer.setVisibility(View.VISIBLE);
                /* Driver info section */
                if (pacJobStatusCode == PacJobStatusCode.WAIT_RECEIVE || pacJobStatusCode == PacJobStatusCode.WAIT_SHIPPING) {
                    driverDistanceRemainContainer.setVisibility(View.VISIBLE);
                    String distanceRemain;
                    String location = "";
                    if (pacJobStatusCode == PacJobStatusCode.WAIT_RECEIVE) {
                        distanceRemain = DataUtils.calculateDistanceBetweenPoint(this, pacJob.getObjectLastPosition(), zonePointReceive);
                        // The label reuses the text already placed in the location view above.
                        location = getString(R.string.location_receive) + " " + pacjobLocationReceive.getText().toString();
                    } else {
                        distanceRemain = DataUtils.calculateDistanceBetweenPoint(this, pacJob.getObjectLastPosition(), zonePointShipping);
                        location = getString(R.string.location_shipping) + " " + pacjobLocationShipping.getText().toString();
                    }
                    // calculateDistanceBetweenPoint signals failure by returning the error string
                    // itself, so the check compares text. On failure the map button is hidden and
                    // its listener cleared.
                    if (distanceRemain.equals(getString(R.string.error_cannot_find_address))) {
                        pacjobDriverDistanceRemain.setText(distanceRemain);
                        btnPacJobGoToVehicleLocation.setOnClickListener(null);
                        btnPacJobGoToVehicleLocation.setVisibility(View.GONE);
                    } else {
                        // The finished text is the distance, the "to" word, the zone label and, on
                        // a new line, the last-update time in parentheses when one exists.
                        distanceRemain += " " + getString(R.string.title_to) + " " + location;
                        // If formatting the last-update time fails, only that suffix is dropped;
                        // the distance is still shown.
                        try {
                            if (BeanUtils.isNotNull(pacJob.getObjectLastTime()))
                                distanceRemain += "\n(" +
                                        getString(R.string.title_last_update) + " " +
                                        DateUtils.formatDate(pacJob.getObjectLastTime(), "dd/MM/yyyy HH:mm:ss") + ") ";
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        pacjobDriverDistanceRemain.setText(distanceRemain);
                        btnPacJobGoToVehicleLocation.setVisibility(View.VISIBLE);
                        // Opens the map at the vehicle's last position, not at the zone.
                        btnPacJobGoToVehicleLocation.setOnClickListener(new OnClickGotoVehicleLocation(pacJob.getObjectLastPosition()));
                    }
                } else {
                    driverDistanceRemainContainer.setVisibility(View.GONE);
                }
            }

            pacjobPacJobProductList.setText(BeanUtils.isNotEmpty(pacJob.getProductName()) ? pacJob.getProductName() : "-");
            pacjobQuantitySize.setText(BeanUtils.isNotEmpty(pacJob.getDimension()) ? pacJob.getDimension() : "-");

            // Joins the first and last names with one space only when both exist. For example,
            // first name F and last name L give "F L", F alone gives "F", and two empty names give
            // "-".
            if (BeanUtils.isNotEmpty(pacJob.getPacjobCustomer())) {
                PacJobCustomer pacJobCustomer = pacJob.getPacjobCustomer();
                StringBuilder customerText = new StringBuilder();
                if (BeanUtils.isNotEmpty(pacJobCustomer.getCustomerFirstName())) {
                    customerText.append(pacJobCustomer.getCustomerFirstName());
                }
                if (BeanUtils.isNotEmpty(pacJobCustomer.getCustomerLastName())) {
                    if (customerText.length() > 0) customerText.append(" ");
                    customerText.append(pacJobCustomer.getCustomerLastName());
                }
                pacjobCustomer.setText(customerText.length() > 0 ? customerText.toString() : "-");
            } else {
                pacjobCustomer.setText("-");
            }

            pacjobContract.setText(BeanUtils.isNotEmpty(pacJob.getContactName()) ? pacJob.getContactName() : "-");

            // The number is underlined to look like a link, and a tap asks for confirmation before
            // dialing. Clearing the listener in the else branch matters because displayData can
            // run again after the number is gone.
            if (!TextUtils.isEmpty(pacJob.getContactTel())) {
                SpannableString contactTel = new SpannableString(pacJob.getContactTel());
                contactTel.setSpan(new UnderlineSpan(), 0, contactTel.length(), 0);
                pacjobTel.setText(contactTel);
                pacjobTel.setOnClickListener(onClickTel);
            } else {
                pacjobTel.setText("-");
                pacjobTel.setOnClickListener(null);
            }

            // Each signature that has a date gets its own listener carrying the pac id and
            // signature type, so a tap fetches exactly that signature.
            if (BeanUtils.isNotEmpty(pacJob.getSignatureDriverDate())) {
                SpannableString signatureDate = new SpannableString(DateUtils.formatDate(pacJob.getSignatureDriverDate(), "dd/MM/yyyy HH:mm"));
                signatureDate.setSpan(new UnderlineSpan(), 0, signatureDate.length(), 0);
                pacjobSigNatureDriverDate.setText(signatureDate);
                pacjobSigNatureDriverDate.setOnClickListener(new OnClickSignatureTimeListeners(pacJob.getPacId(), SignatureType.DRIVER));
            } else {
                pacjobSigNatureDriverDate.setText("-");
            }

            if (BeanUtils.isNotEmpty(pacJob.getSignatureSenderDate())) {
                SpannableString signatureDate = new SpannableString(DateUtils.formatDate(pacJob.getSignatureSenderDate(), "dd/MM/yyyy HH:mm"));
                signatureDate.setSpan(new UnderlineSpan(), 0, signatureDate.length(), 0);
                pacjobSigNatureSenderDate.setText(signatureDate);
                pacjobSigNatureSenderDate.setOnClickListener(new OnClickSignatureTimeListeners(pacJob.getPacId(), SignatureType.SENDER));
            } else {
                pacjobSigNatureSenderDate.setText("-");
            }

            if (BeanUtils.isNotEmpty(pacJob.getSignatureReceiverDate())) {
                SpannableString signatureDate = new SpannableString(DateUtils.formatDate(pacJob.getSignatureReceiverDate(), "dd/MM/yyyy HH:mm"));
                signatureDate.setSpan(new UnderlineSpan(), 0, signatureDate.length(), 0);
                pacjobSigNatureReceiverDate.setText(signatureDate);
                pacjobSigNatureReceiverDate.setOnClickListener(new OnClickSignatureTimeListeners(pacJob.getPacId(), SignatureType.RECEIVER));
            } else {
                pacjobSigNatureReceiverDate.setText("-");
            }

            /* Binding break points data to UI */
            if (BeanUtils.isNotEmpty(pacJob.getPacjobDirection())) {
                if (pacJob.getPacjobDirection().size() > 0) {
                    PacJobDirection pacJobDirection = pacJob.getPacjobDirection().get(0);
                    if (BeanUtils.isNotEmpty(pacJobDirection)) {
                        List<PacJobDirectionList> pacJobDirectionList = pacJobDirection.getDirectionList();
                        if (BeanUtils.isNotEmpty(pacJobDirectionList) && pacJobDirectionList.size() > 0) {
                            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
                            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

                            breakPointAdapter = new BreakPointAdapter(
                                    this,
                                    pacJobDirectionList);

                            pacJobBreakPointsList.setLayoutManager(layoutManager);
                            pacJobBreakPointsList.setAdapter(breakPointAdapter);
                        }
                    }
                }
            }

            /* Displaying and apply action on button */
            if (!userManager.isShipping() && (pacJobStatusCode != PacJobStatusCode.FINISHED && pacJobStatusCode != PacJobStatusCode.CLOSED && pacJobStatusCode != PacJobStatusCode.CANCELLED)) {
                btnAddPhoto.setOnClickListener(onClickAddPhoto);
            } else {
                btnAddPhoto.setVisibility(View.GONE);
            }

            // A new PacJobButtonManager is built on every display and wired to the four action
            // buttons and the three success callbacks for this job. The check-in breakpoint is set
            // below before manipulate is called.
            PacJobButtonManager pacJobButtonManager = new PacJobButtonManager(this, pacJob);
            pacJobButtonManager.setBtnAction(btnPacjobActivity);
            pacJobButtonManager.setBtnBack(btnPacJobBack);
            pacJobButtonManager.setBtnSignature(btnPacJobSignature, onUploadSignatureSuccess);
            pacJobButtonManager.setBtnCheckIn(btnPacJobCheckIn);

            pacJobButtonManager.setOnCheckedInSuccess(onCheckedInSuccess);
            pacJobButtonManager.setOnJobClosedSuccess(onJobClosedSuccess);

            // While waiting to ship, the check-in button shows only if the first direction has a
            // break point that findNearestUnCheckInBreakPoint returns. For other statuses this
            // code does not touch its visibility.
            if (pacJobStatusCode == PacJobStatusCode.WAIT_SHIPPING) {
                if (BeanUtils.isNotEmpty(pacJob.getPacjobDirection()) && BeanUtils.isNotEmpty(pacJob.getPacjobDirection().get(0))) {
                    PacJobDirectionList nearestUnCheckInBreakPoint = DataUtils.findNearestUnCheckInBreakPoint(pacJob.getPacjobDirection().get(0).getDirectionList());
                    if (BeanUtils.isNotNull(nearestUnCheckInBreakPoint)) {
                        pacJobButtonManager.setBreakpointToCheckIn(nearestUnCheckInBreakPoint);
                        btnPacJobCheckIn.setVisibility(View.VISIBLE);
                    } else {
                        btnPacJobCheckIn.setVisibility(View.GONE);
                    }
                } else {
                    btnPacJobCheckIn.setVisibility(View.GONE);
                }
            }

            pacJobButtonManager.manipulate();

            // The thumbnails are rebuilt from the job's attachments on every display.
            addPhotoToContainer(pacJob.getPacjobAttach());

        } else {
            DialogUtils.showAlertDialog(
                    this,
                    getString(R.string.title_error),
                    getString(R.string.error_loading_detail),
                    getString(R.string.ok),
                    new DialogUtils.OnOneClickListener() {
                        @Override public void onOneClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
        }
    }

    /**
     * The check guards against the job or its number being empty at tap time. ACTION_VIEW on a
     * tel: URI hands the number to the dialer.
     */
    private View.OnClickListener onClickTel = new OnOneClickListener() {
        @Override public void onOneClick(View view) {
            if (BeanUtils.isNotEmpty(pacJob) && BeanUtils.isNotEmpty(pacJob.getContactTel())) {
                // The confirmation text gets the number as its only format argument.
                String message = String.format(getString(R.string.confirm_phone_call), pacJob.getContactTel());
                DialogUtils.showConfirmDialog(
                        PacJobDetailActivity.this,
                        message,
                        new DialogUtils.OnOneClickListener() {
                            @Override
                            public void onOneClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:" + pacJob.getContactTel()));
                                startActivity(intent);
                            }
                        },
                        new DialogUtils.OnOneClickListener() {
                            @Override
                            public void onOneClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        },
                        getString(R.string.confirm),
                        getString(R.string.cancel));
            }
        }
    };

    /**
     * Refresh pactjob detail
     */
    private void loadPacJob() {
        // pacJob must be non-null and carry the pac id. Both callbacks dismiss the progress dialog
        // the caller showed. An error leaves the current screen as it was, and a null success body
        // changes nothing.
        ApiRequester.Request(
                ApiRequester.getService().getPacJobDetail(pacJob.getPacId()),
                PacJob.class,
                new ResponseAsyncListener<PacJob>() {
                    @Override
                    public void OnSuccess(PacJob pacJob) {
                        DialogUtils.dismissProgressDialog();
                        if (BeanUtils.isNotNull(pacJob)) {
                            pacJobStatusCode = DataUtils.getPacJobStatusCode(pacJob);
                            displayData(pacJob);
                        }
                    }

                    @Override
                    public void OnError(String message) {
                        DialogUtils.dismissProgressDialog();
                        DialogUtils.showAlertDialog(PacJobDetailActivity.this, getString(R.string.title_error), message);
                    }
                });
    }

    /**
     * Add photo button listener
     */
    private View.OnClickListener onClickAddPhoto = new OnOneClickListener() {
        @Override
        public void onOneClick(View view) {
            // The photo comes back through onActivityResult, which saves and uploads it.
            cameraManager.takePhoto();
        }
    };

    /**
     * Back button action on toolbar listener
     */
    private OnOneClickListener onClickMenuBackListeners = new OnOneClickListener() {
        @Override
        public void onOneClick(View view) {
            onBackPressed();
        }
    };

    /**
     * Refresh button action on toolbar listener
     */
    private OnOneClickListener onClickMenuRefreshListeners = new OnOneClickListener() {
        @Override
        public void onOneClick(View view) {
            // Shows the dialog that the loadPacJob callbacks will dismiss.
            DialogUtils.showProgressDialog(PacJobDetailActivity.this, null, getString(R.string.loading), false);
            loadPacJob();
        }
    };

    /**
     * View PDF document button listener
     */
    private OnOneClickListener onClickMenuViewDocListeners = new OnOneClickListener() {
        @Override
        public void onOneClick(View view) {
            try {
                DialogUtils.showProgressDialog(PacJobDetailActivity.this, null, getString(R.string.loading), false);
                // Two requests run in a chain. First getViewJob returns a document id, with the
                // multi-destination flag sent as 1 or 0. Then getPacJobDoc turns that id into a
                // file path. An empty result or an error at either step dismisses the dialog and
                // shows an alert.
                ApiRequester.Request(
                        ApiRequester.getService().getViewJob(pacJob.getPacId(), pacJob.isMultiDest() ? 1 : 0),
                        String.class,
                        new ResponseAsyncListener<String>() {
                            @Override
                            public void OnSuccess(String docId) {
                                if (!TextUtils.isEmpty(docId)) {
                                    ApiRequester.Request(
                                            ApiRequester.getService().getPacJobDoc(docId, pacJob.getPacId(), "F", true),
                                            String.class,
                                            new ResponseAsyncListener<String>() {
                                                @Override
                                                public void OnSuccess(String pdfResult) {
                                                    DialogUtils.dismissProgressDialog();
                                                    if (!TextUtils.isEmpty(pdfResult)) {
                                                        // The file URL is the file server prefix followed by
                                                        // the returned path; for example, prefix P and
                                                        // result R give PR. It is URI-encoded so its slashes
                                                        // and colons survive when appended to the viewer URL
                                                        // constant opened in WebViewerActivity.
                                                        String url = HttpManager.getInstance().getFileSrcPath() + pdfResult;
                                                        AppUtils.logI("OPENNING PDF => " + url);
                                                        Bundle bundle = new Bundle();
                                                        bundle.putString(WebViewerActivity.BUNDLE_KEY_URL, AppConstant.GOOGLE_DOC_VIEW_URL + Uri.encode(url));
                                                        AppUtils.startNewActivity(PacJobDetailActivity.this, WebViewerActivity.class, bundle);
                                                    } else {
                                                        DialogUtils.showAlertDialog(
                                                                PacJobDetailActivity.this,
                                                                getString(R.string.title_error),
                                                                getString(R.string.error_cannot_download_document_please_try_again));
                                                    }
                                                }

                                                @Override
                                                public void OnError(String message) {
                                                    DialogUtils.dismissProgressDialog();
                                                    DialogUtils.showAlertDialog(
                                                            PacJobDetailActivity.this,
                                                            getString(R.string.title_error),
                                                            message);
                                                }
                                            });
                                } else {
                                    DialogUtils.dismissProgressDialog();
                                    DialogUtils.showAlertDialog(
                                            PacJobDetailActivity.this,
                                            getString(R.string.title_error),
                                            getString(R.string.error_cannot_download_document_please_try_again));
                                }
                            }

                            @Override
                            public void OnError(String message) {
                                DialogUtils.dismissProgressDialog();
                                DialogUtils.showAlertDialog(PacJobDetailActivity.this, getString(R.string.title_error), message);
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
                AppUtils.showToast(getApplicationContext(), e.getMessage());
            }
        }
    };

    /**
     * Used by the signature button and by the upload tasks started in
     * processSignatureDataFromActivityResult. Unlike the other success callbacks, a null job here
     * is reported to the user as an error.
     */
    private PacJobButtonManager.OnUploadSignatureSuccess onUploadSignatureSuccess = new PacJobButtonManager.OnUploadSignatureSuccess() {
        @Override
        public void uploadSuccess(PacJob pacJob) {
            if (BeanUtils.isNotNull(pacJob)) {
                pacJobStatusCode = DataUtils.getPacJobStatusCode(pacJob);
                displayData(pacJob);
            } else {
                DialogUtils.showAlertDialog(
                        PacJobDetailActivity.this,
                        getString(R.string.title_error),
                        getString(R.string.alert_please_try_again)
                );
            }
        }
    };

    /**
     * Called when check-in succeeds; the returned job is redisplayed, and a null job leaves the
     * screen unchanged.
     */
    private PacJobButtonManager.OnCheckedInSuccess onCheckedInSuccess = new PacJobButtonManager.OnCheckedInSuccess() {
        @Override
        public void checkedIn(PacJob pacJob) {
            if (BeanUtils.isNotNull(pacJob)) {
                pacJobStatusCode = DataUtils.getPacJobStatusCode(pacJob);
                displayData(pacJob);
            }
        }
    };

    /**
     * Called when the job is closed; the returned job is redisplayed, which also updates the
     * buttons and hides photo adding for closed jobs.
     */
    private PacJobButtonManager.OnJobClosedSuccess onJobClosedSuccess = new PacJobButtonManager.OnJobClosedSuccess() {
        @Override
        public void jobClosed(PacJob pacJob) {
            if (BeanUtils.isNotNull(pacJob)) {
                pacJobStatusCode = DataUtils.getPacJobStatusCode(pacJob);
                displayData(pacJob);
            }
        }
    };

    /**
     * Holds the vehicle's last position as it was when the listener was created. A later redisplay
     * installs a new listener with the new position.
     */
    class OnClickGotoVehicleLocation extends OnOneClickListener {
        String location;

        public OnClickGotoVehicleLocation(String location) {
            this.location = location;
        }

        @Override
        public void onOneClick(View view) {
            GoogleMapManager.launchGoogleMapAppWithLocation(PacJobDetailActivity.this, location);
        }
    }

    /**
     * Captures the pac id and signature type at bind time. On click it asks the server for the
     * signature image path and shows the image; an empty path gives an error alert.
     */
    private class OnClickSignatureTimeListeners extends OnOneClickListener {

        private int pacId;
        private SignatureType signatureType;

        public OnClickSignatureTimeListeners(int pacId, SignatureType signatureType) {
            this.signatureType = signatureType;
            this.pacId = pacId;
        }

        @Override
        public void onOneClick(View view) {
            DialogUtils.showProgressDialog(PacJobDetailActivity.this, null, getString(R.string.loading), false);
            ApiRequester.Request(
                    ApiRequester.getService().getSignaturePath(pacId, signatureType.getType()),
                    SignaturePath.class,
                    new ResponseAsyncListener<SignaturePath>() {
                        @Override
                        public void OnSuccess(SignaturePath path) {
                            DialogUtils.dismissProgressDialog();
                            if (BeanUtils.isNotNull(path) && !TextUtils.isEmpty(path.getPath())) {
                                String imageRelativePath = path.getPath();
                                // The server base and the relative path are joined with no
                                // separator added here.
                                String fullUrl = HttpManager.getInstance().getServer() + imageRelativePath;
                                new ViewImageDialog(PacJobDetailActivity.this, fullUrl).show();
                            } else {
                                DialogUtils.showAlertDialog(
                                        PacJobDetailActivity.this,
                                        getString(R.string.title_error),
                                        getString(R.string.error_cannot_get_image_please_try_again));
                            }
                        }

                        @Override
                        public void OnError(String message) {
                            DialogUtils.dismissProgressDialog();
                            DialogUtils.showAlertDialog(PacJobDetailActivity.this, getString(R.string.title_error), message);
                        }
                    });
        }
    }

    /**
     * Receives the result of the upload started in savePhotoAndUpload. Success redraws the whole
     * screen from the returned job; failure shows the message and keeps the screen.
     */
    private UploadPacJobPhotoAsyncTask.OnUploadPhotoListeners onUploadPhotoListeners = new UploadPacJobPhotoAsyncTask.OnUploadPhotoListeners() {
        @Override
        public void onUploadSuccess(PacJob pacJob) {
            if (BeanUtils.isNotNull(pacJob)) {
                pacJobStatusCode = DataUtils.getPacJobStatusCode(pacJob);
                displayData(pacJob);
            }
        }

        @Override
        public void onUploadFailed(String message) {
            DialogUtils.showAlertDialog(PacJobDetailActivity.this, getString(R.string.title_error), message);
        }
    };

    /**
     * Called with the updated job as a weight-photo dialog closes. The one-destination weight
     * buttons and LocationAdapter both use it.
     */
    private VehicleWeightPictureDialog.onDialogDismiss onWeightPhotoDialogDismiss = new VehicleWeightPictureDialog.onDialogDismiss() {
        @Override
        public void beforeDismiss(PacJob pacJob) {
            if (BeanUtils.isNotNull(pacJob)) {
                pacJobStatusCode = DataUtils.getPacJobStatusCode(pacJob);
                displayData(pacJob);
            }
        }
    };

    /**
     * Built in onCreate; it has to exist before addPhotoToContainer runs.
     */
    private RequestOptions glideRequestOptions;
    /**
     * Attach ids whose thumbnail failed to load, keyed by attach id. The save choice refuses these
     * ids, because their view then holds the error drawable instead of the photo.
     */
    private Map<Integer, Boolean> photoErrorId = new HashMap<>();

    /**
     * Returning false from both methods lets Glide go on and set the error or loaded drawable on
     * the view itself.
     */
    class GlideRequestListener implements RequestListener<Drawable> {
        private int attachId;

        public GlideRequestListener(int attachId) {
            this.attachId = attachId;
        }

        @Override
        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
            // Marks this attachment so that saving it is refused.
            photoErrorId.put(attachId, true);
            return false;
        }

        @Override
        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
            // A photo that loads after an earlier failure can be saved again.
            photoErrorId.remove(attachId);
            return false;
        }
    }

    /**
     * Does nothing when the camera holds no bitmap. If the save path comes back empty, the
     * progress dialog shown here is closed and nothing is uploaded.
     */
    private void savePhotoAndUpload(int pacJobAttachType, int point) {
        Bitmap currentPhoto = cameraManager.getPhotoAsBitmap();
        if (BeanUtils.isNotEmpty(currentPhoto)) {
            DialogUtils.showProgressDialog(this, null, getString(R.string.saving), false);
            try {
                // Writes a JPEG named "temp" into the app temp folder with quality 50 and the
                // sizes 720 and 480 passed through, then returns its path.
                String destPath = cameraManager.savePhotoWithCompress("temp", AppConstant.DIR_APP_TMP, MagicalCamera.JPEG, 50, 720, 480);
                if (!TextUtils.isEmpty(destPath)) {
                    // The upload runs on the shared thread pool instead of the default serial
                    // AsyncTask executor. Its listener redisplays the job or shows the error.
                    new UploadPacJobPhotoAsyncTask(this, pacJob, pacJobAttachType, point, destPath, onUploadPhotoListeners).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    DialogUtils.dismissProgressDialog();
                }
            } catch (Exception e) {
                // A failure while saving closes the dialog and shows the exception message as a
                // toast.
                DialogUtils.dismissProgressDialog();
                e.printStackTrace();
                AppUtils.showToast(this, e.getMessage());
            }
        }
    }

    /**
     * Built once per thumbnail, so its choices reflect the role and status at bind time. "Save" is
     * always item 0. "Delete" is added as item 1 only for non-shipping users on a job with a known
     * status that is not finished, closed or cancelled.
     */
    private class OnLongClickJobAttachListener implements View.OnLongClickListener {

        private PacJobAttach pacJobAttach;
        private ImageView imageView;
        private AlertDialog choiceDialog;

        List<String> items = new ArrayList<>();

        public OnLongClickJobAttachListener(PacJobAttach pacJobAttach, ImageView imageView) {
            this.pacJobAttach = pacJobAttach;
            this.imageView = imageView;

            items.add(getString(R.string.title_save_picture));

            if (!userManager.isShipping() && (BeanUtils.isNotNull(pacJobStatusCode) &&
                    (pacJobStatusCode != PacJobStatusCode.FINISHED &&
                        pacJobStatusCode != PacJobStatusCode.CLOSED &&
                        pacJobStatusCode != PacJobStatusCode.CANCELLED))) {
                items.add(getString(R.string.delete));
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(PacJobDetailActivity.this, R.style.AppAlertDialog);
            ArrayAdapter<String> options = new ArrayAdapter<>(PacJobDetailActivity.this, android.R.layout.simple_list_item_1, items);
            builder.setAdapter(options, onItemClickListener);
            choiceDialog = builder.create();
        }

        @Override
        public boolean onLongClick(View view) {
            choiceDialog.show();
            // Returning true consumes the long press, so no normal click follows.
            return true;
        }

        private DialogInterface.OnClickListener onItemClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // which is the index into items, so 0 saves and 1 deletes; 1 can only arrive when
                // the delete entry was added.
                switch (which) {
                    case 0:
                        if (BeanUtils.isNotEmpty(pacJobAttach) && BeanUtils.isNotEmpty(imageView)) {
                            try {
                                // A thumbnail whose load failed holds the error drawable, so
                                // saving it is refused with a toast.
                                if (BeanUtils.isNotEmpty(photoErrorId.get(pacJobAttach.getAttachId())) && photoErrorId.get(pacJobAttach.getAttachId())) {
                                    AppUtils.showToast(PacJobDetailActivity.this, getString(R.string.error_cannot_save_picture_please_try_again));
                                } else {
                                    // The cast expects a BitmapDrawable on the view. Any other
                                    // drawable throws, and the catch turns that into the save
                                    // error toast.
                                    Bitmap bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
                                    DataUtils.downloadPhoto(PacJobDetailActivity.this, bitmap, Bitmap.CompressFormat.JPEG,
                                            new ImageUtils.OnImageGeneratedListeners() {
                                                @Override
                                                public void onImageGenerated(String path) {
                                                    AppUtils.showToast(PacJobDetailActivity.this, getString(R.string.info_picture_saved));
                                                }
                                            });
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                AppUtils.showToast(PacJobDetailActivity.this, getString(R.string.error_cannot_save_picture_please_try_again));
                            }
                        }
                        break;
                    case 1:
                        if (BeanUtils.isNotEmpty(pacJobAttach)) {
                            DialogUtils.showConfirmDialog(
                                    PacJobDetailActivity.this,
                                    getString(R.string.confirm_delete_photo),
                                    new DialogUtils.OnOneClickListener() {
                                        @Override
                                        public void onOneClick(DialogInterface dialog, int which) {
                                            DialogUtils.showProgressDialog(PacJobDetailActivity.this, null, getString(R.string.deleting), false);
                                            // The server answers with the updated job, but only
                                            // its attachment list is applied. Status and other
                                            // fields on screen stay as they were.
                                            ApiRequester.Request(
                                                    ApiRequester.getService().deletePacJobPhoto(pacJobAttach.getPacId(), pacJobAttach.getAttachId()),
                                                    PacJob.class,
                                                    new ResponseAsyncListener<PacJob>() {
                                                        @Override
                                                        public void OnSuccess(PacJob pacJob) {
                                                            DialogUtils.dismissProgressDialog();
                                                            try {
                                                                // A null response body throws here and is shown as
                                                                // an error alert.
                                                                updatePacJobAttachList(pacJob.getPacjobAttach());
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                                DialogUtils.showAlertDialog(PacJobDetailActivity.this, getString(R.string.title_error), e.getMessage());
                                                            }
                                                        }

                                                        @Override
                                                        public void OnError(String message) {
                                                            DialogUtils.dismissProgressDialog();
                                                            DialogUtils.showAlertDialog(PacJobDetailActivity.this, getString(R.string.title_error), message);
                                                        }
                                                    });
                                        }
                                    },
                                    new DialogUtils.OnOneClickListener() {
                                        @Override
                                        public void onOneClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    },
                                    getString(R.string.confirm),
                                    getString(R.string.cancel));
                        }
                        break;
                }
            }
        };
    }

    /**
     * Opens the slider dialog with the filtered attachment list and the tapped item's index within
     * that list. It also passes the NORMAL type filter and the current status.
     */
    private class OnClickPacJobAttachListener extends OnOneClickListener {
        private List<PacJobAttach> pacJobAttachList = new ArrayList<>();
        private int position = 0;

        public OnClickPacJobAttachListener(List<PacJobAttach> pacJobAttachList, int position) {
            this.pacJobAttachList = pacJobAttachList;
            this.position = position;
        }

        @Override
        public void onOneClick(View view) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("PACJOB_ATTACH_LIST", Parcels.wrap(pacJobAttachList));
            bundle.putInt("PACJOB_ATTACH_POSITION", position);
            bundle.putInt("PACJOB_ATTACH_TYPE_FILTER", PacJobAttachType.NORMAL.getValue());
            // name() needs a non-null status here.
            bundle.putString("PACJOB_STATUS_CODE", pacJobStatusCode.name());
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            PacJobAttachSliderDialogFragment fragment = PacJobAttachSliderDialogFragment.newInstance();
            fragment.setArguments(bundle);
            fragment.setOnDeletePacJobAttachListener(onDeletePacJobAttachListener);
            fragment.show(ft, "PACJOB_ATTACH_SLIDER");
        }

        /**
         * A delete made inside the slider refreshes only the thumbnails, from the job the fragment
         * returns.
         */
        private PacJobAttachSliderDialogFragment.OnDeletePacJobAttachListener onDeletePacJobAttachListener =
                new PacJobAttachSliderDialogFragment.OnDeletePacJobAttachListener() {
            @Override
            public void onDeleted(PacJob pacJob) {
                updatePacJobAttachList(pacJob.getPacjobAttach());
            }
        };
    }

    /**
     * Rebuilds the thumbnail grid. It removes every view after the add button, then adds one
     * square ImageView per NORMAL attachment whose type is below 1 or above 4. The size and
     * margins come from AppUtils.convertSizeToDP with 72 and 5.
     */
    private void addPhotoToContainer(List<PacJobAttach> pacJobAttachList) {
        try {
            // With only the add button present there is nothing to remove. For example, 4 children
            // means 3 views are removed starting at index 1.
            if (photoContainer.getChildCount() > 1) {
                /* Remove all old photo, Except index 0 (Add photo action button) */
                photoContainer.removeViews(1, photoContainer.getChildCount() - 1);
            }
            if (BeanUtils.isNotEmpty(pacJobAttachList)) {
                int maxImageSize = AppUtils.convertSizeToDP(PacJobDetailActivity.this, 72);
                int maxImageMargin = AppUtils.convertSizeToDP(PacJobDetailActivity.this, 5);
                FlexboxLayout.LayoutParams photoLayoutParams = new FlexboxLayout.LayoutParams(maxImageSize, maxImageSize);
                photoLayoutParams.leftMargin = maxImageMargin;
                photoLayoutParams.rightMargin = maxImageMargin;
                photoLayoutParams.topMargin = maxImageMargin;
                photoLayoutParams.bottomMargin = maxImageMargin;

                List<PacJobAttach> filteredPacJobAttachList = DataUtils.filterPacJobAttachByType(pacJobAttachList, PacJobAttachType.NORMAL);
                for (int i = 0 ;i < filteredPacJobAttachList.size() ; i++) {
                    PacJobAttach pacJobAttach = filteredPacJobAttachList.get(i);
                    // For example, types 0 and 5 get thumbnails, while types 1, 2, 3 and 4 do not.
                    if (pacJobAttach.getType() < 1 || pacJobAttach.getType() > 4) {
                        ImageView imageView = new ImageView(PacJobDetailActivity.this);
                        imageView.setBackground(getResources().getDrawable(R.drawable.button_theme_inverse));
                        // setPadding takes raw pixels, so this padding is 5 px, while the size and
                        // margins go through convertSizeToDP.
                        imageView.setPadding(5, 5, 5, 5);
                        imageView.setLayoutParams(photoLayoutParams);
                        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        imageView.setOnLongClickListener(new OnLongClickJobAttachListener(pacJobAttach, imageView));
                        // The index i is the position in filteredPacJobAttachList, which the
                        // slider opens on.
                        imageView.setOnClickListener(new OnClickPacJobAttachListener(filteredPacJobAttachList, i));
                        String imagePath = DataUtils.generatePacJobAttachURL(pacJobAttach);
                        // Loaded with the application context, so the request follows the
                        // application's lifecycle rather than this activity's. The listener
                        // records load failures by attach id.
                        Glide.with(getApplicationContext())
                                .load(imagePath)
                                .apply(glideRequestOptions)
                                .listener(new GlideRequestListener(pacJobAttach.getAttachId()))
                                .into(imageView);
                        photoContainer.addView(imageView);
                    }
                }
                photoContainer.requestLayout();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called after deletes with the server's attachment list. Null or empty becomes an empty list,
     * so the job stores an empty list and the grid clears down to the add button.
     */
    public void updatePacJobAttachList(List<PacJobAttach> filteredPacJobAttach) {
        if (BeanUtils.isEmpty(filteredPacJobAttach)) {
            filteredPacJobAttach = new ArrayList<>();
        }
        pacJob.setPacjobAttach(filteredPacJobAttach);
        addPhotoToContainer(pacJob.getPacjobAttach());
    }

    /**
     * Reads the updated job and the signature file path from the signature screen's result. It
     * loads the file as a bitmap, scales it with 90, deletes the file and uploads the bitmap.
     * Multi-destination jobs that are not waiting for confirmation upload against the zone chosen
     * on that screen; all others upload for the whole job. Success redisplays through
     * onUploadSignatureSuccess.
     */
    public void processSignatureDataFromActivityResult(Bundle extra) {
        if (extra != null && !extra.isEmpty()) {
            if (extra.getParcelable("PACJOB") != null) {
                PacJob newPacJob = Parcels.unwrap(extra.getParcelable("PACJOB"));
                // The status comes from the returned job, not the one on screen, because signing
                // may have moved the job on.
                PacJobStatusCode newPacJobStatusCode = DataUtils.getPacJobStatusCode(newPacJob);
                String signatureFilePath = extra.getString("SignatureDialog.SIGNATURE_FILE_PATH");
                if (!TextUtils.isEmpty(signatureFilePath)) {
                    try {
                        File signatureFile = FilesUtils.getFile(signatureFilePath);
                        Bitmap signatureBitmap = ImageUtils.getBitmapFromFilePath(this, signatureFile);
                        /* Scale down signature bitmap */
                        signatureBitmap = ImageUtils.scaleDownBitmap(this, signatureBitmap, 90);
                        // The file is deleted right after decoding, before any upload, whether or
                        // not a bitmap came back.
                        signatureFile.delete();
                        if (signatureBitmap != null) {
                            // For example, a multi-destination job in WAIT_CONFIRM is signed for
                            // the whole job, like a one-destination job. Without a PACJOB_ZONE
                            // extra, nothing is uploaded.
                            if (newPacJob.isMultiDest() && newPacJobStatusCode != PacJobStatusCode.WAIT_CONFIRM) {
                                PacJobZone selectedPacJobZone = Parcels.unwrap(extra.getParcelable("PACJOB_ZONE"));
                                if (BeanUtils.isNotEmpty(selectedPacJobZone)) {
                                    new UploadSignatureAsyncTask(
                                            this,
                                            newPacJob,
                                            selectedPacJobZone,
                                            signatureBitmap,
                                            onUploadSignatureSuccess).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                }
                            } else {
                                new UploadSignatureAsyncTask(this, newPacJob, signatureBitmap, onUploadSignatureSuccess).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            }
                        }
                    } catch (Exception e) {
                        // Failures are printed, sent to crash reporting and shown to the user as
                        // an alert.
                        e.printStackTrace();
                        FirebaseCrash.report(e);
                        DialogUtils.showAlertDialog(this, getString(R.string.title_error), e.getMessage());
                    }
                }

            }
        }
    }
}
