/*
 * Builds a side menu whose header shows the signed-in user and, by role, a license plate or zone,
 * and whose list holds actions chosen by role. Each Menu item carries a MenuSelectedCallback, and
 * one item click listener looks up the tapped item and runs its callback. Mode items open another
 * top-level activity, record that mode in shared preferences and finish the host activity. Logout
 * asks for confirmation and needs a network connection. It deletes the device's Firebase token on
 * the server, and only on success clears local user data, services, cache and the badge before
 * returning to login with the back stack cleared.
 */
package dev.ralvilin.fragment;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import dev.ralvilin.LoginActivity;
import dev.ralvilin.PacJobActivity;
import dev.ralvilin.R;
import dev.ralvilin.VehicleActivity;
import dev.ralvilin.VehicleHistoryActivity;
import dev.ralvilin.adapter.MenuAdapter;
import dev.ralvilin.api.ApiRequester;
import dev.ralvilin.api.listener.ResponseAsyncListener;
import dev.ralvilin.api.model.response.ObjectResponse;
import dev.ralvilin.async.DeleteFireBaseInstanceAsyncTask;
import dev.ralvilin.callback.MenuSelectedCallback;
import dev.ralvilin.common.AppConstant;
import dev.ralvilin.common.Contextor;
import dev.ralvilin.common.util.AppUtils;
import dev.ralvilin.common.util.BeanUtils;
import dev.ralvilin.common.util.DialogUtils;
import dev.ralvilin.common.util.SharedPreferenceUtils;
import dev.ralvilin.data.Menu;
import dev.ralvilin.manager.DbQueriesManager;
import dev.ralvilin.manager.UserManager;
import dev.ralvilin.service.app.PacJobSendLocationService;

import java.util.ArrayList;
import java.util.List;

import me.leolin.shortcutbadger.ShortcutBadger;

public class MenuFragment extends Fragment {

    private int menuMode;

    private UserManager userManager;

    private LinearLayout layoutObjectLicensePlate;
    private ImageView userIcon;
    private TextView userName;
    private TextView titleObjectLicensePlate;
    private TextView objectLicensePlate;
    private ListView menuListView;
    private MenuAdapter menuAdapter;
    private List<Menu> menuList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle arguments = getArguments();

        // getArguments must be non-null when the view is created; a missing key gives 0.
        menuMode = arguments.getInt("MENU_MODE", 0);

        return inflater.inflate(R.layout.fragment_menu, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Fetched before initInstance and setupMenu because both read the user's role and details
        // from it.
        userManager = UserManager.getInstance();

        initInstance(view);

        setupMenu();
    }

