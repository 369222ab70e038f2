/*
 * Static helpers that build and show Android dialogs: an indeterminate progress dialog, alert,
 * confirm and two-button dialogs, and date and time pickers that write the chosen value into a
 * TextView. The alert, confirm and two-button methods all store their dialog in one static field,
 * so the isShowing and dismiss helpers act on whichever of them was shown last. When a caller
 * passes no listener, the button simply cancels the dialog. OnOneClickListener wraps button
 * handling so that repeat taps are ignored while the first is being handled, and it greys out the
 * positive button in the meantime.
 */
package dev.ralvilin.common.util;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.TextUtils;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Objects;

/**
 * Holds a single shared progress dialog and a single shared alert dialog, so showing a new one
 * replaces the stored reference to the previous one; a progress dialog still open is dismissed
 * first.
 */
public class DialogUtils {

    /**
     * Current progress dialog, or null once dismissProgressDialog has run; the package-private
     * access lets other classes in this package read it directly.
     */
    static ProgressDialog mProgressDialog;
    /**
     * Overwritten by every alert, confirm or two-button call without dismissing the dialog it held
     * before.
     */
    private static AlertDialog dialog;

    public static void showProgressDialog(Context context, String titleStr, String msgStr, boolean isCancelable) {
        showProgressDialog(context, titleStr, msgStr, null, isCancelable);
    }

    public static void showProgressDialog(Context context, String titleStr, String msgStr, Drawable icon, boolean isCancelable) {
        // Shows nothing unless the context is an Activity that is not finishing, which avoids
        // attaching a window to a closing screen; when it returns early, any earlier progress
        // dialog stays open.
        if (context instanceof Activity) {
            if (!((Activity) context).isFinishing()) {
                dismissProgressDialog();
                // The final true makes the dialog indeterminate, a spinner with no percentage.
                mProgressDialog = ProgressDialog.show(context, titleStr, msgStr, true);
                mProgressDialog.setIcon(icon);
                mProgressDialog.setCancelable(isCancelable);
            }
        }
    }

    /**
     * Reports whether a dialog is tracked, not whether it is on screen: a cancelable dialog closed
     * with the back button still counts until dismissProgressDialog runs.
     */
    public static boolean isProgressDialogVisible() {
        return (mProgressDialog != null);
    }

    public static void dismissProgressDialog() {

        if (mProgressDialog != null) {
            if (mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        }
        // Cleared even when the dialog was already hidden, so isProgressDialogVisible turns false.
        mProgressDialog = null;
    }

    public static void setProgressDialogMessage(String msgStr) {
        if (mProgressDialog != null) {
            mProgressDialog.setMessage(msgStr);
        }
    }

    public static boolean isAlertOrConfirmDialogShowing() {
        if (dialog != null) {
            return dialog.isShowing();
        }
        return false;
    }

    public static void dissmissAlertOrConfirmDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
        dialog = null;
    }

    public static void showAlertDialog(Context context, String title, String body) {
        showAlertDialog(context, title, body, null);
    }

