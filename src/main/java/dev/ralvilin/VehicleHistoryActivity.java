/*
 * Vehicle-history screen with two pager tabs: the history fragment and a menu fragment built for
 * the history app mode. onPostCreate sets the header text and then builds the pager and tabs. Tab
 * icons are tinted colorPrimary when selected and have their tint cleared when unselected. Any
 * exception while building the tabs is shown in an error alert dialog instead of propagating.
 */
package dev.ralvilin;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import dev.ralvilin.adapter.ViewPagerFragmentAdapter;
import dev.ralvilin.common.AppConstant;
import dev.ralvilin.common.activity.InitialActivity;
import dev.ralvilin.common.util.DialogUtils;
import dev.ralvilin.fragment.MenuFragment;
import dev.ralvilin.fragment.VehicleHistoryFragment;

import java.util.ArrayList;
import java.util.List;

public class VehicleHistoryActivity extends InitialActivity {
    ViewPagerFragmentAdapter viewPagerFragmentAdapter;
    TabLayout tabVehicleHistory;
    ViewPager viewPagerVehicleHistory;

    /**
     * Pages in tab order: 0 history, 1 menu.
     */
    private final List<Fragment> mFragmentList = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vehicle_history);

    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after onCreate has set the layout, so the header and pager views can be found.
        initInstance();
    }

    private void initInstance() {
        setupToolbar();
        setupTab();
    }


    private void setupToolbar() {
        TextView textViewHeader = (TextView) findViewById(R.id.headerText);
        if (textViewHeader != null) {
            textViewHeader.setText( getString(R.string.title_history_vehicle_data));
        }
    }

    private void setupTab(){
        try {
            Bundle args = new Bundle();
            // Passed only to the menu fragment, so it renders its entries for the history mode.
            args.putInt("MENU_MODE", AppConstant.APP_MODE_VEHICLE_HISTORY);

            VehicleHistoryFragment vehicleHistoryFragment = new VehicleHistoryFragment();

            MenuFragment menuFragment = new MenuFragment();
            menuFragment.setArguments(args);

            mFragmentList.add(vehicleHistoryFragment);
            mFragmentList.add(menuFragment);

            tabVehicleHistory = (TabLayout) findViewById(R.id.tabVehicleHistory);

            viewPagerVehicleHistory = (ViewPager) findViewById(R.id.viewpagerVehicleHistory);
            viewPagerFragmentAdapter = new ViewPagerFragmentAdapter(this, mFragmentList);
            viewPagerVehicleHistory.setAdapter(viewPagerFragmentAdapter);

            tabVehicleHistory.setupWithViewPager(viewPagerVehicleHistory);
            tabVehicleHistory.setOnTabSelectedListener(onTabSelectedListener);

            tabVehicleHistory.getTabAt(0).setIcon(R.drawable.ic_action_clock_alarm_dark_gray);
            // mutate() keeps this tint from affecting other users of the same drawable. The first
            // tab starts in the selected colour and the second starts dark gray.
            tabVehicleHistory.getTabAt(0).getIcon().mutate().setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_IN);

            tabVehicleHistory.getTabAt(1).setIcon(R.drawable.ic_action_hamburger_dark_gray);
            tabVehicleHistory.getTabAt(1).getIcon().setColorFilter(getResources().getColor(R.color.dark_gray_icon), PorterDuff.Mode.SRC_IN);

            // With 2 tabs the limit is 2 - 1 = 1, so both pages stay loaded while switching.
            viewPagerVehicleHistory.setOffscreenPageLimit(tabVehicleHistory.getTabCount() - 1);
        }
        catch (Exception ex) {
            // A failure here leaves whatever tabs were set before the exception, and the message
            // is shown in an alert.
            DialogUtils.showAlertDialog(this, getString(R.string.title_error), ex.getMessage());
        }
    }

    private TabLayout.OnTabSelectedListener onTabSelectedListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            // The selected tab gets colorPrimary; unselecting clears the filter, so the icon shows
            // its own dark gray again.
            tab.getIcon().setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
            tab.getIcon().setColorFilter(null);
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
            if (tab.isSelected()) {
                tab.getPosition();
            }
        }
    };
}
