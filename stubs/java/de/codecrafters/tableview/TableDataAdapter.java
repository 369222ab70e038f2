// Stand-in for de.codecrafters.tableview.TableDataAdapter: gives the cell views of a TableView's
// rows, a row per item.
package de.codecrafters.tableview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

public abstract class TableDataAdapter<T> extends ArrayAdapter<T> {

    /** The table showing this adapter, set by TableView.setDataAdapter. */
    TableView<T> table;

    public TableDataAdapter(Context context, List<T> data) {
        super(context, 0, data);
    }

    public abstract View getCellView(int rowIndex, int columnIndex, ViewGroup parentView);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return table.newDataRow(this, position);
    }
}