    /**
     * Renders the body as HTML only when it contains both the opening and closing html tags; any
     * other body is shown as plain text.
     */
    public static void showAlertDialog(Context context, String title,
                                       String body, DialogUtils.OnOneClickListener listener) {

        if (listener == null) {
            listener = new OnOneClickListener() {
                @Override
                public void onOneClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            };
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setPositiveButton("Ok", listener);
        if (BeanUtils.isNotNull(body) && body.contains("<html>") && body.contains("</html>")) {
            // API 24 and newer take the overload with a mode flag; older releases only have the
            // single-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                builder.setMessage(Html.fromHtml(body, Html.FROM_HTML_MODE_COMPACT));
            } else {
                builder.setMessage(Html.fromHtml(body));
            }
        } else {
            builder.setMessage(body);
        }
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        dialog = builder.create();
        // Back press and outside taps cannot close this dialog, so a listener that never dismisses
        // it leaves it on screen.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Unlike the overload above, the button label is chosen by the caller, the body is never
     * parsed as HTML, and the dialog stays cancelable with the back button.
     */
    public static void showAlertDialog(Context context, String title, String body, String positiveBtnText, OnOneClickListener listener) {

        if (listener == null) {
            listener = new OnOneClickListener() {
                @Override
                public void onOneClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            };
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setMessage(body)
                .setPositiveButton(positiveBtnText, listener);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    public static void showConfirmDialog(Context context, String body, OnOneClickListener listener, OnOneClickListener cancelListener) {
        showConfirmDialog(context, null, body, listener, cancelListener, "Confirm", "Cancel");
    }

    public static void showConfirmDialog(Context context, String body, OnOneClickListener listener, OnOneClickListener cancelListener, String positive, String negative) {
        showConfirmDialog(context, null, body, listener, cancelListener, positive, negative);
    }

    /**
     * The shorter overloads pass a null title, which leaves the dialog without a title bar.
     */
    public static void showConfirmDialog(Context context, String title, String body, OnOneClickListener listener, OnOneClickListener cancelListener, String positive, String negative) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        if (listener == null) {
            listener = new OnOneClickListener() {
                @Override
                public void onOneClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            };
        }

        if (cancelListener == null) {
            cancelListener = new OnOneClickListener() {
                @Override
                public void onOneClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            };
        }
        builder.setTitle(title);
        builder.setMessage(body)
                .setPositiveButton(positive, listener)
                .setNegativeButton(negative, cancelListener);

        dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Both buttons share one listener, so it must tell them apart by the which argument,
     * BUTTON_POSITIVE or BUTTON_NEGATIVE.
     */
    public static void showDialog(Context context, String body, String positive, String negative, OnOneClickListener listener) {
        Objects.requireNonNull(listener, "Action listener cannot be null");
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(body)
                .setPositiveButton(positive, listener)
                .setNegativeButton(negative, listener);

        dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * The picker opens on today's date, and the chosen date is formatted with the caller's
     * SimpleDateFormat pattern in the default locale.
     */
    public static void showDatePickerDialog(Context context, String pattern, final TextView textView) {
        final Calendar dateTime = Calendar.getInstance();
        DatePickerDialog dialog = new DatePickerDialog(
                context,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year,
                                          int month, int dateOfMonth) {
                        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
                        // DatePicker reports a zero-based month, the same convention Calendar
                        // uses, so it is passed through unchanged.
                        dateTime.set(year, month, dateOfMonth);
                        textView.setText(sdf.format(dateTime.getTime()).toString());
                    }
                },
                dateTime.get(Calendar.YEAR),
                dateTime.get(Calendar.MONTH),
                dateTime.get(Calendar.DAY_OF_MONTH)
        );
        dialog.show();
    }

    public static void showTimePickerDialog(Context context, final TextView textView) {
        final Calendar dateTime = Calendar.getInstance();
        // The final false opens a 12-hour picker, and the text uses a 12-hour format with an AM/PM
        // marker, so choosing 14:05 shows "02:05 PM" in an English locale.
        TimePickerDialog dialog = new TimePickerDialog(context
                , new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int hour, int min) {
                SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a");
                dateTime.set(Calendar.HOUR_OF_DAY, hour);
                dateTime.set(Calendar.MINUTE, min);
                textView.setText(sdf.format(dateTime.getTime()).toString());
            }
        }
                , dateTime.get(Calendar.HOUR_OF_DAY)
                , dateTime.get(Calendar.MINUTE)
                , false);
        dialog.show();
    }

    /**
     * Guards a dialog button against repeat clicks: the flag blocks re-entry while onOneClick
     * runs, and the positive button is disabled over the same span.
     */
    public abstract static class OnOneClickListener implements DialogInterface.OnClickListener {
        private boolean isViewClicked = false;
        /**
         * Saved on the first click so that enableView and disableView can find the button later.
         */
        private DialogInterface dialogInterface;
        private boolean autoReset = true;

        public OnOneClickListener() {}

        /**
         * Passing false keeps the button disabled and later clicks ignored after the first click,
         * until the caller invokes reset.
         */
        public OnOneClickListener(boolean autoReset) {
            this.autoReset = autoReset;
        }

        @Override
        public void onClick(DialogInterface dialogInterface, int which) {
            if (isViewClicked) {
                return;
            } else {
                try {
                    isViewClicked = true;
                    this.dialogInterface = dialogInterface;
                    // The dialog must be the support AlertDialog that disableView casts to; any
                    // other DialogInterface throws here and goes to the catch before onOneClick
                    // runs.
                    disableView();
                    onOneClick(dialogInterface, which);
                } catch (Exception e) {
                    e.printStackTrace();
                    new Exception(e);
                } finally {
                    // With the default autoReset the button is re-enabled as soon as onOneClick
                    // returns, so only clicks arriving during synchronous handling are dropped.
                    if (autoReset) {
                        reset();
                    }
                }
            }
        }

        /**
         * Requires at least one earlier click, because dialogInterface is only set in onClick and
         * enableView would otherwise dereference null.
         */
        public void reset() {
            isViewClicked = false;
            enableView();
        }

        public abstract void onOneClick(DialogInterface dialog, int which);

        /**
         * Only the positive button is disabled; the negative button stays clickable, but the
         * shared flag still drops its clicks.
         */
        public void disableView() {
            ((AlertDialog) dialogInterface).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
            ((AlertDialog) dialogInterface).getButton(AlertDialog.BUTTON_POSITIVE).setClickable(false);
            ((AlertDialog) dialogInterface).getButton(AlertDialog.BUTTON_POSITIVE).setFocusable(false);
        }

        public void enableView() {
            ((AlertDialog) dialogInterface).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
            ((AlertDialog) dialogInterface).getButton(AlertDialog.BUTTON_POSITIVE).setClickable(true);
            ((AlertDialog) dialogInterface).getButton(AlertDialog.BUTTON_POSITIVE).setFocusable(true);
        }
    }
}
