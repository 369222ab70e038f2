/*
 * Shows a paged, filtered vehicle list in a RecyclerView and keeps it in step with real-time and
 * expiry data from the API, mirroring vehicles onto a map fragment. Loading starts in
 * initInstance. Each non-empty page is added to vehicleList and the adapter, triggers expiry and
 * real-time requests in batches of 30 vehicles, and at once asks for the next page, so paging runs
 * until an empty page or an error arrives. All three response listeners share vehicleList, keyed
 * by object id, and imeiMapper, which maps IMEI to object id. realTimeRequestCount tracks
 * real-time requests still in flight. The first time a success brings it to zero, a Timer starts
 * that refreshes all real-time data every minute until onDestroy cancels it.
 */
package dev.ralvilin.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.firebase.crash.FirebaseCrash;

import dev.ralvilin.R;
import dev.ralvilin.VehicleActivity;
import dev.ralvilin.adapter.VehicleAdapter;
import dev.ralvilin.api.ApiRequester;
import dev.ralvilin.api.DataUtils;
import dev.ralvilin.api.listener.ResponseAsyncListener;
import dev.ralvilin.api.model.RealTimeData;
import dev.ralvilin.api.model.Vehicle;
import dev.ralvilin.api.model.VehicleExpire;
import dev.ralvilin.api.model.response.ListResponse;
import dev.ralvilin.common.util.AnimatorUtils;
import dev.ralvilin.common.util.AppUtils;
import dev.ralvilin.common.util.BeanUtils;
import dev.ralvilin.common.util.DialogUtils;
import dev.ralvilin.common.util.JsonUtils;
import dev.ralvilin.common.util.SharedPreferenceUtils;
import dev.ralvilin.common.util.SnackBarUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;

public class VehicleListFragment extends Fragment {

    /**
     * 1000 * 60 = 60,000 ms, one minute, used as both the first delay and the period of the
     * refresh timer.
     */
    public static final long UPDATE_DATA_INTERVAL = 1000 * 60;

    private VehicleActivity activity;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Told true when paging ends on an empty page, and false when a page or real-time request
     * fails.
     */
    private onVehicleLoad onVehicleLoad;

    private VehicleAdapter vehicleAdapter;

    private RecyclerView vehicleListView;

    private LinearLayoutManager llm;

    /**
     * Keyed by object id, so a vehicle seen twice replaces its earlier entry. The LinkedHashMap
     * keeps vehicles in the order they were first put in. The same map is handed to the adapter.
     */
    private LinkedHashMap<Integer, Vehicle> vehicleList = new LinkedHashMap<>();
    /**
     * Expiry records carry only an IMEI, so this map is the way back from an IMEI to the key used
     * in vehicleList.
     */
    private Map<String, Integer> imeiMapper = new HashMap<>();

    /**
     * Next page to request. It starts at 1, is pre-incremented after every non-empty page, and is
     * reset to 1 only by a swipe refresh on an empty list.
     */
    private int vehicle_current_page = 1;

    private VehicleMapFragment mapFragment;

    /**
     * Raised in the OnResponseRealTime constructor, which runs when each request is made, and
     * lowered in both of its callbacks.
     */
    private int realTimeRequestCount = 0;

    private Timer updateDataTimer;
    private TimerTask realTimeIntervalTask;

    public VehicleListFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_vehicle_list, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        activity = (VehicleActivity) getActivity();

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Set here as well, because onViewCreated runs before onActivityCreated and initInstance
        // needs activity to look up the map fragment.
        activity = (VehicleActivity) getActivity();

