// Stand-in for de.codecrafters.tableview.TableHeaderAdapter: gives the header view of each column.
package de.codecrafters.tableview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public abstract class TableHeaderAdapter {

    /** The context is the subclass's to keep; the table needs none from here. */
    public TableHeaderAdapter(Context context) {
    }

    public abstract View getHeaderView(int columnIndex, ViewGroup parentView);
}
