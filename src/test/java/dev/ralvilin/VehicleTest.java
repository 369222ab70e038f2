/*
 * Robolectric tests that drive the vehicle screen: each test first calls openVehicles, which logs
 * in, starts VehicleActivity and waits until the list adapter holds the expected number of
 * vehicles, each with real-time data and expiry dates. The tests then read card, dialog, spinner
 * and map state through small view helpers and check texts, colours and drawable resource ids
 * against the data the server returns. The activity and list fields are set by openVehicles and
 * shared by every helper that touches views, so those helpers only work after it. Private fields
 * such as timers, listeners and marker maps are reached through the reflective field helper, so
 * renaming them makes it throw NoSuchFieldException.
 */
package dev.ralvilin;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import dev.ralvilin.adapter.VehicleAdapter;
import dev.ralvilin.api.ApiRequester;
import dev.ralvilin.api.model.Vehicle;
import dev.ralvilin.common.util.SharedPreferenceUtils;
import dev.ralvilin.fragment.VehicleListFragment;
import dev.ralvilin.fragment.VehicleMapFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 12: the vehicle screen's list, filter, map, detail dialog and card actions. */
@RunWith(RobolectricTestRunner.class)
public class VehicleTest extends AppTestSupport {

    /**
     * Set by openVehicles; null until then, so card, swipe, openFilter and listFragment need
     * openVehicles to run first.
     */
    private VehicleActivity activity;
    /**
     * The list tab's RecyclerView; its adapter is cast to VehicleAdapter wherever a helper needs
     * vehicles by position.
     */
    private RecyclerView list;

    // ------------------------------------------------------------------ jobs

    @Test
    public void listShowsBothPagesWithRealTimeDataLastParkAndExpiryAlerts() throws Exception {
        // The dispatch account sees 32 vehicles, and the wait only ends once all 32, from both
        // pages, have real-time data and expiry dates.
        openVehicles("dispatch", "dispatch123", 32);

        // card waits until the last-engine-off text no longer starts with "Processing", so the
        // time-based texts checked below have settled.
        View first = card(0);
        assertEquals("71-1001 Saraburi", text(first, R.id.objectNumber));
        assertEquals("Truck 01", text(first, R.id.objectName));
        assertEquals("35.4", text(first, R.id.objectSpeed));
        assertEquals("55%", text(first, R.id.objectFuel));
        assertEquals("Engine On", text(first, R.id.objectStatus));
        assertEquals("North Depot, 18 Depot Road, Saraburi", text(first, R.id.objectAddress));
        assertEquals("Distance to North Depot 3.10km", text(first, R.id.objectNearby));
        // The pattern fixes the date and time layout and allows any minute count from 40 to 49, so
        // a slow run still matches.
        assertTrue(text(first, R.id.objectLastParking), text(first, R.id.objectLastParking)
                .matches("\\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d:\\d\\d \\(4\\d minutes ago\\)"));
        assertTrue(text(first, R.id.objectLastEngineOff), text(first, R.id.objectLastEngineOff)
                .matches("\\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d:\\d\\d \\(9 hours ago\\)"));
        // day(30) builds the date from today, so the expected text moves with the day the test
        // runs; alerts reads the last TextView of each alert row.
        assertEquals(Arrays.asList("Service fee due in 30 days (" + day(30) + ")",
                "Road tax due in 5 days (" + day(5) + ")"), alerts(first));
        // The card's loading mask is hidden once its data is in.
        assertEquals(View.GONE, first.findViewById(R.id.loadingMask).getVisibility());

        // The last vehicle comes from the second page, in its own real-time and expiry batch.
        View last = card(31);
        assertEquals("73-1032 Bangkok", text(last, R.id.objectNumber));
        assertEquals("Parking,Engine On", text(last, R.id.objectStatus));
        assertEquals("47%", text(last, R.id.objectFuel));
        // Four alerts in a fixed order; the past date is worded "overdue by 1 days", plural
        // included, and the assertion needs that exact text.
        assertEquals(Arrays.asList("Service fee overdue by 1 days (" + day(-1) + ")",
                "Compulsory insurance expires in 12 days (" + day(12) + ")",
                "Insurance expires in 6 days (" + day(6) + ")", "Road tax due in 25 days (" + day(25) + ")"), alerts(last));
        // No load is still running once the list has settled.
        assertFalse(swipe().isRefreshing());
    }

