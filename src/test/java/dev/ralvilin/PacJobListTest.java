/*
 * Robolectric tests that drive the job list screen against a stub tracking server on port 8085.
 * They cover paging, refresh, the filter dialog, what each card shows, the card buttons and the
 * location service. Each test logs in as a dispatch, driver or shipper user, opens the list, acts
 * on views, then waits for the asynchronous loads to settle before it asserts. Expected job orders
 * and labels come from the stub server's fixed data and depend on the user logged in. The `server`
 * field can be stopped and replaced partway through a test, so later calls reach the new instance.
 */
package dev.ralvilin;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import dev.ralvilin.adapter.PacJobListAdapter;
import dev.ralvilin.api.ApiRequester;
import dev.ralvilin.service.app.PacJobSendLocationService;
import dev.ralvilin.stubserver.StubTrackingServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 9: the job list screen, its filter, the cards' own buttons and the location service. */
@RunWith(RobolectricTestRunner.class)
public class PacJobListTest extends PacJobTestSupport {

    @Test
    public void scrollingLoadsTheNextPageRefreshStartsAgainAndTheTabScrollsUp() throws Exception {
        // The first page holds ten jobs, newest number first.
        logIn("dispatch", "dispatch123");
        PacJobActivity activity = openJobList();
        assertEquals("5017,5016,5015,5014,5013,5012,5011,5010,5009,5008", jobNumbers(activity));

        RecyclerView list = list(activity);
        // Position 9 is the last row of the first page, so reaching it asks for the next page. The
        // seven extra jobs come in the server's order, which is not numeric after 5007.
        list.scrollToPosition(9);
        waitFor(() -> jobCount(activity) == 17);
        assertEquals("5017,5016,5015,5014,5013,5012,5011,5010,5009,5008,5007,5004,5003,5002,5001,5005,5006",
                jobNumbers(activity));

        TabLayout tabs = activity.findViewById(R.id.tabMap);
        // Selecting the first tab scrolls the list back to its top, checked here through the first
        // visible row.
        tabs.getTabAt(0).select();
        LinearLayoutManager rows = (LinearLayoutManager) list.getLayoutManager();
        waitFor(() -> rows.findFirstVisibleItemPosition() == 0);

        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipe_refresh_layout);
        // SwipeRefreshLayout keeps its refresh listener in a private field. Calling onRefresh on
        // it directly stands in for a pull gesture without faking touches.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // The refresh must drop back to the single first page of 10 and end the spinner, so paging
        // starts over.
        waitFor(() -> jobCount(activity) == 10 && !swipe.isRefreshing());
        // Scrolling again must load page two a second time, which shows the refresh reset the
        // paging state.
        list.scrollToPosition(9);
        waitFor(() -> jobCount(activity) == 17);
        // Settling and checking 17 once more catches a page appended twice; a duplicate fetch
        // would push the count past 17.
        idle();
        assertEquals(17, jobCount(activity));
    }

    @Test
    public void aPageThatFailedToLoadIsAskedForAgain() throws Exception {
        logIn("dispatch", "dispatch123");
        PacJobActivity activity = openJobList();
        RecyclerView list = list(activity);
        // The next page fails for want of the server; once it is back, a scroll loads that page.
        server.stop();
        // With the server stopped, the request for page two fails, and the test waits for the
        // error dialog.
        list.scrollToPosition(9);
        waitFor(() -> dialog() != null && dialog().isShowing());
        press(DialogInterface.BUTTON_POSITIVE);
        server = StubTrackingServer.start(8085);
        // Logs in again against the fresh server instance before retrying.
        logIn("dispatch", "dispatch123");
        // Scrolls away and back so that a real scroll change reaches the list. Scrolling to 9
        // while already there might not fire the scroll listener.
        list.scrollToPosition(0);
        idle();
        list.scrollToPosition(9);
        // The full 17 jobs show that the failed page was requested again rather than skipped.
        waitForJobs(activity, "5017,5016,5015,5014,5013,5012,5011,5010,5009,5008,5007,5004,5003,5002,5001,5005,5006");
    }

    @Test
    public void theFilterKeepsTextStatusAndReceiveDatesUntilCleared() throws Exception {
        logIn("driver1", "driver123");
        PacJobActivity activity = openJobList();
        assertEquals(10, jobCount(activity));

        Dialog filter = openFilter(activity);
        EditText text = filter.findViewById(R.id.filterText);
        text.setText("TO-5003");
        click(filter.getWindow().getDecorView(), R.id.btnClose);
        // Filtering on the order number narrows the driver's ten jobs to the one job that matches.
        waitForJobs(activity, "5003");

        filter = openFilter(activity);
        // Uses the EditText found on the first opening. The assertion holds only if reopening
        // shows that same view with its text kept.
        assertEquals("TO-5003", text.getText().toString());
        text.setText("");
        filter.findViewById(R.id.statusListSpinner).performClick();
        idle();
        ListView statuses = ((android.app.AlertDialog) dialog()).getListView();
        // Clicks each status whose checked state differs from "is it Closed", so only Closed ends
        // up checked. For example, an unchecked Closed gets clicked on, and a checked In transit
        // gets clicked off.
        for (int i = 0; i < statuses.getCount(); i++) {
            if (statuses.isItemChecked(i) != statuses.getItemAtPosition(i).equals("Closed")) {
                shadowOf(statuses).performItemClick(i);
            }
        }
        press(DialogInterface.BUTTON_POSITIVE);
        click(filter.getWindow().getDecorView(), R.id.btnClose);
        // Only the closed job 5005 falls inside the default receive-date range.
        waitForJobs(activity, "5005");

        // Picks a receive date 41 days back: the closed job of 40 days ago joins the list.
        filter = openFilter(activity);
        click(filter.getWindow().getDecorView(), R.id.receiveDateFrom);
        DatePickerDialog picker = (DatePickerDialog) activity.getFragmentManager().findFragmentByTag("receiveDateFromDialog");
        Calendar from = Calendar.getInstance();
        from.add(Calendar.DATE, -41);
        // Sets the picker's selection directly, then presses its OK button so the filter takes the
        // date.
        picker.onDayOfMonthSelected(from.get(Calendar.YEAR), from.get(Calendar.MONTH), from.get(Calendar.DAY_OF_MONTH));
        click(picker.getDialog().getWindow().getDecorView(), com.wdullaer.materialdatetimepicker.R.id.ok);
        // The filter field shows the chosen date as dd/MM/yyyy.
        String day = new SimpleDateFormat("dd/MM/yyyy").format(from.getTime());
        assertEquals(day, text(filter.getWindow().getDecorView(), R.id.receiveDateFrom));
        click(filter.getWindow().getDecorView(), R.id.btnClose);
        waitForJobs(activity, "5005,5018");

        filter = openFilter(activity);
        // Clear empties the text and puts the from-date back to the first day of the current
        // month. That default is what drops 5018 again and returns the list to 10.
        click(filter.getWindow().getDecorView(), R.id.btnClear);
        assertEquals("", text.getText().toString());
        Calendar first = Calendar.getInstance();
        first.set(Calendar.DATE, 1);
        assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(first.getTime()),
                text(filter.getWindow().getDecorView(), R.id.receiveDateFrom));
        click(filter.getWindow().getDecorView(), R.id.btnClose);
        waitFor(() -> jobCount(activity) == 10);
    }

    @Test
    public void cardsShowStatusAndActionsByStatusAndUserType() throws Exception {
        // Gives the device a position before the list opens, so cards that depend on the driver's
        // location have one.
        givePosition(13.7401, 101.3455);
        logIn("driver1", "driver123");
        PacJobActivity driver = openJobList();
        // For driver1, the action label and the check-in button depend on the job's status.
        // Closed, cancelled and delivered jobs show neither.
        assertEquals("5010 Delivered\n"
                + "5009 In transit Navigate check-in\n"
                + "5008 Awaiting pickup Navigate\n"
                + "5007 Awaiting confirmation Confirm job\n"
                + "5004 Delivered\n"
                + "5003 In transit Go to delivery check-in\n"
                + "5002 Awaiting pickup Go to pickup\n"
                + "5001 Awaiting confirmation Confirm job\n"
                + "5005 Closed\n"
                + "5006 Cancelled\n", cards(driver));

        logIn("shipper1", "ship123");
        PacJobActivity shipper = openJobList();
        // For shipper1, every card shows the vehicle block, and open jobs offer Vehicle location
        // as their action.
        assertEquals("5017 Awaiting confirmation Vehicle location vehicle\n"
                + "5016 In transit Vehicle location vehicle\n"
                + "5015 Delivered vehicle\n"
                + "5014 Awaiting confirmation Vehicle location vehicle\n"
                + "5013 In transit Vehicle location vehicle\n"
                + "5012 Awaiting pickup Vehicle location vehicle\n"
                + "5011 Delivered vehicle\n"
                + "5010 Delivered vehicle\n"
                + "5009 In transit Vehicle location vehicle\n"
                + "5008 Awaiting pickup Vehicle location vehicle\n", cards(shipper));
    }

    /** Each card as "job status [action] [check-in] [vehicle]", the parts shown on it. */
    private static String cards(PacJobActivity activity) {
        // Walks the jobs in list order and reads only visible parts, so hidden buttons leave no
        // trace in the summary.
        StringBuilder all = new StringBuilder();
        for (String id : jobNumbers(activity).split(",")) {
            View card = card(activity, Integer.parseInt(id));
            all.append(id).append(' ').append(text(card, R.id.titlePacJobStatus));
            if (card.findViewById(R.id.btnPacjobActivity).getVisibility() == View.VISIBLE) {
                all.append(' ').append(text(card, R.id.btnPacjobActivity));
            }
            all.append(card.findViewById(R.id.btnPacJobCheckIn).getVisibility() == View.VISIBLE ? " check-in" : "");
            all.append(card.findViewById(R.id.shippingInfoContainer).getVisibility() == View.VISIBLE ? " vehicle" : "");
            all.append('\n');
        }
        return all.toString();
    }

    @Test
    public void aRecycledCardShowsNoZoneItsJobLacks() throws Exception {
        logIn("driver1", "driver123");
        PacJobActivity activity = openJobList();
        PacJobListAdapter adapter = (PacJobListAdapter) list(activity).getAdapter();
        List<String> ids = Arrays.asList(jobNumbers(activity).split(","));
        // Creates one holder by hand and binds two jobs to it in turn, as a recycled row would be.
        RecyclerView.ViewHolder card = adapter.onCreateViewHolder(list(activity), adapter.getItemViewType(0));
        adapter.onBindViewHolder(card, ids.indexOf("5001"));
        // After 5001 is bound, the shipping field holds a value that a careless rebind could leave
        // behind.
        assertEquals("River Port Yard", text(card.itemView, R.id.pacjobLocationShipping));
        // Job 5002 comes without its delivery zone.
        adapter.getItem(ids.indexOf("5002")).getPacjobZone().removeIf(zone -> zone.getZoneType() == 1);
        // Rebinds after removing the zone-type-1 entries of 5002. The shipping name and time must
        // read "-" and the weight button must lose its click listener, rather than keep what 5001
        // set.
        adapter.onBindViewHolder(card, ids.indexOf("5002"));
        assertEquals("East Warehouse", text(card.itemView, R.id.pacjobLocationReceive));
        assertEquals("-", text(card.itemView, R.id.pacjobLocationShipping));
        assertEquals("-", text(card.itemView, R.id.pacjobTimeShipping));
        assertFalse(card.itemView.findViewById(R.id.btnWeightPacJobLocationShipping).hasOnClickListeners());
    }

    @Test
    public void theCallButtonHandsTheContactNumberToTheDialer() throws Exception {
        logIn("driver1", "driver123");
        PacJobActivity activity = openJobList();
        // Tapping the phone number first asks for confirmation, then hands a tel: URI to another
        // app.
        click(card(activity, 5001), R.id.pacjobTel);
        confirm("Call 020015003?");
        Intent dial = nextStarted(activity);
        assertEquals("tel:020015003", dial.getDataString());
        // Accepts any of the three dial-style actions, as long as the number is carried in the
        // URI.
        assertTrue(dial.getAction(), dial.getAction().equals(Intent.ACTION_VIEW)
                || dial.getAction().equals(Intent.ACTION_DIAL) || dial.getAction().equals(Intent.ACTION_CALL));
    }

    @Test
    public void aShipperWatchesTheVehicleWhereTheServerLastSawIt() throws Exception {
        logIn("shipper1", "ship123");
        PacJobActivity activity = openJobList();
        View card = card(activity, 5012);
        assertEquals("Truck 02", text(card, R.id.pacjobVehicle));
        String distance = text(card, R.id.pacjobDriverDistanceRemain);
        // The distance text names the pickup point and ends with the last-update time. km() pulls
        // out the number, which must fall within 4 km of 99.5.
        assertTrue(distance, distance.matches("About [0-9.,]+ km to pickup point North Depot\n\\(last update .*"));
        assertEquals(99.5, km(distance), 4);
        click(card, R.id.btnPacjobActivity);
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // The action opens a map search at the coordinates where the server last saw the vehicle.
        assertEquals("https://www.google.com/maps/search/?api=1&query=13.7372,101.3424", nextStarted(activity).getDataString());
    }

    @Test
    public void theNextBreakPointGivesDirectionsFromTheDevice() throws Exception {
        givePosition(13.7401, 101.3455);
        logIn("driver1", "driver123");
        PacJobActivity activity = openJobList();
        View card = card(activity, 5003);
        assertEquals("East Warehouse, 5 Storage Lane, Chachoengsao", text(card, R.id.pacjobNextBreakPoint));
        click(card, R.id.pacjobNextBreakPoint);
        confirm("Get directions to this break point?");
        // The origin is the position given by givePosition, and the destination is the break
        // point's coordinates.
        assertEquals("https://www.google.com/maps/dir/?api=1&travelmode=driving&origin=13.7401,101.3455&destination=13.7367,101.3420",
                nextStarted(activity).getDataString());
    }

    @Test
    public void aZonesMenuGivesDirectionsAndShowsASignedZonesSignature() throws Exception {
        givePosition(13.7401, 101.3455);
        logIn("driver1", "driver123");
        PacJobActivity activity = openJobList();
        RecyclerView zones = card(activity, 5009).findViewById(R.id.pacJobLocationList);
        // Job 5009 has four zones; the first row is read straight from the nested RecyclerView.
        assertEquals(4, zones.getAdapter().getItemCount());
        View northDepot = zones.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("North Depot", text(northDepot, R.id.locationName));

        northDepot.performClick();
        idle();
        ListView menu = ((android.support.v7.app.AlertDialog) dialog()).getListView();
        // The zone's menu has three entries. The first gives driving directions from the device
        // position to the zone.
        assertEquals(3, menu.getCount());
        menu.performItemClick(null, 0, 0);
        idle();
        assertEquals("https://www.google.com/maps/dir/?api=1&travelmode=driving&origin=13.7401,101.3455&destination=14.5289,100.9108",
                nextStarted(activity).getDataString());

        northDepot.performClick();
        idle();
        ((android.support.v7.app.AlertDialog) dialog()).getListView().performItemClick(null, 2, 2);
        waitFor(() -> dialog().findViewById(R.id.imageName) != null);
        assertTrue(text(dialog().getWindow().getDecorView(), R.id.imageName).matches("Signed at: \\d\\d/\\d\\d/\\d{4} 06:20"));
    }

    @Test
    public void theLocationServiceSendsTheDriversPosition() throws Exception {
        logIn("driver1", "driver123");
        givePosition(13.9, 100.6);
        ServiceController<PacJobSendLocationService> service =
                Robolectric.buildService(PacJobSendLocationService.class).create().startCommand(0, 1);
        try {
            // Polls the server until the location stored for object 1001 equals the device
            // position.
            waitFor(() -> "13.9,100.6".equals(vehicleLocation(1001)));
        } finally {
            // Destroys the service even when the wait fails, so it does not keep sending into
            // later tests.
            service.destroy();
        }
    }

    @Test
    public void turningGpsOffOnTheJobScreenAsksForTheLocationSettings() throws Exception {
        givePosition(13.85, 100.9);
        logIn("driver1", "driver123");
        PacJobActivity activity = openJobList();
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // Turning the GPS provider off and broadcasting the change makes the activity open the
        // location settings for a result with request code 1000.
        activity.sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
        idle();
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.getAction());
        assertEquals(1000, settings.requestCode);
    }

    private static String vehicleLocation(int objectId) throws Exception {
        // Calls the API synchronously on the test thread. The response data comes back untyped, so
        // it is cast to a map to read its "location" entry.
        Object data = ApiRequester.getService().getCurrentLocationByObject(objectId).execute().body().getData();
        return (String) ((Map<?, ?>) data).get("location");
    }

    private static Dialog openFilter(PacJobActivity activity) {
        activity.findViewById(R.id.btnToolbarFilter).performClick();
        // Lets the main looper run so the dialog is shown before dialog() returns it.
        idle();
        return dialog();
    }
}
