/*
 * Shows a list of PacJob records as RecyclerView cards, built on a base adapter that also handles
 * a loader row. Each bind fills the order fields and shows either a single-destination layout or a
 * nested location list for multi-destination jobs. While it does so it collects the origin and
 * return points and names, which a later block uses to show the vehicle's distance when the job is
 * waiting to receive or ship. Buttons are wired through a PacJobButtonManager built for each bind.
 * Callbacks from that manager and from the weight-photo dialog pass the returned job to
 * updatePacJob, which merges it into the matching list entry and redraws the whole list.
 */
package dev.ralvilin.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import dev.ralvilin.R;
import dev.ralvilin.adapter.base.FooterLoaderAdapter;
import dev.ralvilin.api.DataUtils;
import dev.ralvilin.api.model.PacJob;
import dev.ralvilin.api.model.PacJobCustomer;
import dev.ralvilin.api.model.PacJobDirectionList;
import dev.ralvilin.api.model.PacJobZone;
import dev.ralvilin.common.activity.BaseActivity;
import dev.ralvilin.common.listeners.OnOneClickListener;
import dev.ralvilin.common.util.BeanUtils;
import dev.ralvilin.common.util.DateUtils;
import dev.ralvilin.common.util.DialogUtils;
import dev.ralvilin.data.PacJobStatusCode;
import dev.ralvilin.dialog.VehicleWeightPictureDialog;
import dev.ralvilin.listeners.OnClickVehicleWeightPictureForOneDest;
import dev.ralvilin.manager.PacJobButtonManager;
import dev.ralvilin.manager.UserManager;
import dev.ralvilin.plugin.googlemap.GoogleMapManager;
import dev.ralvilin.plugin.gpstracker.LocationTracker;

import java.util.ArrayList;
import java.util.List;

public class PacJobListAdapter extends FooterLoaderAdapter<PacJob> {
    /**
     * Used for resources, dialogs and starting intents, including from the inner listener classes.
     */
    private AppCompatActivity activity;
    private LayoutInflater inflater;
    /**
     * Backing list for getItem and updatePacJob. When the caller passes a non-null list, this is
     * that same instance, not a copy, so outside changes to it shift what each position shows.
     */
    private List<PacJob> PacJobList;
    /**
     * Singleton that decides whether the vehicle, driver and distance section is shown.
     */
    private UserManager userManager;
    private int flag;

    /**
     * A null list is replaced by an empty ArrayList so that getItem and updatePacJob always have a
     * list to work on.
     */
    public PacJobListAdapter(AppCompatActivity activity, List<PacJob> PacJobList) {
        super(activity);

        this.PacJobList = new ArrayList<PacJob>();
        if (PacJobList != null) {
            this.PacJobList = PacJobList;
        }


        this.activity = activity;
        this.userManager = UserManager.getInstance();
        if (inflater == null) {
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        // Passes the stored list (the caller's, or the empty fallback) to the base adapter.
        setItems(this.PacJobList);
    }

    @Override
    public PacJobListViewHolder createItemViewHolder(ViewGroup viewGroup) {
        // Inflates from the parent's context with attachToRoot false, because RecyclerView
        // attaches the row itself.
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(
                R.layout.adapter_pac_job, viewGroup, false);
        return new PacJobListViewHolder(itemView);
    }

    /**
     * Binds only PacJobListViewHolder rows and leaves any other holder type untouched. Holders are
     * recycled, so every view state set in one branch is also set or reset in the other branch.
     * Otherwise a card would keep the previous job's text, visibility or listeners.
     */
    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof PacJobListViewHolder) {
            final PacJobListViewHolder holder = (PacJobListViewHolder) viewHolder;
            // Indexes PacJobList directly, so position must be within that list.
            final PacJob item = getItem(position);

            // Worked out once and used by both the distance block and the breakpoint block below.
            final PacJobStatusCode pacJobStatusCode = DataUtils.getPacJobStatusCode(item);

            // TransportOrderNo
            holder.pacjobTransportOrderNo.setText(BeanUtils.isNotEmpty(item
                    .getTransportOrderNo()) ? item.getTransportOrderNo()
                    : "-");

            // ShipmentNo
            holder.pacjobShipmentNo.setText(BeanUtils.isNotEmpty(item
                    .getShipmentNo()) ? item.getShipmentNo()
                    : "-");

            // WorkName
            holder.pacjobWorkName.setText(BeanUtils.isNotEmpty(item
                    .getWorkName()) ? item.getWorkName()
                    : "-");


            DataUtils.setPacJobStatusTextViewStyle(holder.pacjobStatus, item);

            // Filled by whichever destination branch runs and read only by the distance block.
            // Each stays null when no matching zone is found.
            String originPoint = null;
            String originName = null;
            String returnPoint = null;
            String returnName = null;

            if (item.isMultiDest()) {
                holder.pacjobIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_action_markers_2_dark_gray));