    @Test
    public void cardColoursFollowTheStatusFuelSpeedAndDueDateRules() throws Exception {
        openVehicles("dispatch", "dispatch123", 32);

        View engineOn = card(0);
        // Compares the text's colour int with the resolved colour resource, so Engine On must come
        // out green.
        assertEquals(color(R.color.green), textView(engineOn, R.id.objectStatus).getCurrentTextColor());
        // Fuel at 55% gets the green border, and speed 35.4 gets the gray one.
        assertBackground(R.drawable.background_round_black_border_green, engineOn, R.id.objectFuel);
        assertBackground(R.drawable.background_round_black_border_gray, engineOn, R.id.objectSpeed);
        // The 30-day service alert is expected on the dark yellow background and the 5-day road
        // tax alert on the red one.
        assertEquals(Arrays.asList(R.drawable.background_yellow_dark_round_radius_7,
                R.drawable.background_red_round_radius_7), alertBackgrounds(engineOn));

        // Fuel 8 gets the red border.
        View lowFuel = card(1); // fuel 8, compulsory insurance due today
        assertBackground(R.drawable.background_round_black_border_red, lowFuel, R.id.objectFuel);
        assertEquals(Arrays.asList("Compulsory insurance expires today (" + day(0) + ")"), alerts(lowFuel));
        // An expiry due today counts as red.
        assertEquals(Arrays.asList(R.drawable.background_red_round_radius_7), alertBackgrounds(lowFuel));

        // Fuel 20 gets the yellow border.
        View engineOff = card(2); // fuel 20, two dates past and one due in 2 days
        assertEquals("Parking,Engine Off", text(engineOff, R.id.objectStatus));
        // An Engine Off status is shown in red.
        assertEquals(color(R.color.red), textView(engineOff, R.id.objectStatus).getCurrentTextColor());
        assertBackground(R.drawable.background_round_black_border_yellow, engineOff, R.id.objectFuel);
        // Past dates use two wordings: insurance "expired N days ago" and road tax "overdue by N
        // days".
        assertEquals(Arrays.asList("Service fee due in 2 days (" + day(2) + ")",
                "Insurance expired 20 days ago (" + day(-20) + ")",
                "Road tax overdue by 3 days (" + day(-3) + ")"), alerts(engineOff));

        // Worked case: 1 day past is red, 12 days ahead is yellow, 6 days is red and 25 days is
        // yellow.
        View mixed = card(3); // due dates 1 day past, in 12, 6 and 25 days
        assertEquals(Arrays.asList(R.drawable.background_red_round_radius_7, R.drawable.background_yellow_dark_round_radius_7,
                R.drawable.background_red_round_radius_7, R.drawable.background_yellow_dark_round_radius_7), alertBackgrounds(mixed));

        // 92.4 is over the limit of 90, so the speed border turns red.
        View overSpeed = card(9); // 92.4 against a limit of 90
        assertEquals("92.4", text(overSpeed, R.id.objectSpeed));
        assertBackground(R.drawable.background_round_black_border_red, overSpeed, R.id.objectSpeed);
    }

