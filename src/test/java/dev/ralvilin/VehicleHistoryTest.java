/*
 * Drives the vehicle-history screen. Each test logs in as the dispatcher, picks a vehicle, a day
 * in March 2024 and optionally start and end times through the picker dialogs, taps search, and
 * then checks the table rows, the totals and the map page. The expected route and its length are
 * recomputed from the same history, fetched directly from the API, and compared with what the
 * screen shows. Map state is read from the map page and its map object through field. openHistory
 * must run first in each test because it sets activity and rows, which the other helpers use.
 */
package dev.ralvilin;

import android.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.Gson;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;
import com.wdullaer.materialdatetimepicker.time.Timepoint;

import dev.ralvilin.adapter.ViewPagerFragmentAdapter;
import dev.ralvilin.api.ApiRequester;
import dev.ralvilin.api.model.customresponse.VehicleHistory;
import dev.ralvilin.common.util.JsonUtils;
import dev.ralvilin.fragment.VehicleHistoryFragment;
import dev.ralvilin.fragment.VehicleHistoryMapSubFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import static dev.ralvilin.VehicleTest.assertAt;
import static dev.ralvilin.VehicleTest.field;
import static dev.ralvilin.VehicleTest.idle;
import static dev.ralvilin.VehicleTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Issue 13: a vehicle's history for a day and times, on the map and in the table. */
@RunWith(RobolectricTestRunner.class)
public class VehicleHistoryTest extends AppTestSupport {

    /**
     * IMEI of vehicle 1001, used by serverPoints to fetch the history directly.
     */
    private static final String IMEI_1001 = "350000000001001";

    private VehicleHistoryActivity activity;
    private ListView rows;

    @Test
    public void aDayWithPointsDrawsTheRouteAndListsThePointsNewestFirstWithTotals() throws Exception {
        // With no times picked, the day's search yields 41 rows, from 08:00 to 11:20.
        openHistory();
        search(1001, 15);
        waitFor(() -> rowCount() == 41);

        // The newest point first; it has no address, so the row looks it up.
        waitFor(() -> !cells(rows.getChildAt(0)).get(2).startsWith("Finding"));
        // Column 0 is the point's time, column 2 its address, and columns 3 to 5 are compared as a
        // group.
        List<String> newest = cells(rows.getChildAt(0));
        assertEquals("15/03/2024 11:20:00", newest.get(0));
        assertEquals("River Port Yard, 77 Harbour Street, Samut Prakan", newest.get(2));
        assertEquals(List.of("0", "64", "34.5"), newest.subList(3, 6));
        // Row 40 is built straight from the adapter because it may be off screen; as the last row,
        // it holds the oldest point.
        assertEquals("15/03/2024 08:00:00", cells(rows.getAdapter().getView(40, null, rows)).get(0));

        // The direct fetch covers the same span as the first and last rows.
        List<VehicleHistory.History> points = serverPoints("08:00", "11:20");
        // 11:20 minus 08:00 gives the expected 3 h 20 min.
        assertEquals("3 h 20 min", text(activity.getWindow().getDecorView(), R.id.txtTotalTimeDuration));
        String distance = text(activity.getWindow().getDecorView(), R.id.txtTotalDistance);
        assertTrue(distance, distance.matches("About \\d+\\.\\d\\d km"));
        // The text splits on spaces into About, the number and km, so index 1 is the figure. The
        // 0.011 tolerance covers rounding to two decimals.
        assertEquals(routeKm(points), Double.parseDouble(distance.split(" ")[1]), 0.011);

        // The route: a marker per point keyed by its id, a line through them in order, and the
        // camera fitted to them.
        VehicleHistoryMapSubFragment mapPage = historyFragment().getVehicleHistoryMapSubFragment();
        Map<Integer, Marker> markers = markersOf(mapPage);
        Object map = field(mapPage, "map");
        List<?> lines = (List<?>) field(map, "polylines");
        assertEquals(41, markers.size());
        assertEquals(1, lines.size());
        List<?> line = (List<?>) field(lines.get(0), "points");
        assertEquals(41, line.size());
        // The line follows serverPoints' order index for index, while the table lists the newest
        // point first.
        for (int i = 0; i < 41; i++) {
            LatLng at = latLng(points.get(i));
            assertAt(at.latitude, at.longitude, markers.get(points.get(i).getId()).getPosition());
            assertAt(at.latitude, at.longitude, (LatLng) line.get(i));
        }
        // The bounds start at impossible extremes so the first point sets all four.
        double south = 90, north = -90, west = 180, east = -180;
        for (VehicleHistory.History point : points) {
            LatLng at = latLng(point);
            south = Math.min(south, at.latitude);
            north = Math.max(north, at.latitude);
            west = Math.min(west, at.longitude);
            east = Math.max(east, at.longitude);
        }
        // The camera must sit at the centre of the points' bounding box; for example, south 13.5
        // and north 14.5 give a latitude of 14.0.
        assertAt((south + north) / 2, (west + east) / 2, (LatLng) field(map, "cameraTarget"));
        assertTrue((float) field(map, "cameraZoom") > 5.55f);
    }

