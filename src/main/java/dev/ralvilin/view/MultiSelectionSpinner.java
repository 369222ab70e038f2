package dev.ralvilin.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Spinner that lets the user tick several items in a dialog; the spinner shows the ticked items
 * joined by commas.
 */
public class MultiSelectionSpinner extends Spinner implements DialogInterface.OnMultiChoiceClickListener {

    private String[] items = new String[0];
    private boolean[] selection = new boolean[0];
    private ArrayAdapter<String> displayAdapter;

    public MultiSelectionSpinner(Context context) {
        super(context);
        init(context);
    }

    public MultiSelectionSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        displayAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item);
        // super is used so the spinner always shows displayAdapter's single entry.
        super.setAdapter(displayAdapter);
    }

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        // which is an index into items. selection is the same array the dialog was given, so a
        // tick shows at once on the spinner.
        selection[which] = isChecked;
        updateDisplay();
    }

    /**
     * Opens the tick list instead of the normal drop-down.
     */
    @Override
    public boolean performClick() {
        // Built from the current items and selection each time, so a later setItems or
        // setSelection shows on the next open.
        new AlertDialog.Builder(getContext())
                .setMultiChoiceItems(items, selection, this)
                .setPositiveButton(android.R.string.ok, null)
                .show();
        return true;
    }

    /**
     * Replaces the items; nothing is ticked afterwards.
     */
    public void setItems(List<String> items) {
        this.items = items.toArray(new String[items.size()]);
        // setItems is the only place either array is replaced, so selection is always as long as
        // items.
        this.selection = new boolean[this.items.length];
        updateDisplay();
    }

    /**
     * Ticks exactly the given items; values that are not in the list are ignored.
     */
    public void setSelection(List<String> selectedItems) {
        for (int i = 0; i < items.length; i++) {
            // Matched with equals. Every copy of a repeated item is ticked, and an empty list
            // clears all ticks.
            selection[i] = selectedItems.contains(items[i]);
        }
        updateDisplay();
    }

    public void setSelection(String[] selectedItems) {
        setSelection(Arrays.asList(selectedItems));
    }

    /**
     * The ticked items in list order.
     */
    public List<String> getSelectedStrings() {
        List<String> selected = new ArrayList<>();
        for (int i = 0; i < items.length; i++) {
            if (selection[i]) {
                selected.add(items[i]);
            }
        }
        return selected;
    }

    private void updateDisplay() {
        // The adapter holds exactly one entry, the joined text. With nothing ticked it is the
        // empty string.
        displayAdapter.clear();
        displayAdapter.add(TextUtils.join(", ", getSelectedStrings()));
    }
}
