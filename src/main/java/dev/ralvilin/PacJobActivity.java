/*
 * Job screen with three tabs (the job list, alerts and a menu) paged by a ViewPager that the tab
 * strip follows. onCreate inflates the layout and starts the location service, and the toolbar and
 * tabs are built later in onPostCreate, where any exception is shown as an error dialog instead of
 * crashing. The list fragment at index 0 is the hub: the filter dialog's confirm, the detail
 * screen's returned job and the signature result all reach it through getFragmentByTabIndex. Back
 * first returns to that tab and then needs a second press within BACK_PRESSED_DURATION to close.
 */
package dev.ralvilin;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import dev.ralvilin.adapter.ViewPagerFragmentAdapter;
import dev.ralvilin.api.model.PacJob;
import dev.ralvilin.common.AppConstant;
import dev.ralvilin.common.activity.BaseActivity;
import dev.ralvilin.common.listeners.OnOneClickListener;
import dev.ralvilin.common.util.DialogUtils;
import dev.ralvilin.common.util.SnackBarUtils;
import dev.ralvilin.dialog.FilterPacJobDialog;
import dev.ralvilin.fragment.AlertFragment;
import dev.ralvilin.fragment.MenuFragment;
import dev.ralvilin.fragment.PacJobListFragment;
import dev.ralvilin.plugin.signature.SignatureFullScreenActivity;
import dev.ralvilin.service.app.PacJobSendLocationService;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;

public class PacJobActivity extends BaseActivity {
    ImageButton btnToolbarFilter;
    ViewPagerFragmentAdapter viewPagerFragmentAdapter;
    FilterPacJobDialog filterPacJobDialog;
    ViewPager viewPagePacJob;
    TabLayout tabPacJob;
    /**
     * The order fixes each tab's index: 0 is the list, 1 the alerts and 2 the menu. The casts in
     * onTabReselected and onActivityResult rely on it.
     */
    private final List<Fragment> mFragmentList = new ArrayList<>();
    /**
     * Time of the last back press in milliseconds, 0 until the first one. Because it is static, it
     * outlives this activity instance for the life of the process.
     */
    private static long lastBackPressed;

    private OnOneClickListener onFilterClick = new OnOneClickListener() {
        @Override
        public void onOneClick(View v) {
            // The dialog normally already exists from setupToolbar; this makes a click work even
            // if it was not built there.
            if (filterPacJobDialog == null) {
                filterPacJobDialog = new FilterPacJobDialog(PacJobActivity.this, filterPacJobCallback);
            }

            filterPacJobDialog.show();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);

        // Sends the driver's or vendor's position every minute; it stays idle for other users.
        startService(new Intent(this, PacJobSendLocationService.class));
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // This runs after onCreate, so the layout inflated there is in place for the lookups in
        // setupToolbar and setupTab.
        initInstance();
    }

    private void initInstance() {
        try {
            setupToolbar();

            // This is not reached if setupToolbar throws, and in that case viewPagePacJob and
            // viewPagerFragmentAdapter stay null.
            setupTab();
        }
        catch (Exception ex) {
            DialogUtils.showAlertDialog(this, getString(R.string.title_error), ex.getMessage());
        }
    }

    private void setupToolbar() {
        TextView textViewHeader = (TextView) findViewById(R.id.headerText);
        if (textViewHeader != null) {
            textViewHeader.setText(getString(R.string.title_pac_job_list));
        }

        btnToolbarFilter = (ImageButton) findViewById(R.id.btnToolbarFilter);

        if (btnToolbarFilter != null) {
            btnToolbarFilter.setOnClickListener(onFilterClick);

            filterPacJobDialog = new FilterPacJobDialog(this, filterPacJobCallback);
        }
    }

    private void setupTab() {
        Bundle args = new Bundle();
        args.putInt("MENU_MODE", AppConstant.APP_MODE_PACJOB);

        MenuFragment menuFragment = new MenuFragment();
        menuFragment.setArguments(args);

        AlertFragment alertFragment = new AlertFragment();
        alertFragment.setArguments(args);

        mFragmentList.add(new PacJobListFragment());
        mFragmentList.add(alertFragment);
        mFragmentList.add(menuFragment);

        tabPacJob = (TabLayout) findViewById(R.id.tabMap);

        viewPagePacJob = (ViewPager) findViewById(R.id.viewpagerMap);
        viewPagerFragmentAdapter = new ViewPagerFragmentAdapter(this, mFragmentList);
        viewPagePacJob.setAdapter(viewPagerFragmentAdapter);

        // setupWithViewPager makes one tab per adapter page, so getTabAt(0) to getTabAt(2) below
        // exist only because three fragments were added.
        tabPacJob.setupWithViewPager(viewPagePacJob);
        tabPacJob.setOnTabSelectedListener(onTabSelectedListener);

        tabPacJob.getTabAt(0).setIcon(R.drawable.ic_action_document_dark_gray);
        // Tab 0 starts selected, so its icon gets the primary colour and the others the gray.
        // mutate() gives this icon its own drawable state, so the tint does not reach other users
        // of the same resource.
        tabPacJob.getTabAt(0).getIcon().mutate().setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_IN);

