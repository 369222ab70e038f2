// Stand-in for de.codecrafters.tableview.TableView: a header row made by the header adapter over a
// list with a row per item of the data adapter. Cells are as wide as their column's weight.
package de.codecrafters.tableview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import de.codecrafters.tableview.listeners.TableDataClickListener;
import de.codecrafters.tableview.model.TableColumnWeightModel;

import java.util.ArrayList;
import java.util.List;

public class TableView<T> extends LinearLayout {

    private final LinearLayout headerRow;
    private final ListView dataList;
    private final List<TableDataClickListener<T>> clickListeners = new ArrayList<>();
    private int columnCount;
    private TableColumnWeightModel columnModel = new TableColumnWeightModel(0);
    private TableHeaderAdapter headerAdapter;
    private TableDataAdapter<T> dataAdapter;

    public TableView(Context context, AttributeSet attributes) {
        super(context, attributes);
        setOrientation(VERTICAL);
        headerRow = new LinearLayout(context);
        addView(headerRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        dataList = new ListView(context);
        dataList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                for (TableDataClickListener<T> listener : new ArrayList<>(clickListeners)) {
                    listener.onDataClicked(position, dataAdapter.getItem(position));
                }
            }
        });
        addView(dataList, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setColumnCount(int columnCount) {
        this.columnCount = columnCount;
        refresh();
    }

    public void setColumnModel(TableColumnWeightModel columnModel) {
        this.columnModel = columnModel;
        refresh();
    }

    public void setHeaderAdapter(TableHeaderAdapter headerAdapter) {
        this.headerAdapter = headerAdapter;
        refresh();
    }

    public void setDataAdapter(TableDataAdapter<T> dataAdapter) {
        this.dataAdapter = dataAdapter;
        dataAdapter.table = this;
        dataList.setAdapter(dataAdapter);
    }

    public void addDataClickListener(TableDataClickListener<T> listener) {
        clickListeners.add(listener);
    }

    /** Builds the header row again and redraws the data rows. */
    private void refresh() {
        headerRow.removeAllViews();
        if (headerAdapter != null) {
            for (int column = 0; column < columnCount; column++) {
                addCell(headerRow, column, headerAdapter.getHeaderView(column, headerRow));
            }
        }
        if (dataAdapter != null) {
            dataAdapter.notifyDataSetChanged();
        }
    }

    /** Makes a data row from the adapter's cell views. */
    LinearLayout newDataRow(TableDataAdapter<T> adapter, int rowIndex) {
        LinearLayout row = new LinearLayout(getContext());
        for (int column = 0; column < columnCount; column++) {
            addCell(row, column, adapter.getCellView(rowIndex, column, row));
        }
        return row;
    }

    private void addCell(LinearLayout row, int column, View cell) {
        row.addView(cell, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, columnModel.getColumnWeight(column)));
    }
}