                holder.locationContainerForOneDest.setVisibility(View.GONE);
                holder.locationContainerForMultiDest.setVisibility(View.VISIBLE);

                // A new nested adapter is built on each bind. When its weight-photo dialog is
                // dismissed, the updated job comes back through updatePacJob.
                final LocationAdapter locationAdapter = new LocationAdapter(activity, item);
                locationAdapter.setOnWeightPhotoDialogDismiss(new OnWeightPhotoDialogDismiss());
                holder.pacJobLocationList.setAdapter(locationAdapter);


                // Called with 0 and then 1, the same values the single-destination branch compares
                // getZoneType against.
                PacJobZone originZone = DataUtils.findNextUnSignaturedZone(item.getPacjobZone(), 0);
                // When no zone is found, originPoint stays null and the distance calculation below
                // receives a null point.
                if (BeanUtils.isNotEmpty(originZone)) {
                    originPoint = originZone.getZonePoint();
                    originName = originZone.getZoneName();
                }

                PacJobZone returnZone = DataUtils.findNextUnSignaturedZone(item.getPacjobZone(), 1);
                if (BeanUtils.isNotEmpty(returnZone)) {
                    returnPoint = returnZone.getZonePoint();
                    returnName = returnZone.getZoneName();
                }


            } else {
                holder.pacjobIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_action_marker_dark_gray));

                holder.locationContainerForOneDest.setVisibility(View.VISIBLE);
                holder.locationContainerForMultiDest.setVisibility(View.GONE);

                // A missing zone shows "-" and no weight-photo action, not the recycled card's.
                holder.pacjobLocationReceive.setText("-");
                holder.pacjobTimeReceive.setText("-");
                holder.btnWeightPacJobLocationReceive.setOnClickListener(null);
                holder.pacjobLocationShipping.setText("-");
                holder.pacjobTimeShipping.setText("-");
                holder.btnWeightPacJobLocationShipping.setOnClickListener(null);

                // Zone
                if (BeanUtils.isNotEmpty(item.getPacjobZone())) {

                    // A zone of type 0 fills the receive row and a zone of type 1 fills the
                    // shipping row. Other types and empty entries are skipped. If two zones share
                    // a type, the later one overwrites the earlier one's text, point and
                    // weight-photo listener.
                    for (PacJobZone pacjobZone : item.getPacjobZone()) {
                        if (BeanUtils.isNotEmpty(pacjobZone)) {

                            if (pacjobZone.getZoneType() == 0) {

                                // LocationReceive
                                holder.pacjobLocationReceive.setText(BeanUtils.isNotEmpty(pacjobZone
                                        .getZoneName()) ? pacjobZone.getZoneName()
                                        : "-");


                                // TimeReceive
                                holder.pacjobTimeReceive.setText(BeanUtils.isNotEmpty(pacjobZone
                                        .getZoneDate()) ? DateUtils.formatDate(pacjobZone
                                        .getZoneDate(), "dd/MM/yyyy HH:mm")
                                        : "-");

                                // Stored raw, with no "-" fallback, because it feeds the distance
                                // calculation rather than the display.
                                originPoint = pacjobZone.getZonePoint();

                                // The listener keeps this job and this zone, so the weight-photo
                                // dialog it opens works on the receive zone.
                                holder.btnWeightPacJobLocationReceive.setOnClickListener(new OnClickVehicleWeightPictureForOneDest(activity, item, pacjobZone, new OnWeightPhotoDialogDismiss()));
                            } else if (pacjobZone.getZoneType() == 1) {

                                // LocationShipping
                                holder.pacjobLocationShipping.setText(BeanUtils.isNotEmpty(pacjobZone
                                        .getZoneName()) ? pacjobZone.getZoneName()
                                        : "-");

                                // TimeShipping
                                holder.pacjobTimeShipping.setText(BeanUtils.isNotEmpty(pacjobZone
                                        .getZoneDate()) ? DateUtils.formatDate(pacjobZone
                                        .getZoneDate(), "dd/MM/yyyy HH:mm")
                                        : "-");

                                returnPoint = pacjobZone.getZonePoint();

                                holder.btnWeightPacJobLocationShipping.setOnClickListener(new OnClickVehicleWeightPictureForOneDest(activity, item, pacjobZone, new OnWeightPhotoDialogDismiss()));
                            }
                        }
                        // The names are read back from the TextViews rather than from the zone, so
                        // an empty zone name gives "-". They are re-read on every pass, so after
                        // the loop they hold the last row values. If the job has no zones, the
                        // names stay null.
                        originName = holder.pacjobLocationReceive.getText().toString();
                        returnName = holder.pacjobLocationShipping.getText().toString();


                    }
                }
            }

            // The vehicle section is shown to shipping users and to anyone who is not a pac-job
            // user. It is hidden for all others.
            if (userManager.isShipping() || !userManager.isPacJobUser()) {

                holder.pacjobVehicle.setText(BeanUtils.isNotEmpty(item.getObjectName()) ? item.getObjectName() : "-");
                holder.pacjobDriver.setText(BeanUtils.isNotEmpty(item.getObjectDriverName()) ? item.getObjectDriverName() : "-");

                holder.shippingInfoContainer.setVisibility(View.VISIBLE);

                //calculate distance from the vehicle's last position to the receive/shipping point

                if (pacJobStatusCode == PacJobStatusCode.WAIT_RECEIVE || pacJobStatusCode == PacJobStatusCode.WAIT_SHIPPING) {
                    holder.driverDistanceRemainContainer.setVisibility(View.VISIBLE);

                    String distance;
                    String destinationPoint;
                    String zoneName;
                    if (pacJobStatusCode == PacJobStatusCode.WAIT_RECEIVE) {
                        distance = DataUtils.calculateDistanceBetweenPoint(activity, item.getObjectLastPosition(), originPoint);
                        destinationPoint = activity.getString(R.string.location_receive);
                        zoneName = originName;

                    } else {
                        destinationPoint = activity.getString(R.string.location_shipping);
                        zoneName = returnName;

                        distance = DataUtils.calculateDistanceBetweenPoint(activity, item.getObjectLastPosition(), returnPoint);
                    }

                    // The error result is recognised by comparing it with the localised error
                    // string, so distance must not be null here. In that case the error text is
                    // shown and the navigation button is hidden, with its listener cleared.
                    if (distance.equals(activity.getString(R.string.error_cannot_find_address))) {
                        holder.pacjobDriverDistanceRemain.setText(distance);

                        holder.btnPacJobGoToVehicleLocation.setOnClickListener(null);
                        holder.btnPacJobGoToVehicleLocation.setVisibility(View.GONE);

                    } else {
                        // Example result: "<distance> <to> <receive label> <zone name>". A zone
                        // with no name shows "-".
                        destinationPoint += " " + (BeanUtils.isNotEmpty(zoneName) ? zoneName : "-");

                        // For example, the result might read "<distance> to <receive label> Depot
                        // A". The last-update line, when present, is added after a newline.
                        String destination = distance + " " + activity.getString(R.string.title_to) + " " + destinationPoint;

                        // If date formatting throws, only the last-update line is lost. The
                        // distance text is still set below.
                        try {
                            if (BeanUtils.isNotNull(item.getObjectLastTime())) {
                                destination += "\n" + "(" + activity.getString(R.string.title_last_update) + " " + DateUtils.formatDate(item.getObjectLastTime(), "dd/MM/yyyy HH:mm:ss") + ")" + " ";
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        holder.pacjobDriverDistanceRemain.setText(destination);

                        // The button opens the map at the vehicle's last reported position, not at
                        // the destination.
                        holder.btnPacJobGoToVehicleLocation.setOnClickListener(new OnClickGotoVehicleLocation(item.getObjectLastPosition()));
                        holder.btnPacJobGoToVehicleLocation.setVisibility(View.VISIBLE);
                    }
                } else {
                    holder.driverDistanceRemainContainer.setVisibility(View.GONE);
                }

            } else {

                holder.shippingInfoContainer.setVisibility(View.GONE);

            }

            // Customer
            if (BeanUtils.isNotEmpty(item.getPacjobCustomer())) {
                // The name is built as the first name, then a space only if both names are
                // present, then the last name. For example, "Ann" with an empty last name gives
                // "Ann", and two empty names give "-".
                PacJobCustomer pacJobCustomer = item.getPacjobCustomer();
                StringBuilder customerName = new StringBuilder();
                if (BeanUtils.isNotEmpty(pacJobCustomer.getCustomerFirstName())) {
                    customerName.append(pacJobCustomer.getCustomerFirstName());
                }
                if (BeanUtils.isNotEmpty(pacJobCustomer.getCustomerLastName())) {
                    if (customerName.length() > 0) {
                        customerName.append(" ");
                    }
                    customerName.append(pacJobCustomer.getCustomerLastName());
                }
                holder.pacjobCustomer.setText(customerName.length() > 0 ? customerName.toString() : "-");
            } else {
                holder.pacjobCustomer.setText("-");
            }

            // ContactName
            holder.pacjobContract.setText(BeanUtils.isNotEmpty(item.getContactName()) ? item
                    .getContactName() : "-");

            // ContactTel
            if (!TextUtils.isEmpty(item.getContactTel())) {
                // The outer check means the number is always used here. The underline marks the
                // number as tappable.
                SpannableString content = new SpannableString(!TextUtils.isEmpty(item
                        .getContactTel()) ? item.getContactTel()
                        : "-");
                content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
                holder.pacjobTel.setText(content);
                holder.pacjobTel.setOnClickListener(new OnClickTel(item));
            } else {
                holder.pacjobTel.setText("-");
                // The listener is cleared so that a recycled card without a number cannot dial the
                // previous job's contact.
                holder.pacjobTel.setOnClickListener(null);
            }
            //Button
            PacJobButtonManager pacJobButtonManager = new PacJobButtonManager(activity, item);
            // A manager is created for each bind and tied to this item. Its buttons and callbacks
            // are set first, and manipulate() runs last, after the breakpoint (if any) has been
            // handed over.
            pacJobButtonManager.setBtnAction(holder.btnPacjobActivity);
            pacJobButtonManager.setBtnCheckIn(holder.btnPacJobCheckIn);
            pacJobButtonManager.setBtnDetail(holder.btnPacJobDetail);
            pacJobButtonManager.setOnUpdloadSignatureSuccess(new OnUploadSignatureSuccessAdapter());
            pacJobButtonManager.setOnCheckedInSuccess(new OnCheckedInSuccess());

            // findViewById gives null when the inflated layout lacks that id, and in that case the
            // breakpoint section is skipped.
            if (holder.breakPointContainer != null) {
                if (pacJobStatusCode == PacJobStatusCode.WAIT_SHIPPING) {
                    // Only the first direction entry is used to find the next breakpoint that has
                    // not been checked in.
                    if (BeanUtils.isNotEmpty(item.getPacjobDirection()) && BeanUtils.isNotEmpty(item.getPacjobDirection().get(0))) {
                        PacJobDirectionList breakPoint = DataUtils.findNearestUnCheckInBreakPoint(item.getPacjobDirection().get(0).getDirectionList());

                        if (BeanUtils.isNotNull(breakPoint)) {
                            pacJobButtonManager.setBreakpointToCheckIn(breakPoint);

                            // The address is shown when there is one. Otherwise the raw lat/lng
                            // text is shown.
                            SpannableString content = new SpannableString(!TextUtils.isEmpty(breakPoint
                                    .getDirectionAddress()) ? breakPoint.getDirectionAddress()
                                    : breakPoint.getDirectionLatLng());
                            content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
                            holder.pacjobNextBreakPoint.setText(content);
                            holder.pacjobNextBreakPoint.setOnClickListener(new OnClickNextBreakPointListener(breakPoint));
                            holder.breakPointContainer.setVisibility(View.VISIBLE);
                        } else {
                            holder.breakPointContainer.setVisibility(View.GONE);
                        }
                    } else {
                        holder.breakPointContainer.setVisibility(View.GONE);
                    }
                } else {
                    holder.breakPointContainer.setVisibility(View.GONE);
                }
            }

            pacJobButtonManager.manipulate();


        }
    }

    /**
     * Reads PacJobList directly. List.get throws for a position outside the list.
     */
    public PacJob getItem(int position) {
        return PacJobList.get(position);
    }

    /**
     * Returns the position itself, so the id changes whenever items are inserted or removed before
     * it.
     */
    @Override
    public long getItemById(int position) {
        return position;
    }

    /**
     * Looks up every view once for each inflated row and applies the tints and the nested list's
     * layout manager. Binding then only changes content and visibility.
     */
    class PacJobListViewHolder extends RecyclerView.ViewHolder {

        View parentView;
        TextView pacjobTransportOrderNo;
        TextView pacjobShipmentNo;
        TextView pacjobWorkName;
        TextView pacjobStatus;
        LinearLayout locationContainerForOneDest;
        LinearLayout locationContainerForMultiDest;
        RecyclerView pacJobLocationList;
        TextView pacjobLocationReceive;
        TextView pacjobLocationShipping;
        TextView pacjobTimeReceive;
        TextView pacjobTimeShipping;
        ImageView pacjobIcon;
        TextView pacjobCustomer;
        TextView pacjobContract;
        TextView pacjobTel;
        TextView pacjobNextBreakPoint;
        TextView pacjobVehicle;
        TextView pacjobDriver;
        TextView pacjobDriverDistanceRemain;
        LinearLayout driverDistanceRemainContainer;
        LinearLayout shippingInfoContainer;
        Button btnPacjobActivity;
        Button btnPacJobDetail;
        LinearLayout breakPointContainer;
        Button btnPacJobCheckIn;
        ImageButton btnPacJobGoToVehicleLocation;
        ImageButton btnWeightPacJobLocationReceive;
        ImageButton btnWeightPacJobLocationShipping;

        public PacJobListViewHolder(View parentView) {
            super(parentView);
            this.parentView = parentView;
            pacjobTransportOrderNo = (TextView) parentView
                    .findViewById(R.id.pacjobTransportOrderNo);
            pacjobShipmentNo = (TextView) parentView.findViewById(R.id.pacjobShipmentNo);
            pacjobWorkName = (TextView) parentView.findViewById(R.id.pacjobWorkName);
            pacjobStatus = (TextView) parentView.findViewById(R.id.titlePacJobStatus);
            pacjobLocationReceive = (TextView) parentView
                    .findViewById(R.id.pacjobLocationReceive);
            pacjobLocationShipping = (TextView) parentView
                    .findViewById(R.id.pacjobLocationShipping);
            pacjobTimeReceive = (TextView) parentView.findViewById(R.id.pacjobTimeReceive);
            pacjobTimeShipping = (TextView) parentView
                    .findViewById(R.id.pacjobTimeShipping);
            pacjobCustomer = (TextView) parentView.findViewById(R.id.pacjobCustomer);
            pacjobContract = (TextView) parentView.findViewById(R.id.pacjobContract);
            pacjobTel = (TextView) parentView.findViewById(R.id.pacjobTel);
            pacjobNextBreakPoint = (TextView) parentView.findViewById(R.id.pacjobNextBreakPoint);
            pacjobVehicle = (TextView) parentView.findViewById(R.id.pacjobVehicle);
            pacjobDriver = (TextView) parentView.findViewById(R.id.pacjobDriver);
            pacjobDriverDistanceRemain = (TextView) parentView.findViewById(R.id.pacjobDriverDistanceRemain);
            btnPacjobActivity = (Button) parentView.findViewById(R.id.btnPacjobActivity);
            btnPacJobDetail = (Button) parentView.findViewById(R.id.btnPacJobDetail);
            btnPacJobCheckIn = (Button) parentView.findViewById(R.id.btnPacJobCheckIn);
            btnPacJobGoToVehicleLocation = (ImageButton) parentView.findViewById(R.id.btnPacJobGoToVehicleLocation);
            breakPointContainer = (LinearLayout) parentView.findViewById(R.id.breakpointContainer);
            shippingInfoContainer = (LinearLayout) parentView.findViewById(R.id.shippingInfoContainer);
            driverDistanceRemainContainer = (LinearLayout) parentView.findViewById(R.id.driverDistanceRemainContainer);

            locationContainerForOneDest= (LinearLayout) parentView.findViewById(R.id.locationContainerForOneDest);
            locationContainerForMultiDest= (LinearLayout) parentView.findViewById(R.id.locationContainerForMultiDest);
            pacJobLocationList= (RecyclerView) parentView.findViewById(R.id.pacJobLocationList);
            pacjobIcon= (ImageView) parentView.findViewById(R.id.pacjobIcon);
            btnWeightPacJobLocationReceive = (ImageButton) parentView.findViewById(R.id.btnWeightPacJobLocationReceive);
            btnWeightPacJobLocationShipping = (ImageButton) parentView.findViewById(R.id.btnWeightPacJobLocationShipping);

            // SRC_IN swaps the icon's colour for the primary colour and keeps its alpha. ImageView
            // keeps this filter when onBindItemViewHolder later swaps the drawable.
            pacjobIcon.setColorFilter(activity.getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_IN);


            DataUtils.applyDrawableToThemeColorPrimary(activity, btnWeightPacJobLocationReceive.getDrawable());
            DataUtils.applyDrawableToThemeColorPrimary(activity, btnWeightPacJobLocationShipping.getDrawable());
            DataUtils.applyDrawableToThemeColorPrimary(activity, btnPacJobGoToVehicleLocation.getDrawable());

            // Each holder needs its own layout manager, because a LayoutManager can be attached to
            // only one RecyclerView.
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            pacJobLocationList.setLayoutManager(linearLayoutManager);

        }

    }

    /**
     * Asks for confirmation and then opens a tel: URI with ACTION_VIEW. This hands the number to
     * the dialer rather than placing the call.
     */
    class OnClickTel extends OnOneClickListener {
        PacJob pacJob;

        public OnClickTel(PacJob pacJob) {
            this.pacJob = pacJob;
        }

        @Override
        public void onOneClick(View v) {
            // Checks again at click time, so nothing happens if the job or its number is empty.
            if (BeanUtils.isNotEmpty(pacJob) && BeanUtils.isNotEmpty(pacJob.getContactTel())) {
                String msg = String.format(activity.getString(R.string.confirm_phone_call), pacJob.getContactTel());

                DialogUtils.showConfirmDialog(activity, msg, new DialogUtils.OnOneClickListener() {
                    @Override
                    public void onOneClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:" + pacJob.getContactTel()));
                        activity.startActivity(intent);
                    }
                }, new DialogUtils.OnOneClickListener() {
                    @Override
                    public void onOneClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }, activity.getString(R.string.confirm), activity.getString(R.string.cancel));
            }
        }
    }

    /**
     * Holds the vehicle's last position from bind time and opens it in the map app on click.
     */
    class OnClickGotoVehicleLocation extends OnOneClickListener {
        String lastPoint;

        public OnClickGotoVehicleLocation(String lastPoint) {
            this.lastPoint = lastPoint;
        }

        @Override
        public void onOneClick(View v) {
            GoogleMapManager.launchGoogleMapAppWithLocation(activity, lastPoint);
        }
    }

    /**
     * Finds the first entry with the same pacId and copies over only the signature dates,
     * directions, attachments, zones, status, checkout log and checkout mileage. Its other fields
     * are kept. The whole list is then redrawn. If nothing matches, nothing changes.
     */
    public void updatePacJob(PacJob pacJob) {
        if (BeanUtils.isNotEmpty(PacJobList) && PacJobList.size() > 0) {
            for (int i = 0; i < PacJobList.size(); i++) {
                if (PacJobList.get(i).getPacId() == pacJob.getPacId()) {
                    PacJobList.get(i).setSignatureDriverDate(pacJob.getSignatureDriverDate());
                    PacJobList.get(i).setSignatureSenderDate(pacJob.getSignatureSenderDate());
                    PacJobList.get(i).setSignatureReceiverDate(pacJob.getSignatureReceiverDate());

                    PacJobList.get(i).setPacjobDirection(pacJob.getPacjobDirection());
                    PacJobList.get(i).setPacjobAttach(pacJob.getPacjobAttach());
                    PacJobList.get(i).setPacjobZone(pacJob.getPacjobZone());
                    PacJobList.get(i).setStatus(pacJob.getStatus());
                    PacJobList.get(i).setCheckoutLog(pacJob.getCheckoutLog());
                    PacJobList.get(i).setMileageCheckOut(pacJob.getMileageCheckOut());

                    // A full refresh is used, so every visible card is bound again, not just the
                    // one that changed.
                    notifyDataSetChanged();
                    return;
                }
            }
        }
    }


    /**
     * Merges the job returned after a signature upload into the list.
     */
    class OnUploadSignatureSuccessAdapter implements PacJobButtonManager.OnUploadSignatureSuccess {
        @Override
        public void uploadSuccess(PacJob pacJob) {
            updatePacJob(pacJob);
        }
    }

    /**
     * Merges the job returned after a check-in into the list.
     */
    class OnCheckedInSuccess implements PacJobButtonManager.OnCheckedInSuccess {
        @Override
        public void checkedIn(PacJob pacJob) {
            updatePacJob(pacJob);
        }
    }

    /**
     * Opens driving directions from the device's location to the breakpoint's lat/lng, after a
     * yes/no confirmation.
     */
    class OnClickNextBreakPointListener extends OnOneClickListener {

        private PacJobDirectionList nextBreakPoint;

        public OnClickNextBreakPointListener(PacJobDirectionList nextBreakPoint) {
            this.nextBreakPoint = nextBreakPoint;
        }

        @Override
        public void onOneClick(View v) {
            // The tracker comes from a static accessor. If it is null, the click does nothing.
            LocationTracker gpsTracker = BaseActivity.getLocationTracker();
            if (BeanUtils.isNotNull(gpsTracker) && BeanUtils.isNotNull(nextBreakPoint)) {
                // Both endpoints are read when the button is clicked, before the dialog opens.
                // Confirming later uses the location from the moment of the click.
                final String origin = gpsTracker.getLocation();
                final String destination = nextBreakPoint.getDirectionLatLng();

                DialogUtils.showConfirmDialog(activity, activity.getString(R.string.confirm_get_breakpoint_direction), new DialogUtils.OnOneClickListener() {
                    @Override
                    public void onOneClick(DialogInterface dialog, int which) {
                        GoogleMapManager.launchGoogleMapAppWithDirection(activity, origin, destination);
                    }
                }, new DialogUtils.OnOneClickListener() {
                    @Override
                    public void onOneClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }, activity.getString(R.string.yes), activity.getString(R.string.no));
            }
        }
    }

    /**
     * When the weight-photo dialog closes, the job it returns is merged into the list. An empty
     * job is ignored.
     */
    class OnWeightPhotoDialogDismiss implements VehicleWeightPictureDialog.onDialogDismiss {
        @Override
        public void beforeDismiss(PacJob pacJob) {
            if(BeanUtils.isNotEmpty(pacJob)){
                updatePacJob(pacJob);
            }
        }
    }
}
