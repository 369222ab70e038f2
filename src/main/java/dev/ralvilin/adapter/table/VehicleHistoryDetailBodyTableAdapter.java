/*
 * Renders the body cells of a vehicle history table, one row per History entry, with six columns:
 * time, status, location, speed, oil and temperature. Each cell is a new TextView filled from its
 * row's History object. When a row has no address yet, the location cell starts an asynchronous
 * geocode request through ApiRequester. The inner listener then writes the result into that
 * TextView and back into the row, so later redraws read the stored address instead of asking
 * again.
 */
package dev.ralvilin.adapter.table;

import android.app.Activity;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.codecrafters.tableview.TableDataAdapter;

import dev.ralvilin.R;
import dev.ralvilin.api.ApiRequester;
import dev.ralvilin.api.DataUtils;
import dev.ralvilin.api.listener.ResponseAsyncListener;
import dev.ralvilin.api.model.GeoCode;
import dev.ralvilin.api.model.customresponse.VehicleHistory;
import dev.ralvilin.api.model.response.ObjectResponse;
import dev.ralvilin.common.util.AppUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;

public class VehicleHistoryDetailBodyTableAdapter extends TableDataAdapter {

    /**
     * Holds the caller's list when one is given, so addresses written by lookups land in the same
     * History objects the caller holds; a null argument leaves an empty list here.
     */
    private List<VehicleHistory.History> historyList = new ArrayList<>();
    private Activity activity;

    public VehicleHistoryDetailBodyTableAdapter(Activity activity, List<VehicleHistory.History> historyList) {
        super(activity, historyList);
        this.activity = activity;
        if (historyList != null) {
            this.historyList = historyList;
        }
    }

    @Override
    public View getCellView(int rowIndex, int columnIndex, ViewGroup parentView) {
        TextView textView = new TextView(activity);

        try {

            // An index outside the list throws here and is caught below, leaving a blank cell.
            VehicleHistory.History history = getHistoryDataByIndex(rowIndex);

            switch (columnIndex) {
                case 0: // date

                    textView.setText(history.getTime());
                    textView.setGravity(Gravity.CENTER);

                    break;

                case 1: // status
                    DataUtils.setVehicleStatusTextViewStyle(textView, history.getStatus());
                    if (!TextUtils.isEmpty(history.getStatus())) {
                        // Commas put each status on its own line, so "Moving,Engine on" shows as
                        // two lines.
                        textView.setText(history.getStatus().replace(",", "\r\n"));
                    }
                    textView.setGravity(Gravity.CENTER);
                    break;

                case 2: // loc
                    if (!TextUtils.isEmpty(history.getAddress())) {
                        textView.setText(history.getAddress());
                        textView.setGravity(Gravity.LEFT);
                    } else {
                        // With no stored address, the cell is looked up from the row's coordinates
                        // and shows a placeholder until the reply arrives.
                        findAddress(rowIndex, history.getLatlng(), textView);
                    }
                    break;

                case 3: // speed
                    // intValue drops the fraction, and Integer.toString uses base 10 for a radix
                    // outside 2..36 such as 0, so a speed of 42.7 shows as "42".
                    textView.setText(Integer.toString(history.getSpeed().intValue(), 0));
                    textView.setGravity(Gravity.RIGHT);
                    break;

                case 4: // oil
                    textView.setText(Integer.toString(history.getOil().intValue(), 0));
                    textView.setGravity(Gravity.RIGHT);
                    break;

                case 5: // temperature
                    textView.setText(Double.toString(history.getTemperature().doubleValue()));
                    textView.setGravity(Gravity.RIGHT);
                    break;

                default:
                    break;
            }

            // This sits inside the try, so a cell whose field access throws (a null speed, say)
            // also keeps the default text size.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return textView;
    }

    private VehicleHistory.History getHistoryDataByIndex(int index) {

        return historyList.get(index);

    }

    /**
     * Listener for one location cell's geocode reply. It remembers the asking row and TextView so
     * the answer, which arrives after getCellView has returned, reaches the right place.
     */
    private class OnFindAddressResponse implements ResponseAsyncListener<GeoCode> {

        private int rowIndex;
        private TextView textView;

        public OnFindAddressResponse(int rowIndex, TextView textView) {
            this.rowIndex = rowIndex;
            this.textView = textView;
            // Going through setAddress also stores the placeholder in the row, so redrawing that
            // row before the reply shows the placeholder rather than starting a second lookup.
            this.setAddress(activity.getString(R.string.title_address_finding));
        }

        @Override
        public void OnSuccess(GeoCode response) {
            try {
                String msgError = activity.getString(R.string.error_address_not_found);

                if (response != null && !TextUtils.isEmpty(response.getShortAddress())) {
                    String address = response.getShortAddress();
                    // The English short address replaces the default one only when the app locale
                    // is Locale.ENGLISH and that field is non-empty.
                    if (AppUtils.getLocale(activity) == Locale.ENGLISH && !TextUtils.isEmpty(response.getShortAddressEn())) {
                        address = response.getShortAddressEn();
                    }
                    this.setAddress(address);
                } else {
                    // No address found, so show the error message.
                    this.setAddress(msgError);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void OnError(String errorMessage) {
            // The error text is stored in the row as well, so that row is not looked up again on
            // redraw.
            this.setAddress(activity.getString(R.string.error_address_not_found));
        }

        private void setAddress(String address) {

            try {

                if (textView != null) {
                    textView.setText(address);
                }

                // A row index past the current list size skips the store but still updates the
                // cell.
                if (rowIndex < historyList.size()) {
                    historyList.get(rowIndex).setAddress(address);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    private void findAddress(int rowIndex, String latlng, TextView textView) {

        Call<ObjectResponse> getGeoCode = ApiRequester.getService().getGeoCodeFromEsri(latlng);
        ApiRequester.Request(getGeoCode, GeoCode.class, new OnFindAddressResponse(rowIndex, textView));

    }

}
