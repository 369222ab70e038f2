/*
 * Builds a modal alert dialog that shows two address strings and an OK button that closes it. The
 * constructor stores both texts and then inflates and creates the dialog at once, so show can be
 * called straight after construction, and the same dialog is reused on every show.
 */
package dev.ralvilin.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import dev.ralvilin.R;
import dev.ralvilin.common.listeners.OnOneClickListener;

public class CheckedInDialog {

    private TextView currentAddress, breakPointAddress;
    private Button btnOk;

    private Activity activity;
    private AlertDialog alertDialog;

    private String txtCurrentAddress, txtBreakpointAddress;

    /**
     * The address strings reach the views only during construction, so showing different addresses
     * needs a new instance.
     */
    public CheckedInDialog(Activity activity, String currentAddress, String breakpointAddress) {
        this.activity = activity;
        this.txtCurrentAddress = currentAddress;
        this.txtBreakpointAddress = breakpointAddress;
        initialDialog();
    }

    private void initialDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        View dialogView = activity.getLayoutInflater().inflate(R.layout.dialog_check_in, null);
        currentAddress = (TextView) dialogView.findViewById(R.id.currentAddress);
        breakPointAddress = (TextView) dialogView.findViewById(R.id.breakPointAddress);
        btnOk = (Button) dialogView.findViewById(R.id.btnOk);

        currentAddress.setText(txtCurrentAddress);
        breakPointAddress.setText(txtBreakpointAddress);

        btnOk.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View view) {
                // Dismiss closes the dialog but keeps this instance, so show can open it again
                // with the same addresses.
                dissmiss();
            }
        });


        dialogBuilder.setView(dialogView);

        alertDialog = dialogBuilder.create();
        // Only outside taps are blocked; setCancelable keeps its default, so the back key can
        // still cancel the dialog.
        alertDialog.setCanceledOnTouchOutside(false);
    }


    public void show() {
        alertDialog.show();
    }

    public void dissmiss() {
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
    }

    public void cancel() {
        if (alertDialog != null) {
            alertDialog.cancel();
        }
    }

}
