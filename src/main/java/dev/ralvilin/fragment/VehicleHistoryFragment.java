/*
 * Lets the user pick a vehicle, a date and a start and end time, then requests that vehicle's
 * history for that window and hands the result to a map sub-fragment and a detail sub-fragment
 * shown as pages of a ViewPager. onActivityCreated wires the criteria views, builds the pager and
 * then loads the vehicle list, which fills a map keyed by object id that also backs the spinner
 * adapter. The picker dialogs write formatted text into read-only EditTexts, and the search
 * listener reads that text back as request parameters. Each request shows the shared progress
 * dialog, and its listener's callbacks dismiss it.
 */
package dev.ralvilin.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatSpinner;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;

import com.bumptech.glide.request.RequestOptions;
import com.google.firebase.crash.FirebaseCrash;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import dev.ralvilin.R;
import dev.ralvilin.adapter.VehicleSpinnerAdapter;
import dev.ralvilin.adapter.ViewPagerFragmentAdapter;
import dev.ralvilin.api.ApiRequester;
import dev.ralvilin.api.listener.ResponseAsyncListener;
import dev.ralvilin.api.model.Vehicle;
import dev.ralvilin.api.model.customresponse.VehicleHistory;
import dev.ralvilin.common.listeners.OnOneClickListener;
import dev.ralvilin.common.util.AppUtils;
import dev.ralvilin.common.util.BeanUtils;
import dev.ralvilin.common.util.DateUtils;
import dev.ralvilin.common.util.DialogUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VehicleHistoryFragment extends Fragment{

    //region LOCAL VARIABLES
    //fields
    private AppCompatSpinner fieldVehicle;
    /**
     * These fields are not focusable, so their text comes only from the pickers and the defaults:
     * dd/MM/yyyy for the date and HH:mm for the times, sent to the server as typed.
     */
    private EditText fieldDate, fieldTimeStart, fieldTimeEnd;
    private ImageButton btnSearch;

    //picker
    private DatePickerDialog datePickerDialog;
    private TimePickerDialog timePickerDialogStart;
    private TimePickerDialog timePickerDialogEnd;

    //data
    private Map<Integer, Vehicle> vehicleList = new HashMap<>();
    /**
     * Built over the same vehicleList map. The list callback clears the map and the adapter, then
     * hands the refilled map to the adapter.
     */
    private VehicleSpinnerAdapter vehicleSpinnerAdapter;

    private RequestOptions glideRequestOptions;
    String imageSrcPath;

    private int endHistoryId = 0;
    /**
     * Holds the last non-null history response. A failed or null response leaves the previous
     * value in place.
     */
    private VehicleHistory vehicleHistory ;

    //history pager
    private ViewPager viewpagerSubVehicleHistory;
    private ViewPagerFragmentAdapter viewPagerFragmentAdapter;
    /**
     * The order added in setupPager fixes the page indices: 0 is the map page and 1 is the detail
     * page.
     */
    private final List<Fragment> mFragmentList = new ArrayList<Fragment>();
    //history pager sub fragment
    private VehicleHistoryMapSubFragment vehicleHistoryMapSubFragment = new VehicleHistoryMapSubFragment();
    /**
     * Both sub-fragments are created once with this fragment and reused each time setupPager runs.
     */
    private VehicleHistoryDetailSubFragment vehicleHistoryDetailSubFragment = new VehicleHistoryDetailSubFragment();
    //endregion


    //region ASYNC LISTENER
    ResponseAsyncListener<List<Vehicle>> vehicleListResponseAsyncListener = new ResponseAsyncListener<List<Vehicle>>() {
        // Only a non-empty response replaces the vehicles. A null or empty list keeps whatever the
        // spinner showed before, and the progress dialog is dismissed in every case.
        @Override
        public void OnSuccess(List<Vehicle> response) {
            if (response != null && response.size() > 0) {
                vehicleList.clear();
                vehicleSpinnerAdapter.clearList();
                for (Vehicle vehicle : response) {
                    // Keyed by object id, so two vehicles with the same id collapse into one entry
                    // and the later one wins.
                    vehicleList.put(vehicle.getObjectId(), vehicle);
                }

                vehicleSpinnerAdapter.addItemList(vehicleList);
            }

            DialogUtils.dismissProgressDialog();
        }

        @Override
        public void OnError(String errorMessage) {
            // Failures while building the dialog are logged and reported to crash reporting rather
            // than thrown out of the callback.
            try {
                DialogUtils.dismissProgressDialog();

                // getString and getActivity need an attached fragment. When detached, only the
                // progress dialog is dismissed.
                if (isAdded()) {
                    // For example, the message "timeout" becomes the error title, a CR LF, a blank
                    // line and then "timeout".
                    errorMessage = getString(R.string.title_error)
                            + " \r\n \r\n"
                            + errorMessage;

                    // The retry button calls loadVehicleList again, which shows a new progress
                    // dialog and reuses this same listener. Cancel only closes the dialog.
                    DialogUtils.showConfirmDialog(getActivity(), errorMessage, new DialogUtils.OnOneClickListener() {
                        @Override
                        public void onOneClick(DialogInterface dialog, int which) {
                            loadVehicleList();
                        }
                    }, new DialogUtils.OnOneClickListener() {
                        @Override
                        public void onOneClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }, getString(R.string.title_try_again), getString(R.string.cancel));

                }
            } catch (Exception e) {
                AppUtils.logE(e.getMessage());
                e.printStackTrace();
                FirebaseCrash.report(e);
            }
        }
    };

    ResponseAsyncListener<VehicleHistory> vehicleHistoryResponseAsyncListener = new ResponseAsyncListener<VehicleHistory>() {
        @Override
        public void OnSuccess(VehicleHistory response) {
            if (response != null) {
                // The search already cleared the map, so with a null response the map stays empty
                // and the detail list keeps its old content.
                vehicleHistory = response;

                //1.vehicleHistoryMapSubFragment------------
                vehicleHistoryMapSubFragment.displayRoute(vehicleHistory);

                //2. vehicleHistoryDetailSubFragment
                vehicleHistoryDetailSubFragment.displayDetailList(vehicleHistory);
            }

            DialogUtils.dismissProgressDialog();
        }

        @Override
        public void OnError(String errorMessage) {
            try {
                DialogUtils.dismissProgressDialog();

                if (isAdded()) {
                    // The server's message is shown as is, under the error title. There is no
                    // retry here, unlike the vehicle list error.
                    DialogUtils.showAlertDialog(VehicleHistoryFragment.this.getActivity(),
                            getString(R.string.title_error), errorMessage);
                }
            } catch (Exception e) {
                AppUtils.logE(e.getMessage());
                e.printStackTrace();
                FirebaseCrash.report(e);
            }
        }
    };
    //endregion


    //region CLICK LISTENER
    OnOneClickListener onClickField  = new OnOneClickListener() {
        @Override
        public void onOneClick(View view) {
            if (isAdded()) {
                try {
                    // Views are matched by reference against the stored fields, so one listener
                    // serves all three clickable fields.
                    if (view == fieldDate) {
                        if (datePickerDialog != null) {
                            datePickerDialog.show(getActivity().getFragmentManager(), this.getClass().getSimpleName());
                        }
                    } else if (view == fieldTimeStart) {
                        if (timePickerDialogStart != null) {
                            try {
                                // Pre-sets the dialog to the field's current value. For example,
                                // "08:30" splits into "08" and "30" and calls setStartTime(8, 30).
                                // Text that does not parse is caught, and the dialog opens on its
                                // previous time.
                                String[] timeTemp = fieldTimeStart.getText().toString().split(":");
                                timePickerDialogStart.setStartTime(Integer.parseInt(timeTemp[0]),
                                        Integer.parseInt(timeTemp[1]));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            timePickerDialogStart.show(getActivity().getFragmentManager(), this.getClass().getSimpleName());
                        }
                    } else if (view == fieldTimeEnd) {
                        if (timePickerDialogEnd != null) {
                            try {
                                String[] timeTemp = fieldTimeEnd.getText().toString().split(":");
                                timePickerDialogEnd.setStartTime(Integer.parseInt(timeTemp[0]),
                                        Integer.parseInt(timeTemp[1]));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            timePickerDialogEnd.show(getActivity().getFragmentManager(), this.getClass().getSimpleName());
                        }
                    }
                } catch (Exception e) {
                    // Any failure while showing a picker turns into a toast with the exception
                    // message.
                    e.printStackTrace();
                    AppUtils.showToast(getActivity(), e.getMessage());
                }
            }
        }
    };

    private OnOneClickListener onClickSearch = new OnOneClickListener() {
        @Override
        public void onOneClick(View view) {
            // The single date is used as both the start date and the end date of the request, so a
            // search window always lies within one day.
            String date = fieldDate.getText().toString();
            String timeStart = fieldTimeStart.getText().toString();
            String timeEnd = fieldTimeEnd.getText().toString();
            // BeanUtils.isNotEmpty decides whether there is a selected vehicle. Without one, imei
            // stays null and the check below stops the search.
            Vehicle vehicle = vehicleSpinnerAdapter.getItem(fieldVehicle.getSelectedItemPosition());
            String imei = BeanUtils.isNotEmpty(vehicle)  ?  vehicle.getObjectIMEI() :  null;

            // If any criterion is empty, the search silently does nothing. No message is shown and
            // no progress dialog is opened.
            if(!TextUtils.isEmpty(date)
                    && !TextUtils.isEmpty(timeStart)
                    && !TextUtils.isEmpty(timeEnd)
                    && !TextUtils.isEmpty(imei))
            {
                // Shown before the request; both callbacks of vehicleHistoryResponseAsyncListener
                // dismiss it.
                DialogUtils.showProgressDialog(getActivity(), null, getString(R.string.loading),
                        false);

                //clear data--------------
                vehicleHistoryMapSubFragment.clearMap();

                // Parameters go in the order imei, start date, start time, end date, end time.
                // With the defaults "00:00" and "23:59" this covers the whole chosen day.
                ApiRequester.Request(ApiRequester.getService().getObjectHistory(imei, date, timeStart, date, timeEnd),
                        VehicleHistory.class, vehicleHistoryResponseAsyncListener);
            }
        }
    };
    //endregion


    //region PICKER LISTENER
    private com.wdullaer.materialdatetimepicker.date.DatePickerDialog.OnDateSetListener onDateSetListener = new com.wdullaer.materialdatetimepicker.date.DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(com.wdullaer.materialdatetimepicker.date.DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
            if (isAdded()) {
                try {
                    if (fieldDate != null) {
                        // getInstance starts from the current moment, so only the year, month and
                        // day change. The picker's zero-based month is passed straight to
                        // Calendar: monthOfYear 0 with day 15 gives "15/01/yyyy".
                        Calendar calendar = Calendar.getInstance();
                        calendar.set(year, monthOfYear, dayOfMonth);

                        fieldDate.setText(DateUtils.formatDate(calendar.getTime(),
                                "dd/MM/yyyy"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    AppUtils.showToast(getActivity(), e.getMessage());
                }
            }
        }
    };

    /**
     * One class serves both time dialogs, and the tag passed at construction picks which field
     * receives the time.
     */
    private class OnTimeSetListener implements TimePickerDialog.OnTimeSetListener {
        TimePickerTag timePickerTag;

        public OnTimeSetListener(TimePickerTag timePickerTag) {
            this.timePickerTag = timePickerTag;
        }

        @Override
        public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute, int second) {
            try {
                StringBuilder timePicked = new StringBuilder();
                // Hour and minute are zero-padded: 7 and 5 give "07:05". This matches the HH:mm
                // defaults and the split on ":" in onClickField. Seconds are dropped.
                timePicked.append(String.format("%02d", hourOfDay));
                timePicked.append(":");
                timePicked.append(String.format("%02d", minute));

                // The two tags are the only enum values, so every picked time lands in exactly one
                // field.
                switch (timePickerTag) {
                    case TIME_START:
                        if (fieldTimeStart != null) {
                            fieldTimeStart.setText(timePicked.toString());
                        }
                        break;
                    case TIME_END:
                        if (fieldTimeEnd != null) {
                            fieldTimeEnd.setText(timePicked.toString());
                        }
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
                AppUtils.showToast(getContext(), e.getMessage());
            }
        }
    }

    private enum TimePickerTag {
        TIME_START,
        TIME_END;
    }
    //endregion

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_vehicle_history, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The views are found through getActivity().findViewById, so this runs once the activity
        // exists. setupCriteria must come before loadVehicleList, because the list callback uses
        // the spinner adapter created there.
        super.onActivityCreated(savedInstanceState);

        try {
            //setup
            setupCriteria();

            //setup pager
            setupPager();

            //load
            loadVehicleList();
        } catch (Exception e) {
            e.printStackTrace();
            // An exception from setupCriteria or loadVehicleList stops the remaining steps and is
            // reported as an alert.
            DialogUtils.showAlertDialog(getActivity(),
                    getString(R.string.title_error), e.getMessage());
        }
    }

    /**
     * Looks up each view through the activity, so these ids must resolve in the activity's current
     * view hierarchy. A missing id fails here with an exception, which onActivityCreated catches.
     */
    private void setupCriteria()
    {
        //field vehicle
        fieldVehicle = (AppCompatSpinner) getActivity().findViewById(R.id.fieldVehicle);
        // The adapter shares vehicleList, so it starts empty until the list request succeeds.
        vehicleSpinnerAdapter = new VehicleSpinnerAdapter(getActivity(), vehicleList, false);
        fieldVehicle.setAdapter(vehicleSpinnerAdapter);

        //field date
        fieldDate = (EditText) getActivity().findViewById(R.id.fieldDate);
        // Not focusable, so tapping opens the date picker through onClickField instead of a
        // keyboard.
        fieldDate.setFocusable(false);
        fieldDate.setOnClickListener(onClickField);

        Calendar calendar = Calendar.getInstance();
        // The picker opens on today's date, and the field text is set to the same day just below,
        // so both agree.
        datePickerDialog = com.wdullaer.materialdatetimepicker.date.DatePickerDialog.newInstance(onDateSetListener,
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.setAccentColor(getResources().getColor(R.color.colorPrimaryDark));

        fieldDate.setText(DateUtils.formatDate(calendar.getTime(), "dd/MM/yyyy"));

        //field time
        fieldTimeStart = (EditText) getActivity().findViewById(R.id.fieldTimeStart);
        fieldTimeEnd = (EditText) getActivity().findViewById(R.id.fieldTimeEnd);
        fieldTimeStart.setFocusable(false);
        fieldTimeEnd.setFocusable(false);
        fieldTimeStart.setOnClickListener(onClickField);
        fieldTimeEnd.setOnClickListener(onClickField);

        Calendar calendarTimeStart = Calendar.getInstance();
        // The start time defaults to 00:00 and the end time to 23:59 (set below), so a
        // search with the defaults covers the whole selected day.
        calendarTimeStart.set(Calendar.HOUR_OF_DAY, 0);
        calendarTimeStart.set(Calendar.MINUTE, 0);
        // The last argument selects 24-hour mode, consistent with the HH:mm text kept in the
        // fields.
        timePickerDialogStart = TimePickerDialog.newInstance(new OnTimeSetListener(TimePickerTag.TIME_START),
                calendarTimeStart.get(Calendar.HOUR_OF_DAY),
                calendarTimeStart.get(Calendar.MINUTE),
                true);
        timePickerDialogStart.setAccentColor(getResources().getColor(R.color.green_dark));

        fieldTimeStart.setText(DateUtils.formatDate(calendarTimeStart.getTime(),
                "HH:mm"));

        Calendar calendarTimeEnd = Calendar.getInstance();
        // 23:59 is the latest minute, so the default end time pairs with the 00:00 start to span
        // the whole day.
        calendarTimeEnd.set(Calendar.HOUR_OF_DAY, 23);
        calendarTimeEnd.set(Calendar.MINUTE, 59);
        timePickerDialogEnd = TimePickerDialog.newInstance(new OnTimeSetListener(TimePickerTag.TIME_END),
                calendarTimeEnd.get(Calendar.HOUR_OF_DAY),
                calendarTimeEnd.get(Calendar.MINUTE),
                true);
        timePickerDialogEnd.setAccentColor(getResources().getColor(R.color.red_dark));

        fieldTimeEnd.setText(DateUtils.formatDate(calendarTimeEnd.getTime(),
                "HH:mm"));

        //search button
        btnSearch = (ImageButton) getActivity().findViewById(R.id.btnSearch);
        // The search button is wired last, after every field it reads has been assigned.
        btnSearch.setOnClickListener(onClickSearch);
    }

    private void setupPager() {
        try {
            //sub fragment init
            vehicleHistoryMapSubFragment.setMainFragment(this);
            vehicleHistoryDetailSubFragment.setMainFragment(this);

            //sub fragment list, emptied first as a new view runs this again
            mFragmentList.clear();
            mFragmentList.add(vehicleHistoryMapSubFragment);
            mFragmentList.add(vehicleHistoryDetailSubFragment);

            //pager adapter
            viewpagerSubVehicleHistory = (ViewPager) getActivity().findViewById(R.id.viewpagerSubVehicleHistory);
            // The adapter is given the activity and the list, so page order follows mFragmentList.
            viewPagerFragmentAdapter = new ViewPagerFragmentAdapter(((AppCompatActivity) getActivity()), mFragmentList);
            viewpagerSubVehicleHistory.setAdapter(viewPagerFragmentAdapter);
            // With two pages the limit is 1, so both sub-fragments stay alive. A route or detail
            // update then reaches the page that is not on screen.
            viewpagerSubVehicleHistory.setOffscreenPageLimit(mFragmentList.size() - 1);
        } catch (Exception e) {
            // Pager setup errors are reported as an alert and do not rethrow, so onActivityCreated
            // still goes on to load the vehicle list.
            DialogUtils.showAlertDialog(getActivity(), getString(R.string.title_error),
                    e.getMessage());
        }
    }


    private void loadVehicleList() {
        // Dismissed by both callbacks of vehicleListResponseAsyncListener, including after a retry
        // from its error dialog.
        DialogUtils.showProgressDialog(this.getActivity(), null, getString(R.string.loading), true);

        ApiRequester.RequestList(ApiRequester.getService().getObjectList(0, null, null), Vehicle.class,
                vehicleListResponseAsyncListener);
    }


    /**
     * The fields are assigned only in setupCriteria. Callers must therefore reach this after
     * onActivityCreated has run, which the isAdded check alone does not ensure.
     */
    public void setFieldEnabled(boolean enabled)
    {
        if(isAdded())
        {
            fieldVehicle.setEnabled(enabled);
            fieldDate.setEnabled(enabled);
            fieldTimeStart.setEnabled(enabled);
            fieldTimeEnd.setEnabled(enabled);
            btnSearch.setEnabled(enabled);
        }
    }

    public void setActivePage(int page)
    {
        // Page numbers follow mFragmentList: 0 is the map and 1 is the detail list. The change
        // scrolls with animation.
        if(isAdded() && page <= viewPagerFragmentAdapter.getCount())
        {
            viewpagerSubVehicleHistory.setCurrentItem(page, true);
        }
    }

    /**
     * Returns the same instance placed in the pager and passed to setMainFragment.
     */
    public VehicleHistoryMapSubFragment getVehicleHistoryMapSubFragment() {
        return vehicleHistoryMapSubFragment;
    }

    /**
     * Returns the same instance that receives displayDetailList on each successful search.
     */
    public VehicleHistoryDetailSubFragment getVehicleHistoryDetailSubFragment() {
        return vehicleHistoryDetailSubFragment;
    }


}