        tabPacJob.getTabAt(1).setIcon(R.drawable.ic_action_rss_dark_gray);
        tabPacJob.getTabAt(1).getIcon().setColorFilter(getResources().getColor(R.color.dark_gray_icon), PorterDuff.Mode.SRC_IN);

        tabPacJob.getTabAt(2).setIcon(R.drawable.ic_action_hamburger_dark_gray);
        tabPacJob.getTabAt(2).getIcon().setColorFilter(getResources().getColor(R.color.dark_gray_icon), PorterDuff.Mode.SRC_IN);

        // With three tabs the limit is 2, so every page stays alive while another is shown and its
        // fragment keeps its state.
        viewPagePacJob.setOffscreenPageLimit(tabPacJob.getTabCount() - 1);
    }

    public void setSelectedTab(int tabIndex) {
        if (viewPagePacJob != null) {
            viewPagePacJob.setCurrentItem(tabIndex);
        }
    }

    /**
     * Returns the instance held in mFragmentList, not one looked up in the fragment manager. It
     * needs setupTab to have run, because the adapter is null before that.
     */
    public Fragment getFragmentByTabIndex(int index) {
        return viewPagerFragmentAdapter.getItem(index);
    }

    private TabLayout.OnTabSelectedListener onTabSelectedListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            tab.getIcon().setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
            // Removes the tint set on selection, so the icon draws with its own colours.
            tab.getIcon().setColorFilter(null);
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
            // Tapping the current list or alert tab scrolls it back to the top; the menu tab
            // ignores the tap.
            if (tab.isSelected()) {
                switch (tab.getPosition()) {
                    case 0: {
                        PacJobListFragment fragment = (PacJobListFragment) getFragmentByTabIndex(tab.getPosition());
                        fragment.scrollToTop();
                        break;
                    }
                    case 1: {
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

    private FilterPacJobDialog.FilterPacJobCallback filterPacJobCallback = new FilterPacJobDialog.FilterPacJobCallback() {
        @Override
        public void onConfirm() {
            // Confirming the filter makes the list fragment reload its jobs.
            PacJobListFragment pacJobListFragment = (PacJobListFragment) getFragmentByTabIndex(0);
            if (pacJobListFragment != null) {
                pacJobListFragment.loadAllNewPacJob();
            }
        }
    };

    /**
     * Request code 98 is the detail screen handing back its job, 153 the full-screen signature.
     * Everything else, such as the weight-picture dialog's camera results, goes on to super, which
     * hands it to the fragment that asked.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result, or one without data, changes nothing.
        if (resultCode == RESULT_OK && data != null) {
            switch (requestCode) {
                case AppConstant.REQUEST_CODE_DETAIL: {
                    PacJobListFragment fragment = (PacJobListFragment) getFragmentByTabIndex(0);
                    // The detail screen returns the job wrapped with Parcels under PACJOB, and
                    // unwrap restores it before it is handed to the list fragment.
                    PacJob pacJob = Parcels.unwrap(data.getParcelableExtra("PACJOB"));
                    fragment.updatePacJob(pacJob);
                    break;
                }
                case SignatureFullScreenActivity.REQUEST_CODE_SIGNATURE_DIALOG_FULL_SCREEN: {
                    PacJobListFragment fragment = (PacJobListFragment) getFragmentByTabIndex(0);
                    fragment.processSignatureDataFromActivityResult(this, data.getExtras());
                    break;
                }
                default:
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        if ((viewPagePacJob != null) && (viewPagePacJob.getCurrentItem() != 0)) {
            viewPagePacJob.setCurrentItem(0);
        }
        else {
            // For example, on tab 0 a press at time t closes the screen only if the previous press
            // came after t minus BACK_PRESSED_DURATION. The very first press compares against 0,
            // so it does not close.
            if (lastBackPressed + AppConstant.BACK_PRESSED_DURATION > System.currentTimeMillis()) {
                super.onBackPressed();
                return;
            }
        }

        // This is reached both after switching to tab 0 and after a first press on it, so a press
        // right after the switch back already closes the screen.
        lastBackPressed = System.currentTimeMillis();

        SnackBarUtils.showSnackBar(this, getString(R.string.alert_press_back_again_to_close), Snackbar.LENGTH_SHORT);
    }
}
