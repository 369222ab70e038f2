/*
 * Shows vehicles as cards in a RecyclerView, in insertion order. Each card is filled from the
 * vehicle's live data when present, or from its stored fields otherwise. The data lives in two
 * structures kept in step: a map from object id to vehicle and an ordered set of the same ids, so
 * a list position is the index of an id in that set. Each bind styles the card and attaches
 * listeners that open a detail dialog, switch to the map tab, start Street View or offer map
 * directions. It also posts a request for the latest park events, whose reply is written only if
 * the card was not rebound meanwhile. The add, remove and clear methods notify the RecyclerView,
 * while updateItem only replaces the stored vehicle.
 */
package dev.ralvilin.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.firebase.crash.FirebaseCrash;

import dev.ralvilin.R;
import dev.ralvilin.VehicleActivity;
import dev.ralvilin.api.ApiRequester;
import dev.ralvilin.api.DataUtils;
import dev.ralvilin.api.http.HttpManager;
import dev.ralvilin.api.listener.ResponseAsyncListener;
import dev.ralvilin.api.model.CurrentAddress;
import dev.ralvilin.api.model.LastPark;
import dev.ralvilin.api.model.RealTimeData;
import dev.ralvilin.api.model.Vehicle;
import dev.ralvilin.common.AppConstant;
import dev.ralvilin.common.activity.BaseActivity;
import dev.ralvilin.common.listeners.OnOneClickListener;
import dev.ralvilin.common.util.BeanUtils;
import dev.ralvilin.common.util.DateUtils;
import dev.ralvilin.common.util.DialogUtils;
import dev.ralvilin.dialog.VehicleDetailDialog;
import dev.ralvilin.fragment.VehicleMapFragment;
import dev.ralvilin.plugin.googlemap.GoogleMapManager;
import dev.ralvilin.plugin.gpstracker.LocationTracker;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

public class VehicleAdapter extends RecyclerView.Adapter<VehicleAdapter.VehicleListViewHolder> {

    /**
     * Source of resources, strings and dialogs; the map-button listener also checks its runtime
     * type to reach the tab host.
     */
    private AppCompatActivity activity;
    private LayoutInflater inflater;

    /**
     * Display order of the cards: position i shows the vehicle whose id is the i-th element. Being
     * a set, re-adding an id that is already held keeps it at its first position.
     */
    private LinkedHashSet<Integer> keyList = new LinkedHashSet<Integer>();
    /**
     * Vehicles keyed by object id. Its size is the item count, so every id here must also be in
     * keyList and the other way round; the mutators below change both together.
     */
    private LinkedHashMap<Integer, Vehicle> vehicleList = new LinkedHashMap<Integer, Vehicle>();
    /**
     * Prefix that icon file names are appended to before Glide loads them.
     */
    private String imageSrcPath;
    /**
     * Shared Glide options: the car drawable shows while loading and on failure, and the image is
     * scaled to fit inside the view.
     */
    private RequestOptions glideRequestOptions;

    public VehicleAdapter(AppCompatActivity activity, LinkedHashMap<Integer, Vehicle> vehicleList) {
        this.activity = activity;
        // Read once here, so the stored prefix does not follow later changes in HttpManager.
        this.imageSrcPath =  HttpManager.getInstance().getImageSrcPath();
        this.glideRequestOptions = new RequestOptions()
                .placeholder(R.drawable.ic_action_car_dark_gray)
                .error(R.drawable.ic_action_car_dark_gray)
                .centerInside();

        if(inflater == null) {    inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);   }