    @Test
    public void pullToRefreshAndTheMinuteTimerReloadRealTimeData() throws Exception {
        openVehicles("dispatch", "dispatch123", 32);
        assertEquals("North Depot, 18 Depot Road, Saraburi", text(card(0), R.id.objectAddress));

        // Moves vehicle 1001 through the server API. The reload must pick up the new position, and
        // with it the nearby place that leads its address.
        report(1001, "13.7370,101.3422");
        pullToRefresh();
        waitFor(() -> text(card(0), R.id.objectAddress).startsWith("East Warehouse"));

        // The refresh every minute runs the same reload from the list's timer.
        report(1001, "13.6405,100.5570");
        // Reads the list fragment's private timer Runnable; it must exist after the first load.
        Runnable minuteTask = (Runnable) field(listFragment(), "realTimeIntervalTask");
        assertNotNull("no refresh timer after the first load", minuteTask);
        // Runs the timer's task at once on the test thread, without waiting out the minute.
        minuteTask.run();
        waitFor(() -> text(card(0), R.id.objectAddress).startsWith("River Port Yard"));
        // A reload replaces real-time data and keeps the 32 cards without adding more.
        assertEquals(32, list.getAdapter().getItemCount());
    }

    @Test
    public void filterByTextAndByAssetThenClearShowsEveryVehicleAgain() throws Exception {
        openVehicles("dispatch", "dispatch123", 32);

        // openFilter waits for the status and asset lists before clicking the toolbar button.
        AlertDialog filter = openFilter();
        // "All" comes first, then the assets in server order.
        assertEquals(Arrays.asList("All", "Long-haul trucks", "City vans", "Trailers"), assetEntries(filter));
        ((TextView) filter.findViewById(R.id.filterText)).setText("van 2");
        // Closing the dialog applies the filter; no separate apply button is used.
        filter.findViewById(R.id.btnClose).performClick();
        // "van 2" is expected to match seven vehicles, Van 20 to Van 26, so matching ignores case.
        waitFor(() -> loaded(7));
        assertEquals("Van 20", text(card(0), R.id.objectName));
        assertEquals("Van 26", text(card(6), R.id.objectName));

        filter = openFilter();
        // The filter text is kept and shown again when the dialog reopens.
        assertEquals("van 2", ((TextView) filter.findViewById(R.id.filterText)).getText().toString());
        assertEquals(Arrays.asList("All", "Long-haul trucks", "City vans", "Trailers"), assetEntries(filter));
        ((TextView) filter.findViewById(R.id.filterText)).setText("");
        ((Spinner) filter.findViewById(R.id.assetListSpinner)).setSelection(3);
        // Position 3 is "Trailers", which leaves six vehicles, starting with 73-1027.
        filter.findViewById(R.id.btnClose).performClick();
        waitFor(() -> loaded(6));
        assertEquals("73-1027 Bangkok", text(card(0), R.id.objectNumber));

        filter = openFilter();
        Spinner assets = filter.findViewById(R.id.assetListSpinner);
        // The chosen asset is remembered across reopening.
        assertEquals(3, assets.getSelectedItemPosition());
        // Clear resets the asset spinner to "All" at once, before the dialog closes.
        filter.findViewById(R.id.btnClear).performClick();
        assertEquals(0, assets.getSelectedItemPosition());
        filter.findViewById(R.id.btnClose).performClick();
        // With no filter left, all 32 vehicles load again.
        waitFor(() -> loaded(32));
        assertEquals("Truck 01", text(card(0), R.id.objectName));
    }

