/*
 * Lets the user edit a job filter (free text, a multi-select status list and a receive-date range)
 * that is kept in shared preferences. Construction inflates the views, wires the buttons and loads
 * the status options. Each show first runs displayData, which reads the preferences into the views
 * and builds new date pickers, so the pickers exist only after the first show. Close writes the
 * views back to preferences and then calls onConfirm. Clear removes the stored keys and reloads
 * the defaults. Status values are stored as keys but shown as labels, and two maps translate
 * between them.
 */
package dev.ralvilin.dialog;

import android.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.date.MonthAdapter;

import dev.ralvilin.R;
import dev.ralvilin.api.DataUtils;
import dev.ralvilin.common.listeners.OnOneClickListener;
import dev.ralvilin.common.util.AppUtils;
import dev.ralvilin.common.util.DateUtils;
import dev.ralvilin.common.util.SharedPreferenceUtils;
import dev.ralvilin.view.MultiSelectionSpinner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FilterPacJobDialog implements View.OnClickListener, DatePickerDialog.OnDateSetListener {

    private AppCompatActivity activity;
    private AlertDialog alertDialog;

    private Button btnClose, btnClear;
    private MultiSelectionSpinner statusListSpinner;
    private EditText filterText, receiveDateFrom, receiveDateTo;

    /**
     * Null until displayData first runs; onClick and saveFilter skip a null picker.
     */
    private DatePickerDialog receiveDateFromDialog, receiveDateToDialog;

    private FilterPacJobCallback filterPacJobCallback;

    /**
     * Key to display label, as returned by DataUtils; displayData uses it to turn stored keys back
     * into labels.
     */
    private Map<String, String> pacjobStatusList = new HashMap<>();
    /**
     * Reverse of pacjobStatusList, from label to key, used when saving; if two keys share a label,
     * only the last one put is kept.
     */
    private Map<String, String> pacjobStatusMapping = new HashMap<>();
    /**
     * Labels in the entry-set order of the map from DataUtils, which is the order the spinner
     * lists them.
     */
    private List<String> pacjobStatusTextListForShow = new ArrayList<>();

    public FilterPacJobDialog(AppCompatActivity activity, FilterPacJobCallback callback) {
        this.activity = activity;
        this.filterPacJobCallback = callback;
        this.initialDialog();
    }

    private void initialDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        View dialogView = activity.getLayoutInflater().inflate(R.layout.dialog_filter_pacjob, null);
        this.initInstance(dialogView);
        dialogBuilder.setView(dialogView);

        alertDialog = dialogBuilder.create();
        alertDialog.setCanceledOnTouchOutside(false);

    }

    private void initInstance(View dialogView) {

        filterText = (EditText) dialogView.findViewById(R.id.filterText);
        statusListSpinner = (MultiSelectionSpinner) dialogView.findViewById(R.id.statusListSpinner);
        btnClose = (Button) dialogView.findViewById(R.id.btnClose);
        btnClear = (Button) dialogView.findViewById(R.id.btnClear);

        btnClose.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View view) {
                // Saving runs first, so onConfirm is called before the dialog closes.
                saveFilter();
                dismiss();
            }
        });

        btnClear.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View view) {

                // Also removes the two shipping-date keys, which this dialog never writes itself;
                // displayData then shows the defaults, but onConfirm is not called.
                SharedPreferenceUtils.getInstance().removePreferencesByKey("dev.ralvilin.FILTER_PACJOB_TEXT");
                SharedPreferenceUtils.getInstance().removePreferencesByKey("dev.ralvilin.FILTER_PACJOB_STATUS");
                SharedPreferenceUtils.getInstance().removePreferencesByKey("dev.ralvilin.FILTER_PACJOB_RECEIVE_DATE_FROM");
                SharedPreferenceUtils.getInstance().removePreferencesByKey("dev.ralvilin.FILTER_PACJOB_RECEIVE_DATE_TO");
                SharedPreferenceUtils.getInstance().removePreferencesByKey("dev.ralvilin.FILTER_PACJOB_SHIPPING_DATE_FROM");
                SharedPreferenceUtils.getInstance().removePreferencesByKey("dev.ralvilin.FILTER_PACJOB_SHIPPING_DATE_TO");

                displayData();

            }
        });

        receiveDateFrom = (EditText) dialogView.findViewById(R.id.receiveDateFrom);
        receiveDateTo = (EditText) dialogView.findViewById(R.id.receiveDateTo);

        // Not focusable, so a tap is handled by onClick and opens a date picker instead of editing
        // the text.
        receiveDateFrom.setFocusable(false);
        receiveDateTo.setFocusable(false);

        receiveDateFrom.setOnClickListener(this);
        receiveDateTo.setOnClickListener(this);

        preparePacJobStatusData();
    }

    private void preparePacJobStatusData() {

        // On a null or empty result the spinner gets no items and the label-to-key map stays
        // empty.
        pacjobStatusList = DataUtils.getPacJobStatusListFroSpinner(activity);
        if(pacjobStatusList != null && pacjobStatusList.size() > 0) {

            for (Map.Entry<String, String> entry : pacjobStatusList.entrySet()) {
                pacjobStatusMapping.put(entry.getValue(), entry.getKey());
                pacjobStatusTextListForShow.add(entry.getValue());
            }

            if(statusListSpinner != null) {
                statusListSpinner.setItems(pacjobStatusTextListForShow);
            }

        }

    }

    @Override
    public void onClick(View view) {

        try {

            // Views are matched by identity; a tap does nothing until displayData has created the
            // matching picker.
            if (view == receiveDateFrom) {
                if (receiveDateFromDialog != null) {
                    receiveDateFromDialog.show(activity.getFragmentManager(), "receiveDateFromDialog");
                }
            } else if (view == receiveDateTo) {
                if (receiveDateToDialog != null) {
                    receiveDateToDialog.show(activity.getFragmentManager(), "receiveDateToDialog");
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.showToast(activity, e.getMessage());
        }


    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {

        try {
            // getInstance keeps the current time of day and only the date fields are replaced;
            // monthOfYear goes straight into Calendar.set, the same zero-based month that
            // displayData reads with Calendar.MONTH.
            Calendar calendar = Calendar.getInstance();
            calendar.set(year, monthOfYear, dayOfMonth);

            if (view == receiveDateFromDialog) {
                if (receiveDateFrom != null) {
                    // Only the text changes here; the picker keeps its own selected day, and that
                    // is what saveFilter stores.
                    receiveDateFrom.setText(DateUtils.formatDate(calendar.getTime(), "dd/MM/yyyy"));
                }
            } else if (view == receiveDateToDialog) {
                if (receiveDateTo != null) {
                    receiveDateTo.setText(DateUtils.formatDate(calendar.getTime(), "dd/MM/yyyy"));
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.showToast(activity, e.getMessage());
        }


    }

    private void displayData() {

        try {

            String pacjobText;
            String statusText;
            Calendar calendar;

            if (filterText != null) {
                pacjobText = SharedPreferenceUtils.getInstance().getStringPreferences("dev.ralvilin.FILTER_PACJOB_TEXT");
                filterText.setText(pacjobText);
            }

            if (statusListSpinner != null) {
                statusText = SharedPreferenceUtils.getInstance().getStringPreferences("dev.ralvilin.FILTER_PACJOB_STATUS");
                if (!TextUtils.isEmpty(statusText)) {
                    // The stored value is keys joined by commas; each key is looked up to get the
                    // label the spinner selects.
                    String[] status = statusText.split(",");

                    if(status.length > 0) {
                        List<String> statusSelection = new ArrayList<>();
                        for(String statusKey : status) {
                            statusSelection.add(pacjobStatusList.get(statusKey));
                        }

                        statusListSpinner.setSelection(statusSelection);
                    }
                } else {
                    // No stored status means no status filter, shown as every label selected;
                    // saveFilter turns an all-selected spinner back into null.
                    statusListSpinner.setSelection(pacjobStatusTextListForShow);
                }
            }

            if (receiveDateFrom != null) {
                String receiveDateFromText = SharedPreferenceUtils.getInstance().getStringPreferences("dev.ralvilin.FILTER_PACJOB_RECEIVE_DATE_FROM");
                calendar = Calendar.getInstance();

                if (!TextUtils.isEmpty(receiveDateFromText)) {
                    Date receiveDateFrom = DateUtils.parseDate(receiveDateFromText, "dd/MM/yyyy");
                    calendar.setTime(receiveDateFrom);
                } else {
                    // The default start is day 1 of the current month.
                    calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMinimum(Calendar.DAY_OF_MONTH));
                }

                // A new picker is built on every show so it opens at the stored or default date,
                // and the field text comes from the same calendar, so the two agree.
                receiveDateFromDialog = DatePickerDialog.newInstance(this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                receiveDateFromDialog.setAccentColor(activity.getResources().getColor(R.color.colorPrimaryDark));
                receiveDateFrom.setText(DateUtils.formatDate(calendar.getTime(), "dd/MM/yyyy"));
            }


            if (receiveDateTo != null) {
                String receiveDateToText = SharedPreferenceUtils.getInstance().getStringPreferences("dev.ralvilin.FILTER_PACJOB_RECEIVE_DATE_TO");
                calendar = Calendar.getInstance();

                if (!TextUtils.isEmpty(receiveDateToText)) {
                    Date receiveDateTo = DateUtils.parseDate(receiveDateToText, "dd/MM/yyyy");
                    calendar.setTime(receiveDateTo);
                } else {
                    // The default end is the last day of the current month, 28 to 31 as
                    // getActualMaximum reports for that month.
                    calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
                }

                receiveDateToDialog = DatePickerDialog.newInstance(this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                receiveDateToDialog.setAccentColor(activity.getResources().getColor(R.color.colorPrimaryDark));
                receiveDateTo.setText(DateUtils.formatDate(calendar.getTime(), "dd/MM/yyyy"));
            }

        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.showToast(activity, e.getMessage());
        }

    }

    private void saveFilter() {
        // Both stay null when their views are missing, or in the status case when no key list is
        // built below.
        String title = null, status = null;
        Calendar calendar;

        if (filterText != null) {
            title = filterText.getText().toString();
        }

        List<String> statusSelection = Collections.emptyList();
        if (statusListSpinner != null) {
            statusSelection = statusListSpinner.getSelectedStrings();
        }

        // No selection and a full selection both save null, meaning no status filter. With 5
        // labels, picking 2 saves their two keys joined by a comma, while picking all 5 saves
        // null.
        if(statusSelection.size() > 0 && (statusSelection.size() != pacjobStatusTextListForShow.size())) {
            List<String> statusSelectionValue = new ArrayList<>();
            for(String selectedStatus : statusSelection) {
                statusSelectionValue.add(pacjobStatusMapping.get(selectedStatus));
            }
            status = TextUtils.join(",", statusSelectionValue);
        }

        SharedPreferenceUtils.getInstance().setStringPreferences("dev.ralvilin.FILTER_PACJOB_TEXT", title);
        SharedPreferenceUtils.getInstance().setStringPreferences("dev.ralvilin.FILTER_PACJOB_STATUS", status);

        // Dates are read from the picker's selected day, not from the text field; onDateSet and
        // displayData keep the two in step.
        if (receiveDateFromDialog != null) {
            MonthAdapter.CalendarDay selectDay = receiveDateFromDialog.getSelectedDay();
            calendar = Calendar.getInstance();
            // The CalendarDay month goes straight into Calendar.set, the same zero-based month the
            // picker was created with.
            calendar.set(selectDay.getYear(), selectDay.getMonth(), selectDay.getDay());
            SharedPreferenceUtils.getInstance().setStringPreferences("dev.ralvilin.FILTER_PACJOB_RECEIVE_DATE_FROM", DateUtils.formatDate(calendar.getTime(), "dd/MM/yyyy"));
        }

        if (receiveDateToDialog != null) {
            MonthAdapter.CalendarDay selectDay = receiveDateToDialog.getSelectedDay();
            calendar = Calendar.getInstance();
            calendar.set(selectDay.getYear(), selectDay.getMonth(), selectDay.getDay());
            SharedPreferenceUtils.getInstance().setStringPreferences("dev.ralvilin.FILTER_PACJOB_RECEIVE_DATE_TO", DateUtils.formatDate(calendar.getTime(), "dd/MM/yyyy"));
        }

        // onConfirm carries no values; the filter is available only through the preference keys
        // written above.
        if (this.filterPacJobCallback != null) {
            this.filterPacJobCallback.onConfirm();
        }

    }

    public void show() {
        // Runs before every show, so edits left unsaved when the dialog was last closed without
        // Close are replaced by the stored filter.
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

    /**
     * Called after Close has written all filter keys.
     */
    public interface FilterPacJobCallback {
        void onConfirm();
    }

}