    @Test
    public void aDayWithoutPointsEmptiesTheTableAndTheMap() throws Exception {
        openHistory();
        search(1001, 15);
        waitFor(() -> rowCount() == 41);

        // The 16th has no points, so the second search must clear the 15th's results.
        search(1001, 16);
        waitFor(() -> rowCount() == 0);
        assertEquals("0 min", text(activity.getWindow().getDecorView(), R.id.txtTotalTimeDuration));
        assertEquals("About 0.00 km", text(activity.getWindow().getDecorView(), R.id.txtTotalDistance));
        VehicleHistoryMapSubFragment mapPage = historyFragment().getVehicleHistoryMapSubFragment();
        assertTrue(markersOf(mapPage).isEmpty());
        // Both the page's id-to-marker map and the map object's own marker and line lists must be
        // empty.
        assertTrue(((List<?>) field(field(mapPage, "map"), "markers")).isEmpty());
        assertTrue(((List<?>) field(field(mapPage, "map"), "polylines")).isEmpty());
    }

    @Test
    public void tappingARowShowsItsPointOnTheMap() throws Exception {
        openHistory();
        // Limiting the search to 10:00 to 10:30 gives 7 rows and a total of 30 min.
        pickTime(R.id.fieldTimeStart, 10, 0);
        pickTime(R.id.fieldTimeEnd, 10, 30);
        search(1001, 15);
        waitFor(() -> rowCount() == 7);
        assertEquals("30 min", text(activity.getWindow().getDecorView(), R.id.txtTotalTimeDuration));

        ViewPager pages = activity.findViewById(R.id.viewpagerSubVehicleHistory);
        // Before each tap the pager is on page 1, and a tap is expected to bring it back to page
        // 0.
        pages.setCurrentItem(1);
        idle();
        VehicleHistoryMapSubFragment mapPage = historyFragment().getVehicleHistoryMapSubFragment();
        Object map = field(mapPage, "map");
        // Rows 0 and 6 are the newest (id 31) and the oldest (id 25) of the 7 rows.
        for (int row : new int[]{0, 6}) {
            View rowView = rows.getAdapter().getView(row, null, rows);
            rows.performItemClick(rowView, row, rows.getAdapter().getItemId(row));
            idle();
            VehicleHistory.History point = (VehicleHistory.History) rows.getAdapter().getItem(row);
            assertEquals(row == 0 ? 31 : 25, point.getId());
            assertEquals(0, pages.getCurrentItem());
            Marker marker = markersOf(mapPage).get(point.getId());
            // A tap must open the info window of that point's marker and centre the camera on it
            // at zoom 16.
            assertSame(marker, ((AtomicReference<?>) field(map, "shownInfoWindow")).get());
            LatLng at = latLng(point);
            assertAt(at.latitude, at.longitude, (LatLng) field(map, "cameraTarget"));
            assertEquals(16f, (float) field(map, "cameraZoom"), 0);
            // Returns to page 1 so the next tap can again be seen switching pages.
            pages.setCurrentItem(1);
            idle();
        }
    }

    // ------------------------------------------------------------------ helpers

    private void openHistory() throws Exception {
        logIn("dispatch", "dispatch123");
        activity = Robolectric.setupActivity(VehicleHistoryActivity.class);
        Spinner vehicles = activity.findViewById(R.id.fieldVehicle);
        // The vehicle spinner must hold all 32 vehicles before a search can pick one.
        waitFor(() -> vehicles.getAdapter().getCount() == 32);
        // The table's row list is the second child of the table view.
        rows = (ListView) ((ViewGroup) activity.findViewById(R.id.historyDetailTable)).getChildAt(1);
    }

    /**
     * Returns -1 while there is no adapter yet, so a wait for 0 rows cannot pass before any result
     * has arrived.
     */
    private int rowCount() {
        return rows.getAdapter() == null ? -1 : rows.getAdapter().getCount();
    }

    /**
     * The history fragment is page 0 of the outer pager, taken from its adapter.
     */
    private VehicleHistoryFragment historyFragment() {
        ViewPager pager = activity.findViewById(R.id.viewpagerVehicleHistory);
        return (VehicleHistoryFragment) ((ViewPagerFragmentAdapter) pager.getAdapter()).getItem(0);
    }