    @Test
    public void filterByStatusKeepsOnlyVehiclesInThatStatus() throws Exception {
        openVehicles("dispatch", "dispatch123", 32);

        AlertDialog filter = openFilter();
        // The status field is a view whose click opens a multi-choice dialog, not a drop-down.
        View statuses = filter.findViewById(R.id.statusListSpinner);
        statuses.performClick();
        AlertDialog ticks = ShadowAlertDialog.getLatestAlertDialog();
        // Idling lays out the dialog's list, so getChildAt returns rows for the clicks below.
        idle();
        ListView items = ticks.getListView();
        assertEquals(Arrays.asList("Engine On", "Engine Off", "Parking"), Arrays.asList(
                items.getAdapter().getItem(0), items.getAdapter().getItem(1), items.getAdapter().getItem(2)));
        // Every status starts ticked.
        assertTrue(items.isItemChecked(0) && items.isItemChecked(1) && items.isItemChecked(2));
        // Unticks Engine On and then Parking, leaving only Engine Off.
        items.performItemClick(items.getChildAt(0), 0, 0);
        items.performItemClick(items.getChildAt(2), 2, 2);
        // The positive button keeps the ticks, and closing the filter applies them.
        ticks.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        filter.findViewById(R.id.btnClose).performClick();

        // The stored value is the server's status, whatever language the screen shows.
        assertEquals("ดับเครื่องยนต์", SharedPreferenceUtils.getInstance().getStringPreferences("dev.ralvilin.FILTER_VEHICLE_STATUS"));
        // Ten vehicles remain, with ids 1003, 1006 and on in steps of 3; for example i = 9 gives
        // 1030, which is the 73-1030 card.
        waitFor(() -> loaded(10));
        for (int i = 0; i < 10; i++) {
            Vehicle vehicle = ((VehicleAdapter) list.getAdapter()).getItemByPosition(i);
            assertEquals(1003 + 3 * i, vehicle.getObjectId());
        }
        assertEquals("Parking,Engine Off", text(card(9), R.id.objectStatus));
        assertEquals("73-1030 Pathum Thani", text(card(9), R.id.objectNumber));
    }

    @Test
    public void userOfOneAssetSeesOnlyItsVehiclesAndNoAllEntry() throws Exception {
        // The watcher account belongs to one asset and sees 12 vehicles.
        openVehicles("watcher", "watch123", 12);
        assertEquals("Van 15", text(card(0), R.id.objectName));

        AlertDialog filter = openFilter();
        // A single asset means no "All" entry.
        assertEquals(Arrays.asList("City vans"), assetEntries(filter));
        filter.findViewById(R.id.btnClose).performClick();
        // After closing, the stored asset preference reads 2.
        assertEquals(2, SharedPreferenceUtils.getInstance().getIntPreferences("dev.ralvilin.FILTER_VEHICLE_ASSET"));
        waitFor(() -> loaded(12));
        // Reopening still lists only that one asset.
        assertEquals(Arrays.asList("City vans"), assetEntries(openFilter()));
    }