        // The initial map goes through addItemList so both the map and the key order are filled
        // and the view notified; a map BeanUtils treats as empty adds nothing.
        this.addItemList(vehicleList);
    }

    @Override
    public VehicleListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated from the parent's context with attachToRoot false, because RecyclerView
        // attaches the item view itself.
        View vehicleView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_vehicle, parent, false);

        VehicleListViewHolder vehicleVH = new VehicleListViewHolder(vehicleView);

        return vehicleVH;
    }

    @Override
    public void onBindViewHolder(VehicleListViewHolder holder, int position) {
        // The vehicle is resolved through the key order, and binding stops when none is found for
        // the position.
        Vehicle vehicle = getItemByPosition(position);
        if(BeanUtils.isNull(vehicle)) {
            return;
        }

        RealTimeData realTimeData = vehicle.getRealTimeData();

        // A non-empty live icon wins over the category icon; either one is a file name appended to
        // imageSrcPath.
        String vehicleIcon = "";
        boolean hasRealtimeData = BeanUtils.isNotNull(realTimeData);
        if(hasRealtimeData && BeanUtils.isNotEmpty(realTimeData.getObjectIconDefault())) {
            vehicleIcon = realTimeData.getObjectIconDefault();
        } else {
            vehicleIcon = vehicle.getCategoriesIcon();
        }
        // With a file name Glide loads it with a 5 px inset; with none the built-in car drawable
        // is set with no padding, so a recycled card resets both image and padding.
        if(!TextUtils.isEmpty(vehicleIcon)) {
            Glide.with(activity.getApplicationContext())
                    .load(this.imageSrcPath + vehicleIcon)
                    .apply(glideRequestOptions)
                    .into(holder.objectIcon);
            holder.objectIcon.setPadding(5, 5, 5, 5);
        } else {
            holder.objectIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_action_car_dark_gray));
            holder.objectIcon.setPadding(0, 0, 0, 0);
        }

        // A missing number or province becomes "-", so a vehicle with neither shows an underlined
        // "- -"; tapping the text offers directions to the vehicle.
        String vehicleNumber = BeanUtils.isNotEmpty(vehicle.getObjectNumber()) ? vehicle.getObjectNumber() : "-";
        String vehicleProvince =  BeanUtils.isNotEmpty(vehicle.getObjectNumberProvince()) ? vehicle.getObjectNumberProvince() : "-";
        String vehicleFullName = vehicleNumber + " " + vehicleProvince;
        holder.objectNumber.setText(Html.fromHtml("<u>" + vehicleFullName + "</u>"));
        holder.objectNumber.setOnClickListener(new OnClickVehicleNameListener(vehicle));

        String objectName = BeanUtils.isNotEmpty(vehicle.getObjectName()) ? vehicle.getObjectName() : "-";
        holder.objectName.setText(objectName);

        // Live data supplies the last update time; without it the stored last time is used. The
        // pattern gives hours, minutes and seconds followed by day/month/year in parentheses, then
        // the relative age in a second pair of parentheses when DataUtils returns one.
        Date lastUpdate = hasRealtimeData ? realTimeData.getLastUpdate() : vehicle.getObjectLastTime();
        if(BeanUtils.isNotEmpty(lastUpdate)) {
            String formatDate = DateUtils.formatDate(lastUpdate, "HH:mm:ss (dd/MM/yyyy)");

            String timeAgo = DataUtils.getTimeAgo(lastUpdate);
            String lastUpdateLong = formatDate;
            if(!TextUtils.isEmpty(timeAgo)) {
                lastUpdateLong += " (" + timeAgo + ")";
            }

            holder.objectLastUpdate.setText(lastUpdateLong);

        } else {
            holder.objectLastUpdate.setText("-");
        }

        // Speed is passed through DataUtils with 1 as the second argument, and fuel is shown as a
        // whole percentage; without live data both show "-".
        String speedText = hasRealtimeData ? DataUtils.convertTo2DecimalNumber(realTimeData.getSpeed(), 1).toString() : "-";
        holder.objectSpeed.setText(speedText);

        String farFullText = hasRealtimeData ? Integer.toString(realTimeData.getOil()) + "%" : "-";
        holder.objectFuel.setText(farFullText);

        // With live data the loading mask is hidden and status, address, nearby place, badge
        // colours and the detail button are filled. The else branch resets status text and colour,
        // address, nearby text and listener, both badges and the detail button, so a recycled card
        // does not keep another vehicle's values.
        if(hasRealtimeData) {
            holder.loadingMask.setVisibility(View.GONE);

            String objectStatus = BeanUtils.isNotEmpty(realTimeData.getStatus()) ? realTimeData.getStatus() : "-";
            // DataUtils both writes the status text and picks its style from that text, with "-"
            // standing in when the status is empty.
            DataUtils.setVehicleStatusTextViewStyle(holder.objectStatus, objectStatus);

            String objectAddress  = BeanUtils.isNotEmpty(realTimeData.getAddress()) ? realTimeData.getAddress() : activity.getString(R.string.error_address_not_found);
            holder.objectAddress.setText(objectAddress);

            // Nearby text is built only for a point of interest that has a name; otherwise a
            // not-found message is shown and the old click listener removed.
            boolean nearbyValid = BeanUtils.isNotEmpty(realTimeData.getNear())
                                    && BeanUtils.isNotEmpty(realTimeData.getNear().getName());
            if(nearbyValid) {
                CurrentAddress.Poi nearBy = realTimeData.getNear();

                StringBuilder nearbyText = new StringBuilder();
                // Distances at or below AppConstant.DISTANCE_NEARBY_AT read as being at the place;
                // farther ones also show the distance divided by 1000 before the km label, so 1500
                // is passed on as 1.5.
                if(nearBy.getDistance() <= AppConstant.DISTANCE_NEARBY_AT) {
                    nearbyText.append(activity.getString(R.string.title_nearby_at));
                    nearbyText.append(" ");
                    nearbyText.append("<u>");
                    nearbyText.append(nearBy.getName());
                    nearbyText.append("</u>");
                } else {
                    nearbyText.append(activity.getString(R.string.title_near_from));
                    nearbyText.append(" ");
                    nearbyText.append("<u>");
                    nearbyText.append(nearBy.getName());
                    nearbyText.append("</u>");
                    nearbyText.append(" ");
                    nearbyText.append(DataUtils.convertTo2DecimalNumber(nearBy.getDistance() / 1000.0, 2));
                    nearbyText.append(activity.getString(R.string.km));
                }

                // The listener is attached only when there is text to click; every other branch
                // clears it, so a recycled view drops the previous vehicle's listener.
                if(nearbyText.length() > 0) {
                    holder.objectNearby.setOnClickListener(new OnClickNearByListener(nearBy));
                }

                // The name is wrapped in u tags, which is why the text goes through Html.fromHtml
                // to appear underlined.
                holder.objectNearby.setText(nearbyText.length() > 0 ? Html.fromHtml(nearbyText.toString()) : activity.getString(R.string.error_nearby_not_found));

            } else {
                holder.objectNearby.setText(activity.getString(R.string.error_nearby_not_found));
                holder.objectNearby.setOnClickListener(null);
            }

            // The speed badge turns red with white text only when a limit is set and reached: with
            // a limit of 80, speed 80 is red and 79 gray, and a limit of 0 never marks red.
            if(realTimeData.getOverSpeed() > 0 && realTimeData.getSpeed() >= realTimeData.getOverSpeed()) {
                holder.objectSpeed.setBackground(activity.getResources().getDrawable(R.drawable.background_round_black_border_red));
                holder.objectSpeed.setTextColor(activity.getResources().getColor(android.R.color.white));
            } else {
                holder.objectSpeed.setBackground(activity.getResources().getDrawable(R.drawable.background_round_black_border_gray));
                holder.objectSpeed.setTextColor(activity.getResources().getColor(android.R.color.black));
            }

            // Fuel bands: below 10 red, 10 to 24 yellow, 25 and up green; for example 9 is red, 24
            // yellow and 25 green.
            if(realTimeData.getOil() < 10) {
                holder.objectFuel.setBackground(activity.getResources().getDrawable(R.drawable.background_round_black_border_red));
                holder.objectFuel.setTextColor(activity.getResources().getColor(android.R.color.white));
            } else if(realTimeData.getOil() < 25) {
                holder.objectFuel.setBackground(activity.getResources().getDrawable(R.drawable.background_round_black_border_yellow));
                holder.objectFuel.setTextColor(activity.getResources().getColor(android.R.color.black));
            } else {
                holder.objectFuel.setBackground(activity.getResources().getDrawable(R.drawable.background_round_black_border_green));
                holder.objectFuel.setTextColor(activity.getResources().getColor(android.R.color.white));
            }

            holder.btnObjectDetail.setText(activity.getString(R.string.detail));
            // Each bind with live data makes a new detail listener, and with it a new dialog for
            // this vehicle.
            holder.btnObjectDetail.setOnClickListener(new OnClickBtnDetail(activity, vehicle));
            holder.btnObjectDetail.setEnabled(true);
        } else {
            holder.loadingMask.setVisibility(View.VISIBLE);
            holder.objectStatus.setText(activity.getString(R.string.loading));
            holder.objectStatus.setTextColor(activity.getResources().getColor(android.R.color.black));
            holder.objectAddress.setText(activity.getString(R.string.loading));
            holder.objectNearby.setText(activity.getString(R.string.loading));
            holder.objectNearby.setOnClickListener(null);
            holder.btnObjectDetail.setText(activity.getString(R.string.loading));
            // Without live data the detail button is disabled and loses its listener, so a tap on
            // a loading card opens nothing.
            holder.btnObjectDetail.setOnClickListener(null);
            holder.btnObjectDetail.setEnabled(false);

            holder.objectFuel.setBackground(activity.getResources().getDrawable(R.drawable.background_round_black_border_gray));
            holder.objectFuel.setTextColor(activity.getResources().getColor(android.R.color.black));
            holder.objectFuel.setText("-");

            holder.objectSpeed.setBackground(activity.getResources().getDrawable(R.drawable.background_round_black_border_gray));
            holder.objectSpeed.setTextColor(activity.getResources().getColor(android.R.color.black));
            holder.objectSpeed.setText("-");
        }

        // Map and Street View listeners are attached in both cases; Street View falls back to the
        // stored position when live data is absent.
        holder.btnObjectMap.setOnClickListener(new OnClickBtnMap(activity, vehicle));
        holder.btnObjectStreetView.setOnClickListener(new OnclickBtnStreetView(activity, vehicle));

        // Both park fields show the processing text until the posted request answers or fails.
        holder.objectLastParking.setText(activity.getString(R.string.title_processing));
        holder.objectLastEngineOff.setText(activity.getString(R.string.title_processing));

        LoadLastParkAsync loadLastParkAsync = new LoadLastParkAsync(activity, vehicle, holder.objectLastParking, holder.objectLastEngineOff);
        // Posting to the view runs the request on the main thread after this bind returns. A new
        // request is made each time the card is bound; the tag marks the latest one, so an answer
        // to an earlier bind is not written into the card.
        holder.objectLastParking.setTag(loadLastParkAsync);
        holder.objectLastParking.post(loadLastParkAsync);

        //check alert vehicle expire
        holder.alertListLayout.removeAllViews();
        // The alert rows were just removed, so rows from the card's previous vehicle cannot pile
        // up before the new ones are added.
        checkAlertExpired(holder, vehicle);
    }

    private void checkAlertExpired(VehicleListViewHolder holder, Vehicle vehicle) {
        // DataUtils turns the vehicle's expiry data into ready-made rows; the alert container is
        // shown only when at least one row exists.
        ArrayList<LinearLayout> expiredLayoutList = DataUtils.generateExpiredLayoutListFromVehicleExpire(this.activity, vehicle.getVehicleExpire());
        if(BeanUtils.isNotEmpty(expiredLayoutList)) {
            for(LinearLayout layout : expiredLayoutList) {
                holder.alertListLayout.addView(layout);
            }

            holder.alertContainer.setVisibility(View.VISIBLE);
        } else {
            holder.alertContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // The map's size is the count, which matches keyList as long as both are changed together.
        return this.vehicleList.size();
    }

    public Vehicle getItemByPosition(int position) {
        // The ordered ids are copied into a list to be indexed, a cost linear in the number of
        // vehicles on every bind; an empty key set gives null.
        List<Integer> keyItems = new ArrayList<Integer>(keyList);
        if(keyItems.size() > 0 && BeanUtils.isNotEmpty(keyItems.get(position))) {
            return this.vehicleList.get(keyItems.get(position));
        }

        return null;
    }

    public Vehicle getItemByKey(int key) {
        // Direct lookup by object id; gives null when the id is not held.
        return this.vehicleList.get(key);
    }

    public void updateItem(int key, Vehicle vehicle) {
        // Only replaces a vehicle that is already held, keeping its position; no notification is
        // sent, so the card shows the new data only once the RecyclerView is next told to rebind
        // it.
        if(vehicleList.containsKey(key)) {
            this.vehicleList.put(key, vehicle);
        }
    }

    public void addItemList(Map<Integer, Vehicle> vehicleList) {
        if(BeanUtils.isNotEmpty(vehicleList)) {
            // putAll replaces vehicles whose ids already exist, and the set keeps those ids where
            // they were, so only new ids are appended. Example: held ids 3,7 plus incoming 7,9
            // give the order 3,7,9 with vehicle 7 replaced.
            this.vehicleList.putAll(vehicleList);
            this.keyList.addAll(vehicleList.keySet());

            notifyDataSetChanged();
        }
    }

    public void addItem(Vehicle vehicle) {
        if(BeanUtils.isNotEmpty(vehicle)) {
            // Keyed by the vehicle's object id: an existing id is replaced in place and a new one
            // goes last, and the whole list is redrawn either way.
            this.vehicleList.put(vehicle.getObjectId(), vehicle);
            this.keyList.add(vehicle.getObjectId());

            notifyDataSetChanged();
        }
    }

    public void removeItem(int removeItemKey) {
        if(this.vehicleList.containsKey(removeItemKey)) {
            // The position is found before removal because notifyItemRemoved needs the index the
            // card had. Example: with five vehicles and the removed id at index 1, item 1 is
            // removed and 4 - 1 = 3 items from index 1 are rebound so their positions refresh.
            List<Integer> keys = new ArrayList<Integer>(this.keyList);
            int index = keys.indexOf(removeItemKey);
            if(index != -1) {
                this.vehicleList.remove(removeItemKey);
                this.keyList.remove(removeItemKey);

                notifyItemRemoved(index);
                notifyItemRangeChanged(index, this.keyList.size() - index);
            } else {
                // Reached when the id is in the map but not in the key order; nothing is removed
                // and the whole list is redrawn.
                notifyDataSetChanged();
            }
        }
    }

    public void clearList() {
        // Both structures are emptied together so the count and positions stay consistent.
        this.vehicleList.clear();
        this.keyList.clear();
        notifyDataSetChanged();
    }

    /**
     * Made during bind; the VehicleDetailDialog is built in the constructor from the vehicle as it
     * was at that bind, and a click only shows it.
     */
    class OnClickBtnDetail extends OnOneClickListener {
        private Activity activity;
        private Vehicle vehicle;
        VehicleDetailDialog vehicleDetailDialog;

        public OnClickBtnDetail(Activity activity, Vehicle vehicle) {
            this.activity = activity;
            this.vehicle = vehicle;
            this.vehicleDetailDialog = new VehicleDetailDialog(activity, vehicle);
        }

        @Override
        public void onOneClick(View v) {
            this.vehicleDetailDialog.show();
        }
    }

    class OnClickBtnMap extends OnOneClickListener {
        private Activity activity;
        private Vehicle vehicle;

        public OnClickBtnMap(Activity activity, Vehicle vehicle) {
            this.activity = activity;
            this.vehicle = vehicle;
        }

        @Override
        public void onOneClick(View v) {
            // Acts only inside VehicleActivity: tab 1 is expected to hold the VehicleMapFragment,
            // which toggles this vehicle before the tab is selected. Any exception, such as a
            // failed cast, is printed and the click has no further effect.
            if(this.activity instanceof VehicleActivity) {
                try {
                    VehicleActivity currentActivity = (VehicleActivity) this.activity;
                    VehicleMapFragment vehicleMapFragment = (VehicleMapFragment) currentActivity.getFragmentByTabIndex(1);
                    vehicleMapFragment.toggleVehicle(this.vehicle);

                    ((VehicleActivity) this.activity).setSelectedTab(1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    class OnclickBtnStreetView extends OnOneClickListener {
        private Activity activity;
        private Vehicle vehicle;

        public OnclickBtnStreetView(Activity activity, Vehicle vehicle) {
            this.activity = activity;
            this.vehicle = vehicle;
        }

        @Override
        public void onOneClick(View v) {
            try {
                if(vehicle !=null) {
                    RealTimeData realTimeData = vehicle.getRealTimeData();
                    // Live coordinates and heading are preferred; without live data the stored
                    // last position is used with heading 0. Errors raised while launching Street
                    // View are printed.
                    String latlng = realTimeData != null ? realTimeData.getLatlng() : vehicle.getObjectLastPosition();
                    int carDirection = realTimeData != null ? realTimeData.getCarDirection() : 0;

                    GoogleMapManager.launchGoogleStreetView(activity, latlng, carDirection);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Loads the latest park events for one vehicle and writes them to the two TextViews captured
     * at bind time, unless the card has been bound again since.
     */
    class LoadLastParkAsync implements Runnable {
        private Activity activity;
        private Vehicle vehicle;
        private TextView objectLastParking;
        private TextView objectLastEngineOff;
        /**
         * Set when a matching event is written, so after the loop any field without a match falls
         * back to "-".
         */
        private boolean lastParkingFound = false;
        private boolean lastEngineOffFound = false;

        public LoadLastParkAsync(Activity activity, Vehicle vehicle, TextView objectLastParking, TextView objectLastEngineOff) {
            this.activity = activity;
            this.vehicle = vehicle;

            this.objectLastParking = objectLastParking;
            this.objectLastEngineOff = objectLastEngineOff;
        }

        @Override
        public void run() {
            findLastPark();
        }

        public void findLastPark() {
            try {
                // Exceptions while starting the request are printed and reported to Firebase Crash
                // instead of leaving run().
                findLastParking();
            } catch (Exception e) {
                e.printStackTrace();
                FirebaseCrash.report(e);
            }
        }

        private void findLastParking() throws Exception {
            if(this.objectLastParking != null) {
                // Requests the vehicle's park events by IMEI with the ENGINE_ON_AND_OFF filter;
                // replies arrive through the listener parsed as LastPark items.
                ApiRequester.RequestList(ApiRequester.getService()
                                .getLastParkList(this.vehicle.getObjectIMEI(), "ENGINE_ON_AND_OFF"),
                        LastPark.class,
                        new ResponseAsyncListener<List<LastPark>>() {
                            @Override
                            public void OnSuccess(List<LastPark> data) {
                                // Compares identity with the runner stored as the tag at bind;
                                // when a newer runner holds the tag, this reply is dropped.
                                if(objectLastParking.getTag() != LoadLastParkAsync.this) {
                                    return;
                                }
                                if(data!=null&&data.size()>0) {
                                    // Null entries are skipped. For each type a later entry
                                    // overwrites an earlier one, so the last ENGINE_ON and the
                                    // last ENGINE_OFF in the reply are the ones shown.
                                    for(LastPark lastPark : data) {
                                        if(lastPark == null) {
                                            continue;
                                        }

                                        StringBuilder resultText = new StringBuilder();
                                        // Positive timeDiff with a last_time: it is parsed as
                                        // year-month-day time and shown as day/month/year time
                                        // plus the relative age. Positive timeDiff without
                                        // last_time: the raw time field is shown. Otherwise the
                                        // raw last_time is shown.
                                        if(lastPark.getTimeDiff() > 0) {
                                            if(BeanUtils.isNotEmpty(lastPark.getLast_time())) {
                                                Date parkDate = DateUtils.parseDate(lastPark.getLast_time(), "yyyy-MM-dd HH:mm:ss");
                                                String formatDate = DateUtils.formatDate(parkDate, "dd/MM/yyyy HH:mm:ss");
                                                resultText.append(formatDate);

                                                String timeAgo = DataUtils.getTimeAgo(parkDate);
                                                if(!TextUtils.isEmpty(timeAgo)) {
                                                    resultText.append(" (")
                                                            .append(timeAgo)
                                                            .append(")");
                                                }
                                            } else {
                                                resultText.append(lastPark.getTime());
                                            }
                                        } else {
                                            resultText.append(lastPark.getLast_time());
                                        }

                                        String parkType = lastPark.getParkType();
                                        // ENGINE_OFF fills the engine-off field and ENGINE_ON the
                                        // last-parking field; any other type is ignored.
                                        switch (parkType) {
                                            case "ENGINE_OFF":
                                                lastEngineOffFound = true;
                                                objectLastEngineOff.setText(resultText.toString());
                                                break;
                                            case "ENGINE_ON":
                                                lastParkingFound = true;
                                                objectLastParking.setText(resultText.toString());
                                                break;
                                        }
                                    }

                                    // In a non-empty reply, a field with no matching event gets
                                    // "-" in place of the processing text.
                                    if(!lastParkingFound && objectLastParking != null) {
                                        objectLastParking.setText("-");
                                    }
                                    if(!lastEngineOffFound && objectLastEngineOff != null) {
                                        objectLastEngineOff.setText("-");
                                    }
                                } else {
                                    // An empty or null list sets both fields to "-".
                                    if(objectLastParking != null) {
                                        objectLastParking.setText("-");
                                    }
                                    if(objectLastEngineOff != null) {
                                        objectLastEngineOff.setText("-");
                                    }
                                }
                            }

                            @Override
                            public void OnError(String errorMessage) {
                                // Same stale-card check as on success; on a current card a failed
                                // request sets both fields to "-".
                                if(objectLastParking.getTag() != LoadLastParkAsync.this) {
                                    return;
                                }
                                if(objectLastParking != null) {
                                    objectLastParking.setText("-");
                                }
                                if(objectLastEngineOff != null) {
                                    objectLastEngineOff.setText("-");
                                }
                            }
                        });
            }
        }
    }

    class OnClickNearByListener extends OnOneClickListener{

        /**
         * Point of interest captured at bind; its name labels the prompt and its coordinates are
         * the destination.
         */
        private CurrentAddress.Poi nearby;

        public OnClickNearByListener(CurrentAddress.Poi nearby) {
            this.nearby = nearby;
        }

        @Override
        public void onOneClick(View view) {
            // Needs both the shared location tracker from BaseActivity and a place; when either is
            // missing, the click does nothing.
            LocationTracker locationTracker = BaseActivity.getLocationTracker();
            if(BeanUtils.isNotNull(locationTracker)
                    && BeanUtils.isNotNull(this.nearby)) {
                // The user's position is read at click time and captured for the dialog, so
                // pressing Yes routes from where the user was when tapping.
                final String currentPosition = locationTracker.getLocation();
                final String nearbyPosition = nearby.getLatlng();
                // The place name labels the prompt, falling back to its coordinates when the name
                // is empty.
                final String nearbyPositionName = !TextUtils.isEmpty(nearby.getName()) ? nearby.getName() : nearby.getLatlng();

                String message = String.format(VehicleAdapter.this.activity.getString(R.string.confirm_get_nearby_direction), nearbyPositionName);
                // Yes opens map directions from the user to the place; No only dismisses the
                // dialog.
                DialogUtils.showConfirmDialog(VehicleAdapter.this.activity, message, new DialogUtils.OnOneClickListener() {
                    @Override
                    public void onOneClick(DialogInterface dialog, int which) {
                        GoogleMapManager.launchGoogleMapAppWithDirection(VehicleAdapter.this.activity, currentPosition, nearbyPosition);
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

    class OnClickVehicleNameListener extends OnOneClickListener {

        private Vehicle vehicle;

        public OnClickVehicleNameListener(Vehicle vehicle) {
            this.vehicle = vehicle;
        }

        @Override
        public void onOneClick(View view) {
            LocationTracker locationTracker = BaseActivity.getLocationTracker();
            // A stored last position is required even when live coordinates exist, so a vehicle
            // without one gives no prompt.
            if(BeanUtils.isNotNull(locationTracker)
                    && BeanUtils.isNotNull(this.vehicle)
                    && BeanUtils.isNotEmpty(this.vehicle.getObjectLastPosition())) {

                final String currentPosition = locationTracker.getLocation();
                // Live coordinates win over the stored last position as the destination.
                final String vehiclePosition = BeanUtils.isNotEmpty(this.vehicle.getRealTimeData()) ? this.vehicle.getRealTimeData().getLatlng() : this.vehicle.getObjectLastPosition();
                // The prompt names the vehicle by plate number, or by its name when the number is
                // empty, and reuses the nearby-direction confirmation text.
                final String vehicleName = !TextUtils.isEmpty(vehicle.getObjectNumber()) ? this.vehicle.getObjectNumber() : this.vehicle.getObjectName();

                String message = String.format(VehicleAdapter.this.activity.getString(R.string.confirm_get_nearby_direction), vehicleName);
                DialogUtils.showConfirmDialog(VehicleAdapter.this.activity, message, new DialogUtils.OnOneClickListener() {
                    @Override
                    public void onOneClick(DialogInterface dialog, int which) {
                        GoogleMapManager.launchGoogleMapAppWithDirection(VehicleAdapter.this.activity, currentPosition, vehiclePosition);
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
     * Looks up every child view once per created holder, so binds only set values. Being an inner
     * class, it reads the adapter's activity to set the loading bar's drawable.
     */
    public class VehicleListViewHolder extends RecyclerView.ViewHolder {

        CardView vehicleCard;
        TextView objectNumber;
        TextView objectName;
        TextView objectStatus;
        TextView objectSpeed;
        TextView objectFuel;
        TextView objectLastUpdate;
        TextView objectLastParking;
        TextView objectLastEngineOff;
        TextView objectAddress;
        TextView objectNearby;
        ImageView objectIcon;
        LinearLayout alertContainer;
        LinearLayout alertListLayout;
        LinearLayout buttonContainer;
        Button btnObjectDetail;
        Button btnObjectMap;
        Button btnObjectStreetView;
        FrameLayout loadingMask;
        ProgressBar progressLoadingMask;

        public VehicleListViewHolder(View itemView) {
            super(itemView);

            vehicleCard = (CardView) itemView.findViewById(R.id.vehicleCard);
            objectNumber = (TextView) itemView.findViewById(R.id.objectNumber);
            objectName = (TextView) itemView.findViewById(R.id.objectName);
            objectStatus = (TextView) itemView.findViewById(R.id.objectStatus);
            objectSpeed = (TextView) itemView.findViewById(R.id.objectSpeed);
            objectFuel = (TextView) itemView.findViewById(R.id.objectFuel);
            objectLastUpdate = (TextView) itemView.findViewById(R.id.objectLastUpdate);
            objectLastParking = (TextView) itemView.findViewById(R.id.objectLastParking);
            objectLastEngineOff = (TextView) itemView.findViewById(R.id.objectLastEngineOff);
            objectAddress = (TextView) itemView.findViewById(R.id.objectAddress);
            objectNearby = (TextView) itemView.findViewById(R.id.objectNearby);
            objectIcon = (ImageView) itemView.findViewById(R.id.objectIcon);
            alertContainer = (LinearLayout) itemView.findViewById(R.id.alertContainer);
            alertListLayout = (LinearLayout) itemView.findViewById(R.id.alertListLayout);
            buttonContainer = (LinearLayout) itemView.findViewById(R.id.buttonContainer);
            btnObjectDetail = (Button) itemView.findViewById(R.id.btnObjectDetail);
            btnObjectMap = (Button) itemView.findViewById(R.id.btnObjectMap);
            btnObjectStreetView = (Button) itemView.findViewById(R.id.btnObjectStreetView);
            loadingMask = (FrameLayout) itemView.findViewById(R.id.loadingMask);

            progressLoadingMask = (ProgressBar) itemView.findViewById(R.id.loadingProgressMask);
            progressLoadingMask.setProgressDrawable(activity.getResources().getDrawable(R.drawable.progressbar_white));
        }

        /**
         * Gives outside code the card root that the constructor looked up.
         */
        public CardView getVehicleCard() {
            return vehicleCard;
        }

    }
}
