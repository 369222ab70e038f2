// Stand-in for de.codecrafters.tableview.model.TableColumnWeightModel: the relative width of each
// column, 1 unless set.
package de.codecrafters.tableview.model;

import java.util.Arrays;

public class TableColumnWeightModel {

    private final int[] weights;

    public TableColumnWeightModel(int columnCount) {
        weights = new int[columnCount];
        Arrays.fill(weights, 1);
    }

    public void setColumnWeight(int columnIndex, int weight) {
        weights[columnIndex] = weight;
    }

    /** Read by TableView to size the cells. */
    public int getColumnWeight(int columnIndex) {
        return columnIndex < weights.length ? weights[columnIndex] : 1;
    }
}
