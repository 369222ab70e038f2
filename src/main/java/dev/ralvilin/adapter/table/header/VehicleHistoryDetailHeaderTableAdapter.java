/*
 * Builds the header row of the vehicle history table, taking each column's title from the given
 * list by index and drawing it in bold. Columns 3 to 5 (speed, oil, temperature) are right-aligned
 * to match the body cells, and the rest are centred.
 */
package dev.ralvilin.adapter.table.header;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.codecrafters.tableview.TableHeaderAdapter;

import java.util.ArrayList;
import java.util.List;

public class VehicleHistoryDetailHeaderTableAdapter extends TableHeaderAdapter {

    private List<String> headerList = new ArrayList<>();
    private Activity activity;

    public VehicleHistoryDetailHeaderTableAdapter(Activity activity, List<String> dataList) {
        super(activity);
        this.activity = activity;
        if (dataList != null) {
            this.headerList = dataList;
        }
    }

    @Override
    public View getHeaderView(int columnIndex, ViewGroup parentView) {
        TextView textView = new TextView(activity);

        // A column with no title in the list gets an empty, unstyled TextView instead of an
        // exception.
        if (columnIndex < headerList.size()) {
            textView.setText(headerList.get(columnIndex));
            textView.setTypeface(textView.getTypeface(), Typeface.BOLD);

            if (columnIndex >= 3 && columnIndex <= 5) {
                textView.setGravity(Gravity.RIGHT);
            } else {
                textView.setGravity(Gravity.CENTER);
            }

        }

        return textView;
    }
}