    /** Picks the vehicle and a day of March 2024, then taps search. */
    private void search(int objectId, int dayOfMarch) throws Exception {
        // If several items match, the last one stays selected; if none matches, the selection is
        // unchanged.
        Spinner vehicles = activity.findViewById(R.id.fieldVehicle);
        for (int i = 0; i < vehicles.getAdapter().getCount(); i++) {
            if (((dev.ralvilin.api.model.Vehicle) vehicles.getAdapter().getItem(i)).getObjectId() == objectId) {
                vehicles.setSelection(i);
            }
        }
        activity.findViewById(R.id.fieldDate).performClick();
        DatePickerDialog picker = shownPicker(DatePickerDialog.class);
        // Month 2 is March because the picker counts months from 0, as the check for /03/
        // confirms.
        picker.onDayOfMonthSelected(2024, 2, dayOfMarch);
        // Delivers the date to the screen's listener, as the picker's OK button would.
        picker.notifyOnDateListener();
        picker.dismiss();
        assertEquals(String.format("%02d/03/2024", dayOfMarch), text(activity.getWindow().getDecorView(), R.id.fieldDate));
        activity.findViewById(R.id.btnSearch).performClick();
        idle();
    }

    /** Opens a time field's picker, turns its dial to the time and confirms. */
    private void pickTime(int fieldId, int hour, int minute) throws Exception {
        activity.findViewById(fieldId).performClick();
        TimePickerDialog picker = shownPicker(TimePickerDialog.class);
        // Turns the dial itself, found by walking the picker's view tree, rather than tapping it.
        RadialPickerLayout dial = find(picker.getView(), RadialPickerLayout.class);
        dial.setTime(new Timepoint(hour, minute));
        picker.notifyOnDateListener();
        picker.dismiss();
        idle();
        // The field must show the time as zero-padded HH:mm, for example 10:00.
        assertEquals(String.format("%02d:%02d", hour, minute), text(activity.getWindow().getDecorView(), fieldId));
    }

    /**
     * Polls the fragment manager until a fragment of the type has a view, so the picker is on
     * screen before it is used. The first match is returned.
     */
    private <T extends Fragment> T shownPicker(Class<T> type) throws Exception {
        List<T> found = new ArrayList<>();
        waitFor(() -> {
            for (Fragment f : activity.getFragmentManager().getFragments()) {
                if (type.isInstance(f) && f.getView() != null) {
                    found.add(type.cast(f));
                }
            }
            return !found.isEmpty();
        });
        return found.get(0);
    }

    /**
     * Depth-first, pre-order search that returns the first view of the type, or null if there is
     * none.
     */
    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Every child of a row must be a TextView, or the cast throws.
     */
    private static List<String> cells(View row) {
        assertNotNull(row);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < ((ViewGroup) row).getChildCount(); i++) {
            texts.add(((TextView) ((ViewGroup) row).getChildAt(i)).getText().toString());
        }
        return texts;
    }

    @SuppressWarnings("unchecked")
    private static Map<Integer, Marker> markersOf(VehicleHistoryMapSubFragment mapPage) throws Exception {
        return (Map<Integer, Marker>) field(mapPage, "markerMapper");
    }

    /** The points the server holds for vehicle 1001 on 15/03/2024 between two times. */
    private static List<VehicleHistory.History> serverPoints(String from, String to) throws Exception {
        // A synchronous request on the test thread for one day, from one time to another. The data
        // is converted through a Gson tree into VehicleHistory.
        Object data = ApiRequester.getService().getObjectHistory(IMEI_1001, "15/03/2024", from, "15/03/2024", to)
                .execute().body().getData();
        return JsonUtils.readJsonElementToPojo(VehicleHistory.class, new Gson().toJsonTree(data)).getHistoryData();
    }

    /**
     * Reads a point's text, of the form latitude,longitude.
     */
    private static LatLng latLng(VehicleHistory.History point) {
        String[] parts = point.getLatlng().split(",");
        return new LatLng(Double.parseDouble(parts[0]), Double.parseDouble(parts[1]));
    }

    /** The route's length in km along the points, on a sphere of the earth's mean radius. */
    private static double routeKm(List<VehicleHistory.History> points) {
        double metres = 0;
        for (int i = 1; i < points.size(); i++) {
            LatLng a = latLng(points.get(i - 1));
            LatLng b = latLng(points.get(i));
            double dLat = Math.toRadians(b.latitude - a.latitude);
            double dLng = Math.toRadians(b.longitude - a.longitude);
            double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(a.latitude))
                    * Math.cos(Math.toRadians(b.latitude)) * Math.pow(Math.sin(dLng / 2), 2);
            metres += 2 * 6371009 * Math.asin(Math.sqrt(h));
        }
        return metres / 1000;
    }
}