    @Test
    public void mapHasAMarkerPerVehicleAndTheCardsMapButtonOpensItsInfoWindow() throws Exception {
        openVehicles("dispatch", "dispatch123", 32);
        // Tab index 1 holds the map fragment.
        VehicleMapFragment map = (VehicleMapFragment) activity.getFragmentByTabIndex(1);
        // A live view of the fragment's private marker map, so the wait below sees it fill in.
        Map<String, Marker> markers = markersOf(map);
        // The wait needs all 32 keys present and no key left with a null marker.
        waitFor(() -> markers.size() == 32 && !markers.containsValue(null));
        // Marker keys are strings whose last digits are the object id; positions must match to
        // within 1e-9 degrees.
        assertAt(14.5089, 100.8908, markers.get("350000000001001").getPosition());
        assertAt(13.7367, 101.3520, markers.get("350000000001032").getPosition());

        Spinner vehicles = activity.findViewById(R.id.vehicleListSpinner);
        // 33 entries is "All" plus the 32 vehicles, so vehicle n sits at position n.
        assertEquals(33, vehicles.getAdapter().getCount());
        assertEquals("All", spinnerText(vehicles, 0));
        // Entries read "number [name]"; position 3 is the third vehicle, object 1003.
        assertEquals("71-1003 [Truck 03]", spinnerText(vehicles, 3));

        // The card's map button moves to the map tab and shows the vehicle's info window, which
        // opens the vehicle's details.
        card(2).findViewById(R.id.btnObjectMap).performClick();
        // Idling lets the pager switch tabs and the spinner take the selection.
        idle();
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.viewpagerMap)).getCurrentItem());
        // Card 2 maps to spinner position 3, one past it because of "All".
        assertEquals(3, vehicles.getSelectedItemPosition());
        // A click on the map's view is expected to open the detail dialog of the vehicle whose
        // info window is shown.
        mapView(map).performClick();
        AlertDialog detail = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(detail.isShowing());
        assertEquals("71-1003 Chonburi", ((TextView) detail.findViewById(R.id.objectNumber)).getText().toString());
        // Closes the detail dialog so later checks start with nothing open.
        detail.findViewById(R.id.btnClose).performClick();

        // New real-time data keeps the vehicle chosen and the camera on it.
        pullToRefresh();
        // The wait ends once the refresh is over; idling then runs the map update it posts.
        waitFor(() -> !swipe().isRefreshing());
        idle();
        assertEquals(3, vehicles.getSelectedItemPosition());
        // Reads the private zoom of the fragment's map object; 16 means the camera is still on the
        // chosen vehicle.
        assertEquals(16f, (float) field(field(map, "map"), "cameraZoom"), 0.01f);

        // "All" hides the info window again, so a tap on the map opens nothing.
        vehicles.setSelection(0);
        // Idling applies the "All" selection.
        idle();
        mapView(map).performClick();
        // The latest dialog is still the closed detail, so "not showing" means the tap opened no
        // new one.
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        Spinner mapType = activity.findViewById(R.id.mapModeSpinner);
        // Entry 1 of the map type list is "Satellite".
        assertEquals("Satellite", mapType.getAdapter().getItem(1));
        mapType.setSelection(1);
        idle();
        // 2 is GoogleMap.MAP_TYPE_SATELLITE, read from the map object's private field.
        assertEquals(2, field(field(map, "map"), "mapType"));
    }

    @Test
    public void detailDialogShowsTheVehicleItsDistanceFromYouAndLastParking() throws Exception {
        // Granted before the activity starts, so the screen can use location from the start.
        allowLocation();
        openVehicles("dispatch", "dispatch123", 32);
        // Gives the device a position after the screen is up, for the "far from you" distance.
        placeMe(14.6000, 100.9500);

        card(0).findViewById(R.id.btnObjectDetail).performClick();
        AlertDialog detail = ShadowAlertDialog.getLatestAlertDialog();
        // Waits on the dialog's own views, since the last-park lookup fills them later.
        waitFor(() -> !text(detail.getWindow().getDecorView(), R.id.objectLastEngineOff).startsWith("Processing"));
        View d = detail.getWindow().getDecorView();
        assertEquals("71-1001 Saraburi", text(d, R.id.objectNumber));
        assertEquals("Truck 01", text(d, R.id.objectName));
        assertEquals("Engine On", text(d, R.id.objectStatus));
        assertEquals("Long-haul trucks - North line", text(d, R.id.objectAsset));
        // Mileage is shown twice: a whole number from the map, and a grouped figure with two
        // decimals from GPS.
        assertEquals("MAP: 113013km | GPS: 113,013.00km", text(d, R.id.objectMileage));
        assertEquals("6 satellites", text(d, R.id.objectSatellite));
        assertEquals("60.0%", text(d, R.id.objectGsm));
        assertEquals("28.5°C", text(d, R.id.objectTemp));
        assertEquals("Anan K.", text(d, R.id.objectDriver));
        assertEquals("DL-1001", text(d, R.id.objectDriverLicense));
        assertEquals("1.0 hrs", text(d, R.id.objectDriveTime));
        // A missing engine oil value shows as "-".
        assertEquals("-", text(d, R.id.objectEngineOil));
        assertEquals("Tyre check in 8,000.0km", text(d, R.id.objectTyre));
        assertEquals("14.5089,100.8908", text(d, R.id.objectLatLng));
        assertEquals("Distance to North Depot 3.10km", text(d, R.id.objectNearby));
        float[] metres = new float[1];
        // Works out the expected distance from the same two points the screen uses.
        Location.distanceBetween(14.6, 100.95, 14.5089, 100.8908, metres);
        String far = text(d, R.id.objectFarFromYou);
        assertTrue(far, far.matches("About \\d+\\.\\d\\d km"));
        // The text rounds to two decimals, an error of at most 0.005 km, so 0.006 leaves room for
        // it.
        assertEquals(metres[0] / 1000, Double.parseDouble(far.split(" ")[1]), 0.006);
        // The dialog's relative times are only required to contain 45 and 9, a looser check than
        // the card's.
        assertTrue(text(d, R.id.objectLastParking), text(d, R.id.objectLastParking)
                .matches("\\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d:\\d\\d \\(.*45.*\\)"));
        assertTrue(text(d, R.id.objectLastEngineOff), text(d, R.id.objectLastEngineOff)
                .matches("\\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d:\\d\\d \\(.*9.*\\)"));
        assertEquals(Arrays.asList("Service fee due in 30 days (" + day(30) + ")",
                "Road tax due in 5 days (" + day(5) + ")"), alerts(d));
    }

    @Test
    public void aRecycledCardShowsNoEarlierVehiclesLastParkOrNearbyPlace() throws Exception {
        openVehicles("dispatch", "dispatch123", 32);
        VehicleAdapter adapter = (VehicleAdapter) list.getAdapter();
        // Builds and binds a holder by hand, outside the RecyclerView, so binding order is under
        // the test's control.
        VehicleAdapter.VehicleListViewHolder card = adapter.onCreateViewHolder(list, 0);
        // On screen, as a card is, so that the last-park lookup it posts goes out.
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(card.itemView);
        adapter.onBindViewHolder(card, 0);
        // A card whose vehicle has real-time data gets a click listener on its nearby place.
        assertTrue(card.itemView.findViewById(R.id.objectNearby).hasOnClickListeners());
        // Runs what the first bind posted, so the lookup for vehicle 0 starts.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The first vehicle's answer comes in while the card is bound to the second vehicle.
        Thread.sleep(300);
        // Rebinds the same card to vehicle 1 while the answer for vehicle 0 may still be arriving.
        adapter.onBindViewHolder(card, 1);
        String[] shown = new String[1];
        // The read is queued behind whatever the bind and the late answer posted, so idling runs
        // them all first.
        new Handler(android.os.Looper.getMainLooper()).post(() -> shown[0] = text(card.itemView, R.id.objectLastParking));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Still "Processing" means vehicle 0's answer did not land on vehicle 1's card.
        assertEquals(activity.getString(R.string.title_processing), shown[0]);
        // Vehicle 1's own answer then replaces the placeholder.
        waitFor(() -> !text(card.itemView, R.id.objectLastParking).equals(shown[0]));

        // A vehicle whose real-time data has not come yet offers no directions to a nearby place.
        adapter.getItemByPosition(2).setRealTimeData(null);
        // Vehicle 2 now has no real-time data, so its nearby text stays on "loading".
        adapter.onBindViewHolder(card, 2);
        assertEquals(activity.getString(R.string.loading), text(card.itemView, R.id.objectNearby));
        // With no nearby place to go to, the text gets no click listener.
        assertFalse(card.itemView.findViewById(R.id.objectNearby).hasOnClickListeners());
    }

    @Test
    public void cardOpensDirectionsToTheVehicleAndItsNearbyPlaceAndStreetView() throws Exception {
        allowLocation();
        openVehicles("dispatch", "dispatch123", 32);
        // Returns "14.6,100.95", because Double.toString drops the trailing zeros of 14.6000.
        String me = placeMe(14.6000, 100.9500);
        View first = card(0);

        // A tap on the plate number asks for confirmation before directions open.
        first.findViewById(R.id.objectNumber).performClick();
        assertEquals("Get directions to 71-1001?", confirmAndAccept());
        // One ACTION_VIEW intent is expected, with the device as origin and the vehicle's position
        // as destination.
        assertEquals("https://www.google.com/maps/dir/?api=1&travelmode=driving&origin=" + me
                + "&destination=14.5089,100.8908", nextView());

        first.findViewById(R.id.objectNearby).performClick();
        // The nearby place's directions point at the place's coordinates, not the vehicle's.
        assertEquals("Get directions to North Depot?", confirmAndAccept());
        assertEquals("https://www.google.com/maps/dir/?api=1&travelmode=driving&origin=" + me
                + "&destination=14.5289,100.9108", nextView());

        // Street view needs no confirmation; it opens a panorama at card 1's position with heading
        // 45.
        card(1).findViewById(R.id.btnObjectStreetView).performClick();
        assertEquals("https://www.google.com/maps/@?api=1&map_action=pano&viewpoint=13.7372,101.3424&heading=45", nextView());
    }

    // ------------------------------------------------------------------ helpers

    static Object field(Object owner, String name) throws Exception {
        // Walks from the object's class up through its superclasses, so inherited private fields
        // are found; the first class that declares the name wins.
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(owner);
            } catch (NoSuchFieldException ignored) {
                // look in the superclass
            }
        }
        // Reached only when no class in the chain declares the field.
        throw new NoSuchFieldException(name);
    }

    static String text(View root, int id) {
        // Throws if the id is missing or the view is not a TextView.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static void idle() throws Exception {
        // Passes once through the shared wait with a condition already true, then runs every task
        // queued on the main looper.
        waitFor(() -> true);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private void openVehicles(String username, String password, int count) throws Exception {
        // Logs in first, so the activity starts with a signed-in user.
        logIn(username, password);
        activity = Robolectric.setupActivity(VehicleActivity.class);
        // The list fragment's view exists once setupActivity has taken the activity through its
        // start-up.
        list = listFragment().getView().findViewById(R.id.vehicle_list);
        waitFor(() -> loaded(count));
    }

    private VehicleListFragment listFragment() {
        // Tab index 0 holds the list fragment.
        return (VehicleListFragment) activity.getFragmentByTabIndex(0);
    }

    private SwipeRefreshLayout swipe() {
        return listFragment().getView().findViewById(R.id.swipe_refresh_layout);
    }

    /** Every card has its real-time data and expiry dates, and no more pages are loading. */
    private boolean loaded(int count) {
        VehicleAdapter adapter = (VehicleAdapter) list.getAdapter();
        // A running refresh means a page or reload is still in flight, so the list counts as not
        // loaded.
        if (adapter.getItemCount() != count || swipe().isRefreshing()) {
            return false;
        }
        for (int i = 0; i < count; i++) {
            Vehicle vehicle = adapter.getItemByPosition(i);
            // Real-time data and expiry dates come from separate batches, so both are checked.
            if (vehicle.getRealTimeData() == null || vehicle.getVehicleExpire() == null) {
                return false;
            }
        }
        return true;
    }

    /** The card at a position, scrolled into view, once its last-park lookup has answered. */
    private View card(int position) throws Exception {
        // Scrolling makes the RecyclerView bind a holder; until then
        // findViewHolderForAdapterPosition returns null.
        list.scrollToPosition(position);
        waitFor(() -> {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
            // The "Processing" prefix is the English placeholder, so this wait assumes English
            // texts.
            return holder != null && !text(holder.itemView, R.id.objectLastEngineOff).startsWith("Processing");
        });
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static TextView textView(View root, int id) {
        return root.findViewById(id);
    }

    private static List<String> alerts(View root) {
        List<String> texts = new ArrayList<>();
        ViewGroup rows = root.findViewById(R.id.alertListLayout);
        for (int i = 0; i < rows.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) rows.getChildAt(i);
            // The alert text is the last child of each row.
            texts.add(((TextView) row.getChildAt(row.getChildCount() - 1)).getText().toString());
        }
        return texts;
    }

    private static List<Integer> alertBackgrounds(View root) {
        List<Integer> backgrounds = new ArrayList<>();
        ViewGroup rows = root.findViewById(R.id.alertListLayout);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            // 0 stands for a row without a background; otherwise it is the drawable's resource id.
            backgrounds.add(row.getBackground() == null ? 0 : shadowOf(row.getBackground()).getCreatedFromResId());
        }
        return backgrounds;
    }

    private static void assertBackground(int drawable, View root, int id) {
        // Compares the drawable resource the background was created from, not its colour.
        assertEquals(drawable, shadowOf(root.findViewById(id).getBackground()).getCreatedFromResId());
    }

    static void assertAt(double latitude, double longitude, LatLng position) {
        // A tolerance of 1e-9 degrees asks for the exact coordinate.
        assertEquals(latitude, position.latitude, 1e-9);
        assertEquals(longitude, position.longitude, 1e-9);
    }

    private static int color(int id) {
        // Resolves the colour resource to the int that getCurrentTextColor returns.
        return RuntimeEnvironment.getApplication().getResources().getColor(id);
    }

    /** An expiry date as the alerts show it, days from today. */
    private static String day(int days) {
        // For example, day(0) is today's date and day(-1) is yesterday's, both in yyyy/MM/dd form.
        return LocalDate.now().plusDays(days).format(DateTimeFormatter.ofPattern("yyyy/MM/dd"));
    }

    /** A job's device reporting a vehicle's position to the server. */
    private static void report(int objectId, String latlng) throws Exception {
        // The call runs synchronously on the test thread, and the server must answer with success.
        assertTrue(ApiRequester.getService().sendLocationForNotificationZoneByJob(objectId, 1, latlng)
                .execute().body().getSuccess());
    }

    /**
     * A pull ends in the layout calling the listener the list gave it; Robolectric draws no
     * frames, so the pull's closing animation never ends and the listener is called here.
     */
    private void pullToRefresh() throws Exception {
        ((SwipeRefreshLayout.OnRefreshListener) field(swipe(), "mListener")).onRefresh();
        // onRefresh has to put the layout into the refreshing state itself, since no gesture did.
        assertTrue(swipe().isRefreshing());
    }

    private AlertDialog openFilter() throws Exception {
        // The status and asset lists come with the screen; wait for them before opening.
        waitFor(() -> !activity.vehicleStatusList.isEmpty() && !activity.assetList.isEmpty());
        // The toolbar button opens the filter as an AlertDialog.
        activity.findViewById(R.id.btnToolbarFilter).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static List<String> assetEntries(AlertDialog filter) {
        Spinner assets = filter.findViewById(R.id.assetListSpinner);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < assets.getAdapter().getCount(); i++) {
            // Building each row with a null convertView gives the entry's own text, even for
            // entries that are not on screen.
            names.add(((TextView) assets.getAdapter().getView(i, null, assets)).getText().toString());
        }
        return names;
    }

    private static String spinnerText(AdapterView<?> spinner, int position) {
        return ((TextView) spinner.getAdapter().getView(position, null, spinner)).getText().toString();
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Marker> markersOf(VehicleMapFragment map) throws Exception {
        // The fragment's private map from key to marker, not a copy, as the waits on it rely on.
        return (Map<String, Marker>) field(map, "dataMapper");
    }

    private static View mapView(VehicleMapFragment map) {
        // The view of the child map fragment, which the tests click to reach the info window.
        return map.getChildFragmentManager().findFragmentById(R.id.vehicleMap).getView();
    }

    private static void allowLocation() {
        // Grants fine location and turns on the GPS provider of the shadowed location manager.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /** Gives the device a GPS position once the location client has connected. */
    private static String placeMe(double lat, double lng) throws Exception {
        // Idles first so the location client can connect before the position arrives, then idles
        // again to deliver it.
        idle();
        givePosition(lat, lng);
        idle();
        return lat + "," + lng;
    }

    private static LocationManager locationManager() {
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    /** The confirm dialog's question; then its Yes button. */
    private static String confirmAndAccept() throws Exception {
        // The confirm prompt is a support-library AlertDialog, so it is fetched as the latest
        // dialog and not as the latest framework AlertDialog.
        android.support.v7.app.AlertDialog confirm = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        String message = ((TextView) confirm.findViewById(android.R.id.message)).getText().toString();
        // Presses Yes; idling then lets the started intent be recorded.
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        return message;
    }

    private String nextView() {
        // Exactly one intent is expected: the next one must be a view intent, and none may follow
        // it.
        Intent intent = nextStarted(activity);
        assertNotNull("nothing started", intent);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        String uri = intent.getDataString();
        assertNull(nextStarted(activity));
        return uri;
    }
}
