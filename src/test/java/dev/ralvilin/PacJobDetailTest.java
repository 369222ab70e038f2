/*
 * Exercises the job detail screen and the actions it starts: confirming a job, signing in a dialog
 * or full screen, zone signatures, navigation, check-in, closing and viewing the job's document.
 * The server's answer is read back through status labels, buttons and cards. Screens are built
 * with Robolectric from the exact intent an earlier screen started for result, and results are
 * handed back with receiveResult, so the tests drive the same list, detail and signature chain the
 * app uses. openDetail keeps the last request and detail activity in fields, which later steps use
 * to return results or read the intents the detail started.
 */
package dev.ralvilin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import dev.ralvilin.api.ApiRequester;
import dev.ralvilin.api.model.PacJobZone;
import dev.ralvilin.common.AppConstant;
import dev.ralvilin.common.util.DialogUtils;
import dev.ralvilin.plugin.signature.SignatureFullScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 10: the job detail screen and the job actions, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class PacJobDetailTest extends PacJobTestSupport {

    /**
     * The intent the list started the last detail with, kept so the detail's result can be handed
     * back to the list against the same request.
     */
    private Intent detailRequest;
    /**
     * The last detail screen built, reused by tests that read its started intents or its result.
     */
    private Activity detail;

    /** Opens the job's detail through its card's detail button, as the list starts it. */
    private View openDetail(PacJobActivity list, int pacId) throws Exception {
        click(card(list, pacId), R.id.btnPacJobDetail);
        // 98 is the request code the list uses to start the detail for a result.
        detailRequest = startedForResult(list, 98);
        detail = Robolectric.buildActivity(PacJobDetailActivity.class, detailRequest).setup().get();
        // Lets the screen finish its first load before the caller reads its views.
        idle();
        return detail.getWindow().getDecorView();
    }

    /** Signs on the signature dialog shown now and accepts it. */
    private static void signInDialog(String title) throws Exception {
        android.app.AlertDialog pad = (android.app.AlertDialog) dialog();
        assertEquals(title, text(pad.getWindow().getDecorView(), R.id.titleSignature));
        sign(pad.findViewById(R.id.signature_pad));
        // The positive button is enabled only once the pad holds a signature, so the wait confirms
        // the stroke took.
        waitFor(() -> pad.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        press(DialogInterface.BUTTON_POSITIVE);
    }

    /** Signs full screen from the signature dialog shown now and hands the result back to the caller. */
    private static void signFullScreen(Activity caller, String title) throws Exception {
        dialog().findViewById(R.id.btnSignatureFullScreen).performClick();
        idle();
        // 153 is the request code for the full-screen signature pad; the caller may be the list or
        // the detail screen.
        Intent request = startedForResult(caller, 153);
        SignatureFullScreenActivity pad = Robolectric.buildActivity(SignatureFullScreenActivity.class, request).setup().get();
        assertEquals(title, text(pad.getWindow().getDecorView(), R.id.titleSignature));
        sign(pad.findViewById(R.id.signature_pad));
        Button ok = pad.findViewById(R.id.btnConfirm);
        waitFor(ok::isEnabled);
        ok.performClick();
        // Confirming makes the pad finish with its result; the result is read only after that.
        waitFor(pad::isFinishing);
        // Hands the pad's result to the caller as the platform would on return, which lets the
        // caller send the signature.
        shadowOf(caller).receiveResult(request, shadowOf(pad).getResultCode(), shadowOf(pad).getResultIntent());
    }

    /** Whether a signature date shown is today's (dd/MM/yyyy HH:mm). */
    private static boolean signedToday(View screen, int dateId) {
        // Builds the pattern from today's date, for example "05/03/2024" gives "05/03/2024
        // \d\d:\d\d", so any time today matches.
        return text(screen, dateId).matches(new SimpleDateFormat("dd/MM/yyyy").format(new Date()) + " \\d\\d:\\d\\d");
    }

    private static void waitForStatus(View screen, int statusId, String status) throws Exception {
        // On timeout the wait's AssertionError is replaced by assertEquals, whose message shows
        // the expected and the actual status.
        try {
            waitFor(() -> text(screen, statusId).equals(status));
        } catch (AssertionError notYet) {
            assertEquals(status, text(screen, statusId));
        }
    }

    @Test
    public void confirmingAJobShowsItsRemarkThenTakesTheDriversSignature() throws Exception {
        logIn("driver1", "driver123");
        View screen = openDetail(openJobList(), 5001);
        // Job 5001 starts awaiting confirmation, so the action button confirms it.
        assertEquals("Awaiting confirmation", text(screen, R.id.pacjobStatus));
        click(screen, R.id.btnPacjobActivity);
        // The job's remark is shown, and accepted, before the signature pad opens.
        confirm("Call the contact 30 minutes before arrival");
        signInDialog("Signature (job confirmer)");
        waitForStatus(screen, R.id.pacjobStatus, "Awaiting pickup");
        // The driver's signature date is the second argument of the assertion; it is today's date
        // with a time.
        assertTrue(text(screen, R.id.pacjobSigNatureDriverDate), signedToday(screen, R.id.pacjobSigNatureDriverDate));
        // After confirming, the action moves on to going to pickup and the signature button asks
        // for the sender.
        assertEquals("Go to pickup", text(screen, R.id.btnPacjobActivity));
        assertEquals("Sender signature", text(screen, R.id.btnPacJobSignature));
    }

    @Test
    public void aCardConfirmedFullScreenShowsTheNewStatus() throws Exception {
        logIn("driver1", "driver123");
        PacJobActivity list = openJobList();
        // Confirms from the card's own action button, without opening the detail.
        click(card(list, 5007), R.id.btnPacjobActivity);
        // The list is the caller here, so the result goes back to the list and updates the card.
        signFullScreen(list, "Signature (job confirmer)");
        waitFor(() -> text(card(list, 5007), R.id.titlePacJobStatus).equals("Awaiting pickup"));
        // The same confirmed state shows "Navigate" on the card where the detail shows "Go to
        // pickup".
        assertEquals("Navigate", text(card(list, 5007), R.id.btnPacjobActivity));
    }

    @Test
    public void theSenderSignsInTheDialogAndTheListTakesTheJobBack() throws Exception {
        logIn("driver1", "driver123");
        PacJobActivity list = openJobList();
        View screen = openDetail(list, 5002);
        // "-" marks a signature not yet taken.
        assertEquals("-", text(screen, R.id.pacjobSigNatureSenderDate));
        click(screen, R.id.btnPacJobSignature);
        signInDialog("Signature (sender)");
        waitForStatus(screen, R.id.pacjobStatus, "In transit");
        assertTrue(text(screen, R.id.pacjobSigNatureSenderDate), signedToday(screen, R.id.pacjobSigNatureSenderDate));
        assertEquals("Receiver signature", text(screen, R.id.btnPacJobSignature));

        // Back finishes the detail with a result; the list only refreshes when that result is
        // delivered to it.
        click(screen, R.id.btnPacJobBack);
        assertTrue(detail.isFinishing());
        // Delivers the detail's result against the request it was started with, as returning to
        // the list would.
        shadowOf(list).receiveResult(detailRequest, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        idle();
        assertEquals("In transit", text(card(list, 5002), R.id.titlePacJobStatus));
        assertEquals("Go to delivery", text(card(list, 5002), R.id.btnPacjobActivity));
    }

    @Test
    public void theReceiverSignsFullScreenAndTheJobIsDelivered() throws Exception {
        logIn("driver1", "driver123");
        View screen = openDetail(openJobList(), 5003);
        click(screen, R.id.btnPacJobSignature);
        // The detail is the caller here, so the signature result comes back to the detail screen.
        signFullScreen(detail, "Signature (receiver)");
        waitForStatus(screen, R.id.pacjobStatus, "Delivered");
        assertTrue(text(screen, R.id.pacjobSigNatureReceiverDate), signedToday(screen, R.id.pacjobSigNatureReceiverDate));
        assertEquals("Close job", text(screen, R.id.btnPacjobActivity));
        // A delivered job has no signature left to take, so the button is hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.btnPacJobSignature).getVisibility());
    }

    @Test
    public void aSignatureThatCannotBeSavedShowsTheErrorOnThePad() throws Exception {
        // A folder where the signature file goes makes the save fail.
        File inTheWay = new File(AppConstant.DIR_APP_TMP, "signature_temp_.png/in-the-way");
        // mkdirs also makes the folder named like the file; it must succeed, or the failure below
        // would not be forced.
        assertTrue(inTheWay.mkdirs());
        try {
            logIn("driver1", "driver123");
            PacJobActivity list = openJobList();
            click(card(list, 5007), R.id.btnPacjobActivity);
            dialog().findViewById(R.id.btnSignatureFullScreen).performClick();
            idle();
            // Started by the list with request code 153, as in signFullScreen.
            SignatureFullScreenActivity pad = Robolectric.buildActivity(SignatureFullScreenActivity.class, startedForResult(list, 153)).setup().get();
            sign(pad.findViewById(R.id.signature_pad));
            Button ok = pad.findViewById(R.id.btnConfirm);
            waitFor(ok::isEnabled);
            ok.performClick();
            // The error shows in a support-library AlertDialog, unlike the platform AlertDialog of
            // the signature dialog, so the type check waits for the error itself.
            waitFor(() -> dialog() instanceof android.support.v7.app.AlertDialog && dialog().isShowing());
            // The message must name the file that could not be saved.
            assertTrue(message(dialog()), message(dialog()).contains("signature_temp_.png"));
            // The pad stays open, so the driver can try again.
            assertFalse(pad.isFinishing());
        } finally {
            // The inner folder is deleted first, because delete removes only empty folders.
            inTheWay.delete();
            inTheWay.getParentFile().delete();
        }
    }

    @Test
    public void theGpsIsLetGoWhenTheLastScreenClosesAndAskedForAgainByTheNext() throws Exception {
        // A fixed position is given, so the screens ask for location updates.
        givePosition(13.85, 100.9);
        logIn("driver1", "driver123");
        LocationManager gps = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        ActivityController<PacJobActivity> list = Robolectric.buildActivity(PacJobActivity.class).setup();
        // Waits until the list has loaded at least one job, so the card for 5003 exists.
        waitFor(() -> list(list.get()) != null && list(list.get()).getAdapter() != null && jobCount(list.get()) > 0);
        click(card(list.get(), 5003), R.id.btnPacJobDetail);
        ActivityController<PacJobDetailActivity> job = Robolectric.buildActivity(PacJobDetailActivity.class, startedForResult(list.get(), 98));
        // The lifecycle calls follow the platform's order when one screen opens over another: the
        // list pauses, the detail starts, then the list stops.
        list.pause();
        job.setup();
        list.stop();
        // Back on the list, which goes on asking for positions.
        job.pause();
        list.restart().resume();
        job.stop().destroy();
        idle();
        // One request remains, the list's, so the closed detail gave up its own request.
        assertEquals(1, shadowOf(gps).getLocationRequests(LocationManager.GPS_PROVIDER).size());
        list.pause().stop().destroy();
        // With the last screen destroyed, no location request is left.
        assertEquals(0, shadowOf(gps).getLocationRequests(LocationManager.GPS_PROVIDER).size());

        // A job opened later from a notification asks again, and finds its break point to check in at.
        Bundle extras = new Bundle();
        extras.putString("FROM_NOTIFICATION", "Y");
        extras.putString("PACJOB_ID", "5003");
        // A detail opened from a notification, with no list behind it, must ask for positions
        // again.
        detail = Robolectric.buildActivity(PacJobDetailActivity.class, new Intent().putExtras(extras)).setup().get();
        idle();
        assertEquals(1, shadowOf(gps).getLocationRequests(LocationManager.GPS_PROVIDER).size());
        // The check-in button shows once a position puts a break point in reach.
        waitFor(() -> detail.findViewById(R.id.btnPacJobCheckIn).getVisibility() == View.VISIBLE);
    }

    @Test
    public void aZoneSignatureWarnsWhenFarAndSignsTheChosenZone() throws Exception {
        givePosition(13.85, 100.9);
        logIn("driver1", "driver123");
        // Job 5008 is signed per zone, so the signature button reads "Sign" and offers a zone
        // choice.
        View screen = openDetail(openJobList(), 5008);
        assertEquals("Sign", text(screen, R.id.btnPacJobSignature));
        click(screen, R.id.btnPacJobSignature);
        ListView zones = dialog().findViewById(R.id.choiceList);
        assertEquals(4, zones.getCount());
        // Position 1 is chosen; the distance to that zone leads to the caution.
        zones.performItemClick(null, 1, 1);
        idle();
        assertTrue(message(dialog()), message(dialog()).matches("Caution\n\nYou are [0-9.,]+ km away from Hill Quarry. Sign anyway\\?"));
        // The distance is read from the message and must be 91.9 km within 3 km.
        assertEquals(91.9, km(message(dialog())), 3);
        press(DialogInterface.BUTTON_POSITIVE);
        signInDialog("Signature (sender)");
        // Waits for the server round trip to end before reading the status.
        waitFor(() -> !busy());
        assertEquals("Awaiting pickup", text(screen, R.id.pacjobStatus));
        click(screen, R.id.btnPacJobSignature);
        ListView left = dialog().findViewById(R.id.choiceList);
        // After signing, three zones are offered instead of four.
        waitFor(() -> left.getCount() == 3);
        for (int i = 0; i < left.getCount(); i++) {
            // No zone left in the list may have id 7017.
            assertTrue(((PacJobZone) left.getItemAtPosition(i)).getZoneId() != 7017);
        }
    }

    /** Whether the app's progress dialog is up, waiting for the server. */
    private static boolean busy() {
        return DialogUtils.isProgressDialogVisible();
    }

    @Test
    public void navigationGoesToTheStagesZoneOrToTheZoneChosen() throws Exception {
        givePosition(13.85, 100.9);
        logIn("driver1", "driver123");
        PacJobActivity list = openJobList();
        View screen = openDetail(list, 5002);
        // Job 5002 has its pickup zone set, so navigation needs no zone choice.
        assertEquals("Go to pickup", text(screen, R.id.btnPacjobActivity));
        click(screen, R.id.btnPacjobActivity);
        confirm("Navigate to the pickup location?");
        // The map link's origin is the given position, 13.85,100.9, and its destination is the
        // pickup zone.
        assertEquals("https://www.google.com/maps/dir/?api=1&travelmode=driving&dir_action=navigate&origin=13.85,100.9&destination=13.7367,101.3420",
                nextStarted(detail).getDataString());

        screen = openDetail(list, 5009);
        // Job 5009 asks for a zone, so the same button reads "Navigate" and opens a choice list.
        assertEquals("Navigate", text(screen, R.id.btnPacjobActivity));
        click(screen, R.id.btnPacjobActivity);
        ListView zones = dialog().findViewById(R.id.choiceList);
        assertEquals(4, zones.getCount());
        // Position 3 is chosen, and its name and place are used in the confirmation and the map
        // link below.
        zones.performItemClick(null, 3, 3);
        idle();
        confirm("Navigate to the delivery location Old Town Shop?");
        assertEquals("https://www.google.com/maps/dir/?api=1&travelmode=driving&dir_action=navigate&origin=13.85,100.9&destination=14.3532,100.5684",
                nextStarted(detail).getDataString());
    }

    @Test
    public void checkingInMarksTheNearestBreakPointOnTheServer() throws Exception {
        givePosition(13.85, 100.9);
        logIn("driver1", "driver123");
        View screen = openDetail(openJobList(), 5003);
        click(screen, R.id.btnPacJobCheckIn);
        // The break point offered is the one nearest the given position.
        confirm("Check in at East Warehouse, 5 Storage Lane, Chachoengsao?");
        waitFor(() -> dialog().findViewById(R.id.currentAddress) != null);
        View checkedIn = dialog().getWindow().getDecorView();
        // The check-in dialog shows both the address of the current position and that of the break
        // point checked in at.
        assertEquals("Airport Cargo Gate, 1 Cargo Avenue, Samut Prakan", text(checkedIn, R.id.currentAddress));
        assertEquals("East Warehouse, 5 Storage Lane, Chachoengsao", text(checkedIn, R.id.breakPointAddress));
        click(checkedIn, R.id.btnOk);

        // Refreshing loads the job again from the server, which now marks the first point checked
        // in.
        click(screen, R.id.btnToolbarRefresh);
        waitFor(() -> !busy());
        click(screen, R.id.btnPacJobCheckIn);
        // A checked-in point is no longer offered, so the next nearest one is.
        assertEquals("Check in at Lakeside Plant, 210 Factory Road, Chonburi?", message(dialog()));
    }

    @Test
    public void aRecycledBreakPointRowShowsItsOwnCheckIn() throws Exception {
        logIn("driver1", "driver123");
        View screen = openDetail(openJobList(), 5003);
        RecyclerView points = screen.findViewById(R.id.pacJobBreakPointsList);
        RecyclerView.Adapter adapter = points.getAdapter();
        // One holder is bound to two positions in turn, so the second bind must replace the
        // first's icon.
        RecyclerView.ViewHolder row = adapter.onCreateViewHolder(points, 0);
        adapter.onBindViewHolder(row, 0);
        // Row 0 is the checked-in point and shows the green check.
        assertEquals(R.drawable.ic_action_circle_check_green, shadowOf(((ImageView) row.itemView.findViewById(R.id.iconCheckIn)).getDrawable()).getCreatedFromResId());
        adapter.onBindViewHolder(row, 1);
        // Row 1 is still pending and shows the clock.
        assertEquals(R.drawable.ic_action_clock_gray, shadowOf(((ImageView) row.itemView.findViewById(R.id.iconCheckIn)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aNotificationWithoutAJobIdShowsTheLoadingError() throws Exception {
        logIn("driver1", "driver123");
        // FROM_NOTIFICATION without PACJOB_ID leaves the screen no job to load.
        detail = Robolectric.buildActivity(PacJobDetailActivity.class, new Intent().putExtra("FROM_NOTIFICATION", "Y")).setup().get();
        idle();
        confirm(detail.getString(R.string.error_loading_detail));
        // After the error, the screen finishes.
        assertTrue(detail.isFinishing());
    }

    @Test
    public void aFinishedJobCloses() throws Exception {
        logIn("driver1", "driver123");
        // Job 5004 is delivered, so its action closes the job.
        View screen = openDetail(openJobList(), 5004);
        assertEquals("Close job", text(screen, R.id.btnPacjobActivity));
        click(screen, R.id.btnPacjobActivity);
        confirm("Close job TO-5004?");
        waitForStatus(screen, R.id.pacjobStatus, "Closed");
        // A closed job has no action left, so the button is hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.btnPacjobActivity).getVisibility());
    }

    @Test
    public void withoutAMileageLogTheJobClosesWithTheMileageEntered() throws Exception {
        // driver2 holds job 5011, which has no mileage log, so closing it asks for the mileage.
        logIn("driver2", "driver123");
        View screen = openDetail(openJobList(), 5011);
        click(screen, R.id.btnPacjobActivity);
        confirm("Close job TO-5011?");
        waitFor(() -> dialog().findViewById(R.id.edtMileage) != null);
        Dialog mileage = dialog();
        // Confirming with the field empty shows a prompt and keeps the mileage dialog open.
        click(mileage.getWindow().getDecorView(), R.id.btnConfirm);
        confirm("Please enter the mileage.");
        assertTrue(mileage.isShowing());
        ((EditText) mileage.findViewById(R.id.edtMileage)).setText("120500");
        click(mileage.getWindow().getDecorView(), R.id.btnConfirm);
        waitForStatus(screen, R.id.pacjobStatus, "Closed");
        // Reads the job straight from the server, so the check covers what was sent, not only what
        // the screen shows.
        Object job = ApiRequester.getService().getPacJobDetail(5011).execute().body().getData();
        // The mileage typed in is stored on the job as the checkout mileage.
        assertEquals("120500", ((Map<?, ?>) job).get("pac_jobcol_milage_checkout"));
    }

    @Test
    public void theDocumentOpensInTheWebViewer() throws Exception {
        logIn("driver1", "driver123");
        View screen = openDetail(openJobList(), 5001);
        click(screen, R.id.btnToolbarViewDoc);
        // The document link is fetched before the viewer starts, so the wait covers that load.
        waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
        Intent viewer = nextStarted(detail);
        String file = "http://localhost:8085/fleet/src/file/jobcard/5001/jobcard-single-5001-1.pdf";
        // The file's URL is percent-encoded and passed as the viewer's url parameter.
        assertEquals("http://drive.google.com/viewerng/viewer?embedded=true&url="
                        + "http%3A%2F%2Flocalhost%3A8085%2Ffleet%2Fsrc%2Ffile%2Fjobcard%2F5001%2Fjobcard-single-5001-1.pdf",
                viewer.getStringExtra(WebViewerActivity.BUNDLE_KEY_URL));
        try (InputStream pdf = new URL(file).openStream()) {
            // The first four bytes of a PDF file are "%PDF", so this shows the served file is a
            // PDF.
            assertEquals("%PDF", new String(pdf.readNBytes(4), "US-ASCII"));
        }
        WebViewerActivity web = Robolectric.buildActivity(WebViewerActivity.class, viewer).setup().get();
        // The web view must load the same URL the detail passed in.
        assertEquals(viewer.getStringExtra(WebViewerActivity.BUNDLE_KEY_URL),
                shadowOf((WebView) web.findViewById(R.id.webViewer)).getLastLoadedUrl());
    }

    @Test
    public void fromANotificationTheJobLoadsAndRefreshShowsTheServersState() throws Exception {
        logIn("driver1", "driver123");
        Bundle extras = new Bundle();
        extras.putString("FROM_NOTIFICATION", "Y");
        extras.putString("PACJOB_ID", "5004");
        detail = Robolectric.buildActivity(PacJobDetailActivity.class, new Intent().putExtras(extras)).setup().get();
        View screen = detail.getWindow().getDecorView();
        // Loaded from the notification's job id alone, the screen shows the job as the server
        // holds it.
        waitForStatus(screen, R.id.pacjobStatus, "Delivered");
        assertEquals("TO-5004", text(screen, R.id.pacjobTransportOrderNo));

        // Another device closes the job; closing here is then refused with the server's answer.
        ApiRequester.getService().checkoutJob(5004).execute();
        click(screen, R.id.btnPacjobActivity);
        press(DialogInterface.BUTTON_POSITIVE);
        // The server refuses the close, and its answer code is shown as the dialog's message.
        waitFor(() -> dialog().findViewById(android.R.id.message) != null && message(dialog()).equals("PACJOB_NOT_FINISHED"));
        press(DialogInterface.BUTTON_POSITIVE);

        click(screen, R.id.btnToolbarRefresh);
        // Refreshing shows the server's closed state and hides the action.
        waitForStatus(screen, R.id.pacjobStatus, "Closed");
        assertEquals(View.GONE, screen.findViewById(R.id.btnPacjobActivity).getVisibility());
    }
}