    private void initInstance(View rootView) {
        userIcon = (ImageView) rootView.findViewById(R.id.userIcon);
        userName = (TextView) rootView.findViewById(R.id.userName);
        layoutObjectLicensePlate = (LinearLayout) rootView.findViewById(R.id.layoutObjectLicensePlate);
        objectLicensePlate = (TextView) rootView.findViewById(R.id.objectLicensePlate);
        titleObjectLicensePlate = (TextView) rootView.findViewById(R.id.titleObjectLicensePlate);
        menuListView = (ListView) rootView.findViewById(R.id.menuList);

        if (BeanUtils.isNotEmpty(userManager.getUserName())) {
            userName.setText(userManager.getUserName());
        }

        // Role decides the header: job drivers and vendors see a car license with a driver icon,
        // shipping users see their zone under an address title, and other users get an invisible
        // plate row. A job user who is neither driver nor shipping keeps the row visible with the
        // layout's own texts.
        if (userManager.isPacJobUser()) {
            layoutObjectLicensePlate.setVisibility(View.VISIBLE);

            if (userManager.isDriver()) {
                titleObjectLicensePlate.setText(getString(R.string.car_license));
                objectLicensePlate.setText(userManager.getObjectLicense());
                userIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_user_driver_dark_gray));
            } else if (userManager.isShipping()) {
                titleObjectLicensePlate.setText(getString(R.string.address));
                objectLicensePlate.setText(userManager.getZoneName());
                userIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_home_dark_gray));
            }
        } else if (userManager.isVendor()) {
            titleObjectLicensePlate.setText(getString(R.string.car_license));
            objectLicensePlate.setText(userManager.getObjectLicense());
            userIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_user_driver_dark_gray));
        } else {
            // INVISIBLE rather than GONE keeps the row's space, so the header height does not
            // change.
            layoutObjectLicensePlate.setVisibility(View.INVISIBLE);
            userIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_user_dark_gray));
        }

        // Runs after the role branches, so any non-empty object license replaces the text they
        // set, a zone name included.
        if (BeanUtils.isNotEmpty(userManager.getObjectLicense())) {
            objectLicensePlate.setText(userManager.getObjectLicense());
        }
    }

    private void setupMenu() {
        // Clearing first lets setupMenu run again without duplicate items.
        menuList.clear();

        // Shipping and vendor users get logout only. Everyone else gets vehicle list, job list,
        // vehicle history and logout, in that order, which is also the position order the click
        // listener sees.
        if (!userManager.isShipping() && ! userManager.isVendor()) {
            menuList.add(new Menu(getString(R.string.title_vehicle_list),
                    getResources().getDrawable(R.drawable.ic_action_truck_dark_gray), onSelectVehicleList));

            menuList.add(new Menu(getString(R.string.title_pac_job_list),
                    getResources().getDrawable(R.drawable.ic_action_document_dark_gray), onSelectPacJobList));

            menuList.add(new Menu(getString(R.string.title_history_vehicle_data),
                    getResources().getDrawable(R.drawable.ic_action_clock_alarm_dark_gray), onSelectVehicleHistory));
        }

        menuList.add(new Menu(getString(R.string.logout),
                getResources().getDrawable(R.drawable.ic_action_exit_dark_gray), onLogOut));

        // A new adapter is built on each call over the same list.
        menuAdapter = new MenuAdapter(getActivity(), menuList);
        menuListView.setAdapter(menuAdapter);
        menuListView.setOnItemClickListener(onMenuSelect);
    }

    private AdapterView.OnItemClickListener onMenuSelect = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Menu menu = menuAdapter.getItem(position);

            // Items without a callback are ignored.
            if (BeanUtils.isNotNull(menu) && BeanUtils.isNotNull(menu.getMenuSelectedCallback())) {
                menu.getMenuSelectedCallback().onSelected();
            }
        }
    };

    private MenuSelectedCallback onLogOut = new MenuSelectedCallback() {
        @Override
        public void onSelected() {
            DialogUtils.OnOneClickListener positiveClickListener = new DialogUtils.OnOneClickListener() {
                @Override
                public void onOneClick(DialogInterface dialog, int which) {
                    // Without a connection nothing is sent and no local data is touched; the user
                    // only gets an alert.
                    if (AppUtils.isInternetAvailable(getActivity())) {
                        DialogUtils.showProgressDialog(getActivity(), null, getString(R.string.logging_out), false);

                        // The token is removed on the server first, keyed by this device's id;
                        // local cleanup runs only in OnSuccess.
                        ApiRequester.Request(ApiRequester.getService().deleteFireBaseToken(AppUtils.getDeviceId(getActivity())),
                                ObjectResponse.class, new ResponseAsyncListener() {
                                    @Override
                                    public void OnSuccess(Object result) {
                                        // Steps run in this order: the Firebase instance is
                                        // deleted on the thread pool without waiting, then the
                                        // user's database, location service, app cache and
                                        // launcher badge are cleared before login opens with
                                        // earlier activities removed.
                                        new DeleteFireBaseInstanceAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                                        deleteUserDatabase();

                                        stopServices();

                                        AppUtils.clearAppCache(getActivity(), "dev.ralvilin");

                                        ShortcutBadger.applyCount(Contextor.getInstance().getContext(), 0);

                                        DialogUtils.dismissProgressDialog();
                                        AppUtils.startNewActivityWithClearActivity(getActivity(), LoginActivity.class, null);
                                    }

                                    @Override
                                    public void OnError(String message) {
                                        DialogUtils.dismissProgressDialog();
                                        Log.e(getClass().getSimpleName(), message);
                                        DialogUtils.showAlertDialog(getActivity(), getString(R.string.title_error), message);
                                    }
                                });
                    } else {
                        DialogUtils.showAlertDialog(getActivity(),
                                getString(R.string.title_error),
                                getString(R.string.alert_please_enable_internet_connection_before_logout));
                    }
                }
            };

            DialogUtils.OnOneClickListener negativeClickListener = new DialogUtils.OnOneClickListener() {
                @Override
                public void onOneClick(DialogInterface dialog, int which) {
                    // Cancel only dismisses the dialog.
                    dialog.dismiss();
                }
            };

            DialogUtils.showConfirmDialog(getActivity(),
                    getString(R.string.confirm_logout),
                    positiveClickListener,
                    negativeClickListener,
                    getString(R.string.confirm),
                    getString(R.string.cancel));
        }
    };

    private MenuSelectedCallback onSelectVehicleList = new MenuSelectedCallback() {
        @Override
        public void onSelected() {
            AppUtils.startNewActivity(getActivity(), VehicleActivity.class);
            // The mode is saved after the new activity is started, and finish removes the current
            // one so back does not return to it.
            SharedPreferenceUtils.getInstance().setIntPreferences("dev.ralvilin.CURRENT_MODE", AppConstant.APP_MODE_VEHICLE);
            getActivity().finish();
        }
    };

    private MenuSelectedCallback onSelectPacJobList = new MenuSelectedCallback() {
        @Override
        public void onSelected() {
            AppUtils.startNewActivity(getActivity(), PacJobActivity.class);
            SharedPreferenceUtils.getInstance().setIntPreferences("dev.ralvilin.CURRENT_MODE", AppConstant.APP_MODE_PACJOB);
            getActivity().finish();
        }
    };

    private MenuSelectedCallback onSelectVehicleHistory = new MenuSelectedCallback() {
        @Override
        public void onSelected() {
            AppUtils.startNewActivity(getActivity(), VehicleHistoryActivity.class);
            SharedPreferenceUtils.getInstance().setIntPreferences("dev.ralvilin.CURRENT_MODE", AppConstant.APP_MODE_VEHICLE_HISTORY);
            getActivity().finish();
        }
    };

    private void deleteUserDatabase() {
        try {
            // The value from getUser selects which database is removed; any error is printed so
            // logout continues.
            String user = UserManager.getInstance().getUser();
            DbQueriesManager.getInstance().deleteUserDatabase(user);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void stopServices() {
        // Only the location-sending job service is stopped here.
        AppUtils.stopService(getActivity(), PacJobSendLocationService.class);
    }

}
