package dev.ralvilin;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.github.gcacace.signaturepad.views.SignaturePad;

import dev.ralvilin.adapter.PacJobListAdapter;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Random;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/** What the job-list and job-detail tests share: a session, a device position, cards, dialogs, a signature. */
abstract class PacJobTestSupport extends AppTestSupport {

    /** Starts the job screen and waits for the first page of cards. */
    static PacJobActivity openJobList() throws Exception {
        PacJobActivity activity = Robolectric.buildActivity(PacJobActivity.class).setup().get();
        // The adapter is set only after the first page arrives, and a list holding only its loader
        // row has no jobs, so all three checks must pass before a test reads cards.
        waitFor(() -> list(activity) != null && list(activity).getAdapter() != null && jobCount(activity) > 0);
        return activity;
    }

    static RecyclerView list(Activity activity) {
        return activity.findViewById(R.id.pac_job_list);
    }

    /** The cards' jobs (the adapter's last row is the page loader). */
    static int jobCount(Activity activity) {
        int rows = list(activity).getAdapter().getItemCount();
        // An empty adapter has no loader row either, so it gives 0 rather than -1. For example, 6
        // rows are 5 jobs.
        return rows == 0 ? 0 : rows - 1;
    }

    static String jobNumbers(Activity activity) {
        PacJobListAdapter adapter = (PacJobListAdapter) list(activity).getAdapter();
        StringBuilder numbers = new StringBuilder();
        for (int i = 0; i < jobCount(activity); i++) {
            numbers.append(i == 0 ? "" : ",").append(adapter.getItem(i).getPacId());
        }
        return numbers.toString();
    }

    /** Waits until the list shows these jobs, in this order. */
    static void waitForJobs(Activity activity, String expected) throws Exception {
        try {
            // The order matters as well as the set, so "5003,5004" does not match "5004,5003".
            waitFor(() -> jobNumbers(activity).equals(expected));
        } catch (AssertionError notYet) {
            // If the wait gives up with an AssertionError, the equality is asserted again so the
            // failure shows both lists rather than only a timeout.
            org.junit.Assert.assertEquals(expected, jobNumbers(activity));
        }
    }

    /** Scrolls the job's card into view and returns it. */
    static View card(Activity activity, int pacId) {
        RecyclerView list = list(activity);
        PacJobListAdapter adapter = (PacJobListAdapter) list.getAdapter();
        for (int i = 0; i < jobCount(activity); i++) {
            if (adapter.getItem(i).getPacId() == pacId) {
                int position = i;
                // A card off screen has no view holder until the list lays it out after this
                // scroll, so the wait polls until it has one.
                list.scrollToPosition(position);
                try {
                    waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
                } catch (Exception e) {
                    // Wraps the checked failure of the wait so card() needs no throws clause.
                    throw new AssertionError(e);
                }
                return list.findViewHolderForAdapterPosition(position).itemView;
            }
        }
        throw new AssertionError("no card for job " + pacId + " in " + jobNumbers(activity));
    }

    static void idle() {
        // Runs the main-looper tasks due within the next 100 ms of looper time, so work posted by
        // a click finishes before the test reads the screen.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static void click(View parent, int id) {
        parent.findViewById(id).performClick();
        idle();
    }

    /** The kilometres a text such as "About 1,234.56 km to ..." gives. */
    static double km(String text) {
        // Needs exactly two decimals and allows grouping commas. "About 1,234.56 km" gives 1234.56
        // once the commas are removed; a number without decimals fails the assertion.
        java.util.regex.Matcher number = java.util.regex.Pattern.compile("([0-9][0-9,]*\\.[0-9]{2}) km").matcher(text);
        org.junit.Assert.assertTrue(text, number.find());
        return Double.parseDouble(number.group(1).replace(",", ""));
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Presses a button of the latest dialog, an app or a support AlertDialog. */
    static void press(int which) {
        Dialog dialog = dialog();
        // Screens show either a platform or a support AlertDialog. Any other dialog class ends in
        // a ClassCastException.
        Button button = dialog instanceof android.app.AlertDialog
                ? ((android.app.AlertDialog) dialog).getButton(which)
                : ((android.support.v7.app.AlertDialog) dialog).getButton(which);
        button.performClick();
        idle();
    }

    static void confirm(String expectedMessage) {
        org.junit.Assert.assertEquals(expectedMessage, message(dialog()));
        press(DialogInterface.BUTTON_POSITIVE);
    }

    /**
     * Signs on a pad: ink goes onto the pad's own bitmap (Robolectric's canvas draws no pixels)
     * and a stroke is made on it, so the pad tells its listener that it was signed.
     */
    static void sign(SignaturePad pad) throws Exception {
        waitFor(() -> pad.getWidth() > 0);
        Bitmap ink = pad.getTransparentSignatureBitmap();
        // The fixed seed gives the same ink on every run.
        Random random = new Random(7);
        for (int x = 10; x < 90; x++) {
            for (int y = 10; y < 40; y++) {
                // Alpha is forced to opaque so every pixel of the 80×30 block from (10,10) is
                // inked.
                ink.setPixel(x, y, 0xff000000 | random.nextInt(0x1000000));
            }
        }
        long t = SystemClock.uptimeMillis();
        // Down, move and up all fall inside the inked block, with rising event times, so they form
        // one stroke.
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 12, 12, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 50, 25, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, 88, 38, 0));
    }

    /** The intent the activity started last for a result with this request code. */
    static Intent startedForResult(Activity activity, int requestCode) {
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        org.junit.Assert.assertNotNull("nothing started for a result", started);
        org.junit.Assert.assertEquals(requestCode, started.requestCode);
        // Also consumes the next entry of the plain started-activity queue, keeping it in step
        // with the for-result queue.
        shadowOf(activity).getNextStartedActivity();
        return started.intent;
    }
}
