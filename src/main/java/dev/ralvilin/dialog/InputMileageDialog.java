/*
 * Collects a mileage number in a modal dialog and hands it to a caller-supplied callback. The
 * constructor inflates the layout and builds the dialog once, so show() and dismiss() can be
 * called repeatedly on the same instance. Showing the dialog requests focus on the field after a
 * delay. The field's focus listener then asks for the soft keyboard, and Confirm validates the
 * text before calling back and closing.
 */
package dev.ralvilin.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.google.firebase.crash.FirebaseCrash;

import dev.ralvilin.R;
import dev.ralvilin.common.listeners.OnOneClickListener;
import dev.ralvilin.common.util.DialogUtils;

public class InputMileageDialog {
    private AppCompatActivity activity;
    private AlertDialog alertDialog;
    private EditText edtMileage;
    private Button btnConfirm, btnCancel;
    private InputMileageCallback inputMileageCallback;

    public InputMileageDialog(AppCompatActivity activity, InputMileageCallback inputMileageCallback) {
        this.activity = activity;
        this.inputMileageCallback = inputMileageCallback;
        // The dialog is built here, so alertDialog is set before any public method can run.
        initialDialog();
    }

    private void initialDialog() {
        AlertDialog.Builder aBuilder = new AlertDialog.Builder(activity);
        View aView = activity.getLayoutInflater().inflate(R.layout.dialog_input_mileage, null);
        initInstance(aView);
        aBuilder.setView(aView);
        alertDialog = aBuilder.create();
        // Taps outside the dialog don't close it, but the back key still cancels it because the
        // builder's cancelable default is left unchanged.
        alertDialog.setCanceledOnTouchOutside(false);
    }

    private void initInstance(View aView) {
        edtMileage = aView.findViewById(R.id.edtMileage);
        if (edtMileage != null) {
            // The text is cleared only here, at construction, so a reused instance still shows
            // whatever was typed the last time.
            edtMileage.setText(null);
            edtMileage.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // The listener fires on both gaining and losing focus, and posting defers the
                    // keyboard request until the current event on the field's message queue has
                    // finished.
                    edtMileage.post(new Runnable() {
                        @Override
                        public void run() {
                            InputMethodManager imm = (InputMethodManager) activity.getSystemService(
                                    Context.INPUT_METHOD_SERVICE);
                            imm.showSoftInput(edtMileage, InputMethodManager.SHOW_IMPLICIT);
                        }
                    });
                }
            });
        }
        btnConfirm = aView.findViewById(R.id.btnConfirm);
        btnCancel = aView.findViewById(R.id.btnCancel);

        btnConfirm.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                validateAndCallback();
            }
        });
        btnCancel.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * An empty or null field keeps the dialog open behind an error alert. Otherwise the text is
     * parsed as a decimal int, the callback receives it, and only then is the dialog dismissed;
     * for example, "1250" delivers 1250.
     */
    private void validateAndCallback() {
        String mileageValue = null;
        if (edtMileage != null) mileageValue = edtMileage.getText().toString();
        if (!TextUtils.isEmpty(mileageValue)) {
            if (inputMileageCallback != null)
                inputMileageCallback.onConfirm(Integer.parseInt(mileageValue));
            dismiss();
        } else {
            DialogUtils.showAlertDialog(activity, activity.getString(R.string.title_error),
                    activity.getString(R.string.alert_please_input_mileage));
        }
    }

    public void show() {
        alertDialog.show();
        if (edtMileage != null) {
            // The focus request waits 500 ms after show() so the dialog window can appear first.
            // Gaining focus fires the listener set in initInstance, which brings up the keyboard.
            edtMileage.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        edtMileage.requestFocus();
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A failure of the delayed focus request is printed and reported to
                        // Firebase Crash Reporting instead of propagating out of the posted
                        // Runnable.
                        FirebaseCrash.report(e);
                    }
                }
            }, 500);
        }
    }

    public void dismiss() {
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
    }

    /**
     * Unlike dismiss(), Dialog.cancel() also notifies an OnCancelListener if one is set; none is
     * set in this class.
     */
    public void cancel() {
        if (alertDialog != null) {
            alertDialog.cancel();
        }
    }

    public interface InputMileageCallback {
        void onConfirm(int mileage);
    }
}