        initInstance(view);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Cancelling stops the minute-by-minute task, which would otherwise keep touching the
        // activity and adapter after the fragment is destroyed.
        if (updateDataTimer != null) {
            updateDataTimer.cancel();
            updateDataTimer = null;
        }
        super.onDestroy();
    }

    /**
     * The adapter is built over the shared vehicleList before the first page is requested. The map
     * fragment is looked up at tab index 1, and the response handlers null-check it before use.
     * Any exception here is shown as a toast with its message.
     */
    private void initInstance(View v) {

        swipeRefreshLayout = v.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(onRefreshListener);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorPrimary),
                getResources().getColor(R.color.colorPrimaryDark),
                getResources().getColor(R.color.colorPrimaryLight));

        llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);

        vehicleListView = v.findViewById(R.id.vehicle_list);

        vehicleListView.setLayoutManager(llm);

        vehicleAdapter = new VehicleAdapter((AppCompatActivity) getActivity(), vehicleList);
        vehicleListView.setAdapter(vehicleAdapter);

        try {
            loadVehicleList(vehicle_current_page, false);

            mapFragment = (VehicleMapFragment) this.activity.getFragmentByTabIndex(1);

        } catch (Exception e) {
            Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * With nothing loaded, paging restarts from page 1 and clears the list. Otherwise only
     * real-time data is refreshed with a null id filter, which can update and add vehicles but
     * never removes any, since no ids are expected back.
     */
    private SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            swipeRefreshLayout.setRefreshing(true);
            if (vehicleList.isEmpty()) {
                vehicle_current_page = 1;
                loadVehicleList(vehicle_current_page, true);
            } else {
                SnackBarUtils.showSnackBar(activity, getString(R.string.title_updating_real_time_data), 10000);
                getRealTimeDataList(null);
            }
        }
    };


    /**
     * Used for follow-up pages, so new results are appended instead of clearing the list.
     */
    public void loadVehicleList(int page) {
        loadVehicleList(page, false);
    }

    public void loadVehicleList(int page, boolean isRefresh) {

        swipeRefreshLayout.setRefreshing(true);

        String text = SharedPreferenceUtils.getInstance().getStringPreferences("dev.ralvilin.FILTER_VEHICLE_TEXT");
        // An asset value of 0 or below is sent as null, so no asset filter is applied.
        Integer asset = SharedPreferenceUtils.getInstance().getIntPreferences("dev.ralvilin.FILTER_VEHICLE_ASSET");

        Call<ListResponse> call = ApiRequester.getService().getObjectList(page, text, asset > 0 ? asset : null);

        // The list is cleared before the request is enqueued, so the response fills an empty list
        // rather than appending to stale entries, and paging goes on from the page asked for.
        if (isRefresh) {
            vehicle_current_page = page;
            vehicleList.clear();
            vehicleAdapter.clearList();
        }

        ApiRequester.RequestList(call, Vehicle.class, new OnResponseVehicle());
    }

    /**
     * Ids are joined with commas, so [5, 9, 12] becomes "5,9,12". A null or empty list sends no id
     * filter and asks for every vehicle matching the stored text, asset and status filters. Empty
     * text or status and an asset below 1 are sent as null.
     */
    public void getRealTimeDataList(List<Integer> idfilter) {
        String text = SharedPreferenceUtils.getInstance().getStringPreferences("dev.ralvilin.FILTER_VEHICLE_TEXT");
        Integer asset = SharedPreferenceUtils.getInstance().getIntPreferences("dev.ralvilin.FILTER_VEHICLE_ASSET");
        String status = SharedPreferenceUtils.getInstance().getStringPreferences("dev.ralvilin.FILTER_VEHICLE_STATUS");

        String filter = null;
        if (BeanUtils.isNotEmpty(idfilter)) {
            filter = TextUtils.join(",", idfilter);
        }

        Call<ListResponse> call = ApiRequester.getService().getRealTimeData(
                0,
                TextUtils.isEmpty(text) ? null : text,
                asset >= 1 ? asset : null,
                TextUtils.isEmpty(status) ? null : status,
                filter);

        ApiRequester.RequestList(call, RealTimeData.class, new OnResponseRealTime(idfilter));
    }

    /**
     * Nothing is requested for a null or empty list. Otherwise the IMEIs are sent as one JSON
     * array string.
     */
    public void getVehicleExpireList(List<String> imeiList) {
        if (BeanUtils.isNotEmpty(imeiList)) {
            String jsonIMEIs = JsonUtils.toJson(imeiList);
            Call<ListResponse> call = ApiRequester.getService().getVehicleExpireList(jsonIMEIs);
            ApiRequester.RequestList(call, VehicleExpire.class, new OnResponseVehicleExpire());
        }
    }

    /**
     * The Timer fires on its own thread, so the task hops to the UI thread before touching the
     * snackbar, the views or the adapter. The snackbar shows only while the app is visible, but
     * the refresh runs either way.
     */
    private void setRealTimeInterval() {

        realTimeIntervalTask = new TimerTask() {
            @Override
            public void run() {
                try {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.i(VehicleListFragment.this.getClass().getSimpleName(), " INTERVAL REALTIME's UPDATE ");
                            try {
                                if (AppUtils.isAppVisible(activity)) {
                                    SnackBarUtils.showSnackBar(activity, getString(R.string.title_updating_real_time_data), 10000);
                                }
                                getRealTimeDataList(null);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        this.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateDataTimer = new Timer();
                Log.i(VehicleListFragment.this.getClass().getSimpleName(), " SET REALTIME's UPDATE DATA TIMER");
                // Fixed-rate scheduling first runs one interval after start and then every
                // interval. A run that falls behind is followed by catch-up runs in quick
                // succession.
                updateDataTimer.scheduleAtFixedRate(realTimeIntervalTask, UPDATE_DATA_INTERVAL, UPDATE_DATA_INTERVAL);
            }
        });
    }

    private class OnResponseVehicle implements ResponseAsyncListener<List<Vehicle>> {

        @Override
        public void OnSuccess(final List<Vehicle> vehicles) {
            // Each vehicle goes into the shared map and into a batch map. The batch map is handed
            // to the adapter every 30 vehicles, together with the expiry and real-time requests.
            if (BeanUtils.isNotEmpty(vehicles) && vehicles.size() > 0) {
                List<Integer> observeList = new ArrayList<>();
                List<String> imeiList = new ArrayList<>();
                LinkedHashMap<Integer, Vehicle> vehicleMaps = new LinkedHashMap<>();
                for (Vehicle vehicle : vehicles) {
                    vehicleList.put(vehicle.getObjectId(), vehicle);
                    imeiMapper.put(vehicle.getObjectIMEI(), vehicle.getObjectId());

                    vehicleMaps.put(vehicle.getObjectId(), vehicle);
                    observeList.add(vehicle.getObjectId());
                    imeiList.add(vehicle.getObjectIMEI());
                    // Request details in batches of 30 vehicles
                    if (observeList.size() == 30) {
                        vehicleAdapter.addItemList(vehicleMaps);
                        getVehicleExpireList(imeiList);
                        getRealTimeDataList(observeList);
                        // Clearing in place is possible because OnResponseRealTime copies the ids
                        // in its constructor and getVehicleExpireList serializes the IMEIs before
                        // returning. With 75 vehicles, batches go out at 30 and 60, and the last
                        // 15 are sent after the loop.
                        observeList.clear();
                        imeiList.clear();
                        vehicleMaps.clear();
                    }

                }

                // The next page is requested before this page's last batch is processed, so page
                // requests and real-time requests can overlap.
                loadVehicleList(++vehicle_current_page);

                vehicleAdapter.addItemList(vehicleMaps);
                vehicleMaps.clear();

                if (observeList.size() > 0) {
                    getVehicleExpireList(imeiList);
                    getRealTimeDataList(observeList);
                    observeList.clear();
                    imeiList.clear();
                }

                // Marker placement is posted to run after this callback returns and is skipped if
                // the map fragment was not found.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (mapFragment != null) {
                            mapFragment.setVehicleMarker(vehicles, false);
                        }
                    }
                });

            } else {
                // An empty page ends paging: the spinner stops and the listener learns loading
                // finished normally.
                swipeRefreshLayout.setRefreshing(false);
                if (onVehicleLoad != null) {
                    onVehicleLoad.onLoaded(true);
                }
            }

            // Runs on both branches, so the list redraws after every page response.
            vehicleAdapter.notifyDataSetChanged();
        }

        @Override
        public void OnError(String cause) {
            try {
                // getString and getActivity need the fragment to be attached, so error handling is
                // skipped once it has been removed.
                if (VehicleListFragment.this.isAdded()) {
                    swipeRefreshLayout.setRefreshing(false);
                    DialogUtils.showAlertDialog(getActivity(), getString(R.string.title_error), cause);
                    if (onVehicleLoad != null) {
                        onVehicleLoad.onLoaded(false);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                FirebaseCrash.report(e);
            }
        }
    }

    /**
     * vehicleIdList starts as the ids that were asked for, and each id that comes back is struck
     * off. Ids still left after the loop got no data and are removed from the list, adapter and
     * map. For example, a request for [1, 2, 3] answered with 1 and 3 removes vehicle 2.
     */
    public class OnResponseRealTime implements ResponseAsyncListener<List<RealTimeData>> {
        List<Integer> vehicleIdList = new ArrayList<>();

        public OnResponseRealTime(List<Integer> filter) {
            if (BeanUtils.isNotEmpty(filter)) {
                vehicleIdList.addAll(filter);
            }
            realTimeRequestCount++;
        }

        @Override
        public void OnSuccess(final List<RealTimeData> realTimeData) {
            realTimeRequestCount--;

            if (swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }

            if (BeanUtils.isNotEmpty(realTimeData)) {

                final List<Vehicle> mapVehicleList = new ArrayList<>();

                for (RealTimeData realData : realTimeData) {
                    try {
                        // Entries with an empty id are skipped. The id is cast to int to match the
                        // keys of vehicleList.
                        if (BeanUtils.isNotEmpty(realData.getId())) {
                            final int oid = (int) realData.getId();
                            if (vehicleList.containsKey(oid)) {
                                vehicleList.get(oid).setRealTimeData(realData);

                                vehicleAdapter.updateItem(oid, vehicleList.get(oid));
                                mapVehicleList.add(vehicleList.get(oid));
                            } else {
                                // An id not yet in the list creates a vehicle from the real-time
                                // data. Its id is added to vehicleIdList and then struck off just
                                // below, so it is never removed.
                                Vehicle vehicle = DataUtils.createVehicleFromRealTimeData(realData);
                                vehicleList.put(vehicle.getObjectId(), vehicle);
                                vehicleAdapter.addItem(vehicle);
                                vehicleIdList.add(vehicle.getObjectId());

                                mapVehicleList.add(vehicle);
                            }

                            // Ids left in the list after the loop got no real-time data and are removed
                            if (BeanUtils.isNotEmpty(vehicleIdList)) {
                                if (vehicleIdList.indexOf((int) realData.getId()) != -1) {
                                    vehicleIdList.remove(vehicleIdList.indexOf((int) realData.getId()));
                                }
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        FirebaseCrash.report(e);
                    }

                }

                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (mapFragment != null) {
                            mapFragment.setVehicleMarker(mapVehicleList, true);
                        }
                    }
                });


                if (BeanUtils.isNotEmpty(vehicleIdList) && vehicleIdList.size() > 0) {
                    for (int int_id : vehicleIdList) {
                        if (mapFragment != null) {
                            mapFragment.removeMarkerByVehicle(vehicleList.get(int_id));
                        }
                        vehicleAdapter.removeItem(int_id);
                        vehicleList.remove(int_id);
                    }
                }

            } else {
                // An empty response removes every id that was asked for. With a null filter that
                // list is empty, so nothing is removed.
                if (BeanUtils.isNotEmpty(vehicleIdList) && vehicleIdList.size() > 0) {
                    for (int int_id : vehicleIdList) {
                        if (mapFragment != null) {
                            mapFragment.removeMarkerByVehicle(vehicleList.get(int_id));
                        }
                        vehicleAdapter.removeItem(int_id);
                        vehicleList.remove(int_id);
                    }
                }
            }
            vehicleAdapter.notifyDataSetChanged();

            AppUtils.logI(" REALTIME REQUEST REMAIN " + realTimeRequestCount + " req(s)." );

            // Dismisses the snackbar shown when the refresh was started.
            if (SnackBarUtils.isSnackShown())
                SnackBarUtils.dissmissSnackBar();

            // Only the first time all outstanding real-time requests have answered is the timer
            // started. Both fields stay set afterwards, so later zeros do not start a second
            // timer.
            if (realTimeIntervalTask == null && updateDataTimer == null && realTimeRequestCount == 0) {
                setRealTimeInterval();
            }
        }

        @Override
        public void OnError(String cause) {
            // Lowered on failure too, so later successes can still bring the count to zero. A
            // failure itself never starts the timer.
            realTimeRequestCount--;
            try {
                // Exceptions from a detached fragment, such as in getString, are caught and logged
                // here.
                swipeRefreshLayout.setRefreshing(false);
                DialogUtils.showAlertDialog(getActivity(), getString(R.string.title_error), cause);
                if (onVehicleLoad != null) {
                    onVehicleLoad.onLoaded(false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public class OnResponseVehicleExpire implements ResponseAsyncListener<List<VehicleExpire>> {

        @Override
        public void OnSuccess(final List<VehicleExpire> vehicleExpires) {
            // Records whose IMEI is unknown, or whose vehicle has since been removed from
            // vehicleList, are skipped.
            if (BeanUtils.isNotEmpty(vehicleExpires) && vehicleExpires.size() > 0) {
                try {
                    for (VehicleExpire expire : vehicleExpires) {
                        if (BeanUtils.isNotEmpty(expire) && imeiMapper.containsKey(expire.getImei())) {
                            final int obj_id = imeiMapper.get(expire.getImei());
                            if (vehicleList.containsKey(obj_id)) {
                                vehicleList.get(obj_id).setVehicleExpire(expire);

                                vehicleAdapter.updateItem(obj_id, vehicleList.get(obj_id));
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    FirebaseCrash.report(e);
                }
            }
        }

        @Override
        public void OnError(String cause) {
        }
    }

    private void blinkCardAtPosition(final int position) {

        // The one-second delay gives the smooth scroll time to bring the card on screen. If the
        // holder is still not laid out, it is null and no blink happens.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    VehicleAdapter.VehicleListViewHolder listViewHolder = (VehicleAdapter.VehicleListViewHolder)
                            vehicleListView.findViewHolderForAdapterPosition(position);
                    if (listViewHolder != null) {
                        CardView vehicleCard = listViewHolder.getVehicleCard();
                        if (vehicleCard != null) {
                            // The card blinks twice between white and the light primary colour.
                            AnimatorUtils.blinkBackground(vehicleCard, getResources().getColor(android.R.color.white), getResources().getColor(R.color.colorPrimaryLight), 2);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 1000);

    }

    //#############################PUBLIC METHOD#############################################

    public void scrollToTop() {
        // vehicleListView is null until onViewCreated has run.
        if (vehicleListView != null)
            vehicleListView.smoothScrollToPosition(0);
    }

    /**
     * Positions 0 to vehicleList.size() - 1 are read from the adapter and compared by object id.
     * Each match is scrolled to and blinked, and an exception at a position is logged while
     * scanning continues. A null vehicle or an empty list does nothing.
     */
    public void toggleVehicle(Vehicle vehicle) {
        if (BeanUtils.isNotEmpty(vehicle)) {
            if (vehicleList.size() > 0) {

                if (vehicleListView != null) {
                    for (int i = 0; i < vehicleList.size(); i++) {
                        try {
                            if (vehicleAdapter.getItemByPosition(i).getObjectId() == vehicle.getObjectId()) {
                                vehicleListView.smoothScrollToPosition(i);
                                blinkCardAtPosition(i);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    //#############################INTERFACE & LISTENER ###################################


    public interface onVehicleLoad {
        /**
         * state is true when paging finished on an empty page, and false after a page or real-time
         * request error.
         */
        void onLoaded(boolean state);
    }

    public onVehicleLoad getOnVehicleLoad() {
        return onVehicleLoad;
    }

    public void setOnVehicleLoad(onVehicleLoad onVehicleLoad) {
        this.onVehicleLoad = onVehicleLoad;
    }
}
