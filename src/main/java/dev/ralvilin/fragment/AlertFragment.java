/*
 * Shows a pull-to-refresh list of stored notifications for the mode passed in the MENU_MODE
 * argument, and opens the matching screen when one is tapped. After the view is built, a post to
 * the refresh layout triggers the first load. Swipes and outside callers reuse
 * getNotificationList, which reads a page from DbQueriesManager after a 300 ms delay and merges it
 * into the single list the adapter was built on. A tap marks the item opened in memory and in the
 * database, then reads its JSON paired data to open a vehicle tab or a job detail screen.
 */
package dev.ralvilin.fragment;

import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import dev.ralvilin.PacJobDetailActivity;
import dev.ralvilin.R;
import dev.ralvilin.VehicleActivity;
import dev.ralvilin.adapter.NotificationListAdapter;
import dev.ralvilin.api.DataUtils;
import dev.ralvilin.api.model.Vehicle;
import dev.ralvilin.common.AppConstant;
import dev.ralvilin.common.listeners.OnItemClickListener;
import dev.ralvilin.common.util.AppUtils;
import dev.ralvilin.common.util.BeanUtils;
import dev.ralvilin.data.NotificationData;
import dev.ralvilin.manager.DbQueriesManager;
import dev.ralvilin.receiver.NotificationReceiver;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AlertFragment extends Fragment {

    private SwipeRefreshLayout swipeRefreshLayout;
    private LinearLayout infoNoNotification;

    private RecyclerView notificationListView;
    /**
     * Owned by this fragment and handed to the adapter at construction, so clearing or adding here
     * changes what the adapter shows once it is notified.
     */
    private List<NotificationData> notificationDataList = new ArrayList<>();
    private NotificationListAdapter notificationListAdapter;

    private NotificationReceiver notificationReceiver;

    /**
     * Set once from the arguments; selects which query fills the list and whether vehicle
     * notifications may switch tabs.
     */
    private int menuMode;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle arguments = getArguments();

        // getArguments must be non-null when the view is created; a bundle without MENU_MODE
        // yields 0.
        menuMode = arguments.getInt("MENU_MODE", 0);

        return inflater.inflate(R.layout.fragment_alert, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initInstance(view);
    }

    private void initInstance(View rootView) {
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.notificationSwipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(onRefreshListener);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorPrimary),
                getResources().getColor(R.color.colorPrimaryDark),
                getResources().getColor(R.color.colorPrimaryLight));

        infoNoNotification = (LinearLayout) rootView.findViewById(R.id.infoNoNotification);
        // Both the empty-state panel and the list start hidden, and the first load decides which
        // one to show.
        infoNoNotification.setVisibility(View.GONE);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        notificationListView = (RecyclerView) rootView.findViewById(R.id.notificationListView);
        notificationListView.setLayoutManager(linearLayoutManager);

        notificationListAdapter = new NotificationListAdapter(getActivity(), notificationDataList, onItemClickListener);
        notificationListView.setAdapter(notificationListAdapter);

        // Posting runs the first load on a later pass of the main thread, after this setup
        // finishes, including the hiding of the list below.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                getNotificationList(0, true);
            }
        });

        notificationListView.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Unregistering the previous receiver first keeps one from being registered twice when
        // the view is created again; the exception from unregistering a receiver that was never
        // registered is swallowed.
        try {
            getActivity().unregisterReceiver(notificationReceiver);
        } catch (Exception e) {
            // ignore
        }
        notificationReceiver = new NotificationReceiver(this);
        try {
            // The action string must match the one used by senders of the broadcast, or the
            // receiver never fires.
            getActivity().registerReceiver(notificationReceiver, new IntentFilter("NOTIFICATION_RECEIVER"));
        } catch (Exception e) {
            // ignore
        }
    }

    @Override
    public void onDestroy() {
        try {
            // Pairs with the registration in onActivityCreated; any failure, such as a receiver
            // that was never registered, is ignored so destruction continues.
            getActivity().unregisterReceiver(notificationReceiver);
        } catch (Exception e) {
            // ignore
        }
        super.onDestroy();
    }

    SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            getNotificationList(0, true);
        }
    };

    /**
     * offset is passed straight to the query as the page start. clearList true drops existing
     * items first, which refresh and the first load use so a reload does not duplicate rows;
     * getNotificationList(0, true) replaces the list with the first page.
     */
    public void getNotificationList(final int offset, final boolean clearList) {
        swipeRefreshLayout.setRefreshing(true);
        // The query and all view updates run in this runnable on the main thread 300 ms later, and
        // the spinner stays on until its last line.
        swipeRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {

                // This local shadows the field, which is why the field is reached through
                // AlertFragment.this below. A menuMode other than vehicle or job leaves it empty,
                // so the empty-state panel is shown.
                List<NotificationData> notificationDataList = new ArrayList<>();
                switch (menuMode) {
                    case AppConstant.APP_MODE_VEHICLE:
                        notificationDataList = DbQueriesManager.getInstance().getAllNotificationData(offset);
                        break;
                    case AppConstant.APP_MODE_PACJOB:
                        notificationDataList = DbQueriesManager.getInstance().getPacJobNotificationData(offset);
                        break;
                }

                if (clearList) {
                    AlertFragment.this.notificationDataList.clear();
                    // Notifying right after the clear keeps the adapter from pointing at positions
                    // that no longer exist before new rows are added.
                    notificationListAdapter.notifyDataSetChanged();
                }

                // A non-empty page is appended to the kept list; otherwise the empty-state panel
                // is shown and the list hidden.
                if (BeanUtils.isNotEmpty(notificationDataList)) {
                    infoNoNotification.setVisibility(View.GONE);
                    notificationListView.setVisibility(View.VISIBLE);

                    AlertFragment.this.notificationDataList.addAll(notificationDataList);

                    notificationListAdapter.setNotificationDataList(AlertFragment.this.notificationDataList);
                    notificationListAdapter.notifyDataSetChanged();

                    notificationListView.setAdapter(notificationListAdapter);
                } else {
                    infoNoNotification.setVisibility(View.VISIBLE);
                    notificationListView.setVisibility(View.GONE);
                }

                swipeRefreshLayout.setRefreshing(false);
            }
        }, 300);
    }

    /**
     * Persists the opened flag by id; a database error is printed and swallowed, so the in-memory
     * flag set by the click stays opened even if storage fails.
     */
    public void updateNotificationOpened(NotificationData notificationData) {
        if (BeanUtils.isNotEmpty(notificationData)) {
            try {
                DbQueriesManager.getInstance().updateNotificationOpened(notificationData.getId(), true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private OnItemClickListener onItemClickListener = new OnItemClickListener() {
        @Override
        public void onClick(int position) {
            NotificationData notificationData = notificationDataList.get(position);
            // Only an unopened item is changed; the payload lets the adapter rebind just that row,
            // and a repeat tap skips the database write.
            if (notificationData.getIsOpened() == NotificationData.NOT_OPEN) {
                notificationData.setIsOpened(NotificationData.OPENED);
                notificationListAdapter.notifyItemChanged(position, notificationData);
                updateNotificationOpened(notificationData);
            }

            if (BeanUtils.isNotEmpty(notificationData)) {
                Map<String, String> pairedData = new HashMap<>();
                // Paired data is a JSON object of string pairs; on a parse error the map stays the
                // empty one made above, so later lookups return null. Example: {"PACJOB_ID":"17"}
                // yields a map with PACJOB_ID mapped to "17".
                if (BeanUtils.isNotEmpty(notificationData.getPairedData())) {
                    try {
                        Type type = new TypeToken<Map<String, String>>() {
                        }.getType();
                        pairedData = new Gson().fromJson(notificationData.getPairedData(), type);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                switch (notificationData.getType()) {
                    case NotificationData.NOTIFICATION_TYPE_VEHICLE:
                        if (menuMode == AppConstant.APP_MODE_VEHICLE || getActivity() instanceof VehicleActivity) {
                            VehicleActivity vehicleActivity = (VehicleActivity) getActivity();

                            // A missing or non-numeric OBJECT_ID shows the list and toggles no
                            // vehicle.
                            String objectId = pairedData.get("OBJECT_ID");

                            // Tab 0 holds the vehicle list. It is selected, and when OBJECT_ID
                            // parses, e.g. "42", a Vehicle with object id 42 is passed to
                            // toggleVehicle.
                            VehicleListFragment vehicleListFragment = (VehicleListFragment) vehicleActivity.getFragmentByTabIndex(0);
                            vehicleActivity.setSelectedTab(0);
                            Vehicle vehicle = new Vehicle();
                            try {
                                vehicle.setObjectId(Integer.parseInt(objectId));
                                vehicleListFragment.toggleVehicle(vehicle);
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }

                            // Runs whether or not the id parsed.
                            DataUtils.updateBadgeCount();
                        }
                        break;
                    case NotificationData.NOTIFICATION_TYPE_PACJOB:
                        // Job notifications with any other click action do nothing on tap.
                        if ("OPEN_PACJOB_DETAIL".equals(notificationData.getClickAction())) {
                            String pacJobId = pairedData.get("PACJOB_ID");
                            // An empty or missing PACJOB_ID opens nothing.
                            if (!TextUtils.isEmpty(pacJobId)) {
                                Bundle bundle = new Bundle();
                                bundle.putString("PACJOB_ID", pacJobId);
                                // FROM_NOTIFICATION is sent as the string "Y" alongside the job
                                // id.
                                bundle.putString("FROM_NOTIFICATION", "Y");
                                AppUtils.startNewActivity(getActivity(), PacJobDetailActivity.class, bundle);
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    };

    public void scrollToTop() {
        // The view is null until onViewCreated runs, so an early call does nothing.
        if(notificationListView != null){
            notificationListView.smoothScrollToPosition(0);
        }
    }

}
