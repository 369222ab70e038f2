/*
 * Shows a vehicle's history as a six-column table, with a total time and an approximate total
 * distance, as one page of a parent VehicleHistoryFragment. The parent is given through
 * setMainFragment, which also stores the parent's map sub-fragment. The map button switches the
 * parent to page 0; a row click does the same and also focuses that row's marker on the map.
 * displayDetailList copies and reverses the history for the table, while the distance is summed
 * over the caller's original order.
 */
package dev.ralvilin.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.firebase.crash.FirebaseCrash;

import de.codecrafters.tableview.TableView;
import de.codecrafters.tableview.listeners.TableDataClickListener;
import de.codecrafters.tableview.model.TableColumnWeightModel;

import dev.ralvilin.R;
import dev.ralvilin.adapter.table.VehicleHistoryDetailBodyTableAdapter;
import dev.ralvilin.adapter.table.header.VehicleHistoryDetailHeaderTableAdapter;
import dev.ralvilin.api.DataUtils;
import dev.ralvilin.api.model.customresponse.VehicleHistory;
import dev.ralvilin.common.listeners.OnOneClickListener;
import dev.ralvilin.common.util.AppUtils;
import dev.ralvilin.plugin.googlemap.GoogleMapManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class VehicleHistoryDetailSubFragment extends Fragment {

    /**
     * The parent whose pages this fragment belongs to; while it is null, the map button and row
     * clicks do nothing.
     */
    private VehicleHistoryFragment mainFragment;

    private Button btnHistoryMap;
    private TableView historyDetailTable;
    private VehicleHistoryDetailHeaderTableAdapter headerTableAdapter;
    private VehicleHistoryDetailBodyTableAdapter bodyTableAdapter;
    private TextView txtTotalTimeDuration;
    private TextView txtTotalDistance;
    private VehicleHistory vehicleHistory;
    private VehicleHistoryMapSubFragment vehicleHistoryMapSubFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_vehicle_history_detail_sub, container, false);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initInstance();
    }

    public VehicleHistoryFragment getMainFragment() {
        return mainFragment;
    }

    /**
     * The map sub-fragment is read from the parent once, here; row clicks need both references to
     * be non-null.
     */
    public void setMainFragment(VehicleHistoryFragment mainFragment) {
        this.mainFragment = mainFragment;
        if (mainFragment != null) {
            vehicleHistoryMapSubFragment = mainFragment.getVehicleHistoryMapSubFragment();
        }
    }

    public VehicleHistory getVehicleHistory() {
        return vehicleHistory;
    }

    public void setVehicleHistory(VehicleHistory vehicleHistory) {
        this.vehicleHistory = vehicleHistory;
    }

    /**
     * Views are looked up on the activity rather than on this fragment's own view, so these ids
     * must resolve in the activity's hierarchy; this runs from onActivityCreated, after the layout
     * has been inflated.
     */
    private void initInstance() {
        btnHistoryMap = (Button) getActivity().findViewById(R.id.btnHistoryMap);
        historyDetailTable = (TableView) getActivity().findViewById(R.id.historyDetailTable);
        txtTotalTimeDuration = (TextView) getActivity().findViewById(R.id.txtTotalTimeDuration);
        txtTotalDistance = (TextView) getActivity().findViewById(R.id.txtTotalDistance);
        btnHistoryMap.setOnClickListener(onClickBtnMap);

        setupTable();
    }

    private void setupTable() {
        int screenWidth = AppUtils.getScreenWidth();
        List<String> headerList = new ArrayList<>();
        headerList.add(getString(R.string.time));
        headerList.add(getString(R.string.status));
        headerList.add(getString(R.string.address));
        headerList.add("Spd.");
        headerList.add("Oil.");
        headerList.add("Tmp.");

        // Six columns with weights 2+3+4+1+1+1 = 12; the weight sum must stay equal to that total
        // when columns change.
        TableColumnWeightModel columnModel = new TableColumnWeightModel(headerList.size());
        columnModel.setColumnWeight(0, 2);
        columnModel.setColumnWeight(1, 3);
        columnModel.setColumnWeight(2, 4);
        columnModel.setColumnWeight(3, 1);
        columnModel.setColumnWeight(4, 1);
        columnModel.setColumnWeight(5, 1);
        historyDetailTable.setWeightSum(12);

        historyDetailTable.setColumnCount(headerList.size());
        historyDetailTable.setDividerPadding(0);
        historyDetailTable.setColumnModel(columnModel);
        headerTableAdapter = new VehicleHistoryDetailHeaderTableAdapter(getActivity(), headerList);
        historyDetailTable.setHeaderAdapter(headerTableAdapter);
        historyDetailTable.addDataClickListener(rowClickListener);
    }

    /**
     * Builds a new VehicleHistory with its own list, so reversing it leaves the caller's list
     * order untouched. A null argument leaves the table and totals unchanged.
     */
    public void displayDetailList(VehicleHistory list) {
        if (list != null) {
            vehicleHistory = new VehicleHistory();
            vehicleHistory.setHistoryData(new ArrayList<VehicleHistory.History>());
            vehicleHistory.setObject(list.getObject());
            vehicleHistory.setSummary(list.getSummary());

            vehicleHistory.getHistoryData().clear();
            vehicleHistory.getHistoryData().addAll(list.getHistoryData());
            // Shows the history in reverse, for example stored points A, B, C appear as rows C, B,
            // A.
            Collections.reverse(vehicleHistory.getHistoryData());
            bodyTableAdapter = new VehicleHistoryDetailBodyTableAdapter(getActivity(), vehicleHistory.getHistoryData());
            this.historyDetailTable.setDataAdapter(bodyTableAdapter);

            // A history without a duration shows "-", not the value of a previous history.
            if(vehicleHistory.getSummary() != null
                    && !TextUtils.isEmpty(vehicleHistory.getSummary().getTimeDurationText())) {
                txtTotalTimeDuration.setText(vehicleHistory.getSummary().getTimeDurationText());
            } else {
                txtTotalTimeDuration.setText("-");
            }


            // Receives the caller's list in its original order, not the reversed copy used by the
            // table.
            calculateDistance(list.getHistoryData());
        }
    }

    /**
     * Adds the distance of each pair of consecutive points, so three points give two legs and one
     * point gives none. A null or empty list leaves the distance at 0.
     */
    private void calculateDistance(List<VehicleHistory.History> list) {
        double distance = 0;

        if (list != null && list.size() > 0) {
            try {
                for (int i = 1; i < list.size(); i++) {
                    VehicleHistory.History lastPos = list.get(i - 1);
                    VehicleHistory.History currentPos = list.get(i);
                    // A null entry drops both legs that touch it without joining its neighbours;
                    // for example, a null at index 1 of three points adds nothing at all.
                    if (lastPos != null && currentPos != null) {
                        distance += GoogleMapManager.calculateDistanceBetween(lastPos.getLatlng(), currentPos.getLatlng());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                FirebaseCrash.report(e);
            }
            // Converts the summed meters to km, e.g. 2500 m becomes 2.5 and displays as "2.50",
            // also for the part summed before a failed leg.
            distance = distance / 1000;
        }

        // The label reads as the "about" string, the number with two decimals, and then the km
        // string.
        String distanceFormat = DataUtils.parseNumberTo2DecimalFormat(distance);
        String titleAbout = getString(R.string.title_about);
        String km = getString(R.string.km);
        txtTotalDistance.setText(titleAbout + " " + distanceFormat + " " + km);
    }

    /**
     * Switches the parent to page 0; nothing happens if no parent has been set.
     */
    private OnOneClickListener onClickBtnMap = new OnOneClickListener() {
        @Override
        public void onOneClick(View v) {
            if (mainFragment != null) {
                mainFragment.setActivePage(0);
            }
        }
    };

    /**
     * clickedData is cast to a history entry; if the cast or focusMarker fails, the error is
     * reported and its message shown as a toast.
     */
    private TableDataClickListener rowClickListener = new TableDataClickListener() {
        @Override
        public void onDataClicked(int rowIndex, Object clickedData) {
            try {
                if (mainFragment != null && vehicleHistoryMapSubFragment != null && clickedData != null) {
                    VehicleHistory.History history = (VehicleHistory.History) clickedData;
                    mainFragment.setActivePage(0);
                    vehicleHistoryMapSubFragment.focusMarker(history.getId());
                }
            } catch (Exception e) {
                e.printStackTrace();
                FirebaseCrash.report(e);
                AppUtils.showToast(getContext(), e.getMessage());
            }
        }

    };
}
