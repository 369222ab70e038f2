/*
 * Shows styled Snackbars over the activity's content view. Each show method creates a Snackbar,
 * stores it in one static field, shows it, and then restyles its view. The dismiss and visibility
 * methods act only on whichever Snackbar was created last. Only the two-argument overload
 * delegates, passing a long duration.
 */
package dev.ralvilin.common.util;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.design.widget.Snackbar;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import dev.ralvilin.R;

/**
 * Utility to perform some operations of the SnackBar.
 */

public class SnackBarUtils {

    /**
     * Each show call overwrites this field, so earlier snackbars can no longer be dismissed or
     * queried here.
     */
    private static Snackbar snack;

    public static void showSnackBar(Activity activity, String msg) {
        showSnackBar(activity, msg, Snackbar.LENGTH_LONG);
    }

    /**
     * Of the show methods, only this one also sets the text size, using AppUtils with an argument
     * of 6.
     */
    public static void showSnackBar(Activity activity, String msg, int duration) {
        snack = Snackbar.make(activity.findViewById(android.R.id.content), msg, duration);
        snack.show();
        View view = snack.getView();
        view.setBackgroundColor(activity.getResources().getColor(R.color.colorAccent));
        // snackbar_text is the message view inside the design library's Snackbar layout.
        TextView tv = (TextView) view.findViewById(R.id.snackbar_text);
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        tv.setTypeface(tv.getTypeface(), Typeface.BOLD);
        tv.setTextSize(AppUtils.convertSizeToDP(activity, 6));
        tv.setTextColor(Color.WHITE);
    }

    public static void showErrorSnackBar(Activity activity, String msg) {
        snack = Snackbar.make(activity.findViewById(android.R.id.content), msg, Snackbar.LENGTH_LONG);
        snack.show();
        View view = snack.getView();
        view.setBackgroundColor(activity.getResources().getColor(R.color.red_dark));
        TextView tv = (TextView) view.findViewById(R.id.snackbar_text);
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        tv.setTypeface(tv.getTypeface(), Typeface.BOLD);
        tv.setTextColor(Color.WHITE);
        // The suffix goes on the text already set from msg, so "Saved" is shown as "Saved !".
        tv.setText(tv.getText().toString() + " !");
    }

    public static void showSnackBarWithOnClick(Activity activity, String msg, View.OnClickListener listener) {
        // The action label is always "ACTION" whatever the listener does.
        snack = Snackbar.make(activity.findViewById(android.R.id.content), msg, Snackbar.LENGTH_LONG).setAction("ACTION", listener);
        snack.show();
        View view = snack.getView();
        view.setBackgroundColor(activity.getResources().getColor(R.color.colorAccent));
        TextView tv = (TextView) view.findViewById(R.id.snackbar_text);
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        tv.setTypeface(tv.getTypeface(), Typeface.BOLD);
        tv.setTextColor(Color.WHITE);
    }

    /**
     * Before any show call the field is null and this does nothing.
     */
    public static void dissmissSnackBar() {
        if (snack != null) {
            snack.dismiss();
        }
    }

    /**
     * This returns false before the first show call. After that it reports the view state of the
     * most recent snackbar only.
     */
    public static boolean isSnackShown() {
        if (snack != null) {
            return snack.isShown();
        }
        return false;
    }
}
