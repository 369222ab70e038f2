/*
 * Lets the user edit a vehicle filter (free text, one asset from a spinner and a multi-select
 * status list) that is kept in shared preferences. Construction builds the views and then maps the
 * status strings to display labels, translating them to English when the locale code is "en". Each
 * show rereads the preferences through displayData. Close saves the values and passes text, asset
 * id and the joined status string to onConfirm. The asset list may gain an "all" entry at its
 * head, with id ADAPTER_SELECT_ALL_INT.
 */
package dev.ralvilin.dialog;

import android.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatSpinner;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import dev.ralvilin.R;
import dev.ralvilin.adapter.AssetSpinnerAdapter;
import dev.ralvilin.api.DataUtils;
import dev.ralvilin.api.model.Asset;
import dev.ralvilin.common.AppConstant;
import dev.ralvilin.common.Contextor;
import dev.ralvilin.common.listeners.OnOneClickListener;
import dev.ralvilin.common.util.AppUtils;
import dev.ralvilin.common.util.BeanUtils;
import dev.ralvilin.common.util.SharedPreferenceUtils;
import dev.ralvilin.view.MultiSelectionSpinner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FilterVehicleDialog {

    private AppCompatActivity activity;
    private AlertDialog alertDialog;

    private EditText filterText;
    private AppCompatSpinner assetListSpinner;
    private AssetSpinnerAdapter assetSpinnerAdapter;
    private MultiSelectionSpinner statusListSpinner;
    private Button btnClose, btnClear;

    private FilterVehicleCallback filterVehicleCallback;

    private List<String> statusList = new ArrayList<>();
    private List<String> statusListForShow = new ArrayList<>();
    /**
     * Held by reference: displayData may insert the "all" entry into this same list, and
     * getAssetList returns it.
     */
    private List<Asset> assetList = new ArrayList<>();

    private Map<Integer, String> assetMapper = new HashMap<>();

    /**
     * When true, the "all" entry is added on the next show even if real assets exist; an empty
     * list gets it either way.
     */
    private boolean assetCanShowAll = false;
    /**
     * Display label to source status; outside the "en" locale each label maps to itself.
     */
    private Map<String, String> statusTextMapping = new HashMap<>();

    public FilterVehicleDialog(AppCompatActivity activity, FilterVehicleCallback callback) {
        // Starts with no statuses, so the status spinner has no items until setStatusList supplies
        // some.
        this(activity, Collections.<String>emptyList(), new ArrayList<Asset>(), callback);
    }

    public FilterVehicleDialog(AppCompatActivity activity, List<String> statusList, List<Asset> assetList, FilterVehicleCallback callback) {
        this.activity = activity;
        this.statusList = statusList;
        this.assetList = assetList;
        this.filterVehicleCallback = callback;

        // the status spinner must exist before the status items are mapped into it
        this.initialDialog();

        this.mappingStatus();
    }

    private void initialDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        View dialogView = activity.getLayoutInflater().inflate(R.layout.dialog_filter_vehicle, null);
        this.initInstance(dialogView);
        dialogBuilder.setView(dialogView);

        alertDialog = dialogBuilder.create();
        alertDialog.setCanceledOnTouchOutside(false);

    }

    private void initInstance(View dialogView) {

        filterText = (EditText) dialogView.findViewById(R.id.filterText);
        assetListSpinner = (AppCompatSpinner) dialogView.findViewById(R.id.assetListSpinner);
        statusListSpinner = (MultiSelectionSpinner) dialogView.findViewById(R.id.statusListSpinner);
        btnClose = (Button) dialogView.findViewById(R.id.btnClose);
        btnClear = (Button) dialogView.findViewById(R.id.btnClear);

        btnClose.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View view) {
               // Saving runs first, so onConfirm is called before the dialog closes.
               saveFilterVehicle();
                dismiss();
            }
        });

        btnClear.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View view) {

                // The keys are removed at once and the views show the defaults, but onConfirm
                // waits until Close.
                SharedPreferenceUtils.getInstance().removePreferencesByKey("dev.ralvilin.FILTER_VEHICLE_TEXT");
                SharedPreferenceUtils.getInstance().removePreferencesByKey("dev.ralvilin.FILTER_VEHICLE_ASSET");
                SharedPreferenceUtils.getInstance().removePreferencesByKey("dev.ralvilin.FILTER_VEHICLE_STATUS");

                displayData();

            }
        });

    }

    private void displayData() {

        String vehicleText;
        String statusText;

        if (filterText != null) {
            vehicleText = SharedPreferenceUtils.getInstance().getStringPreferences("dev.ralvilin.FILTER_VEHICLE_TEXT");
            filterText.setText(vehicleText);
        }

        // Asset id -1 is the "all" entry. It goes first, so position 0 means all, which matches
        // the selection when the stored id is -1. It is added once, not again on each show.
        if ((this.isAssetCanShowAll() || this.assetList.size() == 0)
                && (this.assetList.size() == 0 || this.assetList.get(0).getAssetId() != AppConstant.ADAPTER_SELECT_ALL_INT)) {
            Asset allAsset = new Asset();
            allAsset.setAssetId(AppConstant.ADAPTER_SELECT_ALL_INT);
            allAsset.setAssetName(activity.getString(R.string.title_all));

            // An empty list simply gets the entry appended, making it the only item.
            if (this.assetList.size() > 0) {
                this.assetList.add(0, allAsset);
            } else {
                this.assetList.add(allAsset);
            }
        }

        // A new adapter is made on every show so it reflects any change to assetList since the
        // last show.
        assetSpinnerAdapter = new AssetSpinnerAdapter(activity, this.assetList);

        if (assetListSpinner != null) {
            assetListSpinner.setAdapter(assetSpinnerAdapter);
        }

        int assetId = SharedPreferenceUtils.getInstance().getIntPreferences("dev.ralvilin.FILTER_VEHICLE_ASSET");
        // Any other id is looked up by the adapter. The "all" id goes to position 0, which holds
        // the "all" entry whenever it was inserted above.
        if (assetId != AppConstant.ADAPTER_SELECT_ALL_INT) {
            int assetPosition = assetSpinnerAdapter.getPositionById(assetId);
            assetListSpinner.setSelection(assetPosition);
        } else {
            assetListSpinner.setSelection(0);
        }

        statusText = SharedPreferenceUtils.getInstance().getStringPreferences("dev.ralvilin.FILTER_VEHICLE_STATUS");
        if (!TextUtils.isEmpty(statusText)) {
            String[] status = statusText.split(",");

            // Stored statuses are source strings. Under "en" the whole comma string is translated
            // before splitting, so the selection matches the English labels the spinner holds.
            if (AppUtils.getLocaleCode(Contextor.getInstance().getContext()).equals("en")) {
                String temp = DataUtils.convertVehicleStatusThaiToEnglish(statusText);
                String[] arr = temp.split(",");
                statusListSpinner.setSelection(arr);
            } else {
                statusListSpinner.setSelection(status);
            }

        } else {
            // Nothing stored means no status filter, shown as every label selected.
            statusListSpinner.setSelection(statusListForShow);
        }
    }

    private void saveFilterVehicle() {
        String title = null, status = null;
        // Stays "all" when the asset spinner or its adapter is missing.
        int assetId = AppConstant.ADAPTER_SELECT_ALL_INT;

        if (filterText != null) {
            title = filterText.getText().toString();
        }

        if (assetListSpinner != null && assetSpinnerAdapter != null) {
            int position = assetListSpinner.getSelectedItemPosition();
            assetId = assetSpinnerAdapter.getAssetIdByPosition(position);
        }

        List<String> statusSelection = Collections.emptyList();
        if (statusListSpinner != null) {
            statusSelection = statusListSpinner.getSelectedStrings();
        }

        // Labels are mapped back to source strings before joining. With 4 labels, picking 1 stores
        // that one source string, while picking none or all 4 stores null, meaning no status
        // filter.
        if (statusSelection.size() > 0 && (statusSelection.size() != statusListForShow.size())) {
            List<String> statusSelectionValue = new ArrayList<>();
            for (String selectedStatus : statusSelection) {
                statusSelectionValue.add(statusTextMapping.get(selectedStatus));
            }
            status = TextUtils.join(",", statusSelectionValue);
        }

        SharedPreferenceUtils.getInstance().setStringPreferences("dev.ralvilin.FILTER_VEHICLE_TEXT", title);
        SharedPreferenceUtils.getInstance().setIntPreferences("dev.ralvilin.FILTER_VEHICLE_ASSET", assetId);
        // The same three values go to the callback below.
        SharedPreferenceUtils.getInstance().setStringPreferences("dev.ralvilin.FILTER_VEHICLE_STATUS", status);

        if (this.filterVehicleCallback != null) {
            this.filterVehicleCallback.onConfirm(title, assetId, status);
        }

    }

    /**
     * Builds the display list and the display-to-source map afresh. Nothing happens for a null or
     * empty status list, and the spinner then keeps its previous items.
     */
    private void mappingStatus() {
        if (this.statusList != null && this.statusList.size() > 0) {
            statusListForShow.clear();
            statusTextMapping.clear();
            if (AppUtils.getLocaleCode(Contextor.getInstance().getContext()).equals("en")) {
                // The statuses are joined, translated in one call and split again, so statusEn[i]
                // pairs with arr[i]; this relies on the translation keeping the count and order of
                // comma-separated items.
                String[] arr = this.statusList.toArray(new String[this.statusList.size()]);
                String statusText = TextUtils.join(",", arr);
                String statusTextEn = DataUtils.convertVehicleStatusThaiToEnglish(statusText);
                String[] statusEn = statusTextEn.split(",");
                for (int i = 0; i < arr.length; i++) {
                    statusListForShow.add(statusEn[i]);
                    statusTextMapping.put(statusEn[i], arr[i]);
                }
            } else {
                statusListForShow.addAll(this.statusList);
                for (String statusText : this.statusList) {
                    statusTextMapping.put(statusText, statusText);
                }
            }


            // Replaces the spinner items; this needs the spinner inflated first, as the
            // constructor ensures.
            statusListSpinner.setItems(statusListForShow);
        }
    }

    public void show() {
        displayData();
        alertDialog.show();
    }

    public void dismiss() {
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
    }

    public void cancel() {
        if (alertDialog != null) {
            alertDialog.cancel();
        }
    }

    public List<String> getStatusList() {
        return statusList;
    }

    public void setStatusList(List<String> statusList) {
        // Labels and spinner items are rebuilt at once, but the stored selection is applied again
        // only on the next show.
        this.statusList = statusList;
        this.mappingStatus();
    }

    public List<Asset> getAssetList() {
        return assetList;
    }

    public void setAssetList(List<Asset> assetList) {
        // A list that BeanUtils.isEmpty reports as empty is replaced with a new mutable list, so
        // displayData can add the "all" entry to it.
        this.assetList = BeanUtils.isEmpty(assetList) ? new ArrayList<Asset>() : assetList;
    }

    public boolean isAssetCanShowAll() {
        return assetCanShowAll;
    }

    public void setAssetCanShowAll(boolean assetCanShowAll) {
        this.assetCanShowAll = assetCanShowAll;
    }

    public interface FilterVehicleCallback {
        /**
         * statusValue is null when no status filter applies, and assetId is ADAPTER_SELECT_ALL_INT
         * for all assets.
         */
        void onConfirm(String filterText, int assetId, String statusValue);
    }

}
