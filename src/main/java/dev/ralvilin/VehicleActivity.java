/*
 * Main vehicle screen: a four-tab pager with the vehicle list, map, alerts and menu, plus a
 * toolbar filter dialog. onPostCreate builds the toolbar and tabs, and a worker thread loads the
 * status and asset lists that feed the filter dialog. Confirming the filter reloads the list
 * fragment from page 1. When the screen is opened from a notification, onResume reads the object
 * id from the intent extras, and the vehicle is toggled once the list fragment reports a non-empty
 * load. Back returns to the first tab; from there a second press within
 * AppConstant.BACK_PRESSED_DURATION exits.
 */
package dev.ralvilin;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import dev.ralvilin.adapter.ViewPagerFragmentAdapter;
import dev.ralvilin.api.ApiRequester;
import dev.ralvilin.api.DataUtils;
import dev.ralvilin.api.callback.CustomRetrofitCallback;
import dev.ralvilin.api.listener.ResponseAsyncListener;
import dev.ralvilin.api.model.Asset;
import dev.ralvilin.api.model.Vehicle;
import dev.ralvilin.api.model.customresponse.AssetList;
import dev.ralvilin.api.model.response.ListResponse;
import dev.ralvilin.common.AppConstant;
import dev.ralvilin.common.activity.BaseActivity;
import dev.ralvilin.common.listeners.OnOneClickListener;
import dev.ralvilin.common.util.AppUtils;
import dev.ralvilin.common.util.BeanUtils;
import dev.ralvilin.common.util.DialogUtils;
import dev.ralvilin.common.util.SnackBarUtils;
import dev.ralvilin.dialog.FilterVehicleDialog;
import dev.ralvilin.fragment.AlertFragment;
import dev.ralvilin.fragment.MenuFragment;
import dev.ralvilin.fragment.VehicleListFragment;
import dev.ralvilin.fragment.VehicleMapFragment;
import dev.ralvilin.manager.DbQueriesManager;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public class VehicleActivity extends BaseActivity {
    /**
     * Status names from loadVehicleStatusListForFilter, kept so a recreated filter dialog can be
     * given them.
     */
    List<String> vehicleStatusList = new ArrayList<>();
    /**
     * Assets from the same background load; it stays empty until that request succeeds with data.
     */
    List<Asset> assetList = new ArrayList<>();
    ImageButton btnToolbarFilter;
    ViewPagerFragmentAdapter viewPagerFragmentAdapter;
    FilterVehicleDialog filterVehicleDialog;
    ViewPager viewPageVehicle;
    TabLayout tabMap;
    /**
     * Pager pages in tab order: 0 list, 1 map, 2 alerts, 3 menu. The casts by tab index elsewhere
     * depend on this order.
     */
    private final List<Fragment> mFragmentList = new ArrayList<>();
    /**
     * Static, so all instances of this activity share one back-press timestamp.
     */
    private static long lastBackPressed;

    /**
     * Set by checkBundle and cleared once the vehicle is toggled, so each notification selects its
     * vehicle only once.
     */
    boolean isFromNotification = false;
    int objectIdFromNotification = 0;

    private OnOneClickListener onFilterClick = new OnOneClickListener() {
        @Override
        public void onOneClick(View v) {
            // The dialog is normally built in setupToolbar. This branch builds one from the cached
            // lists if none exists yet.
            if (filterVehicleDialog == null) {
                filterVehicleDialog = new FilterVehicleDialog(VehicleActivity.this, vehicleStatusList, assetList, filterVehicleCallback);
            }

            filterVehicleDialog.show();
        }
    };

    private VehicleListFragment.onVehicleLoad onVehicleLoad = new VehicleListFragment.onVehicleLoad() {
        @Override
        public void onLoaded(boolean hasVehicleList) {
            // Nothing happens for an empty list, so a pending notification id waits for a later
            // load that has vehicles.
            if (hasVehicleList) {
                if (isFromNotification) {
                    // Tab 0 holds the VehicleListFragment. The Vehicle built here carries only the
                    // object id from the notification.
                    VehicleListFragment vehicleListFragment = (VehicleListFragment) getFragmentByTabIndex(0);

                    Vehicle vehicle = new Vehicle();
                    vehicle.setObjectId(objectIdFromNotification);
                    vehicleListFragment.toggleVehicle(vehicle);

                    // Reset so that later reloads of the list do not toggle the same vehicle
                    // again.
                    isFromNotification = false;
                    objectIdFromNotification = 0;

                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // The views are looked up here, after onCreate has set the layout.
        initInstance();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume. The extras are removed after they are handled, so the same
        // notification is not processed twice.
        checkBundle();
    }

    private void checkBundle() {
        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            // A missing flag defaults to "N", and only the exact value "Y" counts as coming from a
            // notification.
            String openFromNotification = bundle.getString("FROM_NOTIFICATION", "N");
            isFromNotification = "Y".equals(openFromNotification);

            try {
                if (isFromNotification) {
                    String objectId = bundle.getString("OBJECT_ID");
                    if (!TextUtils.isEmpty(objectId)) {
                        // If the id is not numeric, parseInt throws and the catch below logs it.
                        // The later steps (marking as opened, badge update, clearing extras) are
                        // then skipped.
                        objectIdFromNotification = Integer.parseInt(objectId);
                    }

                    String messageId = bundle.getString("google.message_id");
                    if (!TextUtils.isEmpty(messageId)) {
                        // The stored notification with this message id is marked as opened before
                        // the badge count is updated.
                        DbQueriesManager.getInstance().updateNotificationOpenedByMessageId(messageId, true);
                    }

                    DataUtils.updateBadgeCount();
                    // Dropping the extras keeps the next onResume from treating the same intent as
                    // a fresh notification.
                    getIntent().replaceExtras((Bundle) null);
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    private void initInstance() {
        try {
            setupToolbar();

            setupTab();
        }
        catch (Exception ex) {
            // A failure in either setup step is shown in an error dialog with the exception
            // message instead of propagating.
            DialogUtils.showAlertDialog(this, getString(R.string.title_error), ex.getMessage());
        }
    }

    private void setupToolbar() {
        TextView textViewHeader = (TextView) findViewById(R.id.headerText);
        if (textViewHeader != null) {
            textViewHeader.setText( getString(R.string.title_vehicle_list));
        }

        btnToolbarFilter = (ImageButton) findViewById(R.id.btnToolbarFilter);

        // The filter is wired only when the layout contains the filter button.
        if (btnToolbarFilter != null) {
            btnToolbarFilter.setOnClickListener(onFilterClick);

            filterVehicleDialog = new FilterVehicleDialog(this, filterVehicleCallback);

            // The lists arrive later from a worker thread and reach the dialog through its
            // setters.
            loadVehicleStatusListForFilter();
        }
    }

    private void setupTab(){
        Bundle args = new Bundle();
        // Tells the menu and alert fragments which app mode they are serving.
        args.putInt("MENU_MODE", AppConstant.APP_MODE_VEHICLE);

        VehicleListFragment vehicleListFragment = new VehicleListFragment();
        // This hook lets a vehicle chosen from a notification be toggled once the list has loaded.
        vehicleListFragment.setOnVehicleLoad(onVehicleLoad);

        MenuFragment menuFragment = new MenuFragment();
        menuFragment.setArguments(args);


        AlertFragment alertFragment = new AlertFragment();
        alertFragment.setArguments(args);

        mFragmentList.add(vehicleListFragment);
        mFragmentList.add(new VehicleMapFragment());
        mFragmentList.add(alertFragment);
        mFragmentList.add(menuFragment);

        tabMap = (TabLayout) findViewById(R.id.tabMap);

        viewPageVehicle = (ViewPager) findViewById(R.id.viewpagerMap);
        viewPagerFragmentAdapter = new ViewPagerFragmentAdapter(this, mFragmentList);
        viewPageVehicle.setAdapter(viewPagerFragmentAdapter);

        tabMap.setupWithViewPager(viewPageVehicle);
        tabMap.setOnTabSelectedListener(onTabSelectedListener);

        tabMap.getTabAt(0).setIcon(R.drawable.ic_action_car_dark_gray);
        // mutate() gives this tab its own drawable state, so tinting it does not recolour other
        // users of the same resource. Tab 0 starts in the selected colour and the others start
        // dark gray.
        tabMap.getTabAt(0).getIcon().mutate().setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_IN);

        tabMap.getTabAt(1).setIcon(R.drawable.ic_action_map_dark_gray);
        tabMap.getTabAt(1).getIcon().setColorFilter(getResources().getColor(R.color.dark_gray_icon), PorterDuff.Mode.SRC_IN);

        tabMap.getTabAt(2).setIcon(R.drawable.ic_action_rss_dark_gray);
        tabMap.getTabAt(2).getIcon().setColorFilter(getResources().getColor(R.color.dark_gray_icon), PorterDuff.Mode.SRC_IN);

        tabMap.getTabAt(3).setIcon(R.drawable.ic_action_hamburger_dark_gray);
        tabMap.getTabAt(3).getIcon().setColorFilter(getResources().getColor(R.color.dark_gray_icon), PorterDuff.Mode.SRC_IN);

        // With 4 tabs the limit is 4 - 1 = 3, so every page stays loaded while switching tabs.
        viewPageVehicle.setOffscreenPageLimit(tabMap.getTabCount() - 1);
    }

    public void setSelectedTab(int tabIndex) {
        if (viewPageVehicle != null) {
            viewPageVehicle.setCurrentItem(tabIndex);
        }
    }

    /**
     * Callers cast the result by position, relying on the order in which setupTab filled
     * mFragmentList.
     */
    public Fragment getFragmentByTabIndex(int index) {
        return viewPagerFragmentAdapter.getItem(index);
    }

    private TabLayout.OnTabSelectedListener onTabSelectedListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            // The selected tab is tinted with colorPrimary, and unselecting clears the tint back
            // to the icon's own dark gray.
            tab.getIcon().setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
            tab.getIcon().setColorFilter(null);
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
            // Tapping the current tab again scrolls the list (0) or alerts (2) to the top. The map
            // and menu tabs do nothing.
            if (tab.isSelected()) {
                switch (tab.getPosition()) {
                    case 0: {
                        VehicleListFragment fragment = (VehicleListFragment) getFragmentByTabIndex(tab.getPosition());
                        fragment.scrollToTop();
                        break;
                    }
                    case 2: {
                        AlertFragment fragment = (AlertFragment) getFragmentByTabIndex(tab.getPosition());
                        fragment.scrollToTop();
                        break;
                    }
                    default:
                        break;
                }
            }
        }
    };

    private FilterVehicleDialog.FilterVehicleCallback filterVehicleCallback = new FilterVehicleDialog.FilterVehicleCallback() {
        @Override
        public void onConfirm(String statusName, int assetPkVal, String assetIsoId) {
            VehicleListFragment vehicleListFragment = (VehicleListFragment) getFragmentByTabIndex(0);
            if (vehicleListFragment != null) {
                // The updating notice appears only while the app is visible, but the reload of
                // page 1 runs either way.
                if (AppUtils.isAppVisible(VehicleActivity.this)) {
                    SnackBarUtils.showSnackBar(VehicleActivity.this, getString(R.string.title_updating_real_time_data));
                }

                vehicleListFragment.loadVehicleList(1, true);
            }
        }
    };

    private void loadVehicleStatusListForFilter() {
        // Both requests are issued from a worker thread so that starting them does not hold up the
        // UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {

                Call<ListResponse> requestAssetStatusList = ApiRequester.getService().getVehicleStatusList();
                ApiRequester.RequestList(requestAssetStatusList, String.class, new ResponseAsyncListener<List<String>>() {
                    @Override
                    public void OnSuccess(List<String> data) {
                        // An empty result leaves the previous statuses in place.
                        if (BeanUtils.isNotEmpty(data)) {
                            vehicleStatusList.clear();
                            vehicleStatusList.addAll(data);

                            if (filterVehicleDialog != null) {
                                filterVehicleDialog.setStatusList(data);
                            }
                        }
                    }

                    @Override
                    public void OnError(String errorMessage) {
                        // The error Toast is posted back to the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(VehicleActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                });

                Call<AssetList> requestAssetList = ApiRequester.getService().getAssetList();
                new CustomRetrofitCallback<>(requestAssetList, new ResponseAsyncListener<AssetList>() {
                    @Override
                    public void OnSuccess(AssetList data) {
                        // The cache is cleared only when a response object arrives, and refilled
                        // only if it carries a non-empty asset list.
                        if (BeanUtils.isNotEmpty(data)) {
                            assetList.clear();
                            if (BeanUtils.isNotEmpty(data.getData())) {
                                assetList.addAll(data.getData());
                            }

                            if (filterVehicleDialog != null) {
                                filterVehicleDialog.setAssetList(data.getData());
                                // The dialog also receives the response's flag saying whether the
                                // "all assets" choice may be offered.
                                filterVehicleDialog.setAssetCanShowAll(data.isCanShowAll());
                            }
                        }
                    }

                    @Override
                    public void OnError(String errorMessage) {
                        Toast.makeText(VehicleActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                    }
                }).request();
            }
        }).start();
    }

    @Override
    public void onBackPressed() {
        // Worked example: on the map tab, back switches to tab 0, records the time and shows the
        // hint. A second press on tab 0 inside the duration calls super and exits. A slower press
        // just restarts the window.
        if ((viewPageVehicle != null) && (viewPageVehicle.getCurrentItem() != 0)) {
            viewPageVehicle.setCurrentItem(0);
        }
        else {
            if (lastBackPressed + AppConstant.BACK_PRESSED_DURATION > System.currentTimeMillis()) {
                super.onBackPressed();
                return;
            }
        }

        // Reached both after switching to tab 0 and after a first or late press on tab 0, so
        // either case starts a new double-press window.
        lastBackPressed = System.currentTimeMillis();

        SnackBarUtils.showSnackBar(this, getString(R.string.alert_press_back_again_to_close), Snackbar.LENGTH_SHORT);
    }
}
